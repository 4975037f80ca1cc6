/*
 * Registry-creation step in which four tiles let the user pick one event type, and Next passes the
 * choice to the registry profile screen. Two boolean arguments decide what the header shows.
 * Coming from account creation keeps the step label and the default welcome; a new list hides the
 * welcome block; otherwise the welcome title greets a known user by first name. The choice is held
 * in mEventType, and changeTypeSelected keeps exactly one tile's selection marker visible. Next
 * refuses to continue while no type is set.
 */
package com.cyterix.ikea.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.User;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.ui.activities.BaseIkeaActivity;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.UiUtils;

/**
 *  Lets the user choose the event type of a registry,
 *  then opens the registry profile screen.
 */
public class CreateRegistryEventTypeFragment extends BaseCyterixFragment {
    /**
     * Argument key; true means this screen follows account creation. Next also forwards this flag
     * to the profile screen.
     */
    public static final String IS_FROM_CREATE_ACCOUNT_PARAM = "isFromCreateAccount";
    /**
     * Argument key; true hides the welcome block, but only when the screen is not reached from
     * account creation.
     */
    public static final String IS_NEW_LIST_PARAM = "isNewList";

    private View mView;

    private TextView step_2_text_view, create_registry_text_view;
    private LinearLayout welcome_linear_layout;
    private TextView welcome_title_text_view, welcome_message_text_view, what_kind_text_view;

    private FrameLayout wedding_frame_layout, new_baby_frame_layout, new_home_frame_layout, other_frame_layout;
    private ImageView wedding_selection_image_view, new_baby_selection_image_view, new_home_selection_image_view, other_selection_image_view;
    private LinearLayout wedding_image_linear_layout, new_baby_image_linear_layout, new_home_image_linear_layout, other_image_linear_layout;
    private TextView wedding_title_text_view, new_baby_title_text_view, new_home_title_text_view, other_title_text_view;
    /**
     * Current choice, null until a tile is tapped. As a field it outlives the view, so populateUI
     * marks the tile again when onCreateView runs again for the same instance.
     */
    private Defines.EventType mEventType = null;

    private boolean isFromCreateAccount;
    private boolean isNewList;

    private TextView back_text_view, next_text_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_create_registry_event_type, container, false);
        initUI();
        return mView;
    }


    private void initUI() {
        // initFont runs before populateUI, so a personalised welcome title set there replaces the
        // styled title from initFont. The arguments are read before populateUI because it branches
        // on them.
        initFields();
        initFont();
        getMyArgument();
        populateUI();
        initOnClick();
    }

    private void initFields() {
        step_2_text_view = (TextView) mView.findViewById(R.id.step_2_text_view);
        create_registry_text_view = (TextView) mView.findViewById(R.id.create_registry_text_view);
        welcome_linear_layout = (LinearLayout) mView.findViewById(R.id.welcome_linear_layout);
        welcome_title_text_view = (TextView) mView.findViewById(R.id.welcome_title_text_view);
        welcome_message_text_view = (TextView) mView.findViewById(R.id.welcome_message_text_view);
        what_kind_text_view = (TextView) mView.findViewById(R.id.what_kind_text_view);

        wedding_frame_layout = (FrameLayout) mView.findViewById(R.id.wedding_frame_layout);
        // Every tile includes the same child ids, so each child is looked up inside its own frame.
        // Searching mView would return the first tile's views each time.
        wedding_selection_image_view = (ImageView) wedding_frame_layout.findViewById(R.id.selection_image_view);
        wedding_image_linear_layout = (LinearLayout) wedding_frame_layout.findViewById(R.id.image_linear_layout);
        wedding_title_text_view = (TextView) wedding_frame_layout.findViewById(R.id.title_text_view);

        new_baby_frame_layout = (FrameLayout) mView.findViewById(R.id.new_baby_frame_layout);
        new_baby_selection_image_view = (ImageView) new_baby_frame_layout.findViewById(R.id.selection_image_view);
        new_baby_image_linear_layout = (LinearLayout) new_baby_frame_layout.findViewById(R.id.image_linear_layout);
        new_baby_title_text_view = (TextView) new_baby_frame_layout.findViewById(R.id.title_text_view);

        new_home_frame_layout = (FrameLayout) mView.findViewById(R.id.new_home_frame_layout);
        new_home_selection_image_view = (ImageView) new_home_frame_layout.findViewById(R.id.selection_image_view);
        new_home_image_linear_layout = (LinearLayout) new_home_frame_layout.findViewById(R.id.image_linear_layout);
        new_home_title_text_view = (TextView) new_home_frame_layout.findViewById(R.id.title_text_view);

        other_frame_layout = (FrameLayout) mView.findViewById(R.id.other_event_frame_layout);
        other_selection_image_view = (ImageView) other_frame_layout.findViewById(R.id.selection_image_view);
        other_image_linear_layout = (LinearLayout) other_frame_layout.findViewById(R.id.image_linear_layout);
        other_title_text_view = (TextView) other_frame_layout.findViewById(R.id.title_text_view);

        back_text_view = (TextView) mView.findViewById(R.id.back_text_view);
        // Back is hidden on this screen, though it still receives a font and a click listener.
        back_text_view.setVisibility(View.GONE);
        next_text_view = (TextView) mView.findViewById(R.id.next_text_view);
    }

    private void initFont() {
        step_2_text_view.setTypeface(((IkeaMainActivity)getActivity()).getFont(Defines.VERDANA_BOLD));
        create_registry_text_view.setTypeface(((IkeaMainActivity)getActivity()).getFont(Defines.VERDANA));
        // The welcome title gets its bold font and its styled text here; populateUI may overwrite
        // that text later.
        welcome_title_text_view.setTypeface(((IkeaMainActivity)getActivity()).getFont(Defines.VERDANA_BOLD));
        welcome_title_text_view.setText(UiUtils.setRSymbolAtTheTopOfText(getActivity(), welcome_title_text_view.getText().toString(), "F", 10));
        welcome_message_text_view.setTypeface(((IkeaMainActivity)getActivity()).getFont(Defines.VERDANA));
        what_kind_text_view.setTypeface(((IkeaMainActivity)getActivity()).getFont(Defines.VERDANA));
        wedding_title_text_view.setTypeface(((IkeaMainActivity)getActivity()).getFont(Defines.VERDANA_BOLD));
        new_baby_title_text_view.setTypeface(((IkeaMainActivity)getActivity()).getFont(Defines.VERDANA_BOLD));
        new_home_title_text_view.setTypeface(((IkeaMainActivity)getActivity()).getFont(Defines.VERDANA_BOLD));
        other_title_text_view.setTypeface(((IkeaMainActivity)getActivity()).getFont(Defines.VERDANA_BOLD));
        back_text_view.setTypeface(((IkeaMainActivity)getActivity()).getFont(Defines.VERDANA));
        next_text_view.setTypeface(((IkeaMainActivity)getActivity()).getFont(Defines.VERDANA));
    }

    private void getMyArgument() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getBoolean returns false for a missing key. A missing bundle also leaves both flags
            // false, which takes the existing-list greeting path in populateUI.
            isFromCreateAccount = bundle.getBoolean(IS_FROM_CREATE_ACCOUNT_PARAM);
            isNewList = bundle.getBoolean(IS_NEW_LIST_PARAM);
        }
    }

    /**
     * Resets the tiles to their unselected images and titles, adjusts the header to the arguments,
     * then hides the action bar. Selection is shown only by the marker image and never by swapping
     * these backgrounds.
     */
    private void populateUI() {
        wedding_image_linear_layout.setBackgroundResource(R.drawable.wedding_off);
        new_baby_image_linear_layout.setBackgroundResource(R.drawable.newbaby_off);
        new_home_image_linear_layout.setBackgroundResource(R.drawable.newhome_off);
        other_image_linear_layout.setBackgroundResource(R.drawable.other_off);

        wedding_title_text_view.setText(R.string.create_registry_wedding);
        new_baby_title_text_view.setText(R.string.create_registry_new_baby);
        new_home_title_text_view.setText(R.string.new_home);
        other_title_text_view.setText(R.string.other_special_event);

        // Coming from account creation leaves the header as laid out. Otherwise the step label
        // becomes INVISIBLE, which keeps its space. A new list then drops the welcome block, while
        // an existing one greets a user with a non-empty first name and hides the generic message.
        if (!isFromCreateAccount) {
            step_2_text_view.setVisibility(View.INVISIBLE);
            if (isNewList) {
                welcome_linear_layout.setVisibility(View.GONE);
            } else {
                User user = UserLogic.getInstance().getUser();
                if ((user != null) && (!TextUtils.isEmpty(user.FirstName))){
                    welcome_title_text_view.setText(getString(R.string.welcome_with_name, user.FirstName));
                    welcome_message_text_view.setVisibility(View.GONE);
                }
            }
        }
        // Marks the earlier choice again when the view is rebuilt; on a first creation mEventType
        // is still null and every marker stays as laid out.
        if (mEventType != null){
            changeTypeSelected(mEventType);
        }
        ((IkeaMainActivity)getActivity()).getIkeaActionBar().setActionBarVisible(false);
    }

    private void initOnClick() {
        back_text_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        next_text_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a chosen type, an OK dialog asks for one and nothing opens. With a type
                // set, the type and the account-creation flag go to the profile screen.
                if (mEventType == null) {
                    UiUtils.showSimpleDialog(getActivity(), "", getString(R.string.please_choose_kind_of_rgistry),
                            getString(R.string.ok), "", false, null);
                } else {
                    ((BaseIkeaActivity) getActivity()).openCreateRegistryProfileScreen(mEventType, isFromCreateAccount);
                }
            }
        });
        wedding_frame_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTypeSelected(Defines.EventType.WEDDING);
            }
        });
        new_baby_frame_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTypeSelected(Defines.EventType.NEW_BABY);
            }
        });
        new_home_frame_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new-home tile maps to HOUSE_WARMING and the other-event tile to EVENT, not
                // to names matching the tiles.
                changeTypeSelected(Defines.EventType.HOUSE_WARMING);
            }
        });
        other_frame_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTypeSelected(Defines.EventType.EVENT);
            }
        });
        // Next and Back each act as their own press target, orange and gray respectively.
        UiUtils.setPressStateBackground(next_text_view, next_text_view, UiUtils.PressStateColor.orange);
        UiUtils.setPressStateBackground(back_text_view, back_text_view, UiUtils.PressStateColor.gray);
    }

    /**
     * Stores the choice, hides all four markers, then shows the one for eventType. For example,
     * tapping wedding after new baby hides the new-baby marker and shows the wedding one.
     */
    private void changeTypeSelected(Defines.EventType eventType){
        mEventType = eventType;
        wedding_selection_image_view.setVisibility(View.INVISIBLE);
        new_baby_selection_image_view.setVisibility(View.INVISIBLE);
        new_home_selection_image_view.setVisibility(View.INVISIBLE);
        other_selection_image_view.setVisibility(View.INVISIBLE);
        switch (eventType){
            case WEDDING:
                wedding_selection_image_view.setVisibility(View.VISIBLE);
                break;
            case NEW_BABY:
                new_baby_selection_image_view.setVisibility(View.VISIBLE);
                break;
            case HOUSE_WARMING:
                new_home_selection_image_view.setVisibility(View.VISIBLE);
                break;
            case EVENT:
                other_selection_image_view.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * No-op. This screen hides the action bar in populateUI and sets its fonts in initFont, so
     * none of these hooks does anything here.
     */
    @Override
    protected void setActionBarTitle() {
    }

    @Override
    protected void setActionBarRightButton() {
    }

    @Override
    protected void setFonts(View view) {
    }

    /**
     * No-op, because this screen never opens an error bubble; a missing type is reported through a
     * dialog instead.
     */
    @Override
    public void closeBubble() {
    }

    @Override
    public int getScreenNameRes(){
        return 0;
    }

    @Override
    protected void setSharing() {
    }

    @Override
    public void closeDialogs() {
    }
}
