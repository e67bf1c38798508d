/*
 * Drives the main screen through a user's taps, drags and dialogs, and checks each row against the
 * state NetworkLibStandIn's devices hold and the messages they received. The helpers find a row by
 * its visible name and climb to the clickable view around it. After each tap they wait for the
 * device replies and run the main looper, so device state and screen agree before any assertion.
 * Switch taps also move the clock past the row's spinner, and the reset rule clears the app's
 * singletons after each test, so every test begins from its own login.
 */
package com.rallador.rec.ui;

import static com.rallador.rec.Flows.cloud;
import static com.rallador.rec.Flows.dialogText;
import static com.rallador.rec.Flows.idleUntil;
import static com.rallador.rec.Flows.settle;
import static com.rallador.rec.Flows.string;
import static com.rallador.rec.Flows.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallador.rec.AppReset;
import com.rallador.rec.DeviceCache;
import com.rallador.rec.Flows;
import com.rallador.rec.HomeFragment;
import com.rallador.rec.R;
import com.rallador.rec.db.DeviceDao;
import com.rallador.rec.db.PushRecordDao;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.PushRecord;
import com.rallador.rec.host.NetworkLibStandIn;
import com.rallador.rec.host.Screens;
import com.rallador.rec.host.StandInDevice;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The main screen: the device list with live state, switching, editing, opening devices, "+" and the drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MainScreenTest {
    /**
     * Compared with the macAddr of messages the app sends and with the addresses DeviceDao stores.
     * The garage door's address, ACCF23A10006, appears only as a literal in the delete test.
     */
    private static final String LAMP = "ACCF23A10001", TWO_WAY = "ACCF23A10002", DIMMER = "ACCF23A10003",
            BULB = "ACCF23A10004", SPOT = "ACCF23A10005", ROUTER = "ACCF23A10007", ENERGY = "ACCF23A10008";

    @Rule
    public final AppReset reset = new AppReset();

    /**
     * Set by logIn before every test; each helper reads its views from this activity.
     */
    private MainActivity main;

    @Before
    public void logIn() {
        // Logs in by hand with the cloud devices registered and waits until their reports have
        // reached the app, so every row starts from a reported state.
        main = Flows.logInWithDevices();
    }

    // ---- what the user sees and does

    private RecyclerView list() {
        // The list belongs to HomeFragment's view; the other fragments of the activity are
        // skipped, and the first HomeFragment found supplies the RecyclerView.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return f.getView().findViewById(R.id.recycler_view_recycler_view);
            }
        }
        throw new AssertionError("no device list");
    }

    /**
     * Unlike Flows.find, the text is compared untrimmed, so a label with surrounding spaces does
     * not match. The search is depth-first and returns the first shown match, so hidden views are
     * passed over.
     */
    private static TextView find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row showing this name: the view a tap on the device goes to. */
    private View row(String name) {
        // The name label takes no taps itself; the loop walks up the parents until it reaches the
        // clickable container whose click handler acts for the device.
        View v = find(list(), name);
        assertNotNull("no row " + name, v);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        return v;
    }

    private ImageView switchOf(String name) {
        View row = row(name);
        // Row layouts name their switch differently; the ids are tried in this order, and the
        // first one present in the row is returned.
        for (int id : new int[] {R.id.mSwitch, R.id.mSwitch1, R.id.mSwitch2}) {
            if (row.findViewById(id) != null) {
                return row.findViewById(id);
            }
        }
        throw new AssertionError("no switch for " + name);
    }

    /** The row's switch is shown, not its spinner, with this picture. */
    private boolean shows(String name, int drawable) {
        // The image shows only when the row's spinner has gone. ConstantState is compared because
        // drawables loaded from one resource share it, even though getDrawable hands out separate
        // objects.
        ImageView s = switchOf(name);
        return s.isShown() && s.getDrawable().getConstantState()
                == main.getResources().getDrawable(drawable).getConstantState();
    }

    private boolean showsOn(String name) {
        return shows(name, R.drawable.power_on);
    }

    private boolean showsOff(String name) {
        return shows(name, R.drawable.power_off);
    }

    private static StandInDevice device(String mac) {
        return NetworkLibStandIn.get().device(mac);
    }

    /** Lets the devices' replies so far reach the app, its clock standing still. */
    private static void awaitReplies() {
        // Blocks until the devices have answered everything sent so far. The following idle runs
        // only the main-thread work already due without moving the clock, so delayed work such as
        // the spinner's or the auto-off stays pending.
        try {
            NetworkLibStandIn.get().awaitReplies();
        } catch (InterruptedException e) {
            // An interrupted wait fails the test instead of letting it assert on state that may be
            // stale.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view) {
        view.performClick();
        awaitReplies();
    }

    /** A tap on a switch, then the 3 s the row shows its spinner. */
    private static void switchTap(View view) {
        tap(view);
        // The 3 s the spinner shows plus a 100 ms margin: afterwards the switch image is visible
        // again, which shows() needs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
    }

    /** A tap on the text, which goes to the view around it that takes taps. */
    private static void tapText(View root, String text) {
        // Works from any root, for example one row or a dialog, with the same climb to a clickable
        // ancestor as row().
        View v = find(root, text);
        assertNotNull("no " + text, v);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        tap(v);
    }

    /** Shown frames: the clock moves on and the screen is drawn (which moves the drawer). */
    private void frames(int count) {
        View decor = main.getWindow().getDecorView();
        // Each step moves the clock 16 ms, about one frame at 60 per second, and draws the decor
        // view into an offscreen bitmap of its size. Drawing is what advances the drawer's slide,
        // so frames(60) gives it about a second.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    private static void tapDialog(int id) {
        // Taps a view of the latest dialog by id, tv_ok or tv_cancel in these tests, and waits for
        // the replies it causes.
        tap(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** Long press on a row, then the popup's item (delete or sort). */
    private void editMode(String rowName, int item) {
        // The long press opens a popup whose items choose the mode: tv_local enters delete mode
        // and tv_takePic sort mode in these tests. Choosing an item has to close the popup.
        row(rowName).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        tap(popup.getContentView().findViewById(item));
        assertFalse(popup.isShowing());
    }

    private static List<Intent> started() {
        List<Intent> list = new ArrayList<>();
        // Drains every intent started since the last call. Tests call started() before a tap to
        // discard older starts, so a later count of one belongs to that tap alone.
        for (Intent next = Screens.nextStarted(); next != null; next = Screens.nextStarted()) {
            list.add(next);
        }
        return list;
    }

    private static String startedClass() {
        List<Intent> list = started();
        // Exactly one start is required; a tap that opened two screens, or none, fails here.
        assertEquals(1, list.size());
        return list.get(0).getComponent().getClassName();
    }

    private static List<String> validMacs() {
        List<String> macs = new ArrayList<>();
        // DeviceDao's valid list in its stored order; the sort test reads the new order from it.
        for (Device d : new DeviceDao().getValidList()) {
            macs.add(d.getMacAddr());
        }
        return macs;
    }

    // ---- 1. the list

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listShowsTheDevicesWithTheirReportedState() throws Exception {
        // The texts of the whole activity; each device name, and for the two-way device its group
        // and both pins, must appear.
        List<String> texts = Screens.texts(main);
        for (String name : new String[] {"Desk lamp", "Two-Way Device", "Kitchen", "Kettle", "Living room dimmer",
                "Bedroom bulb", "Porch spot light", "Garage door", "Router restarter", "Washing machine", "Garden plug"}) {
            assertTrue(name, texts.contains(name));
        }
        // as the stand-in devices report it: Kitchen on, Kettle (its second pin) off, dimmer on
        assertTrue(showsOn("Kitchen"));
        assertTrue(showsOff("Kettle"));
        assertTrue(showsOn("Living room dimmer"));
        assertTrue(showsOff("Bedroom bulb"));
        assertTrue(showsOff("Desk lamp"));
        assertTrue(showsOn("Washing machine"));
        // Reachability is shown by the background of mOnlineState: tcp_online on the washing
        // machine's row, udp_not_online on the garden plug's row, the one offline device.
        ImageView online = row("Washing machine").findViewById(R.id.mOnlineState);
        ImageView offline = row("Garden plug").findViewById(R.id.mOnlineState);
        assertEquals(main.getResources().getDrawable(R.drawable.tcp_online).getConstantState(),
                online.getBackground().getConstantState());
        assertEquals(main.getResources().getDrawable(R.drawable.udp_not_online).getConstantState(),
                offline.getBackground().getConstantState());
        // Writing the PNG depends on this test's NATIVE graphics mode, which makes views draw real
        // pixels.
        Screens.savePng(main, new File("target/screens/main-devices.png"));

        // the offline device: a tap, or its switch, only says so
        started();
        tap(row("Garden plug"));
        assertEquals(string(R.string.tip_device_offline), toast());
        tap(switchOf("Garden plug"));
        settle();
        assertTrue(started().isEmpty());
        // No message of kind 7 reached any device; the spot light test uses the same check to show
        // its light is not switched.
        assertTrue(NetworkLibStandIn.get().received(7).isEmpty());
    }

    @Test
    public void pullToRefreshAsksEveryDeviceForItsStateAgain() {
        // the kettle is switched on by hand; the device doesn't report it
        device(TWO_WAY).setOn(1, true);
        // The kind-8 messages already received are counted, so only those the refresh sends are
        // checked afterwards.
        int before = NetworkLibStandIn.get().received(8).size();

        // pull the list down
        View swipe = (View) list().getParent();
        long t = SystemClock.uptimeMillis();
        // A finger going down at y 100, then 20 moves of 30 px each at 16 ms steps, and release at
        // y 700 after 400 ms: a pull of 600 px.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 20; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, 100 + i * 30, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 700, 0));
        // the spinner moves into place; Robolectric runs its animation without the end call a drawn
        // frame makes, which is where the list is told to refresh
        settle();
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(swipe, "mCircleView"), "onAnimationEnd");

        // The kettle showing on proves the refresh's answers arrived, since the device never
        // reported the change itself.
        idleUntil(() -> showsOn("Kettle"));
        List<JSONObject> asked = NetworkLibStandIn.get().received(8);
        asked = asked.subList(before, asked.size());
        List<String> pins = new ArrayList<>();
        for (JSONObject c : asked) {
            pins.add(c.getString("macAddr") + "/" + c.getIntValue("pinIndex"));
        }
        // Every device in the cache was asked about pin 0, and about pin 1 exactly when its type
        // is "DB".
        for (Device d : DeviceCache.getInstance().getSocketList()) {
            assertTrue(d.getMacAddr(), pins.contains(d.getMacAddr() + "/0"));
            assertEquals(d.getMacAddr(), "DB".equals(d.getDeviceType()), pins.contains(d.getMacAddr() + "/1"));
        }
    }

    // ---- 2. switching from the list

    @Test
    public void aPlugSwitchesOffAndOn() {
        // Each switchTap toggles the plug; both the device's own state and the row's icon are
        // checked after each tap.
        switchTap(switchOf("Washing machine"));
        assertFalse(device(ENERGY).on[0]);
        assertTrue(showsOff("Washing machine"));
        switchTap(switchOf("Washing machine"));
        assertTrue(device(ENERGY).on[0]);
        assertTrue(showsOn("Washing machine"));
    }

    @Test
    public void aTwoWayPlugSwitchesEachPinAndBoth() {
        // The kettle is pin 1 of the two-way device; with Kitchen already on, switching the kettle
        // on leaves both pins on.
        switchTap(switchOf("Kettle"));
        assertArrayEquals(new boolean[] {true, true}, device(TWO_WAY).on);
        assertTrue(showsOn("Kettle"));

        // "all": one of them is on, so both go off; then both on
        switchTap(find(list(), "All on/off"));
        assertArrayEquals(new boolean[] {false, false}, device(TWO_WAY).on);
        assertTrue(showsOff("Kitchen") && showsOff("Kettle"));
        switchTap(find(list(), "All on/off"));
        assertArrayEquals(new boolean[] {true, true}, device(TWO_WAY).on);
        assertTrue(showsOn("Kitchen") && showsOn("Kettle"));

        // Kitchen is pin 0; switching it leaves the kettle's pin as it was.
        switchTap(switchOf("Kitchen"));
        assertArrayEquals(new boolean[] {false, true}, device(TWO_WAY).on);
        assertTrue(showsOff("Kitchen") && showsOn("Kettle"));
    }

    @Test
    public void aDimmerAndABulbSwitchKeepingTheirLevel() {
        // Off and on again must not disturb the dimmer's level of 60, nor the bulb's level of 80
        // and temperature of 40.
        switchTap(switchOf("Living room dimmer"));
        assertFalse(device(DIMMER).on[0]);
        assertTrue(showsOff("Living room dimmer"));
        switchTap(switchOf("Living room dimmer"));
        assertTrue(device(DIMMER).on[0]);
        assertTrue(showsOn("Living room dimmer"));
        assertEquals(60, device(DIMMER).level);

        switchTap(switchOf("Bedroom bulb"));
        assertTrue(device(BULB).on[0]);
        assertTrue(showsOn("Bedroom bulb"));
        assertEquals(80, device(BULB).level);
        assertEquals(40, device(BULB).temp);
        switchTap(switchOf("Bedroom bulb"));
        assertFalse(device(BULB).on[0]);
        assertTrue(showsOff("Bedroom bulb"));
    }

    @Test
    public void aSpotLightTapStepsThroughItsPirModes() {
        // The row is fetched again after each tap because the list may rebind its views. Modes run
        // 1, 2, 0 for i = 0, 1, 2, so the labels run ON, auto, OFF.
        TextView mode = row("Porch spot light").findViewById(R.id.mPIRBtn);
        assertEquals(string(R.string.label_OFF), mode.getText().toString());
        String[] labels = {string(R.string.label_ON), string(R.string.label_spot_light_auto), string(R.string.label_OFF)};
        for (int i = 0; i < 3; i++) {
            switchTap(switchOf("Porch spot light"));
            assertEquals((i + 1) % 3, device(SPOT).pirMode);
            mode = row("Porch spot light").findViewById(R.id.mPIRBtn);
            assertEquals(labels[i], mode.getText().toString());
        }
        // its light is not switched
        assertTrue(NetworkLibStandIn.get().received(7).isEmpty());
    }

    @Test
    public void aRouterRestarterRestartsOnlyAfterTheConfirmDialog() {
        // The switch opens a confirm dialog whose first line is the message. Cancel leaves the
        // restart count at 0; OK makes it 1, and the row then shows on.
        switchTap(switchOf("Router restarter"));
        assertEquals(string(R.string.tip_restarter_confirm_message), dialogText().split("\n")[0]);
        tapDialog(R.id.tv_cancel);
        settle();
        assertEquals(0, device(ROUTER).routerRestarts);

        switchTap(switchOf("Router restarter"));
        tapDialog(R.id.tv_ok);
        assertEquals(1, device(ROUTER).routerRestarts);
        assertTrue(showsOn("Router restarter"));
    }

    @Test
    public void aD1SocketSwitchedWithAutoOffTurnsItselfOffAfterFiveSeconds() {
        // the plain switch: on, and it stays on
        switchTap(switchOf("Desk lamp"));
        assertTrue(device(LAMP).on[0]);
        assertTrue(showsOn("Desk lamp"));
        // Six seconds with the plain switch prove that nothing turns the lamp off by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        awaitReplies();
        assertTrue(device(LAMP).on[0]);
        switchTap(switchOf("Desk lamp"));
        assertFalse(device(LAMP).on[0]);

        // "Auto off": on now, off again 5 s after the device said it is on
        tapText(row("Desk lamp"), "Auto off");
        assertTrue(device(LAMP).on[0]);
        // 4.5 s after the switch the lamp is still on; one more second, 5.5 s in all, and it is
        // off. awaitReplies between the steps lets the device's answers arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        awaitReplies();
        assertTrue(device(LAMP).on[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        awaitReplies();
        assertFalse(device(LAMP).on[0]);
        settle();
        assertTrue(showsOff("Desk lamp"));
    }

    // ---- 3. editing the list

    @Test
    public void deleteModeRemovesTheTickedDevicesEverywhere() {
        // Records for two devices, so the test can show that deleting one device removes only that
        // device's records. The hash code merely serves as an id.
        PushRecordDao records = new PushRecordDao();
        for (String mac : new String[] {LAMP, DIMMER}) {
            PushRecord r = new PushRecord();
            r.setMac(mac);
            r.setPushId(mac.hashCode());
            r.setPushContent("Switched on");
            r.setPushTime(System.currentTimeMillis());
            records.addPushRecord(r);
        }

        editMode("Desk lamp", R.id.tv_local);
        // Delete mode shows the delete bar and changes the toolbar's right text to Done.
        assertTrue(main.findViewById(R.id.deleteLayout).isShown());
        assertEquals(string(R.string.label_done), ((TextView) main.findViewById(R.id.rightText)).getText().toString());
        // nothing ticked yet
        tap(main.findViewById(R.id.delete));
        assertEquals(string(R.string.tip_nothing_selected), toast());

        tap(row("Desk lamp").findViewById(R.id.mCheckBox));
        tap(row("Garage door").findViewById(R.id.mCheckBox));
        tap(main.findViewById(R.id.delete));
        assertEquals(string(R.string.tip_delete), dialogText().split("\n")[0]);
        tapDialog(R.id.tv_ok);
        Flows.awaitDevices();

        List<String> unlocked = new ArrayList<>();
        // Kind-24 messages in the order sent: the desk lamp, then the garage door.
        for (JSONObject c : NetworkLibStandIn.get().received(24)) {
            unlocked.add(c.getString("macAddr"));
        }
        assertEquals(Arrays.asList(LAMP, "ACCF23A10006"), unlocked);
        List<String> texts = Screens.texts(main);
        assertFalse(texts.contains("Desk lamp"));
        assertFalse(texts.contains("Garage door"));
        assertTrue(texts.contains("Washing machine"));
        // The lamp leaves the cache and the valid list, yet DeviceDao still holds it among the
        // unsynched devices. Only its push records are removed; the dimmer keeps its record.
        assertNull(DeviceCache.getInstance().getDevice(LAMP));
        assertFalse(validMacs().contains(LAMP));
        List<String> unsynched = new ArrayList<>();
        for (Device d : new DeviceDao().getUnsynchList()) {
            unsynched.add(d.getMacAddr());
        }
        assertTrue(unsynched.contains(LAMP));
        assertTrue(records.getPushList(LAMP, 0).isEmpty());
        assertEquals(1, records.getPushList(DIMMER, 0).size());
        assertFalse(main.findViewById(R.id.deleteLayout).isShown());
        // the list is out of delete mode: "+" adds a device again
        started();
        tap(main.findViewById(R.id.item_img));
        assertEquals(SearchClassificationActivity.class.getName(), startedClass());

        // then every other device with "select all"
        editMode("Washing machine", R.id.tv_local);
        // main.checkBox is the select-all box; ticking it ticks each remaining row, the washing
        // machine's among them.
        tap(main.checkBox);
        settle();
        assertTrue(((CheckBox) row("Washing machine").findViewById(R.id.mCheckBox)).isChecked());
        tap(main.findViewById(R.id.delete));
        tapDialog(R.id.tv_ok);
        settle();
        assertTrue(DeviceCache.getInstance().getSocketList().isEmpty());
        assertTrue(validMacs().isEmpty());
        // Nine kind-24 messages in all: two from the first deletion and one for each of the seven
        // devices left.
        assertEquals(9, NetworkLibStandIn.get().received(24).size());
        // the empty list offers to add a device
        started();
        // An empty list shows an add-device label, which opens the same search screen as "+".
        tapText(list().getRootView(), string(R.string.label_add_device));
        assertEquals(SearchClassificationActivity.class.getName(), startedClass());
    }

    @Test
    public void sortModeDragsARowAndKeepsTheOrder() {
        // Sort mode shows each row's drag handle and no delete bar.
        editMode("Desk lamp", R.id.tv_takePic);
        View handle = row("Desk lamp").findViewById(R.id.mDragImage);
        assertTrue(handle.isShown());
        assertFalse(main.findViewById(R.id.deleteLayout).isShown());

        // drag the desk lamp below the two-way plug
        RecyclerView list = list();
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // The press point is the handle's centre in list coordinates. dy, the second row's height
        // plus the handle's, carries the lamp past the next row.
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        float dy = list.getChildAt(1).getHeight() + handle.getHeight();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + dy * i / 20, 0));
            // Idling between moves gives the drag its frames, so the rows swap while the finger
            // moves.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + dy, 0));
        settle();

        // The new order is stored at once, before Done is tapped.
        assertEquals(Arrays.asList(TWO_WAY, LAMP, DIMMER), validMacs().subList(0, 3));
        // "Done" leaves sort mode; the list keeps the new order
        tap(main.findViewById(R.id.rightText));
        settle();
        assertFalse(row("Desk lamp").findViewById(R.id.mDragImage).isShown());
        List<String> texts = Screens.texts(main);
        // The kettle row, part of the two-way device, now comes before the desk lamp.
        assertTrue(texts.indexOf("Kettle") < texts.indexOf("Desk lamp"));
        assertTrue(texts.indexOf("Desk lamp") < texts.indexOf("Living room dimmer"));
    }

    @Test
    public void theTwoWayGroupNameIsRenamed() {
        // Tapping the group name opens a rename dialog prefilled with the current name. An empty
        // name gives an error dialog instead of saving.
        tapText(list(), "Two-Way Device");
        assertTrue(dialogText().contains(string(R.string.tip_enter_group_name)));
        EditText edit = ShadowDialog.getLatestDialog().findViewById(R.id.name);
        assertEquals("Two-Way Device", edit.getText().toString());

        edit.setText("");
        tapDialog(R.id.tv_ok);
        assertEquals(string(R.string.tip_group_name_empty), dialogText().split("\n")[0]);
        tapDialog(R.id.tv_cancel);

        tapText(list(), "Two-Way Device");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.name)).setText("Kitchen wall");
        tapDialog(R.id.tv_ok);
        settle();
        assertNotNull(find(list(), "Kitchen wall"));
        // The new name is stored as the device's globalName in DeviceDao, as well as shown in the
        // list.
        assertEquals("Kitchen wall", new DeviceDao().getByMac(TWO_WAY).getGlobalName());
    }

    // ---- 4. opening a device

    @Test
    public void anOnlineDeviceOpensTheOneDetailScreenItsTypeCallsFor() {
        String[][] cases = {
                {"Desk lamp", SocketDetailActivity.class.getName()},
                {"Kettle", SocketDetailActivity.class.getName()},
                {"Living room dimmer", SocketDetailActivity.class.getName()},
                {"Washing machine", SocketDetailActivity.class.getName()},
                {"Porch spot light", SocketDetailActivity.class.getName()},
                {"Garage door", ReverseSwitchDetailActivity.class.getName()},
                {"Router restarter", RouterDetailActivity.class.getName()},
                {"Bedroom bulb", BulbDetailActivity.class.getName()},
        };
        started();
        for (String[] c : cases) {
            tap(row(c[0]));
            List<Intent> list = started();
            assertEquals(c[0], 1, list.size());
            assertEquals(c[0], c[1], list.get(0).getComponent().getClassName());
            // Only the kettle, pin 1 of the two-way device, is opened with index 1; the others
            // carry 0, which is also what getIntExtra returns when the extra is absent.
            assertEquals(c[0], "Kettle".equals(c[0]) ? 1 : 0, list.get(0).getIntExtra("index", 0));
        }
    }

    // ---- 5. "+" and the drawer

    @Test
    public void plusAddsADeviceOrAGroupAndTheDrawerListsItsEntries() {
        // The group exists in the cloud before the Groups tab is opened. "+" opens device search
        // on the devices tab and group setting on the Groups tab.
        cloud().addGroup(Flows.USER, "Downstairs", 0, DIMMER, BULB);
        started();
        tap(main.findViewById(R.id.item_img));
        assertEquals(SearchClassificationActivity.class.getName(), startedClass());

        tapText(main.findViewById(R.id.tabLayout), string(R.string.label_groups));
        // The tab's contents come from the cloud, so the test waits until the group's name is
        // shown.
        idleUntil(() -> Screens.texts(main).contains("Downstairs"));
        tap(main.findViewById(R.id.item_img));
        assertEquals(GroupSettingActivity.class.getName(), startedClass());

        // the toolbar's menu icon opens the drawer
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        ViewGroup toolbar = main.findViewById(R.id.toolbar);
        // Each ImageButton among the toolbar's children is tapped; the menu icon among them opens
        // the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                tap(toolbar.getChildAt(i));
            }
        }
        frames(60);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The drawer's entries in the order shown.
        assertEquals(Arrays.asList("Settings", "Feedback", "About", "Help"),
                Screens.texts(main.findViewById(R.id.navigationmenu)));
        assertEquals(Flows.USER, ((TextView) main.findViewById(R.id.account)).getText().toString());
        assertTrue(main.findViewById(R.id.logout).isShown());
        // Logging out asks for confirmation; the dialog's first line is the question.
        tap(main.findViewById(R.id.logout));
        assertEquals(string(R.string.tip_logout), dialogText().split("\n")[0]);
    }
}
