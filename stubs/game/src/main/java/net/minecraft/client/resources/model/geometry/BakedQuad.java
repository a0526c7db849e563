package net.minecraft.client.resources.model.geometry;

import net.minecraft.core.Direction;

/** Stand-in for Minecraft's BakedQuad (stubs/): only the side the quad faces. */
public record BakedQuad(Direction direction) {}
