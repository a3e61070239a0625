/*
 * Fabric entry point: it wires server start and stop to the shared hooks, then runs common setup.
 */
package com.brivetia.fabric;

import com.brivetia.BriveTia;
import com.brivetia.core.BriveTiaHooks;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;

public final class BriveTiaFabric implements ModInitializer {
	@Override
	public void onInitialize() {
		ServerLifecycleEvents.SERVER_STARTED.register(BriveTiaHooks::onServerStarted);
		// The stop hook takes no arguments, so the server passed in is dropped.
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> BriveTiaHooks.onServerStopped());

		BriveTia.init("Fabric");
	}
}
