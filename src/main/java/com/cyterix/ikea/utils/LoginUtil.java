/*
 * Helpers for the login screen: one collects the device's email-style account names, and one sets
 * the fonts and year-dependent text of the login header.
 */
package com.cyterix.ikea.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.UserAccounts;
import com.cyterix.ikea.ui.activities.BaseIkeaActivity;

import java.util.Calendar;
import java.util.regex.Pattern;

public class LoginUtil {

    /**
     * Keeps only account names that match the email-address pattern. A linear scan of the
     * collected names drops duplicates, so an address registered under two account types appears
     * once. The comparison is case-sensitive.
     */
    public static UserAccounts getAllUsersAccounts(Context context) {

        Pattern emailPattern = Patterns.EMAIL_ADDRESS;


        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccounts();
        UserAccounts uniqueUserAccounts = new UserAccounts();

        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                boolean ifExists = false;
                for (int i = 0; i < uniqueUserAccounts.size(); i++) {
                    if (uniqueUserAccounts.get(i).equals(account.name)) {
                        ifExists = true;
                    }
                }
                if (!ifExists) {
                    uniqueUserAccounts.add(account.name);
                }
            }

        }
        return uniqueUserAccounts;
    }

    /**
     * The context must be a BaseIkeaActivity because of the cast, and the layout must contain both
     * views. The current year is passed as a string argument to the string resource, so the text
     * follows the device clock.
     */
    public static void initLoginTextLayout(Context context,LinearLayout login_text_linear_layout) {
        TextView ikea_gift_registry = (TextView) login_text_linear_layout.findViewById(R.id.ikea_gift_registry);
        TextView inter_ikea_systems = (TextView) login_text_linear_layout.findViewById(R.id.inter_ikea_systems);

        ikea_gift_registry.setText(UiUtils.setTwoFonts(context, ikea_gift_registry.getText().toString(), "\n", 19));
        inter_ikea_systems.setTypeface(((BaseIkeaActivity)context).getFont(Defines.VERDANA));
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        String text = context.getString(R.string.inter_ikea_systems, year + "");
        inter_ikea_systems.setText(text);
    }
}
