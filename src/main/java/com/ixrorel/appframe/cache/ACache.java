/*
 * Stores strings on disk under the app's files directory, one file per key, and get builds a new
 * lightweight handle on each call. A write replaces a key's whole file, and a read returns null
 * when the file is absent or unreadable. clear deletes every file except those for the given keys.
 */
package com.ixrorel.appframe.cache;

import android.content.Context;

import org.xutils.common.util.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 持久化的字符串键值缓存，每个key一个文件，存放在应用files目录下，不会过期
 */
public class ACache {

    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
    }

    public static ACache get(Context context) {
        // The application context keeps the handle from holding an activity; the passed context is
        // used only when that is null.
        Context app = context.getApplicationContext();
        return new ACache(new File((app != null ? app : context).getFilesDir(), "ACache"));
    }

    private File file(String key) {
        // File names come from the key's hash code, e.g. key "a" maps to file "97"; a null key
        // throws NullPointerException.
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    /**
     * 保存字符串，value为null时删除
     */
    public synchronized void put(String key, String value) {
        if (value == null) {
            remove(key);
            return;
        }
        OutputStream out = null;
        try {
            // The directory may not exist yet on the first write. FileOutputStream then truncates
            // any previous value for the key.
            mDir.mkdirs();
            out = new FileOutputStream(file(key));
            IOUtil.writeStr(out, value, "UTF-8");
        } catch (IOException e) {
            // Write failures are only logged, so callers get no signal that the value was not
            // stored.
            e.printStackTrace();
        } finally {
            IOUtil.closeQuietly(out);
        }
    }

    /**
     * @return 保存的字符串，不存在时返回null
     */
    public synchronized String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return IOUtil.readStr(in, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtil.closeQuietly(in);
        }
    }

    public synchronized boolean remove(String key) {
        // Returns false when nothing was stored for the key.
        return file(key).delete();
    }

    /**
     * 删除全部缓存，keep中的key保留
     */
    public synchronized void clear(String... keep) {
        File[] files = mDir.listFiles();
        // listFiles returns null when the directory does not exist, which ends the loop at once.
        // With no keep keys every file is deleted.
        for (int i = 0; files != null && i < files.length; i++) {
            boolean kept = false;
            for (String key : keep) {
                kept |= files[i].equals(file(key));
            }
            if (!kept) {
                files[i].delete();
            }
        }
    }
}
