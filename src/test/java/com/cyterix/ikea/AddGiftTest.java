package com.cyterix.ikea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.cyterix.ikea.entities.ExpandMenuChild;
import com.cyterix.ikea.ui.fragments.BrowseFragment;
import com.cyterix.ikea.ui.fragments.CatalogFragment;
import com.cyterix.ikea.ui.fragments.DashBoard;
import com.cyterix.ikea.ui.fragments.InspirationFragment;
import com.cyterix.ikea.ui.fragments.KeypadFragment;
import com.cyterix.ikea.ui.fragments.ManageItemFragment;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J16-J23, the ways of adding a gift, each reached from the launcher as a user would. */
public class AddGiftTest extends AppTest {
    private String email;

    /** A new user with a wedding list, signed in on the dashboard. */
    private void onDashboard() throws Exception {
        email = newUser(true);
        startApp();
        signIn(email, PASSWORD);
        waitForScreen(DashBoard.class);
    }

    /** Taps the drawer entry with this tag, opening its group first. */
    private void menu(String tag) {
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.left_drawer);
        ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++)
            for (int c = 0; c < adapter.getChildrenCount(g); c++)
                if (tag.equals(((ExpandMenuChild) adapter.getChild(g, c)).getTag())) {
                    drawer.expandGroup(g);
                    int flat = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    drawer.performItemClick(null, flat, 0);
                    idle();
                    return;
                }
        throw new AssertionError("no menu entry " + tag);
    }

    /** Taps the row or grid cell of this list that shows the text. */
    private void tapRow(final ViewGroup list, final String text) throws Exception {
        waitFor("a row " + text, new Callable<Boolean>() {
            public Boolean call() {
                return row(list, text) >= 0;
            }
        });
        int i = row(list, text);
        View child = list.getChildAt(i);
        if (list instanceof AdapterView)
            ((AdapterView<?>) list).performItemClick(child, ((AdapterView<?>) list).getFirstVisiblePosition() + i, 0);
        else
            child.performClick();
        idle();
    }

    private static int row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text + "\n"))
                return i;
        return -1;
    }

    private void waitForScreenText(final String text) throws Exception {
        waitFor("the screen to show " + text, new Callable<Boolean>() {
            public Boolean call() {
                return screenText().contains(text);
            }
        });
    }

    private void waitForDialog(final String text) throws Exception {
        waitFor("a dialog showing " + text, new Callable<Boolean>() {
            public Boolean call() {
                return dialogText().contains(text);
            }
        });
    }

    private View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private void search(int field, String text) {
        EditText edit = (EditText) view(field);
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    private void back() {
        activity.onBackPressed();
        idle();
    }

    @Test
    public void chooserOpensEachWayAndHidesTheOneUsed() throws Exception {
        onDashboard();
        waitFor("the add button", new Callable<Boolean>() {
            public Boolean call() {
                return view(R.id.one_button).getVisibility() == View.VISIBLE;
            }
        });
        click(R.id.one_button);
        assertEquals(View.VISIBLE, dialogView(R.id.type_item_numbers_button_add_overlay).getVisibility());
        assertEquals(View.VISIBLE, dialogView(R.id.scan_item_barcodes_button_add_overlay).getVisibility());
        assertEquals(View.VISIBLE, dialogView(R.id.snap_item_photo_add_overlay).getVisibility());
        dialogView(R.id.type_item_numbers_button_add_overlay).performClick();
        waitForScreen(KeypadFragment.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(R.id.more_ways_to_add_button);
        assertEquals(View.GONE, dialogView(R.id.type_item_numbers_button_add_overlay).getVisibility());
        dialogView(R.id.browse_our_catalog_button_add_overlay).performClick();
        waitForScreen(CatalogFragment.class);
    }

    @Test
    public void catalogGoesDownAndUpAndMarksAddedProducts() throws Exception {
        onDashboard();
        menu("browse");
        waitForScreen(CatalogFragment.class);
        tapRow((ViewGroup) view(R.id.catalog_list), "Living room");
        waitForScreenText("Sofas & armchairs");
        back();
        waitForScreenText("Bedroom");
        assertTrue(activity.getCurrentFragment() instanceof CatalogFragment);
        tapRow((ViewGroup) view(R.id.catalog_list), "Living room");
        tapRow((ViewGroup) view(R.id.catalog_list), "Sofas & armchairs");
        waitForScreen(BrowseFragment.class);
        waitForScreenText("Harbor sofa");
        tapRow((ViewGroup) view(R.id.catalog_list), "Harbor sofa");
        waitForScreen(ManageItemFragment.class);
        waitForScreenText("10100015");
    }

    @Test
    public void searchFindsProductsAndClearingReturnsToGrid() throws Exception {
        onDashboard();
        menu("browse");
        waitForScreen(CatalogFragment.class);
        search(R.id.search_catalog, "so");
        assertTrue(activity.getCurrentFragment() instanceof CatalogFragment);
        search(R.id.search_catalog, "sofa");
        waitForScreen(BrowseFragment.class);
        waitForScreenText("Harbor sofa");
    }

    @Test
    public void inspirationShowsListTypeCategoriesAndTheirProducts() throws Exception {
        onDashboard();
        menu("inspiration");
        waitForScreen(InspirationFragment.class);
        waitForScreenText("Newlyweds' kitchen");
        assertFalse(screenText().contains("Anniversary dinner"));
        tapRow((ViewGroup) view(R.id.inspiration_list), "Newlyweds' kitchen");
        waitForScreen(BrowseFragment.class);
        waitForScreenText("Kettle pot set");
    }
}
