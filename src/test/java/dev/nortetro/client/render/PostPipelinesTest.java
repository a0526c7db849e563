/*
 * Exercises the render hook's post-effect pipelines with a started client, an unpaused game, a
 * level and an underwater player. Which chains a render processed is read from the "[PostChain] "
 * lines in captured output. The tests cover enabling, pausing and safe mode for each pipeline, and
 * how the bloom, tonemapping and grading settings pick a chain. They also cover the chain order of
 * a full frame. The last test checks that each chain the pipelines can ask for has a JSON file
 * whose fragment shaders compile in an OpenGL 3.3 core context once imports are inlined.
 */
package dev.nortetro.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.nortetro.NorteTro;
import dev.nortetro.TestSupport;
import dev.nortetro.client.NorteTroClient;
import dev.nortetro.config.BloomQuality;
import dev.nortetro.config.ColorGradingPreset;
import dev.nortetro.config.NorteTroConfig;
import dev.nortetro.config.QualityPreset;
import dev.nortetro.config.TonemappingMode;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL20;

class PostPipelinesTest {

    /**
     * Captures the namespace and the path of a #moj_import line. The path may hold dots and
     * slashes, as include file names do.
     */
    private static final Pattern IMPORT = Pattern.compile("#moj_import <([a-z0-9_.-]+):([a-z0-9_./-]+)>");

    private final Minecraft mc = Minecraft.getInstance();
    private NorteTroRenderHook hook;
    private NorteTroConfig config;

    @BeforeEach
    void start() {
        TestSupport.startClient();
        hook = NorteTroClient.RENDER_HOOK;
        config = NorteTro.CONFIG;
        mc.setPaused(false);
        mc.player = new LocalPlayer();
        // Set to true so the underwater pipeline's condition holds in every test until a test
        // clears it.
        mc.player.underWater = true;
        mc.level = new ClientLevel();
    }

    /** The ids of the chains processed while the render runs. */
    private static List<String> chains(Runnable render) {
        return TestSupport.processedChains(TestSupport.output(render));
    }

    /** One pipeline: how to render it, how to switch its effect on or off, and the chain it runs. */
    private record Pipeline(String chain, Runnable render, Consumer<Boolean> enable) {}

    private List<Pipeline> pipelines() {
        // Each entry pairs a chain id without its namespace with the pipeline's render and a
        // switch for its effect. For tonemapping and grading, on picks REINHARD or COOL and off
        // picks OFF, so each of those has one fixed default chain here.
        return List.of(
                new Pipeline("bloom_standard", hook.getBloomPipeline()::render, on -> config.enableBloom = on),
                new Pipeline("vignette", hook.getVignettePipeline()::render, on -> config.enableVignette = on),
                new Pipeline("tonemapping_reinhard", hook.getTonemappingPipeline()::render,
                        on -> config.tonemappingMode = on ? TonemappingMode.REINHARD : TonemappingMode.OFF),
                new Pipeline("chromatic_aberration", hook.getChrAberrationPipeline()::render,
                        on -> config.enableChromaticAberration = on),
                new Pipeline("sharpen", hook.getSharpenPipeline()::render, on -> config.enableSharpen = on),
                new Pipeline("film_grain", hook.getFilmGrainPipeline()::render, on -> config.enableFilmGrain = on),
                new Pipeline("color_grading_cool", hook.getColorGradingPipeline()::render,
                        on -> config.colorGradingPreset = on ? ColorGradingPreset.COOL : ColorGradingPreset.OFF),
                new Pipeline("underwater_distortion", hook.getUnderwaterPipeline()::render,
                        on -> config.enableUnderwaterDistortion = on),
                new Pipeline("fxaa", hook.getFxaaPipeline()::render, on -> config.enableFxaa = on));
    }

    @Test
    void eachPipelineRunsItsChainWhileEnabledAndReleasesItOtherwise() {
        for (Pipeline pipeline : pipelines()) {
            String chain = "nortetro:" + pipeline.chain();
            // Switched on, one render processes exactly this chain and loads it, because nothing
            // loaded it before in this start.
            pipeline.enable().accept(true);
            String log = TestSupport.output(pipeline.render());
            assertEquals(List.of(chain), TestSupport.processedChains(log), log);
            assertTrue(log.contains("loaded"), log);

            // While paused the render prints nothing at all: no load line and no processed chain.
            mc.setPaused(true);
            assertEquals("", TestSupport.output(pipeline.render()), chain + " while paused");
            mc.setPaused(false);

            // Released when switched off: switched on again, the chain loads anew.
            pipeline.enable().accept(false);
            assertEquals(List.of(), chains(pipeline.render()), chain);
            pipeline.enable().accept(true);
            assertTrue(TestSupport.output(pipeline.render()).contains("loaded"), chain + " reloads");

            // Safe mode releases every chain but tonemapping's, which only its mode turns off.
            config.lowEndSafeMode = true;
            List<String> safe = chains(pipeline.render());
            assertEquals(chain.startsWith("nortetro:tonemapping") ? List.of(chain) : List.of(), safe, chain);
            config.lowEndSafeMode = false;
        }
    }

    @Test
    void bloomGradingAndTonemappingFollowTheirSettingAndUnderwaterNeedsWater() {
        // Each quality's resourcePath names its bloom chain. For example, STRONG gives
        // nortetro:bloom_strong, as the frame-order test also expects.
        for (BloomQuality quality : BloomQuality.values()) {
            config.bloomQuality = quality;
            assertEquals(List.of("nortetro:" + quality.resourcePath()), chains(hook.getBloomPipeline()::render));
        }
        config.tonemappingMode = TonemappingMode.ACES_FILMIC;
        assertEquals(List.of("nortetro:tonemapping_aces_filmic"), chains(hook.getTonemappingPipeline()::render));
        config.tonemappingMode = TonemappingMode.REINHARD;
        assertEquals(List.of("nortetro:tonemapping_reinhard"), chains(hook.getTonemappingPipeline()::render));
        config.colorGradingPreset = ColorGradingPreset.VIVID;
        assertEquals(List.of("nortetro:color_grading_vivid"), chains(hook.getColorGradingPipeline()::render));
        config.colorGradingPreset = ColorGradingPreset.MUTED;
        assertEquals(List.of("nortetro:color_grading_muted"), chains(hook.getColorGradingPipeline()::render));

        // Out of water, and with no player at all, the underwater pipeline processes nothing. The
        // null player must not throw.
        mc.player.underWater = false;
        assertEquals(List.of(), chains(hook.getUnderwaterPipeline()::render));
        mc.player = null;
        assertEquals(List.of(), chains(hook.getUnderwaterPipeline()::render));
    }

    @Test
    void frameFinishRunsTheChainsInOrderAndSafeModeKeepsTonemapping() {
        // CINEMATIC sets strong bloom, ACES filmic tonemapping and warm grading, and with the
        // underwater player from start() all nine chains run in the frame.
        QualityPreset.CINEMATIC.applyTo(config);
        // The list fixes the frame order: distortion and sharpen come first, bloom comes before
        // tonemapping, then grading and the lens effects, and FXAA is last.
        assertEquals(List.of("nortetro:underwater_distortion", "nortetro:sharpen", "nortetro:bloom_strong",
                        "nortetro:tonemapping_aces_filmic", "nortetro:color_grading_warm", "nortetro:chromatic_aberration",
                        "nortetro:vignette", "nortetro:film_grain", "nortetro:fxaa"),
                chains(hook::onFrameFinish));
        // Safe mode runs tonemapping, then FXAA, whose pipeline releases its chain in safe mode.
        config.lowEndSafeMode = true;
        assertEquals(List.of("nortetro:tonemapping_aces_filmic"), chains(hook::onFrameFinish));
    }

    @Test
    void everyChainThePipelinesAskForExistsAndItsShadersCompile() throws Exception {
        // Every value of every setting, so each chain a pipeline can ask for is asked for.
        Set<String> asked = new LinkedHashSet<>();
        for (Pipeline pipeline : pipelines()) {
            // Turning each pipeline on adds its default chain. The loops below add the other
            // values of the three settings that have several values.
            pipeline.enable().accept(true);
            asked.addAll(chains(pipeline.render()));
        }
        for (BloomQuality quality : BloomQuality.values()) {
            config.bloomQuality = quality;
            asked.addAll(chains(hook.getBloomPipeline()::render));
        }
        for (TonemappingMode mode : TonemappingMode.values()) {
            config.tonemappingMode = mode;
            asked.addAll(chains(hook.getTonemappingPipeline()::render));
        }
        for (ColorGradingPreset preset : ColorGradingPreset.values()) {
            config.colorGradingPreset = preset;
            asked.addAll(chains(hook.getColorGradingPipeline()::render));
        }
        // 3 bloom qualities, 2 tonemapping modes and 4 grading presets beside OFF, 6 single effects.
        assertEquals(15, asked.size(), asked.toString());

        // A GL context is needed only for compiling; collecting the chain ids above runs without
        // one.
        TestSupport.openGlContext();
        Set<String> shaders = new LinkedHashSet<>();
        for (String chain : asked) {
            // substring(9) drops the nine-character "nortetro:" prefix to find the post-effect
            // JSON. Shaders go into a set, so a shader used by several passes or chains is
            // compiled once.
            JsonObject file = JsonParser.parseString(text("assets/nortetro/post_effect/" + chain.substring(9) + ".json")).getAsJsonObject();
            for (JsonElement pass : file.getAsJsonArray("passes")) {
                shaders.add(pass.getAsJsonObject().get("fragment_shader").getAsString());
            }
        }
        for (String shader : shaders) {
            // A shader id namespace:path maps to assets/namespace/shaders/path.fsh. Each fragment
            // shader is compiled alone, and TestSupport.compile fails with the driver's log.
            String[] id = shader.split(":");
            TestSupport.compile(GL20.GL_FRAGMENT_SHADER, resolveImports(text("assets/" + id[0] + "/shaders/" + id[1] + ".fsh")));
        }
    }

    private static String text(String resource) throws Exception {
        try (InputStream in = PostPipelinesTest.class.getClassLoader().getResourceAsStream(resource)) {
            // A missing resource fails with its path instead of a NullPointerException from
            // readAllBytes.
            assertTrue(in != null, "missing " + resource);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Puts each imported file in place of its #moj_import line, as the game's shader loader does. */
    private static String resolveImports(String source) throws Exception {
        Matcher matcher = IMPORT.matcher(source);
        StringBuilder resolved = new StringBuilder();
        while (matcher.find()) {
            // Imports resolve under shaders/include of the import's namespace. Only the outer
            // source is scanned, so an import inside an included file stays as written.
            String included = text("assets/" + matcher.group(1) + "/shaders/include/" + matcher.group(2));
            // quoteReplacement stops any $ or backslash in the included text from being read as a
            // group reference.
            matcher.appendReplacement(resolved, Matcher.quoteReplacement(included));
        }
        return matcher.appendTail(resolved).toString();
    }
}
