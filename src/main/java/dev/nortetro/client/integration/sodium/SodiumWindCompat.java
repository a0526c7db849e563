/*
 * Adds a built-in resource pack from this mod when Sodium is present and both wind and waving
 * foliage are enabled in config, then logs whether registration succeeded. It reads
 * NorteTro.CONFIG, so it must run after common init has loaded the config. The client entrypoint
 * calls it before initializing the visual core.
 */
package dev.nortetro.client.integration.sodium;

import dev.nortetro.NorteTro;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.ResourcePackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;

/**
 * Registers the Sodium wind-compatibility resource pack when Sodium is loaded and both
 * enableWind and wavingFoliage are enabled.
 */
public final class SodiumWindCompat {

    private static final String PACK_PATH = "nortetro_sodium_wind";

    private SodiumWindCompat() {}

    public static void registerIfNeeded() {
        // Sodium detection is cached in SodiumCompat, so repeated calls repeat no loader lookup.
        if (!SodiumCompat.isLoaded()) return;
        boolean windActive = NorteTro.CONFIG.enableWind
                && NorteTro.CONFIG.wavingFoliage;
        if (!windActive) {
            NorteTro.LOGGER.info(
                "[NorteTro] Wind deaktiviert (enableWind={}, wavingFoliage={}) \u2013 Sodium-Wind-Pack wird nicht registriert.",
                NorteTro.CONFIG.enableWind,
                NorteTro.CONFIG.wavingFoliage);
            return;
        }
        // Resolves to nortetro:nortetro_sodium_wind; the pack files must be in
        // resourcepacks/nortetro_sodium_wind/ inside this mod.
        Identifier packId = Identifier.fromNamespaceAndPath(NorteTro.MOD_ID, PACK_PATH);
        // With ALWAYS_ENABLED the pack is active and cannot be switched off by the user;
        // orElseThrow throws if this mod's own container is not found.
        boolean ok = ResourceManagerHelper.registerBuiltinResourcePack(
                packId,
                FabricLoader.getInstance().getModContainer(NorteTro.MOD_ID).orElseThrow(),
                ResourcePackActivationType.ALWAYS_ENABLED);

        if (ok) {
            NorteTro.LOGGER.info(
                "[NorteTro] Sodium-Wind-Kompatibilitaets-Pack registriert ({}) - Wind-Sway ist jetzt auch mit Sodium aktiv.",
                packId);
        } else {
            NorteTro.LOGGER.warn(
                "[NorteTro] Sodium-Wind-Kompatibilitaets-Pack '{}' konnte NICHT registriert werden " +
                "(pack.mcmeta unter resourcepacks/{}/ fehlt oder Pfad falsch?).",
                packId, PACK_PATH);
        }
    }
}
