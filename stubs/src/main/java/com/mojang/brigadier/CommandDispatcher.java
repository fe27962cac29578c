// Stand-in for Mojang brigadier's CommandDispatcher: only what calrobex calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

/** A command tree: space-separated tokens walk literal and argument nodes the source may use. */
public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType INCORRECT =
            new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private final RootCommandNode<S> root;

    public CommandDispatcher() { this(new RootCommandNode<>()); }

    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }

    public int execute(StringReader input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getError() != null) throw parse.getError();
        CommandContext<S> context = parse.getContext();
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String command, S source) { return parse(new StringReader(command), source); }

    public ParseResults<S> parse(StringReader reader, S source) {
        Map<String, Object> arguments = new LinkedHashMap<>();
        int start = reader.getCursor();
        try {
            CommandNode<S> end = walk(root, reader, source, arguments, true);
            if (end.getCommand() == null) throw UNKNOWN.createWithContext(reader);
            return new ParseResults<>(new CommandContext<>(source, reader.getString().substring(start), arguments, end.getCommand()), reader, null);
        } catch (CommandSyntaxException exception) {
            return new ParseResults<>(null, reader, exception);
        }
    }

    /** Parses the children of node against the rest of the input, literals first; returns the last node reached. */
    private CommandNode<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
                                boolean first) throws CommandSyntaxException {
        if (!reader.canRead()) return node;
        if (!first) {
            if (reader.peek() != ' ') throw INCORRECT.createWithContext(reader);
            reader.skip();
        }
        CommandSyntaxException failure = null;
        int cursor = reader.getCursor();
        for (boolean literals : new boolean[] {true, false}) {
            for (CommandNode<S> child : node.getChildren()) {
                if (child instanceof LiteralCommandNode<S> != literals || !child.canUse(source)) continue;
                Map<String, Object> attempt = new LinkedHashMap<>(arguments);
                try {
                    Object value;
                    try {
                        value = child.parse(reader);
                        if (reader.canRead() && reader.peek() != ' ') throw INCORRECT.createWithContext(reader);
                    } catch (CommandSyntaxException mismatch) {
                        reader.setCursor(cursor);
                        if (literals) continue;
                        throw mismatch;
                    }
                    if (!literals) attempt.put(child.getName(), value);
                    CommandNode<S> end = walk(child, reader, source, attempt, false);
                    arguments.putAll(attempt);
                    return end;
                } catch (CommandSyntaxException exception) {
                    if (failure == null) failure = exception;
                    reader.setCursor(cursor);
                }
            }
        }
        throw failure != null ? failure : UNKNOWN.createWithContext(reader);
    }
}
