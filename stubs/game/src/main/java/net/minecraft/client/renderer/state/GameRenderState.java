package net.minecraft.client.renderer.state;

/** Stand-in for Minecraft's GameRenderState (stubs/). */
public class GameRenderState {

    public final LevelRenderState levelRenderState = new LevelRenderState();
}
