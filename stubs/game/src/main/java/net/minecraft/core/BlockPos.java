package net.minecraft.core;

/** Stand-in for Minecraft's BlockPos (stubs/). */
public record BlockPos(int x, int y, int z) {}
