/*
 * Accepts only Workout objects whose upload flags share at least one bit with the given mask. For
 * example, mask 6 and flags 4 give 4 and pass, while flags 1 give 0 and fail.
 */
package com.belretec.activity.data.filters;

import com.belretec.activity.data.objects.Workout;

public class UploadSiteFilter<T> implements DataObjectFilter<T>
{
    private final int _uploadToSite;

    public UploadSiteFilter(int uploadToSite) {
        _uploadToSite = uploadToSite;
    }

    @Override
    public boolean accept(T ado)
    {
        boolean passed = false;

        if (ado != null && ado instanceof Workout) {
            int isUploadedToSite = _uploadToSite & ((Workout) ado).getUploaded();
            passed = (isUploadedToSite > 0);
        }
        return passed;
    }
}
