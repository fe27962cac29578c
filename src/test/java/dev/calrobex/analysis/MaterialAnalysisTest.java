package dev.calrobex.analysis;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.calrobex.Host;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

class MaterialAnalysisTest {
    @Test
    void itemCraftedFromNineDiamondsRatesAboveADiamond(@TempDir Path pack) throws IOException {
        var recipe = Files.createDirectories(pack.resolve("data/test/recipe")).resolve("packed_diamonds.json");
        Files.writeString(recipe, "{\"type\": \"minecraft:crafting_shapeless\", \"ingredients\": ["
                + "{\"item\": \"minecraft:diamond\"}, ".repeat(8) + "{\"item\": \"minecraft:diamond\"}],"
                + " \"result\": {\"id\": \"minecraft:crying_obsidian\", \"count\": 1}}");
        Host.server().stop();
        var server = new StandInServer(List.of(pack), false);
        try {
            server.start();
            var analysis = MaterialAnalysis.get(server);
            assertTrue(analysis.stats(Items.CRYING_OBSIDIAN).rarity() > analysis.stats(Items.DIAMOND).rarity(),
                    "nine diamonds cost more than one");
            assertTrue(analysis.rawMaterials(Items.CRYING_OBSIDIAN).containsKey(Items.DIAMOND), "made of diamonds");
        } finally {
            server.stop();
            Host.server();
        }
    }
}
