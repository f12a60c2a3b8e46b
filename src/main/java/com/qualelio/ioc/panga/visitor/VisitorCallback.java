/*
 * Receives the result a visitor collected once ASM ends the visited element.
 */
package com.qualelio.ioc.panga.visitor;

public interface VisitorCallback<T> {
    /**
     * 访问者结束
     */
    void visitorEnd(T result);
}
