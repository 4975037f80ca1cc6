/*
 * Shows the products of one catalog category in a two-column staggered grid and lets the user
 * search within it. onCreateView reads the fragment arguments and calls search, which shows the
 * progress dialog and asks ProductLogic to load products through _handler; onNetDataDone handles
 * the reply by building a new adapter over either the category list or the search results. The
 * category list is kept in generalitemsList, so clearing a search or pressing Back in search mode
 * can restore it without reloading. A tapped item is fetched by article number, and that reply,
 * also handled in onNetDataDone, opens the item screen instead of changing the grid.
 */
package com.cyterix.ikea.ui.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.Message;
import com.cyterix.ikea.entities.ProductSKU;
import com.cyterix.ikea.entities.ProductsSKU;
import com.cyterix.ikea.interfaces.CatalogItemnterface;
import com.cyterix.ikea.interfaces.NoResultInterface;
import com.cyterix.ikea.logic.GoogleAnalyticsIkea;
import com.cyterix.ikea.logic.MessagesLogic;
import com.cyterix.ikea.logic.PopupsLogic;
import com.cyterix.ikea.logic.ProductLogic;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.ui.adapters.NewBrowseCatalogAdapter;
import com.cyterix.ikea.ui.views.JActionBar;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.UiUtils;

public class BrowseFragment extends BaseCyterixFragment implements
        NoResultInterface, CatalogItemnterface {
    private String categoryId;
    private String categoryName;
    /**
     * Latest category result; replaced, not merged, on each non-search load.
     */
    private ProductsSKU itemsList;
    private ProductsSKU itemsListFiltered;
    /**
     * Latest search result; it never overwrites generalitemsList, so the category list survives a
     * search.
     */
    private ProductsSKU itemsListFilteredBySearch;
    /**
     * After a category load this is the same object as itemsList; clearSearch and goBack rebuild
     * the grid from it.
     */
    private ProductsSKU generalitemsList;
    private RecyclerView listView;
    private NewBrowseCatalogAdapter adapter;
    private Context mContext;
    private String Sku;
    /**
     * isFromSearch is true from searchFromSearch until clearSearch, goBack or a category load
     * resets it; it picks the action bar title, the list the adapter shows and what Back does.
     */
    private boolean isFromParentSKU, isFromGrandParentSKU, isFromSearch;
    private EditText search_catalog;
    private ImageView clear_search_but;
    /**
     * searchText holds the last submitted query, or the "text" argument; onNetDataDone writes it
     * back into the field when data arrives.
     */
    private String SkuFromIntent, searchText;
    private View view;
    private String mListTypeFromIntent;
    /**
     * When set, the initial load uses the inspiration loader, and searches run over category "0"
     * instead of categoryId.
     */
    private boolean cameFromInspiration;
    private TextView oops, no_result_text;
    private LinearLayout ll_no_result;
    private boolean isGeneralItemVisible = false;
    /**
     * Grid position to scroll to after each reload or restore; onclick sets it and it keeps its
     * value across view recreation.
     */
    public int positionItemInlistView;

    /**
     * Does nothing before the first reply has created an adapter.
     */
    public void reloadData(int productID) {
        if (adapter != null) {
            adapter.updateIitemAdded(productID, listView);
        }
    }

    /**
     * Stops the adapter's image loading before the fragment stops; skipped when no data has
     * arrived yet.
     */
    @Override
    public void onStop() {
        if (adapter != null) {
            adapter.stopImageLoader();
        }
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.catalog_browse, null, false);
        ll_no_result = (LinearLayout) view.findViewById(R.id.ll_no_result);

        search_catalog = (EditText) view.findViewById(R.id.search_catalog);
        clear_search_but = (ImageView) view.findViewById(R.id.clear_search_but);
        no_result_text = (TextView) view.findViewById(R.id.no_result_text);
        oops = (TextView) view.findViewById(R.id.oops);
        mContext = getActivity();

        // The host activity is cast to IkeaMainActivity here and throughout, so the fragment only
        // works inside that activity.
        Typeface verdana = ((IkeaMainActivity) mContext)
                .getFont(Defines.VERDANA);
        search_catalog.setTypeface(verdana);
        no_result_text.setTypeface(verdana);
        Typeface verdanaBold = ((IkeaMainActivity) mContext)
                .getFont(Defines.VERDANA_BOLD);
        oops.setTypeface(verdanaBold);

        // Each time the adapter is replaced below, this same two-column vertical layout is set up
        // again with a new layout manager.
        listView = (RecyclerView) view.findViewById(R.id.catalog_list);
        listView.setHasFixedSize(true);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(
                2, StaggeredGridLayoutManager.VERTICAL);
        listView.setLayoutManager(staggeredGridLayoutManager);

        // A list kept from an earlier view of this fragment is reused rather than reset.
        if (itemsList == null) {
            itemsList = new ProductsSKU();
        }

        search_catalog.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // getCurrentFocus can return null when no view has focus; the resulting exception
                // is swallowed so the search still runs.
                try {
                    InputMethodManager inputManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager
                            .hideSoftInputFromWindow(getActivity()
                                            .getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);

                } catch (Exception e) {

                }
                // Only the search key acts. A query of at least 3 characters runs: "sofa" (4)
                // searches, while "so" (2) shows an error bubble under the field. Returning false
                // leaves the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    if (search_catalog.getText().toString().length() >= 3) {

                        GoogleAnalyticsIkea
                                .getInstance()
                                .sendEvent(
                                        getString(R.string.category_catalog),
                                        getString(R.string.action_button_click),
                                        getString(R.string.label_search_text_search)
                                                + " "
                                                + search_catalog.getText()
                                                .toString()
                                                + " "
                                                + getString(R.string.label_category)
                                                + " " + categoryName);

                        // Stored before the request so onNetDataDone can put the query back into
                        // the field.
                        searchText = search_catalog.getText().toString();
                        ((IkeaMainActivity) getActivity()).showProgressDialog();
                        searchFromSearch(search_catalog.getText().toString(),
                                categoryId, categoryName);
                    } else {
                        Message message = null;
                        // The "H31" text comes from MessagesLogic; if that lookup throws, a
                        // Message is built from the local string resource instead.
                        try {
                            message = MessagesLogic.getInstance()
                                    .getMessages().get("H31");
                        } catch (Exception e) {

                            message = new Message();

                            message.MessageContent = getString(R.string.please_enter_more_then_3_chars);

                        }

                        View.OnClickListener onClickList = new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                UiUtils.closeErrorBubble();
                                search_catalog.requestFocus();

                            }
                        };

                        // The two branches pass different offsets (25 or 45) to the bubble; the
                        // else branch runs when the lookup returned null without throwing.
                        if (message != null) {
                            UiUtils.showErrorBubble(mContext, search_catalog,
                                    25, message.MessageContent, 30, onClickList);
                        } else {
                            UiUtils.showErrorBubble(mContext, search_catalog,
                                    45,
                                    getString(R.string.please_enter_more_then_3_chars),
                                    30, onClickList);
                        }
                    }
                }
                return false;
            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the field holds text.
                if (search_catalog.getText().toString().equals("")) {
                    clear_search_but.setVisibility(View.INVISIBLE);
                } else {
                    clear_search_but.setVisibility(View.VISIBLE);
                }
            }
        };

        search_catalog.addTextChangedListener(textWatcher);
        // Hides the keyboard and empties the field, then after 100 ms dispatches a synthetic down
        // and up touch at (0,0) to the field. clearSearch runs right away and clears focus; the
        // delayed tap gives focus back to the field afterwards.
        clear_search_but.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager inputManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager
                            .hideSoftInputFromWindow(getActivity()
                                            .getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {

                }
                search_catalog.setText("");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Simulate a tap (down and up) on the search field
                        search_catalog.dispatchTouchEvent(MotionEvent
                                .obtain(SystemClock.uptimeMillis(), SystemClock
                                        .uptimeMillis(), MotionEvent.ACTION_DOWN,
                                        0, 0, 0));
                        search_catalog.dispatchTouchEvent(MotionEvent
                                .obtain(SystemClock.uptimeMillis(), SystemClock
                                        .uptimeMillis(), MotionEvent.ACTION_UP, 0,
                                        0, 0));
                    }
                }, 100);
                clearSearch();
            }
        });

        Bundle bundle = getArguments();

        // Each argument is read in its own try, so a null bundle leaves that field at its current
        // value instead of aborting the setup.
        try {
            categoryId = bundle.getString("categoryId");
        } catch (Exception e) {
        }
        try {
            categoryName = bundle.getString("categoryName");
        } catch (Exception e) {
        }
        try {
            // The "text" argument is used only when no query is kept from an earlier view, so
            // returning after a search reloads with that search text.
            if (searchText == null
                    || (searchText != null && searchText.length() == 0))
                searchText = bundle.getString("text");

        } catch (Exception e) {
        }

        try {
            // getInt returns 0 for a missing key, so a missing "listType" becomes "0"; the empty
            // string is set only when the read throws.
            mListTypeFromIntent = "" + bundle.getInt("listType");
        } catch (Exception e) {
            mListTypeFromIntent = "";
        }
        try {
            cameFromInspiration = bundle.getBoolean("cameFromInspiration");
        } catch (Exception e) {
            Log.e("Exception   ", e.toString());
        }

        // The hint names the category when one is given, for example the search_in text followed
        // by the trimmed name.
        if (TextUtils.isEmpty(categoryName)) {
            search_catalog.setHint(R.string.search_the_catalog);
        } else {
            search_catalog.setHint(getString(R.string.search_in)
                    + categoryName.trim());
        }

        // Initial load; it runs each time the view is created.
        search(searchText, categoryId, categoryName);

        try {
            ((IkeaMainActivity) getActivity()).getIkeaActionBar()
                    .setActionBarVisible(true);
            ((IkeaMainActivity) getActivity()).getIkeaActionBar()
                    .setActionBarStyle(JActionBar.JActionBarType.MENU_WITH_TITLE);
        } catch (Exception e) {
        }

        // A one-time popup: it is shown only if the user has not entered this view before, the
        // list holds at least CHIP_IN_ITEMS_NUMBER items and CHIP_IN_PRICE is at least the most
        // expensive item's price. It is then marked as seen so it does not return.
        if (!PopupsLogic.getInstance()
                .getIfUserFirstTimeEnteredItemsViewInCatalog()) {
            if (IkeaMainActivity.CHIP_IN_ITEMS_NUMBER <= ProductLogic
                    .getInstance().getMyList().size()
                    && IkeaMainActivity.CHIP_IN_PRICE >= ProductLogic
                    .getInstance().mostExpensiveItem()) {
                ((IkeaMainActivity) getActivity()).showH108MessageDialog();
                PopupsLogic.getInstance()
                        .UserFirstTimeEntersItemsViewInCatalog();
            }
        }
        return view;
    }

    /**
     * Loads the full category; the optional text is passed on to the catalog loader only. It
     * requires a non-null categoryName and categoryId.
     */
    public void search(String text, String categoryId, String categoryName) {

        isFromSearch = false;

        if (text != null && !text.equals("")) {
            if (!categoryName.equals("")) {

            }

        } else {

            if (!categoryName.equals("")) {
            }
        }
        // The title changes only for a non-empty category name; otherwise the current title stays.
        if (!categoryName.equals("")) {
            ((IkeaMainActivity) getActivity()).getIkeaActionBar().setTitle(
                    categoryName);
        }
        // Only the local copy is encoded; for example "living room" becomes "living%20room", while
        // the categoryId field keeps the space.
        categoryId = categoryId.replace(" ", "%20");

        ((IkeaMainActivity) mContext).showProgressDialog();
        // The inspiration path ignores text and loads by list type and category.
        if (cameFromInspiration) {
            ProductLogic.getInstance().getInspirationCategoriesProducts(
                    _handler, mListTypeFromIntent, categoryId);

        } else {
            ProductLogic.getInstance().getCatalogProducts(_handler, text,
                    categoryId);
        }
    }

    /**
     * Runs a text search; the caller must already have shown the progress dialog, as the editor
     * action does.
     */
    public void searchFromSearch(String text, String categoryId,
                                 String categoryName) {

        isFromSearch = true;

        if (text != null && !text.equals("")) {
            if (!categoryName.equals("")) {

            }

        } else {

            if (!categoryName.equals("")) {
            }
        }
        if (!categoryName.equals("")) {
            ((IkeaMainActivity) getActivity()).getIkeaActionBar().setTitle(
                    categoryName);
        }
        categoryId = categoryId.replace(" ", "%20");
        Log.i("TAG", "searchFromSearch: cameFromInspiration " + cameFromInspiration);
        // Inspiration categories are searched through the general catalog id "0", so results are
        // not limited to the inspiration category.
        if (cameFromInspiration) categoryId = "0";
        ProductLogic.getInstance().getCatalogProducts(_handler, text, categoryId);
    }


    private void clearSearch() {
        // Only acts once a non-empty category list exists; before that the search results stay on
        // screen.
        if (generalitemsList != null && !generalitemsList.isEmpty()) {

            search_catalog.setText("");
            listView.setHasFixedSize(true);
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(
                    2, StaggeredGridLayoutManager.VERTICAL);
            listView.setLayoutManager(staggeredGridLayoutManager);

            // A fresh adapter over the kept category list replaces the search adapter; no reload
            // is requested.
            adapter = new NewBrowseCatalogAdapter(mContext,
                    generalitemsList, BrowseFragment.this);

            isFromParentSKU = false;
            isFromGrandParentSKU = false;

            listView.setAdapter(adapter);
            // A search that found nothing hid the grid behind the no-result panel.
            ll_no_result.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            ((IkeaMainActivity) getActivity()).getIkeaActionBar().setTitle(
                    categoryName);
            try {
                // Returns the user to the row they last opened.
                listView.scrollToPosition(positionItemInlistView);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Cleared so a later view recreation does not reload with the old query.
            searchText = "";
            search_catalog.clearFocus();
            isFromSearch = false;
        }
    }

    public void goBack() {
        // In search mode Back leaves the search and restores the category grid without leaving the
        // screen; otherwise it pops the fragment.
        if (isFromSearch) {
            search_catalog.setText("");
            listView.setHasFixedSize(true);
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(
                    2, StaggeredGridLayoutManager.VERTICAL);
            listView.setLayoutManager(staggeredGridLayoutManager);

            adapter = new NewBrowseCatalogAdapter(mContext,
                    generalitemsList, BrowseFragment.this);

            isFromParentSKU = false;
            isFromGrandParentSKU = false;
            isFromSearch = false;
            isGeneralItemVisible = true;

            listView.setAdapter(adapter);
            ll_no_result.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // Else the next return to this screen would load the category with the search text.
            searchText = "";
            // The kept product list in ProductLogic is reset when leaving search mode.
            ProductLogic.getInstance().setProductSKUs(null);

            ((IkeaMainActivity) getActivity()).getIkeaActionBar().setTitle(
                    categoryName);
            try {
                listView.scrollToPosition(positionItemInlistView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // popBackStack is asynchronous, so the entry count still includes this fragment;
            // count-2 is therefore the entry that becomes the top. Its name is used as the
            // fragment tag to mark it current. Any failure, such as fewer than two entries, is
            // ignored.
            getActivity().getSupportFragmentManager().popBackStack();
            try {
                BaseCyterixFragment fragment_current = (BaseCyterixFragment) ((IkeaMainActivity) mContext).
                        getSupportFragmentManager().findFragmentByTag(((IkeaMainActivity) mContext).
                                getSupportFragmentManager().getBackStackEntryAt(((IkeaMainActivity) mContext)
                                .getSupportFragmentManager().getBackStackEntryCount()-2).getName());
                ((IkeaMainActivity) mContext).setCurrentFragment(fragment_current);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onNetDataDone(Object obj, int operationKey) {
        ((IkeaMainActivity) mContext).dismissProgressDialog();
        // The reply to an item tap: it opens the item screen, marked as coming from inspiration or
        // the catalog, and returns early so the grid and scroll position stay as they are.
        if (operationKey == Defines.OP_GET_PRODUCT_BY_ARTICLE_NUMBER) {
            if (obj != null) {
                ProductSKU sku = (ProductSKU) obj;
                int cameFromValue = cameFromInspiration ? Defines.cameFrom.INSPIRATION.getId() : Defines.cameFrom.CATALOG.getId();
                ((IkeaMainActivity) mContext).openManageItemFromCatalog(sku, cameFromValue);
            }
            return;
        }

        // A null result means nothing was found: the no-result panel replaces the grid and the
        // title reflects the mode.
        if (obj == null) {
            Message message = null;
            try {
                message = MessagesLogic.getInstance().getMessages()
                        .get("H39");
            } catch (Exception e) {
                message = new Message();
                message.MessageTitle = "OPPS!";
                message.MessageContent = getString(R.string.not_find_anything);
            }

            if (isFromSearch) {
                ((IkeaMainActivity) getActivity()).getIkeaActionBar().setTitle(
                        getString(R.string.search_results));
            } else {
                ((IkeaMainActivity) getActivity()).getIkeaActionBar().setTitle(
                        categoryName);
            }
            ll_no_result.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            // With inspiration only the hint changes; otherwise the stored query is written back
            // into the field.
            if (cameFromInspiration) {
                search_catalog.setHint(R.string.search_title);
            } else if (searchText != null && !searchText.equals("")) {
                search_catalog.setText(searchText);
            }
            ll_no_result.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);


            if (isFromSearch) {

                ((IkeaMainActivity) getActivity()).getIkeaActionBar().setTitle(
                        getString(R.string.search_results));

                // Search results get their own adapter and leave itemsList and generalitemsList
                // untouched.
                itemsListFilteredBySearch = new ProductsSKU();
                itemsListFilteredBySearch = (ProductsSKU) obj;

                listView.setHasFixedSize(true);
                listView.setHasFixedSize(true);
                StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(
                        2, StaggeredGridLayoutManager.VERTICAL);
                listView.setLayoutManager(staggeredGridLayoutManager);

                adapter = new NewBrowseCatalogAdapter(mContext,
                        itemsListFilteredBySearch, BrowseFragment.this);

                listView.setAdapter(adapter);


            } else {

                if (itemsList != null) {
                    // The old list's contents are cleared before the reference is replaced.
                    itemsList.clear();
                }
                itemsList = new ProductsSKU();
                itemsList = (ProductsSKU) obj;
                // Clearing a search and Back in search mode come back to this list.
                generalitemsList = itemsList;

                listView.setHasFixedSize(true);

                // A category load always ends search mode.
                isFromSearch = false;

                listView.setHasFixedSize(true);
                StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(
                        2, StaggeredGridLayoutManager.VERTICAL);
                listView.setLayoutManager(staggeredGridLayoutManager);

                adapter = new NewBrowseCatalogAdapter(mContext, itemsList,
                        BrowseFragment.this);

                listView.setAdapter(adapter);


            }
        }

        // Runs after every reply except an item reply, including an empty result.
        try {
            listView.scrollToPosition(positionItemInlistView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNetError(int errType, Object resObj, int operationKey) {
        // With no connection the base class handles the error and the override below closes the
        // dialog; any other error only closes the dialog.
        if (errType == Defines.NO_INTERNET)
            showConnectionError();
        else {
            ((IkeaMainActivity) mContext).dismissProgressDialog();
        }
    }

    @Override
    public void showConnectionError() {
        super.showConnectionError();
        // getActivity is null once the fragment is detached, so the dialog is closed only while
        // attached.
        if (getActivity() != null)
            try {
                ((IkeaMainActivity) getActivity()).dismissProgressDialog();
            } catch (Exception e) {

            }
    }

    @Override
    public void checkNoResult() {

    }

    @Override
    public int getScreenNameRes() {
        return 0;
    }

    @Override
    public void closeBubble() {
        UiUtils.closeErrorBubble();
    }

    @Override
    protected void setActionBarRightButton() {

    }

    @Override
    protected void setActionBarTitle() {
        // The category title is used only for a non-empty name outside search mode; an empty name
        // also falls to the search results title.
        if (!categoryName.equals("") && !isFromSearch) {
            ((IkeaMainActivity) getActivity()).getIkeaActionBar().setTitle(
                    categoryName);
        } else {
            ((IkeaMainActivity) getActivity()).getIkeaActionBar().setTitle(
                    getString(R.string.search_results));
        }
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

    /**
     * For example, a tap on position 5 stores 4 and a tap on position 4 stores 4. The product is
     * then requested by article number with its source category, and the reply opens the item
     * screen in onNetDataDone.
     */
    @Override
    public void onclick(ProductSKU product, int position) {

        // Remember the first item of the clicked row in the two-column grid
        if(position%2!=0)
            positionItemInlistView = position-1;
        else
            positionItemInlistView = position;
        ((IkeaMainActivity) mContext).showProgressDialog();
        ProductLogic.getInstance().getProductsByArticleNumber(_handler,
                product.ArticleNumber, 2, product.SourceCategoryId);
    }
}
