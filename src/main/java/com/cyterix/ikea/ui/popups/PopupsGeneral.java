/*
 * Static helpers that open small pickers anchored to a text field: a country menu, an event-type
 * menu and a date dialog limited to the last six months onward. Each one reports the user's choice
 * through a listener callback and keeps no state between calls.
 */
package com.cyterix.ikea.ui.popups;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class PopupsGeneral {

    /**
     * The arrow on the field switches to the collapse icon while the menu is open, and back to the
     * open icon on a pick or a dismiss. The listener must not be null.
     */
    public static void openCountryPopup(final TextView country_edit_text, final Context context, final OpenCountryPopupListener listener) {
        country_edit_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_collapsearrow, 0);

        PopupMenu popup = new PopupMenu(context, country_edit_text);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                listener.onItemCheck(item);
                country_edit_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_openarrow, 0);
                return true;
            }
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                country_edit_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_openarrow, 0);
            }
        });

        ArrayList<String> countries = new ArrayList<String>() {
            {
                add(context.getString(R.string.usa));
                add(context.getString(R.string.canada));
                add(context.getString(R.string.mexico));
            }
        };

        // Each item's id and order are its list position, so 0 is the USA, 1 is Canada and 2 is
        // Mexico. The listener can therefore tell them apart by item.getItemId().
        for (int i = 0; i < countries.size(); i++) {
            popup.getMenu().add(Menu.FIRST, i, i, countries.get(i));
        }
        popup.show();
    }

    /**
     * Item ids are EventType ids, so the listener can match item.getItemId() against them. All
     * items share order 0, so they appear in the order they are added.
     */
    public static void chooseEventPopup(final TextView edit_text, final Context context, final OpenCountryPopupListener listener) {

        PopupMenu popup = new PopupMenu(context, edit_text);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                listener.onItemCheck(item);
                return true;
            }
        });

        popup.getMenu().add(Menu.FIRST, Defines.EventType.WEDDING.getId(), 0, R.string.wedding2);
        popup.getMenu().add(Menu.FIRST, Defines.EventType.NEW_BABY.getId(), 0, R.string.new_baby2);
        popup.getMenu().add(Menu.FIRST, Defines.EventType.HOUSE_WARMING.getId(), 0, R.string.house_warming2);
        popup.getMenu().add(Menu.FIRST, Defines.EventType.EVENT.getId(), 0, R.string.other_celebration2);

        popup.show();
    }

    /**
     * The dialog opens on today's date. The earliest selectable day is six calendar months back:
     * opened on day 15 of a month, the earliest day is day 15 six months earlier.
     */
    public static void openDatePickerDialog(final Context context, final openDatePickerDialogListener listener) {
        Calendar startCalendarWithThis = Calendar.getInstance();
        int mYear = startCalendarWithThis.get(Calendar.YEAR);
        int mMonth = startCalendarWithThis.get(Calendar.MONTH);
        int mDay = startCalendarWithThis.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(context, R.style.date_picker_dialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar selectedDate = Calendar.getInstance();
                // The month is 0-based, as Calendar expects, and is passed through unchanged. The
                // time of day is kept from now before TimeUtils formats the date for the listener.
                selectedDate.set(year, monthOfYear, dayOfMonth);

                listener.onDatePick(TimeUtils.getDateToDisplay(selectedDate.getTimeInMillis()));
            }
        }, mYear, mMonth, mDay);

        Calendar minDate = Calendar.getInstance();
        minDate.add(Calendar.MONTH, -6);
        dpd.getDatePicker().setMinDate(minDate.getTimeInMillis());
        dpd.show();
    }

    public interface OpenCountryPopupListener {
        void onItemCheck(MenuItem item);
    }

    public interface openDatePickerDialogListener {
        void onDatePick(String date);
    }
}
