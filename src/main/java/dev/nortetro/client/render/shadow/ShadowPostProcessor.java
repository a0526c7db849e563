package dev.nortetro.client.render.shadow;

import dev.nortetro.NorteTro;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL45;
import org.lwjgl.system.MemoryStack;

/**
 * Screen-space shadow overlay.
 *
 * <p>Loads a dedicated screen-space shader pair ({@code shadow_overlay.vsh/.fsh})
 * and draws it as an alpha-blended fullscreen quad over the current framebuffer,
 * sampling the scene depth texture passed to {@link #apply}.
 */
public final class ShadowPostProcessor {

    // ── GL objects ────────────────────────────────────────────────────────────
    private int programId = -1;
    private int vaoId     = -1;
    private int vboId     = -1;

    private boolean initialized = false;
    // One-shot: logs which depth convention was detected on the first frame.
    private boolean loggedConvention = false;

    // Uniform locations
    private int locMainDepth;
    private int locInvVP;
    private int locViewProj;
    private int locSunDir;
    private int locStrength;
    private int locZeroToOne;
    private int locReversedZ;
    private int locDebugDepth;

    // ── Debug mode ────────────────────────────────────────────────────────────
    private boolean debugDepthVisualization = false;

    /**
     * Toggle depth-buffer debug visualisation.
     *
     * <p>When enabled the overlay shows the scene depth as greyscale instead of
     * the shadow.
     */
    public void setDebugDepthVisualization(boolean enabled) {
        this.debugDepthVisualization = enabled;
        NorteTro.LOGGER.info("[NorteTro Shadow] Debug depth visualisation {}.",
                enabled ? "ENABLED — scene depth shown as greyscale" : "disabled");
    }

    /** Returns {@code true} if debug depth visualisation is active. */
    public boolean isDebugDepthVisualization() {
        return debugDepthVisualization;
    }

    // ─────────────────────────────────────────────────────────────────────────
    /**
     * Apply the shadow overlay to the current framebuffer.  GL state touched by the
     * draw is restored afterwards.
     *
     * @param mainDepthTex  GL texture ID of the scene depth attachment
     * @param invViewProj   inverse view-projection matrix
     * @param viewProj      view-projection matrix
     * @param sunDir        sun direction
     * @param strength      shadow strength
     */
    public void apply(int mainDepthTex,
                      Matrix4f invViewProj, Matrix4f viewProj,
                      Vector3f sunDir, float strength) {
        ensureInitialized();
        // programId is -1 after any init failure; a closed instance also stays here, because
        // initialized remains true and nothing is rebuilt.
        if (programId < 0 || vaoId < 0) {
            return;
        }
        // Skip when depth texture is absent — nothing to sample.
        if (mainDepthTex <= 0) {
            return;
        }

        // State captured here is put back at the end so the overlay leaves depth test, depth
        // writes, blending, program, vertex array and textures as it found them.
        int  prevProg  = GL20.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        int  prevVao   = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        int  prevUnit  = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        boolean hadDepth     = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean hadBlend     = GL11.glIsEnabled(GL11.GL_BLEND);
        int  blendSrc    = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
        int  blendDst    = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
        int  blendSrcA   = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
        int  blendDstA   = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
        boolean depthMask    = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);

        // Overlay draws with alpha blending; do not depth-clip or overwrite depth.
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(false);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        // Bind program
        GL20.glUseProgram(programId);

        // Bind depth texture (unit 0)
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        int  prevTex   = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, mainDepthTex);
        GL20.glUniform1i(locMainDepth, 0);

        // Matrix uniforms — use MemoryStack to avoid GC allocation
        try (MemoryStack mem = MemoryStack.stackPush()) {
            // One 16-float buffer serves both matrices: JOML's get(FloatBuffer) writes from the
            // current position without moving it, and glUniformMatrix4fv copies the data before
            // the buffer is refilled.
            FloatBuffer buf = mem.mallocFloat(16);

            invViewProj.get(buf);
            // transpose is false because JOML stores matrices column-major, as GL expects.
            GL20.glUniformMatrix4fv(locInvVP, false, buf);

            viewProj.get(buf);
            GL20.glUniformMatrix4fv(locViewProj, false, buf);
        }

        // Vector + scalar uniforms
        GL20.glUniform3f(locSunDir,    sunDir.x, sunDir.y, sunDir.z);
        GL20.glUniform1f(locStrength,  strength);

        // Depth convention: tell the shader whether clip depth is [0, 1] and
        // whether the depth test is reversed (GREATER / GEQUAL).
        int  clipMode     = GL11.glGetInteger(GL45.GL_CLIP_DEPTH_MODE);
        int  depthFunc    = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
        boolean zeroToOne = (clipMode == GL45.GL_ZERO_TO_ONE);
        boolean reversedZ = (depthFunc == GL11.GL_GREATER)
                || (depthFunc == GL11.GL_GEQUAL);

        GL20.glUniform1f(locZeroToOne, zeroToOne ? 1f : 0f);
        GL20.glUniform1f(locReversedZ, reversedZ ? 1f : 0f);

        // Logged once per instance, using the values from the first drawn frame.
        if (!loggedConvention) {
            loggedConvention = true;
            NorteTro.LOGGER.info(
                    "[NorteTro Shadow] Depth convention: zeroToOne={} reversedZ={} "
                    + "(clipMode=0x{} depthFunc=0x{})",
                    zeroToOne, reversedZ,
                    Integer.toHexString(clipMode), Integer.toHexString(depthFunc));
        }

        // Debug depth visualisation flag
        GL20.glUniform1f(locDebugDepth, debugDepthVisualization ? 1f : 0f);

        // Draw fullscreen quad
        GL30.glBindVertexArray(vaoId);
        // 6 vertices: the 12 floats of the quad buffer at 2 components each.
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 6);
        GL30.glBindVertexArray(prevVao);

        // Restore GL state
        GL20.glUseProgram(prevProg);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, prevTex);
        GL13.glActiveTexture(prevUnit);
        if (hadDepth) GL11.glEnable(GL11.GL_DEPTH_TEST);
        else          GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(depthMask);
        if (hadBlend) GL11.glEnable(GL11.GL_BLEND);
        else          GL11.glDisable(GL11.GL_BLEND);
        GL14.glBlendFuncSeparate(blendSrc, blendDst, blendSrcA, blendDstA);
    }

    /** Releases all GL resources. */
    public void close() {
        if (programId >= 0) { GL20.glDeleteProgram(programId); programId = -1; }
        if (vaoId >= 0)     { GL30.glDeleteVertexArrays(vaoId); vaoId     = -1; }
        if (vboId >= 0)     { GL15.glDeleteBuffers(vboId);      vboId     = -1; }
    }

    // ── Lazy initialisation ───────────────────────────────────────────────────

    private void ensureInitialized() {
        if (initialized) return;
        // The flag is set before init() runs, so a failed initialisation is attempted only once
        // and apply() then keeps returning early.
        initialized = true;
        init();
    }

    private void init() {
        try {
            String vshSrc = read("/assets/nortetro/shaders/shadow_overlay.vsh");
            String fshSrc = read("/assets/nortetro/shaders/shadow_overlay.fsh");

            int vsh = compile(GL20.GL_VERTEX_SHADER,   vshSrc, "shadow_overlay.vsh");
            int fsh = compile(GL20.GL_FRAGMENT_SHADER, fshSrc, "shadow_overlay.fsh");

            programId = GL20.glCreateProgram();
            GL20.glAttachShader(programId, vsh);
            GL20.glAttachShader(programId, fsh);
            // Vertex attribute slot 0 = vPosition (matches glVertexAttribPointer below)
            GL20.glBindAttribLocation(programId, 0, "vPosition");
            GL20.glLinkProgram(programId);
            // Deleting attached shaders after linking only flags them; GL frees them once the
            // program is deleted.
            GL20.glDeleteShader(vsh);
            GL20.glDeleteShader(fsh);

            if (GL20.glGetProgrami(programId, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
                NorteTro.LOGGER.error("[NorteTro Shadow] Overlay link error: {}",
                        GL20.glGetProgramInfoLog(programId));
                GL20.glDeleteProgram(programId);
                programId = -1;
                return;
            }

            // Cache uniform locations
            locMainDepth  = GL20.glGetUniformLocation(programId, "u_MainDepth");
            locInvVP      = GL20.glGetUniformLocation(programId, "u_InvViewProj");
            locViewProj   = GL20.glGetUniformLocation(programId, "u_ViewProj");
            locSunDir     = GL20.glGetUniformLocation(programId, "u_SunDir");
            locStrength   = GL20.glGetUniformLocation(programId, "u_ShadowStrength");
            locZeroToOne  = GL20.glGetUniformLocation(programId, "u_ZeroToOne");
            locReversedZ  = GL20.glGetUniformLocation(programId, "u_ReversedZ");
            locDebugDepth = GL20.glGetUniformLocation(programId, "u_DebugDepth");

            // Upload fullscreen quad — 2 triangles (6 vertices, vec2 NDC)
            float[] quad = {
                -1f, -1f,   1f, -1f,   -1f,  1f,   // triangle 0
                -1f,  1f,   1f, -1f,    1f,  1f    // triangle 1
            };
            // Both triangles are counter-clockwise and together cover the whole [-1, 1] NDC
            // square.
            vaoId = GL30.glGenVertexArrays();
            GL30.glBindVertexArray(vaoId);
            vboId = GL15.glGenBuffers();
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vboId);
            GL15.glBufferData(GL15.GL_ARRAY_BUFFER, quad, GL15.GL_STATIC_DRAW);
            GL20.glEnableVertexAttribArray(0);
            // 2 floats per vertex; stride 0 means tightly packed, matching the quad array.
            GL20.glVertexAttribPointer(0, 2, GL11.GL_FLOAT, false, 0, 0L);
            GL30.glBindVertexArray(0);
            // The VAO keeps the buffer captured by glVertexAttribPointer, so unbinding
            // GL_ARRAY_BUFFER afterwards does not detach it.
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);

            NorteTro.LOGGER.info("[NorteTro Shadow] Screen-space shadow overlay ready.");
        } catch (Exception e) {
            NorteTro.LOGGER.error("[NorteTro Shadow] Post-process init failed: {}", e.getMessage(), e);
            programId = -1;
        }
    }

    private static String read(String path) throws IOException {
        try (InputStream is = ShadowPostProcessor.class.getResourceAsStream(path)) {
            // getResourceAsStream returns null for a missing resource; throwing lets init() log it
            // and leave programId at -1.
            if (is == null) throw new IOException("Shader not found: " + path);
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static int compile(int type, String src, String name) {
        int id = GL20.glCreateShader(type);
        GL20.glShaderSource(id, src);
        GL20.glCompileShader(id);
        // A compile failure is only logged; the id is still returned and the later link fails,
        // which sends init() down the link-error path.
        if (GL20.glGetShaderi(id, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            NorteTro.LOGGER.error("[NorteTro Shadow] Compile error {}: {}",
                    name, GL20.glGetShaderInfoLog(id));
        }
        return id;
    }
}
