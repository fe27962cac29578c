/*
 * Holds the progress of a staged load as one immutable State that is replaced whole, so each read
 * of state() sees a consistent snapshot. begin opens a stage and logs it, update and detail revise
 * progress within that stage, and finish marks it inactive with completed set to total.
 */
package dev.calrobex.analysis;

import org.slf4j.LoggerFactory;

/** Progress snapshot of the staged loading. */
public final class LoadingProgress {
    public record State(
            boolean active,
            int stage,
            String label,
            int completed,
            int total,
            String detail,
            long started) {
    }

    private static volatile State state =
            new State(false, 0, "", 0, 0, "", 0L);

    private LoadingProgress() {
    }

    public static State state() {
        return state;
    }

    public static void begin(int stage, String label, int total) {
        // The start time is reset only at stage 1; later stages keep it, so elapsed time covers
        // the whole load.
        long started = stage == 1 ? System.currentTimeMillis() : state.started();
        state = new State(true, stage, label, 0, total, "", started);
        LoggerFactory.getLogger(LoadingProgress.class)
                .info("Calrobex loading {}/7: {}", stage, label);
    }

    public static void update(int completed, String detail) {
        State current = state;
        // Calls made after finish, or before any begin, change nothing.
        if (!current.active()) return;
        state = new State(true, current.stage(), current.label(), completed,
                current.total(), detail, current.started());
    }

    public static void detail(String detail) {
        update(state.completed(), detail);
    }

    public static void finish() {
        State current = state;
        state = new State(false, current.stage(), current.label(),
                current.total(), current.total(), "", current.started());
    }
}
