/*
 * Uploads the local file for one device image record and marks the record finished once the upload
 * succeeds. A record whose file is missing is marked finished without any upload.
 */
package com.rallador.rec.synch;

import com.rallador.rec.MApplication;
import com.rallador.rec.db.DeviceImageDao;
import com.rallador.rec.entity.DeviceImage;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;
import com.rallador.rec.utils.StringUtil;

import java.io.File;

public class ImageUploadTask {
    private DeviceImageDao deviceImageDao;

    private DeviceImage deviceImage = null;

    public ImageUploadTask(DeviceImage deviceImage) {
        this.deviceImage = deviceImage;
        deviceImageDao = new DeviceImageDao();
    }

    public void start() {
        if (deviceImage != null) {
            // The first image name wins; the second is used only when the first is empty, and a
            // record with neither name is left untouched.
            String image = deviceImage.getImageName();
            if (StringUtil.isEmpty(image)) {
                image = deviceImage.getImageName2();
                if (StringUtil.isEmpty(image)) {
                    return;
                }
            }

            File iconDir = MApplication.getInstance().getImgDir();
            File imageFile = new File(iconDir, image);
            if (!imageFile.exists()) {
                // With no file on disk there is nothing to upload, so the record is marked
                // finished at once.
                deviceImageDao.finishSynchUp(deviceImage.getId());
            } else {
                synchDeviceImage(iconDir.getAbsolutePath(), image, deviceImage.getId());
            }
        }
    }

    private void synchDeviceImage(final String imagePath, final String imageName, final int imageId) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                RecHttpApi.getInstance().uploadImage(imageName, imagePath, new HttpUtils.HttpCallback() {
                            @Override
                            public void onSuccess(String data) {
                                deviceImageDao.finishSynchUp(deviceImage.getId());
                            }
                        }
                );
            }
        };
        // The upload runs on the shared single image-upload thread. Only onSuccess is overridden,
        // so a failed upload leaves the record unfinished.
        ImageUploadThreadPool.getInstance().addTask(runnable);
    }
}
