/*
 * Runs the first step of account creation: it collects email, names, address, country, ZIP code,
 * mobile number and birth date and hands them to the second step as a UserCreate. initUI runs four
 * steps in a fixed order: it finds the views, applies fonts and the terms link, binds the ZIP
 * field to CountryStateManager and prefills a known email, then wires the click handlers. Next
 * moves on only when validate passes, and Back defers to the activity's own back handling.
 */
package com.cyterix.ikea.ui.fragments;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.Message;
import com.cyterix.ikea.entities.UserAddress;
import com.cyterix.ikea.entities.UserCreate;
import com.cyterix.ikea.logic.MessagesLogic;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.ui.activities.BaseIkeaActivity;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.ui.popups.PopupsGeneral;
import com.cyterix.ikea.utils.CountryStateManager;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.TimeUtils;
import com.cyterix.ikea.utils.UiUtils;
import com.cyterix.ikea.utils.Utils;

import java.util.Calendar;

public class CreateAccountFirstFragment extends BaseCyterixFragment {

    private String TAG = CreateAccountFirstFragment.class.getSimpleName();
    private View mView;
    private TextView step_1_text_view;
    private TextView create_account_text_view;
    private TextView please_fill_out;
    private TextView back_text_view;
    private TextView next_text_view;
    private TextView agree_tos;

    private EditText email_edit_text;
    private EditText first_name_edit_text;
    private EditText last_name_edit_text;
    private EditText address_line_1_edit_text;
    private EditText address_line_2_edit_text;
    private EditText zip_code_edit_text;
    private EditText country_edit_text;
    private EditText date_of_birth_edit_text;
    private EditText mobile_edit_text;
    private TextView city_text_view;
    private ProgressBar mProgressBar;

    /**
     * Created in initFields and bound to the ZIP, city and country fields and the loader in
     * populateUI. Its getStateCountryValid result decides the ZIP check in validate.
     */
    private CountryStateManager countryStateManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_create_account_first, container, false);
        initUI();
        return mView;
    }

    private void initUI() {
        // initFields must come first, because the later steps use its views and populateUI uses
        // the countryStateManager it creates.
        initFields();
        initFont();
        populateUI();
        initOnClick();
    }

    private void initFields() {
        step_1_text_view = (TextView) mView.findViewById(R.id.step_1_text_view);
        create_account_text_view = (TextView) mView.findViewById(R.id.create_account_text_view);
        please_fill_out = (TextView) mView.findViewById(R.id.please_fill_out);
        email_edit_text = (EditText) mView.findViewById(R.id.email_edit_text);
        first_name_edit_text = (EditText) mView.findViewById(R.id.first_name_edit_text);
        last_name_edit_text = (EditText) mView.findViewById(R.id.last_name_edit_text);
        address_line_1_edit_text = (EditText) mView.findViewById(R.id.address_line_1_edit_text);
        address_line_2_edit_text = (EditText) mView.findViewById(R.id.address_line_2_edit_text);
        zip_code_edit_text = (EditText) mView.findViewById(R.id.zip_code_edit_text);
        country_edit_text = (EditText) mView.findViewById(R.id.country_edit_text);
        date_of_birth_edit_text = (EditText) mView.findViewById(R.id.date_of_birth_edit_text);
        mobile_edit_text = (EditText) mView.findViewById(R.id.mobile_edit_text);
        city_text_view = (TextView) mView.findViewById(R.id.city_text_view);
        back_text_view = (TextView) mView.findViewById(R.id.back_text_view);
        next_text_view = (TextView) mView.findViewById(R.id.next_text_view);
        agree_tos = (TextView) mView.findViewById(R.id.join_create_agree_tos);
        mProgressBar = (ProgressBar)mView.findViewById(R.id.city_tv_loader);
        countryStateManager = new CountryStateManager();

    }

    private void initFont() {
        step_1_text_view.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA_BOLD));
        create_account_text_view.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        // Replaces the title's layout text with a styled version built by UiUtils, so it must run
        // after the view already holds its text from the layout.
        create_account_text_view.setText(UiUtils.setRSymbolAtTheTopOfText(getActivity(), create_account_text_view.getText().toString(), "F", 12));
        please_fill_out.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        email_edit_text.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        first_name_edit_text.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        last_name_edit_text.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        address_line_1_edit_text.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        address_line_2_edit_text.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        mobile_edit_text.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        zip_code_edit_text.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        country_edit_text.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        city_text_view.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        date_of_birth_edit_text.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        back_text_view.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        next_text_view.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        agree_tos.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        // The string resource is parsed as HTML, so markup in it shows as styled text.
        agree_tos.setText(Html.fromHtml(getString(R.string.join_create_agree_tos)));
        agree_tos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy policy page in a browser. Failures such as no app to handle
                // the intent are printed and ignored, so the tap does nothing.
                try {
                    startActivity(new Intent()
                            .setAction(Intent.ACTION_VIEW)
                            .setData(Uri.parse("http://www.ikea.com/ms/en_US/privacy_policy/privacy_policy.html"))
                            .addCategory(Intent.CATEGORY_BROWSABLE)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void populateUI() {
        // Binds ZIP entry to the city and country fields and the loader. The error text passed
        // here is a fixed literal rather than a string resource.
        countryStateManager.setCountryState(getActivity(), zip_code_edit_text, city_text_view, "Please enter a correct ZIP code", country_edit_text, mProgressBar, false);

        String email = UserLogic.getInstance().getEmail();
        // The field is prefilled only when UserLogic already holds a non-empty email; otherwise it
        // keeps the layout's content.
        if (!TextUtils.isEmpty(email))
            email_edit_text.setText(email);
    }

    private void initOnClick() {

        country_edit_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupsGeneral.openCountryPopup(country_edit_text, getActivity(), new PopupsGeneral.OpenCountryPopupListener() {
                    @Override
                    public void onItemCheck(MenuItem item) {
                        // The country field shows the title of the menu item that was picked.
                        country_edit_text.setText(item.getTitle());
                    }
                });
            }
        });


        date_of_birth_edit_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePickerDialog();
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
                if (validate())
                    openCreateAccountSecond();
            }
        });
        UiUtils.setPressStateBackground(next_text_view, next_text_view, UiUtils.PressStateColor.orange);
        UiUtils.setPressStateBackground(back_text_view, back_text_view, UiUtils.PressStateColor.gray);

    }

    private boolean validate() {
        boolean res = true;
        if (!Utils.isValidEmail(email_edit_text.getText().toString())) {
            UiUtils.showError(getActivity(), email_edit_text, R.string.error_email_not_valid);
            res = false;
        } else if (TextUtils.isEmpty(first_name_edit_text.getText().toString().trim())) {
            UiUtils.showError(getActivity(), first_name_edit_text, R.string.error_first_name_not_valid);
            res = false;
        } else if (TextUtils.isEmpty(last_name_edit_text.getText().toString().trim())) {
            UiUtils.showError(getActivity(), last_name_edit_text, R.string.error_last_name_not_valid);
            res = false;
        } else if (TextUtils.isEmpty(address_line_1_edit_text.getText().toString().trim())) {
            UiUtils.showError(getActivity(), address_line_1_edit_text, R.string.error_address_line_1_not_valid);
            res = false;
        } else if (!Utils.validateMobileNumber(mobile_edit_text.getText().toString().trim())) {
            // Unlike the other errors, this message text comes from the map held by MessagesLogic
            // rather than from a string resource.
            Message message = MessagesLogic.getInstance().getMessages().get("H127");

            UiUtils.showError(getActivity(), mobile_edit_text, message.MessageContent);

            res = false;
        } else if (!countryStateManager.getStateCountryValid()) {
            UiUtils.showError(getActivity(), zip_code_edit_text, R.string.error_zip_code_not_valid);
            res = false;
        } else if (TextUtils.isEmpty(date_of_birth_edit_text.getText().toString().trim())) {
            UiUtils.showError(getActivity(), date_of_birth_edit_text, R.string.error_date_of_birth_not_valid);
            res = false;
        }

        return res;
    }

    private void openDatePickerDialog() {

        // The dialog opens at today's date, while setMaxDate below caps the pick at the limit from
        // TimeUtils.getDateBefore18Years.
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        long date = TimeUtils.getDateBefore18Years();

        DatePickerDialog dpd = new DatePickerDialog(getActivity(), R.style.date_picker_dialog, new
                DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                final Calendar selectedDate = Calendar.getInstance();
                // The month is zero-based, as DatePicker hands it over. Calendar.set leaves the
                // current time of day, so the millis are not at midnight.
                selectedDate.set(year, monthOfYear, dayOfMonth);
                // The displayed text is later passed on unchanged as the birth date, so the format
                // the second step receives is the display format from TimeUtils.
                date_of_birth_edit_text.setText(TimeUtils.getDateToDisplay(selectedDate.getTimeInMillis()));
            }
        }, mYear, mMonth, mDay);

        dpd.getDatePicker().setMaxDate(date);

        dpd.show();
    }

    private void openCreateAccountSecond() {

        UserAddress userAddress = new UserAddress(address_line_1_edit_text.getText().toString(), address_line_2_edit_text.getText().toString(), country_edit_text.getText().toString(), zip_code_edit_text.getText().toString());
        UserCreate userCreate = new UserCreate(email_edit_text.getText().toString(), first_name_edit_text.getText().toString(), last_name_edit_text.getText().toString(), date_of_birth_edit_text.getText().toString(), userAddress, mobile_edit_text.getText().toString().trim());
        ((BaseIkeaActivity) getActivity()).openCreateAccountSecondScreen(userCreate);
    }

    @Override
    public int getScreenNameRes() {
        return 0;
    }

    @Override
    public void closeBubble() {
        // Closes the error bubble opened by UiUtils.showError during validate.
        UiUtils.closeErrorBubble();
    }

    @Override
    public void closeDialogs() {

    }

    @Override
    protected void setActionBarRightButton() {

    }

    @Override
    protected void setActionBarTitle() {

    }

    @Override
    protected void setFonts(View root) {

    }

    @Override
    protected void setSharing() {

    }
}
