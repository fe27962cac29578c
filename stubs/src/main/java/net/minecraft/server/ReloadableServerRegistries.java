// Stand-in for Minecraft's ReloadableServerRegistries: only what calrobex calls.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.Reader;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.storage.loot.LootTable;
import org.slf4j.LoggerFactory;

/** The registries read again on every data reload; here the loot tables. */
public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {
    }

    /**
     * Host side: reads data/<ns>/loot_table/**.json through LootTable.DIRECT_CODEC; a file that does
     * not decode is logged and left out, as the game does.
     */
    public static Holder load(ResourceManager resources, HolderLookup.Provider registries) {
        // The game's reload runs asynchronously, loads predicates and item modifiers as well as
        // loot tables, and validates the tables it loads, reporting problems; this stub reads loot
        // tables only, on the calling thread, and checks nothing beyond decoding.
        MappedRegistry<LootTable> lootTables = new MappedRegistry<>(Registries.LOOT_TABLE);
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, registries);
        String folder = "loot_table";
        for (Map.Entry<ResourceLocation, Resource> entry : resources.listResources(folder, id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = entry.getKey().getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(entry.getKey().getNamespace(),
                    path.substring(folder.length() + 1, path.length() - ".json".length()));
            try (Reader reader = entry.getValue().openAsReader()) {
                JsonElement json = JsonParser.parseReader(reader);
                LootTable.DIRECT_CODEC.parse(ops, json).resultOrPartial(error -> LoggerFactory.getLogger(ReloadableServerRegistries.class)
                        .error("Couldn't parse loot table {}: {}", id, error)).ifPresent(table -> lootTables.register(id, table));
            } catch (Exception exception) {
                LoggerFactory.getLogger(ReloadableServerRegistries.class).error("Couldn't read loot table {}", id, exception);
            }
        }
        return new Holder(new RegistryAccess.ImmutableRegistryAccess(List.of(lootTables)));
    }

    public static class Holder {
        private final RegistryAccess.Frozen registries;

        public Holder(RegistryAccess.Frozen registries) {
            this.registries = registries;
        }

        public HolderLookup.Provider get() { return registries; }

        public Collection<ResourceLocation> getKeys(ResourceKey<? extends Registry<?>> key) {
            return registries.registries().filter(registry -> registry.key().equals(key)).findFirst()
                    .<Collection<ResourceLocation>>map(Registry::keySet).orElse(List.of());
        }

        public LootTable getLootTable(ResourceKey<LootTable> key) {
            LootTable table = registries.<LootTable>registry(Registries.LOOT_TABLE).map(registry -> registry.get(key)).orElse(null);
            return table != null ? table : LootTable.EMPTY;
        }
    }
}
