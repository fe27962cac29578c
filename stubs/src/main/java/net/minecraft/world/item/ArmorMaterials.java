// Stand-in for Minecraft's ArmorMaterials: only what calrobex calls.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.crafting.Ingredient;

/** The vanilla armour materials the stand-in's items use, registered under vanilla ids. */
public final class ArmorMaterials {
    public static final Holder<ArmorMaterial> LEATHER = register("leather", 1, 3, 2, 1, 15, 0.0F, 0.0F, () -> Ingredient.of(Items.LEATHER));
    public static final Holder<ArmorMaterial> IRON = register("iron", 2, 6, 5, 2, 9, 0.0F, 0.0F, () -> Ingredient.of(Items.IRON_INGOT));
    public static final Holder<ArmorMaterial> DIAMOND = register("diamond", 3, 8, 6, 3, 10, 2.0F, 0.0F, () -> Ingredient.of(Items.DIAMOND));
    public static final Holder<ArmorMaterial> NETHERITE = register("netherite", 3, 8, 6, 3, 15, 3.0F, 0.1F, () -> Ingredient.of(Items.NETHERITE_INGOT));

    private ArmorMaterials() {
    }

    private static Holder<ArmorMaterial> register(String name, int boots, int chest, int legs, int helmet, int enchantability,
                                                  float toughness, float knockbackResistance, Supplier<Ingredient> repair) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        Map<ArmorItem.Type, Integer> defense = Map.of(ArmorItem.Type.BOOTS, boots, ArmorItem.Type.LEGGINGS, legs,
                ArmorItem.Type.CHESTPLATE, chest, ArmorItem.Type.HELMET, helmet, ArmorItem.Type.BODY, chest + 2);
        // Every material gets the iron equip sound and one undyeable layer here. Vanilla gives
        // each material its own equip sound, and gives leather a dyeable layer plus an overlay.
        ArmorMaterial material = new ArmorMaterial(defense, enchantability, SoundEvents.ARMOR_EQUIP_IRON, repair,
                List.of(new ArmorMaterial.Layer(id)), toughness, knockbackResistance);
        return Registry.registerForHolder(BuiltInRegistries.ARMOR_MATERIAL, id, material);
    }
}
