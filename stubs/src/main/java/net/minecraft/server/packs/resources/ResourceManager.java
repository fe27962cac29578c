// Stand-in for Minecraft's ResourceManager: only what calrobex calls.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
    Set<String> getNamespaces();

    /** Every file under <type>/<namespace>/<path>/ whose location passes the filter, keyed by namespace:path/file. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);

    /** Every pack's copy of one file, lowest pack first. */
    List<Resource> getResourceStack(ResourceLocation location);

    /** Like listResources, with every pack's copy of each file, lowest pack first. */
    Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter);
}
