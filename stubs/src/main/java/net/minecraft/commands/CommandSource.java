// Stand-in for Minecraft's CommandSource: only what calrobex calls.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Where command replies go. */
public interface CommandSource {
    CommandSource NULL = message -> { };

    void sendSystemMessage(Component message);

    default boolean acceptsSuccess() { return true; }

    default boolean acceptsFailure() { return true; }

}
