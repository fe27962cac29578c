// Stand-in for Minecraft's Level: only what calrobex calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * A world: block states by position (air where none was set), block entities made when a block
 * with one is placed, entities by id, game and day time, weather, border and one biome. The host
 * calls tick(), which ticks block entities that have a ticker and then entities.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final DimensionType dimensionType;
    private final DamageSources damageSources = new DamageSources();
    private final WorldBorder worldBorder = new WorldBorder();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private Holder<Biome> biome = Holder.direct(Biome.temperate());
    private long gameTime;
    private long dayTime;
    private float rainLevel;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, DimensionType dimensionType, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.dimensionType = dimensionType;
        this.isClientSide = isClientSide;
    }

    // ---- time, weather, world ----

    /** Host side: one game tick — block entity tickers, then every entity not removed. */
    public void tick() {
        // Day time advances on every tick here, while Minecraft advances it only when the
        // daylight-cycle game rule is on.
        gameTime++;
        dayTime++;
        for (BlockEntity entity : List.copyOf(blockEntities.values())) tickBlockEntity(entity);
        for (Entity entity : List.copyOf(entities.values())) {
            if (!entity.isRemoved()) entity.tickFromLevel();
            if (entity.isRemoved()) entities.remove(entity.getId(), entity);
        }
    }

    private <T extends BlockEntity> void tickBlockEntity(T entity) {
        if (entity.isRemoved() || !(entity.getBlockState().getBlock() instanceof EntityBlock block)) return;
        @SuppressWarnings("unchecked")
        BlockEntityTicker<T> ticker = block.getTicker(this, entity.getBlockState(), (net.minecraft.world.level.block.entity.BlockEntityType<T>) entity.getType());
        if (ticker != null) ticker.tick(this, entity.getBlockPos(), entity.getBlockState(), entity);
    }

    @Override public boolean isClientSide() { return isClientSide; }

    @Override public long getGameTime() { return gameTime; }

    /** Day runs from tick 0 to 12999 of each 24000-tick day, in a dimension with a sky. */
    public boolean isDay() {
        // Minecraft decides this from sky darkening, which rain and thunder also raise, but here
        // only the time of day counts.
        return dimensionType.hasSkyLight() && !dimensionType.hasFixedTime() && Math.floorMod(dayTime, 24000L) < 13000L;
    }

    public boolean isNight() {
        return dimensionType.hasSkyLight() && !dimensionType.hasFixedTime() && !isDay();
    }

    /**
     * Nothing here assigns rainLevel, so this stays false, unlike Minecraft, where the weather
     * changes it.
     */
    public boolean isRaining() { return rainLevel > 0.2F; }

    @Override public RandomSource getRandom() { return random; }

    public ResourceKey<Level> dimension() { return dimension; }

    public DimensionType dimensionType() { return dimensionType; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public DamageSources damageSources() { return damageSources; }

    public WorldBorder getWorldBorder() { return worldBorder; }

    @Override public MinecraftServer getServer() { return null; }

    @Override public int getMinBuildHeight() { return dimensionType.minY(); }

    @Override public int getMaxBuildHeight() { return dimensionType.minY() + dimensionType.height(); }

    public int getHeight() { return dimensionType.height(); }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
    }

    /** Every chunk of the stand-in world is loaded. */
    public boolean hasChunkAt(BlockPos pos) { return true; }

    public boolean mayInteract(Player player, BlockPos pos) { return true; }

    /**
     * Every position gives the same temperate biome, because nothing replaces the default, while
     * in Minecraft the biome depends on the position.
     */
    public Holder<Biome> getBiome(BlockPos pos) { return biome; }

    // ---- blocks ----

    @Override public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        // Positions outside the build height give plain air here, while Minecraft gives void air
        // there.
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    /**
     * Sets the state: the old state hears onRemove, the new one onPlace; a block entity is kept
     * while the block stays the same, removed when it changes, and made for a new entity block.
     */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored and neighbours get no neighbour or shape updates, which Minecraft
        // sends according to those flags.
        if (isOutsideBuildHeight(pos)) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        pos = pos.immutable();
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
        boolean sameBlock = old.is(state.getBlock());
        if (!isClientSide) old.onRemove(this, pos, state, false);
        BlockEntity existing = blockEntities.get(pos);
        if (existing != null && (!sameBlock || !state.hasBlockEntity() || !existing.getType().isValid(state))) removeBlockEntity(pos);
        if (!isClientSide) state.onPlace(this, pos, old, false);
        if (state.hasBlockEntity()) {
            BlockEntity kept = blockEntities.get(pos);
            if (kept != null) kept.setBlockState(state);
            else if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity made = entityBlock.newBlockEntity(pos, state);
                if (made != null) setBlockEntity(made);
            }
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean moving) {
        // This always leaves air and ignores moving, while Minecraft leaves the block's fluid in
        // place, such as the water of a waterlogged block.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Replaces the block with air, dropping its item when asked and it has one. */
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, net.minecraft.world.item.ItemStack.EMPTY);
        // This leaves air even where the block held a fluid and shows no break particles, unlike
        // Minecraft.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Redstone comparators are not part of the stand-in, so nothing listens for this. */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
    }

    /**
     * This does nothing here, while Minecraft marks the chunk at the position as needing to be
     * saved.
     */
    public void blockEntityChanged(BlockPos pos) {
    }

    @Override public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity entity) {
        BlockPos pos = entity.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) return;
        entity.setLevel(this);
        entity.clearRemoved();
        BlockEntity previous = blockEntities.put(pos, entity);
        if (previous != null && previous != entity) previous.setRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.setRemoved();
    }

    /** Host side: the block entities of the level. */
    public List<BlockEntity> blockEntities() {
        return List.copyOf(blockEntities.values());
    }

    /** The sky is open when no block above the position blocks it (non-air). */
    public boolean canSeeSky(BlockPos pos) {
        // Any non-air block above counts, glass included, while Minecraft asks whether sky light
        // reaches the position at full strength.
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            BlockPos at = entry.getKey();
            if (at.getX() == pos.getX() && at.getZ() == pos.getZ() && at.getY() > pos.getY() && !entry.getValue().isAir()) return false;
        }
        return dimensionType.hasSkyLight();
    }

    /** Sky light (15, darkened by 11 at night) where the sky is open, or the block's own light. */
    public int getMaxLocalRawBrightness(BlockPos pos) {
        // Sky light here is 15 by day and 4 by night with nothing in between, and light does not
        // spread from nearby blocks, while Minecraft darkens the sky gradually and spreads block
        // light.
        int sky = canSeeSky(pos) ? (isNight() ? 4 : 15) : 0;
        return Math.max(sky, getBlockState(pos).getLightEmission());
    }

    public boolean containsAnyLiquid(AABB box) {
        for (BlockPos pos : positionsIn(box)) if (!getFluidState(pos).isEmpty()) return true;
        return false;
    }

    /** No block with a collision shape in the box (entities do not block in the stand-in). */
    public boolean noCollision(Entity entity, AABB box) {
        // The world border is not checked either, which Minecraft does when an entity is given.
        return noCollision(box);
    }

    public boolean noCollision(AABB box) {
        // A block with any collision shape fills its whole cube here, so the empty top of a slab
        // still collides, while Minecraft tests the shape itself.
        for (BlockPos pos : positionsIn(box))
            if (!getBlockState(pos).getCollisionShape(this, pos).isEmpty() && box.intersects(new AABB(pos))) return false;
        return true;
    }

    private static Iterable<BlockPos> positionsIn(AABB box) {
        return BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(Math.nextDown(box.maxX), Math.nextDown(box.maxY), Math.nextDown(box.maxZ)));
    }

    /** Walks the ray in small steps; the first block (as a full cube) or fluid the context picks is hit. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo(), delta = to.subtract(from);
        double length = delta.length();
        int steps = Math.max(1, (int) Math.ceil(length / 0.05));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            BlockPos pos = BlockPos.containing(from.add(delta.scale((double) i / steps)));
            if (pos.equals(last)) continue;
            last = pos;
            BlockState state = getBlockState(pos);
            if (context.hitsBlock(state, this, pos) || context.hitsFluid(state.getFluidState())) {
                AABB box = new AABB(pos);
                if (box.contains(from)) return new BlockHitResult(from, Direction.getNearest(-delta.x, -delta.y, -delta.z), pos, true);
                var hit = box.clip(from, to);
                if (hit.isPresent()) return new BlockHitResult(hit.get(), face(box, hit.get()), pos, false);
            }
        }
        return BlockHitResult.miss(to, Direction.getNearest(delta.x, delta.y, delta.z), BlockPos.containing(to));
    }

    private static Direction face(AABB box, Vec3 point) {
        double[] gaps = {point.x - box.minX, box.maxX - point.x, point.y - box.minY, box.maxY - point.y, point.z - box.minZ, box.maxZ - point.z};
        Direction[] faces = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
        int best = 0;
        for (int i = 1; i < gaps.length; i++) if (Math.abs(gaps[i]) < Math.abs(gaps[best])) best = i;
        return faces[best];
    }

    // ---- entities ----

    /** Adds the entity unless an EntityJoinLevelEvent handler cancels it. */
    public boolean addFreshEntity(Entity entity) {
        // Unlike Minecraft, an entity that is already removed or already in the level is not
        // refused, and one with a used id replaces the earlier map entry.
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        return true;
    }

    public Entity getEntity(int id) {
        Entity entity = entities.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    /** Host side: every entity in the level that is not removed. */
    public List<Entity> getAllEntities() {
        return entities.values().stream().filter(entity -> !entity.isRemoved()).toList();
    }

    public List<? extends Player> players() {
        return entities.values().stream().filter(entity -> entity instanceof Player && !entity.isRemoved()).map(entity -> (Player) entity).toList();
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        // Spectators are included here, while Minecraft's two-argument form leaves them out.
        return getEntities(except, box, entity -> true);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities.values())
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(entity)) found.add(entity);
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        // Spectators are included here, while Minecraft's form without a filter leaves them out.
        return getEntitiesOfClass(type, box, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values())
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity)))
                found.add(type.cast(entity));
        return found;
    }

    // ---- effects ----

    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, null, null, x, y, z, radius, false, interaction);
    }

    public Explosion explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        return explode(source, null, null, x, y, z, radius, fire, interaction);
    }

    public Explosion explode(Entity source, DamageSource damage, ExplosionDamageCalculator calculator, Vec3 at, float radius, boolean fire, ExplosionInteraction interaction) {
        return explode(source, damage, calculator, at.x, at.y, at.z, radius, fire, interaction);
    }

    public Explosion explode(Entity source, DamageSource damage, ExplosionDamageCalculator calculator, double x, double y, double z,
                             float radius, boolean fire, ExplosionInteraction interaction) {
        // Every interaction except NONE destroys blocks here, while Minecraft chooses by game
        // rules such as mob griefing.
        Explosion explosion = new Explosion(this, source, damage, calculator, x, y, z, radius, fire,
                interaction == ExplosionInteraction.NONE ? Explosion.BlockInteraction.KEEP : Explosion.BlockInteraction.DESTROY);
        if (!isClientSide) {
            explosion.explode();
            explosion.finalizeExplosion();
        }
        return explosion;
    }

    /** Sound is not part of the stand-in. */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
    }

    /** Level events are client particles and sounds, which the stand-in does not render. */
    public void levelEvent(int type, BlockPos pos, int data) {
    }

    public void levelEvent(Player except, int type, BlockPos pos, int data) {
    }

    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT,
        TRIGGER
    }
}
