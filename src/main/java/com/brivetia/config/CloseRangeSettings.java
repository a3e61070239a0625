/*
 * Immutable close-range arbitration settings whose compact constructor bounds all five numeric
 * components, so presets and custom config values pass through the same limits.
 */
package com.brivetia.config;

import net.minecraft.class_3532;

public record CloseRangeSettings(
    boolean enabled,
    int radius,
    int activeAiCap,
    int pathRecalcCap,
    int staggerGroups,
    int attackerGraceTicks
) {
    public static final int MAX_ACTIVE_AI_CAP = 64;
    public static final int MAX_STAGGER_GROUPS = 8;
    public static final int MAX_ATTACKER_GRACE_TICKS = 100;

    public CloseRangeSettings {
        radius = class_3532.method_15340(radius, 1, 32);
        activeAiCap = class_3532.method_15340(activeAiCap, 1, MAX_ACTIVE_AI_CAP);
        // Uses the already-adjusted activeAiCap as its upper bound, so the path cap follows the
        // final AI cap rather than the raw input.
        pathRecalcCap = class_3532.method_15340(pathRecalcCap, 0, activeAiCap);
        staggerGroups = class_3532.method_15340(staggerGroups, 1, MAX_STAGGER_GROUPS);
        attackerGraceTicks = class_3532.method_15340(attackerGraceTicks, 1, MAX_ATTACKER_GRACE_TICKS);
    }

    public boolean applies() {
        return this.enabled && this.radius > 0 && this.activeAiCap > 0;
    }
}
