/*
 * Shows one voucher's details. The values and dates come straight from the fragment arguments,
 * while the voucher card is a web page fetched by id. populateUI fills the text views, sets up the
 * web view and calls VoucherLogic.getVoucher with voucher_id and _handler. The reply comes back
 * either through onNetDataDone under OP_GET_VOUCHER, carrying a LinkObj whose Link the web view
 * loads, or through onNetError. A loading label is shown from page start to page finish, and both
 * network callbacks dismiss the activity's progress dialog, ignoring any failure.
 */
package com.cyterix.ikea.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.LinkObj;
import com.cyterix.ikea.logic.VoucherLogic;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.ui.views.JActionBar;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.StringLocalizeUtil;

import java.lang.reflect.Method;

public class VoucherDetailFragment extends BaseCyterixFragment {
    private static final String TAG = VoucherDetailFragment.class.getSimpleName();

    private Context mContext;
    private View view;
    private TextView voucher_details_text_view, not_available_text_view,
            current_voucher_value,
            v_issue_date, orginal_voucher_value,
            auto_renewal_date_value, voucher_loading_text;
    private WebView card_webview;
    private PopupWindow bubble;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.voucher_details, null, false);
        // initFields must come first: initFont uses the views it finds and the mContext it sets,
        // and populateUI uses the views.
        initFields();
        initFont();
        populateUI();
        initOnClick();
        return view;
    }

    private void initFields() {
        mContext = getActivity();
        voucher_details_text_view = (TextView) view
                .findViewById(R.id.voucher_details_text_view);
        not_available_text_view = (TextView) view
                .findViewById(R.id.not_available_text_view);

        current_voucher_value = (TextView) view
                .findViewById(R.id.current_voucher_value);
        v_issue_date = (TextView) view.findViewById(R.id.v_issue_date);
        orginal_voucher_value = (TextView) view
                .findViewById(R.id.orginal_voucher_value);

        auto_renewal_date_value = (TextView) view
                .findViewById(R.id.auto_renewal_date_value);
        voucher_loading_text = (TextView) view
                .findViewById(R.id.voucher_loading_text);

        card_webview = (WebView) view.findViewById(R.id.card_webview);
    }

    private void initFont() {
        TextView cashiers_title_text = (TextView) view
                .findViewById(R.id.cashiers_title_text);
        TextView cashiers_content_text = (TextView) view
                .findViewById(R.id.cashiers_content_text);

        TextView current_voucher_value_text = (TextView) view
                .findViewById(R.id.current_voucher_value_text);
        TextView orginal_voucher_value_text = (TextView) view
                .findViewById(R.id.orginal_voucher_value_text);
        TextView v_issue_date_text = (TextView) view
                .findViewById(R.id.v_issue_date_text);
        TextView auto_renewal_date_text = (TextView) view
                .findViewById(R.id.auto_renewal_date_text);

        // Values and the cashiers heading get Verdana Bold, while labels and body text get plain
        // Verdana. Each cast needs the host to be an IkeaMainActivity.
        voucher_details_text_view.setTypeface(((IkeaMainActivity) mContext)
                .getFont(Defines.VERDANA_BOLD));
        not_available_text_view.setTypeface(((IkeaMainActivity) mContext)
                .getFont(Defines.VERDANA));

        current_voucher_value.setTypeface(((IkeaMainActivity) mContext)
                .getFont(Defines.VERDANA_BOLD));
        v_issue_date.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA_BOLD));
        orginal_voucher_value.setTypeface(((IkeaMainActivity) mContext)
                .getFont(Defines.VERDANA_BOLD));

        auto_renewal_date_value.setTypeface(((IkeaMainActivity) mContext)
                .getFont(Defines.VERDANA_BOLD));
        cashiers_title_text.setTypeface(((IkeaMainActivity) mContext)
                .getFont(Defines.VERDANA_BOLD));
        cashiers_content_text.setTypeface(((IkeaMainActivity) mContext)
                .getFont(Defines.VERDANA));

        current_voucher_value_text.setTypeface(((IkeaMainActivity) mContext)
                .getFont(Defines.VERDANA));
        orginal_voucher_value_text.setTypeface(((IkeaMainActivity) mContext)
                .getFont(Defines.VERDANA));
        v_issue_date_text.setTypeface(((IkeaMainActivity) mContext)
                .getFont(Defines.VERDANA));
        auto_renewal_date_text.setTypeface(((IkeaMainActivity) mContext)
                .getFont(Defines.VERDANA));

        voucher_loading_text.setTypeface(((IkeaMainActivity) mContext)
                .getFont(Defines.VERDANA_BOLD));

    }

    private void populateUI() {
        // Drag moves are consumed and return true, so the card cannot be scrolled; taps and other
        // events still reach the web view.
        card_webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
        // Links are loaded inside this web view, and the page callbacks switch the loading label
        // on and off.
        card_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown again for each page that starts loading, including followed links.
                voucher_loading_text.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                voucher_loading_text.setVisibility(View.GONE);
            }
        });
        // Clears the web view background so the fragment layout shows behind the card until the
        // page draws.
        card_webview.setBackgroundColor(Color.TRANSPARENT);
        // The arguments must be present; a missing key gives Bundle's default: 0.0f for floats,
        // null for strings and 0 for voucher_id.
        Bundle bundle = getArguments();
        current_voucher_value.setText(StringLocalizeUtil.getStringLocalized(bundle
                .getFloat("current_voucher_value")));
        v_issue_date.setText(bundle.getString("issue_date"));
        orginal_voucher_value.setText(StringLocalizeUtil.getStringLocalized(bundle
                .getFloat("orginal_voucher_value")));
        auto_renewal_date_value.setText(bundle.getString("valid_thru"));
        // Any failure here, including a detached fragment, is ignored and the menus stay as they
        // were.
        try {
            ((IkeaMainActivity) getActivity()).unlockMenus();
        } catch (Exception e) {
        }
        try {
            ((IkeaMainActivity) getActivity()).getIkeaActionBar()
                    .setActionBarVisible(true);
            ((IkeaMainActivity) getActivity()).getIkeaActionBar().setActionBarStyle(
                    JActionBar.JActionBarType.WITH_MENU_BUTTON);

        } catch (Exception e) {
        }
        // The reply arrives later on the fragment's callbacks: onNetDataDone with OP_GET_VOUCHER
        // on success, onNetError otherwise.
        VoucherLogic.getInstance().getVoucher(_handler,
                bundle.getInt("voucher_id"));
    }

    private void initOnClick() {

    }

    @Override
    public void showConnectionError() {
        super.showConnectionError();
        // Checked because the error can arrive after the fragment has left its activity, when
        // getActivity returns null.
        if (getActivity() != null) {
            try {
                ((IkeaMainActivity) getActivity()).dismissProgressDialog();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onNetError(int errType, Object resObj, int operationKey) {
        // -10: no connection
        if (errType == Defines.NO_INTERNET) {
            showConnectionError();
        }
        // The progress dialog is dismissed for every error type, not only for NO_INTERNET.
        try {
            ((IkeaMainActivity) getActivity()).dismissProgressDialog();
        } catch (Exception e) {
        }

    }

    @Override
    public void onNetDataDone(Object obj, int operationKey) {
        // Dismissed before the result is handled; any failure, such as a null activity, is
        // ignored.
        try {
            ((IkeaMainActivity) getActivity()).dismissProgressDialog();
        } catch (Exception e) {
        }
        switch (operationKey) {
            // voucher link received
            case Defines.OP_GET_VOUCHER:
                // The cast assumes the voucher request delivers a LinkObj whose Link is the card
                // page.
                LinkObj link = (LinkObj) obj;
                // A scale of 1 percent, together with overview mode and the wide viewport, opens
                // the page zoomed out to fit its full width. JavaScript is turned on for the card
                // page.
                card_webview.setInitialScale(1);
                card_webview.getSettings().setJavaScriptEnabled(true);
                card_webview.getSettings().setLoadWithOverviewMode(true);
                card_webview.getSettings().setUseWideViewPort(true);
                card_webview.loadUrl(link.Link);
                // Set again after loadUrl so the web view stays transparent while the card page
                // loads.
                card_webview.setBackgroundColor(Color.TRANSPARENT);
                try {
                    // switch the web view to a software layer via reflection
                    Method method = Class.forName("android.webkit.WebView").getMethod("setLayerType",
                            new Class[]{int.class, Paint.class});
                    // If the lookup or call fails, the error is ignored and the view keeps its
                    // current layer type.
                    method.invoke(card_webview, View.LAYER_TYPE_SOFTWARE, null);
                } catch (Exception e) {
                }
                break;
            // Results for other operation keys are ignored.
            default:
                break;
        }
    }

    @Override
    public int getScreenNameRes() {
        return 0;
    }

    @Override
    public void closeBubble() {
        if (bubble != null) {
            bubble.dismiss();
        }
    }

    @Override
    protected void setActionBarTitle() {
        ((IkeaMainActivity) getActivity()).getIkeaActionBar().setTitle(getActivity().getResources().getString(
                R.string.my_voucher_details));
    }

    @Override
    protected void setActionBarRightButton() {

    }

    @Override
    protected void setFonts(View view) {

    }

    @Override
    protected void setSharing() {

    }

    @Override
    public void closeDialogs() {

    }
}
