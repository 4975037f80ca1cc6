package com.cyterix.ikea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.cyterix.ikea.entities.ListProduct;
import com.cyterix.ikea.ui.fragments.DashBoard;
import com.cyterix.ikea.ui.fragments.ListManagmentFragment;
import com.cyterix.ikea.ui.fragments.ManageItemFragment;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J24-J29: my list and its sorts, one item and its states, quantity, remove, mark as bought, anonymous gifter. */
public class ItemsTest extends AppTest {

    private String email;
    private String listId;

    /** A new user with a list holding these catalogue articles, one of each, and the app signed in on the dashboard. */
    private void signedInWith(String... articles) throws Exception {
        email = newUser(true);
        listId = new ObjectMapper().readTree(call("GET", "/api/Registry/Login", null, email, PASSWORD))
                .path("Lists").get(0).path("ListId").asText();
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
        String answer = call("POST", "/stub/purchase", "{\"listId\":\"" + listId + "\"," + fields + "}", null, null);
        assertTrue(answer, answer.startsWith("{"));
    }

    /** The list item of this article as the server keeps it, or null. */
    private JsonNode serverItem(String article) throws Exception {
        for (JsonNode i : new ObjectMapper().readTree(call("GET", "/api/Registry/GetMyList?listId=" + listId, null, email, PASSWORD)))
            if (article.equals(i.path("Product").path("ArticleNumber").asText()))
                return i;
        return null;
    }

    private ListView list() {
        return (ListView) view(R.id.lsComposer);
    }

    /** Waits for My list to show its rows from the server. */
    private void waitForRows(final int count) throws Exception {
        waitForScreen(ListManagmentFragment.class);
        waitFor(count + " rows", new Callable<Boolean>() {
            public Boolean call() {
                return list().getAdapter() != null && list().getAdapter().getCount() == count;
            }
        });
    }

    /** The rows of My list as shown, one line a row, its texts split by '|'. */
    private String rows() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list().getAdapter().getCount(); i++)
            sb.append(texts(list().getAdapter().getView(i, null, list())).replace('\n', '|')).append('\n');
        return sb.toString();
    }

    /** Taps the row of this series on My list and waits for its page. */
    private ManageItemFragment openItem(String series) throws Exception {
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
        String row = texts(drawer.getExpandableListAdapter().getChildView(1, 0, false, null, drawer));
        return row.substring(row.indexOf('('), row.indexOf(')') + 1);
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE && view(id).isShown();
    }

    @Test
    public void myListShowsSectionsByCategoryPriceAndStatus() throws Exception {
        signedInWith("10100015", "30100020", "50100032");
        call("POST", "/api/Registry/AddManualProduct", "{\"ListId\":\"" + listId + "\",\"ProductTitle\":\"Hammock\",\"Price\":60,\"Quantity\":2}", email, PASSWORD);
        purchase("\"article\":\"30100020\",\"quantity\":1,\"name\":\"Mia Lopez\"");
        click(R.id.list_stats_layout);
        waitForRows(4);
        assertEquals("Cookware|1|1|of 1|SKILLET|Frying pan|$14.99|Family price|\n"
                + "Sofas & armchairs|1|HARBOR|3-seat sofa|$499.00|0|of 1|\n"
                + "Storage|1|STACK|Chest of 4 drawers|$179.00|0|of 1|\n"
                + "Other|1|Hammock|Hammock|$60.00|0|of 2|\n", rows());
        assertTrue(shown(R.id.redeemed_gift_tv));

        click(R.id.price_tv);
        assertEquals("Under $50|1|1|of 1|SKILLET|Frying pan|$14.99|Family price|\n"
                + "$50 - $99|1|Hammock|Hammock|$60.00|0|of 2|\n"
                + "$100 - $249|1|STACK|Chest of 4 drawers|$179.00|0|of 1|\n"
                + "$250 and up|1|HARBOR|3-seat sofa|$499.00|0|of 1|\n", rows());
        click(R.id.status_tv);
        String byStatus = rows();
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
        assertFalse(shown(R.id.redeemed_gift_tv));

        assertEquals("(1)", drawerCount());
        back();
        waitForScreen(DashBoard.class);
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.left_drawer);
        drawer.expandGroup(1);
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        idle();
        waitForRows(1);
    }
}
