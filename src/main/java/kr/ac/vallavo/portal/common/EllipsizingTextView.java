/*
 * A TextView preset to truncate its text at the end. Both constructors lead into the two-argument
 * one, so the setting applies however the view is built.
 */
package kr.ac.vallavo.portal.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that ends its last visible line with an ellipsis when the text runs past maxLines.
 */
public class EllipsizingTextView extends TextView {

    public EllipsizingTextView(Context context) {
        // Chains to the attribute constructor with no attributes, so views built in code also get
        // END truncation.
        this(context, null);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
