/*
 * Simulates presses of the bloom-quality key and runs the end-of-tick listeners that handle them,
 * reading the chat lines from captured output. Before each test the client is started and a local
 * player is set on the game. One test checks the cycle of qualities, with saving and chat labels.
 * The other checks the reply when bloom is disabled.
 */
package dev.nortetro.client.keybind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nortetro.NorteTro;
import dev.nortetro.TestSupport;
import dev.nortetro.config.BloomQuality;

import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class NorteTroKeybindsTest {

    @BeforeEach
    void start() {
        TestSupport.startClient();
        Minecraft.getInstance().player = new LocalPlayer();
    }

    /** One press of the default key, numpad 5, then the client tick that handles it; returns the chat. */
    private String press() {
        // Records one click on the key; the END_CLIENT_TICK listeners invoked next are where it
        // gets handled.
        KeyMapping.click(GLFW.GLFW_KEY_KP_5);
        return TestSupport.output(() -> ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(Minecraft.getInstance()));
    }

    @Test
    void eachPressCyclesTheBloomQualitySavesAndTellsTheChat() {
        // Starting at SUBTLE, three presses give STANDARD, then STRONG, then SUBTLE again, so the
        // cycle wraps around. Each step checks the field, the saved enum name and the German label
        // in chat.
        NorteTro.CONFIG.bloomQuality = BloomQuality.SUBTLE;
        Map<BloomQuality, String> labels = Map.of(
                BloomQuality.STANDARD, "Standard", BloomQuality.STRONG, "Stark", BloomQuality.SUBTLE, "Dezent");
        for (BloomQuality expected : new BloomQuality[] {BloomQuality.STANDARD, BloomQuality.STRONG, BloomQuality.SUBTLE}) {
            String chat = press();
            assertEquals(expected, NorteTro.CONFIG.bloomQuality);
            assertEquals(expected.name(), TestSupport.savedConfig().get("bloomQuality").getAsString());
            assertTrue(chat.contains("[Chat] [NorteTro] Bloom-Qualität: " + labels.get(expected)), chat);
        }
    }

    @Test
    void withBloomDisabledAPressOnlySaysSo() {
        // With bloom off, a press leaves the quality at its default STANDARD and only reports that
        // bloom is disabled.
        NorteTro.CONFIG.enableBloom = false;
        String chat = press();
        assertEquals(BloomQuality.STANDARD, NorteTro.CONFIG.bloomQuality);
        assertTrue(chat.contains("[Chat] [NorteTro] Bloom ist deaktiviert."), chat);
    }
}
