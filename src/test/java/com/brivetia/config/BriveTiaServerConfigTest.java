package com.brivetia.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivetia.forge.BriveTiaForge;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BriveTiaServerConfigTest {
    @TempDir
    Path world;

    @BeforeAll
    static void startForge() {
        new BriveTiaForge();
    }

    private Path startServer() {
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(new MinecraftServer(this.world)));
        return this.world.resolve("serverconfig").resolve("brivetia-server.toml");
    }

    @Test
    void serverStartWritesTheDefaultsOnceThenReadsTheFile() throws IOException {
        Path file = startServer();
        assertTrue(Files.readString(file).contains("mode = \"NORMAL\""));
        assertEquals(ThrottleMode.NORMAL.distanceSettings(), BriveTiaServerConfig.getActiveSettings());

        Files.writeString(file, "mode = \"AGGRESSIVE\"\n");
        startServer();
        assertEquals("mode = \"AGGRESSIVE\"\n", Files.readString(file));
        assertEquals(ThrottleMode.AGGRESSIVE.distanceSettings(), BriveTiaServerConfig.getActiveSettings());
        assertEquals(ThrottleMode.AGGRESSIVE.closeRangeSettings(), BriveTiaServerConfig.getActiveCloseRangeSettings());

        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(null));
        assertEquals(ThrottleMode.NORMAL.distanceSettings(), BriveTiaServerConfig.getActiveSettings());
    }
}
