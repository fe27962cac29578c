// Stand-in for Minecraft's DamageSource: only what calrobex calls.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** A damage type with the entity that dealt it directly and the one responsible for it. */
public class DamageSource {
    private final ResourceKey<DamageType> key;
    private final Entity directEntity;
    private final Entity causingEntity;
    private final Vec3 damageSourcePosition;

    public DamageSource(ResourceKey<DamageType> key, Entity directEntity, Entity causingEntity, Vec3 position) {
        this.key = key;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = position;
    }

    public DamageSource(ResourceKey<DamageType> key, Entity directEntity, Entity causingEntity) {
        this(key, directEntity, causingEntity, null);
    }

    public DamageSource(ResourceKey<DamageType> key, Entity entity) {
        this(key, entity, entity);
    }

    public DamageSource(ResourceKey<DamageType> key) {
        this(key, null, null);
    }

    public boolean is(ResourceKey<DamageType> type) {
        return key.equals(type);
    }

    /**
     * Only the fixed tag table in DamageTypes counts, so membership can't change the way
     * Minecraft's data-pack tags can.
     */
    public boolean is(TagKey<DamageType> tag) {
        Set<ResourceKey<DamageType>> members = DamageTypes.TAGS.get(tag.location());
        return members != null && members.contains(key);
    }

    /**
     * Only keys made in DamageTypes have a type; any other key gives null here, so getMsgId and
     * getFoodExhaustion then throw.
     */
    public DamageType type() {
        return DamageTypes.TYPES.get(key);
    }

    public String getMsgId() {
        return type().msgId();
    }

    public float getFoodExhaustion() {
        return type().exhaustion();
    }

    public Entity getDirectEntity() {
        return directEntity;
    }

    public Entity getEntity() {
        return causingEntity;
    }

    public ItemStack getWeaponItem() {
        return directEntity != null ? directEntity.getWeaponItem() : null;
    }

    public Vec3 getSourcePosition() {
        if (damageSourcePosition != null) return damageSourcePosition;
        return directEntity != null ? directEntity.position() : null;
    }

    @Override
    public String toString() {
        return "DamageSource (" + getMsgId() + ")";
    }
}
