/*
 * Runtime annotation that marks a class as a protocol message; code identifies it in headers, and
 * encrypt chooses native body encryption in encode.
 */
package com.teltador.lib.protocol.message;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The Interface ProtocolMessage.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface ProtocolMessage {
    int code() default 0;

    boolean encrypt() default true;
}
