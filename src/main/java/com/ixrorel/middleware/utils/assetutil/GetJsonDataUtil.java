/*
 * Reads a whole asset file as UTF-8 text and returns an empty string for a null context or name, a
 * missing file, or any read error.
 */
package com.ixrorel.middleware.utils.assetutil;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 读取assets目录下的json文件
 */
public class GetJsonDataUtil {

    /**
     * @return 文件全部内容，读取失败返回""
     */
    public String getJson(Context context, String fileName) {
        StringBuilder builder = new StringBuilder();
        if (context == null || fileName == null) {
            return "";
        }
        try {
            InputStream in = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            try {
                char[] buf = new char[4096];
                int len;
                // Reading in chunks of 4096 chars instead of by line keeps line breaks exactly as
                // they are in the file.
                while ((len = reader.read(buf)) != -1) {
                    builder.append(buf, 0, len);
                }
            } finally {
                // Closing the reader also closes the asset stream, even when a read fails.
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return builder.toString();
    }
}
