package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Sodium's mod options (stubs/): the pages one mod adds to the video settings. */
public class ModOptionsBuilder {

    private final List<OptionPageBuilder> pages = new ArrayList<>();

    public ModOptionsBuilder addPage(OptionPageBuilder page) {
        pages.add(page);
        return this;
    }

    public List<OptionPageBuilder> getPages() {
        return pages;
    }
}
