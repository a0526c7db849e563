package net.minecraft.client.renderer.block;

/** Stand-in for Minecraft's BlockAndTintGetter (stubs/). */
public interface BlockAndTintGetter {}
