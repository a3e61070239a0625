// Stand-in for Minecraft 1.20.1's Mob (intermediary class_1308); not the game's code.
package net.minecraft;

import java.util.function.Supplier;

public class class_1308 extends class_1309 {
    /**
     * Squared reach of a melee hit: two blocks.
     */
    private static final double MELEE_REACH_SQR = 4.0;

    public class_1355 goalSelector;
    public class_1355 targetSelector;
    public class_1408 navigation;
    private class_1309 target;
    private boolean noAi;

    public class_1308(class_1299<?> type, class_1937 level) {
        super(type, level);
        Supplier<class_3695> profiler = () -> class_3695.INACTIVE;
        this.goalSelector = new class_1355(profiler);
        this.targetSelector = new class_1355(profiler);
        this.navigation = new class_1409(this, level);
    }

    public boolean method_5987() {
        return this.noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public class_1309 method_5968() {
        return this.target;
    }

    public void method_5980(class_1309 target) {
        this.target = target;
    }

    public boolean method_42150(class_1309 target) {
        return this.method_5858(target) <= MELEE_REACH_SQR;
    }

    /**
     * Fabric's MobMixin injects at this method's head. A selection pass that the selector held back
     * leaves the running goals to method_38849, as the game does on the ticks between passes.
     */
    public void serverAiStep() {
        if (this.field_6235 > 0) {
            this.field_6235--;
        }
        int passes = this.goalSelector.tickCount;
        this.targetSelector.method_6275();
        this.goalSelector.method_6275();
        if (this.goalSelector.tickCount == passes) {
            this.targetSelector.method_38849(false);
            this.goalSelector.method_38849(false);
        }
        this.navigation.tick();
    }
}
