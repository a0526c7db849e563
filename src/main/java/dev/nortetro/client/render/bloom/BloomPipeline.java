/*
 * Runs a bloom post-processing chain over the main render target on each render() call. The chain
 * is loaded lazily and rebuilt whenever the configured BloomQuality changes. render() decides each
 * frame whether to skip, close, load or process. loadChain() gets the chain from the shader
 * manager, and close() releases it. The fields chain, loadedQuality and consecutiveFailures are
 * shared across these calls, and reload() clears all three so that the next render() starts a
 * fresh load.
 */
package dev.nortetro.client.render.bloom;

import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import dev.nortetro.NorteTro;
import dev.nortetro.config.BloomQuality;
import dev.nortetro.config.NorteTroConfig;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.Identifier;

@SuppressWarnings("deprecation")
public final class BloomPipeline {

    /**
     * Load failures are logged only on attempt 1 and then whenever the counter is a multiple of
     * this value, so warnings appear on attempts 1, 201, 401 and so on.
     */
    private static final int ERROR_LOG_INTERVAL = 200;

    private final NorteTroConfig config;

    private PostChain chain;
    private int consecutiveFailures = 0;
    /**
     * Holds the quality the current chain was built for. It is null whenever no chain is held, so
     * render() always loads in that case.
     */
    private BloomQuality loadedQuality;

    public BloomPipeline(NorteTroConfig config) {
        this.config = config;
    }

    public void initialize() {
        NorteTro.LOGGER.info("[NorteTro] Bloom Pipeline initialized");
    }

    public void reload() {
        close();
        loadedQuality = null;
        consecutiveFailures = 0;
    }

    public void render() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.isPaused()) return;


        if (!config.enableBloom || config.lowEndSafeMode) {
            close();
            return;
        }

        BloomQuality currentQuality = config.bloomQuality;

        // Switching from one BloomQuality to another closes the old chain, so the block below
        // loads the resource path of the new quality.
        if (chain != null && loadedQuality != currentQuality) {
            close();
        }

        if (chain == null) {

            // Loading is put off while a GUI overlay is shown, and this does not count as a
            // failure.
            if (minecraft.gui.overlay() != null) return;
            chain = loadChain();
            if (chain == null) {
                // The counter is increased here, after loadChain() has already used its old value
                // to decide whether to warn.
                consecutiveFailures++;
                return;
            }
            consecutiveFailures = 0;
        }


        try {
            chain.process(minecraft.gameRenderer.mainRenderTarget(), GraphicsResourceAllocator.UNPOOLED);
        } catch (Exception e) {
            NorteTro.LOGGER.error(
                    "[NorteTro] Bloom chain failed during process() and will be discarded (will reload next frame).", e);
            close();
            // The counter is reset so that the first load failure after a broken chain is logged
            // again.
            consecutiveFailures = 0;
            return;
        }

        if (config.debugBloom) {
            NorteTro.LOGGER.info(
                    "[NorteTro] Bloom-Pass ausgefuehrt (Threshold->Downsample->Blur->Composite, 960x540)");
        }
    }

    private PostChain loadChain() {
        Identifier chainId = Identifier.fromNamespaceAndPath("nortetro", config.bloomQuality.resourcePath());
        try {
            PostChain loaded = Minecraft.getInstance().getShaderManager()
                    .getPostChain(chainId, Set.of(PostChain.MAIN_TARGET_ID));
            if (loaded == null) {
                throw new IllegalStateException("ShaderManager.getPostChain() lieferte null fuer " + chainId);
            }
            loadedQuality = config.bloomQuality;
            NorteTro.LOGGER.info("[NorteTro] Shader loaded (Bloom-Chain '{}')", chainId);
            if (config.debugBloom) {
                NorteTro.LOGGER.info("[NorteTro] Bloom Buffer erstellt (3x 960x540, persistent)");
                NorteTro.LOGGER.info("[NorteTro] Shader kompiliert (threshold/blur/composite)");
            }
            return loaded;
        } catch (Exception e) {
            if (consecutiveFailures == 0 || consecutiveFailures % ERROR_LOG_INTERVAL == 0) {
                NorteTro.LOGGER.warn(
                        "[NorteTro] Bloom-Chain '{}' noch nicht ladbar (Versuch #{}) - wird naechsten Frame erneut versucht. "
                                + "Falls das dauerhaft so bleibt: pruefen, ob assets/nortetro/post_effect/{}.json "
                                + "im Mod-Jar/Resources liegt.",
                        chainId, consecutiveFailures + 1, config.bloomQuality.resourcePath(), e);
            }
            return null;
        }
    }

    public void close() {
        if (chain != null) {
            chain.close();
            chain = null;
        }
        loadedQuality = null;
    }
}
