package com.cyterix.ikea.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.Message;
import com.cyterix.ikea.logic.MessagesLogic;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.ui.activities.BaseIkeaActivity;
import com.foound.widget.CustomTypefaceSpan;

import java.util.Map;
import java.util.WeakHashMap;

public class UiUtils {

	private static final String TAG = "UiUtils";

	private static final String REGISTERED = "\u00AE";

	private static final long ANIMATION_DURATION = 300;

	/**
	 * The bubble on screen, if any. Only one is shown at a time.
	 */
	private static PopupWindow errorBubble;

	/**
	 * The height animation running on each view, so a new one can cancel it first.
	 */
	private static final Map<View, Animator> runningAnimations = new WeakHashMap<View, Animator>();

	public enum PressStateColor {
		orange, gray
	}

	public interface AnimationListener {
		void onFinishAnimation();
	}

	public interface BubbleListener {
		void onDismissBubble();
	}

	public interface DialogListener {
		void onPressOK();

		void onPressCancel();
	}

	/**
	 * While touched is pressed, target shows the press colour; on release or cancel it gets its
	 * own background back. Returns false, so the click listener of touched still fires.
	 */
	public static void setPressStateBackground(View touched, final View target, PressStateColor color) {
		final int pressColor = target.getResources().getColor(
				color == PressStateColor.orange ? R.color.orange_f5882b : R.color.gray_d2d2d2);
		touched.setOnTouchListener(new View.OnTouchListener() {
			private boolean pressed;
			private Drawable background;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getActionMasked();
				if (action == MotionEvent.ACTION_DOWN && !pressed) {
					pressed = true;
					background = target.getBackground();
					target.setBackgroundDrawable(new ColorDrawable(pressColor));
				} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pressed) {
					pressed = false;
					target.setBackgroundDrawable(background);
				}
				return false;
			}
		});
	}

	/**
	 * Animates the view from no height to its full height. At the end the height is left to the
	 * layout again (wrap content) and the listener, if any, is called.
	 */
	public static void expand(final View v, final AnimationListener l) {
		View parent = (View) v.getParent();
		int width = parent != null && parent.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		v.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int from = v.getVisibility() == View.VISIBLE ? v.getHeight() : 0;
		v.setVisibility(View.VISIBLE);
		animateHeight(v, from, v.getMeasuredHeight(), View.VISIBLE, l);
	}

	/**
	 * Animates the view down to no height; it ends GONE, and then the listener, if any, is called.
	 */
	public static void collapse(final View v, final AnimationListener l) {
		if (v.getVisibility() == View.GONE) {
			cancelAnimation(v);
			if (l != null)
				l.onFinishAnimation();
			return;
		}
		animateHeight(v, v.getHeight(), 0, View.GONE, l);
	}

	public static void animateExpanding(View v) {
		expand(v, null);
	}

	public static void animateCollapsing(View v) {
		collapse(v, null);
	}

	private static void cancelAnimation(View v) {
		Animator running = runningAnimations.remove(v);
		if (running != null)
			running.cancel();
	}

	private static void animateHeight(final View v, int from, int to, final int endVisibility,
			final AnimationListener l) {
		cancelAnimation(v);
		final ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp == null) {
			v.setVisibility(endVisibility);
			if (l != null)
				l.onFinishAnimation();
			return;
		}
		ValueAnimator animator = ValueAnimator.ofInt(from, to);
		animator.setDuration(ANIMATION_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				lp.height = (Integer) animation.getAnimatedValue();
				v.requestLayout();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// A cancelled animation was replaced by a newer one on the same view, which
				// decides the end state.
				if (cancelled)
					return;
				runningAnimations.remove(v);
				v.setVisibility(endVisibility);
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				v.requestLayout();
				if (l != null)
					l.onFinishAnimation();
			}
		});
		runningAnimations.put(v, animator);
		lp.height = from;
		v.requestLayout();
		animator.start();
	}

	/**
	 * Shows the message in a bubble under the anchor, moved up by offset pixels (a negative offset
	 * moves it down). height is the bubble's least height in dp. A tap on the bubble calls
	 * onBubbleClick, or closes the bubble when that is null. Any bubble already shown is closed
	 * first.
	 */
	public static void showErrorBubble(Context context, View anchor, int offset, String message, int height,
			View.OnClickListener onBubbleClick) {
		showErrorBubble(context, anchor, offset, message, height, onBubbleClick, null);
	}

	/**
	 * As above; onDismiss is called however the bubble closes.
	 */
	public static void showErrorBubble(Context context, View anchor, int offset, String message, int height,
			final View.OnClickListener onBubbleClick, final BubbleListener onDismiss) {
		closeErrorBubble();

		TextView text = new TextView(context);
		int padding = Utils.convertDpToPixel(8, context);
		text.setPadding(padding, padding / 2, padding, padding / 2);
		text.setMinHeight(Utils.convertDpToPixel(height, context));
		text.setGravity(android.view.Gravity.CENTER_VERTICAL);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		text.setTextColor(context.getResources().getColor(R.color.white));
		text.setBackgroundColor(context.getResources().getColor(R.color.error));
		text.setText(message);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onBubbleClick != null)
					onBubbleClick.onClick(v);
				else
					closeErrorBubble();
			}
		});

		int width = anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
		final PopupWindow bubble = new PopupWindow(text, width, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		bubble.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (errorBubble == bubble)
					errorBubble = null;
				if (onDismiss != null)
					onDismiss.onDismissBubble();
			}
		});
		try {
			bubble.showAsDropDown(anchor, 0, -offset);
			errorBubble = bubble;
		} catch (Exception e) {
			// The anchor is not in a window (yet), so there is nothing to show the bubble on.
			Log.e(TAG, "showErrorBubble: " + e);
		}
	}

	public static void closeErrorBubble() {
		PopupWindow bubble = errorBubble;
		errorBubble = null;
		if (bubble != null && bubble.isShowing()) {
			try {
				bubble.dismiss();
			} catch (Exception e) {
				Log.e(TAG, "closeErrorBubble: " + e);
			}
		}
	}

	public static void showError(Context context, TextView field, int messageRes) {
		showError(context, field, context.getString(messageRes));
	}

	/**
	 * Shows the field's text and hint in the error colour and the message in a bubble under it.
	 * A tap on the bubble closes it and moves the focus to the field; the colours come back when
	 * the bubble closes.
	 */
	public static void showError(Context context, final TextView field, String message) {
		final ColorStateList textColors = field.getTextColors();
		final ColorStateList hintColors = field.getHintTextColors();
		int error = context.getResources().getColor(R.color.error);
		field.setTextColor(error);
		field.setHintTextColor(error);
		showErrorBubble(context, field, 8, message, 24, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeErrorBubble();
				field.requestFocus();
			}
		}, new BubbleListener() {
			@Override
			public void onDismissBubble() {
				field.setTextColor(textColors);
				field.setHintTextColor(hintColors);
			}
		});
	}

	/**
	 * Builds and shows the dialog. Empty button texts fall back to the app's "ok" and "cancel";
	 * the cancel button is there only when showCancel is true. Cancelling the dialog (back key)
	 * counts as the cancel button.
	 */
	public static AlertDialog showSimpleDialog(Context context, String title, String message, String okText,
			String cancelText, boolean showCancel, final DialogListener l) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (!TextUtils.isEmpty(title))
			builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(TextUtils.isEmpty(okText) ? context.getString(R.string.ok) : okText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (l != null)
							l.onPressOK();
					}
				});
		if (showCancel) {
			builder.setNegativeButton(TextUtils.isEmpty(cancelText) ? context.getString(R.string.cancel) : cancelText,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (l != null)
								l.onPressCancel();
						}
					});
		}
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (l != null)
					l.onPressCancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	/**
	 * Shows the server message with this code, with OK and Cancel. Without that message the
	 * dialog still shows, with the app's own "oops".
	 */
	public static void showErrorDialogH(Context context, String messageCode, DialogListener l) {
		Message message = null;
		try {
			message = MessagesLogic.getInstance().getMessages().get(messageCode);
		} catch (Exception e) {
			// No messages loaded yet.
		}
		if (message == null) {
			message = new Message();
			message.MessageContent = context.getString(R.string.oops);
		}
		showSimpleDialog(context, message.MessageTitle, message.MessageContent, message.OKButtonText,
				message.CancelButtonText, true, l);
	}

	/**
	 * Creates and shows a spinner dialog with the message (none when empty). The last two
	 * arguments are not used.
	 */
	public static Dialog showLoadingProgress(Activity activity, String message, Object unused1, Object unused2) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setIndeterminate(true);
		if (!TextUtils.isEmpty(message))
			dialog.setMessage(message);
		if (!activity.isFinishing())
			dialog.show();
		return dialog;
	}

	private static int currentListType() {
		try {
			return UserLogic.getInstance().getUser().List.ListType;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The round event image of the current list's type.
	 */
	public static int getImage() {
		int type = currentListType();
		if (type == Defines.EventType.WEDDING.getId())
			return R.drawable.wedding_icon_white;
		if (type == Defines.EventType.ANNIVERSARY.getId() || type == Defines.EventType.NEW_BABY.getId())
			return R.drawable.anniversary_white;
		if (type == Defines.EventType.HOUSE_WARMING.getId())
			return R.drawable.keys_white;
		return R.drawable.others_white;
	}

	/**
	 * The dashboard background of the current list's type.
	 */
	public static int getBackgroundEvent() {
		int type = currentListType();
		if (type == Defines.EventType.WEDDING.getId())
			return R.drawable.my_event_rectangle_wedding;
		if (type == Defines.EventType.ANNIVERSARY.getId() || type == Defines.EventType.NEW_BABY.getId())
			return R.drawable.my_event_rectangle_anniver;
		if (type == Defines.EventType.HOUSE_WARMING.getId())
			return R.drawable.my_event_rectangle_housewarming;
		return R.drawable.my_event_rectangle_event;
	}

	/**
	 * The menu icon of a list of this type.
	 */
	public static int getIcon(int listType) {
		if (listType == Defines.EventType.WEDDING.getId())
			return R.drawable.wedding_off;
		if (listType == Defines.EventType.ANNIVERSARY.getId() || listType == Defines.EventType.NEW_BABY.getId())
			return R.drawable.newbaby_off;
		if (listType == Defines.EventType.HOUSE_WARMING.getId())
			return R.drawable.newhome_off;
		return R.drawable.other_off;
	}

	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static int getDeviceWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDeviceHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The density name of the screen ("mdpi" ... "xxxhdpi"), for image addresses.
	 */
	public static String getDeviceRes(Context context) {
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		if (dpi <= DisplayMetrics.DENSITY_LOW)
			return "ldpi";
		if (dpi <= DisplayMetrics.DENSITY_MEDIUM)
			return "mdpi";
		if (dpi <= DisplayMetrics.DENSITY_HIGH)
			return "hdpi";
		if (dpi <= DisplayMetrics.DENSITY_XHIGH)
			return "xhdpi";
		if (dpi <= DisplayMetrics.DENSITY_XXHIGH)
			return "xxhdpi";
		return "xxxhdpi";
	}

	private static Typeface getFont(Context context, int font) {
		if (context instanceof BaseIkeaActivity)
			return ((BaseIkeaActivity) context).getFont(font);
		return font == Defines.VERDANA_BOLD ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
	}

	/**
	 * Gives the "®" at index "at" the size (dp), raised as a superscript when raise is true.
	 */
	private static void styleMark(Spannable s, int at, int size, boolean raise) {
		if (at < 0 || size <= 0)
			return;
		s.setSpan(new AbsoluteSizeSpan(size, true), at, at + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (raise)
			s.setSpan(new SuperscriptSpan(), at, at + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * The text before the separator in the bold font, the rest (from the separator on) in the
	 * regular one. A size above 0 makes the "®" a superscript of that size (dp).
	 */
	public static CharSequence setTwoFonts(Context context, String text, String separator, int size) {
		int cut = text.indexOf(separator);
		if (cut < 0)
			cut = text.length();
		SpannableString s = new SpannableString(text);
		s.setSpan(new CustomTypefaceSpan("", getFont(context, Defines.VERDANA_BOLD)), 0, cut, 0);
		s.setSpan(new CustomTypefaceSpan("", getFont(context, Defines.VERDANA)), cut, text.length(), 0);
		styleMark(s, text.indexOf(REGISTERED), size, true);
		return s;
	}

	/**
	 * Makes the "®" right after afterWord (or else the first one) a superscript of the size (dp).
	 */
	public static CharSequence setRSymbolAtTheTopOfText(Context context, String text, String afterWord, int size) {
		SpannableString s = new SpannableString(text);
		int at = text.indexOf(afterWord + REGISTERED);
		styleMark(s, at >= 0 ? at + afterWord.length() : text.indexOf(REGISTERED), size, true);
		return s;
	}

	/**
	 * Gives every "®" in the text the size (dp).
	 */
	public static CharSequence resizeFont(Context context, String text, int size) {
		SpannableString s = new SpannableString(text);
		for (int at = text.indexOf(REGISTERED); at >= 0; at = text.indexOf(REGISTERED, at + 1))
			styleMark(s, at, size, false);
		return s;
	}

	public static void setUnderLine(TextView textView) {
		textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	/**
	 * Shows or hides the password; the eye is selected while the password shows. The cursor stays
	 * at the end.
	 */
	public static void changePasswordHidden(ImageView eye, EditText password) {
		boolean hidden = password.getTransformationMethod() instanceof PasswordTransformationMethod;
		password.setTransformationMethod(hidden ? HideReturnsTransformationMethod.getInstance()
				: PasswordTransformationMethod.getInstance());
		eye.setSelected(hidden);
		password.setSelection(password.getText().length());
	}
}
