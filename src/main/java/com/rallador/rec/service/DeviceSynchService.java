/*
 * Background service that, once created, polls the local database every five seconds on two Timer
 * threads: one for devices not yet synchronized and one for device images not yet synchronized.
 * Each poll wraps every pending record in an upload task, queues it in the matching manager and
 * calls start. start runs the queued tasks and empties the queue. onDestroy nulls both managers
 * before cancelling the timers, so a tick that begins after that sees null and returns without
 * queuing anything.
 */
package com.rallador.rec.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rallador.rec.db.DeviceDao;
import com.rallador.rec.db.DeviceImageDao;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.DeviceImage;
import com.rallador.rec.synch.DeviceUploadManager;
import com.rallador.rec.synch.DeviceUploadTask;
import com.rallador.rec.synch.ImageUploadManager;
import com.rallador.rec.synch.ImageUploadTask;
import com.rallador.rec.utils.PreferenceUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceSynchService extends Service {
    private PreferenceUtil ps;

    private DeviceDao deviceDao;
    private DeviceImageDao deviceImageDao;

    private DeviceUploadManager mDeviceUploadManager;
    private ImageUploadManager mImageUploadManager;

    private Timer uploadDeviceTimer;
    private Timer uploadImageTimer;

    @Override
    public void onCreate() {
        ps = new PreferenceUtil(this);

        deviceDao = new DeviceDao();
        deviceImageDao = new DeviceImageDao();

        mDeviceUploadManager = new DeviceUploadManager();
        mImageUploadManager = new ImageUploadManager();

        // Both timers start here rather than in onStartCommand, so polling begins once per service
        // creation no matter how many start requests arrive.
        startUploadDeviceTimer();
        startUploadImageTimer();
    }

    private void startUploadDeviceTimer() {
        uploadDeviceTimer = new Timer();
        uploadDeviceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Reading the field once into a local keeps this tick working on one manager even
                // if onDestroy nulls the field mid-run.
                DeviceUploadManager manager = mDeviceUploadManager;
                if (manager == null) {
                    return;
                }
                if (deviceDao != null) {
                    List<Device> deviceList = deviceDao.getUnsynchList();
                    if (deviceList != null && deviceList.size() > 0) {
                        for (Device device : deviceList) {
                            DeviceUploadTask task = new DeviceUploadTask(device);
                            manager.addTask(task);
                        }
                    }
                }
                // start is called even when nothing new was queued; with an empty list it returns
                // at once.
                manager.start();
            }
        }, 0, 5 * 1000);
    }

    private void startUploadImageTimer() {
        uploadImageTimer = new Timer();
        uploadImageTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ImageUploadManager manager = mImageUploadManager;
                if (manager == null) {
                    return;
                }
                if (deviceImageDao != null) {
                    List<DeviceImage> imageList = deviceImageDao.getUnsynchList();
                    if (imageList != null && imageList.size() > 0) {
                        for (DeviceImage deviceImage : imageList) {
                            ImageUploadTask task = new ImageUploadTask(deviceImage);
                            manager.addTask(task);
                        }
                    }
                }
                manager.start();
            }
        }, 0, 5 * 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means a service killed by the system is not recreated, so polling stays
        // stopped until something starts the service again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDeviceUploadManager = null;
        mImageUploadManager = null;

        if (uploadDeviceTimer != null) {
            uploadDeviceTimer.cancel();
            uploadDeviceTimer = null;
        }

        if (uploadImageTimer != null) {
            uploadImageTimer.cancel();
            uploadImageTimer = null;
        }
    }
}
