/*
 * Declares seven getters, each returning the File for one named storage location.
 */
package app.purchase;

import java.io.File;

public interface StorageDirectories {

    File getRootFile();
    File getCacheFile();
    File getBackupFile();
    File getStateFile();
    File getLogFile();
    File getTempFile();
    File getDataFile();
}
