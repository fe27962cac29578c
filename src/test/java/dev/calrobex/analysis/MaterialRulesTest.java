/*
 * Checks how MaterialRules.read treats config/calrobex/materials.json under the working directory.
 * A missing file is written out with the defaults, and a superseded default is replaced in both
 * the result and the file. A user's edit is kept without the file being filled out. A bad entry
 * throws IllegalArgumentException and leaves the file as it was.
 */
package dev.calrobex.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MaterialRulesTest {
    private static final Path FILE = Path.of("config", "calrobex", "materials.json");

    /**
     * Running both before and after each test means every test starts with no file and leaves none
     * behind.
     */
    @BeforeEach
    @AfterEach
    void removeFile() throws IOException {
        Files.deleteIfExists(FILE);
    }

    private static JsonObject stored() throws IOException {
        return JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
    }

    /**
     * Writes a file holding just this one key, replacing any earlier file.
     */
    private static void store(String key, String value) throws IOException {
        var json = new JsonObject();
        json.addProperty(key, value);
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, json.toString());
    }

    @Test
    void missingFileIsWrittenWithDefaults() throws IOException {
        assertEquals(MaterialRules.defaults(), MaterialRules.read());
        assertEquals(MaterialRules.defaults().get("hardness"), stored().get("hardness").getAsString());
        // The written file holds exactly as many entries as there are defaults.
        assertEquals(MaterialRules.defaults().size(), stored().size());
    }

    @Test
    void supersededDefaultIsReplacedAndRewritten() throws IOException {
        store("speed", "max(0.2, max(native_speed, estimated_speed/max(1,units)) + flexibility*0.15 - density*0.08)");
        assertEquals(MaterialRules.defaults().get("speed"), MaterialRules.read().get("speed"));
        assertEquals(MaterialRules.defaults().get("speed"), stored().get("speed").getAsString());
    }

    @Test
    void userEditIsKept() throws IOException {
        store("hardness", "2 + metal");
        assertEquals("2 + metal", MaterialRules.read().get("hardness"));
        // The file keeps its single entry, so read does not add the missing defaults to a file the
        // user has edited.
        assertEquals(1, stored().size());
    }

    @Test
    void badEquationFailsWithoutWriting() throws IOException {
        store("hardness", "sqrt(metal");
        assertThrows(IllegalArgumentException.class, MaterialRules::read);
        assertEquals(1, stored().size());
        // A well-formed expression stored under stacking_floor is rejected as well, and the file
        // still holds it afterwards.
        store("stacking_floor", "metal");
        assertThrows(IllegalArgumentException.class, MaterialRules::read);
        assertTrue(stored().has("stacking_floor"));
    }
}
