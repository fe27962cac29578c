// Stand-in for NeoForge's RenderGuiLayerEvent: posted around each HUD layer; cancelling Pre skips the layer.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderGuiLayerEvent extends Event {
    private final GuiGraphics guiGraphics;
    private final ResourceLocation name;

    /**
     * Ignores partialTick, which NeoForge's event keeps and exposes to handlers.
     */
    protected RenderGuiLayerEvent(GuiGraphics guiGraphics, float partialTick, ResourceLocation name) {
        this.guiGraphics = guiGraphics;
        this.name = name;
    }

    public GuiGraphics getGuiGraphics() {
        return guiGraphics;
    }

    public ResourceLocation getName() {
        return name;
    }

    public static class Pre extends RenderGuiLayerEvent implements ICancellableEvent {
        public Pre(GuiGraphics guiGraphics, float partialTick, ResourceLocation name) {
            super(guiGraphics, partialTick, name);
        }
    }

    public static class Post extends RenderGuiLayerEvent {
        public Post(GuiGraphics guiGraphics, float partialTick, ResourceLocation name) {
            super(guiGraphics, partialTick, name);
        }
    }
}
