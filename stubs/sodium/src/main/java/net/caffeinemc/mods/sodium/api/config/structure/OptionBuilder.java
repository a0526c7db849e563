package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for Sodium's option builders (stubs/): an option with its id, texts, default, binding
 * and storage handler; setting it runs the binding, then the storage handler, as Sodium's Apply does.
 */
public class OptionBuilder<V> {

    private final Identifier id;
    private final Function<String, V> parser;
    private final List<V> values;
    private Component name;
    private Component tooltip;
    private Function<V, Component> elementNameProvider;
    private V defaultValue;
    private Consumer<V> setter;
    private Supplier<V> getter;
    private Runnable storageHandler = () -> {};

    OptionBuilder(Identifier id, Function<String, V> parser, List<V> values) {
        this.id = id;
        this.parser = parser;
        this.values = values;
    }

    public OptionBuilder<V> setName(Component name) {
        this.name = name;
        return this;
    }

    public OptionBuilder<V> setTooltip(Component tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public OptionBuilder<V> setElementNameProvider(Function<V, Component> provider) {
        this.elementNameProvider = provider;
        return this;
    }

    public OptionBuilder<V> setDefaultValue(V value) {
        this.defaultValue = value;
        return this;
    }

    public OptionBuilder<V> setBinding(Consumer<V> setter, Supplier<V> getter) {
        this.setter = setter;
        this.getter = getter;
        return this;
    }

    public OptionBuilder<V> setStorageHandler(Runnable storageHandler) {
        this.storageHandler = storageHandler;
        return this;
    }

    public Identifier getId() {
        return id;
    }

    public Component getName() {
        return name;
    }

    public Component getTooltip() {
        return tooltip;
    }

    public V getDefaultValue() {
        return defaultValue;
    }

    public V getValue() {
        return getter.get();
    }

    /** The names shown for the option's values; none for an option without a name provider. */
    public List<Component> getElementNames() {
        return elementNameProvider == null ? List.of() : values.stream().map(elementNameProvider).toList();
    }

    /** Sets the option from its written value, as a user does on the page and then applies. */
    public void set(String value) {
        setter.accept(parser.apply(value));
        storageHandler.run();
    }
}
