package dev.nortetro.client.integration.sodium;

import dev.nortetro.NorteTro;

import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

/**
 * Compatibility layer for Sodium (rendering).
 *
 * Detects whether Sodium is installed; the result is determined on the first query and cached.
 */
public final class SodiumCompat {

    /**
     * Null means Sodium has not been looked up yet. After the first call the lookup and its log
     * line are not repeated.
     */
    private static Boolean loaded;
    private static String version;

    private SodiumCompat() {}

    /** @return true if Sodium is installed and loaded. */
    public static boolean isLoaded() {
        if (loaded == null) {
            Optional<ModContainer> mod = FabricLoader.getInstance().getModContainer("sodium");
            loaded = mod.isPresent();
            version = mod.map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse(null);
            if (loaded) {
                NorteTro.LOGGER.info("[NorteTro] Sodium erkannt (Version: {}) - Kompatibilitaetsmodus.", version);
            } else {
                NorteTro.LOGGER.info("[NorteTro] Sodium nicht installiert - Vanilla-Rendering-Pfad aktiv.");
            }
        }
        return loaded;
    }

    public static String getVersion() {
        // Makes sure the lookup has run. The version stays null when Sodium is absent.
        isLoaded();
        return version;
    }
}
