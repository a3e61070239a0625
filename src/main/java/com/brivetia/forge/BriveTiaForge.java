/*
 * Mod entry point that registers the Forge event listener, then runs the shared BriveTia
 * initialisation tagged "Forge".
 */
package com.brivetia.forge;

import com.brivetia.BriveTia;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

@Mod(BriveTia.MOD_ID)
public final class BriveTiaForge {

    public BriveTiaForge() {
        MinecraftForge.EVENT_BUS.register(new ForgeEvents());
        BriveTia.init("Forge");
    }
}
