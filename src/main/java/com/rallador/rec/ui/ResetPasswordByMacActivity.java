/*
 * Collects a username, a MAC address and a new password, checks them locally, then asks the server
 * through RecHttpApi to reset the password. The checks stop at the first failing field and show a
 * dialog for it. A successful reply opens the login page once the user confirms. A failure code is
 * turned into a message by ResultCode, and a network error or an unparseable reply shows the
 * timeout toast.
 */
package com.rallador.rec.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallador.rec.PageManager;
import com.rallador.rec.R;
import com.rallador.rec.entity.ResultCode;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;
import com.rallador.rec.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordByMacActivity extends BaseActivity {
    @BindView(R.id.et_username)
    EditText editUserName;
    @BindView(R.id.et_mac)
    EditText editMac;
    @BindView(R.id.et_password)
    EditText editPassword;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    @BindView(R.id.tv_by_username)
    TextView tvByUserName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding has to happen before initView, which uses editPassword.
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_change_password_by_mac);
    }

    public void initView() {
        setTitleText(R.string.label_forget_password);
        editPassword.setTypeface(Typeface.DEFAULT);
    }

    @OnClick({R.id.btn_confirm, R.id.tv_by_username})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                confirmAction();
                break;
            case R.id.tv_by_username:
                // Finishes this page, returning to the screen that started it.
                finish();
                break;
            default:
                break;
        }
    }

    private void confirmAction() {
        String username = editUserName.getText().toString().trim();
        String mac = editMac.getText().toString().trim();
        String password = editPassword.getText().toString().trim();

        // Checks run in field order, so only the first problem is reported.
        if (StringUtil.isEmpty(username)) {
            showConfirmDialog(R.string.tip_input_username, null);
        } else if (!StringUtil.isValidUsername(username) && !StringUtil.isValidEmail(username)) {
            showConfirmDialog(R.string.tip_invalid_username, null);
        } else if (StringUtil.isEmpty(mac)) {
            showConfirmDialog(R.string.tip_input_mac_address, null);
        } else if (mac.length() != 12 && mac.length() != 17) {
            showConfirmDialog(R.string.tip_invalid_mac, null);
        } else if (StringUtil.isEmpty(password)) {
            showConfirmDialog(R.string.tip_input_new_password, null);
        } else if (!StringUtil.isValidPassword(password)) {
            showConfirmDialog(R.string.tip_invalid_password, null);
        } else {
            resetPasswordByMac(mac, username, password);
        }
    }

    private void resetPasswordByMac(String mac, String username, String password) {
        showProgressDialog(R.string.label_request);
        RecHttpApi.getInstance().resetPassword(mac, username, password, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    // Dismissed first so the progress dialog closes on every path, including a
                    // parse failure.
                    dismissProgressDialog();
                    // An empty JSON reply closes the progress dialog without showing any message.
                    if (!StringUtil.isEmptyJson(data)) {
                        JSONObject jo = new JSONObject(data);
                        if (jo.optBoolean("success")) {
                            showConfirmDialog(R.string.tip_change_password_success, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PageManager.startLoginAct(ResetPasswordByMacActivity.this);
                                }
                            });
                        } else {
                            // A missing code yields 0, which is passed to ResultCode unchanged.
                            int code = jo.optInt("code");
                            showShortToast(ResultCode.getErrorMsg(ResetPasswordByMacActivity.this, code));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed is reported to the user as a timeout.
                    showShortToast(R.string.tip_request_timeout);
                }

            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                // Network failures also close the progress dialog and are shown as a timeout.
                dismissProgressDialog();
                showShortToast(R.string.tip_request_timeout);
            }
        });
    }

}
