/*
 * Runs startup initializers named in a meta-data Bundle and caches what each creates.
 * discoverAndInitialize collects every key whose value equals a marker string resource and whose
 * class implements Initializer, then hands each one to initializeComponent. That method builds the
 * initializer with its no-argument constructor, initializes its dependencies depth-first, calls
 * create with the application context and stores the result by class, using a set of classes in
 * progress to catch cycles. getInstance shares one instance; its HashSet and HashMap have no
 * locking of their own.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.annotation.NonNull;
import androidx.startup.StartupException;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.trace.TraceSupport;
import app.tracing.PreferencesAccess;

public final class AppInitializer {

    public static final Object LOCK = new Object();

    /**
     * volatile so the unlocked read in getInstance sees a fully constructed instance.
     */
    public static volatile AppInitializer sInstance = null;

    public final Context mAppContext;
    /**
     * Kept across calls, so a later discoverAndInitialize walks earlier classes again; those are
     * already in mInitialized and are only looked up.
     */
    public final HashSet<Class<? extends Initializer<?>>> mDiscovered;
    public final HashMap<Class<?>, Object> mInitialized;

    public AppInitializer(Context context) {
        mAppContext = context.getApplicationContext();
        mDiscovered = new HashSet<>();
        mInitialized = new HashMap<>();
    }

    @SuppressWarnings("unchecked")
    public final void discoverAndInitialize(Bundle metadata) {
        // String resource whose value marks an initializer entry in the meta-data.
        String resourceKey = mAppContext.getString(2132017236);
        if (metadata != null) {
            try {
                for (String key : metadata.keySet()) {
                    // getString with a null default returns null for non-string values, so only
                    // string entries equal to the marker are taken.
                    if (resourceKey.equals(metadata.getString(key, null))) {
                        // An unknown class name throws ClassNotFoundException, which ends the
                        // whole scan as StartupException; classes that are found but are not
                        // Initializers are skipped.
                        Class<?> clazz = Class.forName(key);
                        if (Initializer.class.isAssignableFrom(clazz)) {
                            Class<? extends Initializer<?>> component =
                                    (Class<? extends Initializer<?>>) clazz;
                            mDiscovered.add(component);
                        }
                    }
                }
                HashSet<Class<? extends Initializer<?>>> components =
                        new HashSet<Class<? extends Initializer<?>>>();
                for (Class<? extends Initializer<?>> component : mDiscovered) {
                    initializeComponent(component, components);
                }
            } catch (ClassNotFoundException exception) {
                throw new StartupException(exception);
            }
        }
    }

    /**
     * Initializes the given component after its dependencies.
     *
     * @param components The initializers currently being initialized, used to detect cycles.
     */
    public final Object initializeComponent(Class<? extends Initializer<?>> component,
            HashSet<Class<? extends Initializer<?>>> components) {
        boolean tracing = TraceSupport.isEnabled();
        try {
            if (tracing) {
                PreferencesAccess.beginSection(component.getSimpleName());
            }
            // A class already in progress means the chain looped: with A depending on B and B on
            // A, A and B are added, then B's dependency A is found here. Inside a walk, the
            // caller's catch below rewraps this as StartupException.
            if (components.contains(component)) {
                throw new IllegalStateException(
                        "Cannot initialize "
                                + component.getName()
                                + ". Cycle detected."
                );
            }
            Object result;
            if (!mInitialized.containsKey(component)) {
                components.add(component);
                // To initialize an Initializer, we need to :
                // - Create an instance of Initializer
                // - Invoke the create() method
                try {
                    Class<? extends Initializer<?>> clazz = component;
                    // A missing no-argument constructor, or a failure inside it, also becomes
                    // StartupException.
                    Constructor<? extends Initializer<?>> ctor = clazz.getDeclaredConstructor();
                    Initializer<?> initializer = ctor.newInstance();
                    List<Class<? extends Initializer<?>>> dependencies =
                            initializer.dependencies();
                    // Recursively initialize each dependency.
                    if (!dependencies.isEmpty()) {
                        for (Class<? extends Initializer<?>> clazzDep : dependencies) {
                            if (!mInitialized.containsKey(clazzDep)) {
                                initializeComponent(clazzDep, components);
                            }
                        }
                    }
                    result = initializer.create(mAppContext);
                    components.remove(component);
                    mInitialized.put(component, result);
                } catch (Throwable throwable) {
                    throw new StartupException(throwable);
                }
            } else {
                result = mInitialized.get(component);
            }
            return result;
        } finally {
            Trace.endSection();
        }
    }
    /**
     * Gets a singleton instance of this class.
     *
     * @param context The context to get the application context from.
     *
     * @return An instance of {@link AppInitializer}
     */
    @NonNull
    public static AppInitializer getInstance(@NonNull Context context) {
        // The unlocked check avoids locking once the instance exists; the check inside the lock
        // stops two threads from both creating one. Only the first caller's context is used.
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new AppInitializer(context);
                }
            }
        }
        return sInstance;
    }

}
