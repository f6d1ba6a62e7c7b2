// Stand-in for Android-PickerView's OptionsPickerView (not served by any registry): 用代码搭的 AlertDialog，
// 每级一个列表（一级，或第二级随第一级联动的两级），点“确定”回调 OnOptionsSelectListener
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView {
    private final Context mContext;
    private final OnOptionsSelectListener mListener;
    private final String mTitle;
    private final int mDividerColor;
    private final int mTextColorCenter;
    private final int mContentTextSize;

    private List<?> mOptions1Items;
    private List<? extends List<?>> mOptions2Items;
    //上次确定的选中位置
    private int mOption1;
    private int mOption2;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, int dividerColor,
                             int textColorCenter, int contentTextSize) {
        mContext = context;
        mListener = listener;
        mTitle = title;
        mDividerColor = dividerColor;
        mTextColorCenter = textColorCenter;
        mContentTextSize = contentTextSize;
    }

    /** 一级选择 */
    public void setPicker(List<?> options1Items) {
        setPicker(options1Items, null);
    }

    /** 二级联动选择：options2Items.get(i) 是第一级第 i 项下的列表 */
    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items) {
        mOptions1Items = options1Items;
        mOptions2Items = options2Items;
        mOption1 = 0;
        mOption2 = 0;
    }

    /**
     * Unlike the library's wheel picker, this has no three-level setPicker. It also returns
     * without showing anything when there is no context or no first-level item.
     */
    public void show() {
        if (mContext == null || mOptions1Items == null || mOptions1Items.isEmpty()) {
            return;
        }
        final int[] selected = {Math.min(mOption1, mOptions1Items.size() - 1), mOption2};
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240,
                mContext.getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.HORIZONTAL);

        final ItemAdapter adapter1 = new ItemAdapter(mOptions1Items, selected[0]);
        ListView list1 = newListView(adapter1);
        content.addView(list1, new LinearLayout.LayoutParams(0, height, 1));
        list1.setSelection(selected[0]);

        final ItemAdapter adapter2;
        final ListView list2;
        if (mOptions2Items != null) {
            List<?> items2 = secondLevel(selected[0]);
            selected[1] = Math.max(0, Math.min(selected[1], items2.size() - 1));
            adapter2 = new ItemAdapter(items2, selected[1]);
            list2 = newListView(adapter2);
            content.addView(list2, new LinearLayout.LayoutParams(0, height, 1));
            list2.setSelection(selected[1]);
            list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selected[1] = position;
                    adapter2.setSelected(position);
                }
            });
        } else {
            adapter2 = null;
            list2 = null;
        }
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected[0] = position;
                adapter1.setSelected(position);
                if (adapter2 != null) {//第二级随第一级变化，回到第一项
                    selected[1] = 0;
                    adapter2.setItems(secondLevel(position));
                    list2.setSelection(0);
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setView(content)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mOption1 = selected[0];
                        mOption2 = selected[1];
                        if (mListener != null) {
                            // The third position is always 0, because this stub has no third
                            // level.
                            mListener.onOptionsSelect(mOption1, mOptions2Items != null ? mOption2 : 0, 0,
                                    ((AlertDialog) dialog).getButton(which));
                        }
                    }
                });
        if (mTitle != null) {
            builder.setTitle(mTitle);
        }
        builder.show();
    }

    private List<?> secondLevel(int option1) {
        if (mOptions2Items == null || option1 >= mOptions2Items.size() || mOptions2Items.get(option1) == null) {
            return Collections.emptyList();
        }
        return mOptions2Items.get(option1);
    }

    private ListView newListView(ItemAdapter adapter) {
        ListView listView = new ListView(mContext);
        listView.setDivider(new ColorDrawable(mDividerColor));
        listView.setDividerHeight(1);
        listView.setAdapter(adapter);
        return listView;
    }

    private class ItemAdapter extends BaseAdapter {
        private List<?> mItems;
        private int mSelected;

        ItemAdapter(List<?> items, int selected) {
            mItems = items;
            mSelected = selected;
        }

        void setItems(List<?> items) {
            mItems = items;
            mSelected = 0;
            notifyDataSetChanged();
        }

        void setSelected(int selected) {
            mSelected = selected;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    mContext.getResources().getDisplayMetrics());
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mContentTextSize);
            Object item = mItems.get(position);
            textView.setText(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
            boolean selected = position == mSelected;
            //选中项用设定颜色加粗，其余灰色
            textView.setTextColor(selected ? mTextColorCenter : Color.GRAY);
            textView.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            textView.setBackgroundColor(selected ? 0x1A2E7DE1 : Color.TRANSPARENT);
            return textView;
        }
    }
}
