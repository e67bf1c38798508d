/*
 * Shows a bulb add-device help screen with two frame animations and, when Next is tapped, checks
 * location access before opening the smart Wi-Fi setup page. The launching intent's "flag" and
 * "type" extras set classification and searchMode, and a searchMode of 0 hides steps four and
 * five. The animations run between onResume and onPause. Next requires location services to be on,
 * and on API 23 or later requires both location permissions, whose results come back through
 * EasyPermissions callbacks.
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

public class BulbHelpGuideActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks{

    /**
     * Request code used when the location permission prompt is shown.
     */
    private static final int PERMISSION_CODE_LOCATION = 100;
    @BindView(R.id.socketAnimation)
    ImageView socketAnimation;
    @BindView(R.id.socketAnimationAP)
    ImageView socketAnimationAP;
    @BindView(R.id.stepFourLayout)
    RelativeLayout stepFourLayout;
    @BindView(R.id.stepFiveLayout)
    RelativeLayout stepFiveLayout;
    @BindView(R.id.next)
    Button next;

    /**
     * Both location permissions are requested together, and onPermissionsGranted proceeds only
     * when the granted count equals this array's length.
     */
    private String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Comes from the "type" extra, defaulting to 0, and is passed on to the Wi-Fi setup page.
     */
    private int searchMode = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding comes first because initView uses the bound views, and handleParam has to run
        // before initView because initView reads searchMode.
        ButterKnife.bind(this);
        handleParam();
        initView();
    }

    private void initView() {
        setTitleText(R.string.label_add_device);
        socketAnimation.setImageResource(R.drawable.icon_help_bulb_animation);
        socketAnimationAP.setImageResource(R.drawable.icon_help_bulb_animation_ap);

        // Only mode 0 hides the two extra steps, and any other mode leaves them as the layout
        // defines them.
        if (searchMode == 0) {
            stepFourLayout.setVisibility(View.GONE);
            stepFiveLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Read from the "flag" extra with a default of 1 and handed back to the common guide on a left
     * click.
     */
    private int classification;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The fields are updated, but initView is not run again, so the step visibility stays as
        // it was set in onCreate.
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
        // The cast expects the drawables set in initView to be AnimationDrawables, and any other
        // drawable type throws ClassCastException here.
        AnimationDrawable wifiAnimation = (AnimationDrawable) socketAnimation.getDrawable();
        wifiAnimation.start();
        AnimationDrawable wifiAnimationAP = (AnimationDrawable) socketAnimationAP.getDrawable();
        wifiAnimationAP.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping in onPause keeps the frame animations from running while the screen is not in
        // the foreground.
        AnimationDrawable wifiAnimation = (AnimationDrawable) socketAnimation.getDrawable();
        wifiAnimation.stop();
        AnimationDrawable wifiAnimationAP = (AnimationDrawable) socketAnimationAP.getDrawable();
        wifiAnimationAP.stop();
    }


    @Override
    public void onLeftClick() {
        // The left button opens the common guide for the same classification.
        PageManager.startCommonGuideAct(this, classification);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_help_bulb);
    }



    @OnClick(R.id.next)
    void onNextClick(){
        queryLocationService();
    }

    private void checkLocationPermission() {
        boolean result = PermissionManager.checkPermission(this, permissions);
        if (!result) {
            // Shows a rationale with allow and not-allow labels, and the answer arrives through
            // onRequestPermissionsResult with code 100.
            PermissionManager.requestPermission(this, getString(R.string.tip_permission_network), R.string.label_allow, R.string.label_not_allow, PERMISSION_CODE_LOCATION, permissions);
        } else {
            // Both permissions are already granted, so navigation happens at once with 4 and the
            // current searchMode.
            PageManager.startSmartWifiMessageAct(this, 4, searchMode);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // With both permissions granted the size is 2, matches the array and navigation proceeds,
        // but if only one is granted the size is 1 and nothing happens here.
        if (perms.size() == this.permissions.length) {
            PageManager.startSmartWifiMessageAct(this, 4, searchMode);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial leads to the settings dialog, and after an ordinary denial the
        // user can press Next again to be asked once more.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setTitle(R.string.tip_permission_network_title).setRationale(R.string.tip_permission_network).setPositiveButton(R.string.label_go_setting).setNegativeButton(R.string.label_cancel).build().show();
        }
    }

    private void confirmOpenLocation() {
        final MAlertDialog ad = new MAlertDialog(this);
        ad.setTitle(getString(R.string.tip_permission_network));
        // The positive button closes the dialog and opens the system location settings, while the
        // negative button only closes it.
        ad.setPositiveButton(getString(R.string.label_go_setting), R.drawable.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                gotoLocationSetting();
            }
        });
        ad.setNegativeButton(getString(R.string.label_cancel), R.drawable.dialog_cancle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });
    }


    private void queryLocationService() {
        if (LocationServiceUtils.isOpenLocService(this)) {
            // Below API 23 location permissions are granted at install, so the runtime check is
            // skipped.
            if (Build.VERSION.SDK_INT >= 23) {
                checkLocationPermission();
            } else {
                PageManager.startSmartWifiMessageAct(this, 4, searchMode);
            }
        } else {
            confirmOpenLocation();
        }
    }


    private void gotoLocationSetting() {
        LocationServiceUtils.gotoLocServiceSettings(this);

    }
}
