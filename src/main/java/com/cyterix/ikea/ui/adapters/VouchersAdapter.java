/*
 * Builds ListView rows for vouchers through a BaseAdapter, reusing row views via a Holder kept in
 * each view's tag. Each row takes one of two looks by voucher type: a regular voucher shows its
 * current value, original value and issue date at full opacity, while any other type shows its
 * initial value dimmed, with the pending panel and a clock icon. Fonts are set only when a row
 * view is first inflated, not on each reuse.
 */
package com.cyterix.ikea.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.VoucherList;
import com.cyterix.ikea.entities.VouchersList;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.StringLocalizeUtil;

public class VouchersAdapter extends BaseAdapter{

    private Context mContext;
    
    /**
     * May be null; getCount then returns 0 and the list shows no rows.
     */
    private VouchersList vouchersList;

    private LayoutInflater inflater;


    public VouchersAdapter(Context ctx, VouchersList value){
    	
    	this.vouchersList = value;

        this.mContext = ctx;
        
        // The inflater is looked up once here and used for every new row in getView.
        this.inflater =  (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	@Override
	public int getCount() {

		return vouchersList != null ? vouchersList.size() : 0;
	}
	
	@Override
	public VoucherList getItem(int pos){
		
		return vouchersList.get(pos);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int pos, View view, ViewGroup container) {
		Holder holder;
		final VoucherList item = getItem(pos);
		// A null view means no recycled row is available, so lookups and font setup run only on
		// this path.
		if (view == null) {

			holder = new Holder();
			
			view = inflater.inflate(R.layout.voucher_list_item, container, false);
			
			holder.amount = (TextView) view.findViewById(R.id.amount);
		    holder.issue_date = (TextView) view.findViewById(R.id.issue_date);
		    holder.orginal_value = (TextView) view.findViewById(R.id.orginal_value);
		    holder.card_info = (LinearLayout) view.findViewById(R.id.card_info);
		    holder.card_pending_info = (LinearLayout) view.findViewById(R.id.card_pending_info);
		    holder.pending_issuance_text = (TextView) view.findViewById(R.id.pending_issuance_text);
		    holder.voucher_img = (ImageView) view.findViewById(R.id.voucher_img);
		    holder.clock = (ImageView) view.findViewById(R.id.clock);
		    
		    holder.amount.setTypeface  (((IkeaMainActivity)mContext).getFont(Defines.VERDANA_BOLD));
		    holder.issue_date.setTypeface(((IkeaMainActivity)mContext).getFont(Defines.VERDANA_BOLD));
		    holder.orginal_value.setTypeface(((IkeaMainActivity)mContext).getFont(Defines.VERDANA_BOLD));
		    holder.pending_issuance_text.setTypeface(((IkeaMainActivity)mContext).getFont(Defines.VERDANA));
		    
		    // The labels stay out of the holder because only their font is set, once, at
		    // inflation.
		    TextView isse_date_label = (TextView) view.findViewById(R.id.isse_date_label);
		    TextView original_value_label = (TextView) view.findViewById(R.id.original_value_label);
		    
		    isse_date_label.setTypeface(((IkeaMainActivity)mContext).getFont(Defines.VERDANA));
		    original_value_label.setTypeface(((IkeaMainActivity)mContext).getFont(Defines.VERDANA));
		    
		    
		    
			// Keeping the holder in the tag lets a reused view skip the findViewById calls.
			view.setTag(holder);
		}
		else holder = (Holder) view.getTag();
		

        // Both branches set card visibility, amount colour, image alpha and clock visibility, so
        // these do not carry over between recycled rows of different types.
        if (item.Type == Defines.VoucherType.REGULAR.getId()) {
        	
        	holder.card_info.setVisibility(View.VISIBLE);
        	holder.card_pending_info.setVisibility(View.GONE);
        	holder.amount.setText(StringLocalizeUtil.getStringLocalized(item.CurrentValue));
        	// Opaque white, as the layout sets it.
        	holder.amount.setTextColor(Color.WHITE);
 		    holder.orginal_value.setText(StringLocalizeUtil.getStringLocalized(item.InitialValue));
 		    holder.issue_date.setText(item.IssueDateString);
 		    holder.voucher_img.setAlpha(255);
 		    holder.clock.setVisibility(View.GONE);
        	
        } else {
        	// Every type other than REGULAR takes this branch, so new types are drawn like pending
        	// vouchers.
        	holder.card_info.setVisibility(View.GONE);
        	holder.card_pending_info.setVisibility(View.VISIBLE);
        	holder.amount.setText(StringLocalizeUtil.getStringLocalized(item.InitialValue));
        	// In ARGB, 0x80 is an alpha of 128 out of 255, so the amount is about half-transparent
        	// white.
        	holder.amount.setTextColor(0x80FFFFFF);
        	// On the 0 to 255 scale, 50 leaves the image about 20% opaque; the regular branch puts
        	// it back to 255.
        	holder.voucher_img.setAlpha(50);
        	holder.clock.setVisibility(View.VISIBLE);
        }
        

		return view;
	}

	/**
	 * Caches the row's child views so getView finds them without searching the layout again.
	 */
	private class Holder {
		
		public TextView amount;
		public TextView issue_date;
		public TextView orginal_value;
		public LinearLayout card_info;
		public LinearLayout card_pending_info;
		public TextView pending_issuance_text;
		public ImageView voucher_img;
		public ImageView clock;
	}

	
}
