/*
 * Holds the items behind a list adapter and replaces them wholesale with server data. It can also
 * mirror them as JSON in ACache under a key, so they show again before the next load. Subclasses
 * build adapters around mList and implement notifyAdapter, so every change here reaches the
 * screen.
 */
package com.ixrorel.appframe.base.adapter;

import android.content.Context;

import com.ixrorel.appframe.cache.ACache;
import com.ixrorel.appframe.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表的数据内容：持有数据列表，可选按key缓存第一页数据；子类生成对应的适配器
 */
public abstract class BaseAdapterContent<T> {

    /**
     * Shared by reference with the adapter the subclass creates, so it is cleared and refilled in
     * place and never reassigned.
     */
    protected final List<T> mList = new ArrayList<>();
    private final Context mContext;
    private final Class<T> mClazz;
    private boolean mCacheEnable;
    private String mCacheKey;

    /**
     * @param clazz 条目类型，仅用于解析缓存
     */
    public BaseAdapterContent(Context context, Class<T> clazz) {
        mContext = context;
        mClazz = clazz;
    }

    /**
     * 开启缓存时立即显示key下缓存的数据，之后updateDataFromServer的数据会存到该key下
     */
    public void setCacheEnable(boolean enable, String key) {
        mCacheEnable = enable;
        mCacheKey = key;
        if (enable) {
            List<T> cached = null;
            try {
                // A missing key gives a null string, which parses to null and leaves the list
                // untouched; malformed JSON makes Gson throw a runtime exception.
                cached = JsonUtil.deserializeList(ACache.get(mContext).getAsString(key), mClazz);
            } catch (RuntimeException e) {
                // 缓存损坏或格式已变，忽略
            }
            if (cached != null) {
                mList.clear();
                mList.addAll(cached);
                notifyAdapter();
            }
        }
    }

    /**
     * @return 是否开启了缓存，默认false
     */
    public boolean getCacheEnable() {
        return mCacheEnable;
    }

    /**
     * 整体替换数据并刷新；保留调用者的条目对象，null视为空列表
     */
    public void updateDataFromServer(List<T> list) {
        // 先复制，调用者可能传入本对象正在使用的列表
        List<T> data = list == null ? new ArrayList<T>() : new ArrayList<>(list);
        // Example: passing the adapter's getList() with 3 items would, without the copy above, be
        // emptied by clear() and then add 0 items.
        mList.clear();
        mList.addAll(data);
        if (mCacheEnable) {
            // The whole current list is written each time, replacing what the key held. Items
            // appended straight through an adapter skip this path and are not cached.
            ACache.get(mContext).put(mCacheKey, JsonUtil.serialize(mList));
        }
        notifyAdapter();
    }

    /**
     * 通知已生成的适配器数据有变化
     */
    protected abstract void notifyAdapter();
}
