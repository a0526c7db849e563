package net.minecraft.client.renderer;

/** Stand-in for Minecraft's LevelRenderer (stubs/): the target of LevelRendererMixin. */
public class LevelRenderer {}
