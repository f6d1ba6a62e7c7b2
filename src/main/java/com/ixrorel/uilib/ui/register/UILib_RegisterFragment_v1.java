/*
 * Registers a new account through three server steps driven by the register button. The account
 * text is validated and a verification code requested, then the entered code is checked by the
 * server, and only then is the salted MD5 password posted with a name built from the chosen exam
 * type and city. Two option pickers supply the exam type (three fixed entries) and the city
 * (parsed from a bundled province JSON on a background thread), and flags record that each was
 * picked; registration refuses to proceed without both. A countdown timer locks the code button
 * for the server-given interval and is cancelled when the fragment clears its memory.
 */
package com.ixrorel.uilib.ui.register;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.reflect.TypeToken;
import com.rallebex.uilib.R;
import com.ixrorel.appframe.utils.JsonUtil;
import com.ixrorel.middleware.base.fragment.BaseMiddleSupportFragment;
import com.ixrorel.middleware.net.MyHttpManagerMiddle;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.ixrorel.middleware.utils.assetutil.GetJsonDataUtil;
import com.ixrorel.middleware.utils.checkout.CheckoutUtil;
import com.ixrorel.middleware.utils.login.LoginBean;
import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.ixrorel.middleware.view.MyToast;
import com.ixrorel.middleware.view.PickerView.CityPicker.JsonBean;
import com.ixrorel.uilib.netbean.common.VeriCodeResponse;
import com.ixrorel.uilib.ui.commonweb.WebNewActivity;
import com.ixrorel.uilib.widget.ClearEditText.ClearEditTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 注册
 * 用户名和邮箱注册在一起
 */
public class UILib_RegisterFragment_v1 extends BaseMiddleSupportFragment implements View.OnClickListener {

    //注册控件
    private ClearEditTextView register_edit_name;//输入用户名和邮箱
    private ClearEditTextView register_edit_code;//验证码
    private ClearEditTextView register_edit_pass;//密码
    private TextView register_verification_code_tv;//获取验证码
    private TextView procle;//协议
    private TextView regester_tv;//注册
    private TextView login_tv;//返回登录
    private TextView exam_type;
    private TextView city_bt;

    //密码MD5前缀
    private String key = "YOUR_PASSWORD_SALT";

    /**
     * -1 means no custom layout, and onGetLayoutView then falls back to the default register
     * layout; setLayoutId only has an effect if called before the view is inflated.
     */
    private int mLayoutId = -1;
    //倒计时
    private MyCoutTimer mTimerCode;

    //选取地区的属性
    private OptionsPickerView mPvOptions;
    /**
     * Province entries parsed from assets; index i here lines up with index i in options2Items and
     * options3Items.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    /**
     * City names per province, used both as the picker's second level and to read back the picked
     * city in the selection listener.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * Written by the background parse in initJsonData; showProvincePicker ignores clicks until it
     * is true.
     */
    private boolean isLoaded = false;

    //选择练习类型
    private OptionsPickerView mExamTypeOptions;
    private ArrayList<JsonBean> mExamTypeoptions1Items = new ArrayList<>();
    //用户基本信息
    private String mAccountStr;
    /**
     * The account is captured when a code is requested and reused unchanged by the code check and
     * register requests, while the code and password are read from their fields at their own
     * steps.
     */
    private String mVericodeStr;
    private String mPasswordStr;
    //name
    private String extra = "";

    /**
     * Set to true only by the two picker selection listeners, and register() requires both before
     * sending anything.
     */
    private boolean isProvince = false;
    private boolean isExamType = false;


    @Override
    protected void init() {
        // Both pickers are built from getActivity() here: the exam type picker at once, the
        // province picker only after its data is parsed off the UI thread.
        initExamTypePickerView();
        initProvincePickerView();
    }

    @Override
    protected View onGetLayoutView(LayoutInflater inflater, ViewGroup container) {
        if (mLayoutId == -1) {
            mLayoutId = R.layout.uilib_register_v1_fragment;
        }
        View view = inflater.inflate(mLayoutId, container, false);
        return view;
    }

    @Override
    protected void findViews(View view) {
        register_edit_name = view.findViewById(R.id.register_edit_name);
        register_edit_code = view.findViewById(R.id.register_edit_code);
        register_verification_code_tv = view.findViewById(R.id.register_verification_code_tv);
        register_edit_pass = view.findViewById(R.id.register_edit_pass);
        procle = view.findViewById(R.id.procle);
        regester_tv = view.findViewById(R.id.regester_tv);
        login_tv = view.findViewById(R.id.login_tv);
        exam_type = view.findViewById(R.id.exam_type);
        city_bt = view.findViewById(R.id.city_bt);
    }

    @Override
    protected void setListeners() {
        register_verification_code_tv.setOnClickListener(this);
        regester_tv.setOnClickListener(this);
        login_tv.setOnClickListener(this);
        procle.setOnClickListener(this);
        exam_type.setOnClickListener(this);
        city_bt.setOnClickListener(this);
    }

    @Override
    protected void operationUI() {

    }

    @Override
    protected void findExtras(Bundle savedInstanceState) {

    }

    @Override
    protected void clearMemory() {
        // Stops the countdown so onTick and onFinish no longer update the code button or call
        // getResources after the fragment is torn down.
        if (mTimerCode != null) {
            mTimerCode.cancel();
        }
    }

    public void setLayoutId(int layoutid) {
        this.mLayoutId = layoutid;
    }

    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.register_verification_code_tv) {//获取验证码
            getVeriCode();
        }  else if (view.getId()==R.id.regester_tv) {//注册
            // The button stays disabled through the whole code-check and register chain; every
            // failure branch in checkvericode and register makes it clickable again, and on
            // success the activity finishes instead.
            regester_tv.setClickable(false);
            checkvericode();
        }  else if (view.getId()==R.id.login_tv) {//返回
            if(getActivity()!=null)
                getActivity().finish();
        }  else if (view.getId()==R.id.procle) {//用户协议
            // The protocol page is opened in WebNewActivity, with its address passed under the url
            // key.
            Map<String, String> params = new HashMap<String, String>();
            params.put("url", "http://www.exam-service.example/exam/api/common/regprotocol");
            WebNewActivity.launch(getActivity(), params);
        } else if (view.getId()==R.id.exam_type) {//考试类型选择
            showExamTypePicker();
        } else if (view.getId()==R.id.city_bt) {//选择地区
            showProvincePicker();
        }
    }


    /**
     * 获取验证码
     */
    private void getVeriCode() {
        mAccountStr = register_edit_name.getText().toString();
        // Invalid account text is rejected locally with a toast, and no request is sent.
        if (!CheckoutUtil.checkLoginName(mAccountStr)) {
            MyToast.makeMyText(x.app(), getResources().getString(R.string.uilib_register_mobileoremail_warn));
            register_verification_code_tv.setClickable(true);
        } else {
            RequestParams params = NetParamtProvider.getRequestParams("http://www.exam-service.example/exam/api/common/checksend");
            params.addBodyParameter("mobile", mAccountStr);

            MyHttpManagerMiddle.postHttp(params, "获取验证码接口：", new MyHttpManagerMiddle.ResultProgressCallback<VeriCodeResponse>() {
                @Override
                public void onSuccess(String code, String msg, VeriCodeResponse bean) {
                    // getResources on a detached fragment throws IllegalStateException, so a
                    // response that arrives after the user has left the screen is dropped.
                    if (getActivity() == null) {//已离开界面
                        return;
                    }
                    // The server status is compared as a string with the success code resource;
                    // any other status only shows the server message and leaves the button as it
                    // was.
                    if (getResources().getString(R.string.success_code).equals(code)) {

                        //获取验证码倒计时
                        register_verification_code_tv.setTextColor( getResources().getColor(R.color.black_999999));
                        register_verification_code_tv.setClickable(false);
                        // The label shows the full interval at once, e.g. an interval of 60 gives
                        // 等待60秒, and the timer then counts it down.
                        register_verification_code_tv.setText("等待" + bean.getInterval() + "秒");
                        // Any earlier timer is cancelled first so two timers never write the label
                        // at the same time.
                        if (mTimerCode != null) {
                            mTimerCode.cancel();
                        }
                        // The interval is in seconds: 60 becomes a 60000 ms countdown ticking
                        // every 1000 ms.
                        mTimerCode = new MyCoutTimer(bean.getInterval() * 1000, 1000);
                        mTimerCode.start();
                    } else {
                        MyToast.makeMyText(x.app(), msg);
                    }
                }

                @Override
                public void onError(Throwable ex) {
                    if (getActivity() == null) {//已离开界面
                        return;
                    }
                    register_verification_code_tv.setClickable(true);
                    MyToast.makeMyText(x.app(), getResources().getString(R.string.failture_server));
                }

                @Override
                public void onCancelled(String ex) {

                }

                @Override
                public Type getType() {
                    // The anonymous TypeToken subclass keeps the generic type, telling the HTTP
                    // helper to parse the body as a ResponseMessage wrapping VeriCodeResponse.
                    return new TypeToken<ResponseMessage<VeriCodeResponse>>() {
                    }.getType();
                }

                @Override
                public void onWaiting() {

                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {

                }
            });
        }
    }

    /**
     * 校验验证码
     */
    private void checkvericode() {
        mVericodeStr = register_edit_code.getText().toString();
        // A malformed code fails before any request is made and re-enables the register button.
        if (!CheckoutUtil.checkVeriCode(mVericodeStr)) {
            regester_tv.setClickable(true);
            MyToast.makeMyText(x.app(), getResources().getString(R.string.uilib_register_verification_warn));
            return;
        } else {
            RequestParams params = NetParamtProvider.getRequestParams("http://www.exam-service.example/exam/api/common/checkverify");
            // Sends the account captured by getVeriCode, not the current text of the account
            // field.
            params.addBodyParameter("mobile", mAccountStr);
            params.addBodyParameter("vcode", mVericodeStr);

            MyHttpManagerMiddle.postHttp(params, "校验验证码接口：", new MyHttpManagerMiddle.ResultProgressCallback<VeriCodeResponse>() {
                @Override
                public void onSuccess(String code, String msg, VeriCodeResponse bean) {
                    if (getActivity() == null) {//已离开界面
                        return;
                    }
                    if (getResources().getString(R.string.success_code).equals(code)) {//成功
                        // Registration is attempted only after the server has accepted the code.
                        register();
                    } else {
                        regester_tv.setClickable(true);
                        MyToast.makeMyText(x.app(), msg);
                    }
                }

                @Override
                public void onError(Throwable ex) {
                    if (getActivity() == null) {//已离开界面
                        return;
                    }
                    regester_tv.setClickable(true);
                    MyToast.makeMyText(x.app(), getResources().getString(R.string.failture_server));
                }

                @Override
                public void onCancelled(String ex) {

                }

                @Override
                public Type getType() {
                    return new TypeToken<ResponseMessage<VeriCodeResponse>>() {
                    }.getType();
                }

                @Override
                public void onWaiting() {

                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {

                }
            });

        }
    }

    /**
     * 用户注册
     */
    private void register() {
        // Both pickers must have been used; otherwise the chain stops here with a prompt, even
        // though the server has already accepted the code.
        if (isExamType && isProvince) {
            mPasswordStr = register_edit_pass.getText().toString();
            if (!CheckoutUtil.checkPassWord(mPasswordStr)) {

                regester_tv.setClickable(true);
                MyToast.makeMyText(x.app(), getResources().getString(R.string.uilib_register_password_warn));
            } else {
                RequestParams params = NetParamtProvider.getRequestParams("http://www.exam-service.example/exam/api/user/register");
                params.addBodyParameter("mobile", mAccountStr);
                // key is prepended to the typed password and the concatenation is MD5-hashed
                // before being added to the request.
                params.addBodyParameter("password", MD5.md5(key + mPasswordStr));
                // Built from the visible label texts; e.g. exam type A证练习 and city X give _A证练习_X.
                extra = "_" + exam_type.getText() + "_" + city_bt.getText();
                // With stored position info its province is prefixed, e.g. P_A证练习_X; without it
                // the name starts with the underscore.
                if (LoginHelperUtil.getPosinfo() != null) {
                    params.addBodyParameter("name", LoginHelperUtil.getPosinfo().getProvince() + extra);
                } else {
                    params.addBodyParameter("name", extra);

                }
                MyHttpManagerMiddle.postHttp(params, "用户注册接口：", new MyHttpManagerMiddle.ResultProgressCallback<LoginBean>() {
                    @Override
                    public void onSuccess(String code, String msg, LoginBean bean) {
                        if (getActivity() == null) {//已离开界面
                            return;
                        }
                        if (getResources().getString(R.string.success_code).equals(code)) {
                            // On success the hosting activity is closed, so the register button is
                            // left disabled.
                            MyToast.makeMyText(getActivity(), getResources().getString(R.string.uilib_register_success));
                            getActivity().finish();
                        } else {
                            regester_tv.setClickable(true);
                            // Failure paths here also close the wait dialog before re-showing the
                            // form state and the server message.
                            dismissWaitDialog();
                            MyToast.makeMyText(x.app(), msg);
                        }
                    }

                    @Override
                    public void onError(Throwable ex) {
                        if (getActivity() == null) {//已离开界面
                            return;
                        }
                        regester_tv.setClickable(true);
                        dismissWaitDialog();
                        MyToast.makeMyText(x.app(), getResources().getString(R.string.failture_server));
                    }

                    @Override
                    public void onCancelled(String ex) {

                    }

                    @Override
                    public Type getType() {
                        return new TypeToken<ResponseMessage<LoginBean>>() {
                        }.getType();
                    }

                    @Override
                    public void onWaiting() {

                    }

                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {

                    }
                });
            }
        } else {
            regester_tv.setClickable(true);
            MyToast.makeMyText(x.app(), "请选择练习类型和考试城市");
        }
    }

    /**
     * Drives the code button countdown and touches the fragment's views and resources directly,
     * which is why clearMemory cancels it.
     */
    class MyCoutTimer extends CountDownTimer {
        /**
         * @param millisInFuture    总时长
         * @param countDownInterval 时间间隔
         */
        public MyCoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59800 ms remaining shows 等待59秒.
            register_verification_code_tv.setText("等待" + millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Restores the normal colour, clickability and label so a new code can be requested.
            register_verification_code_tv.setTextColor( getResources().getColor(R.color.theme_color));
            register_verification_code_tv.setClickable(true);
            register_verification_code_tv.setText(getResources().getString(R.string.uilib_register_getcode));
        }
    }


    /**
     * 初始化地区
     */
    private void initProvincePickerView() {
        // The activity is read before the thread starts; the worker parses the JSON, then posts
        // picker construction back to the UI thread, where views must be built.
        final Activity activity = getActivity();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                initJsonData();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The listener takes the first two selected indexes, looks up the city
                        // name in options2Items, writes it to city_bt and marks the region as
                        // chosen.
                        mPvOptions = new OptionsPickerBuilder(activity, new OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                //返回的分别是三个级别的选中位置
                                city_bt.setText(options2Items.get(options1).get(options2));
                                isProvince = true;
                            }
                        })
                                .setTitleText("城市选择")
                                .setDividerColor(Color.BLACK)
                                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                                .setContentTextSize(20)
                                .build();
                        //二级选择器
                        mPvOptions.setPicker(options1Items, options2Items);
                    }
                });
            }
        });
        thread.start();

    }

    /**
     * 展示地区
     */
    private void showProvincePicker() {
        // Clicks made before the background parse and the UI-thread build have both finished do
        // nothing.
        if (isLoaded && mPvOptions != null) {
            mPvOptions.show();
        }
    }

    /**
     * Runs on the worker thread: reads province.json from assets, deserializes it into JsonBean
     * provinces and builds, for each province, its city names and a per-city list of area names,
     * keeping all three levels index-aligned.
     */
    private void initJsonData() {//解析数据

        /**
         * 注意：assets 目录下的Json文件仅供参考，实际使用可自行替换文件
         * 关键逻辑在于循环体
         *
         * */
        GetJsonDataUtil jsonUtil = new GetJsonDataUtil();//获取assets目录下的json文件数据
        String JsonData = jsonUtil.getJson(x.app(), "province.json");//获取assets目录下的json文件数据

        ArrayList<JsonBean> jsonBean = (ArrayList<JsonBean>) JsonUtil.deserializeList(JsonData, JsonBean.class);//转成实体

        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean;

        // Each pass appends exactly one list to options2Items and one to options3Items, so
        // province i always maps to entry i in both.
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean.get(i).getCityList().get(c).getArea() == null
                        || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    // A city with null or empty areas gets a single empty entry so its third-level
                    // list is never empty, e.g. a city with no areas yields [""].
                    City_AreaList.add("");
                } else {

                    City_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }
        // Set only after every list is filled; showProvincePicker also waits for mPvOptions, which
        // is built afterwards on the UI thread.
        isLoaded = true;

    }

    /**
     * 初始化考试类型
     */
    private void initExamTypePickerView() {
        // The picker offers exactly these three entries in this order, so selection index 0, 1 and
        // 2 picks A, B and C.
        JsonBean examTypeA = new JsonBean();
        examTypeA.setName("A证练习");
        mExamTypeoptions1Items.add(examTypeA);
        JsonBean examTypeB = new JsonBean();
        examTypeB.setName("B证练习");
        mExamTypeoptions1Items.add(examTypeB);
        JsonBean examTypeC = new JsonBean();
        examTypeC.setName("C证练习");
        mExamTypeoptions1Items.add(examTypeC);
        // Built synchronously from getActivity(), so it needs the fragment attached when init()
        // runs.
        mExamTypeOptions = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                exam_type.setText(mExamTypeoptions1Items.get(options1).getPickerViewText());
                // Only a confirmed selection sets this flag; opening and dismissing the picker
                // leaves it false.
                isExamType = true;
            }
        })
                .setTitleText("考试类型选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        //一级选择器
        mExamTypeOptions.setPicker(mExamTypeoptions1Items);
    }

    /**
     * 展示考试类型
     */
    private void showExamTypePicker() {
        // Shows the picker built in initExamTypePickerView, whose listener sets the exam_type
        // label and isExamType.
        mExamTypeOptions.show();

    }
}
