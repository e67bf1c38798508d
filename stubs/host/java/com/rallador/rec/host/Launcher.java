// Host side: starts the app the way Android starts it, with Robolectric as the host and the
// stand-ins running (the cloud stand-in on 127.0.0.1, the native-library stand-in's devices).
// From the launcher activity it follows each screen the app starts, prints its activity and
// visible texts and saves a PNG of it in target/screens. With -Dstart.user and -Dstart.password
// it types them into the login screen and logs in; with -Dstart.push=<mac> that device then
// pushes an event.
package com.rallador.rec.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rallador.rec.api.NetLibApi;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    private static final String USER = "demo_user";
    private static final String PASSWORD = "demo123";
    private int screens;

    public static void main(String[] args) throws Exception {
        CloudServer cloud = new CloudServer(0);
        cloud.start();
        cloud.addAccount(USER, PASSWORD, "demo@example.com");
        // The account's devices are the stand-in library's devices that are not waiting to pair.
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(
                Launcher.class.getResource("/standin-devices.json").toURI())), "UTF-8"));
        for (Object d : data.getJSONArray("devices")) {
            StandInDevice device = new StandInDevice((JSONObject) d);
            device.latitude = data.getJSONObject("home").getDoubleValue("latitude");
            device.longitude = data.getJSONObject("home").getDoubleValue("longitude");
            if (!device.pairing) {
                cloud.addDevice(USER, device.cloudFields());
            }
        }
        System.setProperty("rec.cloud.url", cloud.getBaseUrl());
        System.setProperty("rec.lan.broadcast", "127.0.0.1");
        System.setProperty("rec.esptouch.host", "127.0.0.1");
        System.out.println("Cloud stand-in at " + cloud.getBaseUrl() + ", account " + USER + " / " + PASSWORD);

        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        cloud.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = show(Screens.<Activity>start(launch));
        activity = follow(activity, 3);

        String user = System.getProperty("start.user");
        if (user != null && activity.findViewById(com.rallador.rec.R.id.login) != null) {
            ((EditText) activity.findViewById(com.rallador.rec.R.id.username)).setText(user);
            ((EditText) activity.findViewById(com.rallador.rec.R.id.password)).setText(System.getProperty("start.password", ""));
            activity.findViewById(com.rallador.rec.R.id.login).performClick();
            activity = follow(activity, 10);
        }

        // -Dstart.push=<mac>: that device pushes "turned on by a timer" (pin 0), on the LAN and
        // through the phone's push channel, which hands the message to the library to read.
        String mac = System.getProperty("start.push");
        if (mac != null) {
            NetworkLibStandIn.get().awaitReplies();
            String message = NetworkLibStandIn.get().pushEvent(mac, 1, 1, 0, 0);
            System.out.println("   push from " + mac + ": " + (message != null ? "sent" : "not sent (push flag off)"));
            if (message != null) {
                NetLibApi.getInstance().cmdAnalysisPushMsg(message);
            }
            NetworkLibStandIn.get().awaitReplies();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                System.out.println("   notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            show(activity);
        }
    }

    /** Waits up to the given seconds for the app to start its next screen, and shows it. */
    private Activity follow(Activity current, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            startServices();
            Intent next = Screens.nextStarted();
            if (next != null) {
                return show(Screens.<Activity>start(next));
            }
        }
        show(current);
        return current;
    }

    /** Runs the services the app started, as Android would. */
    private void startServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
            System.out.println("   service started: " + type.getName());
        }
    }

    private Activity show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        screens++;
        File png = Screens.savePng(activity, new File("target/screens",
                screens + "-" + activity.getClass().getSimpleName() + ".png"));
        System.out.println("== Screen " + screens + ": " + activity.getClass().getName());
        System.out.println("   texts: " + Screens.texts(activity));
        System.out.println("   png:   " + png.getPath());
        return activity;
    }
}
