// Stand-in for Minecraft's DamageTypes: only what calrobex calls.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Vanilla damage type keys, with their types and the vanilla damage type tags (host side). */
public final class DamageTypes {
    /**
     * Both maps exist only in this stub: Minecraft loads damage types and their tags from data
     * packs into a registry, so the types and tag members here are fixed when the class loads.
     */
    static final Map<ResourceKey<DamageType>, DamageType> TYPES = new LinkedHashMap<>();
    static final Map<ResourceLocation, Set<ResourceKey<DamageType>>> TAGS = new HashMap<>();

    public static final ResourceKey<DamageType> GENERIC = create("generic", 0.0F);
    public static final ResourceKey<DamageType> IN_FIRE = create("inFire", "in_fire", 0.1F);
    public static final ResourceKey<DamageType> ON_FIRE = create("onFire", "on_fire", 0.0F);
    public static final ResourceKey<DamageType> LAVA = create("lava", 0.1F);
    public static final ResourceKey<DamageType> LIGHTNING_BOLT = create("lightningBolt", "lightning_bolt", 0.1F);
    public static final ResourceKey<DamageType> DROWN = create("drown", 0.0F);
    public static final ResourceKey<DamageType> STARVE = create("starve", 0.0F);
    public static final ResourceKey<DamageType> CACTUS = create("cactus", 0.1F);
    public static final ResourceKey<DamageType> FALL = create("fall", 0.0F);
    public static final ResourceKey<DamageType> FLY_INTO_WALL = create("flyIntoWall", "fly_into_wall", 0.0F);
    public static final ResourceKey<DamageType> MAGIC = create("magic", 0.0F);
    public static final ResourceKey<DamageType> WITHER = create("wither", 0.0F);
    public static final ResourceKey<DamageType> DRAGON_BREATH = create("dragonBreath", "dragon_breath", 0.0F);
    public static final ResourceKey<DamageType> FREEZE = create("freeze", 0.0F);
    public static final ResourceKey<DamageType> SWEET_BERRY_BUSH = create("sweetBerryBush", "sweet_berry_bush", 0.1F);
    public static final ResourceKey<DamageType> MOB_ATTACK = create("mob", "mob_attack", 0.1F);
    public static final ResourceKey<DamageType> PLAYER_ATTACK = create("player", "player_attack", 0.1F);
    public static final ResourceKey<DamageType> ARROW = create("arrow", 0.1F);
    public static final ResourceKey<DamageType> THROWN = create("thrown", 0.1F);
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = create("indirectMagic", "indirect_magic", 0.0F);
    public static final ResourceKey<DamageType> THORNS = create("thorns", 0.1F);
    public static final ResourceKey<DamageType> EXPLOSION = create("explosion", 0.1F);
    public static final ResourceKey<DamageType> PLAYER_EXPLOSION = create("explosion.player", "player_explosion", 0.1F);
    public static final ResourceKey<DamageType> WITHER_SKULL = create("witherSkull", "wither_skull", 0.1F);

    static {
        tag("minecraft:is_fire", IN_FIRE, ON_FIRE, LAVA);
        tag("minecraft:is_projectile", ARROW, THROWN, WITHER_SKULL);
        tag("minecraft:is_explosion", EXPLOSION, PLAYER_EXPLOSION);
        tag("minecraft:is_fall", FALL);
        tag("minecraft:is_freezing", FREEZE);
        tag("minecraft:is_lightning", LIGHTNING_BOLT);
        tag("minecraft:is_drowning", DROWN);
        tag("minecraft:bypasses_armor", ON_FIRE, IN_FIRE, DROWN, STARVE, FALL, FLY_INTO_WALL, MAGIC, INDIRECT_MAGIC, WITHER,
            DRAGON_BREATH, FREEZE, LAVA, GENERIC);
        tag("minecraft:bypasses_shield", ON_FIRE, DROWN, STARVE, FALL, FLY_INTO_WALL, MAGIC, INDIRECT_MAGIC, WITHER,
            DRAGON_BREATH, FREEZE, LAVA, CACTUS, SWEET_BERRY_BUSH, LIGHTNING_BOLT, GENERIC);
        tag("minecraft:bypasses_effects", STARVE);
        tag("minecraft:witch_resistant_to", MAGIC, INDIRECT_MAGIC, THORNS);
        tag("minecraft:no_knockback", ON_FIRE, IN_FIRE, LAVA, DROWN, STARVE, FALL, FLY_INTO_WALL, MAGIC, WITHER, FREEZE,
            DRAGON_BREATH, CACTUS, SWEET_BERRY_BUSH, GENERIC);
        tag("neoforge:is_magic", MAGIC, INDIRECT_MAGIC);
        tag("c:is_magic", MAGIC, INDIRECT_MAGIC);
    }

    private DamageTypes() {
    }

    private static ResourceKey<DamageType> create(String msgId, float exhaustion) {
        return create(msgId, msgId, exhaustion);
    }

    private static ResourceKey<DamageType> create(String msgId, String path, float exhaustion) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(path));
        TYPES.put(key, new DamageType(msgId, exhaustion));
        return key;
    }

    @SafeVarargs
    private static void tag(String id, ResourceKey<DamageType>... members) {
        TAGS.put(ResourceLocation.parse(id), Set.of(members));
    }
}
