// Stand-in for Mojang brigadier's CommandDispatcher: only what calrobex calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/** A command tree: space-separated tokens walk the literal nodes the source may use. */
public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType INCORRECT =
            new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandNode<S> end = walk(root, reader, source, true);
        if (end.getCommand() == null) throw UNKNOWN.createWithContext(reader);
        // The context holds only the source, so the command gets no parsed arguments, unlike
        // brigadier, whose context also carries the arguments, the input and the nodes.
        return end.getCommand().run(new CommandContext<>(source));
    }

    /** Parses the children of node against the rest of the input; returns the last node reached. */
    private CommandNode<S> walk(CommandNode<S> node, StringReader reader, S source, boolean first) throws CommandSyntaxException {
        if (!reader.canRead()) return node;
        if (!first) {
            if (reader.peek() != ' ') throw INCORRECT.createWithContext(reader);
            reader.skip();
        }
        CommandSyntaxException failure = null;
        int cursor = reader.getCursor();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            try {
                try {
                    child.parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') throw INCORRECT.createWithContext(reader);
                } catch (CommandSyntaxException mismatch) {
                    reader.setCursor(cursor);
                    continue;
                }
                return walk(child, reader, source, false);
            } catch (CommandSyntaxException exception) {
                if (failure == null) failure = exception;
                reader.setCursor(cursor);
            }
        }
        throw failure != null ? failure : UNKNOWN.createWithContext(reader);
    }
}
