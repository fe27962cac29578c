/*
 * Checks that the default tuning, got with a null argument, counts 16 items as 4 while counts of 1
 * and 0.5 pass through unchanged.
 */
package dev.calrobex.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TuningConfigTest {
    @Test
    void commonItemsStackBelowLinear() {
        var tuning = TuningConfig.get(null);
        assertEquals(4, tuning.effectiveCount(16, 0), 1e-9);
        assertEquals(1, tuning.effectiveCount(1, 0));
        assertEquals(0.5, tuning.effectiveCount(0.5, 0));
    }
}
