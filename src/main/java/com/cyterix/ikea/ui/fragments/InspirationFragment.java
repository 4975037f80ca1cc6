/*
 * Shows a vertical list of inspiration categories taken from ProductLogic, under a title and an
 * intro line whose wording depends on the current user's list type. All of the work happens in
 * onCreateView, which reads the categories and the user's list once and issues no network request.
 */
package com.cyterix.ikea.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.logic.ProductLogic;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.ui.adapters.InspirationAdapter;
import com.cyterix.ikea.ui.views.JActionBar;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.Utils;

/**
 * Handles the inspiration fragment view layout UI intentions with the relevant logic
 */
public class InspirationFragment extends BaseCyterixFragment {
    private RecyclerView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.inspiration_fragment, null, false);

        listView = ((RecyclerView)view.findViewById(R.id.inspiration_list));
        // Tells RecyclerView that adapter changes will not alter its own size, so it can skip
        // relayout of itself on item changes.
        listView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(linearLayoutManager);

        // The categories are read once, when the view is created.
        InspirationAdapter inspirationAdapter = new InspirationAdapter(getActivity(), ProductLogic.getInstance().getInspirationCategories());
        listView.setAdapter(inspirationAdapter);

        TextView inspiration_title = (TextView)view.findViewById(R.id.inspiration_title);
        TextView inspiration_text = (TextView)view.findViewById(R.id.inspiration_text);

        inspiration_title.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA_BOLD));
        inspiration_text.setTypeface(((IkeaMainActivity) getActivity()).getFont(Defines.VERDANA));

        String listNameTitle; String listNameSubTitle;
        // Requires the user and its List to be non-null. Event lists get no title prefix and use
        // the "gift" string in the intro text. Other lists use Utils.getListName in both places.
        if (UserLogic.getInstance().getUser().List.ListType == Defines.EventType.EVENT.getId())
        {
            listNameTitle = "";
            listNameSubTitle = getString(R.string.gift);
        } else {
            // The trailing space separates the name from the rest of the title text. For example,
            // a list name of "Wedding" yields "Wedding " here and "Wedding" for the subtitle.
            listNameTitle = Utils.getListName(getContext()) + " ";
            listNameSubTitle = Utils.getListName(getContext());
        }

        // The subtitle is lower-cased before it is formatted into the intro string. Below, by
        // contrast, the entire formatted title is upper-cased afterwards.
        inspiration_text.setText(getString(R.string.here_are_some_of_the_most_popular_items_for_wedding_registries, listNameSubTitle.toLowerCase()));
        inspiration_title.setText(getString(R.string.wedding_registery_inspiration, listNameTitle).toUpperCase());
        // Action bar failures are swallowed so the view is still returned.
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
     * Empty overrides: fonts and the action bar are configured in onCreateView instead.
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
}
