/*
 * Stand-in for GrowingIO's analytics SDK (not served by any registry): the marker
 * that its bytecode instrumentation puts on the methods it reports. It marks only.
 */
package com.growingio.android.sdk.instrumentation;

public @interface Instrumented {
}
