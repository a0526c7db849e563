/*
 * Applies the chromatic aberration chain to the main render target on each render() call while the
 * effect is enabled and low-end safe mode is off. The chain is loaded the first time it is needed.
 * tryLoad() gets the chain and keeps the consecutiveFailures count. If processing throws, render()
 * discards the chain so that the next frame loads it again. Turning the effect off closes the
 * chain at once, and reload() also clears the failure count.
 */
package dev.nortetro.client.render.chraberration;

import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import dev.nortetro.NorteTro;
import dev.nortetro.config.NorteTroConfig;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.Identifier;

/* Chromatic aberration post effect for the entire screen, loaded from assets/nortetro/post_effect/chromatic_aberration.json */

@SuppressWarnings("deprecation")
public final class ChromaticAberrationPipeline {

    /**
     * Warnings are written for attempt 1 and then once every 200 failures, which means attempts 1,
     * 201, 401 and so on.
     */
    private static final int ERROR_LOG_INTERVAL = 200;
    private static final Identifier CHAIN_ID =
            Identifier.fromNamespaceAndPath("nortetro", "chromatic_aberration");

    private final NorteTroConfig config;
    private PostChain chain;
    private int consecutiveFailures = 0;

    public ChromaticAberrationPipeline(NorteTroConfig config) {
        this.config = config;
    }

    public void initialize() {
        NorteTro.LOGGER.info("[NorteTro] Chromatic aberration pipeline initialized (lazy load).");
    }

    public void reload() {
        close();
        consecutiveFailures = 0;
    }

    public void render() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.isPaused()) {
            return;
        }

        if (!config.enableChromaticAberration || config.lowEndSafeMode) {
            close();
            return;
        }

        // A failed load returns without processing, and the load is tried again on the next frame
        // with no back-off.
        if (chain == null) {
            chain = tryLoad();
            if (chain == null) {
                return;
            }
        }

        try {
            chain.process(mc.gameRenderer.mainRenderTarget(), GraphicsResourceAllocator.UNPOOLED);
        } catch (Exception e) {
            NorteTro.LOGGER.error(
                    "[NorteTro] ChromaticAberration chain process() failed — discarding chain (will reload next frame).", e);
            close();
            // The count is reset so that the first failure of the following reload is logged.
            consecutiveFailures = 0;
        }
    }

    private PostChain tryLoad() {
        try {
            PostChain loaded = Minecraft.getInstance().getShaderManager()
                    .getPostChain(CHAIN_ID, Set.of(PostChain.MAIN_TARGET_ID));
            if (loaded == null) {
                throw new IllegalStateException("getPostChain() returned null for " + CHAIN_ID);
            }
            consecutiveFailures = 0;
            NorteTro.LOGGER.info("[NorteTro] Chromatic aberration chain loaded.");
            return loaded;
        } catch (Exception e) {
            // This check runs before the increment below, so a counter of 0 logs attempt #1 and a
            // counter of 200 logs attempt #201.
            if (consecutiveFailures == 0 || consecutiveFailures % ERROR_LOG_INTERVAL == 0) {
                NorteTro.LOGGER.warn(
                        "[NorteTro] ChromaticAberration chain '{}' not loadable yet (attempt #{}) — "
                                + "check assets/nortetro/post_effect/chromatic_aberration.json.",
                        CHAIN_ID, consecutiveFailures + 1);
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
    }
}
