/*
 * Hooks the head of ModelBlockRenderer.tesselateBlock and replaces its first BlockQuadOutput
 * argument with a WavingBlockQuadOutput wrapper when WavingBlocks.isWaving accepts the block
 * state. The wrapper is told whether the block is a grass block. Other states keep the original
 * output, and require = 0 lets loading continue, with blocks unwrapped, if the target is not
 * found.
 */
package dev.nortetro.client.mixin;

import dev.nortetro.client.render.wind.WavingBlockQuadOutput;
import dev.nortetro.client.render.wind.WavingBlocks;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.BlockQuadOutput;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(ModelBlockRenderer.class)
public abstract class BlockRenderDispatcherMixin {

    /**
     * ordinal = 0 picks the first BlockQuadOutput parameter; the trailing handler parameters
     * receive the remaining method arguments.
     */
    @ModifyVariable(
            method = "tesselateBlock",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0,
            require = 0
    )
    private BlockQuadOutput nortetro$wrapIfWaving(BlockQuadOutput currentOutput, BlockQuadOutput originalOutput, float r, float g, float b, BlockAndTintGetter level, BlockPos pos, BlockState state) {
        if (WavingBlocks.isWaving(state)) {
            return new WavingBlockQuadOutput(currentOutput, state.is(Blocks.GRASS_BLOCK));
        }
        return currentOutput;
    }
}
