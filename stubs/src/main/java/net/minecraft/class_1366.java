// Stand-in for Minecraft 1.20.1's MeleeAttackGoal (intermediary class_1366): chases the target.
package net.minecraft;

import java.util.EnumSet;

public class class_1366 extends class_1352 {
    private final class_1308 mob;
    private final double speed;

    public class_1366(class_1308 mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        this.setFlags(EnumSet.of(class_4134.MOVE, class_4134.LOOK));
    }

    @Override
    public boolean canUse() {
        class_1309 target = this.mob.method_5968();
        return target != null && target.method_5805();
    }

    @Override
    public void tick() {
        // Re-paths on every tick and never attacks, unlike the game's goal.
        if (this.canUse()) {
            this.mob.navigation.method_6335(this.mob.method_5968(), this.speed);
        }
    }
}
