/*
 * Checks that a single client start, with its output captured, registers the nortetro command tree
 * with its debug, debugdepth and shadows subcommands, the bloom-quality key mapping and the render
 * hook, and that it logs the registration of the Sodium wind compatibility pack.
 */
package dev.nortetro.client;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.tree.CommandNode;

import dev.nortetro.TestSupport;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;

import org.junit.jupiter.api.Test;

class NorteTroClientTest {

    @Test
    void clientStartRegistersCommandsKeyRenderHookAndTheSodiumWindPack() {
        String log = TestSupport.output(TestSupport::startClient);
        // Commands are registered afresh on a new dispatcher, so this tree holds only what the
        // start hooked into the registration event.
        CommandNode<FabricClientCommandSource> command = TestSupport.commands().getRoot().getChild("nortetro");
        assertNotNull(command);
        assertNotNull(command.getChild("debug"));
        assertNotNull(command.getChild("debugdepth"));
        assertNotNull(command.getChild("shadows"));
        assertTrue(KeyMappingHelper.find("key.nortetro.cycle_bloom_quality").isPresent());
        assertNotNull(NorteTroClient.RENDER_HOOK);
        assertTrue(log.contains("Sodium-Wind-Kompatibilitaets-Pack registriert (nortetro:nortetro_sodium_wind)"), log);
    }
}
