/*
 * Registers a crafting-table-like block, its block item and its menu type through three NeoForge
 * deferred registers, and defines the block that opens that menu when used with an empty hand. The
 * registers only take effect after register is called with the mod event bus. The item supplier
 * calls BLOCK.get(), so it depends on the block entry being registered before items are built.
 * Opening the block on the server creates a CraftyMenu bound to the clicked level and position.
 */
package dev.calrobex.table;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Crafting table block with its item and menu registrations. */
public final class CraftyTable {
	private CraftyTable() {}

	/**
	 * All three registers share the "calrobex" namespace, so the block, item and menu all resolve
	 * to the same "crafty_table" id.
	 */
	private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("calrobex");
	private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("calrobex");
	private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "calrobex");

	/**
	 * Copies every property of the vanilla crafting table, then strength(3.5F) overrides both
	 * hardness and blast resistance to 3.5.
	 */
	public static final DeferredBlock<TableBlock> BLOCK = BLOCKS.register("crafty_table", () -> new TableBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.CRAFTING_TABLE).strength(3.5F)));
	public static final DeferredItem<BlockItem> ITEM = ITEMS.register("crafty_table", () -> new BlockItem(BLOCK.get(), new Item.Properties()));
	/**
	 * The menu type is enabled under the vanilla feature flag set, so no extra feature flag gates
	 * it.
	 */
	public static final DeferredHolder<MenuType<?>, MenuType<CraftyMenu>> MENU = MENUS.register("crafty_table", () -> new MenuType<>(CraftyMenu::new, FeatureFlags.VANILLA_SET));

	/**
	 * Call once with the mod event bus; each register then creates its entries when the registry
	 * event fires.
	 */
	public static void register(IEventBus bus) {
		BLOCKS.register(bus);
		ITEMS.register(bus);
		MENUS.register(bus);
	}

	public static final class TableBlock extends Block {
		/**
		 * simpleCodec rebuilds the block from its properties alone, since the block has no other
		 * fields.
		 */
		public static final MapCodec<TableBlock> CODEC = simpleCodec(TableBlock::new);
		public TableBlock(Properties properties) { super(properties); }
		@Override protected MapCodec<? extends Block> codec() { return CODEC; }
		@Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
			// The client only reports success for the hand swing; the server opens the menu and
			// syncs it to the client.
			if (level.isClientSide) return InteractionResult.SUCCESS;
			player.openMenu(state.getMenuProvider(level, pos));
			return InteractionResult.CONSUME;
		}
		@Override protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
			// ContainerLevelAccess carries the level and position of this block into the menu, and
			// the title is a translation key resolved from language files.
			return new SimpleMenuProvider((id, inventory, player) -> new CraftyMenu(id, inventory, ContainerLevelAccess.create(level, pos)),
					Component.translatable("container.calrobex.crafty_table"));
		}
	}
}
