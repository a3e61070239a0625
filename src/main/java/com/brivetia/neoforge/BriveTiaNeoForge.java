package com.brivetia.neoforge;

import com.brivetia.BriveTia;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

/**
 * NeoForge entrypoint for I Can Take A Horde?!.
 *
 * <h3>Boot sequence</h3>
 * <ol>
 *   <li>Common event handlers are registered on the event bus.</li>
 *   <li>{@link BriveTia#init(String)} initializes the shared runtime.</li>
 * </ol>
 */
@Mod(BriveTia.MOD_ID)
public final class BriveTiaNeoForge {

    public BriveTiaNeoForge() {
        // These handlers go on the global Forge bus, where server lifecycle and living-entity
        // events are posted.
        MinecraftForge.EVENT_BUS.register(new NeoForgeEvents());
        BriveTia.init("NeoForge");
    }
}
