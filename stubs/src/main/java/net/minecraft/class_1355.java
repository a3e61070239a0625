// Stand-in for Minecraft 1.20.1's GoalSelector (intermediary class_1355); not the game's code.
package net.minecraft;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * The field names are the ones ThrottledGoalSelector reads by reflection to copy a selector.
 */
public class class_1355 {
    private final Supplier<class_3695> profiler;
    private final Map<class_1352.class_4134, class_4135> lockedFlags = new EnumMap<>(class_1352.class_4134.class);
    private final Set<class_4135> availableGoals = new LinkedHashSet<>();
    private final EnumSet<class_1352.class_4134> disabledFlags = EnumSet.noneOf(class_1352.class_4134.class);
    /**
     * Counts the goal-selection passes, which the example prints.
     */
    public int tickCount;
    /**
     * Carried for the state copy only: the stand-in tries idle goals on every pass.
     */
    private int newGoalRate = 3;

    public class_1355(Supplier<class_3695> profiler) {
        this.profiler = profiler;
    }

    public void method_6277(int priority, class_1352 goal) {
        this.availableGoals.add(new class_4135(priority, goal));
    }

    /**
     * One goal-selection pass: goals that can no longer continue stop and free their flags, idle
     * goals whose flags are free start, then the running goals tick.
     */
    public void method_6275() {
        this.tickCount++;
        for (class_4135 goal : this.availableGoals) {
            if (goal.isRunning() && (!goal.getGoal().canContinueToUse() || !this.flagsUsable(goal))) {
                goal.stop();
            }
        }
        this.lockedFlags.values().removeIf(goal -> !goal.isRunning());

        for (class_4135 goal : this.availableGoals) {
            if (!goal.isRunning() && this.flagsUsable(goal)
                && Collections.disjoint(goal.getGoal().getFlags(), this.lockedFlags.keySet()) && goal.getGoal().canUse()) {
                goal.start();
                goal.getGoal().getFlags().forEach(flag -> this.lockedFlags.put(flag, goal));
            }
        }
        this.tickRunningGoals();
    }

    /**
     * Ticks the running goals only; the stand-in ticks all of them, forced or not.
     */
    public void method_38849(boolean forced) {
        this.tickRunningGoals();
    }

    private boolean flagsUsable(class_4135 goal) {
        return Collections.disjoint(goal.getGoal().getFlags(), this.disabledFlags);
    }

    private void tickRunningGoals() {
        for (class_4135 goal : this.availableGoals) {
            if (goal.isRunning()) {
                goal.getGoal().tick();
            }
        }
    }
}
