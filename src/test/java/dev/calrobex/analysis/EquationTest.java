/*
 * Checks Equation.evaluate, with x bound to 2 and native_tier to -1, for precedence, grouping and
 * unary minus, for each built-in function, and for rejection of bad input with
 * IllegalArgumentException.
 */
package dev.calrobex.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;
import org.junit.jupiter.api.Test;

class EquationTest {
    private static double eval(String expression) {
        return Equation.evaluate(expression, Map.of("x", 2D, "native_tier", -1D));
    }

    @Test
    void precedenceAndUnaryMinus() {
        assertEquals(14, eval("2 + 3 * 4"));
        assertEquals(20, eval("(2 + 3) * 4"));
        assertEquals(18, eval("2 * 3^2"));
        // Exponentiation groups to the right: 3^2 is 9, then 2^9 is 512, where grouping to the
        // left would give 64.
        assertEquals(512, eval("2^3^2"));
        assertEquals(0.5, eval("x^-1"));
        assertEquals(1.65, eval("x + -0.35"), 1e-9);
        // Unary minus binds looser than ^, so this is -(2^2) = -4 and not (-2)^2 = 4.
        assertEquals(-4, eval("-x^2"));
        assertEquals(1, eval("max(-1, -native_tier)"));
        // Division groups to the left: 12 / 2 is 6, then 6 / 6 is 1.
        assertEquals(1, eval("12 / x / 6"));
        assertEquals(-1, eval("1 - x"));
    }

    @Test
    void functions() {
        assertEquals(3, eval("max(x, 3)"));
        assertEquals(2, eval("min(x, 3)"));
        assertEquals(1, eval("clamp(x, 0, 1)"));
        assertEquals(0.5, eval("clamp(-x, 0.5, 1)"));
        assertEquals(3, eval("sqrt(9)"));
        assertEquals(1, eval("log(2.718281828459045)"), 1e-12);
        assertEquals(2, eval("abs(-x)"));
        assertEquals(1, eval("floor(1.9)"));
        assertEquals(2, eval("ceil(1.1)"));
        assertEquals(8, eval("pow(x, 3)"));
        assertEquals(3, eval("round(2.5)"));
    }

    @Test
    void errors() {
        // Each string breaks a different rule: an unknown variable or function, a wrong argument
        // count, an argument outside the domain of sqrt or log, or malformed syntax.
        for (var bad : new String[]{"y + 1", "foo(1)", "max(1)", "clamp(1, 2)", "sqrt(1, 2)", "sqrt(-1)", "log(0)",
                "1 +", "(1 + 2", "1 2", "1..2", "", "max(1,)", "x * * 2"}) {
            assertThrows(IllegalArgumentException.class, () -> eval(bad), bad);
        }
    }
}
