/*
 * Tests each QualityPreset's applyTo against a table of the fields it should write, given as
 * lenient JSON with unquoted names and values, which Gson's parser accepts. Each case starts from
 * a config unlike every preset and lays the preset's fields over that config's JSON. It then
 * compares the result with the config after applyTo, so the test fails if a preset writes a field
 * the table lacks or skips one the table lists.
 */
package dev.nortetro.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import org.junit.jupiter.api.Test;

class QualityPresetTest {

    /**
     * Keys must be NorteTroConfig field names and values must parse into those fields' types. A
     * preset missing from this map gives null to parseString and fails the loop.
     */
    private static final Map<QualityPreset, String> SETS = Map.of(
            QualityPreset.IGPU_SAFE, "{enableBloom: true, bloomQuality: SUBTLE, tonemappingMode: OFF, enableWind: true,"
                    + " windStrengthLevel: LIGHT, windDistanceLevel: NEAR, enableVignette: false, lowEndSafeMode: false,"
                    + " enableChromaticAberration: false, enableSharpen: false, enableFilmGrain: false,"
                    + " colorGradingPreset: OFF, enableUnderwaterDistortion: true, enableFxaa: true}",
            QualityPreset.BALANCED, "{enableBloom: true, bloomQuality: STANDARD, tonemappingMode: ACES_FILMIC, enableWind: true,"
                    + " windStrengthLevel: NORMAL, windDistanceLevel: MEDIUM, enableVignette: true, lowEndSafeMode: false,"
                    + " enableChromaticAberration: false, enableSharpen: true, sharpenStrength: 0.5, enableFilmGrain: false,"
                    + " colorGradingPreset: OFF, enableUnderwaterDistortion: true, enableFxaa: true}",
            QualityPreset.CINEMATIC, "{enableBloom: true, bloomQuality: STRONG, tonemappingMode: ACES_FILMIC, enableWind: true,"
                    + " windStrengthLevel: STRONG, windDistanceLevel: FAR, enableVignette: true, lowEndSafeMode: false,"
                    + " enableChromaticAberration: true, chromaticAberrationStrength: 0.003, enableSharpen: true,"
                    + " sharpenStrength: 0.7, enableFilmGrain: true, filmGrainIntensity: 0.04, colorGradingPreset: WARM,"
                    + " enableUnderwaterDistortion: true, enableFxaa: true}");

    /** A config far from every preset, so each field a preset writes visibly changes. */
    private static NorteTroConfig unlikeAnyPreset() {
        NorteTroConfig config = new NorteTroConfig();
        config.enableBloom = false;
        config.enableWind = false;
        config.windStrengthLevel = WindStrengthLevel.STORM;
        config.windDistanceLevel = WindDistanceLevel.UNLIMITED;
        config.lowEndSafeMode = true;
        config.enableUnderwaterDistortion = false;
        config.enableFxaa = false;
        config.sharpenStrength = 0.1f;
        config.chromaticAberrationStrength = 0.02f;
        config.filmGrainIntensity = 0.5f;
        config.colorGradingPreset = ColorGradingPreset.MUTED;
        // Shadows appear in no preset's table, so these two fields check that applyTo leaves the
        // other fields alone.
        config.enableShadows = true;
        config.shadowIntensity = 0.3f;
        return config;
    }

    @Test
    void eachPresetWritesItsFieldsAndLeavesTheRest() {
        Gson gson = new Gson();
        for (QualityPreset preset : QualityPreset.values()) {
            NorteTroConfig config = unlikeAnyPreset();
            // The expected object starts as every field of the untouched config, and then the
            // preset's entries overwrite theirs by name.
            JsonObject expected = gson.toJsonTree(config).getAsJsonObject();
            JsonParser.parseString(SETS.get(preset)).getAsJsonObject().entrySet()
                    .forEach(e -> expected.add(e.getKey(), e.getValue()));
            // applyTo changes the config in place. The expected tree was taken before this call,
            // so it still holds the old values.
            preset.applyTo(config);
            // Read back as a config, so the expected floats are floats as well.
            assertEquals(gson.toJsonTree(gson.fromJson(expected, NorteTroConfig.class)), gson.toJsonTree(config), preset.name());
        }
    }
}
