package net.minecraft.world.level.block;

/** Stand-in for Minecraft's Blocks (stubs/): the blocks the mod names, plus STONE. */
public final class Blocks {

    private Blocks() {}

    /**
     * Each block here is a bare Block with no id, properties or registry entry, unlike the game's,
     * which registers each under its id.
     */
    public static final Block STONE = new Block();
    /**
     * Leaves, crops and plants share the plain Block class here, while in the game most are
     * subclasses such as leaves or crop blocks.
     */
    public static final Block OAK_LEAVES = new Block();
    public static final Block SPRUCE_LEAVES = new Block();
    public static final Block BIRCH_LEAVES = new Block();
    public static final Block JUNGLE_LEAVES = new Block();
    public static final Block ACACIA_LEAVES = new Block();
    public static final Block DARK_OAK_LEAVES = new Block();
    public static final Block MANGROVE_LEAVES = new Block();
    public static final Block CHERRY_LEAVES = new Block();
    public static final Block AZALEA_LEAVES = new Block();
    public static final Block FLOWERING_AZALEA_LEAVES = new Block();
    public static final Block PALE_OAK_LEAVES = new Block();
    public static final Block SHORT_GRASS = new Block();
    public static final Block TALL_GRASS = new Block();
    public static final Block FERN = new Block();
    public static final Block LARGE_FERN = new Block();
    public static final Block DANDELION = new Block();
    public static final Block POPPY = new Block();
    public static final Block BLUE_ORCHID = new Block();
    public static final Block ALLIUM = new Block();
    public static final Block AZURE_BLUET = new Block();
    public static final Block RED_TULIP = new Block();
    public static final Block ORANGE_TULIP = new Block();
    public static final Block WHITE_TULIP = new Block();
    public static final Block PINK_TULIP = new Block();
    public static final Block OXEYE_DAISY = new Block();
    public static final Block CORNFLOWER = new Block();
    public static final Block LILY_OF_THE_VALLEY = new Block();
    public static final Block WITHER_ROSE = new Block();
    public static final Block TORCHFLOWER = new Block();
    public static final Block OPEN_EYEBLOSSOM = new Block();
    public static final Block CLOSED_EYEBLOSSOM = new Block();
    public static final Block SUNFLOWER = new Block();
    public static final Block LILAC = new Block();
    public static final Block ROSE_BUSH = new Block();
    public static final Block PEONY = new Block();
    public static final Block PITCHER_PLANT = new Block();
    public static final Block DEAD_BUSH = new Block();
    public static final Block VINE = new Block();
    public static final Block SUGAR_CANE = new Block();
    public static final Block BAMBOO = new Block();
    public static final Block WHEAT = new Block();
    public static final Block CARROTS = new Block();
    public static final Block POTATOES = new Block();
    public static final Block BEETROOTS = new Block();
    public static final Block SWEET_BERRY_BUSH = new Block();
    public static final Block NETHER_SPROUTS = new Block();
    public static final Block WEEPING_VINES = new Block();
    public static final Block WEEPING_VINES_PLANT = new Block();
    public static final Block TWISTING_VINES = new Block();
    public static final Block TWISTING_VINES_PLANT = new Block();
    public static final Block PALE_HANGING_MOSS = new Block();
    public static final Block HANGING_ROOTS = new Block();
    public static final Block CAVE_VINES = new Block();
    public static final Block CAVE_VINES_PLANT = new Block();
    public static final Block GLOW_LICHEN = new Block();
    public static final Block MOSS_CARPET = new Block();
    public static final Block GRASS_BLOCK = new Block();
    public static final Block OAK_SAPLING = new Block();
    public static final Block SPRUCE_SAPLING = new Block();
    public static final Block BIRCH_SAPLING = new Block();
    public static final Block JUNGLE_SAPLING = new Block();
    public static final Block ACACIA_SAPLING = new Block();
    public static final Block DARK_OAK_SAPLING = new Block();
    public static final Block MANGROVE_PROPAGULE = new Block();
    public static final Block CHERRY_SAPLING = new Block();
    public static final Block PALE_OAK_SAPLING = new Block();
}
