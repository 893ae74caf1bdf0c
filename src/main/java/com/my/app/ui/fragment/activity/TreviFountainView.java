/*
 * A compound view that inflates its own layout into itself and keeps references to the child views
 * for callers to fill. Every constructor calls initView, so the fields are set once construction
 * returns. setReceive shows or hides the receive image.
 */
package com.my.app.ui.fragment.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.app.R;

public class TreviFountainView extends RelativeLayout {
    public Context context;

    public LinearLayout contentLayout;
    public ImageView icon;
    public TextView titleText;
    public TextView subtitleText;
    public ImageView receiveImage;
    public ImageView topImage;

    public TreviFountainView(Context context) {
        super(context);
        initView(context);
    }

    public TreviFountainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TreviFountainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Passing this as the root attaches the inflated children to this RelativeLayout, which is why
     * findViewById on this view finds them; setReceive needs this to have run or receiveImage is
     * null.
     */
    public final void initView(Context context) {
        this.context = context;
        View.inflate(context, R.layout.f_activity_trevi_fountain_view, this);

        topImage = findViewById(R.id.top_image);
        receiveImage = findViewById(R.id.receive_image);
        contentLayout = findViewById(R.id.content_layout);
        icon = findViewById(R.id.icon);
        titleText = findViewById(R.id.title_text);
        subtitleText = findViewById(R.id.subtitle_text);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden receive image also takes up no layout space.
     */
    public void setReceive(boolean isReceive) {
        if (isReceive) {
            receiveImage.setVisibility(VISIBLE);
        }else {
            receiveImage.setVisibility(GONE);
        }
    }
}
