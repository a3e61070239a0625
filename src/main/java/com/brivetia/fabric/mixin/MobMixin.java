/*
 * Calls the shared mob hook at the start of every server-side AI step, before the mob's own step
 * logic runs.
 */
package com.brivetia.fabric.mixin;

import com.brivetia.core.BriveTiaHooks;

import net.minecraft.class_1308;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1308.class)
abstract class MobMixin {
	@Inject(method = "serverAiStep", at = @At("HEAD"))
	private void brivetia$beforeServerAiStep(CallbackInfo callbackInfo) {
		// Same Object cast as in the living-entity mixin.
		BriveTiaHooks.onMobServerTick((class_1308) (Object) this);
	}
}
