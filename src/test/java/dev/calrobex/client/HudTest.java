/*
 * Checks two parts of the client overlay. While a server prepares, the overlay names the current
 * stage, and the text is gone once the server has started. The air bar grows extra rows of bubbles
 * when the player wears an aquatic-tagged helmet. The test stops Host's server, starts its own on
 * a datapack, and calls Host.server() again in finally.
 */
package dev.calrobex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.calrobex.Calrobex;
import dev.calrobex.Host;
import dev.calrobex.effects.BehaviorAnalysis;
import dev.calrobex.parts.PartStats;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInClient;
import standin.StandInLoader;
import standin.StandInServer;

class HudTest {
    private static List<String> texts(GuiGraphics graphics) {
        return graphics.drawn().stream().filter(d -> d.kind().equals("text")).map(GuiGraphics.Drawn::text).toList();
    }

    /**
     * Mirrors server state to the client, draws one frame, and keeps only the sprites drawn with
     * the hud/air texture.
     */
    private static List<GuiGraphics.Drawn> bubbles() {
        StandInClient.mirror();
        return Minecraft.getInstance().renderFrame(0, 0, 0).drawn().stream()
                .filter(d -> d.kind().equals("sprite") && d.texture().getPath().equals("hud/air")).toList();
    }

    @Test
    void overlayShowsTheStageWhileTheServerPreparesAndAnAquaticHelmetAddsBubbles(@TempDir Path pack) throws IOException {
        var mod = StandInLoader.loadClient().mod(Calrobex.MOD_ID).container();
        var tag = Files.createDirectories(pack.resolve("data/c/tags/item/materials")).resolve("aquatic.json");
        // Tags ice as c:materials/aquatic, so that a helmet made of ice counts as aquatic.
        Files.writeString(tag, "{\"values\": [\"minecraft:ice\"]}");
        var minecraft = Minecraft.getInstance();
        Host.server().stop();
        var config = mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod, null);
        minecraft.setScreen(assertInstanceOf(ConfigurationScreen.class, config));
        List<String> seen = new ArrayList<>();
        // Draws one frame while the server prepares, as the client's own thread would meanwhile.
        BehaviorAnalysis.registerAdapter(stack -> {
            if (seen.isEmpty()) seen.addAll(texts(minecraft.renderFrame(0, 0, 0)));
            return null;
        });
        var server = new StandInServer(List.of(pack), false);
        try {
            server.start();
            // The frame drawn from inside the adapter caught stage six of seven on screen.
            assertTrue(seen.contains("Stage 6/7: Discovering material abilities"), seen::toString);
            assertTrue(texts(minecraft.renderFrame(0, 0, 0)).stream().noneMatch(text -> text.startsWith("Stage")), "gone once started");

            var player = LocalClient.connect(server.join("Diver", 0));
            player.setAirSupply(150);
            // 150 air gives five bubbles, each standing for 30 of the usual 300.
            assertEquals(5, bubbles().size(), "vanilla: the full bubbles only");
            player.setItemSlot(EquipmentSlot.HEAD, PartStats.part("helmet", new ItemStack(Items.ICE), 5, server));
            var drawn = bubbles();
            // Rounds the maximum air up to whole rows of 300; a maximum of 600, for example, gives
            // (600 + 299) / 300 = 2 rows and so 20 bubbles.
            int rows = (minecraft.player.getMaxAirSupply() + 299) / 300;
            assertEquals(10 * rows, drawn.size(), "a row of ten per 300 air");
            // Only the five bubbles covering the 150 air left are drawn with alpha 255; the rest
            // are drawn fainter.
            assertEquals(5, drawn.stream().filter(d -> d.color() >>> 24 == 255).count(), "faint beyond the air left");
        } finally {
            server.stop();
            Host.server();
        }
    }
}
