/*
 * Shows the signed-in user's voucher totals and voucher list, and lets the user ask for a new
 * voucher from the remaining balance. onCreateView inflates the layout, binds the views, sets
 * typefaces and click handlers, then sets up the host's menus and action bar. onResume shows a
 * progress dialog and requests the list, and the result comes back through onNetDataDone or
 * onNetError, keyed by operation. A successful voucher request starts a fresh list fetch and shows
 * a confirmation dialog. Dialog and note texts are looked up by message key, with local strings
 * used when the key is absent, and the host is always cast to IkeaMainActivity.
 */
package com.cyterix.ikea.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.Message;
import com.cyterix.ikea.entities.UserVouchers;
import com.cyterix.ikea.entities.VoucherList;
import com.cyterix.ikea.logic.GoogleAnalyticsIkea;
import com.cyterix.ikea.logic.MessagesLogic;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.logic.VoucherLogic;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.ui.adapters.VouchersAdapter;
import com.cyterix.ikea.ui.views.JActionBar;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.StringLocalizeUtil;
import com.cyterix.ikea.utils.UiUtils;

public class VouchersFragment extends BaseCyterixFragment {

	private final static String TAG = VouchersFragment.class.getSimpleName();

	/**
	 * Root of the inflated layout; initFields finds every child view through it, so it must be
	 * assigned before initFields runs.
	 */
	private View view;
	private Context mContext;
	private TextView my_vouchers_text_view, redeemable_gifts_title_text_view, redeemable_gifts_value_text_view,
			excludes_text_view, vouchers_issued_title_text_view, vouchers_issued_value_text_view,
			vouchers_used_title_text_view, vouchers_used_value_text_view, remaining_balance_title_text_view,
			remaining_balance_value_text_view, issue_new_voucher_text_view, note_text_view, help_text_view,
			available_vouchers_text_view, tap_voucher_text_view, also_have_funds_text_view;
	private LinearLayout note_linear_layout, vouchers_list_linear_layout;
	/**
	 * Latest list response; it is replaced on every OP_GET_USER_VOUCHERS result that is not null.
	 */
	private UserVouchers vouchers;
	private ListView voucher_list;
	/**
	 * Rebuilt on each non-empty list response; the item click handler reads its rows by position
	 * from this field.
	 */
	private VouchersAdapter adapter;
	/**
	 * Kept so closeDialogs can dismiss the request confirmation (H53) and the request failure
	 * (H54) dialogs.
	 */
	private Dialog H53Dialog, H54Dialog;
	private PopupWindow bubble;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout_ attributes are not resolved against the
		// container.
		view = inflater.inflate(R.layout.my_vouchers, null, false);
		// initFields must come first because initFont and initOnClick dereference the views it
		// binds.
		initFields();
		initFont();
		initOnClick();
		populateUI();
		return view;
	}

	private void initFields() {
		// Every later cast of mContext to IkeaMainActivity depends on the host activity being that
		// class.
		mContext = getActivity();
		my_vouchers_text_view = (TextView) view.findViewById(R.id.my_vouchers_text_view);
		redeemable_gifts_title_text_view = (TextView) view.findViewById(R.id.redeemable_gifts_title_text_view);
		redeemable_gifts_value_text_view = (TextView) view.findViewById(R.id.redeemable_gifts_value_text_view);
		excludes_text_view = (TextView) view.findViewById(R.id.excludes_text_view);
		vouchers_issued_title_text_view = (TextView) view.findViewById(R.id.vouchers_issued_title_text_view);
		vouchers_issued_value_text_view = (TextView) view.findViewById(R.id.vouchers_issued_value_text_view);
		vouchers_used_title_text_view = (TextView) view.findViewById(R.id.vouchers_used_title_text_view);
		vouchers_used_value_text_view = (TextView) view.findViewById(R.id.vouchers_used_value_text_view);
		remaining_balance_title_text_view = (TextView) view.findViewById(R.id.remaining_balance_title_text_view);
		remaining_balance_value_text_view = (TextView) view.findViewById(R.id.remaining_balance_value_text_view);
		issue_new_voucher_text_view = (TextView) view.findViewById(R.id.issue_new_voucher_text_view);
		note_linear_layout = (LinearLayout) view.findViewById(R.id.note_linear_layout);
		note_text_view = (TextView) view.findViewById(R.id.note_text_view);
		help_text_view = (TextView) view.findViewById(R.id.help_text_view);
		vouchers_list_linear_layout = (LinearLayout) view.findViewById(R.id.vouchers_list_linear_layout);
		available_vouchers_text_view = (TextView) view.findViewById(R.id.available_vouchers_text_view);
		tap_voucher_text_view = (TextView) view.findViewById(R.id.tap_voucher_text_view);
		also_have_funds_text_view = (TextView) view.findViewById(R.id.also_have_funds_text_view);
		voucher_list = (ListView) view.findViewById(R.id.voucher_list);
	}

	private void initFont() {
		// Titles use the regular face and values use the bold face; each typeface comes from the
		// host activity's getFont.
		my_vouchers_text_view.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA_BOLD));
		redeemable_gifts_title_text_view.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA));
		redeemable_gifts_value_text_view.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA_BOLD));
		redeemable_gifts_value_text_view.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA_BOLD));
		excludes_text_view.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
		vouchers_issued_title_text_view.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA));
		vouchers_issued_value_text_view.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA_BOLD));
		vouchers_used_title_text_view.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
		vouchers_used_value_text_view.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA_BOLD));
		remaining_balance_title_text_view.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA));
		remaining_balance_value_text_view.setTypeface(((IkeaMainActivity) mContext)
				.getFont(Defines.VERDANA_BOLD));
		issue_new_voucher_text_view.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
		note_text_view.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
		help_text_view.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
		available_vouchers_text_view.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
		tap_voucher_text_view.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
		also_have_funds_text_view.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
	}

	private void initOnClick() {
		issue_new_voucher_text_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_my_vouchers),
						getString(R.string.action_button_click), getString(R.string.label_create_voucher));
				((IkeaMainActivity) getActivity()).showProgressDialog();
				// Needs a loaded user that has a list, or this line throws; the reply arrives on
				// _handler as OP_REQUEST_VOUCHER, and both reply paths dismiss the progress
				// dialog.
				VoucherLogic.getInstance().getRequestVoucher(_handler, UserLogic.getInstance().getUser().List.ListId);
			}
		});
		help_text_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_my_vouchers),
						getString(R.string.action_button_click), getString(R.string.label_number_dont_make_sense));
				((IkeaMainActivity) mContext).openWebView(getString(R.string.vouchers_faq),
						IkeaMainActivity.VOUCHER_HELP, true);
			}
		});

		voucher_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

				// The position indexes the adapter built in onNetDataDone, so rows can only be
				// clicked after a non-empty list has been shown.
				VoucherList item = VouchersFragment.this.adapter.getItem(position);
				GoogleAnalyticsIkea
						.getInstance()
						.sendEvent(
								getString(R.string.category_my_vouchers),
								getString(R.string.action_button_click),
								getString(R.string.label_voucher_clicked) + " "
										+ (item.ListVoucherId));
				// Only regular vouchers have a details screen
				if (item.Type == Defines.VoucherType.REGULAR.getId()) {
					((IkeaMainActivity) mContext).openVoucherDetails(item.ListVoucherId, item.CurrentValue,
							item.InitialValue, item.IssueDateString, item.ValidThru);
				}
			}
		});
	}

	@Override
	public void showConnectionError() {
		super.showConnectionError();
		// Any failure while dismissing, such as a host of another class, is swallowed so the base
		// error handling still completes.
		if (getActivity() != null)
			try {
				((IkeaMainActivity) getActivity()).dismissProgressDialog();
			} catch (Exception e) {

			}
	}

	private void populateUI() {
		// Each host call has its own try, so a failure while unlocking the menus does not skip the
		// action bar setup.
		try {
			((IkeaMainActivity) getActivity()).unlockMenus();
		} catch (Exception e) {
		}
		try {
			((IkeaMainActivity) getActivity()).getIkeaActionBar().setActionBarVisible(true);
			((IkeaMainActivity) getActivity()).getIkeaActionBar().setActionBarStyle(JActionBar.JActionBarType.WITH_MENU_BUTTON);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onResume() {
		// Fetching here reloads the totals each time the screen returns to the front, for example
		// when the user comes back from voucher details.
		super.onResume();
		((IkeaMainActivity) getActivity()).showProgressDialog();
		VoucherLogic.getInstance().getUserVouchersList(_handler, UserLogic.getInstance().getUser().List.ListId);
	}

	@Override
	protected void setFonts(View view) {

	}

	@Override
	public void onNetError(int errType, Object resObj, int operationKey) {

		((IkeaMainActivity) getActivity()).dismissProgressDialog();
		// The progress dialog is dismissed for every error, but the connection error is shown only
		// for NO_INTERNET.
		if (errType == Defines.NO_INTERNET) {
			showConnectionError();
		}
		// This check does not depend on errType, so a voucher request that fails with no internet
		// shows both the connection error and the H54 dialog.
		if (operationKey == Defines.OP_REQUEST_VOUCHER) {

			Message message;
			// If the message is missing or its lookup throws, the local strings below are used
			// instead.
			try {
				message = MessagesLogic.getInstance().getMessages().get("H54");
				if (message == null) throw new NullPointerException("H54");
			} catch (Exception e) {

				message = new Message();
				message.MessageTitle = getString(R.string.oops);
				message.MessageContent = getString(R.string.there_was_aproblem_with_your_issuance);
				message.OKButtonText = getString(R.string.ok);
			}
			H54Dialog = UiUtils.showSimpleDialog(getActivity(), message.MessageTitle, message.MessageContent,
					message.OKButtonText, null, false, null);
		}
	}

	@Override
	public void onNetDataDone(Object obj, int operationKey) {
		if (operationKey == Defines.OP_GET_USER_VOUCHERS) {
			vouchers = (UserVouchers) obj;
			// A null result leaves the previous figures on screen; the delayed progress dismissal
			// at the end still runs.
			if (vouchers != null) {
				redeemable_gifts_value_text_view.setText(StringLocalizeUtil.getStringLocalized(vouchers.RedeemableGifts));
				vouchers_issued_value_text_view.setText(StringLocalizeUtil.getStringLocalized(vouchers.VouchersIssued));
				vouchers_used_value_text_view.setText(StringLocalizeUtil.getStringLocalized(vouchers.VouchersUsed));
				remaining_balance_value_text_view.setText(StringLocalizeUtil.getStringLocalized(vouchers.ListBalance));
				// The issue button offers the whole remaining balance, so a zero or negative
				// balance hides it.
				if (vouchers.ListBalance > 0) {
					issue_new_voucher_text_view.setText(getString(R.string.my_vouchers_new_voucher,
							StringLocalizeUtil.getStringLocalized(vouchers.ListBalance)));
					issue_new_voucher_text_view.setVisibility(View.VISIBLE);
				} else {
					issue_new_voucher_text_view.setVisibility(View.GONE);
				}
				also_have_funds_text_view.setVisibility(vouchers.HasMoreCards ? View.VISIBLE : View.GONE);

				// VouchersList is dereferenced without a check, so it must not be null whenever
				// vouchers is not null.
				if (vouchers.VouchersList.size() > 0) {
					vouchers_list_linear_layout.setVisibility(View.VISIBLE);
					adapter = new VouchersAdapter(mContext, vouchers.VouchersList);
					voucher_list.setAdapter(adapter);
					// Called after setAdapter because it measures rows through the list's adapter;
					// the list is given the full height of all its rows.
					setListViewHeightBasedOnChildren(voucher_list);
					note_linear_layout.setVisibility(View.GONE);

				} else {
					// With no vouchers, the list section is hidden and the note shows the H55
					// text, or the local note string if that key is missing.
					vouchers_list_linear_layout.setVisibility(View.GONE);
					Message message;
					try {
						message = MessagesLogic.getInstance().getMessages().get("H55");
						if (message == null) throw new NullPointerException("H55");
					} catch (Exception e) {
						message = new Message();
						message.MessageContent = getString(R.string.my_vouchers_note);
					}
					note_text_view.setText(message.MessageContent);
				}
			}
		} else if (operationKey == Defines.OP_REQUEST_VOUCHER) {
			// Refresh the list after a new voucher was requested
			VoucherLogic.getInstance().getUserVouchersList(_handler, UserLogic.getInstance().getUser().List.ListId);

			// The refresh above runs in the background while the H53 confirmation is shown, and it
			// schedules its own progress dismissal when it returns.
			Message message;
			try {
				message = MessagesLogic.getInstance().getMessages().get("H53");
				if (message == null) throw new NullPointerException("H53");
			} catch (Exception e) {

				message = new Message();
				message.MessageTitle = getString(R.string.voucher_request);
				message.MessageContent = getString(R.string.voucher_request_received);
				message.OKButtonText = getString(R.string.ok);
			}
			H53Dialog = UiUtils.showSimpleDialog(mContext, message.MessageTitle, message.MessageContent,
					message.OKButtonText, null, false, null);
		}

		// The progress dialog is dismissed two seconds after any result. isAdded guards against
		// getActivity being null once the fragment has detached.
		try {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isAdded())
						((IkeaMainActivity) getActivity()).dismissProgressDialog();
				}
			}, 2000);
		} catch (Exception e) {

		}
	}

	/**
	 * Adds up the measured height of every row, plus one divider between each pair of rows, plus
	 * 10 px. For example, 3 rows of 100 px with a 2 px divider give 300 + 2*2 + 10 = 314. With
	 * zero rows the formula gives 10 minus one divider height.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		VouchersAdapter listAdapter = (VouchersAdapter) listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
		View listItem = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			listItem = listAdapter.getView(i, listItem, listView);
			// Only the first view returned gets explicit layout params; later rows are passed that
			// view back as the convertView argument.
			if (i == 0)
				listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The width spec is UNSPECIFIED, so rows are not constrained to the list's width when
			// measured.
			listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + 10;
		listView.setLayoutParams(params);
	}

	@Override
	public int getScreenNameRes() {
		return 0;
	}

	@Override
	protected void setActionBarRightButton() {

	}

	@Override
	protected void setSharing() {

	}

	/**
	 * The title is the "my funds" string, not a vouchers title.
	 */
	@Override
	protected void setActionBarTitle() {
		((IkeaMainActivity) getActivity()).getIkeaActionBar().setTitle(
				getActivity().getResources().getString(R.string.my_funds));
	}

	@Override
	public void closeBubble() {
		if (bubble != null) {
			bubble.dismiss();
		}

	}

	@Override
	public void closeDialogs() {
		// The references are kept after dismissal, so calling this again dismisses the same
		// dialogs again.
		if (H53Dialog != null) {
			H53Dialog.dismiss();
		}
		if (H54Dialog != null) {
			H54Dialog.dismiss();
		}
	}

}
