// Stand-in for Minecraft 1.20.1's Goal (intermediary class_1352); not the game's code.
package net.minecraft;

import java.util.EnumSet;

/**
 * Lacks the game's isInterruptable and requiresUpdateEveryTick methods.
 */
public abstract class class_1352 {
    private final EnumSet<class_4134> flags = EnumSet.noneOf(class_4134.class);

    public abstract boolean canUse();

    public boolean canContinueToUse() {
        return this.canUse();
    }

    public void start() {
    }

    public void stop() {
    }

    public void tick() {
    }

    public EnumSet<class_4134> getFlags() {
        return this.flags;
    }

    protected void setFlags(EnumSet<class_4134> flags) {
        this.flags.clear();
        this.flags.addAll(flags);
    }

    public enum class_4134 {
        MOVE,
        LOOK,
        JUMP,
        TARGET
    }
}
