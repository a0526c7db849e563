/*
 * Only marks the chain closed; the game's chain also releases its passes' resources here.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's PostChain (stubs/): no shader runs; processing prints the chain's id. */
public class PostChain implements AutoCloseable {

    public static final Identifier MAIN_TARGET_ID = Identifier.fromNamespaceAndPath("minecraft", "main");

    private final Identifier id;
    private boolean closed;

    PostChain(Identifier id) {
        this.id = id;
    }

    public void process(RenderTarget target, GraphicsResourceAllocator allocator) {
        if (closed) throw new IllegalStateException("PostChain " + id + " is closed");
        System.out.println("[PostChain] " + id);
    }

    @Override
    public void close() {
        // Only marks the chain closed; the game's chain also releases its passes' resources here.
        closed = true;
    }
}
