package dev.nortetro.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.nortetro.NorteTro;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class NorteTroConfig {

    /**
     * Resolved once at class load, inside Fabric's config directory.
     */
    private static final Path CONFIG_PATH =
        FabricLoader.getInstance().getConfigDir().resolve("nortetro.json");

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public boolean enableShadows = false;
    public ShadowQuality shadowQuality = ShadowQuality.HIGH;
    /** Wie weit die Schatten-Kamera reicht. */
    public ShadowDistanceLevel shadowDistance = ShadowDistanceLevel.NEAR;
    /**
     * A free float, not limited to ShadowIntensityLevel values; 0.85 matches none of them.
     */
    public float shadowIntensity = 0.85f;
    public int shadowUpdateInterval = 3;
    public int shadowMapResolution = 1024;
    public boolean blueNoiseDithering = true;
    public boolean temporalReprojection = true;
    /**Bloom Downsample Faktor — wie stark die Framebuffer fuer Bloom verkleinert wird.*/
    public int bloomDownsampleFactor = 4;
    /**Bloom Intensität — Multiplikator der Bloom-Textur.*/
    public float bloomIntensity = 0.35f;
    /**Bloom Qualitaet — waehlt die aktive Bloom-Pipeline aus dem Pack.*/
    public BloomQuality bloomQuality = BloomQuality.STANDARD;
    // ── Bloom ─────────────────────────────────────────────────────────────────
    public boolean enableBloom = true;
    public float bloomRadius = 1.0f;
    public boolean debugBloom = false;

    /** Tonemapping-Modus. */
    public TonemappingMode tonemappingMode = TonemappingMode.OFF;

    // ── Wind vegetation ───────────────────────────────────────────────────────
    public boolean wavingFoliage = true;
    public float windStrength = 1f;
    public boolean enableWind = true;
    public WindStrengthLevel windStrengthLevel = WindStrengthLevel.NORMAL;
    public float windSpeed = 1.0f;
    public boolean debugWind = false;
    public WindDistanceLevel windDistanceLevel = WindDistanceLevel.MEDIUM;

    // ── Cinematic layer ───────────────────────────────────────────────────────
    public boolean enableVignette = false;
    public float vignetteStrength = 0.45f;
    public boolean enableChromaticAberration = false;
    public float chromaticAberrationStrength = 0.003f;
    public boolean enableSharpen = false;
    public float sharpenStrength = 0.5f;
    public boolean enableFilmGrain = false;
    public float filmGrainIntensity = 0.04f;
    public ColorGradingPreset colorGradingPreset = ColorGradingPreset.OFF;
    /** Unterwasser-Verzerrung. */
    public boolean enableUnderwaterDistortion = true;

    // ── Anti-Aliasing ─────────────────────────────────────────────────────────
    /** FXAA Post-Process Anti-Aliasing. */
    public boolean enableFxaa = true;

    // ── Low-End Mode ──────────────────────────────────────────────────────────
    public boolean lowEndSafeMode = false;

    // ── Quality Preset ────────────────────────────────────────────────────────
    /** Zuletzt gewaehlter Qualitaets-Preset. */
    public QualityPreset currentPreset = QualityPreset.BALANCED;

    /**
     * Reads nortetro.json. Fields missing from the JSON keep their initializer values, because
     * Gson builds through the no-arg constructor. If there is no file, defaults are written and
     * returned; if reading throws an IOException, it is logged and defaults are returned without
     * writing over the file.
     */
    public static NorteTroConfig loadOrCreate() {
        if (Files.exists(CONFIG_PATH)) {
            try (Reader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
                NorteTroConfig loaded = GSON.fromJson(reader, NorteTroConfig.class);
                // Gson returns null for an empty file, which also falls through to defaults.
                if (loaded != null) return loaded;
            } catch (IOException e) {
                NorteTro.LOGGER.warn("[NorteTro] Konnte nortetro.json nicht lesen - Standardwerte aktiv, Datei bleibt unveraendert.", e);
                return new NorteTroConfig();
            }
        }
        NorteTroConfig defaults = new NorteTroConfig();
        // Writing right away creates the file, so the next start takes the load path.
        defaults.save();
        return defaults;
    }

    /**
     * Writes every public field over the file. A write error is rethrown unchecked, while
     * loadOrCreate logs read errors.
     */
    public void save() {
        try (Writer writer = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8)) {
            GSON.toJson(this, writer);
        } catch (IOException e) {
            throw new RuntimeException("Konnte nortetro.json nicht schreiben", e);
        }
    }
}
