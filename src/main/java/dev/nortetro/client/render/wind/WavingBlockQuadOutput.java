package dev.nortetro.client.render.wind;

import com.mojang.blaze3d.vertex.QuadInstance;

import net.minecraft.client.renderer.block.BlockQuadOutput;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

/**
 * A {@link BlockQuadOutput} delegate that intercepts {@code put()} calls and
 * overwrites the per-vertex alpha channel with {@value WAVING_ALPHA} before
 * forwarding to the real output.
 *
 * The vertex shader can use this alpha to tell waving geometry apart from
 * normal, fully opaque (alpha=255) geometry.
 */
public final class WavingBlockQuadOutput implements BlockQuadOutput {

    /**
     * Marker alpha value (0xFD). Distinguishes waving vertices from normal
     * fully-opaque vertices (255).
     */
    static final int WAVING_ALPHA = 253;

    /**
     * Receives every quad, changed or not; this class only edits the vertex colors before
     * forwarding.
     */
    private final BlockQuadOutput delegate;
    /** When true only UP-facing quads (leaf tops) receive the waving alpha. */
    private final boolean topOnly;

    /**
     * @param delegate  the real sink
     * @param topOnly   if true, quads not facing UP are forwarded unchanged
     */
    public WavingBlockQuadOutput(BlockQuadOutput delegate, boolean topOnly) {
        this.delegate = delegate;
        this.topOnly  = topOnly;
    }

    @Override
    public void put(float r, float g, float b, BakedQuad quad, QuadInstance instance) {
        // Only apply waving alpha to top-facing quads when requested (leaf canopy).
        if (topOnly && quad.direction() != Direction.UP) {
            // Non-UP quads keep their original alpha, so only top faces carry the waving marker.
            delegate.put(r, g, b, quad, instance);
            return;
        }

        // Patch the colors of all 4 vertices.
        for (int i = 0; i < 4; i++) {
            // Alpha is replaced, not combined: 0xFF336699 becomes 0xFD336699, and a vertex with
            // alpha 0x80 also ends up at 0xFD. The instance is changed in place, so the delegate
            // sees the patched colors.
            int color = instance.getColor(i);
            // Clear alpha channel (bits 31-24), then set to WAVING_ALPHA.
            instance.setColor(i, (color & 0x00FFFFFF) | (WAVING_ALPHA << 24));
        }

        delegate.put(r, g, b, quad, instance);
    }
}
