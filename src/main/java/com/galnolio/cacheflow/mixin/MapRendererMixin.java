/*
 * Runs up to 64 finished map commits before method_1773 of class_330 executes.
 */
package com.galnolio.cacheflow.mixin;

import com.galnolio.cacheflow.CacheFlowClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * With require=0, the injection is skipped silently if the method is absent.
 */
@Mixin(targets="net.minecraft.class_330",remap=false)
public abstract class MapRendererMixin { @Inject(method="method_1773",at=@At("HEAD"),require=0) private void cacheflow$mapStart(CallbackInfo ci){CacheFlowClient.MAPS.drain();} }
