/*
 * Relays Forge server lifecycle and living-entity events to the shared BriveTiaHooks, unwrapping
 * each event into plain arguments. BriveTiaForge registers one instance on the Forge event bus, so
 * the handlers are instance methods. Server start hands over the running server, while stop passes
 * nothing.
 */
package com.brivetia.forge;

import com.brivetia.core.BriveTiaHooks;

import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ForgeEvents {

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
        // Only Mob entities are relayed; players and other living entities that are not Mob
        // instances tick without reaching the hooks.
        if (event.getEntity() instanceof Mob mob) {
            BriveTiaHooks.onMobServerTick(mob);
        }
    }

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        // The last argument is true only for a positive amount, so a hit of 0 passes false.
        BriveTiaHooks.onLivingHurt(event.getEntity(), event.getSource(), event.getAmount(),
                event.getAmount() > 0);
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        BriveTiaHooks.onLivingDeath(event.getEntity());
    }
}
