package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's KeyMapping (stubs/): counts presses until they are consumed. */
public class KeyMapping {

    private static final Map<String, KeyMapping> ALL = new HashMap<>();

    private final String name;
    private final int keyCode;
    private final Category category;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.keyCode = keyCode;
        this.category = category;
        ALL.put(name, this);
    }

    /** A press of the key with this code, handed to each mapping bound to it, as the game's input handler does. */
    public static void click(int keyCode) {
        ALL.values().stream().filter(mapping -> mapping.keyCode == keyCode).forEach(KeyMapping::click);
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    /** One press of the key, as the game's input handler records it. */
    public void click() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public record Category(Identifier id) {

        public static Category register(Identifier id) {
            return new Category(id);
        }

        /** The translated name of the category in the controls screen. */
        public Component label() {
            return Component.translatable("key.category." + id.namespace() + "." + id.path());
        }
    }
}
