/*
 * Shows the splash layout with its login text and reacts to two broadcast actions from onCreate
 * until onDestroy. CLOSE_SPLASH finishes the activity about 1.2 seconds later from a Timer thread,
 * and SHOW_NETWORK_ERROR opens a non-cancelable alert. Back presses do not close the screen; they
 * broadcast PRESSED_BACK_ON_SPLASH instead. createAlertDialog separately builds a custom dialog
 * from dialog_template and keeps it in _dialog.
 */
package com.cyterix.ikea.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.logic.GoogleAnalyticsIkea;
import com.cyterix.ikea.ui.views.IkeaDialog;
import com.cyterix.ikea.utils.LoginUtil;

import java.util.Timer;
import java.util.TimerTask;

public class Splash extends BaseIkeaActivity{
	
	/**
	 * These are the action strings the receiver filters on; an intent sent with either one reaches
	 * this activity only while the receiver is registered.
	 */
	public static final String SHOW_NETWORK_ERROR = "SHOW_NETWORK_ERROR";
	public static final String CLOSE_SPLASH = "CLOSE_SPLASH";
	private ImageView imageLoad;
	private Context mContext;
	private Dialog _dialog;
	
	private BroadcastReceiver receiver  = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(CLOSE_SPLASH)){
				// A new Timer is made for each CLOSE_SPLASH intent; its task runs once after 1200
				// ms on the Timer's own thread and calls finish() there.
				final Timer t = new Timer();

				t.schedule(new TimerTask() {

				    @Override
				    public void run() {
				    	Log.d("man", "closing splash");
						finish();
						// Ends the Timer's thread, which would otherwise stay alive.
						t.cancel();
				    }
				}, 1200);
				
			}
			else if(intent.getAction().equals(SHOW_NETWORK_ERROR)){
				// A receiver registered without a handler already gets onReceive on the main
				// thread, so runOnUiThread runs this code at once.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						openMessageDialog(getString(R.string.oops), getString(R.string.no_internet_connection));						
					}
				});
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed() is not called, so the activity stays open; the action constant is
		// inherited rather than declared here.
		Intent i = new Intent();
		i.setAction(PRESSED_BACK_ON_SPLASH);
		sendBroadcast(i);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mContext = this;
        
        setContentView(R.layout.splash);
        LinearLayout splashTxtLayout = (LinearLayout) findViewById(R.id.login_text_linear_layout);
        LoginUtil.initLoginTextLayout(mContext, splashTxtLayout);
        
        // This registration pairs with unregisterReceiver in onDestroy; unregistering a receiver
        // that was never registered throws IllegalArgumentException, so the two must stay matched.
        IntentFilter filter = new IntentFilter();
        filter.addAction(CLOSE_SPLASH);
        filter.addAction(SHOW_NETWORK_ERROR);
        registerReceiver(receiver, filter);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// onStart runs on every return to the foreground, so this event is sent each time, not
    	// only on first launch.
    	GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_app), getString(R.string.action_automatic), getString(R.string.label_opened));
    }
    
    @Override
    public void onDestroy() {
    	unregisterReceiver(receiver);
    	super.onDestroy();
    }
    
    /**
     * If alterDialog is null, this inflates alert_dialog holding textContent; otherwise it uses
     * the given view and ignores textContent. A null title throws at title.equals. The new dialog
     * replaces whatever _dialog held before and is already showing when returned.
     */
    public Dialog createAlertDialog(boolean showXButton, String title,String textContent,View alterDialog,final IkeaDialog.onClickDialogButton listener) {
		try{
			// Закрыть клавиатуру
			InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus() is null when no view has focus; the resulting NullPointerException
			// is swallowed so the dialog still opens.
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS); 
		}catch(Exception e){} // no soft keyboard

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_template, null);

		if(alterDialog == null){
			alterDialog = inflater.inflate(R.layout.alert_dialog, null);
			TextView alert_message = (TextView) alterDialog.findViewById(R.id.alert_message);
			
			alert_message.setText(textContent);
			
			
			alert_message.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/verdana.ttf"));
		}

		_dialog = new Dialog(this);
		// The back key cancels the dialog, but a touch outside it does not.
		_dialog.setCanceledOnTouchOutside(false);
		_dialog.setCancelable(true);

		getWindowManager().getDefaultDisplay();

		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
		LinearLayout.LayoutParams.MATCH_PARENT);

		_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		_dialog.addContentView(view, mLayoutParams);

		TextView header = (TextView) view.findViewById(R.id.dialog_header_text);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		
		// The icon is hidden in both branches below, and only the image set on it differs; an
		// empty title also hides the header.
		icon.setVisibility(View.GONE);
		if(title.equals("")){
			header.setVisibility(View.GONE);
			icon.setImageResource(R.drawable.errorstatuspopup_icon_error);
		}else
			icon.setImageResource(R.drawable.errorstatuspopup_icon_error_withtext);
		
		try {            
			header.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/verdanab.ttf"));
		}catch(Exception e){}

		header.setText(title);

		ImageView xButt = (ImageView) view.findViewById(R.id.dialog_x_button);
		xButt.setImageResource(R.drawable.alert_close_but);

		LinearLayout dialog_content = (LinearLayout) view.findViewById(R.id.dialog_content);


		dialog_content.addView(alterDialog);

		if (showXButton) {
			xButt.setVisibility(View.VISIBLE);			
			
			if(listener!= null){
				// The dialog is dismissed first, then the listener is called with a null view. The
				// click acts on whatever dialog _dialog holds at that moment.
				xButt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						_dialog.dismiss();
						if(listener!= null){
							listener.onClick(null);
						}
					}
				});
			}
			else {
				xButt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						_dialog.dismiss();

					}
				});
			}
			

		}
		else {
			// Without the X button the dialog can still be closed with the back key, since it is
			// cancelable.
			xButt.setVisibility(View.GONE);
		}

		
		_dialog.show();
		return _dialog;
	}
    
    /**
     * Not cancelable, so only OK closes it: AlertDialog dismisses itself on a button press, and
     * this handler only logs.
     */
    private void openMessageDialog(String messageTitle, String messageContent) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(messageContent)
				.setTitle(messageTitle)
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Log.d("TAG    ", "onClick() called with: " + "dialog = [" + dialog + "], id = [" + id + "]");
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
