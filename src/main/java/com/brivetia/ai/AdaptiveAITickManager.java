/*
 * Decides, for each managed mob on each game tick, whether its goal selection, its running goals
 * and its path recalculation may run. The decisions and all supporting history live in static maps
 * keyed by mob UUID or world key, shared by every caller. prepareForTick records combat, sends or
 * adopts horde alerts and then stores a decision; the should* queries read it, or compute one if
 * none exists for the current tick. A per-world close-range frame, built once per tick, takes
 * precedence; after it come combat, horde-alert and near-combat checks, and last a distance-based
 * interval. Stale entries are pruned only when at least 200 ticks have passed since the previous
 * prune.
 */
package com.brivetia.ai;

import com.brivetia.config.CloseRangeSettings;
import com.brivetia.config.BriveTiaServerConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1510;
import net.minecraft.class_1528;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import net.minecraft.class_5321;

/**
 * Distance-based AI throttle with combat-aware override and horde alerts.
 *
 * Mobs far from players tick their AI less often. Mobs in combat, or linked
 * to nearby combat through horde alerts, stay at full speed so encounters feel responsive.
 */
public final class AdaptiveAITickManager {

    /**
     * Combat counts as recent while tick minus last combat is under 40: a hit at tick 100 keeps
     * the mob in combat through tick 139.
     */
    private static final long RECENT_COMBAT_WINDOW_TICKS = 40L;
    /**
     * getDecision reuses a decision only when its tick equals the current tick, so pruning after 5
     * ticks loses nothing that is still read.
     */
    private static final long DECISION_RETENTION_TICKS = 5L;
    /**
     * The prune pass deletes combat and broadcast records older than this, so any combat window
     * longer than 200 ticks, such as a large configured attacker grace, ends early.
     */
    private static final long COMBAT_RETENTION_TICKS = 200L;
    /**
     * Leader and path history serves as a fairness tie-breaker; once pruned, a mob sorts as
     * Long.MIN_VALUE, the same as a mob that was never picked.
     */
    private static final long ASSIGNMENT_RETENTION_TICKS = 400L;
    /**
     * A leader re-broadcasts the same target at most once every 10 ticks; a different target is
     * broadcast at once.
     */
    private static final long HORDE_ALERT_REFRESH_INTERVAL_TICKS = 10L;
    /**
     * Compared against squared distances so no square root is needed: 20 blocks becomes 400.
     */
    private static final double OBSERVED_DISTANCE = 20.0;
    private static final double OBSERVED_DISTANCE_SQR = OBSERVED_DISTANCE * OBSERVED_DISTANCE;
    /**
     * The circle around the nearest player is split into 32 slices of 11.25 degrees, and each
     * slice gets at most one frontliner.
     */
    private static final int FRONTLINE_SECTOR_COUNT = 32;
    private static final int MIN_FRONTLINE_LEADERS = 2;
    /**
     * computeLeaderLimit adds one leader per 16 candidates, rounded up, with a floor of
     * MIN_FRONTLINE_LEADERS before the configured cap applies.
     */
    private static final int FRONTLINE_LEADER_DENSITY_DIVISOR = 16;

    /**
     * Written by markCombat and read by hadCombatWithin.
     */
    private static final Map<UUID, Long> LAST_COMBAT_TICK = new ConcurrentHashMap<>();
    /**
     * Keyed by the receiving mob; a newer broadcast from any leader overwrites the older alert.
     */
    private static final Map<UUID, HordeAlertState> HORDE_ALERTS = new ConcurrentHashMap<>();
    private static final Map<UUID, AlertBroadcastState> LAST_HORDE_BROADCASTS = new ConcurrentHashMap<>();
    /**
     * An entry is valid only for the tick stored inside it.
     */
    private static final Map<UUID, TickDecision> TICK_DECISIONS = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> LAST_FULL_AI_TICK = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> LAST_PATH_RECALC_TICK = new ConcurrentHashMap<>();
    /**
     * One frame per world, replaced as soon as a mob in that world asks on a new tick.
     */
    private static final Map<class_5321<class_1937>, ArbitrationFrame> CLOSE_RANGE_FRAMES = new ConcurrentHashMap<>();
    /**
     * A single prune timer is shared by all worlds, so one prune pass cleans the entries of every
     * world.
     */
    private static long lastPruneTick = Long.MIN_VALUE;

    private AdaptiveAITickManager() {}

    /**
     * Returns false at the first failing check, and bosses are excluded only when affectBosses is
     * off. The world queries in isNearCombat, buildCloseRangeFrame and broadcastHordeAlert also
     * use this filter, so unmanaged mobs neither receive alerts nor count as nearby combat.
     */
    public static boolean shouldManage(class_1309 entity) {
        if (!(entity instanceof class_1308 mob)) return false;
        if (!(mob instanceof class_1569)) return false;
        if (!BriveTiaServerConfig.affectBosses() && isBoss(mob)) return false;
        if (mob.method_5987()) return false;
        return BriveTiaServerConfig.isEntityEnabled(mob.method_5864());
    }

    /**
     * Order matters: the frame has to exist before the close-range lookup, and the decision is
     * computed last so that combat marked or a target adopted here already counts. Close-range
     * followers skip broadcasting and target adoption.
     */
    public static void prepareForTick(class_1308 mob) {
        long tick = currentTick(mob);
        ensureCloseRangeFrame(mob, tick);
        TickDecision closeRangeDecision = getCloseRangeDecision(mob, tick);
        class_1309 target = mob.method_5968();

        // Marking combat on every tick while the mob has a target keeps hasRecentCombat true for
        // 40 ticks after the target is lost.
        if (target != null) {
            markCombat(mob, tick);
            if (shouldProcessSharedLogic(closeRangeDecision)) {
                broadcastHordeAlert(mob, target, tick);
            }
        } else if (shouldProcessSharedLogic(closeRangeDecision)) {
            // Adopting a shared target may set the mob's target, so it is read again before the
            // combat bookkeeping.
            applySharedHordeTarget(mob, tick);
            class_1309 acquiredTarget = mob.method_5968();
            if (acquiredTarget != null) {
                markCombat(mob, tick);
                broadcastHordeAlert(mob, acquiredTarget, tick);
            }
        }

        // Overwrites any decision that a query computed earlier in this tick, before the target
        // changed.
        TICK_DECISIONS.put(mob.method_5667(), computeDecision(mob, tick));
        pruneIfNeeded(tick);
    }

    /**
     * Same result as shouldRunGoalSelection.
     */
    public static boolean shouldTickAI(class_1308 mob) {
        return shouldRunGoalSelection(mob);
    }

    public static boolean shouldRunGoalSelection(class_1308 mob) {
        return getDecision(mob).runFullGoalTick();
    }

    /**
     * Every decision built here that allows a full goal tick also allows running goals, so this is
     * only ever wider than goal selection.
     */
    public static boolean shouldRunRunningGoals(class_1308 mob) {
        TickDecision decision = getDecision(mob);
        return decision.runFullGoalTick() || decision.runRunningGoalsTick();
    }

    public static boolean shouldAllowPathRecalculation(class_1308 mob) {
        return getDecision(mob).allowPathRecalculation();
    }

    /**
     * Returns without recording for non-living entities and when the world's field_9236 flag is
     * set.
     */
    public static void recordCombat(class_1297 entity) {
        if (!(entity instanceof class_1309 livingEntity)) return;
        if (livingEntity.method_37908().field_9236) return;
        markCombat(livingEntity, currentTick(livingEntity));
    }

    /**
     * Also drops every alert this entity issued or was the target of, so no mob stays alerted
     * through it.
     */
    public static void clearEntityState(class_1309 entity) {
        UUID entityId = entity.method_5667();
        LAST_COMBAT_TICK.remove(entityId);
        HORDE_ALERTS.remove(entityId);
        LAST_HORDE_BROADCASTS.remove(entityId);
        HORDE_ALERTS.entrySet().removeIf(entry -> {
            HordeAlertState state = entry.getValue();
            return state.leaderId().equals(entityId) || state.targetId().equals(entityId);
        });
        TICK_DECISIONS.remove(entityId);
        LAST_FULL_AI_TICK.remove(entityId);
        LAST_PATH_RECALC_TICK.remove(entityId);
    }

    /**
     * Resetting the prune timer makes the next decision prune immediately.
     */
    public static void clearAllState() {
        LAST_COMBAT_TICK.clear();
        HORDE_ALERTS.clear();
        LAST_HORDE_BROADCASTS.clear();
        TICK_DECISIONS.clear();
        LAST_FULL_AI_TICK.clear();
        LAST_PATH_RECALC_TICK.clear();
        CLOSE_RANGE_FRAMES.clear();
        lastPruneTick = Long.MIN_VALUE;
    }

    /**
     * Allows the queries to work even when prepareForTick was not called for this mob on this
     * tick: a cached decision is used only if it belongs to the current tick.
     */
    private static TickDecision getDecision(class_1308 mob) {
        long tick = currentTick(mob);
        TickDecision existing = TICK_DECISIONS.get(mob.method_5667());
        if (existing != null && existing.tick() == tick) {
            return existing;
        }

        ensureCloseRangeFrame(mob, tick);
        TickDecision decision = computeDecision(mob, tick);
        TICK_DECISIONS.put(mob.method_5667(), decision);
        pruneIfNeeded(tick);
        return decision;
    }

    /**
     * Priority order: close-range frame, own combat, horde alert, nearby combat, observed
     * distance, then distance interval. Any exception falls back to a full tick.
     */
    private static TickDecision computeDecision(class_1308 mob, long tick) {
        try {
            TickDecision closeRangeDecision = getCloseRangeDecision(mob, tick);
            if (closeRangeDecision != null) {
                return closeRangeDecision;
            }

            if (isInCombat(mob, tick)) {
                return fullDecision(tick, AiTier.COMBAT, ThrottleReason.COMBAT, Double.NaN);
            }

            if (isAlertedByHorde(mob, tick)) {
                return fullDecision(tick, AiTier.COMBAT, ThrottleReason.HORDE_ALERT, Double.NaN);
            }

            if (isNearCombat(mob, tick)) {
                return fullDecision(tick, AiTier.COMBAT, ThrottleReason.NEAR_COMBAT, Double.NaN);
            }

            // With no qualifying player the distance is Double.MAX_VALUE, so the distance interval
            // applies.
            double distSq = getNearestRelevantPlayerDistanceSqr(mob);
            double nearestDistance = distanceBlocks(distSq);
            if (distSq <= OBSERVED_DISTANCE_SQR) {
                // Observed mobs run on even ticks only: tick 10 runs and tick 11 does not.
                boolean run = tick % 2L == 0L;
                return new TickDecision(tick, run, run, run, AiTier.OBSERVED, ThrottleReason.OBSERVED, 2, nearestDistance);
            }

            // The interval comes from the active config. With an interval of 4, a mob runs on
            // ticks 0, 4 and 8; an interval of 0 throws ArithmeticException, which the catch turns
            // into a full tick.
            int interval = getIntervalFromDistance(distSq);
            boolean run = tick % interval == 0L;
            return new TickDecision(tick, run, run, run, AiTier.DISTANCE, ThrottleReason.DISTANCE, interval, nearestDistance);
        } catch (Exception ignored) {
            return fullDecision(tick, AiTier.COMBAT, ThrottleReason.ERROR_FALLBACK, Double.NaN);
        }
    }

    private static TickDecision fullDecision(long tick, AiTier tier, ThrottleReason reason, double nearestDistance) {
        return new TickDecision(tick, true, true, true, tier, reason, 1, nearestDistance);
    }

    /**
     * Any one of the three sources is enough.
     */
    public static boolean isInCombat(class_1308 mob, long tick) {
        return mob.method_5968() != null
            || mob.field_6235 > 0
            || hasRecentCombat(mob.method_5667(), tick);
    }

    /**
     * Calls isInCombat on each nearby managed mob directly, rather than reading their cached
     * decisions, so every call runs a fresh world box query.
     */
    public static boolean isNearCombat(class_1308 mob, long tick) {
        class_1937 world = mob.method_37908();
        double radius = BriveTiaServerConfig.hordeAlertRadius();
        class_238 box = mob.method_5829().method_1014(radius);
        List<class_1308> nearbyMobs = world.method_8390(class_1308.class, box,
            other -> other != mob && shouldManage(other) && isInCombat(other, tick));
        return !nearbyMobs.isEmpty();
    }

    public static boolean isObserved(class_1308 mob) {
        return getNearestRelevantPlayerDistanceSqr(mob) <= OBSERVED_DISTANCE_SQR;
    }

    public static int getIntervalFromDistance(class_1308 mob) {
        return getIntervalFromDistance(getNearestRelevantPlayerDistanceSqr(mob));
    }

    /**
     * The first mob in a world to ask on a given tick builds the frame for every mob in that
     * world, and later mobs on the same tick reuse it. Nothing happens when the close-range
     * settings do not apply or the world is not a class_3218.
     */
    private static void ensureCloseRangeFrame(class_1308 mob, long tick) {
        CloseRangeSettings settings = BriveTiaServerConfig.getActiveCloseRangeSettings();
        if (!settings.applies() || !(mob.method_37908() instanceof class_3218 world)) {
            return;
        }

        class_5321<class_1937> worldKey = world.method_27983();
        ArbitrationFrame existing = CLOSE_RANGE_FRAMES.get(worldKey);
        if (existing != null && existing.tick() == tick) {
            return;
        }

        CLOSE_RANGE_FRAMES.put(worldKey, buildCloseRangeFrame(world, tick, settings));
    }

    /**
     * Builds one decision per managed mob within the close-range radius of any living player that
     * is not a spectator. Leaders get a full goal tick, and some of them may also
     * recalculate paths. Followers run only their running goals on their stagger slot, or every
     * tick when in melee range.
     */
    private static ArbitrationFrame buildCloseRangeFrame(class_3218 world, long tick, CloseRangeSettings settings) {
        // Keyed by UUID, so a mob near several players is added only once, with the candidate data
        // from when it was first seen.
        Map<UUID, CloseRangeCandidate> candidates = new HashMap<>();
        double radiusSq = square(settings.radius());

        for (class_1657 player : world.method_18456()) {
            if (!player.method_5805() || player.method_7325()) {
                continue;
            }

            // The box query returns a cube, and the squared-distance test trims it to a sphere of
            // the configured radius.
            List<class_1308> nearbyMobs = world.method_8390(
                class_1308.class,
                player.method_5829().method_1014(settings.radius()),
                mob -> shouldManage(mob) && mob.method_5858(player) <= radiusSq
            );

            for (class_1308 mob : nearbyMobs) {
                candidates.computeIfAbsent(mob.method_5667(), ignored -> createCloseRangeCandidate(mob, tick, settings));
            }
        }

        // An empty frame still records the tick, so it is not rebuilt again this tick, and lookups
        // return null and fall through to the normal rules.
        if (candidates.isEmpty()) {
            return new ArbitrationFrame(tick, Map.of());
        }

        List<CloseRangeCandidate> candidateList = new ArrayList<>(candidates.values());
        // Keeps one frontliner per sector, the candidate that isBetterFrontliner ranks highest.
        Map<Integer, CloseRangeCandidate> frontlinesBySector = new HashMap<>();
        for (CloseRangeCandidate candidate : candidateList) {
            CloseRangeCandidate existingFrontliner = frontlinesBySector.get(candidate.sectorIndex());
            if (isBetterFrontliner(candidate, existingFrontliner)) {
                frontlinesBySector.put(candidate.sectorIndex(), candidate);
            }
        }

        // Leaders get full goal ticks; the path limit is always derived from the leader limit.
        int leaderLimit = computeLeaderLimit(candidateList.size(), settings.activeAiCap());
        int pathLimit = computePathLeaderLimit(leaderLimit, settings.pathRecalcCap());
        Set<UUID> leaderIds = new HashSet<>(leaderLimit);

        // Frontliners are taken first so that leaders spread across the directions around players
        // before the remaining slots go by overall priority.
        List<CloseRangeCandidate> frontlineLeaders = new ArrayList<>(frontlinesBySector.values());
        frontlineLeaders.sort(leaderPriority());
        for (CloseRangeCandidate candidate : frontlineLeaders) {
            if (leaderIds.size() >= leaderLimit) {
                break;
            }
            leaderIds.add(candidate.mobId());
        }

        // The remaining slots are filled from all candidates; the set skips frontliners that were
        // already chosen.
        if (leaderIds.size() < leaderLimit) {
            candidateList.sort(leaderPriority());
            for (CloseRangeCandidate candidate : candidateList) {
                if (leaderIds.size() >= leaderLimit) {
                    break;
                }
                leaderIds.add(candidate.mobId());
            }
        }

        List<CloseRangeCandidate> leaders = new ArrayList<>(leaderIds.size());
        for (CloseRangeCandidate candidate : candidateList) {
            if (leaderIds.contains(candidate.mobId())) {
                leaders.add(candidate);
            }
        }
        // Leaders are reordered by pathPriority so that path slots go to non-melee, engaged and
        // closer leaders first.
        leaders.sort(pathPriority());

        Set<UUID> pathAllowed = new HashSet<>(pathLimit);
        for (CloseRangeCandidate candidate : leaders) {
            if (pathAllowed.size() >= pathLimit) {
                break;
            }
            // Leaders in melee range never get a path slot, and the loop goes on so a farther
            // leader can take that slot.
            if (candidate.inMeleeRange()) {
                continue;
            }
            pathAllowed.add(candidate.mobId());
        }

        Map<UUID, TickDecision> decisions = new HashMap<>(candidateList.size());
        for (CloseRangeCandidate candidate : candidateList) {
            boolean isLeader = leaderIds.contains(candidate.mobId());
            boolean allowPathRecalculation = isLeader && pathAllowed.contains(candidate.mobId());
            // Followers never get goal selection; they run only their running goals, on ticks
            // chosen by shouldRunFollowerUpdate.
            boolean runRunningGoals = isLeader || shouldRunFollowerUpdate(candidate, tick, settings.staggerGroups());

            TickDecision decision = new TickDecision(
                tick,
                isLeader,
                runRunningGoals,
                allowPathRecalculation,
                isLeader ? (allowPathRecalculation ? AiTier.CLOSE_RANGE_FULL_PATH : AiTier.CLOSE_RANGE_FULL_HOLD) : AiTier.CLOSE_RANGE_STAGGERED,
                isLeader ? ThrottleReason.CLOSE_RANGE_LEADER : ThrottleReason.CLOSE_RANGE_STAGGERED,
                isLeader ? 1 : settings.staggerGroups(),
                candidate.nearestPlayerDistanceBlocks()
            );
            decisions.put(candidate.mobId(), decision);

            // This history pushes a leader later in the next tie, so equal candidates take turns.
            if (isLeader) {
                LAST_FULL_AI_TICK.put(candidate.mobId(), tick);
            }
            if (allowPathRecalculation) {
                LAST_PATH_RECALC_TICK.put(candidate.mobId(), tick);
            }
        }

        // Map.copyOf makes the frame's map unmodifiable.
        return new ArbitrationFrame(tick, Map.copyOf(decisions));
    }

    /**
     * A candidate with no qualifying player gets sector 0 and infinite distance, so it sorts last
     * among otherwise equal candidates.
     */
    private static CloseRangeCandidate createCloseRangeCandidate(class_1308 mob, long tick, CloseRangeSettings settings) {
        class_1309 target = mob.method_5968();
        boolean hasTarget = target != null && target.method_5805();
        boolean inMeleeRange = hasTarget && mob.method_42150(target);
        // recentAttacker needs a live target and combat within the configured grace window.
        boolean recentAttacker = hasTarget && hadCombatWithin(mob.method_5667(), tick, settings.attackerGraceTicks());
        boolean engaged = hasTarget || inMeleeRange || recentAttacker || isAlertedByHorde(mob, tick) || hasRecentCombat(mob.method_5667(), tick);
        NearestPlayerData nearestPlayer = getNearestPlayerData(mob);
        double nearestPlayerDistanceSq = nearestPlayer != null ? nearestPlayer.distanceSqr() : Double.MAX_VALUE;
        double nearestPlayerDistance = nearestPlayer != null ? nearestPlayer.distanceBlocks() : Double.POSITIVE_INFINITY;
        int sectorIndex = nearestPlayer != null ? nearestPlayer.sectorIndex() : 0;

        return new CloseRangeCandidate(
            mob.method_5667(),
            sectorIndex,
            hasTarget,
            inMeleeRange,
            recentAttacker,
            engaged,
            nearestPlayerDistanceSq,
            nearestPlayerDistance
        );
    }

    /**
     * Returns true when the candidate should replace the current holder of its sector: closer
     * first, then melee range, then having a target, then the older last full tick.
     */
    private static boolean isBetterFrontliner(CloseRangeCandidate candidate, CloseRangeCandidate current) {
        if (current == null) {
            return true;
        }

        int distanceCompare = Double.compare(candidate.nearestPlayerDistanceSqr(), current.nearestPlayerDistanceSqr());
        if (distanceCompare != 0) {
            return distanceCompare < 0;
        }

        if (candidate.inMeleeRange() != current.inMeleeRange()) {
            return candidate.inMeleeRange();
        }

        if (candidate.hasTarget() != current.hasTarget()) {
            return candidate.hasTarget();
        }

        long candidateLastTick = LAST_FULL_AI_TICK.getOrDefault(candidate.mobId(), Long.MIN_VALUE);
        long currentLastTick = LAST_FULL_AI_TICK.getOrDefault(current.mobId(), Long.MIN_VALUE);
        // On a full tie this returns false, so the candidate seen first keeps the sector.
        return candidateLastTick < currentLastTick;
    }

    private static int computeLeaderLimit(int candidateCount, int configuredCap) {
        // Example: 40 candidates give (40+15)/16 = 3 leaders, and 5 candidates give 1, raised to
        // 2; the configured cap can lower either result.
        int scaledLeaders = Math.max(1, (candidateCount + FRONTLINE_LEADER_DENSITY_DIVISOR - 1) / FRONTLINE_LEADER_DENSITY_DIVISOR);
        return Math.min(configuredCap, Math.max(MIN_FRONTLINE_LEADERS, scaledLeaders));
    }

    private static int computePathLeaderLimit(int leaderLimit, int configuredPathCap) {
        // Half the leaders, rounded up: 3 leaders give 2 path slots. The configured cap can lower
        // this, and a cap of 0 means no leader recalculates paths.
        return Math.min(configuredPathCap, Math.max(1, (leaderLimit + 1) / 2));
    }

    private static Comparator<CloseRangeCandidate> leaderPriority() {
        // Boolean's natural order puts false first, so reversing puts true first. The final
        // hash-code key gives a fixed order when everything else ties.
        return Comparator.comparing(CloseRangeCandidate::hasTarget).reversed()
            .thenComparing(CloseRangeCandidate::inMeleeRange, Comparator.reverseOrder())
            .thenComparing(CloseRangeCandidate::engaged, Comparator.reverseOrder())
            .thenComparingDouble(CloseRangeCandidate::nearestPlayerDistanceSqr)
            .thenComparingLong(candidate -> LAST_FULL_AI_TICK.getOrDefault(candidate.mobId(), Long.MIN_VALUE))
            .thenComparingInt(candidate -> candidate.mobId().hashCode());
    }

    private static Comparator<CloseRangeCandidate> pathPriority() {
        // Non-melee candidates sort first here, the opposite of leaderPriority; after that come
        // having a target, being engaged, being closer, and the least recent path recalculation.
        return Comparator.comparing(CloseRangeCandidate::inMeleeRange)
            .thenComparing(CloseRangeCandidate::hasTarget, Comparator.reverseOrder())
            .thenComparing(CloseRangeCandidate::engaged, Comparator.reverseOrder())
            .thenComparingDouble(CloseRangeCandidate::nearestPlayerDistanceSqr)
            .thenComparingLong(candidate -> LAST_PATH_RECALC_TICK.getOrDefault(candidate.mobId(), Long.MIN_VALUE))
            .thenComparingInt(candidate -> candidate.mobId().hashCode());
    }

    /**
     * Returns null when the world is not a class_3218, when the frame is missing or from another
     * tick, or when the mob was not a candidate; callers treat null as outside close range.
     */
    private static TickDecision getCloseRangeDecision(class_1308 mob, long tick) {
        if (!(mob.method_37908() instanceof class_3218 world)) {
            return null;
        }

        ArbitrationFrame frame = CLOSE_RANGE_FRAMES.get(world.method_27983());
        if (frame == null || frame.tick() != tick) {
            return null;
        }

        return frame.decisionsByMobId().get(mob.method_5667());
    }

    /**
     * Melee-range followers run every tick.
     */
    private static boolean shouldRunFollowerUpdate(CloseRangeCandidate candidate, long tick, int staggerGroups) {
        if (candidate.inMeleeRange()) {
            return true;
        }

        int effectiveGroups = candidate.recentAttacker() ? Math.max(1, staggerGroups - 1) : staggerGroups;
        // Example: with 4 groups, a mob whose hash mod 4 is 1 runs on ticks 1, 5 and 9. A recent
        // attacker uses one group fewer, 3, and so runs more often. floorMod keeps negative hashes
        // and ticks in range.
        return Math.floorMod(candidate.mobId().hashCode(), effectiveGroups) == Math.floorMod((int) tick, effectiveGroups);
    }

    /**
     * Null means the normal rules apply, so only close-range followers skip the shared logic.
     */
    private static boolean shouldProcessSharedLogic(TickDecision closeRangeDecision) {
        return closeRangeDecision == null || closeRangeDecision.runFullGoalTick();
    }

    private static int getIntervalFromDistance(double distSq) {
        return BriveTiaServerConfig.getActiveSettings().intervalFor(distSq);
    }

    private static boolean hasRecentCombat(UUID mobId, long tick) {
        return hadCombatWithin(mobId, tick, RECENT_COMBAT_WINDOW_TICKS);
    }

    /**
     * The window is strict: with a window of 40, combat at tick 100 counts at tick 139 but not at
     * tick 140.
     */
    private static boolean hadCombatWithin(UUID mobId, long tick, long windowTicks) {
        Long lastCombat = LAST_COMBAT_TICK.get(mobId);
        return lastCombat != null && tick - lastCombat < windowTicks;
    }

    private static void markCombat(class_1309 entity, long tick) {
        LAST_COMBAT_TICK.put(entity.method_5667(), tick);
    }

    /**
     * Every managed mob in the box receives the same alert and overwrites any older one; the
     * leader itself is excluded.
     */
    private static void broadcastHordeAlert(class_1308 leader, class_1309 target, long tick) {
        if (!BriveTiaServerConfig.hordeAlertsEnabled() || target == null || !target.method_5805()) {
            return;
        }

        UUID leaderId = leader.method_5667();
        UUID targetId = target.method_5667();
        AlertBroadcastState lastBroadcast = LAST_HORDE_BROADCASTS.get(leaderId);
        if (lastBroadcast != null
            && lastBroadcast.targetId().equals(targetId)
            && tick - lastBroadcast.tick() < HORDE_ALERT_REFRESH_INTERVAL_TICKS) {
            return;
        }

        long expiresAtTick = tick + BriveTiaServerConfig.hordeAlertDurationTicks();
        HordeAlertState state = new HordeAlertState(leaderId, targetId, expiresAtTick);
        // The broadcast is recorded before the area scan, so the throttle applies even when no mob
        // is in range.
        LAST_HORDE_BROADCASTS.put(leaderId, new AlertBroadcastState(targetId, tick));

        class_1937 world = leader.method_37908();
        class_238 box = leader.method_5829().method_1014(BriveTiaServerConfig.hordeAlertRadius());
        for (class_1308 other : world.method_8390(class_1308.class, box, mob -> mob != leader && shouldManage(mob))) {
            HORDE_ALERTS.put(other.method_5667(), state);
        }
    }

    private static void applySharedHordeTarget(class_1308 mob, long tick) {
        // Only mobs without a target adopt one.
        if (!BriveTiaServerConfig.shareHordeTargets() || mob.method_5968() != null) {
            return;
        }

        HordeAlertState state = getActiveHordeAlert(mob, tick);
        if (state == null) {
            return;
        }

        class_1309 sharedTarget = resolveSharedTarget(mob, state);
        if (sharedTarget == null || !sharedTarget.method_5805()) {
            return;
        }

        // Compares squared distances, so the configured block distance is squared first.
        if (mob.method_5858(sharedTarget) > square(BriveTiaServerConfig.sharedTargetDistance())) {
            return;
        }

        // Never adopt a teammate as target
        if (mob.method_5722(sharedTarget) || !mob.method_18395(sharedTarget)) {
            return;
        }

        mob.method_5980(sharedTarget);
    }

    private static boolean isAlertedByHorde(class_1308 mob, long tick) {
        return getActiveHordeAlert(mob, tick) != null;
    }

    /**
     * Expired alerts are removed here as they are found. Expiry is inclusive: an alert that
     * expires at tick 150 is already inactive at tick 150.
     */
    private static HordeAlertState getActiveHordeAlert(class_1308 mob, long tick) {
        HordeAlertState state = HORDE_ALERTS.get(mob.method_5667());
        if (state == null) {
            return null;
        }

        if (state.expiresAtTick() <= tick) {
            HORDE_ALERTS.remove(mob.method_5667());
            return null;
        }

        return state;
    }

    /**
     * Looks the target up by UUID in the mob's world; returns null when the world is not a
     * class_3218 or the entity found is not a class_1309.
     */
    private static class_1309 resolveSharedTarget(class_1308 mob, HordeAlertState state) {
        if (!(mob.method_37908() instanceof class_3218 world)) {
            return null;
        }

        if (world.method_14190(state.targetId()) instanceof class_1309 livingEntity) {
            return livingEntity;
        }

        return null;
    }

    /**
     * Scans every player in the entity's world and skips those that fail the same two checks used
     * for the close-range frame. Returns null when no player qualifies.
     */
    private static NearestPlayerData getNearestPlayerData(class_1309 entity) {
        class_1657 nearestPlayer = null;
        double nearestDistance = Double.MAX_VALUE;

        for (class_1657 player : entity.method_37908().method_18456()) {
            if (!player.method_5805() || player.method_7325()) {
                continue;
            }

            double distance = player.method_5858(entity);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearestPlayer = player;
            }
        }

        if (nearestPlayer == null) {
            return null;
        }

        // Offsets run from the player to the mob, so the sector gives the mob's direction as seen
        // from the player; height is ignored.
        double dx = entity.method_23317() - nearestPlayer.method_23317();
        double dz = entity.method_23321() - nearestPlayer.method_23321();
        return new NearestPlayerData(sectorIndex(dx, dz), nearestDistance, distanceBlocks(nearestDistance));
    }

    private static double getNearestRelevantPlayerDistanceSqr(class_1309 entity) {
        NearestPlayerData nearestData = getNearestPlayerData(entity);
        return nearestData != null ? nearestData.distanceSqr() : Double.MAX_VALUE;
    }

    private static int sectorIndex(double dx, double dz) {
        // atan2 gives -π to π, and normalizing maps that range to 0 to 1. Example: dx 1 and dz 0
        // give angle 0, then 0.5, then sector 16.
        double angle = Math.atan2(dz, dx);
        double normalized = (angle + Math.PI) / (Math.PI * 2.0);
        // An angle of exactly π gives 32, which floorMod wraps to 0.
        return Math.floorMod((int) Math.floor(normalized * FRONTLINE_SECTOR_COUNT), FRONTLINE_SECTOR_COUNT);
    }

    private static long currentTick(class_1309 entity) {
        return entity.method_37908().method_8510();
    }

    /**
     * Double.MAX_VALUE is finite, so the no-player distance becomes about 1.34e154 rather than
     * infinity.
     */
    private static double distanceBlocks(double distanceSq) {
        return Double.isFinite(distanceSq) ? Math.sqrt(distanceSq) : Double.POSITIVE_INFINITY;
    }

    private static void pruneIfNeeded(long tick) {
        // Long.MIN_VALUE means no prune has run yet
        if (tick == lastPruneTick || (lastPruneTick != Long.MIN_VALUE && tick - lastPruneTick < 200L)) {
            return;
        }

        lastPruneTick = tick;
        LAST_COMBAT_TICK.entrySet().removeIf(entry -> tick - entry.getValue() > COMBAT_RETENTION_TICKS);
        HORDE_ALERTS.entrySet().removeIf(entry -> entry.getValue().expiresAtTick() <= tick);
        LAST_HORDE_BROADCASTS.entrySet().removeIf(entry -> tick - entry.getValue().tick() > COMBAT_RETENTION_TICKS);
        TICK_DECISIONS.entrySet().removeIf(entry -> tick - entry.getValue().tick() > DECISION_RETENTION_TICKS);
        LAST_FULL_AI_TICK.entrySet().removeIf(entry -> tick - entry.getValue() > ASSIGNMENT_RETENTION_TICKS);
        LAST_PATH_RECALC_TICK.entrySet().removeIf(entry -> tick - entry.getValue() > ASSIGNMENT_RETENTION_TICKS);
        // Frames only serve their own tick, so anything more than 1 tick old is removed.
        CLOSE_RANGE_FRAMES.entrySet().removeIf(entry -> tick - entry.getValue().tick() > 1L);
    }

    private static boolean isBoss(class_1308 mob) {
        return mob instanceof class_1510
            || mob instanceof class_1528;
    }

    /**
     * Casting before multiplying keeps large radii from overflowing int.
     */
    private static double square(int value) {
        return (double) value * value;
    }

    /**
     * Labels which rule produced a decision.
     */
    private enum AiTier {
        CLOSE_RANGE_FULL_PATH,
        CLOSE_RANGE_FULL_HOLD,
        CLOSE_RANGE_STAGGERED,
        COMBAT,
        OBSERVED,
        DISTANCE
    }

    private enum ThrottleReason {
        CLOSE_RANGE_LEADER,
        CLOSE_RANGE_STAGGERED,
        COMBAT,
        HORDE_ALERT,
        NEAR_COMBAT,
        OBSERVED,
        DISTANCE,
        ERROR_FALLBACK
    }

    /**
     * interval is 1 for full ticks, 2 for observed mobs, the stagger group count for close-range
     * followers, and the configured value for distance.
     */
    private record TickDecision(
        long tick,
        boolean runFullGoalTick,
        boolean runRunningGoalsTick,
        boolean allowPathRecalculation,
        AiTier tier,
        ThrottleReason reason,
        int interval,
        double nearestPlayerDistanceBlocks
    ) {}

    private record NearestPlayerData(
        int sectorIndex,
        double distanceSqr,
        double distanceBlocks
    ) {}

    /**
     * The alert is shared by all mobs that receive the same broadcast.
     */
    private record HordeAlertState(
        UUID leaderId,
        UUID targetId,
        long expiresAtTick
    ) {}

    private record AlertBroadcastState(
        UUID targetId,
        long tick
    ) {}

    /**
     * A snapshot of one mob's state, taken when the frame is built.
     */
    private record CloseRangeCandidate(
        UUID mobId,
        int sectorIndex,
        boolean hasTarget,
        boolean inMeleeRange,
        boolean recentAttacker,
        boolean engaged,
        double nearestPlayerDistanceSqr,
        double nearestPlayerDistanceBlocks
    ) {}

    /**
     * A frame belongs to a single tick, and lookups ignore it once the tick changes.
     */
    private record ArbitrationFrame(
        long tick,
        Map<UUID, TickDecision> decisionsByMobId
    ) {}
}
