/*
 * Chooses Glide's transition for each loaded drawable: images from the memory cache appear at
 * once, and all others get a DrawableCrossFadeTransition of duration milliseconds. The Builder
 * collects the duration and the cross-fade switch, and build() passes them to a new factory. The
 * transition is created lazily and then reused for every later request that goes through the same
 * factory.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.DrawableCrossFadeTransition;
import com.bumptech.glide.request.transition.NoTransition;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.transition.TransitionFactory;

public class DrawableCrossFadeFactory implements TransitionFactory<Drawable> {

  /**
   * Length in milliseconds, handed unchanged to the transition.
   */
  public final int duration;
  public final boolean isCrossFadeEnabled;
  public DrawableCrossFadeTransition resourceTransition;

  public DrawableCrossFadeFactory(int duration, boolean isCrossFadeEnabled) {
    this.duration = duration;
    this.isCrossFadeEnabled = isCrossFadeEnabled;
  }

  public static class Builder {
    /**
     * Used by the no-argument constructor; cross-fading stays off until setCrossFadeEnabled(true).
     */
    public static final int DEFAULT_DURATION_MS = 300;

    public final int duration;
    public boolean isCrossFadeEnabled;

    public Builder() {
      this(DEFAULT_DURATION_MS);
    }

    /**
     * Any int is stored as given; the value is not checked here.
     */
    public Builder(int duration) {
      this.duration = duration;
    }

    /**
     * Each factory built gets its own transition, created on first use.
     */
    public DrawableCrossFadeFactory build() {
      return new DrawableCrossFadeFactory(duration, isCrossFadeEnabled);
    }

    /**
     * Returns the builder itself, so calls can be chained before build().
     */
    public Builder setCrossFadeEnabled(boolean isCrossFadeEnabled) {
      this.isCrossFadeEnabled = isCrossFadeEnabled;
      return this;
    }
  }

  /**
   * Lazily creates the transition used for every data source other than the memory cache.
   */
  public final Transition<Drawable> getResourceTransition() {
    if (resourceTransition == null) {
      // Built once from the constructor's values; later calls return this same instance.
      this.resourceTransition = new DrawableCrossFadeTransition(duration, isCrossFadeEnabled);
    }
    return resourceTransition;
  }

  @Override
  public Transition<Drawable> build(DataSource dataSource, boolean isFirstResource) {
    // MEMORY_CACHE maps to the shared no-op transition; isFirstResource is ignored.
    return dataSource == DataSource.MEMORY_CACHE ?
        NoTransition.<Drawable>get() : getResourceTransition();
  }
}
