/*
 * Bundles graphics settings into three presets that applyTo copies onto a NorteTroConfig in place.
 * Each branch writes a fixed set of fields and leaves the rest unchanged, such as shadow settings,
 * bloom intensity, wind speed and vignette strength. applyTo neither saves the config nor sets
 * currentPreset, so persisting a choice needs both done separately.
 */
package dev.nortetro.config;

/**
 * Einmal-klick presets for 3 targets:
 * <ul>
 *   <li>IGPU_SAFE: konservativ</li>
 *   <li>BALANCED: ausgewogener Look und Performance</li>
 *   <li>CINEMATIC: maximaler Look</li>
 * </ul>
 */
public enum QualityPreset {
    IGPU_SAFE,
    BALANCED,
    CINEMATIC;

    /**
     * Strength values are written only where their effect is switched on, so IGPU_SAFE keeps
     * whatever sharpen, aberration and grain strengths an earlier preset left, for example 0.7
     * sharpen after CINEMATIC.
     */
    public void applyTo(NorteTroConfig config) {
        switch (this) {
            case IGPU_SAFE -> {
                config.enableBloom = true;
                config.bloomQuality = BloomQuality.SUBTLE;
                config.tonemappingMode = TonemappingMode.OFF;
                config.enableWind = true;
                config.windStrengthLevel = WindStrengthLevel.LIGHT;
                config.windDistanceLevel = WindDistanceLevel.NEAR;
                config.enableVignette = false;
                // Every preset, IGPU_SAFE included, clears lowEndSafeMode.
                config.lowEndSafeMode = false;

                // Cinematic-Layer ausgeschaltet.
                config.enableChromaticAberration = false;
                config.enableSharpen = false;
                config.enableFilmGrain = false;
                config.colorGradingPreset = ColorGradingPreset.OFF;

                config.enableUnderwaterDistortion = true;

                config.enableFxaa = true;
            }
            case BALANCED -> {
                config.enableBloom = true;
                config.bloomQuality = BloomQuality.STANDARD;
                // BALANCED and CINEMATIC both move tonemapping from the OFF default to
                // ACES_FILMIC.
                config.tonemappingMode = TonemappingMode.ACES_FILMIC;
                config.enableWind = true;
                config.windStrengthLevel = WindStrengthLevel.NORMAL;
                config.windDistanceLevel = WindDistanceLevel.MEDIUM;
                config.enableVignette = true;
                config.lowEndSafeMode = false;

                config.enableChromaticAberration = false;
                config.enableSharpen = true;
                config.sharpenStrength = 0.5f;
                config.enableFilmGrain = false;
                config.colorGradingPreset = ColorGradingPreset.OFF;

                config.enableUnderwaterDistortion = true;

                config.enableFxaa = true;
            }
            // Only this preset enables chromatic aberration and film grain, and it resets their
            // strengths to 0.003 and 0.04, matching the field defaults.
            case CINEMATIC -> {
                config.enableBloom = true;
                config.bloomQuality = BloomQuality.STRONG;
                config.tonemappingMode = TonemappingMode.ACES_FILMIC;
                config.enableWind = true;
                config.windStrengthLevel = WindStrengthLevel.STRONG;
                config.windDistanceLevel = WindDistanceLevel.FAR;
                config.enableVignette = true;
                config.lowEndSafeMode = false;

                config.enableChromaticAberration = true;
                config.chromaticAberrationStrength = 0.003f;
                config.enableSharpen = true;
                // Raises sharpening from BALANCED's 0.5 to 0.7.
                config.sharpenStrength = 0.7f;
                config.enableFilmGrain = true;
                config.filmGrainIntensity = 0.04f;
                config.colorGradingPreset = ColorGradingPreset.WARM;

                config.enableUnderwaterDistortion = true;

                config.enableFxaa = true;
            }
            default -> {
            }
        }
    }
}
