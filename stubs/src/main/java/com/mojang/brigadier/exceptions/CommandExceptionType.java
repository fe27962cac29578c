// Stand-in for Mojang brigadier's CommandExceptionType: only what calrobex calls.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
