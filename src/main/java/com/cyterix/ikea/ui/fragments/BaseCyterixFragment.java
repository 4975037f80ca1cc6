/*
 * Base class for the app's fragments: it creates a UiHandler bound to itself and registers it with
 * LogicManager, so network results come back through the UiCallback methods, whose data and error
 * handlers are empty here for subclasses to override. On resume it has the subclass set the action
 * bar title and the fonts under its root view. A connection error opens at most one no-internet
 * dialog at a time, guarded by a flag that dismissing that dialog clears. On detach the support
 * Fragment's child fragment manager field is set to null by reflection.
 */
package com.cyterix.ikea.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.Message;
import com.cyterix.ikea.logic.LogicManager;
import com.cyterix.ikea.logic.MessagesLogic;
import com.cyterix.ikea.network.UiCallback;
import com.cyterix.ikea.network.UiHandler;
import com.cyterix.ikea.utils.UiUtils;

import java.lang.reflect.Field;

public abstract class BaseCyterixFragment extends Fragment implements UiCallback {

	protected UiHandler _handler;

	/**
	 * True from the moment showConnectionError opens a dialog until that dialog is dismissed, so
	 * repeated errors do not stack dialogs.
	 */
	private boolean internetPopupAlreadyOpened = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		_handler = new UiHandler(this);
		LogicManager.getInstance().registerHandler(_handler);
		super.onCreate(savedInstanceState);
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		return super.onCreateAnimation(transit, enter, nextAnim);

	}
	
    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitle();
        // getView returns null when the fragment created no view, and setFonts then receives null.
        setFonts(getView());
    }
    
    //applies the fonts to the views under the given root view
    protected abstract void setFonts(View rootView);
	
	@Override
	public void onNetDataDone(Object data, int cyterixOperationKey) {}

	@Override
	public void onNetError(int err, Object data, int cyterixOperationKey) {}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogicManager.getInstance().registerHandler(_handler);
		super.onActivityCreated(savedInstanceState);
		// setActionBar is empty in this class; subclasses may override it to set up the bar once
		// the activity exists.
		setActionBar();
	}

	public void setActionBar() {
		
	}

	protected abstract void setActionBarRightButton();
	
	protected abstract void setActionBarTitle();
	
	protected abstract void setSharing();

	public abstract void closeBubble();

	public abstract void closeDialogs();
	
	
	/**
	 * 
	 * @return the string res id of the screen name for this screen
	 */
	public abstract int getScreenNameRes();
	
	/**
	 * creates the NoInternetAlertDialog
	 */
	public void openNoInternetAlertDialog() {
		try {
			if(getActivity()==null){
				// No dialog opens to clear the flag, so it is cleared here.
				internetPopupAlreadyOpened = false;
				return;
			}
			else {
				// If the messages lack this key, message is null and the NullPointerException
				// lands in the catch, which shows the built-in no-internet string instead.
				Message message = MessagesLogic.getInstance().getMessages().get("H59");
				AlertDialog dialog = UiUtils.showSimpleDialog(getActivity(), message.MessageTitle,
						message.MessageContent, getString(android.R.string.ok), "",
						false, null);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						internetPopupAlreadyOpened = false;
					}
				});
			}
		} catch (Exception ex) {
			if(getActivity()!=null){
				AlertDialog dialog = UiUtils.showSimpleDialog(getActivity(), "",
						getString(R.string.system_message_no_internet_connection), getString(android.R.string.ok), "",
						false, null);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						internetPopupAlreadyOpened = false;
					}
				});
			}
		}
	}
	
	@Override
	public void showConnectionError() {
		if (!internetPopupAlreadyOpened) {
			// Set before the dialog opens so a second error arriving meanwhile is ignored.
			internetPopupAlreadyOpened = true;
			openNoInternetAlertDialog();
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			//clears the child fragment manager through reflection
		    Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
		    childFragmentManager.setAccessible(true);
		    // With the field null, the next getChildFragmentManager call creates a new manager
		    // instead of reusing the one tied to the old activity.
		    childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
		    throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
		    throw new RuntimeException(e);
		}
	}
}
