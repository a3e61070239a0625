// Stand-in for Minecraft 1.20.1's LivingEntity (intermediary class_1309); not the game's code.
package net.minecraft;

public class class_1309 extends class_1297 {
    /**
     * Ticks left of the hurt flash; a hit sets it and each AI step counts it down.
     */
    public int field_6235;

    public class_1309(class_1299<?> type, class_1937 level) {
        super(type, level);
    }

    public boolean method_18395(class_1309 target) {
        return target.method_5805() && !(target instanceof class_1657 player && player.method_7325());
    }

    /**
     * Fabric's LivingEntityMixin injects at this method's return; only a living entity takes the hit.
     */
    public boolean hurt(class_1282 source, float amount) {
        if (!this.method_5805() || amount <= 0.0F) {
            return false;
        }
        this.field_6235 = 10;
        return true;
    }

    /**
     * Fabric's LivingEntityMixin injects at this method's head.
     */
    public void die(class_1282 source) {
        this.alive = false;
    }
}
