/*
 * Shows a dialog in which the user names, prices and sets a quantity for a snapped product photo,
 * then sends it to the server as a manual list item and animates a summary box once the reply
 * arrives. showPopup builds the dialog, wires the input rules and registers a UiHandler, so the
 * server reply comes back to onNetDataDone or onNetError on this same object. The add button
 * checks the fields in a fixed order: name, then price, then quantity. Only when all three pass
 * does it build the request and call ProductLogic. The reply updates the saved user's list totals
 * and runs a chain of translations on details_box that ends with the box hidden at its starting
 * offset.
 */
package com.cyterix.ikea.ui.popups;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.AddManualProductParams;
import com.cyterix.ikea.entities.ManualAddObject;
import com.cyterix.ikea.entities.Message;
import com.cyterix.ikea.entities.ProductSKU;
import com.cyterix.ikea.entities.User;
import com.cyterix.ikea.logic.GoogleAnalyticsIkea;
import com.cyterix.ikea.logic.LogicManager;
import com.cyterix.ikea.logic.MessagesLogic;
import com.cyterix.ikea.logic.ProductLogic;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.network.UiCallback;
import com.cyterix.ikea.network.UiHandler;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.ui.fragments.BaseCyterixFragment;
import com.cyterix.ikea.ui.views.IkeaDialog;
import com.cyterix.ikea.utils.BitmapHelper;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.StringLocalizeUtil;
import com.cyterix.ikea.utils.UiUtils;
import com.cyterix.ikea.utils.Utils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewPropertyAnimator;

@SuppressWarnings("deprecation")
public class AddItemDetailsPopup implements UiCallback {

	private Context mContext;
	/**
	 * Set on the first time the slide-up animation ends, so that the later dismiss and slide-out
	 * steps are scheduled only once. It is cleared each time a new add succeeds.
	 */
	private boolean finalAnimationAlreadyPlayed = false;
	private ImageView details_image;
	private TextView details_text;
	private TextView details_price;
	private Dialog snapDialog;
	private RelativeLayout details_box;
	/**
	 * Callbacks to the host: onFinishPopup runs when the user closes or backs out of the dialog,
	 * and resetIsInTakingPic runs when the summary box is tapped.
	 */
	public interface AddItemDetailsListener {
		public void onFinishPopup();
		public void resetIsInTakingPic();
	}
	private Bitmap currentImage;
	/**
	 * Passed to LogicManager and ProductLogic so that network results are delivered to this
	 * object's UiCallback methods.
	 */
	private UiHandler _handler;
	private FrameLayout snap_layout;
	private AddItemDetailsListener listener;
	private AddManualProductParams addManualProductParams;
	private ProductSKU product;
	private BaseCyterixFragment baseCyterixFragment;
	/**
	 * Negative height of details_box, computed on the first successful add and reused after that.
	 * Its sign makes translationYBy(dheight) move the box up and translationYBy(Math.abs(dheight))
	 * move it down by the same amount.
	 */
	private int dheight=0;
	private int requestedHeight;
	private int requestedWidth;
	private ImageView registrantImage;

	/**
	 * The fields are assigned here and read later by onNetDataDone. The bitmap kept in
	 * currentImage becomes the 52dp thumbnail, and the three details views are looked up inside
	 * detailsBox rather than the inflated dialog layout. mContext is cast to IkeaMainActivity
	 * throughout, so it must be that activity.
	 */
	public void showPopup(Context context,BaseCyterixFragment baseCyterixFragment, final Bitmap bmp, PopupWindow bubbleWindow, Dialog dialog, RelativeLayout detailsBox, LinearLayout camera_sleep, FrameLayout snapLayout, final FrameLayout add_different_way_layout, AddItemDetailsListener listener) {
		mContext = context;
		LayoutInflater inflater = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		final RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.add_snap_dialog, null, false);
		this.baseCyterixFragment=baseCyterixFragment;
		this.snapDialog=dialog;
		this.details_box=detailsBox;
		this.snap_layout=snapLayout;
		this.currentImage=bmp;
		this.listener=listener;

		registrantImage = (ImageView) view.findViewById(R.id.registrant_image);
		registrantImage.setImageBitmap(bmp);
		details_image = (ImageView)detailsBox.findViewById(R.id.details_image);
		details_text =(TextView)detailsBox.findViewById(R.id.details_text);
		details_price =(TextView)detailsBox.findViewById(R.id.details_price);

		// Must be registered before the add button can send a request, or the reply would have no
		// receiver.
		_handler = new UiHandler(this);
		LogicManager.getInstance().registerHandler(_handler);

		BitmapDrawable myFrame = (BitmapDrawable) mContext.getResources()
				.getDrawable(R.drawable.addgiftpopup_mask);

		// Sizes are taken from the mask drawable's bitmap, in pixels.
		requestedWidth = myFrame.getBitmap().getWidth();
		requestedHeight = myFrame.getBitmap().getHeight();

		((IkeaMainActivity)mContext).dismissProgressDialog();

		final LinearLayout edit_product;
		final EditText product_price_edit , product_name_edit; 
		final View product_name_line , price_line;
		edit_product = (LinearLayout) view.findViewById(R.id.edit_product);
		product_name_edit = (EditText) view.findViewById(R.id.product_name_edit);
		product_name_line = view.findViewById(R.id.item_line);
		price_line = view.findViewById(R.id.price_line);
		product_price_edit = (EditText) view.findViewById(R.id.product_price_edit);
		edit_product.setVisibility(View.VISIBLE);
		final ImageView remove_quantity ,add_quantity;
		final TextView quantity;
		remove_quantity = (ImageView) view.findViewById(R.id.remove_quantity);
		quantity = (TextView) view.findViewById(R.id.quantity);
		add_quantity = (ImageView) view.findViewById(R.id.add_quantity);
		// The count is changed only through the plus and minus buttons, never by typing.
		quantity.setEnabled(false);
		final TextView add_button ,how_many_would_you_like ;
		add_button = (TextView) view.findViewById(R.id.add_button);
		add_button.setTypeface(((IkeaMainActivity)mContext).getFont(Defines.VERDANA));

		how_many_would_you_like = (TextView) view.findViewById(R.id.how_many_would_you_like);
		product_name_edit.setTypeface(((IkeaMainActivity)mContext).getFont(Defines.VERDANA));
		product_price_edit.setTypeface(((IkeaMainActivity)mContext).getFont(Defines.VERDANA));
		quantity.setTypeface(((IkeaMainActivity)mContext).getFont(Defines.VERDANA));
		how_many_would_you_like.setTypeface(((IkeaMainActivity)mContext).getFont(Defines.VERDANA));
		details_text.setTypeface(((IkeaMainActivity)mContext).getFont(Defines.VERDANA));
		details_price.setTypeface(((IkeaMainActivity)mContext).getFont(Defines.VERDANA));
		ThumbnailUtils.extractThumbnail(bmp, (requestedWidth-Utils.convertDpToPixel(30f, mContext)), (requestedHeight- Utils.convertDpToPixel(55f, mContext)));

		// Tapping empty space in the dialog moves focus to the root view and closes the keyboard.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				view.requestFocus();
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(product_price_edit.getWindowToken(), 0);
			}
		});

		// The count starts at 1, the lower limit, so the minus button starts with its disabled
		// image.
		quantity.setText("1");
		remove_quantity.setImageResource(R.drawable.btn_subtractquantity_disabled);
		product_price_edit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			// Applies input rules to the price after each edit. Deleting from s fires this watcher
			// again on the shortened text, so each rule keeps trimming until the text passes. len
			// is read once before any deletion.
			public void afterTextChanged(Editable s) {
				int len =s.length();
				// A lone leading zero is removed, so the price cannot begin with "0".
				if(len==1 && s.toString().equals("0") )
					s.delete(len-1, len);
				if(len>0)
				{
					// Caps the price at two decimal places. For example, "12.345" gives
					// nrOfDecimal 3, so the last character is dropped and "12.34" remains.
					if(nrOfDecimal(s.toString())>2)
					{
						s.delete(len-1, len);
					}

					String num =s.toString();
					int i=0;
					try
					{
						// Any text that is not a plain integer, such as "12.5", makes parseInt
						// throw, and i falls back to 0. This skips the length check that follows.
						i =Integer.parseInt(num);
					}
					catch(Exception ex)
					{
						i=0;
					}

					// Caps a whole-number price at four digits. For example, "12345" parses to a
					// nonzero value with length 5, so it becomes "1234".
					if(num.length()>4 && i!=0)
					{
						s.delete(len-1, len);
					}
					if(s.toString().contains(".")){
						num = s.toString();
						String integerPart =num.substring(0,s.toString().indexOf("."));
						// Caps the integer part of a decimal price. For example, "12345.6" has an
						// integer part of length 5, so the digit just before the dot is deleted,
						// giving "1234.6".
						if(integerPart.length()>4)
						{
							s.delete(s.toString().indexOf(".")-1, s.toString().indexOf("."));
						}

					}
				}
			}
		});
		
		remove_quantity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//Google Analytics
				GoogleAnalyticsIkea.getInstance().sendEvent(mContext.getString(R.string.category_product_popup_snap), mContext.getString(R.string.action_button_click), mContext.getString(R.string.label_minus));
				
				// Keeps the count from going below 1. The plus image is re-enabled unless the
				// count is exactly 99, and the minus image is disabled once the count reaches 1.
				int i =Integer.parseInt(quantity.getText().toString());
				if(i>1)
				{
					i--;
				}
				if(i==99)
				{
					add_quantity.setImageResource(R.drawable.btn_addquanitity_disabled);
				}
				else
				{
					add_quantity.setImageResource(R.drawable.btn_addquanitity);
				}
				quantity.setText(""+i);
				
				if(i!=1)
				{
					remove_quantity.setImageResource(R.drawable.btn_subtractquantity);
				}
				else
				{
					remove_quantity.setImageResource(R.drawable.btn_subtractquantity_disabled);
				}
			}
		});

		// Shows the pressed image only while the minus button can still act. On release, the image
		// is restored from the current count.
		remove_quantity.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if(Integer.parseInt(quantity.getText().toString())!=1)
					{
						remove_quantity.setImageResource(R.drawable.btn_subtractquantity_pressed);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					remove_quantity.setImageResource((Integer.parseInt(quantity.getText().toString())==1)?R.drawable.btn_subtractquantity_disabled:R.drawable.btn_subtractquantity);
				}
				// Returning false leaves the event unconsumed, so the click listener still fires
				// after this touch handling.
				return false;
			}
		});

		add_quantity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Google Analytics
				GoogleAnalyticsIkea.getInstance().sendEvent(mContext.getString(R.string.category_product_popup_snap), mContext.getString(R.string.action_button_click), mContext.getString(R.string.label_plus));
				int i =Integer.parseInt(quantity.getText().toString());
				// Keeps the count at or below 99. At 99 the plus image switches to disabled.
				if(i<99)
				{
					i++;
				}
				if(i==99)
				{
					add_quantity.setImageResource(R.drawable.btn_addquanitity_disabled);
				}
				else
				{
					add_quantity.setImageResource(R.drawable.btn_addquanitity);
				}
				if(i!=1)
				{
					remove_quantity.setImageResource(R.drawable.btn_subtractquantity);
				}
				else
				{
					remove_quantity.setImageResource(R.drawable.btn_subtractquantity_disabled);
				}
				quantity.setText(""+i);
			}
		});

		// Mirrors the minus touch handler, with 99 as the limit at which no pressed image is
		// shown.
		add_quantity.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if(Integer.parseInt(quantity.getText().toString())!=99)
					{
						add_quantity.setImageResource(R.drawable.addquanitity_pressed);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					add_quantity.setImageResource((Integer.parseInt(quantity.getText().toString())==99)?R.drawable.btn_addquanitity_disabled:R.drawable.btn_addquanitity);
				}
				return false;
			}
		});

		add_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				//Google Analytics
				GoogleAnalyticsIkea.getInstance().sendEvent(mContext.getString(R.string.category_product_popup_snap), mContext.getString(R.string.action_button_click), mContext.getString(R.string.label_add_it));

				// The alternative-add layout is hidden as soon as the button is tapped, before the
				// fields are validated.
				add_different_way_layout.setVisibility(View.GONE);
				// Exceptions thrown while closing the keyboard, for example when no view has
				// focus, are ignored so that validation still runs.
				try
				{
					InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(
							((Activity) mContext).getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				catch(Exception exception)
				{

				}

				// Snapshots of the fields at tap time. Both the error-bubble listener and the
				// validation chain below compare against these values, not the live text.
				final String name = product_name_edit.getText().toString();
				final String price= product_price_edit.getText().toString();
				final String myquantity =quantity.getText().toString();

				// Watchers that restore the gray styling once a field has text again. They are
				// added on each tap of the button.
				product_name_edit.addTextChangedListener(new TextWatcher() {

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						if(product_name_edit.getText().toString().length()>0)
						{
							cancelErrorColor(product_name_line,product_name_edit);
						}
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void afterTextChanged(Editable s) {
					}
				});


				product_price_edit.addTextChangedListener(new TextWatcher() {

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						if(product_price_edit.getText().toString().length()>0)
						{
							cancelErrorColor(price_line,product_price_edit);
						}
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void afterTextChanged(Editable s) {
					}
				});
				// Runs when an error bubble is tapped. It closes the bubble and focuses the first
				// field that failed, checked in the same order as the validation below.
				final View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(name.equals("")){
							UiUtils.closeErrorBubble();
							product_name_edit.requestFocus();
						}
						else
						if(price.equals("")||price.equals("0")) {
							UiUtils.closeErrorBubble();
							product_price_edit.requestFocus();
						}
						else
							if(myquantity.equals("0"))
							{
								UiUtils.closeErrorBubble();
								quantity.requestFocus();
							}
					}
				};
				// A name made only of whitespace counts as empty.
				if(name.equals("")|| name.trim().equals(""))
				{
					// The text comes from the server message table under this key. If the lookup
					// yields null, reading MessageContent throws and the bundled string is used
					// instead. The H41 branch works the same way.
					Message message = MessagesLogic.getInstance().getMessages().get("H40");
					String m = "";
					try{
						m = message.MessageContent;
					}catch(Exception ex)
					{
						m = mContext.getString(R.string.please_enter_product_name);
					}
					UiUtils.showErrorBubble(mContext, product_name_edit, -20, m,24,listener);

					setErrorColor(product_name_line,product_name_edit,mContext.getResources().getDrawable(R.drawable.icon_addagift_itemname_red));
				}
				else
				if(price.equals("") || price.equals("0") || price.equals(".") || price.equals(".0") || price.equals(".00"))
				{
					// Reached when the price is empty or has no nonzero digits in the forms the
					// input watcher allows: "0", ".", ".0" or ".00".
					Message message = MessagesLogic.getInstance().getMessages().get("H41");
					String m = "";
					try{
						m = message.MessageContent;
					}catch(Exception ex)
					{
						m = mContext.getResources().getString(R.string.string_canot_be);
					}
					UiUtils.showErrorBubble(mContext, product_price_edit, -20, m,24,listener);

					setErrorColor(price_line,product_price_edit,mContext.getResources().getDrawable(R.drawable.icon_addagift_price_red));

					product_price_edit.requestFocus();
				}
				else
					if(myquantity.equals("0"))
					{
						// The count never drops below 1 through the buttons, so this branch runs
						// only if the quantity text is exactly "0".
						String er = mContext.getResources().getString(R.string.at_least_one);
						UiUtils.showErrorBubble(mContext, product_price_edit, -20, er, 24, listener);
						product_name_line.setBackgroundResource(R.color.error);

					}
					else
					{
						// Kept in a field for the rest of the popup's life. The request below
						// parses its price and quantity from the live views again.
						product = new ProductSKU();
						product.ProductTitle = product_name_edit.getText().toString();
						product.Price=Float.parseFloat(product_price_edit.getText().toString());
						product.Quantity=myquantity;


						addManualProductParams=new AddManualProductParams();
						addManualProductParams.ListId=UserLogic.getInstance().getUser().List.ListId;
						addManualProductParams.Price=Float.parseFloat(product_price_edit.getText().toString());
						addManualProductParams.ProductTitle=product_name_edit.getText().toString();
						addManualProductParams.Quantity=Integer.parseInt(quantity.getText().toString());
						// The snapped bitmap is sent inline as the image value, converted by
						// Utils.toBase64, rather than as a link.
						addManualProductParams.PrimaryImageURL=Utils.toBase64(bmp);
						((IkeaMainActivity)mContext).showProgressDialog();
						// The progress dialog stays up until onNetDataDone or onNetError dismisses
						// it.
						ProductLogic.getInstance().AddManualProduct(_handler, addManualProductParams);
						camera_sleep.setVisibility(View.VISIBLE);


					}
			}

		});
		UiUtils.setPressStateBackground(add_button, add_button, UiUtils.PressStateColor.orange);
		// Replaces the dialog passed to showPopup. The close button both notifies the host and
		// dismisses the dialog, while the keypad link only notifies the host.
		snapDialog  = IkeaDialog.getInstance(mContext).createDialog(
				true,
				0,
				mContext.getResources().getString(R.string.add_item),
				13.0f,
				view,
				R.style.dialog_zoom_in_anim,
				"", true, 
				new IkeaDialog.onClickDialogButton() {
					@Override
					public void onClick(View view) {

						//Google Analytics
						GoogleAnalyticsIkea.getInstance().sendEvent(mContext.getString(R.string.category_product_popup_snap), mContext.getString(R.string.action_button_click), mContext.getString(R.string.label_close));

						if(AddItemDetailsPopup.this.listener!=null)
						{
							AddItemDetailsPopup.this.listener.onFinishPopup();
						}
						snapDialog.dismiss();
					}
				},new IkeaDialog.onClickLinkKeypadButton() {
					@Override
					public void onClickKeypadLink() {
						if(AddItemDetailsPopup.this.listener!=null)
						{
							AddItemDetailsPopup.this.listener.onFinishPopup();
						}
					}
				});

		snapDialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				// Reacts only to the key release, so a single back press is reported once.
				// Returning false still passes the event on to the dialog.
				if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
				{
					//Google Analytics 
					GoogleAnalyticsIkea.getInstance().sendEvent(mContext.getString(R.string.category_product_popup_snap), mContext.getString(R.string.action_button_click), mContext.getString(R.string.label_device_back));

					if(AddItemDetailsPopup.this.listener!=null)
					{
						AddItemDetailsPopup.this.listener.onFinishPopup();
					}
					dialogInterface.dismiss();
				}
				return false;
			}
		});
	}


	@Override
	public void onNetDataDone(Object obj, int operationKey) {
		// Handles only the manual-add operation. A null result clears the progress dialog and
		// leaves the popup open.
		if(operationKey==Defines.OP_ADD_MANUAL_PRODUCT)
		{
			((IkeaMainActivity)mContext).dismissProgressDialog();
			if(obj!=null)
			{
				final ManualAddObject manualAddObject = (ManualAddObject)obj; 
				// Copies the server's updated list summary into the stored user and saves it, so
				// the totals shown later are read back from UserLogic.
				User user =UserLogic.getInstance().getUser();
				user.List.UserListDetails=manualAddObject.UserListDetails;
				UserLogic.getInstance().saveUser(user);
				((IkeaMainActivity)mContext).refreshLeftMenu();

				// Center-crops the original snap to a 52dp square for the summary box.
				final Bitmap showImage = BitmapHelper.scaleCenterCrop(currentImage, Utils.convertDpToPixel(52f, mContext), Utils.convertDpToPixel(52f, mContext));
				details_image.setImageBitmap(showImage);
				snap_layout.setVisibility(View.GONE);
				// Tapping the summary opens the added product's management screen and lets the
				// host reset its camera state.
				details_box.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GoogleAnalyticsIkea.getInstance().sendEvent(mContext.getString(R.string.category_added_gift_botttom_bar), mContext.getString(R.string.action_button_click), mContext.getString(R.string.label_go_to_information));
						((IkeaMainActivity)mContext).openManageItemListProduct(manualAddObject.ListProduct);
						if(listener!=null)
						{
							listener.resetIsInTakingPic();
						}
					}
				});

				float f =UserLogic.getInstance().getUser().List.UserListDetails.ListTotalSum;
				details_price.setTypeface(((IkeaMainActivity)mContext).getFont(Defines.VERDANA));
				// Uses the box's laid-out height, so it must be measured before the first success.
				// Once set, the value is kept for every later add.
				if(dheight==0)
					dheight=details_box.getHeight()*-1;
				
				finalAnimationAlreadyPlayed=false;
				
				
				// The chain starts by jumping the box down its own height in 1 ms, out of sight.
				// With a height of 120 px, the translation moves 0, then 120, back to 0 after the
				// slide-up, then 120 after the slide-out, and finally 0 again at the reset.
				ViewPropertyAnimator.animate(details_box).setDuration(1).translationYBy(Math.abs(dheight)).setListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationCancel(Animator arg0) {

					}

					@Override
					public void onAnimationEnd(final Animator arg0) {
						// The count and total are written 1.5 s after the box is placed, reading
						// the values saved above.
						new Handler().postDelayed( new Runnable(){


							@Override
							public void run() {

								final float prices = UserLogic.getInstance().getUser().List.UserListDetails.ListTotalSum;

								details_price.setTypeface(((IkeaMainActivity)mContext).getFont(Defines.VERDANA));
								details_price.setText(StringLocalizeUtil.getStringLocalized(prices));
								details_text.setText(UserLogic.getInstance().getUser().List.UserListDetails.ListItemCount+"");
								details_text.setTypeface(((IkeaMainActivity)mContext).getFont(Defines.VERDANA));
							}
						},1500);

						// The sound plays when the box starts sliding into view; the player is
						// released when it ends.
						MediaPlayer player = MediaPlayer.create(mContext, R.raw.add_product_sound);
						player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
							public void onCompletion(MediaPlayer mp){
								mp.release();
							}
						});
						player.start();
						// Posted to the box's queue so that the visibility and alpha changes apply
						// before the 300 ms upward slide begins.
						details_box.post(new Runnable(){
							public void run(){
								details_box.setVisibility(View.VISIBLE);
								ObjectAnimator.ofFloat(details_box, "alpha", new float[]{0f, 1f}).setDuration(1).start();
								ViewPropertyAnimator.animate(details_box).setDuration(300).translationYBy(dheight).setListener(new Animator.AnimatorListener() {

									@Override
									public void onAnimationCancel(Animator arg0) {
									}

									@Override
									public void onAnimationEnd(Animator arg0) {
										// The guard keeps a second end callback from scheduling
										// another dismiss and slide-out.
										if(!finalAnimationAlreadyPlayed)
										{
											finalAnimationAlreadyPlayed=true;
											// The dialog closes 300 ms after the box is fully
											// shown, leaving the box visible on the screen below.
											new Handler().postDelayed( new Runnable(){
												
												@Override
												public void run() {
													snapDialog.dismiss();
												}}, 300);
											
											// The summary stays on screen for 4 s and then slides
											// down over 500 ms.
											details_box.postDelayed(new Runnable() {
												
												@Override
												public void run() {
													ViewPropertyAnimator.animate(details_box).setDuration(500).translationYBy(Math.abs(dheight)).setListener(new Animator.AnimatorListener() {

														@Override
														public void onAnimationCancel(Animator arg0) {

														}

														@Override
														public void onAnimationEnd(Animator arg0) {
															// Moves the box back to its starting offset while it
															// is hidden, and removes the click listener so that
															// a hidden box cannot open the product.
															ViewPropertyAnimator.animate(details_box).setDuration(1).translationYBy(dheight).setListener(null).start();
															ObjectAnimator.ofFloat(details_box, "alpha", new float[]{1f, 0f}).setDuration(1).start();
															details_box.setVisibility(View.INVISIBLE);
															details_box.setOnClickListener(null);	
														}

														@Override
														public void onAnimationRepeat(Animator arg0) {

														}

														@Override
														public void onAnimationStart(Animator arg0) {

														}
													}).start();
												}
											}, 4000);
											
										}
										

									}

									@Override
									public void onAnimationRepeat(Animator arg0) {

									}

									@Override
									public void onAnimationStart(Animator arg0) {

									}
								}).start();

							}});
					}

					@Override
					public void onAnimationRepeat(Animator arg0) {

					}

					@Override
					public void onAnimationStart(Animator arg0) {

					}
				}).start();
			}
		}


	}


	/**
	 * Only a no-internet error shows the connection message. Every error type clears the progress
	 * dialog.
	 */
	@Override
	public void onNetError(int errType, Object resObj, int operationKey) {
		if(errType==Defines.NO_INTERNET)
		{
			showConnectionError();
		}
		((IkeaMainActivity)mContext).dismissProgressDialog();
	}

	/**
	 * Delegates to the fragment that opened the popup, so baseCyterixFragment must be set by
	 * showPopup first.
	 */
	@Override
	public void showConnectionError() {
		((IkeaMainActivity)mContext).dismissProgressDialog();
		baseCyterixFragment.showConnectionError();
	}

	private int nrOfDecimal(String nr)
	{
		int len =nr.length();
		int pos =len;
		for(int i =0;i<len;i++)
		{
			if(nr.charAt(i)=='.')
			{
				pos=i+1;
				break;
			}
		}

		// Counts the characters after the first dot, or returns 0 when there is none. For example,
		// "3.14" has length 4 and pos 2, giving 2.
		return len-pos;
	}

	/**
	 * Colors the underline, the text and the hint with the error color. cancelErrorColor restores
	 * all three to gray.
	 */
	private void setErrorColor(View view,EditText editText, Drawable drawable){
		view.setBackgroundColor(mContext.getResources().getColor(R.color.error));
		editText.setTextColor(mContext.getResources().getColor(R.color.error));
		editText.setHintTextColor(mContext.getResources().getColor(R.color.error));
	}

	private void cancelErrorColor(View view,EditText editText)
	{
		view.setBackgroundColor(mContext.getResources().getColor(R.color.gray_919191));
		editText.setTextColor(mContext.getResources().getColor(R.color.gray_919191));
		editText.setHintTextColor(mContext.getResources().getColor(R.color.gray_919191));
	}

}
