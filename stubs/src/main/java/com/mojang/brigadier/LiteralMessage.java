// Stand-in for Mojang brigadier's LiteralMessage: only what calrobex calls.
package com.mojang.brigadier;

public record LiteralMessage(String getString) implements Message {
    @Override
    public String toString() { return getString; }
}
