/*
 * Inflates the skin fragments layout into this RelativeLayout and nothing more. It keeps no child
 * references, reads no attributes and sets no click handling, so all three constructors produce
 * the same view.
 */
package com.my.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.my.app.R;

public class SkinFragmentsView extends RelativeLayout {

    public Context context;
    public SkinFragmentsView(Context context) {
        super(context);
        initView(context);
    }

    public SkinFragmentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SkinFragmentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        this.context = context;
        View.inflate(context, R.layout.view_skin_fragments, this);
    }
}
