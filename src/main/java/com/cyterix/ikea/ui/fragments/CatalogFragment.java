/*
 * Shows the product catalog as a drill-down list with a search box. setCategories loads the
 * top-level categories from ProductLogic, the ones whose ParentCategory is "0", and pushes them as
 * the first level of the subcategories stack. Tapping a row either pushes that row's children as a
 * new level or, for a leaf, opens the browse screen. goBack pops one level, or pops the fragment
 * once no levels remain. pickedCategory, subcategories and subcategoriesPickedNames grow and
 * shrink together, and the last picked category scopes a search of three or more characters. Deep
 * links arrive through the CATEGORY_ID argument or updateScreen and are opened by openCategory
 * after the stack is rebuilt.
 */
package com.cyterix.ikea.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.Categories;
import com.cyterix.ikea.entities.Category;
import com.cyterix.ikea.entities.Message;
import com.cyterix.ikea.interfaces.NoResultInterface;
import com.cyterix.ikea.logic.GoogleAnalyticsIkea;
import com.cyterix.ikea.logic.MessagesLogic;
import com.cyterix.ikea.logic.ProductLogic;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.ui.adapters.CatalogAdapter;
import com.cyterix.ikea.ui.views.JActionBar;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CatalogFragment extends BaseCyterixFragment implements NoResultInterface
{
	private View view;
	private Context mContext;
	private EditText search_catalog;
	private ListView catalog_list;
	/**
	 * Stack of list levels, with the top level at index 0; the adapter shows the last element.
	 */
	private ArrayList<Categories> subcategories;
	/**
	 * Titles of the levels pushed above the top level, kept in step with subcategories so goBack
	 * can restore the previous hint and title.
	 */
	private ArrayList<String> subcategoriesPickedNames;

	private String subCategoryName = "";
	private Categories categories;
	private CatalogAdapter adapter;

	/**
	 * Categories the user drilled into, with the deepest one last; a search is scoped to that last
	 * entry.
	 */
	private List<Category> pickedCategory;
	private ImageView clear_search_but;
	private TextView oops;
	private TextView no_result_text;
	/**
	 * List position of the last tapped top-level row, scrolled back to when goBack returns to the
	 * top level.
	 */
	private int positionForCategorie;
	/**
	 * Pending id to open, set by updateScreen and cleared by setCategories after one use.
	 */
	private String categoryID = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.catalog_fragment, null, false);
		mContext = getActivity();

		// Fields persist across repeated onCreateView calls on the same instance, so an existing
		// picked path is kept unless CLEAR resets it below.
		if (pickedCategory == null)
			pickedCategory = new ArrayList<Category>();

		search_catalog = (EditText) view.findViewById(R.id.search_catalog);
		catalog_list = (ListView) view.findViewById(R.id.catalog_list);
		no_result_text = (TextView) view.findViewById(R.id.no_result_text);
		oops = (TextView) view.findViewById(R.id.oops);
		clear_search_but = (ImageView) view.findViewById(R.id.clear_search_but_catalog_fragment);
		// The host activity must be an IkeaMainActivity; the casts throughout the class depend on
		// this.
		oops.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.PROXIMA_BOLD) );
		search_catalog.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
		no_result_text.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.PROXIMA_REGULAR) );

		// With no arguments or no CLEAR key the exception is swallowed and nothing is reset.
		boolean clearBefore = false;
		try	
		{
			clearBefore = getArguments().getBoolean("CLEAR");
		}
		catch (Exception e)
		{
		}

		if (clearBefore)
		{
			// The flag is reset in the arguments so the reset runs only on this view creation and
			// not on later ones.
			getArguments().putBoolean("CLEAR", false);
			clearPickedCategories();
			clearCatalogState();
		}

		final TextWatcher textWatcher = new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// The clear button shows only while the box holds text.
				if (search_catalog.getText().toString().equals(""))
					clear_search_but.setVisibility(View.INVISIBLE);
				else
					clear_search_but.setVisibility(View.VISIBLE);
			}
		};

		search_catalog.addTextChangedListener(textWatcher);

		clear_search_but.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				search_catalog.setText("");
			}
		});
		search_catalog.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Only the search key is handled, and false is returned so the editor's default
				// handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{

					// getCurrentFocus can return null, and the resulting exception is swallowed so
					// the search still proceeds.
					try	
					{
						InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);

						inputManager.hideSoftInputFromWindow(getActivity()
								.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					catch (Exception e)
					{

					}

					// Queries shorter than three characters show an error bubble instead; "sof"
					// searches, while "so" does not.
					if (search_catalog.getText().toString().length() >= 3)
					{
						// With a pick, the search runs inside the deepest picked category, which
						// is also named in the analytics label.
						if (pickedCategory.size() > 0)
						{
							GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_browse_catalog),
									getString(R.string.action_button_click),
									getString(R.string.label_search_text_search) + " "
											+ search_catalog.getText().toString() + " "
											+ getString(R.string.label_category) + " "
											+ pickedCategory.get(pickedCategory.size() - 1).Title);

							((IkeaMainActivity) mContext).showProgressDialog();
							((IkeaMainActivity) mContext).openBrowseScreen(search_catalog.getText().toString(),
									pickedCategory.get(pickedCategory.size() - 1).CategoryId,
									pickedCategory.get(pickedCategory.size() - 1).Title);
						}
						else
						{
							// Without a pick, the whole catalog is searched with id "0" and an
							// empty title.
							GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_browse_catalog),
									getString(R.string.action_button_click),
									getString(R.string.label_search_text_search) + " " + search_catalog.getText().toString());

							((IkeaMainActivity) mContext).showProgressDialog();
							((IkeaMainActivity) mContext).openBrowseScreen(search_catalog.getText().toString(),
									"0", "");
						}
					}
					else
					{
						Message message;

						try	
						{
							// If looking up the messages throws, a local message is built from the
							// string resource instead.
							message = MessagesLogic.getInstance().getMessages().get("H31");
						}
						catch (Exception e)
						{
							message = new Message();
							message.MessageContent = getString(R.string.please_enter_more_then_3_chars);
						}


						View.OnClickListener listener = new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								// Tapping the bubble closes it and returns focus to the search
								// box.
								UiUtils.closeErrorBubble();
								search_catalog.requestFocus();

							}
						};
						UiUtils.showErrorBubble(getActivity(), search_catalog, 80, message.MessageContent, 30, listener);


					}
				}
				return false;
			}
		});

		search_catalog.addTextChangedListener(textWatcher);

		catalog_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
			{
				if (adapter != null)
				{
					// Only top-level rows record their position, so the scroll restored on return
					// points into the top level.
					if (adapter.getItem(position).ParentCategory.equals("0"))
						positionForCategorie = position;

					// The tapped category is pushed first because getSubCategoriesFor reads the
					// last entry; for a leaf it is popped again below.
					pickedCategory.add(adapter.getItem(position));
					GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_browse_catalog),
							getString(R.string.action_select),
							getString(R.string.label_chosen_category) + " " + adapter.getItem(position).Title);

					Categories sCategories = null;
					try	
					{
						sCategories = getSubCategoriesFor(pickedCategory.get(pickedCategory.size() - 1).CategoryId);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					// A category with children becomes a new level: the adapter switches to it,
					// and the hint, action bar title and name stack follow.
					if (sCategories != null && sCategories.size() > 0)
					{

						subcategories.add(sCategories);
						adapter.updateList(subcategories.get(subcategories.size() - 1));
						subCategoryName = pickedCategory.get(pickedCategory.size() - 1).Title;
						search_catalog.setHint(getString(R.string.search_in) + subCategoryName.trim());
						catalog_list.setSelection(0);
						subcategoriesPickedNames.add(subCategoryName.trim());
						((IkeaMainActivity) getActivity()).getIkeaActionBar().setTitle(subCategoryName.trim());
					}
					else
					{
						((IkeaMainActivity) mContext).openBrowseScreen("",
								pickedCategory.get(pickedCategory.size() - 1).CategoryId,
								pickedCategory.get(pickedCategory.size() - 1).Title);
						// A leaf adds no level, so removing it keeps pickedCategory the same depth
						// as the levels above the top.
						pickedCategory.remove(pickedCategory.size() - 1);
					}

				}
			}

		});

		// On first creation the stack is null and is built from ProductLogic; on a later view
		// creation the existing stack is reused.
		if (subcategories == null)
		{
			search_catalog.setHint(getString(R.string.search_the_catalog));
			subcategories = new ArrayList<Categories>();
			subcategoriesPickedNames = new ArrayList<String>();
			categories = ProductLogic.getInstance().getCategories();
			setCategories();
		}
		else if (subcategories.size() > 0)
		{
			// Rebinds a new adapter to the level that was showing when the previous view was
			// destroyed.
			adapter = new CatalogAdapter(subcategories.get(subcategories.size() - 1), mContext, this);
			catalog_list.setAdapter(adapter);
			catalog_list.setSelection(0);
			if (subcategories.size() != 1)
				((IkeaMainActivity) getActivity()).getIkeaActionBar().setTitle(subCategoryName.trim());
		}
		else
		{
			// An empty stack, as left by clearCatalogState, is rebuilt from ProductLogic.
			subcategories = new ArrayList<Categories>();
			subcategoriesPickedNames = new ArrayList<String>();
			categories = ProductLogic.getInstance().getCategories();
			setCategories();
		}
		try	
		{
			((IkeaMainActivity) getActivity()).getIkeaActionBar().setActionBarVisible(true);
			((IkeaMainActivity) getActivity()).getIkeaActionBar().setActionBarStyle(JActionBar.JActionBarType.MENU_WITH_TITLE);
			((IkeaMainActivity) getActivity()).getIkeaActionBar().setTitle("");
		}
		catch (Exception e)
		{

		}

		return view;

	}

	/**
	 * Clears all arguments, so CLEAR and CATEGORY_ID are not applied again on the next view
	 * creation, and the picks. The given id is opened once the stack is rebuilt.
	 */
	public void updateScreen(String category)
	{

		// Clearing the arguments drops CLEAR and CATEGORY_ID, so only the id passed here is
		// opened.
		Bundle bundle = getArguments();
		bundle.clear();
		categoryID =  category;
		
		subcategories = new ArrayList<Categories>();
		subcategoriesPickedNames = new ArrayList<String>();
		clearPickedCategories();
		subCategoryName = "";
		
		((IkeaMainActivity) mContext).showProgressDialog();
		// setCategories rebuilds the top level and then opens categoryID; openCategory's paths
		// dismiss the progress dialog.
		categories = ProductLogic.getInstance().getCategories();
		setCategories();
	}

	public void clearCatalogState()
	{
		subcategories = new ArrayList<Categories>();
		subcategoriesPickedNames = new ArrayList<String>();
		subCategoryName = "";
	}

	@Override
	public void onResume()
	{
		search_catalog.setText("");
		// The hint names the current level, or the whole catalog when at the top level.
		if (subCategoryName.equals(""))
			search_catalog.setHint(getString(R.string.search_the_catalog));
		else
			search_catalog.setHint(getString(R.string.search_in) + subCategoryName.trim());

		try	
		{
			catalog_list.setSelection(0);
		}
		catch (Exception e)
		{

		}
		super.onResume();
	}

	public void clearPickedCategories()
	{
		try	
		{
			// Before the first onCreateView pickedCategory is still null; the exception is
			// swallowed.
			pickedCategory.clear();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Returns true only when the fragment itself was popped, and false when one level was removed
	 * inside the list.
	 */
	public boolean goBack()
	{
		boolean isGoBack = false;
		// For example, the stack [top, Sofas, Armchairs] becomes [top, Sofas] with the "Sofas"
		// hint, and [top, Sofas] becomes [top] with the catalog hint.
		if (subcategories.size() > 0)
		{
			if (pickedCategory.size() > 0)
				pickedCategory.remove(pickedCategory.size() - 1);

			subcategories.remove(subcategories.size() - 1);

			if (subcategoriesPickedNames.size() > 0)
				subcategoriesPickedNames.remove(subcategoriesPickedNames.size() - 1);

			closeBubble();

			if (subcategories.size() > 0)
			{
				adapter.updateList(subcategories.get(subcategories.size() - 1));
				catalog_list.setSelection(0);
				if (subcategories.size() == 1)
				{
					subCategoryName = "";
					search_catalog.setHint(getString(R.string.search_the_catalog));
					// The scroll is posted so it runs after the list has taken the top-level data
					// from updateList.
					catalog_list.post(new Runnable()
					{
						@Override
						public void run()
						{
							catalog_list.setSelection(positionForCategorie);
						}
					});

				}
				else
				{
					subCategoryName = subcategoriesPickedNames.get(subcategoriesPickedNames.size() - 1);
					search_catalog.setHint(getString(R.string.search_in) + subCategoryName.trim());
					((IkeaMainActivity) getActivity()).getIkeaActionBar().setTitle(subCategoryName.trim());
				}

			}
			else
			{
				// Popping the only remaining level leaves the catalog screen.
				isGoBack = true;
				getActivity().getSupportFragmentManager().popBackStack();
				try	
				{
					((IkeaMainActivity) getActivity()).setCurrentFragment((BaseCyterixFragment) getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount()-2).getName()));
				}
				catch (Exception e)
				{
				}

			}
		}
		else
		{
			// With no levels at all, the fragment is left directly.
			isGoBack = true;
			getActivity().getSupportFragmentManager().popBackStack();
			try	
			{
				((IkeaMainActivity) getActivity()).setCurrentFragment((BaseCyterixFragment) getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount()-2).getName()));
			}
			catch (Exception e)
			{
			}

		}

		return isGoBack;

	}

	/**
	 * Collects the categories whose parent is the given id, skipping null entries and top-level
	 * categories, then sorts them with SubCategoryComparator.
	 */
	private Categories getSubCategoriesFor(String ikeaCategoryId)
	{
		Categories newSubCategories = new Categories();

		for (int i = 0; i < categories.size(); i++)
		{
			Category cat = categories.get(i);

			if ((cat != null) && (!cat.ParentCategory.equals("0")) && cat.ParentCategory.equals(ikeaCategoryId))
			{
				newSubCategories.add(cat);
			}
		}

		Collections.sort(newSubCategories, new SubCategoryComparator());

		return newSubCategories;
	}

	public void openCategory(final String categoryID)
	{
		try
		{
			// An empty or null id only dismisses the progress dialog.
			if (!TextUtils.isEmpty(categoryID))
			{
				Categories sCategories = getSubCategoriesFor(categoryID);
				Category category = null;

				for (int i = 0; i < categories.size(); i++)
				{
					// The id is matched case-insensitively, and a later match overrides an earlier
					// one.
					if ((categoryID.toLowerCase()).equals((categories.get(i).CategoryId.toLowerCase())))
						category = categories.get(i);
				}

				// A category with children is pushed as a level exactly as a tap would, and the
				// dialog is dismissed here; any exception along the way also dismisses it.
				if (sCategories != null && sCategories.size() > 0)
				{
					Log.d("deepLink", "category with sub");
					subcategories.add(sCategories);
					pickedCategory.add(category);
					adapter.updateList(subcategories.get(subcategories.size() - 1));
					subCategoryName = category.Title;
					subcategoriesPickedNames.add(subCategoryName.trim());
					search_catalog.setHint(getString(R.string.search_in) + subCategoryName.trim());
					catalog_list.setSelection(0);
					((IkeaMainActivity) mContext).getIkeaActionBar().setTitle(subCategoryName.trim());

					((IkeaMainActivity) mContext).dismissProgressDialog();
				}
				else
				{
					// A leaf is opened in the browse screen after 1000 ms instead of being added
					// as a level. The browse screen dismisses the progress dialog; this path
					// dismisses it only when no category has the id.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							Log.d("deepLink", "category without sub");
							Category category = null;
							for (int i = 0; i < categories.size(); i++)
							{
								if ((categoryID.toLowerCase()).equals((categories.get(i).CategoryId.toLowerCase())))
									category = categories.get(i);
							}

							if (category != null)
							{
								Log.d("deepLink", "category ->" + category.CategoryId);
								((IkeaMainActivity) mContext).openBrowseScreen("", category.CategoryId, category.Title);
							}
							else
								((IkeaMainActivity) mContext).dismissProgressDialog();

						}
					}, 1000);
				}
			}
			else
			{
				Log.d("deepLink", "dismiss dialog");
				((IkeaMainActivity) mContext).dismissProgressDialog();
			}
		}
		catch (Exception e)
		{
			((IkeaMainActivity) mContext).dismissProgressDialog();
		}
	}

	@Override
	public void onNetDataDone(Object obj, int operationKey)
	{
		// Only the categories result is handled, and it rebuilds the whole stack.
		if (operationKey == Defines.OP_GET_CATEGORIES)
		{
			categories = (Categories) obj;
			setCategories();
		}
	}

	private void setCategories()
	{
		// Rebuilding discards every pushed level and name, so the list restarts at the top level.
		subcategories = new ArrayList<Categories>();
		subcategories.clear();
		subcategoriesPickedNames = new ArrayList<String>();
		if (categories != null)
		{
			Categories topLevelCategories = new Categories();
			for (int i = 0; i < categories.size(); i++)
			{
				Category cat = categories.get(i);

				if (cat.ParentCategory.equals("0"))
				{
					if (cat.CategoryImage != null)
						cat.CategoryImage = cat.CategoryImage.replace("resolution", UiUtils.getDeviceRes(mContext));

					topLevelCategories.add(cat);
				}
			}

			// After sorting, the first recommended category moves to the front; sorted [A, B(rec),
			// C(rec)] becomes [B, A, C].
			Collections.sort(topLevelCategories, new SubCategoryComparator());

			// move the first recommended category to the top
			for (int i = 0; i < topLevelCategories.size(); i++)
			{
				Category cat = topLevelCategories.get(i);
				if (cat.IsRecomended)
				{
					topLevelCategories.remove(i);
					topLevelCategories.add(0, cat);
					break;
				}
			}

			subcategories.add(topLevelCategories);

			// The adapter is bound to level 0, the top-level list.
			adapter = new CatalogAdapter(subcategories.get(0), mContext, this);
			catalog_list.setAdapter(adapter);

		}

		// categoryID set by updateScreen wins over the CATEGORY_ID argument. A missing or empty id
		// makes openCategory only dismiss the progress dialog. Either is opened once, so a later
		// rebuild stays on the top level.
		if (TextUtils.isEmpty(categoryID))
		{
			try
			{
				categoryID = getArguments().getString("CATEGORY_ID");
				getArguments().remove("CATEGORY_ID");
			}
			catch (Exception e)
			{
				categoryID = "";
			}
		}

		Log.d("deepLink", "category is " + categoryID);
		openCategory(categoryID);
		categoryID = "";
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onNetError(int errType, Object resObj, int operationKey)
	{
		Log.d("deepLink", "dismiss dialog from error");
		
		// The no-internet path dismisses the dialog through showConnectionError; other errors
		// dismiss it directly.
		if (errType == Defines.NO_INTERNET)
			showConnectionError();
		else
			((IkeaMainActivity) mContext).dismissProgressDialog();

	}

	@Override
	public void showConnectionError()
	{
		super.showConnectionError();

		// The activity is null once the fragment is detached, and then no dismissal is attempted.
		if (getActivity() != null)
		{
			try	{
				((IkeaMainActivity) getActivity()).dismissProgressDialog();
			}
			catch (Exception e)
			{
			}
		}
	}

	@Override
	public void checkNoResult()
	{

	}

	@Override
	public void closeDialogs()
	{

	}

	@Override
	protected void setFonts(View view)
	{

	}

	@Override
	public int getScreenNameRes()
	{
		return 0;
	}

	@Override
	public void closeBubble()
	{
		UiUtils.closeErrorBubble();
	}

	@Override
	protected void setSharing()
	{
		
	}

	@Override
	protected void setActionBarRightButton()
	{
		
	}

	@Override
	protected void setActionBarTitle()
	{
		// The title is set only when a level below the top is showing.
		if (!subCategoryName.equals(""))
			((IkeaMainActivity) getActivity()).getIkeaActionBar().setTitle(subCategoryName.trim());
	}
}
