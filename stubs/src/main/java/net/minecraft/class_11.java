// Stand-in for Minecraft 1.20.1's Path (intermediary class_11): a straight way to one block.
package net.minecraft;

public final class class_11 {
    private final class_2338 target;
    private final int reach;
    private boolean done;

    class_11(class_2338 target, int reach) {
        this.target = target;
        this.reach = reach;
    }

    class_2338 target() {
        return this.target;
    }

    int reach() {
        return this.reach;
    }

    boolean isDone() {
        return this.done;
    }

    void markDone() {
        this.done = true;
    }
}
