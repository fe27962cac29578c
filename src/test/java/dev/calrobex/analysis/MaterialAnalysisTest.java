/*
 * Stops Host's shared server and starts a StandInServer on a temporary datapack. The pack holds a
 * shapeless recipe turning nine diamonds into crying obsidian, and a c:gems/lapis tag that adds
 * slime balls. The tests then check that MaterialAnalysis rates the recipe's result by its inputs
 * and that tag membership sets an item's density. Host.server() is called again once this server
 * stops.
 */
package dev.calrobex.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.calrobex.Host;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/** The analysis of one server started on a datapack with a recipe and a tag of its own. */
class MaterialAnalysisTest {
    /**
     * Shared by both tests: created in start and stopped in stop.
     */
    private static StandInServer server;

    @BeforeAll
    static void start(@TempDir Path pack) throws IOException {
        // Eight repeated entries, each ending in a comma, plus one closing entry give nine diamond
        // ingredients and a valid JSON array.
        Files.writeString(Files.createDirectories(pack.resolve("data/test/recipe")).resolve("packed_diamonds.json"),
                "{\"type\": \"minecraft:crafting_shapeless\", \"ingredients\": ["
                + "{\"item\": \"minecraft:diamond\"}, ".repeat(8) + "{\"item\": \"minecraft:diamond\"}],"
                + " \"result\": {\"id\": \"minecraft:crying_obsidian\", \"count\": 1}}");
        Files.writeString(Files.createDirectories(pack.resolve("data/c/tags/item/gems")).resolve("lapis.json"),
                "{\"values\": [\"minecraft:slime_ball\"]}");
        Host.server().stop();
        server = new StandInServer(List.of(pack), false);
        server.start();
    }

    @AfterAll
    static void stop() {
        server.stop();
        Host.server();
    }

    @Test
    void itemCraftedFromNineDiamondsRatesAboveADiamond() {
        var analysis = MaterialAnalysis.get(server);
        // The analysis comes from this server, not Host's, so it sees the datapack's recipe.
        assertTrue(analysis.stats(Items.CRYING_OBSIDIAN).rarity() > analysis.stats(Items.DIAMOND).rarity(),
                "nine diamonds cost more than one");
        assertTrue(analysis.rawMaterials(Items.CRYING_OBSIDIAN).containsKey(Items.DIAMOND), "made of diamonds");
    }

    @Test
    void lapisTaggedItemHasLapisDensity() {
        // The slime ball reaches c:gems/lapis only through the datapack, so the expected 2.9 shows
        // that the tag drives density.
        assertEquals(2.9, MaterialIdentity.density(MaterialIdentity.tokens(Items.SLIME_BALL), 1.0), "lapis density");
    }
}
