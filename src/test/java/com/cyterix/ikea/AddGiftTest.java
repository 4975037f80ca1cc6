/*
 * Robolectric tests drive each way of adding a gift (the add chooser, catalogue browse and search,
 * product page, keypad, inspiration, barcode scan and photo snap) through the app's own views,
 * then check the outcome on screen and on the server. Every test starts with onDashboard, which
 * stores the new user's email in a field; listId, listOnServer and addOnServer later use that
 * email to call the registry API as a second client. Shared helpers tap rows by their text, fire a
 * search from a field, move the main looper's clock for posted delays, answer the camera
 * permission request and the camera intent, and draw EAN-13 barcode PNGs for the scanner to read.
 * Several tests also count Picasso dispatcher threads, or check that a reused picture row keeps
 * its own bitmap.
 */
package com.cyterix.ikea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cyterix.ikea.logic.ProductLogic;
import com.cyterix.ikea.ui.adapters.ItemImagesAdapter;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.ui.activities.ScannerActivity;
import com.cyterix.ikea.ui.fragments.BrowseFragment;
import com.cyterix.ikea.ui.fragments.CatalogFragment;
import com.cyterix.ikea.ui.fragments.DashBoard;
import com.cyterix.ikea.ui.fragments.InspirationFragment;
import com.cyterix.ikea.ui.fragments.KeypadFragment;
import com.cyterix.ikea.ui.fragments.ListManagmentFragment;
import com.cyterix.ikea.ui.fragments.ManageItemFragment;
import com.cyterix.ikea.ui.fragments.ScanFragment;
import com.cyterix.ikea.ui.fragments.SnapFragment;
import com.cyterix.ikea.ui.fragments.VouchersFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.torrino.network.Callbacks;

import java.awt.image.BufferedImage;
import java.io.File;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import jim.h.common.android.lib.zxing.camera.CameraManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J16-J23, the ways of adding a gift, each reached from the launcher as a user would. */
public class AddGiftTest extends AppTest {
    /**
     * Set by onDashboard, so the server helpers can only be used after it has run in the same
     * test.
     */
    private String email;

    /** A new user with a wedding list, signed in on the dashboard. */
    private void onDashboard() throws Exception {
        email = newUser(true);
        startApp();
        signIn(email, PASSWORD);
        // Waiting here means no test step reads dashboard views before the dashboard fragment is
        // current.
        waitForScreen(DashBoard.class);
    }

    /** Taps the row or grid cell of this list that shows the text. */
    private void tapRow(final ViewGroup list, final String text) throws Exception {
        // Rows can arrive after the screen opens, so the tap waits until some laid-out child
        // carries the text.
        waitFor("a row " + text, new Callable<Boolean>() {
            public Boolean call() {
                return row(list, text) >= 0;
            }
        });
        // The index is looked up again because the callable's result is not kept, and the rows may
        // have been laid out anew while waiting.
        int i = row(list, text);
        View child = list.getChildAt(i);
        // An AdapterView needs an adapter position, which is the child index plus the first
        // visible position: a match at child 2 with position 5 at the top clicks position 7. Any
        // other ViewGroup just gets a click on the child.
        if (list instanceof AdapterView)
            ((AdapterView<?>) list).performItemClick(child, ((AdapterView<?>) list).getFirstVisiblePosition() + i, 0);
        else
            child.performClick();
        // Runs the work the click posted, so the caller sees the screen the tap leads to.
        idle();
    }

    /**
     * Returns the index among the children laid out now, not the adapter position, or -1 when no
     * child matches.
     */
    private static int row(ViewGroup list, String text) {
        // The text must be followed by a line break in the row's texts, so a label that is only
        // the start of a longer one does not match; "Sofa" does not match "Sofas".
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text + "\n"))
                return i;
        return -1;
    }

    /**
     * Reads from the most recently created dialog, so the chooser or details dialog must be the
     * latest one shown.
     */
    private View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private void search(int field, String text) {
        EditText edit = (EditText) view(field);
        // The text is set first so that the search action fired next acts on it, as when the user
        // presses the keyboard's search key.
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** Runs the main looper's clock forward, for the delays the screens post. */
    private void later(long ms) {
        // idleFor moves the looper's clock forward by ms and runs every task that falls due in
        // that span; later(2000) runs a message posted with a 2000 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The user's first list on the server, as another client reads it. */
    private String listOnServer() throws Exception {
        return call("GET", "/api/Registry/GetMyList?listId=" + listId(), null, email, PASSWORD);
    }

    /**
     * The first ListId in the login answer is taken, which makes it the user's first list.
     */
    private String listId() throws Exception {
        // The capture stops at a quote or comma, so both "ListId":"42" and "ListId":42, yield 42.
        Matcher m = Pattern.compile("\"ListId\":\"?([^\",]+)").matcher(
                call("GET", "/api/Registry/Login?type=1", null, email, PASSWORD));
        // Fails the test when the login answer holds no ListId, instead of letting group(1) throw.
        assertTrue(m.find());
        return m.group(1);
    }

    private void addOnServer(String article) throws Exception {
        // Adds a quantity of one straight on the server, bypassing the app, so the app only sees
        // the item when it next loads the list.
        call("POST", "/api/Registry/AddExistingProduct", "{\"ListId\":\"" + listId() + "\",\"ArticleNumber\":\""
                + article + "\",\"Quantity\":1,\"Source\":2}", email, PASSWORD);
    }

    /** A picture of this EAN-13 barcode in a temporary PNG file, for the camera stand-in. */
    private static String barcodePicture(String code) throws Exception {
        // The matrix is asked for at 400 by 200, so the image built from it is large enough for
        // the scanner's decoder.
        BitMatrix bars = new MultiFormatWriter().encode(code, BarcodeFormat.EAN_13, 400, 200);
        BufferedImage image = new BufferedImage(bars.getWidth(), bars.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < bars.getWidth(); x++)
            for (int y = 0; y < bars.getHeight(); y++)
                image.setRGB(x, y, bars.get(x, y) ? 0 : 0xffffff);
        // The file is removed when the JVM exits; callers hand its path to
        // CameraManager.IMAGE_PROPERTY, which the scanner reads its frames from.
        File file = File.createTempFile("barcode", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    /** Grants the camera as the user would on the system's question. */
    private void grantCamera() {
        // Checks that the app's last permission request asked for the camera first, so the test
        // fails if a different request is on screen.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is recorded before the result is delivered, so a permission check made inside
        // the handler already sees it as granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The request code is taken from the app's own last request, so its result handler
        // recognises the answer.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
    }

    private void back() {
        activity.onBackPressed();
        idle();
    }

    /** The user taps a push message of this type and id while the app is on screen. */
    private void tapPush(String type, String id) {
        // SINGLE_TOP delivers the intent to the running activity through newIntent rather than
        // creating another one; the action and the Type and Id extras are what the activity reads
        // from a push.
        controller.newIntent(new Intent(activity, IkeaMainActivity.class).setAction("PUSHNOTIFICATION")
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("Type", type).putExtra("Id", id));
        idle();
    }

    @Test
    public void chooserOpensEachWayAndHidesTheOneUsed() throws Exception {
        onDashboard();
        // The add button can appear after the dashboard opens, so the click waits for it.
        waitFor("the add button", new Callable<Boolean>() {
            public Boolean call() {
                return view(R.id.one_button).getVisibility() == View.VISIBLE;
            }
        });
        click(R.id.one_button);
        // From the dashboard the chooser offers all three ways, one after another.
        assertEquals(View.VISIBLE, dialogView(R.id.type_item_numbers_button_add_overlay).getVisibility());
        assertEquals(View.VISIBLE, dialogView(R.id.scan_item_barcodes_button_add_overlay).getVisibility());
        assertEquals(View.VISIBLE, dialogView(R.id.snap_item_photo_add_overlay).getVisibility());
        dialogView(R.id.type_item_numbers_button_add_overlay).performClick();
        waitForScreen(KeypadFragment.class);
        // Picking a way must also close the chooser.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(R.id.more_ways_to_add_button);
        // Opened from the keypad, the chooser hides the keypad option, since that way is already
        // in use.
        assertEquals(View.GONE, dialogView(R.id.type_item_numbers_button_add_overlay).getVisibility());
        dialogView(R.id.browse_our_catalog_button_add_overlay).performClick();
        waitForScreen(CatalogFragment.class);

        // Passing the list id to menu opens that list's management screen, from which the chooser
        // is reached a third way.
        menu(listId());
        waitForScreen(ListManagmentFragment.class);
        click(R.id.add_another_text_view);
        // From the list screen the keypad option shows again, since no way is in use there.
        assertEquals(View.VISIBLE, dialogView(R.id.type_item_numbers_button_add_overlay).getVisibility());
        dialogView(R.id.snap_item_photo_add_overlay).performClick();
        // The snap screen opens only once the camera permission is answered.
        grantCamera();
        waitForScreen(SnapFragment.class);
        click(R.id.add_different_way_button);
        // From the snap screen it is the photo option that is hidden.
        assertEquals(View.GONE, dialogView(R.id.snap_item_photo_add_overlay).getVisibility());
        dialogView(R.id.scan_item_barcodes_button_add_overlay).performClick();
        Intent started;
        // Scanning starts another activity; started intents that name no component, such as the
        // permission request, are skipped until the scanner's intent.
        do
            started = shadowOf(activity).getNextStartedActivity();
        while (started.getComponent() == null);
        assertEquals(ScannerActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void catalogGoesDownAndUpAndMarksAddedProducts() throws Exception {
        onDashboard();
        // The armchair is added on the server before browsing, so its catalogue cell must carry
        // the Added ribbon.
        addOnServer("10100023");
        menu("browse");
        waitForScreen(CatalogFragment.class);
        tapRow((ViewGroup) view(R.id.catalog_list), "Living room");
        waitForText("Sofas & armchairs");
        // Back from a subcategory stays on the same catalogue screen and shows the top level
        // again.
        back();
        waitForText("Bedroom");
        assertTrue(activity.getCurrentFragment() instanceof CatalogFragment);
        tapRow((ViewGroup) view(R.id.catalog_list), "Living room");
        tapRow((ViewGroup) view(R.id.catalog_list), "Sofas & armchairs");
        waitForScreen(BrowseFragment.class);
        waitForText("Harbor sofa");
        ViewGroup grid = (ViewGroup) view(R.id.catalog_list);
        assertEquals(View.VISIBLE, grid.getChildAt(row(grid, "Linden armchair")).findViewById(R.id.added_ribon).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(row(grid, "Harbor sofa")).findViewById(R.id.added_ribon).getVisibility());
        // The picture comes through the image-fetch service, scaled to the height of the cell's frame.
        final ImageView picture = (ImageView) grid.getChildAt(row(grid, "Harbor sofa")).findViewById(R.id.product_image);
        // The expected height is that of the cell's frame drawable, which the loaded picture is
        // scaled to.
        final int height = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.categorie_item_rectangle)).getBitmap().getHeight();
        // Each poll moves the clock forward 100 ms, so the picture's delivery to the main thread
        // can come due.
        waitFor("the product picture", () -> {
            later(100); // Picasso hands finished pictures to the main thread in batches, 200 ms apart
            return picture.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight() == height;
        });
        tapRow(grid, "Harbor sofa");
        waitForScreen(ManageItemFragment.class);
        // The product page opens on the tapped product, shown by its article number.
        waitForText("10100015");
    }

    @Test
    public void linkedCategorySearchesInItselfAndGoesDownAndBackUp() throws Exception {
        onDashboard();
        // The push is tapped only after the catalogue's categories have loaded.
        waitFor("the catalogue", () -> ProductLogic.getInstance().getCategories() != null);
        // This test expects push type 6 with id 3 to open the catalogue at a category holding
        // Wardrobes.
        tapPush("6", "3");
        waitForScreen(CatalogFragment.class);
        waitForText("Wardrobes");
        // A search from inside the linked category looks only within it, so "sofa" finds nothing
        // there and Harbor sofa is not shown.
        search(R.id.search_catalog, "sofa");
        waitForScreen(BrowseFragment.class);
        waitFor("the no-result panel", () -> view(R.id.ll_no_result).getVisibility() == View.VISIBLE);
        assertFalse(screenText().contains("Harbor sofa"));
        // Back from the results returns to the catalogue screen, not the dashboard.
        back();
        waitForScreen(CatalogFragment.class);
        tapRow((ViewGroup) view(R.id.catalog_list), "Wardrobes");
        waitForText("Wardrobe doors");
        // Each back climbs one level: first to the linked category (Bed linen), then to the top
        // level (Living room), still on the catalogue screen.
        back();
        waitForText("Bed linen");
        assertTrue(activity.getCurrentFragment() instanceof CatalogFragment);
        back();
        waitForText("Living room");
        assertTrue(activity.getCurrentFragment() instanceof CatalogFragment);
    }

    @Test
    public void searchFindsProductsAndClearingReturnsToGrid() throws Exception {
        onDashboard();
        menu("browse");
        waitForScreen(CatalogFragment.class);
        // Two letters are rejected with a message and the user stays on the catalogue.
        search(R.id.search_catalog, "so");
        assertTrue(activity.getCurrentFragment() instanceof CatalogFragment);
        assertEquals("Please type at least 3 characters.", bubbleText());
        search(R.id.search_catalog, "sofa");
        waitForScreen(BrowseFragment.class);
        waitForText("Harbor sofa");

        // The second part searches within a category's product grid rather than from the
        // catalogue.
        menu("browse");
        waitForScreen(CatalogFragment.class);
        tapRow((ViewGroup) view(R.id.catalog_list), "Living room");
        tapRow((ViewGroup) view(R.id.catalog_list), "Sofas & armchairs");
        waitForScreen(BrowseFragment.class);
        waitForText("Harbor sofa");
        // A too-short search here leaves the grid as it was and only shows the message.
        search(R.id.search_catalog, "ar");
        assertTrue(screenText().contains("Harbor sofa"));
        assertEquals("Please type at least 3 characters.", bubbleText());
        search(R.id.search_catalog, "armchair");
        // The filtered result replaces the grid, so the wait ends once the sofa is gone.
        waitFor("the search result", new Callable<Boolean>() {
            public Boolean call() {
                return !screenText().contains("Harbor sofa");
            }
        });
        assertTrue(screenText().contains("Linden armchair"));
        // Clearing the search brings back the full grid.
        click(R.id.clear_search_but);
        waitForText("Harbor sofa");
        assertTrue(screenText().contains("Linden armchair"));
    }

    @Test
    public void emptySearchHidesTheGridUntilClearedOrBack() throws Exception {
        onDashboard();
        menu("browse");
        waitForScreen(CatalogFragment.class);
        tapRow((ViewGroup) view(R.id.catalog_list), "Living room");
        tapRow((ViewGroup) view(R.id.catalog_list), "Sofas & armchairs");
        BrowseFragment screen = waitForScreen(BrowseFragment.class);
        waitForText("Harbor sofa");
        // The same no-result check runs twice, once ending with the clear button and once with
        // back; both must restore the grid on the same screen instance rather than leave it.
        for (boolean clear : new boolean[]{true, false}) {
            search(R.id.search_catalog, "zebra");
            waitFor("the no-result panel", () -> view(R.id.ll_no_result).getVisibility() == View.VISIBLE);
            // With no results, the grid is hidden while the no-result panel shows.
            assertEquals(View.GONE, view(R.id.catalog_list).getVisibility());
            if (clear)
                click(R.id.clear_search_but);
            else
                back();
            waitForText("Harbor sofa");
            assertTrue(screenText().contains("Linden armchair"));
            assertEquals(View.GONE, view(R.id.ll_no_result).getVisibility());
            assertSame(screen, activity.getCurrentFragment());
        }
    }

    @Test
    public void productPageAddsQuantityAndBarOpensTheItem() throws Exception {
        // Any MediaPlayer prepared while adding gets media info with a 100 ms duration and no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        onDashboard();
        menu("browse");
        waitForScreen(CatalogFragment.class);
        tapRow((ViewGroup) view(R.id.catalog_list), "Living room");
        tapRow((ViewGroup) view(R.id.catalog_list), "Sofas & armchairs");
        waitForScreen(BrowseFragment.class);
        tapRow((ViewGroup) view(R.id.catalog_list), "Linden armchair");
        waitForScreen(ManageItemFragment.class);
        String page = screenText();
        for (String shown : new String[]{"LINDEN", "Armchair", "10100023", "solid birch frame"})
            assertTrue(shown + " in " + page, page.contains(shown));
        // The product's picture list is the first child of the grey background view.
        final AdapterView<?> images = (AdapterView<?>) ((ViewGroup) view(R.id.greyBackround)).getChildAt(0);
        // The picture is tapped only after the adapter holds its first bitmap.
        waitFor("the picture", new Callable<Boolean>() {
            public Boolean call() {
                return ((ItemImagesAdapter) images.getAdapter()).getImage(0) != null;
            }
        });
        // Tapping the first picture opens a gallery dialog.
        images.performItemClick(images.getChildAt(0), 0, 0);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialogView(R.id.image_gallery) != null);
        ShadowDialog.getLatestDialog().dismiss();
        // Quantity starts at one, so +1, +1, -1 gives 1 + 1 + 1 - 1 = 2.
        click(R.id.add_quantity);
        click(R.id.add_quantity);
        click(R.id.remove_quantity);
        assertEquals("2", ((TextView) view(R.id.quantity)).getText().toString());
        click(R.id.add_it);
        // A one-element array lets the anonymous callable hand the popup back to the test.
        final PopupWindow[] bar = new PopupWindow[1];
        waitFor("the bottom bar", new Callable<Boolean>() {
            public Boolean call() {
                // The bottom bar is recognised as the latest popup that shows a details box.
                bar[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return bar[0] != null && bar[0].isShowing() && bar[0].getContentView().findViewById(R.id.details_box) != null;
            }
        });
        assertTrue(listOnServer().contains("\"Quantity\":2"));
        // After adding, the product grid is again on top of the stack.
        assertTrue(activity.fetchTopFragment() instanceof BrowseFragment);
        waitFor("the Added ribbon", () -> {
            ViewGroup grid = (ViewGroup) view(R.id.catalog_list);
            int i = row(grid, "Linden armchair");
            return i >= 0 && grid.getChildAt(i).findViewById(R.id.added_ribon).getVisibility() == View.VISIBLE;
        });
        // The bar's count is read only after 2 s of looper time have run.
        later(2000);
        assertEquals("2", ((TextView) bar[0].getContentView().findViewById(R.id.details_text)).getText().toString());
        // Tapping the bar reopens the item with the quantity just added.
        bar[0].getContentView().findViewById(R.id.details_box).performClick();
        idle();
        waitForScreen(ManageItemFragment.class);
        assertEquals("2", ((TextView) view(R.id.quantity)).getText().toString());
    }

    @Test
    public void keypadFindsTheNumberAndAddsIt() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        onDashboard();
        menu("product");
        waitForScreen(KeypadFragment.class);
        type(R.id.first_number, "301");
        // Three digits in the first field move focus to the second.
        assertTrue(view(R.id.second_number).hasFocus());
        type(R.id.second_number, "000");
        // 3 + 3 + 1 = 7 digits, one short of the eight required, so the load is refused with a
        // message.
        type(R.id.third_number, "2");
        click(R.id.load_item_button);
        assertEquals("Please enter a valid 8-digit article number.", bubbleText());
        // Replacing the last field with two digits gives the full eight: 301, 000, 20.
        type(R.id.third_number, "20");
        click(R.id.load_item_button);
        waitForDialog("Frying pan");
        // The details dialog starts at one, so a single tap adds a quantity of two.
        dialogView(R.id.add_quantity).performClick();
        dialogView(R.id.add_button).performClick();
        waitFor("the item on the server", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return listOnServer().contains("\"Quantity\":2");
            }
        });
        later(2000);
        assertEquals("2", ((TextView) view(R.id.details_text)).getText().toString());
        // After adding, the first field is emptied for the next number.
        assertEquals("", ((EditText) view(R.id.first_number)).getText().toString());

        // An eight-digit number the catalogue does not know brings up the not-found dialog.
        type(R.id.first_number, "999");
        type(R.id.second_number, "999");
        type(R.id.third_number, "99");
        click(R.id.load_item_button);
        waitForDialog(activity.getString(R.string.hmmm));
    }

    @Test
    public void keypadAnswerAfterTheAppWasLeftShowsNothing() throws Exception {
        onDashboard();
        menu("product");
        waitForScreen(KeypadFragment.class);
        type(R.id.first_number, "999");
        type(R.id.second_number, "999");
        type(R.id.third_number, "99");
        // No idle follows the click, so the lookup is still pending when the activity ends.
        view(R.id.load_item_button).performClick();
        // The user leaves the app while the number is looked up, and the system ends the screen.
        ActivityController<IkeaMainActivity> left = controller;
        controller = null;
        left.pause().stop().destroy();
        closeApp();
    }

    @Test
    public void inspirationShowsListTypeCategoriesAndTheirProducts() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        onDashboard();
        menu("inspiration");
        waitForScreen(InspirationFragment.class);
        waitForText("Newlyweds' kitchen");
        // Only categories for the user's kind of list are shown, so this other category is absent.
        assertFalse(screenText().contains("Anniversary dinner"));
        tapRow((ViewGroup) view(R.id.inspiration_list), "Newlyweds' kitchen");
        waitForScreen(BrowseFragment.class);
        waitForText("Kettle pot set");
        tapRow((ViewGroup) view(R.id.catalog_list), "Kettle pot set");
        waitForScreen(ManageItemFragment.class);
        // Adds with the page's default quantity; the wait ends once the article reaches the
        // server.
        click(R.id.add_it);
        waitFor("the item on the server", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return listOnServer().contains("30100012");
            }
        });
    }

    @Test
    public void firstInspirationAnswerIsKeptBeforeItsCallerHearsOfIt() throws Exception {
        onDashboard();
        menu("inspiration");
        waitForText("Newlyweds' kitchen");
        // Logging out forgets the categories; the next answer is a first one again.
        ProductLogic.getInstance().clearData();
        final String[] shown = {null};
        // The callback reads the stored categories, so it passes only if the first answer is
        // stored before its caller is told.
        ProductLogic.getInstance().getInspirationCategoriesFromServer(new Callbacks<Object>() {
            public void onNetDataDone(Object data, int operationKey) {
                try {
                    shown[0] = ProductLogic.getInstance().getInspirationCategories().get(0).Title;
                } catch (RuntimeException e) {
                    // A failure is recorded as text, so it shows in the assertion instead of being
                    // lost inside the callback.
                    shown[0] = e.toString();
                }
            }

            public void onNetError(int errType, Object data, int operationKey) {
                // An error also ends the wait, with its type in the failing message.
                shown[0] = "error " + errType;
            }
        });
        waitFor("the answer", new Callable<Boolean>() {
            public Boolean call() {
                return shown[0] != null;
            }
        });
        assertEquals("Newlyweds' kitchen", shown[0]);
    }

    @Test
    public void scanAsksForCameraThenFindsAndAddsTheBarcode() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The barcode picture is in place before the app starts, ready for the scanner's first
        // frame.
        System.setProperty(CameraManager.IMAGE_PROPERTY, barcodePicture("1010003100019"));
        onDashboard();
        menu("scan");
        // The system's permission screen is up; the scanner is not.
        assertEquals(null, shadowOf(activity).getNextStartedActivity().getComponent());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        grantCamera();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());
        // Robolectric does not launch started activities, so the scanner is built by hand from the
        // intent the app sent.
        ActivityController<ScannerActivity> scanner = Robolectric.buildActivity(ScannerActivity.class, scan).setup();
        try {
            ScanFragment screen = (ScanFragment) scanner.get().getSupportFragmentManager().findFragmentById(R.id.contenair);
            SurfaceView surface = (SurfaceView) screen.getView().findViewById(R.id.preview_view);
            // No real surface exists, so the surface callback is made directly so that the scanner
            // starts reading frames.
            screen.surfaceCreated(surface.getHolder());
            waitForDialog("Table lamp");
            ShadowDialog.getLatestDialog().findViewById(R.id.add_button).performClick();
            waitFor("the item on the server", new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return listOnServer().contains("10100031");
                }
            });
            final View overlay = screen.getView().findViewById(R.id.add_another_product_layout_scan_mode);
            waitFor("the add-another overlay", new Callable<Boolean>() {
                public Boolean call() {
                    return overlay.getVisibility() == View.VISIBLE;
                }
            });
            later(2000);
            // After two seconds of looper time, the overlay's count shows the one item added.
            assertEquals("1", ((TextView) screen.getView().findViewById(R.id.details_text)).getText().toString());

            // A second catalogue item, printed from its barcode in the stand-in's catalogue.
            System.setProperty(CameraManager.IMAGE_PROPERTY, barcodePicture("3010002000011"));
            screen.getView().findViewById(R.id.add_another_button_scan_mode).performClick();
            waitForDialog("Frying pan");
            ShadowDialog.getLatestDialog().findViewById(R.id.add_button).performClick();
            waitFor("the second item on the server", () -> listOnServer().contains("30100020"));
            waitFor("the add-another overlay", () -> overlay.getVisibility() == View.VISIBLE);

            System.setProperty(CameraManager.IMAGE_PROPERTY, barcodePicture("9990001000004"));
            // An unknown code brings up the not-found dialog.
            screen.getView().findViewById(R.id.add_another_button_scan_mode).performClick();
            waitForDialog(activity.getString(R.string.hmmm));
            ShadowDialog.getLatestDialog().dismiss();

            screen.getView().findViewById(R.id.back_button_scan_mode).performClick();
            // The scan screen's back button finishes the scanner activity.
            assertTrue(scanner.get().isFinishing());
        } finally {
            // Ending the scanner and clearing the property in finally keeps a failing step from
            // leaving the camera picture set for later tests.
            scanner.pause().stop().destroy();
            System.clearProperty(CameraManager.IMAGE_PROPERTY);
        }
    }

    @Test
    public void menuAfterKeypadSnapAndKeypadAgainLeavesOnlyItsScreen() throws Exception {
        onDashboard();
        menu("product");
        waitForScreen(KeypadFragment.class);
        click(R.id.more_ways_to_add_button);
        dialogView(R.id.snap_item_photo_add_overlay).performClick();
        grantCamera();
        waitForScreen(SnapFragment.class);
        // Answers the camera with a photo, which brings up the details dialog whose header link
        // returns to the keypad.
        takeSnapPicture();
        dialogView(R.id.dialog_header_link).performClick();
        idle();
        waitForScreen(KeypadFragment.class);
        menu("getgifts");
        waitForScreen(VouchersFragment.class);
        // Choosing a menu item leaves one back-stack entry, so the earlier keypad, snap and keypad
        // screens are gone and back reaches the dashboard.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        back();
        waitForScreen(DashBoard.class);
    }

    /** The image loaders' threads alive now, one for each loader built. */
    private static int imageLoaders() {
        // Counts live threads named Picasso-Dispatcher, the name Picasso gives its dispatcher
        // thread.
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.isAlive() && t.getName().equals("Picasso-Dispatcher"))
                n++;
        return n;
    }

    @Test
    public void inspirationAndChooserShownAgainBuildNoMoreImageLoaders() throws Exception {
        onDashboard();
        waitFor("the add button", new Callable<Boolean>() {
            public Boolean call() {
                return view(R.id.one_button).getVisibility() == View.VISIBLE;
            }
        });
        click(R.id.one_button);
        dialogView(R.id.dialog_x_button).performClick();
        idle();
        // The baseline is taken after the chooser has been shown once, so showing it a second time
        // must add no dispatcher thread.
        int loaders = imageLoaders();
        click(R.id.one_button);
        dialogView(R.id.dialog_x_button).performClick();
        idle();
        assertEquals(loaders, imageLoaders());

        menu("inspiration");
        waitForScreen(InspirationFragment.class);
        waitForText("Newlyweds' kitchen");
        // The same check for the inspiration screen, shown again after a trip home.
        loaders = imageLoaders();
        menu("home");
        waitForScreen(DashBoard.class);
        menu("inspiration");
        waitForScreen(InspirationFragment.class);
        waitForText("Newlyweds' kitchen");
        assertEquals(loaders, imageLoaders());
    }

    @Test
    public void reusedPictureRowShowsOnlyItsOwnPicture() throws Exception {
        onDashboard();
        // Two picture URLs on the test server, one for each row position.
        String a = server.baseUrl() + "/stub/images/row-a.png";
        String b = server.baseUrl() + "/stub/images/row-b.png";
        // The adapter's constructor gets the two URLs, with 0 as the third argument.
        final ItemImagesAdapter adapter = new ItemImagesAdapter(activity, new String[]{a, b}, 0);
        ViewGroup parent = new FrameLayout(activity);
        // Position 1 is loaded first and waited for, so its bitmap is already at hand when the row
        // is reused.
        adapter.getView(1, null, parent);
        waitFor("the second picture", () -> adapter.getImage(1) != null);
        // The row is reused for the second picture, which is at hand, while the first still loads.
        View row = adapter.getView(0, null, parent);
        row = adapter.getView(1, row, parent);
        final Bitmap[] first = new Bitmap[1];
        // A separate load of the first URL is awaited, which gives the row's own earlier load of
        // that URL time to finish and try to show it.
        Glide.with(activity).load(a).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                first[0] = resource;
            }
        });
        waitFor("the first picture", () -> first[0] != null);
        // The reused row must still show exactly the second position's bitmap, not the first
        // picture that arrived later.
        assertSame(adapter.getImage(1), ((BitmapDrawable) ((ImageView) row.findViewById(R.id.gift_image)).getDrawable()).getBitmap());
    }

    /** Taps the snap screen's shutter and answers the camera with a photo. */
    private void takeSnapPicture() {
        click(R.id.snap_take_picture_button);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        // Skips other started intents, such as the permission request, until the image-capture
        // intent.
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()))
            camera = shadowOf(activity).getNextStartedActivity();
        // Answers RESULT_OK with a 60 by 40 bitmap in the "data" extra, the form a camera
        // thumbnail result takes.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)));
        idle();
    }

    @Test
    public void snapTakesAPhotoAndAddsItWithNameAndPrice() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        onDashboard();
        menu("snap");
        grantCamera();
        waitForScreen(SnapFragment.class);
        takeSnapPicture();
        // The server state is recorded before the invalid attempts, so it can be compared
        // afterwards.
        String state = call("GET", "/stub/state", null, null, null);
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());

        details.findViewById(R.id.add_button).performClick();
        idle();
        // An empty name is rejected first.
        assertEquals("Please enter the product name.", bubbleText());
        ((EditText) details.findViewById(R.id.product_name_edit)).setText("Hand-made vase");
        ((EditText) details.findViewById(R.id.product_price_edit)).setText("0");
        details.findViewById(R.id.add_button).performClick();
        idle();
        assertEquals("Please enter a valid price.", bubbleText());
        // An unchanged state shows that the rejected attempts sent nothing to the server.
        assertEquals(state, call("GET", "/stub/state", null, null, null));

        ((EditText) details.findViewById(R.id.product_price_edit)).setText("25");
        // One tap raises the quantity from one to two before the valid add.
        details.findViewById(R.id.add_quantity).performClick();
        details.findViewById(R.id.add_button).performClick();
        waitFor("the item on the server", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return listOnServer().contains("Hand-made vase");
            }
        });
        String item = listOnServer();
        // The photo is stored with the item as a PNG, together with the quantity of two.
        assertTrue(item, item.contains("\"Quantity\":2") && item.contains(".png"));
        later(2000);
        // After two seconds of looper time, the snap screen's count shows 2.
        assertEquals("2", ((TextView) view(R.id.details_text)).getText().toString());
    }
}
