/*
 * Robolectric tests that drive the account and app screens reached from the main screen's drawer:
 * settings (push, avatar, account deletion), logout, about with its update download, help and
 * privacy pages, feedback, and leaving the app with Back. Nearly every test begins with
 * Flows.logIn(), which returns the main screen. Later steps are driven through the Flows helpers
 * (click, type, next, idleUntil, toast) and then checked against the account data that cloud()
 * holds. Screens and dialogs opened by the app are picked up in the order they were started, so
 * each step must finish before the next is read.
 */
package com.rallador.rec.ui;

import static com.rallador.rec.Flows.PASSWORD;
import static com.rallador.rec.Flows.USER;
import static com.rallador.rec.Flows.click;
import static com.rallador.rec.Flows.cloud;
import static com.rallador.rec.Flows.dialogText;
import static com.rallador.rec.Flows.idleUntil;
import static com.rallador.rec.Flows.next;
import static com.rallador.rec.Flows.settle;
import static com.rallador.rec.Flows.string;
import static com.rallador.rec.Flows.toast;
import static com.rallador.rec.Flows.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallador.rec.AppReset;
import com.rallador.rec.Flows;
import com.rallador.rec.MApplication;
import com.rallador.rec.R;
import com.rallador.rec.bus.BusProvider;
import com.rallador.rec.bus.DownloadEvent;
import com.rallador.rec.db.DBHelper;
import com.rallador.rec.db.PushRecordDao;
import com.rallador.rec.entity.PushRecord;
import com.rallador.rec.host.NetworkLibStandIn;
import com.rallador.rec.host.Screens;
import com.rallador.rec.sdk.widget.pulltorefresh.PullToRefreshBase;
import com.rallador.rec.service.DeviceSynchService;
import com.rallador.rec.service.DownloadApkService;
import com.rallador.rec.utils.AppManager;
import com.rallador.rec.utils.PreferenceUtil;
import com.rallador.rec.utils.StringUtil;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final AppReset reset = new AppReset();

    /** Taps a button (tv_ok, tv_cancel) of the dialog on top. */
    private static void tapDialog(int id) {
        // Takes the most recent dialog, so the caller must act on the dialog that opened last;
        // settle() follows so the caller reads the state the click led to.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }

    /** Taps a row of the main screen's drawer menu. */
    private static void menu(MainActivity main, int position) {
        // Positions this file relies on: 0 opens SettingActivity, 2 AboutUsActivity and 3
        // HelpActivity.
        ListView menu = main.findViewById(R.id.navigationmenu);
        shadowOf(menu).performItemClick(position);
    }

    private static Bitmap shown(Activity activity, int id) {
        // Assumes the ImageView holds a BitmapDrawable and returns that drawable's own Bitmap
        // object, so callers can compare instances with assertSame.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void pushSwitchRegistersAndClearsThePushId() {
        MainActivity main = Flows.logIn();
        // The uuid kept in preferences is the id the cloud is expected to store as this user's
        // push id.
        String uuid = new PreferenceUtil(main).getUuid();
        // Waits for the registration done during login, so the toggles below start from a known
        // cloud state.
        idleUntil(() -> uuid.equals(cloud().getPushId(USER)));
        menu(main, 0);
        SettingActivity settings = next(SettingActivity.class);
        // The settings screen shows the logged-in user name in its account field.
        assertEquals(USER, ((TextView) settings.findViewById(R.id.account)).getText().toString());

        // Push starts off on this phone: turning it on registers the id, off clears it.
        click(settings, R.id.pushLayout);
        idleUntil(() -> uuid.equals(cloud().getPushId(USER)));
        assertTrue(new PreferenceUtil(settings).getPushFlag());
        // Tapping the switch itself toggles just as the row did; switched off, the cloud holds an
        // empty string, not null, as the push id.
        click(settings, R.id.pushSwitch);
        idleUntil(() -> "".equals(cloud().getPushId(USER)));
        assertFalse(new PreferenceUtil(settings).getPushFlag());
        click(settings, R.id.pushSwitch);
        idleUntil(() -> uuid.equals(cloud().getPushId(USER)));
    }

    @Test
    public void avatarIsTakenCroppedAndShownHereAndInTheDrawer() throws IOException {
        MainActivity main = Flows.logIn();
        // Built directly, not through the drawer, so the main screen stays alive and its drawer
        // avatar can be checked at the end.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.accountLayout);

        // The storage permission is asked for and granted.
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The app asks for read and write storage together, in this order, before it offers any
        // picture source.
        assertArrayEquals(storage, shadowOf(settings).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // Granting in the shadow does not call back into the activity, so the result is delivered
        // by hand with request code 100 and both grants.
        settings.onRequestPermissionsResult(100, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // "Take a picture": the camera writes its photo where the app asked.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_takePic).performClick();
        // The next started intent is the camera request; its EXTRA_OUTPUT Uri tells where the
        // photo must be written.
        Intent camera = Screens.nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Only the Uri's last path segment is used: the photo is written under that name in the
        // app's temp directory.
        File photo = new File(MApplication.getInstance().getTempDir(), output.getLastPathSegment());
        // A 400 by 300 picture is not square, so the crop step below has something to change.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera result carries no data intent; the app must read the photo from the file it
        // named.
        shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, null);

        Intent cropIntent = Screens.nextStarted();
        // getIntExtra falls back to 0, so a crop intent without the "flag" extra fails here.
        assertEquals(2, cropIntent.getIntExtra("flag", 0));
        CropImageActivity crop = Screens.start(cropIntent);
        click(crop, R.id.rightText);
        Bitmap cropped = shown(crop, R.id.crop_image);
        // The crop screen's "rightText" button yields a square image from the 400 by 300 photo.
        assertEquals(cropped.getWidth(), cropped.getHeight());
        shadowOf(settings).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        // assertSame checks that the settings screen and the drawer show the very Bitmap the crop
        // screen shows, not a copy decoded again.
        assertSame(cropped, shown(settings, R.id.accountImg));
        assertSame(cropped, shown(main, R.id.headIcon));
        // The avatar file is named after the MD5 of the user name plus ".png", in the app's image
        // directory.
        File saved = new File(MApplication.getInstance().getImgDir(), StringUtil.encodeMD5(USER) + ".png");
        assertTrue(saved.length() > 0);
    }

    /**
     * Account deletion takes two dialogs: a confirmation, then a password prompt whose field has
     * id R.id.name.
     */
    private static void deleteAccount(SettingActivity settings, String password) {
        click(settings, R.id.label_cancel_user);
        assertTrue(dialogText().contains(string(R.string.tip_delete)));
        tapDialog(R.id.tv_ok);
        assertTrue(dialogText().contains(string(R.string.tip_input_password)));
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.name)).setText(password);
        tapDialog(R.id.tv_ok);
    }

    @Test
    public void deletingTheAccountRemovesItFromTheCloud() {
        Flows.logIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A wrong password: the server refuses and says why.
        deleteAccount(settings, "wrong99");
        // The wrong password is refused by the server; the toast shows the login error text and
        // the account stays in the cloud.
        idleUntil(() -> string(R.string.tip_username_or_password_error).equals(toast()));
        assertTrue(cloud().hasAccount(USER));
        deleteAccount(settings, PASSWORD);

        // With the right password the app goes back to login, marked with the "logout" extra, and
        // the cloud no longer has the account.
        LoginActivity login = next(LoginActivity.class);
        assertTrue(login.getIntent().getBooleanExtra("logout", false));
        assertFalse(cloud().hasAccount(USER));

        // Logging in with the deleted account fails with the same error toast and opens no screen.
        type(login, R.id.username, USER);
        type(login, R.id.password, PASSWORD);
        click(login, R.id.login);
        idleUntil(() -> string(R.string.tip_username_or_password_error).equals(toast()));
        assertNull(Screens.nextStarted());
    }

    @Test
    public void logoutFromTheDrawer() {
        MainActivity main = Flows.logIn();
        String uuid = new PreferenceUtil(main).getUuid();
        // Waits for login's push registration so that the later clearing of the push id can be
        // observed.
        idleUntil(() -> uuid.equals(cloud().getPushId(USER)));
        // A device alert came in while logged in.
        PushRecord alert = new PushRecord();
        // A stored alert and a posted notification are set up here; logout is expected to remove
        // both.
        alert.setMac("ACCF23000001");
        alert.setCmd(6);
        alert.setPushTime(System.currentTimeMillis() / 1000);
        new PushRecordDao().addPushRecord(alert);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(1, new Notification());

        click(main, R.id.logout);
        assertTrue(dialogText().contains(string(R.string.tip_logout)));
        // Confirming the logout dialog returns to login and unregisters push: the cloud's push id
        // becomes an empty string.
        tapDialog(R.id.tv_ok);

        LoginActivity login = next(LoginActivity.class);
        assertTrue(login.getIntent().getBooleanExtra("logout", false));
        idleUntil(() -> "".equals(cloud().getPushId(USER)));
        // Logout cancels every notification and leaves no unread alert in the database.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(new PushRecordDao().getUnReadPushList().isEmpty());
        // Auto login stays chosen but does not run now; the password is forgotten.
        assertTrue(new PreferenceUtil(login).getAutoLogin());
        assertTrue(StringUtil.isEmpty(new PreferenceUtil(login).getPassword()));
        // After settle() no screen has started, so the kept auto-login choice did not log in
        // again.
        settle();
        assertNull(Screens.nextStarted());
    }

    /** Records every progress the download service posts. */
    public static class ProgressLog {
        /**
         * Progress values in arrival order; duplicates are kept.
         */
        final List<Integer> progress = new ArrayList<>();

        /**
         * Otto calls this for every DownloadEvent posted on the bus while the log is registered.
         */
        @Subscribe
        public void on(DownloadEvent event) {
            progress.add(event.getProgress());
        }
    }

    @Test
    public void aboutShowsTheVersionAndDownloadsANewerApp() throws IOException {
        MainActivity main = Flows.logIn();
        // Services started during login are cleared, so the next started service read below is the
        // one the update starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        menu(main, 2);
        AboutUsActivity about = next(AboutUsActivity.class);
        // Screens.texts collects the texts the screen shows; the list goes into the failure
        // message so a miss shows what was there.
        List<String> texts = Screens.texts(about);
        assertTrue(texts.toString(), texts.contains(string(R.string.app_name)));
        assertTrue(texts.toString(), texts.contains("1.0"));

        // 300 * 1024 = 307200 bytes; (byte) i wraps, so i = 255 gives -1 and i = 256 gives 0
        // again, a pattern no empty or zero-filled file matches.
        byte[] apk = new byte[300 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        // The server now offers version 1.2, newer than the installed 1.0, so the check must offer
        // an update.
        cloud().setLatestApp("lumitek", "1.2", apk);
        click(about, R.id.about_check);
        // The dialog check comes first because getLatestDialog() is null until some dialog has
        // opened.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains(string(R.string.tip_app_update)));
        tapDialog(R.id.tv_ok);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadApkService.class.getName(), start.getComponent().getClassName());
        // The version to download travels in the "obj" extra.
        assertEquals("1.2", start.getStringExtra("obj"));

        ProgressLog log = new ProgressLog();
        // Registered before the service starts so that no progress event is missed.
        BusProvider.getInstance().register(log);
        ServiceController<DownloadApkService> service = Robolectric.buildService(DownloadApkService.class, start);
        // flags 0, startId 1: one start request, as Android would send it.
        service.create().startCommand(0, 1);
        File file = new File(MApplication.getInstance().getApkDir(), "lumitek-1.2.apk");
        // 100 is the last value posted; the file is compared only after it arrives.
        idleUntil(() -> log.progress.contains(100));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // More than two values means progress came in steps, not just a start and an end.
        assertTrue(log.progress.toString(), log.progress.size() > 2);
        TextView progress = about.findViewById(R.id.about_progress);
        // The about screen follows the same download: its progress label ends with "100%".
        assertTrue(progress.getText().toString(), progress.getText().toString().endsWith("100%"));
        service.destroy();
    }

    @Test
    public void aboutSaysSoWhenNoNewerVersionIsThere() {
        // An account exists but no login happens; the about screen is built directly.
        cloud().addAccount(USER, PASSWORD, "demo@example.com");
        // null: no app on the server; "1.0": the installed version; "0.9": an older one. Each must
        // give the up-to-date toast.
        String[] onServer = {null, "1.0", "0.9"};
        for (String version : onServer) {
            if (version != null) {
                cloud().setLatestApp("lumitek", version, new byte[10]);
            }
            AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
            click(about, R.id.about_check);
            idleUntil(() -> string(R.string.tip_latest_version).equals(toast()));
            // Clears the toast so the next round's wait cannot be met by this round's toast.
            ShadowToast.reset();
        }
        // None of the three checks started a download service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aFailedDownloadSaysSoAndLeavesNoFile() {
        // The service is started as the about screen would start it, with a version this test
        // never put on the server.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DownloadApkService.class);
        start.putExtra("obj", "7.7");
        ServiceController<DownloadApkService> service = Robolectric.buildService(DownloadApkService.class, start);
        service.create().startCommand(0, 1);
        idleUntil(() -> string(R.string.app_download_fail).equals(toast()));
        // On failure the service stops itself, shows the failure toast and leaves no file named
        // after the version.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(new File(MApplication.getInstance().getApkDir(), "lumitek-7.7.apk").exists());
        service.destroy();
    }

    @Test
    public void helpAndPrivacyPolicyLoadTheirPages() {
        MainActivity main = Flows.logIn();
        menu(main, 3);
        HelpActivity help = next(HelpActivity.class);
        // Help loads a fixed page into its WebView; the exact address is compared.
        assertEquals("https://www.help-portal.example/faq/faq.html",
                shadowOf((WebView) help.findViewById(R.id.mwebview)).getLastLoadedUrl());

        // The privacy page is opened through PageManager, not through the drawer.
        com.rallador.rec.PageManager.startPrivacyPolicyAct(main);
        PrivacyPolicyActivity privacy = next(PrivacyPolicyActivity.class);
        assertEquals("https://vendor.example/privacy/",
                shadowOf((WebView) privacy.findViewById(R.id.mwebview)).getLastLoadedUrl());
    }

    /**
     * Searches only the direct children of the pull-to-refresh view and returns the first
     * ListView; throws when there is none.
     */
    private static ListView listIn(View pullToRefresh) {
        ViewGroup group = (ViewGroup) pullToRefresh;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ListView) {
                return (ListView) group.getChildAt(i);
            }
        }
        throw new AssertionError("no list");
    }

    @Test
    public void feedbackIsListedAddedAndDeleted() {
        Flows.logIn();
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
        FeedbackActivity feedback = controller.get();
        click(feedback, R.id.btn_add);
        AddFeedbackActivity add = next(AddFeedbackActivity.class);
        click(add, R.id.btn_add);
        // An empty text is refused at once, without a request, so the toast can be read without
        // waiting.
        assertEquals(string(R.string.tip_empty_feedback_content), toast());
        type(add, R.id.edit_content, "The timer page is hard to find");
        click(add, R.id.btn_add);
        // The add screen finishes after the server has stored the text.
        idleUntil(add::isFinishing);
        List<Map<String, Object>> held = cloud().getFeedback(USER);
        assertEquals("The timer page is hard to find", held.get(0).get("content"));

        // Back on the list, which the service has answered meanwhile.
        cloud().replyFeedback(USER, (String) held.get(0).get("id"), "It is under the device's menu");
        // Pausing and resuming the list makes it load again and pick up the reply added on the
        // server.
        controller.pause().resume();
        idleUntil(() -> Screens.texts(feedback).contains("It is under the device's menu"));
        assertTrue(Screens.texts(feedback).contains("The timer page is hard to find"));

        ListView list = listIn(feedback.findViewById(R.id.listview));
        // Header views come first in the ListView, so the first feedback row sits at index
        // getHeaderViewsCount().
        idleUntil(() -> list.getChildCount() > list.getHeaderViewsCount());
        // A long press on the row's item_layout opens the delete confirmation.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.item_layout).performLongClick();
        assertTrue(dialogText().contains(string(R.string.tip_delete)));
        tapDialog(R.id.tv_ok);
        // Waits until the entry is gone both from the cloud and from the screen.
        idleUntil(() -> cloud().getFeedback(USER).isEmpty()
                && !Screens.texts(feedback).contains("The timer page is hard to find"));

        // A pull the service refuses (the password changed elsewhere) still closes the header.
        cloud().addAccount(USER, "changed elsewhere", "demo@example.com");
        PullToRefreshBase<?> pull = feedback.findViewById(R.id.listview);
        pull.setRefreshing();
        // Child 0 of the pull view is its header: its height is above 0 while refreshing and drops
        // to 0 once the failed request is over.
        View header = pull.getChildAt(0);
        assertTrue(header.getLayoutParams().height > 0);
        idleUntil(() -> header.getLayoutParams().height == 0);
    }

    /**
     * Back as the activity gets it from a user in touch mode (under Robolectric the window is not
     * in touch mode, so the focused tab strip would take the first key event as a focus move).
     */
    private static void back(MainActivity main) {
        // Calls onKeyDown directly, so the key goes to the activity's handler rather than through
        // the window's focus handling.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceWithinTwoSecondsEndsTheApp() throws InterruptedException {
        MainActivity main = Flows.logIn();
        back(main);
        assertEquals(string(R.string.tip_exit), toast());
        // Real time, past the two-second window; the test therefore takes over two seconds.
        Thread.sleep(2100);
        // Too late: this press only warns again.
        ShadowToast.reset();
        // The late press only warns again: toast shown and activity not finishing; the next press
        // comes within the window and exits.
        back(main);
        assertEquals(string(R.string.tip_exit), toast());
        assertFalse(main.isFinishing());
        back(main);

        // Exiting finishes the screen, leaves AppManager with no activity, stops
        // DeviceSynchService, stops NetworkLibStandIn and the database helper, and kills the
        // process.
        assertTrue(main.isFinishing());
        assertNull(AppManager.getInstance().currentActivity());
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(DeviceSynchService.class.getName(), stopped.getComponent().getClassName());
        assertFalse(NetworkLibStandIn.get().isRunning());
        assertNull(DBHelper.getInstance());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
