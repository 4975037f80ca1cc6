/*
 * Builds and shows the app's full-width popups: a templated dialog with title, sub-title, keypad
 * link and inspiration carousel, an error-style alert, and a wide variant. getInstance keeps one
 * shared IkeaDialog but replaces the static context on every call, and each create method reads
 * that context, so getInstance must be called first. Every create call hides the soft keyboard,
 * inflates a template and builds a fresh Dialog. It then fills the header and close button,
 * inserts the caller's view, shows the dialog and stretches its window. The newest Dialog is kept
 * in _dialog, and dismiss() closes that one.
 */
package com.cyterix.ikea.ui.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.Categories;
import com.cyterix.ikea.logic.ProductLogic;
import com.cyterix.ikea.ui.activities.BaseIkeaActivity;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.ui.adapters.InspirationPagerAdapter;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.UiUtils;

public class IkeaDialog extends Dialog {

	/**
	 * Receives close-button clicks; in createDialog and createWideDialog it replaces the default
	 * dismissal and gets the clicked view, while in createAlertDialog it runs after dismissal and
	 * gets null.
	 */
	public interface onClickDialogButton {
		void onClick(View v);
	}

	/**
	 * Runs from the sub-title link in createDialog after the dialog is dismissed and before the
	 * keypad screen opens.
	 */
	public interface onClickLinkKeypadButton {
		void onClickKeypadLink();
	}

	/**
	 * Static and shared: each getInstance call overwrites it, so every create method uses the
	 * context passed most recently.
	 */
	private static Context _context;
	/**
	 * Constructed once with the first context passed, which stays its superclass context even
	 * after _context changes.
	 */
	private static IkeaDialog _instance;
	private Dialog _dialog;

	/**
	 * Later calls ignore the new context for construction and only update _context.
	 */
	public static IkeaDialog getInstance(Context context) {
		if (_instance == null) {
			_instance = new IkeaDialog(context);
		}
		_context = context;
		return _instance;
	}

	/**
	 * Constructing directly leaves _context untouched, so the create methods still depend on an
	 * earlier getInstance call.
	 */
	public IkeaDialog(Context context) {
		super(context);
	}

	/**
	 *
	 * @param SetXButton
	 *            - if true the x button will be shown and the generic
	 *            (dismissing the popup)
	 * @param titleImageRes
	 *            - image resource
	 * @param titleText
	 *            - text of the popup title
	 * @param layout
	 *            - the layout of the content
	 * @param animation
	 *            - the animation for the popup
	 * @param subTitleTxt - The dialog sub text
	 * @param showLink  - Boolean indicating if Show the keypad link  
	 * @param listener
	 *            - a listener for clicking on the x button
	 * @return {@link Dialog}
	 */
	public Dialog createDialog(boolean SetXButton, int titleImageRes, String titleText,
			float titleTextSize, View layout, int animation, String subTitleTxt,
			boolean showLink, final onClickDialogButton listener,final onClickLinkKeypadButton keypadButtonListener) {

		// Hide Keybord
		try {
			// getCurrentFocus() here asks this IkeaDialog instance, not the activity; any
			// exception, including a missing focus, is swallowed so the dialog is still built.
			InputMethodManager inputManager = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}

		// create layout inflater
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_template, null);

		// _context must be a BaseIkeaActivity for the font calls below; the keypad link also
		// requires an IkeaMainActivity. The listeners below dismiss this dialog, not whichever
		// a later create call keeps.
		final Dialog dialog = _dialog = new Dialog(_context, R.style.FullScreenDialog);

		// Touches outside do not close the dialog, but the back key does.
		_dialog.setCanceledOnTouchOutside(false);
		_dialog.setCancelable(true);
		((BaseIkeaActivity) _context).getWindowManager().getDefaultDisplay();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(_context.getResources().getColor(R.color.sdsdsds)));
		_dialog.addContentView(view, params);

		// Title Text
		TextView title = (TextView) view.findViewById(R.id.dialog_header_text);
		TextView subTitle = (TextView) view.findViewById(R.id.dialog_header_text2);
		TextView link = (TextView) view.findViewById(R.id.dialog_header_link);
		ImageView titleIcon = (ImageView) view.findViewById(R.id.icon);
		LinearLayout bottomDialogLayout = (LinearLayout) view.findViewById(R.id.bottom_dialog_layout);
		
		// The sub-title is hidden whenever its text is null or empty.
		subTitle.setVisibility(TextUtils.isEmpty(subTitleTxt) ? View.GONE : View.VISIBLE);
		link.setVisibility(showLink  ?  View.VISIBLE : View.GONE);
		UiUtils.setUnderLine(link);
		// titleText must not be null, since equals is called on it; the bottom bar appears only
		// for the add-item title with a non-empty sub-title.
		bottomDialogLayout.setVisibility((titleText.equals(_context.getResources().getString(R.string.add_item)) && !TextUtils.isEmpty(subTitleTxt)) ? View.VISIBLE : View.GONE);

		// With a zero or negative resource id the icon keeps the visibility set in the template.
		if (titleImageRes > 0) {
			titleIcon.setVisibility(View.VISIBLE);
			titleIcon.setImageResource(titleImageRes);
		}
		
		if (TextUtils.isEmpty(titleText)) {
			title.setVisibility(View.GONE);
		} else {
			title.setText(titleText);
			title.setTypeface(((BaseIkeaActivity) _context).getFont(Defines.VERDANA_BOLD));
		}
		
		if (TextUtils.isEmpty(subTitleTxt)) {
			subTitle.setVisibility(View.GONE);
		} else {
			subTitle.setText(subTitleTxt);
			subTitle.setTypeface(((BaseIkeaActivity) _context).getFont(Defines.VERDANA));
		}
		
		// The link dismisses first, then notifies the optional listener, then opens the keypad;
		// the last step needs _context to be an IkeaMainActivity.
		link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if( keypadButtonListener!=null ){
					keypadButtonListener.onClickKeypadLink();
				}
				((IkeaMainActivity) _context).openKeypadScreen();
			}
		});

		// x Button
		ImageView closeButton = (ImageView) view.findViewById(R.id.dialog_x_button);

		// content
		LinearLayout content = (LinearLayout) view.findViewById(R.id.dialog_content);
		// The caller's view goes into the template's content area; a view that already has a
		// parent cannot be added again.
		content.addView(layout);

		if (SetXButton) {
			closeButton.setVisibility(View.VISIBLE);
			// When a listener is given, the close button does not dismiss the dialog; the listener
			// must do that, for example through dismiss().
			if (listener != null) {
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onClick(v);
					}
				});
			} else {
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		} else {
			closeButton.setVisibility(View.GONE);
		}

		// Zero keeps the window's default animation; the value is set on the window attributes
		// before show() uses them.
		if (animation != 0) {
			_dialog.getWindow().getAttributes().windowAnimations = animation;
		}

		// The template's pager is filled with the inspiration categories, and the whole template
		// view is passed as the container whose width drives the carousel scaling.
		Categories inspirationCategories = ProductLogic.getInstance().getInspirationCategories();
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
		InspirationPagerAdapter adapter = new InspirationPagerAdapter( _context , inspirationCategories );
		viewPager.setAdapter(adapter);
		
		CarouselManager carouselManager = new CarouselManager();
		carouselManager.setViewPagerCarousel(_context, viewPager, view);
		
		_dialog.show();
		// Stretches the shown dialog's window to match its parent in both directions.
		fullWidthDialog(_dialog);
		
		return _dialog;
	}

	/**
	 * Alert Dialog
	 *
	 * @param showXButton
	 * boolean value to show or hide the Close button
	 * @param messageText
	 * Text for message to be shown
	 * @param layout
	 * optional - If not empty It would inflate the layout. If empty - The (@param messageText) will be set in Alet_Dialog layout
	 * @param listener
	 * Called after the Close button dismisses the dialog
	 * @return {@link Dialog}
	 */
	public Dialog createAlertDialog(boolean showXButton, String titleText,
			String messageText, View layout, final onClickDialogButton listener) {

		// Hide Keybord
		try {
			InputMethodManager inputManager = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}

		// create layout inflater
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_template, null);
		
		/*
		 *  If layout is not empty(Has Been inflated from outside),then the layout will be seated in the dialog;
		 *  If empty - The (@param messageText) will be set in Alet_Dialog layout;
		 */
		if(layout == null) {
			// With no caller layout, messageText is shown in the alert layout; with a caller
			// layout, messageText is not used.
			layout = inflater.inflate(R.layout.alert_dialog, null);
			TextView alert_message = (TextView) layout.findViewById(R.id.alert_message);
			alert_message.setText(messageText);
			// This font call needs a BaseIkeaActivity only in this branch; elsewhere this method
			// casts only to Activity and wraps the title font call in a try.
			alert_message.setTypeface(((BaseIkeaActivity) _context).getFont(Defines.VERDANA));
		}

		// Unlike createDialog, no full-screen style or background colour is applied here.
		final Dialog dialog = _dialog = new Dialog(_context);
		_dialog.setCanceledOnTouchOutside(false);
		_dialog.setCancelable(true);
		((Activity) _context).getWindowManager().getDefaultDisplay();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		_dialog.addContentView(view, params);

		// Title Text
		TextView title = (TextView) view.findViewById(R.id.dialog_header_text);
		ImageView titleIcon = (ImageView) view.findViewById(R.id.icon);
		titleIcon.setVisibility(View.GONE);

		// titleText must not be null; an empty title hides the header text and selects the plain
		// error icon, otherwise the icon variant with text.
		if(titleText.equals("")){
			title.setVisibility(View.GONE);
			titleIcon.setImageResource(R.drawable.errorstatuspopup_icon_error);
		}else{
			titleIcon.setImageResource(R.drawable.errorstatuspopup_icon_error_withtext);
		}

		try {
			title.setTypeface(((BaseIkeaActivity) _context).getFont(Defines.VERDANA_BOLD));
		} catch (Exception e){}
		title.setText(titleText);

		// x Button
		ImageView closeButton = (ImageView) view.findViewById(R.id.dialog_x_button);
		// The alert uses its own close image instead of the template's.
		closeButton.setImageResource(R.drawable.alert_close_but);

		// content
		LinearLayout content = (LinearLayout) view.findViewById(R.id.dialog_content);
		

		if (showXButton) {
			closeButton.setVisibility(View.VISIBLE);
			// Here the close button always dismisses, and the listener then gets a null view
			// instead of the button.
			if (listener != null) {
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (listener != null) {
							listener.onClick(null);
						}
					}
				});
			} else {
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		} else {
			closeButton.setVisibility(View.GONE);
		}

		// Added after the close-button setup; the content view is the caller's layout or the
		// inflated alert layout.
		content.addView(layout);
		_dialog.show();
		fullWidthDialog(_dialog);
		
		return _dialog;
	}

	public Dialog createWideDialog(boolean SetXButton, int titleImageRes,
			String titleText, float titleTextSize, View layout, int animation,
			final onClickDialogButton listener) {

		// Hide Keybord
		try {
			InputMethodManager inputManager = (InputMethodManager) _context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}

		// create layout inflater
		LayoutInflater inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Uses the wide template, which has no sub-title, link or carousel.
		View view = inflater.inflate(R.layout.dialog_template_wide, null);

		final Dialog dialog = _dialog = new Dialog(_context);
		_dialog.setCanceledOnTouchOutside(false);
		_dialog.setCancelable(true);
		// Must run before addContentView, since the platform rejects window features requested
		// after content is added.
		_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		((BaseIkeaActivity) _context).getWindowManager()
				.getDefaultDisplay();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Keeps the wide template pinned to the top of the window.
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// The transparent background leaves only the template's own drawing visible.
		_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		_dialog.addContentView(view, params);

		// Title Text
		TextView title = (TextView) view.findViewById(R.id.dialog_header_text);

		ImageView titleIcon = (ImageView) view.findViewById(R.id.icon);

		if (titleImageRes > 0) {
			titleIcon.setVisibility(View.VISIBLE);
			titleIcon.setImageResource(titleImageRes);
		}

		// titleText is shown as given, with no hiding when empty, and the bold font needs a
		// BaseIkeaActivity context.
		title.setText(titleText);
		title.setTypeface(((BaseIkeaActivity) _context)
				.getFont(Defines.VERDANA_BOLD));

		// x Button
		ImageView closeButton = (ImageView) view
				.findViewById(R.id.dialog_x_button);

		// content
		LinearLayout content = (LinearLayout) view
				.findViewById(R.id.dialog_content);
		content.addView(layout);

		if (SetXButton) {
			closeButton.setVisibility(View.VISIBLE);
			if (listener != null) {
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// As in createDialog, a listener replaces the default dismissal, so it
						// must close the dialog itself.
						listener.onClick(v);
					}
				});
			} else {
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		} else {
			closeButton.setVisibility(View.GONE);
		}

		if (animation != 0) {
			_dialog.getWindow().getAttributes().windowAnimations = animation;
		}

		_dialog.show();
		fullWidthDialog(_dialog);
		
		return _dialog;
	}

	/**
	 * Closes the dialog from the most recent create call, not this IkeaDialog itself; _dialog is
	 * null until a create method has run.
	 */
	public void dismiss() {
		_dialog.dismiss();
	}

	/**
	 * A null dialog is ignored; otherwise the window is set to fill its parent in width and
	 * height.
	 */
	private static void fullWidthDialog( Dialog dialog ){
		if( dialog != null ){
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
	}
	
}
