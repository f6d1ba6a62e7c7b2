// Stand-in for Android-PickerView's OnOptionsSelectListener (not served by any registry): 确定时回调各级选中的位置
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
