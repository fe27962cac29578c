// Stand-in for Minecraft's BlockEntityRenderDispatcher: calrobex only passes it on; no block entity renderers.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;

public class BlockEntityRenderDispatcher {
    public final Font font;
    private final EntityModelSet entityModels;

    public BlockEntityRenderDispatcher(Font font, EntityModelSet entityModels) {
        this.font = font;
        this.entityModels = entityModels;
    }
}
