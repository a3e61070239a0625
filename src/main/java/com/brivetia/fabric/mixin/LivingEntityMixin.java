/*
 * Injects into living entities so the shared hooks hear of every damage call after it finishes and
 * of each death before its logic runs.
 */
package com.brivetia.fabric.mixin;

import com.brivetia.core.BriveTiaHooks;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
abstract class LivingEntityMixin {
	/**
	 * Injecting at RETURN means the hook runs once hurt has finished and can pass on its Boolean
	 * result.
	 */
	@Inject(method = "hurt", at = @At("RETURN"))
	private void brivetia$afterHurt(class_1282 source, float amount, CallbackInfoReturnable<Boolean> callbackInfo) {
		// The cast through Object is needed because the mixin class is not a subtype of the target
		// at compile time.
		BriveTiaHooks.onLivingHurt((class_1309) (Object) this, source, amount, callbackInfo.getReturnValue());
	}

	/**
	 * HEAD runs the hook before any of the death logic.
	 */
	@Inject(method = "die", at = @At("HEAD"))
	private void brivetia$onDie(class_1282 source, CallbackInfo callbackInfo) {
		BriveTiaHooks.onLivingDeath((class_1309) (Object) this);
	}
}
