// Stand-in for Forge's MinecraftForge (NeoForge 1.20.1 keeps it): the game's global event bus.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;

public final class MinecraftForge {
    public static final EventBus EVENT_BUS = new EventBus();

    private MinecraftForge() {
    }
}
