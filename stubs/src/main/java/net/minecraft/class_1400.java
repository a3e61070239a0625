// Stand-in for Minecraft 1.20.1's NearestAttackableTargetGoal (intermediary class_1400), players only.
package net.minecraft;

import java.util.EnumSet;

public class class_1400 extends class_1352 {
    /**
     * A fixed 16 blocks, searched on every canUse, while the game reads the follow range and
     * searches at random intervals.
     */
    private static final double FOLLOW_RANGE_SQR = 16.0 * 16.0;

    private final class_1308 mob;
    private class_1657 candidate;

    public class_1400(class_1308 mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(class_4134.TARGET));
    }

    @Override
    public boolean canUse() {
        this.candidate = null;
        double nearest = FOLLOW_RANGE_SQR;
        for (class_1657 player : this.mob.method_37908().method_18456()) {
            double distance = this.mob.method_5858(player);
            if (this.mob.method_18395(player) && distance <= nearest) {
                nearest = distance;
                this.candidate = player;
            }
        }
        return this.candidate != null;
    }

    @Override
    public boolean canContinueToUse() {
        class_1309 target = this.mob.method_5968();
        return target != null && this.mob.method_18395(target) && this.mob.method_5858(target) <= FOLLOW_RANGE_SQR;
    }

    @Override
    public void start() {
        this.mob.method_5980(this.candidate);
    }

    @Override
    public void stop() {
        this.mob.method_5980(null);
    }
}
