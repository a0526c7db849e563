/*
 * Runs the nortetro chat commands through a dispatcher and checks both the in-memory config and
 * the JSON file that is saved. Each test starts the client first, which deletes the saved config,
 * so every test begins from the defaults. The debug command switches four flags together and
 * shadows switches one. Debugdepth needs the render hook before it will act.
 */
package dev.nortetro.client.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nortetro.NorteTro;
import dev.nortetro.TestSupport;
import dev.nortetro.client.NorteTroClient;
import dev.nortetro.config.NorteTroConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NorteTroDebugCommandTest {

    private final List<String> feedback = new ArrayList<>();
    private NorteTroConfig config;

    @BeforeEach
    void start() {
        TestSupport.startClient();
        // Read after the start, so the field refers to the config object that the start left in
        // NorteTro.CONFIG.
        config = NorteTro.CONFIG;
    }

    private void assertFlags(boolean on) {
        // Bloom, wind and both debug flags must all match, so a toggle that changes only some of
        // them fails here. The saved file is checked for one enable flag and one debug flag to
        // show that the change was also written to disk.
        assertEquals(List.of(on, on, on, on), List.of(config.enableBloom, config.enableWind, config.debugBloom, config.debugWind));
        assertEquals(on, TestSupport.savedConfig().get("enableBloom").getAsBoolean());
        assertEquals(on, TestSupport.savedConfig().get("debugWind").getAsBoolean());
    }

    @Test
    void debugTurnsAllOnOnlyWhenBloomAndWindWereBothOff() throws Exception {
        // From the defaults the first run switches everything off, which shows that bloom or wind
        // starts enabled. A successful run returns 1.
        assertEquals(1, TestSupport.run("nortetro debug", feedback));
        assertFlags(false);
        assertEquals(List.of("[NorteTro] Debug AUS \u2013 Bloom=false Wind=false"), feedback);

        TestSupport.run("nortetro debug", feedback);
        assertFlags(true);
        assertTrue(feedback.get(1).startsWith("[NorteTro] Debug AN"));

        // With wind off but bloom still on, the two are not both off, so the next run switches
        // everything off instead of on.
        config.enableWind = false;
        TestSupport.run("nortetro debug", feedback);
        assertFlags(false);
    }

    @Test
    void debugWarnsThatSafeModeSuppressesBloom() throws Exception {
        config.enableBloom = false;
        config.enableWind = false;
        // The warning is the first feedback line, ahead of the status line that the command also
        // sends.
        config.lowEndSafeMode = true;
        TestSupport.run("nortetro debug", feedback);
        assertFlags(true);
        assertEquals("[NorteTro] Achtung: lowEndSafeMode ist aktiv und unterdrueckt Bloom.", feedback.get(0));
    }

    @Test
    void shadowsTogglesAndSaves() throws Exception {
        TestSupport.run("nortetro shadows", feedback);
        assertTrue(config.enableShadows);
        assertTrue(TestSupport.savedConfig().get("enableShadows").getAsBoolean());
        TestSupport.run("nortetro shadows", feedback);
        assertFalse(config.enableShadows);
        assertFalse(TestSupport.savedConfig().get("enableShadows").getAsBoolean());
        assertEquals(List.of("[NorteTro] Schatten AN (enableShadows=true).", "[NorteTro] Schatten AUS (enableShadows=false)."), feedback);
    }

    @Test
    void debugDepthWaitsForTheRenderHookThenToggles() throws Exception {
        // With no hook, the command only replies with a notice and returns 0. Starting the client
        // again installs a new hook.
        NorteTroClient.RENDER_HOOK = null;
        assertEquals(0, TestSupport.run("nortetro debugdepth", feedback));
        assertEquals(List.of("[NorteTro] Hook not ready."), feedback);

        TestSupport.startClient();
        assertEquals(1, TestSupport.run("nortetro debugdepth", feedback));
        TestSupport.run("nortetro debugdepth", feedback);
        // Index 0 holds the not-ready reply, so the two toggles are at indexes 1 and 2.
        assertTrue(feedback.get(1).startsWith("[NorteTro] Depth-Debug: AN"));
        assertTrue(feedback.get(2).startsWith("[NorteTro] Depth-Debug: AUS"));
    }
}
