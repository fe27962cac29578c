// Stand-in for Minecraft's PreparableReloadListener: only what calrobex calls.
package net.minecraft.server.packs.resources;

/** A listener the host calls after (re)loading resources (host side: reloadNow). */
public interface PreparableReloadListener {
    /**
     * Runs synchronously; Minecraft's listener instead reloads through a future with executors.
     */
    void reloadNow(ResourceManager manager);
}
