/*
 * Runs a fixed chain of post-processing pipelines at the end of each frame and draws a
 * screen-space shadow overlay from the scene's depth. onFrameFinish calls the pipelines in
 * sequence, or only tonemapping and FXAA in low-end safe mode. For the shadow overlay,
 * applyShadowOverlay gets a depth texture, reads camera matrices out of GameRenderState by
 * reflection, finds a sun direction, and passes them to ShadowPostProcessor. The depth texture is
 * the depth attachment of the current draw FBO, or of the FBO given earlier to recordSceneFboId,
 * or else a blit copy into a private depth-capture FBO. Framebuffer bindings and draw/read buffers
 * changed here are saved first and restored afterward.
 */
package dev.nortetro.client.render;

import dev.nortetro.NorteTro;
import dev.nortetro.client.render.bloom.BloomPipeline;
import dev.nortetro.client.render.chraberration.ChromaticAberrationPipeline;
import dev.nortetro.client.render.colorgrading.ColorGradingPipeline;
import dev.nortetro.client.render.filmgrain.FilmGrainPipeline;
import dev.nortetro.client.render.fxaa.FxaaPipeline;
import dev.nortetro.client.render.shadow.ShadowPostProcessor;
import dev.nortetro.client.render.sharpen.SharpenPipeline;
import dev.nortetro.client.render.tonemapping.TonemappingPipeline;
import dev.nortetro.client.render.underwater.UnderwaterDistortionPipeline;
import dev.nortetro.client.render.vignette.VignettePipeline;
import dev.nortetro.client.render.wind.WindRenderer;
import dev.nortetro.config.NorteTroConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.minecraft.client.renderer.state.GameRenderState;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

public class NorteTroRenderHook implements IRenderHook {

    /**
     * Every pipeline below is built with this same config instance, so changes to it reach all of
     * them.
     */
    private final NorteTroConfig config = NorteTro.CONFIG;
    private final BloomPipeline bloomPipeline = new BloomPipeline(config);
    private final TonemappingPipeline tonemappingPipeline = new TonemappingPipeline(config);
    private final WindRenderer windRenderer = new WindRenderer(config);
    private final VignettePipeline vignettePipeline = new VignettePipeline(config);
    private final ShadowPostProcessor postProcessor = new ShadowPostProcessor();
    private final ChromaticAberrationPipeline chrAberrationPipeline = new ChromaticAberrationPipeline(config);
    private final SharpenPipeline sharpenPipeline = new SharpenPipeline(config);
    private final FilmGrainPipeline filmGrainPipeline = new FilmGrainPipeline(config);
    private final ColorGradingPipeline colorGradingPipeline = new ColorGradingPipeline(config);
    private final UnderwaterDistortionPipeline underwaterPipeline = new UnderwaterDistortionPipeline(config);
    private final FxaaPipeline fxaaPipeline = new FxaaPipeline(config);
    /**
     * Incremented only in onFrameFinish; the modulo checks on it throttle repeated log lines to
     * once every 60 or 300 frames.
     */
    private int frameCounter = 0;
    /**
     * One-shot flags: each diagnostic log guarded by one of these is written at most once per hook
     * instance.
     */
    private boolean loggedFboState = false;
    private boolean loggedMatrices = false;
    private boolean loggedBlitError = false;
    private boolean loggedSceneFboCapture = false;
    private boolean loggedDepthSample = false;
    /**
     * Stays -1 until recordSceneFboId receives a positive id; captureCurrentDepth uses it as a
     * second source of depth.
     */
    private int savedSceneFboId = -1;
    /**
     * -1 means no capture FBO or texture exists; width and height are set only once the FBO is
     * reported complete.
     */
    private int depthCaptureFbo = -1;
    private int depthCaptureTex = -1;
    private int depthCaptureW = -1;
    private int depthCaptureH = -1;

    /**
     * ShadowPostProcessor gets no initialize call here; the log line reports it as lazily
     * initialized.
     */
    public void initializeVisualCore() {
        NorteTro.LOGGER.info("[NorteTro] Visual Core initialized");
        bloomPipeline.initialize();
        tonemappingPipeline.initialize();
        windRenderer.initialize();
        vignettePipeline.initialize();
        chrAberrationPipeline.initialize();
        sharpenPipeline.initialize();
        filmGrainPipeline.initialize();
        colorGradingPipeline.initialize();
        underwaterPipeline.initialize();
        fxaaPipeline.initialize();

        NorteTro.LOGGER.info(
                "[NorteTro] Screen-space shadow overlay bereit (lazy init). " +
                "enableShadows={} (mit /nortetro shadows umschaltbar)",
                config.enableShadows);

    }

    @Override public void onBeforeRenderLevel() { }

    @Override
    public void onFramePrepare(float deltaSeconds) {
        // Advances the wind animation by the real frame time, so its speed does not depend on
        // frame rate.
        windRenderer.tick(deltaSeconds);
    }

    @Override
    public void afterOpaqueTerrainPass() {
        // Because the counter starts at 0, this logs on the first frame and then every 300th.
        if (frameCounter % 300 == 0)
            NorteTro.LOGGER.info("[NorteTro] afterOpaqueTerrainPass() Frame #{}", frameCounter);
    }

    @Override
    public void onFrameFinish() {
        // Incremented before rendering, so the first finished frame has counter 1.
        frameCounter++;
        if (!config.lowEndSafeMode) {
            // The pipelines render in exactly this order on every full-quality frame.
            underwaterPipeline.render();
            sharpenPipeline.render();
            bloomPipeline.render();
            tonemappingPipeline.render();
            colorGradingPipeline.render();
            chrAberrationPipeline.render();
            vignettePipeline.render();
            filmGrainPipeline.render();
            fxaaPipeline.render();
        } else {
            // Safe mode keeps only tonemapping and FXAA, in the same relative order as the full
            // chain.
            tonemappingPipeline.render();
            fxaaPipeline.render();
        }
    }

    public boolean toggleDebugDepthVisualization() {
        // Reads the current flag and writes back its negation, so repeated calls alternate; the
        // caller gets the new state.
        boolean newState = !postProcessor.isDebugDepthVisualization();
        postProcessor.setDebugDepthVisualization(newState);
        return newState;
    }

    public void close() {
        bloomPipeline.close();
        tonemappingPipeline.close();
        vignettePipeline.close();
        chrAberrationPipeline.close();
        sharpenPipeline.close();
        filmGrainPipeline.close();
        colorGradingPipeline.close();
        underwaterPipeline.close();
        fxaaPipeline.close();
        postProcessor.close();
        // Also deletes the private depth-capture FBO and texture. Any direct depth texture
        // returned by tryGetDirectDepthTexture belongs to the scene FBO and is not deleted.
        destroyDepthCapture();
    }

    public BloomPipeline getBloomPipeline() { return bloomPipeline; }
    public TonemappingPipeline getTonemappingPipeline() { return tonemappingPipeline; }
    public VignettePipeline getVignettePipeline() { return vignettePipeline; }
    public ChromaticAberrationPipeline getChrAberrationPipeline() { return chrAberrationPipeline; }
    public SharpenPipeline getSharpenPipeline() { return sharpenPipeline; }
    public FilmGrainPipeline getFilmGrainPipeline() { return filmGrainPipeline; }
    public ColorGradingPipeline getColorGradingPipeline() { return colorGradingPipeline; }
    public UnderwaterDistortionPipeline getUnderwaterPipeline() { return underwaterPipeline; }
    public FxaaPipeline getFxaaPipeline() { return fxaaPipeline; }

    public void recordSceneFboId(int fboId) {
        // The first call is logged whatever the id. Only positive ids are stored below, so a later
        // 0 (the default framebuffer) never replaces a recorded scene FBO.
        if (!loggedSceneFboCapture) {
            loggedSceneFboCapture = true;
            NorteTro.LOGGER.info(
                    "[NorteTro Shadow] renderLevel HEAD: DRAW_FBO={} (must be >0 — if this is 0, " +
                    "MC has no persistent off-screen render target bound at this point and depth " +
                    "capture needs a different strategy entirely)", fboId);
        }
        if (fboId > 0) savedSceneFboId = fboId;
    }

    public void applyShadowOverlay(Object mc, GameRenderState gameRenderState) {
        // Each early return below skips the overlay for this frame only; the next call tries
        // again.
        if (!config.enableShadows) {
            if (frameCounter % 300 == 0)
                NorteTro.LOGGER.info(
                        "[NorteTro Shadow] enableShadows=false — Overlay wird uebersprungen. " +
                        "/nortetro shadows zum Aktivieren.");
            return;
        }
        if (gameRenderState == null) return;

        // Depth is captured before the matrices are read. A capture failure therefore returns
        // before any reflection happens.
        int depthTex = captureCurrentDepth();
        if (depthTex <= 0) {
            if (frameCounter % 60 == 0)
                NorteTro.LOGGER.warn(
                        "[NorteTro Shadow] Depth capture returned no texture (frame {}). " +
                        "savedSceneFboId={} — if that is -1, renderLevel HEAD never ran.",
                        frameCounter, savedSceneFboId);
            return;
        }

        try {
            // Each lookup walks the class hierarchy by field name. A missing field throws
            // NoSuchFieldException, which the outer catch turns into a throttled warning.
            Object levelState = getFieldObj(gameRenderState, "levelRenderState");
            if (levelState == null) {
                if (frameCounter % 60 == 0) NorteTro.LOGGER.warn("[NorteTro Shadow] levelRenderState is null");
                return;
            }
            Object camState = getFieldObj(levelState, "cameraRenderState");
            if (camState == null) {
                if (frameCounter % 60 == 0) NorteTro.LOGGER.warn("[NorteTro Shadow] cameraRenderState is null");
                return;
            }
            Matrix4f view = (Matrix4f) getFieldObj(camState, "viewRotationMatrix");
            if (view == null) {
                if (frameCounter % 60 == 0) NorteTro.LOGGER.warn("[NorteTro Shadow] viewRotationMatrix is null");
                return;
            }

            Matrix4f projRaw = null;
            // Kept in its own try so that a missing projection field falls through to the rebuilt
            // matrix below instead of aborting the overlay.
            try { projRaw = (Matrix4f) getFieldObj(camState, "projectionMatrix"); }
            catch (Exception ignored) { }

            Matrix4f proj;
            // Rebuild from viewport and FOV if the field is absent or has non-finite m00/m11
            if (projRaw == null || !Float.isFinite(projRaw.m00()) || !Float.isFinite(projRaw.m11())) {
                // The old m22 is passed on so the rebuilt matrix can recover the far plane from
                // it; NaN tells the builder to use its default far.
                float m22hint = projRaw != null ? projRaw.m22() : Float.NaN;
                // loggedMatrices is only set further down, so this warning can appear once,
                // together with the matrix dump.
                if (!loggedMatrices) {
                    NorteTro.LOGGER.warn(
                            "[NorteTro Shadow] CameraRenderState.projectionMatrix has m00={} m11={} — " +
                            "constructing correct matrix from viewport/FOV.",
                            projRaw != null ? projRaw.m00() : "null",
                            projRaw != null ? projRaw.m11() : "null");
                }
                proj = buildProjectionFromViewport(mc, m22hint);

            } else {
                proj = projRaw;
            }

            if (!loggedMatrices) {
                loggedMatrices = true;
                NorteTro.LOGGER.info(
                        "[NorteTro Shadow] Projection m00={} m11={} m22={} m33={}",
                        proj.m00(), proj.m11(), proj.m22(), proj.m33());
                NorteTro.LOGGER.info(
                        "[NorteTro Shadow] ViewRot diagonal m00={} m11={} m22={} m33={}",
                        view.m00(), view.m11(), view.m22(), view.m33());
            }

            // JOML's mul multiplies on the right, so viewProj = proj × view and the view rotation
            // is applied to a point first. invert writes into a new matrix, leaving viewProj
            // unchanged for the post processor.
            Matrix4f viewProj = new Matrix4f(proj).mul(view);
            Matrix4f invViewProj = viewProj.invert(new Matrix4f());

            // Inverting a singular matrix divides by a zero determinant, which produces non-finite
            // entries; m00 is the only entry checked here.
            if (!Float.isFinite(invViewProj.m00())) {
                if (frameCounter % 60 == 0)
                    NorteTro.LOGGER.warn("[NorteTro Shadow] invViewProj is NaN/Inf — VP matrix is singular. " +
                            "Check projection construction.");
                return;
            }

            Vector3f sun = getSunDirection(mc);
            // Logs while the counter is still 0, 1 or 2, i.e. around the first frames only.
            if (frameCounter <= 2)
                NorteTro.LOGGER.info("[NorteTro Shadow] Sun direction: ({}, {}, {})",
                        sun.x, sun.y, sun.z);
        
            postProcessor.apply(depthTex, invViewProj, viewProj, sun, config.shadowIntensity);

        } catch (Exception e) {
            // Any failure, including a ClassCastException on a field of an unexpected type, skips
            // the overlay for this frame and is logged at most every 60 frames.
            if (frameCounter % 60 == 0)
                NorteTro.LOGGER.warn("[NorteTro Shadow] applyShadowOverlay error on frame {}: {}",
                        frameCounter, e.toString());
        }
    }

    private Matrix4f buildProjectionFromViewport(Object mc, float m22hint) {
        int[] vp = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, vp);
        // Aspect ratio comes from the current GL viewport, falling back to 16:9 if it has zero
        // size. Example: 1920×1080 gives 1.778.
        float aspect = (vp[2] > 0 && vp[3] > 0) ? (float) vp[2] / vp[3] : 16f / 9f;

        float fovDeg = 70f;
        try {
            Object opts = getFieldObj(mc, "options");
            Object fovOpt = getFieldObj(opts, "fov");
            // Tries get() and then getValue() on the fov option; the first that returns a Number
            // wins. Any failure, including null options or fov, leaves the 70° default.
            for (String mName : new String[]{"get", "getValue"}) {
                try {
                    Object v = fovOpt.getClass().getMethod(mName).invoke(fovOpt);
                    if (v instanceof Number n) { fovDeg = n.floatValue(); break; }
                } catch (Exception ignored) { }
            }
        } catch (Exception ignored) { }

        float near = 0.05f;
        float far;
        // Example: m22hint = 0.0001 gives far = 0.05 / 0.0001 + 0.05 = 500.05, and near / (far −
        // near) = 0.05 / 500 = 0.0001 reproduces the hint.
        if (Float.isFinite(m22hint) && m22hint > 1e-10f) {
            // m22 = near / (far - near)  →  solving for far:  far = near / m22 + near
            far = near / m22hint + near;
        } else {
            // Used when the hint is NaN, non-finite or not positive.
            far = 1024f;
        }

        // Reversed-depth perspective projection: depth 1 at near, 0 at far.
        // m23 = -1 means output.w = -viewZ, i.e. perspective divide by depth.
        float cot = (float)(1.0 / Math.tan(Math.toRadians(fovDeg) * 0.5));
        // Starts as identity, so each entry that is not set below keeps its identity value.
        Matrix4f p = new Matrix4f();
        p.m00(cot / aspect);     // X scale
        p.m11(cot);              // Y scale
        p.m22(near / (far - near));  // Z scale
        p.m23(-1f);              // drives perspective divide
        // JOML's mCR names column then row, so clip z = m22·z + m32 and w = −z. At z = −near this
        // gives clip z = near and w = near, so depth 1. At z = −far it gives clip z = 0, so depth
        // 0.
        p.m32(near * far / (far - near));
        p.m33(0f);

        // Written at info level every time the matrix has to be rebuilt, not just once.
        NorteTro.LOGGER.info(
                "[NorteTro Shadow] Built projection: fov={}deg aspect={} near={} far={} → m00={} m11={} m22={}",
                (int) fovDeg, aspect, near, (int) far, p.m00(), p.m11(), p.m22());
        return p;
    }
    private int captureCurrentDepth() {
        int[] vp = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, vp);
        int w = vp[2], h = vp[3];
        // The capture is sized to the viewport; a zero-size viewport yields -1 and no overlay.
        if (w <= 0 || h <= 0) return -1;

        // These four values are restored after the blit, so the game's own rendering continues on
        // its original targets.
        int prevDraw = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int prevRead = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int prevDrawBuf = GL11.glGetInteger(GL11.GL_DRAW_BUFFER);
        int prevReadBuf = GL11.glGetInteger(GL11.GL_READ_BUFFER);
        // Drains errors left by earlier GL work, so the glGetError after the blit reports only the
        // blit.
        clearGlErrors();

        if (!loggedFboState) {
            loggedFboState = true;
            NorteTro.LOGGER.info(
                    "[NorteTro Shadow] captureCurrentDepth: currentDRAW={} savedSceneFBO={}  " +
                    "(>0 = good; 0 = hook fired too late, scene already composited to window FBO)",
                    prevDraw, savedSceneFboId);
        }

        // Try current FBO first, then saved scene FBO, via direct texture.
        if (prevDraw > 0) {
            int directTex = tryGetDirectDepthTexture(prevDraw, w, h);
            if (directTex > 0) return directTex;
        }
        // Skipped when it equals prevDraw, because that FBO was already tried just above.
        if (savedSceneFboId > 0 && savedSceneFboId != prevDraw) {
            int directTex = tryGetDirectDepthTexture(savedSceneFboId, w, h);
            if (directTex > 0) {
                NorteTro.LOGGER.debug("[NorteTro Shadow] Using saved scene FBO {} for depth (current={})", savedSceneFboId, prevDraw);
                return directTex;
            }
        }

        // Blit path: copy depth from the saved scene FBO, or the current draw FBO if none was saved.
        int blitSrc = (savedSceneFboId > 0) ? savedSceneFboId : prevDraw;

        ensureDepthCapture(w, h);
        // ensureDepthCapture leaves the FBO at -1 when it could not be made complete.
        if (depthCaptureFbo < 0) return -1;

        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, blitSrc);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, depthCaptureFbo);
        // Copies only depth, pixel for pixel; GL requires NEAREST filtering for depth blits.
        GL30.glBlitFramebuffer(0, 0, w, h, 0, 0, w, h,
                GL11.GL_DEPTH_BUFFER_BIT, GL11.GL_NEAREST);
        int blitErr = GL11.glGetError();

        if (blitErr != GL11.GL_NO_ERROR && !loggedBlitError) {
            loggedBlitError = true;
            NorteTro.LOGGER.error(
                    "[NorteTro Shadow] glBlitFramebuffer error 0x{} (src_fbo={} w={} h={})",
                    Integer.toHexString(blitErr), blitSrc, w, h);
        }

        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, prevDraw);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, prevRead);
        GL11.glDrawBuffer(prevDrawBuf);
        GL11.glReadBuffer(prevReadBuf);

        // One-shot: sample the captured depth buffer on the CPU to find out
        //  whether the blit wrote real depth data (varied values) or just
        //  a single constant (min==max).
        if (!loggedDepthSample && blitErr == GL11.GL_NO_ERROR) {
            loggedDepthSample = true;
            try {
                // Read back the capture texture via glGetTexImage.
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, depthCaptureTex);
                // One 4-byte float per pixel, since depth is read as GL_FLOAT. Example: 1920×1080
                // allocates 8,294,400 bytes.
                FloatBuffer buf = ByteBuffer
                        .allocateDirect(w * h * 4)
                        .order(ByteOrder.nativeOrder())
                        .asFloatBuffer();
                GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_DEPTH_COMPONENT,
                        GL11.GL_FLOAT, buf);
                float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
                // Full scan — this is ONE-SHOT, not per-frame.
                for (int i = 0; i < buf.capacity(); i++) {
                    float v = buf.get(i);
                    if (v < min) min = v;
                    if (v > max) max = v;
                }
                // Center pixel for cross-check:
                float center = buf.get((h / 2) * w + (w / 2));
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
                NorteTro.LOGGER.info(
                        "[NorteTro Shadow] CPU depth readback: min={} max={} center={} " +
                        "(min==max -> blit produced NO real data; min!=max -> capture works, bug is downstream)",
                        min, max, center);
            } catch (Exception e) {
                NorteTro.LOGGER.warn("[NorteTro Shadow] CPU depth readback failed: {}", e.toString());
            }
        }

        // The capture texture is returned only when the blit raised no GL error; it is reused
        // across frames until the viewport size changes.
        return (blitErr == GL11.GL_NO_ERROR) ? depthCaptureTex : -1;
    }

    /**
     * Returns the id of a depth texture already attached to fboId with exactly w×h size, or -1.
     * Renderbuffer attachments are rejected because the object type must be GL_TEXTURE.
     */
    private int tryGetDirectDepthTexture(int fboId, int w, int h) {
        int prevRead = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        // Queries read the FBO bound to GL_READ_FRAMEBUFFER, so the target is bound there
        // temporarily and restored before returning.
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, fboId);

        // Query the common depth attachment points; failed queries are skipped.
        int result = -1;
        int[] qbuf = new int[1];
        // Checked in order: a plain depth attachment first, then a combined depth-stencil one; the
        // first match wins.
        int[] candidates = {
                GL30.GL_DEPTH_ATTACHMENT,
                GL30.GL_DEPTH_STENCIL_ATTACHMENT,
        };
        String[] candidateNames = {"GL_DEPTH_ATTACHMENT", "GL_DEPTH_STENCIL_ATTACHMENT"};
        for (int i = 0; i < candidates.length; i++) {
            // Cleared before each query so that the following glGetError reflects only this
            // attachment's query.
            clearGlErrors();
            GL30.glGetFramebufferAttachmentParameteriv(
                    GL30.GL_READ_FRAMEBUFFER, candidates[i],
                    GL30.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_TYPE, qbuf);
            int objType = qbuf[0];
            if (GL11.glGetError() != GL11.GL_NO_ERROR || objType != GL11.GL_TEXTURE) continue;

            GL30.glGetFramebufferAttachmentParameteriv(
                    GL30.GL_READ_FRAMEBUFFER, candidates[i],
                    GL30.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_NAME, qbuf);
            int texId = qbuf[0];
            if (GL11.glGetError() != GL11.GL_NO_ERROR || texId <= 0) continue;

            GL11.glBindTexture(GL11.GL_TEXTURE_2D, texId);
            int tw = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
            int th = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
            // A size mismatch means the texture does not line up with the viewport used for the
            // blit and overlay, so the next candidate is tried instead.
            if (tw != w || th != h) continue;

            if (!loggedFboState) {
                NorteTro.LOGGER.info(
                        "[NorteTro Shadow] Direct depth texture {} via {} ({}x{})",
                        texId, candidateNames[i], tw, th);
            }
            result = texId;
            break;
        }
        // if none matched, drain residual errors so they don't bleed into later queries.
        if (result < 0) clearGlErrors();

        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, prevRead);
        return result;
    }

    private void ensureDepthCapture(int w, int h) {
        // Reused as long as it exists and the size is unchanged; any resize deletes and recreates
        // both objects.
        if (depthCaptureFbo >= 0 && depthCaptureW == w && depthCaptureH == h) return;

        // Binding to GL_FRAMEBUFFER below changes both the draw and read bindings, so both are
        // saved along with the draw and read buffers.
        int savedDrawFbo = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int savedReadFbo = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int savedDrawBuf = GL11.glGetInteger(GL11.GL_DRAW_BUFFER);
        int savedReadBuf = GL11.glGetInteger(GL11.GL_READ_BUFFER);

        destroyDepthCapture();

        // Dedicated GL_DEPTH24_STENCIL8 texture as blit target
        depthCaptureTex = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, depthCaptureTex);
        // Passing a null buffer only allocates storage; the format matches the depth-stencil
        // formats the blit copies from.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_DEPTH24_STENCIL8, w, h, 0,
                GL30.GL_DEPTH_STENCIL, GL30.GL_UNSIGNED_INT_24_8, (ByteBuffer) null);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);

        depthCaptureFbo = GL30.glGenFramebuffers();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, depthCaptureFbo);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_STENCIL_ATTACHMENT,
                GL11.GL_TEXTURE_2D, depthCaptureTex, 0);
        // A depth-only FBO has no color buffers, so draw and read buffers are set to NONE on it;
        // this keeps the completeness check from failing over a missing color attachment.
        GL11.glDrawBuffer(GL11.GL_NONE);
        GL11.glReadBuffer(GL11.GL_NONE);

        int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        int err = GL11.glGetError();

        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, savedDrawFbo);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, savedReadFbo);
        GL11.glDrawBuffer(savedDrawBuf);
        GL11.glReadBuffer(savedReadBuf);

        if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
            NorteTro.LOGGER.error(
                    "[NorteTro Shadow] Depth-capture FBO incomplete! status=0x{} glErr=0x{}",
                    Integer.toHexString(status), Integer.toHexString(err));
            // Deleting on failure leaves depthCaptureFbo at -1, so captureCurrentDepth returns -1
            // and the next call tries to build it again.
            destroyDepthCapture();
        } else {
            depthCaptureW = w; depthCaptureH = h;
            NorteTro.LOGGER.info(
                    "[NorteTro Shadow] Depth-capture FBO ready ({}\u00d7{}, GL_DEPTH24_STENCIL8).", w, h);
        }
    }

    private void destroyDepthCapture() {
        // The -1 checks make repeated calls harmless; the size is reset so the next
        // ensureDepthCapture always rebuilds.
        if (depthCaptureFbo >= 0) { GL30.glDeleteFramebuffers(depthCaptureFbo); depthCaptureFbo = -1; }
        if (depthCaptureTex >= 0) { GL11.glDeleteTextures(depthCaptureTex);     depthCaptureTex = -1; }
        depthCaptureW = -1; depthCaptureH = -1;
    }

    /**
     * Found by reflection on the level. A missing level or any reflection failure gives the fixed
     * afternoon direction.
     */
    private static Vector3f getSunDirection(Object mc) {
        try {
            Object level = getFieldObj(mc, "level");
            if (level == null) return afternoonSun();

            float dayFraction = 0.25f;
            try {
                Method m = level.getClass().getMethod("getSunAngle", float.class);
                // getSunAngle(1.0f) is taken as radians and divided by 2π to get a fraction of the
                // day.
                dayFraction = ((Number) m.invoke(level, 1.0f)).floatValue() / (float)(2 * Math.PI);
            } catch (NoSuchMethodException ignored) {
                try {
                    Method m = level.getClass().getMethod("getDayTime");
                    long t = (Long) m.invoke(level);
                    // Fallback when getSunAngle does not exist: the day time modulo 24000 gives
                    // the same 0–1 fraction. If this also fails, the 0.25 default (noon) stays.
                    dayFraction = (t % 24000L) / 24000f;
                } catch (Exception ignored2) { }
            }

            // dayFraction 0.25 puts the sun straight overhead
            float angle = (dayFraction - 0.25f) * (float)(2 * Math.PI);
            // The sun moves in the XY plane, with X scaled by 0.75 and a fixed Z tilt of 0.15.
            // Example: dayFraction 0.5 gives angle π/2, so (0.75, 0, 0.15) normalizes to about
            // (0.980, 0, 0.196).
            float x = (float)Math.sin(angle) * 0.75f;
            float y = (float)Math.cos(angle);
            Vector3f dir = new Vector3f(x, y, 0.15f).normalize();

            // Night fractions make y negative, so clamping also keeps the sun above the horizon.
            // In the example above y becomes 0.08, and renormalizing gives about (0.978, 0.080,
            // 0.196).
            if (dir.y < 0.08f) dir.y = 0.08f;  // never fully horizontal
            return dir.normalize();
        } catch (Exception e) {
            return afternoonSun();
        }
    }

    private static Vector3f afternoonSun() {
        // Fixed fallback, high and slightly to +X and +Z; normalized so it matches the unit
        // vectors returned above.
        return new Vector3f(0.4f, 1.0f, 0.2f).normalize();
    }

    /**
     * Searches declared fields of each class up to Object, so private fields of superclasses are
     * found too. A null object yields null, and a field missing from the whole hierarchy throws.
     */
    private static Object getFieldObj(Object obj, String name) throws Exception {
        if (obj == null) return null;
        Class<?> cls = obj.getClass();
        while (cls != null && cls != Object.class) {
            try {
                Field f = cls.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(obj);
            } catch (NoSuchFieldException ignored) { cls = cls.getSuperclass(); }
        }
        throw new NoSuchFieldException("Field '" + name + "' not found in class hierarchy of " + obj.getClass().getName());
    }

    private static void clearGlErrors() {
        // glGetError returns one queued error per call, so it is polled until the queue is empty.
        while (GL11.glGetError() != GL11.GL_NO_ERROR) { }
    }
}
