// Stand-in for the uni-app native-plugin SDK (io.dcloud.feature.uniapp): marks a module method the page may call;
// uiThread tells the host to call it on the main thread.
package io.dcloud.feature.uniapp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UniJSMethod {
    /**
     * Unlike uni-app's annotation, where uiThread defaults to true, this one has no default.
     */
    boolean uiThread();
}
