// Stand-in for Minecraft 1.20.1's EntityType (intermediary class_1299); not the game's code.
package net.minecraft;

public final class class_1299<T extends class_1297> {
    /**
     * The type registers itself under its id, which the registry then answers for it.
     */
    public class_1299(String id) {
        class_2960 location = class_2960.method_12829(id);
        if (location == null) {
            throw new IllegalArgumentException("Invalid entity type id " + id);
        }
        class_7923.field_41177.register(location, this);
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41177.method_10221(this));
    }
}
