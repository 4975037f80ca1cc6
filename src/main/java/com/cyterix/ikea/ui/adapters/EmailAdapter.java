/*
 * Supplies email suggestions for an AutoCompleteTextView from a UserAccounts list. The constructor
 * keeps a clone of the accounts as the source that every filter pass reads, while userAccounts is
 * the shown list, replaced by the matches of each non-blank query in publishResults. Matching is a
 * case-insensitive prefix test, and matches are stored lowercased.
 */
package com.cyterix.ikea.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.Filterable;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.UserAccounts;

public class EmailAdapter extends BaseAdapter implements Filterable {

	private Context mContext;
	private UserAccounts userAccounts;
	private UserAccounts userAccountsClone;
	private AutoCompleteTextView field;

	public EmailAdapter(Context ctx, AutoCompleteTextView field, UserAccounts userAccounts) {
		this.mContext = ctx;
		this.field = field;
		this.userAccounts = userAccounts;
		// The clone is the filter source; without it the shown list would shrink to the last
		// query's matches, and later queries would search only those.
		if (this.userAccounts != null) {
			userAccountsClone = (UserAccounts) this.userAccounts.clone();
		}
	}

	public int getCount() {
		return userAccounts.size();
	}

	public String getItem(int position) {
		return userAccounts.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		String item = null;
		try {
			item = getItem(position);
		} catch (Exception e) {
			return null;
		}

		ItemHolder holder;

		if (convertView == null) {
			holder = new ItemHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.auto_complete_contact_item, parent, false);

			holder.email = (CheckedTextView) convertView
					.findViewById(R.id.email);

			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		holder.email.setText(item);
		return convertView;
	}

	@Override
	public Filter getFilter() {
		Filter nameFilter = new Filter() {
			@Override
			public String convertResultToString(Object resultValue) {
				return (String) resultValue;
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				String query;
				// A null, empty or all-blank query leaves values null, so publishResults keeps the
				// previous matches instead of restoring the full list: typing "an" and then
				// clearing the field still shows the "an" matches.
				if (constraint == null) {
					query = "";
				} else {
					query = constraint.toString().toLowerCase();
				}
				FilterResults filterResults = new FilterResults();
				if (!TextUtils.isEmpty(query.trim())) {
					// The matches go to a new list on the filtering thread; the list shown by the
					// adapter is replaced only in publishResults, on the UI thread.
					UserAccounts matches = new UserAccounts();
					for (String email : userAccountsClone) {

						// Duplicates are compared after lowercasing, so two accounts that differ
						// only in case give one suggestion; with a null field no check is made and
						// both are added.
						boolean alreadyListed = false;
						String name = email.toLowerCase();
						// Prefix test on the lowercased address: the query "an" keeps an address
						// that starts with "Anna" but not one that starts with "Joanna".
						if (name.startsWith(query)) {
							if (field != null) {// skip addresses already in the list
								for (int i = 0; i < matches.size(); i++) {
									String value = matches.get(i);
									if (value.equals(name)) {
										alreadyListed = true;
										break;
									}
								}
							}
							if (!alreadyListed) {
								matches.add(name);
							}
						}
					}

					filterResults.values = matches;
					filterResults.count = matches.size();
				}
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Only a non-null result replaces the shown list, which ties this to the
				// blank-query case above.
				if (results.values != null) {
					userAccounts = (UserAccounts) results.values;
					notifyDataSetChanged();
				}
			}
		};
		return nameFilter;
	}

	private class ItemHolder {
		private CheckedTextView email;
	}
}
