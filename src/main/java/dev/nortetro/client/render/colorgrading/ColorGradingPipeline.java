/*
 * Applies a color grading chain, chosen by the configured preset, to the main render target on
 * each render() call. It skips the OFF preset and low-end safe mode. render() compares the
 * requested preset with loadedPreset and closes the chain when they differ, so a preset change
 * loads a different resource. tryLoad() builds the resource path from the preset name and tracks
 * consecutive failures. close() releases the chain and clears loadedPreset together.
 */
package dev.nortetro.client.render.colorgrading;

import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import dev.nortetro.NorteTro;
import dev.nortetro.config.ColorGradingPreset;
import dev.nortetro.config.NorteTroConfig;

import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.Identifier;

/* Color grading for the entire screen, driven by the configured preset; loaded from assets/nortetro/post_effect/color_grading_<preset>.json */

@SuppressWarnings("deprecation")
public final class ColorGradingPipeline {

    private static final int ERROR_LOG_INTERVAL = 200;

    private final NorteTroConfig config;
    private PostChain chain;
    /**
     * Holds the preset the current chain was built for. It is null whenever chain is null.
     */
    private ColorGradingPreset loadedPreset;
    private int consecutiveFailures = 0;

    public ColorGradingPipeline(NorteTroConfig config) {
        this.config = config;
    }

    public void initialize() {
        NorteTro.LOGGER.info("[NorteTro] Color grading pipeline initialized (lazy load).");
    }

    public void reload() {
        close();
        loadedPreset = null;
        consecutiveFailures = 0;
    }

    public void render() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.isPaused()) {
            return;
        }

        // A null preset in the config is treated the same as OFF, which closes any chain that is
        // held.
        ColorGradingPreset preset = config.colorGradingPreset != null
                ? config.colorGradingPreset
                : ColorGradingPreset.OFF;

        if (preset == ColorGradingPreset.OFF || config.lowEndSafeMode) {
            close();
            return;
        }

        if (chain != null && loadedPreset != preset) {
            close();
        }

        if (chain == null) {
            chain = tryLoad(preset);
            if (chain == null) {
                return;
            }
            // This is set only after a successful load, so a failed load leaves it null and the
            // next frame tries again.
            loadedPreset = preset;
        }

        try {
            chain.process(mc.gameRenderer.mainRenderTarget(), GraphicsResourceAllocator.UNPOOLED);
        } catch (Exception e) {
            NorteTro.LOGGER.error(
                    "[NorteTro] ColorGrading chain process() failed — discarding chain (will reload next frame).", e);
            close();
            // The count is cleared so that the first failure of the reload after a broken chain is
            // logged.
            consecutiveFailures = 0;
        }
    }

    private PostChain tryLoad(ColorGradingPreset preset) {
        // One chain per preset, e.g. WARM loads color_grading_warm.
        String path = "color_grading_" + preset.name().toLowerCase(Locale.ROOT);
        Identifier chainId = Identifier.fromNamespaceAndPath("nortetro", path);
        try {
            PostChain loaded = Minecraft.getInstance().getShaderManager()
                    .getPostChain(chainId, Set.of(PostChain.MAIN_TARGET_ID));
            if (loaded == null) {
                throw new IllegalStateException("getPostChain() returned null for " + chainId);
            }
            consecutiveFailures = 0;
            NorteTro.LOGGER.info("[NorteTro] Color grading chain loaded (preset={}).",
                    config.colorGradingPreset);
            return loaded;
        } catch (Exception e) {
            // Logs attempt 1 and then every 200th failure (attempts 1, 201, 401). This works
            // because the count is read here before it is increased below.
            if (consecutiveFailures == 0 || consecutiveFailures % ERROR_LOG_INTERVAL == 0) {
                NorteTro.LOGGER.warn(
                        "[NorteTro] ColorGrading chain '{}' not loadable yet (attempt #{}) — "
                                + "check assets/nortetro/post_effect/{}.json.",
                        chainId, consecutiveFailures + 1, path);
            }
            consecutiveFailures++;
            return null;
        }
    }

    public void close() {
        if (chain != null) {
            chain.close();
            chain = null;
        }

        loadedPreset = null;
    }
}
