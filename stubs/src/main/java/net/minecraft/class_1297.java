// Stand-in for Minecraft 1.20.1's Entity (intermediary class_1297); not the game's code.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    /**
     * Every stand-in entity has one fixed size, about that of a zombie.
     */
    private static final double HALF_WIDTH = 0.3;
    private static final double HEIGHT = 1.8;

    private final UUID uuid = UUID.randomUUID();
    private final class_1299<?> type;
    private final class_1937 level;
    double x;
    double y;
    double z;
    /**
     * A plain flag here, while the game derives aliveness from removal and health.
     */
    boolean alive = true;
    /**
     * A plain name set by setTeam, while in the game teams come from the scoreboard.
     */
    private String team;

    public class_1297(class_1299<?> type, class_1937 level) {
        this.type = type;
        this.level = level;
    }

    public UUID method_5667() {
        return this.uuid;
    }

    public class_1299<?> method_5864() {
        return this.type;
    }

    public class_1937 method_37908() {
        return this.level;
    }

    public class_238 method_5829() {
        return new class_238(this.x - HALF_WIDTH, this.y, this.z - HALF_WIDTH,
            this.x + HALF_WIDTH, this.y + HEIGHT, this.z + HALF_WIDTH);
    }

    public boolean method_5805() {
        return this.alive;
    }

    public double method_5858(class_1297 other) {
        double dx = this.x - other.x;
        double dy = this.y - other.y;
        double dz = this.z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean method_5722(class_1297 other) {
        return this.team != null && this.team.equals(other.team);
    }

    public double method_23317() {
        return this.x;
    }

    public double method_23321() {
        return this.z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setTeam(String team) {
        this.team = team;
    }
}
