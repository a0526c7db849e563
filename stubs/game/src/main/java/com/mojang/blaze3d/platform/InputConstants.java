package com.mojang.blaze3d.platform;

/** Stand-in for Minecraft's InputConstants (stubs/). */
public final class InputConstants {

    private InputConstants() {}

    public enum Type { KEYBOARD }
}
