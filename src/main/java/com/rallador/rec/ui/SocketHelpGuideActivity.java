/*
 * Shows an animated help page for adding a socket device and, when the user taps next, opens the
 * Wi-Fi setup page only once location services are on and, on API 23 or later, the location
 * permissions are granted. The intent extras "flag" and "type" are read into classification and
 * searchMode before the view is set up. classification picks the guide page that back returns to,
 * and searchMode hides steps three and four when it is 0 and is passed on unchanged. Permission
 * results go through EasyPermissions, which calls back onPermissionsGranted or
 * onPermissionsDenied. The two animations run between onResume and onPause.
 */
package com.rallador.rec.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallador.rec.PageManager;
import com.rallador.rec.R;
import com.rallador.rec.permission.PermissionManager;
import com.rallador.rec.sdk.widget.MAlertDialog;
import com.rallador.rec.utils.LocationServiceUtils;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class SocketHelpGuideActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks{

    @BindView(R.id.socketAnimation)
    ImageView socketAnimation;
    @BindView(R.id.longpressAnimation)
    ImageView longpressAnimation;
    @BindView(R.id.stepThreeLayout)
    RelativeLayout stepThreeLayout;
    @BindView(R.id.stepFourLayout)
    RelativeLayout stepFourLayout;

    @BindView(R.id.next)
    Button next;


    /**
     * Taken from the "flag" extra, 1 when absent; it is read only by onLeftClick to pick the guide
     * page to return to.
     */
    private int classification;

    /**
     * Request code handed to PermissionManager for the location request; the grant and deny
     * callbacks here do not branch on it.
     */
    private static final int PERMISSION_CODE_LOCATION = 100;
    /**
     * Both location permissions are requested together; onPermissionsGranted compares the granted
     * count with this array's length of 2.
     */
    private String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };
    /**
     * Taken from the "type" extra, 0 when absent; 0 hides steps three and four, and the value is
     * forwarded to the Wi-Fi setup page.
     */
    private int searchMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // handleParam must run before initView, because initView reads searchMode to decide
        // whether the extra steps are shown.
        handleParam();
        initView();
    }

    private void initView() {
        setTitleText(R.string.label_add_device);

        // Both resources must be animation drawables, since onResume and onPause cast
        // getDrawable() to AnimationDrawable and would throw ClassCastException otherwise.
        socketAnimation.setImageResource(R.drawable.icon_help_socket_animation);
        longpressAnimation.setImageResource(R.drawable.icon_help_socket_animation_press);

        // Example: an intent with no "type" extra gives searchMode 0, so both layouts are hidden;
        // "type" 1 leaves them visible.
        if(searchMode == 0) {
            stepThreeLayout.setVisibility(View.GONE);
            stepFourLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refreshes both values so the back action and the next tap use the new intent's extras.
        classification = intent.getIntExtra("flag", 1);
        searchMode = intent.getIntExtra("type", 0);

    }

    private void handleParam() {
        classification = getIntent().getIntExtra("flag", 1);
        searchMode = getIntent().getIntExtra("type", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starting here and stopping in onPause keeps both animations running only while the page
        // is in the foreground.
        AnimationDrawable wifiAnimation = (AnimationDrawable) socketAnimation.getDrawable();
        wifiAnimation.start();
        AnimationDrawable pressAnimation = (AnimationDrawable) longpressAnimation.getDrawable();
        pressAnimation.start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        AnimationDrawable wifiAnimation = (AnimationDrawable) socketAnimation.getDrawable();
        wifiAnimation.stop();
        AnimationDrawable pressAnimation = (AnimationDrawable) longpressAnimation.getDrawable();
        pressAnimation.stop();
    }

    @Override
    public void onLeftClick() {
        // Replaces the base back action without calling super, opening the common guide with the
        // stored classification.
        PageManager.startCommonGuideAct(this, classification);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_help_socket);
    }

    @OnClick(R.id.next)
    void onNextClick(){
        // Every tap on next goes through the location service check first, and that check decides
        // whether permissions are requested.
        queryLocationService();
    }

    /**
     * 检查位置权限
     */
    private void checkLocationPermission() {
        boolean result = PermissionManager.checkPermission(SocketHelpGuideActivity.this, permissions);
        if ( !result) {
            // When permissions are missing, a request with a rationale and allow/deny labels is
            // made, and its result comes back through onRequestPermissionsResult.
            PermissionManager.requestPermission(SocketHelpGuideActivity.this, getString(R.string.tip_permission_network),
                    R.string.label_allow, R.string.label_not_allow, PERMISSION_CODE_LOCATION, permissions);
        } else {
            // The socket guide passes 1 where the switch guide passes 3, together with the current
            // searchMode.
            PageManager.startSmartWifiMessageAct(SocketHelpGuideActivity.this, 1, searchMode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing this activity as the callbacks lets EasyPermissions sort the result into
        // onPermissionsGranted and onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Navigation needs both permissions in one callback. If only coarse location is granted,
        // perms.size() is 1 against a length of 2, so nothing happens.
        if (perms.size() == permissions.length) {
            PageManager.startSmartWifiMessageAct(SocketHelpGuideActivity.this, 1, searchMode);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial ("don't ask again") brings up the app settings dialog; an
        // ordinary denial leaves the user on this page to tap next again.
        if (EasyPermissions.somePermissionPermanentlyDenied(SocketHelpGuideActivity.this, perms)) {
            new AppSettingsDialog.Builder(SocketHelpGuideActivity.this)
                    .setTitle(R.string.tip_permission_network_title)
                    .setRationale(R.string.tip_permission_network)
                    .setPositiveButton(R.string.label_go_setting)
                    .setNegativeButton(R.string.label_cancel)
                    .build()
                    .show();
        }
    }

    /**
     * 提示开启定位服务
     */
    private void confirmOpenLocation() {
        // The positive button dismisses the dialog before opening the system location settings;
        // the negative button only dismisses it.
        final MAlertDialog ad = new MAlertDialog(SocketHelpGuideActivity.this);
        ad.setTitle(getString(R.string.tip_permission_network));
        ad.setPositiveButton(getString(R.string.label_go_setting), R.drawable.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
                gotoLocationSetting();
            }
        });

        ad.setNegativeButton(getString(R.string.label_cancel), R.drawable.dialog_cancle, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
            }
        });
    }

    /**
     * 查询定位服务是否开启
     */
    private void queryLocationService() {
        // With location services off, the dialog is used. With them on, API 23 and later needs a
        // runtime permission check, while older versions grant permissions at install time and go
        // straight to the setup page.
        if (LocationServiceUtils.isOpenLocService(SocketHelpGuideActivity.this)) {
            if (Build.VERSION.SDK_INT >= 23)
                checkLocationPermission();
            else
                PageManager.startSmartWifiMessageAct(SocketHelpGuideActivity.this, 1, searchMode);
        } else {
            confirmOpenLocation();
        }
    }

    /**
     * 打开位置设置界面
     */
    private void gotoLocationSetting() {
        LocationServiceUtils.gotoLocServiceSettings(SocketHelpGuideActivity.this);
    }
}
