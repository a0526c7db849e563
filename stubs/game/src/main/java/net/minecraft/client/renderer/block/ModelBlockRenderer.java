package net.minecraft.client.renderer.block;

/** Stand-in for Minecraft's ModelBlockRenderer (stubs/): the target of BlockRenderDispatcherMixin. */
public class ModelBlockRenderer {}
