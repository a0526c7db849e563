package net.minecraft.client.renderer.state;

/** Stand-in for Minecraft's LevelRenderState (stubs/). */
public class LevelRenderState {

    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
