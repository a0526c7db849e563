package dev.nortetro.client.render.underwater;

import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import dev.nortetro.NorteTro;
import dev.nortetro.config.NorteTroConfig;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.Identifier;

/**
 * NorteTro Underwater Distortion — Post-Processing Pipeline.
 *
 * Only active when the player is submerged in water.
 * Uses the post-effect chain underwater_distortion.json.
 *
 * Lifecycle:
 * <ol>
 *   <li>{@link #initialize()} — logs start-up; the chain itself is loaded lazily
 *   <li>{@link #render()} — called every level render; runs the chain when the player is underwater
 *   <li>{@link #reload()} — called on resource reload
 *   <li>{@link #close()} — release GPU resources
 * </ol>
 *
 * <b>Low-End Safe Mode</b>: chain allocation is skipped and any existing chain
 * is immediately released (same guarantee as {@link dev.nortetro.client.render.vignette.VignettePipeline}).
 */
public final class UnderwaterDistortionPipeline {

    /**
     * Load warnings appear on attempts 1, 201, 401 and so on. Each successful load or reload()
     * starts again at attempt 1.
     */
    private static final int ERROR_LOG_INTERVAL = 200;

    private static final Identifier CHAIN_ID =
            Identifier.fromNamespaceAndPath("nortetro", "underwater_distortion");

    private final NorteTroConfig config;
    private PostChain chain;
    private int consecutiveFailures = 0;

    public UnderwaterDistortionPipeline(NorteTroConfig config) {
        this.config = config;
    }

    // =========================================================
    // Lifecycle
    // =========================================================

    public void initialize() {
        NorteTro.LOGGER.info("[NorteTro] Underwater distortion pipeline initialized (lazy load).");
    }

    /**
     * Called on resource reload. Discards the current chain so the next render()
     * picks up freshly-loaded assets.
     */
    public void reload() {
        close();
        // Resetting the counter makes the first failed load after a resource reload log
        // immediately.
        consecutiveFailures = 0;
    }

    // =========================================================
    // Render Hook — called every level frame
    // =========================================================

    public void render() {
        Minecraft mc = Minecraft.getInstance();

        // Guard 1: Skip while the game is paused.
        // In singleplayer, the game is paused when any screen is open (Minecraft.isPaused() handles this)
        if (mc.isPaused())
            return;
        
        // Guard 2: Master feature flag + safe mode — release GPU resources when off.
        if (!config.enableUnderwaterDistortion || config.lowEndSafeMode) {
            // Either flag blocking the effect releases the chain, so turning it back on costs a
            // fresh load.
            close();
            return;
        }

        // Guard 3: Only active when the player is submerged.
        if (!isPlayerUnderwater(mc)) {
            // Leaving the water releases the chain, so every new submersion loads it again through
            // the shader manager.
            close();
            return;
        }

        // Guard 4: Lazy-load the chain via MC's ShaderManager.
        if (chain == null) {
            chain = tryLoad();
            if (chain == null)
                return; // Asset not ready — retry next frame
        }

        try {
            chain.process(mc.gameRenderer.mainRenderTarget(), GraphicsResourceAllocator.UNPOOLED);
        } catch (Exception e) {
            NorteTro.LOGGER.error("[NorteTro] UnderwaterDistortion chain process() failed — discarding chain (will reload next frame).", e);
            close();
            // Zeroing the counter means a failing reload on the next frame logs its warning at
            // once.
            consecutiveFailures = 0;
        }
    }

    /**
     * Returns true when the player is submerged in water.
     * Guards against null player/level (e.g. during loading transitions).
     */
    private static boolean isPlayerUnderwater(Minecraft mc) {
        try {
            // The player and level checks come first, so isUnderWater() is never called on a null
            // player.
            return mc.player != null && mc.level != null && mc.player.isUnderWater();
        } catch (Exception e) {
            // Any exception counts as not submerged, which also makes render() release the chain.
            return false;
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
            NorteTro.LOGGER.info("[NorteTro] Underwater distortion chain loaded.");
            return loaded;
        } catch (Exception e) {
            // Counter 0 logs attempt #1 and counter 200 logs attempt #201.
            if (consecutiveFailures == 0 || consecutiveFailures % ERROR_LOG_INTERVAL == 0) {
                NorteTro.LOGGER.warn("[NorteTro] UnderwaterDistortion chain '{}' not loadable yet (attempt #{}) — check assets/nortetro/post_effect/underwater_distortion.json.", CHAIN_ID, consecutiveFailures + 1);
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
