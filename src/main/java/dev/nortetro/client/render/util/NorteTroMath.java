package dev.nortetro.client.render.util;

/**
 * Shared math helpers for NorteTro rendering systems.
 */
public final class NorteTroMath {

    private NorteTroMath() {
    }

    // =========================================================
    // Hash Functions
    // =========================================================

    /**
     * Cheap double-precision 2D hash in [0, 1):
     * frac(sin(x * 12.9898 + z * 78.233) * 43758.5453).
     */
    public static float hash(double worldX, double worldZ) {
        // A negative h still lands in [0, 1) because floor rounds toward negative infinity. For
        // example, h = -0.25 gives 0.75.
        double h = Math.sin(worldX * 12.9898 + worldZ * 78.233) * 43758.5453;
        return (float) (h - Math.floor(h));
    }

    // =========================================================
    // Clamping
    // =========================================================

    /**
     * Clamps a float to the unit interval [0, 1].
     */
    public static float clamp01(float value) {
        // NaN fails both comparisons and is returned unchanged.
        return value < 0f ? 0f : (value > 1f ? 1f : value);
    }
}
