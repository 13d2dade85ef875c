package com.belretec.utility.fragments;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

/**
 * Offers a callback to the nearest fragment or activity that implements a given interface.
 */
public class FragmentResponder {

    public interface Responder<T> {
        boolean respond(T target);
    }

    /**
     * Attempt a responder
     * <p/>
     * attempt performs the following proximity search for the first matching registered class:
     * -- target fragment
     * -- parent fragment
     * -- activity
     *
     * @return true if responded, false if nobody responded
     */
    public static <T> boolean attempt(
            @NonNull Class<? extends T> interfaceType,
            Fragment fragment,
            @NonNull Responder<T> responder) {

        // Each candidate is tried only if the one before it did not respond. A match whose
        // responder returns false falls through to the next. A null fragment always yields false.
        boolean responded = false;

        if (fragment != null) {
            if (attempt(interfaceType, responder, fragment.getTargetFragment())) {
                responded = true;
            }
            else if (attempt(interfaceType, responder, fragment.getParentFragment())) {
                responded = true;
            }
            else if (attempt(interfaceType, responder, fragment.getActivity())) {
                responded = true;
            }
        }

        return responded;
    }

    private static <T> boolean attempt(
            Class<? extends T> interfaceType, Responder<T> responder, Object target) {
        // Matches on the target's runtime class, so any subclass or implementer of interfaceType
        // qualifies.
        if (target != null && interfaceType.isAssignableFrom(target.getClass())) {
            return responder.respond(interfaceType.cast(target));
        }
        else {
            return false;
        }
    }

}
