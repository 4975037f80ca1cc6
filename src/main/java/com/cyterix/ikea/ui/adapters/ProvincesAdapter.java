/*
 * Shows provinces in a RecyclerView, one title per row, and highlights at most one selected row
 * with its own background colour. A tap reads the row position from the view's tag, rebinds the
 * old and the new selected rows so their colours swap, and passes the province id to the listener.
 * Replacing the list through updateData clears the selection and redraws every row.
 */
package com.cyterix.ikea.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.ProvinceLC;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.utils.Defines;

import java.util.ArrayList;

public class ProvincesAdapter extends RecyclerView.Adapter<ProvincesAdapter.ProvinceViewHolder>{

    private static final String TAG = ProvincesAdapter.class.getSimpleName();

    private Context mContext;
    private ArrayList<ProvinceLC> mProvincesList;

    /**
     * Adapter position of the highlighted row; -1 means none, which holds at start and after
     * updateData.
     */
    private int mSelectedProvincePosition = -1;

    private SelectProvinceListener mSelectProvinceListener;

    public ProvincesAdapter(Context context, ArrayList<ProvinceLC> provinceList, SelectProvinceListener selectProvinceListener){
        mContext = context;
        this.mProvincesList = provinceList;
        this.mSelectProvinceListener = selectProvinceListener;
    }

    @Override
    public ProvinceViewHolder onCreateViewHolder(ViewGroup parent,
                                                int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_province, parent, false);
        return new ProvinceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ProvinceViewHolder holder, int position) {
        String title = mProvincesList.get(position).Title;
        holder.provinceNameTxtView.setText(title);

        // The click handler reads this tag to learn the row's position, so it is set on every bind
        // because a holder is reused for other positions.
        holder.itemView.setTag(position);

        // Both branches set a colour, so a recycled view never keeps the highlight of the row it
        // showed before.
        if (mSelectedProvincePosition != position) {
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.not_selected_province));
        } else {
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.selected_province));
        }
    }

    @Override
    public int getItemCount() {
        return mProvincesList.size();
    }

    public class ProvinceViewHolder extends RecyclerView.ViewHolder {
        TextView provinceNameTxtView;

        public ProvinceViewHolder(View itemView) {
            super(itemView);
            provinceNameTxtView = (TextView) itemView.findViewById(R.id.province_name);
            // The cast needs the constructor's context to be an IkeaMainActivity; any other
            // Context throws ClassCastException when a row is created.
            provinceNameTxtView.setTypeface(((IkeaMainActivity)mContext).getFont(Defines.PROXIMA_REGULAR));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = (Integer) v.getTag();
                    // Rebinding the old row repaints it with the not-selected colour; with -1
                    // there is no row to rebind.
                    if (mSelectedProvincePosition != -1) {
                        notifyItemChanged(mSelectedProvincePosition);
                    }
                    ProvincesAdapter.this.notifyItemChanged(position);
                    // notifyItemChanged only schedules the rebind, so both rows are bound after
                    // this assignment and see the new selected position.
                    mSelectedProvincePosition = position;

                    if (mSelectProvinceListener != null) {
                        mSelectProvinceListener.onSelectedProvince(mProvincesList.get(position).ProvinceId);
                    }
                }
            });
        }
    }

    public void updateData(ArrayList<ProvinceLC> provinceLCs) {
        mProvincesList = provinceLCs;
        // An old position may be missing from the new list or point at another province, so the
        // selection is cleared.
        mSelectedProvincePosition = -1;
        notifyDataSetChanged();
    }

    public interface SelectProvinceListener {
        public void onSelectedProvince(int provinceId);
    }

}
