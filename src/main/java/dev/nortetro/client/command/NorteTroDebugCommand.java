/*
 * Registers a client-side /nortetro command with three subcommands. The debug and shadows
 * subcommands flip settings in the shared config, save it and report the new state in chat. The
 * debug toggle also brings the render hook's bloom pipeline in line with the new flags. The
 * debugdepth subcommand only flips a flag held by the render hook and does not touch the config.
 * Each handler returns 1 on success, and debugdepth returns 0 when the render hook is not yet
 * created.
 */
package dev.nortetro.client.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import dev.nortetro.NorteTro;
import dev.nortetro.client.NorteTroClient;
import dev.nortetro.client.render.bloom.BloomPipeline;
import dev.nortetro.config.NorteTroConfig;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * /nortetro debug      — toggle Bloom + Wind + Debug-Capture on/off
 * /nortetro debugdepth — toggle the depth visualization overlay
 * /nortetro shadows    — toggle shadows
 */
public final class NorteTroDebugCommand {

    private NorteTroDebugCommand() {}

    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, buildContext) ->
                dispatcher.register(LiteralArgumentBuilder.<FabricClientCommandSource>literal("nortetro")
                    .then(LiteralArgumentBuilder.<FabricClientCommandSource>literal("debug")
                        .executes(NorteTroDebugCommand::toggle))
                    .then(LiteralArgumentBuilder.<FabricClientCommandSource>literal("debugdepth")
                        .executes(NorteTroDebugCommand::toggleDebugDepth))
                    .then(LiteralArgumentBuilder.<FabricClientCommandSource>literal("shadows")
                        .executes(NorteTroDebugCommand::toggleShadows)))
            );
    }

    private static int toggle(CommandContext<FabricClientCommandSource> ctx) {
        NorteTroConfig cfg = NorteTro.CONFIG;
        // One state drives all four flags: if bloom or wind is on, everything turns off, and only
        // when both are off does everything turn on. For example, bloom on and wind off gives
        // newState false.
        boolean newState = !(cfg.enableBloom || cfg.enableWind);
        cfg.enableBloom = newState;
        cfg.enableWind = newState;
        cfg.debugBloom = newState;
        cfg.debugWind = newState;
        syncBloomPipeline(cfg);
        cfg.save();
        // The flags are set even while lowEndSafeMode is on; the warning explains why bloom stays
        // off, matching the check in syncBloomPipeline.
        if (cfg.lowEndSafeMode) {
            ctx.getSource().sendFeedback(Component.literal(
                    "[NorteTro] Achtung: lowEndSafeMode ist aktiv und unterdrueckt Bloom."));
        }
        ctx.getSource().sendFeedback(Component.literal(
                "[NorteTro] Debug " + (newState ? "AN" : "AUS")
                        + " \u2013 Bloom=" + cfg.enableBloom + " Wind=" + cfg.enableWind));
        return 1;
    }

    private static void syncBloomPipeline(NorteTroConfig cfg) {
        // Any early return leaves the pipeline in its previous state, while the config already
        // holds the new flags.
        if (NorteTroClient.RENDER_HOOK == null) return;
        // Leave the bloom framebuffers untouched while the game is paused.
        if (Minecraft.getInstance().isPaused()) return;
        BloomPipeline pipe = NorteTroClient.RENDER_HOOK.getBloomPipeline();
        if (pipe == null) return;
        // The pipeline reloads only when bloom is enabled and safe mode is off; every other
        // combination closes it.
        if (cfg.enableBloom && !cfg.lowEndSafeMode) pipe.reload();
        else pipe.close();
    }

    private static int toggleShadows(CommandContext<FabricClientCommandSource> ctx) {
        NorteTroConfig cfg = NorteTro.CONFIG;
        cfg.enableShadows = !cfg.enableShadows;
        cfg.save();
        ctx.getSource().sendFeedback(Component.literal(
                "[NorteTro] Schatten " + (cfg.enableShadows ? "AN" : "AUS")
                        + " (enableShadows=" + cfg.enableShadows + ")."));
        return 1;
    }

    /**
     * /nortetro debugdepth — toggle the depth-buffer visualization overlay.
     */
    private static int toggleDebugDepth(CommandContext<FabricClientCommandSource> ctx) {
        var hook = NorteTroClient.RENDER_HOOK;
        if (hook == null) {
            ctx.getSource().sendFeedback(Component.literal("[NorteTro] Hook not ready."));
            return 0;
        }
        // The hook owns the depth-overlay state and returns its value after toggling, and that
        // value picks the message.
        boolean on = hook.toggleDebugDepthVisualization();
        ctx.getSource().sendFeedback(Component.literal(
                "[NorteTro] Depth-Debug: " + (on
                        ? "AN \u2014 Tiefen-Textur als Graustufen-Overlay sichtbar."
                        : "AUS \u2014 normaler Schatten-Modus.")));
        return 1;
    }
}
