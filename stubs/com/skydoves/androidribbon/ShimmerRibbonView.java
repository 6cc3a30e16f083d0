// Stand-in for com.skydoves.androidribbon.ShimmerRibbonView (not the real library): a plain text
// view showing its word, without ribbon shape or shimmer.
package com.skydoves.androidribbon;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatTextView;

public class ShimmerRibbonView extends AppCompatTextView {
    public ShimmerRibbonView(Context context) {
        super(context);
    }

    public ShimmerRibbonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
