/*
 * Starts a fresh server with no rule files and checks that start writes both default rule files
 * and discovers abilities, and that stop clears what start set up. It then breaks a material rule
 * and expects the next start to fail and leave the server stopped. The finally block stops the
 * server, removes the materials file and brings the shared server back for the other tests.
 */
package dev.calrobex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.calrobex.analysis.MaterialAnalysis;
import dev.calrobex.analysis.MaterialRules;
import dev.calrobex.effects.BehaviorAnalysis;
import dev.calrobex.parts.PartRules;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

class StartTest {
    private static final Path MATERIALS = Path.of("config", "calrobex", "materials.json");
    private static final Path PARTS = Path.of("config", "calrobex", "parts.json");

    private static JsonObject json(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    @Test
    void startWritesDefaultRulesStopClearsAndABrokenRuleStopsTheStart() throws IOException {
        // The shared server is stopped first so the new one is the only one running.
        Host.server().stop();
        Files.deleteIfExists(MATERIALS);
        Files.deleteIfExists(PARTS);
        var server = new StandInServer(List.of(), false);
        try {
            server.start();
            // The written file holds the default hardness equation as text.
            assertEquals(MaterialRules.defaults().get("hardness"), json(MATERIALS).get("hardness").getAsString());
            // The parts file has one entry for each default part, with the same pattern row count.
            assertEquals(PartRules.defaults().keySet(), json(PARTS).keySet());
            assertEquals(PartRules.defaults().get("pickhead").pattern().size(),
                    json(PARTS).getAsJsonObject("pickhead").getAsJsonArray("pattern").size());
            var analysis = MaterialAnalysis.get(server);
            assertFalse(BehaviorAnalysis.summaries().isEmpty(), "abilities discovered at start");

            server.stop();
            assertTrue(BehaviorAnalysis.summaries().isEmpty());
            // After stop, asking again yields a new analysis rather than the one from before.
            assertNotSame(analysis, MaterialAnalysis.get(server), "analysis dropped on stop");
            MaterialAnalysis.clear(server);

            // The hardness equation lacks its closing parenthesis.
            Files.writeString(MATERIALS, "{\"hardness\": \"sqrt(metal\"}");
            var broken = new StandInServer(List.of(), false);
            // The start must throw IllegalStateException.
            assertThrows(IllegalStateException.class, broken::start);
            assertFalse(broken.isRunning());
        } finally {
            server.stop();
            Files.deleteIfExists(MATERIALS);
            // Brings the shared server back, since Host.server starts a new one when none is
            // running.
            Host.server();
        }
    }
}
