/*
 * Drives the router restarter's detail screen under Robolectric and checks both what it shows and
 * what it sends. Each test logs in through Flows, opens RouterDetailActivity from the Intent that
 * PageManager starts, and taps views, popups and dialogs. It then reads the device objects that
 * NetworkLibStandIn keeps. Timers live in those objects' alarms and antiTheft lists and the
 * interval lives in checkTime, so a test can edit them, close the screen and reopen it to prove
 * the screen reads them back. Waits use main-looper idling, with idleUntil and Flows.awaitDevices
 * letting device answers arrive.
 */
package com.rallador.rec.ui;

import static com.rallador.rec.Flows.click;
import static com.rallador.rec.Flows.text;
import static com.rallador.rec.Flows.clickDialogButton;
import static com.rallador.rec.Flows.setTime;
import static com.rallador.rec.Flows.find;
import static com.rallador.rec.Flows.dialogText;
import static com.rallador.rec.Flows.idleUntil;
import static com.rallador.rec.Flows.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.itheima.wheelpicker.WheelPicker;
import com.rallador.rec.AppReset;
import com.rallador.rec.DeviceCache;
import com.rallador.rec.Flows;
import com.rallador.rec.PageManager;
import com.rallador.rec.R;
import com.rallador.rec.custom.SwitchView;
import com.rallador.rec.host.NetworkLibStandIn;
import com.rallador.rec.host.Screens;
import com.rallador.rec.host.StandInDevice;
import com.rallador.rec.sdk.widget.timepicker.CustomTimePicker;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The router restarter's screen: restart now, scheduled restart, power-off window, check interval. */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {
    @Rule
    public final AppReset reset = new AppReset();

    /**
     * The tests use this restarter without adding it, so it must be among the devices that
     * logInWithDevices sets up.
     */
    private static final String CF = "ACCF23A10007";
    /** A CE restarter (the kind with the check interval), added to the home for the tests that need one. */
    private static final String CE = "ACCF23A1000E";

    /**
     * Set by open and reused by reopen, so reopen relies on an earlier open in the same test.
     */
    private MainActivity main;
    /**
     * Kept so close can end the screen's lifecycle and tests can call pause().resume() to make the
     * screen read the device again.
     */
    private ActivityController<RouterDetailActivity> detail;

    private static StandInDevice device(String mac) {
        return NetworkLibStandIn.get().device(mac);
    }

    private static void addCe() {
        // The tests call this before open, so the CE device already exists when login loads the
        // devices.
        NetworkLibStandIn.get().addDevice(new StandInDevice(JSON.parseObject("{\"mac\":\"" + CE
                + "\",\"deviceType\":\"CE\",\"childType\":0,\"companyCode\":\"02\",\"authCode\":\"CE0E\","
                + "\"name\":\"Office restarter\",\"firmware\":\"1.0\",\"ip\":\"192.168.1.110\","
                + "\"online\":true,\"pairing\":false,\"on\":[true]}")));
    }

    /** Logs in and opens the restarter's detail screen as the main screen's row does (HomeFragment). */
    private RouterDetailActivity open(String mac) {
        // Logging in first gives reopen the MainActivity that it starts the detail screen from.
        main = Flows.logInWithDevices();
        return reopen(mac);
    }

    private RouterDetailActivity reopen(String mac) {
        // Takes the device from DeviceCache as the app does, so the screen gets the same object
        // the home list holds.
        PageManager.startRouterDetailAct(main, DeviceCache.getInstance().getDevice(mac));
        Intent intent = Screens.nextStarted();
        // Fails at once if PageManager started any screen other than RouterDetailActivity.
        assertEquals(RouterDetailActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the screen issues its first requests here and
        // awaitDevices then lets their answers arrive.
        detail = Robolectric.buildActivity(RouterDetailActivity.class, intent).setup();
        Flows.awaitDevices();
        return detail.get();
    }

    /** The screen closes (back). */
    private void close() {
        // Runs the lifecycle through destroy, then lets pending work finish, so the next reopen
        // starts with a fresh screen.
        detail.pause().stop().destroy();
        Flows.settle();
    }

    private static boolean opened(RouterDetailActivity screen, int id) {
        return ((SwitchView) screen.findViewById(id)).isOpened();
    }

    private static PopupWindow popup() {
        // Takes the newest popup; the assertion makes a test fail here if the tapped row opened
        // nothing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    /** Turns the wheel to a position as a tap on that item does. */
    private static void pick(WheelPicker wheel, int position) {
        // mItemHeight is read by reflection because WheelPicker exposes no item height.
        int itemHeight = ReflectionHelpers.getField(wheel, "mItemHeight");
        // Aims the tap at the target row, offset from the wheel's centre by whole items, e.g.
        // current 0, target 6 and item height 40 give y = height/2 + 240.
        float y = wheel.getHeight() / 2f + (position - wheel.getCurrentItemPosition()) * itemHeight;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        // Steps the fling 20 ms at a time, at most 100 steps (two seconds), until the wheel
        // settles on the target; the assertion then catches a wheel that never arrived.
        for (int i = 0; i < 100 && wheel.getSelectedItemPosition() != position; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            wheel.computeScroll();
        }
        assertEquals(position, wheel.getSelectedItemPosition());
    }

    /** A timer the restarter holds already (pin 0), in the form the device keeps it. */
    private static JSONObject entry(int active, int repeat, int... times) {
        // times gives start hour, start minute, stop hour and stop minute in that order. The entry
        // always has pin 0 and index 1, matching what assertHolds expects.
        return JSON.parseObject("{\"pinIndex\":0,\"index\":1,\"repeat\":" + repeat + ",\"bActivated\":" + active
                + ",\"startHour\":" + times[0] + ",\"startMinute\":" + times[1]
                + ",\"stopHour\":" + times[2] + ",\"stopMinute\":" + times[3] + "}");
    }

    private static void assertHolds(JSONObject held, int active, int repeat, int... times) {
        assertEquals(0, held.getIntValue("pinIndex"));
        assertEquals(1, held.getIntValue("index"));
        assertEquals(active, held.getIntValue("bActivated"));
        // Only the low seven bits of repeat are compared, so any higher bit the screen sets is
        // ignored. The weekday bits used here follow from the tests: Mon 0x01, Tue 0x02, Wed 0x04,
        // Thu 0x08, Sat 0x20, Sun 0x40.
        assertEquals(repeat, held.getIntValue("repeat") & 0x7f);
        assertEquals(times[0], held.getIntValue("startHour"));
        assertEquals(times[1], held.getIntValue("startMinute"));
        assertEquals(times[2], held.getIntValue("stopHour"));
        assertEquals(times[3], held.getIntValue("stopMinute"));
    }

    private static String checked(RouterDetailActivity screen) {
        String checked = "";
        // Joins the text of every checked interval button. "" means none is checked, and a match
        // such as "1 min" also shows that only one button is checked.
        for (int id : new int[] {R.id.thirtySeconds, R.id.oneMinute, R.id.twoMinutes, R.id.threeMinutes}) {
            RadioButton button = screen.findViewById(id);
            if (button.isChecked()) {
                checked += button.getText();
            }
        }
        return checked;
    }

    /** The custom ("Other") button is highlighted: white text on green. */
    private static boolean otherHighlighted(RouterDetailActivity screen) {
        Button other = screen.findViewById(R.id.otherSetting);
        // The color is the only highlight signal read; white text stands for the custom choice
        // being selected.
        return other.getCurrentTextColor() == screen.getResources().getColor(R.color.color_white);
    }

    /** The device's answer closed the wait, and no timeout message follows. */
    private static void assertAnswered() {
        // Eleven seconds passes the ten-second request timeout, so a wait dialog still showing, or
        // a timeout message in its place, fails here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void restartNowAsksThenRestartsTheRouterAndWaitsUntilItIsBack() {
        RouterDetailActivity screen = open(CF);
        // The count taken before the tap makes get(sent) below read the first request the restart
        // sends.
        int sent = NetworkLibStandIn.get().received(7).size();

        click(screen, R.id.mDeviceImage);
        assertTrue(dialogText().startsWith(string(R.string.tip_restarter_confirm_message)));
        clickDialogButton(string(R.string.label_ok));
        // The restart counter rises only when the confirmed request reaches the device.
        idleUntil(() -> device(CF).routerRestarts == 1);
        JSONObject restart = NetworkLibStandIn.get().received(7).get(sent);
        assertEquals(0, restart.getIntValue("pinIndex"));
        assertEquals(0xff, restart.getIntValue("brightLevel"));
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertEquals(string(R.string.tip_restarter_wait_message), dialogText());

        // twenty seconds on the screen asks the device for its info; its answer ends the wait
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        Flows.awaitDevices();
        assertFalse(wait.isShowing());
        assertEquals(1, device(CF).routerRestarts);
    }

    @Test
    public void scheduledRestartTimeIsHeldByTheDeviceAndReadBack() {
        // set from another phone earlier: 05:15 every day, off
        device(CF).alarms.add(entry(0, 0x7f, 5, 15, 0xff, 0xff));
        RouterDetailActivity screen = open(CF);
        // The label shows the stored 05:15 and the switch is off, so both come from the device
        // entry rather than from defaults.
        assertEquals("05:15", text(screen, R.id.labelAlarm));
        assertFalse(opened(screen, R.id.switchRestart));

        click(screen, R.id.layoutRestart);
        View picker = popup().getContentView();
        CustomTimePicker time = picker.findViewById(R.id.picker_off);
        // The picker opens on the stored hour before it is changed.
        assertEquals(5, time.getCurrentHour());
        setTime(picker, R.id.picker_off, 4, 30);
        picker.findViewById(R.id.tv_enter).performClick();
        idleUntil(() -> device(CF).alarms.get(0).getIntValue("startHour") == 4);
        Flows.awaitDevices();
        assertEquals(1, device(CF).alarms.size());
        // Saving the new time edits the single stored entry in place rather than adding a second
        // one, and it also switches the timer on.
        assertHolds(device(CF).alarms.get(0), 1, 0x7f, 4, 30, 0xff, 0xff);
        assertEquals("04:30", text(screen, R.id.labelAlarm));
        assertTrue(opened(screen, R.id.switchRestart));
        assertAnswered();

        click(screen, R.id.switchRestart);
        // The switch sends the same entry with bActivated cleared; the time stays as it was.
        idleUntil(() -> device(CF).alarms.get(0).getIntValue("bActivated") == 0);
        assertFalse(opened(screen, R.id.switchRestart));

        close();
        // The device entry is edited while the screen is closed, so 04:35 after reopening proves
        // the label is read from the device.
        device(CF).alarms.get(0).put("startMinute", 35);
        screen = reopen(CF);
        assertEquals("04:35", text(screen, R.id.labelAlarm));
        assertFalse(opened(screen, R.id.switchRestart));
    }

    @Test
    public void powerOffWindowIsHeldByTheDeviceAndReadBack() {
        // set from another phone earlier: off 01:00 to 02:00 on Sundays, off
        device(CF).antiTheft.add(entry(0, 0x40, 1, 0, 2, 0));
        RouterDetailActivity screen = open(CF);
        assertEquals("01:00 OFF", text(screen, R.id.labelPowerHour));
        assertEquals("02:00 ON", text(screen, R.id.labelPowerMinute));
        assertEquals("Sun", text(screen, R.id.tv_repeat).trim());
        assertFalse(opened(screen, R.id.switchPoweroff));

        click(screen, R.id.layoutPower);
        View picker = popup().getContentView();
        // The Sunday box starts checked because the stored repeat is 0x40.
        assertTrue(((CheckBox) picker.findViewById(R.id.cb_su)).isChecked());
        setTime(picker, R.id.picker_off_from, 23, 15);
        setTime(picker, R.id.picker_off_to, 5, 45);
        // Clicking Sunday unchecks it, leaving Mon, Wed and Sat: 0x01 + 0x04 + 0x20 = 0x25, the
        // repeat value checked below.
        picker.findViewById(R.id.cb_su).performClick();
        for (int day : new int[] {R.id.cb_mo, R.id.cb_we, R.id.cb_sa}) {
            picker.findViewById(day).performClick();
        }
        picker.findViewById(R.id.tv_enter).performClick();
        idleUntil(() -> device(CF).antiTheft.get(0).getIntValue("startHour") == 23);
        Flows.awaitDevices();
        assertEquals(1, device(CF).antiTheft.size());
        // The window crosses midnight, 23:15 to 05:45, and is stored as given.
        assertHolds(device(CF).antiTheft.get(0), 1, 0x25, 23, 15, 5, 45);
        assertEquals("23:15 OFF", text(screen, R.id.labelPowerHour));
        assertEquals("05:45 ON", text(screen, R.id.labelPowerMinute));
        assertEquals("Mon Wed Sat", text(screen, R.id.tv_repeat).trim());
        assertTrue(opened(screen, R.id.switchPoweroff));
        assertAnswered();

        click(screen, R.id.switchPoweroff);
        idleUntil(() -> device(CF).antiTheft.get(0).getIntValue("bActivated") == 0);

        close();
        // 0x7f sets all seven weekday bits, which the screen shows as the every-day label.
        device(CF).antiTheft.get(0).put("repeat", 0x7f);
        screen = reopen(CF);
        assertEquals("23:15 OFF", text(screen, R.id.labelPowerHour));
        assertEquals(string(R.string.label_everyday), text(screen, R.id.tv_repeat).trim());
        assertFalse(opened(screen, R.id.switchPoweroff));
    }

    @Test
    public void checkIntervalIsChosenHeldByTheDeviceAndReadBack() {
        addCe();
        RouterDetailActivity screen = open(CE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.routerV2Layout).getVisibility());
        assertEquals("1 min", checked(screen));

        click(screen, R.id.twoMinutes);
        idleUntil(() -> device(CE).checkTime == 8);
        assertEquals("2 min", checked(screen));

        click(screen, R.id.otherSetting);
        View picker = popup().getContentView();
        pick((WheelPicker) picker.findViewById(R.id.timeWheel), 6);
        picker.findViewById(R.id.tv_enter).performClick();
        idleUntil(() -> device(CE).checkTime == 10 << 2);
        assertEquals("", checked(screen));
        assertTrue(otherHighlighted(screen));

        close();
        screen = reopen(CE);
        assertEquals("", checked(screen));
        assertTrue(otherHighlighted(screen));
        click(screen, R.id.otherSetting);
        assertEquals(6, ((WheelPicker) popup().getContentView().findViewById(R.id.timeWheel)).getCurrentItemPosition());
    }

    @Test
    public void restartAndPowerOffMayNotOverlapUnlessTheUserAgrees() {
        // The restart timer starts switched on, so any power-off change meets the overlap rule.
        device(CF).alarms.add(entry(1, 0x7f, 3, 0, 0xff, 0xff));
        RouterDetailActivity screen = open(CF);
        assertTrue(opened(screen, R.id.switchRestart));

        // switching power-off on while restart is on asks; Cancel puts the switch back
        click(screen, R.id.switchPoweroff);
        assertTrue(dialogText().startsWith(string(R.string.tip_router_time_overlap)));
        clickDialogButton(string(R.string.label_cancel));
        assertFalse(opened(screen, R.id.switchPoweroff));
        Flows.settle();
        // Settling first means an empty list proves that Cancel sent nothing.
        assertTrue(device(CF).antiTheft.isEmpty());

        // a new power-off window asks too; OK sends it, switched on
        click(screen, R.id.layoutPower);
        View picker = popup().getContentView();
        setTime(picker, R.id.picker_off_from, 1, 0);
        // Equal start and stop times are refused with the add-time message, and the popup stays
        // open for a correction.
        setTime(picker, R.id.picker_off_to, 1, 0);
        picker.findViewById(R.id.tv_enter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.tip_addtime_limit), dialogText().split("\n")[0]);
        clickDialogButton(string(R.string.label_ok));
        assertTrue(popup().isShowing());
        setTime(picker, R.id.picker_off_to, 5, 0);
        picker.findViewById(R.id.tv_enter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogText().startsWith(string(R.string.tip_router_time_overlap)));
        clickDialogButton(string(R.string.label_ok));
        idleUntil(() -> device(CF).antiTheft.size() == 1);
        // With no day boxes checked the stored repeat is 0.
        assertHolds(device(CF).antiTheft.get(0), 1, 0, 1, 0, 5, 0);
        Flows.awaitDevices();
        assertTrue(opened(screen, R.id.switchPoweroff));

        // restart off, power-off stays on; switching restart on now asks the other way round
        click(screen, R.id.switchRestart);
        // Turning restart off sends no question because power-off is on but restart is going off.
        idleUntil(() -> device(CF).alarms.get(0).getIntValue("bActivated") == 0);
        click(screen, R.id.switchRestart);
        assertTrue(dialogText().startsWith(string(R.string.tip_router_time_overlap)));
        clickDialogButton(string(R.string.label_ok));
        idleUntil(() -> device(CF).alarms.get(0).getIntValue("bActivated") == 1);
        assertTrue(opened(screen, R.id.switchRestart));
    }

    @Test
    public void anOfflineOrSilentRestarterIsReported() {
        RouterDetailActivity screen = open(CF);
        NetworkLibStandIn.get().setOnline(CF, false);
        Flows.awaitDevices();
        // The count taken after going offline lets the next assertion prove that the tap sent
        // nothing.
        int sent = NetworkLibStandIn.get().received(7).size();

        click(screen, R.id.mDeviceImage);
        assertEquals(string(R.string.tip_device_offline), Flows.toast());
        assertEquals(sent, NetworkLibStandIn.get().received(7).size());

        // a new restart time gets no answer: after ten seconds the wait ends with a message
        click(screen, R.id.layoutRestart);
        // Confirming without touching the picker still sends a time, but the offline device never
        // answers it.
        popup().getContentView().findViewById(R.id.tv_enter).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(string(R.string.tip_request_timeout), dialogText().split("\n")[0]);
        // The device list stays empty because the request was never applied.
        assertTrue(device(CF).alarms.isEmpty());
    }

    @Test
    public void theCheckIntervalIsReadAsQuarterMinutesAndOnlyACeHasIt() {
        addCe();
        RouterDetailActivity screen = open(CE);
        Object[][] cases = {{2, "30 s"}, {4, "1 min"}, {8, "2 min"}, {12, "3 min"}, {20, ""}};
        for (Object[] c : cases) {
            // The value is read as quarter minutes: 2 is 30 s, 4 is one minute, 8 is two and 12 is
            // three. 20 matches no radio button, so none is checked and the custom button is
            // highlighted instead.
            device(CE).checkTime = (Integer) c[0];
            // Pausing and resuming makes the screen ask for checkTime again, which reads the new
            // value.
            detail.pause().resume();
            Flows.awaitDevices();
            assertEquals(c[1], checked(screen));
            assertEquals(c[1].equals(""), otherHighlighted(screen));
        }
        // 20 is five minutes: the custom picker stands on "5 min"
        click(screen, R.id.otherSetting);
        assertEquals(1, ((WheelPicker) popup().getContentView().findViewById(R.id.timeWheel)).getCurrentItemPosition());
        close();

        // The count under 57 is taken before reopening on CF, so an unchanged count shows that the
        // CF screen made no such request while its interval section stays hidden.
        int asked = NetworkLibStandIn.get().received(57).size();
        screen = reopen(CF);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.routerV2Layout).getVisibility());
        assertEquals(asked, NetworkLibStandIn.get().received(57).size());
    }

    @Test
    public void daysAndTimesAreShownAsTheScreenWritesThem() {
        RouterDetailActivity screen = open(CF);
        Object[][] weeks = {{0x7f, "Every day"}, {0x41, "Sun Mon"}, {0x0a, "Tue Thu"}, {0, ""}};
        for (Object[] w : weeks) {
            // Whitespace is trimmed and collapsed, so only the day names and their order are
            // compared.
            assertEquals(w[1], screen.getWeekString((Integer) w[0]).trim().replaceAll("\\s+", " "));
        }
        // Hour 24 with minute 0 is expected to show as 00:00.
        int[][] times = {{3, 5}, {13, 45}, {24, 0}};
        String[] shown = {"03:05", "13:45", "00:00"};
        for (int i = 0; i < times.length; i++) {
            assertEquals(shown[i], screen.getTime(times[i][0], times[i][1]));
        }
        // no repeat days: the line is hidden
        device(CF).antiTheft.add(entry(0, 0, 22, 0, 6, 0));
        // Resuming makes the screen read the new antiTheft entry before the visibility check.
        detail.pause().resume();
        Flows.awaitDevices();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.tv_repeat).getVisibility());
    }
}
