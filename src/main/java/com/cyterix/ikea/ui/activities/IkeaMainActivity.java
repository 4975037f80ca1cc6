package com.cyterix.ikea.ui.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.cyterix.ikea.IkeaApplication;
import com.cyterix.ikea.MyFirebaseInstanceIDService;
import com.cyterix.ikea.R;
import com.cyterix.ikea.db.DB;
import com.cyterix.ikea.entities.AffiliateResponse;
import com.cyterix.ikea.entities.GenericHtmlMessage;
import com.cyterix.ikea.entities.GlobalParams;
import com.cyterix.ikea.entities.List;
import com.cyterix.ikea.entities.ListProduct;
import com.cyterix.ikea.entities.Message;
import com.cyterix.ikea.entities.ProductsSKU;
import com.cyterix.ikea.entities.User;
import com.cyterix.ikea.logic.AffiliateLogic;
import com.cyterix.ikea.logic.DashboardLogic;
import com.cyterix.ikea.logic.FaceBook;
import com.cyterix.ikea.logic.GCMLogic;
import com.cyterix.ikea.logic.GoogleAnalyticsIkea;
import com.cyterix.ikea.logic.ListLogic;
import com.cyterix.ikea.logic.LogicManager;
import com.cyterix.ikea.logic.MessagesLogic;
import com.cyterix.ikea.logic.ProductLogic;
import com.cyterix.ikea.logic.StoreLogic;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.network.UiCallback;
import com.cyterix.ikea.network.UiHandler;
import com.cyterix.ikea.ui.fragments.BaseCyterixFragment;
import com.cyterix.ikea.ui.fragments.CreateRegistryProfileFragment;
import com.cyterix.ikea.ui.fragments.DashBoard;
import com.cyterix.ikea.ui.fragments.ProfileFragment;
import com.cyterix.ikea.ui.fragments.SettingsFragment;
import com.cyterix.ikea.ui.views.IkeaDialog;
import com.cyterix.ikea.utils.ChooseOptionDialog;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.IkeaPreferences;
import com.cyterix.ikea.utils.PermissionAllowed;

import java.io.InputStream;
import java.util.ArrayList;

import org.OpenUDID.OpenUDID_manager;

/**
 * The launcher and the host of every screen. It starts the Splash over itself, fetches the global
 * parameters, then signs a kept user in again or opens the sign-in screen, and closes the Splash
 * once that first screen is up.
 */
public class IkeaMainActivity extends BaseIkeaActivity implements UiCallback {

    // Filled from the global parameters (op 104).
    public static String SUPPORT_EMAIL = "";
    public static String HELP_PHONE_NUMBER = "";
    public static String FAQ_URL = "";
    public static String VOUCHER_HELP = "";
    public static String WISH_LIST_UNIQUE_URL = "";
    public static int CHIP_IN_ITEMS_NUMBER;
    public static int CHIP_IN_PRICE;

    // The same values as BaseIkeaActivity's private SNAP_REQUEST_CODE and SCAN_REQUEST_CODE, which
    // openSnap and openScanScreen pass when they ask for the camera.
    private static final int SNAP_PERMISSION_REQUEST = 333;
    private static final int SCAN_PERMISSION_REQUEST = 444;
    private static final int IMAGE_CAMERA_PERMISSION_REQUEST = 555;
    // Longest side of a picture taken from the gallery.
    private static final int MAX_IMAGE_SIDE = 1024;

    private UiHandler _handler;
    // True while the start-up sign-in is still to run after the global parameters.
    private boolean starting = false;
    // True from starting the Splash until CLOSE_SPLASH is sent.
    private boolean splashShown = false;
    private boolean connectionDialogShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Results of the activity's own requests come back on the UI thread only through a
        // registered UiHandler.
        _handler = new UiHandler(this);
        LogicManager.getInstance().registerHandler(_handler);

        // BaseReq reads Defines.BASE_URL when a request is built.
        Defines.configureURLs();
        setDeviceId();
        if (savedInstanceState == null) {
            lockMenus();
            starting = true;
            splashShown = true;
            startActivity(new Intent(this, Splash.class));
            // A tapped push message waits for the sign-in that follows.
            keepPushParameters(getIntent());
        }
        // Also after a re-creation, since the statics may have been lost with the process.
        UserLogic.getInstance().getGloablParams(_handler, IkeaApplication.getVersionNumber());
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalyticsIkea.getInstance().startGoogleAnalyticsActivity(this);
    }

    @Override
    protected void onDestroy() {
        LogicManager.getInstance().unRegisterHandler(_handler);
        super.onDestroy();
    }

    /**
     * A push message tapped while the app runs: its screen opens at once for a signed-in user,
     * otherwise after the sign-in.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        keepPushParameters(intent);
        if (!starting && IkeaPreferences.getBooleanPref(Defines.IS_LOGGED_IN, false)) {
            openPushScreen();
        }
    }

    /**
     * Keeps the type and id of a tapped push message in the app's store until they are used.
     */
    private void keepPushParameters(Intent intent) {
        if ("PUSHNOTIFICATION".equals(intent.getAction()) && intent.getStringExtra("Type") != null) {
            DB db = DB.getDataBase(getApplicationContext());
            db.removePushParameters();
            db.addPushParameter("Type", intent.getStringExtra("Type"));
            db.addPushParameter("Id", intent.getStringExtra("Id"));
            DB.CloseDatabase();
        }
    }

    /**
     * Opens the screen that the kept push message's type names, and forgets the message.
     */
    private void openPushScreen() {
        DB db = DB.getDataBase(getApplicationContext());
        String type = db.getPushParameter("Type");
        String id = db.getPushParameter("Id");
        db.removePushParameters();
        DB.CloseDatabase();
        if (type == null) {
            return;
        }
        int typeId;
        try {
            typeId = Integer.parseInt(type.trim());
        } catch (NumberFormatException e) {
            return;
        }
        switch (Defines.DeepLinkAndPushTypes.parseDeepLink(typeId)) {
            case LIST_PRODUCT:
                ProductLogic.getInstance().getListProductByListProductId(_handler, Integer.parseInt(id),
                        UserLogic.getInstance().getUser().List.ListId);
                break;
            case PRODUCT:
                ProductLogic.getInstance().getProductById(_handler, id, 2, null);
                break;
            case VOUCHER:
                openVouchersScreen();
                break;
            case GENERAL_CATALOG:
                openCatalogScreen();
                break;
            case SPESIFIC_CATEGORY:
                openCatalogScreen(id);
                break;
            case REGISTRY_AFFILIATES:
                // A dashboard asks for the activation (139) when it is made while the key is kept;
                // one already shown is asked for here.
                getSupportFragmentManager().executePendingTransactions();
                boolean onDashBoard = fetchTopFragment() instanceof DashBoard;
                AffiliateLogic.getInstance().saveRegistryAffiliate(id);
                if (onDashBoard) {
                    onNetDataDone(null, Defines.OP_GET_ACTIVATE_AFFILIATE_FLAG);
                } else {
                    openDashBoard();
                }
                break;
            default:
                GCMLogic.getInstance().GetGenericMessageByID(_handler, id);
                break;
        }
    }

    /**
     * The login URL carries the device id, so one is made when none is kept (as logout does).
     */
    private void setDeviceId() {
        if (UserLogic.getInstance().getDeviceId() == null) {
            try {
                OpenUDID_manager.sync(getApplicationContext(), new OpenUDID_manager.OpenUDIDListener() {
                    @Override
                    public void openUDIDInitialized(String openUDID) {
                        UserLogic.getInstance().setDeviceId(openUDID);
                    }
                });
            } catch (Exception e) {
                Log.e("IkeaMainActivity", "no device id: " + e);
            }
        }
    }

    private void setGlobalParams(GlobalParams params) {
        SUPPORT_EMAIL = params.SupportEmailAddress;
        HELP_PHONE_NUMBER = params.HelpPhoneNumber;
        FAQ_URL = params.FaqUrl;
        VOUCHER_HELP = params.VouchersHelp;
        // SettingsFragment calls isEmpty() on it.
        WISH_LIST_UNIQUE_URL = params.WishListUniqueUrl != null ? params.WishListUniqueUrl : "";
        CHIP_IN_ITEMS_NUMBER = params.ChipInItemsNumber;
        CHIP_IN_PRICE = params.ChipInPrice;
        ListLogic.getInstance().setListsDetails(params.ListDetails);
        ListLogic.getInstance().setPriceRanges(params.PriceRanges);
        ListLogic.getInstance().setListProductStatuses(params.ListProductStatuses);
        StoreLogic.getInstance().setStores(params.Stores);
    }

    /**
     * Signs the kept user in again: with the kept Facebook token for a Facebook user, with the kept
     * e-mail and password otherwise. With neither the sign-in screen opens.
     */
    private void signInKeptUser() {
        UserLogic userLogic = UserLogic.getInstance();
        User user = userLogic.getUser();
        if (userLogic.getLoginType() == User.UserType.facebook.getId()
                && !TextUtils.isEmpty(userLogic.getFBToken())) {
            userLogic.loginFacebook(this, _handler, userLogic.getFBToken());
        } else if (!TextUtils.isEmpty(user.UserName) && !TextUtils.isEmpty(user.Password)) {
            userLogic.loginUser(this, _handler, user.UserName, user.Password, User.UserType.regular.getId());
        } else {
            openSignInScreen();
        }
    }

    private void openSignInScreen() {
        lockMenus();
        openLoginScreenWithoutAnim();
        closeSplash();
    }

    /**
     * Called after a successful sign-in (op 101 or 123), here and by the sign-in screen. It picks
     * the current list, fetches the catalogue and inspiration categories, and opens the dashboard,
     * or the event type screen for a user with no list.
     */
    public void onSignedIn() {
        User user = UserLogic.getInstance().getUser();
        if (user.Lists == null) {
            user.Lists = new ArrayList<List>();
        }
        // The list kept under LIST_ID stays current when the user still has it.
        String listId = IkeaPreferences.getStringPref(Defines.LIST_ID, null);
        for (List list : user.Lists) {
            if (list.ListId != null && list.ListId.equals(listId)) {
                user.List = list;
            }
        }
        if (user.List == null) {
            user.List = user.Lists.isEmpty() ? new List() : user.Lists.get(0);
        }

        ProductLogic.getInstance().getCategoriesFromServer(_handler);
        ProductLogic.getInstance().getInspirationCategoriesFromServer(_handler);
        refreshLeftMenu();
        if (user.Lists.isEmpty()) {
            openCreateRegistryEventType(false);
        } else {
            IkeaPreferences.savePreference(Defines.LIST_ID, user.List.ListId, this);
            openDashBoard();
        }
        UserLogic.getInstance().sendGCMToken(_handler, MyFirebaseInstanceIDService.getToken());
        openPushScreen();
        closeSplash();
    }

    private void closeSplash() {
        if (splashShown) {
            splashShown = false;
            sendBroadcast(new Intent(Splash.CLOSE_SPLASH));
        }
    }

    @Override
    public void onNetDataDone(Object data, int operationKey) {
        switch (operationKey) {
            case Defines.OP_GET_GLOBAL_PARAMS:
                if (data == null) {
                    showConnectionError();
                    break;
                }
                setGlobalParams((GlobalParams) data);
                if (starting) {
                    starting = false;
                    signInKeptUser();
                }
                break;
            case Defines.OP_LOGIN_USER:
            case Defines.OP_LOGIN_FB_USER:
                dismissProgressDialog();
                if (data != null) {
                    onSignedIn();
                } else {
                    openSignInScreen();
                }
                break;
            case Defines.OP_GET_DASHBOARD_DETAILS:
                // Fresh dashboard details asked for by refreshHome.
                BaseCyterixFragment top = fetchTopFragment();
                if (top instanceof DashBoard) {
                    top.onNetDataDone(data, operationKey);
                }
                break;
            case Defines.OP_GET_ACTIVATE_AFFILIATE_FLAG:
                // DashBoard asks for this while a registry affiliate key is kept.
                AffiliateLogic.getInstance().getActivateAffiliate(_handler,
                        AffiliateLogic.getInstance().getRegistryAffiliate());
                break;
            case Defines.OP_GET_ACTIVATE_AFFILIATE:
                AffiliateLogic.getInstance().saveRegistryAffiliate("");
                AffiliateResponse response = (AffiliateResponse) data;
                if (response != null && !TextUtils.isEmpty(response.Text)) {
                    IkeaDialog.getInstance(this).createAlertDialog(true, "", response.Text, null, null);
                }
                break;
            case Defines.OP_GET_LISTPRODUCT_BY_ID:
                // The list item of a push message.
                if (data != null) {
                    openManageItemListProduct((ListProduct) data);
                }
                break;
            case Defines.OP_GET_PRODUCT_BY_SKU:
                // The product of a push message.
                ProductsSKU products = (ProductsSKU) data;
                if (products != null && !products.isEmpty()) {
                    openManageItemProduct(products.get(0), Defines.cameFrom.CATALOG.getId());
                }
                break;
            case Defines.OP_GET_GENERIC_MESSAGE_BY_ID:
                GenericHtmlMessage message = (GenericHtmlMessage) data;
                if (message != null && !TextUtils.isEmpty(message.MessageHTML)) {
                    IkeaDialog.getInstance(this).createAlertDialog(true, "",
                            Html.fromHtml(message.MessageHTML).toString().trim(), null, null);
                }
                break;
            default:
                // 115 and 149: ProductLogic keeps the categories.
                break;
        }
    }

    @Override
    public void onNetError(int errorCode, Object data, int operationKey) {
        dismissProgressDialog();
        if (errorCode == Defines.NO_INTERNET) {
            showConnectionError();
            return;
        }
        switch (operationKey) {
            case Defines.OP_GET_GLOBAL_PARAMS:
                if (splashShown) {
                    sendBroadcast(new Intent(Splash.SHOW_NETWORK_ERROR));
                }
                break;
            case Defines.OP_LOGIN_USER:
            case Defines.OP_LOGIN_FB_USER:
                // The kept sign-in was refused; the user signs in again.
                openSignInScreen();
                break;
            case Defines.OP_GET_ACTIVATE_AFFILIATE:
                AffiliateLogic.getInstance().saveRegistryAffiliate("");
                break;
            default:
                break;
        }
    }

    /**
     * While the Splash is up it shows the network error; otherwise the H59 message shows, one at a
     * time.
     */
    @Override
    public void showConnectionError() {
        dismissProgressDialog();
        if (splashShown) {
            sendBroadcast(new Intent(Splash.SHOW_NETWORK_ERROR));
        } else if (!connectionDialogShown) {
            connectionDialogShown = true;
            Dialog dialog = showMessageDialog("H59", getString(R.string.system_message_no_internet_connection));
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    connectionDialogShown = false;
                }
            });
        }
    }

    /**
     * Shows the server message with this code, or the given text when there is none.
     */
    private Dialog showMessageDialog(String code, String fallback) {
        String title = "";
        String content = fallback;
        try {
            Message message = MessagesLogic.getInstance().getMessages().get(code);
            if (message != null && !TextUtils.isEmpty(message.MessageContent)) {
                title = message.MessageTitle != null ? message.MessageTitle : "";
                content = message.MessageContent;
            }
        } catch (Exception e) {
            // no message table yet
        }
        return IkeaDialog.getInstance(this).createAlertDialog(true, title, content, null, null);
    }

    /**
     * The chip-in hint; the callers decide when and set the flags.
     */
    public void showH108MessageDialog() {
        showMessageDialog("H108", getString(R.string.chip_in_message));
    }

    /**
     * The hint to add a cover photo to a list that has items but no cover.
     */
    public void showH109MessageDialog() {
        showMessageDialog("H109", getString(R.string.add_cover_photo_message));
    }

    /**
     * Brings the home screen up to date after the user or the current list was saved. The fresh
     * details reach the dashboard if it is the screen shown; otherwise it asks again when resumed.
     */
    public void refreshHome() {
        User user = UserLogic.getInstance().getUser();
        if (user.List != null && user.List.ListId != null && fetchTopFragment() instanceof DashBoard) {
            DashboardLogic.getInstance().getDashboardDetails(_handler);
        }
    }

    /**
     * Offers the camera or the gallery. The picture reaches the screen shown at the time of the
     * answer, which is the screen that asked.
     */
    public void ShowImageChooserDialog(String title) {
        String[] options = {getString(R.string.image_source_camera), getString(R.string.image_source_gallery)};
        Drawable[] icons = {getResources().getDrawable(android.R.drawable.ic_menu_camera),
                getResources().getDrawable(android.R.drawable.ic_menu_gallery)};
        ChooseOptionDialog dialog = new ChooseOptionDialog(this, options, icons, title);
        dialog.setOnItemClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    if (PermissionAllowed.isPermissionAllowed(IkeaMainActivity.this,
                            new String[]{Manifest.permission.CAMERA}, IMAGE_CAMERA_PERMISSION_REQUEST)) {
                        startImageActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Defines.CAMERA_PIC_REQUEST);
                    }
                } else {
                    startImageActivity(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                            Defines.GALLERY_PIC_REQUEST);
                }
            }
        });
        dialog.show();
    }

    private void startImageActivity(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.e("IkeaMainActivity", "no activity for " + intent.getAction());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FaceBook.getInstance(this).getSession(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap picture = null;
        if (requestCode == Defines.CAMERA_PIC_REQUEST && data.getExtras() != null) {
            // Without EXTRA_OUTPUT the camera hands back its picture in "data".
            Object extra = data.getExtras().get("data");
            picture = extra instanceof Bitmap ? (Bitmap) extra : null;
        } else if (requestCode == Defines.GALLERY_PIC_REQUEST && data.getData() != null) {
            picture = decodePickedImage(data.getData());
        }
        if (picture != null) {
            handImageToScreen(picture);
        }
    }

    private void handImageToScreen(Bitmap picture) {
        BaseCyterixFragment screen = fetchTopFragment();
        if (screen instanceof SettingsFragment) {
            ((SettingsFragment) screen).setUserImage(picture);
        } else if (screen instanceof ProfileFragment) {
            ((ProfileFragment) screen).setUserImage(picture);
        } else if (screen instanceof CreateRegistryProfileFragment) {
            ((CreateRegistryProfileFragment) screen).setCoverImage(picture);
        } else if (screen instanceof DashBoard) {
            ((DashBoard) screen).uploadImage(picture);
        }
    }

    /**
     * Decodes a gallery picture at most MAX_IMAGE_SIDE on its longer side, turned upright.
     */
    private Bitmap decodePickedImage(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_IMAGE_SIDE) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();

            int rotation = getImageOrientation(uri);
            return (bitmap != null && rotation != 0) ? ProfileFragment.RotateBitmap(bitmap, rotation) : bitmap;
        } catch (Exception e) {
            Log.e("IkeaMainActivity", "cannot read the picture: " + e);
            return null;
        }
    }

    private int getImageOrientation(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            return (cursor != null && cursor.moveToFirst()) ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The answers to the camera requests of openSnap (333), openScanScreen (444) and the image
     * chooser (555); the screen opens once the permission is granted. Any other request was made
     * on this activity by the current screen (the store chooser's location request, 11), which gets
     * the answer, granted or refused.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        switch (requestCode) {
            case SNAP_PERMISSION_REQUEST:
                if (granted) {
                    openSnapWithPermission();
                }
                break;
            case SCAN_PERMISSION_REQUEST:
                if (granted) {
                    openScanScreenWithPermission();
                }
                break;
            case IMAGE_CAMERA_PERMISSION_REQUEST:
                if (granted) {
                    startImageActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Defines.CAMERA_PIC_REQUEST);
                }
                break;
            default:
                // A request a fragment made itself carries its index above the low 16 bits and
                // has already reached it through super.
                if ((requestCode >> 16) == 0 && getCurrentFragment() != null) {
                    getCurrentFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
        }
    }

    // The camera screen shows without the status bar.
    @Override
    public void setFullScreenMode() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void setScreenWithStatusBarMode() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
