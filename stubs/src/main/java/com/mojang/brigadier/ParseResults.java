// Stand-in for Mojang brigadier's ParseResults: only what calrobex calls.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** The outcome of parsing one command line: the context to run, or the error that stopped parsing. */
public class ParseResults<S> {
    private final CommandContext<S> context;
    private final StringReader reader;
    private final CommandSyntaxException error;

    public ParseResults(CommandContext<S> context, StringReader reader, CommandSyntaxException error) {
        this.context = context;
        this.reader = reader;
        this.error = error;
    }

    public CommandContext<S> getContext() { return context; }

    public StringReader getReader() { return reader; }

    /** Host side: the parse error, or null. */
    public CommandSyntaxException getError() { return error; }
}
