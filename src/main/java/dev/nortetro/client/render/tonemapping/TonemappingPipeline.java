package dev.nortetro.client.render.tonemapping;

import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import dev.nortetro.NorteTro;
import dev.nortetro.config.TonemappingMode;
import dev.nortetro.config.NorteTroConfig;

import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.Identifier;

/**
 * NorteTro Final Color Pass — Pipeline Manager.
 *
 * Lifecycle:
 * <ol>
 * <li>{@link #initialize()} — logs start-up; the chain itself is loaded lazily
 * <li>{@link #render()} — runs the tonemapping PostChain on the main render
 * target (UNPOOLED allocator)
 * <li>{@link #reload()} — discards the chain so it is reloaded on next render
 * <li>{@link #close()} — release chain resources
 * </ol>
 */
public final class TonemappingPipeline {

    /**
     * Load warnings are logged on attempts 1, 201, 401 and so on. A successful load or a reload()
     * restarts the count at attempt 1.
     */
    private static final int ERROR_LOG_INTERVAL = 200;
    private final NorteTroConfig config;
    /**
     * Null until the first successful load. It becomes null again after close(), reload(), a
     * failed process() or mode OFF.
     */
    private PostChain chain;
    private int consecutiveFailures = 0;
    private TonemappingMode loadedMode;

    public TonemappingPipeline(NorteTroConfig config) {
        this.config = config;
    }

    // =========================================================
    // Lifecycle
    // =========================================================

    public void initialize() {
        // Lazy-load: chain is loaded on first render() using MC's shader manager.
        // If assets are missing, the warning is throttled (see tryLoad logging).
        NorteTro.LOGGER.info("[NorteTro] Tonemapping pipeline initialized (lazy load).");
    }

    /**
     * Called on resource reload. Discards the current chain so the next render()
     * picks up freshly-loaded assets via MC's ShaderManager.
     */
    public void reload() {
        close();
        // Resetting the counter makes the first failed load after a resource reload log at once,
        // instead of waiting for the next multiple of 200.
        consecutiveFailures = 0;
    }

    // =========================================================
    // Render Hook — Called every level frame
    // =========================================================
    public void render() {
        Minecraft mc = Minecraft.getInstance();

        // Guard 1: Skip while the game is paused.
        // In singleplayer, the game is paused when any screen is open (Minecraft.isPaused() handles this)
        if (mc.isPaused()) {
            // Returning before the mode check keeps the chain while paused. Switching to OFF
            // during a pause releases it on the first unpaused frame.
            return;
        }

        // Guard 2: Master feature flag (a missing mode counts as OFF)
        TonemappingMode mode = config.tonemappingMode != null ? config.tonemappingMode : TonemappingMode.OFF;
        if (mode == TonemappingMode.OFF) {
            // close() does nothing when no chain is held, so calling it on every frame while OFF
            // is cheap.
            close();
            return;
        }

        // Each mode has its own chain, so a changed mode drops the old one and the block below
        // loads the matching one.
        if (chain != null && loadedMode != mode) {
            close();
        }

        // Guard 3: Load chain via MC's ShaderManager on first render call.
        if (chain == null) {
            // While assets are missing, a load is tried on every unpaused frame; only the warning
            // is throttled.
            chain = tryLoad(mode);
            if (chain == null)
                return; // Assets not ready — retry next frame
            loadedMode = mode;
        }

        // PostChain.process(RenderTarget source, GraphicsResourceAllocator
        // graphicsResourceAllocator), run on the main render target with the
        // UNPOOLED allocator.
        try {
            chain.process(mc.gameRenderer.mainRenderTarget(), GraphicsResourceAllocator.UNPOOLED);
        } catch (Exception e) {
            NorteTro.LOGGER.error("[NorteTro] Tonemapping chain process() failed — discarding chain (will reload next frame).", e);
            close();
            // Zeroing the counter means that if the reload on the next frame fails too, its
            // warning is logged immediately.
            consecutiveFailures = 0;
        }
    }

    /**
     * Attempts to load the tonemapping PostChain via MC's {@link
     * net.minecraft.client.renderer.ShaderManager}.
     * Returns null if the asset is not yet available (safe to retry — warning is
     * throttled to once every {@value ERROR_LOG_INTERVAL} failures to avoid
     * flooding the log at ~60 fps).
     */
    private PostChain tryLoad(TonemappingMode mode) {
        // One chain per mode, e.g. ACES_FILMIC loads tonemapping_aces_filmic.
        String path = "tonemapping_" + mode.name().toLowerCase(Locale.ROOT);
        Identifier chainId = Identifier.fromNamespaceAndPath("nortetro", path);
        try {
            PostChain loaded = Minecraft.getInstance().getShaderManager().getPostChain(chainId, Set.of(PostChain.MAIN_TARGET_ID));
            if (loaded == null) {
                // Treat null as a failure so the throttle path below handles it correctly
                // instead of returning null silently and causing a flood on every frame.
                throw new IllegalStateException("getPostChain() returned null for " + chainId);
            }
            consecutiveFailures = 0;
            NorteTro.LOGGER.info("[NorteTro] Tonemapping chain loaded.");
            return loaded;
        } catch (Exception e) {
            // Counter 0 logs attempt #1 and counter 200 logs attempt #201.
            if (consecutiveFailures == 0 || consecutiveFailures % ERROR_LOG_INTERVAL == 0) {
                NorteTro.LOGGER.warn("[NorteTro] Tonemapping chain '{}' not loadable yet (attempt #{}) — check that assets/nortetro/post_effect/{}.json is present.", chainId, consecutiveFailures + 1, path);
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
