/*
 * Lets the user pick a province from a name-sorted list and saves it on their current list. The
 * adapter reports each tap through onSelectedProvince into mSelectedProvince. Finish either shows
 * a message dialog when nothing is chosen, or shows a progress dialog and runs updateOrSaveList.
 * When the list already has a server id, the whole user is sent through saveSettings on _handler.
 * The reply comes back in onNetDataDone, which updates the cached user in UserLogic and opens the
 * dashboard.
 */
package com.cyterix.ikea.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.CoRegisterCreate;
import com.cyterix.ikea.entities.List;
import com.cyterix.ikea.entities.Message;
import com.cyterix.ikea.entities.ProvinceLC;
import com.cyterix.ikea.entities.User;
import com.cyterix.ikea.logic.GoogleAnalyticsIkea;
import com.cyterix.ikea.logic.MessagesLogic;
import com.cyterix.ikea.logic.ProductLogic;
import com.cyterix.ikea.logic.SettingsLogic;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.ui.adapters.ProvincesAdapter;
import com.cyterix.ikea.utils.Defines;

import java.util.Collections;

/**
 * Implements the adapter's selection listener so the adapter can pass this fragment in as the
 * callback for row taps.
 */
public class ChooseProvincesFragment extends BaseCyterixFragment implements ProvincesAdapter.SelectProvinceListener {
    private View mLayout;

    private RecyclerView mProvincesRecyclerView;
    private TextView mFinishTextView;

    /**
     * -1 is the "no choice yet" marker that the Finish click handler tests; any other value is a
     * province id from the adapter.
     */
    private int mSelectedProvince = -1;

    /**
     * Read from the arguments in getMyArguments; when true, updateOrSaveList does not start a new
     * list if the current one has no id.
     */
    private boolean isFromStoreInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching the view to the fragment machinery;
        // initUI relies on mLayout being set here first.
        mLayout = inflater.inflate(R.layout.fragment_choose_province, container, false);
        ((IkeaMainActivity) getActivity()).lockMenus();

        initUI();

        return mLayout;
    }

    private void initUI() {
        TextView dontHaveANearbyStoreTextView = (TextView) mLayout.findViewById(R.id.dont_have_a_nearby_store_textView);
        dontHaveANearbyStoreTextView.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.FREIGHTDISPBOOKITALIC));
        mProvincesRecyclerView = (RecyclerView) mLayout.findViewById(R.id.provinces_recyclerView);
        mProvincesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Sorts the list returned by getProvinces in place by name; the adapter below is built
        // from a second getProvinces call, so it shows this order when both calls return the same
        // list.
        Collections.sort(ProductLogic.getInstance().getProvinces(), ProvinceLC.compareByName);
        ProvincesAdapter provincesAdapter = new ProvincesAdapter(getActivity(), ProductLogic.getInstance().getProvinces(), this);
        mProvincesRecyclerView.setAdapter(provincesAdapter);
        mFinishTextView = (TextView) mLayout.findViewById(R.id.finish_textView);
        mFinishTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no province chosen, the dialog shows server-provided message "H129" and
                // cannot be dismissed by tapping outside, so the close button, which also logs an
                // analytics event, is the only way out.
                if (mSelectedProvince == -1) {
                    Message message = MessagesLogic.getInstance().getMessages().get("H129");
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(message.MessageContent)
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.please_select_your_province), getString(R.string.action_button_click), getString(R.string.close));
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else {
                    ((IkeaMainActivity) getActivity()).showProgressDialog();
                    updateOrSaveList();
                }
            }
        });

        getMyArguments();
    }

    private void getMyArguments() {
        final Bundle extra = getArguments();

        if (extra != null) {
            // getBoolean returns false when the key is absent, so a fragment opened without this
            // argument behaves as not coming from store info.
            isFromStoreInfo = extra.getBoolean("FROM_STORE_INFO_PROVINCES");

        }
    }

    @Override
    public void onNetDataDone(Object netData, int opCode) {
        super.onNetDataDone(netData, opCode);

        // A null reply still opens the dashboard; only a non-null list becomes the current list
        // and is appended to Lists.
        if (opCode == Defines.OP_UPDATE_LIST) {
            User user = UserLogic.getInstance().getUser();
            if (netData != null) {
                user.List = (List) netData;
                user.Lists.add(user.List);
                UserLogic.getInstance().saveUser(user);
            }
            ((IkeaMainActivity) getActivity()).openDashBoard();
        }
        else if (opCode == Defines.OP_CREATE_USER_LIST) {
            List list = (List) netData;
            if (list != null) {
                UserLogic.getInstance().getUser().List = list;
                UserLogic.getInstance().getUser().Lists.add(list);
                UserLogic.getInstance().saveUser(UserLogic.getInstance().getUser());
            }
            ((IkeaMainActivity) getActivity()).openDashBoard();
        }
        else if (opCode == Defines.OP_SAVE_SETTINGS) {
            User user = (User)netData;
            if (user != null) {
                UserLogic.getInstance().saveUser(user);
                UserLogic.getInstance().saveUser(UserLogic.getInstance().getUser());
                ((IkeaMainActivity) getActivity()).refreshLeftMenu();
            }
            ((IkeaMainActivity) getActivity()).openDashBoard();
        }
    }

    @Override
    public void onNetError(int errorCode, Object errorData, int opCode) {
        // Only NO_INTERNET gets its own message here; every error code still dismisses the
        // progress dialog and is passed to super.
        if (errorCode == Defines.NO_INTERNET) {
            showConnectionError();
        }
        // Any exception from the dismiss, such as a null activity after the fragment is detached,
        // is swallowed so super still runs.
        try {
            ((IkeaMainActivity) getActivity()).dismissProgressDialog();
        } catch (Exception ignored) {}
        super.onNetError(errorCode, errorData, opCode);
    }

    @Override
    public int getScreenNameRes() {
        return 0;
    }

    @Override
    public void closeBubble() {

    }

    @Override
    protected void setFonts(View v) {

    }

    @Override
    protected void setSharing() {

    }

    @Override
    public void closeDialogs() {

    }

    @Override
    protected void setActionBarTitle() {

    }

    @Override
    protected void setActionBarRightButton() {

    }

    @Override
    public void onSelectedProvince(int provinceId) {
        mSelectedProvince = provinceId;
    }

    /**
     * Saves the chosen province on the current list, with the rest of the user, on the server.
     * Without a current list, and when not coming from store info, starts a new empty current
     * list that keeps the co-registrant of the previous one. Requires the user's current List to
     * be non-null.
     */
    private void updateOrSaveList() {
        User user = UserLogic.getInstance().getUser();
        // A non-null ListId means the list already exists on the server: the province is set on it
        // and the full user is sent, with the reply arriving as OP_SAVE_SETTINGS.
        if (user.List.ListId != null) {
            user.List.ProvinceId = mSelectedProvince;
            SettingsLogic.getInstance().saveSettings(_handler, user);
            return;
        }

        if (!isFromStoreInfo) {
            List list = new List();
            CoRegisterCreate coRegister = new CoRegisterCreate();
            // The co-registrant fields are copied one by one from the old current list before it
            // is replaced below, since the copy reads through user.List.
            if (UserLogic.getInstance().getUser().List.CoRegister != null) {
                coRegister.LastName = UserLogic.getInstance().getUser().List.CoRegister.LastName;
                coRegister.FirstName = UserLogic.getInstance().getUser().List.CoRegister.FirstName;
                coRegister.Email = UserLogic.getInstance().getUser().List.CoRegister.Email;
                coRegister.ListId = UserLogic.getInstance().getUser().List.CoRegister.ListId;
                coRegister.ThumbnailURL = UserLogic.getInstance().getUser().List.CoRegister.ThumbnailURL;
            }
            UserLogic.getInstance().getUser().List = list;
            UserLogic.getInstance().getUser().Lists.add(list);
            UserLogic.getInstance().getUser().List.CoRegister = coRegister;
        }

        // Stores the user through UserLogic; this branch sends nothing through _handler.
        UserLogic.getInstance().saveUser(UserLogic.getInstance().getUser());
    }
}
