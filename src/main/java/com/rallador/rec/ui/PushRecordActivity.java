/*
 * Shows the push records stored for one socket of a cached device, chosen by the "mac" and "index"
 * intent extras, with a switch that mirrors the device's push-open state for that socket. While
 * resumed, the activity registers with UIListenerMananger for push-flag, push-record and
 * device-data events, and it unregisters in onPause. Callbacks reach the UI through mHandler or
 * runOnUiThread. They end either in initPushStatus, which re-reads the cached device, or in
 * reloading the record list from PushRecordDao. Loading records also cancels their system
 * notifications and marks them read.
 */
package com.rallador.rec.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallador.rec.DeviceCache;
import com.rallador.rec.R;
import com.rallador.rec.adapter.PushRecordAdapter;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.custom.SwitchView;
import com.rallador.rec.db.PushRecordDao;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.PushRecord;
import com.rallador.rec.ui.listener.DeviceDataChangeUIListener;
import com.rallador.rec.ui.listener.PushFlagListener;
import com.rallador.rec.ui.listener.PushRecordChangeUIListener;
import com.rallador.rec.ui.listener.UIListenerMananger;
import com.rallador.rec.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送记录页面类
 */
public class PushRecordActivity extends BaseActivity implements View.OnClickListener, PushFlagListener, PushRecordChangeUIListener, DeviceDataChangeUIListener {

    public static final int EDIT_REQUEST = 0;
    /**
     * The values 1 to 3 are message codes handled by mHandler.
     */
    public static final int RESTORE_BTN_STATUS = 1;
    public static final int NOTIFY_PUSH_STATUS = 2;
    public static final int NOTIFY_UPDATE_DEVICE_INFO = 3;

    /**
     * Cap on kept records: notifyPushRecord deletes every record past index 99 through the DAO and
     * trims the list, so 130 records leave indices 0 to 99 and delete 30.
     */
    public static final int PUSH_COUNT = 100;

    private ListView lv_record;
    private PushRecordAdapter pushAdapter;
    private PushRecordDao recordDao;
    private List<PushRecord> recordList = null;
    private TextView deviceMacText;
    private SwitchView pushSwitch;
    private String mac;
    /**
     * Index into the device's push-open array; it is 0 when the "index" extra is absent.
     */
    private int socketIndex = 0;
    /**
     * Device looked up from DeviceCache, replaced on every initPushStatus call so the switch
     * reflects the latest cached state.
     */
    private Device item;

    private NotificationManager notificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        mac = getIntent().getStringExtra("mac");
        socketIndex = getIntent().getIntExtra("index", 0);
        recordDao = new PushRecordDao();
        // initView calls initPushStatus, so mac and socketIndex must already be read from the
        // intent at this point.
        initView();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_push_record_list);
    }

    public void initView() {
        setTitleText(R.string.label_pushlist);
        setBackgroundResource(android.R.color.white);
        setRightDrawable(R.drawable.icon_delete);
        lv_record = (ListView) findViewById(R.id.lv_record);
        deviceMacText = (TextView) findViewById(R.id.deviceMac);
        pushSwitch = (SwitchView) findViewById(R.id.pushSwitch);
        pushSwitch.setOnClickListener(this);
        initPushStatus(mac, socketIndex);
    }

    @Override
    public void onRightClick() {
        showConfirmDelete();
    }

    /**
     * Called from initView and from every handler message, so it is the single place where the
     * switch is synced to the cached device.
     */
    public void initPushStatus(String mac, int socketIndex) {
        this.mac = mac;
        this.socketIndex = socketIndex;
        if (StringUtil.isEmpty(mac)) {
            finish();
        }
        item = DeviceCache.getInstance().getDevice(mac);
        if (item == null) {
            finish();
            return;
        }

        if (item != null) {
            deviceMacText.setText(item.getMacAddr());
            // The push-open array is indexed by socketIndex, so an index past its length throws
            // here.
            if (item.getPushOpenState()[socketIndex]) {
                pushSwitch.setOpened(true);
            } else {
                pushSwitch.setOpened(false);
            }
            // Still null on the first call from onCreate, because the adapter is created in
            // onResume.
            if (pushAdapter != null) {
                pushAdapter.notifyRecordList(recordList);
            }
        }
    }

    /**
     * 全选或取消全选
     *
     * @param isSelected
     */
    private void selectAll(boolean isSelected) {
        // Works on the adapter's current list rather than recordList, setting every row's checkbox
        // flag before one redraw.
        List<PushRecord> list = pushAdapter.getRecordList();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                PushRecord item = list.get(i);
                item.setCheckBoxChecked(isSelected);
            }
        }
        pushAdapter.notifyDataSetChanged();
    }

    /**
     * 显示删除确认框
     */
    private void showConfirmDelete() {
        // The confirm listener passes the current Device to the DAO's delete and then gives the
        // adapter a null list; no cancel action is set.
        showSelectDialog(R.string.tip_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordDao.deletePushRecord(item);
                pushAdapter.notifyRecordList(null);
            }
        }, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are active only between onResume and onPause, so events that arrive while the
        // page is hidden are not delivered here.
        UIListenerMananger.getInstance().registerPushListener(this);
        UIListenerMananger.getInstance().registerPushRecordChangeListener(this);
        UIListenerMananger.getInstance().registerDeviceDataChangeListener(this);

        // Reloaded on every resume; a null result from the DAO is treated as an empty list.
        recordList = recordDao.getPushList(item.getMacAddr(), socketIndex);

        if (recordList == null) {
            recordList = new ArrayList<>();
        }
        // Each unread record has its notification cancelled by push id and is marked read, so
        // opening the page clears them.
        if (recordList.size() != 0) {
            List<PushRecord> unReadRecord = recordDao.getUnReadPushList(item.getMacAddr(), socketIndex);
            if (unReadRecord != null) {
                for (PushRecord record : unReadRecord) {
                    notificationManager.cancel(record.getPushId());
                    recordDao.markPushRecordRead(record.getId());
                }
            }
        }
        // The adapter is created once, on the first resume; later resumes only hand it the new
        // list.
        if (pushAdapter == null) {
            pushAdapter = new PushRecordAdapter(this, recordList);
            lv_record.setAdapter(pushAdapter);
        } else {
            pushAdapter.notifyRecordList(recordList);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UIListenerMananger.getInstance().unRegisterPushListener(this);
        UIListenerMananger.getInstance().unRegisterPushRecordChangeListener(this);
        UIListenerMananger.getInstance().unRegisterDeviceDataChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pushSwitch:
                // The flag is the inverse of the current state: open sends 0, closed sends 1.
                int flag = item.getPushOpenState()[socketIndex] ? 0 : 1;
                NetLibApi.getInstance().setPushFlag(item, socketIndex, flag);
                // The switch is flipped before the device replies. After 3 s, RESTORE_BTN_STATUS
                // re-reads the cache, so the switch reverts if the state never changed.
                pushSwitch.setOpened(!item.getPushOpenState()[socketIndex]);
                if (mHandler != null) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(RESTORE_BTN_STATUS, item), 3000);
                }
                break;
        }
    }

    @Override
    public void notifyDeviceData(String deviceMAC, int command) {
        // Commands that report a change of the device's notify settings
        if (command == 11 || command == 7 || command == 8 || command == 9) {
            // mHandler is created on the activity's thread, so initPushStatus runs there rather
            // than on the caller's thread.
            mHandler.sendEmptyMessage(NOTIFY_UPDATE_DEVICE_INFO);
        }
    }

    /**
     * All three messages refresh through initPushStatus; only NOTIFY_PUSH_STATUS also drops a
     * pending RESTORE_BTN_STATUS, since the real state has arrived.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NOTIFY_PUSH_STATUS:
                    mHandler.removeMessages(RESTORE_BTN_STATUS);
                    initPushStatus(mac, socketIndex);
                    break;

                case NOTIFY_UPDATE_DEVICE_INFO:
                    initPushStatus(mac, socketIndex);
                    break;

                case RESTORE_BTN_STATUS:
                    initPushStatus(mac, socketIndex);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setPush(String mac) {
        // Only the MAC is compared, so a push-flag change on any socket of this device triggers a
        // refresh.
        if (mac.equals(item.getMacAddr())) {
            mHandler.sendEmptyMessage(NOTIFY_PUSH_STATUS);
        }
    }

    @Override
    public void notifyPushRecord(final String lastMac, final int lastSocketIndex) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Records for another device or socket are ignored.
                if (mac.equals(lastMac) && lastSocketIndex == socketIndex) {
                    recordList = recordDao.getPushList(mac, socketIndex);
                    if (recordList == null) {
                        recordList = new ArrayList<>();
                    }
                    if (recordList.size() != 0) {
                        List<PushRecord> unReadRecord = recordDao.getUnReadPushList(mac, socketIndex);
                        if (unReadRecord != null) {
                            for (PushRecord record : unReadRecord) {
                                notificationManager.cancel(record.getPushId());
                                recordDao.markPushRecordRead(record.getId());
                            }
                        }
                    }

                    // Assuming the list is ordered as wanted, for example 105 records deletes
                    // indices 100 to 104 and keeps the first 100.
                    if (recordList.size() > PUSH_COUNT) {
                        for (int i = PUSH_COUNT; i < recordList.size(); i++) {
                            PushRecord item = recordList.get(i);
                            recordDao.deletePushRecord(item.getId());
                        }
                        // The sublist is copied because subList returns a view backed by the
                        // original list.
                        recordList = new ArrayList<>(recordList.subList(0, PUSH_COUNT));
                    }

                    pushAdapter.notifyRecordList(recordList);

                }
            }
        });
    }

}
