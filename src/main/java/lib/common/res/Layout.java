package lib.common.res;

import com.jalnerix.saleapp.R;

/**
 * The common library's layouts, resolved in the app's resources.
 */
public final class Layout {
    public static final int dialog_common = R.layout.dialog_common;
    public static final int tab_indicator = R.layout.tab_indicator;

    private Layout() {
    }
}
