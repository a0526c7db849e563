/*
 * Holds a fixed set of block types that isWaving checks a block state against: leaves, grass,
 * flowers, crops, vines, cave and nether plants, saplings, moss carpet and grass blocks. The
 * static initializer fills the set once, and no shown code adds or removes entries after that. The
 * answer depends only on the state's block, so its properties, such as age or facing, never change
 * the result.
 */
package dev.nortetro.client.render.wind;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class WavingBlocks {

    /**
     * Only the static block below writes to this set. Each isWaving call then does a single
     * membership test.
     */
    private static final Set<Block> WAVING = new HashSet<>();

    static {
        // Leaves
        WAVING.add(Blocks.OAK_LEAVES);
        WAVING.add(Blocks.SPRUCE_LEAVES);
        WAVING.add(Blocks.BIRCH_LEAVES);
        WAVING.add(Blocks.JUNGLE_LEAVES);
        WAVING.add(Blocks.ACACIA_LEAVES);
        WAVING.add(Blocks.DARK_OAK_LEAVES);
        WAVING.add(Blocks.MANGROVE_LEAVES);
        WAVING.add(Blocks.CHERRY_LEAVES);
        WAVING.add(Blocks.AZALEA_LEAVES);
        WAVING.add(Blocks.FLOWERING_AZALEA_LEAVES);
        WAVING.add(Blocks.PALE_OAK_LEAVES);

        // Grass & Flowers
        WAVING.add(Blocks.SHORT_GRASS);
        // Double-height plants such as TALL_GRASS, LARGE_FERN and SUNFLOWER are each added once.
        // Both halves match because isWaving ignores the half property.
        WAVING.add(Blocks.TALL_GRASS);
        WAVING.add(Blocks.FERN);
        WAVING.add(Blocks.LARGE_FERN);
        WAVING.add(Blocks.DANDELION);
        WAVING.add(Blocks.POPPY);
        WAVING.add(Blocks.BLUE_ORCHID);
        WAVING.add(Blocks.ALLIUM);
        WAVING.add(Blocks.AZURE_BLUET);
        WAVING.add(Blocks.RED_TULIP);
        WAVING.add(Blocks.ORANGE_TULIP);
        WAVING.add(Blocks.WHITE_TULIP);
        WAVING.add(Blocks.PINK_TULIP);
        WAVING.add(Blocks.OXEYE_DAISY);
        WAVING.add(Blocks.CORNFLOWER);
        WAVING.add(Blocks.LILY_OF_THE_VALLEY);
        WAVING.add(Blocks.WITHER_ROSE);
        WAVING.add(Blocks.TORCHFLOWER);
        WAVING.add(Blocks.OPEN_EYEBLOSSOM);
        WAVING.add(Blocks.CLOSED_EYEBLOSSOM);
        WAVING.add(Blocks.SUNFLOWER);
        WAVING.add(Blocks.LILAC);
        WAVING.add(Blocks.ROSE_BUSH);
        WAVING.add(Blocks.PEONY);
        WAVING.add(Blocks.PITCHER_PLANT);
        WAVING.add(Blocks.DEAD_BUSH);

        // Vines & Plants
        WAVING.add(Blocks.VINE);
        // Crops match at every growth stage, because only the block is compared and not the age
        // property.
        WAVING.add(Blocks.SUGAR_CANE);
        WAVING.add(Blocks.BAMBOO);
        WAVING.add(Blocks.WHEAT);
        WAVING.add(Blocks.CARROTS);
        WAVING.add(Blocks.POTATOES);
        WAVING.add(Blocks.BEETROOTS);
        WAVING.add(Blocks.SWEET_BERRY_BUSH);

        // Nether plants
        WAVING.add(Blocks.NETHER_SPROUTS);
        // Both the vine tip block and its _PLANT body block are listed, so a whole vine column
        // sways and not just its end.
        WAVING.add(Blocks.WEEPING_VINES);
        WAVING.add(Blocks.WEEPING_VINES_PLANT);
        WAVING.add(Blocks.TWISTING_VINES);
        WAVING.add(Blocks.TWISTING_VINES_PLANT);

        // Cave plants (hanging vegetation & ground plants that sway)
        WAVING.add(Blocks.PALE_HANGING_MOSS);
        WAVING.add(Blocks.HANGING_ROOTS);
        WAVING.add(Blocks.CAVE_VINES);
        WAVING.add(Blocks.CAVE_VINES_PLANT);
        WAVING.add(Blocks.GLOW_LICHEN);
        // Moss carpet
        WAVING.add(Blocks.MOSS_CARPET);

        // Grass blocks
        WAVING.add(Blocks.GRASS_BLOCK);

        // Saplings
        WAVING.add(Blocks.OAK_SAPLING);
        WAVING.add(Blocks.SPRUCE_SAPLING);
        WAVING.add(Blocks.BIRCH_SAPLING);
        WAVING.add(Blocks.JUNGLE_SAPLING);
        WAVING.add(Blocks.ACACIA_SAPLING);
        WAVING.add(Blocks.DARK_OAK_SAPLING);
        // MANGROVE_PROPAGULE is grouped with the saplings here.
        WAVING.add(Blocks.MANGROVE_PROPAGULE);
        WAVING.add(Blocks.CHERRY_SAPLING);
        WAVING.add(Blocks.PALE_OAK_SAPLING);
    }

    private WavingBlocks() {}

    /**
     * For example, an OAK_LEAVES state with any distance or persistent value returns true, while
     * STONE returns false.
     */
    public static boolean isWaving(BlockState state) {
        return WAVING.contains(state.getBlock());
    }
}
