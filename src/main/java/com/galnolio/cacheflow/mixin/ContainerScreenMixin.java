package com.galnolio.cacheflow.mixin;

import com.galnolio.cacheflow.CacheFlowClient;

import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * require=0 lets loading continue if render is missing; remap=false keeps the target names exactly
 * as written: the intermediary names of HandledScreen and render, which the game uses at run time.
 */
@Mixin(targets="net.minecraft.class_465",remap=false)
public abstract class ContainerScreenMixin { @Inject(method="method_25394",at=@At("HEAD"),require=0) private void cacheflow$inventoryBoundary(class_332 ctx,int mouseX,int mouseY,float delta,CallbackInfo ci){CacheFlowClient.UI.drain();} }
