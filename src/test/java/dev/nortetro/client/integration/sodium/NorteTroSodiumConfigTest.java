/*
 * Builds the mod's page in Sodium's video settings by handing a fresh builder to each registered
 * sodium config entrypoint. The tests then check the page's layout, check that setting an option
 * writes the config and saves it, and check that every shown text has an English translation. The
 * page helper asserts exactly one mod with exactly one page, so every test also guards that shape.
 * Rendering is driven through the hook's frame finish with output captured, so chain loads and
 * processed chains can be read from the log.
 */
package dev.nortetro.client.integration.sodium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.nortetro.NorteTro;
import dev.nortetro.TestSupport;
import dev.nortetro.client.NorteTroClient;
import dev.nortetro.config.BloomQuality;
import dev.nortetro.config.ColorGradingPreset;
import dev.nortetro.config.QualityPreset;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.caffeinemc.mods.sodium.api.config.ConfigEntryPoint;
import net.caffeinemc.mods.sodium.api.config.structure.ConfigBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionPageBuilder;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NorteTroSodiumConfigTest {

    private final ConfigBuilder videoSettings = new ConfigBuilder();

    @BeforeEach
    void start() {
        TestSupport.startClient();
        // Each entrypoint's late registration writes its options into the shared builder. A second
        // registering mod would break the single-mod check in page().
        FabricLoader.getInstance().getEntrypoints("sodium:config_api_user", ConfigEntryPoint.class)
                .forEach(entrypoint -> entrypoint.registerConfigLate(videoSettings));
    }

    private OptionPageBuilder page() {
        assertEquals(1, videoSettings.getModOptions().size());
        assertEquals(1, videoSettings.getModOptions().get(0).getPages().size());
        return videoSettings.getModOptions().get(0).getPages().get(0);
    }

    private OptionBuilder<?> option(String id) {
        // Options are matched by the text form of their namespaced id across all groups.
        // orElseThrow fails the test when no group holds that id.
        return page().getGroups().stream().flatMap(g -> g.getOptions().stream())
                .filter(o -> o.getId().toString().equals(id)).findFirst().orElseThrow();
    }

    @Test
    void buildsOnePageWithTheTwelveGroupsInOrder() {
        List<String> groups = page().getGroups().stream().map(g -> g.getName().getString()).toList();
        // The group names are compared with their translation keys, nortetro.group. plus the name,
        // and the order of the list is part of the check.
        assertEquals(List.of("presets", "bloom", "vignette", "tonemapping", "chromatic_aberration", "sharpen",
                "film_grain", "color_grading", "underwater", "fxaa", "wind", "debug").stream()
                .map(name -> "nortetro.group." + name).toList(), groups);
    }

    @Test
    void settingAnOptionWritesItsFieldRefreshesThePipelinesAndSaves() {
        // A first frame loads the chains, so the refresh after the setting change has loaded
        // chains to discard. Its output is dropped.
        TestSupport.output(NorteTroClient.RENDER_HOOK::onFrameFinish);
        String log = TestSupport.output(() -> {
            // Options take their new value as text. For this boolean option "true" switches the
            // vignette on.
            option("nortetro:enable_vignette").set("true");
            NorteTroClient.RENDER_HOOK.onFrameFinish();
        });
        assertTrue(NorteTro.CONFIG.enableVignette);
        assertTrue(TestSupport.savedConfig().get("enableVignette").getAsBoolean());
        // FXAA was loaded before; the refresh discarded it, so it loads again.
        assertTrue(log.contains("FXAA chain loaded."), log);
        assertTrue(TestSupport.processedChains(log).contains("nortetro:vignette"), log);
    }

    @Test
    void thePresetOptionAppliesThePresetAndRecordsIt() {
        option("nortetro:quality_preset").set("CINEMATIC");
        assertEquals(QualityPreset.CINEMATIC, NorteTro.CONFIG.currentPreset);
        assertEquals(BloomQuality.STRONG, NorteTro.CONFIG.bloomQuality);
        assertEquals(ColorGradingPreset.WARM, NorteTro.CONFIG.colorGradingPreset);
        assertEquals("CINEMATIC", TestSupport.savedConfig().get("currentPreset").getAsString());
    }

    @Test
    void everyTranslationKeyIsInTheEnglishLanguageFile() throws Exception {
        JsonObject lang;
        try (var in = getClass().getResourceAsStream("/assets/nortetro/lang/en_us.json")) {
            lang = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // Gathers the page name, each group name and, for every option, its name, tooltip and
        // element names. The key mapping's name and category label are added after that.
        List<Component> texts = new ArrayList<>(List.of(page().getName()));
        page().getGroups().forEach(group -> {
            texts.add(group.getName());
            group.getOptions().forEach(option -> {
                texts.add(option.getName());
                texts.add(option.getTooltip());
                texts.addAll(option.getElementNames());
            });
        });
        KeyMapping key = KeyMappingHelper.find("key.nortetro.cycle_bloom_quality").orElseThrow();
        texts.add(Component.translatable(key.getName()));
        texts.add(key.getCategory().label());
        // Pins how many texts were gathered, so adding or removing an option or element fails here
        // until the count and the language file are updated.
        assertEquals(72, texts.size());
        // Each text's string must be a key in en_us.json. A missing key is reported as the failure
        // message.
        texts.forEach(text -> assertTrue(lang.has(text.getString()), text.getString()));
    }
}
