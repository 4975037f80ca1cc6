/*
 * Covers My list and a single item's page: section sorting, the states an item can be in, changing
 * the wanted quantity, removing, marking as bought and naming an anonymous gifter. signedInWith
 * fills a new user's list on the server and signs the app in; the tests then set up guest
 * purchases or owner actions over HTTP and work the screens. The app's view is checked through
 * rows, drawerCount and shown, and the server's through serverItem, which reads the list back with
 * the owner's credentials. waitForRows reads the top of the back stack, so it also works after an
 * item page has popped itself.
 */
package com.cyterix.ikea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyterix.ikea.entities.ListProduct;
import com.cyterix.ikea.logic.MessagesLogic;
import com.cyterix.ikea.ui.fragments.DashBoard;
import com.cyterix.ikea.ui.fragments.ListManagmentFragment;
import com.cyterix.ikea.ui.fragments.ManageItemFragment;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J24-J29: my list and its sorts, one item and its states, quantity, remove, mark as bought, anonymous gifter. */
public class ItemsTest extends AppTest {

    /**
     * Set by signedInWith and used by add, purchase and serverItem, so every helper addresses the
     * same user and list.
     */
    private String email;
    private String listId;

    /** A new user with a list holding these catalogue articles, one of each, and the app signed in on the dashboard. */
    private void signedInWith(String... articles) throws Exception {
        email = newUser(true);
        // The login answer lists the user's lists; the first is the one newUser created.
        listId = new ObjectMapper().readTree(call("GET", "/api/Registry/Login", null, email, PASSWORD))
                .path("Lists").get(0).path("ListId").asText();
        // One of each article; add can be called again later for other quantities.
        for (String article : articles)
            add(article, 1);
        startApp();
        signIn(email, PASSWORD);
        waitForScreen(DashBoard.class);
    }

    private void add(String article, int quantity) throws Exception {
        call("POST", "/api/Registry/AddExistingProduct", "{\"ListId\":\"" + listId + "\",\"ArticleNumber\":\""
                + article + "\",\"Quantity\":" + quantity + "}", email, PASSWORD);
    }

    /** A guest buys on the registry's web site. */
    private void purchase(String fields) throws Exception {
        // An error from call comes back as its status code and text, e.g. "400 ...", so anything
        // other than a JSON object fails here instead of in a later, less clear assertion.
        String answer = call("POST", "/stub/purchase", "{\"listId\":\"" + listId + "\"," + fields + "}", null, null);
        assertTrue(answer, answer.startsWith("{"));
    }

    /** The list item of this article as the server keeps it, or null. */
    private JsonNode serverItem(String article) throws Exception {
        // GetMyList answers with an array of items, each matched on its product's article number.
        // A manual product has no article number, and path then gives "", so it never matches a
        // real article.
        for (JsonNode i : new ObjectMapper().readTree(call("GET", "/api/Registry/GetMyList?listId=" + listId, null, email, PASSWORD)))
            if (article.equals(i.path("Product").path("ArticleNumber").asText()))
                return i;
        return null;
    }

    private ListView list() {
        // The top of the back stack is used rather than the current screen, for the reason given
        // on waitForRows.
        return (ListView) activity.fetchTopFragment().getView().findViewById(R.id.lsComposer);
    }

    /**
     * Waits for My list on top, showing its rows from the server. Reads the top of the back stack: a
     * screen that pops itself leaves the activity's current screen as it was.
     */
    private void waitForRows(final int count) throws Exception {
        waitFor(count + " rows", new Callable<Boolean>() {
            public Boolean call() {
                // Being resumed ties the rows to the list actually showing; the count must match
                // exactly, not just be reached.
                return activity.fetchTopFragment() instanceof ListManagmentFragment && activity.fetchTopFragment().isResumed()
                        && list().getAdapter() != null && list().getAdapter().getCount() == count;
            }
        });
    }

    /** The rows of My list as shown, one line a row, its texts split by '|'. */
    private String rows() {
        StringBuilder sb = new StringBuilder();
        // Each row is built fresh and its texts joined by '|', so every row ends in '|', e.g.
        // "Storage|1|STACK|...|of 1|". A row that opens a section starts with the section title
        // and its item count.
        for (int i = 0; i < list().getAdapter().getCount(); i++)
            sb.append(texts(list().getAdapter().getView(i, null, list())).replace('\n', '|')).append('\n');
        return sb.toString();
    }

    /** Taps the row of this series on My list and waits for its page. */
    private ManageItemFragment openItem(String series) throws Exception {
        // The row is matched on the product's Series as shown by the app, not on its article
        // number.
        for (int i = 0; i < list().getAdapter().getCount(); i++)
            if (series.equals(((ListProduct) list().getAdapter().getItem(i)).Product.Series))
                list().performItemClick(null, i, i);
        idle();
        return waitForScreen(ManageItemFragment.class);
    }

    private void back() throws Exception {
        activity.onBackPressed();
        idle();
    }

    /** The item count the drawer shows beside the current list. */
    private String drawerCount() {
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.left_drawer);
        // Group 1, child 0 is read as the current list's entry; the text from '(' through ')' is
        // returned, e.g. "(2)".
        String row = texts(drawer.getExpandableListAdapter().getChildView(1, 0, false, null, drawer));
        return row.substring(row.indexOf('('), row.indexOf(')') + 1);
    }

    /** Taps this row of the drawer. */
    private void tapDrawer(int group, int child) {
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.left_drawer);
        drawer.expandGroup(group);
        // expandGroup comes first so the child has a flat position; the packed group and child
        // pair is then turned into the flat index performItemClick takes.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        idle();
    }


    private boolean shown(int id) {
        // Visible on itself and shown through all its parents, so a hidden parent layout also
        // counts as not shown.
        return view(id).getVisibility() == View.VISIBLE && view(id).isShown();
    }

    @Test
    public void myListShowsSectionsByCategoryPriceAndStatus() throws Exception {
        // Three catalogue articles, one manual product wanted twice, and one guest purchase of the
        // second article.
        signedInWith("10100015", "30100020", "50100032");
        call("POST", "/api/Registry/AddManualProduct", "{\"ListId\":\"" + listId + "\",\"ProductTitle\":\"Hammock\",\"Price\":60,\"Quantity\":2}", email, PASSWORD);
        purchase("\"article\":\"30100020\",\"quantity\":1,\"name\":\"Mia Lopez\"");
        click(R.id.list_stats_layout);
        // Four rows: the three articles and the manual product.
        waitForRows(4);
        // Grouped by category by default, with the manual product under Other. The bought item
        // reads 1 bought "of 1", the others 0 "of" their wanted quantity.
        assertEquals("Cookware|1|1|of 1|SKILLET|Frying pan|$14.99|Family price|\n"
                + "Sofas & armchairs|1|HARBOR|3-seat sofa|$499.00|0|of 1|\n"
                + "Storage|1|STACK|Chest of 4 drawers|$179.00|0|of 1|\n"
                + "Other|1|Hammock|Hammock|$60.00|0|of 2|\n", rows());
        // A gift has been bought, so the redeem action shows.
        assertTrue(shown(R.id.redeemed_gift_tv));

        click(R.id.price_tv);
        // By price: 14.99 is under $50, the manual product's 60 is in $50-$99, 179 in $100-$249
        // and 499 in $250 and up.
        assertEquals("Under $50|1|1|of 1|SKILLET|Frying pan|$14.99|Family price|\n"
                + "$50 - $99|1|Hammock|Hammock|$60.00|0|of 2|\n"
                + "$100 - $249|1|STACK|Chest of 4 drawers|$179.00|0|of 1|\n"
                + "$250 and up|1|HARBOR|3-seat sofa|$499.00|0|of 1|\n", rows());
        click(R.id.status_tv);
        String byStatus = rows();
        // Three items are still wanted and the bought one forms the last section.
        assertTrue(byStatus, byStatus.startsWith("Still wished for|3|"));
        assertTrue(byStatus, byStatus.endsWith("Bought|1|1|of 1|SKILLET|Frying pan|$14.99|Family price|\n"));

        openItem("STACK");
        assertTrue(screenText(), screenText().startsWith("STACK\n"));
    }

    @Test
    public void drawerAndListButtonOpenMyList() throws Exception {
        signedInWith("10100015");
        click(R.id.check_list_button);
        waitForRows(1);
        // Nothing has been bought, so there is nothing to redeem.
        assertFalse(shown(R.id.redeemed_gift_tv));

        assertEquals("(1)", drawerCount());
        activity.onBackPressed();
        waitForScreen(DashBoard.class);
        // The list's drawer entry, the same row drawerCount reads.
        tapDrawer(1, 0);
        waitForRows(1);
    }

    @Test
    public void itemPageShowsTheStateTheServerReports() throws Exception {
        signedInWith("10100015", "30100020", "50100032", "10100031");
        // The four items end up in different states: one untouched, one bought with a message, one
        // part-paid with an amount, and one marked as bought by the owner.
        purchase("\"article\":\"30100020\",\"quantity\":1,\"name\":\"Mia Lopez\",\"message\":\"Enjoy!\"");
        purchase("\"article\":\"50100032\",\"amount\":50,\"name\":\"Ann Lee\",\"message\":\"For the drawers\"");
        // serverItem supplies the ListProductId the MarkAsBought call needs.
        call("POST", "/api/Registry/MarkAsBought", "{\"listProductId\":" + serverItem("10100031").path("ListProductId").asInt()
                + ",\"ListId\":\"" + listId + "\",\"MarkedQuantity\":1,\"GifterDetails\":{}}", email, PASSWORD);
        click(R.id.list_stats_layout);
        waitForRows(4);

        openItem("HARBOR");
        // An untouched item offers the quantity, remove and mark controls.
        assertTrue(shown(R.id.quantity_layout) && shown(R.id.remove) && shown(R.id.mark_but));
        click(R.id.hide_more_info_button);
        // Lets a second pass on the paused clock so the collapse of the details panel can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(R.id.show_more_info_button) && !shown(R.id.more_info_layout));
        click(R.id.show_more_info_button);
        assertTrue(screenText(), screenText().contains("Deep seat cushions"));
        ((Gallery) ((ViewGroup) view(R.id.greyBackround)).getChildAt(0)).performItemClick(null, 0, 0);
        waitFor("the zoomed image", new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.image_gallery) != null;
            }
        });
        ShadowDialog.getLatestDialog().dismiss();
        back();

        waitForRows(4);
        openItem("SKILLET");
        String page = screenText();
        assertTrue(page, page.contains("Mia Lopez\n") && page.contains("Enjoy!\n") && page.contains("Bought 1 of 1\n"));
        // The purchase date text is the one the server formats, read back rather than built here.
        assertTrue(page, page.contains(serverItem("30100020").path("GifterList").get(0).path("PurchaseDateText").asText() + "\n"));
        // A bought item offers redeem instead of quantity and remove.
        assertTrue(shown(R.id.redeem_it) && !shown(R.id.quantity_layout) && !shown(R.id.remove));
        back();

        waitForRows(4);
        openItem("STACK");
        page = screenText();
        // 179.00 - 50.00 = $129.00 still to be paid.
        assertTrue(page, page.contains("Ann Lee\n") && page.contains("For the drawers\n") && page.contains("Chipped in $50.00\n")
                && page.contains("$129.00 remaining\n"));
        back();

        waitForRows(4);
        openItem("GLOW");
        // An item the owner marked cannot be redeemed or removed.
        assertTrue(shown(R.id.cant_redeem) && !shown(R.id.remove));
        assertTrue(screenText(), screenText().contains("Marked as bought: 1 of 1\n"));
    }

    @Test
    public void plusAndMinusChangeTheWantedQuantityWithinOneTo99() throws Exception {
        signedInWith("10100015");
        // The second article is added with 98, one below the 99 cap.
        add("30100020", 98);
        click(R.id.list_stats_layout);
        waitForRows(2);
        openItem("HARBOR");
        click(R.id.add_quantity);
        waitForQuantity("10100015", 2);
        click(R.id.remove_quantity);
        waitForQuantity("10100015", 1);
        // At 1 the minus does nothing, so there is no server change to wait for.
        click(R.id.remove_quantity);
        assertEquals("1", ((TextView) view(R.id.quantity)).getText().toString());
        back();

        waitForRows(2);
        openItem("SKILLET");
        click(R.id.add_quantity);
        waitForQuantity("30100020", 99);
        // At 99 the plus does nothing.
        click(R.id.add_quantity);
        assertEquals("99", ((TextView) view(R.id.quantity)).getText().toString());
        // Gives any request from the refused taps time to reach the server before both quantities
        // are checked.
        Thread.sleep(200);
        assertEquals(99, serverItem("30100020").path("Quantity").asInt());
        assertEquals(1, serverItem("10100015").path("Quantity").asInt());
    }

    /** Waits for the server to hold the quantity and for the progress dialog to close, as a user does. */
    private void waitForQuantity(final String article, final int quantity) throws Exception {
        waitFor("quantity " + quantity, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The progress dialog covers the page until the answer arrives, so the next tap is
                // only made once it has closed.
                return serverItem(article).path("Quantity").asInt() == quantity
                        && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    /** Taps Remove and one of its choices. */
    private void remove(int choice) {
        click(R.id.remove);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The remove dialog is a list of choices, picked by index.
        shadowOf(dialog).clickOnItem(choice);
        idle();
    }

    @Test
    public void removeDeletesTheItemAndCancelKeepsIt() throws Exception {
        signedInWith("10100015", "30100020");
        click(R.id.list_stats_layout);
        waitForRows(2);
        assertEquals("(2)", drawerCount());
        openItem("HARBOR");
        // Choice 2 leaves the item both on the page and on the server.
        remove(2);
        assertTrue(activity.getCurrentFragment() instanceof ManageItemFragment);
        assertTrue(serverItem("10100015") != null);

        // Choice 0 deletes the item; the page closes and My list shows the one left.
        remove(0);
        waitForRows(1);
        assertTrue(rows(), rows().contains("SKILLET"));
        assertEquals(null, serverItem("10100015"));
        assertEquals("(1)", drawerCount());
    }

    @Test
    public void markAsBoughtShowsMarkedAndCountsOnListAndDashboard() throws Exception {
        signedInWith("10100015", "30100020");
        click(R.id.list_stats_layout);
        waitForRows(2);
        openItem("HARBOR");
        click(R.id.mark_but);
        waitFor("the marked state", new Callable<Boolean>() {
            public Boolean call() {
                return shown(R.id.cant_redeem);
            }
        });
        assertFalse(shown(R.id.remove));
        // The status the server stores once an item is marked, 5, which is also what the list rows
        // are checked for below.
        assertEquals(5, serverItem("10100015").path("ListProductStatus").asInt());

        back();
        waitForRows(2);
        openItem("SKILLET");
        // Choice 1 of Remove also ends in the marked state.
        remove(1);
        waitFor("the marked state", new Callable<Boolean>() {
            public Boolean call() {
                return shown(R.id.cant_redeem);
            }
        });
        back();
        waitForRows(2);
        // My list reloads from the server as it shows again: wait for the new state before sorting.
        waitFor("both marked on my list", new Callable<Boolean>() {
            public Boolean call() {
                return ((ListProduct) list().getAdapter().getItem(0)).ListProductStatus == 5
                        && ((ListProduct) list().getAdapter().getItem(1)).ListProductStatus == 5;
            }
        });
        click(R.id.status_tv);
        // Both items fall in the Marked as bought section, each counted 1 of 1.
        assertTrue(rows(), rows().startsWith("Marked as bought|2|"));
        assertTrue(rows(), rows().contains("|1|of 1|"));

        // Group 0, child 0 of the drawer opens the dashboard.
        tapDrawer(0, 0);
        waitForScreen(DashBoard.class);
        waitFor("the bought count", new Callable<Boolean>() {
            public Boolean call() {
                return "2".equals(((TextView) view(R.id.item_bought)).getText().toString());
            }
        });
    }

    @Test
    public void changeNamesAnAnonymousGifterAfterAnEmptyTryAndABadEmail() throws Exception {
        signedInWith("10100015");
        purchase("\"article\":\"10100015\",\"quantity\":1,\"anonymous\":true");
        click(R.id.list_stats_layout);
        waitForRows(1);
        openItem("HARBOR");
        assertTrue(screenText(), screenText().contains("Anonymous\n"));
        // The item's whole JSON text, so any change by the failed tries below shows up in the
        // comparison.
        String before = serverItem("10100015").toString();

        click(R.id.gifer_name_anonymous_change);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Submitting empty fields closes the dialog without a bubble.
        dialog.findViewById(R.id.button_mark_as_bought).performClick();
        idle();
        assertFalse(dialog.isShowing());

        click(R.id.gifer_name_anonymous_change);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.first_name_mark_as_bought)).setText("Ann Marie Lee");
        ((EditText) dialog.findViewById(R.id.email_mark_as_bought)).setText("ann@");
        dialog.findViewById(R.id.button_mark_as_bought).performClick();
        idle();
        // A malformed address keeps the dialog open and shows the bubble with the message text for
        // key H12; the server record must not change.
        PopupWindow bubble = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(bubble.isShowing());
        assertEquals(MessagesLogic.getInstance().getMessages().get("H12").MessageContent, ((TextView) bubble.getContentView()).getText().toString());
        assertTrue(dialog.isShowing());
        assertEquals(before, serverItem("10100015").toString());

        ((EditText) dialog.findViewById(R.id.email_mark_as_bought)).setText("ann@example.com");
        dialog.findViewById(R.id.button_mark_as_bought).performClick();
        waitFor("the named gifter", new Callable<Boolean>() {
            public Boolean call() {
                return screenText().contains("Ann Marie Lee\n");
            }
        });
        assertFalse(dialog.isShowing());
        JsonNode gifter = serverItem("10100015").path("GifterList").get(0);
        // The first word of the name goes to FirstName and the remaining two words to LastName.
        assertEquals("Ann/Marie Lee/ann@example.com", gifter.path("FirstName").asText() + "/" + gifter.path("LastName").asText()
                + "/" + gifter.path("Email").asText());
    }

    @Test
    public void namingAGifterKeepsAPlusInTheEmailAndAnAmpersandInTheName() throws Exception {
        signedInWith("10100015");
        purchase("\"article\":\"10100015\",\"quantity\":1,\"anonymous\":true");
        click(R.id.list_stats_layout);
        waitForRows(1);
        openItem("HARBOR");
        click(R.id.gifer_name_anonymous_change);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.first_name_mark_as_bought)).setText("Ann & Bob Lee");
        ((EditText) dialog.findViewById(R.id.email_mark_as_bought)).setText("ann+gifts@example.com");
        dialog.findViewById(R.id.button_mark_as_bought).performClick();
        waitFor("the named gifter", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The e-mail is the field left empty while the gifter is anonymous, so it filling
                // in marks the update as stored.
                return !serverItem("10100015").path("GifterList").get(0).path("Email").asText().isEmpty();
            }
        });
        JsonNode gifter = serverItem("10100015").path("GifterList").get(0);
        // The name splits as before, and both the plus in the address and the ampersand in the
        // name must survive the trip to the server.
        assertEquals("Ann/& Bob Lee/ann+gifts@example.com", gifter.path("FirstName").asText() + "/" + gifter.path("LastName").asText()
                + "/" + gifter.path("Email").asText());
    }
}
