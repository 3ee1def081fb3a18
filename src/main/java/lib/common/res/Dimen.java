package lib.common.res;

import com.jalnerix.saleapp.R;

/**
 * The common library's dimension names, resolved in the app's resources.
 */
public final class Dimen {
    public static final int global_dialog_padding = R.dimen.global_dialog_padding;

    private Dimen() {
    }
}
