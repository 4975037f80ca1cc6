/*
 * Shows the user's saved product list as headed sections under a pinned header, with three tabs
 * that regroup the same products by category, price range or status. onResume shows a progress
 * dialog and asks ProductLogic for the list through the shared handler. The reply comes back
 * through onNetDataDone, which runs the first-visit popup checks, updates the add and redeem links
 * and reapplies whichever grouping sortStatus names. Each sort method rebuilds the data field as
 * (heading, products) pairs from ProductLogic's list and passes it to the adapter. setSortView
 * reads sortStatus, so the tab listeners assign it before recolouring the tabs.
 */
package com.cyterix.ikea.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.foound.widget.AmazingListView;
import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.ListProduct;
import com.cyterix.ikea.entities.ListProductStatuses;
import com.cyterix.ikea.entities.Message;
import com.cyterix.ikea.entities.MyList;
import com.cyterix.ikea.entities.PriceRange;
import com.cyterix.ikea.entities.User;
import com.cyterix.ikea.logic.GoogleAnalyticsIkea;
import com.cyterix.ikea.logic.ListLogic;
import com.cyterix.ikea.logic.MessagesLogic;
import com.cyterix.ikea.logic.PopupsLogic;
import com.cyterix.ikea.logic.ProductLogic;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.ui.activities.BaseIkeaActivity;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.ui.adapters.ListManagmentAdapter;
import com.cyterix.ikea.ui.popups.AddItemPopUp;
import com.cyterix.ikea.ui.views.IkeaDialog;
import com.cyterix.ikea.ui.views.JActionBar;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.Sharing;
import com.cyterix.ikea.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListManagmentFragment extends BaseCyterixFragment {

	/**
	 * Root of the inflated layout; initFields looks up every child view through it.
	 */
	private ViewGroup view;
	/**
	 * Sections for the list view: first is the heading text and second holds that heading's
	 * products. Each sort method replaces it with a new list rather than editing it in place.
	 */
	private List<Pair<String, List<ListProduct>>> data;
	private ListManagmentAdapter mAdapter;
	private TextView category_tv;
	private TextView price_tv;
	private TextView status_tv;
	private TextView add_another_tv;
	private TextView redeem_tv; 
	private AmazingListView lsComposer;
	private Context mContext;
	private static final String SORTING_BY_CATEGORY = "SORTING_BY_CATEGORY";
	private static final String SORTING_BY_STATUS = "SORTING_BY_STATUS";
	private static final String SORTING_BY_PRICE = "SORTING_BY_PRICE";
	/**
	 * Active grouping. It starts as category, the tab listeners change it, and initList and
	 * onNetDataDone reapply it after each fetch.
	 */
	private String sortStatus = SORTING_BY_CATEGORY;
	/**
	 * Item the non-list branch of onNetDataDone looks for by ListProductId and removes from the
	 * cached list; it is set back to null afterwards.
	 */
	private ListProduct removedItem;
	private String TAG = "ListManagmentFragment";
	/**
	 * Add-a-gift chooser built by showMoreOptionPopup; closeDialogs dismisses it when it exists.
	 */
	private Dialog addGiftDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = (ViewGroup) inflater.inflate(R.layout.list_managment, null,
				false);
		// initFields must run first because the other init steps use the views and mContext it
		// sets.
		initFields();
		initOnClick();
		initList();
		initActionBar();
		return view;
	}

	

	/**
	 * Stores the host activity as mContext; later code casts it to IkeaMainActivity or
	 * BaseIkeaActivity, so the fragment must be hosted by such an activity.
	 */
	private void initFields() {
		mContext = getActivity();
		category_tv = (TextView)view.findViewById(R.id.category_tv);
		price_tv = (TextView)view.findViewById(R.id.price_tv);
		status_tv = (TextView)view.findViewById(R.id.status_tv);
		
		add_another_tv = (TextView)view.findViewById(R.id.add_another_text_view);
		redeem_tv = (TextView)view.findViewById(R.id.redeemed_gift_tv);
		lsComposer = (AmazingListView) view.findViewById(R.id.lsComposer); 
	}

	private void initOnClick() {
		
		// Opens the shared add-item popup with its base option and no extra argument, after
		// logging the click.
		add_another_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_my_list),
						getString(R.string.action_button_click), getString(R.string.label_add_another_gift));
				new AddItemPopUp().openAddItemPopUp(getContext(), AddItemPopUp.AddItemPopUpOptions.BASE_OPTION, null);
			}
		});

		UiUtils.setPressStateBackground(add_another_tv, add_another_tv, UiUtils.PressStateColor.orange);

		redeem_tv.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseIkeaActivity)mContext).openVouchersScreen();
			}
		});
		UiUtils.setPressStateBackground(redeem_tv, redeem_tv, UiUtils.PressStateColor.gray);

		// Each tab logs its click, then sets sortStatus before calling its set...SortView method,
		// because setSortView chooses backgrounds by switching on sortStatus. It then regroups the
		// list.
		category_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_my_list),
						getString(R.string.action_button_click), getString(R.string.label_sort_by_category));
				sortStatus = SORTING_BY_CATEGORY;
				setCategorySortView();
				sortListByCategory();
			}
		});
		
		price_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_my_list),
						getString(R.string.action_button_click), getString(R.string.label_sort_by_price));
				sortStatus = SORTING_BY_PRICE ;
				setPriceSortView();
				sortListByPrice();
			}
		});
		
		status_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_my_list),
						getString(R.string.action_button_click), getString(R.string.label_sort_by_status));
				sortStatus = SORTING_BY_STATUS;
				setStatusSortView();
				sortByListStatus();
			}
		});
	}

	/**
	 * Builds the list view. The pinned header is inflated against lsComposer without attaching it,
	 * so its layout parameters resolve but the list keeps control of it.
	 */
	private void initList() {
		lsComposer.setPinnedHeaderView(LayoutInflater.from(getActivity())
				.inflate(R.layout.list_mgt_header, lsComposer, false));

		lsComposer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter maps a flat list position to the product in its sections. The chosen
				// product's id is sent with the analytics event before the item management screen
				// opens.
				ListProduct p = mAdapter.getItem(position);
				
				GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_my_list),
						getString(R.string.action_button_click), getString(R.string.label_product_selected_listproductid) + " " + p.ListProductId);
				((IkeaMainActivity)mContext).openManageItemListProduct(p);
			}
		});

		// The first time this runs, data has not been built yet. The adapter receives the sections
		// later through setData when a sort runs.
		mAdapter = new ListManagmentAdapter(mContext, data);
		lsComposer.setAdapter(mAdapter);

		MyList list = ProductLogic.getInstance().getMyList();

		// Groups only when ProductLogic already holds a non-empty list; otherwise the grouping
		// waits for the reply that onResume requests.
		if (list != null && list.size() > 0) {
			if (sortStatus == SORTING_BY_CATEGORY) {
				setCategorySortView();
				sortListByCategory();
			} else if (sortStatus == SORTING_BY_PRICE) {
				setPriceSortView();
				sortListByPrice();
			} else {
				setStatusSortView();
				sortByListStatus();
			}
		}
	}

	/**
	 * The cast and action bar calls are in a try, so a host without that action bar only logs the
	 * error instead of failing view creation.
	 */
	private void initActionBar() {
		try {
			((IkeaMainActivity) getActivity()).getIkeaActionBar().setActionBarVisible(true);
			((IkeaMainActivity) getActivity()).getIkeaActionBar().setActionBarStyle(JActionBar.JActionBarType.WITH_MENU_AND_SHARING_BUTTONS);
	    } catch (Exception e) {
	        Log.e(TAG, e.toString());
	    }
	}

	private void setCategorySortView() {
		setSortView(category_tv, price_tv, status_tv);
	}
	
	private void setStatusSortView() {
		setSortView(status_tv, category_tv, price_tv);
	}
	
	private void setPriceSortView() {
		setSortView(price_tv, status_tv, category_tv);
	}
	
	/**
	 * The first argument is the active tab and the other two are inactive. Across all three
	 * states, category always gets left-rounded shapes, status right-rounded shapes and price a
	 * square colour fill. For example, in the category state category is orange and left-rounded,
	 * price is a flat light gray and status is a light-gray right-rounded shape.
	 */
	private void setSortView(TextView textViewOn, TextView textViewOff1, TextView textViewOff2) {
		// Skipped while detached, since resolving colours needs the activity's resources.
		if(getActivity() != null) {
			int grayResColor = getActivity().getResources().getColor(R.color.gray_2d2d2d);
			int lightGrayResColor = getActivity().getResources().getColor(R.color.gray_f9f9f9);
			
			switch (sortStatus) {
			case SORTING_BY_CATEGORY:
				textViewOn.setBackgroundResource(R.drawable.custom_rectangle_orange_left_corners_rounded);
				textViewOff1.setBackgroundColor(lightGrayResColor);
				textViewOff2.setBackgroundResource(R.drawable.custom_rectangle_light_gray_right_corners_rounded);
				break;
			case SORTING_BY_PRICE:
				textViewOn.setBackgroundColor(getActivity().getResources().getColor(R.color.orange_f5892c));
				textViewOff1.setBackgroundResource(R.drawable.custom_rectangle_light_gray_right_corners_rounded);
				textViewOff2.setBackgroundResource(R.drawable.custom_rectangle_light_gray_left_corners_rounded);
				break;
			case SORTING_BY_STATUS:
				textViewOn.setBackgroundResource(R.drawable.custom_rectangle_orange_right_corners_rounded);
				textViewOff1.setBackgroundResource(R.drawable.custom_rectangle_light_gray_left_corners_rounded);
				textViewOff2.setBackgroundColor(lightGrayResColor);
				break;
			default:
				break;
			}
			
			// Text colour follows the same split: white on the orange active tab and dark gray on
			// both inactive tabs.
			textViewOn.setTextColor(getActivity().getResources().getColor(R.color.white));	
			textViewOff1.setTextColor(grayResColor);
			textViewOff2.setTextColor(grayResColor);
		}
	}
	
	/**
	 * Builds the add-a-gift chooser. Each option checks that the fragment is still attached, logs
	 * its label, dismisses the shared IkeaDialog and then asks the main activity to open the
	 * matching screen.
	 */
	private void showMoreOptionPopup() {

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View choserView = inflater.inflate(R.layout.add_items_overlay, null, false);

		LinearLayout scan_item_barcodes_button = (LinearLayout) choserView.findViewById(R.id.scan_item_barcodes_button_add_overlay);
		LinearLayout browse_our_catalog_button = (LinearLayout) choserView.findViewById(R.id.browse_our_catalog_button_add_overlay);
		LinearLayout use_checklist_button = (LinearLayout) choserView.findViewById(R.id.use_checklist_button_add_overlay);
		LinearLayout type_item_numbers_button = (LinearLayout) choserView.findViewById(R.id.type_item_numbers_button_add_overlay);
		LinearLayout snap_item_photo_button = (LinearLayout) choserView.findViewById(R.id.snap_item_photo_add_overlay);

		TextView keyPadItemsPictureText = (TextView) choserView.findViewById(R.id.type_item_number_text_add_overlay);
		TextView scanPhotoOfItemTextAddOverlay = (TextView) choserView.findViewById(R.id.scan_photo_of_item_text_add_overlay);
		TextView findInCatalogTextAddOverlay = (TextView) choserView.findViewById(R.id.find_in_catalog_text_add_overlay);
		TextView snapItemPhotoTextAddOverlay = (TextView) choserView.findViewById(R.id.snap_item_photo_text_add_overlay);

		// Three labels get their font through mContext and one through getActivity; both hold the
		// same host activity once initFields has run.
		keyPadItemsPictureText.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.PROXIMA_MEDIUM));
		scanPhotoOfItemTextAddOverlay.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.PROXIMA_MEDIUM));
		findInCatalogTextAddOverlay.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.PROXIMA_MEDIUM));
		snapItemPhotoTextAddOverlay.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_MEDIUM));

		UiUtils.setPressStateBackground(scan_item_barcodes_button, scan_item_barcodes_button, UiUtils.PressStateColor.gray);
		UiUtils.setPressStateBackground(type_item_numbers_button, type_item_numbers_button, UiUtils.PressStateColor.gray);
		UiUtils.setPressStateBackground(browse_our_catalog_button, browse_our_catalog_button, UiUtils.PressStateColor.gray);
		UiUtils.setPressStateBackground(snap_item_photo_button, snap_item_photo_button, UiUtils.PressStateColor.gray);

		scan_item_barcodes_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_add_a_gift_popup),
			    		getString(R.string.action_button_click), getString(R.string.label_scan_a_barcode));
					IkeaDialog.getInstance(getActivity()).dismiss();
					((IkeaMainActivity) getActivity()).openScanScreen();
				}
			}
		});

		type_item_numbers_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_add_a_gift_popup),
							getString(R.string.action_button_click), getString(R.string.label_enter_item_number));
					IkeaDialog.getInstance(getActivity()).dismiss();
					((IkeaMainActivity) getActivity()).openKeypadScreen();
				}
			}
		});

		browse_our_catalog_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_add_a_gift_popup),
							getString(R.string.action_button_click), getString(R.string.label_find_in_catalog));
					IkeaDialog.getInstance(getActivity()).dismiss();
					((IkeaMainActivity) getActivity()).openCatalogScreen();
				}
			}
		});

		snap_item_photo_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_add_a_gift_popup),
							getString(R.string.action_button_click), getString(R.string.label_snap_item_photo));
					IkeaDialog.getInstance(getActivity()).dismiss();
					((IkeaMainActivity) getActivity()).openSnap();
				}
			}
		});

		// The checklist option logs nothing. It closes the dialog and shows a long toast with
		// message H28's text only when that message exists.
		use_checklist_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					IkeaDialog.getInstance(getActivity()).dismiss();
					Message message = MessagesLogic.getInstance().getMessages().get("H28");
					if (message != null)
						Toast.makeText(getActivity(), message.MessageContent, Toast.LENGTH_LONG).show();
				}
			}
		});

		// The close handler logs inside a try, so a failed analytics call still lets the dialog be
		// dismissed.
		addGiftDialog = IkeaDialog.getInstance(getActivity()).createDialog(true, 0, getResources().getString(R.string.add_a_gift),
				11, choserView, R.style.dialog_slide_from_bottom_up_dwon_in_anim, "", false, new IkeaDialog.onClickDialogButton() {
					@Override
					public void onClick(View v) {
						try {
							GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_add_a_gift_popup),
									getString(R.string.action_button_click), getString(R.string.label_close));
						} catch (Exception e) {
							Log.e(TAG, e.toString());
						}
						addGiftDialog.dismiss();
					}
				}, null);
		// The back key is logged only on ACTION_UP, so one press gives one event. Returning false
		// leaves the key unconsumed, so the dialog's normal back handling still runs.
		addGiftDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_add_a_gift_popup),
							getString(R.string.action_button_click), getString(R.string.label_device_back));
				}
				return false;
			}
		});
	}

	@Override
	protected void setSharing() {
	}

	/**
	 * Stops the adapter's image loading while the fragment is not visible. The null check covers a
	 * stop before initList has created the adapter.
	 */
	@Override
	public void onStop() {
		if (mAdapter != null)
			mAdapter.stopImageLoader();
		super.onStop();
	}

	@Override
	protected void setFonts(View view) {
		// Applies the Verdana font to the three tabs and both links; it needs initFields to have
		// filled these fields first.
		category_tv.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
		price_tv.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
		status_tv.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
		add_another_tv.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
		redeem_tv.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
	}

	@Override
	protected void setActionBarRightButton() {
		
	}
	
	@Override
	protected void setActionBarTitle() {
		((IkeaMainActivity) getActivity()).getIkeaActionBar().setTitle(getString(R.string.my_list));
	}
	
	/**
	 * Requests a fresh list every time the fragment resumes. The progress dialog is dismissed by
	 * onNetDataDone or onNetError when the request ends.
	 */
	@Override
	public void onResume() {
		User user = UserLogic.getInstance().getUser();
		((IkeaMainActivity)getActivity()).showProgressDialog();
		// The user's list id comes from UserLogic's cached user. _handler routes the reply back to
		// onNetDataDone or onNetError with the operation key.
		ProductLogic.getInstance().getMyList(_handler, user.List.ListId);
		super.onResume();
	}

	/**
	 * Every reply first dismisses the progress dialog and tries to erase the shared image from
	 * storage. A failed erase is only logged.
	 */
	@Override
	public void onNetDataDone(Object obj, int operationKey) {
		((IkeaMainActivity)mContext).dismissProgressDialog();
		try {
			Sharing sharing = new Sharing((IkeaMainActivity)getActivity());
			sharing.eraseImageFromSdCard();
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
		
		// A list fetch refreshes the whole screen; any other operation key is handled as a removal
		// of removedItem.
		if(Defines.OP_GET_MY_LIST == operationKey) {
					
			// H108 popup condition
			try {
				// H108 shows only when all of these hold: this is the first visit to the list
				// items view, the chip-in popup has not been shown, the list has at least
				// CHIP_IN_ITEMS_NUMBER items, and its most expensive item is at most
				// CHIP_IN_PRICE. Otherwise H109 shows once for a non-empty list whose cover image
				// is empty. The whole check sits in a try so a popup failure still lets the list
				// refresh.
				if (PopupsLogic.getInstance().IfUserFirstTimeEntersListItemsView() && !(PopupsLogic.getInstance().getIfChipInPopupShowedInManageList()) 
						&& IkeaMainActivity.CHIP_IN_ITEMS_NUMBER <= ProductLogic.getInstance().getMyList().size() && IkeaMainActivity.CHIP_IN_PRICE >= ProductLogic.getInstance().mostExpensiveItem()) {
					((IkeaMainActivity)getActivity()).showH108MessageDialog();
					PopupsLogic.getInstance().setChipInPopupShowed();
				}
				else if(ProductLogic.getInstance().getMyList() != null && ProductLogic.getInstance().getMyList().size() > 0 && !PopupsLogic.getInstance().getIfUserFirstTimeEnteredManageList()
						&& TextUtils.isEmpty(UserLogic.getInstance().getUser().List.CoverImage)) {
					PopupsLogic.getInstance().UserFirstTimeEntersManageList();
					((IkeaMainActivity)getActivity()).showH109MessageDialog();
				}
				// The first-visit flag is recorded whichever popup showed, so the H108 check can
				// pass on only one visit.
				PopupsLogic.getInstance().UserFirstTimeEntersListItemsView();
			} catch (Exception ex) {
				Log.e(TAG, ex.toString());
			}
					
			((IkeaMainActivity)mContext).refreshLeftMenu();
			
			// An empty or missing list changes the link to the start-registry text; otherwise it
			// offers to add another gift.
			MyList list = ProductLogic.getInstance().getMyList();
			if (list == null || list.size() == 0) {
				add_another_tv.setText(R.string.start_your_registry);
			} else {
				add_another_tv.setText(R.string.add_another_gift);
			}
			
			if(sortStatus == SORTING_BY_CATEGORY) {
				setCategorySortView();
				sortListByCategory();
			} else if (sortStatus == SORTING_BY_PRICE) {
				setPriceSortView();
				sortListByPrice();
			} else {
				setStatusSortView();
				sortByListStatus();
			}
			
			// The redeem link appears when any product is chipped in or bought. It is only made
			// visible here, never hidden again.
			boolean isListHaveRedeemProducts = false;
			for (ListProduct listProduct : list) {
				if (listProduct.ListProductStatus ==  Defines.ListProductStatus.CHIPPEDIN.getId()
						|| listProduct.ListProductStatus == Defines.ListProductStatus.BOUGHT.getId()) {
					isListHaveRedeemProducts = true;
					break;
				}
			}
			
			if (isListHaveRedeemProducts) {
				redeem_tv.setVisibility(View.VISIBLE);
			}
		} else { 
			
			// Removes the first cached entry whose ListProductId matches removedItem. It then
			// refreshes both the adapter and the left menu so their counts follow.
			for (int i = 0; i < ProductLogic.getInstance().getMyList().size(); i++) {
				ListProduct itemToRemove = ProductLogic.getInstance().getMyList().get(i);			
				if (itemToRemove.ListProductId == removedItem.ListProductId) {
					ProductLogic.getInstance().getMyList().remove(i);
					break;
				}
			}
			
			mAdapter.notifyDataSetChanged();
			((IkeaMainActivity)mContext).refreshLeftMenu();
			removedItem = null;
		}
	}

	/**
	 * Only a failed delete tells the user; other failed operations just close the progress dialog.
	 */
	@Override
	public void onNetError(int errType, Object resObj, int operationKey) {
		((IkeaMainActivity)mContext).dismissProgressDialog();
		if(operationKey == Defines.OP_DELETE_LISTPRODUCT) {
			Toast.makeText(mContext, R.string.could_note_delete_this_item,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public int getScreenNameRes() {
		return 0;
	}
	
	/**
	 * Groups products by status name in order of first appearance, then orders the groups by where
	 * their status id sits in ListLogic's status list. For example, statuses A, B, A give [A:
	 * items 1 and 3, B: item 2]. If B comes before A in the status list, B's group moves first. A
	 * status id absent from that list gets indexOf -1, so its group sorts ahead of all others.
	 */
	private void sortByListStatus() {
		try {
			final MyList list = ProductLogic.getInstance().getMyList();

			data = new ArrayList<Pair<String, List<ListProduct>>>();

			for (int i = 0; i < list.size(); i++) {
				ListProduct lproduct = list.get(i);

				boolean added = false;
				// Names are unique across groups, because a group is created only when no existing
				// one matched, so at most one group receives the product.
				for (int j = 0; j < data.size(); j++) {
					String status = data.get(j).first;

					if (lproduct.ListProductStatusName.equals(status)) {
						added = true;
						data.get(j).second.add(lproduct);
					}
				}

				if (!added) {
					Pair<String, List<ListProduct>> pair = new Pair<String, List<ListProduct>>(
							lproduct.ListProductStatusName,
							new ArrayList<ListProduct>());
					pair.second.add(lproduct);

					data.add(pair);
				}
			}
			
			final ArrayList<ListProductStatuses> listProductStatuses = ListLogic.getInstance().getListProductStatuses(); 

			final ArrayList<Integer> statusOrderList = new ArrayList<Integer>();
			for (ListProductStatuses status : listProductStatuses) {
				statusOrderList.add(status.ListProductStatusId);
			}
		
			
			Collections.sort(data, new Comparator<Pair<String, List<ListProduct>>>() {
				public int compare(Pair<String, List<ListProduct>> pair1,
						Pair<String, List<ListProduct>> pair2) {
					
					// Every group is created holding the product that opened it, so get(0) always
					// has an element. All members of a group share the status name that keys it.
					int status1 = pair1.second.get(0).ListProductStatus;
					int status2 = pair2.second.get(0).ListProductStatus;
					
					return
	                Integer.valueOf(statusOrderList.indexOf(status1)).compareTo(statusOrderList.indexOf(status2));
					
				}
			});
			
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).second.size() > 0) {
					
						Collections.sort(data.get(i).second,
								new Comparator<ListProduct>() {
									public int compare(
											ListProduct product1,
											ListProduct product2) {
										
										try {
											// Sorts items by Series, ignoring case. If either
											// Series can't be read, this returns 0, as the
											// category view does.
											return product1.Product.Series.compareToIgnoreCase(product2.Product.Series);
										} catch (Exception e) {
										}
										return 0;
									}
								}); 
				}
			}
			// Hands the rebuilt sections to the adapter; if any step throws, the adapter keeps its
			// previous sections and the error is only logged.
			mAdapter.setData(data);

		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Sorts the list returned by getMyList in place by ascending price, then fills one empty group
	 * per price range in ListLogic's range order. Since items are added in price order, each group
	 * is already cheapest first. For example, ranges [R1, R2, R3] and items priced 10 (R1), 40
	 * (R3) and 5 (R1) give R1: [5, 10], an empty R2 and R3: [40]. R2 is then dropped.
	 */
	private void sortListByPrice() {
		try {
			final MyList list = ProductLogic.getInstance().getMyList();

			Collections.sort(list, new Comparator<ListProduct>() {
				public int compare(ListProduct lhs, ListProduct rhs) {
					return lhs.Price > rhs.Price ? 1 : (lhs.Price < rhs.Price) ? -1 : 0;
				}
			});

			data = new ArrayList<Pair<String, List<ListProduct>>>();

			ArrayList<PriceRange> ranges = ListLogic.getInstance().getPriceRanges();
			for (int i = 0; i < ranges.size(); i++) {
				Pair<String, List<ListProduct>> pair = new Pair<String, List<ListProduct>>(
						ranges.get(i).PriceRangeName,
						new ArrayList<ListProduct>());
				data.add(pair);
			}

			for (int i = 0; i < list.size(); i++) {
				ListProduct lproduct = list.get(i);

				for (int j = 0; j < data.size(); j++) {
					String priceRange = data.get(j).first;

					// A product whose PriceRangeName matches no range name is placed in no group
					// and is not shown.
					if (lproduct.PriceRangeName.equals(priceRange)) {
						data.get(j).second.add(lproduct);
					}
				}
			}

			for (int i = 0; i < data.size(); i++) {
				Pair<String, List<ListProduct>> pair = data.get(i);
				// Stepping i back after a removal makes the loop recheck the element that shifted
				// into index i, so two empty ranges in a row are both removed.
				if (pair.second.size() == 0) {
					data.remove(i);
					i--;
				}
			}
			
			mAdapter.setData(data);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

	}

	/**
	 * Groups products by category name in order of first appearance. Groups then sort
	 * alphabetically ignoring case, with "Other" always last; for example, Kitchen, Other and bath
	 * end up ordered bath, Kitchen, Other.
	 */
	private void sortListByCategory() {

		try {
			MyList list = ProductLogic.getInstance().getMyList();

			data = new ArrayList<Pair<String, List<ListProduct>>>();

			for (int i = 0; i < list.size(); i++) {
				ListProduct lproduct = list.get(i);

				boolean added = false;
				for (int j = 0; j < data.size(); j++) {
					String category = data.get(j).first;

					if (lproduct.Product.CategoryName.equals(category)) {
						added = true;
						data.get(j).second.add(lproduct);
					}
				}

				if (!added) {
					Pair<String, List<ListProduct>> pair = new Pair<String, List<ListProduct>>(
							lproduct.Product.CategoryName,
							new ArrayList<ListProduct>());
					pair.second.add(lproduct);

					data.add(pair);
				}
			}

			Collections.sort(data, new Comparator<Pair<String, List<ListProduct>>>() {
				public int compare(Pair<String, List<ListProduct>> pair1,
						Pair<String, List<ListProduct>> pair2) {
					if (pair1.first.equals("Other"))
						return 1;
					else if (pair2.first.equals("Other"))
						return -1;
					else
						return pair1.first.compareToIgnoreCase(pair2.first);
				}
			});
			
			// Inside each category, products sort by Series ignoring case. Collections.sort is
			// stable, so products whose Series can't be read keep their relative order.
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).second.size() > 0) {
					
						Collections.sort(data.get(i).second,
								new Comparator<ListProduct>() {
									public int compare(
											ListProduct product1,
											ListProduct product2) {
										
										try {
											return product1.Product.Series.compareToIgnoreCase(product2.Product.Series);
										} catch (Exception e) {
										}
										
										return 0;
									}
								});
				}
			}
			
			mAdapter.setData(data);

		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}

	}

	/**
	 * Called from outside to close the add-a-gift chooser if showMoreOptionPopup has built it.
	 */
	@Override
	public void closeDialogs() {
		if(addGiftDialog != null){
			addGiftDialog.dismiss();
		}
	}

	/**
	 * Closes any error bubble UiUtils is showing.
	 */
	@Override
	public void closeBubble() {
		UiUtils.closeErrorBubble();
	}

}
