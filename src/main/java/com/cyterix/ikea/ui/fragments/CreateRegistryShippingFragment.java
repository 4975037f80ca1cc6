/*
 * Collects the shipping choice for a new registry list and submits it, then finishes setup by
 * uploading an optional cover image and opening the dashboard. The fragment reads a partly filled
 * CreateNewList and an optional Bitmap from its arguments, and pre-fills an address form from the
 * stored user. When the switch is on, the form is validated and used as the shipping address. When
 * it is off, the stored user address is used. Network results come back through onNetDataDone and
 * onNetError, keyed by operation id: list creation first, then the image upload when there is a
 * bitmap, and ZIP lookups from the country/state helper.
 */
package com.cyterix.ikea.ui.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.CountryState;
import com.cyterix.ikea.entities.CreateNewList;
import com.cyterix.ikea.entities.List;
import com.cyterix.ikea.entities.UploadImageB;
import com.cyterix.ikea.entities.User;
import com.cyterix.ikea.entities.UserAddress;
import com.cyterix.ikea.entities.UserImage;
import com.cyterix.ikea.logic.ListLogic;
import com.cyterix.ikea.logic.LogicManager;
import com.cyterix.ikea.logic.ProductLogic;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.network.UiHandler;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.ui.popups.PopupsGeneral;
import com.cyterix.ikea.utils.BitmapHelper;
import com.cyterix.ikea.utils.BitmapUtil;
import com.cyterix.ikea.utils.CountryStateManager;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.IkeaPreferences;
import com.cyterix.ikea.utils.UiUtils;

import java.io.ByteArrayOutputStream;

public class CreateRegistryShippingFragment extends BaseCyterixFragment {

    public static final String TAG = "CreateRegistryShippingFragment";

    /**
     * Argument key for the serialized CreateNewList built by the earlier step. Unlike IMAGE_BITMAP
     * it is not final.
     */
    public static String CREATE_NEW_LIST_PARAM = "createNewListParam";
    public static final String IMAGE_BITMAP = "imageBitmap";

    private View mView;

    private TextView step_2_text_view;
    private TextView create_registry_text_view;
    private TextView enter_information_text_view;

    private TextView allow_guests_text_view;
    private Switch allow_guests_switch;
    private LinearLayout address_linear_layout;
    private EditText address_line_1_edit_text;
    private EditText address_line_2_edit_text;
    private EditText zip_code_edit_text;
    private EditText country_edit_text;
    private TextView city_text_view;

    private LinearLayout user_details_linear_layout;
    private LinearLayout date_of_birth_linear_layout;

    private TextView next_text_view;
    private TextView back_text_view;
    /**
     * Optional cover image passed in the arguments. When it is non-null, a successful list
     * creation is followed by an upload before the dashboard opens.
     */
    private Bitmap imageBitmap;
    /**
     * Guards the Next handler. It is set on entry and cleared at the end of the same click.
     */
    private boolean isPressNext;
    private ProgressBar mProgressBar;
    private CountryStateManager countryStateManager;
    /**
     * Handler registered with LogicManager in initFields and used for the image upload. The
     * list-creation request goes through the inherited _handler instead.
     */
    private UiHandler _phandler;
    /**
     * Request object from the previous step. createNewList() fills in its shipping fields, so it
     * must be present in the arguments before Finish is pressed.
     */
    private CreateNewList createNewList;
    /**
     * True only when the arguments carry the flag. It decides whether the step label stays
     * visible.
     */
    private boolean isFromCreateAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_create_registry_shipping, container, false);

        initUI();

        return mView;
    }

    /**
     * Order matters: views must be bound before fonts are set, and arguments must be read before
     * populateUI checks isFromCreateAccount. Listeners are attached last, after the fields are
     * pre-filled.
     */
    private void initUI() {
        initFields();
        initFont();
        getMyArg();
        populateUI();
        initOnClick();
    }

    private void initFields() {
        step_2_text_view = (TextView) mView.findViewById(R.id.step_2_text_view);
        create_registry_text_view = (TextView) mView.findViewById(R.id.create_registry_text_view);
        enter_information_text_view = (TextView) mView.findViewById(R.id.enter_information_text_view);
        allow_guests_text_view = (TextView) mView.findViewById(R.id.allow_guests_text_view);

        allow_guests_switch = (Switch) mView.findViewById(R.id.allow_guests_switch);
        address_linear_layout = (LinearLayout) mView.findViewById(R.id.address_linear_layout);
        user_details_linear_layout = (LinearLayout) mView.findViewById(R.id.user_details_linear_layout);
        address_line_1_edit_text = (EditText) mView.findViewById(R.id.address_line_1_edit_text);
        address_line_2_edit_text = (EditText) mView.findViewById(R.id.address_line_2_edit_text);
        zip_code_edit_text = (EditText) mView.findViewById(R.id.zip_code_edit_text);
        country_edit_text = (EditText) mView.findViewById(R.id.country_edit_text);
        city_text_view = (TextView) mView.findViewById(R.id.city_text_view);
        date_of_birth_linear_layout = (LinearLayout) mView.findViewById(R.id.date_of_birth_linear_layout);

        back_text_view = (TextView) mView.findViewById(R.id.back_text_view);
        next_text_view = (TextView) mView.findViewById(R.id.next_text_view);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.city_tv_loader);

        countryStateManager = new CountryStateManager();

        // Registers this fragment's handler with the shared LogicManager so results for requests
        // sent with it reach onNetDataDone/onNetError.
        _phandler = new UiHandler(this);
        LogicManager.getInstance().registerHandler(_phandler);
    }

    private void initFont() {
        // Each cast assumes the host activity is the app's main activity type, which supplies the
        // cached typefaces.
        step_2_text_view.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA_BOLD));
        create_registry_text_view.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        enter_information_text_view.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        allow_guests_text_view.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));

        address_line_1_edit_text.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        address_line_2_edit_text.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        zip_code_edit_text.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        country_edit_text.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        city_text_view.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));


        back_text_view.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        next_text_view.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
    }

    private void getMyArg() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            createNewList = (CreateNewList) bundle.getSerializable(CREATE_NEW_LIST_PARAM);
            // getBoolean returns false when the key is absent, so a missing flag hides the step
            // label.
            isFromCreateAccount = bundle.getBoolean("isFromCreateAccount");
            imageBitmap = bundle.getParcelable(IMAGE_BITMAP);
        }

    }

    private void populateUI() {

        // The shared layout is trimmed for this step: Next is relabelled as finish, and the
        // date-of-birth and user-detail sections are hidden.
        next_text_view.setText(R.string.finish);
        date_of_birth_linear_layout.setVisibility(View.GONE);
        user_details_linear_layout.setVisibility(View.GONE);

        // INVISIBLE rather than GONE, so the label keeps its space and the header layout does not
        // shift.
        if(!isFromCreateAccount)
            step_2_text_view.setVisibility(View.INVISIBLE);

        // Pre-fills the form only when a user with an address exists. Otherwise the fields stay
        // empty.
        User user = UserLogic.getInstance().getUser();
        if (user != null && user.UserAddress != null) {
            UserAddress userAddress = user.UserAddress;
            address_line_1_edit_text.setText(userAddress.AddressLine1);
            address_line_2_edit_text.setText(userAddress.AddressLine2);
            zip_code_edit_text.setText(userAddress.Zip);
            country_edit_text.setText(userAddress.CountryISO3);
        }

        // Hands the ZIP, city, country and loader views to the country/state helper. validate()
        // later reads its getStateCountryValid() result to accept or reject the ZIP.
        countryStateManager.setCountryState(getContext()
                , zip_code_edit_text, city_text_view, "Please enter a correct ZIP code",country_edit_text, mProgressBar, true);

    }

    private void initOnClick() {

        // Expands the address block when the switch turns on and collapses it when it turns off.
        // No other state is changed here.
        allow_guests_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    UiUtils.expand(address_linear_layout, null);
                } else {
                    UiUtils.collapse(address_linear_layout, null);
                }
            }
        });

        back_text_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        next_text_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isPressNext) {
                    isPressNext = true;
                    boolean valid = true;
                    // With the switch off the form is not used, so no validation runs and the
                    // stored user address is sent instead.
                    if (allow_guests_switch.isChecked()) {
                        valid = validate();
                    }

                    if (valid) {
                        createNewList();
                    }

                    isPressNext = false;
                }
            }
        });

        country_edit_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PopupsGeneral.openCountryPopup(country_edit_text, getActivity()
                        , new PopupsGeneral.OpenCountryPopupListener() {
                            @Override
                            public void onItemCheck(MenuItem item) {

                                country_edit_text.setText(item.getTitle());
                            }
                        });
            }
        });

    }

    /**
     * Checks the fields in order and stops at the first failure, showing one error bubble at a
     * time. For example, an address line of "   " trims to empty, so the line-1 error is shown and
     * the ZIP state is never consulted.
     */
    private boolean validate() {
        boolean validateStatus = false;

        if (TextUtils.isEmpty(address_line_1_edit_text.getText().toString().trim())) {
            UiUtils.showError(getActivity(), address_line_1_edit_text, R.string.error_address_line_1_not_valid);
        } else {
            if (!countryStateManager.getStateCountryValid()) {
                UiUtils.showError(getActivity(), zip_code_edit_text, R.string.error_zip_code_not_valid);
            } else {
                validateStatus = true;
            }
        }

        return validateStatus;
    }

    private void showError(final EditText editText, final View underLineView, int errorMassageRes) {
        underLineView.setBackgroundColor(getResources().getColor(R.color.error));
        UiUtils.showErrorBubble(getActivity(), editText, 8, getString(errorMassageRes), 24, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(editText.getText().toString())) {

                    UiUtils.closeErrorBubble();
                    editText.requestFocus();
                    underLineView.setBackgroundColor(getResources().getColor(R.color.gray_919191));
                }
            }
        }, new UiUtils.BubbleListener() {
            @Override
            public void onDismissBubble() {
                underLineView.setBackgroundColor(getResources().getColor(R.color.gray_919191));
            }
        });
    }

    /**
     * Completes the request and sends it. UseFamilyAddressForShipping mirrors the switch, and
     * ShippingAddress comes either from the four form fields or from the logged-in user.
     */
    private void createNewList() {
        createNewList.UseFamilyAddressForShipping = allow_guests_switch.isChecked();

        if (allow_guests_switch.isChecked()) {
            createNewList.ShippingAddress = new UserAddress(address_line_1_edit_text.getText().toString()
                    , address_line_2_edit_text.getText().toString()
                    , country_edit_text.getText().toString()
                    , zip_code_edit_text.getText().toString());
        } else {
            // Requires a logged-in user. The user's own UserAddress object is attached, and it may
            // be null if the user has none.
            createNewList.ShippingAddress = UserLogic.getInstance().getUser().UserAddress;
        }

        ((IkeaMainActivity) getActivity()).showProgressDialog();
        // The progress dialog shown above is dismissed in onNetDataDone or onNetError when the
        // OP_CREATE_USER_LIST result arrives.
        ListLogic.getInstance().createNewList(_handler, createNewList);
    }


    /**
     * Encodes the cover bitmap as PNG bytes and sends them through _phandler. The result returns
     * as OP_UPLOAD_IMAGE.
     */
    private void uploadImage(Bitmap bitmap) {
        UploadImageB imageUpload = new UploadImageB();
        ByteArrayOutputStream bitmapToUploadOutputStream;


        // Images of 2,000,000 bytes or more are shrunk first, passing 640 * 1024 = 655,360 to
        // reduceImage. A 1,500,000-byte bitmap skips the reduction.
        int MAX_UPLOAD_IMG_SIZE = 2000000;//bytes == 2Mb
        int _reduceTo = 640;
        if (BitmapHelper.sizeOf(bitmap) >= MAX_UPLOAD_IMG_SIZE) {
            bitmap = BitmapUtil.reduceImage(bitmap, _reduceTo * 1024);
        }

        bitmapToUploadOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 is ignored by Bitmap.compress.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, bitmapToUploadOutputStream);

        imageUpload.imageBytes = bitmapToUploadOutputStream.toByteArray();
        UserLogic.getInstance().uploadBImage(_phandler, imageUpload);
    }

    @Override
    public void onNetDataDone(Object data, int operationId) {

        // Every result first closes the progress dialog. Any exception while doing so is swallowed
        // so the result is still handled.
        if (getActivity() != null) {
            try {
                ((IkeaMainActivity) getActivity()).dismissProgressDialog();
            } catch (Exception e) {
            }
        }

        switch (operationId) {
            case Defines.OP_CREATE_USER_LIST:
                List list = (List) data;
                // A null result leaves the user on this screen with nothing saved.
                if (null == list) {
                    break;
                }

                // The new list becomes the user's current list and is appended to Lists. The user
                // is then persisted and the list id is saved in preferences.
                UserLogic.getInstance().getUser().List = list;
                UserLogic.getInstance().getUser().Lists.add(list);
                UserLogic.getInstance().saveUser(UserLogic.getInstance().getUser());

                IkeaPreferences.savePreference(Defines.LIST_ID, list.ListId, getActivity());
                // Starts both category downloads on the inherited handler before leaving the
                // screen.
                ProductLogic.getInstance().getInspirationCategoriesFromServer(_handler);
                ProductLogic.getInstance().getCategoriesFromServer(_handler);

                // Without a cover image the flow ends here. Otherwise a new progress dialog covers
                // the upload and the dashboard opens from the OP_UPLOAD_IMAGE case.
                if(imageBitmap == null) {
                    openDashBoard();
                } else {
                    ((IkeaMainActivity)getActivity()).showProgressDialog();
                    uploadImage(imageBitmap);
                }

                break;

            case Defines.OP_UPLOAD_IMAGE:
                UserImage coverUserImage = (UserImage) data;

                // Stores the returned path as the current list's cover in the in-memory user.
                UserLogic.getInstance().getUser().List.CoverImage = coverUserImage.pathFileName;

                openDashBoard();

                break;

            case Defines.OP_GET_COUNTRY_STATE:
                CountryState countryState = (CountryState) data;
                if (countryState != null) {
                    // Builds "City, State" or just "City". For example, City "Springfield" with
                    // State "IL" gives "Springfield, IL", and an empty State gives "Springfield".
                    String state = TextUtils.isEmpty(countryState.State) ? "" : ", " + countryState.State;

                    city_text_view.setText(countryState.City + state);
                    city_text_view.setVisibility(View.VISIBLE);

                } else
                    UiUtils.showErrorBubble(getActivity(), zip_code_edit_text, 5
                            , "Please enter a correct ZIP code", 24, null);

                break;
        }
    }

    /**
     * Switches the host activity to the dashboard and refreshes its side menu so the new list is
     * reflected.
     */
    private void openDashBoard() {

        ((IkeaMainActivity) getActivity()).openDashBoard();
        ((IkeaMainActivity) getActivity()).refreshLeftMenu();
    }

    @Override
    public void showConnectionError() {
        super.showConnectionError();

        ((IkeaMainActivity) getActivity()).dismissProgressDialog();
    }

    /**
     * Runs for every failed operation: closes the dialog, clears and hides the city label, and
     * shows the ZIP error bubble. Exceptions in these steps are swallowed so the per-operation
     * handling below still runs.
     */
    @Override
    public void onNetError(int errorType, Object data, int operationId) {

        try {
            ((IkeaMainActivity) getActivity()).dismissProgressDialog();

            city_text_view.setText("");
            city_text_view.setVisibility(View.GONE);

            UiUtils.showErrorBubble(getActivity(), zip_code_edit_text, 5
                    , "Please enter a correct ZIP code", 24, null);
        } catch (Exception e) {
        }


        switch (operationId) {

            // The list already exists when an upload fails, so pressing OK still continues to the
            // dashboard. Cancel leaves the user on this screen.
            case Defines.OP_UPLOAD_IMAGE:
                UiUtils.showErrorDialogH(getActivity(), "H200", new UiUtils.DialogListener() {
                    @Override
                    public void onPressOK() {
                        openDashBoard();
                    }

                    @Override
                    public void onPressCancel() {
                    }
                });

                break;
        }
    }

    @Override
    protected void setActionBarRightButton() {

    }

    @Override
    protected void setSharing() {

    }

    @Override
    protected void setActionBarTitle() {

    }


    @Override
    protected void setFonts(View view) {

    }

    @Override
    public int getScreenNameRes() {
        // Returns 0, which means this screen supplies no screen-name resource.
        return 0;
    }

    @Override
    public void closeBubble() {
        // Lets the base fragment dismiss any error bubble this screen opened.
        UiUtils.closeErrorBubble();
    }

    @Override
    public void closeDialogs() {

    }
}
