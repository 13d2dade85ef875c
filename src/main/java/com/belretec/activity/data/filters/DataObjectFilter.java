/*
 * Defines a single predicate that decides whether a data object of type T is accepted.
 */
package com.belretec.activity.data.filters;

public interface DataObjectFilter<T>
{
    boolean accept(T ado);
}
