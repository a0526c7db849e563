package net.minecraft.client.gui.screens;

/** Stand-in for Minecraft's Overlay (stubs/), such as the loading overlay. */
public class Overlay {}
