// Stand-in for Mojang brigadier's StringArgumentType: only what calrobex calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private enum Kind { WORD, QUOTABLE }

    private final Kind kind;

    private StringArgumentType(Kind kind) { this.kind = kind; }

    public static StringArgumentType word() { return new StringArgumentType(Kind.WORD); }

    public static StringArgumentType string() { return new StringArgumentType(Kind.QUOTABLE); }

    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    public String parse(StringReader reader) throws CommandSyntaxException {
        return kind == Kind.WORD ? reader.readUnquotedString() : reader.readString();
    }
}
