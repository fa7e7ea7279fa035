package net.minecraft;

/**
 * Stand-in for Minecraft's draw context, used only as a parameter type. Not part of the mod jar.
 */
public class class_332 {}
