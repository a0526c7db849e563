package dev.nortetro.client.render.wind;

import dev.nortetro.NorteTro;
import dev.nortetro.config.NorteTroConfig;

/**
 * Tracks wind time. The counter freezes while wind is disabled and resumes from the same value
 * rather than resetting.
 */
public final class WindRenderer {

    private final NorteTroConfig config;
    private float accumulatedTime = 0f;
    private boolean lastEnabledState;

    public WindRenderer(NorteTroConfig config) {
        this.config = config;
        // Seeded from the current config, so the first tick does not report a state change.
        this.lastEnabledState = isEnabled();
    }

    public void initialize() {
        NorteTro.LOGGER.info("[NorteTro] Wind Renderer initialized");
    }

    /** Call each render frame; advances the accumulated wind time while enabled. */
    public void tick(float deltaSeconds) {
        boolean enabled = isEnabled();
        // debugWind only gates the logging of state changes
        if (enabled != lastEnabledState) {
            lastEnabledState = enabled;
            if (config.debugWind) {
                NorteTro.LOGGER.info("[NorteTro] Wind Renderer aktiv: {}", enabled);
            }
        }
        if (!enabled) return;
        // Example: deltaSeconds 0.5 with windSpeed 2 adds 1.0.
        accumulatedTime += deltaSeconds * config.windSpeed;
    }

    /**
     * Wind effects are enabled whenever {@code enableWind} AND {@code wavingFoliage}
     * are both true.
     * {@code debugWind} is a separate debug-logging gate only — it does not
     * control whether wind is active.
     */
    public boolean isEnabled() {
        return config.enableWind && config.wavingFoliage;
    }

    public float getAccumulatedTime() {
        return accumulatedTime;
    }
}
