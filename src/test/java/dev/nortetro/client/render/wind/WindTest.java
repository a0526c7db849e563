/*
 * Tests the wind feature in three parts: the mixin handler that wraps a block's quad output so
 * that waving blocks mark their vertex colours, the uploader that writes wind strength and
 * distance into shader programs through plain uniforms or a std140 uniform block, and the wind
 * clock. The first test calls the handler by reflection with a default block state at a fixed
 * position. The second test needs the GL context from TestSupport.openGlContext and swaps the
 * shared static NorteTro.CONFIG. The third test builds its own config and a WindRenderer on it, so
 * it uses no shared state.
 */
package dev.nortetro.client.render.wind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.blaze3d.vertex.QuadInstance;

import dev.nortetro.NorteTro;
import dev.nortetro.TestSupport;
import dev.nortetro.client.mixin.BlockRenderDispatcherMixin;
import dev.nortetro.config.NorteTroConfig;
import dev.nortetro.config.WindDistanceLevel;
import dev.nortetro.config.WindStrengthLevel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.BlockQuadOutput;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;

class WindTest {

    /** The mixin's handler as the woven ModelBlockRenderer.tesselateBlock calls it at its start. */
    private static BlockQuadOutput tesselate(Block block, BlockQuadOutput output) throws Exception {
        // The exact parameter list must match the handler's signature, or getDeclaredMethod throws
        // NoSuchMethodException and the test fails before it checks anything.
        Method handler = BlockRenderDispatcherMixin.class.getDeclaredMethod("nortetro$wrapIfWaving", BlockQuadOutput.class,
                BlockQuadOutput.class, float.class, float.class, float.class, BlockAndTintGetter.class, BlockPos.class, BlockState.class);
        // setAccessible lets reflection call the handler whatever access it is declared with.
        handler.setAccessible(true);
        // An empty anonymous subclass serves as the receiver. The same output is passed as both of
        // the first two arguments, with colour 1, 1, 1, a null level and the block's default
        // state.
        return (BlockQuadOutput) handler.invoke(new BlockRenderDispatcherMixin() {}, output, output, 1f, 1f, 1f, null,
                new BlockPos(0, 64, 0), block.defaultBlockState());
    }

    /** The colours that reach the renderer for one quad of four vertices, all 0xFF336699 before. */
    private static List<Integer> put(BlockQuadOutput output, Direction facing) {
        List<Integer> colors = new ArrayList<>();
        QuadInstance quad = new QuadInstance();
        for (int i = 0; i < 4; i++) quad.setColor(i, 0xFF336699);
        // The colours are read back from the same instance afterwards, so the wrapper has to
        // change them in place on the QuadInstance.
        output.put(1f, 1f, 1f, new BakedQuad(facing), quad);
        for (int i = 0; i < 4; i++) colors.add(quad.getColor(i));
        return colors;
    }

    @Test
    void wavingBlocksGetTheMarkerAlphaAndGrassOnlyOnTop() throws Exception {
        // A renderer that does nothing, so only the wrapper's own change to the colours shows.
        BlockQuadOutput renderer = (r, g, b, quad, instance) -> { };
        // Stone does not wave, so the handler hands back the very output it was given.
        assertSame(renderer, tesselate(Blocks.STONE, renderer));
        assertEquals(List.of(0xFF336699, 0xFF336699, 0xFF336699, 0xFF336699), put(tesselate(Blocks.STONE, renderer), Direction.UP));

        BlockQuadOutput leaves = tesselate(Blocks.OAK_LEAVES, renderer);
        assertInstanceOf(WavingBlockQuadOutput.class, leaves);
        // On leaves the alpha byte drops from 0xFF to 0xFD and the RGB bytes 0x336699 stay the
        // same, even on a side face.
        assertEquals(List.of(0xFD336699, 0xFD336699, 0xFD336699, 0xFD336699), put(leaves, Direction.NORTH));

        BlockQuadOutput grass = tesselate(Blocks.GRASS_BLOCK, renderer);
        assertEquals(List.of(0xFD336699, 0xFD336699, 0xFD336699, 0xFD336699), put(grass, Direction.UP));
        // A grass block marks only its UP face, so its EAST face keeps alpha 0xFF.
        assertEquals(List.of(0xFF336699, 0xFF336699, 0xFF336699, 0xFF336699), put(grass, Direction.EAST));
    }

    /**
     * Both uniforms feed gl_Position so that the GLSL compiler keeps them active. An unused
     * uniform would be optimised out, and its location would read as -1.
     */
    private static final String VERTEX_PLAIN = "#version 330 core\nuniform float nortetro_windStrength;\n"
            + "uniform float nortetro_windDistance;\n"
            + "void main() { gl_Position = vec4(nortetro_windStrength, nortetro_windDistance, 0.0, 1.0); }\n";
    private static final String VERTEX_BLOCK = "#version 330 core\n"
            + "layout(std140) uniform NorteTroWindBlock { float nortetro_windStrength; float nortetro_windDistance; };\n"
            + "void main() { gl_Position = vec4(nortetro_windStrength, nortetro_windDistance, 0.0, 1.0); }\n";
    private static final String FRAGMENT = "#version 330 core\nout vec4 color;\nvoid main() { color = vec4(1.0); }\n";

    /** What a program reads: its plain uniforms, or the buffer bound to the binding point of its block. */
    private static List<Float> windValues(int program) {
        // The location is -1 when the program has no such active uniform, as with the block
        // program, which then takes the buffer path below.
        int strength = GL20.glGetUniformLocation(program, "nortetro_windStrength");
        if (strength >= 0) {
            return List.of(GL20.glGetUniformf(program, strength),
                    GL20.glGetUniformf(program, GL20.glGetUniformLocation(program, "nortetro_windDistance")));
        }
        int block = GL31.glGetUniformBlockIndex(program, "NorteTroWindBlock");
        // The indexed buffer at the block's binding point is bound to the generic target so that
        // glGetBufferSubData can read it. Under std140 the two floats sit at offsets 0 and 4.
        int binding = GL31.glGetActiveUniformBlocki(program, block, GL31.GL_UNIFORM_BLOCK_BINDING);
        GL15.glBindBuffer(GL31.GL_UNIFORM_BUFFER, GL30.glGetIntegeri(GL31.GL_UNIFORM_BUFFER_BINDING, binding));
        var values = BufferUtils.createFloatBuffer(2);
        GL15.glGetBufferSubData(GL31.GL_UNIFORM_BUFFER, 0L, values);
        // The generic binding is cleared so that later GL calls do not see the buffer.
        GL15.glBindBuffer(GL31.GL_UNIFORM_BUFFER, 0);
        return List.of(values.get(0), values.get(1));
    }

    @Test
    void windUniformsReachPlainAndBlockProgramsAndTheBoundProgramIsKept() {
        TestSupport.openGlContext();
        // A fresh config removes changes made by other tests, so the wind levels start at their
        // defaults, NORMAL and MEDIUM.
        NorteTro.CONFIG = new NorteTroConfig();
        int plain = TestSupport.program(VERTEX_PLAIN, FRAGMENT);
        int block = TestSupport.program(VERTEX_BLOCK, FRAGMENT);
        // This program has no wind uniforms. It stays bound to check that the upload restores the
        // current program.
        int other = TestSupport.program("#version 330 core\nvoid main() { gl_Position = vec4(0.0); }\n", FRAGMENT);
        for (int program : new int[] {plain, block}) {
            GL20.glUseProgram(program);
            // Neither program is bound during the later upload to all known programs, yet both
            // receive the values, so this call is what makes them known.
            WindUniformManager.tryUploadOnCurrentProgram();
            assertEquals(List.of(WindStrengthLevel.NORMAL.multiplier, WindDistanceLevel.MEDIUM.blockRadius), windValues(program));
        }

        NorteTro.CONFIG.windStrengthLevel = WindStrengthLevel.STORM;
        NorteTro.CONFIG.windDistanceLevel = WindDistanceLevel.FAR;
        GL20.glUseProgram(other);
        WindUniformManager.uploadToAllKnownPrograms();
        assertEquals(other, GL20.glGetInteger(GL20.GL_CURRENT_PROGRAM));
        // Per these asserts, STORM gives strength 3.5 and FAR gives radius 192.
        assertEquals(List.of(3.5f, 192f), windValues(plain));
        assertEquals(List.of(3.5f, 192f), windValues(block));

        NorteTro.CONFIG.wavingFoliage = false;
        WindUniformManager.uploadToAllKnownPrograms();
        // With waving foliage off, the strength is sent as -1 and the distance is unchanged.
        assertEquals(List.of(-1f, 192f), windValues(plain));
        NorteTro.CONFIG.wavingFoliage = true;
        NorteTro.CONFIG.enableWind = false;
        WindUniformManager.uploadToAllKnownPrograms();
        // Turning wind off also sends -1, and this time it is checked on the block program.
        assertEquals(List.of(-1f, 192f), windValues(block));
    }

    @Test
    void windTimeAdvancesBySpeedOnlyWhileWindIsOn() {
        NorteTroConfig config = new NorteTroConfig();
        config.windSpeed = 2f;
        WindRenderer wind = new WindRenderer(config);
        wind.tick(0.5f);
        // Speed 2 times a tick of 0.5 adds 1.0.
        assertEquals(1f, wind.getAccumulatedTime(), 1e-6f);
        config.enableWind = false;
        wind.tick(0.5f);
        assertEquals(1f, wind.getAccumulatedTime(), 1e-6f);
        config.enableWind = true;
        config.wavingFoliage = false;
        wind.tick(0.5f);
        config.wavingFoliage = true;
        wind.tick(0.25f);
        // The ticks with wind off or waving off add nothing. Only the last tick counts: 0.25 × 2 =
        // 0.5, so the total is 1.5.
        assertEquals(1.5f, wind.getAccumulatedTime(), 1e-6f);
    }
}
