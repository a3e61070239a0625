/*
 * Puts zombies within a few blocks of the player and checks how close-range arbitration splits
 * them into leaders and followers. Leaders run goal selection, and only some of them may recompute
 * paths. Followers run their running goals on a stagger slot or in melee reach. Decisions are read
 * right after w.tick, and some tests restart the server with other config text.
 */
package com.brivetia.ai;

import static com.brivetia.ai.AdaptiveAITickManager.shouldAllowPathRecalculation;
import static com.brivetia.ai.AdaptiveAITickManager.shouldRunGoalSelection;
import static com.brivetia.ai.AdaptiveAITickManager.shouldRunRunningGoals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivetia.TestWorld;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Under the default NORMAL preset: close range is 10 blocks, leaders scale at one per 16
 * candidates with at least two, half of them (rounded up) may recompute paths, followers use 3
 * stagger groups.
 */
class CloseRangeArbitrationTest {
    @TempDir
    Path world;
    TestWorld w;

    @BeforeEach
    void start() throws IOException {
        this.w = TestWorld.forge(this.world, null);
    }

    @Test
    void onlyTheFrontLineWithinTheRadiusLeadsOneLeaderPerSideFirstAndHalfOfThemMayRecomputePaths() throws IOException {
        List<class_1308> mobs = new ArrayList<>();
        // The 39 zombies run from 3 to 4.9 blocks. Adding otherSide makes 40 candidates inside 10
        // blocks, and one leader per 16 gives 3 leaders. Half of 3, rounded up, gives 2 path
        // slots.
        for (int index = 0; index < 39; index++) {
            mobs.add(w.zombie(3 + index * 0.05, 0));
        }
        class_1308 otherSide = w.zombie(-9, 0);
        mobs.add(otherSide);
        // Inside the box around the player but 11.3 blocks away: observed, so idle on odd ticks.
        class_1308 corner = w.zombie(8, 8);
        mobs.add(corner);
        w.tick(mobs.toArray(class_1308[]::new));

        assertEquals(3, mobs.stream().filter(AdaptiveAITickManager::shouldRunGoalSelection).count());
        assertEquals(2, mobs.stream().filter(AdaptiveAITickManager::shouldAllowPathRecalculation).count());
        assertTrue(shouldRunGoalSelection(mobs.get(0)) && shouldRunGoalSelection(mobs.get(1)));
        assertTrue(shouldRunGoalSelection(otherSide));
        assertFalse(shouldRunGoalSelection(mobs.get(2)) || shouldRunGoalSelection(corner));

        // With arbitration off, a zombie 3 blocks away is only observed, so it idles at time 1, an
        // odd tick.
        this.w = TestWorld.forge(this.world, "useCustomValues = true\nenableCloseRangeArbitration = false\n");
        class_1308 observed = w.zombie(3, 0);
        w.tick(observed);
        assertFalse(shouldRunGoalSelection(observed));
    }

    @Test
    void followersRunTheirRunningGoalsEveryTickInMeleeReachElseOnTheirStaggerSlotEvenInCombatAndMeleeLeadersNeedNoPath() {
        class_1308 first = w.zombie(1.5, 0);
        class_1308 second = w.zombie(-1.5, 0);
        class_1308 idle = w.zombie(4.5, 0);
        class_1308 melee = w.zombie(5, 0);
        first.method_5980(w.player);
        second.method_5980(w.player);
        // melee's target is a pig 1 block from it, which puts it in melee reach.
        melee.method_5980(w.spawn(new Mob(new class_1299<Mob>("minecraft:pig"), w.level), 6, 0));

        int idleUpdates = 0;
        // Over three ticks, idle runs its running goals once, on its slot among the 3 groups,
        // while melee runs them on every tick.
        for (int tick = 0; tick < 3; tick++) {
            w.tick(first, second, idle, melee);
            assertTrue(shouldRunGoalSelection(first) && shouldRunGoalSelection(second));
            // Leaders in melee reach take no path slot.
            assertFalse(shouldAllowPathRecalculation(first) || shouldAllowPathRecalculation(second));
            assertFalse(shouldRunGoalSelection(melee) || shouldRunGoalSelection(idle));
            assertTrue(shouldRunRunningGoals(melee));
            idleUpdates += shouldRunRunningGoals(idle) ? 1 : 0;
        }
        assertEquals(1, idleUpdates);
    }

    @Test
    void leadersInMeleeReachComeFirstAndLeadersWithATargetTakeTheScarcePathSlot() throws IOException {
        class_1308 melee = w.zombie(1.5, 0);
        class_1308 west = w.zombie(-4.5, 0);
        class_1308 north = w.zombie(0, -4.5);
        for (class_1308 mob : List.of(melee, west, north)) {
            mob.method_5980(w.player);
        }
        // Three candidates give the minimum of two leaders, and the zombie in melee reach must be
        // one of them.
        w.tick(melee, west, north);
        assertTrue(shouldRunGoalSelection(melee));

        // Two leaders and one path slot: the one with a target gets it.
        this.w = TestWorld.forge(this.world, null);
        class_1308 idle = w.zombie(-3, 0);
        class_1308 chaser = w.zombie(4.5, 0);
        chaser.method_5980(w.player);
        w.tick(idle, chaser);
        assertTrue(shouldRunGoalSelection(idle) && shouldAllowPathRecalculation(chaser));
        assertFalse(shouldAllowPathRecalculation(idle));
    }
}
