/*
 * Re-exports the app's TabIndicator attribute array and its indices; each index is a position in
 * that array, used to read the TypedArray obtained with it.
 */
package lib.common.res;

import com.jalnerix.saleapp.R;

/**
 * The common library's TabIndicator attributes, resolved in the app's resources.
 */
public final class Styleable {
    /**
     * The array is shared with R, not copied, so writing into it would change
     * R.styleable.TabIndicator too.
     */
    public static final int[] TabIndicator = R.styleable.TabIndicator;
    public static final int TabIndicator_txt = R.styleable.TabIndicator_txt;
    public static final int TabIndicator_normal = R.styleable.TabIndicator_normal;
    public static final int TabIndicator_checked = R.styleable.TabIndicator_checked;
    public static final int TabIndicator_isCheck = R.styleable.TabIndicator_isCheck;
    public static final int TabIndicator_selectcolor = R.styleable.TabIndicator_selectcolor;
    public static final int TabIndicator_normalcolor = R.styleable.TabIndicator_normalcolor;

    private Styleable() {
    }
}
