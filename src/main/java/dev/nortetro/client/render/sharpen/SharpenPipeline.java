package dev.nortetro.client.render.sharpen;

import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import dev.nortetro.NorteTro;
import dev.nortetro.config.NorteTroConfig;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.Identifier;

/**
 * Sharpen pipeline.
 *
 * Loads the Minecraft vanilla {@link PostChain} defined at
 * {@code assets/nortetro/post_effect/sharpen.json}.
 *
 * <h3>Error throttling</h3>
 * <p>Logs load failures on the first failure and then every {@value ERROR_LOG_INTERVAL}
 * consecutive failures rather than every frame, preventing log spam.</p>
 */
public final class SharpenPipeline {

    private static final Identifier CHAIN_ID =
            Identifier.fromNamespaceAndPath("nortetro", "sharpen");

    private final NorteTroConfig config;
    private PostChain chain;
    private int consecutiveFailures = 0;

    private static final int ERROR_LOG_INTERVAL = 200;

    public SharpenPipeline(NorteTroConfig config) {
        this.config = config;
    }

    public void initialize() {
        NorteTro.LOGGER.info("[NorteTro] Sharpen pipeline initialized (lazy load).");
    }

    public void reload() {
        close();
        // Clearing the counter makes the next load failure log immediately.
        consecutiveFailures = 0;
    }

    /**
     * Apply the sharpen post-chain to the main render target.  Does nothing while the
     * game is paused; releases the chain when sharpening is disabled or low-end safe
     * mode is active.
     */
    public void render() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.isPaused()) {
            return;
        }
        if (!config.enableSharpen || config.lowEndSafeMode) {
            // Disabling frees the chain; it is reloaded on the first frame sharpening is enabled
            // again.
            close();
            return;
        }

        if (chain == null) {
            chain = tryLoad();
            if (chain == null) {
                return;
            }
        }

        try {
            chain.process(mc.gameRenderer.mainRenderTarget(), GraphicsResourceAllocator.UNPOOLED);
        } catch (Exception e) {
            NorteTro.LOGGER.error("[NorteTro] Sharpen chain process() failed — discarding chain (will reload next frame).", e);
            close();
            // Resetting to zero makes the first failed reload after a processing error log at
            // once.
            consecutiveFailures = 0;
        }
    }

    private PostChain tryLoad() {
        try {
            PostChain loaded = Minecraft.getInstance().getShaderManager()
                    .getPostChain(CHAIN_ID, Set.of(PostChain.MAIN_TARGET_ID));
            if (loaded == null) {
                // Null is rethrown so the catch block counts and throttles it like any other load
                // failure.
                throw new IllegalStateException("getPostChain() returned null for " + CHAIN_ID);
            }
            consecutiveFailures = 0;
            NorteTro.LOGGER.info("[NorteTro] Sharpen chain loaded.");
            return loaded;
        } catch (Exception e) {
            // Reports attempts #1, #201, #401 and so on; every other failed frame is silent.
            if (consecutiveFailures == 0 || consecutiveFailures % ERROR_LOG_INTERVAL == 0) {
                NorteTro.LOGGER.warn(
                        "[NorteTro] Sharpen chain '{}' not loadable yet (attempt #{}) — "
                        + "check assets/nortetro/post_effect/sharpen.json.",
                        CHAIN_ID, consecutiveFailures + 1);
            }
            consecutiveFailures++;
            return null;
        }
    }

    public void close() {
        if (chain != null) {
            chain.close();
            // Nulling the field lets render() reload and keeps repeated close() calls harmless.
            chain = null;
        }
    }
}
