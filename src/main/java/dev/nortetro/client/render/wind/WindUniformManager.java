package dev.nortetro.client.render.wind;

import dev.nortetro.NorteTro;
import dev.nortetro.config.WindDistanceLevel;

import java.util.HashMap;
import java.util.Map;

import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.system.MemoryStack;

/**
 * Sets {@code nortetro_windStrength} and {@code nortetro_windDistance}
 * uniforms to control foliage sway.
 *
 * <h2>Two upload paths</h2>
 * <p>Each GL program is inspected lazily the first time it is seen:
 * <ul>
 *   <li><b>Plain uniforms</b> — {@code glGetUniformLocation} succeeds and the
 *       values are uploaded directly via {@code glUniform1f}.</li>
 *   <li><b>UBO at binding point 10</b> — {@code glGetUniformLocation}
 *       returns -1 for both uniforms. We find the uniform block index via
 *       {@code glGetUniformBlockIndex} and bind it to our own UBO,
 *       then write the two floats directly.</li>
 * </ul>
 * Both paths are handled transparently — the caller just calls
 * {@link #tryUploadOnCurrentProgram()} before each draw submission.
 *
 * <h2>debugWind=true</h2>
 * Pure logging only — wind is enabled whenever {@code enableWind && wavingFoliage}.
 */
public final class WindUniformManager {

    private static final String UNIFORM_STRENGTH = "nortetro_windStrength";
    private static final String UNIFORM_DISTANCE = "nortetro_windDistance";

    /** Uniform block name looked up in the shader programs. */
    private static final String UNIFORM_BLOCK_NAME = "NorteTroWindBlock";
    /** Binding point our UBO is attached to. */
    private static final int UBO_BINDING_POINT = 10;

    /**
     * The cache is cleared once it holds more than 64 programs. It therefore peaks at 65 entries,
     * and programs are inspected again afterwards.
     */
    private static final int MAX_CACHE_SIZE = 64;

    /** Cached uniform/block locations for one GL program. */
    private static final class WindLocations {
        final int strengthLoc;
        final int distanceLoc;
        /** Non-negative when the uniforms live in a UBO block. */
        final int blockIndex;

        WindLocations(int prog) {
            strengthLoc = GL20.glGetUniformLocation(prog, UNIFORM_STRENGTH);
            distanceLoc = GL20.glGetUniformLocation(prog, UNIFORM_DISTANCE);

            // Plain uniforms take precedence. If either name resolves, the block is never looked
            // up and only the plain path runs.
            if (strengthLoc < 0 && distanceLoc < 0) {
                // Neither field is a plain uniform → probably a UBO block.
                int bi = GL31.glGetUniformBlockIndex(prog, UNIFORM_BLOCK_NAME);
                // Any negative index, including GL_INVALID_INDEX read as a signed int, is stored
                // as -1.
                blockIndex = (bi < 0) ? -1 : bi;
            } else {
                blockIndex = -1;
            }
        }

        boolean hasPlainUniforms() { return strengthLoc >= 0 || distanceLoc >= 0; }
        boolean hasUboBlock()     { return blockIndex >= 0; }
    }

    /** GL program ID → discovered locations. */
    private static final Map<Integer, WindLocations> LOCATION_CACHE = new HashMap<>();

    /**
     * Our own GL uniform buffer object for the UBO path.
     * Allocated lazily; its contents are updated in-place via {@code glBufferSubData}
     * and it is (re)attached to {@link #UBO_BINDING_POINT} on every upload.
     */
    private static int windUboId = -1;

    /**
     * Compute the current final wind strength from config.
     * Returns -1 when wind is disabled (shader skips sway).
     */
    private static float computeStrength() {
        boolean enabled = NorteTro.CONFIG.enableWind && NorteTro.CONFIG.wavingFoliage;
        if (!enabled) return -1.0f;
        // A set windStrengthLevel overrides the raw windStrength value.
        if (NorteTro.CONFIG.windStrengthLevel != null) {
            return NorteTro.CONFIG.windStrengthLevel.multiplier;
        }
        float raw = NorteTro.CONFIG.windStrength;
        // A zero or negative raw strength is sent as -1, the same as disabled.
        return raw > 0f ? raw : -1.0f;
    }

    /** Compute the current wind block radius (MEDIUM when unset). */
    private static float computeDistance() {
        WindDistanceLevel level = NorteTro.CONFIG.windDistanceLevel;
        return level != null ? level.blockRadius
                : WindDistanceLevel.MEDIUM.blockRadius;
    }

    /**
     * Ensure our lazy UBO has been created.
     * The UBO holds two sequential floats (windStrength, windDistance) at
     * byte offsets 0 and 4.
     */
    private static int ensureUbo() {
        if (windUboId < 0) {
            windUboId = GL15.glGenBuffers();
            GL15.glBindBuffer(GL31.GL_UNIFORM_BUFFER, windUboId);
            // Allocate 16 bytes (2 × float = 8 bytes, padded to 16 for std140 alignment).
            GL15.glBufferData(GL31.GL_UNIFORM_BUFFER, 16, GL15.GL_DYNAMIC_DRAW);
            GL15.glBindBuffer(GL31.GL_UNIFORM_BUFFER, 0);
        }
        return windUboId;
    }

    /**
     * Upload strength + distance to our UBO (bound at {@link #UBO_BINDING_POINT})
     * and tell the GL program to use binding point {@code UBO_BINDING_POINT} for
     * its uniform block.
     */
    private static void uploadToUbo(int prog, int blockIndex, float strength, float distance) {
        int ubo = ensureUbo();

        // Tell this program's block to source from our binding point.
        GL31.glUniformBlockBinding(prog, blockIndex, UBO_BINDING_POINT);

        // Write the two floats in std140 layout:
        //   offset  0: windStrength (float, 4 bytes)
        //   offset  4: windDistance (float, 4 bytes)
        GL15.glBindBuffer(GL31.GL_UNIFORM_BUFFER, ubo);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // The stack buffer is freed when the try block ends; only 8 of the 16 bytes are
            // written.
            GL15.glBufferSubData(GL31.GL_UNIFORM_BUFFER, 0L, stack.floats(strength, distance));
        }
        GL15.glBindBuffer(GL31.GL_UNIFORM_BUFFER, 0);

        // Ensure the binding point points to our UBO.
        GL30.glBindBufferBase(GL31.GL_UNIFORM_BUFFER, UBO_BINDING_POINT, ubo);
    }

    private WindUniformManager() {}

    /**
     * Upload wind uniforms to whatever GL program is currently bound.
     * Must be called on the render thread.
     *
     * <p>Handles both plain-uniform and UBO paths automatically:
     * <ul>
     *   <li><b>Plain uniforms</b>: {@code glGetUniformLocation} succeeds → {@code glUniform1f}.</li>
     *   <li><b>UBO at binding 10</b>: {@code glGetUniformLocation} returns -1 → find block
     *       index via {@code glGetUniformBlockIndex} → bind to our UBO at binding point 10 →
     *       write floats via {@code glBufferSubData}.</li>
     * </ul>
     * Both paths cache their resolved locations per-program and skip re-discovery on subsequent calls.
     */
    public static void tryUploadOnCurrentProgram() {
        try {
            int prog = GL20.glGetInteger(GL20.GL_CURRENT_PROGRAM);
            // 0 means no program is bound, so there is nothing to upload to.
            if (prog <= 0) return;

            if (LOCATION_CACHE.size() > MAX_CACHE_SIZE) LOCATION_CACHE.clear();
            WindLocations locs = LOCATION_CACHE.computeIfAbsent(prog, id -> {
                WindLocations l = new WindLocations(id);
                if (NorteTro.CONFIG.debugWind) {
                    if (l.hasPlainUniforms())
                        NorteTro.LOGGER.info(
                                "[NorteTro] Wind uniforms in GL-Prog {} (plain-uniform path, locs={}/{}).",
                                id, l.strengthLoc, l.distanceLoc);
                    else if (l.hasUboBlock())
                        NorteTro.LOGGER.info(
                                "[NorteTro] Wind UBO block in GL-Prog {} (UBO path, blockIdx={}).",
                                id, l.blockIndex);
                }
                return l;
            });
            // Programs with neither the uniforms nor the block are cached too, so they are
            // inspected only once.
            if (!locs.hasPlainUniforms() && !locs.hasUboBlock()) return;

            float strength = computeStrength();
            float distance = computeDistance();

            if (locs.hasPlainUniforms()) {
                if (locs.strengthLoc >= 0) GL20.glUniform1f(locs.strengthLoc, strength);
                if (locs.distanceLoc >= 0) GL20.glUniform1f(locs.distanceLoc, distance);
            } else {
                // Only reached when neither plain uniform exists and the block was found.
                uploadToUbo(prog, locs.blockIndex, strength, distance);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Push to <em>every</em> known program by iterating the location cache.
     *
     * <p>For plain-uniform programs this binds each one via {@code glUseProgram}
     * and calls {@code glUniform1f}. For UBO-block programs the block is pointed
     * at {@code UBO_BINDING_POINT} and the values are written via
     * {@code glBufferSubData}.
     *
     * <p>The originally-bound program is restored before returning.
     */
    public static void uploadToAllKnownPrograms() {
        try {
            // Makes sure the current program is cached before the loop. The loop then uploads to
            // that program a second time.
            tryUploadOnCurrentProgram(); // handles current program + caching

            if (LOCATION_CACHE.isEmpty()) return;

            float strength = computeStrength();
            float distance = computeDistance();

            // Saved so the program bound on entry is restored after the loop has switched programs
            // with glUseProgram.
            int savedProg = GL20.glGetInteger(GL20.GL_CURRENT_PROGRAM);

            for (Map.Entry<Integer, WindLocations> entry : LOCATION_CACHE.entrySet()) {
                WindLocations locs = entry.getValue();
                if (!locs.hasPlainUniforms() && !locs.hasUboBlock()) continue;
                int prog = entry.getKey();

                if (locs.hasPlainUniforms()) {
                    // Bind this program and set its uniforms; the saved program is restored below.
                    GL20.glUseProgram(prog);
                    // glUniform1f affects only the current program, hence the glUseProgram just
                    // before.
                    if (locs.strengthLoc >= 0) GL20.glUniform1f(locs.strengthLoc, strength);
                    if (locs.distanceLoc >= 0) GL20.glUniform1f(locs.distanceLoc, distance);
                } else {
                    // UBO path: bind block to our binding point, then write values.
                    uploadToUbo(prog, locs.blockIndex, strength, distance);
                }
            }

            // savedProg may be 0, in which case this leaves no program bound.
            GL20.glUseProgram(savedProg);
        } catch (Exception ignored) {
        }
    }
}
