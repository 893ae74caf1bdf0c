package unnamed;

import org.intellij.lang.annotations.Pattern;

/**
 * Identifies a string holding a JavaIdentifier
 */
@Pattern("\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*")
public @interface JavaIdentifier
{
}
