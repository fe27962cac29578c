/*
 * Turns pairs of gear flags into named combo effects and applies them on hits, shield blocks and
 * explosions. Flags are collected from an item's part properties, from worn material armor or
 * elytra, and from a material shield held while blocking; a rule matches when both of its flags
 * are present. explode, strike and block apply the matched effects in the server level, with
 * per-entity cooldowns kept in persistent data by ready. A thread-local flag makes nested strike
 * calls, such as those set off by strike's own damage, return at once.
 */
package dev.calrobex.effects;

import dev.calrobex.parts.PartStats;
import dev.calrobex.parts.VisualParts;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.EventHooks;

public final class AbilitySynergies {
    /**
     * A rule fires when both first and second are among the flags; roles only affect which item
     * kinds or shapes list it in descriptions, never whether has matches.
     */
    public record Rule(String id, String first, String second, Set<String> roles) {}
    /**
     * Order here sets the order of descriptions output. pin and catch share the thorny and sticky
     * pair, so any stack with both flags matches both ids.
     */
    public static final List<Rule> RULES = List.of(
            new Rule("fireblast", "explosive", "incendiary", Set.of("hit")),
            new Rule("frostblast", "explosive", "freezing", Set.of("hit")),
            new Rule("poisonblast", "explosive", "venomous", Set.of("hit")),
            new Rule("scrapblast", "explosive", "magnetic", Set.of("hit")),
            new Rule("steam", "incendiary", "freezing", Set.of("hit")),
            new Rule("arc", "sparking", "energizing", Set.of("hit", "shield")),
            new Rule("pin", "thorny", "sticky", Set.of("hit")),
            new Rule("shatter", "freezing", "shattering", Set.of("hit")),
            new Rule("sunmark", "silvered", "revealing", Set.of("hit", "shield")),
            new Rule("lifebloom", "regrowth", "healing", Set.of("armor", "shield")),
            new Rule("detox", "antidote", "healing", Set.of("armor", "shield")),
            new Rule("capacitor", "warding", "sparking", Set.of("armor", "shield")),
            new Rule("deflect", "braced", "projectile_guard", Set.of("shield")),
            new Rule("coldcurrent", "aquatic", "freezing", Set.of("armor", "shield")),
            new Rule("springstep", "bouncy", "windborne", Set.of("boots")),
            new Rule("blastjump", "blastproof", "bouncy", Set.of("boots")),
            new Rule("rootspread", "fertile", "regrowth", Set.of("hoe", "mattock")),
            new Rule("irrigate", "fertile", "aquatic", Set.of("hoe", "mattock")),
            new Rule("catch", "thorny", "sticky", Set.of("shield")),
            new Rule("gaze", "warding", "revealing", Set.of("helmet")),
            new Rule("wraithstep", "soul_stride", "windborne", Set.of("boots")),
            new Rule("flare", "luminous", "revealing", Set.of("arrow")),
            new Rule("prismward", "crystalline", "sparking", Set.of("shield")));
    /**
     * Per-thread reentry guard for strike; it is true only while a strike call is running on that
     * thread.
     */
    private static final ThreadLocal<Boolean> ACTIVE = ThreadLocal.withInitial(() -> false);
    private AbilitySynergies() {}

    /**
     * Returns a new mutable insertion-ordered set, which explode and block extend. heated also
     * counts as incendiary and chilling as freezing, so explosive plus heated already matches
     * fireblast.
     */
    public static Set<String> flags(ItemStack stack) {
        var out = new LinkedHashSet<>(PartStats.properties(stack).flags());
        if (out.contains("heated")) out.add("incendiary");
        if (out.contains("chilling")) out.add("freezing");
        return out;
    }

    /**
     * Union of flags from armor slots holding material armor or elytra, plus the in-use material
     * shield only while blocking; empty when none qualify.
     */
    public static Set<String> armorFlags(LivingEntity actor) {
        LinkedHashSet<String> out = new LinkedHashSet<>();
        for (ItemStack piece : actor.getArmorSlots()) if (piece.getItem() instanceof VisualParts.MaterialArmor || piece.getItem() instanceof VisualParts.MaterialElytra) out.addAll(flags(piece));
        if (actor.isBlocking() && actor.getUseItem().getItem() instanceof VisualParts.MaterialShield) out.addAll(flags(actor.getUseItem()));
        return out;
    }

    /**
     * Checks by id, so an unknown id gives false. Both flags of the named rule must be present.
     */
    public static boolean has(Set<String> flags, String id) {
        return RULES.stream().anyMatch(r -> r.id().equals(id) && flags.contains(r.first()) && flags.contains(r.second()));
    }

    public static List<String> descriptions(ItemStack stack) { return descriptions(stack, flags(stack)); }
    /**
     * A part stack lists every matched rule. Other stacks need their kind or shape in the rule's
     * roles, or a hit rule with a kind other than armor, bow or part. For example, a stack of kind
     * armor with sparking and energizing lists arc only if its shape is shield.
     */
    public static List<String> descriptions(ItemStack stack, Set<String> flags) {
        String kind = VisualParts.kind(stack.getItem()); String shape = VisualParts.shape(stack.getItem());
        List<String> out = new java.util.ArrayList<>();
        for (Rule r : RULES) if (has(flags, r.id()) && (kind.equals("part") || r.roles().contains(kind) || r.roles().contains(shape) || r.roles().contains("hit") && !Set.of("armor", "bow", "part").contains(kind))) out.add(r.id());
        return out;
    }

    /**
     * Check-and-set cooldown: a per-id key stores the game time it expires. At tick 100 with 40
     * ticks it stores 140, returns false until tick 140, then true again. A true result re-arms
     * it, so callers test it last; a null actor always gets false.
     */
    public static boolean ready(LivingEntity actor, String id, int ticks) {
        if (actor == null) return false;
        CompoundTag data = actor.getPersistentData(); String key = "calrobex:combo_" + id; long now = actor.level().getGameTime();
        if (data.contains(key) && data.getLong(key) > now) return false;
        data.putLong(key, now + ticks); return true;
    }

    /**
     * Excludes the actor itself, dead entities, spectators and allies, and players a source player
     * may not harm. With a null actor only the alive and spectator checks apply.
     */
    private static boolean enemy(LivingEntity actor, LivingEntity other) {
        return other != actor && other.isAlive() && !other.isSpectator()
                && (actor == null || !actor.isAlliedTo(other))
                && (!(actor instanceof Player source) || !(other instanceof Player player) || source.canHarmPlayer(player));
    }

    /**
     * Box query first, then a strict sphere test, so an entity at exactly radius is left out.
     */
    private static List<LivingEntity> nearby(ServerLevel level, LivingEntity actor, Vec3 at, double radius) {
        return level.getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(radius), e -> enemy(actor, e) && e.distanceToSqr(at) < radius * radius);
    }

    /**
     * Unlike nearby, the entity pass has no enemy filter, so the actor and allies within radius
     * also burn for 6 seconds.
     */
    public static void ignite(ServerLevel level, Vec3 at, double radius, LivingEntity actor) {
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(at,at).inflate(radius), e -> e.isAlive() && e.distanceToSqr(at) < radius * radius)) e.igniteForSeconds(6);
        int r = (int) Math.ceil(radius); BlockPos center = BlockPos.containing(at);
        for (int x=-r; x<=r; x++) for (int y=-r; y<=r; y++) for (int z=-r; z<=r; z++) {
            BlockPos pos = center.offset(x,y,z);
            // Only within the sphere, loaded chunks and the world border; each placement
            // goes through NeoForge's block place event.
            if (pos.distSqr(center) <= radius * radius && level.hasChunkAt(pos) && level.getWorldBorder().isWithinBounds(pos)
                    && level.isEmptyBlock(pos)) {
                // Fire is placed only where it could survive; a cancelled place event leaves the
                // block unchanged.
                BlockState state = Blocks.FIRE.defaultBlockState();
                if (state.canSurvive(level, pos)) {
                    BlockSnapshot snapshot = BlockSnapshot.create(level.dimension(), level, pos);
                    if (!EventHooks.onBlockPlace(actor, snapshot, Direction.UP)) level.setBlock(pos, state, Block.UPDATE_ALL);
                }
            }
        }
    }

    /**
     * Flags come from the active stack, plus the firing weapon when the host is an arrow, plus the
     * actor's armor for armor-hit or passive triggers. Radius is power times the square root of
     * weight, clamped to 0.1 through 6: power 2 with weight 0.25 gives 1, power 3 with weight 4
     * gives 6. A host is passed as the explosion source only if it is a projectile. The add-ons
     * then run in order against that same radius.
     */
    public static void explode(BehaviorEvents.Context context, BehaviorAnalysis.Effect effect, double weight) {
        ItemStack stack = GearEffects.active(context); Set<String> flags = flags(stack);
        if (context.host() instanceof AbstractArrow arrow && arrow.getWeaponItem() != null) flags.addAll(flags(arrow.getWeaponItem()));
        if (context.actor() != null && (context.trigger() == BehaviorEvents.Trigger.ARMOR_HIT || context.trigger() == BehaviorEvents.Trigger.PASSIVE)) flags.addAll(armorFlags(context.actor()));
        // Explosion radius is capped at 6 blocks.
        double radius = Math.clamp(effect.power() * Math.sqrt(weight), 0.1, 6.0);
        context.level().explode(context.host() instanceof Projectile ? context.host() : null, context.position().x, context.position().y, context.position().z, (float) radius, Level.ExplosionInteraction.TNT);
        if (has(flags, "fireblast")) ignite(context.level(), context.position(), radius, context.actor());
        // Freeze ticks grow by 100 times the square root of weight, capped at 300; weight 4 adds
        // 200. Slowness is level II (amplifier 1) for 80 times the square root of weight ticks.
        if (has(flags, "frostblast")) for (LivingEntity e : nearby(context.level(), context.actor(), context.position(), radius)) { e.setTicksFrozen(Math.min(300, e.getTicksFrozen() + (int)(100 * Math.sqrt(weight)))); e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, (int)(80*Math.sqrt(weight)), 1)); }
        if (has(flags, "poisonblast")) cloud(context.level(), context.position(), radius, MobEffects.POISON, (int)(80*Math.sqrt(weight)), context.actor());
        // Items within radius plus 2 are pulled toward the blast point at 0.45 blocks per tick,
        // whoever owns them.
        if (has(flags, "scrapblast")) for (ItemEntity item : context.level().getEntitiesOfClass(ItemEntity.class, new AABB(context.position(),context.position()).inflate(radius + 2))) item.setDeltaMovement(context.position().subtract(item.position()).normalize().scale(.45));
    }

    /**
     * Cloud radius is clamped to 0.5 through 4. It lasts 60 ticks, applies with no wait, and gives
     * the effect at amplifier 0.
     */
    private static void cloud(ServerLevel level, Vec3 at, double radius, Holder<MobEffect> effect, int duration, LivingEntity owner) {
        AreaEffectCloud cloud = new AreaEffectCloud(level, at.x, at.y, at.z); cloud.setOwner(owner); cloud.setRadius((float)Math.clamp(radius, .5, 4)); cloud.setDuration(60); cloud.setWaitTime(0); cloud.addEffect(new MobEffectInstance(effect,duration,0)); level.addFreshEntity(cloud);
    }

    /**
     * Applies hit combos in a fixed order, each with its own per-actor cooldown except sunmark.
     * Arc radius is 2 plus power, plus 1 if the target is wet, capped at 6; power 2 on a wet
     * target gives 5. It hurts at most three others in line of sight, never the target. Shatter
     * needs at least 80 frozen ticks, spends 80 and deals twice power. Any stored magic on the
     * actor is removed and dealt in full to the target, whatever the flags.
     */
    public static void strike(ServerLevel level, LivingEntity actor, LivingEntity target, Vec3 at, Set<String> flags, double power) {
        // Set before any damage is dealt, so hurt calls that lead back here return at once; the
        // finally clears it even if an effect throws.
        if (ACTIVE.get()) return; ACTIVE.set(true);
        try {
            if (has(flags,"steam") && ready(actor,"steam",40)) cloud(level,at,1.5+power*.3,MobEffects.BLINDNESS,(int)(30*power),actor);
            if (has(flags,"arc") && ready(actor,"arc",30)) { int n=0; double r=Math.min(6,2+power+(target!=null&&target.isInWaterOrRain()?1:0)); for(LivingEntity e:nearby(level,actor,at,r)) if(e!=target&&(actor==null||actor.hasLineOfSight(e))) { e.hurt(level.damageSources().indirectMagic(actor,actor), (float)power); level.sendParticles(ParticleTypes.ELECTRIC_SPARK,e.getX(),e.getY()+1,e.getZ(),8,.3,.4,.3,.02); if(++n>=3) break; } }
            if (target != null && has(flags,"pin") && ready(actor,"pin",40)) target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,(int)(20*power),5));
            if (target != null && has(flags,"shatter") && target.getTicksFrozen() >= 80 && ready(actor,"shatter",30)) { target.setTicksFrozen(target.getTicksFrozen()-80); target.hurt(level.damageSources().magic(), (float)(2*power)); level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.ICE.defaultBlockState()),target.getX(),target.getY()+1,target.getZ(),15,.3,.5,.3,.05); }
            if (target != null && has(flags,"sunmark") && target.getType().is(EntityTypeTags.UNDEAD)) target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS,(int)(60*power),0));
            if (has(flags,"flare") && ready(actor,"flare",40)) for(LivingEntity e:nearby(level,actor,at,2+power)) e.addEffect(new MobEffectInstance(MobEffects.GLOWING,(int)(100*power),0));
            if (actor != null && target != null && actor.getPersistentData().getDouble("calrobex:stored_magic") > 0) { double stored=actor.getPersistentData().getDouble("calrobex:stored_magic"); actor.getPersistentData().remove("calrobex:stored_magic"); target.hurt(level.damageSources().indirectMagic(actor,actor), (float)stored); }
        } finally { ACTIVE.set(false); }
    }

    /**
     * armorFlags already adds the shield while blocking; adding the use item's flags as well
     * covers it either way. Power comes from the shield's magic emission.
     */
    public static void block(LivingEntity wearer, DamageSource source) {
        ItemStack shield = wearer.getUseItem(); Set<String> flags = armorFlags(wearer); flags.addAll(flags(shield)); double power = MagicScaling.factor(MagicScaling.emission(shield));
        if (!(wearer.level() instanceof ServerLevel level)) return;
        // The attacker becomes the strike target, centred on the wearer.
        if (source.getEntity() instanceof LivingEntity attacker) strike(level,wearer,attacker,wearer.position(),flags,power);
        // Catch applies only to arrows that allow pickup: it drops a single copy of the arrow's
        // pickup stack at the wearer and removes the arrow. Otherwise deflect sends a projectile
        // back with reversed velocity, and the reflected mark limits each projectile to one
        // deflection.
        if (source.getDirectEntity() instanceof AbstractArrow arrow && arrow.pickup == AbstractArrow.Pickup.ALLOWED && has(flags,"catch") && ready(wearer,"catch",10)) { ItemEntity item = new ItemEntity(level,wearer.getX(),wearer.getY()+.5,wearer.getZ(),arrow.getPickupItemStackOrigin().copyWithCount(1)); item.setDefaultPickUpDelay(); level.addFreshEntity(item); arrow.discard(); }
        else if (source.getDirectEntity() instanceof Projectile projectile && has(flags,"deflect") && !projectile.getPersistentData().getBoolean("calrobex:reflected")) { projectile.getPersistentData().putBoolean("calrobex:reflected",true); EquipmentEffects.reflect(projectile, wearer, projectile.getDeltaMovement().scale(-1)); }
        // Prismward reacts only to damage types in the witch-resistant tag, dealing twice power
        // back to a living attacker at most once per 30 ticks.
        if (has(flags,"prismward") && source.is(DamageTypeTags.WITCH_RESISTANT_TO) && source.getEntity() instanceof LivingEntity attacker && ready(wearer,"prismward",30)) attacker.hurt(level.damageSources().indirectMagic(wearer,wearer), (float)(2*power));
    }
}
