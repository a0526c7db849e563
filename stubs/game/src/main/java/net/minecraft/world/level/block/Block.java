package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's Block (stubs/). */
public class Block {

    /**
     * One fixed state per block here; the game gives a block one state per property combination.
     */
    private final BlockState defaultState = new BlockState(this);

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
