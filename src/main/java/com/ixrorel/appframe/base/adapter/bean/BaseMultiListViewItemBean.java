/*
 * Serializable base class for list item entities, with a fixed serialVersionUID and no state of
 * its own.
 */
package com.ixrorel.appframe.base.adapter.bean;

import java.io.Serializable;

/**
 * 多布局列表条目的基类，列表条目实体继承它即可直接交给多布局适配器使用。
 * 不声明任何实例字段，避免与子类字段在Gson中重名。
 */
public class BaseMultiListViewItemBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public BaseMultiListViewItemBean() {
    }
}
