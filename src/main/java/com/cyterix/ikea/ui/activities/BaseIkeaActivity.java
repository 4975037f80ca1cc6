/*
 * Hosts the app's screens as fragments inside one content frame, behind a left drawer menu built
 * from the current user's lists. Navigation goes through replaceFragmentContent, which tags each
 * fragment and names its back-stack entry with the fragment's simple class name. fetchTopFragment,
 * onBackPressed, clearSpecificFragment and the reuse lookup all depend on that shared naming. The
 * open* methods pack a Bundle and call it, and onActivityResult and the drawer's child clicks
 * route into them. The activity also keeps one progress dialog, a static typeface cache, the
 * animated added-item bar, the logout sequence, and a receiver that finishes it after back is
 * pressed on the splash screen.
 */
package com.cyterix.ikea.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.AppEventsLogger;
import com.cyterix.ikea.IkeaApplication;
import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.AppLog;
import com.cyterix.ikea.entities.Categories;
import com.cyterix.ikea.entities.CreateNewList;
import com.cyterix.ikea.entities.ExpandMenuChild;
import com.cyterix.ikea.entities.ExpandMenuGroup;
import com.cyterix.ikea.entities.ListProduct;
import com.cyterix.ikea.entities.Message;
import com.cyterix.ikea.entities.ProductSKU;
import com.cyterix.ikea.entities.User;
import com.cyterix.ikea.entities.UserCreate;
import com.cyterix.ikea.logic.AffiliateLogic;
import com.cyterix.ikea.logic.CoRegisterLogic;
import com.cyterix.ikea.logic.GoogleAnalyticsIkea;
import com.cyterix.ikea.logic.MessagesLogic;
import com.cyterix.ikea.logic.PopupsLogic;
import com.cyterix.ikea.logic.ProductLogic;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.network.UiHandler;
import com.cyterix.ikea.ui.adapters.ExpandMenuAdapter;
import com.cyterix.ikea.ui.fragments.BaseCyterixFragment;
import com.cyterix.ikea.ui.fragments.BrowseFragment;
import com.cyterix.ikea.ui.fragments.CatalogFragment;
import com.cyterix.ikea.ui.fragments.ChooseProvincesFragment;
import com.cyterix.ikea.ui.fragments.ChooseStoreFragment;
import com.cyterix.ikea.ui.fragments.ChooseStoresOrProvincesFragment;
import com.cyterix.ikea.ui.fragments.CreateAccountFirstFragment;
import com.cyterix.ikea.ui.fragments.CreateAccountSecondFragment;
import com.cyterix.ikea.ui.fragments.CreateRegistryEventTypeFragment;
import com.cyterix.ikea.ui.fragments.CreateRegistryProfileFragment;
import com.cyterix.ikea.ui.fragments.CreateRegistryShippingFragment;
import com.cyterix.ikea.ui.fragments.DashBoard;
import com.cyterix.ikea.ui.fragments.ForgotPasswordFragment;
import com.cyterix.ikea.ui.fragments.IkeaFamilyAccountFragment;
import com.cyterix.ikea.ui.fragments.InspirationFragment;
import com.cyterix.ikea.ui.fragments.KeypadFragment;
import com.cyterix.ikea.ui.fragments.ListManagmentFragment;
import com.cyterix.ikea.ui.fragments.LoginFragment;
import com.cyterix.ikea.ui.fragments.ManageItemFragment;
import com.cyterix.ikea.ui.fragments.ProfileFragment;
import com.cyterix.ikea.ui.fragments.ScanFragment;
import com.cyterix.ikea.ui.fragments.SettingsFragment;
import com.cyterix.ikea.ui.fragments.SnapFragment;
import com.cyterix.ikea.ui.fragments.StoreInfoFragment;
import com.cyterix.ikea.ui.fragments.VoucherDetailFragment;
import com.cyterix.ikea.ui.fragments.VouchersFragment;
import com.cyterix.ikea.ui.fragments.WebViewFragment;
import com.cyterix.ikea.ui.views.IkeaDialog;
import com.cyterix.ikea.ui.views.JActionBar;
import com.cyterix.ikea.utils.CircularImageView;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.IkeaPreferences;
import com.cyterix.ikea.utils.PermissionAllowed;
import com.cyterix.ikea.utils.StringLocalizeUtil;
import com.cyterix.ikea.utils.TimeUtils;
import com.cyterix.ikea.utils.UiUtils;
import com.cyterix.ikea.utils.Utils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.OpenUDID.OpenUDID_manager;

public class BaseIkeaActivity extends FragmentActivity {
    private final int CAMERA_REQUEST_CODE = 111;
    private final int GALLERY_REQUEST_CODE = 222;
    /**
     * Passed to PermissionAllowed as the request codes when the snap and scan screens ask for the
     * camera permission.
     */
    private final int SNAP_REQUEST_CODE = 333;
    private final int SCAN_REQUEST_CODE = 444;
    /**
     * The typeface fields are static, so a font loaded once by getFont is shared by every instance
     * of this activity in the process. Each stays null until its constant is first requested.
     */
    private static Typeface _verdana;
    private static Typeface _verdanaBold;
    private static Typeface _verdanaItalic;
    private static Typeface _verdanaBoldItalic;
    private static Typeface _proximaRegular;
    private static Typeface _proximaMedium;
    private static Typeface _proximaBold;
    private static Typeface _freightMediumItaly;
    private static Typeface _freightMediumItalysc;
    private static Typeface _freightdispbookitalic;
    private static Typeface _freightdispbold;
    /**
     * Subtitle under the user's name in the drawer header. initMenu rebuilds it from the current
     * list's event type on every refresh.
     */
    String eventTypeSt = "";
    /**
     * These header views are looked up again on each initMenu call, because the header is inflated
     * anew each time.
     */
    RelativeLayout rl_contenair = null;
    CircularImageView user_image = null;
    TextView name = null;
    TextView registry = null;

    private FrameLayout _contentView;
    /**
     * Set by replaceFragmentContent to the fragment that was on top just before the switch, and
     * exposed through getLastFragment.
     */
    private BaseCyterixFragment _lastFragment;
    /**
     * Updated by replaceFragmentContent, onBackPressed and setCurrentFragment. It can differ from
     * fetchTopFragment, because pops and commits run asynchronously.
     */
    private BaseCyterixFragment _currentFragment;
    private DrawerLayout mDrawerLayout;
    /**
     * At most one progress dialog is tracked. Each show method dismisses the previous one first,
     * and dismissProgressDialog resets this to null.
     */
    private Dialog _progressDialog;
    private ExpandableListView mDrawerLeftList;
    private JActionBar actionBar;
    private ExpandMenuAdapter leftMenuAdapter;
    /**
     * Kept in step by the drawer listener's open and close callbacks. onKeyDown reads it to decide
     * whether the menu key opens or closes the drawer.
     */
    private boolean menuStateClosed = true;
    /**
     * Overwritten by openLoginScreen. It starts at 1 until the first call.
     */
    private int storeId = 1;
    private String TAG = "BaseIkeaActivity";
    /**
     * Bundle key under which the openManageItem methods pass the origin of the product to
     * ManageItemFragment.
     */
    public static String CAME_FROM = "cameFrom";
    /**
     * Drawer header view. It is kept so the next initMenu can remove it before adding a fresh one;
     * otherwise each refresh would stack another header on the list.
     */
    View headder;
    private RelativeLayout main_window;

    /**
     * Broadcast action the receiver listens for. A matching broadcast makes this activity finish
     * after a short delay.
     */
    public static final String PRESSED_BACK_ON_SPLASH = "PRESSED_BACK_ON_SPLASH";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        main_window = (RelativeLayout) findViewById(R.id.main_window);
        actionBar = (JActionBar) findViewById(R.id.actionbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLeftList = (ExpandableListView) findViewById(R.id.left_drawer);
        // The drawer starts locked closed and cannot be swiped open until unlockMenus is called.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Only the open and close callbacks do work. They track the drawer state and tidy the
        // keyboard and the expanded groups.
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                try {
                    menuStateClosed = false;
                    // getCurrentFocus can be null when no view has focus. The resulting exception
                    // is caught here, so opening the drawer still marks menuStateClosed false.
                    View view = getCurrentFocus();
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    Log.e("error   eee",e.getMessage());
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                try {
                    menuStateClosed = true;
                    // Collapses the titled groups (manage list, add gifts, help) whenever the
                    // drawer closes. Groups 0, 3 and 5 have no title and stay expanded, as
                    // initMenu sets up.
                    mDrawerLeftList.collapseGroup(1);
                    mDrawerLeftList.collapseGroup(2);
                    mDrawerLeftList.collapseGroup(4);
                } catch (Exception e) {

                }

            }
        });


        // initMenu dereferences UserLogic's user and its current List without null checks, so a
        // user with a selected list must exist before this activity is created.
        initMenu();
        initView();

        // Registered here and unregistered in onDestroy. The two calls must stay paired, or
        // onDestroy throws for an unregistered receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(PRESSED_BACK_ON_SPLASH);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the result code set by the returning activity, not on the request code.
        // Codes 1 to 6 each open a screen. Any other value, including RESULT_OK (-1) and
        // RESULT_CANCELED (0), opens nothing.
        switch (resultCode) {
            case 1:
                openCatalogScreen();
                break;
            case 2:
                openKeypadScreen();
                break;
            case 3:
                openSnap();
                break;
            case 4:
                openDashBoard();
                break;
            case 5:
                // Result code 5 expects the extras to carry a ListProduct under "listProduct" and
                // opens it for editing.
                Bundle b = data.getExtras();
                openManageItemListProduct((ListProduct) b
                        .getSerializable("listProduct"));
                break;

            case 6:
                // Result code 6 expects a ProductSKU under "productFromServer" and opens it as a
                // product reached from the SCAN origin.
                Bundle b1 = data.getExtras();
                openManageItemProduct((ProductSKU) b1
                        .getSerializable("productFromServer"),Defines.cameFrom.SCAN.getId());
                break;

        }
    }

    /**
     * Plays the added-to-list feedback. A popup with the product bitmap is shown at the centre
     * after 1.5 s, and a bar at the bottom shows the price and detail text first. The bar slides
     * in, switches its text to the list's current total and item count, and slides out after 4 s.
     * Tapping the bar hides it at once and opens ManageItemFragment for the list product.
     */
    public void showManageItemAnimation(final ListProduct listProduct,
                                        Bitmap bitmap, final View location, final float tempPrices,
                                        final String tempDetailText,
                                        final Bitmap regularImage) {
        final RelativeLayout popupView, itemView;
        final PopupWindow addedItemPopup;
        LayoutInflater inflater = (LayoutInflater)

                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = (RelativeLayout) inflater.inflate(R.layout.added_item_popup,
                null, false);
        itemView = (RelativeLayout) inflater.inflate(R.layout.image_item, null,
                false);
        ImageView gift_image = (ImageView) itemView
                .findViewById(R.id.gift_image);
        gift_image.setImageBitmap(bitmap);
        gift_image.setScaleType(ImageView.ScaleType.CENTER);

        // This runnable creates the centre popup with the product image and calls show and dismiss
        // on it in the same pass, 1500 ms after this method runs.
        Handler h1 = new Handler();
        h1.postDelayed(new Runnable() {

            @Override

            public void run() {
                PopupWindow product_show = new PopupWindow(itemView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, false);
                product_show.setOutsideTouchable(true);
                product_show.setTouchable(true);
                product_show.setAnimationStyle(R.style.ManageAddPopupAnimation);
                product_show.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                product_show.showAtLocation(location, Gravity.CENTER, 0, 0);
                product_show.dismiss();

            }
        }, 1500);
        final RelativeLayout details_box = (RelativeLayout) popupView.findViewById(R.id.details_box);

        ImageView details_image = (ImageView) popupView.findViewById(R.id.details_image);
        final TextView details_text = (TextView) popupView.findViewById(R.id.details_text);
        final TextView details_price = (TextView) popupView.findViewById(R.id.details_price);

        // Both bar texts use the same cached font from getFont, so repeated calls create no new
        // typeface.
        details_price.setTypeface(getFont(Defines.VERDANA));
        details_text.setTypeface(getFont(Defines.VERDANA));

        // Hier werden die einzelnen Komponenten gefüllt
        details_price.setText(StringLocalizeUtil
                .getStringLocalizedNoCents(tempPrices));
        details_text.setText(tempDetailText + "");
        // The bar spans the full width and wraps its height. It is not focusable, so touches
        // outside it reach the screen beneath.
        addedItemPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        addedItemPopup.setOutsideTouchable(true);
        addedItemPopup.setTouchable(true);
        addedItemPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        // The slide distance is 78 dp converted to pixels and made negative, on API levels above
        // GINGERBREAD_MR1 (10) only. On older levels dheight stays 0 and the translations move
        // nothing. For example, if convertDpToPixel returns 156, dheight is -156.
        int hr = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            hr = Utils.convertDpToPixel(78, this) * -1;
        }
        final int dheight = hr;


        // Slides the box down by |dheight| over 300 ms, then snaps it back up by dheight in 1 ms
        // while fading it to alpha 0, hides it and dismisses the popup. With dheight -156 the
        // offsets go 0 → 156 → 0, so a later show starts from the same place. It first removes any
        // other pending post of itself.
        final Runnable dissmissRunnable = new Runnable() {
            @Override
            public void run() {
                details_box.removeCallbacks(this);
                ViewPropertyAnimator.animate(details_box).setDuration(300).translationYBy(Math.abs(dheight)).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {

                        // The visibility check skips the reset when the tap handler has already
                        // hidden the box, so the box is not shifted up a second time.
                        if (details_box.getVisibility() != View.INVISIBLE) {

                            try {


                                ViewPropertyAnimator.animate(details_box).setDuration(1)
                                        .translationYBy(dheight).setListener(null).start();
                                ObjectAnimator.ofFloat(details_box, "alpha", 1f, 0f).setDuration(1)
                                        .start();
                                details_box
                                        .setVisibility(RelativeLayout.INVISIBLE);
                                addedItemPopup.dismiss();

                            } catch (Exception ex) {

                            }

                        }

                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {

                    }
                }).start();
            }
        };
        // A tap cancels the pending auto-dismiss and applies the same instant reset as the dismiss
        // runnable, without the slide. It then opens ManageItemFragment with the list product
        // under the LIST_PRODUCT key.
        details_box.setOnClickListener(new View.OnClickListener() {




            @Override
            public void onClick(View arg0) {

                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_added_gift_botttom_bar),
                        getString(R.string.action_button_click),
                        getString(R.string.label_go_to_information));

                details_box.removeCallbacks(dissmissRunnable);
                ViewPropertyAnimator.animate(details_box).setDuration(1).translationYBy(dheight).setListener(null).start();
                ObjectAnimator.ofFloat(details_box, "alpha", 1f, 0f).setDuration(1).start();
                details_box.setVisibility(RelativeLayout.INVISIBLE);
                addedItemPopup.dismiss();
                Bundle b = new Bundle();
                b.putSerializable("LIST_PRODUCT", listProduct);
                replaceFragmentContent(ManageItemFragment.class, b);
            }
        });
        details_image.setImageBitmap(regularImage);

        // After 25 ms the popup is shown at the bottom of main_window, which must already be
        // attached to a window. The popup's own view is not attached yet, so it can't post this.
        main_window.postDelayed(new Runnable() {

            @Override
            public void run() {


                popupView.removeCallbacks(this);

                // Shown anchored to the bottom of main_window. The first animation moves the box
                // down by |dheight| over 200 ms, and its end listener starts the visible slide-up.
                addedItemPopup.showAtLocation(
                        BaseIkeaActivity.this.main_window,
                        android.view.Gravity.BOTTOM, 0, 0);

                ViewPropertyAnimator.animate(details_box).setDuration(200)
                        .translationYBy(Math.abs(dheight)).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        // After a further 1.5 s the bar text switches from the values passed in to
                        // the current list's ListTotalSum and ListItemCount, as read from
                        // UserLogic at that moment.
                        new Handler().postDelayed(new Runnable() {

                            @Override

                            public void run() {
                                float f = UserLogic.getInstance().getUser().List.UserListDetails.ListTotalSum;
                                // Hier werden die einzelnen
                                // Komponenten gefüllt
                                details_price
                                        .setText(StringLocalizeUtil
                                                .getStringLocalizedNoCents(f));
                                details_text.setText(UserLogic
                                        .getInstance().getUser().List.UserListDetails.ListItemCount
                                        + "");

                            }
                        }, 1500);
                        // A new MediaPlayer is created and started for the sound each time the bar
                        // appears.
                        MediaPlayer player = MediaPlayer
                                .create(BaseIkeaActivity.this,
                                        R.raw.add_product_sound);
                        player.start();

                        // Posted to the box so the visibility and alpha change run on a later pass
                        // of the UI thread, after the current animation callback returns.
                        details_box.post(new Runnable() {
                            @Override
                            public void run() {
                                details_box.setVisibility(RelativeLayout.VISIBLE);
                                ObjectAnimator.ofFloat(details_box, "alpha",
                                        0f, 1f).setDuration(1).start();
                                // Slides up by dheight (negative) over 500 ms, back to offset 0,
                                // which is the bar's resting position.
                                ViewPropertyAnimator.animate(details_box).setDuration(500).translationYBy(dheight).setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator arg0) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator arg0) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator arg0) {

                                        // The bar stays up for 4 s before the dismiss runnable
                                        // slides it away, unless a tap removes this callback
                                        // first.
                                        details_box.postDelayed(dissmissRunnable, 4000);

                                    }

                                    @Override
                                    public void onAnimationCancel(Animator arg0) {

                                    }
                                }).start();
                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }
                }).start();
            }

        }, 25);
    }

    /**
     * Lets the left drawer be swiped open and makes the menu list visible again.
     */
    public void unlockMenus() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
        mDrawerLeftList.setVisibility(View.VISIBLE);
    }

    /**
     * Locks the drawer closed, hides the menu list and makes the scrim transparent.
     */
    public void lockMenus() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLeftList.setVisibility(View.GONE);
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
    }

    /**
     * Rebuilds the whole drawer. Any exception, for example when the user has no current List, is
     * printed and the drawer keeps its previous content.
     */
    public void refreshLeftMenu() {
        try {
            initMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the analytics session for this activity on every onStop. onStart only defers to
        // the superclass.
        GoogleAnalyticsIkea.getInstance().stopGoogleAnalyticsActivity(this);
    }



    /**
     * Rebuilds the drawer from scratch in a fixed group order: 0 home, 1 manage list, 2 add gifts,
     * 3 untitled settings group, 4 help, 5 untitled account group. The group click listener, the
     * expandGroup calls and the collapseGroup calls in onDrawerClosed all use these indexes, so
     * any reordering must update them together.
     */
    private void initMenu() {
        ArrayList<ExpandMenuGroup> menuGroups = new ArrayList<ExpandMenuGroup>();
        final ArrayList<ExpandMenuChild> homeItems = new ArrayList<ExpandMenuChild>();
        ExpandMenuGroup HomeGroup = new ExpandMenuGroup();
        HomeGroup.setName("");
        User user = UserLogic.getInstance().getUser();

        ExpandMenuChild homeItem = new ExpandMenuChild();
        homeItem.setName(getString(R.string.home));
        homeItem.setTag("home");
        homeItem.setType(ExpandMenuChild.TYPE_ITEM);
        homeItem.setTopChild(true);
        homeItem.setIconResource(R.drawable.menu_home_sel);
        homeItems.add(homeItem);
        HomeGroup.setItems(homeItems);
        menuGroups.add(HomeGroup);
        final ArrayList<ExpandMenuChild> manageListItems = new ArrayList<ExpandMenuChild>();
        ExpandMenuGroup manageList = new ExpandMenuGroup();
        manageList.setName(getResources().getString(R.string.manage_my_list));
        manageList.setUpIconResource(R.drawable.icon_myreg_menuon_grey);
        manageList.setDownIconResource(R.drawable.icon_myreg_menuon_white);
        // show all lists in menu
        if (user.Lists != null) {
            for (int i = 0; i < user.Lists.size(); i++) {
                ExpandMenuChild listItem = new ExpandMenuChild();
                listItem.setName(TimeUtils.getDateToDisplay(user.Lists.get(i).EventDate));
                // onChildClick treats any tag it does not recognise as a list id, so a ListId
                // equal to a fixed tag such as "home" would open that screen instead of selecting
                // the list.
                listItem.setTag(user.Lists.get(i).ListId + "");
                listItem.setIconResource(UiUtils.getIcon(user.Lists.get(i).ListType));
                manageListItems.add(listItem);
            }
        }

        ExpandMenuChild createNewListItem = new ExpandMenuChild();
        createNewListItem.setName(getResources().getString(R.string.create_a_new_list));
        createNewListItem.setTag("create_new_list");
        createNewListItem.setIconResource(R.drawable.menu_add_new_list_icon);
        createNewListItem.setBottomChild(true);
        manageListItems.add(createNewListItem);

        manageList.setItems(manageListItems);
        menuGroups.add(manageList);
        final ArrayList<ExpandMenuChild> addGiftsItems = new ArrayList<ExpandMenuChild>();
        ExpandMenuGroup AddGifts = new ExpandMenuGroup();
        AddGifts.setName(getResources().getString(R.string.add_gift_menu));
        AddGifts.setUpIconResource(R.drawable.icon_additems_menuon_grey);
        AddGifts.setDownIconResource(R.drawable.icon_additems_menuon_white);
        ExpandMenuChild browseItem = new ExpandMenuChild();
        browseItem.setName(getResources().getString(R.string.browse_catalog_menu));
        browseItem.setTag("browse");
        browseItem.setIconResource(R.drawable.menu_icon_catalog);
        addGiftsItems.add(browseItem);

        ExpandMenuChild scanItem = new ExpandMenuChild();
        scanItem.setName(getResources().getString(R.string.scan_barcode));
        scanItem.setTag("scan");
        scanItem.setIconResource(R.drawable.menu_icon_scan_barcode);
        addGiftsItems.add(scanItem);
        ExpandMenuChild itemNumberItem = new ExpandMenuChild();
        itemNumberItem.setName(getResources().getString(R.string.enter_item_number_menu));
        itemNumberItem.setTag("product");
        itemNumberItem.setIconResource(R.drawable.menu_icon_search);
        addGiftsItems.add(itemNumberItem);
        ExpandMenuChild snapItem = new ExpandMenuChild();
        snapItem.setName(getResources().getString(R.string.snap_photo_menu));
        snapItem.setTag("snap");
        snapItem.setBottomChild(true);
        snapItem.setIconResource(R.drawable.menu_icon_snap);
        addGiftsItems.add(snapItem);

        AddGifts.setItems(addGiftsItems);
        menuGroups.add(AddGifts);
        final ArrayList<ExpandMenuChild> settingsItems = new ArrayList<ExpandMenuChild>();
        ExpandMenuGroup SettingsGroup = new ExpandMenuGroup();
        SettingsGroup.setName("");


        ExpandMenuChild inspirationItem = new ExpandMenuChild();
        inspirationItem.setName(getString(R.string.inspiration));
        inspirationItem.setTag("inspiration");
        inspirationItem.setTopChild(true);
        inspirationItem.setIconResource(R.drawable.menu_item_inspiration);
        settingsItems.add(inspirationItem);

        ExpandMenuChild settingsItem = new ExpandMenuChild();
        settingsItem.setName(getResources().getString(R.string.settings));
        settingsItem.setTag("settings");
        settingsItem.setTopChild(true);
        settingsItem.setIconResource(R.drawable.menu_icon_settings);
        settingsItems.add(settingsItem);

        ExpandMenuChild getGiftsItem = new ExpandMenuChild();
        getGiftsItem.setName(getResources().getString(R.string.get_my_gifts));
        getGiftsItem.setTag("getgifts");
        getGiftsItem.setTopChild(true);
        getGiftsItem.setIconResource(R.drawable.menu_icon_get_my_gifts);
        settingsItems.add(getGiftsItem);

        SettingsGroup.setItems(settingsItems);
        menuGroups.add(SettingsGroup);

        final ArrayList<ExpandMenuChild> helpItems = new ArrayList<ExpandMenuChild>();
        ExpandMenuGroup HelpGroup = new ExpandMenuGroup();
        HelpGroup.setName(getResources().getString(R.string.help));
        HelpGroup.setUpIconResource(R.drawable.icon_help_menuon_grey);
        HelpGroup.setDownIconResource(R.drawable.icon_help_menuon_white);
        ExpandMenuChild callItem = new ExpandMenuChild();
        callItem.setName(getResources().getString(R.string.call_registry));
        callItem.setTag("call");
        callItem.setIconResource(R.drawable.menu_icon_call_registry);
        helpItems.add(callItem);
        ExpandMenuChild chatItem = new ExpandMenuChild();
        chatItem.setName(getResources().getString(R.string.chat_with_us));
        chatItem.setTag("chat");
        chatItem.setIconResource(R.drawable.menu_icon_chat);
        helpItems.add(chatItem);
        ExpandMenuChild faqItem = new ExpandMenuChild();
        faqItem.setName(getResources().getString(R.string.f_a_q));
        faqItem.setTag("faq");
        faqItem.setBottomChild(true);
        faqItem.setIconResource(R.drawable.menu_icon_fqa);
        helpItems.add(faqItem);
        HelpGroup.setItems(helpItems);
        menuGroups.add(HelpGroup);

        final ArrayList<ExpandMenuChild> accountItems = new ArrayList<ExpandMenuChild>();
        ExpandMenuGroup IkeaGroup = new ExpandMenuGroup();
        IkeaGroup.setName("");


        ExpandMenuChild familyAccountItem = new ExpandMenuChild();
        familyAccountItem.setName(getString(R.string.family_account));
        familyAccountItem.setTag("familyAccount");
        familyAccountItem.setTopChild(true);
        familyAccountItem.setIconResource(R.drawable.menu_icon_famili_acount);
        accountItems.add(familyAccountItem);
        ExpandMenuChild logoutItem = new ExpandMenuChild();
        logoutItem.setName(getString(R.string.logout_menu_item));
        logoutItem.setTag("logout");
        logoutItem.setTopChild(true);
        logoutItem.setIconResource(R.drawable.menu_icon_logout);
        accountItems.add(logoutItem);
        IkeaGroup.setItems(accountItems);
        menuGroups.add(IkeaGroup);

        mDrawerLeftList.setGroupIndicator(null);
        leftMenuAdapter = new ExpandMenuAdapter(this, menuGroups);
        mDrawerLeftList.setAdapter(leftMenuAdapter);

        // Removing the old header before adding the new one keeps exactly one header after
        // repeated refreshes.
        if (headder != null) {
            mDrawerLeftList.removeHeaderView(headder);
        }

        headder = LayoutInflater.from(this).inflate(R.layout.menu_child_name,
                null);


        user_image = (CircularImageView) headder.findViewById(R.id.user_image);
        rl_contenair = (RelativeLayout) headder.findViewById(R.id.rl_contenair);
        name = (TextView) headder.findViewById(R.id.name);
        registry = (TextView) headder.findViewById(R.id.registry);

        // A tap on the header closes the drawer, empties the back stack and opens SettingsFragment
        // as the only entry.
        headder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                closeLeftMenu();

                clearBackStak();
                replaceFragmentContent(SettingsFragment.class, null);

            }
        });

        mDrawerLeftList.addHeaderView(headder);
        // Joins the event-type label and the registry word with a space. getEventByType returns an
        // empty string for EVENT, which would leave a leading space, so that case is trimmed to
        // just the registry word.
        eventTypeSt = getEventByType(UserLogic.getInstance().getUser().List.ListType) +" "+ getResources().getString(R.string.registry);

        if (UserLogic.getInstance().getUser().List.ListType == Defines.EventType.EVENT.getId()) {
            eventTypeSt = eventTypeSt.trim();
        }

        registry.setText(eventTypeSt);
        String nameInMenu = "";
        try {
            // Every branch that has a FirstName uses it. The empty string is only picked when
            // FirstName is null and LastName is null or empty.
            if (user.LastName != null && !user.LastName.equals("")) {
                nameInMenu = user.FirstName;
            } else if (user.FirstName == null) {
                nameInMenu = "";
            } else {
                nameInMenu = user.FirstName;
            }
        } catch (Exception e) {

        }

        // With a co-registrant first name the header reads "X & Y's". Without one it reads "X's".
        if(user.List.CoRegister != null && !TextUtils.isEmpty(user.List.CoRegister.FirstName)){

            nameInMenu = nameInMenu + " & " + user.List.CoRegister.FirstName + "'s";

        }else{

            nameInMenu = nameInMenu + "'s";

        }

        name.setText(nameInMenu);
        name.setTypeface(getFont(Defines.VERDANA));
        registry.setTypeface(getFont(Defines.VERDANA));

        // The default image from UiUtils is set first, so it stays when there is no cover image or
        // when the user already has a thumbnailImage.
        user_image.setImageResource(UiUtils.getImage());

        if (UserLogic.getInstance().getUser().thumbnailImage == null) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Initialises the Universal Image Loader singleton with default settings, only if no
            // earlier code has done so.
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(this));
                imageLoader.handleSlowNetwork(true);
                imageLoader.handleSlowNetwork(true);
            }
            // A non-empty cover image shows user_image and hides rl_contenair. Glide's caches are
            // cleared and both its disk and memory caching are skipped, so a cover replaced at the
            // same URL is fetched again.
            if (!TextUtils.isEmpty(UserLogic.getInstance().getUser().List.CoverImage)) {//not empty
                Utils.clearGlideCaches(this);
                user_image.setVisibility(RelativeLayout.VISIBLE);
                rl_contenair.setVisibility(RelativeLayout.INVISIBLE);

                Glide.with(this).load(UserLogic.getInstance().getUser().List.CoverImage).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(user_image);
            }
        }


        // groups without a title stay expanded and ignore clicks
        mDrawerLeftList
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                                                View v, int groupPosition, long id) {
                        // Returning true consumes the click, so the untitled groups 0, 3 and 5
                        // cannot be collapsed. The titled groups fall through to the default
                        // expand and collapse behaviour.
                        return groupPosition == 0 || groupPosition == 3 || groupPosition == 5;
                    }
                });
        mDrawerLeftList.expandGroup(0);
        mDrawerLeftList.expandGroup(3);
        mDrawerLeftList.expandGroup(5);
        mDrawerLeftList
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent,
                                                View v, int groupPosition, int childPosition, long id) {
                        ExpandMenuChild child = leftMenuAdapter
                                .getChild(groupPosition, childPosition);
                        closeLeftMenu();
                        // Every selection except logout, chat and call empties the back stack
                        // first, so the chosen screen becomes the bottom entry. Chat and call
                        // launch other apps and logout only asks for confirmation, so the current
                        // screen stays where it is.
                        if (!child.getTag().equals("logout")
                                && !child.getTag().equals("chat")
                                && !child.getTag().equals("call"))
                            clearBackStak();
                        if (child.getTag() != null) {

                            if (child.getTag().equals("home")) {
                                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_menu),
                                        getString(R.string.action_select),
                                        getString(R.string.label_home));
                                replaceFragmentContent(DashBoard.class,
                                        null);
                            } else if (child.getTag().equals("chat")) {
                                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_menu),
                                        getString(R.string.action_select),
                                        getString(R.string.label_chat_with_us));

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Opens a mail app with the support address. As in the call
                                // branch, a missing mail app is logged and nothing else happens.
                                Uri data = Uri.parse("mailto:" + IkeaMainActivity.SUPPORT_EMAIL);
                                intent.setData(data);
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException activityException) {
                                    Log.e("mail", "No mail app", activityException);
                                }
                            } else if (child.getTag().equals("snap")) {
                                GoogleAnalyticsIkea
                                        .getInstance()
                                        .sendEvent(
                                                getString(R.string.category_menu),
                                                getString(R.string.action_select),
                                                getString(R.string.label_snap_item_photo));

                                // Records an app log for the snap entry point before opening the
                                // screen.
                                AppLog appLog = new AppLog();
                                appLog.LogType = Defines.LogType.FROM_SNAP
                                        .getId();
                                appLog.AdditionalInfo = "snap item photo";
                                UserLogic.getInstance().createAppLog(null,
                                        appLog);
                                // The dashboard is placed first so the snap screen sits on top of
                                // it, and back from snap returns to the dashboard. If the camera
                                // permission is not yet granted, openSnap opens nothing and only
                                // the dashboard remains.
                                openDashBoard();
                                openSnap();
                            } else if (child.getTag().equals("checklist")) {
                                GoogleAnalyticsIkea
                                        .getInstance()
                                        .sendEvent(
                                                getString(R.string.category_menu),
                                                getString(R.string.action_select),
                                                getString(R.string.label_use_checklist));

                                AppLog appLog = new AppLog();
                                appLog.LogType = Defines.LogType.FROM_CHECKLIST
                                        .getId();
                                appLog.AdditionalInfo = "menu checklist";
                                UserLogic.getInstance().createAppLog(null,
                                        appLog);
                                // Uses the message stored under the key "H57" from MessagesLogic
                                // for the dialog title and body.
                                Message message;

                                // Falls back to the bundled checklist text whenever the message
                                // lookup throws.
                                try {
                                    message = MessagesLogic
                                            .getInstance().getMessages().get("H57");
                                } catch (Exception ex) {
                                    message = new Message();
                                    message.MessageTitle = "";
                                    message.MessageContent = getString(R.string.adding_gifts_by_our_checklist);
                                }

                                IkeaDialog.getInstance(
                                        BaseIkeaActivity.this)
                                        .createAlertDialog(true,
                                                message.MessageTitle, message.MessageContent, null, null);
                            } else if (child.getTag().equals("settings")) {
                                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_menu),
                                        getString( R.string.action_select),
                                        getString(R.string.label_settings));
                                replaceFragmentContent(SettingsFragment.class,
                                        null);

                            } else if (child.getTag().equals("getgifts")) {
                                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_menu),
                                        getString( R.string.action_select),
                                        getString(R.string.label_get_my_gifts));
                                replaceFragmentContent(VouchersFragment.class, null);
                            } else if (child.getTag().equals("inspiration")) {
                                replaceFragmentContent(InspirationFragment.class,
                                        null);
                            } else if (child.getTag().equals("familyAccount")) {
                                replaceFragmentContent(IkeaFamilyAccountFragment.class,
                                        null);


                            } else if (child.getTag().equals("logout")) {
                                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_settings),
                                        getString( R.string.action_button_click),
                                        getString(R.string.label_logout));
                                showLogoutDialog(getString(R.string.logout),
                                        getString(R.string.do_you_really_want_to_logout));
                            } else if (child.getTag().equals("faq")) {
                                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_menu),
                                        getString(R.string.action_select),
                                        getString(R.string.label_faq));

                                // The FAQ page opens in WebViewFragment with the menu button
                                // enabled. WebViewFragment is rebuilt on each open, so the new URL
                                // always applies.
                                final String Url = IkeaMainActivity.FAQ_URL;
                                Bundle b = new Bundle();
                                b.putString("TITLE", "FAQ");
                                b.putBoolean("ACTIVATE_MENU", true);
                                b.putString(Defines.EXTRA_URL_LINK, Url);
                                replaceFragmentContent(WebViewFragment.class, b);
                            } else if (child.getTag().equals("call")) {
                                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_menu),
                                        getString(R.string.action_select),
                                        getString(R.string.label_call_a_registry_export));
                                String phoneNumber = IkeaMainActivity.HELP_PHONE_NUMBER;


                                try {
                                    // Uses ACTION_DIAL, which only fills the dialer and needs no
                                    // call permission. A device without a dialer is logged and
                                    // nothing else happens.
                                    Intent callIntent = new Intent(
                                            Intent.ACTION_DIAL);
                                    callIntent.setData(Uri.parse("tel:"
                                            + phoneNumber));
                                    startActivity(callIntent);
                                } catch (ActivityNotFoundException activityException) {
                                    Log.e("dialing", "Call failed",
                                            activityException);
                                }
                            } else if (child.getTag().equals("manage")) {
                                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_menu),
                                        getString(R.string.action_select),
                                        getString(R.string.label_manage_my_list));
                                replaceFragmentContent(ListManagmentFragment.class, null);
                            } else if (child.getTag().equals("scan")) {
                                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_menu),
                                        getString(R.string.action_select),
                                        getString(R.string.label_scan_barcode));
                                // As with snap, the dashboard goes underneath. The scanner then
                                // runs as a separate activity whose result comes back through
                                // onActivityResult.
                                openDashBoard();
                                openScanScreen();
                            } else if (child.getTag().equals("browse")) {
                                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_menu),
                                        getString(R.string.action_select),
                                        getString(R.string.label_browse_catalog));
                                // CLEAR is passed as true, which selects CatalogFragment's
                                // starting state when the catalog is opened from the menu.
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("CLEAR", true);
                                replaceFragmentContent(CatalogFragment.class, bundle);
                            } else if (child.getTag().equals("product")) {
                                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_menu),
                                        getString(R.string.action_select),
                                        getString(R.string.label_enter_item_number));
                                replaceFragmentContent(KeypadFragment.class, null);
                            } else if (child.getTag().equals("snap")) {
                                replaceFragmentContent(SnapFragment.class, null);
                            } else if (child.getTag().equals("create_new_list")) {

                                // isNewList marks that the event-type screen was reached from the
                                // menu and not from account creation.
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isNewList",true);
                                replaceFragmentContent(CreateRegistryEventTypeFragment.class, bundle);

                            } else {

                                // Selecting a list makes it the user's current List and saves its
                                // id under LIST_ID. The drawer is then rebuilt, so the header
                                // shows the new list's event type, and the list management screen
                                // opens.
                                String listId = child.getTag();

                                for (int i = 0; i < UserLogic.getInstance().getUser().Lists.size(); i++) {
                                    if (UserLogic.getInstance().getUser().Lists
                                            .get(i).ListId.equals(listId)) {

                                        UserLogic.getInstance().getUser().List = UserLogic
                                                .getInstance().getUser().Lists
                                                .get(i);

                                        IkeaPreferences
                                                .savePreference(
                                                        Defines.LIST_ID,
                                                        UserLogic
                                                                .getInstance()
                                                                .getUser().Lists
                                                                .get(i).ListId,
                                                        getBaseContext());

                                        refreshLeftMenu();
                                        replaceFragmentContent(ListManagmentFragment.class, null);

                                    }


                                }


                            }
                        }
                        // Returning false leaves the click unconsumed after the screen has been
                        // switched.
                        return false;
                    }

                });

    }

    /**
     * Maps the four listed event types to their display labels. EVENT and any other value give an
     * empty string, which initMenu depends on when it builds the header subtitle.
     */
    private String getEventByType(int listType) {
        String eventTypeSt = "";
        if (listType == Defines.EventType.WEDDING.getId()) {
            eventTypeSt = getResources().getString(R.string.wedding2);
        } else if (listType == Defines.EventType.NEW_BABY.getId()) {
            eventTypeSt = getResources().getString(R.string.new_baby2);
        } else if (listType == Defines.EventType.ANNIVERSARY.getId()) {
            eventTypeSt = getResources().getString(R.string.anniversary2);
        } else if (listType == Defines.EventType.HOUSE_WARMING.getId()) {
            eventTypeSt = getResources().getString(R.string.house_warming2);
        }

        return eventTypeSt;
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons close it.
     */
    private void showLogoutDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_logout_popup),
                                        getString( R.string.action_button_click),
                                        getString(R.string.label_ok));

                                // The handler is built on the current fragment before any user
                                // data is cleared, and deleteGCMToken reports through it.
                                UiHandler _handler = new UiHandler(
                                        getCurrentFragment());
                                UserLogic.getInstance().deleteGCMToken(_handler);
                                PopupsLogic.getInstance().clearData();
                                IkeaPreferences.savePreference(Defines.LIST_ID,
                                        (String) null,
                                        getBaseContext());
                                UserLogic.getInstance().clearUser();
                                AffiliateLogic.getInstance().clearData();
                                // The device id is re-synced on a background thread. The listener
                                // stores the new OpenUDID in UserLogic whenever the sync
                                // completes, independent of the rest of the logout.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run()  {
                                        OpenUDID_manager.sync(getBaseContext(), new OpenUDID_manager.OpenUDIDListener() {
                                            @Override
                                            public void openUDIDInitialized(String openUDID) {
                                                UserLogic.getInstance().setDeviceId(openUDID);
                                            }
                                        });
                                    }
                                }).start();
                                UserLogic.getInstance().saveLoginType(User.UserType.local.getId());
                                CoRegisterLogic.getInstance().CO_REG_FB_ID = null;
                                CoRegisterLogic.getInstance().CO_REG_IMG = null;
                                CoRegisterLogic.getInstance().CO_REG_NAME = null;
                                ProductLogic.getInstance().clearData();
                                // UI teardown: lock the drawer, empty the back stack, switch the
                                // keyboard to pan mode and show the login screen as the only
                                // entry.
                                lockMenus();
                                clearBackStak();
                                changeToPan();
                                openLoginScreen(0);


                                // Runs after clearUser, so getUser() must still return a user with
                                // a List here. refreshLeftMenu swallows the exception if it does
                                // not. Clearing the cover image stops the rebuilt header from
                                // loading the old picture.
                                UserLogic.getInstance().getUser().List.CoverImage = "";
                                refreshLeftMenu();

                                // onBackPressed reads IS_LOGGED_IN to decide between the dashboard
                                // and finishing. After logout, back on a lone screen finishes the
                                // activity.
                                IkeaPreferences.savePreference(Defines.IS_LOGGED_IN, false, BaseIkeaActivity.this);


                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_logout_popup),
                                        getString( R.string.action_button_click),
                                        getString(R.string.label_cancel));
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * @return the actionBar
     */
    public JActionBar getIkeaActionBar() {
        return actionBar;
    }

    /**
     * Hides the keyboard and closes the current fragment's bubble before opening the drawer.
     * Either step fails quietly when there is no focused view or no current fragment.
     */
    public void openLeftMenu() {
        try {
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {

        }
        try {
            getCurrentFragment().closeBubble();
        } catch (Exception e) {

        }
        mDrawerLayout.openDrawer(Gravity.LEFT);

    }

    public void closeLeftMenu() {

        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    public void closeAllMenus() {

        mDrawerLayout.closeDrawers();
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {

        // The hardware menu key toggles the drawer and is consumed. All other keys go to the
        // default handling.
        if (keycode == KeyEvent.KEYCODE_MENU) {
            if (menuStateClosed) {
                openLeftMenu();
            } else closeLeftMenu();

            return true;
        }
        return super.onKeyDown(keycode, event);

    }

    private void initView() {
        // Only caches the content frame that hosts every fragment transaction.
        _contentView = (FrameLayout) findViewById(R.id.content_frame);

    }

    /**
     * Variant with an explicit fromHistory flag. When false, a new instance is always built, even
     * if one with this class's tag exists.
     */
    protected void replaceFragmentContent(
            Class<? extends BaseCyterixFragment> fragmentClass, Bundle args,
            boolean fromHistory) {
        replaceFragmentContent(fragmentClass, fromHistory, R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_out_left, args);
    }

    /**
     * All animation ids are 0, so the main overload applies TRANSIT_NONE. The fragment is still
     * looked up by tag for reuse.
     */
    protected void replaceFragmentContentWithoutAnim(
            Class<? extends BaseCyterixFragment> fragmentClass, Bundle args) {
        replaceFragmentContent(fragmentClass, true, 0, 0, 0, 0, args);
    }

    /**
     * Default path: reuse a fragment by tag when one exists, with the slide animations.
     */
    protected void replaceFragmentContent(
            Class<? extends BaseCyterixFragment> fragmentClass, Bundle args) {
        replaceFragmentContent(fragmentClass, true, R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_out_left, args);
    }

    /**
     * Central navigation step. It records the top fragment, finds or builds the target, and sets
     * window mode and animations. Unless the top entry already has the target's class name, it
     * replaces the content frame with the target and pushes an entry named after that class. The
     * result is committed allowing state loss, and any failure inside is only printed.
     */
    protected void replaceFragmentContent(
            Class<? extends BaseCyterixFragment> fragmentClass,
            boolean fromHistory, int enterAnim, int exitAnim,
            int backEnterAnim, int backExitAnim, Bundle args) {
        try {
            BaseCyterixFragment newFragment = null;
            // Captured before any pop below, so it is the fragment that was visible when
            // navigation started.
            _lastFragment = fetchTopFragment();
            if (fromHistory) {
                // The tag is the simple class name given at replace time. An instance is still
                // found while its back-stack entry keeps it alive.
                newFragment = (BaseCyterixFragment) getSupportFragmentManager()
                        .findFragmentByTag(fragmentClass.getSimpleName());
            }
            // The listed screens are never reused. The old instance is removed in its own
            // transaction and a new one is built, so it starts from the args given now. An old
            // instance on top of the stack is popped with its entry instead, so that the new one
            // replaces the screen below it rather than leaving the content empty.
            if (newFragment == null)
                newFragment = fragmentClass.newInstance();

            else if (newFragment instanceof CatalogFragment
                    ||newFragment instanceof BrowseFragment
                    || newFragment instanceof WebViewFragment
                    || newFragment instanceof ManageItemFragment
                    || newFragment instanceof ScanFragment
                    || newFragment instanceof VouchersFragment){
                try{
                    if (fetchTopFragment() == newFragment)
                        getSupportFragmentManager().popBackStackImmediate();
                    else
                    getSupportFragmentManager().beginTransaction().remove(newFragment).commit();
                }catch (Exception e){
                    e.printStackTrace();
                }

                newFragment = fragmentClass.newInstance();
            }

            // The snap screen gets the full-screen hook and every other screen the status-bar
            // hook. Both are no-ops in this class and a subclass may override them.
            if (newFragment.getClass().equals(SnapFragment.class)) {

                setFullScreenMode();
            } else {

                setScreenWithStatusBarMode();
            }
            newFragment.setHasOptionsMenu(true);
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            // Custom animations are used only when both enter and exit ids are positive. The pop
            // animations are added only when both of those are positive too. Zero enter or exit
            // ids, as the no-animation variant passes, give TRANSIT_NONE.
            if (enterAnim > 0 && exitAnim > 0) {
                if (backEnterAnim > 0 && backExitAnim > 0)
                    trans.setCustomAnimations(enterAnim, exitAnim, backEnterAnim, backExitAnim);
                else
                    trans.setCustomAnimations(enterAnim, exitAnim);
            } else {
                trans.setTransition(FragmentTransaction.TRANSIT_NONE);
            }
            // When the top entry already has the target's class name, nothing is added and args
            // are ignored. For example, openDashBoard while DashBoard is on top leaves the stack
            // unchanged. The listed always-rebuilt classes were popped from the top earlier, so
            // they pass this check.
            if (!(getSupportFragmentManager().getBackStackEntryCount() > 0 && getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(newFragment.getClass().getSimpleName()))) {
                try {
                    // On a reused instance that is still active, the support library's
                    // setArguments throws. The exception is printed and the fragment keeps its
                    // earlier arguments.
                    newFragment.setArguments(args);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }

                // Tag and back-stack name are both the simple class name. fetchTopFragment,
                // clearSpecificFragment, getSpecificFBrowseFragment and onBackPressed all find
                // fragments through this pairing.
                trans.replace(R.id.content_frame, newFragment,
                        newFragment.getClass().getSimpleName());
                trans.addToBackStack(newFragment.getClass().getSimpleName());
                if (IkeaApplication.isDebug()) {
                    Log.d("slava", "added to backStack " + newFragment.getClass().getSimpleName());
                    for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                        Log.d("slava", i + " " + getSupportFragmentManager().getBackStackEntryAt(i));
                    }
                }

            }

            _currentFragment = newFragment;
            try {
                // The catalog's state is reset every time CatalogFragment becomes current, whether
                // it is new or reused.
                if (_currentFragment.getClass().equals(CatalogFragment.class))
                    ((CatalogFragment) _currentFragment).clearCatalogState();
            } catch (Exception e) {

            }
            try {
                // For DashBoard the stack is emptied before this transaction commits, so the
                // dashboard ends up as the only entry. onBackPressed relies on that to show the
                // exit dialog from it.
                if (_currentFragment.getClass().equals(DashBoard.class)) {
                    clearBackStak();
                }
            } catch (Exception e) {

            }
            // Commits even after state has been saved, so navigation started from callbacks does
            // not throw. A transaction made after onSaveInstanceState can be lost if the activity
            // is restored.
            trans.commitAllowingStateLoss();
        } catch (Exception e) {

            // Errors such as a fragment class without a public no-argument constructor end up here
            // and are only printed. The screen then stays as it was.
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Logs app activation on every resume. Any error from the SDK or the app id lookup is
            // ignored.
            AppEventsLogger.activateApp(this, getString(R.string.app_id));
        } catch (Exception e) {

        }
    }

    /**
     * classNameToErase must be a simple class name, the form replaceFragmentContent gives
     * back-stack entries.
     */
    public void clearSpecificFragment(String classNameToErase) {
        FragmentManager fm = getSupportFragmentManager();
        int backStackCount = 0;
        try {
            // Pops the named entry and everything above it each time that name is found while
            // walking from the bottom. The entry is popped by its id, since popping by name starts
            // from the top match. Because the stack shrinks while the index grows, the loop ends
            // once the index reaches the remaining count.
            while (fm.getBackStackEntryCount() > 0 &&
                    getSupportFragmentManager().getBackStackEntryCount() > backStackCount) {

                String className = getSupportFragmentManager().getBackStackEntryAt(backStackCount).getName();
                // Example: with entries DashBoard, Catalog, Browse, Manage, erasing "Browse" skips
                // indexes 0 and 1, pops Browse and Manage at index 2, and stops with 2 entries
                // left.
                if (className.equals(classNameToErase)) {
                    fm.popBackStackImmediate(getSupportFragmentManager().getBackStackEntryAt(backStackCount).getId(),
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                backStackCount++;
            }
        } catch (Exception e) {
            Log.d("fragment", e.getMessage());
        }
    }

    /**
     * Walks the whole stack only to check whether an entry named classNameToOpen exists. The
     * fragment is then fetched by that tag. The cast throws ClassCastException if the name belongs
     * to a fragment that is not a BrowseFragment.
     */
    public BrowseFragment getSpecificFBrowseFragment(String classNameToOpen) {
        FragmentManager fm = getSupportFragmentManager();
        int backStackCount = 0;
        String tag = "";
        try {
            while (fm.getBackStackEntryCount() > 0 &&
                    getSupportFragmentManager().getBackStackEntryCount() > backStackCount) {

                String className = getSupportFragmentManager().getBackStackEntryAt(backStackCount).getName();
                if (className.equals(classNameToOpen)) {
                    tag = classNameToOpen;
                }
                backStackCount++;
            }
        } catch (Exception e) {
            Log.d("fragment", e.getMessage());
        }
        return (BrowseFragment) getSupportFragmentManager().findFragmentByTag(tag);

    }

    /**
     * Each pass pops the entry at the current index, and everything above it, immediately. The
     * entry is popped by its id, since a name that is on the stack twice would pop from its top
     * match only. The loop stops when the index reaches the count that remains. Failures are only
     * logged.
     */
    public void clearBackStak() {
        FragmentManager fm = getSupportFragmentManager();
        int backStackCount = 0;
        try {
            // Example: with entries A, B, C the first pass pops A by its id together with B and C.
            // The count drops to 0 and the loop ends after a single pass.
            while (fm.getBackStackEntryCount() > 0 &&
                    getSupportFragmentManager().getBackStackEntryCount() > backStackCount) {

                int entryId = getSupportFragmentManager().getBackStackEntryAt(backStackCount).getId();
                fm.popBackStackImmediate(entryId,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                backStackCount++;
            }
        } catch (Exception ex) {
            Log.d("fragment", ex.toString() + " ");
        }
    }

    /**
     * The message argument becomes the dialog title and the body stays empty. OK finishes the
     * activity and Cancel only closes the dialog.
     */
    private void showExitDialog(String title, String message) {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(message).setMessage("")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        BaseIkeaActivity.this.finish();
                    }

                }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    @Override
    public void onBackPressed() {

        // The branches below are checked in order and the first match wins. An empty stack
        // finishes the activity, and an open drawer only closes.
        _currentFragment = fetchTopFragment();
        if (_currentFragment == null) {
            GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_app),
                    getString(R.string.action_automatic),
                    getString(R.string.label_closed));
            finish();
        } else if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 1 && !_currentFragment.getClass().getSimpleName().equals("DashBoard")) {
            if (_currentFragment.getClass().getSimpleName()
                    .equals("CatalogFragment")) {
                CatalogFragment fragment = (CatalogFragment) _currentFragment;
                if (fragment.goBack()) {
                    openDashBoard();
                }
            } else if (IkeaPreferences.getBooleanPref(Defines.IS_LOGGED_IN, false)) {
                openDashBoard();
            } else {
                finish();
            }
        } else if (_currentFragment.getClass().getSimpleName()
                .equals("SettingsFragment")) {
            GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_settings),
                    getString(R.string.action_button_click),
                    getString(R.string.label_device_back));
            SettingsFragment fragment = (SettingsFragment) _currentFragment;
            // Back on settings does not pop. It restores pan mode and lets the fragment cancel its
            // pending changes.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            fragment.cancelSave();
        } else if (_currentFragment.getClass().getSimpleName().equals("DashBoard")) {
            GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_home),
                    getString(R.string.action_button_click),
                    getString(R.string.label_device_back));
            showExitDialog(getString(R.string.exit),
                    getString(R.string.do_you_really_want_to_exit));
        } else if (_currentFragment.getClass().getSimpleName()
                .equals("CatalogFragment")) {
            GoogleAnalyticsIkea.getInstance().sendEvent(getString( R.string.category_browse_catalog),
                    getString( R.string.action_button_click),
                    getString(R.string.label_device_back));
            CatalogFragment fragment = (CatalogFragment) _currentFragment;
            // Catalog and browse handle back themselves through goBack, and this activity does not
            // pop their entries.
            fragment.goBack();
        } else if (_currentFragment.getClass().getSimpleName()
                .equals("BrowseFragment")) {
            GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_catalog),
                    getString( R.string.action_button_click),
                    getString(R.string.label_device_back));
            BrowseFragment fragment = (BrowseFragment) _currentFragment;
            fragment.goBack();
        }else if (_currentFragment.getClass().getSimpleName().equals("JoinFragment")) {
            GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_register),
                    getString( R.string.action_button_click),
                    getString(R.string.label_device_back));
            showExitDialog(getString(R.string.exit),
                    getString(R.string.do_you_really_want_to_exit));
        } else if (_currentFragment.getClass().getSimpleName().equals("ChooseStoreFragment")) {
            // The store chooser is popped directly, without any analytics event.
            getSupportFragmentManager().popBackStack();
        } else if (_currentFragment.getClass().getSimpleName().equals("LoginFragment")) {
            finish();
        } else if (_currentFragment.getClass().getSimpleName().equals("CreateRegistryEventTypeFragment")) {
            // Back from the event-type screen drops the whole stack and returns to login.
            clearBackStak();
            openLoginScreen(0);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 1 && !_currentFragment.getClass().getSimpleName().equals("DashBoard")) {
            GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_app),
                    getString(R.string.action_automatic),
                    getString(R.string.label_closed));
            finish();
        } else {


            // Each named screen only records its own device-back analytics event here. The pop
            // below applies to all of them.
            if (_currentFragment.getClass().getSimpleName()
                    .equals("ScanFragment")) {
                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_scan_barcode),
                        getString( R.string.action_button_click),
                        getString(R.string.label_device_back));
            } else if (_currentFragment.getClass().getSimpleName()
                    .equals("KeypadFragment")) {
                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_enter_item_number),
                        getString( R.string.action_button_click),
                        getString(R.string.label_device_back));
            } else if (_currentFragment.getClass().getSimpleName()
                    .equals("ListManagmentFragment")) {
                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_my_list),
                        getString( R.string.action_button_click),
                        getString(R.string.label_device_back));
            } else if (_currentFragment.getClass().getSimpleName()
                    .equals("StoreInfoFragment")) {
                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_store_info),
                        getString( R.string.action_button_click),
                        getString(R.string.label_device_back));
            } else if (_currentFragment.getClass().getSimpleName()
                    .equals("VouchersFragment")) {
                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_my_vouchers),
                        getString( R.string.action_button_click),
                        getString(R.string.label_device_back));
            } else if (_currentFragment.getClass().getSimpleName()
                    .equals("VoucherDetailFragment")) {
                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_voucher_details),
                        getString( R.string.action_button_click),
                        getString(R.string.label_device_back));
            } else if (_currentFragment.getClass().getSimpleName()
                    .equals("ManageItemFragment")) {
                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_manage_item),
                        getString( R.string.action_button_click),
                        getString(R.string.label_device_back));
            }else if(_currentFragment.getClass().getSimpleName().equals("SnapFragment")){
                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_snap),
                        getString( R.string.action_button_click),
                        getString(R.string.label_device_back));
            }


            if (!_currentFragment.getClass().getSimpleName().equals("DashBoard")) {
                // popBackStack is asynchronous, so the count still includes the entry being
                // popped, and the entry at count - 2 is the one that will be on top. For example,
                // with DashBoard and Keypad on the stack, index 0 gives DashBoard as the new
                // current fragment.
                getSupportFragmentManager().popBackStack();
                try {
                    _currentFragment = ((BaseCyterixFragment) getSupportFragmentManager()
                            .findFragmentByTag(getSupportFragmentManager()
                                    .getBackStackEntryAt(
                                            getSupportFragmentManager()
                                                    .getBackStackEntryCount() - 2)
                                    .getName()));
                    // When the screen returned to is the snap screen, the action bar is hidden
                    // again.
                    if(_currentFragment.getClass().getSimpleName().equals(SnapFragment.class.getSimpleName()))
                        getIkeaActionBar().setActionBarVisible(false);
                } catch (Exception e) {

                }

            }
        }
    }

    /**
     * No-op in this class. replaceFragmentContent calls it before showing SnapFragment.
     */
    public void setFullScreenMode() {

    }

    /**
     * No-op in this class. replaceFragmentContent calls it before showing any fragment other than
     * SnapFragment.
     */
    public void setScreenWithStatusBarMode() {

    }

    /**
     * @return the _lastFragment
     */
    public BaseCyterixFragment getLastFragment() {
        return _lastFragment;
    }

    /**
     * @return the _currentFragment
     */
    public BaseCyterixFragment getCurrentFragment() {
        // Returns the tracked fragment, which can lag behind fetchTopFragment while a pop or
        // commit is still pending.
        return _currentFragment;
    }

    /**
     * @param fragment the _currentFragment to set
     */
    public void setCurrentFragment(BaseCyterixFragment fragment) {
        _currentFragment = fragment;
    }

    public void clearFragmentBackStack() {
    }

    /**
     * Reads the top back-stack entry's name and looks up the fragment with that tag. It returns
     * null on an empty stack or when no fragment carries the tag. The cast throws if the tagged
     * fragment does not extend BaseCyterixFragment.
     */
    public BaseCyterixFragment fetchTopFragment() {
        String tag;
        BaseCyterixFragment fragment;
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

            tag = getSupportFragmentManager()
                    .getBackStackEntryAt(
                            getSupportFragmentManager().getBackStackEntryCount() - 1)
                    .getName();
            fragment = ((BaseCyterixFragment) getSupportFragmentManager()
                    .findFragmentByTag(tag));
        } else {
            fragment = null;
        }
        return fragment;
    }

    /**
     * Synchronized on the activity so concurrent callers cannot leave two dialogs open. Any
     * earlier dialog is dismissed before the new one is built, and this variant makes it
     * non-cancelable and shows it.
     */
    public synchronized void showProgressDialog() {
        if (_progressDialog != null) {
            dismissProgressDialog();
        }
        _progressDialog = UiUtils.showLoadingProgress(this, "", null, null);
        if (_progressDialog != null) {
            _progressDialog.setCancelable(false);
            _progressDialog.show();
        }
    }

    /**
     * Like the method above, it replaces the previous dialog and makes the new one non-cancelable,
     * but it does not call show itself.
     */
    public synchronized void showProgressDialogNonCancelable() {
        if (_progressDialog != null) {
            dismissProgressDialog();
        }
        _progressDialog = UiUtils.showLoadingProgress(this, "", null, null);
        _progressDialog.setCancelable(false);
    }

    /**
     * Passes the message to showLoadingProgress. It neither sets cancelable nor calls show, so
     * both follow the dialog as showLoadingProgress returns it.
     */
    public synchronized void showProgressDialog(String message) {
        if (_progressDialog != null) {
            dismissProgressDialog();
        }
        _progressDialog = UiUtils.showLoadingProgress(this, message, null, null);
    }

    /**
     * Safe to call with no dialog open. Clearing the field lets the next show start fresh.
     */
    public synchronized void dismissProgressDialog() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }


    /**
     * The first request for each font constant reads its asset file once. Later calls return the
     * cached static instance. Any value not listed returns the same typeface as Defines.VERDANA.
     */
    public Typeface getFont(int fontName) {
        Typeface retVal;
        switch (fontName) {
            case Defines.VERDANA:
                if (_verdana == null)
                    _verdana = Typeface.createFromAsset(getAssets(), "fonts/verdana.ttf");
                retVal = _verdana;
                break;
            case Defines.VERDANA_BOLD:
                if (_verdanaBold == null)
                    _verdanaBold = Typeface.createFromAsset(getAssets(), "fonts/verdanab.ttf");
                retVal = _verdanaBold;
                break;
            case Defines.VERDANA_ITALIC:
                if (_verdanaItalic == null)
                    _verdanaItalic = Typeface.createFromAsset(getAssets(), "fonts/verdanai.ttf");
                retVal = _verdanaItalic;
                break;
            case Defines.VERDANA_BOLD_ITALIC:
                if (_verdanaBoldItalic == null)
                    _verdanaBoldItalic = Typeface.createFromAsset(getAssets(), "fonts/verdanaz.ttf");
                retVal = _verdanaBoldItalic;
                break;
            case Defines.PROXIMA_REGULAR:
                if (_proximaRegular == null) {
                    _proximaRegular = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_reg.ttf");
                }
                retVal = _proximaRegular;
                break;
            case Defines.PROXIMA_MEDIUM:
                if (_proximaMedium == null) {
                    _proximaMedium = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_sbold.ttf");
                }
                retVal = _proximaMedium;
                break;
            case Defines.PROXIMA_BOLD:
                if (_proximaBold == null) {
                    _proximaBold = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_boldold.ttf");
                }
                retVal = _proximaBold;
                break;

            case Defines.FREIGHT_ITALY:
                if (_freightMediumItaly == null) {
                    _freightMediumItaly = Typeface.createFromAsset(getAssets(), "fonts/freight_big_medium_italic.ttf");
                }
                retVal = _freightMediumItaly;
                break;

            case Defines.FREIGHT_ITALY_SC:
                if (_freightMediumItalysc == null) {
                    _freightMediumItalysc = Typeface.createFromAsset(getAssets(), "fonts/freightbigmediumItalicsc.ttf");
                }
                retVal = _freightMediumItalysc;
                break;

            case Defines.FREIGHTDISPBOOKITALIC:
                if (_freightdispbookitalic == null) {
                    _freightdispbookitalic = Typeface.createFromAsset(getAssets(), "fonts/_freight_disp_book_italic.ttf");
                }
                retVal = _freightdispbookitalic;
                break;

            case Defines.FREIGHTDISPBOLD:
                if (_freightdispbold == null) {
                    _freightdispbold = Typeface.createFromAsset(getAssets(), "fonts/freightdispbold.ttf");
                }
                retVal = _freightdispbold;
                break;

            default:
                if (_verdana == null)
                    _verdana = Typeface.createFromAsset(getAssets(), "fonts/verdana.ttf");
                retVal = _verdana;
                break;
        }

        return retVal;
    }

    public void openChooseStore() {
        replaceFragmentContent(ChooseStoreFragment.class, null);
    }

    /**
     * Stores the store id on the activity before opening login. It is not put into the login
     * fragment's arguments.
     */
    public void openLoginScreen(int storeId) {
        this.storeId = storeId;
        replaceFragmentContent(LoginFragment.class, null);
    }

    public void openLoginScreenWithoutAnim() {
        replaceFragmentContentWithoutAnim(LoginFragment.class, null);
    }

    public void openForgotPasswordScreen() {
        replaceFragmentContent(ForgotPasswordFragment.class, null);
    }

    public void openCreateAccountFirstScreen() {
        replaceFragmentContent(CreateAccountFirstFragment.class, null);
    }

    public void openCreateAccountSecondScreen(final UserCreate userCreate) {
        Bundle bundle = new Bundle();
        // Passes the partly filled account data to the second step under the fragment's own key
        // constant.
        bundle.putSerializable(CreateAccountSecondFragment.USER_CREATE_PARAM, userCreate);

        replaceFragmentContent(CreateAccountSecondFragment.class, bundle);
    }

    public void openCreateRegistryProfileScreen(Defines.EventType eventType, boolean isFromCreateAccount) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(CreateRegistryProfileFragment.EVENT_TYPE, eventType);
        // The flag is stored with putSerializable as a boxed Boolean.
        bundle.putSerializable("isFromCreateAccount", isFromCreateAccount);

        replaceFragmentContent(CreateRegistryProfileFragment.class, bundle);
    }

    public void openCreateRegistryShippingScreen(CreateNewList createNewList, boolean isFromCreateAccount, Bitmap imageBitmap) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(CreateRegistryShippingFragment.CREATE_NEW_LIST_PARAM, createNewList);
        bundle.putSerializable("isFromCreateAccount", isFromCreateAccount);
        // The image travels in the arguments bundle as a Parcelable.
        bundle.putParcelable("imageBitmap",imageBitmap);

        replaceFragmentContent(CreateRegistryShippingFragment.class, bundle);
    }

    public void openVouchersScreen() {
        replaceFragmentContent(VouchersFragment.class, null);
    }

    /**
     * Pan mode shifts the window to keep the focused field visible instead of resizing the layout.
     */
    public void changeToPan() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public void changeToResize() {
    }

    /**
     * Opens the snap screen only when PermissionAllowed reports the camera permission as granted.
     * Otherwise nothing opens here, and SNAP_REQUEST_CODE is what PermissionAllowed receives for
     * this request.
     */
    public void openSnap() {
        if (PermissionAllowed.isPermissionAllowed(this,new String[]{Manifest.permission.CAMERA},SNAP_REQUEST_CODE)) {
            openSnapWithPermission();
        }
    }

    /**
     * Skips the permission check, so callers must already hold the camera permission.
     */
    public void openSnapWithPermission() {
        replaceFragmentContent(SnapFragment.class, null);
    }

    public void openCatalogScreen(String id) {
        Bundle bundle = new Bundle();
        // CATEGORY_ID selects the category shown. Since CatalogFragment is rebuilt on each open,
        // the id always reaches a fresh instance.
        bundle.putString("CATEGORY_ID", id);
        replaceFragmentContent(CatalogFragment.class, bundle);
    }

    /**
     * Opens the catalog with a category object and two flags that describe how the product's
     * category was reached.
     */
    public void openCatalogScreenFromSKU(boolean fromSKU, boolean hasGrandparent, Categories categories) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromSKU", fromSKU);
        bundle.putBoolean("hasGrandparent", hasGrandparent);
        bundle.putSerializable("categories", categories);
        replaceFragmentContent(CatalogFragment.class, bundle);
    }

    public void openChooseStoresOrProvinces(boolean storeInfo) {
        Bundle bundle = new Bundle();
        // FROM_STORE_INFO tells the chooser it was opened from store info.
        bundle.putBoolean("FROM_STORE_INFO", storeInfo);
        replaceFragmentContent(ChooseStoresOrProvincesFragment.class, bundle);
    }

    public void openChooseProvince(boolean storeInfo) {
        Bundle bundle = new Bundle();
        // The province chooser uses its own key, FROM_STORE_INFO_PROVINCES, for the same flag.
        bundle.putBoolean("FROM_STORE_INFO_PROVINCES", storeInfo);
        replaceFragmentContent(ChooseProvincesFragment.class, bundle);
    }

    public void openCatalogScreen() {
        replaceFragmentContent(CatalogFragment.class, null);
    }

    public void openVoucherDetails(int id, float currentVoucherValue,
                                   float orginalVoucherValue, String issueDate, String validThru) {
        Bundle bundle = new Bundle();
        // The voucher values, id and dates are passed to VoucherDetailFragment under separate
        // keys.
        bundle.putFloat("current_voucher_value", currentVoucherValue);
        bundle.putFloat("orginal_voucher_value", orginalVoucherValue);
        bundle.putInt("voucher_id", id);
        bundle.putString("issue_date", issueDate);
        bundle.putString("valid_thru", validThru);
        replaceFragmentContent(VoucherDetailFragment.class, bundle);
    }

    public void openWebView(String title, String url, boolean activateMenuButton) {

        Bundle bundle = new Bundle();
        bundle.putString("TITLE", title);
        // ACTIVATE_MENU decides whether the web view shows the menu button. The drawer's FAQ entry
        // builds the same three keys.
        bundle.putBoolean("ACTIVATE_MENU", activateMenuButton);
        bundle.putString(Defines.EXTRA_URL_LINK, url);
        replaceFragmentContent(WebViewFragment.class, bundle);

    }

    public void openManageItemFromCatalog(ProductSKU product, int cameFrom) {

        Bundle bundle = new Bundle();
        // The three manage-item openers differ only in the key that carries the item:
        // CATALOG_PRODUCT, PRODUCT or LIST_PRODUCT. ManageItemFragment is rebuilt on each open, so
        // the new item always applies.
        bundle.putSerializable("CATALOG_PRODUCT", product);
        bundle.putInt(CAME_FROM, cameFrom);
        replaceFragmentContent(ManageItemFragment.class, bundle);

    }

    public void openManageItemProduct(ProductSKU product, int cameFrom) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("PRODUCT", product);
        bundle.putInt(CAME_FROM, cameFrom);
        replaceFragmentContent(ManageItemFragment.class, bundle);
    }

    public void openManageItemListProduct(ListProduct listProduct) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("LIST_PRODUCT", listProduct);
        // A list product carries no origin, so -1 is passed as CAME_FROM.
        bundle.putInt(CAME_FROM, -1);
        replaceFragmentContent(ManageItemFragment.class, bundle);
    }

    public void openKeypadScreen() {
        replaceFragmentContent(KeypadFragment.class, null);
    }

    public void openListManagment() {
        replaceFragmentContent(ListManagmentFragment.class, null);
    }

    public void openProfileScreen() {
        replaceFragmentContent(ProfileFragment.class, null);
    }

    public void openBrowseScreen(String modelNumber, String catgoryId, String clickedCategoryName) {
        Bundle bundle = new Bundle();
        bundle.putString("text", modelNumber);
        bundle.putString("categoryId", catgoryId);
        bundle.putString("categoryName", clickedCategoryName);
        // cameFromInspiration is false here. The overload below sets it to true and also passes
        // listType.
        bundle.putBoolean("cameFromInspiration", false);

        replaceFragmentContent(BrowseFragment.class, bundle);
    }

    public void openBrowseScreen(String modelNumber, String catgoryId, String clickedCategoryName, int listType) {
        Bundle bundle = new Bundle();
        bundle.putString("text", modelNumber);
        bundle.putString("categoryId", catgoryId);
        bundle.putString("categoryName", clickedCategoryName);
        bundle.putInt("listType", listType);
        bundle.putBoolean("cameFromInspiration", true);

        replaceFragmentContent(BrowseFragment.class, bundle);
    }

    public void openStoreInfoScreen() {
        replaceFragmentContent(StoreInfoFragment.class, null);
    }

    public void openSettingsScreen() {
        // changeToResize does nothing in this class, so the soft input mode stays as it was.
        changeToResize();
        replaceFragmentContent(SettingsFragment.class, null);
    }

    public void openCreateRegistryEventType(boolean isFromCreateAccount) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromCreateAccount",isFromCreateAccount);
        replaceFragmentContent(CreateRegistryEventTypeFragment.class, bundle);
    }

    public void openDashBoard() {
        // Because the target is DashBoard, replaceFragmentContent empties the back stack and the
        // dashboard becomes the only entry.
        replaceFragmentContent(DashBoard.class, null);
    }

    public void openChooseStoreFromProvience() {
        // Unlike openChooseStoresOrProvinces, no arguments are passed, so FROM_STORE_INFO is
        // absent.
        replaceFragmentContent(ChooseStoresOrProvincesFragment.class, null);

    }

    /**
     * Lets fragments set the window's soft input mode directly.
     */
    public void updateWindowSoftInputMode(int mode) {
        getWindow().setSoftInputMode(mode);
    }

    public void openScanScreen() {
        // Same permission gate as openSnap, using SCAN_REQUEST_CODE.
        if (PermissionAllowed.isPermissionAllowed(this,new String[]{Manifest.permission.CAMERA},SCAN_REQUEST_CODE)) {
            openScanScreenWithPermission();
        }
    }

    public void openScanScreenWithPermission() {
        // The scanner runs as its own activity. Its result code, for example 6 with a product, is
        // dispatched by onActivityResult.
        Intent barcodeScannerIntent = new Intent(this, ScannerActivity.class);
        startActivityForResult(barcodeScannerIntent, ScannerActivity.SCANNER_REQEST_CODE);
    }

    // closes this activity shortly after back was pressed on the splash screen
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this action. The Timer runs on its own background thread
            // and calls finish 1200 ms after the broadcast.
            if (intent.getAction().equals(PRESSED_BACK_ON_SPLASH)) {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1200);
            }
        }
    };
}
