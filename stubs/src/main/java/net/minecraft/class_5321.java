// Stand-in for Minecraft 1.20.1's ResourceKey (intermediary class_5321): a plain named key.
package net.minecraft;

public final class class_5321<T> {
    private final class_2960 location;

    public class_5321(class_2960 location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return this.location.toString();
    }
}
