/*
 * Drives the app under Robolectric to check push handling against the stub server, using the
 * helpers it inherits from AppTest. The receive helper sends a GCM RECEIVE broadcast and then runs
 * by hand the GCMIntentService that the broadcast starts. It returns the notification posted under
 * the inbox ID. The tap helper hands that notification's saved intent to the running activity,
 * while startApp(Intent) builds the launcher from it as a cold start. The token test runs the
 * Firebase and GCM services directly and polls the stub's state through waitForServer and tokens
 * until each token appears or disappears.
 */
package com.cyterix.ikea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.cyterix.ikea.db.DB;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.ui.activities.Splash;
import com.cyterix.ikea.ui.fragments.CatalogFragment;
import com.cyterix.ikea.ui.fragments.DashBoard;
import com.cyterix.ikea.ui.fragments.ManageItemFragment;
import com.cyterix.ikea.ui.fragments.VouchersFragment;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J39, a push message shows and its tap opens its screen, and J40, the push token on the server. */
public class PushTest extends AppTest {

    /**
     * Application context shared by every helper here for broadcasts, the notification manager,
     * preferences and the database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tappedMessageOpensTheScreenItsTypeNames() throws Exception {
        String email = newUser(true);
        // The login answer is raw JSON, and field pulls the list ID out of it so the manual
        // product can be added to that same list.
        String listId = field(call("GET", "/api/Registry/Login?type=1", null, email, PASSWORD), "ListId");
        String itemId = field(call("POST", "/api/Registry/AddManualProduct", "{\"ListId\":\"" + listId
                + "\",\"ProductTitle\":\"Reading lamp\",\"Price\":25}", email, PASSWORD), "ListProductId");

        // Not signed in, app not running: the tap starts the launcher and the gift opens after the sign-in.
        Notification shown = receive("1", itemId, "A guest bought a gift", "");
        assertEquals("A guest bought a gift", shown.tickerText.toString());
        // The saved intent of the notification's PendingIntent is what a tap fires, and building
        // the launcher from it matches a tap while the app is not running.
        startApp(shadowOf(shown.contentIntent).getSavedIntent());
        signIn(email, PASSWORD);
        waitForScreen(ManageItemFragment.class);
        waitForText("Reading lamp");
        // Once the item screen has opened, the stored push type must be gone; otherwise the same
        // screen would be opened again from the stored parameters.
        assertNull(DB.getDataBase(app).getPushParameter("Type"));
        // Releases the handle that getDataBase opened, before the test goes on driving the UI.
        DB.CloseDatabase();
        activity.onBackPressed();
        waitForScreen(DashBoard.class);

        // Signed in, app on screen.
        tap(receive("5", "", "New in the catalogue", ""));
        waitForScreen(CatalogFragment.class);
        tap(receive("4", "", "You have a voucher", ""));
        waitForScreen(VouchersFragment.class);
        // Type 2 carries an article number as its ID and opens that product; the image URL is
        // URL-encoded inside receive before it goes into the intent.
        tap(receive("2", "10100015", "A sofa for you", server.baseUrl() + "/stub/images/sofa.png"));
        waitForScreen(ManageItemFragment.class);
        waitForText("3-seat sofa");
        // For type 3 the ID picks the text: ID 1 gives this purchase message, and ID 2 gives a
        // different text in the dialog test below.
        tap(receive("3", "1", "News", ""));
        waitForDialog("Someone bought a gift from your registry.");
        // Type 7 shows a dialog naming the partner ID and then leaves the dashboard on screen.
        tap(receive("7", "partner-42", "Partner offer", ""));
        waitForDialog("is now linked to partner partner-42");
        waitForScreen(DashBoard.class);
    }

    @Test
    public void productMessageOverAnOpenProductShowsTheNewOneAndBackLeavesIt() throws Exception {
        startApp();
        signIn(newUser(true), PASSWORD);
        waitForScreen(DashBoard.class);
        tap(receive("4", "", "You have a voucher", ""));
        waitForScreen(VouchersFragment.class);
        tap(receive("2", "10100015", "A sofa for you", ""));
        waitForScreen(ManageItemFragment.class);
        waitForText("3-seat sofa");
        // A second product push while a product is open replaces the open product; its article
        // number is the only text checked here.
        tap(receive("2", "10100023", "An armchair for you", ""));
        waitForScreen(ManageItemFragment.class);
        waitForText("10100023");
        // Back returns to the vouchers screen rather than to the first product, so the first
        // product screen is not kept below the second.
        activity.onBackPressed();
        waitForScreen(VouchersFragment.class);
    }

    @Test
    public void closingTheEarlierOfTwoMessagesClosesThatOne() throws Exception {
        startApp();
        signIn(newUser(true), PASSWORD);
        waitForScreen(DashBoard.class);
        tap(receive("3", "1", "News", ""));
        waitForDialog("Someone bought a gift from your registry.");
        // Each handle is taken right after its dialog shows, because getLatestDialog only ever
        // returns the most recent one.
        Dialog first = ShadowDialog.getLatestDialog();
        tap(receive("3", "2", "More news", ""));
        waitForDialog("Check that your registry is complete.");
        Dialog second = ShadowDialog.getLatestDialog();
        // Closing the earlier dialog through its own X button must close only that dialog and
        // leave the later one on screen.
        first.findViewById(R.id.dialog_x_button).performClick();
        idle();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
    }

    @Test
    public void tokensReachServerForSignedInUserAndLogOutDeletesThem() throws Exception {
        // A token made before the sign-in goes out without a user; the sign-in sends it again for the user.
        refreshFirebaseToken();
        // The token already exists before anyone signs in; the sign-in must send it to the server
        // again under this user.
        final String firstToken = FirebaseInstanceId.getInstance().getToken();
        final String email = newUser(true);
        startApp();
        signIn(email, PASSWORD);
        waitForScreen(DashBoard.class);
        waitForServer(email, firstToken, true);

        // Clears the preferences file that the Firebase instance-ID library keeps its state in, so
        // the next refresh starts from nothing stored.
        app.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE).edit().clear().commit();
        refreshFirebaseToken();
        waitForServer(email, FirebaseInstanceId.getInstance().getToken(), true);

        // A GCM REGISTRATION intent carrying registration_id goes through the same service and
        // must reach the server as a token for this user.
        runGcmService(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "gcm-reg-1"));
        waitForServer(email, "gcm-reg-1", true);

        // After the logout is confirmed, every token sent for this user, from both Firebase and
        // GCM, must be deleted from the server.
        menu("logout");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        waitForServer(email, "gcm-reg-1", false);
        waitForServer(email, firstToken, false);
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the launcher with this intent, as a notification tap does when the app is not running. */
    private void startApp(Intent intent) {
        // create() alone runs onCreate, where the launcher may start Splash, so the next started
        // activity is checked before the rest of the lifecycle runs.
        controller = Robolectric.buildActivity(IkeaMainActivity.class, intent).create();
        activity = controller.get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Splash is built from the exact intent the launcher started, so it gets the same extras.
        if (next != null && Splash.class.getName().equals(next.getComponent().getClassName()))
            splash = Robolectric.buildActivity(Splash.class, next).setup();
        // postCreate gets null because there is no saved state on a fresh start.
        controller.start().postCreate(null).resume().visible();
    }

    /** A GCM message arrives (through the receiver GCM delivers to); gives the notification it posts. */
    private Notification receive(String type, String id, String message, String image) throws Exception {
        // Gives the app the permission the GCM sender holds, so a receiver that requires it will
        // accept the broadcast.
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // All notifications share one ID, so clearing them first means the wait below only
        // succeeds on the notification this message posts.
        nm.cancelAll();
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("Title", message).putExtra("Type", type).putExtra("Message", message)
                .putExtra("Id", id).putExtra("Image", java.net.URLEncoder.encode(image, "UTF-8"));
        // Robolectric records the service that the receiver starts but does not run it, so the
        // service is pulled out and run below.
        app.sendBroadcast(gcm);
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        runGcmService(started);
        waitFor("the notification", new Callable<Boolean>() {
            public Boolean call() {
                // Polled because the service may post its notification after startCommand has
                // returned.
                return shadowOf(nm).getNotification(GCMIntentService.CYTERIX_INBOX_NOTIFICATION_ID) != null;
            }
        });
        return shadowOf(nm).getNotification(GCMIntentService.CYTERIX_INBOX_NOTIFICATION_ID);
    }

    private void runGcmService(Intent intent) {
        // startCommand gets flags 0 and start ID 1, as the first start of a fresh service instance
        // would.
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    /** The user taps the notification while the app is on screen (the intent is single-top). */
    private void tap(Notification n) {
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        // A tap reaches the running activity through onNewIntent only when the intent is
        // single-top, so the test checks for the flag before sending the intent that way.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        controller.newIntent(intent);
        idle();
    }

    private void refreshFirebaseToken() {
        // Starts the service with the instance-ID event action, the intent the Firebase library
        // uses to report a token refresh.
        Robolectric.buildService(MyFirebaseInstanceIDService.class,
                new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT)).create().startCommand(0, 1);
    }

    /** Waits until the server holds (or no longer holds) the token for this user. */
    private void waitForServer(final String email, final String token, final boolean held) throws Exception {
        // The description becomes the wait's failure text, for example "no gcm-reg-1 for" followed
        // by the email.
        waitFor((held ? "" : "no ") + token + " for " + email, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The token is matched with its quotes, so a token that only prefixes another
                // token does not count as held.
                return tokens(email).contains("\"" + token + "\"") == held;
            }
        });
    }

    /** The push tokens the server keeps for this user, as JSON. */
    private static String tokens(String email) throws Exception {
        // Finds this user's object by UserName and then scans lazily to its Tokens array without
        // crossing a closing brace; Pattern.quote keeps the dots in the email literal, and group 1
        // is the bracketed array.
        Matcher m = Pattern.compile("\"UserName\":\"" + Pattern.quote(email) + "\",[^}]*?\"Tokens\":(\\[[^\\]]*\\])")
                .matcher(call("GET", "/stub/state", null, null, null));
        // Fails outright when the stub state has no such user, rather than treating the user as
        // having no tokens.
        assertTrue(m.find());
        return m.group(1);
    }

    private static String field(String json, String name) {
        // Takes a quoted or bare value up to the first quote, comma or brace: for
        // {"ListId":"L1","N":7}, ListId gives L1 and N gives 7.
        Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]+)").matcher(json);
        assertTrue(name + " in " + json, m.find());
        return m.group(1);
    }
}
