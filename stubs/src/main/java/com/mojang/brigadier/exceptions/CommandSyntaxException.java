// Stand-in for Mojang brigadier's CommandSyntaxException: only what calrobex calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        // Adds the whole input; brigadier adds only text before the cursor.
        return input == null || cursor < 0 ? message.getString() : message.getString() + " at position " + cursor + ": " + input;
    }
}
