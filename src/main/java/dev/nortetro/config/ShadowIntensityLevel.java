package dev.nortetro.config;

/**
 * Schatten-Intensitaet 0.0-1.0 mit Anzeigenamen.
 *
 * SUBTLE  -> sehr dezenter Schatten
 * NORMAL  -> normaler Schatten, 0.5
 * STRONG  -> staerkerer Schatten, mehr Kontrast
 * FULL    -> voller Schatten
 */
public enum ShadowIntensityLevel {
    SUBTLE(0.25f, "Dezent (25%)"),
    NORMAL(0.50f, "Normal (50%)"),
    STRONG(0.75f, "Stark (75%)"),
    FULL(1.00f, "Voll (100%)");

    /**
     * Stays within 0.0–1.0. The percent in displayName must match, e.g. 0.75 shows "Stark (75%)".
     */
    public final float value;
    public final String displayName;

    ShadowIntensityLevel(float value, String displayName) {
        this.value = value;
        this.displayName = displayName;
    }
}
