package com.rallador.rec.ui;

import static com.rallador.rec.Flows.click;
import static com.rallador.rec.Flows.dialogText;
import static com.rallador.rec.Flows.idleUntil;
import static com.rallador.rec.Flows.next;
import static com.rallador.rec.Flows.string;
import static com.rallador.rec.Flows.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallador.rec.AppReset;
import com.rallador.rec.DeviceCache;
import com.rallador.rec.Flows;
import com.rallador.rec.PageManager;
import com.rallador.rec.R;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.custom.SwitchView;
import com.rallador.rec.db.DeviceDao;
import com.rallador.rec.db.DeviceImageDao;
import com.rallador.rec.db.PushRecordDao;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.DeviceImage;
import com.rallador.rec.host.NetworkLibStandIn;
import com.rallador.rec.host.Screens;
import com.rallador.rec.host.StandInDevice;
import com.rallador.rec.utils.AppManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Native graphics mode gives Bitmap real pixels, so compress, decodeResource, getPixel and sameAs
 * compare actual image content.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceSettingsTest {
    /** The D1 plug "Desk lamp", firmware 1.2 with 1.3 on offer. */
    private static final String LAMP = "ACCF23A10001";

    /**
     * JUnit applies this rule around each test method in the class.
     */
    @Rule
    public final AppReset reset = new AppReset();

    private static Application app() {
        // Robolectric's application for the running test; every system service, broadcast and
        // permission below goes through it.
        return RuntimeEnvironment.getApplication();
    }

    /** Taps the lamp's row in the home list: its detail screen opens. */
    private static SocketDetailActivity openLamp(MainActivity main) {
        // The click goes to the row's autoCloseLayout child, not to the row view itself;
        // awaitDevices then lets the detail screen's device replies arrive before the caller uses
        // it.
        row(main, "Desk lamp").findViewById(R.id.autoCloseLayout).performClick();
        SocketDetailActivity detail = next(SocketDetailActivity.class);
        Flows.awaitDevices();
        return detail;
    }

    /** Opens the device menu (the toolbar's right button) and taps one of its entries. */
    private static void menu(SocketDetailActivity detail, int entry) {
        // item_img is the toolbar's right button; the popup it shows is fetched as the
        // application's latest popup window.
        detail.findViewById(R.id.item_img).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        // Fails here if the menu did not open, rather than later with a missing view.
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(entry).performClick();
        // Runs the work the menu entry posts, such as starting the next activity or showing a
        // dialog, before the caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a button (R.id.tv_ok: the first option) of the dialog on top. The tap is handled on the
     * thread the dialog's window runs on: a dialog the app opens from a library callback lives on
     * the library's reply thread.
     */
    private static void clickDialog(final int button) throws InterruptedException {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // Dialog's private handler is bound to the looper of the thread that built the dialog, so
        // posting to it runs the click on that thread.
        Handler owner = ReflectionHelpers.getField(dialog, "mHandler");
        final CountDownLatch done = new CountDownLatch(1);
        owner.post(new Runnable() {
            @Override
            public void run() {
                dialog.getWindow().findViewById(button).performClick();
                done.countDown();
            }
        });
        // When the dialog belongs to the main looper, the post only runs during this idle; the
        // latch is then already counted down.
        shadowOf(Looper.getMainLooper()).idle();
        // For a dialog on another thread the test waits up to 10 seconds; a click that never runs
        // fails the test.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Runs the main-thread work the click posted back, such as closing the dialog or updating
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of the home list that shows this text, or null. */
    private static View row(MainActivity main, String name) {
        // Idling first lets pending list layouts finish, so the children reflect the latest data.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = main.findViewById(R.id.recycler_view_recycler_view);
        // Only the rows currently attached to the list are searched; a row that has not been laid
        // out is reported as null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The picture a plug's row shows. */
    private static Bitmap rowImage(View row) {
        ImageView image = row.findViewById(R.id.autoCloseLayout).findViewById(R.id.mDeviceImage);
        // Assumes the row's image is a BitmapDrawable; any other drawable ends in a
        // ClassCastException.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** The phone joins the home Wi-Fi, as Android announces it: the devices are then reached on the LAN. */
    private static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // ShadowNetworkInfo.newInstance takes detailed state, type, subtype, availability and
        // state: a connected, available Wi-Fi network with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Setting the active network is not announced on its own; this broadcast is what lets the
        // app's connectivity receivers react.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Flows.awaitDevices();
    }

    /** Waits for a dialog that shows this text. */
    private static void awaitDialog(String text) {
        try {
            // idleUntil signals a timeout with an AssertionError; it is rethrown with the dialog
            // texts on screen, so a failure shows what appeared instead.
            idleUntil(() -> dialogText().contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no dialog with \"" + text + "\"; shown: " + dialogText());
        }
    }

    @Test
    public void editRenamesTheDeviceAndSetsABuiltInIcon() {
        MainActivity main = Flows.logInWithDevices();
        onWifi();
        SocketDetailActivity detail = openLamp(main);
        menu(detail, R.id.edit);
        EditSocketActivity edit = next(EditSocketActivity.class);
        // the device's answers to getDeviceInfo (11) and getDeviceIp (28)
        TextView info = edit.findViewById(R.id.label_firmware);
        // Waits until the edit screen combines both device answers into one label.
        idleUntil(() -> "Firmware 1.2  IP: 192.168.1.101".equals(info.getText().toString()));

        // A name of spaces only counts as empty: the app shows a toast and the screen stays open.
        Flows.type(edit, R.id.deviceName, "  ");
        click(edit, R.id.rightText);
        assertEquals(string(R.string.tip_device_name_null), toast());
        assertFalse(edit.isFinishing());

        Flows.type(edit, R.id.deviceName, "Reading lamp");
        GridView grid = edit.findViewById(R.id.gridview);
        // performItemClick takes view, position and id; position 3 selects the icon later stored
        // as "3.png" and drawn from icon_3_gray.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        click(edit, R.id.rightText);

        // A valid save closes the edit screen.
        assertTrue(edit.isFinishing());
        View row = row(main, "Reading lamp");
        // The message lists every text on the home screen, so a missing row shows what the list
        // held.
        assertNotNull(Screens.texts(main).toString(), row);
        // grey: the lamp is off
        assertTrue(rowImage(row).sameAs(BitmapFactory.decodeResource(app().getResources(), R.drawable.icon_3_gray)));
        // Queued for the cloud: the row waits for upload with the new name and icon.
        Device queued = new DeviceDao().getUnsynchList().get(0);
        // Only the first unsynched row is checked, the rename of the lamp.
        assertEquals(LAMP, queued.getMacAddr());
        assertEquals("Reading lamp", queued.getDeviceName());
        assertEquals("3.png", queued.getImageName());
    }

    /** The gallery app: one picture, found through MediaStore's content URI as Android gives it. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set the file before Robolectric creates the provider instance.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One column, MediaStore's DATA path, which is what the app reads to find the picture
            // file.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            // The URI, projection and selection are ignored: every query gets the same one-row
            // cursor.
            cursor.addRow(new Object[] {picture.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as PNG.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: nothing is inserted, deleted or updated.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPhotoFromTheGalleryIsCroppedAndBecomesTheDeviceImage() throws IOException {
        // A 300 x 200 picture: red on the left and right, blue in the centre square.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // setPixels takes offset, stride, x, y, width, height: a 200 x 200 blue block from x = 50
        // to x = 249, leaving red strips 50 pixels wide at each side.
        photo.setPixels(blue(200 * 200), 0, 200, 50, 0, 200, 200);
        Gallery.picture = new File(app().getCacheDir(), "holiday.png");
        FileOutputStream out = new FileOutputStream(Gallery.picture);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Granted up front so the pick flow is not halted by a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MainActivity main = Flows.logInWithDevices();
        // switched on by hand, so that its row shows the picture in colour
        NetworkLibStandIn.get().device(LAMP).setOn(0, true);
        NetworkLibStandIn.get().report(LAMP);
        menu(openLamp(main), R.id.edit);
        EditSocketActivity edit = next(EditSocketActivity.class);
        // customImg opens a popup of picture sources; tv_local is the gallery entry.
        click(edit, R.id.customImg);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_local).performClick();
        // No gallery runs here: the app's pick request is captured and answered by hand below.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Opening this URI through the content resolver yields the PNG file's bytes.
        shadowOf(app().getContentResolver()).registerInputStream(uri, new FileInputStream(Gallery.picture));
        Intent picked = new Intent().setData(uri);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, picked);

        // The pick result makes the edit screen start the crop screen for a result.
        Intent cropIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Screens.start(cropIntent);
        click(crop, R.id.rightText);
        assertTrue(crop.isFinishing());
        // The crop screen's own result code and intent are handed back to the edit screen as
        // Android would.
        shadowOf(edit).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        click(edit, R.id.rightText);

        Device lamp = DeviceCache.getInstance().getDevice(LAMP);
        // A name longer than six characters, so not a short built-in icon name such as "3.png".
        assertTrue(lamp.getImageName().length() > 6);
        Bitmap shown = rowImage(row(main, "Desk lamp"));
        assertEquals(shown.getWidth(), shown.getHeight());
        // A crop of the centre square keeps blue at both opposite corners; any part of a red strip
        // would make a corner red.
        assertEquals(Color.BLUE, shown.getPixel(0, 0));
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() - 1, shown.getHeight() - 1));
        // Queued for upload: the picture file under the name the device now carries.
        List<DeviceImage> queued = new DeviceImageDao().getUnsynchList();
        // The first queued image row carries the same name as the device.
        assertEquals(lamp.getImageName(), queued.get(0).getImageName());
    }

    private static int[] blue(int n) {
        // Used as a 200 * 200 = 40000 pixel block of solid blue.
        int[] pixels = new int[n];
        Arrays.fill(pixels, Color.BLUE);
        return pixels;
    }

    @Test
    public void firmwareIsCheckedAndUpgradedFromTheMenu() throws Exception {
        MainActivity main = Flows.logInWithDevices();
        SocketDetailActivity detail = openLamp(main);
        assertEquals("1.2", DeviceCache.getInstance().getDevice(LAMP).getCurrentVersion());
        menu(detail, R.id.firmware);
        // tip_update is the dialog offering the newer firmware.
        awaitDialog(string(R.string.tip_update));

        clickDialog(R.id.tv_ok);
        // (?s) lets the pattern span lines; \b[1-9][0-9]% matches a progress of 10% to 99%, so
        // "5%" and "100%" do not count, since "100%" has no word boundary before "00%".
        idleUntil(() -> dialogText().matches("(?s).*\\b[1-9][0-9]%.*"));
        awaitDialog(string(R.string.tip_update_firmware_restart));
        assertEquals("1.3", NetworkLibStandIn.get().device(LAMP).firmware);
        awaitDialog(string(R.string.tip_update_firmware_success));
        assertEquals("1.3", DeviceCache.getInstance().getDevice(LAMP).getCurrentVersion());

        clickDialog(R.id.tv_cancel);
        menu(detail, R.id.firmware);
        // With the device on the offered version, the menu shows the current version instead of an
        // offer.
        awaitDialog(string(R.string.tip_firmware_version) + " Version:1.3");
        clickDialog(R.id.tv_cancel);
        // As plain strings "1.10" sorts before "1.3"; the offer below appears only if the parts
        // are compared as numbers, where 10 > 3.
        NetworkLibStandIn.get().device(LAMP).latestFirmware = "1.10";
        menu(detail, R.id.firmware);
        awaitDialog(string(R.string.tip_update));
    }

    @Test
    public void anUpgradeTheDeviceCannotFetchFails() throws Exception {
        MainActivity main = Flows.logInWithDevices();
        SocketDetailActivity detail = openLamp(main);
        menu(detail, R.id.firmware);
        awaitDialog(string(R.string.tip_update));
        // Meanwhile the offer has moved on: the URL the app was given is gone.
        NetworkLibStandIn.get().device(LAMP).latestFirmware = "1.4";

        clickDialog(R.id.tv_ok);
        awaitDialog(string(R.string.tip_update_firmware_failed));
        // A failed download leaves the device on its old firmware.
        assertEquals("1.2", NetworkLibStandIn.get().device(LAMP).firmware);
    }

    @Test
    public void factoryResetResetsUnlocksAndRemovesTheDevice() throws Exception {
        MainActivity main = Flows.logInWithDevices();
        StandInDevice lamp = NetworkLibStandIn.get().device(LAMP);
        // Locked and with pushes off on pin 0, so the checks after the reset can see both change.
        lamp.locked = true;
        lamp.push[0] = false;
        assertNotNull(row(main, "Desk lamp"));
        SocketDetailActivity detail = openLamp(main);
        // a tap on the picture just before: its wait ends after the device is gone
        detail.findViewById(R.id.device_image).performClick();

        menu(detail, R.id.reset);
        // The reset entry asks for confirmation before anything is sent.
        assertTrue(dialogText().contains(string(R.string.tip_restore_device)));
        clickDialog(R.id.tv_ok);
        Flows.awaitDevices();
        // Advances the main looper's clock by three seconds so work posted with a delay in that
        // window also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(detail.isFinishing());
        assertFalse(lamp.locked);
        assertTrue(lamp.push[0]);
        // The device is gone from the home list and from the cache.
        assertNull(row(main, "Desk lamp"));
        assertNull(DeviceCache.getInstance().getDevice(LAMP));
        // The delete waits for upload to the cloud.
        assertEquals(LAMP, new DeviceDao().getUnsynchList().get(0).getMacAddr());
        // No valid device left in the database carries the lamp's MAC.
        for (Device d : new DeviceDao().getValidList()) {
            assertFalse(LAMP.equals(d.getMacAddr()));
        }
    }

    /** The user turns notifications on in the settings screen and goes back. */
    private static void turnNotificationsOn(MainActivity main) {
        // PageManager starts the settings screen; its intent is taken from the started-activity
        // queue and the activity is built and set up from it.
        PageManager.startSettingAct(main);
        ActivityController<SettingActivity> settings =
                Robolectric.buildActivity(SettingActivity.class, Screens.nextStarted()).setup();
        // Notifications start off after login.
        assertFalse(((SwitchView) settings.get().findViewById(R.id.pushSwitch)).isOpened());
        click(settings.get(), R.id.pushSwitch);
        settings.get().finish();
        // The settings screen is taken through pause, stop and destroy so it does not stay alive
        // behind the home screen.
        settings.pause().stop().destroy();
    }

    /**
     * The lamp sends an event for pin 0: on the LAN (34) and through the cloud's push channel,
     * whose message the app hands to the library to read (35).
     */
    private static void push(int eventType, int data1) {
        String message = NetworkLibStandIn.get().pushEvent(LAMP, eventType, data1, 0, 0);
        assertNotNull(message);
        // The message is passed to the library as the app's push handler would do, then device
        // work is allowed to finish.
        NetLibApi.getInstance().cmdAnalysisPushMsg(message);
        Flows.awaitDevices();
    }

    /** "Turned on by a timer". */
    private static void timerSwitchedOn() {
        // Event type 1 with data 1, the timer-on case in the table of events below.
        push(1, 1);
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // The most recently posted notification, or null when none is shown.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void pushesAreStoredNotifiedReadDeletedAndSwitchedOff() throws Exception {
        MainActivity main = Flows.logInWithDevices();
        turnNotificationsOn(main);
        timerSwitchedOn();

        PushRecordDao records = new PushRecordDao();
        // One stored record for pin 0, still unread.
        assertEquals(1, records.getPushList(LAMP, 0).size());
        assertEquals(1, records.getUnReadPushList(LAMP, 0).size());
        // Notification text is the device name, a colon, then the event's text.
        assertEquals("Desk lamp:" + string(R.string.tip_push_timer_open),
                shadowOf(notification()).getContentText().toString());

        SocketDetailActivity detail = openLamp(main);
        menu(detail, R.id.push);
        PushRecordActivity list = next(PushRecordActivity.class);
        assertTrue(Screens.texts(list).contains(string(R.string.tip_push_timer_open)));
        // Opening the record list marks the records read and removes the notification.
        assertTrue(records.getUnReadPushList(LAMP, 0).isEmpty());
        assertNull(notification());

        // The push switch: on as the device reports it; a tap turns the device's flag off.
        SwitchView pushSwitch = list.findViewById(R.id.pushSwitch);
        assertTrue(pushSwitch.isOpened());
        // The tap sends the change to the device; the switch and the cache follow its reply.
        pushSwitch.performClick();
        Flows.awaitDevices();
        assertFalse(NetworkLibStandIn.get().device(LAMP).push[0]);
        assertFalse(pushSwitch.isOpened());
        assertFalse(DeviceCache.getInstance().getDevice(LAMP).getPushOpenState()[0]);

        // Delete all.
        list.findViewById(R.id.item_img).performClick();
        assertTrue(dialogText().contains(string(R.string.tip_delete)));
        clickDialog(R.id.tv_ok);
        // Both the shown list and the stored records are emptied.
        assertEquals(0, ((ListView) list.findViewById(R.id.lv_record)).getAdapter().getCount());
        assertTrue(records.getPushList(LAMP, 0).isEmpty());
    }

    @Test
    public void eachEventIsNotifiedWithItsOwnTextOnceNotificationsAreOn() {
        // Each case is event type, data1, expected text; the firmware failure case uses data1 255.
        int[][] cases = {
                {1, 1, R.string.tip_push_timer_open}, {1, 0, R.string.tip_push_timer_close},
                {2, 1, R.string.tip_push_countdown_open}, {2, 0, R.string.tip_push_countdown_close},
                {3, 1, R.string.tip_push_anti_theft_open}, {3, 0, R.string.tip_push_anti_theft_close},
                {4, 1, R.string.tip_push_device_open}, {4, 0, R.string.tip_push_device_close},
                {5, 1, R.string.tip_push_device_online}, {5, 0, R.string.tip_push_device_offline},
                {7, 1, R.string.tip_push_firmware_update_success}, {7, 255, R.string.tip_push_firmware_update_failed},
                {9, 0, R.string.tip_push_pir_light_sensor_trigger}, {10, 0, R.string.tip_push_pir_light_dusk_trigger},
                {11, 0, R.string.tip_push_router_restart}, {12, 0, R.string.tip_push_router_restart_success},
        };
        MainActivity main = Flows.logInWithDevices();
        // Notifications are off until the user turns them on: the event is kept, not shown.
        timerSwitchedOn();
        assertNull(notification());
        assertEquals(1, new PushRecordDao().getUnReadPushList(LAMP, 0).size());

        turnNotificationsOn(main);
        for (int[] c : cases) {
            // Each event's notification replaces the latest one, so its text is checked right
            // after the push.
            push(c[0], c[1]);
            assertEquals("Desk lamp:" + string(c[2]), shadowOf(notification()).getContentText().toString());
        }
    }

    /** Android's list of running tasks, with this activity on top. */
    private static void topActivity(String pkg, String cls) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, cls);
        ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks then reports exactly this one task.
        shadowOf(manager).setTasks(Collections.singletonList(task));
    }

    /** The user taps the notification: its broadcast reaches NotificationReceiver. */
    private static void tapNotification() throws Exception {
        // Fires the notification's PendingIntent; the idle delivers the broadcast and runs what
        // the receiver starts.
        notification().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNotificationTapInTheForegroundOpensThePushRecords() throws Exception {
        MainActivity main = Flows.logInWithDevices();
        turnNotificationsOn(main);
        timerSwitchedOn();
        // The app's own screen on top counts as foreground.
        topActivity(app().getPackageName(), MainActivity.class.getName());

        tapNotification();
        PushRecordActivity list = next(PushRecordActivity.class);
        // The record list opens for the lamp named in the push.
        assertEquals(LAMP, ((TextView) list.findViewById(R.id.deviceMac)).getText().toString());
        assertTrue(Screens.texts(list).contains(string(R.string.tip_push_timer_open)));
    }

    @Test
    public void aNotificationTapWithNoScreenOpenGoesThroughTheLauncherToThePushRecords() throws Exception {
        MainActivity main = Flows.logInWithDevices();
        turnNotificationsOn(main);
        timerSwitchedOn();
        // The user has left the app: its screens are closed and the home screen is on top.
        AppManager.getInstance().appExit(main);
        // No task is left at all: the tap starts the launcher entry with the push's mac and index.
        tapNotification();
        Intent launch = Screens.nextStarted();
        // With no task at all, the tap starts WelcomeActivity and passes the push's mac and pin
        // index as extras.
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(LAMP, launch.getStringExtra("mac"));
        assertEquals(0, launch.getIntExtra("index", -1));
        // Another app's activity on top is handled the same way as no task.
        topActivity("com.android.launcher", "com.android.launcher.Launcher");

        tapNotification();
        launch = Screens.nextStarted();
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        // Starting the welcome screen leads through login and the home screen to the lamp's push
        // records.
        Screens.start(launch);
        next(LoginActivity.class);
        next(MainActivity.class);
        PushRecordActivity list = next(PushRecordActivity.class);
        assertEquals(LAMP, ((TextView) list.findViewById(R.id.deviceMac)).getText().toString());
        assertTrue(Screens.texts(list).contains(string(R.string.tip_push_timer_open)));
    }
}
