/*
 * Robolectric tests of the socket detail screen and the screens it opens: switching a plug on and
 * off, timers, countdowns, anti-theft periods and sun offsets. Each test logs in through
 * openLamp(), which fills the cloud account with NetworkLibStandIn's devices, then checks both the
 * app's lists and what that device object holds (on, alarms, countdowns, antiTheft, sunOffsets).
 * Lifecycles are driven by hand through ActivityControllers: mainScreen, detail and top hold the
 * main, detail and topmost screens. fromDetail/backToDetail and openDetail/backToMain run pause,
 * start and stop in the order Android uses when one screen covers another. Where a screen asks the
 * devices in onResume, inOneTurn holds the devices' answers until the whole lifecycle step has
 * run.
 */
package com.rallador.rec.ui;

import static com.rallador.rec.Flows.click;
import static com.rallador.rec.Flows.setTime;
import static com.rallador.rec.Flows.clickDialogButton;
import static com.rallador.rec.Flows.find;
import static com.rallador.rec.Flows.cloud;
import static com.rallador.rec.Flows.idleUntil;
import static com.rallador.rec.Flows.string;
import static com.rallador.rec.Flows.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.itheima.wheelpicker.WheelPicker;
import com.rallador.rec.AppReset;
import com.rallador.rec.DeviceCache;
import com.rallador.rec.Flows;
import com.rallador.rec.R;
import com.rallador.rec.host.NetworkLibStandIn;
import com.rallador.rec.host.Screens;
import com.rallador.rec.host.StandInDevice;
import com.rallador.rec.netlib.api.NetworkLibApi;
import com.rallador.rec.sdk.widget.timepicker.CustomCountDownPicker;
import com.rallador.rec.sdk.widget.timepicker.CustomTimePicker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The socket detail screen, its timer, countdown and anti-theft tabs and the sun timer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocketDetailTest {
    @Rule
    public final AppReset reset = new AppReset();

    /**
     * lamp() looks up the device with this address; the tests expect it to be the one listed as
     * "Desk lamp".
     */
    private static final String LAMP = "ACCF23A10001";
    /**
     * Read when the class loads, before any test changes the default zone.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    /**
     * These controllers are set by openLamp, openDetail and fromDetail and read by the other
     * helpers, so openLamp must run first in each test.
     */
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;
    private ActivityController<SocketDetailActivity> detail;
    /**
     * The screen opened over the detail screen by fromDetail, which backToDetail pauses, stops and
     * destroys.
     */
    private ActivityController<? extends Activity> top;

    @After
    public void restoreZone() {
        // Runs after every test, because anAddedTimerIsOnTheDeviceInTheListAndNextOnTheRow changes
        // the JVM's default zone.
        TimeZone.setDefault(ZONE);
    }

    private static StandInDevice lamp() {
        return NetworkLibStandIn.get().device(LAMP);
    }

    /** A timer the lamp holds already (pin 0), in the form the device keeps it. */
    private static void lampHolds(List<JSONObject> table, int index, int repeat, int active, int... times) {
        // times must hold at least four values: start hour, start minute, stop hour, stop minute.
        // (1, 0x7f, 1, 6, 30, 7, 0) is index 1, all seven days, active, 06:30 to 07:00. The repeat
        // bits the tests check: 0x01 Monday, 0x04 Wednesday, 0x10 Friday, 0x40 Sunday.
        table.add(JSON.parseObject("{\"pinIndex\":0,\"index\":" + index + ",\"repeat\":" + repeat
                + ",\"bActivated\":" + active + ",\"startHour\":" + times[0] + ",\"startMinute\":" + times[1]
                + ",\"stopHour\":" + times[2] + ",\"stopMinute\":" + times[3] + "}"));
    }

    /** Logs in as the stand-in account with the stand-in devices and opens the lamp's detail screen. */
    private SocketDetailActivity openLamp() {
        // Devices still marked as pairing stay off the account; every other device is put into the
        // cloud under the user.
        cloud().addAccount(Flows.USER, Flows.PASSWORD, "demo@example.com");
        for (StandInDevice device : NetworkLibStandIn.get().devices()) {
            if (!device.pairing) {
                cloud().addDevice(Flows.USER, device.cloudFields());
            }
        }
        LoginActivity login = Flows.loginScreen();
        Flows.type(login, R.id.username, Flows.USER);
        Flows.type(login, R.id.password, Flows.PASSWORD);
        click(login, R.id.login);
        // Login starts the main screen; open() waits for that intent and builds the screen from
        // it.
        mainScreen = open(MainActivity.class);
        main = mainScreen.get();
        // The device list must be loaded before the row named "Desk lamp" can be found.
        Flows.awaitDevices();
        return openDetail("Desk lamp");
    }

    /** Waits for the app to start the next screen and starts it as Android would. */
    private static <T extends Activity> ActivityController<T> open(Class<T> type) {
        // An array, because the lambda below cannot assign a local variable.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = Screens.nextStarted()) != null);
        // Fails when the app started another screen than the one expected.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        // setup() takes the new screen through create, start and resume.
        return Robolectric.buildActivity(type, next[0]).setup();
    }

    /** Taps the row of the main screen that shows this name: its detail screen comes to the front. */
    private SocketDetailActivity openDetail(String name) {
        row(name).performClick();
        // Android pauses the old screen, resumes the new one, then stops the old one; the same
        // order is kept here.
        mainScreen.pause();
        inOneTurn(() -> detail = open(SocketDetailActivity.class));
        mainScreen.stop();
        Flows.awaitDevices();
        return detail.get();
    }

    /**
     * Runs a lifecycle step of the screens as the one turn of the main thread it is on a phone: the
     * devices' answers to what the step asks wait until it is over (a screen asks in onResume and
     * its fragments listen from their onResume, later in the same turn).
     */
    private static void inOneTurn(Runnable step) {
        // The library's handler is read by reflection; a runnable posted to it blocks until the
        // latch opens, so answers queued behind it wait until the step has run.
        Handler library = ReflectionHelpers.getField(NetworkLibApi.getInstance(), "messageReceivedHandler");
        CountDownLatch over = new CountDownLatch(1);
        library.post(() -> {
            try {
                // Bounded at ten seconds, so the handler's thread is never held for good.
                over.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it.
                Thread.currentThread().interrupt();
            }
        });
        try {
            step.run();
        } finally {
            // Opened in finally, so a step that throws still releases the held answers.
            over.countDown();
        }
    }

    /** The detail screen has closed: the main screen is in front again. */
    private void backToMain() {
        // Waits for the detail screen to finish, then pauses it before restarting and resuming the
        // main screen; it is stopped and destroyed only after that.
        idleUntil(detail.get()::isFinishing);
        detail.pause();
        mainScreen.restart().resume();
        detail.stop().destroy();
        Flows.awaitDevices();
    }

    /** The detail screen starts the next screen, which comes to the front. */
    private <T extends Activity> T fromDetail(Class<T> type) {
        // Pauses the detail screen before the next screen resumes and stops it after, keeping the
        // new controller in top for backToDetail.
        detail.pause();
        ActivityController<T> next = open(type);
        top = next;
        detail.stop();
        return next.get();
    }

    /** The screen on top closes: the detail screen is in front again. */
    private void backToDetail(Activity screen) {
        // The reverse of fromDetail; the detail screen's restart and resume run in one turn, since
        // they ask the devices for their state.
        idleUntil(screen::isFinishing);
        top.pause();
        inOneTurn(() -> detail.restart().resume());
        top.stop().destroy();
        Flows.awaitDevices();
    }

    private void openTab(int position) {
        // mTabLayout positions: 0 timers, 1 countdown, 2 anti-theft, matching the add labels the
        // tests check.
        detail.get().mTabLayout.getTabAt(position).select();
        Flows.awaitDevices();
    }

    /** The clickable row of the main screen's device list that shows this text. */
    private View row(String text) {
        // find returns the view that shows the text; the walk goes up the parents to the first one
        // with a click listener, which is the row.
        View view = find(main.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The list on the tab chosen now (the pager keeps the others beside it, off screen). */
    private RecyclerView visibleList() {
        ViewPager pager = detail.get().mViewPager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager lays its pages side by side, so the current page starts at currentItem *
            // width; on tab 2 with a width of 1080 that is 2160. Returns null when no page starts
            // there.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return visibleList(pager.getChildAt(i));
            }
        }
        return null;
    }

    /** The texts of the rows of the list on the current tab, one string per row. */
    private List<String> listRows() {
        RecyclerView list = visibleList();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // All texts of a row joined with single spaces, e.g. "12:00 - 13:45 Mon Wed".
            rows.add(String.join(" ", Screens.texts(list.getChildAt(i))).replaceAll("\\s+", " "));
        }
        return rows;
    }

    /**
     * Depth-first; returns the first RecyclerView that is shown and skips the hidden ones on other
     * pages.
     */
    private static RecyclerView visibleList(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = visibleList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the list on the current tab shows these rows (each a pattern). */
    private void assertRows(String... patterns) {
        try {
            // Each row is matched as a regular expression, so patterns such as "00:(29|30)
            // \\[ON\\]" allow for a clock that has moved on.
            idleUntil(() -> matches(listRows(), patterns));
        } catch (AssertionError timedOut) {
            // On timeout the rows are compared to the patterns as plain strings, so the failure
            // message prints both lists.
            assertEquals(Arrays.asList(patterns), listRows());
        }
    }

    private static boolean matches(List<String> rows, String[] patterns) {
        for (int i = 0; i < patterns.length; i++) {
            // The size check makes an extra or missing row a mismatch.
            if (rows.size() != patterns.length || !rows.get(i).matches(patterns[i])) {
                return false;
            }
        }
        // With no patterns the loop does not run, so assertRows() waits for an empty list.
        return rows.size() == patterns.length;
    }

    /** A long press on a row of the list: edit mode, check boxes instead of switches. */
    private void longPress(int row) {
        listRow(row).performLongClick();
        // Edit mode shows the cb_delete check box in each row; the wait ends once this row's box
        // is shown.
        idleUntil(() -> listRow(row).findViewById(R.id.cb_delete).isShown());
    }

    private View listRow(int i) {
        return visibleList().getChildAt(i);
    }

    /** The main screen's row shows its switch on. */
    private void assertRowSwitchOn(String name, int switchId) {
        try {
            // Compares the resource the drawable was created from, not its pixels.
            idleUntil(() -> R.drawable.power_on == shadowOf(((ImageView) row(name).findViewById(switchId))
                    .getDrawable()).getCreatedFromResId());
        } catch (AssertionError timedOut) {
            // Replaces the timeout with a message naming the row.
            throw new AssertionError(name + " is not shown on");
        }
    }

    private static boolean isGray(ImageView image) {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Samples the pixel at the middle of the width and a sixth of the height; in a 120 by 180
        // image that is (60, 30). The class runs with native graphics so the bitmap holds drawn
        // pixels.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 6);
        // A pixel whose red, green and blue are equal is gray, which is how the off state is
        // shown.
        return Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel);
    }

    @Test
    public void tappingTheImageSwitchesThePlugAndTheListShowsItToo() {
        SocketDetailActivity screen = openLamp();
        assertTrue(isGray(screen.deviceImage));

        // Both the transparent view over the image and the image itself switch the plug.
        click(screen, R.id.transparent_image_view);
        idleUntil(() -> lamp().on[0]);
        idleUntil(() -> !isGray(screen.deviceImage));
        click(screen, R.id.device_image);
        idleUntil(() -> !lamp().on[0]);
        idleUntil(() -> isGray(screen.deviceImage));
        click(screen, R.id.device_image);
        idleUntil(() -> lamp().on[0]);

        screen.onBackPressed();
        backToMain();
        assertRowSwitchOn("Desk lamp", R.id.mSwitch);

        // the second pin of a two-way plug
        StandInDevice kitchen = NetworkLibStandIn.get().device("ACCF23A10002");
        SocketDetailActivity kettle = openDetail("Kettle");
        assertEquals("Kettle", ((TextView) kettle.findViewById(R.id.toolbarTitle)).getText());
        assertTrue(isGray(kettle.deviceImage));
        click(kettle, R.id.device_image);
        idleUntil(() -> kitchen.on[1]);
        idleUntil(() -> !isGray(kettle.deviceImage));
        assertTrue(kitchen.on[0]);
        kettle.onBackPressed();
        backToMain();
        assertRowSwitchOn("Kettle", R.id.mSwitch2);
    }

    @Test
    public void anAddedTimerIsOnTheDeviceInTheListAndNextOnTheRow() {
        // local time 09:xx, whatever the machine's clock says
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = 9 - utcHour < -12 ? 33 - utcHour : 9 - utcHour;
        // %+03d writes the sign and two digits, e.g. "+06" or "-05".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        SocketDetailActivity screen = openLamp();
        assertEquals(string(R.string.label_add_timer), ((TextView) screen.findViewById(R.id.addLabel)).getText());

        click(screen, R.id.addLayout);
        EditTimerActivity edit = fromDetail(EditTimerActivity.class);
        setTime(edit, R.id.picker_on, 12, 0);
        setTime(edit, R.id.picker_off, 13, 45);
        click(edit, R.id.tv_day1);
        click(edit, R.id.tv_day3);
        click(edit, R.id.btn_save);
        backToDetail(edit);

        JSONObject held = lamp().alarms.get(0);
        // 5 = 0x01 (Monday) + 0x04 (Wednesday).
        assertEquals(5, held.getIntValue("repeat")); // Monday and Wednesday
        assertEquals(12, held.getIntValue("startHour"));
        assertEquals(45, held.getIntValue("stopMinute"));
        assertRows("12:00 - 13:45 Mon Wed");

        // every day: it is today's next timer, on the lamp's row of the main screen
        click(screen, R.id.addLayout);
        edit = fromDetail(EditTimerActivity.class);
        setTime(edit, R.id.picker_on, 12, 0);
        // Unticking the off time saves a timer without a stop time, shown as "--:--".
        click(edit, R.id.offCheckbox);
        click(edit, R.id.tv_all);
        click(edit, R.id.btn_save);
        backToDetail(edit);
        assertEquals(2, lamp().alarms.size());
        assertRows("12:00 - 13:45 Mon Wed", "12:00 - --:-- Every day");

        screen.onBackPressed();
        backToMain();
        Calendar now = Calendar.getInstance();
        // Minutes from now to 12:00; at 09:20 that is 160, shown as " 02 : 40 later ON".
        int left = 12 * 60 - now.get(Calendar.HOUR_OF_DAY) * 60 - now.get(Calendar.MINUTE);
        String timer = ((TextView) row("Desk lamp").findViewById(R.id.mDeviceTimer)).getText().toString();
        // left + 1 is accepted too, allowing one minute's difference between the app's count and
        // this one.
        assertTrue(timer, timer.equals(String.format(" %02d : %02d later ON", left / 60, left % 60))
                || timer.equals(String.format(" %02d : %02d later ON", (left + 1) / 60, (left + 1) % 60)));
    }

    @Test
    public void aTimerIsEditedSwitchedOffAndOn() {
        // An existing timer: index 1, every day (0x7f), active, 06:30 to 07:00.
        lampHolds(lamp().alarms, 1, 0x7f, 1, 6, 30, 7, 0);
        SocketDetailActivity screen = openLamp();
        assertRows("06:30 - 07:00 Every day");

        listRow(0).performClick();
        EditTimerActivity edit = fromDetail(EditTimerActivity.class);
        // The editor opens with the stored start hour.
        assertEquals(6, ((CustomTimePicker) edit.findViewById(R.id.picker_on)).getCurrentHour());
        setTime(edit, R.id.picker_on, 5, 15);
        click(edit, R.id.tv_day7); // Sunday off
        click(edit, R.id.btn_save);
        backToDetail(edit);
        // Saving an edit replaces the timer in place; no second one is added.
        assertEquals(1, lamp().alarms.size());
        assertEquals(5, lamp().alarms.get(0).getIntValue("startHour"));
        // Sunday (0x40) taken out of 0x7f leaves 0x3f.
        assertEquals(0x3f, lamp().alarms.get(0).getIntValue("repeat"));
        assertRows("05:15 - 07:00 Mon Tue Wed Thu Fri Sat");

        listRow(0).findViewById(R.id.btn_active).performClick();
        idleUntil(() -> lamp().alarms.get(0).getIntValue("bActivated") == 0);
        // Lets the list take the device's new state before the switch is tapped again.
        Flows.awaitDevices();
        listRow(0).findViewById(R.id.btn_active).performClick();
        idleUntil(() -> lamp().alarms.get(0).getIntValue("bActivated") == 1);
        assertEquals(5, lamp().alarms.get(0).getIntValue("startHour"));
    }

    @Test
    public void severalTimersAreDeletedInEditMode() {
        // Three timers: every day, Monday only (0x01) and Sunday only (0x40).
        lampHolds(lamp().alarms, 1, 0x7f, 1, 6, 30, 7, 0);
        lampHolds(lamp().alarms, 2, 0x01, 1, 8, 0, 9, 0);
        lampHolds(lamp().alarms, 3, 0x40, 1, 20, 0, 21, 0);
        SocketDetailActivity screen = openLamp();
        assertRows("06:30 - 07:00 Every day", "08:00 - 09:00 Mon", "20:00 - 21:00 Sun");

        // nothing ticked yet
        longPress(1);
        // Edit mode shows the delete bar.
        assertEquals(View.VISIBLE, screen.deleteLayout.getVisibility());
        click(screen, R.id.delete);
        assertEquals(string(R.string.tip_nothing_selected), toast());

        listRow(0).findViewById(R.id.cb_delete).performClick();
        listRow(2).performClick(); // a tap on the row ticks it too
        click(screen, R.id.delete);
        clickDialogButton(string(R.string.label_ok));
        idleUntil(() -> lamp().alarms.size() == 1);
        Flows.awaitDevices();
        // The first and third were ticked; the Monday timer, index 2, is what remains.
        assertEquals(2, lamp().alarms.get(0).getIntValue("index"));
        assertEquals(View.GONE, screen.deleteLayout.getVisibility());
        assertRows("08:00 - 09:00 Mon");
        // edit mode is over: one tap on "More" opens the menu
        openMenu();
    }

    @Test
    public void countdownIsAddedEditedAndDeleted() {
        SocketDetailActivity screen = openLamp();
        openTab(1);
        assertEquals(string(R.string.label_add_count_down), ((TextView) screen.findViewById(R.id.addLabel)).getText());

        click(screen, R.id.addLayout);
        EditCountDownActivity edit = fromDetail(EditCountDownActivity.class);
        click(edit, R.id.radio_thirty_min);
        click(edit, R.id.btn_save);
        backToDetail(edit);
        // Thirty minutes is stored as 1800 seconds; 255 is the brightLevel stored when the plug is
        // to be on.
        assertEquals(1800, lamp().countdowns.get(0).getIntValue("countdownTime"));
        assertEquals(255, lamp().countdowns.get(0).getIntValue("brightLevel"));
        // The countdown is running, so the row may already show 29 minutes.
        assertRows("00:(29|30) \\[ON\\]");

        // edit: custom time, switch off when it ends
        listRow(0).performClick();
        edit = fromDetail(EditCountDownActivity.class);
        CustomCountDownPicker picker = edit.findViewById(R.id.timePicker);
        assertEquals(0, picker.getCurrentHour());
        assertTrue(Arrays.asList(29, 30).contains(picker.getCurrentMinute()));
        picker.setCurrentHour(1);
        picker.setCurrentMinute(25);
        click(edit, R.id.powerOff);
        click(edit, R.id.btn_save);
        backToDetail(edit);
        assertEquals(1, lamp().countdowns.size());
        // 1 h 25 min = 85 min = 5100 s; switching off at the end stores a brightLevel of 0.
        assertEquals(5100, lamp().countdowns.get(0).getIntValue("countdownTime"));
        assertEquals(0, lamp().countdowns.get(0).getIntValue("brightLevel"));
        assertRows("01:2[45] \\[OFF\\]");

        longPress(0);
        listRow(0).performClick(); // a tap on the row ticks it
        click(screen, R.id.delete);
        clickDialogButton(string(R.string.label_ok));
        idleUntil(() -> lamp().countdowns.isEmpty());
        assertRows();
    }

    @Test
    public void antiTheftIsAddedEditedSwitchedAndDeleted() {
        SocketDetailActivity screen = openLamp();
        openTab(2);
        assertEquals(string(R.string.label_add_anti_thief), ((TextView) screen.findViewById(R.id.addLabel)).getText());

        click(screen, R.id.addLayout);
        EditTimerActivity edit = fromDetail(EditTimerActivity.class);
        assertEquals(string(R.string.label_anti_thief), ((TextView) edit.findViewById(R.id.toolbarTitle)).getText());
        setTime(edit, R.id.picker_on, 18, 0);
        setTime(edit, R.id.picker_off, 22, 30);
        click(edit, R.id.tv_day5);
        click(edit, R.id.btn_save);
        backToDetail(edit);
        assertEquals(1, lamp().antiTheft.size());
        // 0x10 is Friday, the only day ticked.
        assertEquals(0x10, lamp().antiTheft.get(0).getIntValue("repeat"));
        assertRows("18:00 - 22:30 Fri");

        listRow(0).performClick();
        edit = fromDetail(EditTimerActivity.class);
        setTime(edit, R.id.picker_off, 23, 0);
        click(edit, R.id.btn_save);
        backToDetail(edit);
        // Editing keeps one entry and changes only the stop hour.
        assertEquals(1, lamp().antiTheft.size());
        assertEquals(23, lamp().antiTheft.get(0).getIntValue("stopHour"));
        assertRows("18:00 - 23:00 Fri");

        listRow(0).findViewById(R.id.btn_active).performClick();
        idleUntil(() -> lamp().antiTheft.get(0).getIntValue("bActivated") == 0);

        // "Done" leaves edit mode
        longPress(0);
        // The toolbar's rightText button ends edit mode without deleting.
        click(screen, R.id.rightText);
        idleUntil(() -> !listRow(0).findViewById(R.id.cb_delete).isShown());
        assertEquals(View.GONE, screen.deleteLayout.getVisibility());

        longPress(0);
        listRow(0).findViewById(R.id.cb_delete).performClick();
        click(screen, R.id.delete);
        clickDialogButton(string(R.string.label_ok));
        idleUntil(() -> lamp().antiTheft.isEmpty());
        assertRows();
    }

    /** Turns the wheel to a position as a tap on that item does. */
    private static void pick(WheelPicker wheel, int position) {
        // mItemHeight is private to the wheel and read by reflection.
        int itemHeight = ReflectionHelpers.getField(wheel, "mItemHeight");
        // A tap lands position - current items away from the middle; with a height of 300, items
        // of 50, current 0 and target 2, y = 150 + 100 = 250.
        float y = wheel.getHeight() / 2f + (position - wheel.getCurrentItemPosition()) * itemHeight;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        // Runs the main looper in 20 ms steps and drives the scroller through computeScroll, for
        // at most 100 steps (two seconds of looper time), until the wheel settles on the item.
        for (int i = 0; i < 100 && wheel.getSelectedItemPosition() != position; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            wheel.computeScroll();
        }
        assertEquals(position, wheel.getSelectedItemPosition());
    }

    /** One tap on "More": its menu shows. */
    private PopupWindow openMenu() {
        // Runs the toolbar's "More" action as a tap on it would.
        detail.get().mToolbar.getMenu().performIdentifierAction(R.id.item_img, 0);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu != null && menu.isShowing());
        return menu;
    }

    private EditSunTimer2Activity openSunTimer() {
        View menu = openMenu().getContentView();
        // the account's devices carry the home's coordinates, so the entry is offered
        assertEquals(View.VISIBLE, menu.findViewById(R.id.sunTimerLayout).getVisibility());
        // The sun timer screen is opened from the menu, and fromDetail waits for its intent.
        menu.findViewById(R.id.sunTimer).performClick();
        EditSunTimer2Activity sun = fromDetail(EditSunTimer2Activity.class);
        Flows.awaitDevices();
        return sun;
    }

    /** A save the lamp doesn't answer (it left the LAN) ends its wait after ten seconds, with a message. */
    private static void saveUnanswered(Activity sun) {
        // The device is taken offline before the save, so the request gets no answer.
        NetworkLibStandIn.get().setOnline(LAMP, false);
        click(sun, R.id.btn_save);
        // The main looper is moved past the ten-second limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(string(R.string.tip_request_timeout), toast());
        // The wait dialog is closed when the time runs out; the screen stays open, so it is
        // finished by hand.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        sun.finish();
    }

    @Test
    public void sunTimerOffsetsAreSetFromTheMenuAndReadBack() {
        openLamp();
        EditSunTimer2Activity sun = openSunTimer();
        pick(sun.sunsetOffsetWheel, 2);     // after sunset
        pick(sun.sunsetTimeWheel, 2);       // 30 min
        pick(sun.sunriseOffsetWheel, 0);    // before sunrise
        pick(sun.sunriseTimeWheel, 1);      // 10 min
        click(sun, R.id.btn_save);
        backToDetail(sun);

        JSONObject held = lamp().sunOffsets.get(0);
        assertEquals(1, held.getIntValue("bActivated"));
        assertEquals(1, held.getIntValue("sunsetOffsetType"));
        assertEquals(30, held.getIntValue("sunsetMinute"));
        assertEquals(0, held.getIntValue("sunriseOffsetType"));
        assertEquals(10, held.getIntValue("sunriseMinute"));
        assertEquals(1, held.getIntValue("sunriseActivated"));
        assertRows("\\d\\d:\\d\\d ON - \\d\\d:\\d\\d OFF Every day");
        assertEquals(View.VISIBLE, listRow(0).findViewById(R.id.sunIcon).getVisibility());

        sun = openSunTimer();
        assertEquals(2, sun.sunsetOffsetWheel.getSelectedItemPosition());
        assertEquals(2, sun.sunsetTimeWheel.getSelectedItemPosition());
        // No close type was picked, so that wheel stays at position 0.
        assertEquals(0, sun.closeTypeWheel.getSelectedItemPosition());
        assertEquals(0, sun.sunriseOffsetWheel.getSelectedItemPosition());
        assertEquals(1, sun.sunriseTimeWheel.getSelectedItemPosition());
        // The lamp is brought back online only after this, so the next screens get answers.
        saveUnanswered(sun);
        backToDetail(sun);
        NetworkLibStandIn.get().setOnline(LAMP, true);
        Flows.awaitDevices();

        // the older sun timer screen, which nothing starts, works when an intent starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditSunTimerActivity.class);
        // The screen reads the device from the "obj" extra, here the cached one.
        intent.putExtra("obj", DeviceCache.getInstance().getDevice(LAMP));
        EditSunTimerActivity older = Screens.start(intent);
        Flows.awaitDevices();
        // Reads back the 30-minute sunset offset saved through the newer screen.
        assertEquals(30, older.sunsetPicker.getCurrentMinute());
        older.sunsetPicker.setCurrentMinute(45);
        click(older, R.id.btn_save);
        idleUntil(older::isFinishing);
        assertEquals(45, lamp().sunOffsets.get(0).getIntValue("sunsetMinute"));
        older = Screens.start(intent);
        Flows.awaitDevices();
        saveUnanswered(older);
    }

    @Test
    public void mistakenTimersGiveTheCodesMessageAndSendNothing() {
        SocketDetailActivity screen = openLamp();
        click(screen, R.id.addLayout);
        EditTimerActivity edit = fromDetail(EditTimerActivity.class);
        setTime(edit, R.id.picker_on, 7, 0);
        setTime(edit, R.id.picker_off, 7, 0);
        click(edit, R.id.btn_save);
        // The same start and stop time is refused with a toast.
        assertEquals(string(R.string.tip_addtime_limit), toast());
        click(edit, R.id.onCheckbox);
        // With both times unticked the save asks for at least one.
        click(edit, R.id.offCheckbox);
        click(edit, R.id.btn_save);
        assertEquals(string(R.string.tip_choose_one), toast());
        edit.finish();
        backToDetail(edit);

        openTab(2);
        click(screen, R.id.addLayout);
        edit = fromDetail(EditTimerActivity.class);
        setTime(edit, R.id.picker_on, 7, 0);
        setTime(edit, R.id.picker_off, 7, 45);
        click(edit, R.id.btn_save);
        // On the anti-theft tab a 45-minute span is refused, and so is 23:30 to 00:15 across
        // midnight, also 45 minutes.
        assertEquals(string(R.string.tip_time_interval), toast());
        setTime(edit, R.id.picker_on, 23, 30);
        setTime(edit, R.id.picker_off, 0, 15);
        click(edit, R.id.btn_save);
        assertEquals(string(R.string.tip_time_interval), toast());
        edit.finish();
        backToDetail(edit);

        openTab(1);
        click(screen, R.id.addLayout);
        EditCountDownActivity countDown = fromDetail(EditCountDownActivity.class);
        ((CustomCountDownPicker) countDown.findViewById(R.id.timePicker)).setCurrentMinute(0);
        click(countDown, R.id.btn_save);
        assertEquals(string(R.string.tip_countdown_interval), toast());

        // Any request the refused saves had queued would have been handled by now, so empty lists
        // under these three numbers mean nothing reached the device.
        Flows.settle();
        assertTrue(NetworkLibStandIn.get().received(13).isEmpty());
        assertTrue(NetworkLibStandIn.get().received(16).isEmpty());
        assertTrue(NetworkLibStandIn.get().received(19).isEmpty());
    }
}
