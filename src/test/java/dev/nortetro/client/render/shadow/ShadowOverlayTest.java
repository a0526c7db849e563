/*
 * Tests the screen-space shadow overlay against a scene drawn with real OpenGL into an offscreen
 * 128 by 128 framebuffer. The camera state given to the overlay carries the same view and
 * projection used for drawing, so the overlay sees the camera the scene was drawn with. Each test
 * draws the scene, runs the overlay through the render hook with output captured, then reads
 * pixels back. The checks are that the floor behind the box darkens while sunny floor and sky stay
 * unchanged, and that the GL state is restored. They also check that renderbuffer depth takes a
 * copy path and that an empty viewport or disabled shadows change nothing.
 */
package dev.nortetro.client.render.shadow;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nortetro.NorteTro;
import dev.nortetro.TestSupport;
import dev.nortetro.client.NorteTroClient;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.state.GameRenderState;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/** The overlay on a made scene: a 2-block box on a floor, seen from the front, the sun low in the +x sky. */
class ShadowOverlayTest {

    /**
     * Width and height of the offscreen target and of the viewport. pixelAt maps clip coordinates
     * onto this grid.
     */
    private static final int SIZE = 128;

    private final Minecraft mc = Minecraft.getInstance();
    private final GameRenderState state = new GameRenderState();
    /**
     * The camera stands at (0, 4, 10) and looks at (0, 1, 0), so the box is seen from +z with open
     * floor between it and the camera.
     */
    private final Matrix4f view = new Matrix4f().lookAt(0f, 4f, 10f, 0f, 1f, 0f, 0f, 1f, 0f);
    /**
     * A 70 degree field of view with square aspect to match the square target, near plane 0.5, far
     * plane 100.
     */
    private final Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70), 1f, 0.5f, 100f);

    @BeforeEach
    void start() {
        // Makes the context current before the start and the overlay run. Later calls return at
        // once because the window already exists.
        TestSupport.openGlContext();
        TestSupport.startClient();
        NorteTro.CONFIG.enableShadows = true;
        mc.level = new ClientLevel();
        // Three in the afternoon: the sun stands 45 degrees high towards +x.
        mc.level.dayTime = 9000L;
        // The overlay reads its camera matrices from this state and gets exactly the ones the
        // scene is drawn with.
        CameraRenderState camera = state.levelRenderState.cameraRenderState;
        camera.viewRotationMatrix = view;
        camera.projectionMatrix = projection;
    }

    /** Binds a framebuffer holding the drawn scene, its depth in a texture or in a renderbuffer. */
    private void drawScene(boolean depthTexture) {
        int fbo = GL30.glGenFramebuffers();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fbo);
        int color = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, color);
        // Null data allocates storage without uploading pixels; the clear below fills it.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, SIZE, SIZE, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, color, 0);
        // A depth texture can be sampled directly. The renderbuffer branch has no texture, so the
        // overlay must copy the depth first, as depthInARenderbufferIsCopiedFirst checks.
        if (depthTexture) {
            int depth = GL11.glGenTextures();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, depth);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_DEPTH_COMPONENT, SIZE, SIZE, 0, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, (ByteBuffer) null);
            // NEAREST filtering keeps the texture complete without mipmaps, because GL's default
            // minification filter uses mipmaps.
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, depth, 0);
        } else {
            int depth = GL30.glGenRenderbuffers();
            GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, depth);
            GL30.glRenderbufferStorage(GL30.GL_RENDERBUFFER, GL30.GL_DEPTH24_STENCIL8, SIZE, SIZE);
            GL30.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_STENCIL_ATTACHMENT, GL30.GL_RENDERBUFFER, depth);
        }
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        assertEquals(GL30.GL_FRAMEBUFFER_COMPLETE, GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER));

        GL11.glViewport(0, 0, SIZE, SIZE);
        // The clear colour (0.3, 0.5, 0.9) is the sky. assertShadowBesideTheBox checks a
        // top-centre pixel against it.
        GL11.glClearColor(0.3f, 0.5f, 0.9f, 1f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        int program = TestSupport.program(
                "#version 330 core\nlayout(location = 0) in vec3 pos;\nuniform mat4 viewProj;\n"
                        + "void main() { gl_Position = viewProj * vec4(pos, 1.0); }\n",
                "#version 330 core\nout vec4 color;\nvoid main() { color = vec4(0.6, 0.6, 0.6, 1.0); }\n");
        GL20.glUseProgram(program);
        // Uses projection times view, the same product pixelAt uses, so world points land on the
        // pixels the test reads.
        GL20.glUniformMatrix4fv(GL20.glGetUniformLocation(program, "viewProj"), false,
                new Matrix4f(projection).mul(view).get(new float[16]));
        List<Float> triangles = new ArrayList<>();
        // A thin 40 by 40 floor slab with its top at y = 0, then a 2 by 2 by 2 box standing on it
        // at the origin.
        box(triangles, -20, -0.01f, -20, 20, 0, 20);
        box(triangles, -1, 0, -1, 1, 2, 1);
        float[] vertices = new float[triangles.size()];
        for (int i = 0; i < vertices.length; i++) vertices[i] = triangles.get(i);
        int vao = GL30.glGenVertexArrays();
        GL30.glBindVertexArray(vao);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, GL15.glGenBuffers());
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, vertices, GL15.GL_STATIC_DRAW);
        GL20.glEnableVertexAttribArray(0);
        // Tightly packed xyz floats at location 0, matching the vertex shader's pos.
        GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, 0, 0L);
        // Three floats per vertex, so 72 vertices: two boxes of 36 each.
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, vertices.length / 3);
        GL30.glBindVertexArray(0);
        GL20.glUseProgram(0);
    }

    /** The twelve triangles of an axis-aligned box. */
    private static void box(List<Float> out, float x0, float y0, float z0, float x1, float y1, float z1) {
        float[][] c = new float[8][];
        // Corner i takes x1 when bit 0 is set, y1 when bit 1 is set and z1 when bit 2 is set. For
        // example, corner 5 (binary 101) is (x1, y0, z1).
        for (int i = 0; i < 8; i++) c[i] = new float[] {(i & 1) == 0 ? x0 : x1, (i & 2) == 0 ? y0 : y1, (i & 4) == 0 ? z0 : z1};
        int[][] faces = {{0, 1, 3, 2}, {4, 5, 7, 6}, {0, 1, 5, 4}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 3, 7, 5}};
        for (int[] f : faces) {
            // Each quad becomes the triangles (f0, f1, f2) and (f0, f2, f3), six vertices per face
            // and 36 per box.
            for (int corner : new int[] {f[0], f[1], f[2], f[0], f[2], f[3]}) {
                for (float v : c[corner]) out.add(v);
            }
        }
    }

    /** The colour (RGBA, 0..1) of the pixel where this world point appears. */
    private float[] pixelAt(float x, float y, float z) {
        Vector4f clip = new Matrix4f(projection).mul(view).transform(new Vector4f(x, y, z, 1f));
        // Dividing by w gives coordinates in -1..1, which are scaled to 0..SIZE. y grows upward as
        // in glReadPixels, so no flip is needed.
        return pixel((int) ((clip.x / clip.w * 0.5f + 0.5f) * SIZE), (int) ((clip.y / clip.w * 0.5f + 0.5f) * SIZE));
    }

    private static float[] pixel(int x, int y) {
        float[] rgba = new float[4];
        // Reads one pixel of the bound framebuffer's colour attachment as floats in 0..1.
        GL11.glReadPixels(x, y, 1, 1, GL11.GL_RGBA, GL11.GL_FLOAT, rgba);
        return rgba;
    }

    private static ByteBuffer allPixels() {
        ByteBuffer pixels = BufferUtils.createByteBuffer(SIZE * SIZE * 4);
        // An unsigned-byte snapshot is exact. ByteBuffer equality compares the remaining contents,
        // so two snapshots can be compared with assertEquals.
        GL11.glReadPixels(0, 0, SIZE, SIZE, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        return pixels;
    }

    private String overlay() {
        // Runs the overlay with the game and the prepared camera state, and returns everything it
        // printed.
        return TestSupport.output(() -> NorteTroClient.RENDER_HOOK.applyShadowOverlay(mc, state));
    }

    /** The floor beside the box away from the sun is darker than open floor; the sunny side and the sky are not. */
    private void assertShadowBesideTheBox() {
        // Open floor in front of the box keeps the plain 0.6 grey of the scene's fragment shader.
        float open = pixelAt(-1.6f, 0f, 4f)[0];
        assertEquals(0.6f, open, 0.01f);
        // With the sun 45 degrees high, the 2-block box casts a shadow about 2 blocks long from
        // its -x face. x = -1.6 lies inside that shadow, so red there must fall below half of open
        // floor.
        assertTrue(pixelAt(-1.6f, 0f, 0.3f)[0] < open * 0.5f, "shadow side " + pixelAt(-1.6f, 0f, 0.3f)[0]);
        // The matching point on the +x side faces the sun and must keep the open-floor value.
        assertEquals(open, pixelAt(1.6f, 0f, 0.3f)[0], 0.01f);
        // A pixel near the top centre sees only sky, which must keep the clear colour.
        assertArrayEquals(new float[] {0.3f, 0.5f, 0.9f, 1f}, pixel(SIZE / 2, SIZE - 2), 0.01f);
    }

    @Test
    void overlayShadesTheFloorBehindTheBoxFromTheDepthTextureAndLeavesTheGlStateAsItWas() {
        drawScene(true);
        String log = overlay();
        assertTrue(log.contains("Screen-space shadow overlay ready."), log);
        // The log is also checked for shader compile and link errors.
        assertFalse(log.contains("Compile error") || log.contains("link error"), log);
        // A depth texture of the viewport's size is sampled as it is, without a copy.
        assertFalse(log.contains("Depth-capture FBO ready"), log);
        assertShadowBesideTheBox();

        // The next frame's overlay puts back the texture units, vertex array and blending it found.
        int texture = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL13.glActiveTexture(GL13.GL_TEXTURE3);
        int vao = GL30.glGenVertexArrays();
        GL30.glBindVertexArray(vao);
        GL14.glBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        overlay();
        assertEquals(GL13.GL_TEXTURE3, GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE));
        assertEquals(vao, GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING));
        // A source alpha factor of ONE tells the separate alpha function apart from the colour's
        // SRC_ALPHA.
        assertEquals(GL11.GL_ONE, GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA));
        // Unit 0 is made active again to read its binding, which was set before unit 3 was
        // activated.
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        assertEquals(texture, GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D));
    }

    @Test
    void depthInARenderbufferIsCopiedFirst() {
        drawScene(false);
        String log = overlay();
        assertTrue(log.contains("Depth-capture FBO ready"), log);
        assertShadowBesideTheBox();
    }

    @Test
    void emptyViewportAndShadowsOffLeaveTheFramebufferUntouched() {
        drawScene(true);
        ByteBuffer before = allPixels();
        // A zero-size viewport leaves nothing to capture. The overlay logs this and must not draw.
        GL11.glViewport(0, 0, 0, 0);
        assertTrue(overlay().contains("Depth capture returned no texture"));
        // Equal snapshots mean no pixel changed.
        assertEquals(before, allPixels());

        GL11.glViewport(0, 0, SIZE, SIZE);
        // The viewport is restored, so only the disabled shadows flag keeps the overlay from
        // drawing.
        NorteTro.CONFIG.enableShadows = false;
        overlay();
        assertEquals(before, allPixels());
    }

    @Test
    void debugDepthShowsTheDepthAsGrey() throws Exception {
        // Toggled through the command before drawing, from the state the fresh start set up, so
        // the overlay shows depth instead of shading.
        TestSupport.run("nortetro debugdepth", new ArrayList<>());
        drawScene(true);
        overlay();
        // The top of the box at height 2 is much nearer the camera than floor 15 blocks behind it,
        // so the two points have clearly different depths.
        float[] near = pixelAt(0f, 2f, 0f);
        float[] far = pixelAt(0f, 0f, -15f);
        for (float[] grey : new float[][] {near, far}) {
            // Grey means equal red, green and blue within 1e-6, with full alpha.
            assertEquals(grey[0], grey[1], 1e-6f);
            assertEquals(grey[0], grey[2], 1e-6f);
            assertEquals(1f, grey[3], 1e-6f);
        }
        // Different greys at the two depths show that the depth itself is displayed, not a
        // constant.
        assertNotEquals(near[0], far[0]);
    }
}
