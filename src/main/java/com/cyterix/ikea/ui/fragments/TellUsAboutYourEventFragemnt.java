/*
 * Collects three event details, the event type, a date and a guest count, through pop-up pickers,
 * then writes the type and date onto the current user's list and opens the profile screen. Each
 * picker callback stores its choice in a field and swaps the prompt button for a summary view with
 * an edit icon that reopens the same picker. The Next handler reads those fields, and if any is
 * still unset it shows a message instead of moving on. Most taps also send an analytics event.
 * Network callbacks store returned lists or users and navigate, choosing the dashboard when the
 * stored store id is 999.
 */
package com.cyterix.ikea.ui.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.List;
import com.cyterix.ikea.entities.Message;
import com.cyterix.ikea.entities.User;
import com.cyterix.ikea.logic.GoogleAnalyticsIkea;
import com.cyterix.ikea.logic.MessagesLogic;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.ui.views.AlternativeDateSlider;
import com.cyterix.ikea.ui.views.IkeaDialog;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.IkeaPreferences;
import com.cyterix.ikea.utils.TimeUtils;
import com.cyterix.ikea.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TellUsAboutYourEventFragemnt extends BaseCyterixFragment {

	private TextView mWhatHappeningButton;
	private TextView mTellUsText;
	private TextView mWhenButton;
	private RelativeLayout mChosenDate;
	private ImageView mChosenDateClick;
	private TextView mMonthText;
	private RelativeLayout mChosenEventButton;
	private ImageView mEventImage;
	private ImageView mChosenEventClick;
	private int numOfGuests;
	private TextView mNextButton;
	private TextView mHowManyGuests;
	private RelativeLayout mChosenNumOfGuests;
	private TextView mNumOfGuestsText;
	private ImageView mNumOfGuestsClick;
	/**
	 * Holds null until a date is picked in the date dialog; Next treats null as not chosen.
	 */
	private Calendar mSelectedDate = null;
	/**
	 * Holds 0 until Set is pressed in the guest picker, whose smallest entry is 10, so 0 always
	 * means not chosen.
	 */
	private int mNumOfGuests = 0;
	/**
	 * Holds null until a tile in the event-type dialog is tapped.
	 */
	private Defines.EventType mEventType = null;
	private AlternativeDateSlider mDialog;
	private ImageView whats_happen_icon;
	private TextView whats_happen_text;
	/**
	 * Set while the event-type dialog is open so that further taps don't stack a second dialog;
	 * cleared on a choice, on Close and on the back key.
	 */
	private boolean mWhatHappenedIsShows = false;
	private boolean mHowManyIsShows = false;
	private Dialog eventDialog;
	private Dialog numDialog;
	private Dialog mNxetButtonDialog, H7Dialog;

	/**
	 * Read from the fragment arguments when Next passes validation, and later compared with 999 in
	 * onNetDataDone to pick the next screen.
	 */
	int storeID;

	@Override
	public int getScreenNameRes() {
		return 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated with no parent, so the root's layout params from XML are not
		// applied against the container.
		View view = inflater.inflate(R.layout.tell_us_about_your_event_fragment, null, false);

		((IkeaMainActivity) getActivity()).getIkeaActionBar().setActionBarVisible(false);
		((IkeaMainActivity) getActivity()).lockMenus();
		mWhatHappeningButton = (TextView) view.findViewById(R.id.tell_us_about_your_event_what_happening_button);
		mTellUsText = (TextView) view.findViewById(R.id.tell_us_about_your_event_text);
		mWhenButton = (TextView) view.findViewById(R.id.tell_us_about_your_event_when_button);
		mChosenDate = (RelativeLayout) view.findViewById(R.id.chosen_date);
		mMonthText = (TextView) view.findViewById(R.id.month_date);
		mChosenEventButton = (RelativeLayout) view.findViewById(R.id.chosen_even_layout);
		mNextButton = (TextView) view.findViewById(R.id.tell_us_about_your_event_next_button);
		mHowManyGuests = (TextView) view.findViewById(R.id.tell_us_about_your_event_how_many_guests_button);
		mChosenNumOfGuests = (RelativeLayout) view.findViewById(R.id.chosen_num_of_guests);
		mNumOfGuestsText = (TextView) view.findViewById(R.id.num_of_guests_text);
		mNumOfGuestsClick = (ImageView) view.findViewById(R.id.num_of_guests_click);
		mChosenDateClick = (ImageView) view.findViewById(R.id.chosen_date_click);
		mChosenEventClick = (ImageView) view.findViewById(R.id.chosen_event_click);
		whats_happen_icon = (ImageView) view.findViewById(R.id.whats_happen_icon);
		whats_happen_text = (TextView) view.findViewById(R.id.whats_happen_text);
		TextView guests_text = (TextView) view.findViewById(R.id.guests_text);

		// Every label gets its font from the host activity, so the casts here and below need the
		// fragment to be attached to IkeaMainActivity.
		mWhatHappeningButton.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_REGULAR));
		mWhenButton.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_REGULAR));
		mHowManyGuests.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_REGULAR));
		whats_happen_text.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_REGULAR));
		mMonthText.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_REGULAR));
		mNumOfGuestsText.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_REGULAR));
		guests_text.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_REGULAR));
		mTellUsText.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.FREIGHTDISPBOOKITALIC));

		// Shared by the prompt button and the edit icon, so reopening the picker after a choice
		// goes through the same path.
		View.OnClickListener howManyGuestsListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mHowManyIsShows) {
					showNumberPicker();
				}

			}
		};

		mHowManyGuests.setOnClickListener(howManyGuestsListener);
		mNumOfGuestsClick.setOnClickListener(howManyGuestsListener);

		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_create_event), getString(R.string.action_button_click), getString(R.string.label_next));

				if (getActivity() != null) {
					// All three choices are needed; a guest count of 0 counts as missing because
					// the picker never yields 0.
					if (mEventType == null || mSelectedDate == null || mNumOfGuests == 0) {
						// The text comes from the message table under key H62; the negative button
						// then shows the H7 message as a second, titled alert.
						Message message = MessagesLogic.getInstance().getMessages().get("H62");
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(message.MessageContent).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_please_choose_event_type_event_date_and_number_of_guests_h62),
										getString(R.string.action_button_click), getString(R.string.label_ok));
								dialog.cancel();

							}
						}).setNegativeButton(getResources().getString(R.string.why), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_please_choose_event_type_event_date_and_number_of_guests_h62),
										getString(R.string.action_button_click), getString(R.string.label_why));
								// A missing H7 entry or a detached activity throws here; the
								// exception is logged and the second alert is just not shown.
								try {

									Message message = MessagesLogic.getInstance().getMessages().get("H7");
									AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
									builder.setMessage(message.MessageContent).setTitle(message.MessageTitle).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {

										}
									});
									AlertDialog alert = builder.create();
									alert.show();

								} catch (Exception ex) {
									Log.d("message", ex.getMessage() + " cause: " + ex.getCause());
								}
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					} else {

						// Reset first so a failed read leaves 0. For example, null arguments make
						// getInt throw, the catch logs it and storeID stays 0; arguments without
						// STORE_ID give the default 1.
						storeID = 0;
						try {
							Bundle bundle = getArguments();
							int defaultStoreId = 1;
							storeID = bundle.getInt("STORE_ID", defaultStoreId);

						} catch (Exception e) {
							e.printStackTrace();
						}

						// The picked type and date go on the current list before the user is
						// saved. The guest count has no field on the list or the user to go in.
						User user = UserLogic.getInstance().getUser();
						user.List.ListType = mEventType.getId();
						user.List.EventDate = TimeUtils.getDateFromCalendarObject(mSelectedDate);
						UserLogic.getInstance().saveUser(user);
						((IkeaMainActivity) getActivity()).openProfileScreen();
					}
				}

			}
		});

		// Builds a fresh event-type layout and dialog on each open, attaching touch and click
		// handlers to its four tiles.
		View.OnClickListener eventButtonListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (!mWhatHappenedIsShows) {
					mWhatHappenedIsShows = true;
					GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_create_event), getString(R.string.action_button_click), getString(R.string.label_whats_happening));

					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					LinearLayout view = (LinearLayout) inflater.inflate(R.layout.event_choice_fragment, null, false);

					final LinearLayout babyShower = (LinearLayout) view.findViewById(R.id.baby_shower_button);
					final LinearLayout wedding = (LinearLayout) view.findViewById(R.id.wedding_button);
					final LinearLayout houseWarming = (LinearLayout) view.findViewById(R.id.house_warming_button);
					final LinearLayout otherCelebration = (LinearLayout) view.findViewById(R.id.other_celebration_button);

					final TextView scanPhotoOfItemTextAddOverlay = (TextView) view.findViewById(R.id.scan_photo_of_item_text_add_overlay);
					final TextView findInCatalogTextAddOverlay = (TextView) view.findViewById(R.id.find_in_catalog_text_add_overlay);
					final TextView snapItemPhotoTextAddOverlay = (TextView) view.findViewById(R.id.snap_item_photo_text_add_overlay);
					final TextView snapItemPhotoTextAddOverlayTv = (TextView) view.findViewById(R.id.snap_item_photo_text_add_overlay_tv);

					scanPhotoOfItemTextAddOverlay.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_MEDIUM));
					findInCatalogTextAddOverlay.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_MEDIUM));
					snapItemPhotoTextAddOverlay.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_MEDIUM));
					snapItemPhotoTextAddOverlayTv.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_MEDIUM));

					// Each touch handler tints one label green while a finger is down and restores
					// the main color on release; returning false lets the click still fire.
					houseWarming.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN)
								snapItemPhotoTextAddOverlayTv.setBackgroundColor(getResources().getColor(R.color.press_green));
							else if (event.getAction() == MotionEvent.ACTION_UP)
								snapItemPhotoTextAddOverlayTv.setBackgroundColor(getResources().getColor(R.color.main_color));
							return false;
						}
					});
					wedding.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN)
								scanPhotoOfItemTextAddOverlay.setBackgroundColor(getResources().getColor(R.color.press_green));
							else if (event.getAction() == MotionEvent.ACTION_UP)
								scanPhotoOfItemTextAddOverlay.setBackgroundColor(getResources().getColor(R.color.main_color));
							return false;
						}
					});
					babyShower.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN)
								findInCatalogTextAddOverlay.setBackgroundColor(getResources().getColor(R.color.press_green));
							else if (event.getAction() == MotionEvent.ACTION_UP)
								findInCatalogTextAddOverlay.setBackgroundColor(getResources().getColor(R.color.main_color));
							return false;
						}
					});
					otherCelebration.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN)
								snapItemPhotoTextAddOverlay.setBackgroundColor(getResources().getColor(R.color.press_green));
							else if (event.getAction() == MotionEvent.ACTION_UP)
								snapItemPhotoTextAddOverlay.setBackgroundColor(getResources().getColor(R.color.main_color));
							return false;
						}
					});
					// Maps the tapped tile to an icon, label and EventType. The baby shower tile
					// yields ANNIVERSARY and the other-celebration tile yields EVENT.
					View.OnClickListener clickListener = new View.OnClickListener() {
						public void onClick(View v) {
							// The prompt is hidden and the summary shown before the type is set,
							// so a tap on a view with none of the four ids would show the summary
							// without changing mEventType.
							mWhatHappeningButton.setVisibility(View.GONE);
							mChosenEventButton.setVisibility(View.VISIBLE);
							if (v.getId() == R.id.wedding_button) {

								GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_whats_happening_popup), getString(R.string.action_button_click),
										getString(R.string.label_wedding));

								whats_happen_icon.setImageResource(R.drawable.wedding_icon_white);
								whats_happen_text.setText(getResources().getString(R.string.wedding));
								mEventType = Defines.EventType.WEDDING;
							} else if (v.getId() == R.id.baby_shower_button) {
								GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_whats_happening_popup), getString(R.string.action_button_click),
										getString(R.string.label_baby_shower));
								whats_happen_icon.setImageResource(R.drawable.anniversary_white);
								whats_happen_text.setText(getResources().getString(R.string.anniversary));
								mEventType = Defines.EventType.ANNIVERSARY;
							} else if (v.getId() == R.id.house_warming_button) {
								GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_whats_happening_popup), getString(R.string.action_button_click),
										getString(R.string.label_house_warming));
								whats_happen_icon.setImageResource(R.drawable.keys_white);
								whats_happen_text.setText(getResources().getString(R.string.house_warming));
								mEventType = Defines.EventType.HOUSE_WARMING;
							} else if (v.getId() == R.id.other_celebration_button) {
								GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_whats_happening_popup), getString(R.string.action_button_click),
										getString(R.string.label_other_celebration));
								whats_happen_icon.setImageResource(R.drawable.others_white);
								whats_happen_text.setText(getResources().getString(R.string.other_celebration));
								mEventType = Defines.EventType.EVENT;
							}

							DisplayMetrics metrics = new DisplayMetrics();
							getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

							// The dialog is closed through the IkeaDialog singleton rather than
							// the eventDialog field, and the guard flag is cleared after it.
							IkeaDialog.getInstance(getActivity()).dismiss();

							mWhatHappenedIsShows = false;
						}
					};
					babyShower.setOnClickListener(clickListener);
					wedding.setOnClickListener(clickListener);
					houseWarming.setOnClickListener(clickListener);
					otherCelebration.setOnClickListener(clickListener);
					// The custom dialog carries the inflated tile layout, a title in 22 dp text
					// and a slide-up style; its close button clears the guard flag as well.
					eventDialog = ((IkeaDialog.getInstance(getActivity()).createDialog(true, 0, getString(R.string.whats_happening),
							Utils.convertDpToPixel(22, getActivity()), view, R.style.dialog_slide_from_bottom_up_dwon_in_anim, "", false, new IkeaDialog.onClickDialogButton() {

								@Override
								public void onClick(View v) {
									GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_whats_happening_popup), getString(R.string.action_button_click),
											getString(R.string.label_close));
									IkeaDialog.getInstance(getActivity()).dismiss();
									mWhatHappenedIsShows = false;
								}
							}, null)));

					eventDialog.setOnKeyListener(new Dialog.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
							// Only the key-up of back is handled. Returning false leaves the
							// dialog's own back handling in place, so it still closes.
							if ((keyCode == KeyEvent.KEYCODE_BACK)
									&& (event.getAction() == KeyEvent.ACTION_UP)) {
								mWhatHappenedIsShows = false;
								GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_whats_happening_popup), getString(R.string.action_button_click),
										getString(R.string.label_device_back));
							}
							return false;
						}
					});
				}

			}
		};

		mWhatHappeningButton.setOnClickListener(eventButtonListener);
		mChosenEventClick.setOnClickListener(eventButtonListener);

		View.OnClickListener setDateEventListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mDialog == null || !mDialog.isShowing()) {
					GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_create_event), getString(R.string.action_button_click), getString(R.string.label_when));

					// The app language preference is pushed into the resource configuration and
					// the default Locale before the picker opens, so the dialog and the date
					// formatter below both use it.
					Resources res = getActivity().getResources();
					DisplayMetrics dm = res.getDisplayMetrics();
					final Configuration conf = res.getConfiguration();

					String language = IkeaPreferences.getStringPref(Defines.PREF_LANGUAGE, "");

					conf.locale = new Locale(language.toLowerCase());
					Locale.setDefault(new Locale(language.toLowerCase()));
					res.updateConfiguration(conf, dm);

					// The picker opens on today's year, month (zero-based, as Calendar counts) and
					// day.
					final Calendar c = Calendar.getInstance();
					int mYear = c.get(Calendar.YEAR);
					int mMonth = c.get(Calendar.MONTH);
					int mDay = c.get(Calendar.DAY_OF_MONTH);

					DatePickerDialog dpd = new DatePickerDialog(getActivity(), R.style.date_picker_dialog, new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

							// Starts from the current instant, so the stored Calendar keeps the
							// current time of day with only the date replaced.
							Calendar selectedDate = Calendar.getInstance();
							selectedDate.set(year, monthOfYear, dayOfMonth);

							mSelectedDate = selectedDate;

							Locale loc;
							if (IkeaPreferences.getStringPref(Defines.PREF_LANGUAGE, Defines.PREF_ENGLISH).equals(Defines.PREF_ENGLISH)) {
								loc = (Locale.CANADA);
							} else {
								loc = (Locale.CANADA_FRENCH);
							}
							// The pattern gives the full month name, day, comma and year in the
							// configured locale, for example "March 05,2025".
							SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd,yyyy", conf.locale);

							String reportDate = sdf.format(selectedDate.getTime());
							mChosenDate.setVisibility(View.VISIBLE);
							mWhenButton.setVisibility(View.GONE);
							// Replacing the empty string inserts a space around every character
							// and trim drops the outer ones, so "March 05,2025" is shown as "M a r
							// c h   0 5 , 2 0 2 5".
							mMonthText.setText(reportDate.replace("", " ").trim());
						}
					}, mYear, mMonth, mDay);
					// The minimum sits one second before now, so today stays selectable while
					// earlier days cannot be picked.
					dpd.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
					dpd.show();
				}

			}
		};

		mWhenButton.setOnClickListener(setDateEventListener);
		mChosenDateClick.setOnClickListener(setDateEventListener);

		return view;
	}

	/**
	 * Turns an EventType name into its display string; any name outside the four cases gets the
	 * other-celebration text.
	 */
	private String getEventName(String name) {
		String s;
		switch (name) {
		case "WEDDING":
			s = getResources().getString(R.string.wedding2);
			break;
		case "ANNIVERSARY":
			s = getResources().getString(R.string.anniversary2);
			break;
		case "HOUSE_WARMING":
			s = getResources().getString(R.string.house_warming2);
			break;
		case "EVENT":
			s = getResources().getString(R.string.other_celebration2);
			break;
		default:
			s = getResources().getString(R.string.other_celebration2);
			break;
		}

		return s;
	}

	@Override
	protected void setSharing() {

	}

	@Override
	protected void setActionBarRightButton() {

	}

	@Override
	protected void setActionBarTitle() {

	}

	@Override
	protected void setFonts(View baseView) {

	}

	@Override
	public void closeBubble() {

	}

	/**
	 * Each dialog field is dismissed only when it has been assigned, so calling this before any
	 * dialog opens does nothing.
	 */
	@Override
	public void closeDialogs() {
		if (eventDialog != null)
			eventDialog.dismiss();

		if (numDialog != null)
			numDialog.dismiss();

		if (mNxetButtonDialog != null)
			mNxetButtonDialog.dismiss();

		if (H7Dialog != null)
			H7Dialog.dismiss();
	}

	/**
	 * Builds a new guest-count dialog on each call, with a 34-entry NumberPicker whose index maps
	 * to a count through displayedValues.
	 */
	public void showNumberPicker() {
		LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = mInflater.inflate(R.layout.number_of_guests, null);
		final NumberPicker numberPicker = (NumberPicker) layout.findViewById(R.id.numberPicker);

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setView(layout);
		final String displayedValues[] = new String[34];

		builder.setPositiveButton(getResources().getString(R.string.set), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				mHowManyIsShows = false;
				// The picker value is an index into the labels; for example index 31 reads "400",
				// so 400 is stored.
				mNumOfGuests = Integer.valueOf(displayedValues[numberPicker.getValue()]);

				GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_how_many_guests_popup), getString(R.string.action_button_click),
						getString(R.string.label_set) + " " + mNumOfGuests);

				if (mNumOfGuests != 0) {
					mHowManyGuests.setVisibility(View.GONE);
					mChosenNumOfGuests.setVisibility(View.VISIBLE);
					// A trailing space is appended before spacing out the digits, and trim removes
					// it again; 40 is shown as "4 0".
					mNumOfGuestsText.setText((mNumOfGuests + " ").replace("", " ").trim());
				}

			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_how_many_guests_popup), getString(R.string.action_button_click), getString(R.string.label_cancel));

				mHowManyIsShows = false;
				dialog.cancel();

			}
		});

		// Steps of 10 up to 300, then 350 to 500 in steps of 50
		for (int i = 0; i < displayedValues.length; i++) {
			if (i == displayedValues.length - 4) {
				displayedValues[i] = "350";
			} else if (i == displayedValues.length - 3) {
				displayedValues[i] = "400";
			} else if (i == displayedValues.length - 2) {
				displayedValues[i] = "450";
			} else if (i == displayedValues.length - 1) {
				displayedValues[i] = "500";
			} else {
				displayedValues[i] = "" + (i + 1) * 10;
			}

		}

		// The labels are set before the range; the range 0 to 33 spans exactly 34 values, matching
		// the array length that NumberPicker requires.
		numberPicker.setDisplayedValues(displayedValues);

		numberPicker.setMaxValue(33);
		numberPicker.setMinValue(0);

		numberPicker.setFocusable(true);
		numberPicker.setFocusableInTouchMode(true);

		int defaultPosition = numberPicker.getValue();

		if (mNumOfGuests != 0) {
			// Select the entry that shows the current guest count
			for (int i = 0; i < displayedValues.length; i++) {
				// Compares the count's decimal text with each label; for example a stored 350
				// selects index 30. With no stored count the picker stays on its initial value,
				// index 0, labelled 10.
				if (displayedValues[i].equals(String.valueOf(mNumOfGuests))) {
					numberPicker.setValue(i);
					break;
				}
			}
		} else if (mEventType != null) {
		}

		builder.show();
	}

	public boolean isTablet() {
		try {
			// Compute screen size
			DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
			// Pixels divided by dots per inch give inches per side, and the diagonal comes from
			// Pythagoras. For example, 1080 by 1920 at 400 dpi gives 2.7 and 4.8 inches, a
			// diagonal near 5.5, so the result is false.
			float screenWidth = dm.widthPixels / dm.xdpi;
			float screenHeight = dm.heightPixels / dm.ydpi;
			double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
			// Tablet devices should have a screen size of at least 6 inches
			return size >= 6;
		} catch (Throwable t) {
			// A detached fragment makes getActivity() null; the throw is caught and reported as
			// not a tablet.
			Log.d("isTablet", "Failed to compute screen size", t);
			return false;
		}
	}

	private void showErrorBubble(View field, String text, int widthPx) {
	}

	@Override
	public void onNetError(int errType, Object reason, int opCode) {
		// Only the no-internet error shows the connection message; every error type still closes
		// the progress dialog and reaches the base class.
		if (errType == Defines.NO_INTERNET) {
			this.showConnectionError();
		}

		// Any failure while closing the progress dialog, such as a null activity, is ignored so
		// that the base handler still runs.
		try {
			((IkeaMainActivity) getActivity()).dismissProgressDialog();
		} catch (Exception e) {

		}

		super.onNetError(errType, reason, opCode);
	}

	@Override
	public void showConnectionError() {
		// The base class shows the error first; the progress dialog is then closed only while the
		// fragment is attached.
		super.showConnectionError();

		if (getActivity() != null) {
			try {
				((IkeaMainActivity) getActivity()).dismissProgressDialog();
			} catch (Exception e) {

			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onNetDataDone(Object obj, int opCode) {
		// The whole dispatch sits in one catch-all; any exception skips the rest of its case
		// without a trace, but the base handler below is still called.
		try {
			((IkeaMainActivity) getActivity()).dismissProgressDialog();
			switch (opCode) {
			// A created list becomes the current list and is appended to the user's lists; the
			// user is saved and the list id stored in preferences before the menu refreshes.
			case Defines.OP_CREATE_USER_LIST: {
				List result = (List) obj;
				if (result != null) {
					UserLogic.getInstance().getUser().List = result;
					UserLogic.getInstance().getUser().Lists.add(result);
					UserLogic.getInstance().saveUser(UserLogic.getInstance().getUser());
					IkeaPreferences.savePreference(Defines.LIST_ID, result.ListId, getContext());
					((IkeaMainActivity) getActivity()).refreshLeftMenu();
				}

				// Navigation runs even when the result is null; a store id of 999 leads to the
				// dashboard and any other value to the profile screen.
				if (storeID == 999) {
					((IkeaMainActivity) getActivity()).openDashBoard();
				} else {

					((IkeaMainActivity) getActivity()).openProfileScreen();
				}

			}
				break;
			case Defines.OP_SAVE_SETTINGS: {

				// The returned user is saved, and then the singleton's current user is saved as
				// well.
				User user = (User) obj;
				if (user != null) {
					UserLogic.getInstance().saveUser(user);
					UserLogic.getInstance().saveUser(UserLogic.getInstance().getUser());
					((IkeaMainActivity) getActivity()).refreshLeftMenu();
				}

				if (storeID == 999) {
					((IkeaMainActivity) getActivity()).openDashBoard();
				} else {

					((IkeaMainActivity) getActivity()).openProfileScreen();
				}

			}
				break;
			case Defines.OP_UPDATE_LIST: {

				// The returned list replaces the current one and its id is stored; with a null
				// result nothing changes and the profile screen still opens.
				User userUpdated = UserLogic.getInstance().getUser();
				if (obj != null) {
					userUpdated.List = (List) obj;
					IkeaPreferences.savePreference(Defines.LIST_ID, userUpdated.List.ListId, getContext());
					UserLogic.getInstance().saveUser(userUpdated);
				}

				((IkeaMainActivity) getActivity()).openProfileScreen();
			}
				break;
			default:
				break;
			}
		} catch (Exception e) {

		}

		super.onNetDataDone(obj, opCode);
	}

}
