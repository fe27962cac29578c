/*
 * Drives the calrobex analyze and reload commands as players on the shared server and compares the
 * command's result and its chat replies line by line. run captures the numeric result followed by
 * only the messages that arrived during the call; layPickhead lays iron in whatever pickhead
 * pattern is installed so the Crafty Table previews a part. The reload test rewrites the two rule
 * files in the config folder, and its finally block deletes them and reloads, after which the
 * pickhead pattern must match the one read at the start.
 */
package dev.calrobex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.calrobex.analysis.MaterialProperties;
import dev.calrobex.analysis.MaterialRules;
import dev.calrobex.parts.PartRules;
import dev.calrobex.parts.PartStats;
import dev.calrobex.parts.VisualParts;
import dev.calrobex.table.CraftyMenu;
import dev.calrobex.table.CraftyTable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class CommandsTest {
    private static final Path PARTS = Path.of("config", "calrobex", "parts.json");
    private static final Path MATERIALS = Path.of("config", "calrobex", "materials.json");

    /** Runs the line as the player and returns its result followed by the replies it got. */
    private static List<String> run(ServerPlayer player, String line) {
        // Counting first leaves out earlier replies to the same player.
        int before = player.receivedMessages().size();
        var out = new ArrayList<String>();
        // The result comes first as text: "1" on success and "0" on failure in the assertions
        // below.
        out.add(String.valueOf(Host.server().runCommand(player, line)));
        for (Component message : player.receivedMessages().subList(before, player.receivedMessages().size()))
            out.add(message.getString());
        return out;
    }

    /** Opens a Crafty Table and lays iron in the pickhead pattern of the moment. */
    private static CraftyMenu layPickhead(ServerPlayer player, BlockPos pos) {
        Host.use(player, CraftyTable.BLOCK.get(), pos);
        var menu = (CraftyMenu) player.containerMenu;
        // Read from the live rules, so after a reload this lays the new pattern.
        var rows = PartRules.definitions().get("pickhead").pattern();
        // Grid slots start at 1 and run row by row, five wide: row 1, column 2 is slot 1 + 2 + 5 =
        // 8.
        for (int y = 0; y < rows.size(); y++) for (int x = 0; x < rows.get(y).length(); x++)
            if (rows.get(y).charAt(x) == '#') menu.getSlot(1 + x + y * 5).set(new ItemStack(Items.IRON_INGOT));
        return menu;
    }

    private static List<String> expected(MaterialProperties properties) {
        // The expected reply: "1", one line per property name with one decimal under Locale.ROOT
        // so the decimal mark is a dot, then the flags sorted and comma-separated.
        var lines = new ArrayList<>(List.of("1"));
        for (String name : MaterialProperties.NAMES)
            lines.add(name + ": " + String.format(Locale.ROOT, "%.1f", properties.get(name)));
        lines.add(String.join(", ", properties.flags().stream().sorted().toList()));
        return lines;
    }

    @Test
    void analyzePrintsTheHeldItemsStatsAndFlags() {
        var player = Host.player("Analyst");
        // An empty hand fails with no reply at all.
        assertEquals(List.of("0"), run(player, "calrobex analyze"), "empty hand: nothing, failed");

        var iron = new ItemStack(Items.IRON_INGOT);
        player.setItemInHand(InteractionHand.MAIN_HAND, iron);
        var properties = MaterialProperties.of(iron, Host.server());
        assertTrue(properties.flags().contains("metallic"));
        assertEquals(expected(properties), run(player, "calrobex analyze"));

        // The preview is copied before closing, which hands the grid's iron back to the player.
        var part = layPickhead(player, new BlockPos(8, 64, 8)).getSlot(0).getItem().copy();
        player.closeContainer();
        player.setItemInHand(InteractionHand.MAIN_HAND, part);
        assertEquals(expected(PartStats.properties(part)), run(player, "calrobex analyze"), "a part reads its own stats");
    }

    @Test
    void reloadChangesOpenPreviewsAndKeepsOldRulesOnFailure() throws IOException {
        // Joined with permission level 2, which reload needs; NoOp below joins at 0 and is
        // refused.
        var admin = Host.server().join("Reloader", 2);
        admin.getInventory().clearContent();
        var menu = layPickhead(admin, new BlockPos(8, 64, 12));
        assertEquals("pickhead", VisualParts.shape(menu.getSlot(0).getItem().getItem()));
        var pick = PartRules.definitions().get("pickhead").pattern();
        var axe = PartRules.definitions().get("axehead").pattern();
        // Swaps the two patterns, so iron laid in the old pickhead shape should now preview an
        // axehead.
        var swapped = "{\"pickhead\":{\"pattern\":" + json(axe) + "},\"axehead\":{\"pattern\":" + json(pick) + "}}";
        try {
            Files.writeString(PARTS, swapped);
            assertEquals("1", run(admin, "calrobex reload").getFirst());
            // The menu opened before the reload shows the new result without any slot change.
            assertEquals("axehead", VisualParts.shape(menu.getSlot(0).getItem().getItem()), "open preview refreshed");

            var hardness = MaterialRules.equations().get("hardness");
            // A valid material rule and a bad part pattern go into the same reload; the bad
            // pattern must stop both from being installed.
            Files.writeString(MATERIALS, "{\"hardness\": \"2 + metal\"}");
            Files.writeString(PARTS, "{\"pickhead\":{\"pattern\":[\"#x\"]}}");
            assertEquals(List.of("0", "Could not reload Calrobex: Invalid or duplicate pattern: pickhead"),
                    run(admin, "calrobex reload"));
            assertEquals(axe, PartRules.definitions().get("pickhead").pattern(), "old part rules kept");
            assertEquals(hardness, MaterialRules.equations().get("hardness"), "material rules not installed either");

            assertEquals("0", run(Host.player("NoOp"), "calrobex reload").getFirst(), "needs permission 2");
            assertEquals(axe, PartRules.definitions().get("pickhead").pattern());
        } finally {
            admin.closeContainer();
            // With both files gone, this reload must succeed; the last assertion then expects the
            // pickhead pattern read at the start.
            Files.deleteIfExists(PARTS);
            Files.deleteIfExists(MATERIALS);
            assertEquals("1", run(admin, "calrobex reload").getFirst());
        }
        assertEquals(pick, PartRules.definitions().get("pickhead").pattern());
    }

    /**
     * Gson writes the rows as a JSON array of strings.
     */
    private static String json(List<String> rows) {
        return new com.google.gson.Gson().toJson(rows);
    }
}
