// Stand-in for Minecraft's ResourceManagerReloadListener: only what calrobex calls.
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager manager);

    @Override
    default void reloadNow(ResourceManager manager) { onResourceManagerReload(manager); }
}
