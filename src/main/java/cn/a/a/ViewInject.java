/*
 * Marks a field that BaseActivity or BaseFragment fill with a view, by id, through reflection at
 * runtime.
 */
package cn.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
  int value() default 0;
}
