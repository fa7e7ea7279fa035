package net.fabricmc.api;

/**
 * Stand-in for Fabric Loader's client entrypoint type; the loader supplies the real one. Not part of the mod jar.
 */
public interface ClientModInitializer { void onInitializeClient(); }
