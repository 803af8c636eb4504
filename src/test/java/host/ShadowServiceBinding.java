package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.UserHandle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * The system's part of binding a service, which Robolectric leaves to each test: a bind to a service
 * that the manifest declares creates it (BIND_AUTO_CREATE) once, asks its onBind once per intent, and
 * connects the caller to that binder. A started service ({@link Host}'s service steps) is the same
 * instance. Set for every test in robolectric.properties; {@link Host#newProcess()} drops the running ones.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowServiceBinding extends ShadowContextImpl {

    /** The app's running services, one per component. */
    static final Map<ComponentName, Service> RUNNING = new HashMap<>();
    private static final Map<Intent.FilterComparison, IBinder> BINDERS = new HashMap<>();

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        connect(intent, flags);
        return super.bindService(intent, connection, flags);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection connection) {
        connect(intent, flags);
        return super.bindService(intent, flags, executor, connection);
    }

    @Implementation
    @Override
    protected boolean bindServiceAsUser(Intent intent, ServiceConnection connection, int flags, UserHandle user) {
        connect(intent, flags);
        return super.bindServiceAsUser(intent, connection, flags, user);
    }

    /** The running service of the component, created (onCreate) when there is none. */
    static Service running(ComponentName component, Intent intent) throws ClassNotFoundException {
        Service service = RUNNING.get(component);
        if (service == null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
            service = Robolectric.buildService(cls, intent).create().get();
            RUNNING.put(component, service);
        }
        return service;
    }

    /** The running service of that class, or null (a test stops the one it started). */
    public static <T extends Service> T running(Class<T> cls) {
        return cls.cast(RUNNING.get(new ComponentName(RuntimeEnvironment.getApplication(), cls)));
    }

    /** The system starts the app's service (a sticky service that it restarts in a new process gets a null intent). */
    public static <T extends Service> T start(Class<T> cls, Intent intent) throws ClassNotFoundException {
        T service = cls.cast(running(new ComponentName(RuntimeEnvironment.getApplication(), cls), intent));
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    static void newProcess() {
        RUNNING.clear();
        BINDERS.clear();
    }

    private static void connect(Intent intent, int flags) {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo r = app.getPackageManager().resolveService(intent, 0);
            if (r == null) {
                return;
            }
            component = new ComponentName(r.serviceInfo.packageName, r.serviceInfo.name);
        }
        if (!component.getPackageName().equals(app.getPackageName())
                || (!RUNNING.containsKey(component) && (flags & Context.BIND_AUTO_CREATE) == 0)) {
            return;
        }
        Intent.FilterComparison key = new Intent.FilterComparison(intent);
        if (BINDERS.containsKey(key)) {
            return;
        }
        try {
            IBinder binder = running(component, intent).onBind(intent);
            BINDERS.put(key, binder);
            shadowOf((android.app.Application) app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
        } catch (ClassNotFoundException e) {
            // declared in the manifest but not built: the caller is connected to nothing, as before
        }
    }
}
