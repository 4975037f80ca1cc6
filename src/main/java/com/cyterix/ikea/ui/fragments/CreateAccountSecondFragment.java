/*
 * Second step of account creation: it collects a password and three opt-in switches, then submits
 * the registration. The fragment receives a partly filled UserCreate in its arguments. When Next
 * passes validation, it adds the password and the opt-in flags and hands the object to the
 * UserLogic singleton. The password is also stored in UserLogic before the request, so initUI can
 * refill the field when the view is built again, and it is cleared once registration succeeds. On
 * success the returned User is saved and the event-type screen opens; on a registration error the
 * server's message is shown in a dialog.
 */
package com.cyterix.ikea.ui.fragments;

import REST.RESTResponse;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.foound.widget.CustomTypefaceSpan;
import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.User;
import com.cyterix.ikea.entities.UserCreate;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.UiUtils;

public class CreateAccountSecondFragment extends BaseCyterixFragment {
    /**
     * Log tag built from the class's simple name. It is used when dismissing the progress dialog
     * throws.
     */
    private String TAG = CreateAccountSecondFragment.class.getSimpleName();

    /**
     * Argument key under which the caller must put the serializable UserCreate.
     * executeRegisterUser writes into that object, so it has to be present before Next is tapped.
     */
    public static String USER_CREATE_PARAM = "UserCreate";

    private View mView;

    private TextView step_1_text_view;
    private TextView create_account_text_view;
    private TextView please_fill_out, email_text_view, catalog_text_view, sms_text_view;
    private TextView password_for_registry_text_view, back_text_view, next_text_view;

    private EditText password_edit_text;

    private Switch email_switch, catalog_switch, sms_switch;

    private ImageView eye_image_view;

    private View password_under_line_view;
    /**
     * Registration payload carried over from the first step. executeRegisterUser fills in the
     * password and opt-ins here, then sends it.
     */
    private UserCreate userCreate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_create_account_second, container, false);
        initUI();
        return mView;
    }

    private void initUI() {
        // The order matters: views must be looked up before fonts, the arguments, listeners or the
        // stored password can be applied to them.
        initFields();
        initFont();
        getUserCreateArg();
        initOnClick();
        // Restores any password still kept in UserLogic, for example when the view is rebuilt
        // after a registration attempt that has not yet succeeded.
        password_edit_text.setText(UserLogic.getInstance().getPassword());
    }

    private void initFields() {
        step_1_text_view = (TextView) mView.findViewById(R.id.step_1_text_view);
        create_account_text_view = (TextView) mView.findViewById(R.id.create_account_text_view);
        // Replaces the title with a styled version that UiUtils builds from the title's own
        // current text.
        create_account_text_view.setText(UiUtils.setRSymbolAtTheTopOfText(getActivity(), create_account_text_view.getText().toString(), "F", 12));

        please_fill_out = (TextView) mView.findViewById(R.id.please_fill_out);
        email_switch = (Switch) mView.findViewById(R.id.email_switch);
        email_text_view = (TextView) mView.findViewById(R.id.email_text_view);
        catalog_switch = (Switch) mView.findViewById(R.id.catalog_switch);
        catalog_text_view = (TextView) mView.findViewById(R.id.catalog_text_view);
        sms_switch = (Switch) mView.findViewById(R.id.sms_switch);
        sms_text_view = (TextView) mView.findViewById(R.id.sms_text_view);
        password_for_registry_text_view = (TextView) mView.findViewById(R.id.password_for_registry_text_view);
        password_edit_text = (EditText) mView.findViewById(R.id.password_edit_text);
        eye_image_view = (ImageView) mView.findViewById(R.id.eye_image_view);
        password_under_line_view = mView.findViewById(R.id.password_under_line_view);
        back_text_view = (TextView) mView.findViewById(R.id.back_text_view);
        next_text_view = (TextView) mView.findViewById(R.id.next_text_view);
    }

    private void initFont() {
        IkeaMainActivity activity = (IkeaMainActivity) getActivity();
        set2font(email_text_view, activity);
        set2font(catalog_text_view, activity);
        set2font(sms_text_view, activity);
        step_1_text_view.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA_BOLD));
        create_account_text_view.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        please_fill_out.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        password_for_registry_text_view.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        // The label's text is rebuilt from the text it already holds, after its typeface is set.
        password_for_registry_text_view.setText(UiUtils.setRSymbolAtTheTopOfText(getActivity(), password_for_registry_text_view.getText().toString(), "FAMILY", 10));

        password_edit_text.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));

        back_text_view.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        next_text_view.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
    }

    // Title line (up to the first line break) in the bold font, the rest in the regular one
    public static void set2font(TextView textView, IkeaMainActivity activity){
        String txt = textView.getText().toString();
        // Example: "Email\nOffers" gives title 5, so characters 0..5 get the bold span and 5..12
        // the regular one.
        int title = txt.indexOf("\n");
                        SpannableString s = new SpannableString(txt);
                        s.setSpan(new CustomTypefaceSpan("", activity.getFont(Defines.VERDANA_BOLD)), 0, title, 0);
                        s.setSpan(new CustomTypefaceSpan("",  activity.getFont(Defines.VERDANA)), title, txt.length(), 0);
                            // When the text contains a ®, the run from the first ® up to the first
                            // space gets a text size of 30 and is raised as superscript. Text
                            // without a ® keeps only the two font spans.
                            if (txt.contains("®")){
                                s.setSpan(new TextAppearanceSpan(null, 0, 30, null, null), txt.indexOf("®"), txt.indexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                s.setSpan(new SuperscriptSpan(), txt.indexOf("®"), txt.indexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        textView.setText(s);
    }

    private void getUserCreateArg() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing arguments bundle leaves userCreate null.
            userCreate = (UserCreate) bundle.getSerializable(USER_CREATE_PARAM);
        }
    }

    private void initOnClick() {
        eye_image_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.changePasswordHidden(eye_image_view, password_edit_text);
            }
        });
        back_text_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        next_text_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration runs only when validate passes. Otherwise an error bubble appears
                // and nothing is sent.
                if (validate()){
                    executeRegisterUser();
                }
            }
        });
        UiUtils.setPressStateBackground(next_text_view, next_text_view, UiUtils.PressStateColor.orange);
        UiUtils.setPressStateBackground(back_text_view, back_text_view, UiUtils.PressStateColor.gray);
    }

    /**
     * Only the password length is checked, and 6 to 12 characters inclusive pass. An empty field
     * gives the empty-password message. Any other out-of-range length, such as 5 or 13, gives the
     * not-valid message.
     */
    private boolean validate() {
        boolean isGood = true;
        String password = password_edit_text.getText().toString();
        if ((password.length() < 6) || (password.length() > 12)){
            isGood = false;
            showError(password_edit_text, password_under_line_view, (password.length() == 0) ? R.string.error_password_empty : R.string.error_password_not_valid);
        }
        return isGood;
    }

    private void showError(final EditText editText, final View underLineView, int errorMassageRes) {
        // The underline takes the error colour. It returns to gray when the bubble is dismissed,
        // or when the bubble is tapped while the field is empty.
        underLineView.setBackgroundColor(getResources().getColor(R.color.error));
        UiUtils.showErrorBubble(getActivity(), editText, 8, getString(errorMassageRes), 24, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the bubble closes it, refocuses the field and resets the underline only
                // when the field is still empty. With text present, the tap does nothing.
                if (TextUtils.isEmpty(editText.getText().toString())){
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

    private void executeRegisterUser(){
        ((IkeaMainActivity)getActivity()).showProgressDialog();
        // The progress dialog shown above is dismissed in onNetDataDone, onNetError or
        // showConnectionError.
        String password = password_edit_text.getText().toString();
        // The login type and the password are stored before the request goes out. onNetDataDone
        // clears the password again on success.
        UserLogic.getInstance().saveLoginType(User.UserType.regular.getId());
        UserLogic.getInstance().setPassword(password);
        // Copies the three switch states into the payload received from the first step.
        userCreate.OptinEmail = email_switch.isChecked();
        userCreate.OptinCatalog = catalog_switch.isChecked();
        userCreate.OptinMobile = sms_switch.isChecked();
        userCreate.Password = password;
        // The successful result of this call is handled in onNetDataDone under
        // Defines.OP_REGISTER_USER.
        UserLogic.getInstance().registerUser(_handler, userCreate);
    }

    @Override
    protected void setActionBarTitle() {
    }

    @Override
    protected void setActionBarRightButton() {
    }

    @Override
    protected void setFonts(View view) {
    }

    @Override
    public void closeBubble() {
        // Closes any error bubble opened by showError.
        UiUtils.closeErrorBubble();
    }

    @Override
    public int getScreenNameRes(){
        return 0;
    }

    @Override
    public void onNetDataDone(Object result,int operationKey) {
        // Any exception from the cast or the dismissal is only logged, so the switch below still
        // runs.
        try {
            ((IkeaMainActivity)getActivity()).dismissProgressDialog();
        }catch (Exception ex){
            Log.e(TAG,ex.toString());
        }
        switch (operationKey) {
            case Defines.OP_REGISTER_USER:
                // On success the stored password is cleared and the returned User is saved. The
                // event-type screen then opens with its from-create-account flag set to true.
                UserLogic.getInstance().setPassword("");
                UserLogic.getInstance().saveUser((User)result);
                ((IkeaMainActivity) getActivity()).openCreateRegistryEventType(true);
                break;
        }
    }

    @Override
    protected void setSharing() {
    }

    @Override
    public void showConnectionError() {
        // A connection failure also ends the progress dialog started in executeRegisterUser.
        super.showConnectionError();
        ((IkeaMainActivity)getActivity()).dismissProgressDialog();
    }

    @Override
    public void onNetError(int statusCode,Object errRes,int operationKey) {
        try {
            ((IkeaMainActivity)getActivity()).dismissProgressDialog();
        }catch (Exception ex){
            Log.e(TAG,ex.toString());
        }
        // Only Defines.ERROR_IKEA_FAMILY_REGISTER is handled: its RESTResponse message is shown in
        // a dialog with a single OK button. Other status codes, or a null response, show nothing
        // here.
        switch (statusCode) {
            case Defines.ERROR_IKEA_FAMILY_REGISTER:
                RESTResponse response = (RESTResponse)errRes;
                if (response != null){
                    UiUtils.showSimpleDialog(getActivity(), "", response.getErrMessage(), getString(R.string.ok), "", false, null);
                }
                break;
        }
    }

    @Override
    public void closeDialogs() {
    }
}
