/*
 * Measures and clears the app's internal and external cache directories. getCacheSize adds up file
 * lengths recursively in both and formats the total in binary units; clearCache deletes both
 * trees. The external directory counts only when external storage is in the MEDIA_MOUNTED state.
 */
package net.rentavel.comm.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public abstract class CacheUtil {
    /**
     * Returns nothing, so a caller cannot tell whether deletion stopped partway.
     */
    public static void clearCache(Context context) {
        // The internal cache directory itself is deleted, not just its contents.
        deleteRecursively(context.getCacheDir());
        // External storage that is removed or read-only is left alone.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // getExternalCacheDir can be null; deleteRecursively then returns false.
            deleteRecursively(context.getExternalCacheDir());
        }
    }

    /**
     * Stops at the first child it fails to delete, so later siblings and the parent are left
     * behind.
     */
    private static boolean deleteRecursively(File file) {
        if (file == null) {
            return false;
        }

        if (file.isDirectory()) {
            // list() gives null for an unreadable directory; the loop is then skipped and the
            // delete below fails on a non-empty directory.
            String[] children = file.list();

            if (children != null) {
                for (String child : children) {
                    boolean deleted = deleteRecursively(new File(file, child));
                    if (!deleted) {
                        return false;
                    }
                }
            }
        }
        // Deletes the file or the now-empty directory; File.delete returns false for a directory
        // that still has entries.
        return file.delete();
    }

    /**
     * Read errors are swallowed; the size reached so far is returned, and a null or unreadable
     * folder gives 0.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            if (fileList != null) {
                for (File f : fileList) {
                    // Lengths add up in bytes: files of 100 and 200 bytes plus a subfolder holding
                    // 50 bytes give 350.
                    size += f.isDirectory() ? getFolderSize(f) : f.length();
                }
            }
        } catch (Exception ignored) {
        }
        return size;
    }

    /**
     * Binary units with half-up rounding to 2 decimals, e.g. 1536 gives "1.50K" and 1048576 gives
     * "1.00M". Sizes under 1 KB still show in K, e.g. 512 gives "0.50K".
     */
    public static String formatSize(double size) {
        // For 2147483648 bytes: 2097152 K, 2048 M, then 2 G, so the result is "2.00G".
        double kiloByte = size / 1024;
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Going through Double.toString rounds the short decimal form, so 1.005 gives 1.01
            // instead of the 1.00 that its exact binary value would round to.
            BigDecimal result = new BigDecimal(Double.toString(kiloByte));
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result = new BigDecimal(Double.toString(megaByte));
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result = new BigDecimal(Double.toString(gigaByte));
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "G";
        }
        // Uses the exact double here, not its decimal string, unlike the other branches.
        BigDecimal result = new BigDecimal(teraBytes);
        return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "T";
    }

    public static String getCacheSize(Context context) {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        // The long total is widened to double for formatting.
        return formatSize(cacheSize);
    }
}
