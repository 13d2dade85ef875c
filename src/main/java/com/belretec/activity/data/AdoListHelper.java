package com.belretec.activity.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belretec.activity.data.filters.DataObjectFilter;
import com.belretec.activity.data.filters.PrincipleDateKey;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.DateRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdoListHelper {

    /**
     *
     * @param type desired type
     * @param list list to search
     * @param <T> any type within the ActivityDataObject tree
     * @return the first instance of a specified type, if available. Otherwise, returns null.
     */
    @SuppressWarnings("unused")
    @Nullable
    public static <T>T getFirstObjectByType(Class<T> type, List<ActivityDataObject> list) {
        // Null entries are skipped, and subclasses of type match too because isAssignableFrom is
        // used. The unchecked cast is backed by that test.
        T result = null;
        for (ActivityDataObject ado : list) {
            if (ado != null && type.isAssignableFrom(ado.getClass())) {
                result = (T)ado;
                break;
            }
        }
        return result;
    }

    /**
     *
     * @param type desired type
     * @param source list to search
     * @param <T> any type within the ActivityDataObject tree
     * @return a list of all the instances of the specified type, if available. Otherwise, returns empty list.
     */
    @NonNull
    public static <T>List<T> getAllObjectsByType(Class<T> type, List<ActivityDataObject> source) {
        List<T> results = new ArrayList<>();
        for (ActivityDataObject ado : source) {
            if (ado != null && type.isAssignableFrom(ado.getClass())) {
                results.add((T)ado);
            }
        }
        return results;
    }

    /**
     *
     * @param adoList list of objects to examine
     * @param <T> PrincipleDateKey implements getPrincipleDate().
     * @return the date range spanned by the principle dates of this list of objects. If there is no
     *              principle date information, returns an empty range.
     */
    @NonNull
    public static <T extends PrincipleDateKey> DateRange findPrincipleDateRange(List<T> adoList) {
        DateRange range;

        // Null entries and entries without a principle date are ignored. If none remain, the
        // result is an empty range rather than null.
        if (adoList == null || adoList.size() == 0) {
            range = DateRange.createEmptyRange();
        } else {
            CanonicalDate firstDate = null;
            CanonicalDate lastDate = null;
            for (T ado : adoList) {
                if (ado != null && ado.getPrincipleDate() != null) {
                    CanonicalDate date = ado.getPrincipleDate();
                    // The first dated entry sets both ends, so later dates only need to move one
                    // end. A single date gives a range from that date to itself.
                    if (firstDate == null) {
                        firstDate = date;
                        lastDate = date;
                    } else if (date.compareTo(firstDate) < 0) {
                        firstDate = date;
                    } else if (date.compareTo(lastDate) > 0) {
                        lastDate = date;
                    }
                }
            }
            if (firstDate == null) {
                range = DateRange.createEmptyRange();
            } else {
                range = DateRange.createRange(firstDate, lastDate);
            }
        }
        return range;
    }

    /**
     *
     * @param objects list of objects to be filtered
     * @param filter the filter used to pick out one match
     * @param <T> a type within the object tree
     * @return the first object in a list that matches the filter. If nothing matches, null is returned. If objects is null, also returns null.
     */
    @Nullable
    public static <T> T findFirstMatch(List<T> objects, @NonNull DataObjectFilter<T> filter) {
        // The filter sees every element, nulls included, and the loop stops at the first one
        // accepted.
        if (objects != null) {
            for (T obj : objects) {
                if (filter.accept(obj)) {
                    return obj;
                }
            }
        }
        return null;
    }

    /**
     *
     * @param objects list of objects to be filtered
     * @param filter the filter used to pick out all matches
     * @param <T> a type within the object tree
     * @return list of all matching objects, which can be empty, or empty if objects is null.
     */
    @NonNull
    static <T> List<T> findAllMatche(List<T> objects, @NonNull DataObjectFilter<T> filter) {
        List<T> results;
        // For null or empty input the result is Collections.emptyList(), which cannot be modified.
        // Otherwise it is a new ArrayList owned by the caller.
        if (objects == null || objects.size() == 0) {
            results = Collections.emptyList();
        } else {
            results = new ArrayList<>();
            for (T obj : objects) {
                if (filter.accept(obj)) {
                    results.add(obj);
                }
            }
        }
        return results;
    }

}
