/*
 * Runs the app under Robolectric against the stub server and checks start-up and sign-in with
 * e-mail and password. Each test starts the app through the inherited AppTest helpers, drives the
 * login screen with signIn, then polls with waitFor or waitForScreen until the expected screen or
 * dialog appears. Tests that change the server address or stored preferences do so before
 * startApp, so the start sees them.
 */
package com.cyterix.ikea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyterix.ikea.logic.MessagesLogic;
import com.cyterix.ikea.ui.fragments.CreateRegistryEventTypeFragment;
import com.cyterix.ikea.ui.fragments.DashBoard;
import com.cyterix.ikea.ui.fragments.LoginFragment;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** S0, the start, and J1, signing in with e-mail and password. */
public class StartTest extends AppTest {

    @Test
    public void startWithNoKeptUserShowsSplashThenSignIn() throws Exception {
        startApp();
        assertTrue(splash != null);
        waitForScreen(LoginFragment.class);
        // Reaching the login screen is not enough; the splash activity itself must also finish.
        waitFor("the splash to close", new Callable<Boolean>() {
            public Boolean call() {
                return splash.get().isFinishing();
            }
        });
        assertTrue(MessagesLogic.getInstance().getMessages().containsKey("H59"));
    }

    @Test
    public void signInOpensDashboardAndNextStartSignsInAgain() throws Exception {
        String email = newUser(true);
        startApp();
        signIn(email, PASSWORD);
        DashBoard dashboard = waitForScreen(DashBoard.class);
        assertTrue(dashboard.isAdded());
        // Landing on the dashboard again after a restart, with no signIn call, shows that the
        // signed-in user was kept.
        restartApp();
        waitForScreen(DashBoard.class);
    }

    @Test
    public void userWithNoListLandsOnEventType() throws Exception {
        startApp();
        signIn(newUser(false), PASSWORD);
        // The flag passed to newUser is the only difference from the dashboard test, and here it
        // leads to the event-type screen.
        waitForScreen(CreateRegistryEventTypeFragment.class);
    }

    @Test
    public void wrongPasswordShowsServersMessage() throws Exception {
        startApp();
        signIn(newUser(true), "wrong-pass");
        waitFor("the server's message", new Callable<Boolean>() {
            public Boolean call() {
                return dialogText().contains("The password is incorrect.");
            }
        });
        assertTrue(activity.getCurrentFragment() instanceof LoginFragment);
    }

    @Test
    public void emptyEmailSendsNoRequest() throws Exception {
        startApp();
        String before = call("GET", "/stub/state", null, null, null);
        signIn("", PASSWORD);
        signIn("not-an-email", PASSWORD);
        // The pause and idle give any request the two attempts might have started time to reach
        // the stub before its state is read again.
        Thread.sleep(300);
        idle();
        // Unchanged stub state is the evidence that neither invalid address was sent.
        assertEquals(before, call("GET", "/stub/state", null, null, null));
        assertTrue(activity.getCurrentFragment() instanceof LoginFragment);
    }

    @Test
    public void stoppedServerShowsNetworkError() throws Exception {
        String base = System.getProperty("registry.base.url");
        // A local port is used so the connection attempt fails; the finally block restores the
        // previous address for later tests.
        System.setProperty("registry.base.url", "http://127.0.0.1:9/api/Registry/");
        try {
            startApp();
            waitFor("the network error", new Callable<Boolean>() {
                public Boolean call() {
                    return !dialogText().isEmpty();
                }
            });
        } finally {
            System.setProperty("registry.base.url", base);
        }
    }

    @Test
    public void keptProfileThatCannotBeReadStartsAtSignIn() throws Exception {
        // The stored profile JSON is cut off mid-field, so it cannot be parsed and the start must
        // fall back to sign-in.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.cyterix.gifting.sharedprefs", Context.MODE_PRIVATE)
                .edit().putString("com.cyterix.ikea.user_info", "{\"UserName\":\"ann@example.com\",\"Pass").commit();
        startApp();
        waitForScreen(LoginFragment.class);
    }

    @Test
    @Config(qualifiers = "fr")
    public void frenchDeviceStartsWithFrenchMessages() throws Exception {
        startApp();
        waitForScreen(LoginFragment.class);
        assertEquals("fr", MessagesLogic.getInstance().getMessages().get("H59").Language);
    }
}
