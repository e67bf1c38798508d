package com.rallador.rec.ui;

import static com.rallador.rec.Flows.text;
import static com.rallador.rec.Flows.USER;
import static com.rallador.rec.Flows.cloud;
import static com.rallador.rec.Flows.dialogText;
import static com.rallador.rec.Flows.idleUntil;
import static com.rallador.rec.Flows.settle;
import static com.rallador.rec.Flows.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.rallador.rec.AppReset;
import com.rallador.rec.Flows;
import com.rallador.rec.GroupFragment;
import com.rallador.rec.R;
import com.rallador.rec.host.NetworkLibStandIn;
import com.rallador.rec.host.Screens;
import com.rallador.rec.host.StandInDevice;
import com.rallador.rec.sdk.widget.timepicker.CustomTimePicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {
    private static final String D1 = "ACCF23A10001", DB = "ACCF23A10002", D8 = "ACCF23A10003", D9 = "ACCF23A10004",
            D5 = "ACCF23A10006";

    @Rule
    public final AppReset reset = new AppReset();

    /**
     * Captured when JUnit builds the test instance, before a test changes the default zone;
     * restoreZone puts it back so later tests see the original zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Set by logIn; tests pause and resume it around screens that cover the main screen.
     */
    private ActivityController<MainActivity> main;

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    // ---- jobs

    @Test
    public void groupListShowsNamesAndStateAndPullReloadsIt() {
        logIn();
        // Pin 0xff00 makes Plugs show on and 0x283c00 makes Lights show off, as the rules test
        // below checks per kind.
        cloud().addGroup(USER, "Plugs", 0xff00, D1, DB);
        cloud().addGroup(USER, "Lights", 0x283c00, D8, D9);
        RecyclerView list = groupsPage();

        assertEquals(Arrays.asList("Plugs", "Lights"), texts(list, R.id.mGroupName));
        assertTrue(checked(row(list, "Plugs"), R.id.mPowerOn));
        assertTrue(checked(row(list, "Lights"), R.id.mPowerOff));
        assertEquals("2 devices", text(row(list, "Lights"), R.id.mGroupCount));

        // Added after the list loaded, so it shows only after the pull reloads the list.
        cloud().addGroup(USER, "Porch", 0, D5);
        pull((SwipeRefreshLayout) groupsFragment().getView().findViewById(R.id.swipe_refresh_layout_recycler_view));
        idleUntil(() -> texts(list, R.id.mGroupName).size() == 3);
        // One device is counted in the singular.
        assertEquals("1 device", text(row(list, "Porch"), R.id.mGroupCount));
    }

    @Test
    public void switchingAGroupActsOnEachDeviceAndSavesItsState() {
        logIn();
        String id = cloud().addGroup(USER, "Everything", 0, D1, DB, D8, D9, D5);
        RecyclerView list = groupsPage();

        // Switching on reaches every member: both flags of DB, and D5 through its motion field, 1
        // after on and 2 after off.
        click(row(list, "Everything"), R.id.mPowerOn);
        idleUntil(() -> dev(D1).on[0] && dev(DB).on[0] && dev(DB).on[1] && dev(D8).on[0] && dev(D9).on[0]);
        assertEquals(1, dev(D5).motion);
        // The cloud pin gains bit 0x8000 on switching on and loses it on switching off.
        idleUntil(() -> (pin(id) & 0x8000) != 0);

        click(row(list, "Everything"), R.id.mPowerOff);
        idleUntil(() -> !dev(D1).on[0] && !dev(DB).on[0] && !dev(DB).on[1] && !dev(D8).on[0] && !dev(D9).on[0]);
        assertEquals(2, dev(D5).motion);
        idleUntil(() -> (pin(id) & 0x8000) == 0);
    }

    @Test
    public void aNewGroupNeedsANameAndGetsThePickedDevices() {
        logIn();
        RecyclerView list = groupsPage();
        Toolbar toolbar = main.get().findViewById(R.id.toolbar);
        // The toolbar action starts GroupSettingActivity, and main is paused as the new screen
        // covers it.
        toolbar.getMenu().performIdentifierAction(R.id.item_img, 0);
        main.pause();
        ActivityController<GroupSettingActivity> setting = open(GroupSettingActivity.class);
        RecyclerView devices = setting.get().findViewById(R.id.recycler_view_recycler_view);
        idleUntil(() -> texts(devices, R.id.deviceName).contains("Desk lamp"));

        // an empty name is refused in the name dialog and on saving
        rename(setting.get(), "");
        assertTrue(dialogText().contains(string(R.string.tip_group_name_empty)));
        clickDialog(R.id.tv_cancel);
        Flows.click(setting.get(), R.id.rightText);
        assertTrue(dialogText().contains(string(R.string.tip_enter_group_name)));
        clickDialog(R.id.tv_cancel);

        rename(setting.get(), "Evening");
        // Clicking a row toggles whether that device is picked.
        click(row(devices, "Desk lamp"), R.id.item);
        click(row(devices, "Living room dimmer"), R.id.item);
        Flows.click(setting.get(), R.id.rightText);
        idleUntil(() -> setting.get().isFinishing());

        Map<String, Object> group = cloud().getGroups(USER).get(0);
        assertEquals("Evening", group.get("name"));
        // Only the picked devices go to the cloud, as D1 then D8; their groupStatus becomes 0
        // while the unpicked D9 keeps 1.
        assertEquals(Arrays.asList(D1, D8), macs(group));
        assertEquals(Arrays.asList(0, 0, 1), Arrays.asList(dev(D1).groupStatus, dev(D8).groupStatus, dev(D9).groupStatus));

        main.resume();
        // Resuming main makes the list show the new group.
        idleUntil(() -> texts(list, R.id.mGroupName).contains("Evening"));
        assertEquals("2 devices", text(row(list, "Evening"), R.id.mGroupCount));
    }

    @Test
    public void editingAGroupRenamesItAndChangesItsDevices() {
        logIn();
        String id = cloud().addGroup(USER, "Evening", 0, D1, D8);
        ActivityController<GroupDetailActivity> detail = openDetail("Evening");
        // rightText on the detail screen opens GroupSettingActivity for this group.
        Flows.click(detail.get(), R.id.rightText);
        ActivityController<GroupSettingActivity> setting = open(GroupSettingActivity.class);
        RecyclerView devices = setting.get().findViewById(R.id.recycler_view_recycler_view);
        idleUntil(() -> texts(devices, R.id.deviceName).contains("Bedroom bulb"));

        rename(setting.get(), "Night");
        // These clicks toggle: Living room dimmer (D8) is dropped and Bedroom bulb (D9) picked,
        // leaving D1 and D9.
        click(row(devices, "Living room dimmer"), R.id.item);
        click(row(devices, "Bedroom bulb"), R.id.item);
        Flows.click(setting.get(), R.id.rightText);
        idleUntil(() -> setting.get().isFinishing());

        idleUntil(() -> "Night".equals(cloud().getGroups(USER).get(0).get("name")));
        assertEquals(Arrays.asList(D1, D9), macs(cloud().getGroups(USER).get(0)));
        // The dropped device goes back to groupStatus 1.
        idleUntil(() -> dev(D8).groupStatus == 1);
        assertEquals("Night", text(detail.get().findViewById(R.id.toolbar), R.id.toolbarTitle));
        // The id is unchanged, so saving updated the group instead of making a new one.
        assertEquals(id, cloud().getGroups(USER).get(0).get("id"));
    }

    @Test
    public void deletingAGroupRemovesItAndUngroupsItsDevices() {
        logIn();
        cloud().addGroup(USER, "Evening", 0, D1, D8);
        cloud().addGroup(USER, "Porch", 0, D5);
        RecyclerView list = groupsPage();

        // A long press starts selection on the main screen, whose delete action asks for
        // confirmation first.
        row(list, "Evening").performLongClick();
        idle();
        Flows.click(main.get(), R.id.delete);
        assertTrue(dialogText().contains(string(R.string.tip_delete)));
        clickDialog(R.id.tv_ok);

        idleUntil(() -> cloud().getGroups(USER).size() == 1);
        assertEquals("Porch", cloud().getGroups(USER).get(0).get("name"));
        assertEquals(Arrays.asList("Porch"), texts(list, R.id.mGroupName));
        // Both members of the deleted group go back to groupStatus 1.
        idleUntil(() -> dev(D1).groupStatus == 1 && dev(D8).groupStatus == 1);
    }

    @Test
    public void groupDetailListsTheDevicesAndItsControlsActOnAll() {
        logIn();
        String id = cloud().addGroup(USER, "Lights", 0x283c00, D1, D8, D9);
        ActivityController<GroupDetailActivity> detail = openDetail("Lights");
        GroupDetailActivity screen = detail.get();
        // Page 0 of the detail pager lists the members in the order the group was given them.
        RecyclerView devices = fragment(screen, 0).getView().findViewById(R.id.recyclerView);
        idleUntil(() -> texts(devices, R.id.deviceName).size() == 3);
        assertEquals(Arrays.asList("Desk lamp", "Living room dimmer", "Bedroom bulb"), texts(devices, R.id.deviceName));

        click(row(devices, "Bedroom bulb"), R.id.item);
        // Only the started intent is checked; the bulb screen is not built.
        Intent next = Screens.nextStarted();
        assertEquals(BulbDetailActivity.class.getName(), next.getComponent().getClassName());

        Flows.click(screen, R.id.mPowerOn);
        idleUntil(() -> dev(D1).on[0] && dev(D8).on[0] && dev(D9).on[0]);
        drag(screen.findViewById(R.id.brightnessPicker), 30);
        // Brightness 30 is checked on D8 and D9, and colour 70 on D9.
        idleUntil(() -> dev(D8).level == 30 && dev(D9).level == 30);
        Flows.awaitDevices();
        drag(screen.findViewById(R.id.colorPicker), 70);
        idleUntil(() -> dev(D9).temp == 70);
        // The pin holds the colour value from bit 16 up and the brightness in the byte below with
        // 0x80 added: 70 << 16 | (0x80 | 30) << 8 = 0x469E00.
        idleUntil(() -> pin(id) == (70 << 16 | (0x80 | 30) << 8));
        assertEquals("30%", text(screen.getWindow().getDecorView(), R.id.currentBrightness));

        Flows.click(screen, R.id.mPowerOff);
        idleUntil(() -> !dev(D1).on[0] && !dev(D8).on[0] && !dev(D9).on[0]);
        // Switching off keeps colour and brightness but clears the 0x80: 0x461E00.
        idleUntil(() -> pin(id) == (70 << 16 | 30 << 8));
    }

    @Test
    public void aGroupTimerIsSavedInUtcAndSetOnEveryDevice() {
        // GMT+02:00 makes local and UTC differ by two hours, so the conversion shows in the stored
        // values.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        logIn();
        String id = cloud().addGroup(USER, "Mixed", 0, D1, DB, D5);
        ActivityController<GroupDetailActivity> detail = openDetail("Mixed");
        ((ViewPager) detail.get().findViewById(R.id.view_pager_main)).setCurrentItem(1);
        idle();
        Fragment timers = fragment(detail.get(), 1);
        // addLayout on the timers page starts EditGroupTimerActivity.
        click(timers.getView(), R.id.addLayout);
        detail.pause();
        ActivityController<EditGroupTimerActivity> edit = open(EditGroupTimerActivity.class);
        // on Monday 01:30, off 06:00 local time: in UTC on Sunday 23:30 and Monday 04:00
        setTime(edit.get(), R.id.picker_on, R.id.onCheckbox, 1, 30);
        setTime(edit.get(), R.id.picker_off, R.id.offCheckbox, 6, 0);
        // tv_day1 picks Monday, which the list later shows as "Mon".
        Flows.click(edit.get(), R.id.tv_day1);
        Flows.click(edit.get(), R.id.btn_save);
        idleUntil(() -> edit.get().isFinishing());

        Map<String, Object> timer = cloud().getGroupTimers(USER, id).get(0);
        // 0x80 is the bit the activate button clears, as the next test shows; 0x40 is compared
        // along with it.
        assertEquals(0x80 | 0x40, timer.get("flag"));
        assertEquals(Arrays.asList(23, 30, 4, 0),
                Arrays.asList(timer.get("startHour"), timer.get("startMin"), timer.get("endHour"), timer.get("endMin")));
        // D1 and D5 each receive one alarm and DB two.
        idleUntil(() -> dev(D1).groupAlarms.size() == 1 && dev(DB).groupAlarms.size() == 2 && dev(D5).groupAlarms.size() == 1);
        // Devices get local times, 01:30 to 06:00, while the cloud stores UTC.
        JSONObject alarm = dev(D1).groupAlarms.get(0);
        assertEquals(Arrays.asList(1, 30, 6, 0, 1, 1), Arrays.asList(alarm.getInteger("startHour"),
                alarm.getInteger("startMinute"), alarm.getInteger("stopHour"), alarm.getInteger("stopMinute"),
                alarm.getInteger("repeat"), alarm.getInteger("bActivated")));

        detail.resume();
        RecyclerView list = timers.getView().findViewById(R.id.recyclerView);
        // The list turns the UTC times back into local ones.
        idleUntil(() -> texts(list, R.id.tv_time).equals(Arrays.asList("01:30")));
        assertEquals("06:00", text(list.getChildAt(0), R.id.tv_stopTime));
        assertEquals("Mon", text(list.getChildAt(0), R.id.tv_repeat).trim());
    }

    @Test
    public void aGroupTimerIsEditedActivatedAndDeleted() {
        // In GMT, cloud and local hours match, so endHour reads 8 as set.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        logIn();
        String id = cloud().addGroup(USER, "Mixed", 0, D1, DB);
        ActivityController<GroupDetailActivity> detail = openDetail("Mixed");
        ((ViewPager) detail.get().findViewById(R.id.view_pager_main)).setCurrentItem(1);
        Fragment timers = fragment(detail.get(), 1);
        RecyclerView list = timers.getView().findViewById(R.id.recyclerView);
        // a timer to work on: on at 07:00
        click(timers.getView(), R.id.addLayout);
        detail.pause();
        ActivityController<EditGroupTimerActivity> add = open(EditGroupTimerActivity.class);
        setTime(add.get(), R.id.picker_on, R.id.onCheckbox, 7, 0);
        ((CompoundButton) add.get().findViewById(R.id.offCheckbox)).setChecked(false);
        Flows.click(add.get(), R.id.btn_save);
        idleUntil(() -> add.get().isFinishing());
        detail.resume();
        idleUntil(() -> texts(list, R.id.tv_time).equals(Arrays.asList("07:00")));

        // edit: the same timer gets an off time
        list.getChildAt(0).findViewById(R.id.rootLayout).performClick();
        detail.pause();
        ActivityController<EditGroupTimerActivity> edit = open(EditGroupTimerActivity.class);
        // The edit screen opens with the saved on time.
        assertEquals(7, ((CustomTimePicker) edit.get().findViewById(R.id.picker_on)).getCurrentHour());
        setTime(edit.get(), R.id.picker_off, R.id.offCheckbox, 8, 15);
        Flows.click(edit.get(), R.id.btn_save);
        idleUntil(() -> edit.get().isFinishing());
        // Saving an edit replaces the timer, so the cloud still holds one.
        assertEquals(1, cloud().getGroupTimers(USER, id).size());
        assertEquals(8, cloud().getGroupTimers(USER, id).get(0).get("endHour"));
        // DB's second alarm carries the new off minute, 15.
        idleUntil(() -> dev(DB).groupAlarms.size() == 2 && dev(DB).groupAlarms.get(1).getIntValue("stopMinute") == 15);

        // activate: switched off
        detail.resume();
        idleUntil(() -> texts(list, R.id.tv_stopTime).equals(Arrays.asList("08:15")));
        // btn_active switches the timer off: flag bit 0x80 cleared in the cloud and bActivated 0
        // on the devices.
        list.getChildAt(0).findViewById(R.id.btn_active).performClick();
        idleUntil(() -> ((int) cloud().getGroupTimers(USER, id).get(0).get("flag") & 0x80) == 0);
        idleUntil(() -> dev(D1).groupAlarms.get(0).getIntValue("bActivated") == 0);

        // delete
        list.getChildAt(0).findViewById(R.id.rootLayout).performLongClick();
        idle();
        // The long press shows the delete checkboxes; cb_delete marks this row and the page's
        // delete button asks for confirmation.
        list.getChildAt(0).findViewById(R.id.cb_delete).performClick();
        click(timers.getView(), R.id.delete);
        clickDialog(R.id.tv_ok);
        idleUntil(() -> cloud().getGroupTimers(USER, id).isEmpty());
        idleUntil(() -> dev(D1).groupAlarms.isEmpty() && dev(DB).groupAlarms.isEmpty());
        // The adapter ends empty, not just the cloud and devices.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aRowSwitchedAfterADeleteSendsItsOwnTimer() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        logIn();
        String id = cloud().addGroup(USER, "Mixed", 0, D1, DB);
        ActivityController<GroupDetailActivity> detail = openDetail("Mixed");
        ((ViewPager) detail.get().findViewById(R.id.view_pager_main)).setCurrentItem(1);
        Fragment timers = fragment(detail.get(), 1);
        RecyclerView list = timers.getView().findViewById(R.id.recyclerView);
        // Two timers, 07:00 then 09:00, each added through its own edit screen.
        for (int hour : new int[] {7, 9}) {
            click(timers.getView(), R.id.addLayout);
            detail.pause();
            ActivityController<EditGroupTimerActivity> add = open(EditGroupTimerActivity.class);
            setTime(add.get(), R.id.picker_on, R.id.onCheckbox, hour, 0);
            ((CompoundButton) add.get().findViewById(R.id.offCheckbox)).setChecked(false);
            Flows.click(add.get(), R.id.btn_save);
            idleUntil(() -> add.get().isFinishing());
            detail.resume();
        }
        idleUntil(() -> texts(list, R.id.tv_time).equals(Arrays.asList("07:00", "09:00")));

        list.getChildAt(0).findViewById(R.id.rootLayout).performLongClick();
        idle();
        list.getChildAt(0).findViewById(R.id.cb_delete).performClick();
        click(timers.getView(), R.id.delete);
        clickDialog(R.id.tv_ok);
        idleUntil(() -> cloud().getGroupTimers(USER, id).size() == 1);
        idleUntil(() -> texts(list, R.id.tv_time).equals(Arrays.asList("09:00")));
        // After the 07:00 timer is deleted, row 0 holds the 09:00 timer, and switching it must act
        // on that timer: the one left keeps startHour 9 with 0x80 cleared and no timer comes back.
        list.getChildAt(0).findViewById(R.id.btn_active).performClick();
        idleUntil(() -> ((int) cloud().getGroupTimers(USER, id).get(0).get("flag") & 0x80) == 0);
        assertEquals(9, cloud().getGroupTimers(USER, id).get(0).get("startHour"));
        assertEquals(1, cloud().getGroupTimers(USER, id).size());
    }

    // ---- rules

    @Test
    public void theGroupStateIsReadFromItsPinPerKindOfGroup() {
        logIn();
        // Each case is a group name, its pin, whether mPowerOn shows checked and its devices;
        // mPowerOff must show the opposite.
        Object[][] cases = {
                // switches: all bits of byte 2, or the on bit as the list's switch writes it
                {"Switches open", 0xff00, true, new String[] {D1}},
                {"Switches on", 0x8000, true, new String[] {DB}},
                {"Switches off", 0, false, new String[] {D5}},
                {"Dimmers on", 0x64bc00, true, new String[] {D8}},
                {"Bulbs off", 0x283c00, false, new String[] {D9}},
        };
        for (Object[] c : cases) {
            cloud().addGroup(USER, (String) c[0], (Integer) c[1], (String[]) c[3]);
        }
        RecyclerView list = groupsPage();
        for (Object[] c : cases) {
            assertEquals((String) c[0], c[2], checked(row(list, (String) c[0]), R.id.mPowerOn));
            assertEquals((String) c[0], !(Boolean) c[2], checked(row(list, (String) c[0]), R.id.mPowerOff));
        }
    }

    @Test
    public void groupSettingAndTimerScreensRefuseWhatTheCodeRefuses() {
        logIn();
        // setting: an offline device can't be picked, nor can nothing be saved
        groupsPage();
        Toolbar toolbar = main.get().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.item_img, 0);
        ActivityController<GroupSettingActivity> setting = open(GroupSettingActivity.class);
        RecyclerView devices = setting.get().findViewById(R.id.recycler_view_recycler_view);
        // The offline Garden plug is listed, while Porch spot light is not listed at all.
        idleUntil(() -> texts(devices, R.id.deviceName).contains("Garden plug"));
        assertFalse(texts(devices, R.id.deviceName).contains("Porch spot light"));
        click(row(devices, "Garden plug"), R.id.item);
        // Picking an offline device only shows a toast.
        assertEquals(string(R.string.tip_device_offline), Flows.toast());
        rename(setting.get(), "Empty");
        Flows.click(setting.get(), R.id.rightText);
        assertTrue(dialogText().contains(string(R.string.tip_enter_selected_device_null)));
        settle();
        // Saving with nothing picked shows a dialog and leaves the cloud without a group.
        assertTrue(cloud().getGroups(USER).isEmpty());

        // timer: one side must be set, and on and off must differ
        Intent intent = new Intent(setting.get(), EditGroupTimerActivity.class);
        // The timer screen is built directly from an intent instead of through the app.
        EditGroupTimerActivity edit = Robolectric.buildActivity(EditGroupTimerActivity.class, intent).setup().get();
        ((CompoundButton) edit.findViewById(R.id.onCheckbox)).setChecked(false);
        ((CompoundButton) edit.findViewById(R.id.offCheckbox)).setChecked(false);
        Flows.click(edit, R.id.btn_save);
        // Neither side ticked is refused with tip_choose_one.
        assertEquals(string(R.string.tip_choose_one), Flows.toast());
        setTime(edit, R.id.picker_on, R.id.onCheckbox, 9, 0);
        setTime(edit, R.id.picker_off, R.id.offCheckbox, 9, 0);
        Flows.click(edit, R.id.btn_save);
        // Equal on and off times are refused with tip_addtime_limit, and the screen stays open.
        assertEquals(string(R.string.tip_addtime_limit), Flows.toast());
        assertFalse(edit.isFinishing());
    }

    // ---- helpers

    /** Logs in as the stand-in account with its devices, keeping the main screen's controller. */
    private void logIn() {
        cloud().addAccount(USER, Flows.PASSWORD, "demo@example.com");
        for (StandInDevice device : NetworkLibStandIn.get().devices()) {
            if (!device.pairing) {
                cloud().addDevice(USER, device.cloudFields());
            }
        }
        LoginActivity login = Flows.loginScreen();
        Flows.type(login, R.id.username, USER);
        Flows.type(login, R.id.password, Flows.PASSWORD);
        Flows.click(login, R.id.login);
        // Keeps the controller of the main screen the login started, used by later steps through
        // main.
        main = open(MainActivity.class);
        Flows.awaitDevices();
    }

    /** Turns to the groups page and waits for its list. */
    private RecyclerView groupsPage() {
        ((ViewPager) main.get().findViewById(R.id.view_pager_main)).setCurrentItem(1);
        View page = groupsFragment().getView();
        RecyclerView list = page.findViewById(R.id.recycler_view_recycler_view);
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipe_refresh_layout_recycler_view);
        // Waits for the refresh to end and for one row per cloud group, so a list still loading
        // isn't read.
        idleUntil(() -> !swipe.isRefreshing() && texts(list, R.id.mGroupName).size() == cloud().getGroups(USER).size());
        return list;
    }

    private GroupFragment groupsFragment() {
        // Page 1 of the main pager holds the groups page.
        return (GroupFragment) fragment(main.get(), 1);
    }

    private ActivityController<GroupDetailActivity> openDetail(String name) {
        RecyclerView list = groupsPage();
        row(list, name).performClick();
        // main is paused as the detail screen covers it.
        main.pause();
        return open(GroupDetailActivity.class);
    }

    private static Fragment fragment(Activity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.view_pager_main);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
    }

    /** Starts the activity the app asked for, keeping its controller. */
    private static <T extends Activity> ActivityController<T> open(Class<T> type) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = Screens.nextStarted()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup();
    }

    private static StandInDevice dev(String mac) {
        return NetworkLibStandIn.get().device(mac);
    }

    /**
     * Finds the group by id among the cloud's groups and returns its pin as a long; a missing id
     * fails the test.
     */
    private static long pin(String groupId) {
        for (Map<String, Object> g : cloud().getGroups(USER)) {
            if (g.get("id").equals(groupId)) {
                return ((Number) g.get("pin")).longValue();
            }
        }
        throw new AssertionError("no group " + groupId);
    }

    @SuppressWarnings("unchecked")
    private static List<String> macs(Map<String, Object> group) {
        List<String> macs = new ArrayList<>();
        // Each entry of the group's device list carries a mac; their order is kept.
        for (Map<String, Object> d : (List<Map<String, Object>>) group.get("device")) {
            macs.add((String) d.get("mac"));
        }
        return macs;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so an action's effects land before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static void clickDialog(int id) {
        // Acts on the latest dialog, the one the previous step showed.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    private static boolean checked(View root, int id) {
        return ((CompoundButton) root.findViewById(id)).isChecked();
    }

    /** Types the name into the group name dialog and confirms it. */
    private static void rename(GroupSettingActivity screen, String name) {
        // groupNameLayout opens the name dialog; its tv_ok confirms, which is where an empty name
        // is refused.
        Flows.click(screen, R.id.groupNameLayout);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.name)).setText(name);
        clickDialog(R.id.tv_ok);
    }

    private static void setTime(Activity screen, int picker, int checkBox, int hour, int minute) {
        CustomTimePicker p = screen.findViewById(picker);
        p.setCurrentHour(hour);
        p.setCurrentMinute(minute);
        ((CompoundButton) screen.findViewById(checkBox)).setChecked(true);
    }

    /** The texts of the given view in each row of the list (scrolling through it). */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Rows the layout manager hasn't placed come back null and rows without the view are
        // skipped, so the result can be shorter than the item count.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = rowAt(list, i);
            TextView t = v == null ? null : (TextView) v.findViewById(id);
            if (t != null) {
                texts.add(t.getText().toString());
            }
        }
        return texts;
    }

    private static View rowAt(RecyclerView list, int position) {
        // Scrolling to the position makes the row bound and laid out; findViewByPosition gives
        // null for a row that isn't.
        list.scrollToPosition(position);
        idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = rowAt(list, i);
            // Matches a group name or a device name, so one helper serves both the group list and
            // the device lists.
            for (int id : new int[] {R.id.mGroupName, R.id.deviceName}) {
                TextView t = v == null ? null : (TextView) v.findViewById(id);
                if (t != null && name.equals(t.getText().toString())) {
                    return v;
                }
            }
        }
        // The failure lists every group and device name found, to show what the list held.
        throw new AssertionError("no row " + name + " in " + texts(list, R.id.mGroupName) + texts(list, R.id.deviceName));
    }

    /**
     * Pulls the list down with a finger, as far as a refresh takes. Robolectric runs the spinner's
     * animation but doesn't tell the view it ended, which is when the layout calls its listener:
     * that call is made here once the pull has started the refresh.
     */
    private static void pull(SwipeRefreshLayout swipe) {
        // All events share time t; the finger goes down at y 10, moves in 40 px steps through 20,
        // 60 … 980 (25 moves) and lifts at 1000.
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 1000; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1000, 0));
        // isRefreshing proves the gesture itself started the refresh before the listener is called
        // by hand.
        assertTrue(swipe.isRefreshing());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    /** Drags the seek bar's thumb to the given progress and lets go. */
    private static void drag(SeekBar bar, int progress) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        float start = bar.getPaddingLeft();
        // The thumb moves from the track's left edge to its share of the track: with width 500,
        // paddings 20 and max 100, progress 30 ends at 20 + 460 × 30 / 100 = 158.
        float end = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
                * progress / (float) bar.getMax();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, start, y, 0));
        // Ten moves 100 ms apart, then the lift at 1100 ms, so the bar sees a drag rather than a
        // tap.
        for (int i = 1; i <= 10; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE,
                    start + (end - start) * i / 10, y, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, end, y, 0));
        idle();
    }
}
