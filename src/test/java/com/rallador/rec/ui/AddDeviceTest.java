/*
 * Exercises the add-device flow under Robolectric, from the main screen's add button through
 * classification, guide, Wi-Fi page, search and naming, in smart-link mode and in AP mode. It also
 * covers the location and permission gates and the help pages. Helpers set the phone's side
 * through Robolectric shadows: Wi-Fi connection, scan results, active network with its broadcast,
 * location providers and permissions. Other helpers stand in for Android, creating bound and
 * started services and showing each activity the app starts, or for the user, typing and clicking
 * rows. Every screen and service built is listed and torn down after the test, and
 * NetworkLibStandIn records library calls and holds the findable devices.
 */
package com.rallador.rec.ui;

import static com.rallador.rec.Flows.click;
import static com.rallador.rec.Flows.text;
import static com.rallador.rec.Flows.cloud;
import static com.rallador.rec.Flows.dialogText;
import static com.rallador.rec.Flows.idleUntil;
import static com.rallador.rec.Flows.string;
import static com.rallador.rec.Flows.toast;
import static com.rallador.rec.Flows.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.rallador.rec.AppReset;
import com.rallador.rec.Flows;
import com.rallador.rec.R;
import com.rallador.rec.host.NetworkLibStandIn;
import com.rallador.rec.host.Screens;
import com.rallador.rec.host.StandInDevice;
import com.rallador.rec.netlib.communication.network.state.NetworkStateManager;
import com.rallador.rec.netlib.communication.network.udp.UdpManager;
import com.rallador.rec.netlib.communication.network.udp.UdpSender;
import com.rallador.rec.netlib.communication.service.CommunicationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    /**
     * These are both location permissions in the order the guide requests them, and the permission
     * test compares the request against this exact array.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    @Rule
    public final AppReset reset = new AppReset();

    /**
     * These hold the controllers of everything shown or created so that closeApp can end them
     * after each test. A test that destroys one itself removes it first to avoid a second destroy.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final List<ServiceController<?>> services = new ArrayList<>();

    /** The screens end (their search timers and the LAN service with them), as when the app closes. */
    @After
    public void closeApp() {
        for (ActivityController<?> screen : screens) {
            // Each screen goes through pause, stop and destroy in turn, so its lifecycle callbacks
            // run in the usual order.
            screen.pause().stop().destroy();
        }
        for (ServiceController<?> service : services) {
            service.destroy();
        }
    }

    // ---- the phone, as Android and its user have it

    /** The phone is on this Wi-Fi network and sees the stand-in's networks and the plug's access point. */
    private static void phoneOn(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // The connection gets a BSSID derived from its name, so it agrees with the matching entry
        // in the scan list.
        shadowOf(info).setBSSID(bssid(ssid));
        shadowOf(wifi).setConnectionInfo(info);
        List<ScanResult> around = new ArrayList<>();
        // Four networks are visible, and the last is the plug's access point, whose name ends in
        // the same six characters as the MAC ACCF23B20001.
        for (String name : new String[] {"HomeNet", "Neighbour-5G", "Cafe-Guest", "REC_AP_B20001"}) {
            ScanResult scan = new ScanResult();
            scan.SSID = name;
            scan.BSSID = bssid(name);
            // Networks starting with Cafe or REC are listed as open and the others as WPA2, so the
            // plug's access point carries no password.
            scan.capabilities = name.startsWith("Cafe") || name.startsWith("REC") ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]";
            scan.level = -50;
            around.add(scan);
        }
        shadowOf(wifi).setScanResults(around);
        // The Wi-Fi state is completed by making Wi-Fi the active, connected network and
        // announcing it.
        network(ConnectivityManager.TYPE_WIFI);
    }

    /** The phone's active network is of this type (Wi-Fi, mobile), as Android announces it. */
    private static void network(int type) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast lets receivers registered by the app learn of the change at once, before
        // any later step runs.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static String bssid(String ssid) {
        // The address is built from the name's length and its last character, so HomeNet, with 7
        // letters ending in t (0x74), gives 02:00:00:00:07:74. The four scanned names give four
        // distinct values.
        return String.format("02:00:00:00:%02x:%02x", ssid.length(), ssid.charAt(ssid.length() - 1) & 0xff);
    }

    private static void location(boolean on) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Location is switched as a whole and for both the GPS and network providers, so every
        // check the app makes gets the same answer.
        shadowOf(lm).setLocationEnabled(on);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** Location on and the location permissions granted, as the search needs from Android 6 on. */
    private static void locationReady() {
        location(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
    }

    // ---- the host: what Android does with the app's services and screens

    /** Android creates the LAN service for the search screen that binds it. */
    private void lanServiceRuns() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, CommunicationService.class);
        ServiceController<CommunicationService> lan = Robolectric.buildService(CommunicationService.class, intent).create();
        services.add(lan);
        // The service is created directly and its binder registered for this intent, so a later
        // bindService from the search screen connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), lan.get().onBind(intent));
    }

    /** Android runs the services the app has started so far (the sync service, the network monitor). */
    @SuppressWarnings("unchecked")
    private void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        // This drains the queue of started services, loading each intent's class by name and
        // creating and starting it once with start id 1.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // The controller is kept in services so that closeApp destroys it.
            services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1));
        }
    }

    private <T extends Activity> ActivityController<T> show(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }

    /** Waits for the app to start an activity of the given type and shows it. */
    private <T extends Activity> ActivityController<T> nextScreen(Class<T> type) {
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand back what it found, and the looper keeps
        // running until some activity start is recorded.
        idleUntil(() -> (next[0] = Screens.nextStarted()) != null);
        // The first start seen after the wait must be of the expected type, or the test fails
        // here.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return show(type, next[0]);
    }

    private <T extends Activity> T next(Class<T> type) {
        return nextScreen(type).get();
    }

    /** Starts a screen of the flow with its "flag" (classification) and "type" (search mode). */
    private <T extends Activity> T start(Class<T> type, int flag, int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // flag chooses the classification; the help-guide test pairs 1 with the socket pages, 2
        // with the module, 3 with the switch and 4 with the bulb.
        intent.putExtra("flag", flag);
        intent.putExtra("type", mode);
        return show(type, intent).get();
    }

    // ---- the user

    private static void clickToolbarIcon(Activity activity) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_img, 0);
    }

    /** Clicks the view rowId of the list row whose view textId shows the text. */
    private static void clickRow(RecyclerView list, int textId, String text, int rowId) {
        // Pending layout runs first so the RecyclerView has bound its visible rows. Only attached
        // children are searched, so a row scrolled out of view is not found.
        Flows.settle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
                row.findViewById(rowId).performClick();
                return;
            }
        }
        // The error lists the texts the list does show, to make a mismatch easy to see.
        throw new AssertionError("no row " + text + " in " + Screens.texts(list));
    }

    private static void clickInDialog(int id) {
        // This uses the most recent dialog, so the intended dialog must be the last one shown.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** Logs in with the stand-in account and follows "+" and "socket" to the socket guide. */
    private SearchCommonGuideActivity socketGuide() {
        MainActivity main = Flows.logInWithDevices();
        clickToolbarIcon(main);
        SearchClassificationActivity classes = next(SearchClassificationActivity.class);
        // The socket row is matched by its displayed name, so the label string must equal the text
        // the list shows.
        clickRow(classes.findViewById(R.id.recyclerView), R.id.deviceType,
                string(R.string.label_default_socket_name), R.id.deviceTypeItem);
        return next(SearchCommonGuideActivity.class);
    }

    /** The Wi-Fi page: the password typed, search tapped. */
    private void search(SmartWifiMessageActivity wifi, String password) {
        type(wifi, R.id.edit_password, password);
        click(wifi, R.id.btn_smartlink_search);
    }

    private static String cloudName(String mac) {
        // The device is looked up in the user's cloud list by its macAddress key, and null is
        // returned when no device has that MAC.
        for (Map<String, Object> device : cloud().getDevices(Flows.USER)) {
            if (mac.equals(device.get("macAddress"))) {
                return String.valueOf(device.get("deviceName"));
            }
        }
        return null;
    }

    // ---- the jobs

    @Test
    public void smartConfigFindsThePairingPlugAndItBecomesTheAccountsDevice() throws Exception {
        phoneOn("HomeNet");
        locationReady();
        SearchCommonGuideActivity guide = socketGuide();
        click(guide, R.id.next);
        ActivityController<SmartWifiMessageActivity> wifiScreen = nextScreen(SmartWifiMessageActivity.class);
        SmartWifiMessageActivity wifi = wifiScreen.get();
        // The page shows the SSID that phoneOn connected the phone to.
        assertEquals("HomeNet", text(wifi, R.id.label_wifi));
        // The LAN service binder is registered before search is tapped, because the search screen
        // binds it.
        lanServiceRuns();
        search(wifi, "homenet-2024");
        SearchDeviceActivity search = next(SearchDeviceActivity.class);
        // Services the app started while opening the search are run now, after the search screen
        // exists.
        runStartedServices();

        // The smart-link search tells the pairing devices the network; the plug joins it and is found.
        JSONObject sent = NetworkLibStandIn.get().received(2).get(0);
        assertEquals(Arrays.asList("HomeNet", "homenet-2024"), Arrays.asList(sent.getString("utf8OfSSID"), sent.getString("password")));
        // The tip_discovered text with 2 as its argument must appear once both pairing plugs are
        // found.
        idleUntil(() -> Screens.texts(search).contains(String.format(string(R.string.tip_discovered), 2)));
        RecyclerView found = search.findViewById(R.id.recyclerView);
        assertTrue(Screens.texts(found).containsAll(Arrays.asList("ACCF23B20001", "ACCF23B20002")));
        // The LAN search runs beside it; its broadcasts aim at this machine, which UdpSender refuses.
        assertTrue(UdpManager.getInstance().isPortBound(18530));
        assertFalse(UdpSender.getInstance().broadcast(18530, new byte[] {0x23}));
        assertFalse(UdpSender.getInstance().broadcastAll(18530, new byte[] {0x23}));

        Flows.awaitDevices();
        clickRow(found, R.id.deviceMac, "ACCF23B20001", R.id.deviceLayout);
        EditSocketActivity edit = next(EditSocketActivity.class);
        // The edit screen proposes a default name that the user replaces, and tapping the right
        // text saves and closes it.
        assertEquals("New plug", text(edit, R.id.deviceName));
        type(edit, R.id.deviceName, "Hall plug");
        click(edit, R.id.rightText);
        assertTrue(edit.isFinishing());

        // Stopping the search leads back to the main screen.
        click(search, R.id.stopImage);
        MainActivity main = next(MainActivity.class);
        // The Wi-Fi page asked for the phone's place; once Android destroys it, the updates stop.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        wifiScreen.pause().stop().destroy();
        // The controller is removed so that closeApp does not destroy it a second time.
        screens.remove(wifiScreen);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        Flows.awaitDevices();
        RecyclerView devices = main.findViewById(R.id.recycler_view_recycler_view);
        // The list is scrolled to its last item and laid out, so the newly added row is among the
        // views that exist.
        devices.scrollToPosition(devices.getAdapter().getItemCount() - 1);
        Flows.settle();
        assertTrue(Screens.texts(devices).toString(), Screens.texts(devices).contains("Hall plug"));
        // The new name also reaches the user's cloud list, though not at once.
        idleUntil(() -> "Hall plug".equals(cloudName("ACCF23B20001")));
    }

    @Test
    public void atItsFortiethTickTheSearchSwitchesWaysForTheTimeLeft() {
        phoneOn("HomeNet");
        locationReady();
        lanServiceRuns();
        search(start(SmartWifiMessageActivity.class, 1, 0), "homenet-2024");
        ActivityController<SearchDeviceActivity> search = nextScreen(SearchDeviceActivity.class);
        // Android recreates the screen from its saved state one tick before the switch.
        Bundle saved = new Bundle();
        search.saveInstanceState(saved).pause().stop().destroy();
        screens.remove(search);
        // The count key is overwritten in the saved bundle, so the rebuilt screen resumes as if 39
        // ticks have passed.
        saved.putInt("count", 39);
        screens.add(Robolectric.buildActivity(SearchDeviceActivity.class, search.getIntent()).setup(saved));
        // The switch shows up as a further call under ID 2 with isNew set to 1, and the looper
        // runs until one appears.
        idleUntil(() -> NetworkLibStandIn.get().received(2).stream().anyMatch(c -> c.getIntValue("isNew") == 1));
        JSONObject v8 = NetworkLibStandIn.get().received(2).stream().filter(c -> c.getIntValue("isNew") == 1).findFirst().get();
        // 60 ticks of 1.2 s are left
        assertEquals(72, v8.getIntValue("waitSeconds"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSearchThatFindsNothingOffersTheGuideAgainOrApMode() {
        for (StandInDevice device : NetworkLibStandIn.get().devices()) {
            // With no device pairing, the smart-link search has nothing to find.
            device.pairing = false;
        }
        phoneOn("HomeNet");
        locationReady();
        lanServiceRuns();
        // The not-found dialog's two ways on: the guide again, or the help page of AP mode.
        Object[][] choices = {{R.id.confirmBtn, SearchCommonGuideActivity.class},
                {R.id.enterApMode, SocketHelpGuideActivity.class}};
        Activity after = null;
        for (Object[] choice : choices) {
            search(start(SmartWifiMessageActivity.class, 1, 0), "homenet-2024");
            ActivityController<SearchDeviceActivity> search = nextScreen(SearchDeviceActivity.class);
            NetworkLibStandIn.get().endSearchWait();
            idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertTrue(dialogText().contains(string(R.string.label_enter_ap_mode)));
            assertTrue(dialogText().contains(string(R.string.label_smartlink_config_link)));
            // choice[0] is the dialog button to press, and choice[1] is the screen it must lead
            // to.
            clickInDialog((Integer) choice[0]);
            // the search screen hands on and ends, and Android destroys it
            assertTrue(search.get().isFinishing());
            search.pause().stop().destroy();
            screens.remove(search);
            after = next((Class<? extends Activity>) choice[1]);
            // Either screen keeps the classification flag 1 that the search was started with.
            assertEquals(1, after.getIntent().getIntExtra("flag", 0));
        }
        // AP mode: its help page shows the AP steps and leads to the AP guide.
        assertTrue(Screens.texts(after).contains("Step 4"));
        click(after, R.id.next);
        search(next(SmartWifiMessageActivity.class), "homenet-2024");
        ActivityController<APGuide2Activity> ap = nextScreen(APGuide2Activity.class);

        // The phone joins the plug's access point: nothing switches it back, and the plug learns the network.
        StandInDevice plug = NetworkLibStandIn.get().device("ACCF23B20001");
        // The plug is put back into pairing so that it can take the network over its access point.
        plug.pairing = true;
        // The screen is stopped and restarted around the network change, as when the user leaves
        // for the Wi-Fi settings and returns.
        ap.pause().stop();
        phoneOn("REC_AP_B20001");
        ap.restart().resume();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // No network was enabled by the app, so it did not switch the phone back to HomeNet.
        assertNull(shadowOf(wifi).getLastEnabledNetwork());
        idleUntil(() -> "HomeNet".equals(plug.learntSsid));
    }

    @Test
    public void apModeGivesThePlugTheHomeNetworkAndTheSearchFindsIt() throws Exception {
        phoneOn("HomeNet");
        locationReady();
        SearchCommonGuideActivity guide = socketGuide();
        clickToolbarIcon(guide);
        SocketHelpGuideActivity help = next(SocketHelpGuideActivity.class);
        click(help, R.id.next);
        search(next(SmartWifiMessageActivity.class), "homenet-2024");
        ActivityController<APGuide2Activity> ap = nextScreen(APGuide2Activity.class);
        // Nothing under ID 129 is sent before the phone joins the plug's access point.
        assertTrue(NetworkLibStandIn.get().received(129).isEmpty());

        // The user opens the Wi-Fi settings, joins the plug's access point and comes back.
        click(ap.get(), R.id.next);
        // The next button opens the system Wi-Fi settings rather than a screen of the app.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, Screens.nextStarted().getAction());
        ap.pause().stop();
        phoneOn("REC_AP_B20001");
        // The LAN service is registered only now, just before the guide resumes and opens the
        // search.
        lanServiceRuns();
        ap.restart().resume();
        SearchDeviceActivity search = next(SearchDeviceActivity.class);
        assertTrue(ap.get().isFinishing());
        StandInDevice plug = NetworkLibStandIn.get().device("ACCF23B20001");
        // Resuming on the access point sends the home SSID and the typed password to the plug,
        // which leaves pairing and comes online.
        assertEquals(Arrays.asList("HomeNet", "homenet-2024"), Arrays.asList(plug.learntSsid, plug.learntPassword));
        assertTrue(plug.online && !plug.pairing);

        // The plug left AP mode for the home network; the phone goes back to it (the LAN service's
        // network monitor sees it) and the search finds the plug.
        runStartedServices();
        phoneOn("HomeNet");
        RecyclerView found = search.findViewById(R.id.recyclerView);
        idleUntil(() -> Screens.texts(found).contains("ACCF23B20001"));
        // The monitor's SSID and the bound LAN port must both reflect the home network before the
        // test ends.
        idleUntil(() -> NetworkStateManager.getInstance().getWifiSSID().contains("HomeNet")
                && UdpManager.getInstance().isPortBound(18530));
    }

    @Test
    public void noLocationServiceOrPermissionStopsAtTheCodesPrompt() {
        location(false);
        SearchCommonGuideActivity guide = start(SearchCommonGuideActivity.class, 1, 0);
        click(guide, R.id.next);
        // With location off, next shows the permission dialog and starts nothing.
        assertTrue(dialogText().contains(string(R.string.tip_permission_network)));
        assertNull(Screens.nextStarted());
        // tv_ok comes from the sdk module's resources, not the app's.
        clickInDialog(com.rallador.rec.sdk.R.id.tv_ok);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Screens.nextStarted().getAction());

        // Location on, permission not granted yet: the system is asked; a refusal offers the app's settings.
        location(true);
        click(guide, R.id.next);
        ShadowActivity.PermissionsRequest asked = shadowOf(guide).getLastRequestedPermission();
        assertEquals(Arrays.asList(LOCATION), Arrays.asList(asked.requestedPermissions));
        // Robolectric records the permission request as an activity start with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, Screens.nextStarted().getAction());
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // The result callback is called by hand, because Robolectric does not answer the request
        // itself.
        guide.onRequestPermissionsResult(asked.requestCode, LOCATION, denied);
        Flows.settle();
        assertTrue(dialogText().contains(string(R.string.tip_permission_network_title)));
        assertNull(Screens.nextStarted());

        // Allowed: the Wi-Fi page opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        guide.onRequestPermissionsResult(asked.requestCode, LOCATION, granted);
        next(SmartWifiMessageActivity.class);
    }

    @Test
    public void theWifiPageChecksPasswordAndNetworkAndRemembersThePassword() {
        phoneOn("HomeNet");
        SmartWifiMessageActivity wifi = start(SmartWifiMessageActivity.class, 1, 0);
        // The refused passwords are an empty one, the five-character "short" (shown with the SSID
        // error tip) and one of 63 characters.
        String[][] refused = {
                {"", string(R.string.tip_input_password)},
                {"short", string(R.string.tip_ap_ssid_error)},
                {new String(new char[63]).replace('\0', 'p'), string(R.string.tip_ap_password_invalid)},
        };
        for (String[] c : refused) {
            search(wifi, c[0]);
            assertTrue(c[1], dialogText().contains(c[1]));
            assertNull(Screens.nextStarted());
            // Each dialog is dismissed with cancel so that the next case starts without it.
            clickInDialog(com.rallador.rec.sdk.R.id.tv_cancel);
        }
        // On mobile data a valid password is refused with a toast instead of a dialog.
        network(ConnectivityManager.TYPE_MOBILE);
        search(wifi, "homenet-2024");
        assertEquals(string(R.string.tip_enable_network), toast());
        assertNull(Screens.nextStarted());

        phoneOn("HomeNet");
        search(wifi, "homenet-2024");
        Intent searching = Screens.nextStarted();
        assertEquals(SearchDeviceActivity.class.getName(), searching.getComponent().getClassName());
        // Opened again, the page shows the network's remembered password.
        assertEquals("homenet-2024", text(start(SmartWifiMessageActivity.class, 1, 0), R.id.edit_password));
    }

    @Test
    public void eachHelpGuideOpensFromItsGuideAndShowsItsSteps() {
        // classification, its help page, its last step, its last AP-mode step (the module page has none)
        Object[][] cases = {
                {1, SocketHelpGuideActivity.class, "Step 2", "Step 4"},
                {3, SwitchHelpGuideActivity.class, "Step 2", "Step 4"},
                {4, BulbHelpGuideActivity.class, "Step 3", "Step 5"},
                {2, ModuleHelpGuideActivity.class, "Step 2", null},
        };
        // For each of the four classifications, the FAQ link is followed only when it is shown,
        // and the toolbar icon leads to the same help page.
        for (Object[] c : cases) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> page = (Class<? extends Activity>) c[1];
            SearchCommonGuideActivity guide = start(SearchCommonGuideActivity.class, (Integer) c[0], 0);
            if (guide.findViewById(R.id.tvFAQ).isShown()) {
                click(guide, R.id.tvFAQ);
                List<String> steps = Screens.texts(next(page));
                // The FAQ view must stop before the AP step in c[3]. For the module c[3] is null,
                // and contains(null) is false on a list of texts.
                assertTrue(page + " " + steps, steps.contains(c[2]) && !steps.contains(c[3]));
            }
            clickToolbarIcon(guide);
            List<String> apSteps = Screens.texts(next(page));
            // The AP view must include the last AP step, except for the module page, which has
            // none.
            assertTrue(page + " " + apSteps, apSteps.contains(c[2]) && (c[3] == null || apSteps.contains(c[3])));
        }
    }

    @Test
    public void theApGuidesNothingStartsLeadIntoApModeWhenStarted() {
        locationReady();
        for (Class<? extends Activity> type : Arrays.<Class<? extends Activity>>asList(APGuideActivity.class,
                APGuideModuleActivity.class)) {
            // Both AP guides start with flag 2 and mode 0, and their next button must open the
            // Wi-Fi page with flag 2 and type 2.
            click(start(type, 2, 0), R.id.next);
            Activity wifi = next(SmartWifiMessageActivity.class);
            assertEquals(Arrays.asList(2, 2), Arrays.asList(wifi.getIntent().getIntExtra("flag", 0),
                    wifi.getIntent().getIntExtra("type", 0)));
        }
    }
}
