package net.minecraft.network.chat;

/** Stand-in for Minecraft's Component (stubs/): literal text, or a translation key kept as it is. */
public final class Component {

    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    /** No language is loaded here, so the text is the key itself. */
    public static Component translatable(String key) {
        return new Component(key);
    }

    public String getString() {
        return text;
    }
}
