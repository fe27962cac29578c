// Stand-in for Minecraft's MobEffectInstance: only what calrobex calls.
package net.minecraft.world.effect;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** One active effect: type, remaining ticks, amplifier and display flags. */
public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;
    /**
     * Reads and writes a plain JSON object and has no field for a hidden lower-level effect, which
     * Minecraft's codec also stores.
     */
    public static final Codec<MobEffectInstance> CODEC = Codec.of((effect, ops) -> {
        JsonObject json = new JsonObject();
        json.addProperty("id", BuiltInRegistries.MOB_EFFECT.getKey(effect.effect.value()).toString());
        json.addProperty("amplifier", effect.amplifier);
        json.addProperty("duration", effect.duration);
        json.addProperty("ambient", effect.ambient);
        json.addProperty("show_particles", effect.visible);
        json.addProperty("show_icon", effect.showIcon);
        return json;
    }, (json, ops) -> {
        JsonObject object = json.getAsJsonObject();
        ResourceLocation id = ResourceLocation.parse(object.get("id").getAsString());
        Holder<MobEffect> effect = BuiltInRegistries.MOB_EFFECT.getHolder(id)
            .orElseThrow(() -> new IllegalArgumentException("Unknown effect " + id));
        boolean visible = flag(object, "show_particles", true);
        return new MobEffectInstance(effect, object.has("duration") ? object.get("duration").getAsInt() : 0,
            object.has("amplifier") ? object.get("amplifier").getAsInt() : 0, flag(object, "ambient", false), visible,
            flag(object, "show_icon", visible));
    });

    /** A boolean field, also as 0/1 (booleans come back as numbers after an NBT round trip). */
    private static boolean flag(JsonObject object, String name, boolean fallback) {
        if (!object.has(name)) return fallback;
        JsonElement value = object.get(name);
        if (value.getAsJsonPrimitive().isNumber()) return value.getAsInt() != 0;
        return Boolean.parseBoolean(value.getAsString());
    }

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible,
        boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = Math.clamp(amplifier, 0, 255);
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public boolean is(Holder<MobEffect> other) {
        return effect.equals(other);
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isAmbient() {
        return ambient;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean showIcon() {
        return showIcon;
    }

    public boolean isInfiniteDuration() {
        return duration == INFINITE_DURATION;
    }

    public String getDescriptionId() {
        return effect.value().getDescriptionId();
    }

    /** Merges a re-applied effect: a higher level wins, an equal level takes the longer duration. */
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        // Minecraft keeps the weaker or displaced effect as a hidden effect that resumes once this
        // one expires; this stub has none, so a higher level with a shorter duration simply
        // replaces the old effect, and a lower but longer one is dropped.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && isShorterThan(other)) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient && (changed || !other.ambient)) {
            ambient = other.ambient;
            changed = true;
        }
        if (other.visible != visible) {
            visible = other.visible;
            changed = true;
        }
        if (other.showIcon != showIcon) {
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    private boolean isShorterThan(MobEffectInstance other) {
        return !isInfiniteDuration() && (duration < other.duration || other.isInfiniteDuration());
    }

    /** Runs one tick on the entity; false once the effect has run out or ended itself. */
    public boolean tick(LivingEntity entity, Runnable onUpdate) {
        // onUpdate is never run here; Minecraft runs it when a hidden lower-level effect takes
        // over at expiry.
        if (!hasRemainingDuration()) return false;
        int clock = isInfiniteDuration() ? entity.tickCount : duration;
        if (effect.value().shouldApplyEffectTickThisTick(clock, amplifier) && !effect.value().applyEffectTick(entity, amplifier)) {
            return false;
        }
        if (!isInfiniteDuration()) duration--;
        return hasRemainingDuration();
    }

    private boolean hasRemainingDuration() {
        return isInfiniteDuration() || duration > 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MobEffectInstance that && duration == that.duration && amplifier == that.amplifier
            && ambient == that.ambient && visible == that.visible && showIcon == that.showIcon && effect.equals(that.effect);
    }

    @Override
    public int hashCode() {
        return effect.hashCode() * 31 * 31 + duration * 31 + amplifier;
    }

    @Override
    public String toString() {
        return getDescriptionId() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
