package dev.nortetro.client.render.vignette;

import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import dev.nortetro.NorteTro;
import dev.nortetro.config.NorteTroConfig;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.Identifier;

/**
 * NorteTro Vignette — Post-Processing Pipeline.
 *
 * Lifecycle:
 * <ol>
 *   <li>{@link #initialize()} — logs start-up; the chain itself is loaded lazily
 *   <li>{@link #render()} — called every level render
 *   <li>{@link #reload()} — called on resource reload
 *   <li>{@link #close()} — release GPU resources
 * </ol>
 *
 * Low-End Safe Mode: when {@link NorteTroConfig#lowEndSafeMode} is true,
 * the chain is never allocated and any existing chain is immediately released.
 */
public final class VignettePipeline {

    /**
     * Load warnings appear on attempts 1, 201, 401 and so on; a successful load or reload()
     * restarts the count.
     */
    private static final int ERROR_LOG_INTERVAL = 200;

    private static final Identifier CHAIN_ID =
            Identifier.fromNamespaceAndPath("nortetro", "vignette");

    private final NorteTroConfig config;
    private PostChain chain;
    private int consecutiveFailures = 0;

    public VignettePipeline(NorteTroConfig config) {
        this.config = config;
    }

    // =========================================================
    // Lifecycle
    // =========================================================

    public void initialize() {
        NorteTro.LOGGER.info("[NorteTro] Vignette pipeline initialized (lazy load).");
    }

    public void reload() {
        close();
        // Resetting the counter makes the first failure after a resource reload log immediately.
        consecutiveFailures = 0;
    }

    // =========================================================
    // Render Hook — Called every level frame
    // =========================================================

    public void render() {
        Minecraft mc = Minecraft.getInstance();

        // Guard 1: Skip while the game is paused.
        // In singleplayer, the game is paused when any screen is open (Minecraft.isPaused() handles this)
        if (mc.isPaused())
            return;
        
        // Guard 2: Master feature flag + safe mode — release GPU resources when off.
        if (!config.enableVignette || config.lowEndSafeMode) {
            // Safe mode overrides enableVignette. While either blocks the effect, the chain is
            // released and never loaded.
            close();
            return;
        }

        // Guard 3: Lazy-load the chain via MC's ShaderManager.
        if (chain == null) {
            chain = tryLoad();
            if (chain == null)
                return; // Asset not ready — retry next frame
        }

        try {
            chain.process(mc.gameRenderer.mainRenderTarget(), GraphicsResourceAllocator.UNPOOLED);
        } catch (Exception e) {
            NorteTro.LOGGER.error("[NorteTro] Vignette chain process() failed — discarding chain (will reload next frame).", e);
            // The chain is non-null here because the load step above either set it or returned.
            chain.close();
            chain = null;
            // The next frame reloads the chain, and if that load fails its warning is logged at
            // once.
            consecutiveFailures = 0;
        }
    }

    // =========================================================
    // Chain Loading
    // =========================================================

    private PostChain tryLoad() {
        try {
            PostChain loaded = Minecraft.getInstance().getShaderManager().getPostChain(CHAIN_ID, Set.of(PostChain.MAIN_TARGET_ID));
            if (loaded == null) {
                throw new IllegalStateException("getPostChain() returned null for " + CHAIN_ID);
            }
            consecutiveFailures = 0;
            NorteTro.LOGGER.info("[NorteTro] Vignette chain loaded.");
            return loaded;
        } catch (Exception e) {
            // Counter 0 logs attempt #1 and counter 200 logs attempt #201.
            if (consecutiveFailures == 0 || consecutiveFailures % ERROR_LOG_INTERVAL == 0) {
                NorteTro.LOGGER.warn("[NorteTro] Vignette chain '{}' not loadable yet (attempt #{}) — check that assets/nortetro/post_effect/vignette.json is present.", CHAIN_ID, consecutiveFailures + 1);
            }
            consecutiveFailures++;
            return null;
        }
    }

    // =========================================================
    // Resource Management
    // =========================================================

    public void close() {
        if (chain != null) {
            chain.close();
            chain = null;
        }
    }
}
