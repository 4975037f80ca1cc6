/*
 * Drives the registry screens under Robolectric against the stub server: creating, switching,
 * dashboard figures, settings, deleting, copying the link and sharing. Most tests set up server
 * state through call, sign a new user in, and then work the UI through click, type, the drawer
 * helpers and the dialog and date-picker helpers. They check the result both on screen and in
 * serverUser, which returns the raw login answer that the assertions search for substrings.
 * Asynchronous work is awaited with waitFor polls. A failed server answer is shown by repeating
 * the step with Defines.BASE_URL pointed elsewhere.
 */
package com.cyterix.ikea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterix.ikea.entities.User;
import com.cyterix.ikea.logic.ListLogic;
import com.cyterix.ikea.logic.MessagesLogic;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.ui.adapters.ExpandMenuAdapter;
import com.cyterix.ikea.ui.fragments.CreateRegistryEventTypeFragment;
import com.cyterix.ikea.ui.fragments.CreateRegistryProfileFragment;
import com.cyterix.ikea.ui.fragments.DashBoard;
import com.cyterix.ikea.ui.fragments.ListManagmentFragment;
import com.cyterix.ikea.ui.fragments.SettingsFragment;
import com.cyterix.ikea.utils.Defines;

import java.io.File;
import java.time.LocalDate;
import java.util.concurrent.Callable;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** J7-J15: creating, switching, showing, editing, deleting, copying and sharing registries. */
public class RegistryTest extends AppTest {

    /** Signs a new user in with a wedding list (and a second list of this type when asked) up to the dashboard. */
    private String startSignedIn(int secondListType) throws Exception {
        // A user made with newUser(true) reaches the dashboard right after the sign-in, while
        // newUser(false) stops on the event-type screen, as the tests below show.
        String email = newUser(true);
        // Any value of zero or less skips the second list; otherwise that list is created on the
        // server with an event date 90 days ahead.
        if (secondListType > 0)
            call("POST", "/api/Registry/CreateList", "{\"ListType\":" + secondListType + ",\"EventDate\":\""
                    + LocalDate.now().plusDays(90) + "\"}", email, PASSWORD);
        startApp();
        signIn(email, PASSWORD);
        waitForScreen(DashBoard.class);
        return email;
    }

    /** What the server keeps for the user, as a sign-in answers it. */
    private static String serverUser(String email) throws Exception {
        // The login answer is used as a snapshot of the server's state, so every server check here
        // searches this JSON text.
        return call("GET", "/api/Registry/Login?type=1", null, email, PASSWORD);
    }

    /**
     * The awaited text also serves as the wait's description, so a failure names the text that
     * never appeared.
     */
    private void waitForText(final String what, final Callable<String> text) throws Exception {
        waitFor(what, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return text.call().contains(what);
            }
        });
    }

    private void waitForServer(final String email, final String what) throws Exception {
        waitForText(what, new Callable<String>() {
            public String call() throws Exception {
                return serverUser(email);
            }
        });
    }

    /** Picks the date on the date picker that the field opens. */
    private void pickDate(int id, LocalDate date) {
        click(id);
        // The field's click must have opened the date picker, so the latest dialog is cast to
        // DatePickerDialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero while LocalDate months count from one, so month 3 is
        // passed as 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Chooses the camera in the image chooser; the host's camera hands back this picture. */
    private void takePicture(Bitmap picture) {
        // Granted first so the camera row leads straight to the capture intent instead of a
        // permission request.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_image_dialog_list_view);
        // Row 0 of the chooser list is the camera.
        options.performItemClick(options.getChildAt(0), 0, 0);
        idle();
        // The activity must have asked for ACTION_IMAGE_CAPTURE with a result; that same intent is
        // answered below.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
        // The bitmap goes back under the "data" extra, the key in which a capture result returns
        // its small picture.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    }

    private ExpandableListView drawer() {
        return (ExpandableListView) activity.findViewById(R.id.left_drawer);
    }

    /** Taps the drawer row with this tag in this group, opening the group first as a user would. */
    private void drawerTap(int group, String tag) {
        activity.openLeftMenu();
        ExpandableListView drawer = drawer();
        // Clicking an expanded group would collapse it, so the group header is clicked only while
        // the group is closed.
        if (!drawer.isGroupExpanded(group))
            drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
        ExpandMenuAdapter menu = (ExpandMenuAdapter) drawer.getExpandableListAdapter();
        // Rows are found by their tag rather than by position, because the number of registry rows
        // varies from test to test.
        for (int i = 0; i < menu.getChildrenCount(group); i++)
            if (tag.equals(menu.getChild(group, i).getTag())) {
                // Child rows are clicked at their flat position, which counts group headers and
                // any rows of other open groups.
                drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, i)), 0);
                idle();
                return;
            }
        // Fails the test when no row in the group has the tag, instead of silently doing nothing.
        throw new AssertionError("no drawer row " + tag);
    }

    /** The texts of the drawer rows of the registries, one row a line. */
    private String drawerLists() {
        ExpandMenuAdapter menu = (ExpandMenuAdapter) drawer().getExpandableListAdapter();
        StringBuilder rows = new StringBuilder();
        // Group 1 holds the registry rows; newlines inside a row become spaces so that each line
        // of the result is exactly one row.
        for (int i = 0; i < menu.getChildrenCount(1); i++)
            rows.append(texts(menu.getChildView(1, i, false, null, drawer())).replace('\n', ' ')).append('\n');
        return rows.toString();
    }

    private View drawerHeader() {
        // With a header added, the drawer's adapter is a HeaderViewListAdapter, and position 0 is
        // the header view.
        return ((HeaderViewListAdapter) drawer().getAdapter()).getView(0, null, drawer());
    }

    // ------------------------------------------------------------------------------------ J7, J8

    @Test
    public void createScreensRefuseNoTypeNoDateAndHalfCoRegistrant() throws Exception {
        String email = newUser(false);
        startApp();
        signIn(email, PASSWORD);
        waitForScreen(CreateRegistryEventTypeFragment.class);
        click(R.id.next_text_view);
        // Next with no event type chosen shows a dialog and stays on the type screen.
        assertTrue(dialogText().contains(activity.getString(R.string.please_choose_kind_of_rgistry)));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(activity.getCurrentFragment() instanceof CreateRegistryEventTypeFragment);

        click(R.id.wedding_frame_layout);
        click(R.id.next_text_view);
        waitForScreen(CreateRegistryProfileFragment.class);
        click(R.id.next_text_view);
        // Next with no date shows an error bubble instead of a dialog.
        assertEquals(activity.getString(R.string.event_date_is_required), bubbleText());

        pickDate(R.id.set_date_edit_text, LocalDate.now().plusDays(60));
        click(R.id.add_co_register_text_view);
        type(R.id.co_reg_first_name_edit_text, "Lee");
        click(R.id.next_text_view);
        // Lets delayed main-thread work run for 100 ms before the bubble text is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(activity.getString(R.string.co_name_error_msg), bubbleText());
        assertTrue(activity.getCurrentFragment() instanceof CreateRegistryProfileFragment);
        // An empty Lists array proves that none of the refused steps created a registry.
        assertTrue(serverUser(email).contains("\"Lists\":[]"));
    }

    /** Signs a new user with no registry in, picks the event type and goes on to the profile step. */
    private String newUserOnRegistryProfile(int eventType) throws Exception {
        String email = newUser(false);
        startApp();
        signIn(email, PASSWORD);
        waitForScreen(CreateRegistryEventTypeFragment.class);
        click(eventType);
        click(R.id.next_text_view);
        waitForScreen(CreateRegistryProfileFragment.class);
        return email;
    }

    @Test
    public void firstRegistryAfterSignInWithCoverCoRegistrantAndNotifications() throws Exception {
        // Starts from a user with no registry and picks the new-baby type.
        String email = newUserOnRegistryProfile(R.id.new_baby_frame_layout);
        LocalDate date = LocalDate.now().plusDays(100);
        pickDate(R.id.set_date_edit_text, date);
        click(R.id.add_co_register_text_view);
        type(R.id.co_reg_first_name_edit_text, "Lee");
        type(R.id.co_reg_last_name_edit_text, "Park");
        // Opens the notification settings and turns on the purchase switch; the server check below
        // expects purchase on and out-of-stock off.
        click(R.id.notifications_text_view);
        click(R.id.purchased_switch);
        click(R.id.cover_image_linear_layout);
        takePicture(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        idle();
        click(R.id.next_text_view);

        waitForScreen(DashBoard.class);
        // The cover goes up first; the user's server data then shows the stub's uploaded-image
        // path.
        waitForServer(email, "/stub/images/upload-");
        // The dashboard shows the count of days left, 100 here.
        waitForText("100", new Callable<String>() {
            public String call() {
                return screenText();
            }
        });
        String server = serverUser(email);
        // The picked date comes back from the server with a midnight time of day, and ListType 3
        // matches the NEW_BABY ID checked below.
        assertTrue(server, server.contains("\"ListType\":3,\"EventDate\":\"" + date + "T00:00:00\""));
        assertTrue(server, server.contains("\"FirstName\":\"Lee\",\"LastName\":\"Park\""));
        assertTrue(server, server.contains("\"NotifyOnPurchase\":true,\"NotifyOnOutOfStock\":false"));
        assertTrue(screenText().contains(activity.getString(R.string.new_baby2)));
        assertEquals(Defines.EventType.NEW_BABY.getId(), UserLogic.getInstance().getUser().List.ListType);
    }

    @Test
    public void registryWithCoverAnsweredAfterTheAppWasLeftStillUploadsTheCover() throws Exception {
        String email = newUserOnRegistryProfile(R.id.wedding_frame_layout);
        pickDate(R.id.set_date_edit_text, LocalDate.now().plusDays(60));
        click(R.id.cover_image_linear_layout);
        takePicture(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        idle();
        // No idle after the click, so the new registry's answer is still pending when the activity
        // is destroyed.
        view(R.id.next_text_view).performClick();
        // The user leaves the app and the host ends it before the new registry's answer comes.
        controller.pause().stop().destroy();
        controller = null;
        waitForServer(email, "/stub/images/upload-");
    }

    @Test
    public void anotherRegistryFromDrawerThenDrawerListsBoth() throws Exception {
        startSignedIn(0);
        drawerTap(1, "create_new_list");
        waitForScreen(CreateRegistryEventTypeFragment.class);
        // Opened from the drawer by a user who already has a registry, the type screen hides its
        // welcome block.
        assertEquals(View.GONE, view(R.id.welcome_linear_layout).getVisibility());
        click(R.id.new_home_frame_layout);
        click(R.id.next_text_view);
        waitForScreen(CreateRegistryProfileFragment.class);
        LocalDate date = LocalDate.now().plusDays(200);
        pickDate(R.id.set_date_edit_text, date);
        click(R.id.next_text_view);
        waitForScreen(DashBoard.class);
        // The dashboard can show before the current list changes, so the wait is on the list type.
        waitFor("the new list", new Callable<Boolean>() {
            public Boolean call() {
                return UserLogic.getInstance().getUser().List.ListType == Defines.EventType.HOUSE_WARMING.getId();
            }
        });
        String rows = drawerLists();
        // The trailing newline adds no empty part to the split, so three lines mean two registries
        // plus the create row found in this group.
        assertEquals(3, rows.split("\n").length);
        assertTrue(rows, rows.contains("(0)"));
        // The new row shows the date as zero-padded month, day and last two digits of the year,
        // then the item count: month 7, day 9 gives "07/09/" and then the year.
        assertTrue(rows, rows.contains(String.format("%02d/%02d/%02d (0)", date.getMonthValue(), date.getDayOfMonth(), date.getYear() % 100)));
    }

    @Test
    public void eachNewRegistryBecomesTheKeptList() throws Exception {
        startSignedIn(0);
        // The loop runs twice, at 100 and 200 days.
        for (int days = 100; days <= 200; days += 100) {
            drawerTap(1, "create_new_list");
            waitForScreen(CreateRegistryEventTypeFragment.class);
            click(R.id.new_home_frame_layout);
            click(R.id.next_text_view);
            waitForScreen(CreateRegistryProfileFragment.class);
            pickDate(R.id.set_date_edit_text, LocalDate.now().plusDays(days));
            // The count is taken before the save so the wait can tell when exactly one list has
            // been added.
            final int lists = UserLogic.getInstance().getUser().Lists.size();
            click(R.id.next_text_view);
            waitFor("the new list", new Callable<Boolean>() {
                public Boolean call() {
                    return UserLogic.getInstance().getUser().Lists.size() == lists + 1;
                }
            });
            waitForScreen(DashBoard.class);
            // After each creation, the list in ListLogic must be the user's current list.
            assertEquals(UserLogic.getInstance().getUser().List.ListId, ListLogic.getInstance().getList().ListId);
        }
    }

    // ------------------------------------------------------------------------------------ J9, J10

    @Test
    public void switchRegistryInDrawerOpensItsList() throws Exception {
        String email = newUser(true);
        String other = call("POST", "/api/Registry/CreateList", "{\"ListType\":5,\"EventDate\":\""
                + LocalDate.now().plusDays(90) + "\"}", email, PASSWORD);
        // The greedy prefix makes this take the last ListId in the answer.
        String otherId = other.replaceAll(".*\"ListId\":\"([^\"]+)\".*", "$1");
        call("POST", "/api/Registry/AddExistingProduct", "{\"ListId\":\"" + otherId
                + "\",\"ArticleNumber\":\"10100015\",\"Quantity\":2}", email, PASSWORD);
        startApp();
        signIn(email, PASSWORD);
        waitForScreen(DashBoard.class);
        // Registry rows are tagged with their list ID.
        drawerTap(1, otherId);
        waitForScreen(ListManagmentFragment.class);
        assertEquals(otherId, UserLogic.getInstance().getUser().List.ListId);
        // The switched-to list was given a quantity of 2, which its drawer row shows as "(2)".
        assertTrue(drawerLists(), drawerLists().contains("(2)"));
        assertTrue(texts(drawerHeader()).contains(activity.getString(R.string.registry)));
        // The chosen registry must still be the current one after the app starts again.
        restartApp();
        waitForScreen(DashBoard.class);
        assertEquals(otherId, UserLogic.getInstance().getUser().List.ListId);
    }

    @Test
    public void dashboardShowsServersFiguresAndItsButtonsFollowTheState() throws Exception {
        String email = startSignedIn(0);
        // The buttons follow the dashboard's answer, which comes after the screen shows.
        waitFor("the add button", () -> view(R.id.one_button).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.two_buttons).getVisibility());
        String listId = UserLogic.getInstance().getUser().List.ListId;

        // Three units are added, one of them is bought under a buyer name, and a gift card of 25
        // is bought.
        String added = call("POST", "/api/Registry/AddExistingProduct", "{\"ListId\":\"" + listId
                + "\",\"ArticleNumber\":\"10100015\",\"Quantity\":3}", email, PASSWORD);
        // ListProductId is numeric in this answer, so only digits are captured.
        int item = Integer.parseInt(added.replaceAll(".*\"ListProductId\":(\\d+).*", "$1"));
        call("POST", "/stub/purchase", "{\"listId\":\"" + listId + "\",\"itemId\":" + item + ",\"quantity\":1,\"name\":\"Sam Ray\"}", null, null);
        call("POST", "/stub/purchase", "{\"listId\":\"" + listId + "\",\"amount\":25}", null, null);
        // Starting the app again makes the dashboard fetch the new figures.
        restartApp();
        waitForScreen(DashBoard.class);
        // Two new purchases, the item and the gift card, give "2 NEW".
        waitForText("2 NEW", new Callable<String>() {
            public String call() {
                return screenText();
            }
        });
        assertEquals(View.VISIBLE, view(R.id.two_buttons).getVisibility());
        assertEquals("3", ((TextView) view(R.id.item_count)).getText().toString());
        assertEquals("1", ((TextView) view(R.id.item_bought)).getText().toString());
        assertEquals("1", ((TextView) view(R.id.gc_num)).getText().toString());
        assertEquals("$25", ((TextView) view(R.id.gc_val)).getText().toString());
        assertEquals("30", ((TextView) view(R.id.alot_days_left)).getText().toString());

        // With the event date moved three days into the past, the dashboard switches to the
        // get-my-gifts button and shows 3 in its days field.
        call("POST", "/api/Registry/UpdateList", "{\"ListId\":\"" + listId + "\",\"EventDate\":\""
                + LocalDate.now().minusDays(3) + "\"}", email, PASSWORD);
        // The home row reloads the dashboard so it picks up the changed date.
        drawerTap(0, "home");
        waitFor("get my gifts", new Callable<Boolean>() {
            public Boolean call() {
                return view(R.id.get_my_gifts_button).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, view(R.id.two_buttons).getVisibility());
        assertEquals("3", ((TextView) view(R.id.few_days_left)).getText().toString());
    }

    @Test
    public void dashboardLeftBeforeItsCoverShowsKeepsTheAppRunning() throws Exception {
        String email = newUser(false);
        // The list is created on the server before the sign-in, so the sign-in reaches the
        // dashboard.
        String listId = call("POST", "/api/Registry/CreateList", "{\"ListType\":1,\"EventDate\":\""
                + LocalDate.now().plusDays(30) + "\"}", email, PASSWORD).replaceAll(".*\"ListId\":\"([^\"]+)\".*", "$1");
        call("POST", "/api/Registry/UpdateList", "{\"ListId\":\"" + listId + "\",\"CoverImage\":\""
                + server().baseUrl() + "/stub/images/cover.png\"}", email, PASSWORD);
        startApp();
        signIn(email, PASSWORD);
        waitForScreen(DashBoard.class);
        waitFor("the add button", () -> view(R.id.one_button).getVisibility() == View.VISIBLE);
        // The cover shows 1.5 s after the dashboard; the user opens the settings before that.
        click(R.id.event_image);
        waitForScreen(SettingsFragment.class);
        // Waits 1.6 s, past the 1.5 s delay, so the delayed cover step runs while settings are on
        // screen; the test passes when settings remain on screen afterwards.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
        assertTrue(activity.getCurrentFragment() instanceof SettingsFragment);
    }

    // ------------------------------------------------------------------------------------ J11, J12

    @Test
    public void settingsSaveSendsChangesAndCancelAndBackDropThem() throws Exception {
        String email = startSignedIn(0);
        click(R.id.event_image);
        waitForScreen(SettingsFragment.class);
        type(R.id.first_name, "Kim");
        // Cancel must drop the typed name both locally and on the server.
        activity.findViewById(R.id.cancel_button).performClick();
        idle();
        waitForScreen(DashBoard.class);
        // Dana is the first name the new user starts with, as the field check after the header tap
        // shows.
        assertTrue(serverUser(email).contains("\"FirstName\":\"Dana\""));

        // The drawer header also opens settings.
        drawerHeader().performClick();
        idle();
        waitForScreen(SettingsFragment.class);
        assertEquals("Dana", ((TextView) view(R.id.first_name)).getText().toString());
        type(R.id.first_name, "Kim");
        // Back must drop the edit just as cancel does.
        activity.onBackPressed();
        idle();
        assertFalse(activity.getCurrentFragment() instanceof SettingsFragment);
        assertEquals("Dana", UserLogic.getInstance().getUser().FirstName);
        assertTrue(serverUser(email).contains("\"FirstName\":\"Dana\""));

        drawerTap(3, "settings");
        waitForScreen(SettingsFragment.class);
        type(R.id.first_name, "Kim");
        type(R.id.last_name, "Stone");
        type(R.id.settings_mobile_number_edittext, "5145550123");
        click(R.id.event_type_lt);
        android.widget.PopupMenu types = ShadowPopupMenu.getLatestPopupMenu();
        // The popup menu's item IDs are event type IDs; choosing EVENT is saved as ListType 5, as
        // checked below.
        shadowOf(types).getOnMenuItemClickListener().onMenuItemClick(types.getMenu().findItem(Defines.EventType.EVENT.getId()));
        LocalDate date = LocalDate.now().plusDays(45);
        pickDate(R.id.event_date_lt, date);
        type(R.id.co_first_name, "Lee");
        type(R.id.co_last_name, "Park");
        click(R.id.welcome_expand);
        type(R.id.welcome_msg, "Thanks for coming");
        // Clicking toggles the switch, so it is clicked only when it is off.
        if (!((android.widget.Switch) view(R.id.switch_password)).isChecked())
            click(R.id.switch_password);
        type(R.id.password, "hidden77");
        activity.findViewById(R.id.save_button).performClick();
        idle();
        // The save is asynchronous; waiting for the new first name ensures the save has landed
        // before the other fields are read.
        waitForServer(email, "\"FirstName\":\"Kim\"");
        String server = serverUser(email);
        assertTrue(server, server.contains("\"LastName\":\"Stone\""));
        assertTrue(server, server.contains("\"MobileNumber\":\"5145550123\""));
        assertTrue(server, server.contains("\"ListType\":5,\"EventDate\":\"" + date + "T00:00:00\""));
        assertTrue(server, server.contains("\"EventPassword\":\"hidden77\""));
        assertTrue(server, server.contains("\"WelcomeMessage\":\"Thanks for coming\""));
        assertTrue(server, server.contains("\"FirstName\":\"Lee\",\"LastName\":\"Park\""));
        // With a password set, the registry is saved as not public.
        assertTrue(server, server.contains("\"IsPublic\":false"));
        waitForScreen(DashBoard.class);
        // The drawer header joins the user's first name and the co-registrant's first name.
        waitForText("Kim & Lee's", new Callable<String>() {
            public String call() {
                return texts(drawerHeader());
            }
        });
        waitForText(activity.getString(R.string.other_celebration2), new Callable<String>() {
            public String call() {
                return screenText();
            }
        });
    }

    @Test
    public void settingsRefuseNineDigitMobileRefusedCharacterAndShortPassword() throws Exception {
        String email = startSignedIn(0);
        String before = serverUser(email);
        drawerTap(3, "settings");
        waitForScreen(SettingsFragment.class);
        // Nine digits, one short of the ten that are accepted later.
        type(R.id.settings_mobile_number_edittext, "514555012");
        activity.findViewById(R.id.save_button).performClick();
        idle();
        // Each refusal shows the server-defined message with that key in the bubble.
        assertEquals(MessagesLogic.getInstance().getMessages().get("H127").MessageContent, bubbleText());

        type(R.id.settings_mobile_number_edittext, "5145550123");
        // The exclamation mark in the name is the refused character.
        type(R.id.first_name, "Dana!");
        activity.findViewById(R.id.save_button).performClick();
        idle();
        assertEquals(MessagesLogic.getInstance().getMessages().get("H86").MessageContent, bubbleText());

        type(R.id.first_name, "Dana");
        if (!((android.widget.Switch) view(R.id.switch_password)).isChecked())
            click(R.id.switch_password);
        type(R.id.password, "abcd");
        activity.findViewById(R.id.save_button).performClick();
        idle();
        assertEquals(activity.getString(R.string.error_password_not_valid), bubbleText());

        // Gives any background save time to run before the server data is compared.
        Thread.sleep(300);
        idle();
        assertTrue(activity.getCurrentFragment() instanceof SettingsFragment);
        // Everything except UpdateDate must match the data from before, so no refused save reached
        // the server.
        assertEquals(before.replaceAll("\"UpdateDate\":\"[^\"]*\"", ""), serverUser(email).replaceAll("\"UpdateDate\":\"[^\"]*\"", ""));
    }

    @Test
    public void coverPhotoFromDashboardThroughSettingsUploadsAndSecondSaveWaits() throws Exception {
        String email = startSignedIn(0);
        click(R.id.event_image);
        waitForScreen(SettingsFragment.class);
        click(R.id.cover_image);
        takePicture(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
        // Saving while the cover is still uploading shows the wait message and does not leave the
        // screen.
        activity.findViewById(R.id.save_button).performClick();
        String wait = MessagesLogic.getInstance().getMessages().get("H111").MessageContent;
        assertTrue(dialogText(), dialogText().contains(wait));
        ShadowDialog.getLatestDialog().dismiss();
        // CoverImage is set only when the upload finishes.
        waitFor("the upload", new Callable<Boolean>() {
            public Boolean call() {
                return UserLogic.getInstance().getUser().List.CoverImage != null;
            }
        });
        String cover = UserLogic.getInstance().getUser().List.CoverImage;
        assertTrue(serverUser(email).contains("\"CoverImage\":\"" + cover + "\""));
        // The uploading indicator must be hidden once the cover is in.
        assertEquals(View.GONE, view(R.id.event_imageUploading).getVisibility());
        type(R.id.settings_mobile_number_edittext, "5145550123");
        // Once the upload is done, the second save goes through and returns to the dashboard,
        // keeping the same cover.
        activity.findViewById(R.id.save_button).performClick();
        waitForScreen(DashBoard.class);
        assertEquals(cover, UserLogic.getInstance().getUser().List.CoverImage);
        // Fetches the uploaded picture from the stub, starting the path at "/stub/".
        String image = call("GET", cover.substring(cover.indexOf("/stub/")), null, null, null);
        // A PNG starts with the byte 0x89 and then the letters PNG; the check also accepts the
        // letters anywhere in the text.
        assertTrue(image.startsWith("\u0089PNG") || image.contains("PNG"));
    }

    /** Picks a cover picture while the server can't be reached; waits for the connection error. */
    private void takePictureOffline(Bitmap picture) throws Exception {
        String base = Defines.BASE_URL;
        // Defines.BASE_URL is static, so every request made while it is swapped fails to connect.
        Defines.BASE_URL = "http://127.0.0.1:9/api/Registry/";
        try {
            takePicture(picture);
            waitForDialog(MessagesLogic.getInstance().getMessages().get("H59").MessageContent);
        } finally {
            // Restored in finally so that later calls reach the stub even if the wait for the
            // error dialog fails.
            Defines.BASE_URL = base;
        }
        ShadowDialog.getLatestDialog().dismiss();
        idle();
    }

    @Test
    public void coverUploadThatFailedLetsTheNextPictureUploadInSettingsAndOnTheDashboard() throws Exception {
        String email = startSignedIn(0);
        click(R.id.event_image);
        waitForScreen(SettingsFragment.class);
        click(R.id.cover_image);
        takePictureOffline(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
        click(R.id.cover_image);
        // After a failed upload, the next picture must still upload.
        takePicture(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        waitFor("the upload", new Callable<Boolean>() {
            public Boolean call() {
                return UserLogic.getInstance().getUser().List.CoverImage != null;
            }
        });
        final String first = UserLogic.getInstance().getUser().List.CoverImage;
        waitForServer(email, "\"CoverImage\":\"" + first + "\"");

        drawerTap(0, "home");
        waitForScreen(DashBoard.class);
        // Opens the image chooser straight from the dashboard to repeat the failed-then-working
        // sequence there.
        activity.ShowImageChooserDialog("");
        takePictureOffline(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        activity.ShowImageChooserDialog("");
        takePicture(Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888));
        waitFor("the dashboard's upload", new Callable<Boolean>() {
            public Boolean call() {
                // Done once the cover differs from the one uploaded from settings.
                return !first.equals(UserLogic.getInstance().getUser().List.CoverImage);
            }
        });
        waitForServer(email, "\"CoverImage\":\"" + UserLogic.getInstance().getUser().List.CoverImage + "\"");
    }

    @Test
    public void settingsRefuseAFirstNameOfOnlySpaces() throws Exception {
        String email = startSignedIn(0);
        drawerTap(3, "settings");
        waitForScreen(SettingsFragment.class);
        type(R.id.settings_mobile_number_edittext, "5145550123");
        // A name made only of spaces must be refused like an empty one.
        type(R.id.first_name, "   ");
        activity.findViewById(R.id.save_button).performClick();
        idle();
        assertTrue(dialogText(), dialogText().contains(activity.getString(R.string.please_enter_your_name)));
        assertTrue(activity.getCurrentFragment() instanceof SettingsFragment);
        assertEquals("Dana", UserLogic.getInstance().getUser().FirstName);
        assertTrue(serverUser(email).contains("\"FirstName\":\"Dana\""));
    }

    // ------------------------------------------------------------------------------------ J13, J14

    @Test
    public void deleteRegistryRemovesItAndTheOtherBecomesCurrent() throws Exception {
        String email = newUser(true);
        // A mobile number is stored first; the test below it shows that deleting without one
        // refuses.
        call("POST", "/api/Registry/SaveSettings", "{\"MobileNumber\":\"5145550123\"}", email, PASSWORD);
        call("POST", "/api/Registry/CreateList", "{\"ListType\":4,\"EventDate\":\"" + LocalDate.now().plusDays(90) + "\"}", email, PASSWORD);
        startApp();
        signIn(email, PASSWORD);
        waitForScreen(DashBoard.class);
        User user = UserLogic.getInstance().getUser();
        // The list of type 4 created through the API is the second entry in Lists.
        String first = user.Lists.get(0).ListId, second = user.Lists.get(1).ListId;
        // The second list is made current so that it is the one deleted.
        drawerTap(1, second);
        waitForScreen(ListManagmentFragment.class);
        drawerTap(3, "settings");
        waitForScreen(SettingsFragment.class);
        assertEquals(View.VISIBLE, view(R.id.delete_but).getVisibility());
        click(R.id.delete_but);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the other list", new Callable<Boolean>() {
            public Boolean call() {
                return !(activity.getCurrentFragment() instanceof SettingsFragment);
            }
        });
        String server = serverUser(email);
        // The deleted list's ID must no longer appear anywhere in the server's answer.
        assertFalse(server, server.contains(second));
        assertEquals(first, UserLogic.getInstance().getUser().List.ListId);
        assertEquals(1, UserLogic.getInstance().getUser().Lists.size());
        // One registry row and the create row remain.
        assertEquals(2, drawerLists().split("\n").length);
    }

    @Test
    public void deleteWithStoredMobileNotTenDigitsShowsDialogAndRemovesNothing() throws Exception {
        // This user never saved a mobile through SaveSettings, so the delete must stop at the
        // message dialog.
        String email = startSignedIn(4);
        drawerTap(3, "settings");
        waitForScreen(SettingsFragment.class);
        click(R.id.delete_but);
        // The delete button shows the message with key H133 instead of a confirmation.
        assertTrue(dialogText().contains(MessagesLogic.getInstance().getMessages().get("H133").MessageContent));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Thread.sleep(300);
        idle();
        // A key that occurs n times splits the answer into n + 1 parts, so this requires exactly
        // three occurrences of RegistryNumber.
        assertEquals(2, serverUser(email).split("\"RegistryNumber\"").length - 2);
        assertTrue(activity.getCurrentFragment() instanceof SettingsFragment);
    }

    @Test
    public void copyLinkPutsTheRegistrysLinkOnTheClipboard() throws Exception {
        startSignedIn(0);
        drawerTap(3, "settings");
        waitForScreen(SettingsFragment.class);
        click(R.id.copy_btn);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = UserLogic.getInstance().getUser().List.UniqueUrl;
        assertNotNull(link);
        // The copied text must equal both the list's UniqueUrl and the link shown on the screen.
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(link, ((TextView) view(R.id.unique_url)).getText().toString());
    }

    // ------------------------------------------------------------------------------------ J15

    private static ResolveInfo app(String pkg, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = name;
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        // The label is the class's simple name, so ShareActivity for
        // org.example.chat.ShareActivity.
        info.nonLocalizedLabel = name.substring(name.lastIndexOf('.') + 1);
        return info;
    }

    /** Picks this row of the share chooser; gives the intent started for the picked app. */
    private Intent share(int row) {
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Three apps are registered for sharing, but the chooser is expected to list two.
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        shadowOf(chooser).clickOnItem(row);
        idle();
        // Null when the picked row started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the app again on the dashboard and taps its share button once it shows. */
    private void restartAndTapDashboardShare() throws Exception {
        restartApp();
        waitForScreen(DashBoard.class);
        // The share button sits in the two-button bar, which shows only after the dashboard's
        // answer.
        waitFor("the share button", new Callable<Boolean>() {
            public Boolean call() {
                return view(R.id.two_buttons).getVisibility() == View.VISIBLE;
            }
        });
        click(R.id.dashboard_second_view_share_list_button);
    }

    @Test
    public void shareFromDashboardAndMyListSendsTextAndLinkAndServerLogsTheApp() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Registers apps that answer plain-text ACTION_SEND, so the app's share chooser has
        // entries.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, app("org.example.chat", "org.example.chat.ShareActivity"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, app("org.example.mail", "org.example.mail.ComposeActivity"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, app("org.example.tools", "org.example.tools.ClipboardActivity"));
        startSignedIn(0);
        String link = UserLogic.getInstance().getUser().List.UniqueUrl;
        String listId = UserLogic.getInstance().getUser().List.ListId;
        // Adding a product is what makes the dashboard show the two-button bar with the share
        // button.
        call("POST", "/api/Registry/AddExistingProduct", "{\"ListId\":\"" + listId + "\",\"ArticleNumber\":\"10100015\"}",
                UserLogic.getInstance().getUser().UserName, PASSWORD);
        restartAndTapDashboardShare();
        Intent sent = share(0);
        assertEquals("org.example.chat.ShareActivity", sent.getComponent().getClassName());
        // The shared text ends with a newline and the registry link, and it names the wedding
        // type.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + link));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.wedding2)));

        drawerTap(1, listId);
        waitForScreen(ListManagmentFragment.class);
        // This button shares from the my-list screen.
        activity.findViewById(R.id.sharing_button_5).performClick();
        idle();
        sent = share(1);
        assertEquals("org.example.mail.ComposeActivity", sent.getComponent().getClassName());
        // The mail app gets a subject as well as the text.
        assertNotNull(sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + link));
        // The stub logs which app each share went to; both apps must appear.
        waitForText("org.example.mail", new Callable<String>() {
            public String call() throws Exception {
                return AppTest.call("GET", "/stub/state", null, null, null);
            }
        });
        assertTrue(call("GET", "/stub/state", null, null, null).contains("org.example.chat"));
    }

    @Test
    public void smsShareWhosePictureCannotBeWrittenClosesItsProgressAndSendsNothing() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, app("org.example.chat", "org.example.chat.ShareActivity"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, app("org.example.sms", "org.example.sms.ComposeActivity"));
        startSignedIn(0);
        String listId = UserLogic.getInstance().getUser().List.ListId;
        String user = UserLogic.getInstance().getUser().UserName;
        call("POST", "/api/Registry/AddExistingProduct", "{\"ListId\":\"" + listId + "\",\"ArticleNumber\":\"10100015\"}", user, PASSWORD);
        call("POST", "/api/Registry/UpdateList", "{\"ListId\":\"" + listId + "\",\"CoverImage\":\""
                + server.baseUrl() + "/stub/images/cover.png\"}", user, PASSWORD);
        // The picture can't be written: a folder with a file in it stands where the picture goes.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Ikea_images/registry.png");
        // A folder with a file in it sits where the picture would be written, so writing the
        // picture fails; mkdirs must report that it created the folder.
        assertTrue(new File(picture, "kept").mkdirs());
        restartAndTapDashboardShare();
        // Row 1 is the SMS app, whose share writes the cover picture first.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        // The latest dialog is the progress shown while the picture is written.
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("the picture", new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        // Nothing is started, and the dashboard stays on screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.getCurrentFragment() instanceof DashBoard);
    }
}
