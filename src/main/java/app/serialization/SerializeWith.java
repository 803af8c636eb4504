/*
 * Annotation kept at runtime that names a serializer class, defaulting to Serializer.class when
 * left unset.
 */
package app.serialization;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SerializeWith
{

	public abstract Class with() default Serializer.class;
}
