// Stand-in for Mojang brigadier's RootCommandNode: only what calrobex calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() { super(null, source -> true); }

    public String getName() { return ""; }

    public Object parse(StringReader reader) { return ""; }
}
