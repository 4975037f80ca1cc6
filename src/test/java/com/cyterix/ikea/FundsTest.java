/*
 * Drives the funds and vouchers screens, the voucher detail, the family account and the help
 * entries of the drawer end to end. Each test sets up the server's side over plain HTTP (new
 * users, lists, guest purchases, voucher requests) and then works the app through the drawer and
 * its buttons. Because answers come back on network threads, assertions that depend on them wait
 * on the main looper through waitFor, waitForText or visible. A fresh user per test keeps earlier
 * tests' lists and funds out of the figures.
 */
package com.cyterix.ikea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.cyterix.ikea.entities.VoucherList;
import com.cyterix.ikea.entities.VouchersList;
import com.cyterix.ikea.logic.MessagesLogic;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.ui.adapters.VouchersAdapter;
import com.cyterix.ikea.ui.fragments.DashBoard;
import com.cyterix.ikea.ui.fragments.IkeaFamilyAccountFragment;
import com.cyterix.ikea.ui.fragments.ListManagmentFragment;
import com.cyterix.ikea.ui.fragments.ManageItemFragment;
import com.cyterix.ikea.ui.fragments.VoucherDetailFragment;
import com.cyterix.ikea.ui.fragments.VouchersFragment;
import com.cyterix.ikea.ui.fragments.WebViewFragment;
import com.cyterix.ikea.utils.Defines;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J30-J35: funds and vouchers, the family account and help. */
public class FundsTest extends AppTest {

    /** Signs a new user with a list in and waits for the dashboard. */
    private void signInWithList() throws Exception {
        // The app must be started first, because signIn waits for the sign-in screen of the
        // activity created here.
        startApp();
        // newUser(true) also creates a list dated thirty days ahead, so the dashboard has a
        // current list to show.
        signIn(newUser(true), PASSWORD);
        waitForScreen(DashBoard.class);
    }

    /** A guest's purchase on the registry web site: a gift card of this amount for the current list. */
    private void giftCard(double amount) throws Exception {
        // The list id is read from the signed-in user, so this only works after sign-in has loaded
        // it. The call carries no credentials, as a guest's purchase would, and the double goes
        // into the JSON as Java prints it, e.g. 25.5 as 25.5 and 40 as 40.0.
        call("POST", "/stub/purchase", "{\"listId\":\"" + UserLogic.getInstance().getUser().List.ListId
                + "\",\"amount\":" + amount + ",\"name\":\"Mia Lopez\"}", null, null);
    }

    @Test
    public void getMyGiftsShowsServersFigures() throws Exception {
        // Registered before the app starts, so the server already knows the account at sign-in.
        String email = newUser(true);
        startApp();
        signIn(email, PASSWORD);
        waitForScreen(DashBoard.class);
        // Bought after the dashboard has loaded, so only the funds screen opened next can show it.
        giftCard(40);
        menu("getgifts");
        waitForScreen(VouchersFragment.class);
        // The figures arrive after the screen is shown, so this waits rather than asserts; a 40
        // card gives $40.00.
        waitForText("Remaining balance\n$40.00");
        String text = screenText();
        assertTrue(text, text.contains("Redeemable gifts\n$40.00"));
        assertTrue(text, text.contains("Vouchers issued\n$0.00"));
        assertTrue(text, text.contains("You have no vouchers yet."));
        // With funds on the current list only, the note about funds on other lists stays hidden.
        assertFalse(view(R.id.also_have_funds_text_view).isShown());

        // A gift card on another of the user's lists: the funds screen tells of it.
        String other = new ObjectMapper().readTree(call("POST", "/api/Registry/CreateList", "{\"ListType\":2,\"EventDate\":\""
                + LocalDate.now().plusDays(60) + "\"}", email, PASSWORD)).get("ListId").asText();
        call("POST", "/stub/purchase", "{\"listId\":\"" + other + "\",\"amount\":10,\"name\":\"Mia Lopez\"}", null, null);
        // Leaving for settings and coming back opens the funds screen anew, so it asks the server
        // again and can learn of the second card.
        menu("settings");
        menu("getgifts");
        waitFor("the funds on other cards", visible(R.id.also_have_funds_text_view));
        // The 10 went to the other list, so the current balance stays at $40.00.
        waitForText("Remaining balance\n$40.00");
    }

    @Test
    public void dashboardMyListAndItemOpenGetMyGifts() throws Exception {
        // No list from newUser here: the list is made by hand with an event date ten days back,
        // and the test then expects the dashboard's get-my-gifts button.
        String email = newUser(false);
        JsonNode list = new ObjectMapper().readTree(call("POST", "/api/Registry/CreateList", "{\"ListType\":1,\"EventDate\":\""
                + LocalDate.now().minusDays(10) + "\"}", email, PASSWORD));
        String listId = list.get("ListId").asText();
        call("POST", "/api/Registry/AddExistingProduct", "{\"ListId\":\"" + listId + "\",\"ArticleNumber\":\"30100020\",\"Quantity\":1}",
                email, PASSWORD);
        // The guest buys the item itself by article number rather than sending an amount, so the
        // list holds a bought item to redeem.
        call("POST", "/stub/purchase", "{\"listId\":\"" + listId + "\",\"article\":\"30100020\",\"name\":\"Mia Lopez\"}", null, null);
        startApp();
        signIn(email, PASSWORD);
        waitForScreen(DashBoard.class);
        waitFor("the get my gifts button", visible(R.id.dashboard_third_view_get_my_gifts_button_only));
        click(R.id.dashboard_third_view_get_my_gifts_button_only);
        waitForScreen(VouchersFragment.class);

        // A list's drawer entry is tagged with the list id, so menu finds it by that id.
        menu(listId);
        waitForScreen(ListManagmentFragment.class);
        waitFor("the redeem button", visible(R.id.redeemed_gift_tv));
        click(R.id.redeemed_gift_tv);
        waitForScreen(VouchersFragment.class);
        // Only the currency sign is checked, as the balance here depends on the catalogue price
        // the server holds.
        waitForText("Remaining balance\n$");

        menu(listId);
        waitForScreen(ListManagmentFragment.class);
        final ListView items = (ListView) view(R.id.lsComposer);
        waitFor("the item", new Callable<Boolean>() {
            public Boolean call() {
                return items.getAdapter().getCount() > 0;
            }
        });
        // Position 0 is the single item added above; no row view is needed for the click.
        items.performItemClick(null, 0, 0);
        waitForScreen(ManageItemFragment.class);
        waitFor("redeem it", visible(R.id.redeem_it));
        click(R.id.redeem_it);
        waitForScreen(VouchersFragment.class);
    }

    /** The family account as the server keeps it. */
    private static JsonNode familyAccount(String guid) throws Exception {
        // The lookup is by the user's GUID and sends no credentials.
        return new ObjectMapper().readTree(call("GET", "/api/Registry/GetFamilyAccountDetails?userGuid=" + guid, null, null, null));
    }

    /**
     * view can return null before the screen is inflated, and isShown also needs every parent to
     * be visible.
     */
    private Callable<Boolean> visible(final int id) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return view(id) != null && view(id).isShown();
            }
        };
    }

    @Test
    public void issueVoucherOnlyWithBalanceThenListShowsIt() throws Exception {
        signInWithList();
        menu("getgifts");
        waitForScreen(VouchersFragment.class);
        // A new list has no funds, so the balance reads $0.00 and the issue action is gone.
        waitForText("Remaining balance\n$0.00");
        assertEquals(View.GONE, view(R.id.issue_new_voucher_text_view).getVisibility());

        giftCard(25.5);
        // Opening the screen again makes it fetch the new balance: 25.5 shows as $25.50.
        menu("getgifts");
        waitForText("Remaining balance\n$25.50");
        // Issuing turns the whole balance into one voucher, so the issued total becomes $25.50
        // and, with nothing left, the issue action hides again.
        click(R.id.issue_new_voucher_text_view);
        waitFor("the confirmation", new Callable<Boolean>() {
            public Boolean call() {
                return dialogText().contains("We received your request.");
            }
        });
        waitForText("Vouchers issued\n$25.50");
        ListView vouchers = (ListView) view(R.id.voucher_list);
        assertEquals(View.VISIBLE, vouchers.getVisibility());
        assertEquals(1, vouchers.getAdapter().getCount());
        // A row built with no view to reuse is enough to read the voucher's amount.
        assertTrue(texts(vouchers.getAdapter().getView(0, null, vouchers)).contains("$25.50"));
        assertEquals(View.GONE, view(R.id.issue_new_voucher_text_view).getVisibility());
    }

    @Test
    public void vouchersScreenUsesItsOwnTextsWhenTheirMessagesAreMissing() throws Exception {
        signInWithList();
        // With these keys gone from the loaded messages, the screen has to fall back to its own
        // string resources.
        MessagesLogic.getInstance().getMessages().remove("H55");
        MessagesLogic.getInstance().getMessages().remove("H54");
        MessagesLogic.getInstance().getMessages().remove("H53");
        giftCard(20);
        menu("getgifts");
        waitForScreen(VouchersFragment.class);
        waitForText("Remaining balance\n$20.00");
        assertTrue(screenText(), screenText().contains(activity.getString(R.string.my_vouchers_note)));

        // Another client of the user's turns the balance into a voucher first: this request fails.
        call("POST", "/api/Registry/RequestVoucher?listId=" + UserLogic.getInstance().getUser().List.ListId, "",
                UserLogic.getInstance().getUser().UserName, PASSWORD);
        // The app still shows $20.00, but the server has already moved the balance, so this
        // request fails and the app's own failure text must show.
        click(R.id.issue_new_voucher_text_view);
        waitFor("the failure", new Callable<Boolean>() {
            public Boolean call() {
                return dialogText().contains(activity.getString(R.string.there_was_aproblem_with_your_issuance));
            }
        });
        // Dismissed so the wait below cannot match this older dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // The earlier 20 is now a voucher, so a new 5 card leaves a balance of $5.00; issuing it
        // brings the issued total to 20 + 5 = $25.00.
        giftCard(5);
        menu("getgifts");
        waitForText("Remaining balance\n$5.00");
        click(R.id.issue_new_voucher_text_view);
        waitFor("the confirmation", new Callable<Boolean>() {
            public Boolean call() {
                return dialogText().contains(activity.getString(R.string.voucher_request_received));
            }
        });
        waitForText("Vouchers issued\n$25.00");
    }

    @Test
    public void voucherOpensItsDetailsAndCardPage() throws Exception {
        signInWithList();
        giftCard(30);
        String listId = UserLogic.getInstance().getUser().List.ListId;
        // The voucher is requested straight from the server, so it exists before the funds screen
        // first loads.
        call("POST", "/api/Registry/RequestVoucher?listId=" + listId, "", UserLogic.getInstance().getUser().UserName, PASSWORD);
        menu("getgifts");
        waitForScreen(VouchersFragment.class);
        waitForText("Vouchers issued\n$30.00");
        ListView list = (ListView) view(R.id.voucher_list);
        // A built row is passed as the tapped view, as a real tap on the list would give.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitForScreen(VoucherDetailFragment.class);
        final WebView card = (WebView) view(R.id.card_webview);
        waitFor("the card page", new Callable<Boolean>() {
            public Boolean call() {
                // The shadow records the URL the WebView was asked to load.
                return shadowOf(card).getLastLoadedUrl() != null;
            }
        });
        // The voucher is issued during the test, so the detail should show today's date as
        // month/day/year.
        String date = LocalDate.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        assertTrue(screenText(), screenText().contains("$30.00"));
        assertTrue(screenText(), screenText().contains(date));
        String url = shadowOf(card).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/stub/voucher/"));
        // The base URL is stripped because call adds it back; the page the server serves names the
        // voucher's value.
        assertTrue(call("GET", url.substring(server.baseUrl().length()), null, null, null).contains("Value: $30.00"));
    }

    @Test
    public void regularVoucherInARowUsedForAPendingOneShowsItsAmountOpaque() throws Exception {
        // No sign-in is needed: the adapter is fed two hand-made vouchers, pending at position 0
        // and regular at position 1.
        startApp();
        VoucherList pending = new VoucherList();
        pending.Type = Defines.VoucherType.PENDING.getId();
        pending.InitialValue = 20;
        VoucherList regular = new VoucherList();
        regular.Type = Defines.VoucherType.REGULAR.getId();
        regular.InitialValue = 30;
        regular.CurrentValue = 30;
        VouchersList vouchers = new VouchersList();
        vouchers.add(pending);
        vouchers.add(regular);
        VouchersAdapter adapter = new VouchersAdapter(activity, vouchers);
        ListView list = new ListView(activity);
        // The row built for the pending voucher is passed back as the view to reuse for the
        // regular one. Its amount must then be fully opaque white (ARGB 0xFFFFFFFF), so no styling
        // from the pending row may remain.
        View row = adapter.getView(1, adapter.getView(0, null, list), list);
        assertEquals(0xFFFFFFFF, ((TextView) row.findViewById(R.id.amount)).getCurrentTextColor());
    }

    @Test
    public void numbersDontMakeSenseOpensVoucherHelp() throws Exception {
        signInWithList();
        menu("getgifts");
        waitForScreen(VouchersFragment.class);
        click(R.id.help_text_view);
        waitForScreen(WebViewFragment.class);
        String url = shadowOf((WebView) view(R.id.web_view_gift)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/stub/page/voucher-help", url);
    }

    @Test
    public void familyAccountShowsCardAndSavesEachOptIn() throws Exception {
        String email = newUser(true);
        // A ten-digit mobile number is stored first; the next test shows the opt-ins are refused
        // without one.
        call("POST", "/api/Registry/UpdateUser", "{\"MobileNumber\":\"5551234567\"}", email, PASSWORD);
        startApp();
        signIn(email, PASSWORD);
        waitForScreen(DashBoard.class);
        menu("familyAccount");
        waitForScreen(IkeaFamilyAccountFragment.class);
        final String guid = UserLogic.getInstance().getUser().GUID;
        // The card number is taken from the server's own record, so the test knows which text to
        // wait for.
        waitForText(familyAccount(guid).get("CardNumber").asText());
        final ImageView barcode = (ImageView) view(R.id.family_card_barcode_img);
        waitFor("the barcode", new Callable<Boolean>() {
            public Boolean call() {
                // The image loader batches its answers after a short delay, on the clock that
                // only moves when the test lets time pass.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return barcode.getDrawable() != null;
            }
        });
        // Each pair joins a switch's layout id name to the server field it saves.
        String[][] switches = {{"family_email_switch", "OptinEmail"}, {"family_catalog_switch", "OptinCatalog"},
                {"family_sms_switch", "OptinMobile"}};
        for (final String[] each : switches) {
            int id = activity.getResources().getIdentifier(each[0], "id", activity.getPackageName());
            // The switch state before the tap; the server field must end up different from it.
            final boolean before = ((Switch) view(id)).isChecked();
            click(id);
            // The progress dialog covers the screen until the app has the server's answer, so a
            // user taps the next switch only then.
            waitFor(each[1] + " saved", new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return familyAccount(guid).get(each[1]).asBoolean() != before
                            && !ShadowDialog.getLatestDialog().isShowing();
                }
            });
        }
    }

    @Test
    public void familyAccountWithoutTenDigitMobileAsksForItAndSendsNothing() throws Exception {
        String email = newUser(true);
        // Five digits, short of the ten the app requires.
        call("POST", "/api/Registry/UpdateUser", "{\"MobileNumber\":\"55512\"}", email, PASSWORD);
        startApp();
        signIn(email, PASSWORD);
        waitForScreen(DashBoard.class);
        menu("familyAccount");
        waitForScreen(IkeaFamilyAccountFragment.class);
        String guid = UserLogic.getInstance().getUser().GUID;
        // Snapshot of the server's record, compared whole at the end.
        JsonNode before = familyAccount(guid);
        waitForText(before.get("CardNumber").asText());
        click(R.id.family_email_switch);
        // The prompt shows within the click itself, before any network round trip.
        assertTrue(dialogText(), dialogText().contains("Please add your 10-digit mobile number"));
        // The pause lets any request a background thread might send reach the server before the
        // record is compared; JsonNode equality compares the whole trees.
        Thread.sleep(300);
        idle();
        assertEquals(before, familyAccount(guid));
    }

    @Test
    public void helpCallsWritesAndOpensFaq() throws Exception {
        signInWithList();
        menu("call");
        // getNextStartedActivity takes the intent off the queue, so the next read returns the one
        // after it.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1-555-010-2030", dial.getDataString());
        menu("chat");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:registry-support@example.com", mail.getDataString());
        menu("faq");
        waitForScreen(WebViewFragment.class);
        assertEquals(server.baseUrl() + "/stub/page/faq", shadowOf((WebView) view(R.id.web_view_gift)).getLastLoadedUrl());
    }

    @Test
    public void chatWithNoMailAppKeepsTheAppRunning() throws Exception {
        signInWithList();
        // With activity checking on, starting an intent that no installed activity handles throws,
        // as on a device without a mail or phone app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        menu("chat");
        menu("call");
        // Both unanswered intents must leave the activity running and the dashboard on top.
        assertTrue(!activity.isFinishing());
        assertTrue(activity.getCurrentFragment() instanceof DashBoard);
    }
}
