/*
 * Stand-in for the Fabric SDK (not served here): Fabric.with starts the given kits for the
 * process; getKit gives a started kit, or null.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Fabric {

    private static final Fabric INSTANCE = new Fabric();
    private static final Map<Class<?>, Kit> KITS = new ConcurrentHashMap<Class<?>, Kit>();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            KITS.put(kit.getClass(), kit);
        }
        return INSTANCE;
    }

    public static <T extends Kit> T getKit(Class<T> kitClass) {
        return kitClass.cast(KITS.get(kitClass));
    }
}
