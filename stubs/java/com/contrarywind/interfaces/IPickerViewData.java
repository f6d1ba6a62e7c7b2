// Stand-in for Android-PickerView's IPickerViewData (not served by any registry): 选项条目显示文字
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
