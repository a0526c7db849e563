package dev.nortetro.config;

/**
 * Wie weit in Chunks die Wind-Bewegung reicht.
 * UNLIMITED setzt einen praktisch unbegrenzten Radius.
 */
public enum WindDistanceLevel {
    NEAR(4, "Nah"),
    MEDIUM(8, "Mittel"),
    FAR(12, "Weit"),
    UNLIMITED(9999, "Unbegrenzt");

    public final int chunkRadius;
    public final float blockRadius;
    public final String displayName;

    WindDistanceLevel(int chunkRadius, String displayName) {
        this.chunkRadius = chunkRadius;
        // 16 blocks per chunk, e.g. FAR gives 12 × 16 = 192 blocks and UNLIMITED 159984.
        this.blockRadius = chunkRadius * 16.0f;
        this.displayName = displayName;
    }
}
