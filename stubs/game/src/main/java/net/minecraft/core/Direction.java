package net.minecraft.core;

/** Stand-in for Minecraft's Direction (stubs/). */
public enum Direction { DOWN, UP, NORTH, SOUTH, WEST, EAST }
