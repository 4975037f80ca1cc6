/*
 * Lets the user type an 8-character article number split across three fields of 3, 3 and 2
 * characters, then looks the product up. onCreateView sets up the views, fonts, popups and the
 * load button. Text watchers and key listeners move focus forward when a field fills, and back,
 * deleting one character, when Delete is pressed in an empty field. Pressing load joins the fields
 * and either shows an error bubble or starts the lookup behind a progress dialog. onNetDataDone or
 * onNetError then dismisses that dialog and opens the found-item popup or the not-found popup.
 */
package com.cyterix.ikea.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.ListProduct;
import com.cyterix.ikea.entities.Message;
import com.cyterix.ikea.entities.ProductSKU;
import com.cyterix.ikea.logic.GoogleAnalyticsIkea;
import com.cyterix.ikea.logic.MessagesLogic;
import com.cyterix.ikea.logic.ProductLogic;
import com.cyterix.ikea.ui.activities.BaseIkeaActivity;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.ui.popups.AddItemPopUp;
import com.cyterix.ikea.ui.popups.FindArticleNumberPopup;
import com.cyterix.ikea.ui.popups.FoundItPopup;
import com.cyterix.ikea.ui.views.IkeaDialog;
import com.cyterix.ikea.ui.views.JActionBar;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.UiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class KeypadFragment extends BaseCyterixFragment {

    /**
     * Screen name resource that getScreenNameRes returns.
     */
    public static int SCREEN_NAME_RES = R.string.manual_barcode;
    private EditText mFirstNumber;
    private EditText mSecondNumber;
    private EditText mThirdNumber;
    private TextView where_do_i_find_artical;
    private TextView more_ways_to_add_button;
    private View view;
    TextView loadItem;
    TextView scanBarcodeText;
    LinearLayout scanBarcode;
    TextView snapItemsPictureText;
    LinearLayout snapItemsPicture;
    TextView findItInTheCatalogText;
    LinearLayout findItInTheCatalog;
    //Dialogs
    private Dialog addGiftDialog;
    private Dialog snapDialog;
    private Dialog hmmDialog;

    public AnimationDrawable _barcodeLoaderAnimation;
    /**
     * Number from the last lookup that passed the length check; both the found and the not-found
     * analytics labels append it.
     */
    private String currentBarcode;

    private ImageLoader imageLoader;
    private RelativeLayout details_box;
    /**
     * Last product returned by a successful lookup.
     */
    private ProductSKU productSKU;

    private ImageLoader mImageLoader;
    private Context mContext;
    /**
     * Expected length of the joined fields: 3 + 3 + 2 = 8.
     */
    private int BARCODE_LENGHT = 8;
    final int duration = 2000;
    
    @Override
    public void closeBubble()
    {
        UiUtils.closeErrorBubble();
    }

    @Override
    public int getScreenNameRes() {
        return SCREEN_NAME_RES;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container nothing is inflated and null is returned, so none of the view
        // fields below get assigned.
        if (container == null) {
            return null;
        }
        view = inflater.inflate(R.layout.keypad_fragment, container, false);
        mFirstNumber = (EditText) view.findViewById(R.id.first_number);
        mSecondNumber = (EditText) view.findViewById(R.id.second_number);
        mThirdNumber = (EditText) view.findViewById(R.id.third_number);
        loadItem = (TextView)view.findViewById(R.id.load_item_button);
        more_ways_to_add_button = (TextView) view.findViewById(R.id.more_ways_to_add_button);
        where_do_i_find_artical = (TextView) view.findViewById(R.id.where_find_article);
        TextView title_instruction_of_keypad = (TextView) view.findViewById(R.id.title_instruction_of_keypad);
        
        //---underlines the "where_do_i_find_artical"
        UiUtils.setUnderLine(where_do_i_find_artical);
        
        // getActivity() is cast to IkeaMainActivity here and in the handlers below, so the
        // fragment must be hosted by that activity.
        mFirstNumber.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        mSecondNumber.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        mThirdNumber.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        loadItem.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        where_do_i_find_artical.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        TextView keypad_title = (TextView) view.findViewById(R.id.keypad_title);
        keypad_title.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA_BOLD));
        TextView dot_one = (TextView) view.findViewById(R.id.dot_one);
        dot_one.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        TextView dot_two = (TextView) view.findViewById(R.id.dot_two);
        dot_two.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        details_box= (RelativeLayout) view.findViewById(R.id.details_box);
        UiUtils.setPressStateBackground(loadItem, loadItem, UiUtils.PressStateColor.orange);
        more_ways_to_add_button.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        title_instruction_of_keypad.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        // Kept for the click listeners and popups, which run after onCreateView has returned.
        mContext = getActivity();
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a shared singleton: init and the slow-network setting run only if no
        // earlier caller has initialised it.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
            imageLoader.handleSlowNetwork(true);
        }


        more_ways_to_add_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the "more ways to add" popup in its keypad variant.
                new AddItemPopUp().openAddItemPopUp(mContext,AddItemPopUp.AddItemPopUpOptions.KEYPAD_OPTION,null);
            }
        });

        where_do_i_find_artical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new FindArticleNumberPopup().showPopup(mContext, snapDialog);
            }
        });
        
        mImageLoader = ImageLoader.getInstance();
        if (!mImageLoader.isInited()) {
            mImageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
            mImageLoader.handleSlowNetwork(true);
        }
        /**
         * item loader button click listener
         */
        loadItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is logged before validation, so attempts with an invalid number are
                // counted too.
                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_enter_item_number), getString(R.string.action_button_click), getString(R.string.label_load_item));
                //---hides the keypad---//
                try{
                    // Any failure while hiding the soft keyboard is swallowed so that validation
                    // still runs.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mFirstNumber.getWindowToken(), 0);
                }
                catch(Exception e){
                    //do nothing
                }
                
                // For example, "123" + "456" + "78" gives "12345678", whose length of 8 passes the
                // check.
                String barcode = mFirstNumber.getText().toString() + mSecondNumber.getText().toString() + mThirdNumber.getText().toString();
                if (barcode.length() != BARCODE_LENGHT) {
                    String notValidMessage;
                    try {
                        // If the messages map has no "H11" entry, msg is null and reading
                        // MessageContent throws; the catch then falls back to the bundled string
                        // resource.
                        Message msg = MessagesLogic.getInstance().getMessages().get("H11");
                        notValidMessage = msg.MessageContent;
                    } catch (Exception e) {
                        notValidMessage = getResources().getString(R.string.item_code_is_not_valid);
                    }
                    // Only the first field with the wrong length gets the bubble. For example,
                    // "12", "456", "78" joins to 7 characters and marks the first field.
                    if (mFirstNumber.getText().toString().length() != 3) {
                        UiUtils.showErrorBubble(mContext, mFirstNumber, -35, notValidMessage, 24, null);
                    }
                    else if(mSecondNumber.getText().toString().length() != 3){
                        UiUtils.showErrorBubble(mContext, mSecondNumber, -35, notValidMessage, 24, null);
                    }
                    else if(mThirdNumber.getText().toString().length() != 2){
                        UiUtils.showErrorBubble(mContext, mThirdNumber, -35, notValidMessage, 24, null);
                    }
                    return;
                }

                // Stored before the request so the reply handlers can add it to their analytics
                // labels.
                currentBarcode = barcode;
             /* show loader */
                ((IkeaMainActivity) getActivity()).showProgressDialog();
                // The answer comes back through _handler; the progress dialog shown above is
                // dismissed in onNetDataDone, onNetError or showConnectionError.
                ProductLogic.getInstance().getProductsByArticleNumber(_handler, barcode,2,"");
            }
        });
        //---simulates a tap on the first field
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mFirstNumber.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN, 0, 0, 0));
                mFirstNumber.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 300);
        // Wires the auto-advance and back-delete behaviour between the three fields.
        addTextListener();
        UiUtils.setPressStateBackground(loadItem, loadItem, UiUtils.PressStateColor.orange);
        try{
            ((IkeaMainActivity) getActivity()).getIkeaActionBar().setActionBarVisible(true);
            ((IkeaMainActivity) getActivity()).getIkeaActionBar().setActionBarStyle(JActionBar.JActionBarType.MENU_WITH_TITLE);
            ((IkeaMainActivity) getActivity()).getIkeaActionBar().setTitle("");
        }
        catch (Exception e){
            //do nothing
        }
        return view;
    }

    @Override
    public void onResume() {
        // Every time the screen is resumed, all three fields are cleared, so a returning user
        // starts from an empty number.
        mFirstNumber.setText("");
        mSecondNumber.setText("");
        mThirdNumber.setText("");
        super.onResume();
    }

    @Override
    public void onStart() {
        // Focus starts in the first field each time the fragment starts.
        mFirstNumber.requestFocus();
        super.onStart();
    }

    /**
     * Chains the three fields. Filling the first or second field moves focus forward. Delete in an
     * empty second or third field moves focus back and removes the last character of the previous
     * field.
     */
    private void addTextListener()
    {
        mFirstNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Focus moves only when the length reaches exactly 3; typing the third digit of
                // "123" jumps to the second field.
                if(charSequence.length()==3){
                    mSecondNumber.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mSecondNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // The third field has no watcher, so nothing happens when it fills.
                if(charSequence.length()==3){
                    mThirdNumber.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        mSecondNumber.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Delete in an already empty field is handled; deleting
                // inside a non-empty field keeps the default behaviour.
                if (keyCode == KeyEvent.KEYCODE_DEL && mSecondNumber.getText().length() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mFirstNumber.requestFocus();
                    try {
                        // For example, "123" becomes "12" with the cursor at its end. If the first
                        // field is also empty, substring(0, -1) throws and the catch leaves it
                        // empty.
                        mFirstNumber.setText(mFirstNumber.getText().toString().substring(0, (mFirstNumber.getText().length() - 1)));
                        mFirstNumber.setSelection(mFirstNumber.getText().length());
                    } catch (Exception e) {
                        //---do nothing---//
                    }
                    // Returning true consumes the key so the default Delete handling does not run
                    // as well.
                    return true;
                }
                return false;
            }
        });

        // Same back-delete rule as above, stepping from the third field into the second.
        mThirdNumber.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && mThirdNumber.getText().length() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mSecondNumber.requestFocus();
                    try {
                        mSecondNumber.setText(mSecondNumber.getText().toString().substring(0, (mSecondNumber.getText().length() - 1)));
                        mSecondNumber.setSelection(mSecondNumber.getText().length());
                    } catch (Exception e) {
                        //---do nothing---//
                    }
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void showConnectionError() {
        // The activity may already be gone when this runs, so the progress dialog is dismissed
        // only while attached.
        if (getActivity() != null) {
            ((IkeaMainActivity) getActivity()).dismissProgressDialog();
        }
        super.showConnectionError();
    }

    @Override
    public void onNetDataDone(Object netData, int opCode) {
        // The progress dialog is dismissed first, whatever the operation code.
        if (getActivity() != null) {
            ((IkeaMainActivity) getActivity()).dismissProgressDialog();
        }

        switch (opCode) {
            case Defines.OP_GET_PRODUCT_BY_ARTICLE_NUMBER:
                // The answer can come after the screen was left; nothing is shown then.
                if (getActivity() == null)
                    break;
                // An empty reply is treated as "not found" and opens the not-found popup.
                if (netData == null) {
                    openHmmmmDialog();
                    break;
                }
                // Failures while logging the found event are ignored so the popup still opens.
                try{
                    GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_enter_item_number), getString(R.string.action_automatic), getString(R.string.label_barcode_founded) + " " + currentBarcode);
                }
                catch (Exception e){
                    //do nothing
                }

                final ProductSKU product = (ProductSKU) netData;
                if (product != null) {
                    productSKU = product;
                    // Shows the found product; the listeners below clear the fields, open product
                    // details, and log back-button, details-box and close clicks.
                    new FoundItPopup().showPopup(getActivity(), Defines.cameFrom.KEYPAD.getId(), this, product, null,  snapDialog,
                            details_box,new FoundItPopup.FoundPopupListener() {
                        @Override
                        public void onAddItem() {
                            // After the item is added, the fields are cleared and focus returns to
                            // the start, ready for the next number.
                            mFirstNumber.setText("");
                            mThirdNumber.setText("");
                            mSecondNumber.setText("");
                            mFirstNumber.requestFocus();
                        }

                        @Override
                        public void onInfoClick(ProductSKU productSKU) {
                            ((BaseIkeaActivity) getActivity()).openManageItemProduct(productSKU, Defines.cameFrom.KEYPAD.getId());
                        }

                        @Override
                        public boolean onKeyClick(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                            // Only the release of Back is logged. Returning false leaves the
                            // dialog's normal back handling in place.
                            if (keyCode==KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_found_it_popup), getString(R.string.action_button_click), getString(R.string.label_device_back));
                            }
                            return false;
                        }

                        @Override
                        public void onDetailsBoxClick(ListProduct lp) {
                            GoogleAnalyticsIkea.getInstance().sendEvent(mContext.getString(R.string.category_added_gift_botttom_bar), mContext.getString(R.string.action_button_click), mContext.getString(R.string.label_go_to_information));
                            ((BaseIkeaActivity) mContext).openManageItemListProduct(lp);
                        }
                    },new IkeaDialog.onClickDialogButton() {

                        @Override
                        public void onClick(View v) {
                            GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_found_it_popup), getString(R.string.action_button_click), getString(R.string.label_close));
                        }
                    });
                } else {
                    openHmmmmDialog();
                }
                break;
            default:
        }
        // The base class is always notified, whichever branch ran.
        super.onNetDataDone(netData, opCode);
    }

    /**
     * Opens the not-found popup and logs the failed number. It does nothing if the fragment is no
     * longer attached.
     */
    private void openHmmmmDialog() {
        // The answer can come after the screen was left; nothing is shown then.
        if (getActivity() == null)
            return;
        //---create "Hmm..." popup---//
        GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_enter_item_number), getString(R.string.action_automatic), getString(R.string.label_barcode_not_founded) + " "+currentBarcode);
        
        // Opens the AddItemPopUp in its HMMM_OPTION variant.
        new AddItemPopUp().openAddItemPopUp(getContext(), AddItemPopUp.AddItemPopUpOptions.HMMM_OPTION, null);
    }
    
    @Override
    public void onNetError(int errorCode, Object errorData, int opCode) {
        // No connection goes to showConnectionError, which dismisses the progress dialog itself;
        // this branch does not call super.onNetError.
        if (errorCode == Defines.NO_INTERNET) {
            showConnectionError();
        } else {
            if (getActivity() != null) {
                ((IkeaMainActivity) getActivity()).dismissProgressDialog();
            }
            switch (opCode) {
                // Any other error during the article lookup is shown to the user as "not found".
                case Defines.OP_GET_PRODUCT_BY_ARTICLE_NUMBER:
                    openHmmmmDialog();
                    break;
                default:
            }
            // Base error handling runs only for errors other than NO_INTERNET.
            super.onNetError(errorCode, errorData, opCode);
        }
    }

    @Override
    public void closeDialogs() {
        // Dismisses each dialog field that is set; any of them may still be null.
        if (snapDialog != null) {
            snapDialog.dismiss();
        }
        if (addGiftDialog != null) {
            addGiftDialog.dismiss();
        }
        if (hmmDialog != null) {
            hmmDialog.dismiss();
        }
    }


    /**
     * Left empty: fonts are applied directly in onCreateView.
     */
    @Override
    protected void setFonts(View rootView) {

    }

    @Override
    protected void setSharing() {

    }

    /**
     * Left empty: the action bar is set up at the end of onCreateView.
     */
    @Override
    protected void setActionBarTitle() {

    }

    @Override
    protected void setActionBarRightButton() {

    }
}
