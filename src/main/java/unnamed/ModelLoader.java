package unnamed;

import androidx.annotation.NonNull;

/**
 * Every ModelLoader is also a LoaderFactory producing ValueHolder of the same T; buildLoadData
 * must return non-null.
 */
public interface ModelLoader<T> extends LoaderFactory<ValueHolder<T>> {

  /** Builds a {@link LoadData} for the given options. */
  @NonNull
  LoadData buildLoadData(@NonNull LoadOptions args);
}
