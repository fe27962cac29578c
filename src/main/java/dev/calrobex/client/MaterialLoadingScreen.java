/*
 * While LoadingProgress reports an active state, overlays a loading panel on whatever screen is
 * showing. The turning tool preview is drawn first, then a title, a stage line, a progress bar,
 * detail text and the seconds elapsed. When loading is not active, it resets the preview so the
 * next run starts fresh.
 */
package dev.calrobex.client;

import dev.calrobex.analysis.LoadingProgress;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "calrobex", value = Dist.CLIENT)
public final class MaterialLoadingScreen {
    private MaterialLoadingScreen() {}

    @SubscribeEvent
    public static void renderProgress(ScreenEvent.Render.Post event) {
        // Runs after each screen has rendered, so the panel lies over the screen's own contents.
        if (LoadingProgress.state().active())
            drawProgress(event.getGuiGraphics(), event.getScreen().width, event.getScreen().height);
        else LoadingToolPreview.reset();
    }

    private static void drawProgress(GuiGraphics graphics, int width, int height) {
        LoadingProgress.State state = LoadingProgress.state();
        // Reads the state again and uses this one snapshot for the rest of the frame.
        if (!state.active()) return;
        Font font = Minecraft.getInstance().font;
        // The start time serves as the preview's session key, so a new loading run restarts the
        // preview.
        LoadingToolPreview.render(graphics, width, height, state.started());
        // Window width minus 40, kept within 100 to 320; a 300-pixel-wide window gives 260.
        int barWidth = Math.min(320, Math.max(100, width - 40));
        int left = (width - barWidth) / 2;
        int top = height / 2 - 25;
        graphics.pose().pushPose();
        // z 400 lifts the text and bar above the preview, which is drawn at z 100.
        graphics.pose().translate(0, 0, 400);
        graphics.drawCenteredString(font, "Calrobex", width / 2, top - 20, 0xFFE9C86C);
        graphics.drawCenteredString(
                font, "Stage " + state.stage() + "/7: " + state.label(), width / 2, top - 3, 0xFFFFFFFF);
        // The outer fill is a border, and the fill one pixel inside it is the empty track.
        graphics.fill(left, top + 15, left + barWidth, top + 27, 0xFF505664);
        graphics.fill(
                left + 1, top + 16, left + barWidth - 1, top + 26, 0xFF242830);
        if (state.total() > 0) {
            // 30 of 120 done gives 0.25, a fill of (barWidth - 2) * 0.25 pixels and the label "30
            // / 120 (25%)".
            double fraction = Math.clamp((double) state.completed() / state.total(), 0, 1);
            graphics.fill(
                    left + 1,
                    top + 16,
                    left + 1 + (int) ((barWidth - 2) * fraction),
                    top + 26,
                    0xFFC6A34D);
            graphics.drawCenteredString(
                    font,
                    state.completed()
                            + " / "
                            + state.total()
                            + " ("
                            + (int) (fraction * 100)
                            + "%)",
                    width / 2,
                    top + 34,
                    0xFFDDDDDD);
        } else {
            // Unknown total: bounce a segment back and forth
            int segment = Math.max(12, barWidth / 5);
            // Track interior less the segment, so the segment never leaves the bar.
            int travel = barWidth - segment - 2;
            // Counts up one pixel every 8 ms through 0 to 2 * travel, and folding the second half
            // back gives a back-and-forth sweep; with travel 100, a raw value of 150 becomes 50.
            int offset = (int) (System.currentTimeMillis() / 8L % (2L * travel));
            offset = Math.min(offset, 2 * travel - offset);
            graphics.fill(
                    left + 1 + offset,
                    top + 16,
                    left + 1 + offset + segment,
                    top + 26,
                    0xFFC6A34D);
        }
        graphics.drawCenteredString(
                font, font.plainSubstrByWidth(state.detail(), barWidth), width / 2, top + 49, 0xFFAAAAAA);
        // started is compared with wall-clock milliseconds here, and a clock that runs backwards
        // is clamped to 0 s.
        long seconds = Math.max(0, (System.currentTimeMillis() - state.started()) / 1000L);
        graphics.drawCenteredString(
                font, "Elapsed: " + seconds + "s", width / 2, top + 65, 0xFFAAAAAA);
        graphics.pose().popPose();
    }
}
