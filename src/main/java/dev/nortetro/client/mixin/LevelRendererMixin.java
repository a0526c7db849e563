/*
 * Brackets LevelRenderer.renderLevel with render-hook and wind-uniform calls. At the head the
 * hook's onBeforeRenderLevel runs and the wind values go to every program WindUniformManager
 * knows. At the tail afterOpaqueTerrainPass runs and the values are uploaded again to the bound
 * program. Unlike GameRendererMixin, these calls are not wrapped in try blocks, so their
 * exceptions propagate.
 */
package dev.nortetro.client.mixin;

import dev.nortetro.client.NorteTroClient;
import dev.nortetro.client.render.wind.WindUniformManager;

import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {

    @Inject(method = "renderLevel", at = @At("HEAD"), require = 0)
    private void nortetro$beforeRenderLevel(CallbackInfo ci) {
        if (NorteTroClient.RENDER_HOOK != null) {
            NorteTroClient.RENDER_HOOK.onBeforeRenderLevel();
        }
        // Per-Frame-Werte an alle bekannten Shader-Programme hochladen.
        WindUniformManager.uploadToAllKnownPrograms();
    }

    @Inject(method = "renderLevel", at = @At("TAIL"), require = 0)
    private void nortetro$afterRenderLevel(CallbackInfo ci) {
        if (NorteTroClient.RENDER_HOOK != null) {
            NorteTroClient.RENDER_HOOK.afterOpaqueTerrainPass();
        }
        // Erneuter Upload auf das aktuell gebundene Program.
        WindUniformManager.tryUploadOnCurrentProgram();
    }

}
