package net.minecraft.client.renderer.state;

import org.joml.Matrix4f;

/** Stand-in for Minecraft's CameraRenderState (stubs/): the camera's matrices of this frame. */
public class CameraRenderState {

    public Matrix4f viewRotationMatrix = new Matrix4f();
    public Matrix4f projectionMatrix = new Matrix4f();
}
