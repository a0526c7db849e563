/*
 * Fabric common entrypoint that loads the shared config once at startup and logs two of its render
 * settings; other code then reads the static CONFIG.
 */
package dev.nortetro;

import dev.nortetro.config.NorteTroConfig;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common entrypoint: loads config and exposes the logger.
 * Client-only init is in {@link dev.nortetro.client.NorteTroClient}.
 */
public class NorteTro implements ModInitializer {
    public static final String MOD_ID = "nortetro";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * Stays null until onInitialize runs, so any earlier reader sees null.
     */
    public static NorteTroConfig CONFIG;

    @Override
    public void onInitialize() {
        CONFIG = NorteTroConfig.loadOrCreate();
        LOGGER.info("[NorteTro] Common init OK. Shadow-Res={} Bloom-Downsample={}",
                CONFIG.shadowMapResolution, CONFIG.bloomDownsampleFactor);
    }
}
