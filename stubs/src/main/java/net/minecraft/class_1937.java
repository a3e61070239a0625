// Stand-in for Minecraft 1.20.1's Level (intermediary class_1937); not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class class_1937 {
    public static final class_5321<class_1937> field_25179 = new class_5321<>(class_2960.method_12829("overworld"));

    public final boolean field_9236;
    private final class_5321<class_1937> dimension;
    final List<class_1297> entities = new ArrayList<>();
    long gameTime;

    protected class_1937(class_5321<class_1937> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.field_9236 = clientSide;
    }

    /**
     * Starts at zero and rises only through class_3218.tickTime, whereas the game reads it from
     * the level's data.
     */
    public long method_8510() {
        return this.gameTime;
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : this.entities) {
            if (type.isInstance(entity) && entity.method_5829().intersects(box) && predicate.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public List<class_1657> method_18456() {
        List<class_1657> players = new ArrayList<>();
        for (class_1297 entity : this.entities) {
            if (entity instanceof class_1657 player) {
                players.add(player);
            }
        }
        return players;
    }

    public class_5321<class_1937> method_27983() {
        return this.dimension;
    }
}
