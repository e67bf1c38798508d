/*
 * First access-point setup screen. It shows a guide with an underlined hint that opens a help
 * dialog. On Next it checks that location services are on and, from Android M on, that both
 * location permissions are granted, then opens the smart Wi-Fi screen with the classification and
 * 2. If location is off, a dialog leads to the location settings. If permissions are missing they
 * are requested, and the EasyPermissions callbacks either go on or, after a permanent denial,
 * offer the app settings. Back and the toolbar's left button both go to the main screen.
 */
package com.rallador.rec.ui;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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

public class APGuideActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks{


    @BindView(R.id.next)
    Button next;
    @BindView(R.id.tvFAQ)
    TextView tvFAQ;

    //模组分类标识
    private int classification;

    /**
     * Both permissions are needed. onPermissionsGranted goes on only when the granted list has as
     * many entries as this array, 2.
     */
    private String[] permissions= {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };


    private static final int PERMISSION_CODE_LOCATION =100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        handleParam();

        setTitleText(R.string.label_add_device);

        String tipFAQ = getString(R.string.tip_guide_ap_light_not_on);
        // The underline runs from index 0 to the string's length, covering the whole hint.
        // onFAQClick handles taps on it.
        SpannableString spStr = new SpannableString(tipFAQ);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spStr.setSpan(underlineSpan, 0, tipFAQ.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvFAQ.setText(spStr);

    }

    private void handleParam() {
        // Defaults to 1 when the intent has no "flag" extra.
        classification = getIntent().getIntExtra("flag",1);
    }

    @Override
    public void onLeftClick() {
        // Opens the main screen instead of the base behaviour of just finishing.
        PageManager.startMainAct(this);
    }

    @Override
    public void onBackPressed() {
        // Makes the system back key act like the toolbar's left button.
        onLeftClick();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_common_guide_ap);
    }

    @OnClick(R.id.tvFAQ)
    void onFAQClick(){
       final MAlertDialog alertDialog = new MAlertDialog(this);
       alertDialog.setView(LayoutInflater.from(this).inflate(R.layout.layout_common_not_on,null));
       // The R.id.next button here belongs to the dialog's own inflated layout, not the
       // activity's, and only dismisses the dialog.
       Button confirmBtn = (Button) alertDialog.getView().findViewById(R.id.next);
       confirmBtn.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               alertDialog.dismiss();
           }
       });
    }

    @OnClick(R.id.next)
    void onNextClick(){
        queryLocationService();
    }

    private void queryLocationService() {

        // Location services are checked before permissions. A granted permission still needs
        // location turned on.
        if (LocationServiceUtils.isOpenLocService(this)) {

            // Runtime permissions start at Android M (API 23). Earlier versions grant them at
            // install, so the flow goes straight on.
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
        // Cancel only dismisses. Nothing rechecks on return from settings, so the user taps Next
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

        // When asked, the result comes back through onRequestPermissionsResult and the
        // EasyPermissions callbacks below.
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
        // EasyPermissions turns the raw result into onPermissionsGranted or onPermissionsDenied
        // calls on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,
                this);

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        // Needs every requested permission, e.g. 2 of 2. With 1 of 2, nothing happens here and
        // onPermissionsDenied receives the refused one.
        if (perms.size()==permissions.length){
            PageManager.startSmartWifiMessageAct(this,classification,2);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        // A plain denial does nothing, and tapping Next asks again. A permanent denial can only be
        // undone in the app settings, so the dialog offers them.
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
