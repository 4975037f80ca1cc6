/*
 * Runs sign-in from a form. onClick stores the trimmed e-mail in UserLogic, then does one of three
 * things: it checks and sends an e-mail/password login, it starts a Facebook login whose token is
 * then sent, or it asks IkeaMainActivity to open another screen. Before either login request is
 * sent, the login type is saved and the progress dialog is shown. onNetDataDone and onNetError
 * handle the replies under OP_LOGIN_USER or OP_LOGIN_FB_USER, and each of them dismisses that
 * dialog. Every callback returns early once the fragment has no activity.
 */
package com.cyterix.ikea.ui.fragments;

import REST.RESTResponse;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.User;
import com.cyterix.ikea.logic.FaceBook;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.LoginUtil;
import com.cyterix.ikea.utils.UiUtils;
import com.cyterix.ikea.utils.Utils;
import com.facebook.model.GraphUser;

/**
 * The sign-in screen: e-mail and password, Facebook sign-in, and the ways to create an account or
 * to get a new password. A successful sign-in goes on through IkeaMainActivity.onSignedIn.
 */
public class LoginFragment extends BaseCyterixFragment implements View.OnClickListener {

    /**
     * Fields because onClick reads both, and onNetDataDone clears the password after a successful
     * sign-in.
     */
    private EditText emailEditText;
    private EditText passwordEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fragment, container, false);
        // Fonts and screen changes come from IkeaMainActivity, so hosting this fragment in any
        // other activity fails with ClassCastException here.
        IkeaMainActivity activity = (IkeaMainActivity) getActivity();

        emailEditText = (EditText) view.findViewById(R.id.login_email_edit_text);
        passwordEditText = (EditText) view.findViewById(R.id.login_password_edit_text);
        TextView title = (TextView) view.findViewById(R.id.login_title_text_view);
        TextView signIn = (TextView) view.findViewById(R.id.login_sign_in_button);
        TextView facebook = (TextView) view.findViewById(R.id.login_facebook_button);
        TextView forgotPassword = (TextView) view.findViewById(R.id.login_forgot_password_button);
        TextView createAccount = (TextView) view.findViewById(R.id.login_create_account_button);

        // Only the title is bold; every field and button gets the regular font.
        title.setTypeface(activity.getFont(Defines.VERDANA_BOLD));
        emailEditText.setTypeface(activity.getFont(Defines.VERDANA));
        passwordEditText.setTypeface(activity.getFont(Defines.VERDANA));
        signIn.setTypeface(activity.getFont(Defines.VERDANA));
        facebook.setTypeface(activity.getFont(Defines.VERDANA));
        forgotPassword.setTypeface(activity.getFont(Defines.VERDANA));
        createAccount.setTypeface(activity.getFont(Defines.VERDANA));

        signIn.setOnClickListener(this);
        facebook.setOnClickListener(this);
        forgotPassword.setOnClickListener(this);
        createAccount.setOnClickListener(this);
        // touched and target are the same view, so each of these buttons changes its own colour
        // while pressed.
        UiUtils.setPressStateBackground(signIn, signIn, UiUtils.PressStateColor.orange);
        UiUtils.setPressStateBackground(createAccount, createAccount, UiUtils.PressStateColor.gray);
        UiUtils.setUnderLine(forgotPassword);

        LoginUtil.initLoginTextLayout(activity, (LinearLayout) view.findViewById(R.id.login_text_linear_layout));

        // Prefilled with the last e-mail typed here or on the forgot-password screen.
        if (!TextUtils.isEmpty(UserLogic.getInstance().getEmail())) {
            emailEditText.setText(UserLogic.getInstance().getEmail());
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing but signing in is offered until a user is signed in.
        ((IkeaMainActivity) getActivity()).lockMenus();
        ((IkeaMainActivity) getActivity()).getIkeaActionBar().setActionBarVisible(false);
    }

    @Override
    public void onClick(View view) {
        // Closes any error bubble left from an earlier attempt before any button acts.
        UiUtils.closeErrorBubble();
        String email = emailEditText.getText().toString().trim();
        // Saved whichever button is pressed, even when empty. This is what refills the field in
        // the next onCreateView, and an empty value leaves the field blank.
        UserLogic.getInstance().setEmail(email);
        switch (view.getId()) {
            case R.id.login_sign_in_button:
                // The password is not trimmed, unlike the e-mail. A password of spaces only passes
                // the empty check and is sent as typed.
                signIn(email, passwordEditText.getText().toString());
                break;
            case R.id.login_facebook_button:
                signInWithFacebook();
                break;
            case R.id.login_forgot_password_button:
                ((IkeaMainActivity) getActivity()).openForgotPasswordScreen();
                break;
            case R.id.login_create_account_button:
                ((IkeaMainActivity) getActivity()).openCreateAccountFirstScreen();
                break;
        }
    }

    /**
     * Checks the fields in order (e-mail given, e-mail well formed, password given); the first
     * failure shows at its field and nothing is sent.
     */
    private void signIn(String email, String password) {
        hideKeyboard();
        if (TextUtils.isEmpty(email)) {
            UiUtils.showError(getActivity(), emailEditText, R.string.please_enter_your_email);
        } else if (!Utils.isValidEmail(email)) {
            UiUtils.showError(getActivity(), emailEditText, R.string.system_message_this_cant_be_a_correct_email);
        } else if (TextUtils.isEmpty(password)) {
            UiUtils.showError(getActivity(), passwordEditText, R.string.error_password_empty);
        } else {
            ((IkeaMainActivity) getActivity()).showProgressDialog();
            // Saved before the request, so the type is recorded even when the login then fails.
            UserLogic.getInstance().saveLoginType(User.UserType.regular.getId());
            UserLogic.getInstance().loginUser(getActivity(), _handler, email, password,
                    User.UserType.regular.getId());
        }
    }

    private void signInWithFacebook() {
        FaceBook.getInstance(getActivity()).onClickFacebbokLogin(new FaceBook.onFinishedFacebookLoginListener() {
            @Override
            public void onLoginSucceed(GraphUser user, String accessToken) {
                // The Facebook login can finish after the fragment has left its activity; then no
                // token is saved and nothing is sent.
                if (getActivity() == null) {
                    return;
                }
                // Every later request signs with the kept token (BaseReq).
                UserLogic.getInstance().saveFBToken(accessToken);
                UserLogic.getInstance().saveLoginType(User.UserType.facebook.getId());
                ((IkeaMainActivity) getActivity()).showProgressDialog();
                // Second step: the Facebook token goes to the app's server. onNetDataDone treats
                // OP_LOGIN_FB_USER the same as an e-mail login.
                UserLogic.getInstance().loginFacebook(getActivity(), _handler, accessToken);
            }

            @Override
            public void onLoginError(Exception facebookError) {
                // No progress dialog is shown yet at this stage, so only the message is needed.
                if (getActivity() != null) {
                    showMessage(getString(R.string.facebook_login_failed));
                }
            }
        });
    }

    private void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus is null when no view has focus, and the exception that follows is
            // caught, so the keyboard is simply left as it is.
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            // nothing has the focus
        }
    }

    private void showMessage(String message) {
        // With an empty title and cancel text and no listener, this is a dialog with a single OK
        // button and no title; closing it has no further effect.
        UiUtils.showSimpleDialog(getActivity(), "", message, getString(R.string.ok), "", false, null);
    }

    @Override
    public void onNetDataDone(Object data, int operationKey) {
        // A reply that arrives after the fragment has left its activity is dropped, because the
        // activity casts below would fail.
        if (getActivity() == null) {
            return;
        }
        // Replies for any other operation key are ignored.
        switch (operationKey) {
            case Defines.OP_LOGIN_USER:
            case Defines.OP_LOGIN_FB_USER:
                ((IkeaMainActivity) getActivity()).dismissProgressDialog();
                // A null result counts as a failed login even though no error was reported.
                if (data != null) {
                    // Cleared before moving on, so the password is not still in the form if this
                    // screen is shown again.
                    passwordEditText.setText("");
                    ((IkeaMainActivity) getActivity()).onSignedIn();
                } else {
                    showMessage(getString(R.string.login_failed));
                }
                break;
        }
    }

    /**
     * The server's refusal shows with the server's text; without one, with the text for its code.
     */
    @Override
    public void onNetError(int statusCode, Object data, int operationKey) {
        if (getActivity() == null) {
            return;
        }
        ((IkeaMainActivity) getActivity()).dismissProgressDialog();
        // Checked before the response: with no connection there is no server text, and
        // showConnectionError handles the message instead.
        if (statusCode == Defines.NO_INTERNET) {
            showConnectionError();
            return;
        }
        // Data of any other type, or null, counts as no server text.
        RESTResponse response = data instanceof RESTResponse ? (RESTResponse) data : null;
        if (response != null && !TextUtils.isEmpty(response.getErrMessage())) {
            showMessage(response.getErrMessage());
        } else if (statusCode == Defines.EMAIL_DOESNT_EXIST) {
            showMessage(getString(R.string.not_recognize_email));
        } else if (statusCode == Defines.USER_TRY_LOGIN_WITH_FACEBOOK_USER_AS_REGULAR) {
            showMessage(getString(R.string.login_facebook_account));
        } else {
            showMessage(getString(R.string.login_failed));
        }
    }

    @Override
    public void showConnectionError() {
        // Dismissing here as well means every caller of showConnectionError, not only onNetError,
        // ends the waiting state.
        super.showConnectionError();
        if (getActivity() != null) {
            ((IkeaMainActivity) getActivity()).dismissProgressDialog();
        }
    }

    /**
     * Left empty: onCreateView sets the fonts, and onResume hides the action bar, so there is no
     * title, right button or sharing to set.
     */
    @Override
    protected void setFonts(View rootView) {
    }

    @Override
    protected void setActionBarRightButton() {
    }

    @Override
    protected void setActionBarTitle() {
    }

    @Override
    protected void setSharing() {
    }

    @Override
    public void closeBubble() {
        UiUtils.closeErrorBubble();
    }

    @Override
    public void closeDialogs() {
    }

    @Override
    public int getScreenNameRes() {
        return 0;
    }
}
