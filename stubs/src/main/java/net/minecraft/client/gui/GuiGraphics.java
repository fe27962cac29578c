// Stand-in for Minecraft's GuiGraphics: records what it is asked to draw, at screen positions, for reading back.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTextTooltip;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Vector3f;

public class GuiGraphics {
    /**
     * One recorded draw. Kinds: fill, gradient, text, item, item_decorations, sprite, tooltip. Corners are
     * screen positions after the pose; colour is ARGB with the current shader colour applied.
     */
    public record Drawn(String kind, float x1, float y1, float x2, float y2, int color, String text, ItemStack stack,
                        ResourceLocation texture) {}

    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final float[] shaderColor = {1, 1, 1, 1};

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    public void flush() {
        bufferSource.endBatch();
    }

    /**
     * The game sets the shader colour for later draws. Here the values only scale the colours that
     * later draws record, through tint.
     */
    public void setColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    /** Host side: everything drawn so far, in order. */
    public List<Drawn> drawn() {
        return bufferSource.log();
    }

    private int tint(int argb) {
        int alpha = Math.round((argb >>> 24) * shaderColor[3]);
        int red = Math.round((argb >> 16 & 255) * shaderColor[0]);
        int green = Math.round((argb >> 8 & 255) * shaderColor[1]);
        int blue = Math.round((argb & 255) * shaderColor[2]);
        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    private void record(String kind, float x1, float y1, float x2, float y2, int color, String text, ItemStack stack,
            ResourceLocation texture) {
        Vector3f from = pose.last().pose().transformPosition(new Vector3f(x1, y1, 0));
        Vector3f to = pose.last().pose().transformPosition(new Vector3f(x2, y2, 0));
        bufferSource.record(new Drawn(kind, Math.min(from.x, to.x), Math.min(from.y, to.y), Math.max(from.x, to.x),
                Math.max(from.y, to.y), tint(color), text, stack, texture));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        record("fill", x1, y1, x2, y2, color, null, null, null);
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        // Only the start colour is recorded. The game draws a vertical gradient from colorFrom to
        // colorTo.
        record("gradient", x1, y1, x2, y2, colorFrom, null, null, null);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        return font.drawInBatch(text, x, y, tint(Font.opaque(color)), dropShadow, pose.last().pose(), bufferSource,
                Font.DisplayMode.NORMAL, 0, 0xF000F0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return font.drawInBatch(text, x, y, tint(Font.opaque(color)), dropShadow, pose.last().pose(), bufferSource,
                Font.DisplayMode.NORMAL, 0, 0xF000F0);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawWordWrap(Font font, FormattedText text, int x, int y, int width, int color) {
        for (FormattedText line : font.getSplitter().splitLines(text, width, Style.EMPTY)) {
            font.drawInBatch(line, x, y, tint(Font.opaque(color)), false, pose.last().pose(), bufferSource,
                    Font.DisplayMode.NORMAL, 0, 0xF000F0);
            y += font.lineHeight;
        }
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) record("item", x, y, x + 16, y + 16, -1, null, stack, null);
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        renderItemDecorations(font, stack, x, y, null);
    }

    /** Records the count text: the given text, or the count when above one. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String text) {
        // Only the count text is recorded. The game also draws the durability bar and the cooldown
        // overlay on the slot.
        if (stack.isEmpty()) return;
        String count = text != null ? text : stack.getCount() == 1 ? null : String.valueOf(stack.getCount());
        record("item_decorations", x, y, x + 16, y + 16, -1, count, stack, null);
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        record("sprite", x, y, x + width, y + height, -1, null, null, sprite);
    }

    /** The item's lines (with ItemTooltipEvent), then RenderTooltipEvent.GatherComponents for the wrap width. */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        renderTooltip(font, Screen.getTooltipFromItem(minecraft, stack), stack, mouseX, mouseY);
    }

    private void renderTooltip(Font font, List<Component> lines, ItemStack stack, int mouseX, int mouseY) {
        if (lines.isEmpty()) return;
        var event = new RenderTooltipEvent.GatherComponents(stack, guiWidth(), guiHeight(),
                new ArrayList<FormattedText>(lines), -1);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return;
        List<ClientTooltipComponent> components = new ArrayList<>();
        for (FormattedText line : event.getTooltipElements()) {
            if (event.getMaxWidth() > 0 && font.width(line) > event.getMaxWidth())
                for (FormattedText part : font.getSplitter().splitLines(line, event.getMaxWidth(), Style.EMPTY))
                    components.add(new ClientTextTooltip(part));
            else components.add(new ClientTextTooltip(line));
        }
        renderTooltipInternal(font, components, mouseX, mouseY);
    }

    /** Lays the lines out beside the mouse, kept on screen, as a background box then each line. */
    public void renderTooltipInternal(Font font, List<ClientTooltipComponent> components, int mouseX, int mouseY) {
        // No RenderTooltipEvent.Pre or RenderTooltipEvent.Color is posted here, so nothing can
        // move, recolour or cancel the tooltip at this point as it can in NeoForge. The background
        // is also recorded as a single box, where the game draws a bordered frame.
        if (components.isEmpty()) return;
        int width = 0;
        int height = components.size() == 1 ? -2 : 0;
        for (ClientTooltipComponent component : components) {
            width = Math.max(width, component.getWidth(font));
            height += component.getHeight();
        }
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + width > guiWidth()) x = Math.max(4, mouseX - 16 - width);
        if (y + height + 3 > guiHeight()) y = guiHeight() - height - 3;
        y = Math.max(4, y);
        pose.pushPose();
        pose.translate(0, 0, 400);
        record("tooltip", x - 3, y - 3, x + width + 3, y + height + 3, 0xF0100010, null, null, null);
        int lineY = y;
        for (int i = 0; i < components.size(); i++) {
            ClientTooltipComponent component = components.get(i);
            component.renderText(font, x, lineY, pose.last().pose(), bufferSource);
            component.renderImage(font, x, lineY, this);
            lineY += component.getHeight() + (i == 0 ? 2 : 0);
        }
        pose.popPose();
    }
}
