/*
 * Declares and registers the alloy table's content under the "calrobex" namespace: the block, its
 * block item, the alloy item, the block-entity type and the menu type. Each entry is a deferred
 * holder whose supplier runs only once register has attached the four registers to the mod event
 * bus. HotBlock ties the pieces together at runtime: it creates the HotTableEntity, ticks it on
 * the server, opens its menu on use and drops its contents when the block goes away.
 */
package dev.calrobex.table;

import com.mojang.serialization.MapCodec;

import dev.calrobex.alloy.Alloys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Alloy table block, its item, block entity and menu, and the alloy item it makes. */
public final class HotTable {
	/**
	 * Holds only static registrations and is never instantiated.
	 */
	private HotTable() {}

	private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("calrobex");
	private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("calrobex");
	private static final DeferredRegister<BlockEntityType<?>> ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "calrobex");
	private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "calrobex");

	/**
	 * Starts from the furnace's properties and sets hardness and blast resistance both to 3.5.
	 */
	public static final DeferredBlock<HotBlock> BLOCK = BLOCKS.register("hot_table", () -> new HotBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.FURNACE).strength(3.5F)));
	/**
	 * The suppliers for this item and for the block-entity type call BLOCK.get(), which relies on
	 * blocks being registered before items and block-entity types.
	 */
	public static final DeferredItem<BlockItem> ITEM = ITEMS.register("hot_table", () -> new BlockItem(BLOCK.get(), new Item.Properties()));
	public static final DeferredItem<Alloys.AlloyItem> ALLOY = ITEMS.register("alloy", Alloys.AlloyItem::new);
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HotTableEntity>> ENTITY = ENTITIES.register("hot_table", () -> BlockEntityType.Builder.of(HotTableEntity::new, BLOCK.get()).build(null));
	/**
	 * The client builds its copy of the menu through the two-argument HotMenu constructor when the
	 * server opens the screen.
	 */
	public static final DeferredHolder<MenuType<?>, MenuType<HotMenu>> MENU = MENUS.register("hot_table", () -> new MenuType<>(HotMenu::new, FeatureFlags.VANILLA_SET));

	/**
	 * Must run once with the mod's event bus for any of the holders above to be filled.
	 */
	public static void register(IEventBus bus) {
		BLOCKS.register(bus);
		ITEMS.register(bus);
		ENTITIES.register(bus);
		MENUS.register(bus);
	}

	public static final class HotBlock extends BaseEntityBlock {
		public static final MapCodec<HotBlock> CODEC = simpleCodec(HotBlock::new);
		/** Set by HotTableEntity.tick while fuel burns. */
		public static final BooleanProperty LIT = BlockStateProperties.LIT;
		/**
		 * New tables start unlit.
		 */
		public HotBlock(Properties properties) { super(properties); registerDefaultState(stateDefinition.any().setValue(LIT, false)); }
		@Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }
		/**
		 * LIT has to be declared here, or the setValue in the constructor would throw.
		 */
		@Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(LIT); }
		@Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new HotTableEntity(pos, state); }
		/**
		 * Draws the block from its model; BaseEntityBlock's default shape is INVISIBLE.
		 */
		@Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }
		/** Cooking runs on the server only; the client learns of it through the LIT state and the menu data. */
		@Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
			// The helper also yields null when type is not this table's entity type, so no other
			// block entity gets this ticker.
			return level.isClientSide ? null : createTickerHelper(type, ENTITY.get(), HotTableEntity::tick);
		}
		@Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
			// The client side returns at once; the server opens the menu, which then reaches the
			// client.
			if (level.isClientSide) return InteractionResult.SUCCESS;
			// The block entity is the menu provider; if none is found, the use is still consumed
			// without opening a menu.
			if (level.getBlockEntity(pos) instanceof HotTableEntity table) player.openMenu(table);
			return InteractionResult.CONSUME;
		}
		@Override protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
			// Contents drop only when the block itself changes, not when the state merely flips
			// LIT, which also passes through here; super then removes the block entity.
			if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof HotTableEntity table) Containers.dropContents(level, pos, table);
			super.onRemove(state, level, pos, newState, moved);
		}
	}
}
