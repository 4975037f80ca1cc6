/*
 * Shows a dialog that slides up from the bottom and offers the ways to add an item: scan, keypad,
 * catalog, photo or checklist. It sends the chosen way to the hosting BaseIkeaActivity.
 * openAddItemPopUp runs a fixed sequence: bind the chooser view, wire the buttons, log an
 * analytics event, hide buttons and pick the header text for the option, then build the dialog.
 * The keypad, catalog, photo, close and back handlers capture the option, so it decides at click
 * time whether a choice opens a screen or finishes the activity with a result code. The context is
 * cast to BaseIkeaActivity throughout, so it must be one.
 */
package com.cyterix.ikea.ui.popups;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.Message;
import com.cyterix.ikea.logic.GoogleAnalyticsIkea;
import com.cyterix.ikea.logic.MessagesLogic;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.ui.activities.BaseIkeaActivity;
import com.cyterix.ikea.ui.views.IkeaDialog;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.UiUtils;

public class AddItemPopUp{

	private Context context;
	/**
	 * changeUiByOption sets these and openDialog reads them. subTitle is only assigned for
	 * BASE_OPTION, and for the two HMMM options when message H10 exists; otherwise it keeps the
	 * value this instance already held, which is null on first use.
	 */
	private String title;
	private String subTitle;
	//UI vars
	private LinearLayout scan_item_barcodes_button;
	private LinearLayout browse_our_catalog_button;
	private LinearLayout use_checklist_button;
	private LinearLayout type_item_numbers_button;
	private LinearLayout snap_item_photo_button;
	private View chooserView;
	private TextView snapItemPhotoTextAddOverlay;
	private TextView findInCatalogTextAddOverlay;
	private TextView scanPhotoOfItemTextAddOverlay;
	private TextView keyPadItemsPictureText;
		
	/**
	 * Only invoked for HMMM_SCAN_OPTION, when the dialog is left through its close button or the
	 * back key.
	 */
	private AddPopupListener addPopupListener;
	/**
	 * Static, so every AddItemPopUp instance shares it; it holds the most recently opened dialog,
	 * which the close-button handler dismisses.
	 */
	private static Dialog addGiftDialog;

	/**
	 * The order matters: initUI creates the views that the later steps touch, and changeUiByOption
	 * must set title and subTitle before openDialog passes them to the dialog.
	 */
	public void openAddItemPopUp(Context _context,AddItemPopUpOptions option,AddPopupListener _addPopupListener) {
		addPopupListener = _addPopupListener;
		this.context = _context;
		initUI();
		setClickListener(option);
		googleAnalytics();
		changeUiByOption(option);
		openDialog(option);
	}
	
	/**
	 * Each option except BASE_OPTION hides one or more method buttons and picks the header. For
	 * example, KEYPAD_OPTION hides only the item-number button and uses the more-ways title, while
	 * both HMMM options hide the scan and item-number buttons.
	 */
	private void changeUiByOption(AddItemPopUpOptions option)
	{
		switch(option)
		{
			case BASE_OPTION:
				title = context.getResources().getString(R.string.add_item);
				subTitle = context.getResources().getString(R.string.choose_a_method);
				break;
			case SNAP_OPTION:
				snap_item_photo_button.setVisibility(View.GONE);
				title = context.getResources().getString(R.string.more_ways_to_add_gifts);
				break;
			case KEYPAD_OPTION:
				type_item_numbers_button.setVisibility(View.GONE);				
				title = context.getResources().getString(R.string.more_ways_to_add_gifts);
				break;	
			case SCAN_OPTION:
				scan_item_barcodes_button.setVisibility(View.GONE);	
				title = context.getResources().getString(R.string.cant_scan_item_popup);
				break;
			case HMMM_SCAN_OPTION:
			case HMMM_OPTION:
				scan_item_barcodes_button.setVisibility(View.GONE);	
				type_item_numbers_button.setVisibility(View.GONE);	
				// If MessagesLogic has no H10 entry, subTitle is left as it was, and only the
				// title changes.
				Message message = MessagesLogic.getInstance().getMessages().get("H10");
				if(message!=null)
					subTitle = message.MessageContent;
				title = context.getResources().getString(R.string.hmmm);
				break;	
		}
	}
	
	/**
	 * The start-your-registry label is sent only when list details exist and hold zero items. Null
	 * details, or any nonzero count, send the plain add-gift label.
	 */
	private void googleAnalytics() {
		if ( UserLogic.getInstance().getUser().List.UserListDetails != null && UserLogic.getInstance().getUser().List.UserListDetails.ListItemCount == 0 )
			GoogleAnalyticsIkea.getInstance().sendEvent(context.getString(R.string.category_home), context.getString(R.string.action_button_click), context.getString(R.string.label_start_your_registry_add_gift));
		else
			GoogleAnalyticsIkea.getInstance().sendEvent(context.getString(R.string.category_home), context.getString(R.string.action_button_click), context.getString(R.string.label_add_gift));
	}

	/**
	 * The close button and the device back key share the same side effects: they log the close,
	 * return the activity to landscape for SCAN_OPTION, and notify the listener for
	 * HMMM_SCAN_OPTION. Only the close button dismisses the dialog itself.
	 */
	private void openDialog(final AddItemPopUpOptions option) {
		addGiftDialog = IkeaDialog.getInstance(this.context).createDialog(true, 0, title, 11, chooserView, R.style.dialog_slide_from_bottom_up_dwon_in_anim, subTitle, false, new IkeaDialog.onClickDialogButton() {

			@Override
			public void onClick(View v) {				
				GoogleAnalyticsIkea.getInstance().sendEvent(context.getString(R.string.category_add_a_gift_popup), context.getString(R.string.action_button_click),context.getString(R.string.label_close));
				if(option == AddItemPopUpOptions.SCAN_OPTION)
					((BaseIkeaActivity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				if(option == AddItemPopUpOptions.HMMM_SCAN_OPTION)
					addPopupListener.onBack();
				addGiftDialog.dismiss();
			}
		}, null);
		addGiftDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		        // Acting only on ACTION_UP runs the side effects once per press rather than for
		        // both the down and the up event.
		        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
		        	GoogleAnalyticsIkea.getInstance().sendEvent(context.getString(R.string.category_add_a_gift_popup), context.getString(R.string.action_button_click),context.getString(R.string.label_device_back));
					if(option == AddItemPopUpOptions.SCAN_OPTION)
						((BaseIkeaActivity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					if(option == AddItemPopUpOptions.HMMM_SCAN_OPTION)
						addPopupListener.onBack();

		        }
				// Returning false leaves the key unconsumed, so the dialog's default back handling
				// still runs after the logging and callbacks above.
				return false;
			}
		});
		
		
	}

	/**
	 * For SCAN_OPTION and HMMM_SCAN_OPTION, the keypad, catalog and photo buttons finish the
	 * current activity with result codes 2, 1 and 3 for its caller to act on. For the other
	 * options, they open the matching screen directly.
	 */
	private void setClickListener(final AddItemPopUpOptions option) {
		scan_item_barcodes_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The scan button is hidden for SCAN_OPTION and both HMMM options, so this runs
				// only for BASE, SNAP and KEYPAD and always opens the scan screen.
				if(context != null) {
					GoogleAnalyticsIkea.getInstance().sendEvent(context.getString(R.string.category_add_a_gift_popup), context.getString(R.string.action_button_click),context.getString(R.string.label_scan_a_barcode));
					IkeaDialog.getInstance(context).dismiss();
					((BaseIkeaActivity)context).openScanScreen();
				}
			}
		});
		type_item_numbers_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				GoogleAnalyticsIkea.getInstance().sendEvent(context.getString(R.string.category_add_a_gift_popup), context.getString(R.string.action_button_click),context.getString(R.string.label_enter_item_number));
				IkeaDialog.getInstance(context).dismiss();		
				// Example: opened with SCAN_OPTION, a tap sets result 2 and finishes the activity;
				// opened with BASE_OPTION, it opens the keypad screen. HMMM_SCAN_OPTION never
				// reaches this branch here, because that option hides this button.
				if(option == AddItemPopUpOptions.SCAN_OPTION || option == AddItemPopUpOptions.HMMM_SCAN_OPTION )
				{
					((BaseIkeaActivity)context).setResult(2);
					((BaseIkeaActivity)context).finish();
				}
				else
					((BaseIkeaActivity)context).openKeypadScreen();	
			}
		});
		browse_our_catalog_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GoogleAnalyticsIkea.getInstance().sendEvent(context.getString(R.string.category_add_a_gift_popup), context.getString(R.string.action_button_click),context.getString(R.string.label_find_in_catalog));
				IkeaDialog.getInstance(context).dismiss();
				// With SCAN_OPTION or HMMM_SCAN_OPTION, the catalog choice ends the activity with
				// result 1 instead of opening the catalog screen itself.
				if(option == AddItemPopUpOptions.SCAN_OPTION || option == AddItemPopUpOptions.HMMM_SCAN_OPTION)
					{
						((BaseIkeaActivity)context).setResult(1);
						((BaseIkeaActivity)context).finish();
					}
				else
					((BaseIkeaActivity)context).openCatalogScreen();
			}
		});
		snap_item_photo_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GoogleAnalyticsIkea.getInstance().sendEvent(context.getString(R.string.category_add_a_gift_popup), context.getString(R.string.action_button_click),context.getString(R.string.label_snap_item_photo));
				IkeaDialog.getInstance(context).dismiss();
				// This button is hidden only for SNAP_OPTION; with SCAN_OPTION or
				// HMMM_SCAN_OPTION, it ends the activity with result 3.
				if(option == AddItemPopUpOptions.SCAN_OPTION || option == AddItemPopUpOptions.HMMM_SCAN_OPTION)
					{
						((BaseIkeaActivity)context).setResult(3);
						((BaseIkeaActivity)context).finish();
					}
				else
					((BaseIkeaActivity)context).openSnap();
			}
		});
		// Unlike the other buttons, this one logs no analytics event and behaves the same for
		// every option.
		use_checklist_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(context != null) {
					IkeaDialog.getInstance(context).dismiss();
					// The checklist option opens no screen and only shows the H28 message as a
					// long toast, when that message is loaded.
					Message msg = MessagesLogic.getInstance().getMessages().get("H28");
					if (msg != null)
						Toast.makeText(context, msg.MessageContent, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void initFont() {
		keyPadItemsPictureText.setTypeface(((BaseIkeaActivity) context).getFont(Defines.VERDANA));
		scanPhotoOfItemTextAddOverlay.setTypeface(((BaseIkeaActivity) context).getFont(Defines.VERDANA));
		findInCatalogTextAddOverlay.setTypeface(((BaseIkeaActivity) context).getFont(Defines.VERDANA));
		snapItemPhotoTextAddOverlay.setTypeface(((BaseIkeaActivity) context).getFont(Defines.VERDANA));
	}
	/**
	 * Inflates the chooser view and binds its buttons and texts
	 */
	private void initUI() {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		chooserView = layoutInflater.inflate(R.layout.add_items_overlay, null, false);
		scan_item_barcodes_button=(LinearLayout)chooserView.findViewById(R.id.scan_item_barcodes_button_add_overlay);
		browse_our_catalog_button=(LinearLayout)chooserView.findViewById(R.id.browse_our_catalog_button_add_overlay);
		use_checklist_button=(LinearLayout)chooserView.findViewById(R.id.use_checklist_button_add_overlay);
		type_item_numbers_button=(LinearLayout)chooserView.findViewById(R.id.type_item_numbers_button_add_overlay);
		snap_item_photo_button=(LinearLayout)chooserView.findViewById(R.id.snap_item_photo_add_overlay);

		keyPadItemsPictureText = (TextView)chooserView.findViewById(R.id.type_item_number_text_add_overlay);
		scanPhotoOfItemTextAddOverlay = (TextView)chooserView.findViewById(R.id.scan_photo_of_item_text_add_overlay);
		findInCatalogTextAddOverlay=(TextView)chooserView.findViewById(R.id.find_in_catalog_text_add_overlay);
		snapItemPhotoTextAddOverlay = (TextView)chooserView.findViewById(R.id.snap_item_photo_text_add_overlay);		
		initFont();
		initPressState();
	}

	/**
	 * Only the four method buttons get the gray pressed background; use_checklist_button is left
	 * with its layout background.
	 */
	private void initPressState() {
		UiUtils.setPressStateBackground(scan_item_barcodes_button, scan_item_barcodes_button, UiUtils.PressStateColor.gray);
		UiUtils.setPressStateBackground(type_item_numbers_button, type_item_numbers_button, UiUtils.PressStateColor.gray);
		UiUtils.setPressStateBackground(browse_our_catalog_button, browse_our_catalog_button, UiUtils.PressStateColor.gray);
		UiUtils.setPressStateBackground(snap_item_photo_button, snap_item_photo_button, UiUtils.PressStateColor.gray);
	}
	/**
	 * Chooses which buttons are hidden and which header is shown. For SCAN_OPTION and
	 * HMMM_SCAN_OPTION, it also makes choices finish the activity with a result code.
	 */
	public static enum AddItemPopUpOptions
	{
		BASE_OPTION,KEYPAD_OPTION,SCAN_OPTION,SNAP_OPTION,HMMM_OPTION,HMMM_SCAN_OPTION
	}
	/**
	 * Implemented by callers that need to know when a popup opened with HMMM_SCAN_OPTION is closed
	 * without a method being chosen.
	 */
	public static interface AddPopupListener
	{
		public void onBack();
	}
}
