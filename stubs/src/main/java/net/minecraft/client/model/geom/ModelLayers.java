// Stand-in for Minecraft's ModelLayers: only the layers calrobex names (and the player's, for the humanoid model).
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation SHIELD = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("shield"), "main");
    public static final ModelLayerLocation PLAYER = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("player"), "main");
}
