// Stand-in for Minecraft 1.20.1's Registry (intermediary class_2378): ids by registered value.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Map;

public final class class_2378<T> {
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    void register(class_2960 id, T value) {
        this.ids.put(value, id);
    }

    public class_2960 method_10221(T value) {
        return this.ids.get(value);
    }
}
