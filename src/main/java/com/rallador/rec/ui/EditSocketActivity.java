/*
 * Lets the user rename one of a device's two outputs and choose its icon, for a Device passed in
 * the intent extra "obj" and the output index in "index". The twelve built-in icons sit in a grid.
 * A custom picture comes from the photo album or the camera, has its rotation corrected, and then
 * goes through a crop screen that returns a bitmap. On save, the chosen icon is written as a PNG
 * into the image directory if that file is not there yet, and a custom name is recorded through
 * the image DAO. The device is then updated in the cache and the database and posted on the bus
 * before the screen closes. While the screen is resumed it listens for device data changes and
 * refreshes the firmware and IP label through a main-thread handler.
 */
package com.rallador.rec.ui;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallador.rec.DeviceCache;
import com.rallador.rec.MApplication;
import com.rallador.rec.PageManager;
import com.rallador.rec.R;
import com.rallador.rec.adapter.EditImageAdapter;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.bus.BusProvider;
import com.rallador.rec.custom.CommonPopupWindow;
import com.rallador.rec.custom.MaterialEditText;
import com.rallador.rec.custom.util.ImageRotateUtil;
import com.rallador.rec.db.DeviceDao;
import com.rallador.rec.db.DeviceImageDao;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.DeviceImage;
import com.rallador.rec.permission.PermissionManager;
import com.rallador.rec.ui.listener.DeviceDataChangeUIListener;
import com.rallador.rec.ui.listener.UIListenerMananger;
import com.rallador.rec.utils.BitmapUtil;
import com.rallador.rec.utils.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class EditSocketActivity extends BaseActivity implements PopupWindow.OnDismissListener, AdapterView.OnItemClickListener, DeviceDataChangeUIListener, EasyPermissions.PermissionCallbacks {
    /**
     * Request code for the crop screen; it is passed to PageManager, and the crop result is
     * matched against it in onActivityResult.
     */
    public final int REQUEST_CROPIMAGE = 0x65;
    private final int REQUEST_PICK_IMAGE = 0x01;
    private final int REQUEST_CAPTURE = 0x02;
    private final int REQUEST_PICTURE_CUT = 0x03;
    /**
     * Handler message that makes the firmware/IP label be redrawn from the latest item.
     */
    private final int MSG_SET_FIRMWARE_INFO = 0x04;

    @BindView(R.id.deviceName)
    MaterialEditText editDeviceName;
    @BindView(R.id.rl_canvers)
    RelativeLayout rlCanvers;
    @BindView(R.id.checkedImg)
    ImageView checkedImage;
    @BindView(R.id.customImg)
    ImageView customImage;
    @BindView(R.id.gridview)
    GridView gridView;
    @BindView(R.id.label_firmware)
    TextView firmwareLabel;

    protected List<Bitmap> imageList;
    protected EditImageAdapter adapter;
    private CommonPopupWindow takePicWindow;
    private Animation showAnim;
    private Animation hideAnim;
    /**
     * Bitmap that saveImage writes to disk: a built-in icon taken from imageList, or the cropped
     * bitmap returned by the crop screen.
     */
    private Bitmap selectedBitmap;
    private DeviceDao deviceDao;
    private DeviceImageDao imageDao;
    private Device item;
    /**
     * Timestamp name of the last camera capture file; it is saved in the instance state so
     * tempFile can be rebuilt if the activity is recreated while the camera is open.
     */
    private String tempFileName;
    private File tempFile;
    /**
     * Icon file name for the edited output: "N.png" (five or six characters) for built-in icon N,
     * or a longer timestamp-based name for a custom picture.
     */
    private String imageName;
    private int pinIndex; //0是第一路 1是第二路
    /**
     * Request code for the storage permission request, even though the name mentions the camera;
     * the array below holds the permissions actually requested.
     */
    private static final int PERMISSION_CODE_CAMERA = 0x64;
    private String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // handleParam must run before initView, because initView and the status queries below read
        // item and pinIndex.
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        deviceDao = new DeviceDao();
        imageDao = new DeviceImageDao();
        handleParam();
        initView();
        NetLibApi.getInstance().queryDeviceIp(item);
        NetLibApi.getInstance().getDeviceStatus(item, pinIndex);

    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_edit_device);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UIListenerMananger.getInstance().registerDeviceDataChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UIListenerMananger.getInstance().unRegisterDeviceDataChangeListener(this);
    }

    private void handleParam() {
        // pinIndex falls back to 0, the first output, when the intent carries no "index".
        item = getIntent().getParcelableExtra("obj");
        pinIndex = getIntent().getIntExtra("index", 0);
        if (item == null) {
            finish();
        }
    }

    public void initView() {
        NetLibApi.getInstance().queryDeviceIp(item);
        NetLibApi.getInstance().getDeviceInfo(item);

        setTitleText(R.string.label_edit);
        setRightText(R.string.label_save);
        setFirmwareInfo(item);
        // Index 0 edits the first output's name and index 1 the second; any other value leaves the
        // field empty.
        if (pinIndex == 0) {
            editDeviceName.setText(item.getDeviceName());
        } else if (pinIndex == 1) {
            editDeviceName.setText(item.getDeviceName2());
        }
        Editable editable = editDeviceName.getText();
        // Places the cursor after the existing name so the user can keep typing at the end.
        Selection.setSelection(editable, editable.length());
        initImageList();
        // Popup with two choices: album or camera; each starts an activity whose result arrives in
        // onActivityResult.
        takePicWindow = new CommonPopupWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_local: {
                        openPhotoAlbum();
                    }
                    break;
                    case R.id.tv_takePic: {
                        takePhoto();
                    }
                    break;
                }
            }
        });
        takePicWindow.setOnDismissListener(this);
        showAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_show_anim);
        hideAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_hide_anim);
        // showAnim keeps the dim overlay visible from start to end, while hideAnim removes it
        // (GONE) only once its fade has finished.
        showAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rlCanvers.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rlCanvers.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rlCanvers.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rlCanvers.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onRightClick() {
        saveDeviceInformation();
    }

    @Override
    public void onDismiss() {
        // Closing the popup by any means fades the overlay out.
        rlCanvers.startAnimation(hideAnim);
    }


    /**
     * Made with the no-argument constructor, the handler runs on the looper of the thread that
     * builds the activity, so setFirmwareInfo touches the label on the UI thread even when
     * notifyDeviceData is called from elsewhere.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_SET_FIRMWARE_INFO: {
                    setFirmwareInfo(item);
                }
                break;
            }
        }
    };

    private void setFirmwareInfo(Device device) {
        String firmware = this.getString(R.string.label_firmware);
        String info = "";
        // The label is built from up to two parts: the firmware label plus the version, then two
        // spaces, the IP label and the IP. For version "1.2" and no IP it becomes the firmware
        // label + " 1.2". If neither is known the label ends up blank.
        if (!StringUtil.isEmpty(device.getCurrentVersion())) {
            info = info + firmware + " " + device.getCurrentVersion();
        }
        // Both branches need UDP to be online, so the IP is shown whenever UDP is online and an IP
        // is known, whatever the TCP state.
        if (device.isTcpOnline() && device.isUdpOnline()) {
            if (!StringUtil.isEmpty(device.getIp())) {
                info = info + "  " + getResources().getString(R.string.label_ip) + device.getIp();
            }
        } else if (device.isUdpOnline()) {
            if (!StringUtil.isEmpty(device.getIp())) {
                info = info + "  " + getResources().getString(R.string.label_ip) + device.getIp();
            }
        }

        firmwareLabel.setText(info);
    }

    private void initImageList() {
        // The list order sets the rules: grid position i shows icon_i, and saveImage stores it as
        // "i.png".
        imageList = new ArrayList<>();
        imageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_0));
        imageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_1));
        imageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_2));
        imageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_3));
        imageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_4));
        imageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_5));
        imageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_6));
        imageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_7));
        imageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_8));
        imageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_9));
        imageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_10));
        imageList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_11));

        adapter = new EditImageAdapter(this, imageList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        if (pinIndex == 0) {
            imageName = item.getImageName();
        } else if (pinIndex == 1) {
            imageName = item.getImageName2();
        }
        checkedImage.setImageBitmap(BitmapUtil.getBitmapIcon(this, imageName, item.getDeviceType()));
        // Only built-in names ("0.png" up to "11.png", at most six characters) preselect a grid
        // cell. For example "11.png" splits on "." into "11", which selects position 11. Longer
        // custom names leave no cell selected.
        if (!StringUtil.isEmpty(imageName) && imageName.length() <= 6) {
            int selection = Integer.parseInt(imageName.split("[.]")[0]);
            adapter.setSelection(selection);
        }
    }

    @OnClick({R.id.customImg})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customImg: {
                // From Android 6.0 on, storage permissions are checked at run time before the
                // picker popup opens; on older versions the popup opens at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkCameraPermission();
                } else {
                    takePicWindow.showAtLocation((View) findViewById(R.id.mainLayout), Gravity.BOTTOM, 0, 0);
                    rlCanvers.setVisibility(View.VISIBLE);
                    rlCanvers.startAnimation(showAnim);
                }
            }
            break;
        }
    }

    private void saveDeviceInformation() {
        String name = editDeviceName.getText().toString().trim();
        // A blank name (after trimming) only shows a toast and keeps the screen open.
        if (StringUtil.isEmpty(name)) {
            showShortToast(R.string.tip_device_name_null);
        } else {
            // saveImage runs first because it sets imageName from the grid selection and writes
            // the icon file.
            saveImage();
            // The name and icon changes are applied only inside this branch, so they are skipped
            // when imageName is still null.
            if (imageName != null) {
                if (pinIndex == 0) {
                    // A new image record is added only for a custom picture (name longer than six
                    // characters) that differs from the stored one; built-in icons are never
                    // recorded.
                    if (!imageName.equals(item.getImageName()) && imageName.length() > 6) {
                        DeviceImage iq = new DeviceImage();
                        iq.setImageName(imageName);
                        imageDao.addImage(iq);
                    }
                    item.setImageName(imageName);
                    item.setDeviceName(name);
                } else if (pinIndex == 1) {
                    if (!imageName.equals(item.getImageName2()) && imageName.length() > 6) {
                        DeviceImage iq = new DeviceImage();
                        iq.setImageName2(imageName);
                        imageDao.addImage2(iq);
                    }
                    item.setImageName2(imageName);
                    item.setDeviceName2(name);
                }
            }
            // The device goes to the in-memory cache, then to the database, and is then posted on
            // the bus so other screens pick up the change before this one closes.
            DeviceCache.getInstance().updateDevice(item);
            deviceDao.updateDevice(item);
            BusProvider.getInstance().post(item);
            this.finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 to 11 match icon_0 to icon_11 in imageList. The adapter selection set here
        // is what saveImage later reads to choose the file name.
        adapter.setSelection(position);
        switch (position) {
            case 0: {
                checkedImage.setImageResource(R.drawable.icon_0);
            }
            break;
            case 1: {
                checkedImage.setImageResource(R.drawable.icon_1);
            }
            break;
            case 2: {
                checkedImage.setImageResource(R.drawable.icon_2);
            }
            break;
            case 3: {
                checkedImage.setImageResource(R.drawable.icon_3);
            }
            break;
            case 4: {
                checkedImage.setImageResource(R.drawable.icon_4);
            }
            break;
            case 5: {
                checkedImage.setImageResource(R.drawable.icon_5);
            }
            break;
            case 6: {
                checkedImage.setImageResource(R.drawable.icon_6);
            }
            break;
            case 7: {
                checkedImage.setImageResource(R.drawable.icon_7);
            }
            break;
            case 8: {
                checkedImage.setImageResource(R.drawable.icon_8);
            }
            break;
            case 9: {
                checkedImage.setImageResource(R.drawable.icon_9);
            }
            break;
            case 10: {
                checkedImage.setImageResource(R.drawable.icon_10);
            }
            break;
            case 11: {
                checkedImage.setImageResource(R.drawable.icon_11);
            }
            break;

        }
    }

    private void openPhotoAlbum() {
        // Opens the gallery picker for images; the chosen Uri comes back under REQUEST_PICK_IMAGE.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    private void takePhoto() {
        // The capture file is named after the current time in milliseconds, which gives a name
        // longer than six characters and so marks it as a custom icon when saved.
        tempFileName = System.currentTimeMillis() + ".png";
        tempFile = new File(MApplication.getInstance().getTempDir(), tempFileName);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        } else {
            Uri photoUri = FileProvider.getUriForFile(this, "com.rallador.rec.provider", tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        }
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("tempFileKey", tempFileName);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // tempFile is rebuilt only when it is not already set and a saved name exists, so the
        // capture result can still find the photo after the activity is recreated.
        if (savedInstanceState != null) {
            String tempfileName = savedInstanceState.getString("tempFileKey");
            if (tempFile == null && !StringUtil.isEmpty(tempfileName)) {
                tempFile = new File(MApplication.getInstance().getTempDir(), tempfileName);
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void saveImage() {
        File iconDir = MApplication.getInstance().getImgDir();
        int selectedPosition = adapter.getSelection();
        // A grid selection from 0 to 11 overrides imageName and the bitmap. After a crop the
        // selection is -1, so the cropped bitmap and its name set in onActivityResult are kept.
        if (selectedPosition != -1 && selectedPosition < 12) {
            imageName = selectedPosition + ".png";
            selectedBitmap = imageList.get(selectedPosition);
        }
        if (!StringUtil.isEmpty(imageName)) {
            File imageFile = new File(iconDir, imageName);
            // An existing file is never overwritten, so a built-in icon is written only once and a
            // reused name keeps its first content.
            if (!imageFile.exists()) {
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(imageFile);
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    selectedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } catch (FileNotFoundException e) {
                    // the icon is simply not written if the file cannot be created
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. The capture branch continues only if the photo file exists
        // and is readable, which is false when the camera was cancelled before writing.
        if (requestCode == REQUEST_CAPTURE) {
            if (tempFile != null && tempFile.exists() && tempFile.canRead()) {
                Uri uri = Uri.fromFile(tempFile);
                // Rotation is corrected in the file itself before cropping, so the crop screen
                // sees the picture the right way up.
                ImageRotateUtil.of().correctImage(this, uri);
                PageManager.startCropImageAct(this, uri, 0x01, REQUEST_CROPIMAGE);
            }
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            if (data != null) {
                Uri uri = data.getData();
                // The rotation helper is given the file path behind the gallery Uri, while the
                // crop screen still gets the Uri itself.
                ImageRotateUtil.of().correctImage(this, getPath(uri));
                PageManager.startCropImageAct(this, uri, 0x01, REQUEST_CROPIMAGE);
            }
        } else if (requestCode == REQUEST_CROPIMAGE) {
            if (data != null) {
                int cropType = data.getIntExtra("flag", 0x00);
                Bitmap bitmap = data.getParcelableExtra("bitmap");
                // Only crop type 0x01 with a bitmap is accepted, which matches the 0x01 passed to
                // startCropImageAct above.
                if (cropType == 0x01 && bitmap != null) {
                    // Clearing the grid selection stops saveImage from replacing this custom
                    // picture with a built-in icon.
                    adapter.setSelection(-1);
                    // tempFile holds the name of the latest capture, if any capture ran in this
                    // session; otherwise a new timestamp name is made.
                    if (tempFile != null) {
                        imageName = tempFile.getName();
                    } else {
                        imageName = System.currentTimeMillis() + ".png";
                    }
                    selectedBitmap = bitmap;
                    checkedImage.setImageBitmap(bitmap);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // Looks up the MediaStore DATA column for the Uri. It returns null when there is no
        // cursor, the column is missing or the result is empty.
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index < 0 || !cursor.moveToFirst()) {
            return null;
        }
        return cursor.getString(column_index);
    }

    @Override
    public void notifyDeviceData(String mac, int apiID) {
        // Only changes for this device's MAC address count, and of those only API ids 28 and 11
        // trigger a refresh.
        if (item.getMacAddr().equals(mac)) {
            if (apiID == 28 || apiID == 11) {
                // The cached device replaces item, so a later save starts from the latest cached
                // state.
                item = DeviceCache.getInstance().getDevice(item.getMacAddr());
                mHandler.sendEmptyMessage(MSG_SET_FIRMWARE_INFO);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void checkCameraPermission() {
        // Checks the read and write external storage permissions held in the permissions field.
        // The popup opens only when both are already granted; otherwise a rationale request is
        // shown and its outcome comes through the EasyPermissions callbacks below.
        boolean result = PermissionManager.checkPermission(this, permissions);
        if (!result) {
            PermissionManager.requestPermission(this, getString(R.string.tip_permission),
                    R.string.label_allow, R.string.label_not_allow, PERMISSION_CODE_CAMERA, permissions);
        } else {
            takePicWindow.showAtLocation((View) findViewById(R.id.mainLayout), Gravity.BOTTOM, 0, 0);
            rlCanvers.setVisibility(View.VISIBLE);
            rlCanvers.startAnimation(showAnim);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted and/or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The popup opens only when this callback reports as many granted permissions as were
        // requested (two), so a partial grant does nothing.
        if (perms.size() == permissions.length) {
            takePicWindow.showAtLocation((View) findViewById(R.id.mainLayout), Gravity.BOTTOM, 0, 0);
            rlCanvers.setVisibility(View.VISIBLE);
            rlCanvers.startAnimation(showAnim);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial leads to the system settings dialog; an ordinary denial leaves
        // the screen as it is.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.tip_permission_title)
                    .setRationale(R.string.tip_permission)
                    .setPositiveButton(R.string.label_go_setting)
                    .setNegativeButton(R.string.label_cancel)
                    .build()
                    .show();
        }
    }
}
