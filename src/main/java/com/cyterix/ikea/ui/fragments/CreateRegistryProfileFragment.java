/*
 * Collects the details of a new registry list: the event date, an optional co-registrant name, two
 * notification switches and an optional cover image. It then submits them through ListLogic.
 * Requests made with _handler report back to onNetDataDone or onNetError, keyed by operation. A
 * successful create stores the list on the current user and saves its id. It then requests
 * category data and either opens the dashboard or first uploads the chosen cover image. The cover
 * bitmap arrives from outside through setCoverImage and is held in imageBitmap until the list
 * exists. Setup must bind the views before fonts, arguments, population and click handlers use
 * them.
 */
package com.cyterix.ikea.ui.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.CoRegisterCreate;
import com.cyterix.ikea.entities.CreateNewList;
import com.cyterix.ikea.entities.List;
import com.cyterix.ikea.entities.UploadImageB;
import com.cyterix.ikea.entities.UserImage;
import com.cyterix.ikea.logic.ListLogic;
import com.cyterix.ikea.logic.ProductLogic;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.ui.popups.PopupsGeneral;
import com.cyterix.ikea.utils.BitmapHelper;
import com.cyterix.ikea.utils.BitmapUtil;
import com.cyterix.ikea.utils.CircularImageView;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.IkeaPreferences;
import com.cyterix.ikea.utils.UiUtils;

import java.io.ByteArrayOutputStream;

public class CreateRegistryProfileFragment extends BaseCyterixFragment {

    private View mView;
    private TextView step_2_text_view, create_registry_text_view, tell_us_text_view, set_date_edit_text, add_co_register_text_view, notifications_text_view;
    private ImageView notifications_arrow_image_view, co_register_arrow_image_view;
    private Switch purchased_switch, unavailable_switch;
    private TextView purchased_text_view, unavailable_text_view, back_text_view, next_text_view;
    /**
     * Track whether each collapsible section is expanded; every arrow or label press flips its
     * flag after starting the animation, and openCoNameLayout also flips the co-registrant flag.
     */
    private boolean isNotificationOpen = false, isCoRegisterOpen = false;
    private LinearLayout notifications_linear_layout, co_register_linear_layout, cover_image_linear_layout;
    private EditText co_reg_first_name_edit_text, co_reg_last_name_edit_text;
    private Defines.EventType eventType;
    /**
     * Bundle key under which the caller passes the Defines.EventType that drives the heading text
     * and the ListType sent to the server.
     */
    public static String EVENT_TYPE ="eventType";
    private String TAG = "CreateRegistryProfileFragment";
    private ScrollView scroll_view;
    private CircularImageView cover_image_view;
    private TextView event_image_uploading_text_view, upload_photo_text_view, update_photo_text_view;
    /**
     * Cover image chosen before submission; it is shown at once but only uploaded after the list
     * has been created.
     */
    private Bitmap imageBitmap;
    /**
     * The two switch values are copied here on submit so populateUI can restore them;
     * isFromCreateAccount decides whether the step label is shown.
     */
    private boolean isPurchased, isUnavailable, isFromCreateAccount;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_create_registry_profile, container, false);

        // Order matters: initFields binds the views the later steps touch, and getMyArg must set
        // eventType before populateUI switches on it.
        initUI();
        return mView;
    }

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
        scroll_view = (ScrollView) mView.findViewById(R.id.scroll_view);
        tell_us_text_view = (TextView) mView.findViewById(R.id.tell_us_text_view);
        cover_image_linear_layout = (LinearLayout) mView.findViewById(R.id.cover_image_linear_layout);
        cover_image_view = (CircularImageView) mView.findViewById(R.id.cover_image_view);
        event_image_uploading_text_view = (TextView) mView.findViewById(R.id.event_image_uploading_text_view);
        upload_photo_text_view = (TextView) mView.findViewById(R.id.upload_photo_text_view);
        set_date_edit_text = (TextView) mView.findViewById(R.id.set_date_edit_text);
        add_co_register_text_view = (TextView) mView.findViewById(R.id.add_co_register_text_view);
        co_register_arrow_image_view = (ImageView) mView.findViewById(R.id.co_register_arrow_image_view);
        co_register_linear_layout = (LinearLayout) mView.findViewById(R.id.co_register_linear_layout);
        co_reg_first_name_edit_text = (EditText) mView.findViewById(R.id.co_reg_first_name_edit_text);
        co_reg_last_name_edit_text = (EditText) mView.findViewById(R.id.co_reg_last_name_edit_text);
        notifications_text_view = (TextView) mView.findViewById(R.id.notifications_text_view);
        update_photo_text_view = (TextView) mView.findViewById(R.id.update_photo_text_view);
        notifications_arrow_image_view = (ImageView) mView.findViewById(R.id.notifications_arrow_image_view);
        notifications_linear_layout = (LinearLayout) mView.findViewById(R.id.notifications_linear_layout);
        purchased_switch = (Switch) mView.findViewById(R.id.purchased_switch);
        purchased_text_view = (TextView) mView.findViewById(R.id.purchased_text_view);
        unavailable_switch = (Switch) mView.findViewById(R.id.unavailable_switch);
        unavailable_text_view = (TextView) mView.findViewById(R.id.unavailable_text_view);
        back_text_view = (TextView) mView.findViewById(R.id.back_text_view);
        next_text_view = (TextView) mView.findViewById(R.id.next_text_view);
        // The forward button reads as finish here because pressing it submits the list instead of
        // opening another step.
        next_text_view.setText(R.string.finish);
    }

    private void initFont() {
        step_2_text_view.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA_BOLD));
        create_registry_text_view.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        tell_us_text_view.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        upload_photo_text_view.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA_BOLD));
        set_date_edit_text.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        add_co_register_text_view.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        co_reg_first_name_edit_text.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        co_reg_last_name_edit_text.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        notifications_text_view.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        purchased_text_view.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        unavailable_text_view.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        back_text_view.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        next_text_view.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));

    }

    //get data from last screen.
    private void getMyArg() {
        Bundle bundle = getArguments();
        if (bundle != null) {
           // Bundle.getBoolean returns false for a missing key, so the step label stays hidden
           // unless the caller sets the flag.
           eventType =(Defines.EventType)bundle.getSerializable(EVENT_TYPE);
            isFromCreateAccount = bundle.getBoolean("isFromCreateAccount");

        }
    }


    //set the data onto the fields.
    private void populateUI() {
        UiUtils.setUnderLine(add_co_register_text_view);
        UiUtils.setUnderLine(notifications_text_view);
        int eventNameRes=0;
        // Maps the event type to a string resource that is lowercased and inserted into the
        // tell-us sentence; for WEDDING the create_registry_wedding text fills the placeholder of
        // tell_us_about_your_upcoming_event.
        switch (eventType)
        {
            case WEDDING:
                eventNameRes =R.string.create_registry_wedding;
                break;
            case NEW_BABY:
                eventNameRes =R.string.create_registry_new_baby;
                break;
            case HOUSE_WARMING:
                eventNameRes =R.string.new_home;
                break;
            case EVENT:
                eventNameRes =R.string.other_special_event;
                break;
        }

        tell_us_text_view.setText(getString(R.string.tell_us_about_your_upcoming_event,getString(eventNameRes).toLowerCase()));

        if(!isFromCreateAccount)
        {
            // INVISIBLE keeps the label's space in the layout, so the rest of the screen does not
            // shift.
            step_2_text_view.setVisibility(View.INVISIBLE);
        }
        // On a first creation both fields are false; after a submit they hold the last switch
        // values, restoring them if the view is rebuilt.
        purchased_switch.setChecked(isPurchased);
        unavailable_switch.setChecked(isUnavailable);
        // Restores a previously chosen cover image and reveals the update-photo label, matching
        // what setCoverImage does.
        if(imageBitmap != null)
        {
            cover_image_view.setImageBitmap(imageBitmap);
            update_photo_text_view.setVisibility(View.VISIBLE);
        }

    }


    //logic for click on screen.
    private void initOnClick() {
        set_date_edit_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked date string is written straight into the field; nextStep only checks
                // that it is not empty and sends the text unchanged as EventDate.
                PopupsGeneral.openDatePickerDialog(getActivity(), new PopupsGeneral.openDatePickerDialogListener() {
                    @Override
                    public void onDatePick(String date) {
                        set_date_edit_text.setText(date);
                    }
                });
            }
        });

        // The arrow and the label both call the same toggle so either can open or close the
        // co-registrant section.
        co_register_arrow_image_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCoRegisterPress();
            }
        });

        add_co_register_text_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCoRegisterPress();
            }
        });

        // Likewise the notifications arrow and label share one toggle.
        notifications_arrow_image_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNotificationPress();
            }
        });

        notifications_text_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNotificationPress();
            }
        });

        back_text_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is handed to the activity, which decides where to go.
                getActivity().onBackPressed();
            }
        });

        next_text_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep();
            }
        });

        // Tapping the cover area asks the activity to show its image chooser; the chosen bitmap
        // comes back through setCoverImage.
        cover_image_linear_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IkeaMainActivity) getActivity()).ShowImageChooserDialog(getString(R.string.select_image_from));
            }
        });

        // Gives the two footer buttons pressed-state backgrounds, orange for forward and gray for
        // back.
        UiUtils.setPressStateBackground(next_text_view, next_text_view, UiUtils.PressStateColor.orange);
        UiUtils.setPressStateBackground(back_text_view, back_text_view, UiUtils.PressStateColor.gray);
    }

    /**
     * Collapsing scrolls to the bottom only after the animation ends, because the content height
     * is still shrinking. Expanding scrolls at once and focuses the first-name field when the
     * animation finishes.
     */
    private void onCoRegisterPress() {
        if (isCoRegisterOpen) {
            UiUtils.collapse(co_register_linear_layout, new UiUtils.AnimationListener() {
                @Override
                public void onFinishAnimation() {
                    scrollDown();
                }
            });
            co_register_arrow_image_view.setImageResource(R.drawable.btn_openarrow);
        }
        else
        {
            UiUtils.expand(co_register_linear_layout, new UiUtils.AnimationListener() {
                @Override
                public void onFinishAnimation() {
                    co_reg_first_name_edit_text.requestFocus();
                }
            });
            co_register_arrow_image_view.setImageResource(R.drawable.btn_collapsearrow);
            scrollDown();
        }
        isCoRegisterOpen = !isCoRegisterOpen;
    }

    /**
     * Collapse needs no callback here; expansion scrolls down once finished so the newly shown
     * switches come into view.
     */
    private void onNotificationPress() {
        if (isNotificationOpen) {
            UiUtils.collapse(notifications_linear_layout, null);
            notifications_arrow_image_view.setImageResource(R.drawable.btn_openarrow);
        }
        else
        {
            UiUtils.expand(notifications_linear_layout, new UiUtils.AnimationListener() {
                @Override
                public void onFinishAnimation() {
                    scrollDown();
                }
            });
            notifications_arrow_image_view.setImageResource(R.drawable.btn_collapsearrow);
        }
        isNotificationOpen = !isNotificationOpen;
    }

    private void scrollDown() {
        // Posting defers fullScroll until queued layout work on the UI thread has run, so
        // FOCUS_DOWN scrolls to the bottom of the updated content.
        scroll_view.post(new Runnable() {
                    @Override
                    public void run() {
                        scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
    }

    //go to the next step.
    private void nextStep() {
        // Checks run in order: the date is required first, then the co-registrant name must be
        // both filled or both empty. For example, first "Ann" with an empty last name flags the
        // last-name field. Two empty fields pass and are sent as empty strings.
        if(TextUtils.isEmpty(set_date_edit_text.getText().toString()))
        {
            UiUtils.showError(getActivity(),set_date_edit_text, R.string.event_date_is_required);
        }
        else if(!co_reg_first_name_edit_text.getText().toString().isEmpty() && co_reg_last_name_edit_text.getText().toString().isEmpty())
        {
            postDelayErrorCoRegName(co_reg_last_name_edit_text);
        }
        else if(!co_reg_last_name_edit_text.getText().toString().isEmpty() && co_reg_first_name_edit_text.getText().toString().isEmpty())
        {
            postDelayErrorCoRegName(co_reg_first_name_edit_text);
        }
        else
        {
            // Stored so populateUI can put the switches back if the view is recreated.
            isPurchased = purchased_switch.isChecked();
            isUnavailable = unavailable_switch.isChecked();

            CreateNewList createNewList = new CreateNewList();
            // The server list type comes from the event type passed in the arguments.
            createNewList.ListType = eventType.getId();
            createNewList.EventDate = set_date_edit_text.getText().toString();
            CoRegisterCreate coRegisterCreate = new CoRegisterCreate();
            coRegisterCreate.FirstName = co_reg_first_name_edit_text.getText().toString();
            coRegisterCreate.LastName = co_reg_last_name_edit_text.getText().toString();
            createNewList.CoRegister = coRegisterCreate;
            createNewList.NotifyOnPurchase =  purchased_switch.isChecked();
            createNewList.NotifyOnOutOfStock = unavailable_switch.isChecked();
            // No shipping address is collected on this screen.
            createNewList.ShippingAddress = null;

            ((IkeaMainActivity) getActivity()).showProgressDialog();
            // The request is asynchronous; the progress dialog stays up until onNetDataDone or
            // onNetError receives the OP_CREATE_USER_LIST result.
            ListLogic.getInstance().createNewList(_handler, createNewList);
        }
    }

    @Override
    public void closeBubble() {
        // Closes whatever error bubble UiUtils is currently showing, such as the co-registrant
        // name error.
        UiUtils.closeErrorBubble();
    }

    @Override
    public void closeDialogs() {

    }

    @Override
    protected void setActionBarTitle() {

    }

    @Override
    protected void setActionBarRightButton() {

    }

    @Override
    public void onNetDataDone(Object data, int operationKey) {

        // The dismissal is guarded and any exception is ignored so a detached fragment cannot stop
        // result handling.
        if (getActivity() != null) {
            try { ((IkeaMainActivity) getActivity()).dismissProgressDialog(); }
            catch (Exception ignored) {}
        }
        switch (operationKey) {
            // new list created
            case Defines.OP_CREATE_USER_LIST:
                // A null list ends handling here: the progress dialog is already gone and the
                // screen stays put.
                List list = (List) data;
                if(list != null) {
                    // The new list becomes the user's current list and is appended to their lists
                    // before the user is saved and its id stored in preferences.
                    UserLogic.getInstance().getUser().List = list;
                    UserLogic.getInstance().getUser().Lists.add(list);
                    UserLogic.getInstance().saveUser(UserLogic.getInstance().getUser());
                    IkeaPreferences.savePreference(Defines.LIST_ID, list.ListId, getActivity());

                    // Both category requests report to this fragment through _handler under their
                    // own keys, which match no case below.
                    ProductLogic.getInstance().getInspirationCategoriesFromServer(_handler);
                    ProductLogic.getInstance().getCategoriesFromServer(_handler);

                    // Without a cover image the dashboard opens now; otherwise a progress dialog
                    // covers the upload and the OP_UPLOAD_IMAGE case opens the dashboard
                    // afterwards.
                    if(imageBitmap == null) {
                        openDashBoard();
                    }
                    else {
                        if (getActivity() != null)
                            ((IkeaMainActivity) getActivity()).showProgressDialog();
                        uploadImage(imageBitmap);
                    }
                }

                break;
            // cover image uploaded
            case Defines.OP_UPLOAD_IMAGE:
                UserImage userImage = (UserImage) data;
                // Writes the uploaded file path onto the current list, which the create case set
                // just before the upload started.
                UserLogic.getInstance().getUser().List.CoverImage = userImage.pathFileName;

                openDashBoard();
                break;
        }
    }


    @Override
    public void onNetError(int err, Object msg, int operationKey) {
        // Any failure dismisses the progress dialog. Only an upload failure gets a dialog, and
        // pressing OK still opens the dashboard because the list itself was already created. A
        // failed create shows nothing more and leaves the form in place.
        try { ((IkeaMainActivity) getActivity()).dismissProgressDialog(); }
        catch (Exception ignored) {}

        switch (operationKey) {
            // cover image upload failed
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

            default:
                break;

        }
    }

    //upload an image to the server.
    private void uploadImage(Bitmap image) {

        // Builds the upload body from the bitmap's encoded bytes; the result returns under
        // OP_UPLOAD_IMAGE.
        UploadImageB uploadProfileImage = new UploadImageB();
        Bitmap bitmapToUpload = image;

        // The bitmap is reduced only when BitmapHelper.sizeOf reports 2000000 or more; a reported
        // 1999999 uploads the original unchanged.
        if (BitmapHelper.sizeOf(image) >= 2000000) {

            bitmapToUpload = BitmapUtil.reduceImage(image, 655360);
        }
        ByteArrayOutputStream bitmapToUploadOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument of 0 for this format.
        bitmapToUpload.compress(Bitmap.CompressFormat.PNG, 0, bitmapToUploadOutputStream);
        uploadProfileImage.imageBytes = bitmapToUploadOutputStream.toByteArray();

        UserLogic.getInstance().uploadBImage(_handler, uploadProfileImage);
    }

    private void openDashBoard() {
        // If the fragment has lost its activity, getActivity returns null and the resulting
        // exception is swallowed, so navigation and the menu refresh are both skipped.
        try {
            ((IkeaMainActivity) getActivity()).openDashBoard();
            ((IkeaMainActivity) getActivity()).refreshLeftMenu();
        }
        catch (Exception e){

        }
    }

    private void postDelayErrorCoRegName(final EditText co_reg_edit_text)
    {
        // Opens the co-registrant section first, then waits 100 ms before anchoring the error
        // bubble to the field, giving the expand animation time to start.
        openCoNameLayout();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showErrorBubleCoRegName(co_reg_edit_text);
            }
        },100);
    }

    //show an error message for a field.
    private void showErrorBubleCoRegName(final EditText co_reg_edit_text){

        // Both name fields get the error border whichever one is empty, since the rule concerns
        // the pair.
        co_reg_last_name_edit_text.setBackground(getResources().getDrawable(R.drawable.edit_text_bottom_border_error));
        co_reg_first_name_edit_text.setBackground(getResources().getDrawable(R.drawable.edit_text_bottom_border_error));
        // Tapping the bubble clears it, focuses the field and resets both borders, but only while
        // the flagged field is still empty. Dismissing the bubble by any route also resets the
        // borders.
        UiUtils.showErrorBubble(getActivity(), co_reg_edit_text, 90, getString(R.string.co_name_error_msg), 48, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(co_reg_edit_text.getText().toString())) {
                    UiUtils.closeErrorBubble();
                    co_reg_edit_text.requestFocus();
                    co_reg_last_name_edit_text.setBackground(getResources().getDrawable(R.drawable.edit_text_bottom_border));
                    co_reg_first_name_edit_text.setBackground(getResources().getDrawable(R.drawable.edit_text_bottom_border));
                }
            }
        }, new UiUtils.BubbleListener() {
            @Override
            public void onDismissBubble() {
                co_reg_last_name_edit_text.setBackground(getResources().getDrawable(R.drawable.edit_text_bottom_border));
                co_reg_first_name_edit_text.setBackground(getResources().getDrawable(R.drawable.edit_text_bottom_border));
            }
        });
    }

    private void openCoNameLayout() {
        // Visibility rather than the flag decides, so an already open section is left alone;
        // flipping the flag keeps the next arrow press collapsing instead of expanding again.
        if(co_register_linear_layout.getVisibility() == View.GONE) {
            UiUtils.expand(co_register_linear_layout, null);
            co_register_arrow_image_view.setImageResource(R.drawable.btn_collapsearrow);
            isCoRegisterOpen = !isCoRegisterOpen;
        }
    }

    //set a selected image from the user to the view.
    public void setCoverImage(Bitmap bitmap)
    {
        // Keeps the bitmap for upload after the list is created and for populateUI to restore;
        // nothing is sent until nextStep succeeds.
        update_photo_text_view.setVisibility(View.VISIBLE);
        cover_image_view.setImageBitmap(bitmap);
        imageBitmap = bitmap;
    }

    @Override
    protected void setSharing() {

    }

    @Override
    protected void setFonts(View v) {

    }

    @Override
    public int getScreenNameRes() {
        // Returns 0 instead of a string resource id for the screen name.
        return 0;
    }
}
