/*
 * Records on a method or constructor whether it is pure and what it mutates, as class-file
 * metadata that reflection cannot read at runtime.
 */
package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NonNls;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface EffectSpec {
    boolean pure() default false;
    @NonNls String mutates() default "";
    @NonNls String value() default "";
}
