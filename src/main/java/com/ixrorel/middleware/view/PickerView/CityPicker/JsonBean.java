/*
 * Holds one province from the JSON data, with its cities and each city's area names, and gives the
 * picker the province name as its display text.
 */
package com.ixrorel.middleware.view.PickerView.CityPicker;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * 省市区选择数据（assets/province.json）
 * 格式：[{"name":"省","city":[{"name":"市","area":["区",...]}]}]
 */
public class JsonBean implements IPickerViewData {

    /**
     * The field names match the JSON keys in the format above, while the getters use other names.
     */
    private String name;
    private List<CityBean> city;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CityBean> getCityList() {
        return city;
    }

    /**
     * 选择器中显示的文字
     */
    @Override
    public String getPickerViewText() {
        return name;
    }

    /**
     * One city: its name and the plain list of area names under it.
     */
    public static class CityBean {
        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
