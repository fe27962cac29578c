// Stand-in for Minecraft's MobEffect: only what calrobex calls.
package net.minecraft.world.effect;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** A status effect: category, colour, attribute modifiers per level and an optional per-tick action. */
public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final List<Modifier> modifiers = new ArrayList<>();
    private String descriptionId;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount,
        AttributeModifier.Operation operation) {
        modifiers.add(new Modifier(attribute, id, amount, operation));
        return this;
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    public boolean isBeneficial() {
        return category == MobEffectCategory.BENEFICIAL;
    }

    public int getColor() {
        return color;
    }

    public boolean isInstantenous() {
        return false;
    }

    /**
     * Minecraft derives this id from the registry name on first use; this stub only knows it once
     * setDescriptionId has been called, and gives a fixed placeholder before that.
     */
    public String getDescriptionId() {
        return descriptionId == null ? "effect.unregistered" : descriptionId;
    }

    /** Host side: set when registered. */
    public void setDescriptionId(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    /** Whether applyEffectTick runs this tick, given the remaining duration. */
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return false;
    }

    /** Returns false when the effect should end now. */
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        return true;
    }

    /** An instant effect on the target; health scales it (1 = full strength). */
    public void applyInstantenousEffect(Entity source, Entity indirectSource, LivingEntity target, int amplifier, double health) {
        applyEffectTick(target, amplifier);
    }

    public void onEffectStarted(LivingEntity entity, int amplifier) {
    }

    /**
     * The modifier is added as transient, so it isn't saved with the entity; Minecraft adds a
     * permanent one here.
     */
    public void addAttributeModifiers(LivingEntity entity, int amplifier) {
        for (Modifier modifier : modifiers) {
            AttributeInstance instance = entity.getAttribute(modifier.attribute());
            if (instance == null) continue;
            instance.removeModifier(modifier.id());
            instance.addTransientModifier(new AttributeModifier(modifier.id(), modifier.amount() * (amplifier + 1), modifier.operation()));
        }
    }

    public void removeAttributeModifiers(LivingEntity entity) {
        for (Modifier modifier : modifiers) {
            AttributeInstance instance = entity.getAttribute(modifier.attribute());
            if (instance != null) instance.removeModifier(modifier.id());
        }
    }

    private record Modifier(Holder<Attribute> attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
    }
}
