/*
 * Drives the settings screen for the user's current list. onCreateView inflates the layout, binds
 * the widgets, fills them from the User held by UserLogic and attaches listeners. Edits stay in
 * the widgets until saveSettings validates them in checkFiledsForSpecialChars, copies them into
 * that shared User object and sends it through SettingsLogic. Replies come back through the
 * registered UiHandler as onNetDataDone or onNetError, keyed by operation: cover-image upload,
 * settings save, list removal and ZIP lookup. Removing a list chains into a save, and the static
 * goToHomeScreen flag makes that save's reply leave the screen. The flags saving,
 * inUploadImageStage and isAlreadyLoadingImage stop saves and uploads from overlapping.
 */
package com.cyterix.ikea.ui.fragments;

import REST.RESTResponse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.CoRegisterCreate;
import com.cyterix.ikea.entities.CountryState;
import com.cyterix.ikea.entities.DashBoardDetails;
import com.cyterix.ikea.entities.Message;
import com.cyterix.ikea.entities.UploadImageB;
import com.cyterix.ikea.entities.User;
import com.cyterix.ikea.entities.UserAddress;
import com.cyterix.ikea.entities.UserImage;
import com.cyterix.ikea.logic.GoogleAnalyticsIkea;
import com.cyterix.ikea.logic.LogicManager;
import com.cyterix.ikea.logic.MessagesLogic;
import com.cyterix.ikea.logic.SettingsLogic;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.network.UiHandler;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.ui.popups.PopupsGeneral;
import com.cyterix.ikea.ui.views.JActionBar;
import com.cyterix.ikea.utils.BitmapHelper;
import com.cyterix.ikea.utils.BitmapUtil;
import com.cyterix.ikea.utils.CircularImageView;
import com.cyterix.ikea.utils.CountryStateManager;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.IkeaPreferences;
import com.cyterix.ikea.utils.TimeUtils;
import com.cyterix.ikea.utils.UiUtils;
import com.cyterix.ikea.utils.Utils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.ByteArrayOutputStream;

/**
 * Expects IkeaMainActivity as its host. getActivity() and mContext are cast to it throughout, so
 * any other host fails with a ClassCastException on first use.
 */
public class SettingsFragment extends BaseCyterixFragment {
	private View view;
	private ImageView person;
	private EditText first_name;
	private EditText last_name;
	private TextView email;
	private TextView event_type;
	private TextView event_date;
	private EditText co_first_name;
	private EditText co_last_name;
	private TextView registry_num;
	private EditText postal_code_text, address1_text, address2_text;
	private EditText welcome_msg;
	private ImageView welcome_arrow;
	private EditText settings_mobile_number_edittext;
	private TextView country_by_zip;
	private TextView upload_photo_text, event_imageUploading;
	private LinearLayout delete_but;
	private EditText password;
	private Switch switch_password;
	private TextView email_label;
	private Switch switch_items_purchased;
	private Switch switch_items_unavailable;
	private TextView address1, address2;
	private TextView postal_code_label;
	private TextView country_label;
	private TextView welcome_msg_label;
	private LinearLayout welcome_expand;
	private LinearLayout co_registrant_layout;
	private ScrollView scroller;
	private LinearLayout addressLayout;
	private LinearLayout passwordLayout;
	private LinearLayout my_event_layout;
	private LinearLayout me_layout;
	/**
	 * Static, so it outlives this instance. It is set to true only after a list removal succeeds,
	 * and the OP_SAVE_SETTINGS reply reads it to decide whether to leave the screen, clearing it
	 * again.
	 */
	public static boolean goToHomeScreen = false;
	/**
	 * True from the moment a save request is sent until its reply or an error arrives.
	 * saveSettings ignores taps while it is set, which prevents duplicate save requests.
	 */
	private boolean saving = false;
	/**
	 * Upload lock shared between the UI thread and the upload worker. The worker waits while it is
	 * true and then takes it; the upload reply or either error callback releases it.
	 */
	private boolean isAlreadyLoadingImage = false;
	private RelativeLayout cover_add_photo_text;
	/**
	 * Default only. initViews overwrites it from the list's ListType and the event-type popup
	 * updates it, so saveSettings writes back whatever the user last chose.
	 */
	private Defines.EventType eventType =  Defines.EventType.WEDDING;
	private RelativeLayout event_date_lt;
	private RelativeLayout event_type_lt;
	private RelativeLayout copy_btn;
	private UiHandler _phandler;
	/**
	 * Recorded when the delete is confirmed, so the OP_REMOVE_LIST reply can find and drop that
	 * same list from the user's Lists.
	 */
	private String listIdToRemove;
	private RelativeLayout event_image;
	private CircularImageView cover_image;
	/**
	 * Set as soon as an upload starts and cleared on upload success or any error. While it is
	 * true, saveSettings shows a please-wait dialog instead of saving.
	 */
	private boolean inUploadImageStage = false;
	private Bitmap takenListImage;// the image picked for the list cover
	private Bitmap coverImage; //current cover image of list
	/**
	 * Raw date string as the list stores it. It is kept apart from the formatted text in
	 * event_date so saveSettings sends the stored form back.
	 */
	private String mEventDate;
	private TextView country_text;
	private Context mContext;
	private CountryStateManager countryStateManager;
	private boolean isZipCodeValid = false;
	private TextView multipleListText;
	ProgressBar mProgressBar;
	private TextView unique_url;
	/**
	 * Optional replacement for the list's UniqueUrl. When it is non-empty, it takes precedence
	 * both in the sharing link and in the saved list.
	 */
	private String uniqueURL;
	private ImageLoader imageLoader;
	private TextView event_type_label, event_date_label, first_name_label,
			last_name_label, mobile_number_label, password_labl,
			privateRegistryTitle, co_first_name_label, co_last_name_label,
			registry_num_label, delete_text, myEvent, me,
			co_reg_text, settingsTitle,sharing_link_msg_label,sharing_link_edit_button;
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates with a null parent and attachToRoot false, so the fragment manager attaches the
		// view itself.
		view = inflater.inflate(R.layout.settings, null, false);
		// The handler is registered with LogicManager and passed into every SettingsLogic and
		// UserLogic request in this class. That is how onNetDataDone and onNetError are reached on
		// this fragment.
		_phandler = new UiHandler(this);
		mContext = getActivity();
		LogicManager.getInstance().registerHandler(_phandler);
		imageLoader = ImageLoader.getInstance();
		// The image loader is a process-wide singleton. It is initialised with defaults only when
		// it is not yet initialised, so another screen may already have configured it.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
			imageLoader.handleSlowNetwork(true);
		}

		// Order matters. initUI binds every widget field, and setClickListeners, initViews and
		// addonFoucusChanged all dereference those fields afterwards.
		initUI();
		setClickListeners();
		try {
			String sharingLink = IkeaMainActivity.WISH_LIST_UNIQUE_URL;
			String tempEventTitle = UserLogic.getInstance().getUser().List.ListTitle;
			// When the list title matches the other-celebration string, ignoring case, the
			// localised 'other' word is removed from it. All spaces are then removed before the
			// placeholders are filled. Any exception in this block is swallowed.
			if(tempEventTitle.toLowerCase().equals(getString(R.string.other_celebration_).toLowerCase())) {
				tempEventTitle = tempEventTitle.replace(getString(R.string.other),"");
			}
			tempEventTitle = tempEventTitle.replace(" ","");
			sharingLink = sharingLink.replace("<%EventType%>", tempEventTitle);
			sharingLink = sharingLink.replace("<%UniqueUrl%>",UserLogic.getInstance().getUser().List.UniqueUrl);
		} catch (Exception e) {

		}
		updateSharingLink();
		((IkeaMainActivity) getActivity()).getIkeaActionBar().setActionBarStyle(JActionBar.JActionBarType.SETTINGS_BUTTONS);
		initViews();
		addonFoucusChanged();

		return view;
	}
	


	/**
	 * Looks up every widget from the inflated view and applies fonts taken from the hosting
	 * activity. It must run after view is assigned and before anything reads these fields.
	 */
	private void initUI() {
		scroller = (ScrollView) view.findViewById(R.id.scroller);
		me_layout = (LinearLayout) view.findViewById(R.id.me_layout);
		switch_password = (Switch) view.findViewById(R.id.switch_password);
		switch_items_purchased = (Switch) view
				.findViewById(R.id.items_purchased);
		switch_items_unavailable = (Switch) view
				.findViewById(R.id.items_unavailable);
		my_event_layout = (LinearLayout) view
				.findViewById(R.id.my_event_layout);
		co_registrant_layout = (LinearLayout) view
				.findViewById(R.id.co_registrant_layout);
		addressLayout = (LinearLayout) view.findViewById(R.id.addressLayout);
		event_image = (RelativeLayout) view.findViewById(R.id.eventTitleLayout);
		copy_btn = (RelativeLayout) view.findViewById(R.id.copy_btn);
		cover_add_photo_text = (RelativeLayout) view
				.findViewById(R.id.cover_add_photo_text);
		cover_image = (CircularImageView) view.findViewById(R.id.cover_image);
		person = (ImageView) view.findViewById(R.id.person);
		multipleListText = (TextView) view.findViewById(R.id.multipleListText);
		address1_text = (EditText) view.findViewById(R.id.address1_text);
		address2_text = (EditText) view.findViewById(R.id.address2_text);
		postal_code_text = (EditText) view.findViewById(R.id.postal_code_text);
		country_text = (TextView) view.findViewById(R.id.country_text);
		upload_photo_text = (TextView) view.findViewById(R.id.upload_photo_text);
		event_imageUploading = (TextView) view.findViewById(R.id.event_imageUploading);
		delete_but = (LinearLayout) view.findViewById(R.id.delete_but);
		passwordLayout = (LinearLayout) view
				.findViewById(R.id.passwordLayout);
		first_name = (EditText) view.findViewById(R.id.first_name);
		last_name = (EditText) view.findViewById(R.id.last_name);
		email = (TextView) view.findViewById(R.id.email);
		event_type_lt = (RelativeLayout) view
				.findViewById(R.id.event_type_lt);
		event_date_lt = (RelativeLayout) view
				.findViewById(R.id.event_date_lt);
		event_type = (TextView) view.findViewById(R.id.event_type);
		event_date = (TextView) view.findViewById(R.id.event_date);
		co_first_name = (EditText) view.findViewById(R.id.co_first_name);
		co_last_name = (EditText) view.findViewById(R.id.co_last_name);
		registry_num = (TextView) view.findViewById(R.id.registry_num);
		welcome_expand = (LinearLayout) view
				.findViewById(R.id.welcome_expand);
		welcome_arrow = (ImageView) view.findViewById(R.id.welcome_arrow);
		welcome_msg = (EditText) view.findViewById(R.id.welcome_msg);
		settings_mobile_number_edittext = (EditText) view.findViewById(R.id.settings_mobile_number_edittext);
		sharing_link_msg_label = (TextView) view.findViewById(R.id.sharing_link_msg_label);
		sharing_link_edit_button = (TextView) view.findViewById(R.id.sharing_link_edit_button);
		unique_url = (TextView) view.findViewById(R.id.unique_url);
		password = (EditText) view.findViewById(R.id.password);
		first_name_label = (TextView) view.findViewById(R.id.first_name_label);
		last_name_label = (TextView) view.findViewById(R.id.last_name_label);
		email_label = (TextView) view.findViewById(R.id.email_label);
		mobile_number_label = (TextView) view.findViewById(R.id.mobile_number_label);
		password_labl = (TextView) view.findViewById(R.id.password_labl);
		privateRegistryTitle = (TextView) view.findViewById(R.id.privateRegistryTitle);
		address2 = (TextView) view.findViewById(R.id.address2);
		address1 = (TextView) view.findViewById(R.id.address1);
		postal_code_label = (TextView) view.findViewById(R.id.postal_code_label);
		country_by_zip = (TextView) view
						.findViewById(R.id.country_by_zip);
		country_label = (TextView) view.findViewById(R.id.country_label);
		delete_text = (TextView) view.findViewById(R.id.delete_text);
		event_type_label = (TextView) view.findViewById(R.id.type_label);
		event_date_label = (TextView) view.findViewById(R.id.date_label);
		co_first_name_label = (TextView) view.findViewById(R.id.first_name_co_label);
		co_last_name_label = (TextView) view.findViewById(R.id.last_name_co_label);
		registry_num_label = (TextView) view.findViewById(R.id.registry_num_label);
		welcome_msg_label = (TextView) view.findViewById(R.id.welcome_msg_label);
		me = (TextView) view.findViewById(R.id.me);
		myEvent = (TextView) view.findViewById(R.id.my_event);
		co_reg_text = (TextView) view.findViewById(R.id.co_reg_text);
		settingsTitle = (TextView) view.findViewById(R.id.settingsTitle);
        mProgressBar = (ProgressBar)view.findViewById(R.id.country_by_zip_loader);
		first_name.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
		password.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
		last_name.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
		email.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
		event_type.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
		event_date.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
		co_first_name.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
		co_last_name.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
		registry_num.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
		welcome_msg.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.PROXIMA_REGULAR));
		sharing_link_msg_label.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA_BOLD));
		sharing_link_edit_button.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA_BOLD));
		upload_photo_text.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA_BOLD));
		unique_url.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA));
		address1_text.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA));
		address2_text.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA));
		postal_code_text.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA));
		country_text.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA));
		settings_mobile_number_edittext.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA));
		first_name_label.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA_BOLD));
		last_name_label.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA_BOLD));
		email_label.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA_BOLD));
		mobile_number_label.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA_BOLD));
		event_type_label.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA_BOLD));
		event_date_label.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA_BOLD));
		co_first_name_label.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA_BOLD));
		co_last_name_label.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA_BOLD));
		registry_num_label.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA_BOLD));
		welcome_msg_label.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA_BOLD));
		password_labl.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA_BOLD));
		privateRegistryTitle.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA_BOLD));
		address2.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA_BOLD));
		address1.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA_BOLD));
		postal_code_label.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA_BOLD));
		country_label.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA_BOLD));
		country_by_zip.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA));
		me.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA));
		delete_text.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA));
		myEvent.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA));
		co_reg_text.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA));
		settingsTitle.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA_BOLD));
		multipleListText.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA));
		switch_items_unavailable.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA));
		switch_items_purchased.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA));
		switch_password.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA));

		// Runs last because it reads switch_password, passwordLayout and addressLayout, which are
		// bound above.
		initSwich();
	}

	private void initSwich() {
		// The switch means private: it is checked when the list is not public. saveSettings writes
		// the inverse back to IsPublic.
		switch_password.setChecked(!UserLogic.getInstance().getUser()
				.List.IsPublic);
		initSwitchPassword();
		initSwitchAddress();
		password.setText(UserLogic.getInstance().getUser().List.EventPassword);

		// The listener is attached after the initial setChecked, so that programmatic change does
		// not fire it. Later toggles expand or collapse the password row.
		switch_password
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						initSwitchPassword();
					}
				});
	}

	private void initSwitchPassword() {
		// The visibility of passwordLayout is what checkFiledsForSpecialChars later tests to
		// decide whether the password must be validated.
		if (switch_password.isChecked()) {
			UiUtils.animateExpanding(passwordLayout);
			// Made visible explicitly after the expand animation starts, so the row shows even if
			// it was gone before.
			passwordLayout.setVisibility(View.VISIBLE);
		} else {
			UiUtils.animateCollapsing(passwordLayout);
		}
	}

	/**
	 * initViews calls this in both the with-address and the without-address branch, so the address
	 * block always starts collapsed.
	 */
	private void initSwitchAddress() {
		UiUtils.animateCollapsing(addressLayout);
	}

	private void setClickListeners() {
		delete_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteRegistry();
			}
		});

		// The image chooser belongs to the activity. setUserImage is the public entry for showing
		// and uploading a picked bitmap.
		cover_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_settings),
                        getString(R.string.action_edit),
						getString(R.string.label_event_picture));
				((IkeaMainActivity) getActivity()).ShowImageChooserDialog(getString(R.string.select_image_from));
				cover_image.requestFocus();
			}
		});
		
		multipleListText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				openMenu();
			}
		});

		// The message's GONE visibility is the toggle state. GONE means the next tap expands; any
		// other visibility means it collapses.
		welcome_expand.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (welcome_msg.getVisibility() == View.GONE) {
					 animateExpanding();
				} else {
					 animateCollapsing();
				}
			}
		});

		event_date_lt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_create_event),
                        getString(R.string.action_edit),
                        getString(R.string.label_date_event));
				openDatePickerDialog();
			}
		});
		
		event_type_lt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id of the chosen menu item is mapped to an EventType, which is what gets
				// saved. The item title is only displayed.
				PopupsGeneral.chooseEventPopup(event_type, getActivity(), new PopupsGeneral.OpenCountryPopupListener() {
					
					@Override
					public void onItemCheck(MenuItem item) {
						event_type.setText( item.getTitle());
						eventType = Defines.getEventType(item.getItemId());
					}
				});
			}
		});

		copy_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copyLink();
			}
		});
		country_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupsGeneral.openCountryPopup(country_text, getActivity(), new PopupsGeneral.OpenCountryPopupListener() {
					
					@Override
					public void onItemCheck(MenuItem item) {
						country_text.setText( item.getTitle());
					}
				});
			}
		});
		
		// While a finger is on the welcome message, the parent is asked not to intercept touches,
		// so the ScrollView does not take over scrolling inside the text. ACTION_UP hands control
		// back to the parent. Returning false lets the EditText still handle the touch itself.
		welcome_msg.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() == R.id.welcome_msg) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
				}
				return false;
			}
		});

	}

	@SuppressWarnings("deprecation")
	private void copyLink() {
		// Uses the older android.text.ClipboardManager API, hence the deprecation suppression. It
		// copies exactly the text currently shown in unique_url.
		ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(unique_url.getText().toString());
	}

	private void deleteRegistry() {
		// Deletion goes ahead only when Utils.ensureMobileNumber returns true.
		if (Utils.ensureMobileNumber(getActivity())) {
			// The dialog text comes from the server message table under key H132. If that key is
			// absent, placeholder strings are used so the dialog can still open.
			Message message = MessagesLogic.getInstance().getMessages().get("H132");
			if (message == null) {
				message = new Message();
				message.MessageTitle = "Title";
				message.MessageContent ="Content";
				message.OKButtonText = "OK";
				message.CancelButtonText = "Cancel";
			}
			UiUtils.showSimpleDialog(getActivity(),	message.MessageTitle, message.MessageContent, message.OKButtonText,	message.CancelButtonText, true, new UiUtils.DialogListener() {
				@Override
				public void onPressOK() {
					// The id is recorded before the request because the OP_REMOVE_LIST reply
					// replaces the user's current List.
					listIdToRemove = UserLogic.getInstance().getUser().List.ListId;
					((IkeaMainActivity) getActivity()).showProgressDialog();
					SettingsLogic.getInstance().removeList(_phandler, UserLogic.getInstance().getUser().List.ListId);
				}
				@Override
				public void onPressCancel() {
				}
			});
		}
	}

	/**
	 * Shows a non-cancelable dialog whose single OK button only dismisses it. It is used for
	 * validation notices and the upload-in-progress notice.
	 */
	private void openMessageDialog(String messageTitle, String messageContent) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(messageContent)
				.setTitle(messageTitle)
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void openMenu(){
		((IkeaMainActivity) getActivity()).openLeftMenu();
	}


	/**
	 * The picker returns an already formatted date string. That string is both shown in event_date
	 * and stored in mEventDate for saving.
	 */
	private void openDatePickerDialog() {
		PopupsGeneral.openDatePickerDialog(getActivity(), new PopupsGeneral.openDatePickerDialogListener() {
			
			@Override
			public void onDatePick(String date) {
				event_date.setText(date);
				mEventDate = date;
			}
		});
	}

	/**
	 * Fills the <%EventType%> and <%UniqueUrl%> placeholders of the activity's
	 * WISH_LIST_UNIQUE_URL template. The event type comes from Utils.getListName. The URL comes
	 * from uniqueURL when it is set, otherwise from the current list. An empty template is
	 * skipped, and any exception is only logged at debug level.
	 */
	private void updateSharingLink(){
		try {
			String unique_url_string = IkeaMainActivity.WISH_LIST_UNIQUE_URL;
			
			if (!unique_url_string.isEmpty()) {
				unique_url_string = unique_url_string.replace("<%EventType%>", Utils.getListName(getContext()));

				if (TextUtils.isEmpty(uniqueURL)) {
					unique_url_string = unique_url_string.replace("<%UniqueUrl%>",
							UserLogic.getInstance().getUser().List.UniqueUrl);

				} else {
					unique_url_string = unique_url_string.replace("<%UniqueUrl%>", uniqueURL);
				}
				unique_url_string.replace(" ", "");
			}
		} catch (Exception ex) {
			Log.d("llllll", ex.toString() + "   updateSharingLink() called");
		}
	}
	
	/**
	 * Each editor listener sends an analytics edit event when the user leaves a name field with
	 * Next or Done and the text differs from the stored value. All of them return false, so the
	 * keyboard's default action still runs.
	 */
	private void addonFoucusChanged() {
		first_name.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_NEXT||actionId==EditorInfo.IME_ACTION_DONE ){
					if(!UserLogic.getInstance().getUser().FirstName.equals(first_name.getText().toString())){
						GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_settings),
                                getString(R.string.action_edit),
								               getString(R.string.label_user_first_name));
					}
				}
				
				return false;
			}
		});
		
		last_name.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_NEXT||actionId==EditorInfo.IME_ACTION_DONE ){
					if(!UserLogic.getInstance().getUser().LastName.equals(last_name.getText().toString())){
						GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_settings),
                                getString(R.string.action_edit),
								               getString(R.string.label_user_last_name));
					}
				}
				
				return false;
			}
		});
		
		co_first_name.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_NEXT||actionId==EditorInfo.IME_ACTION_DONE ){
					// For a list with no co-registrant, or a co-registrant with no stored first
					// name, these checks fail and no event is sent.
					if( UserLogic.getInstance().getUser().List.CoRegister != null && UserLogic.getInstance().getUser().List.CoRegister.FirstName != null &&!UserLogic.getInstance().getUser().List.CoRegister.FirstName.equals(co_first_name.getText().toString())){
						GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_settings),
                                getString(R.string.action_edit),
								               getString(R.string.label_coregister_first_name));
					}
				}
				
				return false;
			}
		});
		
		co_last_name.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_NEXT||actionId==EditorInfo.IME_ACTION_DONE ){
					if( UserLogic.getInstance().getUser().List.CoRegister != null && UserLogic.getInstance().getUser().List.CoRegister.LastName != null &&!UserLogic.getInstance().getUser().List.CoRegister.LastName.equals(co_last_name.getText().toString())){
						GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_settings),
                                getString(R.string.action_edit),
								               getString(R.string.label_coregister_last_name));
					}
				}
				
				return false;
			}
		});
	}

	/**
	 * Shrinks welcome_msg from its current pixel height to 0. When the animation ends, it hides
	 * the message and switches the arrow, and that GONE state is what the toggle reads.
	 */
	private void animateCollapsing() {
		int origHeight = welcome_msg.getHeight();

		ValueAnimator animator = createHeightAnimator(origHeight, 0);

		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				welcome_msg.setVisibility(View.GONE);
				welcome_arrow.setImageResource(R.drawable.drop_down_arrow_1);
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		animator.start();

	}

	private void animateExpanding() {
        // Made visible first so the message can be measured and laid out while its height grows.
        welcome_msg.setVisibility(View.VISIBLE);

		// Measure how much space the welcome message needs.
		final int widthSpec   = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		final int heightSpec  = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// UNSPECIFIED specs let the EditText report its natural height with no width or height
		// limit. That measured height becomes the end value of the animation.
		welcome_msg.measure(widthSpec, heightSpec);

        ValueAnimator animator = createHeightAnimator(0,welcome_msg.getMeasuredHeight());

		animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                welcome_arrow.setImageResource(R.drawable.drop_down_arrow_2);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once expanded, a synthetic down/up pair at the view's top-left corner is
                // dispatched, so the field receives a tap as if the user had touched it.
                welcome_msg.dispatchTouchEvent( MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0 ) );
                welcome_msg.dispatchTouchEvent( MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0f, 0f, 0 ) );
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

		animator.start();
	}


	/**
	 * Shared by both animations. On each frame, the animated integer is written into welcome_msg's
	 * layout height and the params are re-applied, which requests a new layout. Example: ofInt(0,
	 * 120) steps the height from 0 px up to 120 px.
	 */
	private ValueAnimator createHeightAnimator(int start, int end) {
		ValueAnimator animator = ValueAnimator.ofInt(start, end);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int value = (Integer) valueAnimator.getAnimatedValue();
				ViewGroup.LayoutParams layoutParams = welcome_msg.getLayoutParams();
				layoutParams.height = value;
				welcome_msg.setLayoutParams(layoutParams);
			}
		});
		return animator;
	}

	/**
	 * Shows the picked image on the UI and starts uploading it.
	 * 
	 * @param image the image obtained from camera/gallery
	 */
	public void setUserImage(Bitmap image) {
		// Both fields hold the same bitmap. takenListImage is displayed again when the upload
		// reply arrives, and coverImage lets initViews restore the picture if the view is rebuilt.
		takenListImage = image;
		coverImage = image;
		cover_image.setImageBitmap(image);
		upload_photo_text.setText(getString(R.string.update_a_photo));
		person.setVisibility(View.GONE);

		uploadImage(image); //begin uploading image data
	}

	/**
	 * Shows the cover image once its upload has finished.
	 * 
	 * @param image
	 */
	public void setUserImageAfterUploadedToserver(Bitmap image){
		cover_image.setImageBitmap(image);
		upload_photo_text.setText(getString(R.string.update_a_photo));
		person.setVisibility(View.GONE);
	}
	
	/**
	 * Sends the image to UserLogic to upload it to server. Also sets 'inUploadImageStage' to true
	 * 
	 * @param image
	 */
	private void uploadImage(final Bitmap image){
		// Set here on the UI thread before the worker starts, so a save tapped right after picking
		// an image is already blocked.
		inUploadImageStage = true;
		event_imageUploading.setVisibility(View.VISIBLE);
		cover_add_photo_text.setVisibility(View.GONE);
		
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// wait for the other thread to finish the loading image from other screen
				while(isAlreadyLoadingImage)
				{
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				inUploadImageStage = true;
				isAlreadyLoadingImage = true;
				
				//upload transaction
				UploadImageB imageUpload = new UploadImageB();
		        Bitmap reducedImage = image;
				// A bitmap whose BitmapHelper.sizeOf is 2000000 or more is first passed to
				// BitmapUtil.reduceImage with 655360. Smaller bitmaps are sent unchanged.
				if(BitmapHelper.sizeOf(image) >= 2000000)
					reducedImage = BitmapUtil.reduceImage(image, 655360);

		        ByteArrayOutputStream bitmapToUploadOutputStream = new ByteArrayOutputStream();
		        // The image is encoded as PNG, for which Bitmap.compress ignores the quality
		        // argument, so the 0 does not lower quality.
		        reducedImage.compress(Bitmap.CompressFormat.PNG, 0, bitmapToUploadOutputStream);
		        imageUpload.imageBytes = bitmapToUploadOutputStream.toByteArray();
		        
		        // The request reports back through _phandler, as OP_UPLOAD_IMAGE on success or
		        // through the error callbacks. Those callbacks are where both upload flags are
		        // reset.
		        UserLogic.getInstance().uploadBImage(_phandler, imageUpload);

			}
		});
		// A dialog can only be made on the UI thread.
		((IkeaMainActivity) getActivity()).showProgressDialog();
		t.start();
	}
	


	/**
	 * Fills every widget from the User held by UserLogic. It reads user.List directly in several
	 * places, so the user must have a current list.
	 */
	private void initViews() {
		User user = UserLogic.getInstance().getUser();

		first_name.setText(user.FirstName);
		last_name.setText(user.LastName);
		email.setText(user.UserName);
		// The e-mail is display-only, but saveSettings still copies its text back into UserName.
		email.setEnabled(false);

		settings_mobile_number_edittext.setText(user.MobileNumber);
		unique_url.setText(UserLogic.getInstance().getUser().List.UniqueUrl);
		event_type.setText(Utils.getListName(getActivity()));
		welcome_msg.setText(UserLogic.getInstance().getUser().List.WelcomeMessage);
		switch_items_purchased.setChecked(UserLogic.getInstance().getUser().List.NotifyOnPurchase);
		switch_items_unavailable.setChecked(UserLogic.getInstance().getUser().List.NotifyOnOutOfStock);
		initOneItemInListUi();
		
		if(user.UserAddress != null){
			initSwitchAddress();
			address1_text.setText(user.UserAddress.AddressLine1);
			address2_text.setText(user.UserAddress.AddressLine2);
			// An empty CountryISO3 falls back to the usa string resource.
			country_text.setText(TextUtils.isEmpty(user.UserAddress.CountryISO3) ? getString(R.string.usa) : user.UserAddress.CountryISO3);
			postal_code_text.setText(user.UserAddress.Zip);
		} else {
			initSwitchAddress();
		}
		
		countryStateManager = new CountryStateManager();
		// CountryStateManager receives the ZIP field, the result label, the country field and the
		// spinner. Its validity flag is what checkFiledsForSpecialChars consults before accepting
		// an address.
		countryStateManager.setCountryState(getActivity(), postal_code_text, country_by_zip, "Please enter a correct ZIP code", country_text, mProgressBar,true);
		
		if (!TextUtils.isEmpty(user.ThumbnailURL)) {
			// The disc cache is cleared before loading, so a replaced thumbnail behind the same
			// URL is fetched again. The result is stored on user.image rather than bound to a
			// view.
			imageLoader.clearDiscCache();
			imageLoader.loadImage(user.ThumbnailURL, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String arg0, View arg1) {
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				}

				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage) {
					try {
						user.image = loadedImage;
					} catch (Exception e) {
					}
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
				
				}
			});
		}

		// Converts the stored numeric ListType back to the enum used for saving and to the header
		// background.
		eventType = Defines.getEventType(user.List.ListType);
		setEventImage(user.List.ListType);
        event_date.setText(TimeUtils.parseDate(user.List.EventDate));
		mEventDate = user.List.EventDate;
		// Any exception here, such as a list without a co-registrant, leaves both co-registrant
		// fields as they were.
		try{
			co_first_name.setText(user.List.CoRegister.FirstName);
			co_last_name.setText(user.List.CoRegister.LastName);
		} catch(Exception e){};
		
		// A bitmap picked in this fragment instance takes priority over the server's cover URL.
		if(coverImage != null) {
			cover_image.setImageBitmap(coverImage);
			upload_photo_text.setText(getString(R.string.update_a_photo));
			person.setVisibility(View.GONE);
		} else if(!TextUtils.isEmpty(user.List.CoverImage)){
			Utils.clearGlideCaches(getActivity());
			((IkeaMainActivity) getActivity()).refreshLeftMenu();
			upload_photo_text.setText(getString(R.string.update_a_photo));
			person.setVisibility(View.GONE);
			// Glide skips both the disk cache and the memory cache, so a new cover uploaded under
			// the same URL is not served stale.
			Glide.with(getActivity())
                    .load(user.List.CoverImage)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
					.into(cover_image);
		}		
		registry_num.setText(String.valueOf(user.List.RegistryNumber));
		
	}

	/**
	 * Picks the header background for the list type id. An id that matches none of the branches
	 * leaves the current background unchanged.
	 */
	private void setEventImage(int eventType) {
		if(eventType==Defines.EventType.ANNIVERSARY.getId()){
			event_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_event_rectangle_anniver));
		} else if(eventType==Defines.EventType.NEW_BABY.getId()){
			event_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_event_rectangle_anniver));
		} else if(eventType==Defines.EventType.HOUSE_WARMING.getId()){
			event_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_event_rectangle_housewarming));
		} else if(eventType==Defines.EventType.EVENT.getId()){
			event_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_event_rectangle_event));
		} else if(eventType==Defines.EventType.WEDDING.getId()){
			event_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_event_rectangle_wedding));
		}
	}



	/**
	 * Leaves the current screen without saving changes
	 */
	public void cancelSave() {
		// Three steps, each in its own try block, so a failure in one still lets the next run.
		try {
			((IkeaMainActivity) getActivity()).changeToPan();
		} catch (Exception e) {
		}

		try {
			getActivity().onBackPressed();
		} catch (Exception e) {
		}

		// Sets the activity's current fragment to the one tagged with the name of the back-stack
		// entry at count - 2. Example: with 3 entries, index 1 is looked up. With fewer than 2
		// entries, the lookup throws and the exception is ignored.
		try {
			((IkeaMainActivity) mContext)
					.setCurrentFragment((BaseCyterixFragment) ((IkeaMainActivity) mContext)
							.getSupportFragmentManager().findFragmentByTag(
									((IkeaMainActivity) mContext)
											.getSupportFragmentManager()
											.getBackStackEntryAt(
													((IkeaMainActivity) mContext)
															.getSupportFragmentManager()
															.getBackStackEntryCount() - 2)
											.getName()));
		} catch (Exception e) {
		}


	}

	@Override
	protected void setActionBarRightButton() {
	}

	@Override
	protected void setActionBarTitle() {
	}

	/**
	 * Sets fonts for elements that are part of the fragment's view. Override.
	 */
	@Override
	protected void setFonts(View v) {
	}

	/**
	 * Called to setup the sharing button. Override.
	 */
	@Override
	protected void setSharing() {
	}

	@Override
	public int getScreenNameRes() {
		return 0;
	}

	/**
	 * Validates the form top to bottom and stops at the first problem. It scrolls toward the field
	 * and shows an error bubble there. True means every applicable check passed. Names go through
	 * Utils.checkInput and the mobile number through Utils.validateMobileNumber. Messages H86 and
	 * H127 come from the server message table.
	 */
	private boolean checkFiledsForSpecialChars() {
		boolean chk = true;

		if (!Utils.checkInput(first_name.getText().toString())) {
			scroller.scrollTo(0, 0);
			UiUtils.showErrorBubble(
					getActivity(),
					first_name,
					90,
					MessagesLogic.getInstance().getMessages()
							.get("H86").MessageContent, 50,null);
			chk = false;
		} else if (first_name.getText().toString().equals("")){
			scroller.scrollTo(0, 0);
			UiUtils.showErrorBubble(
					getActivity(),
					first_name,
					35,
					getResources().getString(R.string.enter_name),
					30,null);
			chk = false;
		}else if (!Utils.checkInput(last_name.getText().toString())) {
			// The scroll offset is me_layout's measured height minus 250 dp converted to pixels,
			// with the difference then converted from dp to pixels again.
			scroller.scrollTo(0, Utils.convertDpToPixel(me_layout.getMeasuredHeight()- Utils.convertDpToPixel(250.0F, getActivity()), getActivity()));
			UiUtils.showErrorBubble(
					getActivity(),
					last_name,
					90,
					MessagesLogic.getInstance().getMessages()
							.get("H86").MessageContent, 50,null);
			chk = false;
		} else if (last_name.getText().toString().equals("")) {
			scroller.scrollTo(0, 0);
			UiUtils.showErrorBubble(
					getActivity(),
					last_name,
					35,
					getResources().getString(R.string.enter_last_name),
					30,null);
			chk = false;
		} else if (!Utils.validateMobileNumber(settings_mobile_number_edittext.getText().toString().trim())) {
			scroller.scrollTo(0, 0);
			UiUtils.showErrorBubble(
					getActivity(),
					settings_mobile_number_edittext,
					35,
					MessagesLogic.getInstance().getMessages()
							.get("H127").MessageContent,
					30,null);
			chk = false;
		} else if (!Utils.checkInput(co_first_name.getText().toString())) {
			scroller.scrollTo(0, 0);
			UiUtils.showErrorBubble(
					getActivity(),
					co_first_name,
					90,
					MessagesLogic.getInstance().getMessages()
							.get("H86").MessageContent, 50,null);
			chk = false;
		} else if (!co_first_name.getText().toString().isEmpty() && co_last_name.getText().toString().isEmpty()){
			scroller.scrollTo(0, 0);
			UiUtils.showErrorBubble(getActivity(),co_last_name, 90,getString(R.string.co_name_error_msg),50,null);
			chk = false;
		} else if (!co_last_name.getText().toString().isEmpty() && co_first_name.getText().toString().isEmpty()){
			scroller.scrollTo(0, 0);
			UiUtils.showErrorBubble(getActivity(),co_first_name, 90,getString(R.string.co_name_error_msg),50,null);
			chk = false;
		} else if (!Utils.checkInput(co_last_name.getText().toString())) {
			scroller.scrollTo(0, 0);
			UiUtils.showErrorBubble(
					getActivity(),
					co_last_name,
					90,
					MessagesLogic.getInstance().getMessages()
							.get("H86").MessageContent, 50,null);
			chk = false;
		}else {
			// The password and address checks run only when every name and phone check above
			// passed. They return false directly on failure instead of setting chk.
			if (passwordLayout.getVisibility() == View.VISIBLE) {
				if (password.getText().toString().trim().equals("")) {
					scroller.scrollTo(0, UiUtils.getDeviceHeight(getContext()));
					UiUtils.showErrorBubble(getActivity(), password, 35,
							getString(R.string.error_password_empty), 30,null);
					return false;
				} else if (password.getText().toString().contains(" ")
						|| password.getText().toString().length() < 6
						|| password.getText().toString().length() > 12) {
					// Example: 'abc12' (5 characters) or a 13-character value breaks the 6 to 12
					// length rule, as does any value containing a space. The error is raised only
					// while switch_password is checked.
					if (switch_password.isChecked()) {
						scroller.scrollTo(0,
								UiUtils.getDeviceHeight(getContext()));
						UiUtils.showErrorBubble(getActivity(), password, 35,
								getString(R.string.error_password_not_valid),
								30,null);
						return false;
					}
				}
			}

		if (addressLayout.getVisibility()==View.VISIBLE)
		{
			if(!countryStateManager.getStateCountryValid())
			{
				// The scroll target is the sum of the three section heights above the address,
				// converted from dp to pixels.
				scroller.scrollTo(0,Utils.convertDpToPixel(my_event_layout.getMeasuredHeight()+co_registrant_layout.getMeasuredHeight()+me_layout.getMeasuredHeight(),getContext()));
				UiUtils.showErrorBubble(
						getActivity(),
						postal_code_text,
						55,
						getResources().getString(R.string.enter_valid_zip),
						30,null);
				return false;
			}else if(address1_text.getText().toString().isEmpty())
			{
				scroller.scrollTo(0,Utils.convertDpToPixel(my_event_layout.getMeasuredHeight()+co_registrant_layout.getMeasuredHeight()+me_layout.getMeasuredHeight(),getContext()));
				UiUtils.showErrorBubble(
						getActivity(),
						address1_text,
						55,
						getResources().getString(R.string.error_address_line_1_not_valid),
						30,null);
				return false;
			}
		}

		}
		return chk;
	}
	
	/**
	 * Shows the upload-in-progress dialog using message H111. If that message is missing or
	 * reading it throws, the localised please-wait strings are used instead.
	 */
	private void showDialogH111(){
		String msg;
		String title;
		try {
			Message message = MessagesLogic.getInstance().getMessages().get("H111");
			msg = message.MessageContent;
			title = message.MessageTitle;
		} catch (Exception e) {
			title = getString(R.string.please_wait);
			msg = getString(R.string.image_being_uploaded);
		}
		openMessageDialog(title, msg);
	}
	
	@Override
	public void closeBubble() {
		UiUtils.closeErrorBubble();
	}
	
	/**
	 * Entry point for the save action. While an image upload is running, it shows a dialog instead
	 * of saving. While a save is in flight, it does nothing. Otherwise it validates the form and
	 * sends the request.
	 */
	public void saveSettings() {
		if (inUploadImageStage == true)
		{
			showDialogH111();
		}
		else if(saving == false && checkFiledsForSpecialChars()){
			
			final User user = UserLogic.getInstance().getUser();
			// This tests the typed first name, which may still be only spaces after the field
			// checks.
			if (TextUtils.isEmpty(first_name.getText().toString().trim())) {
				openMessageDialog("", getString(R.string.please_enter_your_name));
			} else if (last_name.getText().toString().equals("")) {
				openMessageDialog("", getResources().getString(R.string.enter_last_name));
			} else {
				// From here the form is copied into the shared User object before the request, so
				// the in-memory user holds the edits even if the save later fails.
				user.FirstName = first_name.getText().toString();
				user.LastName = last_name.getText().toString();
				user.UserName = email.getText().toString();
				user.MobileNumber = settings_mobile_number_edittext.getText().toString().trim();
				user.List.ListType = eventType.getId();
				user.List.EventDate = mEventDate;
				user.List.WelcomeMessage = welcome_msg.getText().toString();

				// If both co-registrant names are empty, the co-registrant is removed. Otherwise
				// one is created if missing and tied to the current list id.
				if(co_first_name.getText().toString().equals("") && co_last_name.getText().toString().equals("")) {
					user.List.CoRegister = null;
				} else {
					if(user.List.CoRegister == null) {
						user.List.CoRegister = new CoRegisterCreate();
					}
					user.List.CoRegister.FirstName = co_first_name.getText().toString();
					user.List.CoRegister.LastName = co_last_name.getText().toString();
					user.List.CoRegister.ListId = user.List.ListId;
				}
				// Set before the request is sent. It is cleared by the OP_SAVE_SETTINGS reply or
				// by onNetError.
				saving = true;
                if (getActivity() != null)
                    ((IkeaMainActivity) getActivity()).showProgressDialog();

				if(!TextUtils.isEmpty(uniqueURL)){
					user.List.UniqueUrl=uniqueURL;
				}
				
				// A new address object replaces the existing one on every save. It is filled from
				// all four fields even when the address layout is collapsed.
				UserAddress userAddress = new UserAddress();
				userAddress.AddressLine1=address1_text.getText().toString();
				userAddress.AddressLine2=address2_text.getText().toString();
				userAddress.CountryISO3=country_text.getText().toString();
				userAddress.Zip=postal_code_text.getText().toString();

				user.UserAddress=userAddress;
				
				
				user.List.WelcomeMessage = welcome_msg.getText().toString();
				user.List.NotifyOnPurchase=switch_items_purchased.isChecked();
				user.List.NotifyOnOutOfStock=switch_items_unavailable.isChecked();
				// The inverse of the private switch, matching how initSwich set it.
				user.List.IsPublic=!switch_password.isChecked();
				user.List.EventPassword=password.getText().toString();
				
				((IkeaMainActivity) getActivity()).showProgressDialog();
				SettingsLogic.getInstance().saveSettings(_phandler, user);
				return;
			}
		}
	}

	@Override
	public void showConnectionError() {
		super.showConnectionError();
		// Clearing both upload flags lets a later upload start and lets saveSettings run again.
		inUploadImageStage = false;
		isAlreadyLoadingImage = false; // a failed upload releases the upload lock
		if(getActivity() != null) {
            try {
				((IkeaMainActivity) getActivity()).dismissProgressDialog();
            } catch (Exception e) {
            }
        }
	}

	@Override
	public void onNetError(int errType, Object resObj, int operationKey) {
		// Every network error resets the upload and save flags before the status code is examined,
		// so a failed request does not leave saves or uploads blocked.
		inUploadImageStage = false;
		isAlreadyLoadingImage = false; // a failed upload releases the upload lock
        try {
            ((IkeaMainActivity) getActivity()).dismissProgressDialog();
        } catch (Exception e){}
		saving = false;
		// resObj is cast to RESTResponse unconditionally. Its status code is then matched against
		// the Defines constants in the switch.
		int statusCode = ((RESTResponse) resObj).getStatusCode();
		
		switch (statusCode) {
		case Defines.NO_INTERNET:
			showConnectionError();

			break;
		case Defines.OP_GET_COUNTRY_STATE:
            // A failed ZIP lookup clears the city and state label.
            country_by_zip.setText("");
            break;
		case Defines.OP_REMOVE_LIST:{
			Log.e("OP_REMOVE_LIST", "onNetError: ");
			break;
		}
		
			default:
			
		}
	}

	@Override
	public void onNetDataDone(Object obj, int operationKey) {
        try {
            ((IkeaMainActivity) getActivity()).dismissProgressDialog();
        } catch (Exception e){}
		// Dispatches on the operation key of the reply. The progress dialog has already been
		// dismissed for every key.
		if (operationKey == Defines.OP_UPLOAD_IMAGE) {
			// Shows the bitmap that was uploaded and restores the add-photo hint. When the reply
			// carries a UserImage, its pathFileName becomes the list's CoverImage.
			UserImage coverUserImage = (UserImage) obj; // save user image
																// (path file name) in user data model

			setUserImageAfterUploadedToserver(takenListImage);
			event_imageUploading.setVisibility(View.GONE);
			cover_add_photo_text.setVisibility(View.VISIBLE);
			// This branch and the error callbacks clear isAlreadyLoadingImage.
			isAlreadyLoadingImage = false; // release the upload lock
			inUploadImageStage = false;
			if (coverUserImage != null) {
				UserLogic.getInstance().getUser().List.CoverImage = coverUserImage.pathFileName;
			}
		} else if (operationKey == Defines.OP_SAVE_SETTINGS) {
			// A non-null reply replaces the stored list, refreshes the side menu and the home
			// screen, and ends the saving state.
			if (obj != null) {
				User user = (User) obj;
				UserLogic.getInstance().setUserWithUpdateList(user.List);
				((IkeaMainActivity) getActivity()).refreshLeftMenu();
				((IkeaMainActivity) getActivity()).refreshHome();
				saving = false;
			}
			// True only when this save was started by the OP_REMOVE_LIST branch below. In that
			// case the screen is left once the save completes.
			if (goToHomeScreen) {
				goToHomeScreen = false;
				saving = false;
				((IkeaMainActivity) getActivity()).changeToPan();
				getActivity().onBackPressed();
			}

		} else if (operationKey == Defines.OP_REMOVE_LIST) {
			
			// Removes the first list whose ListId equals the one confirmed for deletion.
			// Utils.getFirstListByDate then becomes the current list, and its id is persisted
			// under LIST_ID.
			for (int i = 0; i < UserLogic.getInstance().getUser().Lists.size() ; i++) {
				if(UserLogic.getInstance().getUser().Lists.get(i).ListId.equals(listIdToRemove)){
					UserLogic.getInstance().getUser().Lists.remove(i);
					break;
				}
			}
			
			UserLogic.getInstance().getUser().List =  Utils.getFirstListByDate();
			IkeaPreferences.savePreference(Defines.LIST_ID, UserLogic.getInstance().getUser().List.ListId, getContext());
			
			// Deletion is finished by saving the user with the new current list. That save's reply
			// sees goToHomeScreen and navigates back.
			goToHomeScreen = true;
			((IkeaMainActivity) getActivity()).showProgressDialog();
			SettingsLogic.getInstance().saveSettings(_phandler, UserLogic.getInstance().getUser());
			
        } else if (operationKey == Defines.OP_GET_DASHBOARD_DETAILS) {
			if (obj != null) {
				final DashBoardDetails user_details = (DashBoardDetails) obj;
			}
		} else if (operationKey == Defines.OP_GET_COUNTRY_STATE) {
            CountryState countryState = (CountryState)obj;
            if(countryState != null){
                // Example: City 'A' with State 'B' shows 'A, B'. With an empty State, it shows
                // just 'A'.
                String state = TextUtils.isEmpty(countryState.State)? "" : ", "+countryState.State;
                country_by_zip.setText(countryState.City + state);
            }
		}
	}
	
	/**
	 * The delete button is hidden when the user has a single list or the current list's
	 * ListTotalBought is not 0. Example: 3 lists with 0 bought shows both the delete button and
	 * the multiple-list link; 1 list hides both.
	 */
	private void initOneItemInListUi()
	{
		if (UserLogic.getInstance().getUser().Lists.size() == 1 ||
				UserLogic.getInstance().getUser().List.ListTotalBought != 0 ) {
			delete_but.setVisibility(View.GONE);
		}else {
			delete_but.setVisibility(View.VISIBLE);
		}
		
		if(UserLogic.getInstance().getUser().Lists.size() == 1) {
			multipleListText.setVisibility(View.GONE);
		}else {
			multipleListText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void closeDialogs() {
		UiUtils.closeErrorBubble();
	}
	
}
