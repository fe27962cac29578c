// Stand-in for Minecraft's BlockState: only what calrobex calls.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with one value for each of its properties; the block's behaviour is asked through it. */
public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block owner, Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.holderOf(owner).map(holder -> holder.is(tag)).orElse(false);
    }

    public Stream<TagKey<Block>> getTags() {
        return BuiltInRegistries.BLOCK.holderOf(owner).map(Holder.Reference::tags).orElseGet(Stream::empty);
    }

    public boolean isAir() {
        return owner.properties().isAir;
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return owner.defaultDestroyTime();
    }

    public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
        return owner.getDestroyProgress(this, player, level, pos);
    }

    public boolean requiresCorrectToolForDrops() {
        return owner.properties().requiresCorrectToolForDrops;
    }

    public int getLightEmission() {
        return owner.properties().lightEmission.applyAsInt(this);
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return owner.canSurvive(this, level, pos);
    }

    /** Solid for rendering: an opaque block with a full collision cube. */
    public boolean isSolidRender(BlockGetter level, BlockPos pos) {
        // Solid here means only that the block's properties say it occludes and has collision,
        // with level and pos ignored; Minecraft instead asks whether the block's occlusion shape
        // fills the whole cube, so slabs, stairs and similar blocks can differ.
        return owner.properties().canOcclude && owner.properties().hasCollision && !isAir();
    }

    /** A full cube for blocks with collision, nothing otherwise. */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        // Minecraft returns the shape the block itself declares, so slabs, fences and similar
        // blocks get partial shapes; this stub knows only a full cube or nothing.
        return owner.properties().hasCollision && !isAir() ? Shapes.block() : Shapes.empty();
    }

    public FluidState getFluidState() {
        return owner.getFluidState(this);
    }

    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    public RenderShape getRenderShape() {
        return owner.getRenderShape(this);
    }

    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockEntityType<T> type) {
        return owner instanceof EntityBlock block ? block.getTicker(level, this, type) : null;
    }

    public MenuProvider getMenuProvider(Level level, BlockPos pos) {
        return owner.getMenuProvider(this, level, pos);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public void onPlace(Level level, BlockPos pos, BlockState old, boolean moved) {
        owner.onPlace(this, level, pos, old, moved);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean moved) {
        owner.onRemove(this, level, pos, newState, moved);
    }

    public void entityInside(Level level, BlockPos pos, Entity entity) {
        owner.entityInside(this, level, pos, entity);
    }

    public void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
        owner.onProjectileHit(level, state, hit, projectile);
    }

    public void attack(Level level, BlockPos pos, Player player) {
        owner.attack(this, level, pos, player);
    }

    public boolean canBeReplaced() {
        return owner.properties().replaceable;
    }

    public boolean ignitedByLava() {
        return owner.properties().ignitedByLava;
    }

    public boolean isSignalSource() {
        return owner.isSignalSource(this);
    }

    public boolean isRandomlyTicking() {
        // Read straight from the block's properties, so a block that overrides its own
        // random-ticking test is not asked, unlike Minecraft, which asks the block.
        return owner.properties().isRandomlyTicking;
    }
}
