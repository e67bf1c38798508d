/*
 * Checks the app's first start under Robolectric. The launcher intent resolves to WelcomeActivity,
 * which after two seconds of main-looper time starts LoginActivity with its username and password
 * fields. By then NetworkLibStandIn holds exactly one call for each of four API IDs. The AppReset
 * rule wraps the test.
 */
package com.rallador.rec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.rallador.rec.host.NetworkLibStandIn;
import com.rallador.rec.ui.LoginActivity;
import com.rallador.rec.ui.WelcomeActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final AppReset reset = new AppReset();

    @Test
    public void launcherShowsWelcomeThenLogin() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.rallador.rec");
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        // left with back at once: no login screen comes after it
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup().pause().stop().destroy();
        // Two seconds of looper time pass after the first screen is destroyed, and no recorded
        // start shows that its delayed hand-on ended with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A second welcome screen is kept alive so that its delay can run out and start the next
        // screen.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull((EditText) login.findViewById(R.id.username));
        assertNotNull((EditText) login.findViewById(R.id.password));
        // The native library was set up at start: log level, server, network, awake.
        for (int apiID : new int[] {27, 29, 4, 5}) {
            // The count is exactly 1 per ID even though two welcome screens were built, so
            // building a welcome screen a second time did not repeat the set-up.
            assertEquals(1, NetworkLibStandIn.get().received(apiID).size());
        }
    }
}
