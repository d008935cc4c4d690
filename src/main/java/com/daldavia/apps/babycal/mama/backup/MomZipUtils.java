package com.daldavia.apps.babycal.mama.backup;

import com.daldavia.apps.babycal.backup.ZipUtils;

/**
 * Zips the data folder for the mother's backup upload, and unpacks a downloaded backup into it:
 * the same work as the child backup's ZipUtils, whose static ZipFolder and releaseZipToFile it
 * serves under this name.
 */
public class MomZipUtils extends ZipUtils {

    private MomZipUtils() {
    }
}
