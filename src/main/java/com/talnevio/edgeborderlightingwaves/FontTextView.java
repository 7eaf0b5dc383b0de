/*
 * TextView that loads the MONTSERRAT-MEDIUM_0.OTF asset in every constructor, so views created in
 * code and views inflated from XML both show that font.
 */
package com.talnevio.edgeborderlightingwaves;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class FontTextView extends TextView {
    public FontTextView(Context context) {
        super(context);
        applyFont();
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    /**
     * Loads the asset again on each call and requests BOLD style; setTypeface fakes bold when the
     * font has no bold face.
     */
    public void applyFont() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "MONTSERRAT-MEDIUM_0.OTF"),Typeface.BOLD);
    }
}
