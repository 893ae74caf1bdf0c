/*
 * Shows one skin card, from either a GiftDetail or an AppCard, as four stacked images plus a title
 * and a lock, and reports a tap on any of them through one Listener. setGiftDetail and setCard
 * fill the views in the same steps. Their big flag chooses a large picture with loader-based
 * quality images, or a normal picture with directly set ones. The show and hide methods let the
 * host toggle the frame, icon, background and lock between fills.
 */
package com.my.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.app.R;
import com.my.app.bean.GiftDetail;
import com.my.app.dto.AppCard;

import unnamed.ActivityClickListener;
import unnamed.ImageLoader;

public class SkinSynthesisAddView extends RelativeLayout implements View.OnClickListener {

    public ImageView iconView;
    public ImageView pictureView;
    public ImageView frameView;
    public ImageView bgView;
    public TextView titleView;
    public ImageView lockView;
    public RelativeLayout rootLayout;

    public Context context;

    public SkinSynthesisAddView(Context context) {
        super(context);
        initView(context);
    }

    public SkinSynthesisAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SkinSynthesisAddView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.view_skin_synthesis_add, this);
        rootLayout = view.findViewById(R.id.rl_skin_root);
        iconView = view.findViewById(R.id.iv_skin_icon);
        pictureView = view.findViewById(R.id.iv_skin_picture);
        frameView = view.findViewById(R.id.iv_skin_frame);
        bgView = view.findViewById(R.id.iv_skin_bg);
        titleView = view.findViewById(R.id.tv_skin_title);
        lockView = view.findViewById(R.id.iv_skin_lock);

        // One ActivityClickListener instance is shared by all seven views, and onClick below
        // accepts all seven ids.
        ActivityClickListener clickListener = new ActivityClickListener(this);
        rootLayout.setOnClickListener(clickListener);
        iconView.setOnClickListener(clickListener);
        pictureView.setOnClickListener(clickListener);
        frameView.setOnClickListener(clickListener);
        bgView.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
        lockView.setOnClickListener(clickListener);

        // The quality icon starts hidden and appears only once setGiftDetail or setCard calls
        // showIcon.
        iconView.setVisibility(GONE);
    }

    public void setGiftDetail(GiftDetail giftDetail, boolean big){
        // A null name becomes empty text, so the title never keeps text from an earlier card.
        titleView.setText(giftDetail.name == null ? "" : giftDetail.name);
        // Frame, icon and background are made visible on every fill, undoing earlier hide calls.
        // The lock is left as it was, so the host sets it per card.
        showFrame();
        showIcon();
        showBg();
        // In both branches, iconView gets the bg_card_quality image and bgView the ic_card_quality
        // image. For a quality outside 1 to 4, those views keep their previous images.
        if (big){
            ImageLoader.loadBigImage(pictureView,giftDetail.picture);
            CardUtils.setCardLevelImage(iconView,giftDetail.cardQuality);
            CardUtils.setCardImage(frameView,giftDetail.cardQuality);
            CardUtils.setCardTag(bgView,giftDetail.cardQuality);
        } else {
            ImageLoader.loadImage(pictureView,giftDetail.picture);
            CardUtils.setCardBadge(iconView,giftDetail.cardQuality);
            CardUtils.setCardFrame(frameView,giftDetail.cardQuality);
            CardUtils.setCardIcon(bgView,giftDetail.cardQuality);
        }
    }

    /**
     * Same steps as setGiftDetail, fed from an AppCard.
     */
    public void setCard(AppCard appCard, boolean big) {
        titleView.setText(appCard.name == null ? "" : appCard.name);
        showFrame();
        showIcon();
        showBg();
        if (big){
            ImageLoader.loadBigImage(pictureView,appCard.picture);
            CardUtils.setCardLevelImage(iconView,appCard.cardQuality);
            CardUtils.setCardImage(frameView,appCard.cardQuality);
            CardUtils.setCardTag(bgView,appCard.cardQuality);
        } else {
            ImageLoader.loadImage(pictureView,appCard.picture);
            CardUtils.setCardBadge(iconView,appCard.cardQuality);
            CardUtils.setCardFrame(frameView,appCard.cardQuality);
            CardUtils.setCardIcon(bgView,appCard.cardQuality);
        }
    }

    public void showIcon() {
        iconView.setVisibility(VISIBLE);
    }
    public void hideIcon() {
        iconView.setVisibility(GONE);
    }
    public void showBg() {
        bgView.setVisibility(VISIBLE);
    }
    public void hideBg() {
        bgView.setVisibility(GONE);
    }
    public void hideFrame() {
        frameView.setVisibility(GONE);
    }
    public void showFrame() {
        frameView.setVisibility(VISIBLE);
    }
    public void showLock(){
        lockView.setVisibility(VISIBLE);
    }
    public void hideLock(){
        lockView.setVisibility(GONE);
    }

    public Listener listener;
    @Override
    public void onClick(View v) {
        // The root and every child id lead to the same parameterless callback, and a click with no
        // listener set is ignored.
        if (v.getId() == R.id.rl_skin_root
            || v.getId() == R.id.iv_skin_icon
            || v.getId() == R.id.iv_skin_picture
            || v.getId() == R.id.iv_skin_frame
            || v.getId() == R.id.iv_skin_bg
            || v.getId() == R.id.tv_skin_title
            || v.getId() == R.id.iv_skin_lock){

            if (listener != null)
                listener.onClick();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener{
        void onClick();
    }

    /**
     * Changes only the title, setting its color to white and its text to the card name. The images
     * are left as they are.
     */
    public void setTitleWhite(AppCard item) {
        titleView.setTextColor(Color.parseColor("#ffffff"));
        titleView.setText(item.name);
    }

    public void setTitleWhite(GiftDetail giftDetail) {
        titleView.setTextColor(Color.parseColor("#ffffff"));
        titleView.setText(giftDetail.name);
    }

    /**
     * Replaces only the main picture with the default skin image; a later setCard or setGiftDetail
     * loads a new picture into it.
     */
    public void setDefaultPicture() {
        pictureView.setImageDrawable(context.getDrawable(R.mipmap.ic_skin_default));
    }
}
