// Stand-in for the app runtime's Weex annotation (the runtime does not run here): marks a module
// method that the page's script may call.
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
    /**
     * Weex's annotation also has an alias element, missing here.
     */
    boolean uiThread() default true;
}
