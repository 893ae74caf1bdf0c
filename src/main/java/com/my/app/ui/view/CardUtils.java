/*
 * Maps a card quality from 1 to 4 onto one of three drawable families: ic_card_quality,
 * bg_card_frame and bg_card_quality. Each family has two image setters. One sets the drawable
 * directly from the view's context, and the other hands the resource to ImageLoader.loadResource.
 * setCardBackground also applies the bg_card_quality family, but as a layout background. A quality
 * outside 1 to 4 matches no branch and leaves the target showing whatever it had before.
 */
package com.my.app.ui.view;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.my.app.R;

import unnamed.ImageLoader;

public class CardUtils {
    /**
     * Sets the ic_card_quality drawable directly. setCardTag shows the same images through
     * ImageLoader instead.
     */
    public static void setCardIcon(ImageView imageView, int cardQuality) {
        if (cardQuality == 4)
            imageView.setImageDrawable(imageView.getContext().getDrawable(R.mipmap.ic_card_quality_4));
        else if (cardQuality == 3)
            imageView.setImageDrawable(imageView.getContext().getDrawable(R.mipmap.ic_card_quality_3));
        else if (cardQuality == 2)
            imageView.setImageDrawable(imageView.getContext().getDrawable(R.mipmap.ic_card_quality_2));
        else if (cardQuality == 1)
            imageView.setImageDrawable(imageView.getContext().getDrawable(R.mipmap.ic_card_quality_1));
    }

    /**
     * Direct counterpart of setCardImage: both pick the bg_card_frame drawable for the quality, so
     * quality 3 gives bg_card_frame_3.
     */
    public static void setCardFrame(ImageView imageView, int cardQuality){
        if (cardQuality == 4)
            imageView.setImageDrawable(imageView.getContext().getDrawable(R.mipmap.bg_card_frame_4));
        else if (cardQuality == 3)
            imageView.setImageDrawable(imageView.getContext().getDrawable(R.mipmap.bg_card_frame_3));
        else if (cardQuality == 2)
            imageView.setImageDrawable(imageView.getContext().getDrawable(R.mipmap.bg_card_frame_2));
        else if (cardQuality == 1)
            imageView.setImageDrawable(imageView.getContext().getDrawable(R.mipmap.bg_card_frame_1));
    }

    /**
     * Loader-based version of setCardFrame, with the same quality-to-frame mapping.
     */
    public static void setCardImage(ImageView imageView,int cardQuality){
        if (cardQuality == 4)
            ImageLoader.loadResource(imageView,R.mipmap.bg_card_frame_4);
        else if (cardQuality == 3)
            ImageLoader.loadResource(imageView,R.mipmap.bg_card_frame_3);
        else if (cardQuality == 2)
            ImageLoader.loadResource(imageView,R.mipmap.bg_card_frame_2);
        else if (cardQuality == 1)
            ImageLoader.loadResource(imageView,R.mipmap.bg_card_frame_1);
    }

    /**
     * The only method here that checks for a null view and returns quietly; the others do no such
     * check.
     */
    public static void setCardBadge(ImageView imageView, int cardQuality){
        if (imageView == null)
            return;
        if (cardQuality == 4)
            imageView.setImageDrawable(imageView.getContext().getDrawable(R.mipmap.bg_card_quality_4));
        else if (cardQuality == 3)
            imageView.setImageDrawable(imageView.getContext().getDrawable(R.mipmap.bg_card_quality_3));
        else if (cardQuality == 2)
            imageView.setImageDrawable(imageView.getContext().getDrawable(R.mipmap.bg_card_quality_2));
        else if (cardQuality == 1)
            imageView.setImageDrawable(imageView.getContext().getDrawable(R.mipmap.bg_card_quality_1));
    }

    public static void setCardTag(ImageView imageView, int cardQuality){
        if (cardQuality == 4)
            ImageLoader.loadResource(imageView,R.mipmap.ic_card_quality_4);
        else if (cardQuality == 3)
            ImageLoader.loadResource(imageView,R.mipmap.ic_card_quality_3);
        else if (cardQuality == 2)
            ImageLoader.loadResource(imageView,R.mipmap.ic_card_quality_2);
        else if (cardQuality == 1)
            ImageLoader.loadResource(imageView,R.mipmap.ic_card_quality_1);
    }

    /**
     * Applies the bg_card_quality image as the layout's background rather than as image content,
     * so it is drawn to the layout's bounds.
     */
    public static void setCardBackground(RelativeLayout relativeLayout, int cardQuality){
        if (cardQuality == 4)
            relativeLayout.setBackground(relativeLayout.getContext().getDrawable(R.mipmap.bg_card_quality_4));
        else if (cardQuality == 3)
            relativeLayout.setBackground(relativeLayout.getContext().getDrawable(R.mipmap.bg_card_quality_3));
        else if (cardQuality == 2)
            relativeLayout.setBackground(relativeLayout.getContext().getDrawable(R.mipmap.bg_card_quality_2));
        else if (cardQuality == 1)
            relativeLayout.setBackground(relativeLayout.getContext().getDrawable(R.mipmap.bg_card_quality_1));
    }

    /**
     * Takes a boxed Integer and unboxes it in each comparison, so a null quality throws
     * NullPointerException before any branch is chosen.
     */
    public static void setCardLevelImage(ImageView imageView, Integer cardQuality) {
        if (cardQuality == 4)
            ImageLoader.loadResource(imageView,R.mipmap.bg_card_quality_4);
        else if (cardQuality == 3)
            ImageLoader.loadResource(imageView,R.mipmap.bg_card_quality_3);
        else if (cardQuality == 2)
            ImageLoader.loadResource(imageView,R.mipmap.bg_card_quality_2);
        else if (cardQuality == 1)
            ImageLoader.loadResource(imageView,R.mipmap.bg_card_quality_1);
    }
}
