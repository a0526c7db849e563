package dev.nortetro.config;

/**
 * Wind-Staerke in 5 Stufen, jeweils mit einem Multiplikator.
 */
public enum WindStrengthLevel {
    /**
     * STILL is the only negative multiplier, so readers must handle -1.
     */
    STILL(-1f),
    LIGHT(0.9f),
    NORMAL(1.6f),
    STRONG(2.4f),
    STORM(3.5f);

    public final float multiplier;

    WindStrengthLevel(float multiplier) {
        this.multiplier = multiplier;
    }
}
