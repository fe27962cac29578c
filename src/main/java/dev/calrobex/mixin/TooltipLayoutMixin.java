/*
 * Before any tooltip is drawn, replaces its component list with the one TooltipLayout.fit returns
 * for the current font and the GUI-scaled screen size.
 */
package dev.calrobex.mixin;

import dev.calrobex.client.TooltipLayout;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(GuiGraphics.class)
public abstract class TooltipLayoutMixin {
    /**
     * At HEAD with argsOnly, the list argument is swapped before the method reads it; the size is
     * fetched on each call, so resizes and GUI scale changes take effect.
     */
    @ModifyVariable(method = "renderTooltipInternal",
            at = @At("HEAD"), argsOnly = true)
    private List<ClientTooltipComponent> cacophonicGear$fitTooltip(List<ClientTooltipComponent> components) {
        Minecraft minecraft = Minecraft.getInstance();
        return TooltipLayout.fit(minecraft.font, components,
                minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
    }
}
