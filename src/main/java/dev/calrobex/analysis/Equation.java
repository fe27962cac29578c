/*
 * Evaluates an arithmetic expression against a map of named values by recursive descent, with one
 * cursor, position, that every parsing method advances. evaluate builds a single-use instance,
 * reads a sum, then demands that only whitespace is left. Precedence runs from sum (+, -) through
 * product (*, /) and unary (minus, ^) down to primary, which reads a parenthesised sum, a number,
 * a variable or a function call. take and skipSpace let whitespace sit before any token, and error
 * tags each message with the cursor and the whole text.
 */
package dev.calrobex.analysis;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Evaluates the rule files' expression strings. Every failure is an IllegalArgumentException, so a
 * bad rule is rejected before it is installed and callers probing a range can catch one type.
 */
public final class Equation {
    private final String text;
    private final Map<String, Double> variables;
    /**
     * Index of the next unread character; it starts at 0 and only moves forward.
     */
    private int position;

    private Equation(String text, Map<String, Double> variables) {
        this.text = text;
        this.variables = variables;
    }

    public static double evaluate(String expression, Map<String, Double> variables) {
        if (expression == null) throw new IllegalArgumentException("Missing equation");
        var equation = new Equation(expression, variables);
        double value = equation.sum();
        equation.skipSpace();
        // Rejects trailing text: in "1 2" the sum stops after 1 and the cursor sits at '2', giving
        // "Unexpected '2'".
        if (equation.position < expression.length()) throw equation.error("Unexpected '" + expression.charAt(equation.position) + "'");
        return value;
    }

    private double sum() {
        double value = product();
        while (true) {
            // Operators fold left to right, so "5 - 2 - 1" is (5 - 2) - 1 = 2.
            if (take('+')) value += product();
            else if (take('-')) value -= product();
            else return value;
        }
    }

    private double product() {
        double value = unary();
        while (true) {
            // Division follows double rules, so "1/0" gives Infinity and "0/0" gives NaN rather
            // than an error.
            if (take('*')) value *= unary();
            else if (take('/')) value /= unary();
            else return value;
        }
    }

    // Minus is read wherever an operand may start, so "x + -0.35" and "2^-1" both parse.
    private double unary() {
        // The minus applies to the whole unary that follows, power included: "-2^2" is -(2^2) =
        // -4, and "--2" is 2.
        if (take('-')) return -unary();
        double base = primary();
        // '^' binds tighter than '*' and '/', and to the right: 2^3^2 is 2^9.
        return take('^') ? Math.pow(base, unary()) : base;
    }

    private double primary() {
        skipSpace();
        if (take('(')) {
            double value = sum();
            expect(')');
            return value;
        }
        int start = position;
        // Digits and dots are read as one run with no exponent form; "1.2.3" or a lone "." reaches
        // parseDouble and fails as a bad number.
        if (position < text.length() && (Character.isDigit(text.charAt(position)) || text.charAt(position) == '.')) {
            while (position < text.length() && (Character.isDigit(text.charAt(position)) || text.charAt(position) == '.')) position++;
            try {
                return Double.parseDouble(text.substring(start, position));
            } catch (NumberFormatException e) {
                throw error("Bad number '" + text.substring(start, position) + "'");
            }
        }
        // A name is lowercase letters and underscores, with digits allowed after its first
        // character; an uppercase letter ends it, so "X" alone is an unexpected character.
        while (position < text.length() && (text.charAt(position) == '_' || text.charAt(position) >= 'a' && text.charAt(position) <= 'z'
                || position > start && Character.isDigit(text.charAt(position)))) position++;
        // An empty operand lands here, as in "2 +" (Unexpected end) or "2 * )" (Unexpected ')').
        if (start == position) throw error(position < text.length() ? "Unexpected '" + text.charAt(position) + "'" : "Unexpected end");
        var name = text.substring(start, position);
        // A '(' after the name, even past spaces, makes it a call, so a variable can never be
        // followed directly by a parenthesis.
        if (take('(')) return call(name);
        var value = variables.get(name);
        if (value == null) throw error("Unknown variable '" + name + "'");
        return value;
    }

    private double call(String name) {
        List<Double> arguments = new ArrayList<>();
        if (!take(')')) {
            do arguments.add(sum()); while (take(','));
            expect(')');
        }
        // The name is checked only after its arguments are parsed, so an error inside the
        // arguments is reported first.
        int expected = switch (name) {
            case "max", "min", "pow" -> 2;
            case "clamp" -> 3;
            case "sqrt", "log", "abs", "floor", "ceil", "round" -> 1;
            default -> throw error("Unknown function '" + name + "'");
        };
        // Every function takes at least one argument, so after this check get(0) is always
        // present.
        if (arguments.size() != expected) throw error(name + " takes " + expected + " arguments, not " + arguments.size());
        double a = arguments.get(0);
        return switch (name) {
            case "max" -> Math.max(a, arguments.get(1));
            case "min" -> Math.min(a, arguments.get(1));
            case "pow" -> Math.pow(a, arguments.get(1));
            // Arguments are value, low, high: clamp(5, 0, 3) is max(0, min(3, 5)) = 3; when low
            // exceeds high, the low bound wins.
            case "clamp" -> Math.max(arguments.get(1), Math.min(arguments.get(2), a));
            case "sqrt" -> {
                // sqrt and log reject arguments outside their domain instead of returning NaN.
                if (a < 0) throw error("sqrt of negative " + a);
                yield Math.sqrt(a);
            }
            case "log" -> {
                if (a <= 0) throw error("log of non-positive " + a);
                yield Math.log(a);
            }
            case "abs" -> Math.abs(a);
            case "floor" -> Math.floor(a);
            case "ceil" -> Math.ceil(a);
            // Only round is left here; Math.round rounds halves upward, so round(-2.5) is -2, and
            // its long widens back to double.
            default -> Math.round(a);
        };
    }

    private void skipSpace() {
        while (position < text.length() && Character.isWhitespace(text.charAt(position))) position++;
    }

    /**
     * Skips whitespace either way, but consumes the character only when it matches.
     */
    private boolean take(char expected) {
        skipSpace();
        if (position < text.length() && text.charAt(position) == expected) {
            position++;
            return true;
        }
        return false;
    }

    private void expect(char expected) {
        if (!take(expected)) throw error("Expected '" + expected + "'");
    }

    /**
     * The position is where parsing stopped, e.g. "Unknown variable 'y' at 1 in \"y\"".
     */
    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at " + position + " in \"" + text + "\"");
    }
}
