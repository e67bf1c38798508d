/*
 * Runs the account sign-up screen. onCreate binds the views and, through initValid, attaches
 * pattern validators and text watchers, so fields are checked while the user types. The password
 * watcher keeps the confirmation field's match rule in step with the current password. Tapping
 * register calls signup, which re-reads all four fields, checks them in a fixed order and only
 * then calls register. register sends the request through RecHttpApi and, on success, saves the
 * username in PreferenceUtil and shows a dialog whose OK button finishes the activity.
 */
package com.rallador.rec.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallador.rec.R;
import com.rallador.rec.custom.MaterialEditText;
import com.rallador.rec.custom.validation.RegexpValidator;
import com.rallador.rec.entity.ResultCode;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;
import com.rallador.rec.sdk.widget.MAlertDialog;
import com.rallador.rec.utils.PreferenceUtil;
import com.rallador.rec.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

public class SignupActivity extends BaseActivity {

    @BindView(R.id.username)
    MaterialEditText editUserName;
    @BindView(R.id.password)
    MaterialEditText editPassword;
    @BindView(R.id.email)
    MaterialEditText editEmail;
    @BindView(R.id.password2)
    MaterialEditText editPasswordAgain;
    @BindView(R.id.register)
    Button btnSignUp;

    /**
     * Hold the last trimmed field values; signup overwrites all four before checking, and the
     * password watcher also writes password.
     */
    private String username;
    private String password;
    private String email;
    private String password_again;

    private PreferenceUtil ps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        ps = new PreferenceUtil(this);
        setTitleText(R.string.label_signup);
        initValid();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_signup);
    }

    @OnClick({R.id.register})
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.register:
                signup();
                break;
        }
    }

    private void initValid() {

        // Usernames are 6 to 40 letters, digits or underscores: "abc_12" fits, "abc" is too short.
        editUserName.addValidator(new RegexpValidator(getString(R.string.tip_invalid_username), "[0-9a-zA-Z_]{6,40}"));
        editUserName.addTextChangedListener(new MTextWatcher(editUserName));

        // Passwords are 6 to 12 letters or digits with no underscore, so "pass_1" is rejected
        // while "pass12" fits.
        editPassword.addValidator(new RegexpValidator(getString(R.string.tip_invalid_password), "[0-9a-zA-Z]{6,12}"));
        editPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Removing the old match validator before every edit leaves the confirmation field
                // with one rule built from the newest password, not one per keystroke.
                editPasswordAgain.clearValidators();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                password = editPassword.getText().toString().trim();
                if (!StringUtil.isEmpty(password)) {

                    // Pattern.quote makes the password a literal pattern, so a password "a.b"
                    // matches only "a.b" and not "axb".
                    editPasswordAgain.addValidator(new RegexpValidator(getString(R.string.tip_password_not_same), Pattern.quote(password == null ? "" : password)));
                    String passwordAgain = editPasswordAgain.getText().toString().trim();
                    // A non-empty confirmation that differs is flagged at once: password "abc123"
                    // with confirmation "abc12" gets the error and the wrong icon. An equal value
                    // leaves the field's state as it was.
                    if (!StringUtil.isEmpty(passwordAgain)) {
                        if (!passwordAgain.equals(password)) {
                            editPasswordAgain.setError(getString(R.string.tip_password_not_same));
                            editPasswordAgain.setIconRight(R.drawable.icon_wrong);
                        }
                    } else {
                        // An empty confirmation has its error and icon cleared, so no error shows
                        // before the user types there.
                        editPasswordAgain.setError(null);
                        editPasswordAgain.setIconRight(0);
                    }
                } else {
                    // Emptying the password clears its own marker; the confirmation keeps no match
                    // rule because it was cleared before the edit.
                    editPassword.setError(null);
                    editPassword.setIconRight(0);
                }
            }
        });

        editPasswordAgain.addTextChangedListener(new MTextWatcher(editPasswordAgain));

        editEmail.addValidator(new RegexpValidator(getString(R.string.tip_invalid_email), "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}"));
        editEmail.addTextChangedListener(new MTextWatcher(editEmail));
    }

    private void signup() {

        username = editUserName.getText().toString().trim();
        password = editPassword.getText().toString().trim();
        password_again = editPasswordAgain.getText().toString().trim();
        email = editEmail.getText().toString().trim();

        // Checks run in order and the first failure shows a dialog and stops. Empty and malformed
        // values share one message per field.
        if (StringUtil.isEmpty(username)) {
            showConfirmDialog(R.string.tip_invalid_username, null);
        } else if (!StringUtil.isValidUsername(username)) {
            showConfirmDialog(R.string.tip_invalid_username, null);
        } else if (StringUtil.isEmpty(password)) {
            showConfirmDialog(R.string.tip_invalid_password, null);
        } else if (!StringUtil.isValidPassword(password)) {
            showConfirmDialog(R.string.tip_invalid_password, null);
        } else if (StringUtil.isEmpty(password_again) || !password.equals(password_again)) {
            showConfirmDialog(R.string.tip_password_not_same, null);
        } else if (StringUtil.isEmpty(email)) {
            showConfirmDialog(R.string.tip_invalid_email, null);
        } else if (!StringUtil.isValidEmail(email)) {
            showConfirmDialog(R.string.tip_invalid_email, null);
        } else {
            register(username, password, email);
        }
    }

    private void register(final String username, String password, String email) {

        // The progress dialog opens before the request, and each callback closes it.
        showProgressDialog(R.string.tip_signup_wait);
        RecHttpApi.getInstance().register(username, password, email, new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(String data) {
                try {
                    dismissProgressDialog();
                    // An empty JSON body closes the dialog and shows nothing else.
                    if (!StringUtil.isEmptyJson(data)) {

                        JSONObject jo = new JSONObject(data);
                        if (jo.optBoolean("success")) {
                            // The username is stored only after the server reports success.
                            ps.setUsername(username);
                            signupSuccessDialog();
                        } else {
                            // A failure with no "code" key reads as 0 through optInt before it is
                            // mapped to text.
                            int code = jo.optInt("code");
                            showShortToast(ResultCode.getErrorMsg(SignupActivity.this, code));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparsable body gets the same timeout message as a network error.
                    showShortToast(R.string.tip_request_timeout);
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                dismissProgressDialog();
                showShortToast(R.string.tip_request_timeout);
            }
        });
    }

    private void signupSuccessDialog() {

        final MAlertDialog ad = new MAlertDialog(this);
        ad.setTitle(getString(R.string.tip_signup_success));
        ad.setPositiveButton(getString(R.string.label_ok), R.drawable.dialog_single_ok, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ad.dismiss();
                // OK closes the dialog and finishes the activity, which returns to the screen
                // below it.
                finish();
            }
        });
    }

    /**
     * Both variants set TYPE_CLASS_TEXT together with the password variation.
     */
    private void showPassword(boolean isChecked) {

        if (isChecked) {
            editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            editPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        editPassword.setTypeface(Typeface.DEFAULT);
        editPasswordAgain.setTypeface(Typeface.DEFAULT);
        Editable editable = editPassword.getText();
        // Puts the cursor after the last character of the first password field; the confirmation
        // field's cursor is not moved.
        Selection.setSelection(editable, editable.length());
    }

    /**
     * Watcher shared by the username, confirmation and email fields. It only resets their error
     * state when they are emptied and leaves checking to the validators.
     */
    class MTextWatcher implements TextWatcher {

        private MaterialEditText editText;

        public MTextWatcher(MaterialEditText editText) {

            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Blank or whitespace-only text clears the error and icon; non-empty text is not
            // touched here.
            String content = s.toString().trim();
            if (StringUtil.isEmpty(content)) {
                editText.setError(null);
                editText.setIconRight(0);
            }
        }
    }
}
