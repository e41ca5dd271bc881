/*
 * Tags a type use with a lower and an upper long bound; both are required, since neither has a
 * default, and they stay in class files only.
 */
package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE_USE})
public @interface RangeMarker {
    long from();
    long to();
}
