package dev.nortetro.client.render;

/**
 * Callbacks a render hook receives around each frame and each level render.
 */
public interface IRenderHook {
    void onBeforeRenderLevel();
    void onFramePrepare(float deltaSeconds);
    void afterOpaqueTerrainPass();
    void onFrameFinish();
}
