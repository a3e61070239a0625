// Stand-in for Minecraft 1.20.1's MinecraftServer: a server on one world folder, nothing more.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.class_5218;

public class MinecraftServer {
    private final Path worldFolder;

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
    }

    public Path method_27050(class_5218 resource) {
        return this.worldFolder.resolve(resource.relativePath()).normalize();
    }
}
