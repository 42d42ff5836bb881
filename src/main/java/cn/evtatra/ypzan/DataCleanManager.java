/*
 * Measures and empties the app's caches: the internal cache directory, plus the external cache
 * directory while external storage is mounted. getTotalCacheSize and clearAllCache both walk the
 * list from getCacheDirs, so the size reported covers the same directories that are cleared. Sizes
 * sum file lengths recursively, and clearing deletes everything below each directory but keeps the
 * directory itself.
 */
package cn.evtatra.ypzan;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用缓存：内部缓存目录，外部存储可用时加上外部缓存目录
 */
public class DataCleanManager {

    // 缓存大小（字节）
    public Long getTotalCacheSize(Context context) {
        long size = 0;
        for (File dir : getCacheDirs(context)) {
            size += getFolderSize(dir);
        }
        return size;
    }

    // 清空缓存，目录本身保留
    public void clearAllCache(Context context) {
        for (File dir : getCacheDirs(context)) {
            deleteContents(dir);
        }
    }

    private List<File> getCacheDirs(Context context) {
        List<File> dirs = new ArrayList<>();
        dirs.add(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // getExternalCacheDir can return null, so the list may hold a null entry; both walkers
            // treat null as empty.
            dirs.add(context.getExternalCacheDir());
        }
        return dirs;
    }

    private long getFolderSize(File file) {
        // listFiles gives null for a plain file or an unreadable directory, so null children mean
        // a leaf here.
        File[] children = file == null ? null : file.listFiles();
        if (children == null) {
            // A leaf counts its own length and null counts 0; directories count only their
            // children, e.g. img/a.bin of 10 bytes plus b.bin of 5 gives 15.
            return file == null ? 0 : file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    private void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // The child is emptied first because File.delete fails on a non-empty directory.
            deleteContents(child);
            child.delete();
        }
    }
}
