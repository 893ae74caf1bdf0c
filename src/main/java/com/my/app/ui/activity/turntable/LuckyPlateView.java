/*
 * Draws the wheel and runs its spin. onDraw rotates the canvas by rotateDegrees, paints one sector
 * per text item in alternating colours with its label and optional bitmap, then paints the fixed
 * pointer outside that rotation. startRotate picks the result index first, animates rotateDegrees
 * from the current angle to the angle that brings that index under the pointer, and calls the
 * listener when the animation ends. The rotating flag blocks a second spin until then.
 */
package com.my.app.ui.activity.turntable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Prize wheel. Item i is the sector whose middle is under the pointer at the top when the wheel is
 * at rest; each sector shows its text and, when present, its bitmap. A spin turns the given number
 * of whole turns plus the way to a random sector, then reports that sector's index.
 */
public class LuckyPlateView extends View {

    public interface OnRotatingStopListener {
        void onRotatingStop(int position);
    }

    public static final long TURN_DURATION_MS = 1000;
    /**
     * Sectors take these colours by index parity, so an odd count puts two same-coloured sectors
     * side by side, the last and the first.
     */
    public static final int[] SECTOR_COLORS = {Color.parseColor("#FFE082"), Color.parseColor("#FFB74D")};

    /**
     * Its size sets the number of sectors; setItemTextStrList stores the caller's list as it is.
     */
    public List<String> itemTextStrList = new ArrayList<>();
    public List<Bitmap> itemBitmapList = new ArrayList<>();
    public OnRotatingStopListener onRotatingStopListener;
    /**
     * Clockwise rotation of the plate in degrees; after a spin it holds the animation's end value,
     * which may be well over 360.
     */
    public float rotateDegrees = 0;
    /**
     * True from startRotate until onAnimationEnd.
     */
    public boolean rotating = false;
    public Random random = new Random();

    private final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF plateRect = new RectF();
    private final Rect bitmapRect = new Rect();
    private final Path pointerPath = new Path();

    public LuckyPlateView(Context context) {
        this(context, null);
    }

    public LuckyPlateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.parseColor("#5D4037"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 14sp converted to pixels, so the text follows the user's font scale.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        pointerPaint.setColor(Color.parseColor("#D32F2F"));
    }

    public void setItemTextStrList(List<String> itemTextStrList) {
        this.itemTextStrList = itemTextStrList;
        invalidate();
    }

    /**
     * Entries may be null; such a sector shows only its text.
     */
    public void setItemBitmapList(List<Bitmap> itemBitmapList) {
        this.itemBitmapList = itemBitmapList;
        invalidate();
    }

    public void setOnRotatingStopListener(OnRotatingStopListener onRotatingStopListener) {
        this.onRotatingStopListener = onRotatingStopListener;
    }

    public void startRotating(int turns) {
        startRotate(turns);
    }

    /**
     * Ignored while a spin is running or while the wheel has no items.
     */
    public void startRotate(int turns) {
        // Counted from the text list only: bitmaps past its length are never drawn, and missing
        // bitmaps are allowed.
        final int count = itemTextStrList.size();
        if (rotating || count == 0) {
            return;
        }
        rotating = true;
        // The result is chosen uniformly from 0 to count - 1 before anything moves; the animation
        // only shows it.
        final int position = random.nextInt(count);
        float sweep = 360f / count;
        // The wheel turns clockwise, so item i comes under the pointer at 360 - i * sweep.
        float start = rotateDegrees % 360;
        // With 6 items the sweep is 60; for position 2 and 3 turns, end = 1080 + (360 - 120) % 360
        // = 1320, which is 240 mod 360, so the sector drawn at -90 + 120 = 30 degrees ends at 270,
        // straight up. For position 0, (360 - 0) % 360 = 0 keeps item 0 on top.
        float end = turns * 360 + (360 - position * sweep) % 360;
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        // One second per turn, and 0 or negative turns still get one second.
        animator.setDuration(Math.max(1, turns) * TURN_DURATION_MS);
        // Decelerating eases the wheel into its stop instead of halting it abruptly.
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the angle and redraws; onDraw reads rotateDegrees.
                rotateDegrees = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before the listener runs, so the listener may start another spin at
                // once.
                rotating = false;
                if (onRotatingStopListener != null) {
                    onRotatingStopListener.onRotatingStop(position);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The plate fits the smaller padded side; a 300x400 view with no padding gets radius 150
        // centred at (150, 200).
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float radius = size / 2;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int count = itemTextStrList.size();
        // With no items or no room, only the pointer is drawn.
        if (count > 0 && radius > 0) {
            float sweep = 360f / count;
            plateRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
            canvas.save();
            // A single rotation of the canvas turns every sector, label and bitmap together.
            canvas.rotate(rotateDegrees, cx, cy);
            for (int i = 0; i < count; i++) {
                // Sector i is centred on -90 + i * sweep degrees, which is straight up for item 0.
                float middle = -90 + i * sweep;
                sectorPaint.setColor(SECTOR_COLORS[i % 2]);
                canvas.drawArc(plateRect, middle - sweep / 2, sweep, true, sectorPaint);

                canvas.save();
                // Turning by middle + 90 brings the sector's middle straight up, so the label and
                // bitmap below can sit on the vertical line through cx.
                canvas.rotate(middle + 90, cx, cy);
                // With radius 150, the label's baseline is 117 px above the centre, and the bitmap
                // below it is a 48 px square spanning from 102 to 54 px above the centre.
                canvas.drawText(itemTextStrList.get(i), cx, cy - radius * 0.78f, textPaint);
                // A bitmap list shorter than the text list, or a null entry, leaves that sector
                // with text only.
                Bitmap bitmap = i < itemBitmapList.size() ? itemBitmapList.get(i) : null;
                if (bitmap != null) {
                    int half = (int) (radius * 0.16f);
                    int top = (int) (cy - radius * 0.68f);
                    bitmapRect.set((int) cx - half, top, (int) cx + half, top + half * 2);
                    canvas.drawBitmap(bitmap, null, bitmapRect, null);
                }
                // Undoes the per-sector turn, so the next sector starts again from the plate's
                // rotation.
                canvas.restore();
            }
            canvas.restore();
        }
        // The pointer stays fixed at the top.
        float pointer = radius * 0.12f;
        pointerPath.reset();
        pointerPath.moveTo(cx - pointer / 2, cy - radius);
        pointerPath.lineTo(cx + pointer / 2, cy - radius);
        pointerPath.lineTo(cx, cy - radius + pointer);
        pointerPath.close();
        canvas.drawPath(pointerPath, pointerPaint);
    }
}
