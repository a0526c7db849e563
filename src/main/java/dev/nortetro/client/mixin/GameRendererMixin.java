/*
 * Injects into GameRenderer to give the render hook per-frame callbacks. At the start of render it
 * computes a clamped frame delta and uploads wind uniforms. At the start of renderLevel it records
 * the bound framebuffer, and at its end it applies the shadow overlay when enabled and then
 * finishes the frame. Each injection catches Throwable, so its errors do not propagate into the
 * vanilla render call.
 */
package dev.nortetro.client.mixin;

import dev.nortetro.NorteTro;
import dev.nortetro.client.NorteTroClient;
import dev.nortetro.client.render.wind.WindUniformManager;

import java.lang.reflect.Field;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.state.GameRenderState;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {

    /**
     * Static, so all GameRenderer instances share it; -1 marks that no frame has been timed yet.
     */
    private static long nortetro$lastFrameNanos = -1L;

    @Inject(method = "render", at = @At("HEAD"), require = 0)
    private void nortetro$onFramePrepare(CallbackInfo ci) {
        try {
            long now = System.nanoTime();
            // The first frame uses a nominal 0.05 s; later frames convert the nanosecond gap, e.g.
            // 16,666,667 ns gives about 0.0167 s.
            float dtSec = (nortetro$lastFrameNanos < 0) ? 0.05f
                    : (now - nortetro$lastFrameNanos) / 1_000_000_000f;
            nortetro$lastFrameNanos = now;
            // Caps the delta, so a 2 s stall advances time by only 0.25 s.
            dtSec = Math.min(dtSec, 0.25f);

            if (NorteTroClient.RENDER_HOOK != null) {
                NorteTroClient.RENDER_HOOK.onFramePrepare(dtSec);
            }
            WindUniformManager.tryUploadOnCurrentProgram();
        } catch (Throwable ignored) {
        }
    }

    @Inject(method = "renderLevel", at = @At("HEAD"), require = 0)
    private void nortetro$beforeRenderLevel(CallbackInfo ci) {
        try {
            if (NorteTroClient.RENDER_HOOK == null) return;
            // Passes the hook the framebuffer that is bound when level rendering begins.
            int boundFbo = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
            NorteTroClient.RENDER_HOOK.recordSceneFboId(boundFbo);
        } catch (Throwable ignored) {
        }
    }

    @Inject(method = "renderLevel", at = @At("TAIL"), require = 0)
    private void nortetro$afterRenderLevelPostProcess(CallbackInfo ci) {
        if (NorteTroClient.RENDER_HOOK == null) return;

        try {
            if (NorteTro.CONFIG != null && NorteTro.CONFIG.enableShadows) {
                NorteTroClient.RENDER_HOOK.applyShadowOverlay(
                        nortetro$getField("minecraft"),
                        (GameRenderState) nortetro$getField("gameRenderState")
                );
            }
        } catch (Throwable ignored) { }

        // Separate try block, so a failed shadow overlay still lets onFrameFinish run.
        try {
            NorteTroClient.RENDER_HOOK.onFrameFinish();
        } catch (Throwable ignored) { }
    }

    @Inject(method = "render", at = @At("TAIL"), require = 0)
    private void nortetro$onRenderTail(CallbackInfo ci) {
        try {
            // Uploads again at the end of render, to whichever program is bound then.
            WindUniformManager.tryUploadOnCurrentProgram();
        } catch (Throwable ignored) { }
    }

    /**
     * Reads a GameRenderer field reflectively by its declared name and returns null on any
     * failure.
     */
    private Object nortetro$getField(String name) {
        try {
            Field f = GameRenderer.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(this);
        } catch (Throwable t) {
            return null;
        }
    }
}
