/*
 * Applies combat, movement and harvesting behaviour for modular tool items by reacting to NeoForge
 * events on the server. swing() stamps each player attack with its game tick and charge, and
 * fresh() reads that stamp so the stronger effects need a full, current swing. Warpick and
 * crowbill hits and buckler parries leave markers (OPENINGS, and a riposte deadline in persistent
 * data) that incoming() uses up on the owner's next fresh hit. Flanged mace hits add BLEEDS
 * entries that bleeding() drains once per second. The static maps are weak-keyed by entity and
 * cleared when the server stops.
 */
package dev.calrobex.effects;

import dev.calrobex.parts.PartDurability;
import dev.calrobex.parts.PartStats;
import dev.calrobex.parts.PartStyles;
import dev.calrobex.parts.ToolItem;
import dev.calrobex.parts.VisualParts;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "calrobex")
public final class ArsenalEffects {
    /**
     * Game tick of a player's latest attack and its attack-strength scale at that moment, from 0
     * to 1.
     */
    private record Swing(long tick, float strength) {}
    /**
     * Marks a target as exposed to one attacker, identified by UUID, up to and including the given
     * game tick.
     */
    private record Opening(UUID owner, long until) {}
    /**
     * The until value is an absolute game time, not a duration.
     */
    private record Bleed(long until, float damage) {}
    /**
     * Weak keys mean an entry does not keep a removed entity in memory; entries also leave when
     * bleeding() sees death, expiry or water.
     */
    private static final Map<LivingEntity, Bleed> BLEEDS = new WeakHashMap<>();
    // Synchronized: in single player the attack event also fires on the client thread.
    private static final Map<LivingEntity, Swing> SWINGS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Holds at most one opening per target, so a later warpick or crowbill hit replaces the owner
     * and the deadline.
     */
    private static final Map<LivingEntity, Opening> OPENINGS = new WeakHashMap<>();
    // Set while this class breaks extra blocks itself, so those breaks don't trigger another spread
    private static final ThreadLocal<Boolean> HARVESTING = ThreadLocal.withInitial(() -> false);
    private ArsenalEffects() {}
    /**
     * Returns the part of the visual shape name before the first underscore, or the whole name
     * when it has none; every head check below compares against this.
     */
    public static String head(ItemStack stack) { return VisualParts.shape(stack.getItem()).split("_")[0]; }
    /**
     * Non-players always pass. A player passes only if swing() recorded an attack at most one tick
     * ago with strength at least 0.9, so a swing at tick 100 counts for damage handled at ticks
     * 100 and 101 but not 102.
     */
    public static boolean fresh(LivingEntity actor) {
        if (!(actor instanceof Player)) return true;
        Swing swing = SWINGS.get(actor); return swing != null && actor.level().getGameTime() - swing.tick() <= 1 && swing.strength() >= 0.9;
    }
    /**
     * Rejects self-hits, dead or spectating targets, allies, and player-versus-player hits that
     * the source player may not deal.
     */
    private static boolean allowed(LivingEntity actor, LivingEntity target) {
        return actor != target && target.isAlive() && !target.isSpectator() && !actor.isAlliedTo(target)
            && (!(actor instanceof Player source) || !(target instanceof Player victim) || source.canHarmPlayer(victim));
    }
    /**
     * Highest priority stores the stamp before other handlers of the attack run, so the damage
     * events that follow can read it through fresh().
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST) public static void swing(AttackEntityEvent event) { SWINGS.put(event.getEntity(), new Swing(event.getEntity().level().getGameTime(), event.getEntity().getAttackStrengthScale(0.0F))); }
    @SubscribeEvent
    public static void incoming(LivingIncomingDamageEvent event) {
        // Only server-side damage with a living direct cause is adjusted; for a projectile the
        // direct entity is the projectile itself, so ranged hits skip everything here.
        if (event.isCanceled() || event.getEntity().level().isClientSide || !(event.getSource().getDirectEntity() instanceof LivingEntity actor)) return;
        LivingEntity target = event.getEntity(); ItemStack weapon = actor.getMainHandItem();
        if (weapon.getItem() instanceof ToolItem && allowed(actor, target)) {
            head(weapon);
            MagicScaling.factor(MagicScaling.emission(weapon));
            if (VisualParts.kind(weapon.getItem()).equals("spear")) {
                // Spear damage scales with spacing: under 1.6 blocks gives 0.7, over 2.6 gives
                // 1.25, between gives 1.0. Closing speed is the target's velocity relative to the
                // actor, taken toward the actor and floored at zero, and adds up to 0.35. At
                // distance 2.0 with closing 0.25 the factor is 1.0 + 0.2 = 1.2, so 8 damage
                // becomes 9.6.
                double distance = actor.distanceTo(target), spacing = distance < 1.6 ? 0.7 : distance > 2.6 ? 1.25 : 1.0;
                double closing = Math.max(0.0, target.getDeltaMovement().subtract(actor.getDeltaMovement()).dot(actor.position().subtract(target.position()).normalize()));
                event.setAmount((float)(event.getAmount() * (spacing + Math.min(0.35, closing * 0.8))));
                if (actor.isInWater() && TagTraits.has(weapon, "aquatic")) event.setAmount(event.getAmount() * 1.15F);
            }
            // This 15% loss comes after the spear multipliers, so it compounds with them.
            if (actor.isInWaterOrRain() && TagTraits.has(weapon, "water_sensitive") && !TagTraits.has(weapon, "weatherproof") && !TagTraits.has(weapon, "sticky")) event.setAmount(event.getAmount() * 0.85F);
            Opening opening = OPENINGS.get(target);
            // An opening set by hit() helps only its owner, only until its deadline and only on a
            // fresh swing; on success it is used up and the armor reduction drops to 65% of its
            // value.
            if (opening != null && opening.until() >= target.level().getGameTime() && opening.owner().equals(actor.getUUID()) && fresh(actor)) {
                event.addReductionModifier(DamageContainer.Reduction.ARMOR, (container, reduction) -> reduction * 0.65F); OPENINGS.remove(target);
            }
            // block() writes this deadline after a buckler parry; the next fresh hit before it
            // passes deals 30% more and clears it.
            if (actor.getPersistentData().getLong("calrobex:riposte") > actor.level().getGameTime() && fresh(actor)) {
                event.setAmount(event.getAmount() * 1.30F); actor.getPersistentData().remove("calrobex:riposte");
            }
        }
        // Bracing is checked for any living attacker, whatever it holds: a crouching, grounded
        // spear holder facing the attacker (dot above 0.5) takes 60% with braced or 80% otherwise,
        // at most once per 20-tick cooldown, pushes the attacker away and wears the spear by one.
        ItemStack defense = target.getMainHandItem();
        if (VisualParts.kind(defense.getItem()).equals("spear") && target.isShiftKeyDown() && target.onGround() && target.getLookAngle().dot(actor.position().subtract(target.position()).normalize()) > 0.5 && AbilitySynergies.ready(target, "spear_brace", 20)) {
            event.setAmount(event.getAmount() * (TagTraits.has(defense, "braced") ? 0.60F : 0.80F)); actor.knockback(0.6, target.getX() - actor.getX(), target.getZ() - actor.getZ()); defense.hurtAndBreak(1, target, EquipmentSlot.MAINHAND);
        }
    }
    @SubscribeEvent
    public static void hit(LivingDamageEvent.Post event) {
        // Runs once damage is final; zero damage, the client side or a non-living direct cause
        // does nothing.
        if (event.getNewDamage() <= 0 || !(event.getEntity().level() instanceof ServerLevel level) || !(event.getSource().getDirectEntity() instanceof LivingEntity actor)) return;
        ItemStack weapon = actor.getMainHandItem(); if (!(weapon.getItem() instanceof ToolItem) || !fresh(actor) || !allowed(actor, event.getEntity())) return;
        LivingEntity target = event.getEntity(); String head = head(weapon); double power = MagicScaling.factor(MagicScaling.emission(weapon));
        // One shared 8-tick cooldown gates every on-hit effect below, so a second qualifying hit
        // inside it applies none of them.
        if (!AbilitySynergies.ready(actor, "arsenal_strike", 8)) return;
        if (head.equals("macehead")) { target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, (int)(40 * power), 1)); target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 1)); if (actor.onGround() && AbilitySynergies.ready(actor, "maul_wave", 40)) {
            // Wave radius grows with the square root of the converted mass and is clamped to 1..3
            // blocks; mass 100 gives 1 + 10 × 0.1 = 2.
            int count=0; double radius=Math.clamp(1+Math.sqrt(PartStats.data(weapon).getCompound("converted").getDouble("mass"))*0.1,1,3);
            // Only the first six entities that are allowed, grounded and visible are affected,
            // because count rises only after the other checks pass; knockback pushes each away
            // from the actor.
            for (LivingEntity other : level.getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(radius,0.5,radius))) if (allowed(actor,other)&&other.onGround()&&actor.hasLineOfSight(other)&&++count<=6){
                other.knockback(0.35*power,actor.getX()-other.getX(),actor.getZ()-other.getZ());
                // Frozen ticks rise by 40 per wave and are capped at 300.
                if (TagTraits.contact(weapon,"chilling")) other.setTicksFrozen(Math.min(300,other.getTicksFrozen()+40));
                if (TagTraits.contact(weapon,"heated")) other.igniteForSeconds((float)power);
            }
            level.sendParticles(ParticleTypes.CLOUD,target.getX(),target.getY()+0.1,target.getZ(),10,radius*0.3,0.1,radius*0.3,0.03);
        }}
        // The bleed lasts 45 × power ticks and deals 0.6 × power per pulse, capped at 2; power 1.5
        // gives about 67 ticks at 0.9. A new hit replaces an earlier bleed instead of stacking.
        if (head.equals("flangedmacehead")) { BLEEDS.put(target,new Bleed(level.getGameTime()+(long)(45*power),(float)Math.min(2.0,0.6*power))); if (TagTraits.contact(weapon,"thorny")||TagTraits.has(weapon,"webbed")) target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,(int)(50*power),1)); }
        if (VisualParts.kind(weapon.getItem()).equals("spear")) {
            if ((head.equals("barbedarrowhead")||TagTraits.contact(weapon,"sticky")||TagTraits.has(weapon,"webbed"))) target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,(int)(40*power),1));
            if (head.equals("bluntarrowhead")) target.knockback(0.5,actor.getX()-target.getX(),actor.getZ()-target.getZ());
        }
        // Exposes the target for 60 × power ticks; incoming() consumes it on this actor's next
        // fresh hit.
        if (head.equals("warpickhead")||head.equals("crowbillhead")) OPENINGS.put(target,new Opening(actor.getUUID(),level.getGameTime()+(long)(60*power)));
        // A player target is also sent its new motion, since a server-side velocity change is not
        // otherwise applied on a player's client.
        if (head.equals("crowbillhead")){Vec3 pull=actor.position().subtract(target.position()).normalize().scale(0.25);target.setDeltaMovement(target.getDeltaMovement().add(pull));target.hasImpulse=true;if(target instanceof ServerPlayer p)p.connection.send(new ClientboundSetEntityMotionPacket(p));}
        // Heals only when this hit left the target at zero health, by at most 2.
        if ((head.equals("sicklehead")||head.equals("scythehead")) && TagTraits.has(weapon,"regrowth") && target.getHealth()<=0) actor.heal((float)Math.min(2.0,power));
        if (TagTraits.has(weapon,"streamlined")) actor.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED,30,0,true,false));
    }
    @SubscribeEvent
    public static void block(LivingShieldBlockEvent event) {
        // Only blocks that succeed on the server count.
        if (!event.getBlocked() || !(event.getEntity().level() instanceof ServerLevel level)) return;
        LivingEntity actor=event.getEntity(); ItemStack shield=actor.getUseItem(); if (!VisualParts.shape(shield.getItem()).equals("buckler")) return;
        // A parry needs the buckler raised for 5 to 11 ticks, or 5 to 14 when streamlined, plus a
        // free 15-tick cooldown; a block at tick 12 without streamlined stays ordinary.
        int elapsed=actor.getTicksUsingItem(), window=TagTraits.has(shield,"streamlined")?14:11;
        if (elapsed<5||elapsed>window||!AbilitySynergies.ready(actor,"buckler_parry",15)) return;
        // The riposte deadline is 40 ticks ahead and is set even when the blocked source is
        // neither a projectile nor a valid living attacker.
        actor.getPersistentData().putLong("calrobex:riposte",level.getGameTime()+40L); double power=MagicScaling.factor(MagicScaling.emission(shield));
        Entity source=event.getDamageSource().getDirectEntity();
        // Reflected projectiles follow the blocker's look at their incoming speed, or 0.6 if that
        // is slower.
        if(source instanceof Projectile projectile)EquipmentEffects.reflect(projectile,actor,actor.getLookAngle().scale(Math.max(0.6,projectile.getDeltaMovement().length())));
        if(source instanceof LivingEntity attacker&&allowed(actor,attacker)){attacker.addEffect(new MobEffectInstance(MobEffects.WEAKNESS,(int)(30*power),0));if(TagTraits.has(shield,"webbed")||TagTraits.has(shield,"sticky"))attacker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,(int)(30*power),1));if(TagTraits.has(shield,"sparking"))attacker.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN,30,1));}
        level.playSound(null,actor.blockPosition(),SoundEvents.ANVIL_LAND,actor.getSoundSource(),0.3F,1.8F);
    }
    @SubscribeEvent(priority=EventPriority.HIGH) public static void maneuver(PlayerInteractEvent.RightClickItem event) {
        if(event.isCanceled()||!event.getEntity().isShiftKeyDown()||event.getItemStack().has(DataComponents.FOOD))return;
        ItemStack stack=event.getItemStack(); if(!VisualParts.kind(stack.getItem()).equals("spear")||(!TagTraits.has(stack,"elastic")&&!TagTraits.has(stack,"aquatic")))return;
        // Vaulting needs the ground, except that aquatic spears may also vault while in water.
        Player player=event.getEntity(); if(!player.onGround()&&(!player.isInWater()||!TagTraits.has(stack,"aquatic")))return;
        // Velocity changes only on the server and behind a 60-tick cooldown: push is 0.45 + 0.08 ×
        // power along the flattened look, and lift is 0.45, or 0.2 in water.
        if(!player.level().isClientSide&&AbilitySynergies.ready(player,"spear_vault",60)){double power=MagicScaling.factor(MagicScaling.emission(stack));Vec3 direction=player.getLookAngle().multiply(1,0,1).normalize();
            player.setDeltaMovement(player.getDeltaMovement().add(direction.scale(0.45+power*0.08)).add(0,player.isInWater()?0.2:0.45,0));player.hasImpulse=true;
            if(player instanceof ServerPlayer server)server.connection.send(new ClientboundSetEntityMotionPacket(server));stack.hurtAndBreak(2,player,event.getHand()==InteractionHand.MAIN_HAND?EquipmentSlot.MAINHAND:EquipmentSlot.OFFHAND);}
        // The event is canceled on both sides whenever the spear qualifies, even during cooldown,
        // so the item's normal use never runs on such a click.
        event.setCancellationResult(InteractionResult.SUCCESS); event.setCanceled(true);
    }
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void harvest(BlockEvent.BreakEvent event) {
        // Lowest priority lets other handlers cancel the break first; the HARVESTING check stops
        // the destroyBlock calls below from re-entering here.
        if(HARVESTING.get()||event.isCanceled()||!(event.getPlayer() instanceof ServerPlayer player))return; ItemStack weapon=player.getMainHandItem(); if(!(weapon.getItem() instanceof ToolItem))return;
        String head=head(weapon); boolean sickle=head.equals("sicklehead")||head.equals("scythehead")||PartStyles.synergies(PartDurability.parts(weapon)).contains("thresher"), pick=head.equals("warpickhead")||head.equals("crowbillhead");
        // Mature crops spread to the 3×3 ring, or 5×5 for scythe heads; a thresher synergy on
        // other heads uses radius 1. Each neighbour must be loaded, interactable and mature, the
        // weapon must stay in hand and unbroken, and the loop returns after 16 extra breaks, with
        // finally still clearing the flag.
        if(sickle&&!player.isShiftKeyDown()&&event.getState().getBlock() instanceof CropBlock crop&&crop.isMaxAge(event.getState())){int radius=head.equals("scythehead")?2:1,count=0;HARVESTING.set(true);try{for(int x=-radius;x<=radius;x++)for(int z=-radius;z<=radius;z++)if((x!=0||z!=0)&&player.getMainHandItem()==weapon&&!weapon.isEmpty()){BlockPos position=event.getPos().offset(x,0,z);if(player.serverLevel().hasChunkAt(position)&&player.serverLevel().mayInteract(player,position)){BlockState state=player.serverLevel().getBlockState(position);if(state.getBlock() instanceof CropBlock neighbor&&neighbor.isMaxAge(state)&&player.gameMode.destroyBlock(position)&&++count>=16)return;}}}finally{HARVESTING.set(false);}}
        if(pick&&player.isShiftKeyDown()&&(TagTraits.has(weapon,"conductive")||TagTraits.has(weapon,"magnetic"))){TagKey<Block> oreTag=TagKey.create(Registries.BLOCK,ResourceLocation.parse("c:ores"));if(!event.getState().is(oreTag))return;ArrayDeque<BlockPos> queue=new ArrayDeque<>();HashSet<BlockPos> seen=new HashSet<>();queue.add(event.getPos());int limit=head.equals("crowbillhead")?8:4,mined=0;HARVESTING.set(true);
            // Breadth-first over the six face neighbours, skipping the block the event is already
            // breaking. Only same-type blocks that drop with this tool, within 6 blocks (squared
            // distance 36) and actually destroyed are queued, so the spread follows the mined
            // vein. It stops after 4 extra blocks, 8 for crowbills, or 64 examined positions.
            try{while(!queue.isEmpty()&&seen.size()<64&&mined<limit&&player.getMainHandItem()==weapon&&!weapon.isEmpty()){BlockPos position=queue.remove();for(Direction direction:Direction.values()){BlockPos next=position.relative(direction);if(next.equals(event.getPos())||!seen.add(next)||player.distanceToSqr(Vec3.atCenterOf(next))>36||!player.serverLevel().hasChunkAt(next))continue;BlockState state=player.serverLevel().getBlockState(next);if(state.is(event.getState().getBlock())&&weapon.isCorrectToolForDrops(state)&&player.serverLevel().mayInteract(player,next)&&player.gameMode.destroyBlock(next)){queue.add(next);if(++mined>=limit)break;}}}}finally{HARVESTING.set(false);}}
    }
    @SubscribeEvent public static void bleeding(EntityTickEvent.Post event) {
        if(!(event.getEntity() instanceof LivingEntity actor)||!(actor.level() instanceof ServerLevel level))return; Bleed bleed=BLEEDS.get(actor); if(bleed==null)return;
        // Dead or expired entries go first; pulses fall on multiples of 20 of the entity's own
        // tick count, so the first can come up to 19 ticks after the hit, and water removes the
        // bleed instead.
        if(!actor.isAlive()||level.getGameTime()>bleed.until()){BLEEDS.remove(actor);return;} if(actor.tickCount%20!=0)return; if(actor.isInWater()){BLEEDS.remove(actor);return;}
        actor.hurt(level.damageSources().generic(),bleed.damage()); level.sendParticles(ParticleTypes.DAMAGE_INDICATOR,actor.getX(),actor.getY()+actor.getBbHeight()*0.7,actor.getZ(),1,0.2,0.1,0.2,0.02);
    }
    @SubscribeEvent public static void sunlight(EntityTickEvent.Post event) {
        // Runs every 200 ticks of the entity's own age, in daytime, under open sky and not during
        // its hurt animation.
        if(!(event.getEntity() instanceof LivingEntity actor)||!(actor.level() instanceof ServerLevel level)||actor.tickCount%200!=0||!level.isDay()||!level.canSeeSky(actor.blockPosition())||actor.hurtTime>0)return;
        // Each sunfed tool is repaired by power rounded up, so power 1.2 restores 2; part-based
        // durability goes through PartDurability, otherwise damage drops directly and is floored
        // at 0.
        for(EquipmentSlot slot : EquipmentSlot.values()){ItemStack gear=actor.getItemBySlot(slot);if(gear.getItem() instanceof ToolItem&&TagTraits.has(gear,"sunfed")&&gear.isDamageableItem()){int amount=(int)Math.ceil(MagicScaling.factor(MagicScaling.emission(gear)));if(PartDurability.supported(gear))PartDurability.repair(gear,amount);else gear.setDamageValue(Math.max(0,gear.getDamageValue()-amount));}}
    }
    /**
     * The maps are static, so clearing them keeps entries from carrying into a later server in the
     * same process.
     */
    @SubscribeEvent public static void stopped(ServerStoppedEvent event){BLEEDS.clear();SWINGS.clear();OPENINGS.clear();}
}
