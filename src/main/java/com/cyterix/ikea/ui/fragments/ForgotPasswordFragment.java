/*
 * Runs a two-state password-reset screen. The first state shows an email field with Next/Back, and
 * the second shows a confirmation text with a login button. Next hides the keyboard, then checks
 * the email for emptiness and format; a bad value gets an error bubble and a red underline. A
 * valid address is sent through UserLogic.resetPassword with the inherited _handler. An
 * OP_RESET_PASS success switches to the confirmation state, and a failure shows the server's error
 * text in a dialog.
 */
package com.cyterix.ikea.ui.fragments;

import REST.RESTResponse;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.Message;
import com.cyterix.ikea.logic.MessagesLogic;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.UiUtils;
import com.cyterix.ikea.utils.Utils;

public class ForgotPasswordFragment extends BaseCyterixFragment implements
		View.OnClickListener {

	private EditText mEmailAddress;
	private TextView mLoginBtn;
	private TextView mNextBtn;
	private TextView mBackBtn;
	private TextView mConfirmText;

	private LinearLayout mBodyLayout;
	private LinearLayout mTwoButtonsLayout;

	private View line;
	/**
	 * The host activity, cast to Activity and to the app's main activity type for keyboard,
	 * progress-dialog and navigation calls.
	 */
	private Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null parent, so any layout parameters on the layout's root are not
		// applied from a container.
		View view = inflater.inflate(R.layout.forgot_password_fragment_layout,
				null, false);

		mContext = getActivity();
		mTwoButtonsLayout = (LinearLayout) view
				.findViewById(R.id.two_buttons_layout);
		mBodyLayout = (LinearLayout) view.findViewById(R.id.body_layout);
		mNextBtn = (TextView) view.findViewById(R.id.next_btn);
		mBackBtn = (TextView) view.findViewById(R.id.back_btn);
		mLoginBtn = (TextView) view.findViewById(R.id.login_btn);

		mConfirmText = (TextView) view
				.findViewById(R.id.forgot_password_confirm);
		mEmailAddress = (EditText) view.findViewById(R.id.forgot_password_email);
		line = view.findViewById(R.id.edit_line);

		mNextBtn.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
		mBackBtn.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
		mLoginBtn.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));

		mConfirmText.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
		mEmailAddress.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));

		TextView textView = (TextView) view.findViewById(R.id.forgot_password_title);
		textView.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA_BOLD));

		textView = (TextView) view.findViewById(R.id.forgot_password_instructions);
		textView.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));

		mNextBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);

		UiUtils.setPressStateBackground(mNextBtn, mNextBtn, UiUtils.PressStateColor.orange);
		UiUtils.setPressStateBackground(mLoginBtn, mLoginBtn, UiUtils.PressStateColor.orange);
		UiUtils.setPressStateBackground(mBackBtn, mBackBtn, UiUtils.PressStateColor.gray);

		mEmailAddress.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Any edit resets the underline to gray, clearing the red error colour set by a
				// failed Next.
				line.setBackgroundColor(getResources().getColor(R.color.gray_919191));
			}

			@Override
			public void afterTextChanged(Editable s) {


			}
		});

		// Always opens on the form state and pre-fills the email known to UserLogic, if it is
		// non-empty.
		switchPagesViews(true);
		String email = UserLogic.getInstance().getEmail();
		if (!TextUtils.isEmpty(email)) {
			mEmailAddress.setText(email);
		}

		return view;
	}

	/**
	 * true shows the email form and the Next/Back pair, and false shows only the confirmation and
	 * login button. Each view is set explicitly, so the states never overlap.
	 */
	private void switchPagesViews(boolean isFirstPage) {
		mTwoButtonsLayout.setVisibility(isFirstPage ? View.VISIBLE : View.GONE);
		mConfirmText.setVisibility(isFirstPage ? View.GONE : View.VISIBLE);
		mBodyLayout.setVisibility(isFirstPage ? View.VISIBLE : View.GONE);
		mLoginBtn.setVisibility(!isFirstPage?View.VISIBLE:View.GONE);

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

		return 0;
	}

	@Override
	public void closeBubble() {

	}

	@Override
	public void closeDialogs() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.login_btn:
			// Clearing the field before navigating means the login screen starts without this
			// email.
			mEmailAddress.setText("");
			((IkeaMainActivity) mContext).openLoginScreen(0);
			break;
		case R.id.back_btn:
			// Back is context-sensitive: from the form it returns to login, and from the
			// confirmation it goes back to the form.
			if (mTwoButtonsLayout.getVisibility() == View.VISIBLE) {
				mEmailAddress.setText("");
				((IkeaMainActivity) mContext).openLoginScreen(0);
			} else {
				switchPagesViews(true);
			}
			break;
		case R.id.next_btn:
			
			try {
				InputMethodManager inputManager = (InputMethodManager) mContext
					        .getSystemService(Context.INPUT_METHOD_SERVICE);
				 // getCurrentFocus() returns null when nothing has focus; the resulting exception
				 // is caught so validation still runs.
				 inputManager.hideSoftInputFromWindow(((Activity) mContext)
					                .getCurrentFocus().getWindowToken(),
					                InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {} // warning: no focus 
			
			
			final String email = mEmailAddress.getText().toString();
			Message message;
			
			// The bubble's tap handler captures the email as it was when Next was pressed. Tapping
			// closes the bubble and refocuses the field only when that captured value was empty or
			// invalid.
			View.OnClickListener listener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (email.equals("")) {
						UiUtils.closeErrorBubble();
						mEmailAddress.requestFocus();
					} else if (!Utils.isValidEmail(email)) {
						UiUtils.closeErrorBubble();
						mEmailAddress.requestFocus();
					} 
				}
			};
			if (email.equals("")) {
				try {
					 message = MessagesLogic.getInstance().getMessages()
							.get("H66");

				} catch (Exception e) {
					 message = new Message();
					message.MessageTitle = "";
					message.MessageContent = mContext.getResources().getString(
							R.string.not_recognize_email);
				}
				
				// The empty-email bubble uses the local string resource, and the underline turns
				// red until the next edit.
				UiUtils.showErrorBubble(mContext, mEmailAddress, 15,
						mContext.getResources().getString(R.string.please_enter_your_email), 24, listener);
				line.setBackgroundColor(getResources().getColor(R.color.red_da193d));
			} else if (!Utils.isValidEmail(email)) {
				String error;
				try {
					 message = MessagesLogic.getInstance().getMessages()
							.get("H12");

				} catch (Exception e) {
					 mContext.getString(R.string.email_not_valid);
				} 
				error = mContext.getString(R.string.system_message_this_cant_be_a_correct_email);
				UiUtils.showErrorBubble(mContext, mEmailAddress, 15,
						error, 24, listener);
				line.setBackgroundColor(getResources().getColor(R.color.red_da193d));
			} else {
				((IkeaMainActivity) mContext).showProgressDialog();
				// The progress dialog shown here is dismissed in either OP_RESET_PASS callback.
				UserLogic.getInstance().resetPassword(_handler,
						mEmailAddress.getText().toString());
			}
			break;
		}
	}

	@Override
	public void onNetDataDone(Object data, int operationId) {

		switch (operationId) {

		case Defines.OP_RESET_PASS:
			((IkeaMainActivity) mContext).dismissProgressDialog();
			// Switches to the confirmation state only after the server accepts the reset.
			switchPagesViews(false);
			break;
		}
	}

	@Override
	public void onNetError(int errorType, Object data, int operationId) {

		switch (operationId) {

		case Defines.OP_RESET_PASS:
			((IkeaMainActivity) mContext).dismissProgressDialog();
			RESTResponse response = (RESTResponse) data;
			// A null response only closes the dialog, with no message shown. Otherwise the
			// server's error text is shown with a single OK button.
			if (response != null) {
				UiUtils.showSimpleDialog(getActivity(), "", response.getErrMessage(),
						getString(R.string.ok), "", false, null);
			}
			break;
		}

	}
}
