// Stand-in for Minecraft's GoalSelector: only what calrobex calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Runs a mob's goals by priority: each tick stops goals that cannot continue, starts usable ones and ticks the running ones. */
public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(entry -> entry.priority));
    }

    /**
     * Ignores goal flags, so every usable goal runs, unlike Minecraft's priority exclusion.
     */
    public void tick() {
        for (Entry entry : goals) {
            if (entry.running && !entry.goal.canContinueToUse()) {
                entry.running = false;
                entry.goal.stop();
            } else if (!entry.running && entry.goal.canUse()) {
                entry.running = true;
                entry.goal.start();
            }
            if (entry.running) entry.goal.tick();
        }
    }

    public boolean isRunning(Goal goal) {
        return goals.stream().anyMatch(entry -> entry.goal == goal && entry.running);
    }

    private static final class Entry {
        private final int priority;
        private final Goal goal;
        private boolean running;

        private Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
