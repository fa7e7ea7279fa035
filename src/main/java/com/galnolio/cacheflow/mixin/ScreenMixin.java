/*
 * Runs up to 32 ready UI commits before method_25394 of class_437 runs, in addition to the
 * per-tick drain.
 */
package com.galnolio.cacheflow.mixin;

import com.galnolio.cacheflow.CacheFlowClient;

import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Each hook that fires drains its own batch of up to 32.
 */
@Mixin(targets="net.minecraft.class_437",remap=false)
public abstract class ScreenMixin { @Inject(method="method_25394",at=@At("HEAD"),require=0) private void cacheflow$begin(class_332 ctx,int mouseX,int mouseY,float delta,CallbackInfo ci){CacheFlowClient.UI.drain();} }
