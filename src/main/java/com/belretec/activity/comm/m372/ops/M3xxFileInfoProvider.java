package com.belretec.activity.comm.m372.ops;

import com.belretec.activity.comm.FileImage;
import com.belretec.activity.comm.FileInfoProvider;
import com.belretec.activity.comm.PCCFileCategory;
import com.belretec.activity.comm.PCCFileSpec;
import com.belretec.activity.comm.WatchSynchronizationFile;
import com.belretec.activity.comm.m372.files.M3xxFiles;

import java.util.List;

/**
 * File info provider for all of the file related operations for the M3XX model family
 */
public class M3xxFileInfoProvider
        implements FileInfoProvider {

    private static final String LOG_TAG =
            M3xxFileInfoProvider.class.getSimpleName();

    /**
     * Categories earlier in this array sort earlier in compare().
     */
    private static final PCCFileCategory[] CATEGORY_SORT_ORDER = new PCCFileCategory[] {
        PCCFileCategory.SETTINGS,
        PCCFileCategory.ACTIVITY,
        PCCFileCategory.SLEEP,
        PCCFileCategory.WORKOUT,
        PCCFileCategory.FIRMWARE,
        PCCFileCategory.DIAGNOSTIC,
    };

    private final String _modelNumber;

    public M3xxFileInfoProvider(final String modelNumber) {
        // Only "M328" and "M372" are accepted. Anything else, including null, throws.
        if(modelNumber == null ||
                (!"M328".equals(modelNumber) &&
                        !"M372".equals(modelNumber))) {
            throw new IllegalArgumentException("Unrecognized model number: " + modelNumber);
        }
        _modelNumber = modelNumber;
    }

    /**
     * M3XX doesn't have PCC specs for files.
     */
    @Override
    public List<PCCFileSpec> getFileSpecs(String firmwareVersion) {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }

    @Override
    public PCCFileCategory getCategoryFromFileName(String fileName) {
        return M3xxFiles.getCategoryFromFileName(fileName);
    }

    @Override
    public Class<? extends WatchSynchronizationFile> getFileClass(String fileName) {
        return M3xxFiles.getFileClass(fileName);
    }


    /**
     * Compares two FileImage objects based on their category.
     *
     * RETURNS:
     * -1 -- if fi1 should come before fi2
     * 0 -- if fi1 and fi2 are equivalent regarding sort order.
     * 1 --if fi1 should come after fi2
     *
     * @see java.util.Comparator#compare(Object, Object)
     */
    @Override
    public int compare(FileImage fi1, FileImage fi2) {
        // Nulls sort after non-nulls, and two nulls compare equal. Equal categories, or two
        // categories both absent from the sort order, give 0.
        int difference = 0;

        // if both are null, treat as equal
        if(fi1 != null || fi2 != null) {
            // a null comes after a non-null
            if(fi1 == null) {
                difference = 1;
            }
            else if(fi2 == null) {
                difference = -1;
            }
            else {
                PCCFileCategory c1 = fi1.getFileCategory();
                PCCFileCategory c2 = fi2.getFileCategory();

                if(c1 != c2) {
                    // we only sort if the categories aren't equal
                    for(PCCFileCategory category : CATEGORY_SORT_ORDER) {
                        // The first listed category matching either side decides. For SLEEP vs
                        // SETTINGS, SETTINGS matches c2 first, giving 1.
                        if(category.equals(c1)) {
                            difference = -1;
                            break;
                        }
                        else if(category.equals(c2)) {
                            difference = 1;
                            break;
                        }
                    }
                }
            }
        }

        return difference;
    }
}
