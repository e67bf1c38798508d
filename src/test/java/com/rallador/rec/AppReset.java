package com.rallador.rec;

import com.rallador.rec.host.CloudServer;
import com.rallador.rec.host.NetworkLibStandIn;

import java.io.IOException;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.rules.ExternalResource;

/**
 * Robolectric keeps one class loader for every test, so the app's singletons would carry one
 * test's state into the next. After each test they are cleared, as on a fresh start of the app.
 */
public class AppReset extends ExternalResource {
    private static CloudServer cloud;

    static {
        cloud();
        // The LAN broadcast and smart-config targets point at this machine: nothing leaves it.
        System.setProperty("rec.lan.broadcast", "127.0.0.1");
        System.setProperty("rec.esptouch.host", "127.0.0.1");
    }

    /** The stand-in cloud, started once; RecHttpApi reads its address when first loaded. */
    public static synchronized CloudServer cloud() {
        if (cloud == null) {
            try {
                cloud = new CloudServer(0);
                cloud.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("rec.cloud.url", cloud.getBaseUrl());
        }
        return cloud;
    }
    private static final String[][] SINGLETONS = {
            {"com.rallador.rec.DeviceCache", "instance", "ps", "deviceDao"},
            {"com.rallador.rec.LatestTimerUtil", "instance"},
            {"com.rallador.rec.api.NetLibApi", "instance"},
            // a fresh library object (and reply thread) per start, as a new process would have
            {"com.rallador.rec.netlib.api.NetworkLibApi", "manager"},
            {"com.rallador.rec.api.NetLibResultHandler", "instance"},
            {"com.rallador.rec.ui.listener.UIListenerMananger", "instance"},
            {"com.rallador.rec.netlib.api.RecHttpApi", "instance"},
            {"com.rallador.rec.utils.AppManager", "instance"},
            {"com.rallador.rec.message.FCMUtils", "instance"},
            {"com.rallador.rec.netlib.communication.event.manager.CommonEventManager", "instance"},
            {"com.rallador.rec.netlib.communication.protocol.procedure.UdpFindDeviceController", "instance"},
            {"com.rallador.rec.netlib.communication.network.state.NetworkStateManager", "instance"},
            {"com.rallador.rec.netlib.communication.network.udp.UdpManager", "instance"},
            {"com.rallador.rec.utils.LocationModel", "instance"},
    };

    @Override
    protected void after() {
        try {
            for (String[] singleton : SINGLETONS) {
                Class<?> type = Class.forName(singleton[0]);
                for (int i = 1; i < singleton.length; i++) {
                    set(type, singleton[i], null);
                }
            }
            set(DeviceCache.class, "socketList", new ArrayList<>());
            Class<?> bus = Class.forName("com.rallador.rec.bus.BusProvider");
            set(bus, "BUS", newInstance(Class.forName("com.rallador.rec.bus.BusProvider$MainThreadBus")));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        NetworkLibStandIn.reset();
        cloud.reset();
    }

    private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Object newInstance(Class<?> type) throws ReflectiveOperationException {
        java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
