package com.cyterix.ikea.views.imagezoom.utils;

/**
 * Interface for disposable sources.
 */
public interface IDisposable
{
    /**
     * Releases whatever the implementing source holds.
     */
    void dispose();
}
