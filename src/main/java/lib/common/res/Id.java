/*
 * Each field equals the app's R.id value of the same name, which lets common library code reach
 * the app's views without naming the app package.
 */
package lib.common.res;

import com.jalnerix.saleapp.R;

/**
 * The common library's view ids, resolved in the app's resources.
 */
public final class Id {
    public static final int dialog_title = R.id.dialog_title;
    public static final int dialog_bt_negative = R.id.dialog_bt_negative;
    public static final int dialog_bt_positive = R.id.dialog_bt_positive;
    public static final int dialog_divider_title = R.id.dialog_divider_title;
    public static final int dialog_divider_bar = R.id.dialog_divider_bar;
    public static final int dialog_divider_btn = R.id.dialog_divider_btn;
    public static final int dialog_container = R.id.dialog_container;
    public static final int tab_indicator_icon = R.id.tab_indicator_icon;
    public static final int tab_indicator_hint = R.id.tab_indicator_hint;
    public static final int tab_indicator_unread = R.id.tab_indicator_unread;
    public static final int tab_cardview = R.id.tab_cardview;
    public static final int message = R.id.message;

    /**
     * Private, so the class serves only as a holder of these constants.
     */
    private Id() {
    }
}
