// Stand-in for Minecraft 1.20.1's WrappedGoal (intermediary class_4135): a goal, its priority, its state.
package net.minecraft;

public class class_4135 {
    private final int priority;
    private final class_1352 goal;
    private boolean running;

    public class_4135(int priority, class_1352 goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public class_1352 getGoal() {
        return this.goal;
    }

    public boolean isRunning() {
        return this.running;
    }

    void start() {
        this.running = true;
        this.goal.start();
    }

    void stop() {
        this.running = false;
        this.goal.stop();
    }
}
