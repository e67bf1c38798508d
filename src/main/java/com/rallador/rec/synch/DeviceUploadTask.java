/*
 * Sends one locally changed device record to the server according to its operation type. Types 1
 * and 2 send the full record through editDevice, type 3 sends deleteDevice by MAC address, and any
 * other value does nothing. Each request runs on the shared single upload thread. A success reply
 * marks the record synchronized in the database.
 */
package com.rallador.rec.synch;

import android.util.Log;
import android.widget.Toast;

import com.rallador.rec.MApplication;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.db.DeviceDao;
import com.rallador.rec.entity.Device;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;
import com.rallador.rec.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUploadTask {
    private DeviceDao deviceDao;
    private Device device = null;

    /**
     * The device is kept by reference; its fields are read when the runnable runs on the upload
     * thread, not when the task is built.
     */
    public DeviceUploadTask(Device device) {
        this.device = device;
        this.deviceDao = new DeviceDao();
    }

    public void start() {
        switch (device.getOperationType()) {
            case 1:
                synchEditDevice(device, device.getOperationType());
                break;
            case 2:
                synchEditDevice(device, device.getOperationType());
                break;
            case 3:
                synchDeleteDevice(device);
                break;
        }
    }

    /**
     * operationType is passed separately so the callback can still tell type 1 from type 2 after
     * the request finishes.
     */
    private void synchEditDevice(Device device, int operationType) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                RecHttpApi.getInstance().editDevice(
                        device.getMacAddr(), device.getDeviceType(),
                        device.getChildType(), device.getCompanyCode(), device.getAuthCode(),
                        device.getLongtitude(), device.getLatitude(), device.getGlobalName(),
                        device.getDeviceName(), device.getDeviceName2(), device.getImageName(),
                        device.getImageName2(), device.getOrderNumber(), 0, new HttpUtils.HttpCallback() {
                            @Override
                            public void onSuccess(String data) {
                                try {
                                    Log.d("DeviceUploadTask", "json:" + data);
                                    // An empty reply, or one whose success flag is missing or
                                    // false, is only logged; synchUpSuccess is not called and no
                                    // toast appears.
                                    if (!StringUtil.isEmptyJson(data)) {
                                        JSONObject json = new JSONObject(data);
                                        if (json.optBoolean("success")) {
                                            if (device != null) {
                                                Toast.makeText(MApplication.getInstance().getApplicationContext(), device.getMacAddr() + "上传成功", Toast.LENGTH_LONG).show();
                                                deviceDao.synchUpSuccess(device);

                                                // Marking the record comes first, so the record is
                                                // already synchronized before the lock command is
                                                // sent.
                                                if(operationType == 1) {
                                                    // 添加成功后发送一键上锁指令
                                                    NetLibApi.getInstance().lockDevice(device);
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A malformed JSON body is caught and logged, and the record
                                    // stays unmarked.
                                    e.printStackTrace();
                                    Log.d("DeviceUploadTask", "error:" + e.toString());
                                }
                            }

                            @Override
                            public void onError(String error) {
                                Log.d("DeviceUploadTask", "on error:" + error);
                                // Unlike deletes, edit failures reach the user as a toast that
                                // includes the server's error text.
                                Toast.makeText(MApplication.getInstance().getApplicationContext(), device.getMacAddr() + "上传失败：" + error, Toast.LENGTH_LONG).show();
                                super.onError(error);
                            }
                        });
            }
        };
        // Submitted to the single-thread pool, so device requests run one after another in
        // submission order, off the caller's timer thread.
        DeviceUploadThreadPool.getInstance().addTask(runnable);
    }

    private void synchDeleteDevice(Device device) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Delete overrides only onSuccess and shows no toast; only a reply with a true
                // success flag marks the record.
                RecHttpApi.getInstance().deleteDevice(device.getMacAddr(), 0, new HttpUtils.HttpCallback() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                if (!StringUtil.isEmptyJson(data)) {
                                    JSONObject json = new JSONObject(data);
                                    if (json.optBoolean("success")) {
                                        if (device != null) {
                                            deviceDao.synchUpSuccess(device);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                );
            }
        };
        DeviceUploadThreadPool.getInstance().addTask(runnable);
    }
}
