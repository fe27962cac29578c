// Stand-in for Minecraft's EntityRenderer: the base of entity renderers; culls by the entity's box.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    private final Font font;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
        this.font = context.getFont();
    }

    /** Drawn when the entity's box, grown by half a block, is inside the view. */
    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ) {
        // No distance check here; the real one first asks entity.shouldRender.
        return frustum.isVisible(entity.getBoundingBox().inflate(0.5));
    }

    /** The base draws nothing itself (name tags are not rebuilt). */
    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {}

    public abstract ResourceLocation getTextureLocation(T entity);
}
