// Stand-in for Minecraft's BuiltInRegistries: only what calrobex calls.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

/** The game's static registries; content classes register into them from their static initialisers. */
public final class BuiltInRegistries {
    public static final MappedRegistry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));
    public static final MappedRegistry<Item> ITEM = create(Registries.ITEM, "air");
    public static final MappedRegistry<Block> BLOCK = create(Registries.BLOCK, "air");
    public static final MappedRegistry<Fluid> FLUID = create(Registries.FLUID, "empty");
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE, "pig");
    public static final MappedRegistry<MobEffect> MOB_EFFECT = create(Registries.MOB_EFFECT, null);
    public static final MappedRegistry<Attribute> ATTRIBUTE = create(Registries.ATTRIBUTE, null);
    public static final MappedRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = create(Registries.BLOCK_ENTITY_TYPE, null);
    public static final MappedRegistry<MenuType<?>> MENU = create(Registries.MENU, null);
    public static final MappedRegistry<RecipeSerializer<?>> RECIPE_SERIALIZER = create(Registries.RECIPE_SERIALIZER, null);
    public static final MappedRegistry<RecipeType<?>> RECIPE_TYPE = create(Registries.RECIPE_TYPE, null);
    public static final MappedRegistry<DataComponentType<?>> DATA_COMPONENT_TYPE = create(Registries.DATA_COMPONENT_TYPE, null);
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB, null);
    public static final MappedRegistry<ArmorMaterial> ARMOR_MATERIAL = create(Registries.ARMOR_MATERIAL, null);
    public static final MappedRegistry<SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT, null);
    public static final MappedRegistry<ParticleType<?>> PARTICLE_TYPE = create(Registries.PARTICLE_TYPE, null);

    private BuiltInRegistries() {
    }

    private static <T> MappedRegistry<T> create(ResourceKey<? extends Registry<T>> key, String defaultId) {
        MappedRegistry<T> registry = new MappedRegistry<>(key, defaultId == null ? null : ResourceLocation.withDefaultNamespace(defaultId));
        REGISTRY.register(key.location(), registry);
        return registry;
    }
}
