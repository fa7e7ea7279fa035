package com.galnolio.cacheflow.mixin;

import com.galnolio.cacheflow.CacheFlowClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets="net.minecraft.client.render.MapRenderer",remap=false)
public abstract class MapRendererMixin { @Inject(method="render",at=@At("HEAD"),require=0) private void cacheflow$mapStart(CallbackInfo ci){CacheFlowClient.MAPS.drain();} }
