/*
 * Stands in for the system's service manager (Robolectric records service calls but runs no
 * service): a start or bind of a service of this app's manifest creates it once, delivers
 * onStartCommand, and hands its onBind binder to onServiceConnected on the main looper; when it is
 * neither started nor bound any more it gets onUnbind and onDestroy. A receiver registered at run
 * time gets, as on a device, the context it was registered through (an Activity, a Service, the
 * Application), not the sender's. Each test also gets the device's one external storage folder,
 * emptied.
 */
package com.cytevia.music.device;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostContext extends ShadowContextImpl {
    private static Application app;
    private static final Map<ComponentName, Running> services = new HashMap<>();
    private static final Map<ServiceConnection, Running> connections = new HashMap<>();
    private static final ArrayDeque<Runnable> pending = new ArrayDeque<>();
    private static boolean draining;
    @RealObject
    private Context real;
    /** The app's receivers registered through this context and the ones that deliver to them. */
    private final Map<BroadcastReceiver, BroadcastReceiver> forwarders = new HashMap<>();

    private static final class Running {
        Service service;
        IBinder binder;
        Intent bindIntent;
        boolean started;
        int startId;
        final List<ServiceConnection> clients = new ArrayList<>();
    }

    static {
        // Each activity gets its own context whose outer context is the activity, as on a device.
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    public HostContext() {
        Device.useStorage(false);
    }

    /** The app's process died: the system forgets its running services. */
    public static void processDied() {
        app = null;
    }

    /** The running record of an app service the intent names, or null for any other intent. */
    private static Running find(Intent intent) {
        Application current = RuntimeEnvironment.getApplication();
        if (app != current) {
            app = current;
            services.clear();
            connections.clear();
            pending.clear();
            draining = false;
        }
        ResolveInfo info = current.getPackageManager().resolveService(intent, 0);
        if (info == null || !current.getPackageName().equals(info.serviceInfo.packageName)) {
            return null;
        }
        ComponentName name = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        Running r = services.get(name);
        if (r == null) {
            r = new Running();
            services.put(name, r);
        }
        return r;
    }

    /** Runs the service calls in order on the main looper, also when one idles the looper. */
    private static void post(Runnable r) {
        pending.add(r);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!draining) {
                draining = true;
                try {
                    for (Runnable next; (next = pending.poll()) != null; ) {
                        next.run();
                    }
                } finally {
                    draining = false;
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void create(Running r, Intent intent) {
        if (r.service == null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(
                        RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0).serviceInfo.name);
                r.service = Robolectric.buildService(type, intent).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Destroys the service once it is neither started nor bound. */
    private static void release(Running r) {
        if (r.service != null && !r.started && r.clients.isEmpty()) {
            Service s = r.service;
            r.service = null;
            if (r.bindIntent != null) {
                s.onUnbind(r.bindIntent);
            }
            r.binder = null;
            r.bindIntent = null;
            s.onDestroy();
            services.values().remove(r);
        }
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName name = super.startService(intent);
        // For another package's service, find gives null and Robolectric only records the start,
        // where a device would start that service.
        Running r = find(intent);
        if (r != null) {
            r.started = true;
            post(() -> {
                create(r, intent);
                // The return value is ignored, so START_STICKY and the like have no effect here,
                // unlike a device, which may restart a killed service because of it.
                r.service.onStartCommand(intent, 0, ++r.startId);
            });
        }
        return name;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        super.stopService(intent);
        Running r = find(intent);
        if (r == null || !r.started) {
            return false;
        }
        r.started = false;
        post(() -> release(r));
        return true;
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        Running r = find(intent);
        if (r == null) {
            return super.bindService(intent, connection, flags);
        }
        r.clients.add(connection);
        connections.put(connection, r);
        post(() -> {
            // A binding without BIND_AUTO_CREATE to a service that is not running is dropped and
            // never connected, unlike a device, which connects it once the service is started.
            if (!r.clients.contains(connection) || r.service == null && (flags & Context.BIND_AUTO_CREATE) == 0) {
                return;
            }
            create(r, intent);
            // onBind runs once per service lifetime whatever the intent, where a device calls it
            // again for an intent that differs under filterEquals.
            if (r.bindIntent == null) {
                r.bindIntent = intent;
                r.binder = r.service.onBind(intent);
            }
            connection.onServiceConnected(new ComponentName(r.service, r.service.getClass()), r.binder);
        });
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        Running r = connections.remove(connection);
        if (r == null) {
            super.unbindService(connection);
            return;
        }
        r.clients.remove(connection);
        post(() -> release(r));
    }

    /** A receiver that hands each broadcast to the app's receiver with the registering context. */
    private BroadcastReceiver forward(BroadcastReceiver receiver) {
        if (receiver == null) {
            return null;
        }
        Context outer = ReflectionHelpers.callInstanceMethod(real, "getOuterContext");
        BroadcastReceiver f = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiver.onReceive(outer, intent);
            }
        };
        forwarders.put(receiver, f);
        return f;
    }

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return super.registerReceiver(forward(receiver), filter);
    }

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return super.registerReceiver(forward(receiver), filter, flags);
    }

    @Implementation
    @Override
    protected void unregisterReceiver(BroadcastReceiver receiver) {
        BroadcastReceiver f = forwarders.remove(receiver);
        super.unregisterReceiver(f == null ? receiver : f);
    }
}
