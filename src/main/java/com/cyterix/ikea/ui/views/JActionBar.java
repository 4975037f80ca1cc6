/*
 * Switches a custom LinearLayout between seven alternative action-bar groups that already exist
 * among its inflated children. setActionBarStyle makes one group VISIBLE and sets the other six
 * GONE. It then points actionBarTitle at that group's title view and attaches click listeners that
 * log an analytics event and call into IkeaMainActivity. setTitle writes into whichever title view
 * the last style call chose, and falls back to the regular title view if none was chosen yet.
 * Every handler casts the stored context to IkeaMainActivity, so the bar must be inflated inside
 * that activity.
 */
package com.cyterix.ikea.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.logic.GoogleAnalyticsIkea;
import com.cyterix.ikea.logic.MessagesLogic;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.ui.fragments.SettingsFragment;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.Sharing;
import com.cyterix.ikea.utils.Utils;

/**
 * This class handles the different views of the action bar that are used in each part of the app.
 * The action bar type changes according to the sub-logic presented.
 *
 */
public class JActionBar extends LinearLayout {

    /**
     * Each button reference is fetched only by the setActionBarStyle branch whose group uses it,
     * so it stays null until that style has been applied at least once.
     */
    private LinearLayout checkListButton;
    private LinearLayout menuButton;
    private ImageView back_button;
    private LinearLayout save_button;
    private LinearLayout cancel_button;
    private ImageView sharingButton;
    private TextView titleTextView;
    /**
     * Context passed at construction; click handlers and font lookups cast it to IkeaMainActivity,
     * so any other Context makes those casts throw ClassCastException.
     */
    private Context context;
    private ImageView check_list_buttonBack;

    /**
     * Records the last requested style only; the REGULAR default does not change any view's
     * visibility until setActionBarStyle is called.
     */
    private JActionBarType actionBarType = JActionBarType.REGULAR;
    /**
     * Title view of the group currently shown, reassigned on every style change and shared by
     * setTitle and the final font and colour step of setActionBarStyle.
     */
    private TextView actionBarTitle;

    /**
     * The ids 1 to 7 are distinct, so setActionBarStyle's id comparisons pick exactly one branch
     * per constant.
     */
    public enum JActionBarType {
        REGULAR(1),
        WITH_MENU_AND_CHECK_LIST_BUTTONS(2),
        SETTINGS_BUTTONS(3),
        WITH_MENU_BUTTON(4),
        WITH_MENU_AND_SHARING_BUTTONS(5),
        WITH_BACK_AND_CHECK_LIST_BUTTONS(6),
        MENU_WITH_TITLE(7);

        private int _id;

        // Constructor
        JActionBarType(int id) {
            this._id = id;
        }

        public int getId() {
            return _id;
        }


    }

    /**
     * Stores the context only; the child groups come from layout inflation, so findViewById calls
     * made later depend on inflation having finished.
     */
    public JActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }


    /**
     * This method sets the desired actionBar type.
     * The default value is REGULAR (without any buttons, only title).
     *
     * @param actionBarStyle Type of action bar
     */
    public void setActionBarStyle(JActionBarType actionBarStyle) {
        // Each branch sets all seven group containers explicitly, so switching styles never leaves
        // a group from the previous style showing.
        actionBarType = actionBarStyle;

        //if regular type requested
        if (actionBarType.getId() == JActionBarType.REGULAR.getId()) {
            // Plain title bar with no listeners attached.
            findViewById(R.id.back_and_check_list_buttons_action_bar).setVisibility(View.GONE);
            findViewById(R.id.regular_action_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.menu_and_check_list_buttons_action_bar).setVisibility(View.GONE);
            findViewById(R.id.menu_save_action_bar).setVisibility(View.GONE);
            findViewById(R.id.menu_one_button).setVisibility(View.GONE);
            findViewById(R.id.menu_and_sharing_buttons_action_bar).setVisibility(View.GONE);
            findViewById(R.id.menu_one_button_no_title).setVisibility(View.GONE);
            actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);

        } else if (actionBarType.getId() == JActionBarType.MENU_WITH_TITLE.getId()) {
            // The menu_one_button_no_title container is both the shown group and the click target,
            // so a tap anywhere in it opens the left menu.
            findViewById(R.id.back_and_check_list_buttons_action_bar).setVisibility(View.GONE);
            findViewById(R.id.regular_action_bar).setVisibility(View.GONE);
            findViewById(R.id.menu_and_check_list_buttons_action_bar).setVisibility(View.GONE);
            findViewById(R.id.menu_save_action_bar).setVisibility(View.GONE);
            findViewById(R.id.menu_one_button_no_title).setVisibility(View.VISIBLE);
            findViewById(R.id.menu_one_button).setVisibility(View.GONE);
            findViewById(R.id.menu_and_sharing_buttons_action_bar).setVisibility(View.GONE);
            actionBarTitle = (TextView) findViewById(R.id.actionBarTitle3_no_title);
            menuButton = (LinearLayout) findViewById(R.id.menu_one_button_no_title);
            // Logs the menu-click analytics event before opening the left menu.
            menuButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoogleAnalyticsIkea.getInstance().sendEvent(context.getString(R.string.category_actoin_bar), context.getString(R.string.action_button_click), context.getString(R.string.label_menu));
                    ((IkeaMainActivity) context).openLeftMenu();
                }
            });

        } else if (actionBarType.getId() == JActionBarType.WITH_MENU_AND_CHECK_LIST_BUTTONS.getId()) {
            // Menu plus check-list layout; its labels get the Verdana font from the activity's
            // font cache.
            findViewById(R.id.back_and_check_list_buttons_action_bar).setVisibility(View.GONE);
            findViewById(R.id.regular_action_bar).setVisibility(View.GONE);
            findViewById(R.id.menu_and_check_list_buttons_action_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.menu_save_action_bar).setVisibility(View.GONE);
            findViewById(R.id.menu_one_button).setVisibility(View.GONE);
            findViewById(R.id.menu_and_sharing_buttons_action_bar).setVisibility(View.GONE);
            findViewById(R.id.menu_one_button_no_title).setVisibility(View.GONE);
            actionBarTitle = (TextView) findViewById(R.id.actionBarTitle2);
            menuButton = (LinearLayout) findViewById(R.id.menu_button);
            menuButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoogleAnalyticsIkea.getInstance().sendEvent(context.getString(R.string.category_actoin_bar), context.getString(R.string.action_button_click), context.getString(R.string.label_menu));
                    ((IkeaMainActivity) context).openLeftMenu();
                }
            });
            checkListButton = (LinearLayout) findViewById(R.id.check_list_button);
            TextView listTV = (TextView) findViewById(R.id.listTV);
            TextView menuTV = (TextView) findViewById(R.id.menuTV);
            listTV.setTypeface(((IkeaMainActivity) context).getFont(Defines.VERDANA));
            menuTV.setTypeface(((IkeaMainActivity) context).getFont(Defines.VERDANA));
            // Opens list management without logging an analytics event, unlike the menu button.
            checkListButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((IkeaMainActivity) context).openListManagment();
                }
            });

        } else if (actionBarType.getId() == JActionBarType.WITH_MENU_BUTTON.getId()) {
            findViewById(R.id.back_and_check_list_buttons_action_bar).setVisibility(View.GONE);
            findViewById(R.id.regular_action_bar).setVisibility(View.GONE);
            findViewById(R.id.menu_and_check_list_buttons_action_bar).setVisibility(View.GONE);
            findViewById(R.id.menu_save_action_bar).setVisibility(View.GONE);
            findViewById(R.id.menu_one_button).setVisibility(View.VISIBLE);
            findViewById(R.id.menu_and_sharing_buttons_action_bar).setVisibility(View.GONE);
            findViewById(R.id.menu_one_button_no_title).setVisibility(View.GONE);
            actionBarTitle = (TextView) findViewById(R.id.actionBarTitle3);
            // INVISIBLE rather than GONE keeps the title's layout space, so the menu button does
            // not shift even though no title shows.
            actionBarTitle.setVisibility(View.INVISIBLE);
            menuButton = (LinearLayout) findViewById(R.id.menu_one_button);
            menuButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoogleAnalyticsIkea.getInstance().sendEvent(context.getString(R.string.category_actoin_bar), context.getString(R.string.action_button_click), context.getString(R.string.label_menu));
                    ((IkeaMainActivity) context).openLeftMenu();
                }
            });

        } else if (actionBarType.getId() == JActionBarType.SETTINGS_BUTTONS.getId()) {
            // The save/cancel group with its own title view; there is no menu button in this
            // style.
            actionBarTitle = (TextView) findViewById(R.id.actionBarTitle4);
            findViewById(R.id.back_and_check_list_buttons_action_bar).setVisibility(View.GONE);
            findViewById(R.id.regular_action_bar).setVisibility(View.GONE);
            findViewById(R.id.menu_and_check_list_buttons_action_bar).setVisibility(View.GONE);
            findViewById(R.id.menu_save_action_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.menu_one_button).setVisibility(View.GONE);
            findViewById(R.id.menu_and_sharing_buttons_action_bar).setVisibility(View.GONE);

            save_button = (LinearLayout) findViewById(R.id.save_button);
            cancel_button = (LinearLayout) findViewById(R.id.cancel_button);
            TextView cancelText = (TextView) findViewById(R.id.cancelText);
            TextView saveText = (TextView) findViewById(R.id.saveText);
            cancelText.setTypeface(((IkeaMainActivity) context).getFont(Defines.VERDANA));
            saveText.setTypeface(((IkeaMainActivity) context).getFont(Defines.VERDANA));
            findViewById(R.id.menu_one_button_no_title).setVisibility(View.GONE);
            // Unlocks the menus and hands control to the current SettingsFragment. The cast throws
            // ClassCastException if another fragment is current.
            save_button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoogleAnalyticsIkea.getInstance().sendEvent(context.getString(R.string.category_settings), context.getString(R.string.action_button_click), context.getString(R.string.label_save));
                    ((IkeaMainActivity) context).unlockMenus();
                    SettingsFragment fragment = ((SettingsFragment) ((IkeaMainActivity) context).getCurrentFragment());
                    // This static flag is set before saveSettings() runs; the cancel path never
                    // touches it.
                    SettingsFragment.goToHomeScreen = true;
                    fragment.saveSettings();
                }
            });
            cancel_button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoogleAnalyticsIkea.getInstance().sendEvent(context.getString(R.string.category_settings), context.getString(R.string.action_button_click), context.getString(R.string.label_cancel));
                    ((IkeaMainActivity) context).unlockMenus();
                    SettingsFragment fragment = ((SettingsFragment) ((IkeaMainActivity) context).getCurrentFragment());
                    fragment.cancelSave();
                }
            });

        } else if (actionBarType.getId() == JActionBarType.WITH_MENU_AND_SHARING_BUTTONS.getId()) {
            findViewById(R.id.back_and_check_list_buttons_action_bar).setVisibility(View.GONE);
            findViewById(R.id.regular_action_bar).setVisibility(View.GONE);
            findViewById(R.id.menu_and_check_list_buttons_action_bar).setVisibility(View.GONE);
            findViewById(R.id.menu_save_action_bar).setVisibility(View.GONE);
            findViewById(R.id.menu_one_button).setVisibility(View.GONE);
            findViewById(R.id.menu_and_sharing_buttons_action_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.menu_one_button_no_title).setVisibility(View.GONE);
            actionBarTitle = (TextView) findViewById(R.id.actionBarTitle5);
            menuButton = (LinearLayout) findViewById(R.id.menu_button_5);
            menuButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoogleAnalyticsIkea.getInstance().sendEvent(context.getString(R.string.category_actoin_bar), context.getString(R.string.action_button_click), context.getString(R.string.label_menu));
                    ((IkeaMainActivity) context).openLeftMenu();
                }
            });
            sharingButton = (ImageView) findViewById(R.id.sharing_button_5);
            sharingButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    GoogleAnalyticsIkea.getInstance().sendEvent(context.getString(R.string.category_actoin_bar), context.getString(R.string.action_button_click), context.getString(R.string.label_share_list));
                    Sharing sharing = new Sharing((IkeaMainActivity) context);
                    // Fallback title used when the message lookup below fails.
                    String title = "Check out my <%EventType%> registry at IKEA";
                    try {
                        // Any exception here, such as no "H29" entry in the map, is swallowed and
                        // the fallback title above stays.
                        title = MessagesLogic.getInstance().getMessages().get("H29").MessageTitle;
                    } catch (Exception e2) {

                    }
                    String desc = "";
                    try {
                        String type;

                        // A list whose ListType equals the EVENT id is named with the gift string;
                        // every other type gets Utils.getListName. The chosen word replaces the
                        // <%EventType%> placeholder.
                        if (UserLogic.getInstance().getUser().List.ListType == Defines.EventType.EVENT.getId()) {
                            type = getContext().getString(R.string.gift);
                        } else {
                            type = Utils.getListName(getContext());
                        }

                        title = title.replace("<%EventType%>", type);
                        // The list's UniqueUrl is passed as both the second and third sharing
                        // arguments.
                        desc = UserLogic.getInstance().getUser().List.UniqueUrl;
                        // If any step in this try throws, for example when there is no user or
                        // list, the sharing dialog is skipped silently.
                        sharing.showSharing(title, desc, desc, UserLogic.getInstance().getUser().List.CoverImage, Defines.LogType.FROM_MY_LIST.getId(), 0, 0);
                    } catch (Exception e) {

                    }
                }
            });

        } else if (actionBarType.getId() == JActionBarType.WITH_BACK_AND_CHECK_LIST_BUTTONS.getId()) {
            // Back-plus-list layout: the back button forwards to the activity's onBackPressed.
            findViewById(R.id.regular_action_bar).setVisibility(View.GONE);
            findViewById(R.id.menu_and_check_list_buttons_action_bar).setVisibility(View.GONE);
            findViewById(R.id.menu_save_action_bar).setVisibility(View.GONE);
            findViewById(R.id.menu_one_button).setVisibility(View.GONE);
            findViewById(R.id.menu_and_sharing_buttons_action_bar).setVisibility(View.GONE);
            findViewById(R.id.menu_one_button_no_title).setVisibility(View.GONE);
            findViewById(R.id.back_and_check_list_buttons_action_bar).setVisibility(View.VISIBLE);
            actionBarTitle = (TextView) findViewById(R.id.actionBarTitleBack);
            back_button = (ImageView) findViewById(R.id.back_button);
            back_button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs with the same menu label as the menu buttons, then goes back.
                    GoogleAnalyticsIkea.getInstance().sendEvent(context.getString(R.string.category_actoin_bar), context.getString(R.string.action_button_click), context.getString(R.string.label_menu));

                    ((IkeaMainActivity) context).onBackPressed();
                }
            });

            check_list_buttonBack = (ImageView) findViewById(R.id.check_list_buttonBack);
            TextView listTV = (TextView) findViewById(R.id.listTVBack);
            // Uses PROXIMA_BOLD, not the Verdana font the other list labels use.
            listTV.setTypeface(((IkeaMainActivity) context).getFont(Defines.PROXIMA_BOLD));
            check_list_buttonBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((IkeaMainActivity) context).openListManagment();
                }
            });
        }
        // Runs for every style, restyling the title view the branch just selected.
        actionBarTitle.setTypeface(((IkeaMainActivity) context).getFont(Defines.VERDANA));
        actionBarTitle.setTextColor(getResources().getColor(R.color.gray_2d2d2d));
    }

    /**
     * sets if the action bar is visible or not*
     *
     * @param isVisible visibility or invisibility
     */
    public void setActionBarVisible(boolean isVisible) {

        // GONE removes the whole bar from layout, so the content below moves up; VISIBLE restores
        // it.
        if (!isVisible) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }

        invalidate();
    }

    /**
     * Called when inflating the res layout
     */
    @Override
    protected void onFinishInflate() {
        // Only delegates; child groups become reachable by findViewById once inflation has
        // finished.
        super.onFinishInflate();
    }

    /**
     * sets the action bar tile
     *
     * @param title the desired title
     */
    public void setTitle(String title) {
        // If no style has been applied yet, actionBarTitle is null and the NPE is caught. The
        // regular title view is then looked up, cached and written. A second failure leaves the
        // title unset.
        try {
            actionBarTitle.setText(title);
        } catch (Exception e) {
            try {
                actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
                actionBarTitle.setText(title);
            } catch (Exception e2) {

            }
        }

    }

    /**
     * Shrinks or grows the title text size so the given title fits the title width.
     *
     * @param title
     */
    private void setTitleTextSize(String title) {

        // Fits the title between two density-scaled widths. With density 2.0 the limits are 340
        // and 240 pixels.
        float originalTextSize = titleTextView.getPaint().getTextSize();
        float scaleFactor = titleTextView.getResources().getDisplayMetrics().density;

        float currentTextLength = titleTextView.getPaint().measureText(title);

        // Shrinks 1 unit per pass until the text is at most 170*density wide. With 400px text at
        // size 20, it sets 19, remeasures and repeats. Reaching 15 breaks without setting, so 16
        // is the smallest size applied.
        if (currentTextLength > scaleFactor * 170) { // Decrease
            while (currentTextLength > scaleFactor * 170) {
                originalTextSize -= 1;
                if (originalTextSize > 15) {
                    titleTextView.setTextSize(originalTextSize);
                } else {
                    break;
                }

                currentTextLength = titleTextView.getPaint().measureText(title);
            }
        } else if (currentTextLength < scaleFactor * 120) { // Increase
            // Grows 1 unit per pass while the text is narrower than 120*density. It stops once
            // size 30 is reached, so 30 is the largest size applied.
            while (currentTextLength < scaleFactor * 120 && originalTextSize < 30) {
                originalTextSize += 1;
                titleTextView.setTextSize(originalTextSize);
                currentTextLength = titleTextView.getPaint().measureText(title);
            }

        }
        // Zero width with weight 58 lets the parent LinearLayout size the title from its share of
        // the summed weights.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.weight = 58;
        titleTextView.setLayoutParams(params);
    }
}
