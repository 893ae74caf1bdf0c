package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;

/**
 * Static helpers for tinting and wiring the clickability of a text field's icon button.
 */
public class TextInputEndIconHelper {

    /**
     * Method that uses a ColorStateList to tint the given IconView's drawable.
     *
     * @param layout          The layout to get the appropriate state for tinting.
     * @param iconView        The iconView to tint.
     * @param tintList        The ColorStateList to tint the Drawable with.
     * @param iconTintMode    The PorterDuff.Mode to set on the IconView's Drawable.
     */
    public static void applyIconTint(
            @NonNull TextInputLayout layout,
            @NonNull CheckableImageButton iconView,
            ColorStateList tintList,
            PorterDuff.Mode iconTintMode) {
        Drawable icon = iconView.getDrawable();

        if (icon != null) {
            // Wrapping and mutating lets the tint apply to this icon alone, not to other drawables
            // sharing its state.
            icon = DrawableCompat.wrap(icon).mutate();
            // A stateful list is collapsed to the one colour for the current merged state. The
            // icon keeps that colour until this is called again.
            if (tintList != null && tintList.isStateful()) {
                // Stateful ColorStateList, show a color that best represents the stateful properties of the ColorStateList.
                int color = tintList.getColorForState(mergeDrawableStates(layout, iconView), tintList.getDefaultColor());
                DrawableCompat.setTintList(icon, ColorStateList.valueOf(color));
            } else {
                DrawableCompat.setTintList(icon, tintList);
            }
            if (iconTintMode != null) {
                DrawableCompat.setTintMode(icon, iconTintMode);
            }
        }

        // Wrapping may return a new object, so the drawable is set only when it changed. When it
        // is null, both sides are null and nothing is set.
        if (iconView.getDrawable() != icon) {
            iconView.setImageDrawable(icon);
        }
    }


    public static void setIconLongClickListener(
            @NonNull CheckableImageButton iconView, @Nullable View.OnLongClickListener iconLongClickListener) {
        iconView.setOnLongClickListener(iconLongClickListener);
        // Runs after the listener is set. Clickability is derived from the click listener already
        // on the view.
        setupClickability(iconView, iconLongClickListener);
    }

    public static void applyStatefulTint(
            @NonNull TextInputLayout layout,
            @NonNull CheckableImageButton iconView,
            ColorStateList iconTintList) {
        Drawable icon = iconView.getDrawable();
        // Leaves the icon untouched when it has no drawable or the list is null or stateless.
        if (iconView.getDrawable() == null || iconTintList == null || !iconTintList.isStateful()) {
            return;
        }

        // Stateful ColorStateList, show a color that best represents the stateful properties of the ColorStateList.
        int color =
                iconTintList.getColorForState(mergeDrawableStates(layout, iconView), iconTintList.getDefaultColor());
        icon = DrawableCompat.wrap(icon).mutate();
        DrawableCompat.setTintList(icon, ColorStateList.valueOf(color));
        iconView.setImageDrawable(icon);
    }

    /**
     * Set up the state of an icon's clickability and related properties: focusable, clickable,
     * pressable, long-clickable and importance for accessibility.
     */
    public static void setupClickability(
            @NonNull final CheckableImageButton iconView,
            @Nullable final View.OnLongClickListener onLongClickListener) {
        // The view is focusable if either listener is present. It is clickable and pressable only
        // with a click listener, and long-clickable only with a long-click listener. With neither,
        // it is hidden from accessibility.
        final boolean hasClickListener = ViewCompat.hasOnClickListeners(iconView);
        final boolean accessible = onLongClickListener != null;
        final boolean clickable = hasClickListener || accessible;
        iconView.setFocusable(clickable);
        iconView.setClickable(hasClickListener);
        iconView.setPressable(hasClickListener);
        iconView.setLongClickable(accessible);
        ViewCompat.setImportantForAccessibility(
                iconView,
                (!clickable) ? ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO : ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    @NonNull
    public static int[] mergeDrawableStates(@NonNull TextInputLayout layout, @NonNull CheckableImageButton iconView) {
        // The iconView drawable state is a composite of the layout and iconView states.
        // Grab the layout state.
        int[] layoutState = layout.getDrawableState();
        // Grab the iconView state.
        int[] iconViewState = iconView.getDrawableState();

        // Merge the two states to create a new (composite) state.
        int layoutStateLength = layoutState.length;
        int iconViewStateLength = iconViewState.length;
        // Layout states come first, then icon states. For example, lengths 3 and 2 give a 5-entry
        // array.
        int[] compositeState = Arrays.copyOf(layoutState, layoutStateLength + iconViewStateLength);
        System.arraycopy(iconViewState, 0, compositeState, layoutStateLength, iconViewStateLength);

        return compositeState;
    }

    /**
     * Convenience method to set up an icon button's properties.
     */
    public static void setIconClickListeners(
            @NonNull CheckableImageButton iconView,
            @Nullable android.view.View.OnClickListener onClickListener,
            @Nullable android.view.View.OnLongClickListener onLongClickListener) {
        // Must precede setupClickability, which reads this listener back from the view.
        iconView.setOnClickListener(onClickListener);
        setupClickability(iconView, onLongClickListener);
    }
}
