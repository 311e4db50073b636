/*
 * Callback that a Timer invokes, passing itself, each time it expires.
 */
package com.tortemex.shopping.util;

public interface ITimer {
    public void doTimeout(Timer tmr);
}
