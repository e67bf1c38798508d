/*
 * Tests a full device sync round trip under Robolectric. It seeds a cloud account with two devices
 * and logs in, then renames the lamp with a new photo and deletes the fan on the phone through
 * DeviceDao, DeviceImageDao and DeviceCache. It then runs DeviceSynchService from the intent the
 * login queued and polls until the cloud holds every change. The cloud then renames the lamp and
 * the local photo file is deleted, and a second login must bring the new name into the database
 * and cache and fetch the photo back into the image directory.
 */
package com.rallador.rec.ui;

import static com.rallador.rec.Flows.USER;
import static com.rallador.rec.Flows.cloud;
import static com.rallador.rec.Flows.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rallador.rec.AppReset;
import com.rallador.rec.DeviceCache;
import com.rallador.rec.Flows;
import com.rallador.rec.MApplication;
import com.rallador.rec.db.DeviceDao;
import com.rallador.rec.db.DeviceImageDao;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.DeviceImage;
import com.rallador.rec.host.NetworkLibStandIn;
import com.rallador.rec.service.DeviceSynchService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private static final String LAMP = "ACCF23000001";
    private static final String FAN = "ACCF23000002";
    private static final String IMAGE = "lamp_photo_1.png";

    @Rule
    public final AppReset reset = new AppReset();

    /**
     * Scans the cloud's device list for the entry whose macAddress equals mac and gives null when
     * none matches. The first wait uses that null to see that the fan's deletion reached the
     * cloud.
     */
    private static Map<String, Object> cloudDevice(String mac) {
        for (Map<String, Object> d : cloud().getDevices(USER)) {
            if (mac.equals(d.get("macAddress"))) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void changesReachTheCloudAndComeBackAtTheNextLogin() throws IOException {
        cloud().addAccount(USER, Flows.PASSWORD, "demo@example.com");
        cloud().addDevice(USER, "macAddress", LAMP, "deviceType", "D1", "deviceName", "Desk lamp", "type", "0");
        cloud().addDevice(USER, "macAddress", FAN, "deviceType", "D1", "deviceName", "Fan", "type", "0");
        Flows.logIn();
        // Robolectric records service starts instead of running them; this takes the start the
        // login requested, and its intent is reused to build the service below.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DeviceSynchService.class.getName(), start.getComponent().getClassName());

        // Renamed with a new photo, and the fan deleted, on this phone.
        byte[] photo = {1, 2, 3, 4, 5};
        // The photo is written under the same name the lamp and the DeviceImage row carry, so the
        // sync has bytes to upload, which are compared byte for byte later.
        Files.write(new File(MApplication.getInstance().getImgDir(), IMAGE).toPath(), photo);
        DeviceDao dao = new DeviceDao();
        Device lamp = DeviceCache.getInstance().getDevice(LAMP);
        lamp.setDeviceName("Reading lamp");
        lamp.setImageName(IMAGE);
        // Cache and database are both updated, since the test later reads the device from each and
        // expects them to agree.
        DeviceCache.getInstance().updateDevice(lamp);
        dao.updateDevice(lamp);
        DeviceImage image = new DeviceImage();
        image.setImageName(IMAGE);
        new DeviceImageDao().addImage(image);
        Device fan = DeviceCache.getInstance().getDevice(FAN);
        dao.markDeviceDelete(fan);
        DeviceCache.getInstance().removeDevice(fan);
        // Expects exactly two pending rows: the renamed lamp and the fan marked for deletion.
        assertEquals(2, dao.getUnsynchList().size());

        ServiceController<DeviceSynchService> service = Robolectric.buildService(DeviceSynchService.class, start);
        // The service is not started automatically, so it is created and sent one start command
        // here, with flags 0 and start id 1.
        service.create().startCommand(0, 1);
        // Sync work runs in the background, so this polls until all five effects hold at once
        // rather than asserting right after the start.
        idleUntil(() -> cloudDevice(FAN) == null && cloud().getImage(IMAGE) != null
                && "Reading lamp".equals(cloudDevice(LAMP).get("deviceName"))
                && dao.getUnsynchList().isEmpty() && new DeviceImageDao().getUnsynchList().isEmpty());
        service.destroy();
        assertEquals(IMAGE, cloudDevice(LAMP).get("imageName"));
        assertArrayEquals(photo, cloud().getImage(IMAGE));
        // Once the deletion is synced, the fan's local row is gone, not just flagged.
        assertNull(dao.getByMac(FAN));
        // The first message recorded under 37 must name the fan's MAC as macAddr.
        assertEquals(FAN, NetworkLibStandIn.get().received(37).get(0).getString("macAddr"));

        // Another phone renamed the lamp meanwhile; this phone lost its copy of the photo.
        cloud().addDevice(USER, "macAddress", LAMP, "deviceName", "Bedside lamp");
        new File(MApplication.getInstance().getImgDir(), IMAGE).delete();
        Flows.logIn();
        // Only the lamp remains valid locally, now carrying the cloud's name and the old image
        // name.
        List<Device> devices = dao.getValidList();
        assertEquals(1, devices.size());
        assertEquals("Bedside lamp", devices.get(0).getDeviceName());
        assertEquals(IMAGE, devices.get(0).getImageName());
        assertEquals("Bedside lamp", DeviceCache.getInstance().getDevice(LAMP).getDeviceName());
        File local = new File(MApplication.getInstance().getImgDir(), IMAGE);
        // The download is asynchronous, so this waits until the file holds all 5 bytes; a missing
        // file reports length 0, so the wait also covers the file not existing yet.
        idleUntil(() -> local.length() == photo.length);
        assertTrue(local.exists());
    }
}
