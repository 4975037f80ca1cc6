/*
 * Runs a camera barcode scanner inside a fragment and looks up each scanned code as a product
 * article number. The camera opens in onResume, either directly or through surfaceCreated once the
 * preview surface exists, and closes in onPause. A decode arrives in handleDecode, which trims the
 * text and passes it to putBarcode; putBarcode stops the camera, shows a progress dialog and
 * starts the lookup. The reply comes back through onNetDataDone or onNetError, which show a
 * product popup, a not-found popup or a connection dialog. Each return to scanning calls
 * setLandscapeOrientation, onResume and restartCamera in that order, while the other choices end
 * the host activity with a numeric result code.
 */
package com.cyterix.ikea.ui.fragments;

import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.ListProduct;
import com.cyterix.ikea.entities.Message;
import com.cyterix.ikea.entities.ProductSKU;
import com.cyterix.ikea.logic.GoogleAnalyticsIkea;
import com.cyterix.ikea.logic.MessagesLogic;
import com.cyterix.ikea.logic.ProductLogic;
import com.cyterix.ikea.ui.activities.BaseIkeaActivity;
import com.cyterix.ikea.ui.popups.AddItemPopUp;
import com.cyterix.ikea.ui.popups.FoundItPopup;
import com.cyterix.ikea.ui.views.IkeaDialog;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.UiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.Vector;

import jim.h.common.android.lib.zxing.BeepManager;
import jim.h.common.android.lib.zxing.CaptureActivityHandler;
import jim.h.common.android.lib.zxing.DecodeFormatManager;
import jim.h.common.android.lib.zxing.InactivityTimer;
import jim.h.common.android.lib.zxing.ViewfinderView;
import jim.h.common.android.lib.zxing.camera.CameraManager;
import jim.h.common.android.lib.zxing.config.ZXingLibConfig;

/**
 * Serves as the SurfaceHolder callback for its own preview surface, so the camera is opened only
 * once that surface exists. The result codes it gives the host activity are 1 for the catalog, 2
 * for typing, 3 for snapping, 5 for a list entry (extra listProduct) and 6 for product info (extra
 * productFromServer).
 */
public class ScanFragment extends BaseCyterixFragment implements SurfaceHolder.Callback {
    /**
     * Returned by getScreenNameRes; being a mutable static, a new value would apply to every
     * instance.
     */
    public static int SCREEN_NAME_RES = R.string.scan_title;


    private static final int ORIENTATION_STATE_PORTRAIT = 1;
    private static final int ORIENTATION_STATE_LANDSCAPE = 2;
    private static final long VIBRATE_DURATION = 200L;
    /**
     * Starts as landscape, so the first onResume requests landscape. Only setLandscapeOrientation,
     * onInfoClick and the saved-product branch of onResume change it; setPortraitOrientation does
     * not.
     */
    private int currentOrientationState = ORIENTATION_STATE_LANDSCAPE;

    private LinearLayout scan_lines;
    private LinearLayout first_part;



    private Dialog hmm;
    private View choserView;
    private FragmentActivity mContext;
    private TextView back;
    private LinearLayout camera_sleep;
    private TextView add_another_button;
    private Dialog addGiftDialog;
    private TextView camera_sleep_text;
    private LinearLayout type_link;
    private RelativeLayout details_box;
    private LinearLayout snap_link;
    private LinearLayout find_link;
    private ImageView details_image;
    private TextView details_text;
    /**
     * Set by clearSavedProduct and consumed once by the next onResume, which then shows the
     * add-another overlay.
     */
    private boolean saveClearHappend = false;
    private TextView details_price;
    private PopupWindow bubble;
    private Dialog snapDialog;
    /**
     * The last decoded frame, kept so onResume can put it back into scan_preview after a pause.
     */
    private Bitmap saveImagePreivew;
    private ImageLoader mImageLoader;
    private View greyView;
    private Dialog cant_scan_dialog;
    private TextView cant_scan_button;
    private Dialog noConnectionErrorDialog;
    /**
     * The last product found by a lookup; it is assigned only when the reply is non-null.
     */
    private ProductSKU productSKU;
    private boolean addProductButtonClicked = false;




    @Override
    public void onStop() {
        // Closes the progress dialog shown by putBarcode in case the lookup has not answered yet;
        // the null check covers a fragment that is already detached.
        if (getActivity() != null)
            ((BaseIkeaActivity) getActivity()).dismissProgressDialog();
        super.onStop();
    }

    /**
     * The inactivity timer is made with the view and its wait is stopped in onPause, so it is
     * shut down for good only with the view.
     */
    @Override
    public void onDestroyView() {
        inactivityTimer.shutdown();
        super.onDestroyView();
    }

    /**
     * Guard flag of restartCamera; it is true only while that synchronized body runs.
     */
    private boolean launched = false;






    /**
     * True from the moment putBarcode starts a lookup until onNetDataDone or restartCamera clears
     * it; while it is true, further decodes are ignored.
     */
    private boolean checkingBarcode = false;
    /**
     * Read from the host activity's intent in onCreateView, with defaults as the fallback; shared
     * with CameraManager and BeepManager.
     */
    private ZXingLibConfig config;
    private ViewfinderView viewfinderView;

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    private SurfaceView surfaceView;
    /**
     * Created by initCamera while the camera is open and set to null by onPause, so getHandler
     * returns null while scanning is stopped.
     */
    private CaptureActivityHandler handler;
    private ImageView scan_preview;
    /**
     * Kept by surfaceCreated and surfaceDestroyed; onResume uses it to decide whether to open the
     * camera now or wait for the callback.
     */
    private boolean hasSurface;
    /**
     * Filled from the intent in onResume and passed to each new CaptureActivityHandler along with
     * characterSet.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;







    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Keeps the display awake while the camera preview runs; the flag is added to the host
        // window, not to this view.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext=getActivity();
        View view = inflater.inflate(R.layout.scan_fragment, null, false);

        greyView=view.findViewById(R.id.greyView);
        cant_scan_button=(TextView)view.findViewById(R.id.cant_scan_button);
        scan_lines=(LinearLayout)view.findViewById(R.id.scan_lines);
        first_part=(LinearLayout)view.findViewById(R.id.first_part);

        // A separate layout offering other ways to add an item; its scan button is hidden and its
        // type button shown.
        choserView = inflater.inflate(R.layout.more_ways_to_add_this_gift,null, false);

        snap_link = (LinearLayout) choserView.findViewById(R.id.snap_items_picture_button);
        find_link=(LinearLayout)choserView.findViewById(R.id.find_it_in_the_catalog_button);
        type_link = (LinearLayout) choserView.findViewById(R.id.type_link);

        final TextView snap_items_text = (TextView) choserView.findViewById(R.id.snap_items_text);
        final TextView scan_barcode_text = (TextView) choserView.findViewById(R.id.scan_barcode_text);
        final TextView find_it_in_the_catalog_text = (TextView) choserView.findViewById(R.id.find_it_in_the_catalog_text);

        snap_items_text.setTypeface(((BaseIkeaActivity)getActivity()).getFont(Defines.PROXIMA_MEDIUM));
        snap_items_text.setTypeface(((BaseIkeaActivity)getActivity()).getFont(Defines.PROXIMA_MEDIUM));
        snap_items_text.setTypeface(((BaseIkeaActivity)getActivity()).getFont(Defines.PROXIMA_MEDIUM));

        View scan_link = choserView.findViewById(R.id.scan_barcode_button);
        scan_link.setVisibility(View.GONE);
        type_link.setVisibility(View.VISIBLE);


        // Each chooser button hides the grey overlay, dismisses addGiftDialog and ends the
        // activity with a result code for the caller: 3 here, 1 for the catalog and 2 for typing.
        snap_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                greyView.setVisibility(View.GONE);
                addGiftDialog.dismiss();
                getActivity().setResult(3);
                getActivity().finish();
             }
        });

        // On press this colours find_it_in_the_catalog_text green, and on release it restores the
        // main colour. Returning false leaves the event unconsumed, so the click listener still
        // runs.
        snap_link.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()== MotionEvent.ACTION_DOWN){
                    find_it_in_the_catalog_text.setBackgroundColor(getResources().getColor(R.color.press_green));
                }
                else if(event.getAction()== MotionEvent.ACTION_UP){
                    find_it_in_the_catalog_text.setBackgroundColor(getResources().getColor(R.color.main_color));
                }

                return false;
            }
        });

        find_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                greyView.setVisibility(View.GONE);
                addGiftDialog.dismiss();
                getActivity().setResult(1);
                getActivity().finish();
            }
        });

        // Same press feedback, applied to snap_items_text; returning false keeps the click
        // working.
        find_link.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()== MotionEvent.ACTION_DOWN){
                    snap_items_text.setBackgroundColor(getResources().getColor(R.color.press_green));
                }
                else if(event.getAction()== MotionEvent.ACTION_UP){
                    snap_items_text.setBackgroundColor(getResources().getColor(R.color.main_color));
                }
                return false;
            }
        });


        type_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                greyView.setVisibility(View.GONE);
                addGiftDialog.dismiss();
                getActivity().setResult(2);

                getActivity().finish();

            }
        });

        // Same press feedback, applied to scan_barcode_text.
        type_link.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()== MotionEvent.ACTION_DOWN){
                    scan_barcode_text.setBackgroundColor(getResources().getColor(R.color.press_green));
                }
                else if(event.getAction()== MotionEvent.ACTION_UP){
                    scan_barcode_text.setBackgroundColor(getResources().getColor(R.color.main_color));
                }
                return false;
            }
        });

        // The host can pass a ZXingLibConfig as the serializable extra zxingLibConfig. When the
        // intent or the extra is missing, a default config is used.
        Intent intent = getActivity().getIntent();
        if (null != intent) {
            config = (ZXingLibConfig) intent
                    .getSerializableExtra("zxingLibConfig");
        }
        if (null == config) {
            config = new ZXingLibConfig();
        }

        // CameraManager is used as a shared instance through CameraManager.get(), so it must be
        // initialised here before onResume, onPause or initCamera reach it.
        CameraManager.init(mContext, config);


        handler = null;
        hasSurface = false;

        // Both helpers are bound to the activity. The timer is paused and resumed with the
        // fragment and shut down in onDestroyView.
        inactivityTimer = new InactivityTimer(getActivity());
        beepManager = new BeepManager(getActivity(), config);

        viewfinderView = (ViewfinderView) view
                .findViewById(R.id.zxinglib_viewfinder_view);
        surfaceView = (SurfaceView) view.findViewById(R.id.preview_view);
        scan_preview = (ImageView) view.findViewById(R.id.scan_preview);


        TextView aimAtTheBarcodeTitle = (TextView) view.findViewById(R.id.aim_title);
        aimAtTheBarcodeTitle.setTypeface(((BaseIkeaActivity)getActivity()).getFont(Defines.VERDANA));

        cant_scan_button.setTypeface(((BaseIkeaActivity)getActivity()).getFont(Defines.VERDANA));

        handler = null;
        hasSurface = false;

        details_box = (RelativeLayout) view.findViewById(R.id.details_box);
        details_image = (ImageView) view.findViewById(R.id.details_image);
        details_text = (TextView) view.findViewById(R.id.details_text);
        details_price = (TextView) view.findViewById(R.id.details_price);

        details_text.setTypeface(((BaseIkeaActivity)getActivity()).getFont(Defines.VERDANA));
        details_price.setTypeface(((BaseIkeaActivity)getActivity()).getFont(Defines.VERDANA));

        camera_sleep = (LinearLayout) view.findViewById(R.id.add_another_product_layout_scan_mode);
        camera_sleep_text = (TextView) view.findViewById(R.id.camera_sleep_text);
        add_another_button = (TextView) view.findViewById(R.id.add_another_button_scan_mode);
        back = (TextView) view.findViewById(R.id.back_button_scan_mode);

        camera_sleep_text.setTypeface(((BaseIkeaActivity)getActivity()).getFont(Defines.VERDANA));
        add_another_button.setTypeface(((BaseIkeaActivity)getActivity()).getFont(Defines.VERDANA));
        back.setTypeface(((BaseIkeaActivity)getActivity()).getFont(Defines.VERDANA));


        UiUtils.setPressStateBackground(add_another_button, add_another_button, UiUtils.PressStateColor.orange);
        UiUtils.setPressStateBackground(back, back, UiUtils.PressStateColor.gray);


        mImageLoader = ImageLoader.getInstance();

        // ImageLoader is a process-wide singleton, so it is configured only the first time; a
        // configuration made elsewhere is left in place.
        if (!mImageLoader.isInited()) {
            mImageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
            mImageLoader.handleSlowNetwork(true);
        }



        // Opens the add-item popup in its scan variant and requests portrait; the camera is not
        // paused here.
        cant_scan_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AddItemPopUp().openAddItemPopUp(mContext, AddItemPopUp.AddItemPopUpOptions.SCAN_OPTION,null);
                setPortraitOrientation();

            }
        });

        checkingBarcode = false;

        // Swallow clicks on the fragment's root view
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return view;
    }

    /**
     * Shows the found-item popup for a looked-up product and wires each choice in it: add the
     * item, open its info, open a list entry, go back, or press the dialog button. Each path back
     * to scanning clears saveProductFromServer, returns to landscape, reopens the camera through
     * onResume and clears the busy flag through restartCamera.
     */
    private void showSnapScanDialog(final ProductSKU productFromServer)
    {
        new FoundItPopup().showPopup(getActivity(),Defines.cameFrom.SCAN.getId(),this,productFromServer,bubble,snapDialog,details_box,new FoundItPopup.FoundPopupListener()
        {

            @Override
            public void onAddItem() {
                // Once the item is added, the add-another overlay replaces the scan prompt. Its
                // two buttons are wired only at this point, and again in onResume for the
                // clearSavedProduct case.
                camera_sleep.setVisibility(View.VISIBLE);
                first_part.setVisibility(View.GONE);

                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        greyView.setVisibility(View.GONE);
                        GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_after_gift_added_overlay),getString(R.string.action_button_click) , getString(R.string.label_back_home));

                        getActivity().finish();
                    }
                });

                // Order matters here: onResume reopens the camera and handler, then restartCamera
                // clears checkingBarcode and hides the overlays so the next decode is accepted.
                add_another_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        greyView.setVisibility(View.GONE);
                        first_part.setVisibility(View.VISIBLE);
                        saveProductFromServer=null;
                        GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_after_gift_added_overlay), getString(R.string.action_button_click), getString(R.string.label_add_another));
                        setLandscapeOrientation();
                        onResume();
                        restartCamera();
                    }
                });
            }

            @Override
            public void onInfoClick(ProductSKU productFromServer) {


                // Resets the state to landscape before leaving, then returns result 6 with the
                // product under productFromServer and a SCAN marker extra.
                currentOrientationState = ORIENTATION_STATE_LANDSCAPE;
                greyView.setVisibility(View.GONE);

                Intent intent = new Intent();
                intent.putExtra("productFromServer", productFromServer);
                intent.putExtra("SCAN","SCAN");
                IkeaDialog.getInstance(getActivity()).dismiss();
                getActivity().setResult(6, intent);
                getActivity().finish();

            }

            @Override
            public void onDetailsBoxClick(ListProduct listProduct) {
                // Result 5 hands the chosen list entry back to the activity under listProduct.
                Intent intent = new Intent();
                intent.putExtra("listProduct", listProduct);
                getActivity().setResult(5, intent);
                getActivity().finish();
            }

            @Override
            public boolean onKeyClick(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Back restarts scanning the same way the dialog button does. Returning true marks
                // every key as handled, whether it is back or not.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    saveProductFromServer=null;
                    setLandscapeOrientation();
                    greyView.setVisibility(View.GONE);
                    onResume();
                    restartCamera();
                    dialog.dismiss();
                }

                return true;
            }

        }, new IkeaDialog.onClickDialogButton() {
            // Closes the popup through IkeaDialog.getInstance and returns to scanning in the same
            // order as the add-another button.
            @Override
            public void onClick(View v) {
                greyView.setVisibility(View.GONE);
                saveProductFromServer=null;
                setLandscapeOrientation();
                onResume();
                restartCamera();
                IkeaDialog.getInstance(getActivity()).dismiss();
            }
        });
    }

    /**
     * Left empty; this screen sets no action-bar button, fonts, sharing, title or bubble handling
     * through these hooks.
     */
    @Override
    protected void setActionBarRightButton() {

    }

    @Override
    protected void setFonts(View view) {

    }

    @Override
    protected void setSharing() {

    }

    @Override
    protected void setActionBarTitle() {

    }

    @Override
    public void closeBubble() {

    }

    /**
     * Starts a lookup for one decoded code unless one is already running. It shows the decoded
     * frame, requests portrait, stops the camera by calling onPause directly, and shows the
     * progress dialog before asking ProductLogic for the article number. The reply arrives at
     * onNetDataDone or onNetError. Until then checkingBarcode makes later calls do nothing.
     */
    private void putBarcode(Bitmap barcode, String result)
    {
        if(!checkingBarcode) {

            // A null bitmap skips the preview, but the lookup still runs.
            if (barcode != null) {
                scan_preview.setImageBitmap(barcode);
                saveImagePreivew = barcode;
                scan_preview.setVisibility(View.VISIBLE);
            }

            setPortraitOrientation();
            onPause();
            ((BaseIkeaActivity) getActivity()).showProgressDialog();

            ProductLogic.getInstance().getProductsByArticleNumber(_handler, result, 2, "");
            checkingBarcode = true;
        }
    }



    /**
     * Used on every return to scanning: it records landscape state, locks the menus, hides
     * scan_lines and requests landscape.
     */
    public void setLandscapeOrientation()
    {
        ((BaseIkeaActivity)getActivity()).getIkeaActionBar().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((BaseIkeaActivity)getActivity()).getIkeaActionBar().setActionBarVisible(false);
            }
        }, 100);

        currentOrientationState = ORIENTATION_STATE_LANDSCAPE;
        ((BaseIkeaActivity)getActivity()).lockMenus();


        scan_lines.setVisibility(View.GONE);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Requests portrait for popups and lookups. Unlike setLandscapeOrientation, it leaves
     * currentOrientationState, the action bar and the menus untouched.
     */
    public void setPortraitOrientation()
    {
        scan_lines.setVisibility(View.GONE);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Does not open the camera; callers run onResume first for that. It clears checkingBarcode and
     * hides the add-another overlay and the frozen preview, so putBarcode accepts the next decode.
     */
    private synchronized void restartCamera()
    {
        if(!launched) {
            launched = true;
            checkingBarcode = false;
            camera_sleep.setVisibility(View.GONE);
            scan_preview.setVisibility(View.GONE);
            launched = false;
        }
    }

    @Override
    public int getScreenNameRes() {
        return SCREEN_NAME_RES;
    }


    /**
     * Shows the no-connection dialog after a failed lookup. It closes the progress dialog, hides
     * the frozen preview, and builds an alert from server message H59, or from the bundled string
     * if that fails. Confirming or pressing back returns to scanning. The outer catch swallows any
     * exception, so a failure here leaves no dialog instead of ending the screen.
     */
    @Override
    public void showConnectionError()
    {

        try {

            if (getActivity() != null)
                ((BaseIkeaActivity) getActivity()).dismissProgressDialog();

            scan_preview.setVisibility(View.GONE);
            try {
                if(getActivity() != null) {
                    // If this lookup yields null, reading its title throws, and the catch below
                    // builds the fallback dialog.
                    Message message = MessagesLogic.getInstance().getMessages().get("H59");
                    noConnectionErrorDialog = IkeaDialog.getInstance(getActivity()).createAlertDialog(true, message.MessageTitle, message.MessageContent, null, new IkeaDialog.onClickDialogButton() {
                        @Override
                        public void onClick(View view) {
                            noConnectionErrorDialog.dismiss();
                            setLandscapeOrientation();
                            onResume();
                            restartCamera();
                        }
                    });
                }
            }
            catch (Exception e)
            {
                // Fall back to the bundled message when the server message is unavailable
                if(getActivity() != null) {
                    noConnectionErrorDialog = IkeaDialog.getInstance(getActivity()).createAlertDialog(true, "", getString(R.string.system_message_no_internet_connection), null, new IkeaDialog.onClickDialogButton() {
                        @Override
                        public void onClick(View view) {
                            noConnectionErrorDialog.dismiss();
                            setLandscapeOrientation();
                            onResume();
                            restartCamera();
                        }
                    });
                }
            }

            // Reacts on key-up only, so one back press restarts scanning once. Returning false
            // leaves the key to the dialog's own handling.
            noConnectionErrorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                        setLandscapeOrientation();
                        onResume();
                        restartCamera();
                    }
                    return false;
                }
            });
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Called when a request fails. operationType is passed through, so for any error other than
     * no-internet the not-found popup comes from the same switch as an empty reply.
     */
    @Override
    public void onNetError(int err, Object data, int operationType) {
        addProductButtonClicked = false;
        // Error -10 shows the connection dialog. Any other error on the lookup is shown as not
        // found, whose popup starts scanning again.
        if (err == Defines.NO_INTERNET){

            showConnectionError();
        }
        else
            onNetDataDone(null, operationType);

        if (getActivity()!= null)
            ((BaseIkeaActivity) getActivity()).dismissProgressDialog();
    }

    /**
     * When non-null, onResume shows the saved preview, treats the screen as portrait and reopens
     * the found-item popup for it; every return to scanning sets it back to null.
     */
    private ProductSKU saveProductFromServer;

    /**
     * Drops the saved product and sets the one-shot flag, so the next onResume shows the
     * add-another overlay instead of the popup.
     */
    public void clearSavedProduct() {
        saveProductFromServer = null;
        saveClearHappend = true;
    }


    /**
     * Handles only the article-number lookup; other operation types pass through the switch
     * untouched. A null reply opens the not-found popup, whose back action resumes scanning. A
     * product is kept in productSKU and shown in the found-item popup.
     */
    @Override
    public void onNetDataDone(Object data, int operationType) {


        if (getActivity() != null)
            ((BaseIkeaActivity) getActivity()).dismissProgressDialog();

        switch (operationType) {
            case Defines.OP_GET_PRODUCT_BY_ARTICLE_NUMBER:
                // The cast comes before the null check, and a null data casts to null without
                // error.
                ProductSKU productSKU = (ProductSKU) data;
                // Cleared for both outcomes, but the camera stays closed until a popup action
                // calls onResume.
                checkingBarcode = false;
                if (data == null || productSKU == null) {

                    new AddItemPopUp().openAddItemPopUp(getContext(), AddItemPopUp.AddItemPopUpOptions.HMMM_SCAN_OPTION, new AddItemPopUp.AddPopupListener() {
                        @Override
                        public void onBack() {


                            setLandscapeOrientation();
                            greyView.setVisibility(View.GONE);
                            onResume();
                            restartCamera();
                        }
                    });

                } else {
                    this.productSKU = productSKU;

                    showSnapScanDialog(productSKU);
                }

                break;
        }

    }


    /**
     * Vibrates for VIBRATE_DURATION, 200 ms, through the system vibrator service, on top of
     * whatever BeepManager plays.
     */
    private void playVibrate() {
        ((Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE))
                .vibrate(VIBRATE_DURATION);
    }

    /**
     * Also called directly by putBarcode to stop the camera during a lookup. The decode handler is
     * quit and set to null before the driver closes, so the next initCamera builds a fresh
     * handler.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != handler) {
            handler.quitSynchronously();
            handler = null;
        }
        // A failing timer pause is ignored, so the camera driver below is still closed.
        try {
            inactivityTimer.onPause();
        } catch (Exception e) {

        }
        CameraManager.get().closeDriver();
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Entry point for a successful decode. It records activity on the inactivity timer, gives
     * vibration and beep feedback, trims the text and passes it with the captured frame to
     * putBarcode.
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();
        playVibrate();

        beepManager.playBeepSoundAndVibrate();

        String result = rawResult.toString();

        // Keep at most the first 8 characters of the decoded text
        if (result.length() > 8)
            result = result.substring(0, 8);

        // Text such as 1234567890123 reaches putBarcode as 12345678; text of 8 characters or fewer
        // passes unchanged.
        putBarcode(barcode, result);
    }

    /**
     * Marks the located result points on the frame bitmap itself. It draws a border inset by 2 px,
     * then one line for two points, two lines for four points of a UPC-A or EAN-13 code, or dots
     * otherwise. For a 640x480 frame the border is the rectangle (2, 2, 638, 478). Canvas requires
     * the bitmap to be mutable.
     */
    private void drawResultPoints(Bitmap barcode, Result rawResult) {
        ResultPoint[] points = rawResult.getResultPoints();
        if (points != null && points.length > 0) {
            Canvas canvas = new Canvas(barcode);
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.zxinglib_result_image_border));
            paint.setStrokeWidth(3.0f);
            paint.setStyle(Paint.Style.STROKE);
            Rect border = new Rect(2, 2, barcode.getWidth() - 2, barcode.getHeight() - 2);
            canvas.drawRect(border, paint);

            paint.setColor(getResources().getColor(R.color.zxinglib_result_points));
            if (points.length == 2) {
                paint.setStrokeWidth(4.0f);
                drawLine(canvas, paint, points[0], points[1]);
            } else if (points.length == 4
                    && (rawResult.getBarcodeFormat().equals(BarcodeFormat.UPC_A)
                    || rawResult.getBarcodeFormat().equals(BarcodeFormat.EAN_13))) {
                // Hacky special case -- draw two lines, for the barcode and
                // metadata
                drawLine(canvas, paint, points[0], points[1]);
                // Both lines in this case keep the 3 px stroke set for the border.
                drawLine(canvas, paint, points[2], points[3]);
            } else {
                // Any other count, such as 1 or 3 points, or 4 points of another format, is drawn
                // as 10 px dots.
                paint.setStrokeWidth(10.0f);
                for (ResultPoint point : points) {
                    canvas.drawPoint(point.getX(), point.getY(), paint);
                }
            }
        }
    }

    private static void drawLine(Canvas canvas, Paint paint, ResultPoint a,
                                 ResultPoint b) {
        canvas.drawLine(a.getX(), a.getY(), b.getX(), b.getY(), paint);
    }

    /**
     * Runs on the lifecycle and is also called directly on every return to scanning. It restores
     * the orientation, opens the camera now or after surfaceCreated, and re-reads decode options
     * from the intent. It then reshows a pending product popup or the add-another overlay.
     */
    @Override
    public void onResume() {
        super.onResume();


        // A saved product means the lookup already answered, so the frozen frame is shown again
        // and the landscape request below is skipped.
        if(saveProductFromServer!=null)
        {
            currentOrientationState = ORIENTATION_STATE_PORTRAIT;
            scan_preview.setImageBitmap(saveImagePreivew);
            scan_preview.setVisibility(View.VISIBLE);

        }

        if(currentOrientationState == ORIENTATION_STATE_LANDSCAPE) {
            setLandscapeOrientation();
        } else if(currentOrientationState == ORIENTATION_STATE_PORTRAIT)
        {
            // Portrait: the requested orientation is left unchanged
        }



        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // When called directly while the surface still exists, this reopens the camera that
        // onPause closed.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            // Camera is opened once the surface is created
            surfaceHolder.addCallback(this);
            // The push-buffer type was needed for camera previews on old platforms and is ignored
            // from API 11 on.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        Intent intent = getActivity().getIntent();
        decodeFormats = null;
        characterSet = null;

        if (null != intent) {
            characterSet = intent.getStringExtra("CHARACTER_SET");
            decodeFormats = DecodeFormatManager.parseDecodeFormats(intent);

            // Both extras must be present and positive; for example, SCAN_WIDTH 600 with
            // SCAN_HEIGHT 0 keeps the default framing rectangle.
            if (intent.hasExtra("SCAN_WIDTH")
                    && intent.hasExtra("SCAN_HEIGHT")) {
                int width = intent.getIntExtra("SCAN_WIDTH", 0);
                int height = intent.getIntExtra("SCAN_HEIGHT", 0);
                if (width > 0 && height > 0) {
                    CameraManager.get().setManualFramingRect(width, height);
                }
            }
        }

        beepManager.updatePrefs();
        inactivityTimer.onResume();
        // Reopens the found-item popup for a product kept across a pause.
        if(saveProductFromServer!=null)
        {

            showSnapScanDialog(saveProductFromServer);
        }

        // A one-shot branch: the flag is reset inside it, so only the first onResume after
        // clearSavedProduct shows the overlay.
        if(saveClearHappend)
        {
            camera_sleep.setVisibility(View.VISIBLE);
            scan_preview.setImageBitmap(saveImagePreivew);

            scan_preview.setVisibility(View.VISIBLE);
            saveClearHappend=false;


            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_after_gift_added_overlay),getString(R.string.action_button_click) , getString(R.string.label_back_home));
                    getActivity().finish();
                }
            });

            add_another_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    greyView.setVisibility(View.GONE);
                    saveProductFromServer=null;
                    GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_after_gift_added_overlay),getString(R.string.action_button_click) , getString(R.string.label_add_another));

                    setLandscapeOrientation();

                    // Follows the same restart order as the add-another handler in
                    // showSnapScanDialog, and also resets addProductButtonClicked.
                    addProductButtonClicked = false;
                    onResume();
                    restartCamera();
                }
            });

        }
    }

    /**
     * Opens the camera on the given surface and builds the decode handler if none exists. On
     * failure it logs IOException and RuntimeException and drops any other exception, leaving no
     * preview. Nothing retries until the next onResume or surfaceCreated.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
            if (null == handler) {
                handler = new CaptureActivityHandler(this, decodeFormats,
                        characterSet);
            }
        } catch (IOException ioe) {
            Log.w(ScanFragment.class.getName(), ioe);
        } catch (RuntimeException e) {
            Log.w(ScanFragment.class.getName(),
                    "Unexpected error initializating camera", e);
        } catch (Exception e) {
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard makes repeated creation callbacks open the camera only once, until
        // surfaceDestroyed clears the flag.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for surfaceCreated instead of opening the
        // camera on a surface that is gone; the camera itself is closed by onPause.
        hasSurface = false;
    }

    /**
     * Returns null while the camera is stopped, so callers must check the result.
     */
    public Handler getHandler() {
        return handler;
    }


    @Override
    public void closeDialogs() {

        // Dismisses each dialog field that has been set and skips the unset ones.
        if(snapDialog != null)
            snapDialog.dismiss();
        if(cant_scan_dialog != null)
            cant_scan_dialog.dismiss();
        if(hmm != null)
            hmm.dismiss();
        if(noConnectionErrorDialog != null)
            noConnectionErrorDialog.dismiss();
    }
}
