package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Stand-in for Sodium's EnumOptionBuilder (stubs/): an option over the constants of an enum. */
public class EnumOptionBuilder<E extends Enum<E>> extends OptionBuilder<E> {

    EnumOptionBuilder(Identifier id, Class<E> type) {
        super(id, name -> Enum.valueOf(type, name), List.of(type.getEnumConstants()));
    }

    /** Names the constants in declaration order: the first name for the first constant, and so on. */
    public static <E extends Enum<E>> Function<E, Component> nameProviderFrom(Component... names) {
        return value -> names[value.ordinal()];
    }
}
