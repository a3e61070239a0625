// Stand-in for Minecraft 1.20.1's ServerLevel (intermediary class_3218); not the game's code.
package net.minecraft;

import java.util.UUID;

public class class_3218 extends class_1937 {
    public class_3218(class_5321<class_1937> dimension) {
        super(dimension, false);
    }

    /**
     * Adds even a duplicate UUID, which the game refuses.
     */
    public void addFreshEntity(class_1297 entity) {
        this.entities.add(entity);
    }

    public class_1297 method_14190(UUID id) {
        for (class_1297 entity : this.entities) {
            if (entity.method_5667().equals(id)) {
                return entity;
            }
        }
        return null;
    }

    public void tickTime() {
        this.gameTime++;
    }
}
