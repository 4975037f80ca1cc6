/*
 * Drives the app under Robolectric through sign-in with the stubbed social login, the two-step
 * account creation, the forgotten-password flow, logout and the exit prompt. Each test checks both
 * the screens shown and what a stub server keeps, read back with call against its REST paths and
 * its /stub/state dump. Most tests create their own server account through newEmail or newUser, so
 * no two tests share a user. Steps that wait on a request poll a condition with waitFor instead of
 * asserting at once.
 */
package com.cyterix.ikea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.method.PasswordTransformationMethod;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.cyterix.ikea.entities.User;
import com.cyterix.ikea.entities.UserAccounts;
import com.cyterix.ikea.logic.MessagesLogic;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.ui.adapters.EmailAdapter;
import com.cyterix.ikea.ui.fragments.CreateAccountFirstFragment;
import com.cyterix.ikea.ui.fragments.CreateAccountSecondFragment;
import com.cyterix.ikea.ui.fragments.CreateRegistryEventTypeFragment;
import com.cyterix.ikea.ui.fragments.DashBoard;
import com.cyterix.ikea.ui.fragments.ForgotPasswordFragment;
import com.cyterix.ikea.ui.fragments.LoginFragment;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.IkeaPreferences;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** J2-J6: Facebook sign-in, creating an account, forgot password, log out and exit. */
public class AccountTest extends AppTest {

    /**
     * Filter runs its filtering off the main thread and reports back later, so the listener's flag
     * is the only sign it is done, and waitFor polls that flag instead of asserting right after
     * filter.
     */
    @Test
    public void emailSuggestionsLeaveTheListShownToTheScreen() throws Exception {
        startApp();
        waitForScreen(LoginFragment.class);
        UserAccounts accounts = new UserAccounts();
        accounts.add("ann@example.com");
        accounts.add("bob@example.com");
        final EmailAdapter adapter = new EmailAdapter(activity, new AutoCompleteTextView(activity), accounts);
        // A one-element array lets the anonymous listener set a flag that the test reads
        // afterwards.
        final boolean[] shown = new boolean[1];
        adapter.getFilter().filter("a", new Filter.FilterListener() {
            public void onFilterComplete(int count) {
                shown[0] = true;
            }
        });
        waitFor("the suggestions", new Callable<Boolean>() {
            public Boolean call() {
                return shown[0];
            }
        });
        // The list the dropdown read until then was not changed on the filtering thread.
        assertEquals("[ann@example.com, bob@example.com]", accounts.toString());
        // The prefix a matches only one of the two accounts, so the adapter's own view drops to
        // one item while accounts still holds both.
        assertEquals(1, adapter.getCount());
        assertEquals("ann@example.com", adapter.getItem(0));
    }

    @Test
    public void facebookSignInKeepsFacebookUser() throws Exception {
        String email = newEmail();
        // The address goes to the stubbed sign-in through a system property. It is set before the
        // app starts and cleared in finally, so no later test in the same JVM inherits it.
        System.setProperty("stub.facebook.email", email);
        try {
            startApp();
            waitForScreen(LoginFragment.class);
            click(R.id.login_facebook_button);
            // A new social user with no list yet goes to event-type selection, not to the
            // dashboard.
            waitForScreen(CreateRegistryEventTypeFragment.class);
            assertTrue(screenText().contains("Welcome, Pat"));
            assertEquals(User.UserType.facebook.getId(), UserLogic.getInstance().getLoginType());
            // With a list on the server, the kept Facebook user lands on the dashboard next time.
            call("POST", "/api/Registry/CreateList", "{\"UserId\":\"" + UserLogic.getInstance().getUser().GUID
                    + "\",\"ListType\":1,\"EventDate\":\"" + java.time.LocalDate.now().plusDays(30) + "\"}", null, null);
            restartApp();
            waitForScreen(DashBoard.class);
            assertEquals(email, UserLogic.getInstance().getUser().UserName);
        } finally {
            System.clearProperty("stub.facebook.email");
        }
    }

    @Test
    public void createAccountOpensEventTypeWithWelcome() throws Exception {
        String email = newEmail();
        fillStepOne(email, "5551234567", "94105");
        // The city comes from the ZIP lookup that fillStepOne waits for, so this ZIP must resolve
        // to that city on the stub.
        assertEquals("San Francisco, CA", ((TextView) view(R.id.city_text_view)).getText().toString());
        click(R.id.next_text_view);
        waitForScreen(CreateAccountSecondFragment.class);
        type(R.id.password_edit_text, "pass1234");
        EditText password = (EditText) view(R.id.password_edit_text);
        // The eye icon toggles. The first tap shows the password as plain text and the second
        // masks it again. Checking only the transformation method keeps the test independent of
        // the typed text.
        click(R.id.eye_image_view);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(R.id.eye_image_view);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Turning the email switch on is what the server later reports as OptinEmail true.
        click(R.id.email_switch);
        click(R.id.next_text_view);
        waitForScreen(CreateRegistryEventTypeFragment.class);
        assertTrue(screenText().contains("Welcome"));
        assertEquals("Jo", UserLogic.getInstance().getUser().FirstName);
        // Signing in on the server with the new credentials proves the account exists there. The
        // returned record must hold the mobile number and the opt-in given on the two steps.
        String kept = call("GET", "/api/Registry/Login?type=1", null, email, "pass1234");
        assertTrue(kept.contains("\"MobileNumber\":\"5551234567\"") && kept.contains("\"OptinEmail\":true"));
    }

    @Test
    public void createAccountStepOneMistakes() throws Exception {
        // Each bad field is caught on this screen and the test never leaves step one. The checks
        // come in turn: email first, then mobile, then ZIP.
        fillStepOne("not-an-email", "5551234567", "94105");
        click(R.id.next_text_view);
        assertEquals(activity.getString(R.string.error_email_not_valid), bubbleText());
        type(R.id.email_edit_text, newEmail());
        // Nine digits, one short of the number used elsewhere. Its message comes from
        // MessagesLogic under H127, not from a string resource.
        type(R.id.mobile_edit_text, "555123456");
        click(R.id.next_text_view);
        assertEquals(MessagesLogic.getInstance().getMessages().get("H127").MessageContent, bubbleText());
        type(R.id.mobile_edit_text, "5551234567");
        type(R.id.zip_code_edit_text, "00000");
        // The ZIP bubble appears only after a delay, the same city-or-bubble condition fillStepOne
        // waits on, so the test polls for its text before pressing Next.
        waitFor("the ZIP bubble", new Callable<Boolean>() {
            public Boolean call() {
                return "Please enter a correct ZIP code".equals(bubbleText());
            }
        });
        click(R.id.next_text_view);
        assertEquals(activity.getString(R.string.error_zip_code_not_valid), bubbleText());
        assertTrue(activity.getCurrentFragment() instanceof CreateAccountFirstFragment);
    }

    @Test
    public void createAccountStepTwoMistakes() throws Exception {
        // Registers the address on the server first, so step two collides with an account that
        // already exists.
        String taken = newUser(false);
        fillStepOne(taken, "5551234567", "94105");
        click(R.id.next_text_view);
        waitForScreen(CreateAccountSecondFragment.class);
        // The password 12345 is rejected on the screen with error_password_not_valid; pass1234
        // gets past that check and goes on to the server.
        type(R.id.password_edit_text, "12345");
        click(R.id.next_text_view);
        assertEquals(activity.getString(R.string.error_password_not_valid), bubbleText());
        type(R.id.password_edit_text, "pass1234");
        click(R.id.next_text_view);
        // The server refuses with 521; the screen shows no message for it and stays.
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("the refusal", new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        assertTrue(activity.getCurrentFragment() instanceof CreateAccountSecondFragment);
        // Signing in with the original PASSWORD still works, so the refused sign-up did not
        // overwrite the existing account.
        assertTrue(call("GET", "/api/Registry/Login?type=1", null, taken, PASSWORD).contains(taken));
    }

    @Test
    public void forgotPasswordSendsAndReturnsToSignIn() throws Exception {
        String email = newUser(true);
        startApp();
        waitForScreen(LoginFragment.class);
        // An email typed on the sign-in screen is carried into the forgot-password field, which
        // the assertion below checks.
        type(R.id.login_email_edit_text, email);
        click(R.id.login_forgot_password_button);
        waitForScreen(ForgotPasswordFragment.class);
        assertEquals(email, ((TextView) view(R.id.forgot_password_email)).getText().toString());
        click(R.id.next_btn);
        // The confirmation view shows only after the server answers. After that, the stub's state
        // dump must contain the address.
        waitFor("the confirmation", new Callable<Boolean>() {
            public Boolean call() {
                return view(R.id.forgot_password_confirm).isShown();
            }
        });
        assertTrue(call("GET", "/stub/state", null, null, null).contains(email));
        // The sign-in button on the confirmation leads back to the sign-in screen.
        click(R.id.login_btn);
        waitForScreen(LoginFragment.class);
    }

    @Test
    public void forgotPasswordKeepsThePlusOfTheEmail() throws Exception {
        // The address has a plus in its local part, and the account is created directly on the
        // server with exactly that string. The server can then match it only if the app sends the
        // plus unchanged.
        String email = "dana+" + newEmail();
        call("POST", "/api/Registry/CreateUser", "{\"UserName\":\"" + email + "\",\"Password\":\"" + PASSWORD
                + "\",\"FirstName\":\"Dana\",\"LastName\":\"Reed\"}", email, PASSWORD);
        startApp();
        waitForScreen(LoginFragment.class);
        click(R.id.login_forgot_password_button);
        waitForScreen(ForgotPasswordFragment.class);
        type(R.id.forgot_password_email, email);
        click(R.id.next_btn);
        // The wait ends on either outcome, the confirmation or any dialog text, so a refusal shows
        // up as a failed assertion rather than a timeout. The next line then requires that no
        // dialog appeared.
        waitFor("the confirmation", new Callable<Boolean>() {
            public Boolean call() {
                return view(R.id.forgot_password_confirm).isShown() || !dialogText().isEmpty();
            }
        });
        assertEquals("", dialogText());
        assertTrue(call("GET", "/stub/state", null, null, null).contains(email));
    }

    @Test
    public void forgotPasswordMistakes() throws Exception {
        startApp();
        waitForScreen(LoginFragment.class);
        click(R.id.login_forgot_password_button);
        waitForScreen(ForgotPasswordFragment.class);
        // Empty, malformed and unknown addresses each get their own message. The first two are
        // bubbles shown on the screen; the last is a server dialog that arrives after a request.
        type(R.id.forgot_password_email, "");
        click(R.id.next_btn);
        assertEquals(activity.getString(R.string.please_enter_your_email), bubbleText());
        type(R.id.forgot_password_email, "not-an-email");
        click(R.id.next_btn);
        assertEquals(activity.getString(R.string.system_message_this_cant_be_a_correct_email), bubbleText());
        type(R.id.forgot_password_email, newEmail());
        click(R.id.next_btn);
        waitFor("the server's message", new Callable<Boolean>() {
            public Boolean call() {
                return dialogText().contains("There is no account with this e-mail address.");
            }
        });
        // The confirmation stays hidden when the server refuses the address.
        assertFalse(view(R.id.forgot_password_confirm).isShown());
    }

    @Test
    public void logoutClearsSessionAndCancelKeepsIt() throws Exception {
        String email = newUser(true);
        startApp();
        signIn(email, PASSWORD);
        waitForScreen(DashBoard.class);
        // A unique push token registered for this user lets the test see it removed after logout;
        // nanoTime keeps it different on every run.
        String token = "push-" + System.nanoTime();
        call("GET", "/api/Registry/UpdateToken?token=" + token, null, email, PASSWORD);
        // Negative on the logout dialog must change nothing: the same screen and the same user
        // stay.
        tapLogout();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.getCurrentFragment() instanceof DashBoard);
        assertEquals(email, UserLogic.getInstance().getUser().UserName);

        tapLogout();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForScreen(LoginFragment.class);
        // The token can still be on the server when the sign-in screen shows, so the test polls
        // the stub state.
        waitFor("the token to go", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Must be qualified: inside this anonymous Callable, the unqualified name call
                // refers to its own call() and hides AppTest's five-argument method, so the line
                // would not compile.
                return !AppTest.call("GET", "/stub/state", null, null, null).contains(token);
            }
        });
        // After logout no stored user loads and the list-id preference is gone, so a restart opens
        // sign-in again.
        assertEquals(null, UserLogic.getInstance().loadUser());
        assertEquals(null, IkeaPreferences.getStringPref(Defines.LIST_ID, null));
        restartApp();
        waitForScreen(LoginFragment.class);
    }

    @Test
    public void backOnDashboardAsksToExit() throws Exception {
        String email = newUser(true);
        startApp();
        signIn(email, PASSWORD);
        waitForScreen(DashBoard.class);
        // Back on the dashboard opens a confirmation instead of leaving. idle lets the dialog show
        // before its text is read.
        activity.onBackPressed();
        idle();
        assertTrue(dialogText().contains(activity.getString(R.string.do_you_really_want_to_exit)));
        // Negative keeps the activity running; a second Back followed by Positive finishes it.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    /** Opens Create account from the sign-in screen and fills step one; the ZIP is looked up. */
    private void fillStepOne(String email, String mobile, String zip) throws Exception {
        startApp();
        waitForScreen(LoginFragment.class);
        click(R.id.login_create_account_button);
        waitForScreen(CreateAccountFirstFragment.class);
        type(R.id.email_edit_text, email);
        type(R.id.first_name_edit_text, "Jo");
        type(R.id.last_name_edit_text, "Lane");
        type(R.id.address_line_1_edit_text, "1 Main St");
        // The country comes from a popup menu. The first entry is picked by calling the listener
        // recorded on the shadow menu directly.
        click(R.id.country_edit_text);
        PopupMenu countries = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(countries).getOnMenuItemClickListener().onMenuItemClick(countries.getMenu().getItem(0));
        type(R.id.zip_code_edit_text, zip);
        type(R.id.mobile_edit_text, mobile);
        click(R.id.date_of_birth_edit_text);
        // The latest dialog is the date picker. Setting a date and clicking its positive button
        // acts like a user choosing a birth date.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 4, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Either a filled city or an error bubble ends the wait, so callers go on whether or not
        // the ZIP resolves.
        waitFor("the ZIP lookup", new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) view(R.id.city_text_view)).getText().length() > 0 || !bubbleText().isEmpty();
            }
        });
    }

    private void tapLogout() {
        activity.openLeftMenu();
        idle();
        ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.left_drawer);
        // Logout is child index 1 of group index 5 in the drawer. The packed child position is
        // turned into a flat one because performItemClick takes a flat row position, which counts
        // group rows and visible children.
        int position = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(5, 1));
        menu.performItemClick(null, position, 0);
        idle();
    }

    private void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

}
