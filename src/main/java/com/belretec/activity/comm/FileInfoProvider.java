package com.belretec.activity.comm;

import java.util.Comparator;
import java.util.List;

/**
 * Implementations also define an ordering of FileImages.
 */
public interface FileInfoProvider extends Comparator<FileImage> {
    PCCFileCategory getCategoryFromFileName(String fileName);
    List<PCCFileSpec> getFileSpecs(String fileName);

    /**
     * @param fileName - a file name
     * @return which concrete class implements the given file
     * as an interpretation of the data.
     */
    Class<? extends WatchSynchronizationFile> getFileClass(String fileName);
}
