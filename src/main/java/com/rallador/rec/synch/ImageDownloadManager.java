/*
 * Makes sure each valid device's images exist in the app image directory. start reads the valid
 * device list and submits one job per device to this instance's single-thread executor. Each job
 * deletes a zero-length file for the first or second image name, then downloads whichever image is
 * missing. Only a finished download of the second image posts the device on the bus. Exceptions
 * inside a job are caught and printed, so later jobs still run.
 */
package com.rallador.rec.synch;

import com.rallador.rec.MApplication;
import com.rallador.rec.bus.BusProvider;
import com.rallador.rec.db.DeviceDao;
import com.rallador.rec.entity.Device;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;
import com.rallador.rec.utils.StringUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDownloadManager {

    private ExecutorService service = null;

    public ImageDownloadManager() {
        this.service = Executors.newSingleThreadExecutor();
    }

    public void start() {
        // A new DAO is made on each call, and the list is read on the calling thread; only the
        // file checks and downloads run on the executor.
        DeviceDao deviceDao = new DeviceDao();
        List<Device> deviceList = deviceDao.getValidList();
        for (Device device : deviceList) {
            if (device != null) {
                synchDeviceImage(device);
            }
        }
    }

    private void synchDeviceImage(Device device) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    File iconDir = MApplication.getInstance().getImgDir();

                    String imageName = device.getImageName();
                    if (!StringUtil.isEmpty(imageName)) {
                        File imageFile = new File(iconDir, imageName);
                        // A zero-length file counts as an earlier failed download; deleting it
                        // lets the exists check below start a new download.
                        if (imageFile.exists() && imageFile.length() == 0) {
                            imageFile.delete();
                        }

                        if (!imageFile.exists()) {
                            RecHttpApi.getInstance().downloadImage(imageName, iconDir.getAbsolutePath(), new HttpUtils.HttpCallback() {
                                        @Override
                                        public void onSuccess(String data) {
                                        }
                                    }
                            );
                        }

                        // The second image is only handled when the first name is non-empty,
                        // because this block sits inside that check.
                        if (!StringUtil.isEmpty(device.getImageName2())) {
                            String imageName2 = device.getImageName2();
                            if (!StringUtil.isEmpty(imageName2)) {
                                File imageFile2 = new File(iconDir, imageName2);
                                if (imageFile2.exists() && imageFile2.length() == 0) {
                                    imageFile2.delete();
                                }

                                if (!imageFile2.exists()) {
                                    RecHttpApi.getInstance().downloadImage(imageName2, iconDir.getAbsolutePath(), new HttpUtils.HttpCallback() {
                                                @Override
                                                public void onSuccess(String data) {
                                                    // Only this callback notifies listeners; the first
                                                    // image's callback does nothing.
                                                    BusProvider.getInstance().post(device);
                                                }
                                            }
                                    );
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        service.submit(runnable);
    }
}
