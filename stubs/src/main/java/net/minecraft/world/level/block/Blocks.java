// Stand-in for Minecraft's Blocks: only what calrobex calls.
package net.minecraft.world.level.block;

import java.util.function.ToIntFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;

/** The vanilla blocks calrobex names (and those other stand-in parts use), under their vanilla ids. */
public final class Blocks {
    private Blocks() {}

    public static final Block AIR = register("air", new Block(Properties.of().air().replaceable().noCollission().noLootTable()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().replaceable().noCollission().strength(100.0F).noLootTable()));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Properties.of().replaceable().noCollission().strength(100.0F).lightLevel(state -> 15).noLootTable()));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5F)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().strength(0.6F).randomTicks()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().requiresCorrectToolForDrops().strength(2.0F, 6.0F)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().strength(2.0F, 3.0F).ignitedByLava()));
    public static final Block OAK_LOG = register("oak_log", new Block(Properties.of().strength(2.0F).ignitedByLava()));
    public static final Block STRIPPED_OAK_LOG = register("stripped_oak_log", new Block(Properties.of().strength(2.0F).ignitedByLava()));
    public static final Block IRON_ORE = register("iron_ore", new DropExperienceBlock(0, 0, Properties.of().requiresCorrectToolForDrops().strength(3.0F, 3.0F)));
    public static final Block DIAMOND_ORE = register("diamond_ore", new DropExperienceBlock(3, 7, Properties.of().requiresCorrectToolForDrops().strength(3.0F, 3.0F)));
    public static final Block COBWEB = register("cobweb", new Block(Properties.of().noCollission().requiresCorrectToolForDrops().strength(4.0F)));
    public static final Block OBSIDIAN = register("obsidian", new Block(Properties.of().requiresCorrectToolForDrops().strength(50.0F, 1200.0F)));
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(Properties.of().strength(2.5F).ignitedByLava()));
    public static final Block FARMLAND = register("farmland", new FarmBlock(Properties.of().randomTicks().strength(0.6F)));
    /**
     * FURNACE and CRAFTING_TABLE are plain blocks here, unlike the game, where they are
     * FurnaceBlock and CraftingTableBlock with their own use and menu behaviour. This furnace has
     * no LIT property, so it never gives light.
     */
    public static final Block FURNACE = register("furnace", new Block(Properties.of().requiresCorrectToolForDrops().strength(3.5F).lightLevel(litBlockEmission(13))));
    public static final Block FIRE = register("fire", new FireBlock(Properties.of().replaceable().noCollission().instabreak().lightLevel(state -> 15).noLootTable()));
    public static final Block ICE = register("ice", new Block(Properties.of().friction(0.98F).randomTicks().strength(0.5F).noOcclusion()));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(Properties.of().requiresCorrectToolForDrops().strength(50.0F, 1200.0F).lightLevel(state -> 10)));
    public static final Block DIRT_PATH = register("dirt_path", new Block(Properties.of().strength(0.65F)));

    /** Light only while the state's LIT property is true. */
    private static ToIntFunction<BlockState> litBlockEmission(int light) {
        // Gives 0 for a state without LIT, where the game's version reads LIT directly and throws.
        return state -> state.hasProperty(BlockStateProperties.LIT) && state.getValue(BlockStateProperties.LIT) ? light : 0;
    }

    private static Block register(String name, Block block) {
        BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
        return block;
    }
}
