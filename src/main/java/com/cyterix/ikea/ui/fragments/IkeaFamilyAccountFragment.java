/*
 * Shows the signed-in user's family card, with its number, its barcode image and three marketing
 * opt-in switches (email, catalog, SMS), and saves changes to those switches. onCreateView binds
 * the views, styles them and asks IkeaFamilyAccountLogic for the account of the current user's
 * GUID. The reply comes back through _handler to onNetDataDone, which fills the screen and only
 * then attaches the switch listeners. After that, any toggle writes all three switch states into
 * the shared UserLogic user and sends them to be saved. The saved values that come back are copied
 * onto both the user and the switches.
 */
package com.cyterix.ikea.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.FamilyAccountObj;
import com.cyterix.ikea.entities.User;
import com.cyterix.ikea.logic.IkeaFamilyAccountLogic;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.ui.views.JActionBar;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.UiUtils;
import com.cyterix.ikea.utils.Utils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

/**
* Handles the family account fragment view layout UI intentions with the relevant logic
*/
public class IkeaFamilyAccountFragment extends BaseCyterixFragment {

    /**
     * Switch and label pairs for the three opt-ins; they are bound in onCreateView and read and
     * written again in initUI, saveOptinSwitches and onNetDataDone.
     */
    private Switch email_switch;
    private TextView email_text_view;
    private Switch catalog_switch;
    private TextView catalog_text_view;
    private Switch sms_switch;
    private TextView sms_text_view;
    private TextView mBarcodeNumber;
    private ImageView mBarcodeImage;
    /**
     * Last family account loaded; it stays null until the fetch succeeds.
     */
    private FamilyAccountObj mFamilyAccountObj;

    // Inflate the View for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated with no parent, so layout_ attributes on the layout's root element
        // are not resolved against the container.
        View view = inflater.inflate(R.layout.family_account_layout,null,false);

        TextView ikea_family_account_title = (TextView)view.findViewById(R.id.ikea_family_account_title);
        mBarcodeImage = (ImageView)view.findViewById(R.id.family_card_barcode_img);
        mBarcodeNumber = (TextView)view.findViewById(R.id.family_card_barcode_number);

        TextView  bottomText=(TextView)view.findViewById(R.id.bottomText);

        email_switch = (Switch)view.findViewById(R.id.family_email_switch);
        email_text_view = (TextView)view.findViewById(R.id.family_email_text_view);
        catalog_switch = (Switch)view.findViewById(R.id.family_catalog_switch);
        catalog_text_view = (TextView)view.findViewById(R.id.family_catalog_text_view);
        sms_switch = (Switch)view.findViewById(R.id.family_sms_switch);
        sms_text_view = (TextView)view.findViewById(R.id.family_sms_text_view);

        CreateAccountSecondFragment.set2font(email_text_view,((IkeaMainActivity) getActivity()));
        CreateAccountSecondFragment.set2font(catalog_text_view,((IkeaMainActivity) getActivity()));
        CreateAccountSecondFragment.set2font(sms_text_view,((IkeaMainActivity) getActivity()));

        // Bold for the title, regular for body text
        ikea_family_account_title.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA_BOLD));
        mBarcodeNumber.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        bottomText.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));

        ikea_family_account_title.setText(UiUtils.resizeFont(getActivity(),
                ikea_family_account_title.getText().toString(),12));
        ((TextView)view.findViewById(R.id.family_card_txt)).setText(UiUtils.setTwoFonts(getActivity(),
                ((TextView)view.findViewById(R.id.family_card_txt)).getText().toString(),"CARD",10));

        ((IkeaMainActivity) getActivity()).showProgressDialog();
        // Needs a non-null user from UserLogic. The progress dialog shown just above is dismissed
        // in onNetDataDone or onNetError, whichever answers this request.
        IkeaFamilyAccountLogic.getInstance().getFamilyAccount(_handler, UserLogic.getInstance().getUser().GUID);
        // Any exception from the action bar setup is swallowed, so the view is still returned.
        try{
            ((IkeaMainActivity) getActivity()).getIkeaActionBar().setActionBarVisible(true);
            ((IkeaMainActivity) getActivity()).getIkeaActionBar().setActionBarStyle(JActionBar.JActionBarType.MENU_WITH_TITLE);
            ((IkeaMainActivity) getActivity()).getIkeaActionBar().setTitle("");
        }catch (Exception e){}
        return view;
    }

    /**
     * Returns 0, so no screen-name string resource is supplied.
     */
    @Override
    public int getScreenNameRes() {
        return 0;
    }

    /**
     * Empty overrides: this screen does its font and action-bar setup directly in onCreateView.
     */
    @Override
    public void closeBubble() {

    }

    @Override
    public void closeDialogs() {
        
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
    protected void setActionBarTitle() {

    }

    /**
     * One listener is shared by all three switches, so toggling any one of them saves the current
     * state of all three together.
     */
    private void setSwitchListeners() {
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                saveOptinSwitches();
            }
        };
        email_switch.setOnCheckedChangeListener(onCheckedChangeListener);
        catalog_switch.setOnCheckedChangeListener(onCheckedChangeListener);
        sms_switch.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    private void saveOptinSwitches() {
        // If ensureMobileNumber returns false, nothing is saved, yet the toggled switch keeps its
        // new position on screen.
        if(Utils.ensureMobileNumber(getActivity())){
            // The shared user object is updated before the request is sent. onNetError does not
            // revert it, so a failed save leaves these values in memory.
            UserLogic.getInstance().getUser().OptinEmail = email_switch.isChecked();
            UserLogic.getInstance().getUser().OptinCatalog = catalog_switch.isChecked();
            UserLogic.getInstance().getUser().OptinMobile= sms_switch.isChecked();
            ((IkeaMainActivity) getActivity()).showProgressDialog();
            IkeaFamilyAccountLogic.getInstance().setUpdateSaveSettings(_handler, UserLogic.getInstance().getUser());
        }

    }

    /**
     * The progress dialog is dismissed first, whatever the operation key.
     */
    @Override
    public void onNetDataDone(Object obj, int operationKey ) {
        ((IkeaMainActivity) getActivity()).dismissProgressDialog();
        // 152: family account loaded, 153: opt-in settings saved
        if(operationKey == Defines.OP_GET_FAMILY_ACCOUNT){
            mFamilyAccountObj = (FamilyAccountObj)obj;
            // A null account leaves the switches at their layout defaults and unwired, so toggling
            // them saves nothing.
            if(mFamilyAccountObj!=null){
                initUI();
                // Listeners are attached only after initUI, so the setChecked calls that load the
                // stored values do not trigger a save.
                setSwitchListeners();
            }
        }else if(operationKey == Defines.OP_UPDATE_SAVE_SETTINGS){
            // Values returned by the save replace the local ones. A null reply keeps what
            // saveOptinSwitches already wrote.
            User user = (User) obj;

            if (user != null)
            {
                UserLogic.getInstance().getUser().OptinEmail = user.OptinEmail;
                UserLogic.getInstance().getUser().OptinCatalog = user.OptinCatalog;
                UserLogic.getInstance().getUser().OptinMobile = user.OptinMobile;

                // The listeners are attached by now. If a returned value differs from a switch's
                // current position, setChecked fires onCheckedChanged and starts another save.
                email_switch.setChecked(user.OptinEmail);
                catalog_switch.setChecked(user.OptinCatalog);
                sms_switch.setChecked(user.OptinMobile);
            }
        }
    }

    /**
     * Only the dialog is dismissed; the switches and user fields keep their current values.
     */
    @Override
    public void onNetError(int errType, Object err, int id) {
        ((IkeaMainActivity) getActivity()).dismissProgressDialog();
    }

    private void initUI(){
        email_switch.setChecked(mFamilyAccountObj.OptinEmail);
        catalog_switch.setChecked(mFamilyAccountObj.OptinCatalog);
        sms_switch.setChecked(mFamilyAccountObj.OptinMobile);
        mBarcodeNumber.setText(mFamilyAccountObj.CardNumber);
        // MemoryPolicy.NO_CACHE makes Picasso skip its memory cache for both lookup and storage,
        // so the barcode is not served from or kept in memory.
        Picasso.with(getContext()).load(mFamilyAccountObj.BarcodeUrl)
                                  .memoryPolicy(MemoryPolicy.NO_CACHE)
                                  .into(mBarcodeImage);
    }
}
