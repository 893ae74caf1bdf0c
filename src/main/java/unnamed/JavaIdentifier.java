package unnamed;

/**
 * Identifies a string holding a JavaIdentifier
 */
@RegexPattern("\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*")
public @interface JavaIdentifier
{
}
