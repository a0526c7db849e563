package com.mojang.blaze3d.resource;

/** Stand-in for Minecraft's GraphicsResourceAllocator (stubs/): only the unpooled allocator. */
public interface GraphicsResourceAllocator {

    GraphicsResourceAllocator UNPOOLED = new GraphicsResourceAllocator() {};
}
