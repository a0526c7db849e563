package dev.nortetro.client;

import dev.nortetro.NorteTro;
import dev.nortetro.client.command.NorteTroDebugCommand;
import dev.nortetro.client.integration.sodium.SodiumWindCompat;
import dev.nortetro.client.keybind.NorteTroKeybinds;
import dev.nortetro.client.render.NorteTroRenderHook;

import net.fabricmc.api.ClientModInitializer;

/** Client entrypoint — creates the {@link NorteTroRenderHook} and registers commands and keybinds. */
public class NorteTroClient implements ClientModInitializer {

    /**
     * Null until onInitializeClient runs; the debug commands check for null before using it.
     */
    public static NorteTroRenderHook RENDER_HOOK;

    @Override
    public void onInitializeClient() {
        RENDER_HOOK = new NorteTroRenderHook();
        NorteTro.LOGGER.info("[NorteTro] Client-Renderer-Hook initialisiert.");

        // Register the Sodium wind pack before the visual core is initialised.
        SodiumWindCompat.registerIfNeeded();

        // Runs after the wind-pack check so that check sees the loaded config first; the pack
        // decision is made only here at startup, not when wind is toggled later.
        RENDER_HOOK.initializeVisualCore();

        // /nortetro debug, /nortetro debugdepth, /nortetro shadows
        NorteTroDebugCommand.register();

        NorteTroKeybinds.register();
        NorteTroKeybinds.registerTickHandler();
    }
}
