package dev.nortetro.client.render.fxaa;

import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import dev.nortetro.NorteTro;
import dev.nortetro.config.NorteTroConfig;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.Identifier;

/**
 * FXAA (Fast Approximate Anti-Aliasing) pipeline.
 *
 * <h3>How it works</h3>
 * <p>A vanilla Minecraft {@link PostChain} is loaded from our private chain JSON
 * ({@code assets/nortetro/post_effect/fxaa.json}) and processed against
 * {@code mainRenderTarget()}.  The chain is loaded lazily on the first frame in which
 * FXAA is enabled and released again when FXAA is disabled or low-end safe mode is on.
 *
 * <h3>Error throttling</h3>
 * <p>If the chain fails to load, the warning is logged only on the first failure and
 * then once every {@value ERROR_LOG_INTERVAL} consecutive failures to avoid flooding
 * {@code latest.log}.</p>
 */
public final class FxaaPipeline {

    private static final Identifier CHAIN_ID =
            Identifier.fromNamespaceAndPath("nortetro", "fxaa");

    private final NorteTroConfig config;
    private PostChain    chain;
    private int   consecutiveFailures = 0;

    private static final int ERROR_LOG_INTERVAL = 200;

    public FxaaPipeline(NorteTroConfig config) {
        this.config = config;
    }

    // -------------------------------------------------------------------------

    public void initialize() {
        NorteTro.LOGGER.info("[NorteTro] FXAA pipeline initialized (lazy load).");
    }

    /**
     * Hard reset — discards the cached chain and forces a fresh {@code ShaderManager}
     * lookup next frame.
     */
    public void reload() {
        close();
        consecutiveFailures = 0;
        // chain will be re-acquired next frame via tryLoad()
    }

    // -------------------------------------------------------------------------

    /**
     * Apply FXAA to the Minecraft main render target.  Does nothing while the game is
     * paused.
     *
     * <p>When {@code config.enableFxaa} is {@code false} or low-end safe mode is active,
     * the cached chain is released instead.</p>
     */
    public void render() {
        Minecraft mc = Minecraft.getInstance();
        // The chain stays cached while paused; it is neither processed nor released.
        if (mc.isPaused()) {
            return;
        }
        if (!config.enableFxaa || config.lowEndSafeMode) {
            // Releasing here means re-enabling FXAA goes through tryLoad() again; close() does
            // nothing when no chain is held, so calling it every frame is cheap.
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
            // Discard so we reload next frame rather than cascading failures.
            NorteTro.LOGGER.error("[NorteTro] FXAA chain process() failed — discarding chain (will reload next frame).", e);
            close();
            // With the counter at zero, a failing reload on the next frame logs straight away
            // instead of waiting for the next multiple of the interval.
            consecutiveFailures = 0; // treat as a fresh attempt
        }
    }

    // -------------------------------------------------------------------------

    /**
     * Attempt to load the FXAA post-chain via the shader-manager.
     * Returns null on failure; the warning is logged on the first failure and then
     * once every {@value ERROR_LOG_INTERVAL} consecutive failures.
     */
    private PostChain tryLoad() {
        try {
            PostChain loaded = Minecraft.getInstance().getShaderManager()
                    .getPostChain(CHAIN_ID, Set.of(PostChain.MAIN_TARGET_ID));
            if (loaded == null) {
                // A null result is turned into an exception so the one catch block does the
                // counting and throttled logging for both failure kinds.
                throw new IllegalStateException("getPostChain() returned null for " + CHAIN_ID);
            }
            consecutiveFailures = 0;
            NorteTro.LOGGER.info("[NorteTro] FXAA chain loaded.");
            return loaded;
        } catch (Exception e) {
            // Logs on the first failure and then whenever the count reaches a multiple of 200, so
            // attempts #1, #201, #401 are reported and the rest stay silent.
            if (consecutiveFailures == 0 || consecutiveFailures % ERROR_LOG_INTERVAL == 0) {
                NorteTro.LOGGER.warn(
                        "[NorteTro] FXAA chain '{}' not loadable yet (attempt #{}) — "
                        + "check assets/nortetro/post_effect/fxaa.json.",
                        CHAIN_ID, consecutiveFailures + 1);
            }
            consecutiveFailures++;
            return null;
        }
    }

    // -------------------------------------------------------------------------

    public void close() {
        if (chain != null) {
            chain.close();
            // Clearing the field makes a second close() a no-op and makes render() load a fresh
            // chain.
            chain = null;
        }
    }
}
