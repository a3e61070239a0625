// Stand-in for Minecraft 1.20.1's ResourceLocation (intermediary class_2960); not the game's code.
package net.minecraft;

import java.util.regex.Pattern;

public final class class_2960 {
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_.-]+");
    private static final Pattern PATH = Pattern.compile("[a-z0-9_./-]+");

    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /**
     * An id without a namespace, or with an empty one, belongs to minecraft.
     */
    public static class_2960 method_12829(String id) {
        int colon = id.indexOf(':');
        String namespace = colon > 0 ? id.substring(0, colon) : "minecraft";
        String path = id.substring(colon + 1);
        if (!NAMESPACE.matcher(namespace).matches() || !PATH.matcher(path).matches()) {
            return null;
        }
        return new class_2960(namespace, path);
    }

    @Override
    public String toString() {
        return this.namespace + ":" + this.path;
    }
}
