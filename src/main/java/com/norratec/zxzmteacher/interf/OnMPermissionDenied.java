/*
 * Method annotation kept at runtime, so reflection can read the int request code of the
 * permission-denied handler.
 */
package com.norratec.zxzmteacher.interf;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnMPermissionDenied {
    /**
     * @return 请求码
     */
    int value();
}
