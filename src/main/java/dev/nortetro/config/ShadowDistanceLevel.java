package dev.nortetro.config;

/**
 * Wie weit die Schatten-Kamera reicht, in Bloecken.
 */
public enum ShadowDistanceLevel {
    NEAR(32.0f),
    MEDIUM(64.0f),
    FAR(96.0f);

    /**
     * Radius in blocks, e.g. MEDIUM covers 64 blocks, four chunks.
     */
    public final float blocks;

    ShadowDistanceLevel(float blocks) {
        this.blocks = blocks;
    }
}
