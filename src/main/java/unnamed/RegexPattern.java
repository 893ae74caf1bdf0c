package unnamed;

/**
 * Marks an annotation whose values must match the given regular expression.
 */
public @interface RegexPattern {
    String value();
}
