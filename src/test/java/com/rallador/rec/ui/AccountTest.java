/*
 * Drives the account screens end to end under Robolectric: sign-up, log-in, auto-login, forgotten
 * and reset passwords, and password change. Each test types and clicks with the Flows helpers,
 * then lets the main looper run with idleUntil or settle. It checks the outcome in three places:
 * the dialog or toast shown, the next activity started, and the account data that Flows.cloud()
 * reports. Tables of cases use one fresh screen per row, so each refusal is checked alone against
 * its own message.
 */
package com.rallador.rec.ui;

import static com.rallador.rec.Flows.PASSWORD;
import static com.rallador.rec.Flows.USER;
import static com.rallador.rec.Flows.click;
import static com.rallador.rec.Flows.cloud;
import static com.rallador.rec.Flows.dialogText;
import static com.rallador.rec.Flows.idleUntil;
import static com.rallador.rec.Flows.next;
import static com.rallador.rec.Flows.settle;
import static com.rallador.rec.Flows.string;
import static com.rallador.rec.Flows.toast;
import static com.rallador.rec.Flows.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rallador.rec.AppReset;
import com.rallador.rec.Flows;
import com.rallador.rec.R;
import com.rallador.rec.db.DeviceDao;
import com.rallador.rec.host.NetworkLibStandIn;
import com.rallador.rec.host.Screens;
import com.rallador.rec.service.DeviceSynchService;
import com.rallador.rec.utils.PreferenceUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule
    public final AppReset reset = new AppReset();

    /**
     * Builds a fresh sign-up screen, fills all four fields and taps register, and leaves the
     * checking to the caller. Local refusals are read from the dialog at once, while a success
     * needs the looper to run.
     */
    private static SignupActivity signUp(String user, String password, String again, String email) {
        SignupActivity screen = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(screen, R.id.username, user);
        type(screen, R.id.password, password);
        type(screen, R.id.password2, again);
        type(screen, R.id.email, email);
        click(screen, R.id.register);
        return screen;
    }

    @Test
    public void signUpCreatesTheAccount() {
        signUp("new_user1", "secret1", "secret1", "new@example.com");

        // Account creation completes asynchronously, so the looper is stepped until the cloud has
        // the name before the password is compared.
        idleUntil(() -> cloud().hasAccount("new_user1"));
        assertTrue(cloud().checkPassword("new_user1", "secret1"));
        idleUntil(() -> dialogText().contains(string(R.string.tip_signup_success)));
    }

    @Test
    public void signUpRefusesEachInvalidFieldWithItsOwnMessage() {
        // Each row breaks one rule and keeps the others valid, so the message shows which check
        // fired. The rows are a two-letter name, a two-character password, a password containing a
        // bracket, a confirm that differs, and an address without an @.
        String[][] cases = {
                {"ab", "secret1", "secret1", "a@example.com", string(R.string.tip_invalid_username)},
                {"new_user2", "12", "12", "a@example.com", string(R.string.tip_invalid_password)},
                // the confirm field takes the password as it is, not as a pattern
                {"new_user2", "secret(1", "secret(1", "a@example.com", string(R.string.tip_invalid_password)},
                {"new_user2", "secret1", "secret2", "a@example.com", string(R.string.tip_password_not_same)},
                {"new_user2", "secret1", "secret1", "not-an-email", string(R.string.tip_invalid_email)},
        };
        for (String[] c : cases) {
            signUp(c[0], c[1], c[2], c[3]);
            // These refusals show their dialog without any looper stepping, and the dialog text is
            // the failure message if the expected tip is absent.
            assertTrue(dialogText(), dialogText().contains(c[4]));
        }
        settle();
        // Once the looper settles, none of the five refused attempts has created the account.
        assertFalse(cloud().hasAccount("new_user2"));
    }

    @Test
    public void signUpWithATakenNameShowsTheServersMessage() {
        // The name exists before sign-up, so the cloud's refusal must come back as a toast, and
        // the first owner's password must stay unchanged.
        cloud().addAccount("taken_name", "secret1", "t@example.com");
        signUp("taken_name", "secret9", "secret9", "other@example.com");

        idleUntil(() -> string(R.string.tip_username_exist).equals(toast()));
        assertTrue(cloud().checkPassword("taken_name", "secret1"));
    }

    @Test
    public void logInFetchesTheDevicesAndOpensTheMainScreen() {
        cloud().addAccount(USER, PASSWORD, "demo@example.com");
        // Device records are given as key–value pairs, and the login must copy the name into the
        // local database and pass the MAC on to the library.
        cloud().addDevice(USER, "macAddress", "ACCF23000001", "deviceType", "D1", "companyCode", "02",
                "authCode", "A1B2", "deviceName", "Desk lamp", "type", "0");

        LoginActivity login = Flows.loginScreen();
        type(login, R.id.username, USER);
        type(login, R.id.password, PASSWORD);
        click(login, R.id.login);
        next(MainActivity.class);

        assertEquals(USER, new PreferenceUtil(login).getUsername());
        // The push id (the account's uuid) is registered with the cloud.
        idleUntil(() -> new PreferenceUtil(login).getUuid().equals(cloud().getPushId(USER)));
        assertEquals("Desk lamp", new DeviceDao().getByMac("ACCF23000001").getDeviceName());
        // The device list reaches the library in the first call under ID 36, where the cloud's
        // macAddress key appears as macAddr.
        assertEquals("ACCF23000001",
                NetworkLibStandIn.get().received(36).get(0).getJSONArray("list").getJSONObject(0).getString("macAddr"));
        // Login also starts DeviceSynchService, and Robolectric records that start without running
        // the service.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DeviceSynchService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void logInRefusesBadInputAndAWrongPassword() {
        // An empty name, a name with a space, an empty password and a two-character password are
        // each refused with a dialog straight after the click.
        String[][] cases = {
                {"", PASSWORD, string(R.string.tip_invalid_username)},
                {"a b", PASSWORD, string(R.string.tip_invalid_username)},
                {USER, "", string(R.string.tip_invalid_password)},
                {USER, "12", string(R.string.tip_invalid_password)},
        };
        for (String[] c : cases) {
            LoginActivity login = Flows.loginScreen();
            type(login, R.id.username, c[0]);
            type(login, R.id.password, c[1]);
            click(login, R.id.login);
            assertTrue(dialogText(), dialogText().contains(c[2]));
        }

        LoginActivity login = Flows.loginScreen();
        type(login, R.id.username, USER);
        type(login, R.id.password, "wrong99");
        click(login, R.id.login);
        // A well-formed but wrong password passes the local checks, is refused by the cloud with a
        // toast, and no screen is started.
        idleUntil(() -> string(R.string.tip_username_or_password_error).equals(toast()));
        assertNull(Screens.nextStarted());
    }

    @Test
    public void autoLoginLogsInAtTheNextStartButNotAfterALogout() {
        Flows.logIn();
        // The auto-login flag read back from preferences is on after Flows.logIn.
        assertTrue(new PreferenceUtil(RuntimeEnvironment.getApplication()).getAutoLogin());

        // With that flag stored, a plain new login screen moves straight to MainActivity without
        // any typing.
        Robolectric.buildActivity(LoginActivity.class).setup();
        next(MainActivity.class);

        Intent afterLogout = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        // With the logout extra, the same stored state starts no screen once the looper settles.
        afterLogout.putExtra("logout", true);
        Robolectric.buildActivity(LoginActivity.class, afterLogout).setup();
        settle();
        assertNull(Screens.nextStarted());
    }

    @Test
    public void forgottenPasswordIsMailedToAKnownUserOnly() {
        cloud().addAccount(USER, PASSWORD, "demo@example.com");
        ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(screen, R.id.username, USER);
        click(screen, R.id.forget);
        idleUntil(() -> dialogText().contains(string(R.string.tip_forget_password_success)));
        // The mail goes to the address registered with the account, because only the username is
        // typed on this screen.
        assertEquals("demo@example.com", cloud().getMailsSent().get(0));

        screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(screen, R.id.username, "nobody_here");
        click(screen, R.id.forget);
        idleUntil(() -> string(R.string.tip_email_not_exist).equals(toast()));

        // The mac button on the same screen leads to resetting the password by a device's MAC.
        click(screen, R.id.mac);
        next(ResetPasswordByMacActivity.class);
    }

    @Test
    public void resetPasswordByADevicesMac() {
        cloud().addAccount(USER, PASSWORD, "demo@example.com");
        cloud().addDevice(USER, "macAddress", "ACCF23000001", "deviceType", "D1");
        // The first four rows are local refusals: missing name, missing MAC, a six-character MAC
        // and a missing new password. Next comes a well-formed MAC that no device of the user has,
        // which the cloud refuses with a toast. The last row succeeds.
        String[][] cases = {
                {"", "ACCF23000001", "newpass1", string(R.string.tip_input_username)},
                {USER, "", "newpass1", string(R.string.tip_input_mac_address)},
                {USER, "ACCF23", "newpass1", string(R.string.tip_invalid_mac)},
                {USER, "ACCF23000001", "", string(R.string.tip_input_new_password)},
                {USER, "ACCF23999999", "newpass1", null},
                {USER, "ACCF23000001", "newpass1", string(R.string.tip_change_password_success)},
        };
        for (String[] c : cases) {
            ResetPasswordByMacActivity screen = Robolectric.buildActivity(ResetPasswordByMacActivity.class).setup().get();
            type(screen, R.id.et_username, c[0]);
            type(screen, R.id.et_mac, c[1]);
            type(screen, R.id.et_password, c[2]);
            click(screen, R.id.btn_confirm);
            // A null expected message marks the cloud refusal, which comes as a toast rather than
            // a dialog.
            if (c[3] == null) {
                idleUntil(() -> string(R.string.tip_username_or_mac_not_exist).equals(toast()));
            } else {
                idleUntil(() -> dialogText().contains(c[3]));
            }
        }
        // Only the last row can reach the cloud with a matching MAC and a new password, and this
        // confirms that it took effect.
        assertTrue(cloud().checkPassword(USER, "newpass1"));
    }

    @Test
    public void changePasswordFromTheSettings() {
        Flows.logIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.label_change_password);
        // The route from settings to ModifyPasswordActivity is checked once, and each case after
        // that builds a fresh screen.
        ModifyPasswordActivity screen = next(ModifyPasswordActivity.class);

        String[][] cases = {
                {"wrong99", "newpass1", "newpass1", string(R.string.tip_password_wrong)},
                {PASSWORD, "newpass1", "newpass2", string(R.string.tip_password_not_same)},
                {PASSWORD, "newpass1", "newpass1", string(R.string.tip_change_password_success)},
        };
        for (String[] c : cases) {
            screen = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
            type(screen, R.id.editOldPassword, c[0]);
            type(screen, R.id.editNewPassword, c[1]);
            type(screen, R.id.editConfirmPassword, c[2]);
            click(screen, R.id.btn_confirm);
            idleUntil(() -> dialogText().contains(c[3]));
        }
        assertTrue(cloud().checkPassword(USER, "newpass1"));
    }
}
