/*
 * Runs the settings screen, which shows the signed-in user's name and avatar, toggles push
 * notifications, changes the avatar, opens password change and deletes the account. The avatar is
 * a PNG in the app image directory named by the MD5 of the username; it is read at start-up and
 * after a permission grant, written after cropping and removed on account deletion. Changing it is
 * a chain: a storage permission check, a bottom popup with a dimming overlay, the gallery or
 * camera, a rotation fix, a crop screen, and finally onActivityResult saves the bitmap. Account
 * deletion passes through two dialogs and a server call before logging out.
 */
package com.rallador.rec.ui;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallador.rec.MApplication;
import com.rallador.rec.PageManager;
import com.rallador.rec.R;
import com.rallador.rec.custom.CommonPopupWindow;
import com.rallador.rec.custom.SwitchView;
import com.rallador.rec.custom.util.ImageRotateUtil;
import com.rallador.rec.db.PushRecordDao;
import com.rallador.rec.entity.PushRecord;
import com.rallador.rec.entity.ResultCode;
import com.rallador.rec.message.FCMUtils;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;
import com.rallador.rec.permission.PermissionManager;
import com.rallador.rec.sdk.widget.CircleImageView;
import com.rallador.rec.sdk.widget.MAlertDialog;
import com.rallador.rec.utils.AppUtil;
import com.rallador.rec.utils.BitmapUtil;
import com.rallador.rec.utils.PreferenceUtil;
import com.rallador.rec.utils.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class SettingActivity extends BaseActivity implements PopupWindow.OnDismissListener, EasyPermissions.PermissionCallbacks {
    /**
     * Request code for the storage permission request; permission results arrive through
     * onRequestPermissionsResult, separate from activity results, so sharing the value 100 with
     * REQUEST_CROPIMAGE does not mix them up.
     */
    private static final int PERMISSION_CODE_CAMERA = 100;

    /**
     * Overlay shown behind the photo popup; its visibility is driven by showAnim and hideAnim.
     */
    @BindView(R.id.rl_canvers)
    RelativeLayout rlCanvers;
    @BindView(R.id.accountImg)
    CircleImageView accountImg;
    @BindView(R.id.account)
    TextView tvAccount;
    @BindView(R.id.pushSwitch)
    SwitchView pushSwitch;
    @BindView(R.id.label_cancel_user)
    TextView cancelUser;
    @BindView(R.id.label_change_password)
    TextView btnChangePassword;
    @BindView(R.id.pushLayout)
    RelativeLayout pushLayout;
    @BindView(R.id.accountLayout)
    RelativeLayout accountLayout;

    private CommonPopupWindow takePicWindow;
    private Animation showAnim;
    private Animation hideAnim;
    private PreferenceUtil ps;
    /**
     * Passed to the crop screen; its result carries the cropped bitmap back to onActivityResult.
     */
    public final int REQUEST_CROPIMAGE = 100;
    private final int REQUEST_PICK_IMAGE = 1;
    private final int REQUEST_CAPTURE = 2;
    /**
     * Camera output target; it must survive activity recreation, which is why its name is saved in
     * onSaveInstanceState.
     */
    private File tempFile;
    private String tempFileName;
    private NotificationManager notificationManager;

    /**
     * The storage permissions checked before the photo popup opens; onPermissionsGranted compares
     * against this array's length of two.
     */
    private String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must follow super.onCreate, which is expected to set the layout through
        // setRootView, otherwise the annotated fields cannot be found.
        ButterKnife.bind(this);
        ps = new PreferenceUtil(this);
        initView();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_setting);
    }

    public void initView() {
        setTitleText(R.string.label_setting);
        tvAccount.setText(ps.getUsername());

        // Same name scheme as saveHeadIcon and removeHeadIcon, so the avatar written after
        // cropping is the one read here.
        String headerName = StringUtil.encodeMD5(ps.getUsername()) + ".png";
        accountImg = (CircleImageView) findViewById(R.id.accountImg);
        accountImg.setImageBitmap(BitmapUtil.getBitmapIcon(this, headerName, ""));


        // The switch mirrors the stored push flag, which onClick updates only when the network is
        // available.
        if (ps.getPushFlag()) {
            pushSwitch.setOpened(true);
        } else {
            pushSwitch.setOpened(false);
            pushSwitch.setOpened(false);
        }

        // The popup's two entries start the gallery or the camera; both results come back through
        // onActivityResult.
        takePicWindow = new CommonPopupWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_local:
                        openPhotoAlbum();
                        break;
                    case R.id.tv_takePic:
                        takePhoto();
                        break;
                }
            }
        });

        takePicWindow.setOnDismissListener(this);
        showAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_show_anim);
        hideAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_hide_anim);
        // The overlay stays visible for the whole fade-in.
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

        // The overlay stays visible during the fade-out and is removed only when it ends, so it
        // does not vanish before the animation plays.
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

    /**
     * Also bound through the annotation; ids not listed here never reach this method.
     */
    @OnClick({R.id.accountLayout, R.id.pushLayout, R.id.pushSwitch, R.id.label_cancel_user, R.id.label_change_password})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accountLayout:
                // From API 23 on, the popup only opens once storage permissions are held; below
                // that, permissions are granted at install and it opens at once.
                if (Build.VERSION.SDK_INT >= 23) {
                    checkCameraPermission();
                } else {
                    takePicWindow.showAtLocation((View) findViewById(R.id.rootLayout), Gravity.BOTTOM, 0, 0);
                    rlCanvers.setVisibility(View.VISIBLE);
                    rlCanvers.startAnimation(showAnim);
                }
                break;

            case R.id.pushLayout:
                // No break: clicking the row flips the switch and then falls through to the same
                // handling as a direct switch click.
                pushSwitch.setOpened(!pushSwitch.isOpened());
            case R.id.pushSwitch:
                // Offline, the switch is put back to the stored flag, so a toggle is undone and
                // nothing is saved.
                if (!AppUtil.isNetworkConnected(this)) {
                    showShortToast(getString(R.string.tip_enable_network));
                    pushSwitch.setOpened(ps.getPushFlag());
                    return;
                }

                // The stored flag follows the switch's new state, and the token call is made with
                // the opposite boolean for on and off.
                ps.setPushFlag(pushSwitch.isOpened());
                if (pushSwitch.isOpened()) {
                    FCMUtils.getInstance().setToken(ps.getUuid(), false);
                } else {
                    FCMUtils.getInstance().setToken(ps.getUuid(), true);
                }
                break;

            case R.id.label_cancel_user:
                confirmDeleteAccount();
                break;

            case R.id.label_change_password:
                PageManager.startChangePasswordAct(this);
                break;
        }
    }

    /**
     * First of two dialogs: confirming only leads on to the password prompt, not to deletion.
     */
    private void confirmDeleteAccount() {
        final MAlertDialog ad = new MAlertDialog(this);
        ad.setTitle(getString(R.string.tip_delete));
        ad.setPositiveButton(getString(R.string.label_ok), R.drawable.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                confirmPassword();
            }
        });

        ad.setNegativeButton(getString(R.string.label_cancel), R.drawable.dialog_cancle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });
    }

    private void confirmPassword() {
        final MAlertDialog ad = new MAlertDialog(this);
        ad.setTitle(getString(R.string.tip_input_password));
        ad.setEditPassword();
        ad.setPositiveButton(getString(R.string.label_ok), R.drawable.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                // The username comes from preferences and the typed password is trimmed of
                // surrounding spaces before being sent.
                deleteUser(ps.getUsername(), ad.getEdit().trim());
            }
        });

        ad.setNegativeButton(getString(R.string.label_cancel), R.drawable.dialog_cancle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });


    }

    /**
     * A progress dialog is shown until either callback dismisses it.
     */
    private void deleteUser(String username, String password) {
        showProgressDialog(R.string.label_request);
        RecHttpApi.getInstance().deleteUserInfo(username, password, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    // Dismissed before parsing, so a JSONException does not leave the dialog on
                    // screen.
                    dismissProgressDialog();
                    // An empty JSON reply is ignored with no message; only a parsed reply with
                    // success true deletes local data.
                    if (!StringUtil.isEmptyJson(data)) {
                        JSONObject jo = new JSONObject(data);
                        if (jo.optBoolean("success")) {
                            // Must run before the username is cleared, since the icon file name is
                            // derived from the current username.
                            removeHeadIcon();
                            ps.setUsername("");
                            ps.setPassword("");
                            logout();
                        } else {
                            // A failed reply's numeric code is mapped to a localized message by
                            // ResultCode.
                            int code = jo.optInt("code");
                            showShortToast(ResultCode.getErrorMsg(SettingActivity.this, code));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                // Any error is reported as a request timeout regardless of the message received.
                super.onError(msg);
                dismissProgressDialog();
                showShortToast(R.string.tip_request_timeout);
            }
        });
    }

    /**
     * Clears local session traces: the stored password, every shown notification and the unread
     * state of push records, then goes to the login screen.
     */
    private void logout() {
        ps.setPassword(null);
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        notificationManager.cancelAll();

        //标记所有未读消息
        PushRecordDao recordDao = new PushRecordDao();
        // Each unread record is marked read one by one; a null list is skipped.
        List<PushRecord> unReadRecord = recordDao.getUnReadPushList();
        if (unReadRecord != null) {
            for (PushRecord record : unReadRecord) {
                recordDao.markPushRecordRead(record.getId());
            }
        }
        PageManager.logoutLoginAct(this);
    }

    /**
     * Replaces any existing avatar file with a PNG of the bitmap; quality 100 is passed, though
     * the PNG format is lossless anyway. Returns the file name whether or not the write succeeded.
     */
    protected String saveHeadIcon(Bitmap headBitmap) {
        String imageName = StringUtil.encodeMD5(ps.getUsername()) + ".png";
        File iconDir = MApplication.getInstance().getImgDir();

        File imageFile = new File(iconDir, imageName);
        if (imageFile.exists()) {
            imageFile.delete();
        }
        FileOutputStream fos = null;
        try {
            // If the file cannot be opened, the exception is swallowed and nothing is written, but
            // the name is still returned.
            fos = new FileOutputStream(imageFile);
            headBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return imageName;
    }

    private void removeHeadIcon() {
        String imageName = StringUtil.encodeMD5(ps.getUsername()) + ".png";
        File iconDir = MApplication.getInstance().getImgDir();
        File imageFile = new File(iconDir, imageName);
        if (imageFile.exists()) {
            imageFile.delete();
        }
    }

    /**
     * The gallery picker is limited to image types from external storage; the picked uri returns
     * with REQUEST_PICK_IMAGE.
     */
    private void openPhotoAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    private void takePhoto() {
        // The millisecond timestamp gives each capture a fresh file name in the temp directory.
        tempFileName = System.currentTimeMillis() + ".png";
        tempFile = new File(MApplication.getInstance().getTempDir(), tempFileName);
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From API 24 a file uri passed to another app throws, so a content uri from the
        // FileProvider is used; the authority string must match the provider declared for the app.
        if (Build.VERSION.SDK_INT >= 24) {
            Uri photoUri = FileProvider.getUriForFile(this, "com.rallador.rec.provider", tempFile);
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        } else {
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        }
        startActivityForResult(takePhotoIntent, REQUEST_CAPTURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the pending capture file name so it can be rebuilt if the activity is recreated
        // while the camera app is in front.
        outState.putString("tempFileKey", tempFileName);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String fileName = savedInstanceState.getString("tempFileKey");
            // Rebuilds the file only if it is missing and a non-empty name was saved, so a live
            // reference is not replaced.
            if (tempFile == null && !StringUtil.isEmpty(fileName)) {
                tempFile = new File(MApplication.getInstance().getTempDir(), fileName);
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri;
        // The camera returns no data; the photo is found by checking that the prepared temp file
        // exists and is readable.
        if (requestCode == REQUEST_CAPTURE) {
            if ((tempFile != null) && tempFile.exists() && tempFile.canRead()) {
                uri = Uri.fromFile(tempFile);
                ImageRotateUtil.of().correctImage(this, uri);
                // The value 2 passed here is the crop type that the REQUEST_CROPIMAGE branch
                // checks before using the result.
                PageManager.startCropImageAct(this, uri, 2, REQUEST_CROPIMAGE);
            }
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            if (data != null) {
                uri = data.getData();
                // The rotation fix gets a file path resolved from the picked uri, which may be
                // null when the uri cannot be resolved.
                ImageRotateUtil.of().correctImage(this, getPath(uri));
                PageManager.startCropImageAct(this, uri, 2, REQUEST_CROPIMAGE);
            }
        } else if (requestCode == REQUEST_CROPIMAGE) {
            if (data != null) {
                // The bitmap is applied and saved only when the returned flag is 2 and an "obj"
                // bitmap is present.
                int cropType = data.getIntExtra("flag", 0);
                Bitmap bitmap = data.getParcelableExtra("obj");
                if (cropType == 2 && bitmap != null) {
                    accountImg.setImageBitmap(bitmap);
                    saveHeadIcon(bitmap);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resolves a media uri to a file path via the DATA column; returns null when there is no
     * cursor, no such column or no row.
     */
    private String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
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
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDismiss() {
        rlCanvers.startAnimation(hideAnim);
    }

    private void checkCameraPermission() {
        // When permissions are missing, the popup is not shown here; it opens later from
        // onPermissionsGranted.
        boolean result = PermissionManager.checkPermission(this, permissions);
        if (!result) {
            PermissionManager.requestPermission(this, getString(R.string.tip_permission), R.string.label_allow, R.string.label_not_allow, PERMISSION_CODE_CAMERA, permissions);
        } else {
            takePicWindow.showAtLocation((View) findViewById(R.id.rootLayout), Gravity.BOTTOM, 0, 0);
            rlCanvers.setVisibility(View.VISIBLE);
            rlCanvers.startAnimation(showAnim);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the results to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Proceeds only when both requested permissions arrive together; if just one of the two is
        // granted, the size is 1 and nothing opens.
        if (perms.size() == permissions.length) {
            String headerName = StringUtil.encodeMD5(ps.getUsername()) + ".png";
            accountImg.setImageBitmap(BitmapUtil.getBitmapIcon(this, headerName, ""));

            takePicWindow.showAtLocation((View) findViewById(R.id.rootLayout), Gravity.BOTTOM, 0, 0);
            rlCanvers.setVisibility(View.VISIBLE);
            rlCanvers.startAnimation(showAnim);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial leads to the dialog pointing to the app settings; an ordinary
        // denial leaves the screen unchanged.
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
