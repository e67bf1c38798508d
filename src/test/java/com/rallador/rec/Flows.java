package com.rallador.rec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rallador.rec.host.CloudServer;
import com.rallador.rec.host.NetworkLibStandIn;
import com.rallador.rec.host.Screens;
import com.rallador.rec.host.StandInDevice;
import com.rallador.rec.sdk.widget.timepicker.CustomTimePicker;
import com.rallador.rec.ui.LoginActivity;
import com.rallador.rec.ui.MainActivity;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What a user does on the real screens, and waiting for the app's background work. */
public final class Flows {
    public static final String USER = "demo_user";
    public static final String PASSWORD = "demo123";

    private Flows() {
    }

    public static CloudServer cloud() {
        return AppReset.cloud();
    }

    /** Runs the main looper while HTTP and the network library answer, until cond holds. */
    public static void idleUntil(BooleanSupplier cond) {
        // Bounded by real time: on a busy machine the background answers come late.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Lets background answers arrive for a while (when nothing is expected to change). */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Waits for the app to start an activity of the given type and starts it. */
    public static <T extends Activity> T next(Class<T> type) {
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = Screens.nextStarted()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Screens.start(next[0]);
    }

    public static void type(Activity activity, int id, String text) {
        EditText edit = activity.findViewById(id);
        edit.setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of a TextView in the screen (or the view) by id. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The shown TextView (button, label) whose text is the given one, or null. */
    public static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the latest dialog's button of that text. */
    public static void clickDialogButton(String text) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets a time picker of the screen (or of a popup's view). */
    public static void setTime(Activity screen, int pickerId, int hour, int minute) {
        setTime(screen.getWindow().getDecorView(), pickerId, hour, minute);
    }

    public static void setTime(View root, int pickerId, int hour, int minute) {
        CustomTimePicker picker = root.findViewById(pickerId);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
    }

    /** The texts the latest dialog shows. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        List<String> texts = Screens.texts(dialog.getWindow().getDecorView());
        return String.join("\n", texts);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String string(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /** The stand-in account exists in the cloud; the login screen is open. */
    public static LoginActivity loginScreen() {
        if (!cloud().hasAccount(USER)) {
            cloud().addAccount(USER, PASSWORD, "demo@example.com");
        }
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Logs in as the stand-in account, whose cloud devices are the stand-in library's devices
     * that are not in pairing mode, and waits until they have reported to the app.
     */
    public static MainActivity logInWithDevices() {
        cloud().addAccount(USER, PASSWORD, "demo@example.com");
        for (StandInDevice device : NetworkLibStandIn.get().devices()) {
            if (!device.pairing) {
                cloud().addDevice(USER, device.cloudFields());
            }
        }
        MainActivity main = logIn();
        awaitDevices();
        return main;
    }

    /** Lets the stand-in library's replies so far reach the app and its screens. */
    public static void awaitDevices() {
        try {
            NetworkLibStandIn.get().awaitReplies();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        settle();
    }

    /** Logs in by hand as the stand-in account and returns the main screen. */
    public static MainActivity logIn() {
        LoginActivity login = loginScreen();
        type(login, R.id.username, USER);
        type(login, R.id.password, PASSWORD);
        click(login, R.id.login);
        return next(MainActivity.class);
    }
}
