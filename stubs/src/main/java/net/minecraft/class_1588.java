// Stand-in for Minecraft 1.20.1's Monster (intermediary class_1588); not the game's code.
package net.minecraft;

import net.minecraft.world.entity.Mob;

public class class_1588 extends Mob implements class_1569 {
    public class_1588(class_1299<? extends class_1588> type, class_1937 level) {
        super(type, level);
        this.targetSelector.method_6277(2, new class_1400(this));
        this.goalSelector.method_6277(2, new class_1366(this, 1.0));
    }
}
