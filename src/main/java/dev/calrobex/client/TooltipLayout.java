/*
 * Shrinks a tooltip uniformly when it would not fit on screen. Each line is wrapped in Scaled,
 * which reports a reduced size and scales its drawing about the draw position. If the tooltip fits
 * or is empty, the list comes back unchanged.
 */
package dev.calrobex.client;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.renderer.MultiBufferSource;

import org.joml.Matrix4f;

public final class TooltipLayout {
    private TooltipLayout() {}

    public static List<ClientTooltipComponent> fit(
            Font font, List<ClientTooltipComponent> components, int screenWidth, int screenHeight) {
        if (components.isEmpty()) {
            return components;
        }
        // Starting at 1 and 2 keeps both divisors positive.
        int contentWidth = 1;
        int contentHeight = 2;
        for (var component : components) {
            contentHeight += component.getHeight();
            contentWidth = Math.max(contentWidth, component.getWidth(font));
        }
        // Height keeps a 20-pixel margin plus one pixel per line. For example, with 10 lines, a
        // screen height of 200 and content 300 high, the scale is 170/300 ≈ 0.57. Math.max(1, …)
        // keeps the scale positive on tiny screens.
        float scale = Math.min(
                1F,
                Math.min(
                        Math.max(1, screenHeight - 20 - components.size()) / (float) contentHeight,
                        Math.max(1, screenWidth - 20) / (float) contentWidth));
        if (scale >= 1F) {
            return components;
        }
        return components.stream().<ClientTooltipComponent>map(component -> new Scaled(component, scale)).toList();
    }

    private record Scaled(ClientTooltipComponent component, float scale) implements ClientTooltipComponent {
        @Override
        public int getHeight() {
            // Rounding up means the reported size never falls below what is drawn.
            return (int) Math.ceil(component.getHeight() * scale);
        }

        @Override
        public int getWidth(Font font) {
            return (int) Math.ceil(component.getWidth(font) * scale);
        }

        @Override
        public void renderText(
                Font font, int x, int y, Matrix4f matrix, MultiBufferSource.BufferSource buffers) {
            // Scaling about (x, y) keeps the top-left corner in place, and the copy leaves the
            // caller's matrix untouched.
            var scaled = new Matrix4f(matrix)
                    .translate(x, y, 0)
                    .scale(scale, scale, 1)
                    .translate(-x, -y, 0);
            component.renderText(font, x, y, scaled, buffers);
        }

        @Override
        public void renderImage(Font font, int x, int y, GuiGraphics graphics) {
            // The push/pop pair limits the same scaling to this component.
            graphics.pose().pushPose();
            graphics.pose().translate(x, y, 0);
            graphics.pose().scale(scale, scale, 1);
            graphics.pose().translate(-x, -y, 0);
            component.renderImage(font, x, y, graphics);
            graphics.pose().popPose();
        }
    }
}
