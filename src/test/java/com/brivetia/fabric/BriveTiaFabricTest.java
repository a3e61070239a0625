/*
 * Checks the Fabric wiring. fabric.mod.json must declare the mod, its main entry point and a mixin
 * config whose mixins weave exactly three hooks into existing target methods. The test then runs
 * the entry point and fires server-started against a temporary world holding a SAFE config. It
 * calls the hooks as the mixins would, and then fires server-stopped, which must restore the
 * NORMAL settings.
 */
package com.brivetia.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivetia.TestWorld;
import com.brivetia.ai.AdaptiveAITickManager;
import com.brivetia.ai.ThrottledGoalSelector;
import com.brivetia.config.BriveTiaServerConfig;
import com.brivetia.config.ThrottleMode;
import com.brivetia.core.BriveTiaHooks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1588;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;

class BriveTiaFabricTest {
    private static JsonObject resource(String name) throws IOException {
        // Reads a JSON object from the classpath; a missing file leaves in null, so readAllBytes
        // fails the test with a NullPointerException.
        try (InputStream in = BriveTiaFabricTest.class.getClassLoader().getResourceAsStream(name)) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * The @Mixin annotation is invisible at run time, so its target is read from the class file:
     * each mixin names a class that exists, and each injection a method of its target that takes
     * the handler's leading parameters, at the point where the hook must run.
     */
    private static List<String> injections(JsonObject mixinsJson) throws IOException, ReflectiveOperationException {
        List<String> found = new ArrayList<>();
        for (JsonElement name : mixinsJson.getAsJsonArray("mixins")) {
            // Mixin class names in the config are relative to its package field.
            Class<?> mixin = Class.forName(mixinsJson.get("package").getAsString() + "." + name.getAsString());
            ClassNode node = new ClassNode();
            try (InputStream in = mixin.getResourceAsStream(mixin.getSimpleName() + ".class")) {
                new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            }
            // Relies on @Mixin being the first invisible annotation, which the next line checks.
            AnnotationNode mixinAnnotation = node.invisibleAnnotations.get(0);
            assertEquals(Type.getDescriptor(Mixin.class), mixinAnnotation.desc);
            // ASM keeps annotation values as a flat name, value list, so index 1 holds the first
            // attribute's value, the target array, of which only the first target is used.
            Class<?> target = Class.forName(((Type) ((List<?>) mixinAnnotation.values.get(1)).get(0)).getClassName());
            // Every declared method must be an @Inject handler; a method without one leaves inject
            // null and fails below.
            for (Method handler : mixin.getDeclaredMethods()) {
                Inject inject = handler.getAnnotation(Inject.class);
                Class<?>[] parameters = handler.getParameterTypes();
                // The last handler parameter is dropped, and the rest must match a public method
                // of the target, its own or inherited, or getMethod throws NoSuchMethodException.
                target.getMethod(inject.method()[0], Arrays.copyOf(parameters, parameters.length - 1));
                found.add(target.getSimpleName() + "." + inject.method()[0] + "@" + inject.at()[0].value());
            }
        }
        return found;
    }

    @Test
    void onInitializeRegistersTheLifecycleListenersAndTheMixinsCallTheHooks(@TempDir Path world) throws Exception {
        JsonObject modJson = resource("fabric.mod.json");
        assertEquals("brivetia", modJson.get("id").getAsString());
        String main = modJson.getAsJsonObject("entrypoints").getAsJsonArray("main").get(0).getAsString();
        ModInitializer entry = (ModInitializer) Class.forName(main).getConstructor().newInstance();
        assertInstanceOf(BriveTiaFabric.class, entry);
        JsonObject mixinsJson = resource(modJson.getAsJsonArray("mixins").get(0).getAsString());
        // Compared as sets, so order is free, but no hook may be missing or extra.
        assertEquals(Set.of("class_1309.hurt@RETURN", "class_1309.die@HEAD", "class_1308.serverAiStep@HEAD"),
            Set.copyOf(injections(mixinsJson)));

        entry.onInitialize();
        TestWorld.writeConfig(world, "mode = \"SAFE\"\n");
        // The started listener that onInitialize registered picks up the config written under this
        // world directory, so the active settings become SAFE's.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(new MinecraftServer(world));
        assertEquals(ThrottleMode.SAFE.distanceSettings(), BriveTiaServerConfig.getActiveSettings());

        // What the woven mixins do: the hooks at serverAiStep's head, hurt's return and die's head.
        class_3218 level = new class_3218(class_1937.field_25179);
        class_1299<class_1588> type = new class_1299<>("minecraft:zombie");
        class_1588 zombie = new class_1588(type, level);
        class_1588 attacker = new class_1588(type, level);
        level.addFreshEntity(zombie);
        level.tickTime();
        // Calls the hook that the serverAiStep mixin runs at its head; it replaces the zombie's
        // goal selector with the throttled one.
        BriveTiaHooks.onMobServerTick(zombie);
        assertInstanceOf(ThrottledGoalSelector.class, zombie.goalSelector);
        class_1282 hit = new class_1282(attacker, attacker);
        // hurt's own result is passed last, as the RETURN injection sees it; the zombie is alive
        // and 3.0 is above zero, so that result is true.
        BriveTiaHooks.onLivingHurt(zombie, hit, 3.0F, zombie.hurt(hit, 3.0F));
        assertTrue(AdaptiveAITickManager.isInCombat(attacker, level.method_8510()));
        BriveTiaHooks.onLivingDeath(attacker);
        assertFalse(AdaptiveAITickManager.isInCombat(attacker, level.method_8510()));

        // A null server is passed to the stopped event, and stopping must put the settings back to
        // NORMAL.
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(null);
        assertEquals(ThrottleMode.NORMAL.distanceSettings(), BriveTiaServerConfig.getActiveSettings());
    }
}
