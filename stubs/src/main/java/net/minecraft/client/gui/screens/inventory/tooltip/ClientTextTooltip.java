// Stand-in for Minecraft's ClientTextTooltip: one line of tooltip text.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.FormattedText;

import org.joml.Matrix4f;

public class ClientTextTooltip implements ClientTooltipComponent {
    private final FormattedText text;

    public ClientTextTooltip(FormattedText text) {
        this.text = text;
    }

    public FormattedText text() {
        return text;
    }

    @Override
    public int getHeight() {
        return 10;
    }

    @Override
    public int getWidth(Font font) {
        return font.width(text);
    }

    @Override
    public void renderText(Font font, int x, int y, Matrix4f matrix, MultiBufferSource.BufferSource buffers) {
        font.drawInBatch(text, x, y, -1, true, matrix, buffers, Font.DisplayMode.NORMAL, 0, 0xF000F0);
    }
}
