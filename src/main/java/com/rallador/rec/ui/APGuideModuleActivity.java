/*
 * Access-point guide screen with an animated guide image. Next runs the location checks: location
 * services must be on, and from Android M both location permissions must be granted. It then opens
 * the smart Wi-Fi screen with the classification and 2. Location being off leads to a settings
 * dialog. Missing permissions are requested, and the EasyPermissions callbacks go on when all are
 * granted or offer the app settings after a permanent denial. Back and the toolbar's left button
 * go to the main screen.
 */
package com.rallador.rec.ui;

import android.Manifest;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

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

public class APGuideModuleActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks{

    @BindView(R.id.guideIcon)
    ImageView guideIcon;
    @BindView(R.id.next)
    Button next;

    private static final int PERMISSION_CODE_LOCATION =100;

    //模组分类标识
    private int classification;

    /**
     * Both are needed. onPermissionsGranted compares the granted count with this array's length,
     * 2.
     */
    private String[] permissions= {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // Defaults to 1 when the intent has no "flag" extra.
        classification = getIntent().getIntExtra("flag",1);
        initView();
    }

    private void initView() {
        setTitleText(R.string.label_add_device);

        // The cast needs the layout's guideIcon drawable to be an AnimationDrawable. It runs after
        // ButterKnife.bind, so guideIcon is set.
        AnimationDrawable animationDrawable1 = (AnimationDrawable ) guideIcon.getDrawable();
        animationDrawable1.start();


    }

    @Override
    public void onLeftClick() {
        PageManager.startMainAct(this);
    }

    @Override
    public void onBackPressed() {
        // Makes the system back key act like the toolbar's left button, which opens the main
        // screen.
        onLeftClick();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_common_guide_ap_module);
    }

    @OnClick(R.id.next)
    void onNextClick(){

        queryLocationService();
    }

    private void queryLocationService() {

        if (LocationServiceUtils.isOpenLocService(this)) {

            // Runtime permissions start at API 23. Before that the flow goes straight on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkLocationPermission();
            } else {
                PageManager.startSmartWifiMessageAct(this,classification,2);
            }

        } else {
            confirmOpenLocation();
        }
    }

    private void confirmOpenLocation() {
        // Cancel only dismisses. Nothing rechecks after the settings screen, so the user taps Next
        // again.
        final MAlertDialog ad=new MAlertDialog(this);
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

    private void gotoLocationSetting() {
        LocationServiceUtils.gotoLocServiceSettings(this);
    }

    private void checkLocationPermission(){

        boolean result= PermissionManager.checkPermission(this,permissions);

        // When asked, the answer goes through onRequestPermissionsResult to the callbacks below.
        if (!result){
            PermissionManager.requestPermission(this,getString(R.string.tip_permission_network),
                    R.string.label_allow,R.string.label_not_allow,PERMISSION_CODE_LOCATION,permissions);
        }else {
            PageManager.startSmartWifiMessageAct(this,classification,2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions maps the raw result to onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,
                this);

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        // Goes on only when all 2 were granted. A grant of 1 of 2 does nothing here.
        if (perms.size()==permissions.length){
            PageManager.startSmartWifiMessageAct(this,classification,2);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        // Only a permanent denial shows the app-settings dialog. A plain denial leaves the user
        // free to tap Next again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {

            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.tip_permission_network_title)
                    .setRationale(R.string.tip_permission_network)
                    .setPositiveButton(R.string.label_go_setting)
                    .setNegativeButton(R.string.label_cancel)
                    .build()
                    .show();
        }
    }
}
