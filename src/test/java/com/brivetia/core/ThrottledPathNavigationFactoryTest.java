/*
 * Checks that ticking a zombie 60 blocks from the player swaps its path navigation for a subclass
 * of the same kind, which keeps its current path until recomputation is allowed. The first test
 * repeats this for five navigation kinds, with a new zombie for each. The second tries every
 * path-setting and path-computing call while the twin waits. The navigation's pathComputations
 * counter shows whether a call computed a path.
 */
package com.brivetia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivetia.TestWorld;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.class_11;
import net.minecraft.class_1308;
import net.minecraft.class_1407;
import net.minecraft.class_1408;
import net.minecraft.class_1409;
import net.minecraft.class_1410;
import net.minecraft.class_1412;
import net.minecraft.class_1588;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_5766;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The mobs stand 60 blocks from the player, so under NORMAL they may recompute paths only on
 * every 15th tick.
 */
class ThrottledPathNavigationFactoryTest {
    @TempDir
    Path world;
    TestWorld w;

    @BeforeEach
    void start() throws IOException {
        this.w = TestWorld.forge(this.world, null);
    }

    @Test
    void eachNavigationKindIsSwappedForItsTwinWhichFollowsItsHeldPathUntilItMayRecompute() {
        List<BiFunction<class_1308, class_1937, class_1408>> kinds =
            List.of(class_1409::new, class_1410::new, class_1407::new, class_1412::new, class_5766::new);
        for (BiFunction<class_1308, class_1937, class_1408> kind : kinds) {
            class_1588 zombie = w.zombie(60, 0);
            class_1408 original = kind.apply(zombie, w.level);
            zombie.navigation = original;
            original.method_6335(w.player, 1.0);
            class_11 held = original.method_6345();

            w.tick(zombie);
            class_1408 twin = zombie.navigation;
            assertNotSame(original.getClass(), twin.getClass());
            // The twin is an instance of the original's class but not that class itself, so it is
            // a subclass of it.
            assertInstanceOf(original.getClass(), twin);
            assertTrue(twin.method_6335(w.player, 1.0));
            assertSame(held, twin.method_6345());
            // The repeated request computed nothing, so the count stays at 1.
            assertEquals(1, twin.pathComputations);

            // Moves the clock one tick short of the next multiple of 15. At time 20, (20 / 15 + 1)
            // * 15 - 1 = 29, so the following tick is the 15th-tick slot in which a new path is
            // allowed.
            w.timeUntil((w.level.method_8510() / 15 + 1) * 15 - 1);
            w.tick(zombie);
            twin.method_6335(w.player, 1.0);
            assertNotSame(held, twin.method_6345());
            assertEquals(2, twin.pathComputations);
        }
    }

    @Test
    void whileRecalculationWaitsNoOverrideComputesOrReplacesThePath() {
        class_1588 zombie = w.zombie(60, 0);
        zombie.navigation.method_6337(0, 0, 0, 1.0);
        class_11 foreign = new class_1409(zombie, w.level).method_6348(new class_2338(5, 0, 5), 1);
        w.tick(zombie);
        class_1408 navigation = zombie.navigation;
        class_11 held = navigation.method_6345();

        // While recomputation waits, a path request returns the held path instead of a new one,
        // and the counter does not move.
        assertSame(held, navigation.method_6348(new class_2338(9, 0, 9), 1));
        assertSame(held, navigation.method_6349(w.player, 1));
        assertTrue(navigation.method_6337(9, 0, 9, 1.0));
        navigation.method_6356();
        // Even a path from the caller, or null, is accepted with true but does not replace the
        // held path.
        assertTrue(navigation.method_6334(foreign, 1.0));
        assertTrue(navigation.method_6334(null, 1.0));
        assertSame(held, navigation.method_6345());
        assertEquals(1, navigation.pathComputations);

        // Time 14 puts the next tick at 15, a multiple of 15, after which the twin takes the
        // foreign path and a recomputation counts again.
        w.timeUntil(14);
        w.tick(zombie);
        navigation.method_6334(foreign, 1.0);
        assertSame(foreign, navigation.method_6345());
        navigation.method_6356();
        assertEquals(2, navigation.pathComputations);
    }
}
