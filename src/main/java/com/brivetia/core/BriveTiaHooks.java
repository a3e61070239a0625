/*
 * Server-side entry points that route lifecycle and entity events into the config,
 * AdaptiveAITickManager and MobSelectorInstaller. Server start loads the config and clears both
 * per-entity stores, and server stop resets the config and clears them again, so no mob UUID
 * recorded in one run can skip installation in the next. On each mob tick the mob's selectors and
 * navigation are wrapped first, and only then is the tick prepared.
 */
package com.brivetia.core;

import com.brivetia.ai.AdaptiveAITickManager;
import com.brivetia.config.BriveTiaServerConfig;

import net.minecraft.class_1282;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.server.MinecraftServer;

public final class BriveTiaHooks {
    private BriveTiaHooks() {
    }

    public static void onServerStarted(MinecraftServer server) {
        BriveTiaServerConfig.load(server);
        AdaptiveAITickManager.clearAllState();
        MobSelectorInstaller.clearAll();
    }

    public static void onServerStopped() {
        BriveTiaServerConfig.reset();
        AdaptiveAITickManager.clearAllState();
        MobSelectorInstaller.clearAll();
    }

    public static void onMobServerTick(class_1308 mob) {
        // Nothing is wrapped or prepared on the client side or when the manager declines the mob.
        if (mob.method_37908().field_9236 || !AdaptiveAITickManager.shouldManage(mob)) {
            return;
        }

        // A failed install returns before prepareForTick and leaves the UUID unrecorded, so
        // installation is tried again on the mob's next tick.
        if (!MobSelectorInstaller.ensureInstalled(mob)) {
            return;
        }

        AdaptiveAITickManager.prepareForTick(mob);
    }

    public static void onLivingHurt(class_1309 target, class_1282 source, float amount, boolean applied) {
        // Only damage that was applied and is above zero counts; a call with amount 0.0F records
        // nothing for any of the three entities.
        if (!applied || amount <= 0.0F || target.method_37908().field_9236) {
            return;
        }

        AdaptiveAITickManager.recordCombat(target);
        AdaptiveAITickManager.recordCombat(source.method_5529());
        AdaptiveAITickManager.recordCombat(source.method_5526());
    }

    public static void onLivingDeath(class_1309 entity) {
        if (entity.method_37908().field_9236) {
            return;
        }

        AdaptiveAITickManager.clearEntityState(entity);
        // Per-entity manager state is dropped for any living entity, but only mobs can have an
        // installer entry to remove.
        if (entity instanceof class_1308 mob) {
            MobSelectorInstaller.clear(mob);
        }
    }
}
