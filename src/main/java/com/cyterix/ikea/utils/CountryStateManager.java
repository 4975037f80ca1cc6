/*
 * Checks a zip code against the chosen country and shows the city and state found for it.
 * setCountryState wires the views, registers a UiHandler with LogicManager and watches both text
 * views. Each edit reruns checkValidity, which starts a UserLogic lookup once the zip code has the
 * right length; the outcome is handled in onNetDataDone and onNetError under OP_GET_COUNTRY_STATE,
 * which set the flag read by getStateCountryValid.
 */
package com.cyterix.ikea.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyterix.ikea.entities.CountryState;
import com.cyterix.ikea.logic.LogicManager;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.network.UiCallback;
import com.cyterix.ikea.network.UiHandler;

public class CountryStateManager implements UiCallback,TextWatcher {

	private TextView mZipCodeEditText;
	private boolean showCity;
	private Context mContext;
	private TextView mCountryEditText;
	private  TextView mCountryStateTextView;
	private String mErrorTxt;
	private String TAG = "CountryStateManager";
	private UiHandler mHandler;
	private ProgressBar mProgressBar;
	/**
	 * A Boolean object: null until setCountryState runs, then false until a lookup succeeds.
	 */
	private Boolean mIsStateCountryValid;

	/**
	 * Must be called first, since checkValidity and the callbacks read the views stored here. It
	 * ends with a check, so text already present can start a lookup at once.
	 */
	public void setCountryState(Context context,TextView zipCodeEditText,TextView countryStateTextView,String errorTxt,TextView countryEditText,ProgressBar progressBar,boolean showCity) {
		this.mContext = context;
		this.mZipCodeEditText = zipCodeEditText;
		this.mCountryStateTextView = countryStateTextView;
		this.mErrorTxt = errorTxt;
		this.mCountryEditText = countryEditText;
		mHandler = new UiHandler(this);
		LogicManager.getInstance().registerHandler(mHandler);
		mIsStateCountryValid = false;
		mProgressBar = progressBar;

		mCountryEditText.addTextChangedListener(this);
		mZipCodeEditText.addTextChangedListener(this);
		this.showCity = showCity;
		checkValidity();


	}

	@Override
	public void onNetDataDone(Object resObj, int operationKey) {
		// The progress bar is hidden for every callback; only OP_GET_COUNTRY_STATE updates the state.
		mProgressBar.setVisibility(View.GONE);
		switch (operationKey) {
		case Defines.OP_GET_COUNTRY_STATE: {
			CountryState countryState = (CountryState)resObj;
			if (countryState != null){
				// Joins city and state as "Toronto, ON"; when the state is empty, only the city is
				// shown.
				String state = TextUtils.isEmpty(countryState.State) ? "" : ", " + countryState.State;
				mCountryStateTextView.setText(countryState.City + state);
				mCountryStateTextView.setVisibility(showCity ? View.VISIBLE : View.GONE);
				// The flag becomes true even when showCity keeps the label hidden.
				mIsStateCountryValid = true;
			}else{
				mIsStateCountryValid = false;
				UiUtils.showErrorBubble(mContext, mZipCodeEditText, 5, mErrorTxt, 24, null);
			}
		}
		break;
		}
	}

	@Override
	public void onNetError(int errType, Object resObj, int operationKey) {
		mProgressBar.setVisibility(View.GONE);
		switch (operationKey) {
		case Defines.OP_GET_COUNTRY_STATE: {
			// Any exception from these UI calls is caught and ignored.
			try {
				mIsStateCountryValid = false;
				mCountryStateTextView.setText("");
				mCountryStateTextView.setVisibility(View.GONE);
				if (showCity){
					UiUtils.showErrorBubble(mContext, mZipCodeEditText, 3, mErrorTxt, 24, null);
				}
			} catch (Exception e) {
			}
		}
		break;
		}
	}

	@Override
	public void showConnectionError() {

	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	    // Runs on every keystroke in either field, so each edit that leaves a complete zip code
	    // starts a new lookup.
	    UiUtils.closeErrorBubble();
	    checkValidity();
	}

	@Override
	public void afterTextChanged(Editable s) {


	}

	private void checkValidity(){
		String countryText = mCountryEditText.getText().toString();
		String zipCodeText = mZipCodeEditText.getText().toString();

		// look up the city and state only once the zip code is complete for the chosen country
		if (  ( (countryText.equals("USA") || countryText.equals("Mexico") ) && zipCodeText.length() == 5 )
				|| ( countryText.equals("Canada") && zipCodeText.replaceAll(" ", "").length() == 6) ) {
			// Country names must match exactly. Canada counts 6 characters after spaces are
			// removed, so "K1A 0B1" qualifies, while USA and Mexico need exactly 5 characters,
			// spaces included. A blank 5-character zip passes that length test but stops here,
			// leaving the label and flag as they were.
			if (!TextUtils.isEmpty(zipCodeText.trim())) {
				mCountryStateTextView.setVisibility(View.GONE);

				if (showCity){
					mProgressBar.setVisibility(View.VISIBLE);
				}

				// The zip code counts as not valid until this lookup's result arrives.
				mIsStateCountryValid = false;
				UserLogic.getInstance().getUserCountryState(mHandler, zipCodeText, countryText);

			}
		}else{
			// Any other country or length clears the label and marks the pair invalid without a
			// network call.
			mCountryStateTextView.setText("");
			mCountryStateTextView.setVisibility(View.GONE);
			mIsStateCountryValid = false;
		}
	}

	public Boolean getStateCountryValid(){

		return mIsStateCountryValid;
	}
}
