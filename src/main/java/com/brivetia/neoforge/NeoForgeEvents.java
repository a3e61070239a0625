/*
 * Forwards server start and stop and living-entity tick, hurt and death events from the Forge
 * event bus to the portable BriveTiaHooks entry points, unwrapping each event into plain
 * arguments.
 */
package com.brivetia.neoforge;

import com.brivetia.core.BriveTiaHooks;

import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * NeoForge event handlers.
 *
 * <p>Each {@code @SubscribeEvent} method unwraps the platform-specific event type and calls
 * the portable {@link com.brivetia.core.BriveTiaHooks} entry points.</p>
 */
public final class NeoForgeEvents {

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        BriveTiaHooks.onServerStarted(event.getServer());
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        BriveTiaHooks.onServerStopped();
    }

    @SubscribeEvent
    public void onLivingTick(LivingEvent.LivingTickEvent event) {
        // Living entities that are not a Mob, such as players, are filtered out here, so the tick
        // hook only ever receives mobs.
        if (event.getEntity() instanceof Mob mob) {
            BriveTiaHooks.onMobServerTick(mob);
        }
    }

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        // The last argument is true only when the damage exceeds zero, e.g. 0.0 gives false and
        // 2.5 gives true.
        BriveTiaHooks.onLivingHurt(event.getEntity(), event.getSource(), event.getAmount(), event.getAmount() > 0f);
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        BriveTiaHooks.onLivingDeath(event.getEntity());
    }
}
