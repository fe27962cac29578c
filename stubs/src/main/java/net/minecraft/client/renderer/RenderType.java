// Stand-in for Minecraft's RenderType: a named draw state with its texture, compared by value.
package net.minecraft.client.renderer;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public final class RenderType {
    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    public static RenderType entitySolid(ResourceLocation texture) {
        return new RenderType("entity_solid", texture);
    }

    public static RenderType itemEntityTranslucentCull(ResourceLocation texture) {
        return new RenderType("item_entity_translucent_cull", texture);
    }

    public static RenderType glint() {
        return new RenderType("glint", ResourceLocation.withDefaultNamespace("textures/misc/enchanted_glint_item.png"));
    }

    public static RenderType entityGlintDirect() {
        return new RenderType("entity_glint_direct", ResourceLocation.withDefaultNamespace("textures/misc/enchanted_glint_entity.png"));
    }

    public String name() {
        return name;
    }

    public ResourceLocation texture() {
        return texture;
    }

    /**
     * The game caches one instance per texture and compares by identity; here each call makes a
     * new object, so value equality keeps map lookups working.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof RenderType type && name.equals(type.name) && Objects.equals(texture, type.texture);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, texture);
    }

    @Override
    public String toString() {
        return name + "[" + texture + "]";
    }
}
