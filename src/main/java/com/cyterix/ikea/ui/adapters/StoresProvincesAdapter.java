/*
 * Lists stores with name and city in a RecyclerView and highlights at most one row. The selection
 * changes either on a tap, which also reports the store id to the listener, or through setStoreId,
 * which selects by id without calling the listener. Both paths rebind the previously selected row
 * and the new one, so only the new row keeps the highlight. The list starts empty and updateData
 * replaces it as a whole and clears the selection.
 */
package com.cyterix.ikea.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.StoreLC;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.utils.Defines;

import java.util.ArrayList;

public class StoresProvincesAdapter extends RecyclerView.Adapter<StoresProvincesAdapter.StoresProvincesAdapterHolder> {

    /**
     * Starts empty so getItemCount returns 0 before the first updateData call.
     */
    private ArrayList<StoreLC> Stores = new ArrayList<>();

    private Context context;

    /**
     * Adapter position of the highlighted store, or -1 when none is highlighted.
     */
    private int mSelectedStorePosition = -1;

    private String TAG = "StoresProvincesAdapter";

    private SelectStoreListener mSelectStoreListener;

    public StoresProvincesAdapter(Context context, SelectStoreListener selectStoreListener) {
        this.context = context;
        mSelectStoreListener = selectStoreListener;
    }

    @Override
    public StoresProvincesAdapterHolder onCreateViewHolder(ViewGroup parent,
                                                int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.province_store_row_item, parent, false);

        return new StoresProvincesAdapterHolder(view);
    }

    @Override
    public void onBindViewHolder(StoresProvincesAdapterHolder holder, int position) {
        holder.storeName.setText(Stores.get(position).StoreName);
        holder.cityName.setText(Stores.get(position).City);
        // Read back by the click handler in the holder to find which store was tapped.
        holder.itemView.setTag(position);

        // Unselected rows are painted white here, while the province list uses its own
        // not-selected colour.
        if (mSelectedStorePosition != position) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.selected_province));
        }
    }

    @Override
    public int getItemCount() {
        return Stores.size();
    }

    public void updateData(ArrayList<StoreLC> Stores) {
        this.Stores = Stores;
        // Positions from the old list mean nothing in the new one, so no row stays highlighted.
        mSelectedStorePosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Highlights the first store with the given id and rebinds that row and the one highlighted
     * before, so it goes back to white. If no store matches, the selection stays as it was.
     */
    public void setStoreId(int storeId) {
        // Stores is null only if updateData was given null; the call then changes nothing.
        if (Stores != null) {
            for (int i = 0; i < Stores.size(); i++) {
                StoreLC store = Stores.get(i);
                if (store.StoreId == storeId) {
                    if (mSelectedStorePosition != -1) {
                        // Clears the highlight from the row chosen before, by tap or by an earlier
                        // setStoreId call.
                        notifyItemChanged(mSelectedStorePosition);
                    }
                    mSelectedStorePosition = i;
                    notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    public class StoresProvincesAdapterHolder extends RecyclerView.ViewHolder {
        public TextView storeName;
        public TextView cityName;

        public StoresProvincesAdapterHolder(View itemView) {
            super(itemView);
            storeName = (TextView)itemView.findViewById(R.id.store_name);
            cityName = (TextView)itemView.findViewById(R.id.city_name);

            // Both fonts come from the hosting activity, so the context must be an
            // IkeaMainActivity or creating a row throws ClassCastException.
            storeName.setTypeface(((IkeaMainActivity)context).getFont(Defines.PROXIMA_REGULAR));
            cityName.setTypeface(((IkeaMainActivity)context).getFont(Defines.PROXIMA_REGULAR));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the position the row was last bound at, set in
                    // onBindViewHolder.
                    final int position = (Integer) v.getTag();
                    if (mSelectedStorePosition != -1) {
                        notifyItemChanged(mSelectedStorePosition);
                    }
                    StoresProvincesAdapter.this.notifyItemChanged(position);
                    // Assigned after both notify calls, which only schedule rebinds, so both rows
                    // are bound with the new value.
                    mSelectedStorePosition = position;

                    // Only the tap path informs the listener; setStoreId changes the highlight
                    // without a callback.
                    if (mSelectStoreListener != null) {
                        mSelectStoreListener.onSelectedStore(Stores.get(position).StoreId);
                    }

                }
            });
        }
    }

    public interface SelectStoreListener {
        public void onSelectedStore(int storeId);
    }
}
