// Stand-in for Mojang DataFixerUpper's Type: only what calrobex calls.
package com.mojang.datafixers.types;

/** A data-fixer type; nothing here reads it. */
public abstract class Type<A> {
}
