package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.QuadInstance;

import net.minecraft.client.resources.model.geometry.BakedQuad;

/** Stand-in for Minecraft's BlockQuadOutput (stubs/): where a block's tesselated quads go. */
public interface BlockQuadOutput {

    void put(float r, float g, float b, BakedQuad quad, QuadInstance instance);
}
