package com.cyterix.ikea;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyterix.ikea.entities.ExpandMenuChild;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.ui.activities.Splash;
import com.torrino.network.JsonCacheManager;
import com.torrino.network.NetworkManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.RegistryServer;

/**
 * Runs the app as the host would, against the registry server stand-in in this JVM: start the
 * launcher, wait while the network threads answer, tap and type, read what shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static RegistryServer server;
    private static int users;
    private static boolean started;
    protected ActivityController<IkeaMainActivity> controller;
    protected IkeaMainActivity activity;
    protected ActivityController<Splash> splash;

    static synchronized RegistryServer server() throws Exception {
        if (server == null && !started) {
            started = true;
            // A stand-in already started elsewhere, given by the setting, is used as it is.
            if (System.getProperty("registry.base.url") != null)
                return null;
            server = RegistryServer.start(0);
            // Defines reads the setting when it loads, which is after this.
            System.setProperty("registry.base.url", server.apiUrl());
            System.setProperty("registry.server.url", server.baseUrl());
            System.setProperty("registry.mobile.url", server.baseUrl());
            System.setProperty("image.fetch.url", server.imageFetchUrl());
        }
        return server;
    }

    @Before
    public void resetApp() throws Exception {
        server();
        forgetSingletons();
        // The animation library keeps its running animations per thread and schedules no frames
        // while any is listed; those of an earlier test lost their frames with its looper.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    @After
    public void closeApp() throws Exception {
        // Answers still on their way would reach screens of the next test.
        final Field fetches = NetworkManager.class.getDeclaredField("_threadsMap");
        fetches.setAccessible(true);
        waitFor("the requests to end", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((java.util.Map<?, ?>) fetches.get(NetworkManager.getInstance())).isEmpty();
            }
        });
        idle();
        if (splash != null && !splash.get().isDestroyed())
            splash.pause().stop().destroy();
        if (controller != null)
            controller.pause().stop().destroy();
    }

    /** The app's singletons outlive a test in this JVM; a new process would start without them. */
    protected static void forgetSingletons() throws Exception {
        String[] classes = {"logic.AffiliateLogic", "logic.CoRegisterLogic", "logic.DashboardLogic", "logic.FaceBook",
                "logic.GCMLogic", "logic.GoogleAnalyticsIkea", "logic.IkeaFamilyAccountLogic", "logic.ListLogic",
                "logic.LogicManager", "logic.MessagesLogic", "logic.PopupsLogic", "logic.ProductLogic",
                "logic.SettingsLogic", "logic.StoreLogic", "logic.UserLogic", "logic.VoucherLogic", "ui.views.IkeaDialog"};
        List<Class<?>> all = new ArrayList<Class<?>>();
        for (String name : classes)
            all.add(Class.forName("com.cyterix.ikea." + name));
        all.add(NetworkManager.class);
        all.add(JsonCacheManager.class);
        for (Class<?> c : all)
            for (Field f : c.getDeclaredFields())
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
    }

    /** Starts the launcher, and the Splash that it starts over itself, as the host would. */
    protected IkeaMainActivity startApp() {
        controller = Robolectric.buildActivity(IkeaMainActivity.class).create();
        activity = controller.get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && Splash.class.getName().equals(next.getComponent().getClassName()))
            splash = Robolectric.buildActivity(Splash.class, next).setup();
        controller.start().postCreate(null).resume().visible();
        return activity;
    }

    /** Ends the activity and the process's memory, keeping what is stored on the device. */
    protected void restartApp() throws Exception {
        closeApp();
        forgetSingletons();
        startApp();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run while the network threads answer, until the condition holds. */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (Boolean.TRUE.equals(condition.call()))
                return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the screen on top is of this class. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T waitForScreen(final Class<T> screen) throws Exception {
        waitFor(screen.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                return screen.isInstance(activity.getCurrentFragment()) && activity.getCurrentFragment().getView() != null;
            }
        });
        return (T) activity.getCurrentFragment();
    }

    protected View view(int id) {
        View root = activity.getCurrentFragment() != null ? activity.getCurrentFragment().getView() : null;
        View v = root != null ? root.findViewById(id) : null;
        return v != null ? v : activity.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Every text shown below this view, one a line. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), sb);
    }

    protected String screenText() {
        return texts(activity.getCurrentFragment().getView());
    }

    /** The texts of the newest dialog still showing, or "" when none is. */
    protected String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
    }

    /** Taps the drawer entry with this tag, opening its group as a user would. */
    protected void menu(String tag) {
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.left_drawer);
        ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++)
            for (int c = 0; c < adapter.getChildrenCount(g); c++)
                if (tag.equals(((ExpandMenuChild) adapter.getChild(g, c)).getTag())) {
                    drawer.expandGroup(g);
                    drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    idle();
                    return;
                }
        throw new AssertionError("no menu entry " + tag);
    }

    /** The text of the error bubble showing, or "" when none is. */
    protected static String bubbleText() {
        PopupWindow bubble = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return bubble != null && bubble.isShowing() ? texts(bubble.getContentView()).trim() : "";
    }

    protected void waitForText(final String text) throws Exception {
        waitFor("the screen to show " + text, new Callable<Boolean>() {
            public Boolean call() {
                return screenText().contains(text);
            }
        });
    }

    protected void waitForDialog(final String text) throws Exception {
        waitFor("a dialog showing " + text, new Callable<Boolean>() {
            public Boolean call() {
                return dialogText().contains(text);
            }
        });
    }

    /** Calls the server as another client would; the answer's body, or the status and error text. */
    protected static String call(String method, String path, String body, String user, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (user != null)
            c.setRequestProperty("Authorization", "Basic "
                    + Base64.getUrlEncoder().encodeToString((user + ":" + password).getBytes("UTF-8")));
        if (body != null) {
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        int status = c.getResponseCode();
        InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        if (in != null)
            for (int b; (b = in.read()) >= 0;)
                data.write(b);
        String text = data.toString("UTF-8");
        return status >= 400 ? status + " " + text : text;
    }

    protected static final String PASSWORD = "secret12";

    /** Registers a new user on the server, with a wedding list when asked; gives the e-mail. */
    protected static String newUser(boolean withList) throws Exception {
        String email = newEmail();
        call("POST", "/api/Registry/CreateUser", "{\"UserName\":\"" + email + "\",\"Password\":\"" + PASSWORD
                + "\",\"FirstName\":\"Dana\",\"LastName\":\"Reed\"}", email, PASSWORD);
        if (withList)
            call("POST", "/api/Registry/CreateList", "{\"ListType\":1,\"EventDate\":\""
                    + java.time.LocalDate.now().plusDays(30) + "\"}", email, PASSWORD);
        return email;
    }

    /** Signs in on the sign-in screen. */
    protected void signIn(String email, String password) throws Exception {
        waitForScreen(com.cyterix.ikea.ui.fragments.LoginFragment.class);
        type(R.id.login_email_edit_text, email);
        type(R.id.login_password_edit_text, password);
        click(R.id.login_sign_in_button);
    }

    /** A new e-mail on the server for each call, so tests don't meet each other's users. */
    protected static synchronized String newEmail() {
        return "user" + (++users) + "." + System.nanoTime() % 100000 + "@example.com";
    }
}
