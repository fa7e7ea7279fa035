/*
 * Loads renderer classes and calls methods by name via reflection, swallowing lookup and call
 * failures.
 */
package com.galnolio.cacheflow.core;

import java.lang.reflect.Method;
import java.util.List;

public final class RuntimeHooks {
    private static final List<String> RENDERERS = List.of("net.minecraft.class_330","net.minecraft.class_761");
    private RuntimeHooks(){}
    /**
     * Loads without initializing; missing classes are skipped.
     */
    public static void probe() { for(String className:RENDERERS){try{Class.forName(className,false,RuntimeHooks.class.getClassLoader());}catch(ClassNotFoundException ignored){}} }
    // Tries each candidate method name in turn and returns the first successful result, or null.
    public static Object invoke(Object receiver,String[] names,Class<?>[] types,Object...args){
        // Only public methods are found; an exception inside a method moves on to the next name,
        // and a null return looks the same as failure.
        if(receiver==null) return null; for(String name:names){try{Method m=receiver.getClass().getMethod(name,types); m.setAccessible(true); return m.invoke(receiver,args);}catch(ReflectiveOperationException|RuntimeException ignored){}} return null;
    }
}
