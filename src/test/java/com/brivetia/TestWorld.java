package com.brivetia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivetia.ai.AdaptiveAITickManager;
import com.brivetia.ai.ThrottledGoalSelector;
import com.brivetia.config.BriveTiaServerConfig;
import com.brivetia.config.ThrottleMode;
import com.brivetia.forge.BriveTiaForge;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

/**
 * A started server with one level and a player at the origin, whose mobs get the events that
 * Forge and NeoForge post. The bus is static, so each test class runs in its own JVM.
 */
public final class TestWorld {
    public static final class_1299<class_1588> ZOMBIE = new class_1299<>("minecraft:zombie");
    private static boolean forgeStarted;

    public final class_3218 level = new class_3218(class_1937.field_25179);
    public final class_1657 player = new class_1657(this.level);
    public final MinecraftServer server;

    private TestWorld(MinecraftServer server) {
        this.server = server;
        this.level.addFreshEntity(this.player);
    }

    /**
     * Starts the mod as Forge does, once per JVM, then the server with this config text (null
     * keeps the file the mod writes).
     */
    public static TestWorld forge(Path world, String config) throws IOException {
        if (!forgeStarted) {
            new BriveTiaForge();
            forgeStarted = true;
        }
        return started(world, config);
    }

    public static TestWorld started(Path world, String config) throws IOException {
        if (config != null) {
            writeConfig(world, config);
        }
        MinecraftServer server = new MinecraftServer(world);
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return new TestWorld(server);
    }

    /**
     * Writes the config file where the mod reads it when the server starts.
     */
    public static void writeConfig(Path world, String config) throws IOException {
        Path file = world.resolve("serverconfig").resolve(BriveTiaServerConfig.FILE_NAME);
        Files.createDirectories(file.getParent());
        Files.writeString(file, config);
    }

    public class_1588 zombie(double x, double z) {
        return this.spawn(new class_1588(ZOMBIE, this.level), x, z);
    }

    public <T extends class_1297> T spawn(T entity, double x, double z) {
        entity.setPos(x, 0, z);
        this.level.addFreshEntity(entity);
        return entity;
    }

    /**
     * One game tick in which each mob gets the living tick event only, so decisions can be read.
     */
    public void tick(class_1308... mobs) {
        this.level.tickTime();
        for (class_1308 mob : mobs) {
            MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(mob));
        }
    }

    /**
     * One game tick in which each mob gets the living tick event, then its AI step.
     */
    public void step(class_1308... mobs) {
        this.level.tickTime();
        for (class_1308 mob : mobs) {
            MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(mob));
            mob.serverAiStep();
        }
    }

    public void timeUntil(long gameTime) {
        while (this.level.method_8510() < gameTime) {
            this.level.tickTime();
        }
    }

    public void hurt(class_1309 target, class_1297 attacker, float amount) {
        MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(target, new class_1282(attacker, attacker), amount));
    }

    public void die(class_1309 entity) {
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(entity, new class_1282(null, null)));
        entity.die(null);
    }

    public boolean inCombat(class_1308 mob) {
        return AdaptiveAITickManager.isInCombat(mob, this.level.method_8510());
    }

    /**
     * Checks what a loader's constructor must do: log the init line and register handlers that
     * pass the server's start and stop, and the mobs' tick, hurt and death events, to the hooks.
     */
    public static void assertLoaderJoins(Runnable constructor, String platform, Path world) throws IOException {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            constructor.run();
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("Initialized brivetia on " + platform), log.toString());

        TestWorld testWorld = started(world, "mode = \"SAFE\"\n");
        assertEquals(ThrottleMode.SAFE.distanceSettings(), BriveTiaServerConfig.getActiveSettings());
        class_1588 zombie = testWorld.zombie(100, 0);
        testWorld.tick(zombie);
        assertInstanceOf(ThrottledGoalSelector.class, zombie.goalSelector);
        testWorld.hurt(zombie, testWorld.player, 2.0F);
        assertTrue(testWorld.inCombat(zombie));
        testWorld.die(zombie);
        assertFalse(testWorld.inCombat(zombie));

        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(testWorld.server));
        assertEquals(ThrottleMode.NORMAL.distanceSettings(), BriveTiaServerConfig.getActiveSettings());
    }
}
