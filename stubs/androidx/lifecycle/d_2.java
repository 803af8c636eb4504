// Stand-in for the lifecycle library's ClassesInfoCache under its renamed name d_2: the shared
// cache (c) of callback info by observer class (a). The real ClassesInfoCache builds the info.
package androidx.lifecycle;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class d_2 {
    public static final d_2 c = new d_2();

    public final Map<Class<?>, b_2> a = new ConcurrentHashMap<>();

    /** Builds and caches the callback info of the class (its declared methods are looked up when null). */
    public b_2 a(Class<?> klass, Method[] declaredMethods) {
        b_2 info = new b_2(ClassesInfoCache.sInstance.getInfo(klass));
        a.put(klass, info);
        return info;
    }
}
