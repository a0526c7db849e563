package dev.nortetro.config;

/**
 * Verfuegbare Tonemapping-Modi.
 *
 * OFF:          kein Tonemapping (Standard)
 * REINHARD:     Reinhard-Tonemapping
 * ACES_FILMIC:  ACES Filmic Tonemapping
 */
public enum TonemappingMode {
    /**
     * Config default; BALANCED and CINEMATIC switch to ACES_FILMIC.
     */
    OFF,
    REINHARD,
    ACES_FILMIC
}
