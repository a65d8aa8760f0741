/*
 * The constructor makes a full-width popup whose content view is an empty vertical LinearLayout
 * with the title-bar color as background. init then adds one fixed-height text row per account,
 * showing its login name. Tapping a row closes the popup and passes that login name to the
 * listener. Call init once before showing, since each call adds every row again. Set the listener
 * before any row can be tapped, because the click handler calls it without a null check.
 */
package com.elnoren.email.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.bean.User;

import java.util.List;

/**
 * Drops down from the home title with one row per stored mail account.
 */
public class AccountSwitchPopup extends PopupWindow {

    public interface IAccountItemClickListener {
        void onItemClick(String account);
    }

    private final Context context;
    private final List<User> accounts;
    private IAccountItemClickListener listener;

    public AccountSwitchPopup(Context context, List<User> accounts) {
        // The last argument makes the popup focusable, so it takes input focus from the window
        // below while shown.
        super(new LinearLayout(context), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        this.accounts = accounts;
        // A background drawable is set so the popup has its own color behind the rows.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.boxTitleBar)));
    }

    public void init() {
        LinearLayout list = (LinearLayout) getContentView();
        list.setOrientation(LinearLayout.VERTICAL);
        for (User user : accounts) {
            // Copied into a final local so each row's click handler reports its own account.
            final String account = user.getLoginName();
            // The four-argument TextView constructor applies EmailBoxMenuItem as the default style
            // resource.
            TextView row = new TextView(context, null, 0, R.style.EmailBoxMenuItem);
            row.setText(account);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, so the popup is already closed when the listener reacts.
                    dismiss();
                    listener.onItemClick(account);
                }
            });
            // Row height is 44 dp converted with the screen density and truncated; at density 2
            // each row is 88 px.
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (44 * context.getResources().getDisplayMetrics().density)));
        }
    }

    public void setOnAccountClickListener(IAccountItemClickListener listener) {
        this.listener = listener;
    }
}
