/*
 * Renders the home dashboard for the user's current gift list: a countdown to the event, item and
 * gift-card totals, the cover image, and one of three button layouts chosen from the list's state.
 * onCreateView binds views and draws the details cached in DashboardLogic. onResume then picks the
 * current list, reloads the cover and requests fresh details through _handler; the answer comes
 * back in onNetDataDone under its operation key. A new cover image is shown at once, encoded and
 * sent on a background thread, and its answer triggers a delayed Glide reload into the shared
 * target. Two flags, ifUploadingImage and isAlreadyLoadingImage, coordinate that upload with
 * resumes and network errors.
 */
package com.cyterix.ikea.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.DashBoardDetails;
import com.cyterix.ikea.entities.List;
import com.cyterix.ikea.entities.Message;
import com.cyterix.ikea.entities.UploadImageB;
import com.cyterix.ikea.entities.User;
import com.cyterix.ikea.entities.UserImage;
import com.cyterix.ikea.logic.AffiliateLogic;
import com.cyterix.ikea.logic.DashboardLogic;
import com.cyterix.ikea.logic.GoogleAnalyticsIkea;
import com.cyterix.ikea.logic.MessagesLogic;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.ui.popups.AddItemPopUp;
import com.cyterix.ikea.ui.views.JActionBar;
import com.cyterix.ikea.utils.BitmapHelper;
import com.cyterix.ikea.utils.BitmapUtil;
import com.cyterix.ikea.utils.CircularImageView;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.IkeaPreferences;
import com.cyterix.ikea.utils.Sharing;
import com.cyterix.ikea.utils.StringLocalizeUtil;
import com.cyterix.ikea.utils.TimeUtils;
import com.cyterix.ikea.utils.UiUtils;
import com.cyterix.ikea.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Most work casts getActivity() to IkeaMainActivity, so the fragment must be hosted by that
 * activity for fonts, dialogs, menus and navigation to work.
 */
public class DashBoard extends BaseCyterixFragment {
    /**
     * Root of the inflated layout; initUi and updateDashboardScreen resolve every child view
     * through it.
     */
    private View view;
    private ImageLoader mImageLoader;
    private TextView mDaysLeft;
    private TextView daysLeftText;
    private ImageView eventImageBackground;
    private LinearLayout alotDaysLeftLayout;
    private LinearLayout fewDaysLeftLayout;
    private TextView fewDaysleft;
    private TextView addGiftsButton;
    private TextView daysText1;
    private TextView mItemCount;
    private TextView mTotalSum;
    private TextView mItemBought;
    private TextView mTotalBought;
    private TextView mGiftCardsNum;
    private TextView mGiftCardsVal;
    private TextView mTitle;
    private TextView eventDate;
    private LinearLayout oneButtonLayout;
    private LinearLayout twoButtonsLayout;
    private LinearLayout getMyGiftsLayout;
    private TextView dashboardThirdViewGetMyGiftsButtonOnly;
    private TextView sharingListButton;
    private Sharing sharing;
    private TextView listNameTV;
    private RelativeLayout list_stats_layout;
    private TextView newGifts;

    /**
     * Only read by the share listener; while it is false, each share click builds a new Sharing
     * and opens its dialog.
     */
    private boolean mSharingButtonClicked = false;
    private CircularImageView event_image;
    /**
     * Taken from the user when an upload answer arrives, and put back onto the user object
     * returned by a settings save before that object is stored.
     */
    private User.UserType userType;
    private TextView imageUploading;
    private boolean ifUploadingImage = false;
    /**
     * Share subject and body, rebuilt on each share click.
     */
    private String body = null;
    private String subject = null;
    private RelativeLayout custom_rectangle_orange;

    /**
     * Volatile because the upload thread polls it while the main thread clears it in the answer
     * and error callbacks.
     */
    private volatile boolean isAlreadyLoadingImage = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflated without a parent, so the container's layout params are not applied to the root
        // view.
        view = inflater.inflate(R.layout.dashboard_second_fragment, null, false);

        // Binds the fields first; initFont, setEventImage and setListeners dereference them.
        initUi();
        TextView out_of1 = (TextView) view.findViewById(R.id.out_of1);
        TextView out_of2 = (TextView) view.findViewById(R.id.out_of2);
        TextView amount_received_tv = (TextView) view.findViewById(R.id.amount_received_tv);
        TextView gift_received_tv = (TextView) view.findViewById(R.id.gift_received_tv);
        TextView event_date_tv = (TextView) view.findViewById(R.id.event_date_text);
        custom_rectangle_orange = (RelativeLayout) view.findViewById(R.id.share_layout);

        // When a registry affiliate is stored, the activity is handed a null result under
        // OP_GET_ACTIVATE_AFFILIATE_FLAG, as if that request had just completed.
        if (!TextUtils.isEmpty(AffiliateLogic.getInstance().getRegistryAffiliate())) {

            ((IkeaMainActivity) getActivity()).onNetDataDone(null, Defines.OP_GET_ACTIVATE_AFFILIATE_FLAG);

        }


        // setEventImage sets both event images and returns the list-type name shown in listNameTV.
        listNameTV.setText(setEventImage());
        initFont();

        amount_received_tv.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        gift_received_tv.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        out_of1.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        out_of2.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        event_date_tv.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));

        // ImageLoader is a process-wide singleton; the isInited check keeps a second dashboard
        // from initializing it again.
        mImageLoader = ImageLoader.getInstance();
        if (!mImageLoader.isInited()) {
            mImageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
            mImageLoader.handleSlowNetwork(true);
        }

        setListeners();

        // Draws whatever DashboardLogic has cached; updateDashboardScreen ignores null, so before
        // any fetch the screen keeps its layout defaults until onResume's request answers.
        updateDashboardScreen(DashboardLogic.getInstance().getDashBoardDetails());
        ((IkeaMainActivity)getActivity()).refreshLeftMenu();

        IkeaPreferences.savePreference(Defines.IS_LOGGED_IN, true, getActivity());

        return view;
    }

    /**
     * Looks up the fixed views once per inflate; addGiftsButton is not bound here because
     * updateDashboardScreen picks one of two add-gift views per state.
     */
    private void initUi() {
        mDaysLeft = (TextView) view.findViewById(R.id.alot_days_left);
        eventImageBackground = (ImageView) view.findViewById(R.id.event_image_background);
        alotDaysLeftLayout = (LinearLayout) view.findViewById(R.id.if_alot_days_left);
        fewDaysLeftLayout = (LinearLayout) view.findViewById(R.id.if_only_few_days_left);
        fewDaysleft = (TextView) view.findViewById(R.id.few_days_left);
        daysText1 = (TextView) view.findViewById(R.id.days_text1);
        event_image = (CircularImageView) view.findViewById(R.id.event_image);
        imageUploading = (TextView) view.findViewById(R.id.imageUploading);
        daysLeftText = (TextView) view.findViewById(R.id.days_left_text);
        eventDate = (TextView) view.findViewById(R.id.event_date_dashboard);
        newGifts = (TextView) view.findViewById(R.id.new_gift_received_tv);
        oneButtonLayout = (LinearLayout) view.findViewById(R.id.one_button);
        twoButtonsLayout = (LinearLayout) view.findViewById(R.id.two_buttons);
        getMyGiftsLayout = (LinearLayout) view.findViewById(R.id.get_my_gifts_button);
        sharingListButton = (TextView) view.findViewById(R.id.dashboard_second_view_share_list_button);
        mItemCount = (TextView) view.findViewById(R.id.item_count);
        mTotalSum = (TextView) view.findViewById(R.id.total_sum);
        mItemBought = (TextView) view.findViewById(R.id.item_bought);
        mTotalBought = (TextView) view.findViewById(R.id.total_bought);
        mGiftCardsNum = (TextView) view.findViewById(R.id.gc_num);
        mGiftCardsVal = (TextView) view.findViewById(R.id.gc_val);
        mTitle = (TextView) view.findViewById(R.id.lovebirds_names_textview);
        list_stats_layout = (RelativeLayout) view.findViewById(R.id.list_stats_layout);
        listNameTV = (TextView) view.findViewById(R.id.listNameTV);
        dashboardThirdViewGetMyGiftsButtonOnly = (TextView) view.findViewById(R.id.dashboard_third_view_get_my_gifts_button_only);


    }

    /**
     * All views use Verdana except the get-my-gifts button, which uses the medium Proxima font.
     */
    private void initFont() {
        daysLeftText.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        fewDaysleft.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        daysText1.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        listNameTV.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        dashboardThirdViewGetMyGiftsButtonOnly.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.PROXIMA_MEDIUM));
        mItemCount.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        mTotalSum.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        mItemBought.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        mTotalBought.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        mGiftCardsNum.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        mGiftCardsVal.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        mTitle.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        sharingListButton.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        mDaysLeft.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        eventDate.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
        newGifts.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));
    }


    /**
     * Besides wiring clicks, resets the host activity for the home screen: empties the back stack,
     * unlocks the menus and shows the action bar with menu and checklist buttons.
     */
    private void setListeners() {
        View.OnClickListener allItems = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click may arrive after the fragment has been detached; without the activity
                // there is nothing to navigate with.
                if (getActivity() != null){
                    GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_home), getString(R.string.action_button_click), getString(R.string.label_list_stats));

                    ((IkeaMainActivity) getActivity()).openListManagment();
                }
            }
        };
        // A tap anywhere on the stats block opens list management.
        list_stats_layout.setOnClickListener(allItems);

        sharingListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_home), getString(R.string.action_button_click), getString(R.string.label_share_list));

                if (!mSharingButtonClicked) {
                    sharing = new Sharing((IkeaMainActivity) getActivity());
                    try {
                        // Uses the title of message "H29" as the share subject. If the lookup
                        // fails, including when the message is missing, the string resource
                        // is used instead.
                        Message message = MessagesLogic.getInstance().getMessages().get("H29");
                        subject = message.MessageTitle;
                    } catch (Exception e) {
                        subject = getString(R.string.check_out_my_eventtype);
                    }

                    // Each occurrence of the event-type placeholder in the subject is replaced
                    // with the current list's name.
                    subject = subject.replace("<%EventType%>", Utils.getListName(getContext()));
                    // The list's unique URL is the share text and is passed as two separate
                    // arguments to showSharing, followed by the list's cover image.
                    body = UserLogic.getInstance().getUser().List.UniqueUrl;
                    sharing.showSharing(subject, body, body, UserLogic.getInstance().getUser().List.CoverImage, Defines.LogType.FROM_HOME_SCREEN.getId(), 0, 0);
                }
            }
        });
        // The pressed state is drawn on the surrounding share layout, not on the button text.
        UiUtils.setPressStateBackground(sharingListButton, custom_rectangle_orange, UiUtils.PressStateColor.orange);



        // Each activity call sits in its own try so that a failure in one does not stop the next.
        try {
            ((IkeaMainActivity) getActivity()).clearBackStak();
        } catch (Exception e) {
        }
        try {
            ((IkeaMainActivity) getActivity()).unlockMenus();
        } catch (Exception e) {
        }
        try {
            ((IkeaMainActivity) getActivity()).getIkeaActionBar().setActionBarVisible(true);
            ((IkeaMainActivity) getActivity()).getIkeaActionBar().setActionBarStyle(JActionBar.JActionBarType.WITH_MENU_AND_CHECK_LIST_BUTTONS);
        } catch (Exception e) {
        }

        // Tapping the cover image opens settings on an empty back stack.
        View.OnClickListener changeEventImageListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((IkeaMainActivity) getActivity()).clearBackStak();
                ((IkeaMainActivity) getActivity()).openSettingsScreen();

            }
        };
        event_image.setOnClickListener(changeEventImageListener);
    }

    /**
     * Maps the list's ListType to its display string; a type matching none of the four event types
     * yields "". The two event images come from UiUtils whatever the type.
     */
    private String setEventImage() {

        String listName = "";

        if (UserLogic.getInstance().getUser().List.ListType == Defines.EventType.NEW_BABY.getId()) {

            listName = getResources().getString(R.string.new_baby2);
        } else if (UserLogic.getInstance().getUser().List.ListType == Defines.EventType.HOUSE_WARMING.getId()) {

            listName = getResources().getString(R.string.house_warming2);
        } else if (UserLogic.getInstance().getUser().List.ListType == Defines.EventType.EVENT.getId()) {

            listName = getResources().getString(R.string.other_celebration2);
        } else if (UserLogic.getInstance().getUser().List.ListType == Defines.EventType.WEDDING.getId()) {

            listName = getResources().getString(R.string.wedding2);
        }

        event_image.setImageResource(UiUtils.getImage());
        eventImageBackground.setImageResource(UiUtils.getBackgroundEvent());

        return listName;

    }
    /**
     * A null or empty url does nothing. Otherwise the default image is shown, Glide's caches are
     * cleared, and the URL is loaded after 1500 ms, unless the screen has left its activity by
     * then.
     */
    public void loadCoverImage(final String url){
        if (!TextUtils.isEmpty(url)) {
            event_image.setImageResource(UiUtils.getImage());
            // Together with the cache-free Glide request below, this keeps a cover that changed at
            // the same URL from being served stale.
            Utils.clearGlideCaches(getActivity());

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been detached during the 1500 ms delay; Glide.with and
                    // the activity casts need a live activity.
                    if (getActivity() == null)
                        return;
                    ((IkeaMainActivity)getActivity()).refreshLeftMenu();
                    // Hides the uploading label shown by uploadImage now that the server copy is
                    // about to load.
                    imageUploading.setVisibility(View.GONE);
                    event_image.setVisibility(View.VISIBLE);
                    // Neither the disk nor the memory cache is read or written, so the cover is
                    // fetched from the network every time.
                    Glide
                            .with(getActivity())
                            .load(url)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(target);
                }
            }, 1500);
        }
    }

    /**
     * Kept as a field so every delayed cover load in loadCoverImage(String) delivers its bitmap to
     * the same target, which shows it in event_image.
     */
    private SimpleTarget target = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            event_image.setImageBitmap(resource);
        }
    };
    /**
     * The picked bitmap is shown right away with the uploading label, so the user sees the new
     * cover before the server answers.
     */
    public void uploadImage(final Bitmap image) {
        try {
            imageUploading.setVisibility(View.VISIBLE);
            event_image.setImageBitmap(image);
            event_image.setVisibility(View.VISIBLE);
            ((IkeaMainActivity)getActivity()).dismissProgressDialog();
        }
        catch (Exception e){}


        // Setting this flag makes onResume skip its list and dashboard reload until a 118 or 124
        // result, or a failed upload, clears it.
        ifUploadingImage = true;

        // Scaling, PNG encoding and the request run off the main thread; the answer reaches
        // onNetDataDone or onNetError through _handler.
        Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // wait until a previous upload has finished
                while (isAlreadyLoadingImage){
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                isAlreadyLoadingImage = true;
                UploadImageB imageUpload = new UploadImageB();

                Bitmap bitmapToUpload = image;
                // Only large bitmaps are reduced: one whose size is reported as 3,000,000 bytes
                // goes through reduceImage, one of 1,999,999 is sent unchanged.
                if (BitmapHelper.sizeOf(image)>= 2000000) { //In bytes
                    bitmapToUpload = BitmapUtil.reduceImage(image,655360);// resize bitmap
                }
                ByteArrayOutputStream bitmapToUploadOutputStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 0 has no effect on the output.
                bitmapToUpload.compress(Bitmap.CompressFormat.PNG, 0,
                        bitmapToUploadOutputStream);

                imageUpload.imageBytes = bitmapToUploadOutputStream.toByteArray();
                // The answer arrives under OP_UPLOAD_IMAGE with a UserImage carrying the stored
                // file name.
                UserLogic.getInstance().uploadBImage(_handler, imageUpload);
            }
        });
        uploadThread.start();

    }

    /**
     * Makes the single add-gift layout open the add-item popup; it is called from both the
     * empty-list and the two-button branches, so the listener is set even when the layout is
     * hidden.
     */
    private void addButtonListener() {
        oneButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AddItemPopUp addItemPopUp = new AddItemPopUp();
                addItemPopUp.openAddItemPopUp(getContext(), AddItemPopUp.AddItemPopUpOptions.BASE_OPTION, null);
            }
        });

        UiUtils.setPressStateBackground(oneButtonLayout, oneButtonLayout, UiUtils.PressStateColor.orange);
    }

    @Override
    protected void setFonts(View v) {

    }

    @Override
    protected void setSharing() {

    }

    /**
     * The dashboard shows no action bar title.
     */
    @Override
    protected void setActionBarTitle() {
        ((IkeaMainActivity) getActivity()).getIkeaActionBar().setTitle("");
    }

    @Override
    protected void setActionBarRightButton() {

    }

    @Override
    public void closeBubble() {

    }

    @Override
    public void onNetError(int errType, Object data, int key) {
        // Dismissed inside a try because the activity may already be gone.
        try {
            ((IkeaMainActivity) getActivity()).dismissProgressDialog();
        } catch (Exception e){}
        // A failed cover upload releases the upload flags, as its answer would have.
        if (key == Defines.OP_UPLOAD_IMAGE) {
            ifUploadingImage = false;
            isAlreadyLoadingImage = false;
        }
        // With no connection, showConnectionError also clears both upload flags; other error types
        // go to the base class.
        if (errType == Defines.NO_INTERNET) {
            showConnectionError();
        } else {
            super.onNetError(errType, data, key);
        }
    }

    @Override
    public void onNetDataDone(Object data, int key) {
        try {
            ((IkeaMainActivity) getActivity()).dismissProgressDialog();
        } catch (Exception e){}
        switch (key) {
            case Defines.OP_GET_DASHBOARD_DETAILS: {

                // Each dashboard answer deletes the shared image from the SD card, creating a
                // Sharing first if no share has happened yet.
                if (sharing!=null){
                    sharing.eraseImageFromSdCard();
                }
                else {
                    sharing = new Sharing((IkeaMainActivity) getActivity());
                    sharing.eraseImageFromSdCard();
                }
                DashBoardDetails dashboardDetails = (DashBoardDetails) data;
                // The answer can come after the user has left the dashboard; its views need the
                // activity.
                if (getActivity() != null)
                    updateDashboardScreen(dashboardDetails);

                // While an upload is pending the dialog is left to the upload's answer.
                if (getActivity() != null && !ifUploadingImage)
                    ((IkeaMainActivity) getActivity()).dismissProgressDialog();

                break;

            }
            // Settings saved: the returned user gets back the user type recorded at upload time,
            // is stored, and both flags are released. The cover is reloaded even when no user came
            // back.
            case Defines.OP_SAVE_SETTINGS: {
                if (data!=null) {
                    User userupdated = (User) data;
                    userupdated.setUserType(userType);
                    UserLogic.getInstance().saveUser(userupdated);
                    ifUploadingImage = false;
                    isAlreadyLoadingImage = false;
                    ((IkeaMainActivity)getActivity()).refreshLeftMenu();
                    ((IkeaMainActivity)getActivity()).refreshHome();
                }

                loadCoverImage(UserLogic.getInstance().getUser().List.CoverImage);

                break;

            }
            // Upload done: the new file name becomes the list's cover, CoRegister is cleared, the
            // user type is recorded for a later settings save, and the flags are released before
            // the cover reloads.
            case Defines.OP_UPLOAD_IMAGE: {
                User user = UserLogic.getInstance().getUser();
                UserImage userImage = (UserImage) data;
                user.List.CoverImage = userImage.pathFileName;
                user.List.CoRegister = null;
                userType = user.getUserType();
                ifUploadingImage = false;
                isAlreadyLoadingImage = false;
                ((IkeaMainActivity)getActivity()).refreshLeftMenu();
                ((IkeaMainActivity)getActivity()).refreshHome();

                loadCoverImage(UserLogic.getInstance().getUser().List.CoverImage);
                break;

            }
        }

        // Every key, handled here or not, is passed on to the base class.
        super.onNetDataDone(data, key);
    }

    /**
     * Chooses the current list: the one whose id is saved under LIST_ID, or else the first list.
     * Example: a saved id matching no list makes getList return null, so Lists.get(0) is used;
     * with no saved id the existing List is kept. The fallback needs Lists to be non-empty.
     */
    private void setCurrentList() {
        if (IkeaPreferences.getStringPref(Defines.LIST_ID, null) != null)
            UserLogic.getInstance().getUser().List = getList(IkeaPreferences.getStringPref(Defines.LIST_ID, null));

        if (UserLogic.getInstance().getUser().List == null)
            UserLogic.getInstance().getUser().List = UserLogic.getInstance().getUser().Lists.get(0);

    }

    /**
     * Linear search by ListId using equals; the first match wins, and a null Lists or no match
     * gives null.
     */
    private List getList(String listId) {
        ArrayList<List> lists = UserLogic.getInstance().getUser().Lists;

        if (lists != null) {

            for (int i = 0; i < lists.size(); i++) {
                if (lists.get(i).ListId.equals(listId))
                    return lists.get(i);
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Picks one of three button layouts, then fills the countdown, totals and names. A null
     * details object leaves the screen as it is.
     */
    private void updateDashboardScreen(DashBoardDetails dashboardDetails) {
        if (dashboardDetails != null) {

            // With no current list the first one is chosen and its id saved, so the next
            // setCurrentList keeps it.
            if (UserLogic.getInstance().getUser().List == null) {
                UserLogic.getInstance().getUser().List = UserLogic.getInstance().getUser().Lists.get(0);
                IkeaPreferences.savePreference(Defines.LIST_ID, UserLogic.getInstance().getUser().Lists.get(0).ListId, getContext());
            }


            // A list with zero items gets only the add-gift button; when UserListDetails is null
            // this branch is skipped and the choice falls to the two below.
            if (UserLogic.getInstance().getUser().List.UserListDetails != null && UserLogic.getInstance().getUser().List.UserListDetails.ListItemCount == 0) {
                addGiftsButton = (TextView) view.findViewById(R.id.dashboard_second_view_add_gift_button_only);
                addGiftsButton.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));

                oneButtonLayout.setVisibility(View.VISIBLE);
                twoButtonsLayout.setVisibility(View.GONE);
                getMyGiftsLayout.setVisibility(View.GONE);

                addButtonListener();
            } else if (dashboardDetails.HasDatePassed && (dashboardDetails.ListTotalBought > 0 || dashboardDetails.GiftCardCount > 0)) {

                // Reached when the event date has passed and something was bought or a gift card
                // received; for example HasDatePassed true, ListTotalBought 0 and GiftCardCount 2
                // shows only the get-my-gifts button.
                oneButtonLayout.setVisibility(View.GONE);
                twoButtonsLayout.setVisibility(View.GONE);
                getMyGiftsLayout.setVisibility(View.VISIBLE);


                dashboardThirdViewGetMyGiftsButtonOnly.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_home), getString(R.string.action_button_click), getString(R.string.label_get_my_gifts));
                        ((IkeaMainActivity) getActivity()).openVouchersScreen();

                    }
                });
                UiUtils.setPressStateBackground(dashboardThirdViewGetMyGiftsButtonOnly, dashboardThirdViewGetMyGiftsButtonOnly, UiUtils.PressStateColor.orange);
            } else {

                // All remaining cases, such as a future event date, show the two-button layout
                // whose add-gift view opens the same popup.
                addGiftsButton = (TextView) view.findViewById(R.id.dashboard_second_view_add_gift_button);
                addGiftsButton.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));


                oneButtonLayout.setVisibility(View.GONE);
                twoButtonsLayout.setVisibility(View.VISIBLE);
                getMyGiftsLayout.setVisibility(View.GONE);
                addGiftsButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AddItemPopUp addItemPopUp = new AddItemPopUp();
                        addItemPopUp.openAddItemPopUp(getContext(), AddItemPopUp.AddItemPopUpOptions.BASE_OPTION, null);

                    }
                });

                addButtonListener();

            }
            // An empty DaysText2 selects the large countdown with one caption; otherwise the
            // compact layout shows DaysToGo with both captions.
            if (TextUtils.isEmpty(dashboardDetails.DaysText2)) {
                alotDaysLeftLayout.setVisibility(View.VISIBLE);
                fewDaysLeftLayout.setVisibility(View.GONE);
                mDaysLeft.setText(dashboardDetails.DaysToGo);
                daysLeftText.setText(dashboardDetails.DaysText1);

            } else {
                alotDaysLeftLayout.setVisibility(View.GONE);
                fewDaysLeftLayout.setVisibility(View.VISIBLE);

                fewDaysleft.setText(dashboardDetails.DaysToGo);
                daysLeftText.setText(dashboardDetails.DaysText1);
                daysText1.setText(dashboardDetails.DaysText2);

            }
            // Counts are turned into text by concatenation; sums go through the no-cents localized
            // formatter.
            mItemCount.setText("" + dashboardDetails.ListItemCount);
            mTotalSum.setText(StringLocalizeUtil.getStringLocalizedNoCents(dashboardDetails.ListTotalSum));
            mItemBought.setText("" + dashboardDetails.ListItemBought);
            mTotalBought.setText(StringLocalizeUtil.getStringLocalizedNoCents(dashboardDetails.ListTotalBought));
            mTitle.setText(dashboardDetails.Title);
            // The new-gift count gets a fixed suffix: 3 gives "3 NEW".
            newGifts.setText(dashboardDetails.NewGifts + " NEW");
            mGiftCardsNum.setText(String.valueOf(dashboardDetails.GiftCardCount));
            mGiftCardsVal.setText(String.valueOf(StringLocalizeUtil.getStringLocalizedNoCents(dashboardDetails.GiftCardSum)));

            eventDate.setText(TimeUtils.getDateToDisplay(dashboardDetails.EventDate));

            // Refreshes the list-type name and images, which may differ if the current list
            // changed.
            listNameTV.setText(setEventImage());

        }

    }

    @Override
    public void showConnectionError() {
        if (getActivity() != null)
            ((IkeaMainActivity) getActivity()).dismissProgressDialog();
        // A network error carries no operation key; a pending cover upload has failed with it.
        ifUploadingImage = false;
        isAlreadyLoadingImage = false;
        super.showConnectionError();

    }

    /**
     * Each return to the dashboard hides the keyboard and, unless an upload is pending, reloads
     * the list, cover and details.
     */
    @Override
    public void onResume() {

        try {
            // Wrapped in a try because no view may have focus, making getCurrentFocus() null; the
            // failure is ignored.
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (Exception e){}

        // While an upload is pending, the reload is skipped so the local preview is not replaced
        // by the old cover; a user without a current list is also skipped.
        if (ifUploadingImage == false && UserLogic.getInstance().getUser().List != null) {
            setCurrentList();
            loadCoverImage(UserLogic.getInstance().getUser().List.CoverImage);
            ((IkeaMainActivity) getActivity()).showProgressDialog();
            // The progress dialog shown above is dismissed when this request's answer or error
            // arrives.
            DashboardLogic.getInstance().getDashboardDetails(_handler);
        }
        super.onResume();
    }

    @Override
    public void closeDialogs() {
        // Called to close any open share dialog; nothing happens before the first share.
        if (sharing != null)
            sharing.cancelSharingDialog();

    }

    @Override
    public int getScreenNameRes() {
        return 0;
    }

}
