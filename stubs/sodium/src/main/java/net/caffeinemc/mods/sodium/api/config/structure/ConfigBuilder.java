package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

/** Stand-in for Sodium's ConfigBuilder (stubs/): keeps what the entrypoints build, for the video settings. */
public class ConfigBuilder {

    private final List<ModOptionsBuilder> modOptions = new ArrayList<>();

    public OptionGroupBuilder createOptionGroup() {
        return new OptionGroupBuilder();
    }

    public OptionBuilder<Boolean> createBooleanOption(Identifier id) {
        return new OptionBuilder<>(id, Boolean::valueOf, List.of(false, true));
    }

    public <E extends Enum<E>> EnumOptionBuilder<E> createEnumOption(Identifier id, Class<E> type) {
        return new EnumOptionBuilder<>(id, type);
    }

    public OptionPageBuilder createOptionPage() {
        return new OptionPageBuilder();
    }

    public ModOptionsBuilder registerOwnModOptions() {
        ModOptionsBuilder options = new ModOptionsBuilder();
        modOptions.add(options);
        return options;
    }

    public List<ModOptionsBuilder> getModOptions() {
        return modOptions;
    }
}
