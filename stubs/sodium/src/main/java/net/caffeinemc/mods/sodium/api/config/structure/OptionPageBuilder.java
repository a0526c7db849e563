package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Stand-in for Sodium's OptionPageBuilder (stubs/): a named page of option groups, in order. */
public class OptionPageBuilder {

    private final List<OptionGroupBuilder> groups = new ArrayList<>();
    private Component name;

    public OptionPageBuilder setName(Component name) {
        this.name = name;
        return this;
    }

    public OptionPageBuilder addOptionGroup(OptionGroupBuilder group) {
        groups.add(group);
        return this;
    }

    public Component getName() {
        return name;
    }

    public List<OptionGroupBuilder> getGroups() {
        return groups;
    }
}
