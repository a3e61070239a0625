/*
 * Drives zombies, a pig and a wither through Forge-style tick, hurt and death events in a
 * TestWorld and checks what AdaptiveAITickManager decides for each mob. The checks cover how often
 * goal selection runs by distance and combat, and how hits and horde alerts spread full AI. They
 * also cover which mobs get a ThrottledGoalSelector, and how death and server stop or start clear
 * state. Each test starts from a temp world with the default config, and some restart it with
 * other config text. Decisions are read right after w.tick, before any other event is posted.
 */
package com.brivetia.ai;

import static com.brivetia.ai.AdaptiveAITickManager.shouldRunGoalSelection;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivetia.TestWorld;
import com.brivetia.config.ThrottleMode;

import java.io.IOException;
import java.nio.file.Path;
import java.util.function.BiConsumer;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_1528;
import net.minecraft.class_1588;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Under the default NORMAL preset: observed within 20 blocks, every 4th tick up to 48 blocks and
 * every 15th beyond; horde alerts reach 16 blocks for 60 ticks, and targets are shared up to 24.
 */
class AdaptiveAITickManagerTest {
    @TempDir
    Path world;
    TestWorld w;

    @BeforeEach
    void start() throws IOException {
        // Passing null keeps the file the mod writes, so each test begins on NORMAL; forge
        // constructs the mod once per JVM, and later calls only restart the server.
        this.w = TestWorld.forge(this.world, null);
    }

    /**
     * A mob counts as managed only when both selectors were replaced, so a mob with one replaced
     * selector does not pass.
     */
    private static boolean managed(class_1308 mob) {
        return mob.goalSelector instanceof ThrottledGoalSelector && mob.targetSelector instanceof ThrottledGoalSelector;
    }

    @Test
    void goalPassesRunEveryTickInCombatEverySecondTickNearAPlayerAndByDistanceBeyond() {
        // At 18, 30 and 60 blocks the three zombies fall in the observed, every-4th and every-15th
        // bands; fighting sits 100 blocks out but is given the player through method_5980.
        class_1588 observed = w.zombie(18, 0);
        class_1588 mid = w.zombie(30, 0);
        class_1588 far = w.zombie(60, 0);
        class_1588 fighting = w.zombie(0, 100);
        fighting.method_5980(w.player);
        // The counter is a one-element array so the anonymous goal can increment it.
        int[] farGoalTicks = {0};
        // This goal can always be used and counts its own tick calls, so the count shows the far
        // mob's goals run only on its goal passes.
        far.goalSelector.method_6277(0, new class_1352() {
            @Override
            public boolean canUse() {
                return true;
            }

            @Override
            public void tick() {
                farGoalTicks[0]++;
            }
        });
        // Over 60 steps the bands give 60/2 = 30, 60/4 = 15 and 60/15 = 4 goal passes, and the
        // fighting zombie runs on all 60.
        for (int tick = 0; tick < 60; tick++) {
            w.step(observed, mid, far, fighting);
        }
        assertTrue(managed(observed) && managed(mid) && managed(far) && managed(fighting));
        assertEquals(30, observed.goalSelector.tickCount);
        assertEquals(15, mid.goalSelector.tickCount);
        assertEquals(4, far.goalSelector.tickCount);
        assertEquals(4, farGoalTicks[0]);
        assertEquals(60, fighting.goalSelector.tickCount);
    }

    @Test
    void aHitGivesItsVictimAttackerAndDirectSourceFullAiForFortyTicksAndManagedMobsNearbyFollow() {
        class_1588 victim = w.zombie(100, 0);
        class_1588 neighbour = w.zombie(110, 0);
        class_1588 attacker = w.zombie(0, 100);
        class_1588 thrower = w.zombie(-100, 0);
        class_1588 touched = w.zombie(0, -100);
        // One tick first, so every mob is managed before the hurt events arrive.
        w.tick(victim, neighbour, attacker, thrower, touched);
        // The source carries attacker and thrower as its two arguments, and both are expected to
        // gain full AI. So is neighbour, 10 blocks from the victim.
        MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(victim, new class_1282(attacker, thrower), 2.0F));
        // This hit does zero damage, and touched is checked below to have gained no full AI from
        // it.
        w.hurt(touched, attacker, 0.0F);

        // Combat at tick 1 counts through tick 40; neither 40 nor 41 is a distance tick.
        w.timeUntil(39);
        w.tick(victim, neighbour, attacker, thrower, touched);
        assertTrue(shouldRunGoalSelection(victim) && shouldRunGoalSelection(neighbour) && shouldRunGoalSelection(attacker));
        assertTrue(shouldRunGoalSelection(thrower));
        assertFalse(shouldRunGoalSelection(touched));
        // At time 41 the window opened at time 1 has closed, so none of the three run.
        w.tick(victim, neighbour, attacker);
        assertFalse(shouldRunGoalSelection(victim) || shouldRunGoalSelection(neighbour) || shouldRunGoalSelection(attacker));
    }

    @Test
    void aMobWithATargetAlertsItsHordeWhichTakesTheTargetWithinReach() {
        // The leader at 14 is observed. Follower is 8 blocks from it and outOfReach about 15.2, so
        // both are inside the 16-block alert. From the player, follower is 22 blocks away (within
        // 24) and outOfReach 28.6 (beyond it).
        class_1588 leader = w.zombie(14, 0);
        class_1588 follower = w.zombie(22, 0);
        class_1588 outOfReach = w.zombie(28, 6);
        // The leader, observed, finds its target on tick 2 and alerts on tick 3.
        for (int tick = 0; tick < 3; tick++) {
            w.step(leader, follower, outOfReach);
        }
        // Both mobs are alerted, but only the follower is expected to take the target, because of
        // the 24-block share limit.
        assertSame(w.player, leader.method_5968());
        assertSame(w.player, follower.method_5968());
        assertNull(outOfReach.method_5968());
        assertTrue(shouldRunGoalSelection(follower) && shouldRunGoalSelection(outOfReach));
    }

    /**
     * Restarts with the given config and lets setup change the pair. Then it runs one tick in
     * which the leader, holding the player, reaches the follower. It asserts the follower runs
     * goal selection and returns what its method_5968 then gives.
     */
    private class_1309 sharedTarget(String config, BiConsumer<class_1588, class_1588> setup) throws IOException {
        w = TestWorld.forge(this.world, config);
        class_1588 leader = w.zombie(14, 0);
        class_1588 follower = w.zombie(22, 0);
        leader.method_5980(w.player);
        setup.accept(leader, follower);
        w.tick(leader, follower);
        assertTrue(shouldRunGoalSelection(follower));
        return follower.method_5968();
    }

    @Test
    void alertedMobsTakeNoAllyNoUnattackableTargetAndNoneWhenSharingOrAlertsAreOff() throws IOException {
        // A follower on the player's team, a spectator player, sharing off and alerts off each
        // leave the follower without a target.
        assertNull(sharedTarget("", (leader, follower) -> {
            follower.setTeam("red");
            w.player.setTeam("red");
        }));
        assertNull(sharedTarget("", (leader, follower) -> w.player.setSpectator(true)));
        assertNull(sharedTarget("shareHordeTargets = false\n", (leader, follower) -> { }));
        assertNull(sharedTarget("enableHordeAlerts = false\n", (leader, follower) -> { }));
    }

    @Test
    void aLeaderRepeatsItsAlertAfterTenTicksOrAtOnceForANewTargetAndAlertsEndWhenDue() {
        class_1588 leader = w.zombie(100, 0);
        class_1588 alerted = w.zombie(105, 0);
        class_1588 other = w.zombie(200, 0);
        // Alert on tick 2, repeat held back on tick 11: it ends on tick 62. Then alerts on ticks 70
        // and, for a new target, 71: it ends on tick 131. No tick read is a distance tick.
        leader.method_5980(w.player);
        w.timeUntil(1);
        w.tick(leader);
        // Had the leader's tick at time 11 repeated the alert, the alert would last to 71 and the
        // check at 62 would fail.
        w.timeUntil(10);
        w.tick(leader);
        leader.method_5980(null);
        w.timeUntil(60);
        w.tick(alerted);
        assertTrue(shouldRunGoalSelection(alerted));
        w.tick(alerted);
        assertFalse(shouldRunGoalSelection(alerted));

        leader.method_5980(w.player);
        w.timeUntil(69);
        w.tick(leader);
        // Changing the target one tick after the alert at 70 must alert again at 71. An alert from
        // 70 alone would end at 130, where the check below reads.
        leader.method_5980(other);
        w.tick(leader);
        leader.method_5980(null);
        w.timeUntil(129);
        w.tick(alerted);
        assertTrue(shouldRunGoalSelection(alerted));
    }

    @Test
    void onlyHostileMobsWithAiAreManagedBossesByChoiceAndTheBlacklistWins() throws IOException {
        class_1299<class_1528> witherType = new class_1299<>("minecraft:wither");
        Mob pig = w.spawn(new Mob(new class_1299<Mob>("minecraft:pig"), w.level), 50, 0);
        class_1528 wither = w.spawn(new class_1528(witherType, w.level), 60, 0);
        class_1588 noAi = w.zombie(70, 0);
        noAi.setNoAi(true);
        w.tick(pig, wither, noAi);
        // Under the default config a pig, a wither and a zombie given setNoAi(true) all keep their
        // own selectors.
        assertFalse(managed(pig) || managed(wither) || managed(noAi));

        // The whitelist admits wither and zombie, and the blacklist removes zombie again; husk is
        // absent from the whitelist and stays out.
        w = TestWorld.forge(this.world, "affectBosses = true\n"
            + "entityWhitelist = [\"minecraft:wither\", \"minecraft:zombie\"]\nentityBlacklist = [\"minecraft:zombie\"]\n");
        class_1528 boss = w.spawn(new class_1528(witherType, w.level), 60, 0);
        class_1588 zombie = w.zombie(70, 0);
        class_1588 husk = w.spawn(new class_1588(new class_1299<>("minecraft:husk"), w.level), 80, 0);
        w.tick(boss, zombie, husk);
        assertTrue(managed(boss));
        assertFalse(managed(zombie) || managed(husk));
    }

    @Test
    void deathDropsAMobsStateAndTheAlertsItLedOrDrewAndServerStartAndStopClearAll() {
        class_1588 leader = w.zombie(100, 0);
        class_1588 alerted = w.zombie(105, 0);
        class_1588 target = w.zombie(200, 0);
        leader.method_5980(w.player);
        w.tick(leader, alerted);
        leader.method_5980(null);
        // The leader dies while its alert from time 1 still runs, so the false at time 2 shows
        // death removed the alert.
        w.die(leader);
        w.tick(alerted);
        assertFalse(shouldRunGoalSelection(alerted));

        // The second alert is read after the 40 ticks in which its leader's fight counts as nearby.
        class_1588 second = w.zombie(100, 5);
        second.method_5980(target);
        w.tick(second);
        second.method_5980(null);
        // This time the target dies, not the leader. At time 56 the nearby-fight window begun at 3
        // is over and the alert's 60 ticks are not, and 56 is no multiple of 15. So only the alert
        // could make alerted run.
        w.die(target);
        w.timeUntil(55);
        w.tick(alerted);
        assertFalse(shouldRunGoalSelection(alerted));

        // Each lifecycle event follows a fresh hit, showing that stop and start both clear combat
        // state.
        w.hurt(alerted, w.player, 1.0F);
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(w.server));
        assertFalse(w.inCombat(alerted));
        w.hurt(alerted, w.player, 1.0F);
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(w.server));
        assertFalse(w.inCombat(alerted));
    }

    @Test
    void otherCodeCanAskWhetherAMobThinksIsObservedFightsOrIsNearAFight() {
        class_1588 near = w.zombie(12, 0);
        class_1588 mid = w.zombie(30, 0);
        class_1588 nextToMid = w.zombie(40, 0);
        assertTrue(AdaptiveAITickManager.isObserved(near));
        assertFalse(AdaptiveAITickManager.isObserved(mid));
        // near at 12 blocks gets interval 1 and mid at 30 gets 4, so shouldTickAI for mid is false
        // at time 3 and true at 4.
        assertEquals(1, AdaptiveAITickManager.getIntervalFromDistance(near));
        assertEquals(4, AdaptiveAITickManager.getIntervalFromDistance(mid));
        w.timeUntil(3);
        assertFalse(AdaptiveAITickManager.shouldTickAI(mid));
        w.timeUntil(4);
        assertTrue(AdaptiveAITickManager.shouldTickAI(mid));
        assertFalse(AdaptiveAITickManager.isNearCombat(nextToMid, 4));
        // The hit at time 4 puts mid in combat and makes nextToMid, 10 blocks from it, count as
        // near a fight.
        w.hurt(mid, w.player, 1.0F);
        assertTrue(AdaptiveAITickManager.isInCombat(mid, 4));
        assertTrue(AdaptiveAITickManager.isNearCombat(nextToMid, 4));

        // fromName is asserted to ignore case and to fall back to NORMAL for an unknown name,
        // which isValid rejects.
        assertSame(ThrottleMode.AGGRESSIVE, ThrottleMode.fromName("aggressive"));
        assertSame(ThrottleMode.NORMAL, ThrottleMode.fromName("turbo"));
        assertTrue(ThrottleMode.isValid("Safe"));
        assertFalse(ThrottleMode.isValid("turbo"));
    }
}
