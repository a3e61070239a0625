// Stand-in for Minecraft 1.20.1's PathNavigation (intermediary class_1408); not the game's code.
package net.minecraft;

/**
 * A path here is a straight way to one block: computing it is counted, following it moves the mob.
 */
public class class_1408 {
    /**
     * Blocks walked per tick at speed 1.0.
     */
    private static final double BLOCKS_PER_TICK = 0.25;

    protected final class_1308 field_6684;
    protected final class_1937 level;
    private class_11 path;
    private double speed;
    /**
     * How many paths this navigation computed, which the example prints.
     */
    public int pathComputations;

    public class_1408(class_1308 mob, class_1937 level) {
        this.field_6684 = mob;
        this.level = level;
    }

    public class_11 method_6345() {
        return this.path;
    }

    public void method_6344(double speed) {
        this.speed = speed;
    }

    public boolean method_6357() {
        return this.path == null || this.path.isDone();
    }

    public void method_6356() {
        if (this.path != null) {
            this.path = this.createPath(this.path.target(), this.path.reach());
        }
    }

    public class_11 method_6348(class_2338 target, int reach) {
        return this.createPath(target, reach);
    }

    public class_11 method_6349(class_1297 entity, int reach) {
        return this.createPath(class_2338.containing(entity.x, entity.y, entity.z), reach);
    }

    public boolean method_6337(double x, double y, double z, double speed) {
        return this.method_6334(this.method_6348(class_2338.containing(x, y, z), 1), speed);
    }

    public boolean method_6335(class_1297 entity, double speed) {
        return this.method_6334(this.method_6349(entity, 1), speed);
    }

    public boolean method_6334(class_11 path, double speed) {
        this.path = path;
        this.speed = speed;
        return !this.method_6357();
    }

    /**
     * One step along the path toward the centre of its block; within reach the path is done.
     */
    public void tick() {
        if (this.method_6357()) {
            return;
        }
        double dx = this.path.target().x() + 0.5 - this.field_6684.x;
        double dz = this.path.target().z() + 0.5 - this.field_6684.z;
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance <= this.path.reach()) {
            this.path.markDone();
            return;
        }
        double step = Math.min(distance, this.speed * BLOCKS_PER_TICK) / distance;
        this.field_6684.x += dx * step;
        this.field_6684.z += dz * step;
    }

    private class_11 createPath(class_2338 target, int reach) {
        this.pathComputations++;
        return new class_11(target, reach);
    }
}
