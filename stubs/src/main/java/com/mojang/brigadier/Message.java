// Stand-in for Mojang brigadier's Message: only what calrobex calls.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
