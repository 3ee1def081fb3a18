package lib.common.res;

import com.jalnerix.saleapp.R;

/**
 * The common library's styles, resolved in the app's resources.
 */
public final class Style {
    public static final int dialog_common = R.style.dialog_common;
    public static final int dialog_message = R.style.dialog_message;

    private Style() {
    }
}
