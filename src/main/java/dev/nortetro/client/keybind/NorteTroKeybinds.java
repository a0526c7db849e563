/*
 * Registers a keypad-5 key mapping under its own category and, at the end of every client tick,
 * drains its queued presses to cycle the bloom quality setting. register() must run before the
 * tick handler fires, because the handler reads the mapping field without a null check. Each
 * accepted press advances the config, reloads the bloom pipeline when a render hook exists, saves,
 * and reports the new level in chat.
 */
package dev.nortetro.client.keybind;

import com.mojang.blaze3d.platform.InputConstants;

import dev.nortetro.NorteTro;
import dev.nortetro.client.NorteTroClient;
import dev.nortetro.config.BloomQuality;
import dev.nortetro.config.NorteTroConfig;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public final class NorteTroKeybinds {

    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("nortetro", "main"));

    public static KeyMapping CYCLE_BLOOM_QUALITY;

    private NorteTroKeybinds() {}

    public static void register() {
        CYCLE_BLOOM_QUALITY = KeyMappingHelper.registerKeyMapping(
                new KeyMapping("key.nortetro.cycle_bloom_quality", InputConstants.Type.KEYBOARD, GLFW.GLFW_KEY_KP_5, CATEGORY)
        );
    }

    public static void registerTickHandler() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Loops instead of checking once, so several presses queued within one tick each
            // advance one step.
            while (CYCLE_BLOOM_QUALITY.consumeClick()) {
                NorteTroConfig cfg = NorteTro.CONFIG;
                if (!cfg.enableBloom) {
                    // continue rather than break keeps draining the queue, so presses made while
                    // bloom is off do not carry over to a later tick.
                    if (client.player != null) client.player.sendSystemMessage(Component.literal("[NorteTro] Bloom ist deaktiviert."));
                    continue;
                }
                BloomQuality[] v = BloomQuality.values();
                // Wraps with modulo: the exhaustive switch shows three constants, so the one at
                // ordinal 2 gives (2+1)%3 = 0 and returns to ordinal 0.
                int next = (cfg.bloomQuality.ordinal() + 1) % v.length;
                cfg.bloomQuality = v[next];
                // Reloading here lets the bloom pipeline pick up the changed quality; without a
                // render hook only the saved config changes.
                if (NorteTroClient.RENDER_HOOK != null) {
                    NorteTroClient.RENDER_HOOK.getBloomPipeline().reload();
                }
                cfg.save();
                if (client.player != null) {
                    // Exhaustive switch expression: a new BloomQuality constant needs a case here
                    // or it will not compile.
                    String label = switch (cfg.bloomQuality) {
                        case SUBTLE -> "Dezent";
                        case STANDARD -> "Standard";
                        case STRONG -> "Stark";
                    };
                    client.player.sendSystemMessage(Component.literal("[NorteTro] Bloom-Qualität: " + label));
                }
            }
        });
    }
}
