// Stand-in for NeoForge's RenderTooltipEvent: only what calrobex calls.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderTooltipEvent extends Event {
    protected final ItemStack itemStack;

    protected RenderTooltipEvent(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    /** The tooltip's lines before layout; a positive max width makes longer lines wrap. */
    public static class GatherComponents extends RenderTooltipEvent implements ICancellableEvent {
        private final int screenWidth;
        private final List<FormattedText> tooltipElements;
        private int maxWidth;

        /**
         * Drops screenHeight, which NeoForge's event stores for getScreenHeight; the elements here
         * are plain text, not NeoForge's mix of text and tooltip components.
         */
        public GatherComponents(ItemStack itemStack, int screenWidth, int screenHeight,
                List<FormattedText> tooltipElements, int maxWidth) {
            super(itemStack);
            this.screenWidth = screenWidth;
            this.tooltipElements = tooltipElements;
            this.maxWidth = maxWidth;
        }

        public int getScreenWidth() {
            return screenWidth;
        }

        public List<FormattedText> getTooltipElements() {
            return tooltipElements;
        }

        public int getMaxWidth() {
            return maxWidth;
        }

        public void setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
        }
    }
}
