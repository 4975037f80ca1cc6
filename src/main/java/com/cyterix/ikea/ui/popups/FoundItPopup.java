/*
 * Shows a dialog for a product fetched from the server, where the user picks a quantity from 1 to
 * 99 and adds it to their list, then animates a status bar with the list's new item count and
 * total. showPopup builds the dialog view, wires the info, quantity and add buttons, and registers
 * this object's UiHandler with LogicManager so the add request's result comes back through
 * onNetDataDone or onNetError. On a successful result the returned list details replace the saved
 * user's, and showStatusBar slides details_box in, plays a sound, dismisses the dialog and later
 * slides the box out again. The addProductButtonClicked flag is shared by the add button and both
 * network callbacks, and it blocks repeat adds while a request is outstanding.
 */
package com.cyterix.ikea.ui.popups;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.AddExistProductParams;
import com.cyterix.ikea.entities.ListProduct;
import com.cyterix.ikea.entities.ManualAddObject;
import com.cyterix.ikea.entities.ProductSKU;
import com.cyterix.ikea.entities.User;
import com.cyterix.ikea.logic.GoogleAnalyticsIkea;
import com.cyterix.ikea.logic.LogicManager;
import com.cyterix.ikea.logic.ProductLogic;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.network.UiCallback;
import com.cyterix.ikea.network.UiHandler;
import com.cyterix.ikea.ui.activities.BaseIkeaActivity;
import com.cyterix.ikea.ui.fragments.BaseCyterixFragment;
import com.cyterix.ikea.ui.views.IkeaDialog;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.StringLocalizeUtil;
import com.cyterix.ikea.utils.UiUtils;
import com.cyterix.ikea.utils.Utils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * Implements UiCallback so that this same instance receives the add-product response. showPopup
 * overwrites every field, so one instance holds the state of one shown popup at a time.
 */
public class FoundItPopup implements UiCallback {
    /**
     * Set on the first tap of the add button. While it is true, further taps return at once. It is
     * cleared in onNetError, and in onNetDataDone only when the result is not null.
     */
    private boolean addProductButtonClicked = false;
    private Context mContext;
    private BaseCyterixFragment baseCyterixFragment;
    private ImageLoader imageLoader;
    protected UiHandler _handler;
    /**
     * Thumbnail of the product image, set only when image loading completes. showStatusBar reuses
     * it for details_image, so that image stays null if the load has not finished.
     */
    private Bitmap original;
    private Dialog snapDialog;
    private RelativeLayout details_box;
    private TextView details_price, details_text;
    private ImageView details_image;
    /**
     * Negative height of details_box, measured on the first showStatusBar call and then cached. A
     * value of 0 means it has not been measured yet, so a box that still has zero height is
     * measured again on the next call.
     */
    private int dheight = 0;
    private FoundPopupListener listener;
    private ListProduct listProduct;
    private IkeaDialog.onClickDialogButton clickDialogButton;
    /**
     * Reset at the start of each showStatusBar and set when the slide-in ends, so the dismiss and
     * slide-out steps are scheduled only once per status-bar run.
     */
    private boolean finalAnimationAlreadyPlayed = false;

    /**
     * Builds and wires the dialog. The context is cast to BaseIkeaActivity for fonts and the
     * progress dialog, and to Activity for the keyboard, so it must be one. The SnapDialog
     * argument is kept only until the dialog created at the end replaces it. details_box belongs
     * to the caller's screen, not to the inflated view.
     */
    @SuppressWarnings("deprecation")
    public void showPopup(final Context context, final int cameFrom, BaseCyterixFragment baseCyterixFragment, final ProductSKU productFromServer,
                          final PopupWindow bubbleWindow,
                          final Dialog SnapDialog, final RelativeLayout details_box, final FoundPopupListener l, IkeaDialog.onClickDialogButton click) {
        mContext = context;
        snapDialog = SnapDialog;
        imageLoader = ImageLoader.getInstance();
        this.baseCyterixFragment = baseCyterixFragment;
        listener = l;
        clickDialogButton = click;
        _handler = new UiHandler(this);
        // Registering the handler lets LogicManager deliver the network results for this popup to
        // onNetDataDone and onNetError.
        LogicManager.getInstance().registerHandler(_handler);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.add_scan_keypad_dialog, null, false);
        // The bitmap size of the mask drawable sets the target size of the product thumbnail
        // below. Loading a drawable without a theme is the deprecated call that the annotation
        // suppresses.
        BitmapDrawable myFrame = (BitmapDrawable) context.getResources().getDrawable(R.drawable.addgiftpopup_mask);
        final int requestedWidth = myFrame.getBitmap().getWidth();
        final int requestedHeight = myFrame.getBitmap().getHeight();

        final ImageView product_image = (ImageView) view.findViewById(R.id.registrant_image);

        // The caller's status bar. Its count, price and image views are filled in during the add
        // flow and in showStatusBar.
        this.details_box = details_box;

        details_price = (TextView) details_box.findViewById(R.id.details_price);
        details_text = (TextView) details_box.findViewById(R.id.details_text);
        details_image = (ImageView) details_box.findViewById(R.id.details_image);


        LinearLayout view_product = (LinearLayout) view.findViewById(R.id.view_product);
        TextView product_name = (TextView) view.findViewById(R.id.product_name);
        TextView product_price = (TextView) view.findViewById(R.id.product_price);
        TextView product_sail_price = (TextView) view.findViewById(R.id.product_sail_price);
        TextView family_price_txt = (TextView) view.findViewById(R.id.family_price_txt);
        TextView product_details = (TextView) view.findViewById(R.id.product_details);
        ImageView info_but = (ImageView) view.findViewById(R.id.info_but);
        view_product.setVisibility(View.VISIBLE);
        info_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsIkea.getInstance().sendEvent(context.getString(R.string.category_found_it_popup), context.getString(R.string.action_button_click), context.getString(R.string.label_information));
                // Closes the dialog before handing the product to the listener, so the listener
                // acts with the popup already gone.
                snapDialog.dismiss();
                if (l != null) {
                    l.onInfoClick(productFromServer);
                }
            }
        });
        family_price_txt.setText(UiUtils.setTwoFonts(context, family_price_txt.getText().toString(), " ", 0));
        product_name.setText(productFromServer.Series);
        product_details.setText(productFromServer.ProductTitle);
        // A SalePrice of 0 means there is no sale. Example: Price 20 and SalePrice 15 show the
        // localized 15 in orange in product_price and the localized 20 struck through in
        // product_sail_price, with the family-price label visible.
        if (productFromServer.SalePrice != 0) {
            setSailPrice(product_sail_price, product_price, StringLocalizeUtil.getStringLocalized(productFromServer.Price),
                    StringLocalizeUtil.getStringLocalized(productFromServer.SalePrice));
            product_price.setTextColor(mContext.getResources().getColor(R.color.orange_f5892c));

            product_sail_price.setText(StringLocalizeUtil.getStringLocalized(productFromServer.Price));
            product_sail_price.setPaintFlags(product_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            family_price_txt.setVisibility(View.VISIBLE);
            product_sail_price.setVisibility(View.VISIBLE);
        } else {
            // With no sale, a Price of 0 shows the "price varies" text instead of a zero amount.
            if (productFromServer.Price == 0) {
                product_price.setText(R.string.price_varies);
            } else {
                product_price.setText(StringLocalizeUtil.getStringLocalized(productFromServer.Price));
            }
            product_price.setTextColor(mContext.getResources().getColor(R.color.gray_2d2d2d));
            product_sail_price.setVisibility(View.GONE);
            family_price_txt.setVisibility(View.GONE);
        }


        // These casts throw ClassCastException if the context is not a BaseIkeaActivity.
        product_name.setTypeface(((BaseIkeaActivity) context).getFont(Defines.VERDANA_BOLD));
        product_price.setTypeface(((BaseIkeaActivity) context).getFont(Defines.VERDANA_BOLD));
        product_sail_price.setTypeface(((BaseIkeaActivity) context).getFont(Defines.VERDANA));
        product_details.setTypeface(((BaseIkeaActivity) context).getFont(Defines.VERDANA));


        final ImageView remove_quantity = (ImageView) view.findViewById(R.id.remove_quantity);
        final TextView quantity = (TextView) view.findViewById(R.id.quantity);
        quantity.setTypeface(((BaseIkeaActivity) context).getFont(Defines.VERDANA));
        final ImageView add_quantity = (ImageView) view.findViewById(R.id.add_quantity);


        // The quantity is display-only. Only the plus and minus buttons change it, so its text is
        // always a whole number that parseInt can read.
        quantity.setEnabled(false);
        TextView add_button = (TextView) view.findViewById(R.id.add_button);

        add_button.setTypeface(((BaseIkeaActivity) context).getFont(Defines.VERDANA));

        // Checks the layout's initial quantity text, before it is set to "1" below. The minus
        // button gets its disabled image only when that text is already "1".
        if (quantity.getText().toString().equals("1")) {
            remove_quantity.setImageResource((R.drawable.btn_subtractquantity_disabled));
        }

        imageLoader.loadImage(productFromServer.PrimaryImageURL, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String arg0, View arg1) {

            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage) {
                // Crops and scales the loaded image to the mask size minus the pixel values
                // returned for 30 and 55 dp. For example, if those values are 60 and 110 px, a
                // 300x350 px mask gives a 240x240 px thumbnail.
                original = ThumbnailUtils.extractThumbnail(loadedImage,
                        requestedWidth - Utils.convertDpToPixel(30, context),
                        requestedHeight - Utils.convertDpToPixel(55, context));

                product_image.setImageBitmap(original);
                product_image.setAdjustViewBounds(false);
                // CENTER shows the thumbnail unscaled in the middle of the view, since it already
                // has the target size.
                product_image.setScaleType(ImageView.ScaleType.CENTER);
                product_image.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {
            }
        });

        // The quantity starts at 1 each time the popup is shown.
        quantity.setText("1");
        remove_quantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsIkea.getInstance().sendEvent(context.getString(R.string.category_found_it_popup), context.getString(R.string.action_button_click), context.getString(R.string.label_minus));
                // The value never drops below 1. At 1 it stays 1 and minus shows its disabled
                // image. For example, 3 goes to 2 with both buttons enabled, and 2 goes to 1 and
                // disables minus. Plus is shown enabled again after any decrease.
                int value = Integer.parseInt(quantity.getText().toString());
                if (value > 1) {
                    value = value - 1;
                    remove_quantity.setImageResource((R.drawable.btn_subtractquantity));
                }
                if (value == 99) {
                    add_quantity.setImageResource((R.drawable.btn_addquanitity_disabled));
                } else {
                    add_quantity.setImageResource((R.drawable.btn_addquanitity));
                }
                if (value == 1) {
                    remove_quantity.setImageResource((R.drawable.btn_subtractquantity_disabled));
                }
                quantity.setText("" + value);
            }
        });
        add_quantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsIkea.getInstance().sendEvent(context.getString(R.string.category_found_it_popup), context.getString(R.string.action_button_click), context.getString(R.string.label_plus));
                // The value is capped at 99. For example, 98 goes to 99 and disables plus, and a
                // tap at 99 leaves it at 99. Any value above 1 enables minus.
                int value = Integer.parseInt(quantity.getText().toString());
                if (value < 99) {
                    value = value + 1;
                }
                if (value == 99) {
                    add_quantity.setImageResource((R.drawable.btn_addquanitity_disabled));
                } else {
                    add_quantity.setImageResource((R.drawable.btn_addquanitity));
                }
                if (value != 1) {
                    remove_quantity.setImageResource((R.drawable.btn_subtractquantity));
                } else {
                    remove_quantity.setImageResource((R.drawable.btn_subtractquantity_disabled));
                }
                quantity.setText("" + value);
            }
        });

        remove_quantity.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Shows the pressed image on touch-down only when the button is not at its limit.
                // On touch-up it restores the enabled or disabled image from the current quantity.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    if (Integer.parseInt(quantity.getText().toString()) != 1) {
                        remove_quantity.setImageResource(R.drawable.btn_subtractquantity_pressed);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    remove_quantity.setImageResource(Integer.parseInt(quantity.getText().toString()) == 1 ? R.drawable.btn_subtractquantity_disabled : R.drawable.btn_subtractquantity);
                }
                // Returning false leaves the event unconsumed, so the click listener still runs
                // and changes the value.
                return false;
            }
        });

        add_quantity.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (Integer.parseInt(quantity.getText().toString()) != 99) {
                        add_quantity.setImageResource(R.drawable.addquanitity_pressed);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    add_quantity.setImageResource(Integer.parseInt(quantity.getText().toString()) == 99 ? R.drawable.btn_addquanitity_disabled : R.drawable.btn_addquanitity);
                }
                return false;
            }
        });
        // Gives the add button an orange background for its pressed state.
        UiUtils.setPressStateBackground(add_button, add_button, UiUtils.PressStateColor.orange);

        add_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap proceeds. Later taps are ignored until a callback clears the
                // flag.
                if (!addProductButtonClicked) {
                    addProductButtonClicked = true;
                } else {
                    return;
                }
                GoogleAnalyticsIkea.getInstance().sendEvent(context.getString(R.string.category_found_it_popup), context.getString(R.string.action_button_click), context.getString(R.string.label_add_it));

                //hiding keyboard
                try {
                    // getCurrentFocus may return null and the context may not be an Activity. The
                    // empty catch swallows either failure so the add still goes ahead.
                    InputMethodManager inputManager = (InputMethodManager)
                            context.getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {

                }
                String myquantity = quantity.getText().toString();
                ((BaseIkeaActivity) context).showProgressDialog();
                // Fills the status bar with the list's count and total as they were before this
                // add, with the full localized price. showStatusBar rewrites them 1.5 s after its
                // first step ends, using the newly saved values and a total without cents.
                details_text.setText("" + UserLogic.getInstance().getUser().List.UserListDetails.ListItemCount);
                float prices = UserLogic.getInstance().getUser().List.UserListDetails.ListTotalSum;
                details_price.setTypeface(((BaseIkeaActivity) context).getFont(Defines.VERDANA));
                details_price.setText(StringLocalizeUtil.getStringLocalized(prices));
                details_text.setTypeface(((BaseIkeaActivity) context).getFont(Defines.VERDANA));

                // The request carries the list id of the saved user, the product's article number
                // and the chosen quantity (1 to 99).
                AddExistProductParams addProduct = new AddExistProductParams();
                User user = UserLogic.getInstance().getUser();
                addProduct.ListId = user.List.ListId;
                addProduct.ArticleNumber = productFromServer.ArticleNumber;
                addProduct.Quantity = Integer.parseInt(myquantity);

                // The result comes back through _handler to onNetDataDone with
                // OP_ADD_EXISTING_PRODUCT, or to onNetError. cameFrom is passed on unchanged.
                ProductLogic.getInstance().AddExistingProduct(_handler,
                        addProduct,
                        cameFrom);
            }
        });

        // Creates the dialog and stores it in snapDialog, which the info button, this dialog's own
        // button and showStatusBar all dismiss. The button callback runs the caller's click
        // handler first, then dismisses.
        snapDialog = IkeaDialog.getInstance(context).createDialog(true, 0, context.getResources().getString(R.string.found_it), 13, view, R.style.dialog_zoom_in_anim, "",
                false, new IkeaDialog.onClickDialogButton() {
                    @Override
                    public void onClick(View v) {
                        if (clickDialogButton != null) {
                            clickDialogButton.onClick(v);
                        }
                        snapDialog.dismiss();
                    }
                }, null);
        // Key events go to the listener, whose return value decides whether the key is consumed.
        // With no listener it returns false, so the dialog handles keys such as back itself.
        snapDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (l != null) {
                    return l.onKeyClick(dialog, keyCode, event);
                }
                return false;
            }
        });
    }

    /**
     * Puts the first string, struck through, in the first view and the second string in the second
     * view. showPopup passes product_sail_price with Price and product_price with SalePrice, so
     * the regular price is the struck one.
     */
    private void setSailPrice(TextView sailPriceTV, TextView priceTV, String sailPrice, String price) {
        sailPriceTV.setText(sailPrice);
        priceTV.setText(price);
        sailPriceTV.setPaintFlags(sailPriceTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Dismisses the progress dialog first, for every operation. For OP_ADD_EXISTING_PRODUCT, the
     * returned list details replace the saved user's, listProduct is kept for the status-bar
     * click, the left menu is refreshed and the listener is told. A null result skips all of this,
     * including the flag reset.
     */
    @Override
    public void onNetDataDone(Object obj, int operationKey) {
        if (mContext != null) {
            ((BaseIkeaActivity) mContext).dismissProgressDialog();
        }
        switch (operationKey) {
            case Defines.OP_ADD_EXISTING_PRODUCT:
                if (obj != null) {
                    ManualAddObject manualAddObject = (ManualAddObject) obj;
                    User user = UserLogic.getInstance().getUser();
                    listProduct = manualAddObject.ListProduct;
                    user.List.UserListDetails = manualAddObject.UserListDetails;
                    UserLogic.getInstance().saveUser(user);
                    ((BaseIkeaActivity) mContext).refreshLeftMenu();
                    if (listener != null) {
                        listener.onAddItem();
                    }
                    // Runs after saveUser, because the delayed update in showStatusBar reads the
                    // new count and total from the saved user.
                    showStatusBar();
                    addProductButtonClicked = false;
                }
                break;
        }
    }

    /**
     * Re-enables the add button before routing the error. NO_INTERNET goes to showConnectionError,
     * which closes the progress dialog itself.
     */
    @Override
    public void onNetError(int errType, Object resObj, int operationKey) {
        addProductButtonClicked = false;
        if (errType == Defines.NO_INTERNET) {
            showConnectionError();
        } else {
            if (mContext != null) {
                ((BaseIkeaActivity) mContext).dismissProgressDialog();
            }
            // Errors other than no-internet go to the owning fragment for display, so
            // baseCyterixFragment must be set by then.
            baseCyterixFragment.onNetError(errType, resObj, operationKey);
        }
    }

    /**
     * Also reached from onNetError for NO_INTERNET. Dismissing here is what closes the progress
     * dialog on that path before the fragment shows its error.
     */
    @Override
    public void showConnectionError() {
        if (mContext != null) {
            ((BaseIkeaActivity) mContext).dismissProgressDialog();
        }
        baseCyterixFragment.showConnectionError();
    }

    /**
     * Runs a chain of steps. A 1 ms move puts the box down by its height. It then waits, plays a
     * sound and slides up over 300 ms. The dialog closes 300 ms later, and after 4 s the box
     * slides down over 500 ms and snaps back up hidden. For example, with a height of 120 px
     * (dheight -120) the moves are +120, -120, +120 and -120, so the box ends where it started.
     */
    private void showStatusBar() {
        details_image.setImageBitmap(original);

        if (dheight == 0) {
            // A box that has not been laid out yet reports a height of 0, which leaves dheight at
            // 0 and all moves at zero.
            dheight = details_box.getHeight() * -1;
        }
        finalAnimationAlreadyPlayed = false;

        // The 1 ms move places the box below its resting spot so that the slide-up starts from
        // there.
        ViewPropertyAnimator.animate(details_box).setDuration(1).translationYBy(Math.abs(dheight)).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Waits 1.5 s, then shows the new count and the total without cents, reading both
                // from the saved user.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        float prices = UserLogic.getInstance().getUser().List.UserListDetails.ListTotalSum;
                        details_price.setTypeface(((BaseIkeaActivity) mContext).getFont(Defines.VERDANA));
                        details_price.setText(StringLocalizeUtil.getStringLocalizedNoCents(prices));
                        details_text.setText("" + UserLogic.getInstance().getUser().List.UserListDetails.ListItemCount);
                        details_text.setTypeface(((BaseIkeaActivity) mContext).getFont(Defines.VERDANA));
                    }
                }, 1500);


                // Each call creates a new player for the sound, released when the sound ends.
                final MediaPlayer add_product_sound = MediaPlayer.create(mContext, R.raw.add_product_sound);
                add_product_sound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                add_product_sound.start();
                // Posting runs the slide-in on a later pass of the box's message queue, after this
                // listener returns.
                details_box.post(new Runnable() {
                    @Override
                    public void run() {
                        details_box.setVisibility(View.VISIBLE);
                        // With a 1 ms duration, the fade effectively snaps the box to fully opaque
                        // before it slides.
                        ObjectAnimator.ofFloat(details_box, "alpha", 0, 1).setDuration(1).start();

                        // dheight is negative, so this slides the box up by its height into its
                        // resting position.
                        ViewPropertyAnimator.animate(details_box).setDuration(300).translationYBy(dheight).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationCancel(Animator arg0) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator arg0) {

                            }

                            @Override
                            public void onAnimationStart(Animator arg0) {

                            }

                            @Override
                            public void onAnimationEnd(Animator arg0) {
                                // The guard makes sure the dismiss and the slide-out are scheduled
                                // only once per run.
                                if (!finalAnimationAlreadyPlayed) {
                                    finalAnimationAlreadyPlayed = true;
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The dialog closes 300 ms after the status bar has
                                            // slid in.
                                            snapDialog.dismiss();
                                        }
                                    }, 300);
                                    // slide the status bar out again after a few seconds
                                    details_box.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Slides the box back down by its height over 500 ms.
                                            ViewPropertyAnimator.animate(details_box).setDuration(500).translationYBy(Math.abs(dheight)).setListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationCancel(Animator arg0) {

                                                }

                                                @Override
                                                public void onAnimationEnd(Animator arg0) {
                                                    // Snaps the box up by its height, makes it
                                                    // transparent and hides it, so the next
                                                    // showStatusBar starts from the same position.
                                                    ViewPropertyAnimator.animate(details_box).setDuration(1).translationYBy(dheight).setListener(null).start();
                                                    ObjectAnimator.ofFloat(details_box, "alpha", 1, 0).setDuration(1).start();
                                                    // Removing the click handler makes the hidden box
                                                    // ignore taps. onAnimationStart attaches a new one
                                                    // at the next run.
                                                    details_box.setOnClickListener(null);
                                                    details_box.setVisibility(View.INVISIBLE);
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator arg0) {

                                                }

                                                @Override
                                                public void onAnimationStart(Animator arg0) {

                                                }
                                            }).start();
                                        }
                                    }, 4000);

                                }
                            }
                        }).start();


                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationStart(Animator arg0) {
                // Attached when the first move starts. A tap opens listProduct, which
                // onNetDataDone set before calling showStatusBar.
                details_box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onDetailsBoxClick(listProduct);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Callbacks to the screen hosting the popup. onAddItem runs after a successful add,
     * onInfoClick runs after the dialog is dismissed, onDetailsBoxClick receives the added
     * product, and onKeyClick returns whether the key was consumed.
     */
    public interface FoundPopupListener {
        public void onAddItem();

        public void onInfoClick(ProductSKU product);

        public void onDetailsBoxClick(ListProduct listProduct);

        boolean onKeyClick(DialogInterface dialog, int keyCode, android.view.KeyEvent event);
    }

}
