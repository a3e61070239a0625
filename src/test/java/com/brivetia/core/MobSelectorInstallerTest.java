/*
 * Uses reflection to check the selector installer. A goal selector whose lockedFlags cannot be
 * copied must stay in place and still tick, then be replaced on the next tick once the field is
 * restored. ReflectionAccess.findUniqueFieldByType must return the one field whose type fits, and
 * throw when two fit.
 */
package com.brivetia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brivetia.TestWorld;
import com.brivetia.ai.ThrottledGoalSelector;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.class_1355;
import net.minecraft.class_1408;
import net.minecraft.class_1409;
import net.minecraft.class_1588;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MobSelectorInstallerTest {
    @Test
    void aMobWhoseSelectorCannotBeCopiedKeepsFullAiAndIsTriedAgainNextTick(@TempDir Path world) throws Exception {
        TestWorld w = TestWorld.forge(world, null);
        class_1588 zombie = w.zombie(60, 0);
        class_1355 original = zombie.goalSelector;
        Field lockedFlags = ReflectionAccess.findField(class_1355.class, "lockedFlags");
        // The old value is kept so it can be put back after the failed install.
        Object flags = lockedFlags.get(original);
        // A key that is no flag makes the copy into the new selector's EnumMap throw.
        lockedFlags.set(original, Map.of("not a flag", "not a goal"));

        w.tick(zombie);
        assertSame(original, zombie.goalSelector);
        lockedFlags.set(original, flags);
        // The original selector is still installed, so this AI step runs it and brings its
        // tickCount to 1.
        zombie.serverAiStep();
        assertEquals(1, original.tickCount);

        w.tick(zombie);
        assertInstanceOf(ThrottledGoalSelector.class, zombie.goalSelector);
    }

    /**
     * Both fields fit class_1408 here, so the lookup by that type must throw.
     */
    static final class Navigations {
        class_1408 ground;
        class_1409 other;
    }

    /**
     * Only ground fits by type, so the field named navigation, declared as Object, is not the one
     * returned.
     */
    static final class OneNavigation {
        Object navigation;
        class_1409 ground;
    }

    @Test
    void aFieldFoundByTypeMustBeTheOnlyOneThatFits() throws ReflectiveOperationException {
        assertEquals(OneNavigation.class.getDeclaredField("ground"),
            ReflectionAccess.findUniqueFieldByType(OneNavigation.class, class_1408.class, "navigation"));
        assertThrows(IllegalStateException.class,
            () -> ReflectionAccess.findUniqueFieldByType(Navigations.class, class_1408.class, "navigation"));
    }
}
