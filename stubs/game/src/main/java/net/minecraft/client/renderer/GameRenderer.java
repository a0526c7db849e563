package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.GameRenderState;

/** Stand-in for Minecraft's GameRenderer (stubs/): the private fields GameRendererMixin reads, and the main target. */
public class GameRenderer {

    private final Minecraft minecraft = Minecraft.getInstance();
    private final GameRenderState gameRenderState = new GameRenderState();
    private final RenderTarget mainRenderTarget = new RenderTarget();

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }
}
