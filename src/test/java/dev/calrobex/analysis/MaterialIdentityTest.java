package dev.calrobex.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.calrobex.Host;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

class MaterialIdentityTest {
    @Test
    void lapisTaggedItemHasLapisDensity(@TempDir Path pack) throws IOException {
        var tag = Files.createDirectories(pack.resolve("data/c/tags/item/gems")).resolve("lapis.json");
        Files.writeString(tag, "{\"values\": [\"minecraft:slime_ball\"]}");
        Host.server().stop();
        var server = new StandInServer(List.of(pack), false);
        try {
            server.start();
            assertEquals(2.9, MaterialIdentity.density(MaterialIdentity.tokens(Items.SLIME_BALL), 1.0), "lapis density");
        } finally {
            server.stop();
            Host.server();
        }
    }
}
