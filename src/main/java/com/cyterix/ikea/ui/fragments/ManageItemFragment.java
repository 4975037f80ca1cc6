/*
 * Shows one product and lets the user act on it in two modes: a catalog product not yet on the
 * user's list, with an add button and a local quantity, or a list entry whose server status picks
 * the visible button groups, action bar title and gifter rows. onCreateView binds the views and
 * attaches listeners once, and onResume reads the product from the fragment arguments and fills
 * the screen. The setProduct methods instead clear those arguments and ask ProductLogic for fresh
 * data. Replies come back through onNetDataDone or onNetError, keyed by an operation constant,
 * where listProduct, the saved user and the left menu are updated. The fields listProduct,
 * catalogProduct and status carry the mode between these steps.
 */
package com.cyterix.ikea.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.AddExistProductParams;
import com.cyterix.ikea.entities.Gifter;
import com.cyterix.ikea.entities.ListProduct;
import com.cyterix.ikea.entities.ManualAddObject;
import com.cyterix.ikea.entities.MarkedAsBought;
import com.cyterix.ikea.entities.Message;
import com.cyterix.ikea.entities.ProductSKU;
import com.cyterix.ikea.entities.User;
import com.cyterix.ikea.logic.GoogleAnalyticsIkea;
import com.cyterix.ikea.logic.MessagesLogic;
import com.cyterix.ikea.logic.ProductLogic;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.ui.activities.BaseIkeaActivity;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.ui.adapters.ItemImagesAdapter;
import com.cyterix.ikea.ui.views.CustomGallery;
import com.cyterix.ikea.ui.views.IkeaDialog;
import com.cyterix.ikea.ui.views.JActionBar;
import com.cyterix.ikea.utils.BitmapUtil;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.Sharing;
import com.cyterix.ikea.utils.StringLocalizeUtil;
import com.cyterix.ikea.utils.UiUtils;
import com.cyterix.ikea.utils.Utils;
import com.cyterix.ikea.views.imagezoom.view.GalleryTouch;
import com.cyterix.ikea.views.imagezoom.view.ImageViewTouch;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A fragment whose network requests pass _handler to ProductLogic, so their results arrive in
 * onNetDataDone and onNetError below. Most methods cast the host activity to the main activity
 * type, so the fragment only works inside that activity.
 */
public class ManageItemFragment extends BaseCyterixFragment {

    /**
     * The list entry on screen. setProduct(ProductSKU) sets it to null for catalog mode, and each
     * server reply that returns an entry replaces it. showGifters, markAsBought and the
     * mark-as-bought dialog all read it without a null check.
     */
    private ListProduct listProduct;

    /**
     * Public, static and not final, so every instance reports whatever value it holds when
     * getScreenNameRes is called.
     */
    public static int SCREEN_NAME_RES = R.string.manage_item;

    private static final String TAG = ManageItemFragment.class.getName();
    private TextView product_name, product_name2, product_price, family_price, price2, remaining_text, articleNumber, cant_redeem, remove, mark_but, mark_but_partly_bought, redeem_it, show_more_info_button, hide_more_info_button, description, quantity;
    private ImageView imageView , add_quantity, remove_quantity;
    private CustomGallery productImages;
    private LinearLayout images_layout,more_info_layout,gifters, partly_bought, after_item_is_marked_as_bought_buttons;
    private RelativeLayout single_image;
    private LinearLayout before_item_is_added_buttons, after_item_is_bought_buttons, after_item_is_added_buttons, after_item_is_redeem_buttons, quantity_layout;
    private View view;
    private TextView quantityTxt;
    private ItemImagesAdapter imagesAdapter;
    private TextView add_it;
    /**
     * The catalog product being offered. When it is non-null in onResume it wins over listProduct
     * and the screen shows the add button, and the add button's listener acts only while it is
     * set.
     */
    private ProductSKU catalogProduct;
    /**
     * Kept in a field so the load started in uploadSingleImage stays reachable until it finishes;
     * Picasso keeps only a weak reference to a Target.
     */
    private Target mTarget;
    /**
     * Set when the zoom popup opens and cleared only by dissmisZoomPopup, so zoomedImageFunction
     * opens at most one popup at a time.
     */
    private boolean imageZoomed = false;
    /**
     * The bitmap loaded for the single-image layout. initImageProduct resets it to null, and while
     * it is non-null the zoom popup and the added-item animation use it instead of the gallery
     * adapter's images.
     */
    private Bitmap singleImageBitmap = null;
    private Context mContext;
    private ImageLoader imageLoader;
    /**
     * status holds one of the STATUS_ constants and is read by initListProduct, which compares it
     * with equals and so needs it set first. tempDetailText holds the list's item count captured
     * just before an add request, and it is passed to the added-item animation.
     */
    private String status, tempDetailText;
    /**
     * Created by openMarkAsBoughtDialog and dismissed from its own buttons, from onNetDataDone and
     * from closeDialogs.
     */
    private Dialog mMarkAsBoughtDialog;
    private int MAX_QUANTITY;
    /**
     * Read from the arguments in onResume and passed to AddExistingProduct. It stays 0 when the
     * key is absent, because Bundle.getInt returns 0 for a missing key.
     */
    private int cameFrom;

    /**
     * Screen states, each string equal to its own name. onResume sets NOT_ADDED for catalog mode,
     * initListProductState maps the server status to the others, and initListProduct turns the
     * state into visible button groups.
     */
    private final static String STATUS_ITEM_NOT_ADDED = "STATUS_ITEM_NOT_ADDED";
    private final static String STATUS_ITEM_ADDED = "STATUS_ITEM_ADDED";
    private final static String STATUS_ITEM_BOUGHT = "STATUS_ITEM_BOUGHT";
    private final static String STATUS_ITEM_REDEEM = "STATUS_ITEM_REDEEM";
    private final static String STATUS_ITEM_MARKED_AS_BOUGHT = "STATUS_ITEM_MARKED_AS_BOUGHT";
    private final static String STATUS_ITEM_PARTIAL_BOUGHT_OPEN = "STATUS_ITEM_PARTIAL_BOUGHT_OPEN";
    private final static String STATUS_ITEM_PARTIAL_BOUGHT_CLOSED = "STATUS_ITEM_PARTIAL_BOUGHT_CLOSED";
    /**
     * Set true when add is tapped and set back to false in onNetError.
     */
    private boolean addProductButtonClicked;

    /**
     * The zoom popup's paging gallery and the dialog that holds it, both rebuilt each time
     * zoomedImageFunction opens the popup.
     */
    private GalleryTouch popupImagesGallery;
    private Dialog image_popup;
    /**
     * Replaced with an empty map at the start of every network result.
     */
    private LinkedHashMap<Integer, View> giftersViews;
    /**
     * The list total captured just before an add request is sent.
     */
    private float tempPrices;
    /**
     * Created lazily in onNetDataDone, which asks it to erase its saved image after every result.
     * closeDialogs cancels its dialog when it exists.
     */
    private Sharing shareDialog;


    /**
     * Inflates the layout without a parent, so the root's XML layout parameters are ignored.
     * initUI must run before the attach calls, because each of them sets a listener on a view that
     * initUI looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        view = inflater.inflate(R.layout.manage_item, null, false);
        imageLoader = ImageLoader.getInstance();
        // The image loader is a process-wide singleton, so only the first fragment to get here
        // configures it and later ones reuse that setup.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
            imageLoader.handleSlowNetwork(true);
        }
        initUI(view);
        addItButtonListener();
        attachRedeemClickListener();
        attachshowAndHideMoreInfoClickListener();
        attachRemoveListener();
        attachRemoveQuantityListener();
        attachAddQantityListener();
        attachMarkAsBoughtListenersToButtons();
        initActionBar();
        return view;
    }

    /**
     * Shows the action bar with the menu-and-title style. A failure, such as a host of another
     * type or a detached fragment, is only logged and leaves the bar unchanged.
     */
    private void initActionBar() {
        try {
            ((IkeaMainActivity) getActivity()).getIkeaActionBar().setActionBarVisible(true);
            ((IkeaMainActivity) getActivity()).getIkeaActionBar().setActionBarStyle(JActionBar.JActionBarType.MENU_WITH_TITLE);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + "  initActionBar() called");
        }
    }

    /**
     * Left empty; the fonts are applied in initUI and showGifters instead.
     */
    @Override
    protected void setFonts(View view) {

    }


    /**
     * Looks up every view used later and applies fonts from the host activity. The image gallery
     * is built in code rather than found in the layout, and it joins the view tree only when
     * initImageProduct adds it to images_layout.
     */
    private void initUI(View view) {
        imageView = view.findViewById(R.id.gift_image);
        product_name = view.findViewById(R.id.product_name);
        product_price = view.findViewById(R.id.product_price);
        family_price = view.findViewById(R.id.family_price);
        articleNumber = view.findViewById(R.id.articleNumber);
        remaining_text = view.findViewById(R.id.remaining_text);
        gifters = view.findViewById(R.id.gifters);

        images_layout = view.findViewById(R.id.greyBackround);
        single_image = view.findViewById(R.id.single_image);
        productImages = new CustomGallery(getActivity());
        price2 = view.findViewById(R.id.price2);


        quantity_layout = view.findViewById(R.id.quantity_layout);
        remove_quantity = view.findViewById(R.id.remove_quantity);
        quantity = view.findViewById(R.id.quantity);
        add_quantity = view.findViewById(R.id.add_quantity);

        before_item_is_added_buttons = view.findViewById(R.id.before_item_is_added_buttons);
        add_it = view.findViewById(R.id.add_it);
        after_item_is_added_buttons = view.findViewById(R.id.after_item_is_added_buttons);
        remove = view.findViewById(R.id.remove);
        mark_but = view.findViewById(R.id.mark_but);
        after_item_is_marked_as_bought_buttons = view.findViewById(R.id.after_item_is_marked_as_bought_buttons);
        cant_redeem = view.findViewById(R.id.cant_redeem);
        after_item_is_bought_buttons = view.findViewById(R.id.after_item_is_bought_buttons);
        redeem_it = view.findViewById(R.id.redeem_it);
        after_item_is_redeem_buttons = view.findViewById(R.id.after_item_is_redeem_buttons);
        show_more_info_button = view.findViewById(R.id.show_more_info_button);
        more_info_layout = view.findViewById(R.id.more_info_layout);
        hide_more_info_button = view.findViewById(R.id.hide_more_info_button);
        description = view.findViewById(R.id.description);
        product_name2 = view.findViewById(R.id.product_name2);
        partly_bought = view.findViewById(R.id.partly_bought);
        mark_but_partly_bought = view.findViewById(R.id.mark_but_partly_bought);
        quantityTxt = view.findViewById(R.id.of_these_text);
        quantityTxt.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        description.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        product_price.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA_BOLD));
        quantity.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        price2.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA_BOLD));
        product_name.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA_BOLD));
        family_price.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA_BOLD));
        articleNumber.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        product_name2.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        remaining_text.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        // The minus icon starts disabled; the quantity listeners and initListProductState switch
        // it on and off later.
        remove_quantity.setImageResource(R.drawable.btn_subtractquantity_disabled);

        UiUtils.setPressStateBackground(add_it,add_it, UiUtils.PressStateColor.orange);

    }


    /**
     * Catalog mode only: builds an add request from the user's current list id, the catalog
     * article number and the on-screen quantity, then shows the progress dialog and sends it. The
     * reply arrives as OP_ADD_EXISTING_PRODUCT in onNetDataDone. Any exception thrown while the
     * request is built is only logged and nothing is sent.
     */
    private void addItButtonListener() {
        add_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (catalogProduct != null) {
                        addProductButtonClicked = true;
                        GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_manage_item), getString(R.string.action_button_click), getString(R.string.label_add_it));
                        AddExistProductParams addProduct = new AddExistProductParams();

                        addProduct.ListId = UserLogic.getInstance().getUser().List.ListId;
                        addProduct.ArticleNumber = catalogProduct.ArticleNumber;
                        // The quantity text is always written by this class as digits, so "3"
                        // becomes a Quantity of 3. Text that is not a number throws and falls into
                        // the catch.
                        addProduct.Quantity = Integer.parseInt(quantity.getText().toString());
                        addProduct.ArticleNumber = catalogProduct.ArticleNumber;
                        // The totals are copied before the request because the reply replaces
                        // UserListDetails. openAddedItemPopup then passes the pre-add count along,
                        // for example "4" when the list held four items.
                        tempPrices = UserLogic.getInstance().getUser().List.UserListDetails.ListTotalSum;
                        tempDetailText = "" + UserLogic.getInstance().getUser().List.UserListDetails.ListItemCount;
                        ((IkeaMainActivity) getActivity()).showProgressDialog();
                        ProductLogic.getInstance().AddExistingProduct(_handler, addProduct,cameFrom);

                    }
                }catch (Exception e){
                    Log.i("OP_ADD_EXISTING_PRODUCT","onClick: ");
                }
            }
        });
    }

    /**
     * Show hides its own button and opens the details panel at once. Hide collapses the panel
     * through animateCollapsing, whose end callback brings the show button back.
     */
    private void attachshowAndHideMoreInfoClickListener() {

        show_more_info_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_manage_item), getString(R.string.action_button_click), getString(R.string.label_more_details));
                show_more_info_button.setVisibility(View.GONE);
                more_info_layout.setVisibility(View.VISIBLE);
            }
        });

        hide_more_info_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_manage_item), getString(R.string.action_button_click), getString(R.string.label_back_up));
                animateCollapsing();
            }
        });
    }

    /**
     * Opens the three-choice removal dialog built in deleteButtonDialog.
     */
    private void attachRemoveListener() {
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_manage_item), getString(R.string.action_button_click), getString(R.string.label_remove_it));
                deleteButtonDialog();
            }
        });
    }

    /**
     * Lowers the quantity by one with a floor of 1: a tap at 1 changes nothing except rewriting
     * the same text. A list entry with no gifters is also updated on the server, while in catalog
     * mode, where listProduct is null, only the text changes and add_it later sends it as the
     * quantity.
     */
    private void attachRemoveQuantityListener() {
        remove_quantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_manage_item), getString(R.string.action_button_click), getString(R.string.label_minus));
                int value = Integer.parseInt(quantity.getText().toString());
                if (value > 1) {
                    remove_quantity.setImageResource(R.drawable.btn_subtractquantity);
                    value--;
                    if (value == 99) {
                        remove_quantity.setImageResource(R.drawable.btn_subtractquantity_disabled);
                    } else {
                        add_quantity.setImageResource(R.drawable.btn_addquanitity);
                    }

                    // Reaching the floor disables the minus icon, so a tap that takes 2 down to 1
                    // greys it out.
                    if (value == 1) {
                        remove_quantity.setImageResource(R.drawable.btn_subtractquantity_disabled);
                    }

                    // The server update runs only for list entries without gifters. Entries that
                    // already have gifters keep their stored quantity, and only the text on screen
                    // changes.
                    if (listProduct != null && (listProduct.GifterList == null || listProduct.GifterList.size() == 0)) {
                        ((IkeaMainActivity) getActivity()).showProgressDialog();
                        // A Handler made here uses the main looper, because click callbacks run on
                        // the UI thread. It closes the progress dialog after 2000 ms whether or
                        // not the server has replied, and the empty catch covers a fragment that
                        // has left its activity by then.
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ((IkeaMainActivity) getActivity()).dismissProgressDialog();
                                } catch (Exception e) {
                                }
                            }
                        }, 2000);
                        ((IkeaMainActivity) getActivity()).showProgressDialog();
                        // The new quantity is sent as a string, so 2 becomes "2". The reply
                        // arrives as OP_UPDATE_LIST_PRODUCT_QUANTITY, which replaces listProduct
                        // and the matching entry in the cached list.
                        ProductLogic.getInstance().UpdateListProductQuantity(_handler, listProduct, value + "");
                    }
                }

                quantity.setText(value + "");
            }
        });
    }

    /**
     * Both mark buttons share one listener, which goes through markAsBought and sends blank gifter
     * details.
     */
    private void attachMarkAsBoughtListenersToButtons() {
        View.OnClickListener markAsBoughtListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_manage_item), getString(R.string.action_button_click), getString(R.string.label_item_already));
                markAsBought();
            }
        };

        mark_but_partly_bought.setOnClickListener(markAsBoughtListener);
        mark_but.setOnClickListener(markAsBoughtListener);

    }

    /**
     * Raises the quantity by one with a cap of 99, and for list entries without gifters it updates
     * the server the same way the minus listener does.
     */
    private void attachAddQantityListener() {
        add_quantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_manage_item), getString(R.string.action_button_click), getString(R.string.label_plus));

                int value = Integer.parseInt(quantity.getText().toString());

                if (value < 99) {
                    value++;

                    // An increment lands on 1 only when the text was 0; any larger result enables
                    // the minus icon.
                    if (value == 1) {
                        remove_quantity.setImageResource(R.drawable.btn_subtractquantity_disabled);
                    } else {
                        remove_quantity.setImageResource(R.drawable.btn_subtractquantity);
                    }

                    if (listProduct != null && (listProduct.GifterList == null || listProduct.GifterList.size() == 0)) {
                        ((IkeaMainActivity) getActivity()).showProgressDialog();
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ((IkeaMainActivity) getActivity()).dismissProgressDialog();
                                } catch (Exception e) {
                                }
                            }
                        }, 2000);
                        ((IkeaMainActivity) getActivity()).showProgressDialog();
                        ProductLogic.getInstance().UpdateListProductQuantity(_handler, listProduct, value + "");


                    }
                }
                // Checked after the increment, so going from 98 to 99 disables the plus icon, and
                // a tap at 99 keeps it disabled.
                if (value == 99) {
                    add_quantity.setImageResource(R.drawable.btn_addquanitity_disabled);
                } else {
                    add_quantity.setImageResource(R.drawable.btn_addquanitity);
                }
                quantity.setText(value + "");
            }
        });

    }

    /**
     * Opens the vouchers screen. setCantRedeemThisVisible later removes this listener, and
     * onCreateView is the only place it is attached.
     */
    private void attachRedeemClickListener() {
        redeem_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_manage_item), getString(R.string.action_button_click), getString(R.string.label_redeem_it));
                ((BaseIkeaActivity) getActivity()).openVouchersScreen();
            }
        });
    }

    private void attachSharingListenerToButtons() {
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_manage_item), getString(R.string.action_button_click), getString(R.string.label_share_it));
                shareDialog = new Sharing((IkeaMainActivity) getActivity());
                String name = null;
                if (listProduct.Product.Name != null) {
                    name = listProduct.Product.Name;
                } else if (listProduct.Product.ProductTitle != null) {
                    name = listProduct.Product.ProductTitle;
                }
                String image = null;
                if (listProduct.Product.Image != null) {
                    image = listProduct.Product.Image;
                } else if (listProduct.Product.PrimaryImageURL != null) {
                    image = listProduct.Product.PrimaryImageURL;
                }
            }
        };
    }

    /**
     * Clears imageZoomed together with the dismiss, so the next tap on an image can open the popup
     * again. Nothing happens when the popup was never built or is already hidden.
     */
    public void dissmisZoomPopup() {
        if (image_popup != null) {
            if (image_popup.isShowing()) {
                imageZoomed = false;
                image_popup.dismiss();
            }
        }
    }

    /**
     * Runs from every onResume. Setting a listener again replaces the previous one, so taps are
     * never handled twice. The single image always opens page 0, while a gallery tap opens the
     * tapped position.
     */
    private void addOnClickListenerToImages() {
        if (single_image != null) {
            single_image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    zoomedImageFunction(singleImageBitmap, 0);
                }
            });
        }

        if (productImages != null) {
            productImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    zoomedImageFunction(imagesAdapter.getImage(position), position);
                }
            });
        }

    }

    /**
     * Opens a full-screen dialog with a swipeable, zoomable copy of the product images, starting
     * at the given position. The pages are either the single Picasso bitmap or one page for each
     * gallery adapter image. Any exception while the popup is built is logged.
     */
    private void zoomedImageFunction(Bitmap image, int position) {
        if (imageZoomed == false) {
            imageZoomed = true;
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popup_view = inflater.inflate(R.layout.zoom_layout, null, false);
            popupImagesGallery = (GalleryTouch) popup_view.findViewById(R.id.image_gallery);

            try {

                image = BitmapUtil.getResizedBitmap(image, UiUtils.getDeviceWidth(getActivity()));

                // The resource id is -1 because getView returns the stored ImageView itself, so
                // the adapter's default inflate path never runs.
                final ArrayAdapter<ImageView> arrayAdapter = new ArrayAdapter<ImageView>(mContext, -1) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        return getItem(position);
                    }
                };

                // In single-image mode the popup has exactly one page, the bitmap kept by
                // uploadSingleImage.
                if (singleImageBitmap != null) {
                    ImageViewTouch imageView = new ImageViewTouch(mContext);
                    imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
                    imageView.setImageBitmap(singleImageBitmap);
                    arrayAdapter.add(imageView);
                } else {
                    // Images the gallery adapter already holds are added at once. Missing ones are
                    // fetched by URL and appended when they finish loading, so they can appear
                    // after the dialog opens and out of their gallery order. A failed load adds no
                    // page, so page indexes may then differ from gallery positions.
                    for (int i = 0; i < imagesAdapter.getCount(); i++) {
                        Bitmap bitmap = imagesAdapter.getImage(i);
                        if (bitmap == null) {
                            imageLoader.loadImage(imagesAdapter.getItem(i), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String resFrom, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String resFrom, View view, FailReason failReason) {
                                }

                                @Override
                                public void onLoadingComplete(String resFrom, View view, Bitmap loadedImage) {
                                    ImageViewTouch imageView = new ImageViewTouch(mContext);
                                    imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
                                    imageView.setImageBitmap(loadedImage);
                                    arrayAdapter.add(imageView);
                                }

                                @Override
                                public void onLoadingCancelled(String resFrom, View view) {
                                }
                            });
                        } else {
                            ImageViewTouch imageView = new ImageViewTouch(mContext);
                            imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
                            imageView.setImageBitmap(bitmap);
                            arrayAdapter.add(imageView);
                        }
                    }
                }

                // Adjacent pages are 20 pixels apart.
                popupImagesGallery.setSpacing(20);
                popupImagesGallery.setAdapter(arrayAdapter);
                popupImagesGallery.setSelection(position);
                image_popup = new Dialog(getActivity());
                image_popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
                image_popup.setContentView(popup_view);
                // A ColorDrawable of 0 is fully transparent, so only the 0.9 dim shows around the
                // pages. The window size is set to the device's full width and height.
                image_popup.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                image_popup.getWindow().getAttributes().dimAmount = 0.9f;
                image_popup.getWindow().getAttributes().height = UiUtils.getDeviceHeight(getActivity());
                image_popup.getWindow().getAttributes().width = UiUtils.getDeviceWidth(getActivity());
                // Touches outside the popup do not close it; the back key does, through the key
                // listener and the dialog's own cancel.
                image_popup.setCanceledOnTouchOutside(false);
                image_popup.setCancelable(true);
                image_popup.show();
                // On back key release dissmisZoomPopup resets the zoom flag. Returning false still
                // lets the dialog run its normal back handling.
                image_popup.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                dissmisZoomPopup();
                            }
                        }
                        return false;
                    }
                });

                // A grow-from-top animation runs for 200 ms, and the gallery is set visible when
                // it ends.
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_top);
                anim.setDuration(200);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        popupImagesGallery.setVisibility(View.VISIBLE);
                    }
                });
                popupImagesGallery.startAnimation(anim);

            } catch (Exception e) {
                Log.e(TAG, "zoomedImageFunction: " + e.toString());
            }
        }
    }

    /**
     * Opened from the change link on an anonymous gifter row. It lets the user attach a name and
     * email to the purchase, and the email field's error colours clear on any edit.
     */
    private void openMarkAsBoughtDialog() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.mark_as_bought_fragment, null, false);
        TextView messageText = (TextView) v.findViewById(R.id.message_mark_as_bought);
        messageText.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        // Styles the fragment's own quantity view, not a view inside the dialog.
        quantity.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        try {
            // The dialog text comes from the server messages by key. If the map or the key is
            // missing, the empty catch leaves the layout's default text.
            Message markAsBoughtMessage = MessagesLogic.getInstance().getMessages().get("H34");
            messageText.setText(markAsBoughtMessage.MessageContent);
        } catch (Exception e) {
        }

        TextView markAsBoughtButton = (TextView) v.findViewById(R.id.button_mark_as_bought);
        final EditText firstName = (EditText) v.findViewById(R.id.first_name_mark_as_bought);
        final EditText email = (EditText) v.findViewById(R.id.email_mark_as_bought);
        final View price_line = v.findViewById(R.id.price_line);

        firstName.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_REGULAR));
        email.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_REGULAR));

        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                cancelErrorColor(price_line, email);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Resets the on-screen quantity to 1. The submit button later parses this text for the
        // local marked-as-bought update.
        quantity.setText("1");

        markAsBoughtButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With both fields empty the dialog just closes and nothing is sent.
                if (TextUtils.isEmpty(email.getText().toString()) && TextUtils.isEmpty(firstName.getText().toString())) {
                    mMarkAsBoughtDialog.dismiss();
                } else {
                    GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_mark_as_bought_popup), getString(R.string.action_button_click), getString(R.string.label_ok_mark_it_as_bought));

                    // A non-empty email must pass Utils.isValidEmail or the error bubble is shown;
                    // an empty email is accepted when a name is given.
                    if (Utils.isValidEmail(email.getText().toString()) == false && email.getText().length() > 0) {
                        setErrorInEmail(email, price_line);
                    } else {
                        // The name is split at the first space only, so "first second third" gives
                        // "first" and "second third". A single word has no second element, and the
                        // catch then leaves the last name empty.
                        String[] names = firstName.getText().toString().split(" ", 2);
                        String firstNameString = names[0];
                        String lastNameString = "";
                        try {

                            lastNameString = names[1];
                        } catch (Exception e) {
                            //catch in case the user entered a single word:
                        }
                        MarkedAsBought markAsBought = new MarkedAsBought();

                        markAsBought.listProductId = listProduct.ListProductId;
                        markAsBought.ListId = listProduct.ListId;
                        markAsBought.GifterDetails.FirstName = firstNameString;
                        markAsBought.GifterDetails.LastName = lastNameString;
                        markAsBought.GifterDetails.Email = email.getText().toString();

                        markAsBought.ArticleNumber = listProduct.Product.ArticleNumber;
                        markAsBought.Series = listProduct.Product.Series;
                        markAsBought.ProductTitle = listProduct.Product.ProductTitle;
                        markAsBought.ImageUrl = listProduct.Product.PrimaryImageURL;
                        markAsBought.Price = listProduct.Product.Price;

                        // The request marks the whole remaining quantity of the entry as bought.
                        markAsBought.MarkedQuantity = listProduct.QuantityRemaining;
                        ((IkeaMainActivity) getActivity()).showProgressDialog();
                        // The buyer update reply arrives through _handler in onNetDataDone. The
                        // next call updates ProductLogic's local record using the quantity text,
                        // which opening this dialog set to 1.
                        ProductLogic.getInstance().updateMarkedBuyer(_handler, markAsBought);
                        ProductLogic.getInstance().updateProductAsMarkedAsBought(listProduct.ListProductId, Integer.parseInt(quantity.getText().toString()));
                    }
                }
            }
        });


        // The dialog's close button sends an analytics event and dismisses it without sending
        // anything.
        mMarkAsBoughtDialog = IkeaDialog.getInstance(getActivity()).createDialog(true, 0, getResources().getString(R.string.mark_as_bought_dialog_title), 11, v, R.style.dialog_slide_from_bottom_up_dwon_in_anim, "", false, new IkeaDialog.onClickDialogButton() {
            @Override
            public void onClick(View view) {
                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_mark_as_bought_popup), getString(R.string.action_button_click), getString(R.string.label_close));
                mMarkAsBoughtDialog.dismiss();
            }
        }, null);

        // The back key only logs an analytics event; returning false lets the dialog close as
        // usual.
        mMarkAsBoughtDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_mark_as_bought_popup), getString(R.string.action_button_click), getString(R.string.label_device_back));
                    }
                }
                return false;
            }
        });
    }

    /**
     * Takes the error text from the server messages by key. If the lookup throws, for example on a
     * missing key, it uses the local string instead. Then it shows a bubble anchored to the email
     * field, offset by 30 dp converted to pixels, and turns the underline and the text red.
     */
    private void setErrorInEmail(EditText email, View price_line) {
        String emailError = null;
        try {
            Message message = MessagesLogic.getInstance().getMessages().get("H12");
            emailError = message.MessageContent;
        } catch (Exception e) {
            emailError = getString(R.string.system_message_this_cant_be_a_correct_email);
        }
        UiUtils.showErrorBubble(mContext, email, Utils.convertDpToPixel(30, mContext), emailError, 45, null);
        setErrorColor(price_line, email);
    }


    /**
     * Marks the whole remaining quantity as bought with blank gifter details. The product fields
     * are copied the same way as in the mark-as-bought dialog, but the request goes through
     * getMarkAsBought, and ProductLogic's local record gets the current quantity text.
     */
    private void markAsBought() {
        MarkedAsBought markAsBought = new MarkedAsBought();

        markAsBought.listProductId = listProduct.ListProductId;
        markAsBought.ListId = listProduct.ListId;

        markAsBought.GifterDetails.FirstName = "";
        markAsBought.GifterDetails.LastName = "";
        markAsBought.GifterDetails.Email = "";

        markAsBought.ArticleNumber = listProduct.Product.ArticleNumber;
        markAsBought.Series = listProduct.Product.Series;
        markAsBought.ProductTitle = listProduct.Product.ProductTitle;
        markAsBought.ImageUrl = listProduct.Product.PrimaryImageURL;
        markAsBought.Price = listProduct.Product.Price;

        markAsBought.MarkedQuantity = listProduct.QuantityRemaining;
        ((IkeaMainActivity) getActivity()).showProgressDialog();
        ProductLogic.getInstance().getMarkAsBought(_handler, markAsBought);
        ProductLogic.getInstance().updateProductAsMarkedAsBought(listProduct.ListProductId, Integer.parseInt(quantity.getText().toString()));

    }

    /**
     * Shrinks the details panel from its current height to 0. Only when the animation ends is the
     * panel hidden and the show button restored, so both never appear at once.
     */
    private void animateCollapsing() {
        int origHeight = more_info_layout.getHeight();
        ValueAnimator animator = createHeightAnimator(origHeight, 0);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                more_info_layout.setVisibility(View.GONE);
                show_more_info_button.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.start();
    }

    /**
     * Returns an unstarted int animator running from start to end. The caller adds the end
     * listener and starts it.
     */
    private ValueAnimator createHeightAnimator(int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
            }
        });
        return animator;
    }

    /**
     * Turns status into the visible button groups and the action bar title, and draws the gifter
     * rows for every bought, redeemed or partly bought state. status must be set first, because
     * equals is called on it. The action bar is touched only while the fragment has an activity.
     */
    private void initListProduct() {
        Log.d(TAG, "initListProduct() called");
            // Redeemed: every button group is hidden and only the gifter rows remain.
            if (status.equals(STATUS_ITEM_REDEEM)) {
                before_item_is_added_buttons.setVisibility(View.GONE);
                after_item_is_added_buttons.setVisibility(View.GONE);
                after_item_is_redeem_buttons.setVisibility(View.GONE);
                after_item_is_marked_as_bought_buttons.setVisibility(View.GONE);
                redeem_it.setVisibility(View.GONE);
                after_item_is_bought_buttons.setVisibility(View.GONE);
                partly_bought.setVisibility(View.GONE);
                showGifters();

                if (getActivity() != null) {
                    ((IkeaMainActivity) getActivity()).getIkeaActionBar().setTitle(getActivity().getResources().getString(R.string.manage_title_yes_got_it));
                }
            } else if (status.equals(STATUS_ITEM_BOUGHT)) {
                // Bought: only after_item_is_bought_buttons is shown, with the gifter rows.
                before_item_is_added_buttons.setVisibility(View.GONE);
                after_item_is_added_buttons.setVisibility(View.GONE);
                after_item_is_redeem_buttons.setVisibility(View.GONE);
                after_item_is_marked_as_bought_buttons.setVisibility(View.GONE);
                after_item_is_bought_buttons.setVisibility(View.VISIBLE);
                partly_bought.setVisibility(View.GONE);
                showGifters();
                if (getActivity() != null) {
                    ((IkeaMainActivity) getActivity()).getIkeaActionBar().setTitle(getActivity().getResources().getString(R.string.manage_title_mine));
                }
            } else if (status.equals(STATUS_ITEM_MARKED_AS_BOUGHT)) {
                // Marked as bought: setCantRedeemThisVisible at the end of this branch decides the
                // added, marked and bought groups.
                Log.d(TAG, "initListProduct() called    STATUS_ITEM_MARKED_AS_BOUGHT");

                before_item_is_added_buttons.setVisibility(View.GONE);
                after_item_is_redeem_buttons.setVisibility(View.GONE);
                after_item_is_bought_buttons.setVisibility(View.GONE);
                partly_bought.setVisibility(View.GONE);
                // The explanation listener is attached each time this state is drawn, and it
                // replaces any earlier one.
                cant_redeem.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_manage_item), getString(R.string.action_button_click), getString(R.string.label_why_cant_i_redeem_this));
                        // The messages map itself may be null, so it is checked before the key
                        // lookup.
                        Message cantRedeemMessage = MessagesLogic.getInstance().getMessages() == null ? null
                                : MessagesLogic.getInstance().getMessages().get("H38");
                        // Without the server's message there is nothing to explain, so no dialog opens.
                        if (cantRedeemMessage == null)
                            return;
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(cantRedeemMessage.MessageContent)
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });

                showGifters();

                if (getActivity() != null) {
                    ((IkeaMainActivity) getActivity()).getIkeaActionBar().setTitle(getActivity().getResources().getString(R.string.manage_title_mine));

                }

                // Shows the marked and bought groups and disables the redeem button.
                setCantRedeemThisVisible();

            } else if (status.equals(STATUS_ITEM_PARTIAL_BOUGHT_OPEN)) {

                // Partly bought with a quantity of 1: no button group is shown.
                if (getActivity() != null) {
                    ((IkeaMainActivity) getActivity()).getIkeaActionBar().setTitle(getActivity().getResources().getString(R.string.manage_title_amost));
                }
                before_item_is_added_buttons.setVisibility(View.GONE);
                after_item_is_added_buttons.setVisibility(View.GONE);
                after_item_is_redeem_buttons.setVisibility(View.GONE);
                after_item_is_marked_as_bought_buttons.setVisibility(View.GONE);
                after_item_is_bought_buttons.setVisibility(View.GONE);
                partly_bought.setVisibility(View.GONE);
                showGifters();
            } else if (status.equals(STATUS_ITEM_PARTIAL_BOUGHT_CLOSED)) {

                // Partly bought with a quantity above 1: partly_bought is shown, and it holds the
                // second mark-as-bought button.
                if (getActivity() != null) {
                    ((IkeaMainActivity) getActivity()).getIkeaActionBar().setTitle(getActivity().getResources().getString(R.string.manage_title_amost));
                }
                before_item_is_added_buttons.setVisibility(View.GONE);
                after_item_is_added_buttons.setVisibility(View.GONE);
                after_item_is_redeem_buttons.setVisibility(View.GONE);
                after_item_is_marked_as_bought_buttons.setVisibility(View.GONE);
                after_item_is_bought_buttons.setVisibility(View.GONE);
                partly_bought.setVisibility(View.VISIBLE);
                showGifters();
            } else {

                // Added, or any other status: the added group with the remove and mark buttons is
                // shown. Only STATUS_ITEM_ADDED gets the requested title; any other status here
                // gets the almost title.
                if (status.equals(STATUS_ITEM_ADDED)) {
                    if (getActivity() != null) {
                        ((IkeaMainActivity) getActivity()).getIkeaActionBar().setTitle(getString(R.string.requested));
                    }
                } else {
                    if (getActivity() != null) {
                        ((IkeaMainActivity) getActivity()).getIkeaActionBar().setTitle(getActivity().getResources().getString(R.string.manage_title_amost));
                    }
                }
                before_item_is_added_buttons.setVisibility(View.GONE);
                after_item_is_added_buttons.setVisibility(View.VISIBLE);
                after_item_is_redeem_buttons.setVisibility(View.GONE);
                after_item_is_marked_as_bought_buttons.setVisibility(View.GONE);
                after_item_is_bought_buttons.setVisibility(View.GONE);
                partly_bought.setVisibility(View.GONE);
            }
    }

    /**
     * Writes the sale price in orange into priceTV and the regular price in grey, struck through,
     * into sailPriceTV, and shows family_price. For example, Price 100 and SalePrice 80 show a
     * struck "100" in product_price and "80" in price2. The strike flag is added to priceTV's
     * current paint flags.
     */
    private void setSailPrice(TextView sailPriceTV, TextView priceTV, String sailPrice, String price) {
        priceTV.setText(price);
        priceTV.setTextColor(getResources().getColor(R.color.orange_f5882b));
        sailPriceTV.setTextColor(getResources().getColor(R.color.gray_939393));
        sailPriceTV.setText(sailPrice);
        sailPriceTV.setPaintFlags(priceTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        family_price.setVisibility(View.VISIBLE);
    }

    /**
     * Greys the redeem button and removes its click listener, so taps do nothing until
     * onCreateView runs again.
     */
    private void setCantRedeemThisVisible() {
        after_item_is_added_buttons.setVisibility(View.GONE);
        after_item_is_marked_as_bought_buttons.setVisibility(View.VISIBLE);
        after_item_is_bought_buttons.setVisibility(View.VISIBLE);
        redeem_it.setBackground(getResources().getDrawable(R.drawable.grey_stroke_btn));
        redeem_it.setTextColor(getResources().getColor(R.color.gray_d2d2d2));
        redeem_it.setOnClickListener(null);
    }

    /**
     * Renders the description as HTML. initWithProductItem calls startWithDescriptionOpend after
     * this, which makes the panel visible again even when the description was empty.
     */
    private void setDescription(String text) {

        if (!TextUtils.isEmpty(text)) {

            description.setText(Html.fromHtml(text));

        } else {
            // if no description is provided, we remove the "View More" button to indicate that.
            more_info_layout.setVisibility(View.GONE);
            show_more_info_button.setVisibility(View.GONE);
            show_more_info_button.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one row per gifter, using the anonymous or the named layout, and pulses each row in.
     * Existing rows are removed first, so repeated calls never duplicate them. The container is
     * made visible even when there are no gifters, and it then keeps whatever rows it already had.
     */
    private void showGifters() {
        Log.d(TAG, "showGifters() called size " + (listProduct.GifterList != null ? listProduct.GifterList.size() : 0));

        gifters.setVisibility(View.VISIBLE);
        if (listProduct.GifterList != null && listProduct.GifterList.size() > 0) {
            images_layout.setBackgroundResource(R.drawable.new_grey_gradient);
            gifters.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);



            for (int i = 0; i < listProduct.GifterList.size(); i++) {
                View view = null;
                Gifter gifter = listProduct.GifterList.get(i);
                // Anonymous rows get a change link that opens the mark-as-bought dialog, where a
                // name and email can be attached.
                if (gifter.IsAnonymous) {
                    view = inflater.inflate(R.layout.gifter_anonymous_view, gifters, false);
                    view.setOnClickListener(null);
                    TextView date, boughtOutOftotalSum, giferNameAnonymous, gifer_name_anonymous_change, changeLink;


                    date = view.findViewById(R.id.date_anonymous);
                    boughtOutOftotalSum = view.findViewById(R.id.bought_out_of_total_sum);
                    giferNameAnonymous = view.findViewById(R.id.gifer_name_anonymous);
                    gifer_name_anonymous_change = view.findViewById(R.id.gifer_name_anonymous_change);
                    changeLink = view.findViewById(R.id.gifer_name_anonymous_change);


                    date.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.PROXIMA_BOLD));
                    boughtOutOftotalSum.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
                    giferNameAnonymous.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.PROXIMA_MEDIUM));
                    changeLink.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.PROXIMA_MEDIUM));
                    gifer_name_anonymous_change.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.PROXIMA_MEDIUM));
                    date.setText(gifter.PurchaseDateText);

                    changeLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openMarkAsBoughtDialog();
                        }
                    });

                    // The purchase detail line is hidden when the label is empty and shown with
                    // its text otherwise.
                    if (TextUtils.isEmpty(gifter.PurchaseDetailsLabel)) {
                        boughtOutOftotalSum.setVisibility(View.GONE);
                    } else {
                        boughtOutOftotalSum.setVisibility(View.VISIBLE);
                        boughtOutOftotalSum.setText(gifter.PurchaseDetailsLabel);
                    }
                    // The name is first only, last only, or "first last" when both are set. With
                    // both empty the layout's default text stays.
                    if (TextUtils.isEmpty(gifter.LastName) && !TextUtils.isEmpty(gifter.FirstName)) {
                        giferNameAnonymous.setText(gifter.FirstName);
                    } else if (!TextUtils.isEmpty(gifter.LastName) && TextUtils.isEmpty(gifter.FirstName)) {
                        giferNameAnonymous.setText(gifter.LastName);
                    } else if (!TextUtils.isEmpty(gifter.LastName) && !TextUtils.isEmpty(gifter.FirstName)) {
                        giferNameAnonymous.setText(gifter.FirstName + " " + gifter.LastName);
                    }
                    giferNameAnonymous.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.PROXIMA_MEDIUM));
                } else {
                    view = inflater.inflate(R.layout.gifter_view, gifters, false);
                    view.setOnClickListener(null);
                    TextView gifterName, date, chippedInText, additionalInfo;
                    gifterName = view.findViewById(R.id.gifter_name);
                    date = view.findViewById(R.id.date);
                    RelativeLayout additional_gifts = view.findViewById(R.id.additional_gifts);
                    TextView gifterMessage = view.findViewById(R.id.gifter_message);
                    chippedInText = view.findViewById(R.id.chipped_in_text);
                    additionalInfo = view.findViewById(R.id.additional_info);
                    gifterMessage.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA_ITALIC));
                    chippedInText.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
                    additionalInfo.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
                    date.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
                    gifterName.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA_BOLD));

                    // The row for more gifts appears only when the server sends a label for it.
                    if (TextUtils.isEmpty(gifter.MoreGiftsLabel)) {
                        additional_gifts.setVisibility(View.GONE);
                    } else {
                        additional_gifts.setVisibility(View.VISIBLE);
                        additionalInfo.setText(gifter.MoreGiftsLabel);
                    }
                    if (TextUtils.isEmpty(gifter.LastName) && !TextUtils.isEmpty(gifter.FirstName)) {
                        gifterName.setText(gifter.FirstName);
                    } else if (!TextUtils.isEmpty(gifter.LastName) && TextUtils.isEmpty(gifter.FirstName)) {
                        gifterName.setText(gifter.LastName);
                    } else if (!TextUtils.isEmpty(gifter.LastName) && !TextUtils.isEmpty(gifter.FirstName)) {
                        gifterName.setText(gifter.FirstName + " " + gifter.LastName);
                    }
                    gifterMessage.setText(gifter.PersonalMessage);
                    date.setText(gifter.PurchaseDateText);

                    // An empty label hides the line, and its text is set either way.
                    if (TextUtils.isEmpty(gifter.PurchaseDetailsLabel)) {
                        chippedInText.setVisibility(View.GONE);
                    }
                    chippedInText.setText(gifter.PurchaseDetailsLabel);
                }
                gifters.addView(view);
                // Each row fades from full to a quarter of its opacity and back over 200 ms. Rows
                // added in one loop start together.
                AnimatorSet set = new AnimatorSet();
                set.playTogether(
                        ObjectAnimator.ofFloat(view, "alpha", 1f, .25f, 1f)
                );
                set.setDuration(200).start();
            }

        }
    }


    /**
     * Offers delete, mark off and cancel, chosen by index 0, 1 and 2. Delete sends deleteListItem,
     * whose reply OP_DELETE_LISTPRODUCT pops the screen. Mark off runs markAsBought, and cancel
     * only logs an event.
     */
    private void deleteButtonDialog() {
        final CharSequence[] items = {getResources().getString(R.string.delete_permanently), getResources().getString(R.string.mark_off_item), getResources().getString(R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.remove_item_from_list));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_remove_this_gift_from_your_list_h37), getString(R.string.action_button_click), getString(R.string.label_ok));
                    ((IkeaMainActivity) mContext).showProgressDialog();
                    ProductLogic.getInstance().deleteListItem(_handler, listProduct.ListProductId, listProduct.ListId);
                } else if (item == 1) {
                    GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_remove_this_gift_from_your_list_h37), getString(R.string.action_button_click), getString(R.string.label_cancel));
                    markAsBought();
                } else if (item == 2) {
                    GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_remove_this_gift_from_your_list_h37), getString(R.string.action_button_click), getString(R.string.label_cancel));
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Turns the underline and the field's text and hint red. cancelErrorColor below restores grey
     * on the next edit.
     */
    private void setErrorColor(View view, EditText editText) {
        view.setBackgroundColor(getResources().getColor(R.color.error));
        editText.setTextColor(getResources().getColor(R.color.error));
        editText.setHintTextColor(getResources().getColor(R.color.error));
    }

    private void cancelErrorColor(View view, EditText editText) {
        view.setBackgroundColor(getResources().getColor(R.color.gray_919191));
        editText.setTextColor(getResources().getColor(R.color.gray_919191));
        editText.setHintTextColor(getResources().getColor(R.color.gray_919191));
    }

    /**
     * Switches to the single-image layout and loads the URL with Picasso. On success the bitmap is
     * stored for zooming and for the added-item animation; on failure nothing changes.
     */
    private void uploadSingleImage(String image) {
        single_image.setVisibility(View.VISIBLE);
        productImages.setVisibility(View.GONE);

        mTarget = new Target() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                singleImageBitmap = bitmap;
                imageView.setImageBitmap(bitmap);

            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        Picasso.with(getActivity()).load(image).into(mTarget);
    }

    /**
     * Opens the details panel and hides its show button. initWithProductItem calls it for every
     * product it fills in.
     */
    private void startWithDescriptionOpend() {
        more_info_layout.setVisibility(View.VISIBLE);
        show_more_info_button.setVisibility(View.GONE);
    }

    /**
     * Switches the screen to a list entry. It clears the arguments, which must exist, and drops
     * the catalog product so add mode ends. Then it asks the server for the current entry, whose
     * reply OP_GET_LISTPRODUCT_BY_ID redraws the screen. mContext must already be set by
     * onCreateView.
     */
    public void setProduct(ListProduct value) {
        Bundle params = getArguments();
        params.clear();
        listProduct = value;
        catalogProduct = null;
        ((IkeaMainActivity) mContext).showProgressDialog();
        ProductLogic.getInstance().getListProductByListProductId(_handler, value.ListProductId, value.ListId);
    }

    /**
     * Switches the screen to a catalog product. It clears the arguments and drops any list entry,
     * then asks for the product by SKU with its source category, and the reply comes back through
     * _handler.
     */
    public void setProduct(ProductSKU value) {
        Bundle params = getArguments();
        params.clear();
        catalogProduct = value;
        listProduct = null;
        ((IkeaMainActivity) mContext).showProgressDialog();
        ProductLogic.getInstance().getProductsBySKU(_handler, value.SKU, 2,value.SourceCategoryId);
    }

    /**
     * Reads the product from the arguments, which must exist, because only the CAME_FROM read is
     * guarded. CATALOG_PRODUCT comes first, then LIST_PRODUCT, then PRODUCT if there is still no
     * catalog product. A catalog product wins over a list entry, and with neither nothing is
     * filled in. The image click listeners are attached again each time.
     */
    @Override
    public void onResume() {
        Bundle params = getArguments();
        addOnClickListenerToImages();
        try {

            this.cameFrom = params.getInt(BaseIkeaActivity.CAME_FROM);
        }catch (Exception e){

        }

        if (params.getSerializable("CATALOG_PRODUCT") != null) {
            try {
                catalogProduct = (ProductSKU) params.getSerializable("CATALOG_PRODUCT");
            } catch (Exception e) {
                Log.e(TAG, "onResume: " + e.toString());
            }
        }
        try {
            // Kept when setProduct has cleared the bundle, so the item shown stays the one acted on.
            if (params.getSerializable("LIST_PRODUCT") != null)
                listProduct = (ListProduct) params.getSerializable("LIST_PRODUCT");
        } catch (Exception e) {
            Log.e(TAG, "onResume: "+e.toString());
        }
        try {
            if (catalogProduct == null) {
                catalogProduct = (ProductSKU) params.getSerializable("PRODUCT");
            }
        } catch (Exception e) {
            Log.e(TAG, "onResume: " + e.toString());
        }


        // Catalog mode: the add group is the only one shown. Quantity controls keep their current
        // state, so the on-screen quantity is what add_it sends.
        if (catalogProduct != null) {
            status = STATUS_ITEM_NOT_ADDED;
            ((IkeaMainActivity) getActivity()).getIkeaActionBar().setTitle(getActivity().getResources().getString(R.string.add_gift));
            initWithProductItem(catalogProduct);
            initImageProduct(catalogProduct, 0);
            before_item_is_added_buttons.setVisibility(View.VISIBLE);
            after_item_is_marked_as_bought_buttons.setVisibility(View.GONE);
            after_item_is_redeem_buttons.setVisibility(View.GONE);
            after_item_is_added_buttons.setVisibility(View.GONE);
            after_item_is_bought_buttons.setVisibility(View.GONE);
            partly_bought.setVisibility(View.GONE);
            images_layout.setBackground(null);
        } else if (listProduct != null) {
            initListProductState();
        }
        super.onResume();
    }

    /**
     * Fills the name, title, article number and prices. price2 is written with the raw sale price
     * and then overwritten in both branches. For example, SalePrice 0 with Price 0 shows the
     * price-varies text, and SalePrice 0 with Price 25 shows the localized 25 and an empty price2.
     */
    private void initWithProductItem(ProductSKU product) {
        product_name.setText(product.Series);
        product_name2.setText(product.ProductTitle);
        articleNumber.setText(product.ArticleNumber);
        price2.setText(product.SalePrice + "");

        if (product.SalePrice != 0) {
            setSailPrice(product_price, price2, StringLocalizeUtil.getStringLocalized(product.Price), StringLocalizeUtil.getStringLocalized(product.SalePrice));
        } else {
            price2.setText("");
            if (product.Price == 0) {
                product_price.setText(R.string.price_varies);
            } else {
                product_price.setText(StringLocalizeUtil.getStringLocalized(product.Price));
            }
        }

        // A null description skips setDescription, so the text from any earlier product stays, and
        // the panel is still opened below.
        if (product.ProductDescription != null) {
            setDescription(product.ProductDescription);
        }
        startWithDescriptionOpend();
    }

    /**
     * Draws a list entry from listProduct. The gallery gets the chip-in percent, and the remaining
     * amount gets the fixed English suffix. The minus icon follows the quantity. The server status
     * is mapped to a screen state: every non-added state hides the quantity controls and the
     * remove button. A chipped-in entry is OPEN at quantity 1 and CLOSED otherwise, so quantity 3
     * shows the partly-bought mark button. Any exception is only logged.
     */
    private void initListProductState() {
        initImageProduct(listProduct.Product, listProduct.ChipInPercent);
        initWithProductItem(listProduct.Product);
        remaining_text.setText(StringLocalizeUtil.getStringLocalized(listProduct.TotalPayedRemaining) + " remaining");
        quantity.setText(listProduct.Quantity + "");
        if (listProduct.Quantity == 1) {
            remove_quantity.setImageResource(R.drawable.btn_subtractquantity_disabled);
        } else {
            remove_quantity.setImageResource(R.drawable.btn_subtractquantity);
        }
        try {
            if (Defines.ListProductStatus.BOUGHT.getId() == listProduct.ListProductStatus) {
                status = STATUS_ITEM_BOUGHT;
                quantity_layout.setVisibility(View.GONE);
                quantityTxt.setVisibility(View.GONE);
                remove.setVisibility(View.GONE);
            } else if (Defines.ListProductStatus.CHIPPEDIN.getId() == listProduct.ListProductStatus) {
                remaining_text.setVisibility(View.VISIBLE);
                if (listProduct.Quantity == 1) {
                    status = STATUS_ITEM_PARTIAL_BOUGHT_OPEN;
                } else {
                    status = STATUS_ITEM_PARTIAL_BOUGHT_CLOSED;
                }
                quantity_layout.setVisibility(View.GONE);
                quantityTxt.setVisibility(View.GONE);
                remove.setVisibility(View.GONE);
            } else if (Defines.ListProductStatus.MARKED_AS_BOUGHT.getId() == listProduct.ListProductStatus) {
                status = STATUS_ITEM_MARKED_AS_BOUGHT;
                quantity_layout.setVisibility(View.GONE);
                quantityTxt.setVisibility(View.GONE);
                remove.setVisibility(View.GONE);
                Log.d(TAG, "initListProductState() called  STATUS_ITEM_MARKED_AS_BOUGHT");

            } else if (Defines.ListProductStatus.REDEEMED.getId() == listProduct.ListProductStatus) {
                status = STATUS_ITEM_REDEEM;
                quantity_layout.setVisibility(View.GONE);
                quantityTxt.setVisibility(View.GONE);
                remove.setVisibility(View.GONE);
            } else {
                images_layout.setBackground(null);
                status = STATUS_ITEM_ADDED;
                quantity_layout.setVisibility(View.VISIBLE);
                quantityTxt.setVisibility(View.VISIBLE);
                remove.setVisibility(View.VISIBLE);
            }
            initListProduct();
        } catch (Exception e) {
            Log.e(TAG, "onResume: " + e.toString());

        }
    }

    /**
     * Uses the product's image list, or only PrimaryImageURL when the list is null or empty. It
     * replaces everything in images_layout with the gallery and builds a new adapter. Clearing
     * singleImageBitmap makes the zoom popup and the added-item animation read from this adapter.
     */
    private void initImageProduct(ProductSKU product, int chipInPercent) {
        ArrayList<String> images = new ArrayList<>();

        if (product.ImagesList == null || product.ImagesList.size() == 0) {

            images.add(product.PrimaryImageURL);
        } else {
            for (int i = 0; i < product.ImagesList.size(); i++) {
                images.add(product.ImagesList.get(i));
            }
        }


        single_image.setVisibility(View.GONE);
        productImages.setVisibility(View.VISIBLE);
        // A negative spacing of 150 makes neighbouring images overlap in the gallery.
        productImages.setSpacing(-150);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        productImages.setLayoutParams(lp);
        images_layout.removeAllViews();
        images_layout.addView(productImages);
        singleImageBitmap = null;
        imagesAdapter = new ItemImagesAdapter(mContext, convertListToArray(images), chipInPercent);
        productImages.setAdapter(imagesAdapter);
    }

    /**
     * Replaces the first cached list entry with the same ListProductId by the server's updated
     * copy. When no entry matches, the cache is left unchanged.
     */
    private void updateLocalList(ListProduct updatedProduct) {
        for (int i = 0; i < ProductLogic.getInstance().getMyList().size(); i++) {
            ListProduct lp = ProductLogic.getInstance().getMyList().get(i);
            if (updatedProduct.ListProductId == lp.ListProductId) {
                ProductLogic.getInstance().getMyList().set(i, updatedProduct);
                break;
            }
        }
    }

    /**
     * Handles every successful reply. It first closes the progress dialog and clears the gifter
     * rows, and only branches that call initListProductState or showGifters draw them again.
     * Nothing runs once the activity is finishing.
     */
    @Override
    public void onNetDataDone(Object obj, int operationKey) {
        if (!getActivity().isFinishing()) {
            ((IkeaMainActivity) getActivity()).dismissProgressDialog();
            gifters.removeAllViews();
            giftersViews = new LinkedHashMap<>();
            switch (operationKey) {
                case Defines.OP_GET_LISTPRODUCT_BY_ID:
                    // The fetched entry replaces listProduct and the whole screen is redrawn from
                    // it.
                    listProduct = (ListProduct) obj;
                    initListProductState();
                    break;
                case Defines.OP_UPDATE_LIST_PRODUCT_QUANTITY:
                    // A null reply keeps the old entry. The quantity text was already changed
                    // locally by the plus or minus listener.
                    if (obj != null) {
                        updateLocalList((ListProduct) obj);
                        listProduct = (ListProduct) obj;
                    }
                    break;
                case Defines.OP_ADD_EXISTING_PRODUCT:
                    // After an add, the new list totals are saved and the added-item animation
                    // opens. openAddedItemPopup then pops this screen.
                    ManualAddObject manualAddObject = (ManualAddObject) obj;
                    saveManualAddObject(manualAddObject);
                    openAddedItemPopup(manualAddObject.ListProduct);
                    break;
                // The item was removed. A product grid in the back stack asks the server again
                // when it shows, so it is not marked here. The saved user gets the new list totals
                // before the left menu is refreshed, and then this screen is popped.
                case Defines.OP_DELETE_LISTPRODUCT:
                    ManualAddObject deleteResult = (ManualAddObject) obj;
                    User user = UserLogic.getInstance().getUser();
                    user.List.UserListDetails = deleteResult.UserListDetails;
                    UserLogic.getInstance().saveUser(user);
                    ((IkeaMainActivity) getActivity()).refreshLeftMenu();
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
                case Defines.OP_MARK_AS_BOUGHT:
                    // The progress dialog was already closed at the top of this method; here it is
                    // closed again only while the fragment is attached.
                    if (isAdded()){
                        ((IkeaMainActivity) getActivity()).dismissProgressDialog();
                    }
                    listProduct = (ListProduct) obj;
                    initListProductState();
                    break;
                case Defines.OP_MARKED_AS_REDEEM:
                    // After a redeem reply the state is forced to marked-as-bought and the
                    // quantity controls are hidden. showGifters runs twice, here and inside
                    // initListProduct, and its removeAllViews keeps the rows from doubling.
                    if (obj != null) {
                        listProduct = (ListProduct) obj;
                        status = STATUS_ITEM_MARKED_AS_BOUGHT;

                        quantity_layout.setVisibility(View.GONE);
                        quantityTxt.setVisibility(View.GONE);
                        remove.setVisibility(View.GONE);
                        showGifters();
                        initListProduct();
                    }
                    break;
                case Defines.OP_UPDATE_MARK_AS_BOUGHT:
                    ((IkeaMainActivity) getActivity()).dismissProgressDialog();
                    // Needs the mark-as-bought dialog to have been opened before, since this
                    // dereferences it.
                    mMarkAsBoughtDialog.dismiss();
                    listProduct = (ListProduct) obj;
                    initListProductState();
                    break;
            }
            // After every reply the sharing helper erases its saved image from storage, creating
            // the helper first if needed.
            if (shareDialog != null) {
                shareDialog.eraseImageFromSdCard();
            } else {
                shareDialog = new Sharing((IkeaMainActivity) getActivity());
                shareDialog.eraseImageFromSdCard();
            }
        }
    }

    private void saveManualAddObject(ManualAddObject manualAddObject) {
        // The product grid under this page, when there is one, marks the added product.
        if (getActivity() != null && catalogProduct != null) {
            BrowseFragment grid = ((IkeaMainActivity) getActivity()).getSpecificFBrowseFragment(BrowseFragment.class.getSimpleName());
            if (grid != null)
                grid.reloadData(catalogProduct.Id);
        }
        // The new totals go into the user's current list and into every list in Lists whose ListId
        // equals the one in the reply. The user is then saved and the left menu refreshed with
        // them.
        User user = UserLogic.getInstance().getUser();
        user.List.UserListDetails = manualAddObject.UserListDetails;


        for (int i = 0; i < UserLogic.getInstance().getUser().Lists.size(); i++) {
            if (UserLogic.getInstance().getUser().Lists.get(i).ListId.equals(manualAddObject.ListProduct.ListId)) {
                UserLogic.getInstance().getUser().Lists.get(i).UserListDetails = manualAddObject.UserListDetails;
            }
        }

        UserLogic.getInstance().saveUser(user);

        ((IkeaMainActivity) getActivity()).refreshLeftMenu();
        // product_name holds the Series text set by initWithProductItem, so the added entry's Name
        // receives the series.
        manualAddObject.ListProduct.Product.Name = product_name.getText().toString();

    }

    /**
     * Copies the image URLs into an array in the same order for the adapter's constructor.
     */
    private String[] convertListToArray(ArrayList<String> listOfImages) {
        String[] s = new String[listOfImages.size()];
        for (int i = 0; i < listOfImages.size(); i++) {
            s[i] = listOfImages.get(i);
        }
        return s;
    }

    /**
     * Picks the image to animate: the single image's drawable when that layout is visible,
     * otherwise the adapter's scaled image at the selected gallery position. A failure there is
     * logged and null is passed on.
     */
    private void openAddedItemPopup(ListProduct listProduct) {
        Bitmap animatedImage = null;
        if (single_image.getVisibility() == View.VISIBLE) {
            try {
                animatedImage = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            } catch (Exception e) {
                Log.e(TAG, "openAddedItemPopup: ", e);
            }
        } else {

            try {
                animatedImage = imagesAdapter.getScaledImage(productImages.getSelectedItemPosition());
            } catch (Exception e) {
                Log.e(TAG, "openAddedItemPopup: ", e);
            }
        }

        Bitmap regularImage = null;
        // The still image is the first adapter image when no single bitmap was loaded, and the
        // single bitmap otherwise.
        if (imagesAdapter != null && singleImageBitmap == null && imagesAdapter.getCount() > 0) {
            regularImage = imagesAdapter.getImage(0);
        } else {
            regularImage = singleImageBitmap;
        }

        ((IkeaMainActivity) mContext).showManageItemAnimation(listProduct, animatedImage, single_image, listProduct.Price, tempDetailText, regularImage);
        // When the previous fragment is the scan screen, its saved product is cleared; any other
        // fragment fails the cast, and the exception is ignored.
        try {
            ScanFragment scanFragment = (ScanFragment) ((IkeaMainActivity) getActivity()).getLastFragment();
            scanFragment.clearSavedProduct();
        }
        catch (Exception e){
        }
        // The screen is popped only while the fragment is still attached.
        if (isAdded()){

            getActivity().getSupportFragmentManager().popBackStack();
        }


    }

    /**
     * Returns the shared screen-name resource.
     */
    @Override
    public int getScreenNameRes() {
        return SCREEN_NAME_RES;
    }

    /**
     * Besides the base error display, closes the progress dialog while an activity is present.
     */
    @Override
    public void showConnectionError() {
        super.showConnectionError();
        if (getActivity() != null) {
            try {
                ((IkeaMainActivity) getActivity()).dismissProgressDialog();
            } catch (Exception e) {
                Log.e(TAG, "showConnectionError: ", e);
            }
        }
    }

    /**
     * Without internet only the connection error is shown, and the base onNetError is not called.
     * Other errors close the progress dialog and show a message per operation. A 500 on fetching
     * the entry clears this fragment from the host, and other error codes there show nothing
     * extra.
     */
    @Override
    public void onNetError(int errType, Object obj, int operationKey) {
        addProductButtonClicked = false;

        if (errType == Defines.NO_INTERNET) {
            showConnectionError();
        } else {
            if (getActivity() != null) {
                ((IkeaMainActivity) getActivity()).dismissProgressDialog();
            }
            switch (operationKey) {

                case Defines.OP_ADD_EXISTING_PRODUCT:
                    openDialog(getResources().getString(R.string.cant_add_product));
                    break;
                case Defines.OP_GET_LISTPRODUCT_BY_ID:
                    if (errType == 500) {
                        if (getActivity() != null) {
                            ((IkeaMainActivity) getActivity()).clearSpecificFragment(ManageItemFragment.class.getSimpleName());
                        }
                    }
                    break;
                case Defines.OP_UPDATE_LIST_PRODUCT_QUANTITY:
                    openDialog(getResources().getString(R.string.cant_change_quantity));

                    break;
            }
            super.onNetError(errType, obj, operationKey);
        }
    }

    /**
     * A non-cancelable alert, so only its OK button, which closes it, dismisses the message.
     */
    private void openDialog(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(errorMessage)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Left empty; titles are set in onResume and initListProduct.
     */
    @Override
    protected void setActionBarTitle() {

    }

    @Override
    protected void setActionBarRightButton() {
    }

    @Override
    protected void setSharing() {
    }

    /**
     * Closes the email error bubble shown by setErrorInEmail.
     */
    @Override
    public void closeBubble() {
        UiUtils.closeErrorBubble();
    }

    /**
     * Closes the mark-as-bought dialog and the sharing dialog when they were created.
     */
    @Override
    public void closeDialogs() {
        if (mMarkAsBoughtDialog != null) {
            mMarkAsBoughtDialog.dismiss();
        }
        if (shareDialog != null) {
            shareDialog.cancelSharingDialog();
        }

    }
}
