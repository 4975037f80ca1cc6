/*
 * Tests for choosing a store, the store info screen and the owner and co-registrant profile, run
 * as a signed-in user. Each test calls signedIn first. Many then place the device with hostAt,
 * which needs the activity that signedIn has started. Each test opens a screen through the
 * activity's own methods, then waits, taps and types before checking the screen text and the list
 * the server returns through serverList. Tests share the activity, the UserLogic and MessagesLogic
 * singletons and the app's location helper. That helper's static instance is cleared before each
 * test so it does not keep an earlier test's activity.
 */
package com.cyterix.ikea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.ILocationManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.cyterix.ikea.entities.User;
import com.cyterix.ikea.logic.MessagesLogic;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.ui.fragments.ChooseProvincesFragment;
import com.cyterix.ikea.ui.fragments.ChooseStoreFragment;
import com.cyterix.ikea.ui.fragments.ChooseStoresOrProvincesFragment;
import com.cyterix.ikea.ui.fragments.DashBoard;
import com.cyterix.ikea.ui.fragments.ProfileFragment;
import com.cyterix.ikea.ui.fragments.StoreInfoFragment;
import com.cyterix.ikea.utils.Defines;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * J36 choosing a store, J37 store info, J38 the owner and co-registrant profile, reached through
 * the activity's own calls on a signed-in user with a wedding list.
 */
public class StoresTest extends AppTest {

    /** The app's location helper keeps the first activity it met; a new process starts without it. */
    @Before
    public void forgetLocationHelper() throws Exception {
        // The field is static, so set is given a null target. setAccessible lets the write through
        // even if the field is not public.
        Field f = com.cyterix.ikea.utils.LocationManager.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Creates a user, starts the app and signs in with the shared PASSWORD, then waits for
     * DashBoard. The email is returned so a test can later read that user's list from the server.
     */
    private String signedIn() throws Exception {
        String email = newUser(true);
        startApp();
        signIn(email, PASSWORD);
        waitForScreen(DashBoard.class);
        return email;
    }

    /** The host's location: GPS on or off, permission granted, a last known fix. */
    private void hostAt(double lat, double lon, boolean gpsOn) {
        // The test grants the location permissions before a screen asks for them. Tests that check
        // the refusal path deny the location permissions again afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        final LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(manager);
        // gpsOn decides whether the GPS provider reports itself enabled. The gps-off test relies
        // on this to get the enable-GPS dialog.
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        // The time is set to now so the fix reads as recent. Its latitude and longitude decide
        // which store is closest, for example 43.70, -79.40 for the Toronto store.
        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Settings.Secure.isLocationProviderEnabled asks the location service itself.
        ShadowServiceManager.addBinderService(Context.LOCATION_SERVICE, ILocationManager.class,
                (ILocationManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ILocationManager.class},
                        new InvocationHandler() {
                            // The proxy answers isProviderEnabledForUser from the shadow manager,
                            // so the settings check agrees with gpsOn. asBinder gets a fresh
                            // Binder, and every other method returns null.
                            public Object invoke(Object proxy, Method method, Object[] args) {
                                if (method.getName().equals("isProviderEnabledForUser"))
                                    return manager.isProviderEnabled((String) args[0]);
                                return method.getName().equals("asBinder") ? new Binder() : null;
                            }
                        }));
    }

    /** The list of stores or provinces on screen, laid out with room for all its rows. */
    private RecyclerView rows() {
        // A RecyclerView attaches row views only when it is laid out. Without this measure and
        // layout, getChildCount would find no rows. The 2000-pixel height gives every row room to
        // attach.
        RecyclerView list = (RecyclerView) view(R.id.provinces_recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** Taps the row of the list on screen that shows this text. */
    private void tapRow(String text) throws Exception {
        // Only the attached children are searched, which is why rows() lays the list out first.
        // The first row whose text contains the given text is clicked.
        RecyclerView list = rows();
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        // When no row matches, the failure message lists all texts in the list to show what was on
        // screen.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The markers the store info map shows, one a line. */
    private String markers() {
        // Keeps only the screen lines that start with "marker: ", each ending in a newline. An
        // exact assertEquals therefore also proves that only one marker is shown.
        StringBuilder sb = new StringBuilder();
        for (String line : screenText().split("\n"))
            if (line.startsWith("marker: "))
                sb.append(line).append('\n');
        return sb.toString();
    }

    private String serverList(String email) throws Exception {
        // Reads the user's list from the server with their own credentials. Tests check its JSON
        // by substring, for example "\"StoreId\":3".
        return call("GET", "/api/Registry/Login?type=1", null, email, PASSWORD);
    }

    @Test
    public void closestStoreIsOfferedAndFinishSavesItOnTheList() throws Exception {
        String email = signedIn();
        // Toronto coordinates with GPS on, so the chooser should offer the Toronto store as the
        // closest.
        hostAt(43.70, -79.40, true);
        activity.openChooseStore();
        waitForScreen(ChooseStoreFragment.class);
        // The closest store is shown only after the location and store data arrive, so the test
        // polls until "Toronto" appears.
        waitFor("the closest store", new Callable<Boolean>() {
            public Boolean call() {
                return screenText().contains("Toronto");
            }
        });
        assertTrue(screenText().contains("300 Lakeshore Blvd, Toronto"));
        click(R.id.finish_textView);
        waitForScreen(DashBoard.class);
        // Finish must save the store both on the server and in the locally held user.
        assertTrue(serverList(email).contains("\"StoreId\":3"));
        assertEquals(3, UserLogic.getInstance().getUser().List.StoreId);
    }

    @Test
    public void gpsOffOffersManualChoiceOfARegionsStore() throws Exception {
        String email = signedIn();
        hostAt(43.70, -79.40, false);
        activity.openChooseStore();
        waitForScreen(ChooseStoreFragment.class);
        // With GPS off, opening the chooser shows a dialog. Its negative button declines turning
        // GPS on and leads to the manual region choice.
        AlertDialog gps = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(gps.isShowing());
        gps.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        choosesHalifax(email);
    }

    @Test
    public void refusedLocationOffersManualChoiceOfARegionsStore() throws Exception {
        String email = signedIn();
        hostAt(43.70, -79.40, true);
        // Denying after hostAt has granted makes the screen request the permissions at runtime.
        // The camera permission stays granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.openChooseStore();
        waitForScreen(ChooseStoreFragment.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(ChooseStoreFragment.LOCATION_REQUEST_CODE, asked.requestCode);
        // Delivers two denied results, one for each location permission, as the system would after
        // the user refuses. This sends the screen to the manual choice.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        choosesHalifax(email);
    }

    /** On the manual choice: the East region's Halifax store, which Finish saves on the list. */
    private void choosesHalifax(String email) throws Exception {
        waitForScreen(ChooseStoresOrProvincesFragment.class);
        // "Central" on screen means the region names have loaded, so the region buttons can be
        // used.
        waitForText("Central");
        click(R.id.btn_region_3);
        tapRow("Halifax");
        click(R.id.finish_textView);
        waitForScreen(DashBoard.class);
        assertTrue(serverList(email).contains("\"StoreId\":7"));
    }

    @Test
    public void provinceFinishNeedsAProvinceThenSavesIt() throws Exception {
        String email = signedIn();
        // Opens the combined chooser directly, so no location setup is needed. The skip link then
        // leads on to the province list.
        activity.openChooseStoresOrProvinces(false);
        waitForScreen(ChooseStoresOrProvincesFragment.class);
        waitFor("the region names", new Callable<Boolean>() {
            public Boolean call() {
                return screenText().contains("Central");
            }
        });
        click(R.id.skip_for_now_textView);
        waitForScreen(ChooseProvincesFragment.class);
        // Finish with no province chosen must show a dialog and stay on the province list.
        click(R.id.finish_textView);
        assertTrue(dialogText().contains("Please select a province."));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.getCurrentFragment() instanceof ChooseProvincesFragment);
        tapRow("Manitoba");
        click(R.id.finish_textView);
        waitForScreen(DashBoard.class);
        assertTrue(serverList(email).contains("\"ProvinceId\":21"));
    }

    @Test
    public void storeInfoShowsTheChosenStoreCallsDirectsAndChangesStore() throws Exception {
        String email = signedIn();
        // Vancouver coordinates, so the closest store is Vancouver. That store's details are then
        // checked on the info screen.
        hostAt(49.28, -123.12, true);
        activity.openChooseStore();
        waitForScreen(ChooseStoreFragment.class);
        waitFor("the closest store", new Callable<Boolean>() {
            public Boolean call() {
                return screenText().contains("Vancouver");
            }
        });
        click(R.id.finish_textView);
        waitForScreen(DashBoard.class);

        activity.openStoreInfoScreen();
        waitForScreen(StoreInfoFragment.class);
        // The full view text is used as the failure message for each check below, so a failed test
        // shows what was displayed.
        String shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Vancouver"));
        assertTrue(shown, screenText().contains("100 Harbour Way"));
        assertTrue(shown, screenText().contains("Sat-Sun: 9am - 8pm"));
        assertTrue(shown, screenText().contains("(555) 010-1001"));
        // The marker's coordinates come from the chosen store, rounded as the map lists them.
        assertEquals(shown, "marker: 49.2827, -123.1207\n", markers());

        // The call button only starts an intent; getNextStartedActivity takes it from the shadow.
        // The number is formatted with dots even though the screen shows it as "(555) 010-1001".
        click(R.id.call_button);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555.010.1001", dial.getDataString());
        click(R.id.get_directions_text_view);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The geo query puts the store's coordinates into q with the comma URL-encoded as %2C, and
        // asks for zoom 16.
        assertEquals("geo:0,0?q=49.2827%2C-123.1207&z=16", map.getDataString());

        click(R.id.looking_for_different_store);
        waitForScreen(ChooseStoresOrProvincesFragment.class);
        click(R.id.btn_region_2);
        tapRow("Winnipeg");
        click(R.id.finish_textView);
        // After Finish, the app returns to store info, but the fragment can show before the new
        // store's data. The test therefore waits until both the fragment and the Winnipeg address
        // are present.
        waitFor("store info again", new Callable<Boolean>() {
            public Boolean call() {
                return activity.getCurrentFragment() instanceof StoreInfoFragment
                        && screenText().contains("500 Forks Avenue");
            }
        });
        // The new store replaces the old one on the server and moves the map marker to Winnipeg.
        assertTrue(serverList(email).contains("\"StoreId\":5"));
        assertEquals("marker: 49.8951, -97.1384\n", markers());

        // A second visit to the same chooser lists each of Central's stores once.
        click(R.id.looking_for_different_store);
        waitForScreen(ChooseStoresOrProvincesFragment.class);
        click(R.id.btn_region_2);
        RecyclerView central = rows();
        // Exactly three rows must appear, so a repeated visit must not add the region's stores a
        // second time.
        assertEquals(texts(central), 3, central.getChildCount());
    }

    @Test
    public void profileWithPhotosAndCoRegistrantGoesOnToChoosingAStore() throws Exception {
        String email = signedIn();
        // Ottawa coordinates, for the store chooser that follows the profile.
        hostAt(45.42, -75.70, true);
        activity.openProfileScreen();
        waitForScreen(ProfileFragment.class);
        // The name field is filled in from the signed-in user's data.
        assertEquals("Dana", ((android.widget.EditText) view(R.id.name_edittext)).getText().toString());
        type(R.id.last_name_edittext, "Reed-Lane");
        type(R.id.phone_edittext, "5550102000");
        click(R.id.camera_button);
        takePhoto();
        type(R.id.name_edittext_co, "Sam");
        type(R.id.name_l_edittext_co, "Lane");
        type(R.id.email_edittext_co, "sam.lane@example.com");
        // Finish is pressed only after the upload indicator is gone, so the saved user already
        // carries the photo's URL.
        waitFor("the photo upload", new Callable<Boolean>() {
            public Boolean call() {
                return view(R.id.imageUploading).getVisibility() == View.GONE;
            }
        });
        click(R.id.finish_button);
        // Finishing the profile leads straight on to choosing a store.
        waitForScreen(ChooseStoreFragment.class);

        User saved = UserLogic.getInstance().getUser();
        assertEquals("Reed-Lane", saved.LastName);
        assertEquals("sam.lane@example.com", saved.List.CoRegister.Email);
        // The photo's URL must point at the test server, which shows the upload went there.
        assertTrue(saved.ThumbnailURL, saved.ThumbnailURL.startsWith(server().baseUrl()));
        waitFor("the closest store", new Callable<Boolean>() {
            public Boolean call() {
                return screenText().contains("Ottawa");
            }
        });
        click(R.id.finish_textView);
        waitForScreen(DashBoard.class);
        String onServer = serverList(email);
        // The co-registrant email and the photo URL must both reach the server once the store is
        // chosen.
        assertTrue(onServer, onServer.contains("\"Email\":\"sam.lane@example.com\"")
                && onServer.contains("\"ThumbnailURL\":\"" + saved.ThumbnailURL + "\""));
    }

    @Test
    public void profilePhotoUploadThatFailedLetsTheNextPhotoUpload() throws Exception {
        signedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.openProfileScreen();
        waitForScreen(ProfileFragment.class);
        String base = Defines.BASE_URL;
        // Points uploads at a local address where the test expects the connection to fail. The
        // finally block restores the real base, so the second upload and later tests use the
        // working server.
        Defines.BASE_URL = "http://127.0.0.1:9/api/Registry/";
        try {
            click(R.id.camera_button);
            takePhoto();
            waitFor("the connection error", new Callable<Boolean>() {
                public Boolean call() {
                    // The error dialog's text is whatever the loaded messages hold under H59, so
                    // the check does not depend on fixed wording.
                    return dialogText().contains(MessagesLogic.getInstance().getMessages().get("H59").MessageContent);
                }
            });
        } finally {
            Defines.BASE_URL = base;
        }
        // The dialog is dismissed before retrying. The second upload must then complete, so a
        // failed upload must not block the next one.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        click(R.id.camera_button);
        takePhoto();
        waitFor("the photo upload", new Callable<Boolean>() {
            public Boolean call() {
                return view(R.id.imageUploading).getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void coRegistrantWithoutEmailIsAskedAboutWhenItsMessageIsMissing() throws Exception {
        signedIn();
        activity.openProfileScreen();
        waitForScreen(ProfileFragment.class);
        // The test drops H9 from the loaded messages. The co-registrant prompt must then still
        // appear, taking its text from the app's string resource.
        MessagesLogic.getInstance().getMessages().remove("H9");
        type(R.id.name_edittext_co, "Sam");
        type(R.id.name_l_edittext_co, "Lane");
        click(R.id.finish_button);
        // Still on the profile screen: the prompt must stop Finish.
        assertTrue(dialogText(), dialogText().contains(activity.getString(R.string.you_have_chosen_toadd_a_coregistrant)));
        assertTrue(activity.getCurrentFragment() instanceof ProfileFragment);
    }

    /** Picks the camera in the image chooser and hands back a picture as the camera would. */
    private void takePhoto() {
        // The chooser may expose its list under android.R.id.list. If it does not, the dialog's
        // views are searched for the first ListView.
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        if (options == null)
            options = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The first item is taken to be the camera, as this helper's description says.
        options.performItemClick(options.getChildAt(0), 0, 0);
        idle();
        // The chooser starts the camera for a result. A 60x60 bitmap filled with one colour comes
        // back under the "data" extra, in RESULT_OK.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bitmap picture = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        idle();
    }

    /**
     * Searches depth-first and returns the first ListView found, or null when the tree has none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView)
            return (ListView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void profileMistakesStopFinish() throws Exception {
        String email = signedIn();
        activity.openProfileScreen();
        waitForScreen(ProfileFragment.class);

        // A name of spaces only must count as empty.
        type(R.id.name_edittext, "  ");
        click(R.id.finish_button);
        assertTrue(bubbleText().contains("Please enter your name."));

        type(R.id.name_edittext, "Dana");
        type(R.id.name_edittext_co, "Sam");
        type(R.id.name_l_edittext_co, "Lane");
        // Using the owner's own email for the co-registrant must be refused with a bubble message.
        type(R.id.email_edittext_co, email);
        click(R.id.finish_button);
        assertTrue(bubbleText().contains("The co-registrant's e-mail must be different from yours."));

        // With the email cleared, Finish shows a dialog instead and stays on the profile screen.
        type(R.id.email_edittext_co, "");
        click(R.id.finish_button);
        assertTrue(dialogText().contains("You added a co-registrant without an e-mail address."));
        assertTrue(activity.getCurrentFragment() instanceof ProfileFragment);
    }
}
