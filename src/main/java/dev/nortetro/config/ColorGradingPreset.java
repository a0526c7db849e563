/*
 * Colour grading choices; OFF by default, WARM under the CINEMATIC preset.
 */
package dev.nortetro.config;

/**
 * Farbkorrektur-Vorgaben.
 */
public enum ColorGradingPreset {
    OFF,
    WARM,
    COOL,
    VIVID,
    MUTED
}
