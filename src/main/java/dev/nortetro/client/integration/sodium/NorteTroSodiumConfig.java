/*
 * Builds the mod's page in Sodium's video settings and keeps the post-processing pipelines in step
 * with it. registerConfigLate creates twelve option groups. Each option's setter writes one field
 * of a single captured NorteTroConfig and then calls refreshVisualPipelines. Each getter reads
 * that field, and the enum getters fall back to a default when the field is null.
 * refreshVisualPipelines re-reads the whole config, not just the changed field, and asks the
 * render hook for each pipeline. It reloads the pipeline if its effect is on and closes it
 * otherwise, so a missed refresh is corrected by the next one.
 */
package dev.nortetro.client.integration.sodium;

import dev.nortetro.NorteTro;
import dev.nortetro.client.NorteTroClient;
import dev.nortetro.client.render.bloom.BloomPipeline;
import dev.nortetro.client.render.chraberration.ChromaticAberrationPipeline;
import dev.nortetro.client.render.colorgrading.ColorGradingPipeline;
import dev.nortetro.client.render.filmgrain.FilmGrainPipeline;
import dev.nortetro.client.render.fxaa.FxaaPipeline;
import dev.nortetro.client.render.sharpen.SharpenPipeline;
import dev.nortetro.client.render.tonemapping.TonemappingPipeline;
import dev.nortetro.client.render.underwater.UnderwaterDistortionPipeline;
import dev.nortetro.client.render.vignette.VignettePipeline;
import dev.nortetro.config.BloomQuality;
import dev.nortetro.config.ColorGradingPreset;
import dev.nortetro.config.QualityPreset;
import dev.nortetro.config.TonemappingMode;
import dev.nortetro.config.NorteTroConfig;
import dev.nortetro.config.WindDistanceLevel;
import dev.nortetro.config.WindStrengthLevel;

import net.caffeinemc.mods.sodium.api.config.ConfigEntryPoint;
import net.caffeinemc.mods.sodium.api.config.structure.ConfigBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.EnumOptionBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionGroupBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionPageBuilder;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Adds the mod's own page to Sodium's video settings. Every option below reads and writes fields
 * of the shared NorteTroConfig and persists through its save method.
 */
public final class NorteTroSodiumConfig implements ConfigEntryPoint {
    /**
     * Sodium calls this with the builder it uses to assemble its settings screen. Every group is
     * built before the page, and the page is built before it is registered at the end.
     */
    @Override
    public void registerConfigLate(ConfigBuilder builder) {
        // Every binding captures this one instance. If NorteTro.CONFIG is later pointed at a
        // different object, the options keep editing the one read here.
        NorteTroConfig config = NorteTro.CONFIG;

        // The preset option differs from the others. Choosing a preset hands the whole config to
        // the preset, so one click can stand for many field changes. Those changes reach the
        // pipelines through the single refresh that follows.
        OptionGroupBuilder presetGroup = builder.createOptionGroup()
                .setName(t("group.presets"))
                .addOption(builder.createEnumOption(id("quality_preset"), QualityPreset.class)
                        .setName(t("option.quality_preset"))
                        .setTooltip(t("option.quality_preset.tooltip"))
                        .setElementNameProvider(EnumOptionBuilder.nameProviderFrom(
                                t("preset.igpu_safe"), t("preset.balanced"), t("preset.cinematic")
                        ))
                        .setDefaultValue(QualityPreset.BALANCED)
                        .setBinding(v -> {
                            // applyTo runs first so that everything the preset writes into the
                            // config is in place before the refresh reads it.
                            v.applyTo(config);
                            // Recording the choice is what the getter reports back. A config with
                            // no recorded preset shows BALANCED, the same value as the default.
                            config.currentPreset = v;
                            // Refreshing after both writes means one reload pass covers all fields
                            // the preset touched, not one pass per field.
                            refreshVisualPipelines(config);
                        }, () -> config.currentPreset != null ? config.currentPreset : QualityPreset.BALANCED)
                        .setStorageHandler(config::save));

        // Both bloom options end in the same refresh, but the pipeline check reads only
        // enableBloom and lowEndSafeMode. For example, changing bloomQuality from SUBTLE to STRONG
        // with bloom on reloads the bloom pipeline. With bloom off it closes it again.
        OptionGroupBuilder bloomGroup = builder.createOptionGroup()
                .setName(t("group.bloom"))
                .addOption(builder.createBooleanOption(id("enable_bloom"))
                        .setName(t("option.enable_bloom"))
                        .setTooltip(t("option.enable_bloom.tooltip"))
                        .setDefaultValue(true)
                        .setBinding(v -> { config.enableBloom = v; refreshVisualPipelines(config); }, () -> config.enableBloom)
                        .setStorageHandler(config::save))
                .addOption(builder.createEnumOption(id("bloom_quality"), BloomQuality.class)
                        .setName(t("option.bloom_quality"))
                        .setTooltip(t("option.bloom_quality.tooltip"))
                        .setElementNameProvider(EnumOptionBuilder.nameProviderFrom(
                                t("bloom.subtle"), t("bloom.standard"), t("bloom.strong")
                        ))
                        .setDefaultValue(BloomQuality.STANDARD)
                        .setBinding(v -> { config.bloomQuality = v; refreshVisualPipelines(config); }, () -> config.bloomQuality)
                        .setStorageHandler(config::save));

        // Vignette starts off by default. Turning it on reloads the vignette pipeline unless
        // lowEndSafeMode is set.
        OptionGroupBuilder vignetteGroup = builder.createOptionGroup()
                .setName(t("group.vignette"))
                .addOption(builder.createBooleanOption(id("enable_vignette"))
                        .setName(t("option.enable_vignette"))
                        .setTooltip(t("option.enable_vignette.tooltip"))
                        .setDefaultValue(false)
                        .setBinding(v -> { config.enableVignette = v; refreshVisualPipelines(config); }, () -> config.enableVignette)
                        .setStorageHandler(config::save));

        // The getter maps a null mode to OFF, matching both the default and the way the refresh
        // treats a null mode.
        OptionGroupBuilder tonemapGroup = builder.createOptionGroup()
                .setName(t("group.tonemapping"))
                .addOption(builder.createEnumOption(id("tonemapping_mode"), TonemappingMode.class)
                        .setName(t("option.tonemapping_mode"))
                        .setTooltip(t("option.tonemapping_mode.tooltip"))
                        .setElementNameProvider(EnumOptionBuilder.nameProviderFrom(
                                t("tonemapping.off"), t("tonemapping.reinhard"), t("tonemapping.aces")
                        ))
                        .setDefaultValue(TonemappingMode.OFF)
                        .setBinding(v -> { config.tonemappingMode = v; refreshVisualPipelines(config); },
                                    () -> config.tonemappingMode != null ? config.tonemappingMode : TonemappingMode.OFF)
                        .setStorageHandler(config::save));

        // Off by default. Its pipeline is reloaded only when this flag is true and lowEndSafeMode
        // is false.
        OptionGroupBuilder chrAberGroup = builder.createOptionGroup()
                .setName(t("group.chromatic_aberration"))
                .addOption(builder.createBooleanOption(id("enable_chromatic_aberration"))
                        .setName(t("option.enable_chromatic_aberration"))
                        .setTooltip(t("option.enable_chromatic_aberration.tooltip"))
                        .setDefaultValue(false)
                        .setBinding(v -> { config.enableChromaticAberration = v; refreshVisualPipelines(config); },
                                    () -> config.enableChromaticAberration)
                        .setStorageHandler(config::save));

        // Off by default. It follows the same enable-and-not-safe-mode rule as chromatic
        // aberration.
        OptionGroupBuilder sharpenGroup = builder.createOptionGroup()
                .setName(t("group.sharpen"))
                .addOption(builder.createBooleanOption(id("enable_sharpen"))
                        .setName(t("option.enable_sharpen"))
                        .setTooltip(t("option.enable_sharpen.tooltip"))
                        .setDefaultValue(false)
                        .setBinding(v -> { config.enableSharpen = v; refreshVisualPipelines(config); },
                                    () -> config.enableSharpen)
                        .setStorageHandler(config::save));

        // Off by default. The film grain pipeline follows the same rule as sharpen.
        OptionGroupBuilder filmGrainGroup = builder.createOptionGroup()
                .setName(t("group.film_grain"))
                .addOption(builder.createBooleanOption(id("enable_film_grain"))
                        .setName(t("option.enable_film_grain"))
                        .setTooltip(t("option.enable_film_grain.tooltip"))
                        .setDefaultValue(false)
                        .setBinding(v -> { config.enableFilmGrain = v; refreshVisualPipelines(config); },
                                    () -> config.enableFilmGrain)
                        .setStorageHandler(config::save));

        // Any preset other than OFF counts as enabled during refresh. The getter maps a null
        // preset to OFF, so an unset field shows as off and the pipeline is closed.
        OptionGroupBuilder colorGradingGroup = builder.createOptionGroup()
                .setName(t("group.color_grading"))
                .addOption(builder.createEnumOption(id("color_grading_preset"), ColorGradingPreset.class)
                        .setName(t("option.color_grading_preset"))
                        .setTooltip(t("option.color_grading_preset.tooltip"))
                        .setElementNameProvider(EnumOptionBuilder.nameProviderFrom(
                                t("color_grading.off"), t("color_grading.warm"), t("color_grading.cool"),
                                t("color_grading.vivid"), t("color_grading.muted")
                        ))
                        .setDefaultValue(ColorGradingPreset.OFF)
                        .setBinding(v -> { config.colorGradingPreset = v; refreshVisualPipelines(config); },
                                    () -> config.colorGradingPreset != null ? config.colorGradingPreset : ColorGradingPreset.OFF)
                        .setStorageHandler(config::save));

        // On by default. Unlike most effects here, a fresh config has this pipeline reloaded
        // rather than closed unless lowEndSafeMode is set.
        OptionGroupBuilder underwaterGroup = builder.createOptionGroup()
                .setName(t("group.underwater"))
                .addOption(builder.createBooleanOption(id("enable_underwater_distortion"))
                        .setName(t("option.enable_underwater_distortion"))
                        .setTooltip(t("option.enable_underwater_distortion.tooltip"))
                        .setDefaultValue(true)
                        .setBinding(v -> { config.enableUnderwaterDistortion = v; refreshVisualPipelines(config); },
                                    () -> config.enableUnderwaterDistortion)
                        .setStorageHandler(config::save));

        // On by default. FXAA is the last pipeline the refresh visits, and it obeys lowEndSafeMode
        // like the others.
        OptionGroupBuilder fxaaGroup = builder.createOptionGroup()
                .setName(t("group.fxaa"))
                .addOption(builder.createBooleanOption(id("enable_fxaa"))
                        .setName(t("option.enable_fxaa"))
                        .setTooltip(t("option.enable_fxaa.tooltip"))
                        .setDefaultValue(true)
                        .setBinding(v -> { config.enableFxaa = v; refreshVisualPipelines(config); },
                                    () -> config.enableFxaa)
                        .setStorageHandler(config::save));

        // None of the three wind options has a matching step in refreshVisualPipelines. Their
        // setters still call it, so changing wind strength reloads or closes every visual pipeline
        // without touching anything wind-specific there. The wind getters fall back to NORMAL and
        // MEDIUM when the fields are null.
        OptionGroupBuilder windGroup = builder.createOptionGroup()
                .setName(t("group.wind"))
                .addOption(builder.createBooleanOption(id("enable_wind"))
                        .setName(t("option.enable_wind"))
                        .setTooltip(t("option.enable_wind.tooltip"))
                        .setDefaultValue(true)
                        .setBinding(v -> { config.enableWind = v; refreshVisualPipelines(config); }, () -> config.enableWind)
                        .setStorageHandler(config::save))
                .addOption(builder.createEnumOption(id("wind_strength_level"), WindStrengthLevel.class)
                        .setName(t("option.wind_strength_level"))
                        .setTooltip(t("option.wind_strength_level.tooltip"))
                        .setElementNameProvider(EnumOptionBuilder.nameProviderFrom(
                                t("wind.strength.still"), t("wind.strength.light"), t("wind.strength.normal"), t("wind.strength.strong"), t("wind.strength.storm")
                        ))
                        .setDefaultValue(WindStrengthLevel.NORMAL)
                        .setBinding(v -> { config.windStrengthLevel = v; refreshVisualPipelines(config); },
                                    () -> config.windStrengthLevel != null ? config.windStrengthLevel : WindStrengthLevel.NORMAL)
                        .setStorageHandler(config::save))
                .addOption(builder.createEnumOption(id("wind_distance_level"), WindDistanceLevel.class)
                        .setName(t("option.wind_distance_level"))
                        .setTooltip(t("option.wind_distance_level.tooltip"))
                        .setElementNameProvider(EnumOptionBuilder.nameProviderFrom(
                                t("wind.distance.near"), t("wind.distance.medium"), t("wind.distance.far"), t("wind.distance.unlimited")
                        ))
                        .setDefaultValue(WindDistanceLevel.MEDIUM)
                        .setBinding(v -> { config.windDistanceLevel = v; refreshVisualPipelines(config); },
                                    () -> config.windDistanceLevel != null ? config.windDistanceLevel : WindDistanceLevel.MEDIUM)
                        .setStorageHandler(config::save));

        // lowEndSafeMode is the setting with the widest reach. Turning it on makes the next
        // refresh close every pipeline except tonemapping, whatever their own toggles say. The two
        // debug flags only trigger the same full refresh.
        OptionGroupBuilder debugGroup = builder.createOptionGroup()
                .setName(t("group.debug"))
                .addOption(builder.createBooleanOption(id("debug_bloom"))
                        .setName(t("option.debug_bloom"))
                        .setTooltip(t("option.debug_bloom.tooltip"))
                        .setDefaultValue(false)
                        .setBinding(v -> { config.debugBloom = v; refreshVisualPipelines(config); }, () -> config.debugBloom)
                        .setStorageHandler(config::save))
                .addOption(builder.createBooleanOption(id("debug_wind"))
                        .setName(t("option.debug_wind"))
                        .setTooltip(t("option.debug_wind.tooltip"))
                        .setDefaultValue(false)
                        .setBinding(v -> { config.debugWind = v; refreshVisualPipelines(config); }, () -> config.debugWind)
                        .setStorageHandler(config::save))
                .addOption(builder.createBooleanOption(id("low_end_safe_mode"))
                        .setName(t("option.low_end_safe_mode"))
                        .setTooltip(t("option.low_end_safe_mode.tooltip"))
                        .setDefaultValue(false)
                        .setBinding(v -> { config.lowEndSafeMode = v; refreshVisualPipelines(config); }, () -> config.lowEndSafeMode)
                        .setStorageHandler(config::save));

        // Groups appear on the page in the order they are added, so moving an addOptionGroup call
        // moves that group on screen.
        OptionPageBuilder page = builder.createOptionPage()
                .setName(Component.translatable("nortetro.page"))
                .addOptionGroup(presetGroup)
                .addOptionGroup(bloomGroup)
                .addOptionGroup(vignetteGroup)
                .addOptionGroup(tonemapGroup)
                .addOptionGroup(chrAberGroup)
                .addOptionGroup(sharpenGroup)
                .addOptionGroup(filmGrainGroup)
                .addOptionGroup(colorGradingGroup)
                .addOptionGroup(underwaterGroup)
                .addOptionGroup(fxaaGroup)
                .addOptionGroup(windGroup)
                .addOptionGroup(debugGroup);

        // The page is attached to this mod's own entry, so Sodium lists it under the mod rather
        // than among its built-in pages.
        builder.registerOwnModOptions().addPage(page);
    }

    /**
     * Prefixes the key with the mod namespace. For example, t("group.bloom") looks up
     * "nortetro.group.bloom". The page name in registerConfigLate follows the same scheme, written
     * out in full.
     */
    private static Component t(String key) {
        // Passing a key that already carries the prefix doubles it. For example,
        // t("nortetro.page") would look up "nortetro.nortetro.page", which is why the page name
        // calls Component.translatable directly.
        return Component.translatable("nortetro." + key);
    }

    /**
     * Option IDs live in the "nortetro" namespace. For example, id("enable_fxaa") becomes
     * nortetro:enable_fxaa. Changing a path changes the option's identity.
     */
    private static Identifier id(String path) {
        // Identifier construction checks the path characters, so a path with uppercase letters or
        // spaces is rejected when the option is built.
        return Identifier.fromNamespaceAndPath("nortetro", path);
    }

    /**
     * Visits each pipeline in turn and applies the same pattern to each: skip it if the hook has
     * none, reload it if its effect is wanted, otherwise close it. The decision uses the current
     * config as a whole, so calling it twice in a row gives the same outcome.
     */
    private static void refreshVisualPipelines(NorteTroConfig config) {
        // With no render hook there is nothing to reload. The config field has already been
        // written by the setter, so only the pipeline update is skipped.
        if (NorteTroClient.RENDER_HOOK == null) return;
        // A change made while the game is paused leaves the pipelines as they were. Because every
        // refresh re-reads all fields, the next refresh made while unpaused catches up on it.
        if (Minecraft.getInstance().isPaused()) return;

        // With enableBloom true and lowEndSafeMode false the pipeline is reloaded. With
        // enableBloom true and lowEndSafeMode true it is closed.
        BloomPipeline bp = NorteTroClient.RENDER_HOOK.getBloomPipeline();
        if (bp != null) {
            if (config.enableBloom && !config.lowEndSafeMode) {
                bp.reload();
            } else {
                bp.close();
            }
        }

        // The vignette pipeline uses the same two-flag test as bloom.
        VignettePipeline vp = NorteTroClient.RENDER_HOOK.getVignettePipeline();
        if (vp != null) {
            if (config.enableVignette && !config.lowEndSafeMode) {
                vp.reload();
            } else {
                vp.close();
            }
        }

        // Tonemapping is the one pipeline here whose reload does not check lowEndSafeMode.
        TonemappingPipeline tp = NorteTroClient.RENDER_HOOK.getTonemappingPipeline();
        if (tp != null) {
            // A null mode counts as OFF. For example, tonemappingMode ACES with lowEndSafeMode
            // true still reloads, while a null mode closes the pipeline.
            TonemappingMode mode = config.tonemappingMode != null ? config.tonemappingMode : TonemappingMode.OFF;
            if (mode != TonemappingMode.OFF) tp.reload();
            else tp.close();
        }

        // The chromatic aberration pipeline is reloaded only when its flag is on and safe mode is
        // off, and closed otherwise.
        ChromaticAberrationPipeline cap = NorteTroClient.RENDER_HOOK.getChrAberrationPipeline();
        if (cap != null) {
            if (config.enableChromaticAberration && !config.lowEndSafeMode) cap.reload();
            else cap.close();
        }

        // The sharpen pipeline follows the same two-flag test.
        SharpenPipeline sp = NorteTroClient.RENDER_HOOK.getSharpenPipeline();
        if (sp != null) {
            if (config.enableSharpen && !config.lowEndSafeMode) sp.reload();
            else sp.close();
        }

        // The film grain pipeline follows the same two-flag test.
        FilmGrainPipeline fgp = NorteTroClient.RENDER_HOOK.getFilmGrainPipeline();
        if (fgp != null) {
            if (config.enableFilmGrain && !config.lowEndSafeMode) fgp.reload();
            else fgp.close();
        }

        // Color grading is enabled by any preset other than OFF, not by a boolean flag.
        ColorGradingPipeline cgp = NorteTroClient.RENDER_HOOK.getColorGradingPipeline();
        if (cgp != null) {
            // A null preset counts as OFF. For example, WARM with lowEndSafeMode false reloads,
            // WARM with it true closes, and null closes.
            ColorGradingPreset preset = config.colorGradingPreset != null ? config.colorGradingPreset : ColorGradingPreset.OFF;
            if (preset != ColorGradingPreset.OFF && !config.lowEndSafeMode) cgp.reload();
            else cgp.close();
        }

        // The underwater pipeline is reloaded or closed here even when the player is not
        // underwater. The decision depends only on the two config flags.
        UnderwaterDistortionPipeline uwp = NorteTroClient.RENDER_HOOK.getUnderwaterPipeline();
        if (uwp != null) {
            if (config.enableUnderwaterDistortion && !config.lowEndSafeMode) uwp.reload();
            else uwp.close();
        }

        // FXAA is the last pipeline visited. Any new pipeline added to the hook needs its own step
        // here, or option changes will not reload or close it.
        FxaaPipeline fp = NorteTroClient.RENDER_HOOK.getFxaaPipeline();
        if (fp != null) {
            if (config.enableFxaa && !config.lowEndSafeMode) fp.reload();
            else fp.close();
        }
    }
}
