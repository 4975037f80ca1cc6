/*
 * Callback contract a caller implements to run its own empty-result check.
 */
package com.cyterix.ikea.interfaces;

public interface NoResultInterface {
    public void checkNoResult();
}
