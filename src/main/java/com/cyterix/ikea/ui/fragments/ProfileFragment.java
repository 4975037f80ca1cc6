/*
 * Collects the list owner's name, phone and photo on one pager page and an optional
 * co-registrant's name, email and photo on a second page, then checks them and saves them through
 * UserLogic. The two inner page fragments store their views in this fragment's fields, so the
 * Finish handler, the network callbacks and the dialogs all read the same EditTexts and flags.
 * Finish checks the owner fields, writes them into the current User and then calls onNetDataDone
 * with OP_SAVE_SETTINGS directly; that call checks the co-registrant fields and either shows a
 * bubble or dialog or saves and opens store selection. Picked or loaded photos go through
 * uploadImage, which runs one upload at a time on a background thread and records which slot the
 * pending result belongs to. Dialog answers set flags such as ifItsOkpressd and alreadySaved and
 * call onNetDataDone again, so the next check in the chain is reached.
 */
package com.cyterix.ikea.ui.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.CoRegisterCreate;
import com.cyterix.ikea.entities.ListOwner;
import com.cyterix.ikea.entities.Message;
import com.cyterix.ikea.entities.UploadImageB;
import com.cyterix.ikea.entities.User;
import com.cyterix.ikea.entities.UserImage;
import com.cyterix.ikea.logic.CoRegisterLogic;
import com.cyterix.ikea.logic.GoogleAnalyticsIkea;
import com.cyterix.ikea.logic.LogicManager;
import com.cyterix.ikea.logic.MessagesLogic;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.network.UiHandler;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.utils.BitmapHelper;
import com.cyterix.ikea.utils.BitmapUtil;
import com.cyterix.ikea.utils.CircularImageView;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.PermissionAllowed;
import com.cyterix.ikea.utils.UiUtils;
import com.cyterix.ikea.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.ByteArrayOutputStream;

/**
 * Holds the shared view references and the flags that carry state between Finish, dialog answers
 * and network callbacks; the pages assign the view fields in their own onCreateView, so each of
 * those fields is null until that page's view has been inflated.
 */
public class ProfileFragment extends BaseCyterixFragment {

	private AboutCollectionPagerAdapter adapter;
	private TextView finish_button;
	private View view;
	private ViewPager about_u_pager;
	private CircularImageView registrant_image;
	private CircularImageView registrant_image2;
	private EditText name_edittext1;
	private EditText name_edittext2;
	private EditText last_name_edittext1;
	private EditText last_name_edittext2;
	private EditText email_edittext;
	private EditText phone_edittext;

	private ImageView camera_button1;
	private ImageView camera_button2;

	private ImageView registrant_photo2;
	private Dialog coRegDialog;
	private Dialog coRegDialog2;
	private Dialog myDialog;
	private Dialog H33Dialog;
	private Dialog H111Dialog;
	/**
	 * Last bitmap shown in the co-registrant circle, set by setUserImage and
	 * setUserImageAfterUploading for slot 2.
	 */
	private Bitmap copyProfileBitMap;

	/**
	 * UserImage returned by the last finished upload for each slot; its pathFileName becomes the
	 * owner's or co-registrant's ThumbnailURL on save, and null leaves the thumbnail unchanged.
	 */
	private UserImage registant1Image = null;
	private UserImage registant2Image = null;
	/**
	 * Set once the save without co-registrant or the H9 OK path has run, so a later pass through
	 * the OP_SAVE_SETTINGS checks skips the save-without-co-registrant branch.
	 */
	private boolean alreadySaved = false;
	private UiHandler _phandler;
	/**
	 * Lock between upload threads: a new thread waits while it is true, sets it before sending,
	 * and the upload result or any network error clears it.
	 */
	private boolean isAlreadyLoadingImage = false;
	/**
	 * Set by the H9 OK answer so the missing-email question is not asked again.
	 */
	private boolean pressedItIsOkToPassoverCoReg = false;

	/**
	 * Set true when a save with or without co-registrant starts; the errors and both H33 answers
	 * reset it.
	 */
	private boolean ifCoregSaved = false;

	/**
	 * Set when Finish passes the upload check; every validation failure, dialog answer and error
	 * path resets it.
	 */
	private boolean finishButtonClicked = false;

	private TextView imageUploading;
	private TextView co_imageUploading;

	/**
	 * True from the start of uploadImage until the upload result or an error arrives; while it is
	 * true, Finish shows the H111 dialog instead of checking the fields.
	 */
	private boolean inUploadImageStage = false;

	/**
	 * Set by the OK answer of the H32, H111 and H9 dialogs; once true, the wedding H32 check in
	 * onNetDataDone is skipped.
	 */
	private boolean ifItsOkpressd = false;

	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	/**
	 * When true, Finish also requires a non-empty phone of at least 10 characters; it starts
	 * false.
	 */
	private boolean isPhoneMandatory = false;

	// new sized
	private int requestedHeight1;
	/**
	 * Pixel sizes of the two frame drawables, read in onCreateView and used by scaleBitmap as
	 * thumbnail targets.
	 */
	private int requestedWidth1;
	private int requestedHeight2;
	private int requestedWidth2;
	/**
	 * Co-registrant record built by the H33 and H9 answers and by the final save branch;
	 * OP_CREATE_CO_REGISTER fills it from the returned ListOwner.
	 */
	private CoRegisterCreate newCoRegister;
	private View phone_number_line;
	private View first_name_line;
	private View last_name_line;
	private View last_name_line_co;
	private View first_name_line_co;
	private View email_line_co;
	/**
	 * Slot the next picked image belongs to (1 owner, 2 co-registrant); the camera and circle
	 * click handlers set it before the chooser opens, and setUserImage reads it.
	 */
	public static int imageTypeForTaken = 0;
	/**
	 * Slot of the upload in flight, written by the upload thread just before the request;
	 * onNetDataDone routes the returned UserImage by it, which relies on uploads waiting for each
	 * other.
	 */
	public static int imageTypeForShowing = 0;

	private boolean mReadPhoneStatePermission = true;
	/**
	 * Request code passed to PermissionAllowed and matched again in onRequestPermissionsResult.
	 */
	private static final int REQUEST_READ_PHONE_STATE = 12;
	private String TAG = "ProfileFragment";

	/**
	 * Moves to the page of the first empty field and focuses it, checking owner first name, co
	 * first name, owner last name, co last name, then email; e.g. with only the co-registrant last
	 * name blank it shows page 1 and focuses last_name_edittext2. With every field filled nothing
	 * moves.
	 */
	private void switchScreenToCorrectPosition() {
		if (TextUtils.isEmpty(name_edittext1.getText().toString())) {
			about_u_pager.setCurrentItem(0);// User Photo,Name LastName
			name_edittext1.requestFocus();
		} else if (TextUtils.isEmpty(name_edittext2.getText().toString())) {
			about_u_pager.setCurrentItem(1);// co-register name,email..
			name_edittext2.requestFocus();
		} else if (TextUtils.isEmpty(last_name_edittext1.getText().toString())) {
			about_u_pager.setCurrentItem(0);// User Photo,Name LastName
			last_name_edittext1.requestFocus();
		} else if (TextUtils.isEmpty(last_name_edittext2.getText().toString())) {
			about_u_pager.setCurrentItem(1);// co-register name,email..
			last_name_edittext2.requestFocus();
		} else if (TextUtils.isEmpty(email_edittext.getText().toString())) {
			about_u_pager.setCurrentItem(1);// co-register name,email..
			email_edittext.requestFocus();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// onCreateView runs before this in the fragment lifecycle, so _phandler already exists and
		// is registered with LogicManager a second time here.
		LogicManager.getInstance().registerHandler(_phandler);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Page 1 of the pager: inflates the co-registrant form and stores its views in the outer
	 * fields, so it must be built with an enclosing ProfileFragment, as CoRegPage does.
	 */
	@SuppressLint("ValidFragment")
	public class CoRegFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.co_reg_fragment, container, false);
			co_imageUploading = (TextView) rootView.findViewById(R.id.co_imageUploading);
			TextView title_co = (TextView) rootView.findViewById(R.id.title_co);
			name_edittext2 = (EditText) rootView.findViewById(R.id.name_edittext_co);
			last_name_edittext2 = (EditText) rootView.findViewById(R.id.name_l_edittext_co);
			email_edittext = (EditText) rootView.findViewById(R.id.email_edittext_co);
			camera_button2 = (ImageView) rootView.findViewById(R.id.camera_button_co);
			TextView swipe_right = (TextView) rootView.findViewById(R.id.swipe_right);
			TextView add_photo = (TextView) rootView.findViewById(R.id.textView_add_photo1);

			title_co.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.FREIGHT_ITALY));
			name_edittext2.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_REGULAR));
			last_name_edittext2.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_REGULAR));
			email_edittext.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_REGULAR));
			swipe_right.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_REGULAR));
			add_photo.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_MEDIUM));

			registrant_image2 = (CircularImageView) rootView.findViewById(R.id.registrant_image_co);

			first_name_line_co = rootView.findViewById(R.id.first_name_line_co);
			last_name_line_co = rootView.findViewById(R.id.last_name_co);
			email_line_co = rootView.findViewById(R.id.email_line_co);

			// Any edit to the email clears the red state set by the email checks in onNetDataDone.
			email_edittext.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					cancelErrorColor(email_line_co, email_edittext);
				}
			});


			// When CoRegisterLogic holds a co-registrant id, the form is filled from its stored
			// name and picture; otherwise only the placeholder image is shown and no upload
			// starts.
			if (CoRegisterLogic.getInstance().CO_REG_FB_ID != null) {
				// Splits on single spaces and keeps at most two words: "Ann Lee Smith" fills "Ann"
				// and "Lee", and "Ann" alone leaves the last name empty.
				String[] name = CoRegisterLogic.getInstance().CO_REG_NAME.split(" ");
				name_edittext2.setText(name[0]);
				last_name_edittext2.setText(name.length > 1 ? name[1] : "");
				String imageURL = "http://graph.facebook.com/" + CoRegisterLogic.getInstance().CO_REG_FB_ID + "/picture";
				// The picture URL is built from the stored id; the loaded bitmap is shown and
				// uploaded as slot 2, so its server path can become the co-registrant thumbnail.
				imageLoader.loadImage(imageURL, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage) {

						registrant_image2.setImageBitmap(loadedImage);
						registrant_image2.setVisibility(View.VISIBLE);
						// The upload hides the circle it was just made visible and shows the
						// uploading label until the OP_UPLOAD_IMAGE result arrives.
						uploadImage(loadedImage, 2);

					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});

			} else {// completely blank
				// With the placeholder, registant2Image stays null unless the user picks a photo,
				// and the final save sets the co-registrant ThumbnailURL to null.
				Drawable blankDrawable = getActivity().getResources().getDrawable(R.drawable.profile_background);
				registrant_image2.setImageDrawable(blankDrawable);
				registrant_image2.setVisibility(View.VISIBLE);
			}

			// The camera icon and the circle both mark slot 2 before the host activity's chooser
			// opens; setUserImage then routes a bitmap to this slot.
			camera_button2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GoogleAnalyticsIkea.getInstance().sendEvent(
							getString(R.string.category_personal_details),
							getString(R.string.action_button_click),
							getString(R.string.label_coregister_image));
					imageTypeForTaken = 2;
					((IkeaMainActivity) getActivity()).ShowImageChooserDialog(getResources().getString(R.string.select_image_from));
				}
			});
			registrant_image2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GoogleAnalyticsIkea.getInstance().sendEvent(
							getString(R.string.category_personal_details),
							getString(R.string.action_button_click),
							getString(R.string.label_coregister_image));

					imageTypeForTaken = 2;
					((IkeaMainActivity) getActivity()).ShowImageChooserDialog(getResources().getString(R.string.select_image_from));
				}
			});


			return rootView;
		}

	}

	/**
	 * Page 0: the owner's names, phone and photo, filled from the stored User; its views are
	 * stored in the outer fields that Finish reads.
	 */
	@SuppressLint("ValidFragment")
	public class AboutFragment extends Fragment {


		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.about_fragment, container, false);
			imageUploading = (TextView) rootView.findViewById(R.id.imageUploading);
			TextView title = (TextView) rootView.findViewById(R.id.title_about);
			TextView and_then = (TextView) rootView.findViewById(R.id.and_then);
			TextView add_photo = (TextView) rootView.findViewById(R.id.textView_add_photo);
			name_edittext1 = (EditText) rootView.findViewById(R.id.name_edittext);
			last_name_edittext1 = (EditText) rootView.findViewById(R.id.last_name_edittext);
			phone_edittext = (EditText) rootView.findViewById(R.id.phone_edittext);
			TextView swipe_img = (TextView) rootView.findViewById(R.id.swipe_img);
			title.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.FREIGHT_ITALY));
			name_edittext1.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_REGULAR));
			last_name_edittext1.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_REGULAR));
			phone_edittext.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_REGULAR));
			and_then.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.FREIGHT_ITALY));
			add_photo.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_MEDIUM));
			swipe_img.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_REGULAR));


			ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);

			// If PermissionAllowed reports READ_PHONE_STATE as not granted, the phone field is
			// emptied; it gets the request code that onRequestPermissionsResult matches.
			if (!PermissionAllowed.isPermissionAllowed(ProfileFragment.this, new String[]{Manifest.permission.READ_PHONE_STATE},
					REQUEST_READ_PHONE_STATE)) {
				phone_edittext.setText("");

			}

			phone_number_line = rootView.findViewById(R.id.phone_number_line);
			first_name_line = rootView.findViewById(R.id.first_name_line);
			last_name_line = rootView.findViewById(R.id.last_name_line);
			// Sets the keyboard actions and shows the phone field; it needs phone_edittext and
			// last_name_edittext1 to be bound above.
			addPhoneNumberFieldTest();
			// Filling runs only when getUser(true) returns a user; the values are then read
			// through getUser().
			if (UserLogic.getInstance().getUser(true) != null) {
				name_edittext1.setText(UserLogic.getInstance().getUser().FirstName);
				last_name_edittext1.setText(UserLogic.getInstance().getUser().LastName);
				// A null or empty thumbnail URL leaves the photo circle as laid out.
				if (UserLogic.getInstance().getUser().ThumbnailURL != null && !(UserLogic.getInstance().getUser().ThumbnailURL.equals(""))) {
					imageLoader.loadImage(UserLogic.getInstance().getUser().ThumbnailURL, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View arg1, Bitmap loadedImage) {

							registrant_image.setImageBitmap(loadedImage);
							registrant_image.setVisibility(View.VISIBLE);
							// Images whose URL contains either listed substring are shown but not
							// uploaded, so registant1Image stays null and the saved ThumbnailURL
							// keeps its current value.
							if (!imageUri.contains("UserDefaultImage")
									&& !imageUri.contains("graph.facebook.com")) {
								uploadImage(loadedImage, 1);// 1-image
								// for
								// user
							}

						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});
				}
			}
			// The test is on name_edittext1's length, so the last-name line is reset on any edit
			// while the first name has text.
			last_name_edittext1.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (name_edittext1.getText().toString().length() > 0)
						cancelErrorColor(last_name_line, last_name_edittext1);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			// Clears the first-name error as soon as the field holds at least one character.
			name_edittext1.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (name_edittext1.getText().toString().length() > 0)
						cancelErrorColor(first_name_line, name_edittext1);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			// Clears the phone error as soon as the field holds at least one character.
			phone_edittext.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (phone_edittext.getText().toString().length() > 0)
						cancelErrorColor(phone_number_line, phone_edittext);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			registrant_image = (CircularImageView) rootView.findViewById(R.id.registrant_image);
			camera_button1 = (ImageView) rootView.findViewById(R.id.camera_button);

			// The camera icon and the circle both mark slot 1 before the chooser opens.
			camera_button1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					GoogleAnalyticsIkea.getInstance().sendEvent(
							getString(R.string.category_personal_details),
							getString(R.string.action_button_click),
							getString(R.string.label_user_image));
					imageTypeForTaken = 1;
					((IkeaMainActivity) getActivity()).ShowImageChooserDialog(getResources().getString(R.string.select_image_from));
				}
			});
			registrant_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GoogleAnalyticsIkea.getInstance().sendEvent(
							getString(R.string.category_personal_details),
							getString(R.string.action_button_click),
							getString(R.string.label_user_image));
					imageTypeForTaken = 1;
					((IkeaMainActivity) getActivity()).ShowImageChooserDialog(getResources().getString(R.string.select_image_from));
				}
			});

			return rootView;
		}

		/**
		 * Called from onCreateView after phone_edittext and last_name_edittext1 are bound, since
		 * both are changed here.
		 */
		private void addPhoneNumberFieldTest() {
			setActionDoneButtonForTheCorrectField();

			phone_edittext.setVisibility(View.VISIBLE);
		}


	}

	/**
	 * The support library adds only fragments of public static classes. These pages stay joined
	 * to this screen's fields through the screen they are built with.
	 */
	public static class AboutPage extends AboutFragment {
		/**
		 * screen.super() is a qualified superclass constructor call: it makes screen the enclosing
		 * instance of AboutFragment, so the page's field writes land on that ProfileFragment.
		 */
		public AboutPage(ProfileFragment screen) {
			screen.super();
		}
	}

	public static class CoRegPage extends CoRegFragment {
		/**
		 * Same binding as AboutPage, for the co-registrant page.
		 */
		public CoRegPage(ProfileFragment screen) {
			screen.super();
		}
	}

	/**
	 * Supplies the two pages and keeps each instance in fragment[], so later getItem calls for an
	 * index return the same page object.
	 */
	public class AboutCollectionPagerAdapter extends FragmentStatePagerAdapter {

		private Fragment[] fragment = new Fragment[2];

		public AboutCollectionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {

			// The swipe analytics event is sent only when a page object is first created, so at
			// most twice per adapter.
			if (fragment[i] == null) {
				GoogleAnalyticsIkea.getInstance().sendEvent(
						getString(R.string.category_personal_details),
						getString(R.string.action_gesture),
						getString(R.string.label_swipe));
				if (i == 0) {
					fragment[i] = new AboutPage(ProfileFragment.this);
				} else {
					fragment[i] = new CoRegPage(ProfileFragment.this);
				}
			}

			return fragment[i];
		}

		@Override
		public int getCount() {
			// Fixed at two, so getItem's index is 0 or 1 and stays inside fragment[].
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return position == 0 ? getResources().getString(R.string.about_me) : getResources().getString(
					R.string.add_co_register);
		}
	}

	/**
	 * Center-crops bitmap to a size taken from the frame drawables: type 1 uses frame 1 less
	 * convertDpToPixel(7) each way; type 3 and every other type use frame 2, made larger by
	 * convertDpToPixel(40) each way on tablets. On phones type 3 takes off 30 and 40 and the other
	 * types take off 15. E.g. frame 2 at 400×500 px with convertDpToPixel(15) returning 30 gives a
	 * 370×470 phone thumbnail.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap, int type) {
		Bitmap resultBitmap;

		if (type == 1) {

			resultBitmap = ThumbnailUtils.extractThumbnail(bitmap, requestedWidth1
					- Utils.convertDpToPixel(7, getActivity()),
					requestedHeight1 - Utils.convertDpToPixel(7, getActivity()));
		} else if (type == 3) {
			if (UiUtils.isTablet(getActivity())) {
				resultBitmap = ThumbnailUtils.extractThumbnail(bitmap, requestedWidth2
						+ Utils.convertDpToPixel(40, getActivity()),
						requestedHeight2 + Utils.convertDpToPixel(40, getActivity()));
			} else {
				resultBitmap = ThumbnailUtils.extractThumbnail(bitmap, requestedWidth2
						- Utils.convertDpToPixel(30, getActivity()),
						requestedHeight2 - Utils.convertDpToPixel(40, getActivity()));
			}

		} else {
			if (UiUtils.isTablet(getActivity())) {
				resultBitmap = ThumbnailUtils.extractThumbnail(bitmap, requestedWidth2
						+ Utils.convertDpToPixel(40, getActivity()),
						requestedHeight2 + Utils.convertDpToPixel(40, getActivity()));
			} else {

				resultBitmap = ThumbnailUtils.extractThumbnail(bitmap, requestedWidth2
						- Utils.convertDpToPixel(15, getActivity()),
						requestedHeight2 - Utils.convertDpToPixel(15, getActivity()));
			}

		}
		return resultBitmap;
	}
	


	/**
	 * Builds the screen: hides the action bar, locks menus, creates and registers the UI handler
	 * with LogicManager, reads the frame sizes, wires Finish and the pager, and initialises the
	 * shared image loader once.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so layout params on the root of profile_fragment are not
		// applied.
		view = inflater.inflate(R.layout.profile_fragment, null, false);
		((IkeaMainActivity) getActivity()).getIkeaActionBar().setActionBarVisible(false);
		((IkeaMainActivity) getActivity()).lockMenus();
		_phandler = new UiHandler(this);
		LogicManager.getInstance().registerHandler(_phandler);
		finish_button = (TextView) view.findViewById(R.id.finish_button);
		finish_button.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_MEDIUM));
		// Both drawables must be BitmapDrawables or the casts throw; their bitmap sizes feed
		// scaleBitmap.
		BitmapDrawable myFrame1 = (BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.polaroid_left_black);
		requestedWidth1 = myFrame1.getBitmap().getWidth();
		requestedHeight1 = myFrame1.getBitmap().getHeight();

		BitmapDrawable myFrame2 = (BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.polaroid_right_black);
		requestedWidth2 = myFrame2.getBitmap().getWidth();
		requestedHeight2 = myFrame2.getBitmap().getHeight();

		finish_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While an upload is pending, Finish shows the H111 dialog instead of checking the
				// fields.
				if (inUploadImageStage == false) {
					finishButtonClicked = true;
					// Track finished button click
					GoogleAnalyticsIkea.getInstance().sendEvent(
							getString(R.string.category_personal_details),
							getString(R.string.action_button_click),
							getString(R.string.label_finish));
					// hide keyboard
					try {
						// getCurrentFocus() returns null when nothing has focus; the catch lets
						// the checks go on either way.
						InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
					}

					// Values are read once, so the bubble listener below tests what was submitted
					// rather than later edits.
					final String firstName = name_edittext1.getText().toString();
					final String lastName = last_name_edittext1.getText().toString();
					final String phone = phone_edittext.getText().toString();

					// Clicking the bubble closes it and refocuses the first name only when the
					// submitted first name was exactly empty.
					final View.OnClickListener listener = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (firstName.equals("")) {
								UiUtils.closeErrorBubble();
								name_edittext1.requestFocus();
								finishButtonClicked = false;
							}
						}
					};

					// Checks run in a fixed order and stop at the first failure: blank first name,
					// first name rejected by Utils.checkInput, last name empty or rejected, then
					// the phone rules when isPhoneMandatory. Each failure shows page 0, a bubble
					// and red colours, and resets finishButtonClicked.
					if (firstName.trim().equals("")) {
						String error;
						try {
							// Server message H8 gives the text; a missing entry throws on
							// MessageContent and the local enter_name string is used.
							error = MessagesLogic
									.getInstance().getMessages().get("H8").MessageContent;
						} catch (Exception e) {
							error = getResources().getString(R.string.enter_name);
						}

						about_u_pager.setCurrentItem(0);
						DisplayMetrics metrics = new DisplayMetrics();
						ProfileFragment.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
						int widthScreen = metrics.widthPixels;
						int heightScreen = metrics.heightPixels;
						if (UiUtils.isTablet(getActivity()) && widthScreen == 800 && heightScreen > 1205)
							UiUtils.showErrorBubble(getActivity(), name_edittext1, 10, error, 24, listener);
						else if (UiUtils.isTablet(getActivity()))
							UiUtils.showErrorBubble(getActivity(), name_edittext1, 10, error, 24, listener);
						else UiUtils.showErrorBubble(getActivity(), name_edittext1, 10, error, 24, listener);

						setErrorColor(first_name_line, name_edittext1);
						finishButtonClicked = false;

						
					} else if (!Utils.checkInput(firstName)) {
						// Here a missing H86 entry leaves the bubble text empty.
						String error = "";
						try {
							error = MessagesLogic.getInstance().getMessages().get("H86").MessageContent;
						} catch (Exception e) {
						}
						about_u_pager.setCurrentItem(0);
						DisplayMetrics metrics = new DisplayMetrics();
						ProfileFragment.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
						UiUtils.showErrorBubble(getActivity(), name_edittext1, 60, error, 48, listener);
						setErrorColor(first_name_line, name_edittext1);
						finishButtonClicked = false;
					} else if (!(Utils.checkInput(lastName)) || lastName.equals(""))
					{

						// The bubble is 24 high for an empty last name with the local prompt and
						// 48 for the H86 text; it hangs under the first-name field while the
						// last-name line turns red.
						float height = 48;
						if (lastName.equals(""))
							height = 24;
						String error = "";
						try {
							error = MessagesLogic.getInstance().getMessages().get("H86").MessageContent;
						} catch (Exception e) {
						}
						if (lastName.equals(""))
							error = getResources().getString(R.string.enter_last_name);
						about_u_pager.setCurrentItem(0);
						DisplayMetrics metrics = new DisplayMetrics();
						ProfileFragment.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
						UiUtils.showErrorBubble(getActivity(), name_edittext1, 60, error, (int) height, listener);
						setErrorColor(last_name_line, last_name_edittext1);
						finishButtonClicked = false;
					} else if (isPhoneMandatory && TextUtils.isEmpty(phone)) {
						String error;
						try {
							error = MessagesLogic.getInstance().getMessages().get("H115").MessageContent;
						} catch (Exception e) {
							error = getResources().getString(R.string.enter_phone_number);
						}
						about_u_pager.setCurrentItem(0);
						DisplayMetrics metrics = new DisplayMetrics();
						ProfileFragment.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
						int widthScreen = metrics.widthPixels;
						int heightScreen = metrics.heightPixels;
						if (UiUtils.isTablet(getActivity()) && widthScreen == 800 && heightScreen > 1205)
							UiUtils.showErrorBubble(getActivity(), phone_edittext, 10, error, 24, listener);
						else if (UiUtils.isTablet(getActivity()))
							UiUtils.showErrorBubble(getActivity(), phone_edittext, 10, error, 24, listener);
						else UiUtils.showErrorBubble(getActivity(), phone_edittext, 25, error, 24, listener);
						setErrorColor(phone_number_line, phone_edittext);
						finishButtonClicked = false;
					} else if (isPhoneMandatory && (phone.length() < 10)) {
						about_u_pager.setCurrentItem(0);
						DisplayMetrics metrics = new DisplayMetrics();
						ProfileFragment.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
						int widthScreen = metrics.widthPixels;
						int heightScreen = metrics.heightPixels;
						if (UiUtils.isTablet(getActivity()) && widthScreen == 800 && heightScreen > 1205)
							UiUtils.showErrorBubble(getActivity(), phone_edittext, 10, getString(R.string.enter_a_10_digit_phone), 24, listener);
						else if (UiUtils.isTablet(getActivity()))
							UiUtils.showErrorBubble(getActivity(), phone_edittext, 10, getString(R.string.enter_a_10_digit_phone), 24, listener);
						else UiUtils.showErrorBubble(getActivity(), phone_edittext, 25, getString(R.string.enter_a_10_digit_phone), 24, listener);
						setErrorColor(phone_number_line, phone_edittext);
						finishButtonClicked = false;
					} else {
						// All checks passed: the owner names and the current co-registrant fields
						// go into the cached User, creating CoRegister if the list has none;
						// thumbnails come from the last finished upload of each slot.
						User user = UserLogic.getInstance().getUser();
						user.FirstName = firstName;
						user.LastName = lastName;
						if (user.List.CoRegister == null)
							user.List.CoRegister = new CoRegisterCreate();
						user.List.CoRegister.Email = email_edittext.getText().toString();
						user.List.CoRegister.FirstName = name_edittext2.getText().toString();
						user.List.CoRegister.LastName = last_name_edittext2.getText().toString();
						if (registant2Image != null)
							user.List.CoRegister.ThumbnailURL = registant2Image.pathFileName;
						if (registant1Image != null)
							user.ThumbnailURL = registant1Image.pathFileName;
						((IkeaMainActivity) getActivity()).showProgressDialog();
						UserLogic.getInstance().saveUser(user);
						// onNetDataDone is called directly after saveUser, so the co-registrant
						// checks run during this click.
						onNetDataDone(user, Defines.OP_SAVE_SETTINGS);
					}
				} else {
					// An upload is still running: ask whether to save without waiting.
					showDialogH111();
				}
			}
		});

		about_u_pager = (ViewPager) view.findViewById(R.id.about_u_pager);
		// Page 0 gets 130 px of right padding with clipping off, so part of page 1 shows beside
		// it; page 1 drops the padding. With the page margin of -120 set below, the pages overlap.
		ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				switch (position) {
					case 0:
						about_u_pager.setClipToPadding(false);
						about_u_pager.setPadding(0, 0, 130, 0);

						break;

					case 1:

						about_u_pager.setClipToPadding(true);
						about_u_pager.setPadding(0, 0, 0, 0);

						break;
				}

			}
		};

		// Posted, so the padding for the current page is applied on a later main-thread pass.
		about_u_pager.post(new Runnable() {
			@Override
			public void run() {
				pageChangeListener.onPageSelected(about_u_pager.getCurrentItem());
			}
		});

		// getChildFragmentManager keeps the pages as children of this fragment.
		adapter = new AboutCollectionPagerAdapter(getChildFragmentManager());
		about_u_pager.setPageMargin(-120);
		about_u_pager.setClipToPadding(false);
		about_u_pager.setAdapter(adapter);

		// ImageLoader is a process-wide singleton, so it is initialised with the default
		// configuration only if nothing has done so yet.
		options = new DisplayImageOptions.Builder().cacheOnDisc().resetViewBeforeLoading().bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory().build();
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
			imageLoader.handleSlowNetwork(true);
		}

		FrameLayout button_layout = (FrameLayout) view.findViewById(R.id.button_layout);
		// Top padding comes from Utils.convertPixelToDp(105); the bottom is 10 raw pixels.
		button_layout.setPadding(0, Utils.convertPixelToDp(105, getActivity()), 0, 10);

		return view;
	}


	/**
	 * OK saves the owner's names and uploaded photo with CoRegister set to null, sets
	 * ifItsOkpressd so the H32 check is skipped, and runs onNetDataDone again for the remaining
	 * checks; Cancel only resets finishButtonClicked. A missing H111 entry throws on
	 * MessageContent inside the try, and no dialog appears.
	 */
	private void showDialogH111() {
		try {
			final Message message = MessagesLogic.getInstance()
					.getMessages().get("H111");
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(message.MessageContent)
					.setCancelable(false)
					.setPositiveButton(message.OKButtonText, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							ifItsOkpressd = true;
							GoogleAnalyticsIkea.getInstance().sendEvent(
									getString(R.string.category_entering_both_of_your_names_popup_h32),
									getString(R.string.action_button_click),
									getString(R.string.label_its_ok));
							finishButtonClicked = false;
							User user = UserLogic.getInstance().getUser();
							user.FirstName = name_edittext1.getText().toString();
							user.LastName = last_name_edittext1.getText().toString();
							if (registant1Image != null)
								user.ThumbnailURL = registant1Image.pathFileName;
							user.List.CoRegister = null;
							UserLogic.getInstance().saveUser(user);
							onNetDataDone(user, Defines.OP_SAVE_SETTINGS);
						}
					})
					.setNegativeButton(message.CancelButtonText,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									finishButtonClicked = false;
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {

		}
	}

	/**
	 * Shows the uploading label for the slot, hides its circle and sets inUploadImageStage, then
	 * prepares and sends the bitmap on a new thread. synchronized only covers this setup; the
	 * thread body runs outside the lock.
	 */
	private synchronized void uploadImage(Bitmap image, final int type) {

		if (type == 1) {
			imageUploading.setVisibility(View.VISIBLE);
			registrant_image.setVisibility(View.GONE);
		} else if (type == 2) {
			co_imageUploading.setVisibility(View.VISIBLE);
			registrant_image2.setVisibility(View.GONE);
		}

		inUploadImageStage = true;

		new Thread(new Runnable() {
			@Override
			public void run() {

				Log.d("Timage", "thread: " + type + " started");
				// wait until the previous upload has finished
				while ((isAlreadyLoadingImage) == true) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Log.d("Timage", "thread: " + type + " continued");
				inUploadImageStage = true;
				isAlreadyLoadingImage = true;
				UploadImageB imageUpload = new UploadImageB();
				Bitmap imageToUpload = image;
				// Bitmaps whose BitmapHelper.sizeOf is at least 2,000,000 are reduced with a
				// target of 640 × 1024 = 655,360; smaller ones are sent as they are.
				if (BitmapHelper.sizeOf(image) >= 2000000) {
					imageToUpload = BitmapUtil.reduceImage(image, 640 * 1024);
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 0 has no effect; the whole encoded image
				// goes into imageBytes.
				imageToUpload.compress(Bitmap.CompressFormat.PNG, 0, baos);
				imageUpload.imageBytes = baos.toByteArray();
				// The slot is recorded just before the request, so the OP_UPLOAD_IMAGE result can
				// be filed under it.
				imageTypeForShowing = type;
				UserLogic.getInstance().uploadBImage(_handler, imageUpload);

			}
		}).start();


	}


	/**
	 * Rotates about the origin; createBitmap moves the result to fit its new bounds, so 90 degrees
	 * turns a 200×100 bitmap into 100×200. Filtering smooths rotations that are not multiples of
	 * 90.
	 */
	public static Bitmap RotateBitmap(Bitmap source, float angle) {
		Matrix m = new Matrix();
		m.setRotate(angle, 0, 0);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
	}

	/**
	 * Last bitmaps picked for each slot; onNetDataDone shows them again once their upload
	 * finishes.
	 */
	private Bitmap takenImageUser;
	private Bitmap takenImageCoreg;

	/**
	 * Routes a bitmap by imageTypeForTaken: it is shown at once and uploaded for that slot; any
	 * value other than 1 or 2 ignores it.
	 */
	public void setUserImage(final Bitmap result) {
		if (imageTypeForTaken == 1) {
			takenImageUser = result;
			registrant_image.setImageBitmap(result);
			registrant_image.setVisibility(View.VISIBLE);
			uploadImage(result, 1);// 1-image for
			// user
		} else if (imageTypeForTaken == 2) {
			takenImageCoreg = result;
			registrant_image2.setImageBitmap(result);
			copyProfileBitMap = result;
			registrant_image2.setVisibility(View.VISIBLE);
			uploadImage(result, 2);// 2-image for
			// coreg
		}
	}

	/**
	 * Shows a bitmap in the slot of the upload that just finished, chosen by imageTypeForShowing
	 * rather than by the last pick.
	 */
	public void setUserImageAfterUploading(final Bitmap result) {
		if (imageTypeForShowing == 1) {
			registrant_image.setImageBitmap(result);
			registrant_image.setVisibility(View.VISIBLE);
		} else if (imageTypeForShowing == 2) {
			registrant_image2.setImageBitmap(result);
			copyProfileBitMap = result;
			registrant_image2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Keyboard actions: the last name moves to the next field and the phone closes with Done.
	 */
	private void setActionDoneButtonForTheCorrectField() {


			phone_edittext.setImeOptions(EditorInfo.IME_ACTION_DONE);
			last_name_edittext1.setImeOptions(EditorInfo.IME_ACTION_NEXT);


	}

	@Override
	public int getScreenNameRes() {
		return 0;
	}

	@Override
	protected void setActionBarTitle() {
	}

	@Override
	protected void setFonts(View view2) {
	}

	@Override
	protected void setActionBarRightButton() {


	}

	@Override
	protected void setSharing() {
	}

	/**
	 * Resets the upload and save flags so Finish works again after a failed request, and releases
	 * the upload lock so a waiting or later upload can go.
	 */
	@Override
	public void showConnectionError() {
		inUploadImageStage = false;
		isAlreadyLoadingImage = false;
		((IkeaMainActivity) getActivity()).dismissProgressDialog();
		finishButtonClicked = false;
		ifCoregSaved = false;
		super.showConnectionError();
	}

	@Override
	public void closeBubble() {
		UiUtils.closeErrorBubble();
	}

	@Override
	public void onNetError(int errType, Object resObj, int operationKey) {
		// Any error clears both upload flags and the progress dialog, so Finish and waiting upload
		// threads are not blocked.
		inUploadImageStage = false;
		isAlreadyLoadingImage = false;
		((IkeaMainActivity) getActivity()).dismissProgressDialog();
		if (errType == Defines.NO_INTERNET) {
			finishButtonClicked = false;
			ifCoregSaved = false;
			showConnectionError();
		}
		if (errType == Defines.COREGISTER_EXISTS) {// H33error
			Message message = MessagesLogic.getInstance().getMessages().get("H33");
			// Without H33 the buttons read the plain OK and Cancel texts.
			if (message == null) {
				message = new Message();
				message.OKButtonText = getString(R.string.ok);
				message.CancelButtonText = getString(R.string.cancel);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The dialog text is the local you_want_to_exit string; H33 only gives the button
			// labels.
			builder.setMessage(R.string.you_want_to_exit).setCancelable(false)
					.setPositiveButton(message.OKButtonText, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							GoogleAnalyticsIkea.getInstance().sendEvent(
									getString(R.string.category_This_co_registrant_is_associated_with_another_list_h33),
									getString(R.string.action_button_click),
									getString(R.string.label_so_delete_it_and_save));
							// OK clears the email and replaces the co-registrant with one holding
							// only the typed names and the list id, then runs the save checks
							// again; with the email now empty and both names filled, the H9
							// question follows unless it was already accepted.
							email_edittext.setText("");
							newCoRegister = new CoRegisterCreate();
							newCoRegister.FirstName = name_edittext2.getText().toString();
							newCoRegister.LastName = last_name_edittext2.getText().toString();
							newCoRegister.Email = "";
							newCoRegister.ListId = UserLogic.getInstance().getUser().List.ListId;
							User user = UserLogic.getInstance().getUser();
							user.List.CoRegister = newCoRegister;
							ifCoregSaved = false;
							onNetDataDone(user, Defines.OP_SAVE_SETTINGS);
						}
					})
					.setNegativeButton(message.CancelButtonText, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finishButtonClicked = false;
							GoogleAnalyticsIkea.getInstance().sendEvent(
									getString(R.string.category_This_co_registrant_is_associated_with_another_list_h33),
									getString(R.string.action_button_click),
									getString(R.string.label_ok_i_will_change_it));
							ifCoregSaved = false;
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	/**
	 * Handles three operation keys: upload results, the save checks that Finish and the dialogs
	 * call directly, and a created co-registrant.
	 */
	@Override
	public void onNetDataDone(final Object obj, final int operationKey) {
		// The catch keeps the handling going if the progress dialog cannot be dismissed, such as
		// when getActivity() returns null.
		try {
			((IkeaMainActivity) getActivity()).dismissProgressDialog();
		} catch (Exception e1) {
		}


		// Upload finished: clears the flags that hold Finish and waiting upload threads, then
		// files the UserImage under imageTypeForShowing; any value other than 1 goes to the
		// co-registrant slot.
		if (operationKey == Defines.OP_UPLOAD_IMAGE) {
			inUploadImageStage = false;
			isAlreadyLoadingImage = false;
			Log.d("Timage", "image type: " + imageTypeForShowing + " in onnetdata");
			if (imageTypeForShowing == 1) {
				imageUploading.setVisibility(View.GONE);
				registrant_image.setVisibility(View.VISIBLE);
				registant1Image = ((UserImage) obj);
				if (takenImageUser != null) setUserImageAfterUploading(takenImageUser);
			} else {
				co_imageUploading.setVisibility(View.GONE);
				registrant_image2.setVisibility(View.VISIBLE);
				registant2Image = (UserImage) obj;
				if (takenImageCoreg != null) setUserImageAfterUploading(takenImageCoreg);
			}

		} else if (operationKey == Defines.OP_SAVE_SETTINGS) {
			// The co-registrant values are read from the fields on every pass, so dialog answers
			// that change the fields, such as the H33 OK clearing the email, are seen when they
			// call this again.
			final String coFirstName = name_edittext2.getText().toString();
			final String coLastName = last_name_edittext2.getText().toString();
			final String email = email_edittext.getText().toString();

			// Clicking the bubble closes it and refocuses the email only when the submitted email
			// is non-empty and invalid.
			final View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!email.equals("") && !Utils.isValidEmail(email)) {
						UiUtils.closeErrorBubble();
						email_edittext.requestFocus();
						finishButtonClicked = false;
					}
				}
			};

			// The first match wins: invalid co first name, invalid co last name, email equal to
			// the owner's UserName, H32 for wedding lists missing a co name, H9 for two names
			// without email, invalid email, save without co-registrant when all three are empty
			// and nothing was saved yet, otherwise save with co-registrant.
			if (!coFirstName.equals("") && !Utils.checkInput(coFirstName)) {
				String error = "";
				try {
					error = MessagesLogic.getInstance().getMessages().get("H86").MessageContent;
				} catch (Exception e) {
				}

				// Adds a watcher that clears the red line after the next edit; the bubble offset
				// is twice the field's measured height.
				name_edittext2.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						cancelErrorColor(first_name_line_co, name_edittext2);
					}
				});
				UiUtils.showErrorBubble(getActivity(), name_edittext2, (name_edittext2.getMeasuredHeight() * 2), error,
						Utils.convertDpToPixel(48, getActivity()), listener);
				setErrorColor(first_name_line_co, name_edittext2);
				about_u_pager.setCurrentItem(1);
				finishButtonClicked = false;
			} else if (!coLastName.equals("") && !Utils.checkInput(coLastName)) {
				String error = "";
				try {
					error = MessagesLogic.getInstance().getMessages().get("H86").MessageContent;
				} catch (Exception e) {
				}

				last_name_edittext2.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						cancelErrorColor(last_name_line_co, last_name_edittext2);
					}
				});

				UiUtils.showErrorBubble(getActivity(), last_name_edittext2, (last_name_edittext2.getMeasuredHeight() * 2), error,
						Utils.convertDpToPixel(48, getActivity()), listener);
				setErrorColor(last_name_line_co, last_name_edittext2);
				about_u_pager.setCurrentItem(1);
				finishButtonClicked = false;
			} else if (email.equals(UserLogic.getInstance().getUser().UserName)) {
				String error;
				try {
					error = MessagesLogic.getInstance().getMessages().get("H77").MessageContent;
				} catch (Exception e) {
					error = getString(R.string.system_message_this_cant_be_a_correct_email);
				}
				UiUtils.showErrorBubble(getActivity(), email_edittext, (email_edittext.getMeasuredHeight() * 2), error, 24, listener);
				setErrorColor(email_line_co, email_edittext);
				about_u_pager.setCurrentItem(1);
				finishButtonClicked = false;
			} else if (ifItsOkpressd == false && Defines.getEventType(UserLogic.getInstance().getUser().List.ListType) == Defines.EventType.WEDDING
					&& (coFirstName.equals("") || coLastName.equals(""))) {
				showH32(coFirstName, coLastName, email);
			} else if (pressedItIsOkToPassoverCoReg == false && email.equals("") && !coFirstName.equals("")
					&& !coLastName.equals("")) {

				// Two names but no email. On OK, this method is called again with alreadySaved and
				// both flags set, so it skips H32, H9 and the empty save and reaches the final
				// branch, which saves the co-registrant with an empty email.
				Message message;
				try {
					message = MessagesLogic.getInstance().getMessages().get("H9");
					// A missing entry takes the local texts below too.
					if (message == null) throw new NullPointerException("H9");
				} catch (Exception e) {
					message = new Message();
					message.MessageContent = getString(R.string.you_have_chosen_toadd_a_coregistrant);
					message.OKButtonText = getString(R.string.its_ok);
					message.CancelButtonText = getString(R.string.ill_add_it);
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(message.MessageContent).setCancelable(false)
						.setPositiveButton(message.OKButtonText, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								ifItsOkpressd = true;
								finishButtonClicked = false;
								pressedItIsOkToPassoverCoReg = true;
								// With an empty email it saves and calls this method again; a
								// non-empty email builds a co-registrant with a blank email
								// instead.
								if ((email == null || email.equals(""))) {
									pressedItIsOkToPassoverCoReg = true;
									UserLogic.getInstance().setFillProfile(true);
									UserLogic.getInstance().saveUser(UserLogic.getInstance().getUser());
									UserLogic.getInstance().setFillProfile(true);
									alreadySaved = true;
									onNetDataDone((User) obj, Defines.OP_SAVE_SETTINGS);
								} else {

									newCoRegister = new CoRegisterCreate();
									newCoRegister.FirstName = coFirstName;
									newCoRegister.LastName = coLastName;
									newCoRegister.Email = "";
									newCoRegister.ListId = UserLogic.getInstance().getUser().List.ListId;
									((IkeaMainActivity) getActivity()).showProgressDialog();
									((User) obj).List.CoRegister = newCoRegister;
									onNetDataDone((User) obj, Defines.OP_SAVE_SETTINGS);
								}


							}
						}).setNegativeButton(message.CancelButtonText, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finishButtonClicked = false;
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			} else if (!email.equals("") && !Utils.isValidEmail(email)) {
				String error;
				try {
					error = MessagesLogic.getInstance().getMessages().get("H12").MessageContent;
				} catch (Exception e) {
					error = getString(R.string.system_message_this_cant_be_a_correct_email);
				}
				UiUtils.showErrorBubble(getActivity(), email_edittext, (email_edittext.getMeasuredHeight() * 2), error,
						Utils.convertDpToPixel(24, getActivity()), listener);

				setErrorColor(email_line_co, email_edittext);
				about_u_pager.setCurrentItem(1);
				finishButtonClicked = false;
			} else if (alreadySaved == false && TextUtils.isEmpty(coFirstName) && TextUtils.isEmpty(coLastName)
					&& TextUtils.isEmpty(email)) {
				alreadySaved = true;
				ifCoregSaved = true;
				// save without CoRegister
				GoogleAnalyticsIkea.getInstance().sendEvent(
						getString(R.string.category_personal_details),
						getString(R.string.action_automatic),
                        getString(R.string.label_coregister_not_added));
				((IkeaMainActivity) getActivity()).showProgressDialog();
				UserLogic.getInstance().saveUser((User) obj);
				UserLogic.getInstance().setFillProfile(true);
				((IkeaMainActivity) getActivity()).refreshLeftMenu();
				((IkeaMainActivity) getActivity()).openChooseStore();

			} else {
				// Builds the co-registrant from the fields, with the slot-2 upload path or null as
				// thumbnail, attaches it to the User passed in, saves and moves on.
				ifCoregSaved = true;
				newCoRegister = new CoRegisterCreate();
				newCoRegister.FirstName = coFirstName;
				newCoRegister.LastName = coLastName;
                if (registant2Image != null)
                    newCoRegister.ThumbnailURL = registant2Image.pathFileName;
                else
                    newCoRegister.ThumbnailURL = null;

                newCoRegister.Email = email;
				newCoRegister.ListId = UserLogic.getInstance().getUser().List.ListId;
				((IkeaMainActivity) getActivity()).showProgressDialog();
				((User) obj).List.CoRegister = newCoRegister;
				GoogleAnalyticsIkea.getInstance().sendEvent(
						getString(R.string.category_personal_details),
						getString(R.string.action_automatic),
						getString(R.string.label_coregister_not_added));
				UserLogic.getInstance().setFillProfile(true);
				UserLogic.getInstance().saveUser((User) obj);
				UserLogic.getInstance().setFillProfile(true);
				((IkeaMainActivity) getActivity()).refreshLeftMenu();
				((IkeaMainActivity) getActivity()).openChooseStore();

			}

		} else if (operationKey == Defines.OP_CREATE_CO_REGISTER) {// save
			// coreg
			if (newCoRegister == null)
				newCoRegister = new CoRegisterCreate();
			// The returned ListOwner's id, names, list id and email replace newCoRegister's values
			// (a new one if none was built); it becomes the list's co-registrant before the save
			// and the move to store selection.
			GoogleAnalyticsIkea.getInstance().sendEvent(
					getString(R.string.category_personal_details),
					getString(R.string.action_automatic),
					getString(R.string.label_created_coregister));
			newCoRegister.ListOwnerId = ((ListOwner) obj).ListOwnerId;
			newCoRegister.FirstName = ((ListOwner) obj).FirstName;
			newCoRegister.LastName = ((ListOwner) obj).LastName;
			newCoRegister.ListId = ((ListOwner) obj).ListId;
			newCoRegister.Email = ((ListOwner) obj).Email;
			UserLogic.getInstance().setFillProfile(true);
			UserLogic.getInstance().getUser().List.CoRegister = newCoRegister;
			UserLogic.getInstance().saveUser(UserLogic.getInstance().getUser());
			UserLogic.getInstance().setFillProfile(true);
			((IkeaMainActivity) getActivity()).refreshLeftMenu();
			((IkeaMainActivity) getActivity()).openChooseStore();

		}
	}

	/**
	 * Same save as the H111 OK path, with the H32 text; Cancel also moves the pager to the page of
	 * the first empty name field. A missing H32 entry is caught and no dialog appears.
	 */
	private void showH32(String fname, String lname, String mail) {

		try {
			final Message message = MessagesLogic.getInstance().getMessages().get("H32");
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(message.MessageContent).setCancelable(false)
					.setPositiveButton(message.OKButtonText, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							ifItsOkpressd = true;
							GoogleAnalyticsIkea.getInstance().sendEvent(
									getString(R.string.category_entering_both_of_your_names_popup_h32),
									getString(R.string.action_button_click),
									getString(R.string.label_its_ok));
							finishButtonClicked = false;
							User user = UserLogic.getInstance().getUser();
							user.FirstName = name_edittext1.getText().toString();
							user.LastName = last_name_edittext1.getText().toString();
							if (registant1Image != null)
								user.ThumbnailURL = registant1Image.pathFileName;
							// With CoRegister null, the next pass reads the fields again; if all
							// three co-registrant fields are empty and nothing was saved yet, it
							// takes the save-without-co-registrant branch.
							user.List.CoRegister = null;
							UserLogic.getInstance().saveUser(user);
							onNetDataDone(user, Defines.OP_SAVE_SETTINGS);
						}
					}).setNegativeButton(message.CancelButtonText, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finishButtonClicked = false;
							moveScreenToCurrectPosition();
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {

		}
	}

	/**
	 * Like switchScreenToCorrectPosition but without the email check or focus: owner first name
	 * filled and co first name empty gives page 1.
	 */
	private void moveScreenToCurrectPosition() {

		if (TextUtils.isEmpty(name_edittext1.getText().toString())) {
			about_u_pager.setCurrentItem(0);// User Photo,Name LastName
		} else if (TextUtils.isEmpty(name_edittext2.getText().toString())) {
			about_u_pager.setCurrentItem(1);// co-register name,email..
		} else if (TextUtils.isEmpty(last_name_edittext1.getText().toString())) {
			about_u_pager.setCurrentItem(0);// User Photo,Name LastName
		} else if (TextUtils.isEmpty(last_name_edittext2.getText().toString())) {
			about_u_pager.setCurrentItem(1);
		}
	}

	/**
	 * The same H32 dialog and OK save as showH32; Cancel only closes it without moving the pager.
	 */
	private void showH32ForMe(final String firstName,
	                          final String lastName) {
		try {
			final Message message = MessagesLogic.getInstance()
					.getMessages().get("H32");
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(message.MessageContent).setCancelable(false)
					.setPositiveButton(message.OKButtonText, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							ifItsOkpressd = true;
							GoogleAnalyticsIkea.getInstance().sendEvent(
									getString(R.string.category_entering_both_of_your_names_popup_h32),
									getString(R.string.action_button_click),
									getString(R.string.label_its_ok));
							finishButtonClicked = false;
							User user = UserLogic.getInstance().getUser();
							user.FirstName = name_edittext1.getText().toString();
							user.LastName = last_name_edittext1.getText().toString();
							if (registant1Image != null)
								user.ThumbnailURL = registant1Image.pathFileName;
							user.List.CoRegister = null;
							UserLogic.getInstance().saveUser(user);
							onNetDataDone(user, Defines.OP_SAVE_SETTINGS);
						}
					}).setNegativeButton(message.CancelButtonText, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finishButtonClicked = false;
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {

		}
	}

	/**
	 * Turns the line, hint and text to the error colour; cancelErrorColor puts back the usual
	 * colours of all three.
	 */
	private void setErrorColor(View v, EditText e) {
		v.setBackgroundColor(getResources().getColor(R.color.error));
		e.setHintTextColor(getResources().getColor(R.color.error));
		e.setTextColor(getResources().getColor(R.color.error));
	}

	private void cancelErrorColor(View v, EditText e) {
		v.setBackgroundColor(getResources().getColor(R.color.line));
		e.setHintTextColor(getResources().getColor(R.color.list_name_opacity));
		e.setTextColor(getResources().getColor(R.color.list_name));
	}

	/**
	 * Dismisses each of the five dialog fields that is non-null.
	 */
	@Override
	public void closeDialogs() {
		if (myDialog != null)
			myDialog.dismiss();
		if (coRegDialog != null)
			coRegDialog.dismiss();
		if (coRegDialog2 != null)
			coRegDialog2.dismiss();
		if (H33Dialog != null)
			H33Dialog.dismiss();
		if (H111Dialog != null)
			H111Dialog.dismiss();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Matches the request code that AboutFragment passes to PermissionAllowed.
		switch (requestCode) {
			case REQUEST_READ_PHONE_STATE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				}
				break;
			}
		}
	}


}
