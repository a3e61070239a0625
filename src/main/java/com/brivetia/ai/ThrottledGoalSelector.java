/*
 * Builds a class_1355 subclass for one mob from an existing selector, copying its goals, flags and
 * counters into the new instance. The two overridden update calls then reach the base class only
 * when AdaptiveAITickManager allows it for that mob. The base class's private fields are reached
 * through reflection handles looked up once, when this class initializes, by the two names given
 * for each. Any failed reflective access becomes an IllegalStateException, so construction either
 * finishes with copied state or throws.
 */
package com.brivetia.ai;

import com.brivetia.core.ReflectionAccess;

import java.lang.reflect.Field;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.class_1308;
import net.minecraft.class_1352;
import net.minecraft.class_1355;
import net.minecraft.class_3695;
import net.minecraft.class_4135;

public final class ThrottledGoalSelector extends class_1355 {
    private static final Field PROFILER_FIELD = ReflectionAccess.findField(
        class_1355.class, "profiler", "f_25346_"
    );
    private static final Field LOCKED_FLAGS_FIELD = ReflectionAccess.findField(
        class_1355.class, "lockedFlags", "f_25344_"
    );
    private static final Field AVAILABLE_GOALS_FIELD = ReflectionAccess.findField(
        class_1355.class, "availableGoals", "f_25345_"
    );
    private static final Field DISABLED_FLAGS_FIELD = ReflectionAccess.findField(
        class_1355.class, "disabledFlags", "f_25347_"
    );
    private static final Field TICK_COUNT_FIELD = ReflectionAccess.findField(
        class_1355.class, "tickCount", "f_148095_"
    );
    private static final Field NEW_GOAL_RATE_FIELD = ReflectionAccess.findField(
        class_1355.class, "newGoalRate", "f_25348_"
    );

    /**
     * The mob passed to every AdaptiveAITickManager check that gates the two overridden methods.
     */
    private final class_1308 owner;

    public ThrottledGoalSelector(class_1308 owner, class_1355 original) {
        // readProfiler must be static because Java evaluates this argument before super returns;
        // the new selector reuses the original's profiler supplier.
        super(readProfiler(original));
        this.owner = owner;
        // copyState runs after super so that it can add into the new selector's own collections
        // instead of replacing them.
        copyState(original, this);
    }

    @Override
    public void method_6275() {
        // When the check returns false, the whole base update is skipped for this call rather than
        // deferred.
        if (AdaptiveAITickManager.shouldRunGoalSelection(this.owner)) {
            super.method_6275();
        }
    }

    @Override
    public void method_38849(boolean forced) {
        if (AdaptiveAITickManager.shouldRunRunningGoals(this.owner)) {
            // The forced flag passes through unchanged, but only when shouldRunRunningGoals allows
            // it for this mob.
            super.method_38849(forced);
        }
    }

    private static Supplier<class_3695> readProfiler(class_1355 original) {
        try {
            return ReflectionAccess.getObject(PROFILER_FIELD, original);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Unable to read GoalSelector profiler", exception);
        }
    }

    // Copies goals, locked/disabled flags and counters from the original selector into the replacement.
    private static void copyState(class_1355 original, class_1355 clone) {
        try {
            Map<class_1352.class_4134, class_4135> clonedLockedFlags = ReflectionAccess.getObject(
                LOCKED_FLAGS_FIELD, clone
            );
            Set<class_4135> clonedAvailableGoals = ReflectionAccess.getObject(
                AVAILABLE_GOALS_FIELD, clone
            );
            EnumSet<class_1352.class_4134> clonedDisabledFlags = ReflectionAccess.getObject(
                DISABLED_FLAGS_FIELD, clone
            );

            Map<class_1352.class_4134, class_4135> originalLockedFlags = ReflectionAccess.getObject(
                LOCKED_FLAGS_FIELD, original
            );
            Set<class_4135> originalAvailableGoals = ReflectionAccess.getObject(
                AVAILABLE_GOALS_FIELD, original
            );
            EnumSet<class_1352.class_4134> originalDisabledFlags = ReflectionAccess.getObject(
                DISABLED_FLAGS_FIELD, original
            );

            // putAll and addAll copy references, so both selectors hold the same class_4135
            // entries, not copies of them.
            clonedLockedFlags.putAll(originalLockedFlags);
            clonedAvailableGoals.addAll(originalAvailableGoals);
            clonedDisabledFlags.addAll(originalDisabledFlags);
            // The new selector continues from the original's tick count and goal rate instead of
            // keeping its own initial values.
            TICK_COUNT_FIELD.setInt(clone, TICK_COUNT_FIELD.getInt(original));
            NEW_GOAL_RATE_FIELD.setInt(clone, NEW_GOAL_RATE_FIELD.getInt(original));
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Unable to copy GoalSelector state", exception);
        }
    }
}
