// Stand-in for Minecraft's EntityRenderDispatcher: finds an entity's renderer and asks it to cull and draw.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Options;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    public final Options options;
    public Camera camera = new Camera();
    private final Font font;
    private final ItemRenderer itemRenderer;
    private final ModelManager modelManager;
    private final EntityModelSet entityModels;
    private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();

    public EntityRenderDispatcher(Options options, Font font, ItemRenderer itemRenderer, ModelManager modelManager,
            EntityModelSet entityModels) {
        this.options = options;
        this.font = font;
        this.itemRenderer = itemRenderer;
        this.modelManager = modelManager;
        this.entityModels = entityModels;
    }

    /** Builds a renderer for every registered entity type, as a resource reload does. */
    public void createRenderers() {
        renderers = EntityRenderers.createEntityRenderers(
                new EntityRendererProvider.Context(this, itemRenderer, modelManager, entityModels, font));
    }

    /**
     * Also sets the camera up from the entity; the game's prepare only stores a camera already set
     * up.
     */
    public void prepare(Camera camera, Entity cameraEntity, float partialTick) {
        this.camera = camera;
        camera.setup(cameraEntity, partialTick);
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    /** Draws the entity at (x, y, z) relative to the camera. */
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick,
            PoseStack pose, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) return;
        // Only translates and delegates; the game's dispatcher also applies the renderer's offset
        // and draws shadows, flames and hitboxes.
        pose.pushPose();
        pose.translate(x, y, z);
        renderer.render(entity, yaw, partialTick, pose, buffers, light);
        pose.popPose();
    }
}
