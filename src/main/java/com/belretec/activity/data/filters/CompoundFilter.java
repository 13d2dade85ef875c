/*
 * Combines several filters into one. createAnd builds a filter that accepts an object only when
 * all of them accept it, and createOr builds one that accepts when any of them does. Evaluation
 * stops at the first result that decides the outcome.
 */
package com.belretec.activity.data.filters;

public class CompoundFilter<T> implements DataObjectFilter<T>
{
    private static final int OP_OR = 1;
    private static final int OP_AND = 2;
    /**
     * Stored as passed, without copying, so an array handed explicitly to a varargs factory stays
     * shared with the caller.
     */
    private final DataObjectFilter<T>[] _filters;
    private final int _op;

    @SafeVarargs
    public static <T> CompoundFilter<T> createAnd(DataObjectFilter<T>... filters) {
        return new CompoundFilter<T>(filters, OP_AND);
    }

    @SafeVarargs
    public static <T>  CompoundFilter<T>  createOr(DataObjectFilter<T>... filters) {
        return new CompoundFilter<T>(filters, OP_OR);
    }

    private CompoundFilter(DataObjectFilter<T>[] filters, int op) {
        _filters = filters;
        _op = op;
    }

    @Override
    public boolean accept(T ado)
    {
        boolean accept = false;
        switch (_op)
        {
            // With no filters, AND returns true and OR returns false, because the loops never run.
            case OP_AND:
                accept = true;
                for (DataObjectFilter<T> f : _filters) {
                    if (!f.accept(ado)) {
                        accept = false;
                        break;
                    }
                }
                break;
            case OP_OR:
                accept = false;
                for (DataObjectFilter<T> f : _filters) {
                    if (f.accept(ado)) {
                        accept = true;
                        break;
                    }
                }
                break;
        }

        return accept;
    }
}
