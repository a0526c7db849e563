package com.mojang.blaze3d.pipeline;

/** Stand-in for Minecraft's RenderTarget (stubs/): the target a post chain runs on; it holds nothing here. */
public class RenderTarget {}
