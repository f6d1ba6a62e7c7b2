/*
 * Home screen: a title-bar subject picker, a banner, four feature buttons, a hot-exam list, a
 * scrolling greeting line and pull-to-refresh. findViews and initTitleBar must run before init,
 * setListeners and the loaders, because those read the views they assign. operationUI starts a
 * version check and loadData, which fetches banners, subjects, papers and greetings. initUI then
 * takes the first subject as current and calls loadHotExamData, which refills the hot list for
 * mSubCode. Picking a subject sets mSubCode and reloads the hot list. isUp keeps the title arrow
 * and the subject list in step.
 */
package com.rallebex.threeanswer.ui.home;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.base.fragment.TempTitlebarSupportFragment;
import com.rallebex.threeanswer.net.bean.home.BannerBean;
import com.rallebex.threeanswer.net.bean.home.HomeData;
import com.rallebex.threeanswer.net.bean.home.answer.AnswerType;
import com.rallebex.threeanswer.ui.answer.ExamInfoActivity;
import com.rallebex.threeanswer.ui.home.errorsolidify.ErrorSolodifyActivity;
import com.rallebex.threeanswer.ui.home.everydayexercise.EverydayExerciseActivity;
import com.rallebex.threeanswer.ui.home.moniexamroom.MoniExamRoomActivity;
import com.rallebex.threeanswer.ui.home.quickexercise.QuickExerciseActivity;
import com.rallebex.threeanswer.ui.home.rank.RankActivity;
import com.rallebex.threeanswer.ui.login.LoginActivity;
import com.ixrorel.appframe.base.adapter.AdapterViewContent;
import com.ixrorel.appframe.base.adapter.MultiQuickAdapterImp;
import com.ixrorel.appframe.base.adapter.MultiViewHolder;
import com.ixrorel.appframe.base.adapter.recyclerviewadapter.AdapterRecyclerViewContent;
import com.ixrorel.appframe.base.adapter.recyclerviewadapter.MultiRecyclerViewHolder;
import com.ixrorel.appframe.base.adapter.recyclerviewadapter.MultiRecyclerViewQuickAdapterImp;
import com.ixrorel.appframe.view.XRecyclerView.XRecyclerView;
import com.ixrorel.appframe.view.titlebar.Titlebar;
import com.ixrorel.middleware.net.MyHttpManagerMiddle;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.ixrorel.middleware.utils.DeviceUtil;
import com.ixrorel.middleware.utils.SoftwareUpdate.SoftwareUpdateUtil;
import com.ixrorel.middleware.utils.login.LoginBean;
import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.ixrorel.middleware.utils.share.SystemShareUtils;
import com.ixrorel.middleware.view.Dialog.ShareDialog;
import com.ixrorel.middleware.view.FlashView.FlashView;
import com.ixrorel.middleware.view.FlashView.bean.BaseModel;
import com.ixrorel.middleware.view.MyListView.MyListView;
import com.ixrorel.middleware.view.MyToast;
import com.ixrorel.middleware.view.autotextview.VerticalTextview;
import com.ixrorel.uilib.ui.commonweb.WebNewActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 首页
 */
public class HomeFragment extends TempTitlebarSupportFragment implements View.OnClickListener {

    /**
     * 下拉箭头
     */
    private ImageView down_arrow;
    /**
     * 上边的recycler view列表 在列表弹出来以后显示
     */
    private XRecyclerView id_recycler;
    /**
     * True while the subject list is open and the arrow is turned to 180 degrees. Only rotateArrow
     * flips it and showPopwindow reads it, so callers always call rotateArrow first and then
     * showPopwindow.
     */
    private boolean isUp = false;
    /**
     * 学科分类
     */
    private AdapterRecyclerViewContent<HomeData.SubjectlistBean> mAdapterViewContent;
    /**
     * Adapter content for the hot-exam list. Only loadHotExamData fills it; the paper list in the
     * full home response is not used.
     */
    private AdapterViewContent<HomeData.PagerlistBean> mHotExamAdapterViewContent;
    /**
     * Current subject code, sent as cursubcode and passed as the "subcode" extra. It is null until
     * a full load succeeds or a subject is tapped, and each successful loadData resets it to the
     * first subject.
     */
    private String mSubCode;
    /**
     * Built on first use in shareDialog and reused after that.
     */
    private ShareDialog mShareDialog;
    /**
     * Right-hand menu popup, built on the first call to showRightPopwindow and reused after that.
     */
    private PopupWindow popupWindow;

    /**
     * 广告栏
     */
    private FlashView banner_view;
    /**
     * 每日练习的功能按钮
     */
    private TextView everyday_exercise;
    /**
     * 模拟考场的功能按钮
     */
    private TextView moni_examination_room;
    /**
     * 快速练习的功能按钮
     */
    private TextView quik_exercise;
    /**
     * 热门考试列表
     */
    private MyListView hot_exampaper_recycler;
    /**
     * 错题夯实
     */
    private TextView wrong_exercise;
    /**
     * 首页获取的数据对象
     */
    private HomeData mHomeData;
    /**
     * 祝福语外层容器
     */
    private LinearLayout flowtext_ll;
    /**
     * 没有祝福语数据时显示的默认图
     */
    private ImageView default_zhufu;
    /**
     * Greeting text that scrolls vertically. initUI fills and starts it only when the response has
     * greetings.
     */
    private VerticalTextview uilib_flowtext_VerticalTextview;

    /**
     * Clickable area of the custom title view; a click toggles the subject list through onClick.
     */
    private RelativeLayout title_rl;

    /**
     * Shows the name of the current subject, set by initUI or by a tap on a subject item.
     */
    private TextView title;

    /**
     * A pull runs loadData; both load callbacks stop the spinner on success or error.
     */
    private SwipeRefreshLayout swiprefresh;

    /**
     * Builds both list adapters. It depends on findViews having already assigned id_recycler and
     * hot_exampaper_recycler. The two lists use separate cache keys so their cached data stays
     * apart.
     */
    @Override
    protected void init() {
        //热门考试的列表初始化
        initHotExamRecycler();
        //titlebar中的recycler初始化
        mAdapterViewContent = new AdapterRecyclerViewContent(getContext(), HomeData.SubjectlistBean.class);
        id_recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        //设置缓存
        mAdapterViewContent.setCacheEnable(true, "HomeFragment_subject_cache");
        // The adapter is bound with no data yet; initUI fills it later through
        // updateDataFromServer.
        id_recycler.setAdapter(mAdapterViewContent.getBaseAdapter(getAdapterImp()));
    }

    @Override
    protected View onGetLayoutView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment system attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    protected void setListeners() {
        //为4个功能按钮设置监听
        everyday_exercise.setOnClickListener(this);
        moni_examination_room.setOnClickListener(this);
        quik_exercise.setOnClickListener(this);
        wrong_exercise.setOnClickListener(this);

        // A pull runs the full load again with the current mSubCode, so a subject the user picked
        // is replaced by the first subject in the response.
        swiprefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    @Override
    protected void operationUI() {
        // The version check runs each time operationUI runs, separately from the home data
        // request.
        SoftwareUpdateUtil softwareUpdateUtil = new SoftwareUpdateUtil(getActivity(), false);
        softwareUpdateUtil.getServerVersionCode();
        //加载数据
        loadData();

    }

    @Override
    protected void findViews(View view) {
        // The base class binds its own views first; the lines below only look up views in the
        // fragment layout.
        super.findViews(view);
        banner_view = view.findViewById(R.id.banner_view);
        everyday_exercise = view.findViewById(R.id.everyday_exercise);
        moni_examination_room = view.findViewById(R.id.moni_examination_room);
        quik_exercise = view.findViewById(R.id.quik_exercise);
        wrong_exercise = view.findViewById(R.id.wrong_exercise);
        hot_exampaper_recycler = view.findViewById(R.id.hot_exampaper_recycler);
        id_recycler = view.findViewById(R.id.id_recycler);
        uilib_flowtext_VerticalTextview = view.findViewById(R.id.uilib_flowtext_VerticalTextview);
        default_zhufu = view.findViewById(R.id.default_zhufu);
        flowtext_ll = view.findViewById(R.id.flowtext_ll);
        swiprefresh = view.findViewById(R.id.swiprefresh);
    }

    @Override
    protected void findExtras(Bundle savedInstanceState) {

    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void initTitleBar(View view) {
        super.initTitleBar(view);
        // bindValue below replaces this plain title with the custom view that holds title_rl,
        // title and down_arrow.
        getTitlebar().setTitle("首页");
        View titleview = View.inflate(getActivity(), R.layout.home_title_view_layout, null);
        title_rl = titleview.findViewById(R.id.title_rl);
        title = titleview.findViewById(R.id.title);
        down_arrow = titleview.findViewById(R.id.down_arrow);
        title_rl.setOnClickListener(this);
        // The more icon becomes the menu button, whose clicks reach onMenuBackTitleBarClick.
        getTitlebar().bindValue(new Titlebar.TitleBuilder(getActivity()).title(titleview).menuDrawable(getResources().getDrawable(R.mipmap.more_icon)).backButton("", null));

    }

    /**
     * 右侧按钮点击事件
     */
    @Override
    protected void onMenuBackTitleBarClick() {
        // If the subject list is open, it is closed first: rotateArrow with isUp true sets it to
        // false, and showPopwindow then hides the list, so the two menus never show together.
        if (id_recycler.getVisibility() == View.VISIBLE) {
            rotateArrow(down_arrow, isUp);
            showPopwindow();
        }
        showRightPopwindow();

    }

    @Override
    public void onClick(View view) {
        // Daily exercise needs only the network. Mock exam, quick exercise and wrong-answer review
        // also need a login and a nick that starts with "v". A user who fails the nick check gets
        // showShareDialog, and a user who is not logged in gets LoginActivity.
        switch (view.getId()) {
            //每日练习响应
            case R.id.everyday_exercise:
                if (checkNetwork()) {
                    Intent intent = new Intent(getActivity(), EverydayExerciseActivity.class);
                    // mSubCode is still null if the user taps before the first home load succeeds.
                    intent.putExtra("subcode", mSubCode);
                    startActivity(intent);
                } else {
                    MyToast.makeMyText(getActivity(), getResources().getString(R.string.netstate_warn));
                }
                break;
            //模拟考场
            case R.id.moni_examination_room:
                if (checkNetwork()) {
                    if (LoginHelperUtil.isLogined()) {
                        //判断是否认证过
                        LoginBean loginBean = LoginHelperUtil.getLoginData();
                        // Example: nick "v102" opens the screen. A nick of "abc", an empty nick or
                        // no login data at all leads to showShareDialog.
                        if (loginBean != null && !TextUtils.isEmpty(loginBean.getNick()) && loginBean.getNick().startsWith("v")) {
                            Intent intent = new Intent(getActivity(), MoniExamRoomActivity.class);
                            intent.putExtra("subcode", mSubCode);
                            startActivity(intent);

                        } else {
                            showShareDialog();
                        }
                    } else {
                        // This only opens the login screen; the requested feature does not open on
                        // its own after login.
                        startActivity(new Intent(getContext(), LoginActivity.class));
                    }
                } else {
                    MyToast.makeMyText(getActivity(), getResources().getString(R.string.netstate_warn));
                }
                break;
            //快速练习
            case R.id.quik_exercise:
                if (checkNetwork()) {
                    //判断是否登录
                    if (LoginHelperUtil.isLogined()) {
                        //判断是否认证过
                        LoginBean loginBean = LoginHelperUtil.getLoginData();
                        if (loginBean != null && !TextUtils.isEmpty(loginBean.getNick()) && loginBean.getNick().startsWith("v")) {
                            Intent intent = new Intent(getActivity(), QuickExerciseActivity.class);
                            intent.putExtra("subcode", mSubCode);
                            startActivity(intent);

                        } else {
                            showShareDialog();
                        }
                    } else {
                        startActivity(new Intent(getContext(), LoginActivity.class));
                    }
                } else {
                    MyToast.makeMyText(getActivity(), getResources().getString(R.string.netstate_warn));
                }
                break;
            // A tap on the title area toggles the subject list and turns the arrow with it.
            case R.id.title_rl:
                //箭头旋转的动画
                rotateArrow(down_arrow, isUp);
                //显示或隐藏学科列表
                showPopwindow();
                break;
            //错题夯实
            case R.id.wrong_exercise:
                if (checkNetwork()) {
                    //判断是否登录
                    if (LoginHelperUtil.isLogined()) {
                        LoginBean loginBean = LoginHelperUtil.getLoginData();
                        if (loginBean != null && !TextUtils.isEmpty(loginBean.getNick()) && loginBean.getNick().startsWith("v")) {
                            // Unlike the other feature screens, this one gets no subcode extra.
                            startActivity(new Intent(getActivity(), ErrorSolodifyActivity.class));
                        } else {
                            showShareDialog();
                        }
                    } else {
                        startActivity(new Intent(getContext(), LoginActivity.class));
                    }
                } else {
                    MyToast.makeMyText(getActivity(), getResources().getString(R.string.netstate_warn));
                }
                break;
        }
    }

    //箭头旋转的动画
    public void rotateArrow(ImageView arrow, boolean flag) {
        // The pivot is the centre of the arrow view. Before layout, width and height are 0, so the
        // pivot falls at the top-left corner.
        float pivotX = arrow.getWidth() / 2f;
        float pivotY = arrow.getHeight() / 2f;
        //构建旋转动画
        float from;
        float to;
        // If the list is open (flag true), the arrow turns from 180 to 360 and isUp becomes false.
        // Otherwise it turns from 0 to 180 and isUp becomes true. This method therefore also
        // changes the state that showPopwindow reads.
        if (flag) {
            from = 180f;
            to = 360;
            isUp = false;
        } else {
            from = 0;
            to = 180f;
            isUp = true;
        }
        // With this constructor the pivot values are absolute pixel offsets inside the view, not
        // fractions of its size.
        RotateAnimation animation = new RotateAnimation(from, to, pivotX, pivotY);
        //动画的持续时间
        animation.setDuration(300);
        //动画执行完后是否停留在结束时的位置
        animation.setFillAfter(true);
        //开始执行
        arrow.startAnimation(animation);
    }

    /**
     * Does not toggle anything itself; it only makes the list match isUp, so rotateArrow must run
     * first.
     */
    private void showPopwindow() {
        if (getActivity() != null) {
            if (isUp) {
                id_recycler.setVisibility(View.VISIBLE);
            } else {
                id_recycler.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The hot-exam list is set up like the subject list, but on a MyListView through
     * AdapterViewContent with its own cache key.
     */
    private void initHotExamRecycler() {
        mHotExamAdapterViewContent = new AdapterViewContent(getActivity(), HomeData.PagerlistBean.class);
        mHotExamAdapterViewContent.setCacheEnable(true, "HomeFragment_hotexam_cache");
        hot_exampaper_recycler.setAdapter(mHotExamAdapterViewContent.getBaseAdapter(getHotExamAdapterImp()));
    }

    /**
     * Item binder for the subject list. It uses a single layout, and only viewtype 0 is bound.
     */
    private MultiRecyclerViewQuickAdapterImp<HomeData.SubjectlistBean> getAdapterImp() {
        return new MultiRecyclerViewQuickAdapterImp<HomeData.SubjectlistBean>() {
            @Override
            public int[] getBaseItemResource() {
                int[] res = {R.layout.menu_popwindow_list_item};
                return res;
            }

            @Override
            public void convert(MultiRecyclerViewHolder holder, final HomeData.SubjectlistBean item, int position, int viewtype) {
                try {
                    switch (viewtype) {
                        case 0:
                            holder.setText(R.id.menu_bt, item.getSubname());// 名称
                            holder.setClickLisenter(R.id.menu_bt, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // mSubCode must be set before loadHotExamData, because that
                                    // request reads it as cursubcode. The arrow turns back, the
                                    // list hides and the hot exams reload for the new subject.
                                    title.setText(item.getSubname());
                                    mSubCode = item.getSubcode();
                                    //箭头动画
                                    rotateArrow(down_arrow, isUp);
                                    //弹窗消失
                                    showPopwindow();
                                    //选中后加载热门试题
                                    loadHotExamData();

                                }
                            });
                            break;
                    }
                } catch (Exception e) {
                }
            }
        };
    }

    /**
     * The popup is inflated once. Its item listeners read the popupWindow field, which is assigned
     * before any click can happen. It shows 10 px from the right edge, one title-bar height plus
     * 10 px from the top, so it sits just under the bar.
     */
    private void showRightPopwindow() {
        if (getActivity() != null) {
            if (popupWindow == null) {
                // 一个自定义的布局，作为显示的内容
                View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.rightmenu_popwindow_layout, null);
                TextView share_bt = contentView.findViewById(R.id.share_bt);
                TextView rank_bt = contentView.findViewById(R.id.rank_bt);
                share_bt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                        shareDialog();

                    }
                });
                rank_bt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                        startActivity(new Intent(getActivity(), RankActivity.class));
                    }
                });
                // The background drawable, outside touch and focus settings together let a tap
                // outside the popup close it.
                popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setContentView(contentView);
                // 设置可以点击弹出框外面的区域消失
                popupWindow.setOutsideTouchable(true);
                // 设置背景，使点击外部区域可以消失
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                //设置可以获得焦点
                popupWindow.setFocusable(true);
            }
            //设置显示位置
            popupWindow.showAtLocation(getTitlebar().getMenuView(), Gravity.RIGHT | Gravity.TOP, 10, (int) getResources().getDimension(R.dimen.abs_titlebar_min_mmersion_height) + 10);
        }
    }

    /**
     * Creates the share dialog once. All four targets share the same download link, app name and
     * default share text. They differ only in the helper they call and its last int argument.
     */
    private void shareDialog() {
        if (mShareDialog == null) {
            mShareDialog = new ShareDialog();
            mShareDialog.setOnItemClickListener(new ShareDialog.OnItemClickListener() {
                @Override
                public void onWXClick() {
                    SystemShareUtils.shareWXWebPage(getActivity(), "http://www.exam-host.example/exam/api/common/download/001090000000", getString(R.string.app_name), getResources().getString(R.string.share_txt_default), null, R.mipmap.ic_launcher, null, 1);

                }

                @Override
                public void onWXCircleClick() {
                    SystemShareUtils.shareWXWebPage(getActivity(), "http://www.exam-host.example/exam/api/common/download/001090000000", getString(R.string.app_name), getResources().getString(R.string.share_txt_default), null, R.mipmap.ic_launcher, null, 2);

                }

                @Override
                public void onQQClick() {
                    SystemShareUtils.shareToQQ(getActivity(), "http://www.exam-host.example/exam/api/common/download/001090000000", getString(R.string.app_name), getResources().getString(R.string.share_txt_default), "http://cdn-host.example/logo96.png", null, 0);
                }

                @Override
                public void onQzoneClick() {
                    SystemShareUtils.shareToQQ(getActivity(), "http://www.exam-host.example/exam/api/common/download/001090000000", getString(R.string.app_name), getResources().getString(R.string.share_txt_default), "http://cdn-host.example/logo96.png", null, 1);

                }
            });
        }

        // A dialog that is still added is removed before it is shown again. Any exception from
        // show is only logged, and the dialog then does not appear.
        try {
            if (!mShareDialog.isAdded()) {
                mShareDialog.show(getChildFragmentManager(), "ShareDialog");
            } else {
                getChildFragmentManager().beginTransaction().remove(mShareDialog).commit();
                mShareDialog.show(getChildFragmentManager(), "ShareDialog");
            }
        } catch (Exception e) {
            Log.e("", "在onSavedInstanceState调用后调用show导致错误");
        }
    }


    /**
     * Binds the title, the count of participants and the count of followers for each hot paper,
     * and makes the whole row open the exam.
     */
    private MultiQuickAdapterImp<HomeData.PagerlistBean> getHotExamAdapterImp() {
        return new MultiQuickAdapterImp<HomeData.PagerlistBean>() {
            @Override
            public int[] getBaseItemResource() {
                int[] res = {R.layout.hotexame_list_item};
                return res;
            }

            @Override
            public void convert(final MultiViewHolder holder, final HomeData.PagerlistBean item, final int position, int viewtype) {
                try {
                    switch (viewtype) {
                        case 0:
                            holder.setText(R.id.content, item.getTitle());// 题目
                            // Example: joinct 25 is shown as "25人已参与答题".
                            holder.setText(R.id.answer_people_num, item.getJoinct() + "人已参与答题");//参与人数
                            holder.setText(R.id.guanzhu_people_num, item.getFavorct() + "人已关注");//关注人数
                            holder.setClickLisenter(R.id.container, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (checkNetwork()) {
                                        //判断是否登录
                                        if (LoginHelperUtil.isLogined()) {
                                            LoginBean loginBean = LoginHelperUtil.getLoginData();
                                            //已认证，或者是前两项
                                            if ((loginBean != null && !TextUtils.isEmpty(loginBean.getNick()) && loginBean.getNick().startsWith("v")) || position == 0 || position == 1) {
                                                Intent intent = new Intent(getActivity(), ExamInfoActivity.class);
                                                intent.putExtra("title", "热门试题");
                                                intent.putExtra("paperid", item.getId());
                                                // Hot papers open ExamInfoActivity with the
                                                // EVERYDAY_EXERCISE type and the paper id.
                                                intent.putExtra("type", AnswerType.EVERYDAY_EXERCISE);
                                                startActivity(intent);
                                            } else {
                                                showShareDialog();
                                            }
                                        } else {
                                            startActivity(new Intent(getContext(), LoginActivity.class));
                                        }
                                    } else {
                                        MyToast.makeMyText(getActivity(), getResources().getString(R.string.netstate_warn));
                                    }
                                }

                            });
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * The full home request asks for all four fields. On the first call cursubcode is still null.
     */
    private void loadData() {
        RequestParams params = NetParamtProvider.getRequestParams("http://www.exam-host.example/exam/api/home/datalist");
        params.addQueryStringParameter("datafield", "dailywishs,subjectlist,paperlist,bannerlist");
        params.addQueryStringParameter("cursubcode", mSubCode);
        MyHttpManagerMiddle.getHttp(params, "获取首页数据接口：", new MyHttpManagerMiddle.ResultProgressCallback<HomeData>() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }

            @Override
            public void onSuccess(String code, String message, HomeData listbean) {
                // The reply can arrive after the fragment has left its activity. Calling
                // getResources then would throw, so the callback returns early.
                if (getActivity() == null) {//已离开界面
                    return;
                }
                swiprefresh.setRefreshing(false);
                // Only a code equal to R.string.success_code together with a non-null body
                // replaces mHomeData. Any other reply just stops the spinner and keeps the old
                // screen.
                if (getResources().getString(R.string.success_code).equals(code) && listbean != null) {
                    //请求数据成功
                    mHomeData = listbean;
                    initUI();
                }

            }

            @Override
            public void onError(Throwable ex) {
                // A failed request only stops the spinner and shows no message.
                swiprefresh.setRefreshing(false);
            }

            @Override
            public void onCancelled(String ex) {

            }

            @Override
            public Type getType() {
                // The TypeToken keeps the full generic type ResponseMessage<HomeData> for parsing,
                // which a plain class literal would lose through erasure.
                return new TypeToken<ResponseMessage<HomeData>>() {
                }.getType();
            }
        });
    }

    /**
     * Asks only for paperlist for the current mSubCode, and the result replaces the whole hot
     * list.
     */
    private void loadHotExamData() {
        RequestParams params = NetParamtProvider.getRequestParams("http://www.exam-host.example/exam/api/home/datalist");
        params.addQueryStringParameter("datafield", "paperlist");
        params.addQueryStringParameter("cursubcode", mSubCode);
        MyHttpManagerMiddle.getHttp(params, "获取热门试题数据接口：", new MyHttpManagerMiddle.ResultProgressCallback<HomeData>() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }

            @Override
            public void onSuccess(String code, String message, HomeData listbean) {
                if (getActivity() == null) {//已离开界面
                    return;
                }
                // This is the last request of the refresh chain, so it also stops the spinner.
                swiprefresh.setRefreshing(false);
                if (getResources().getString(R.string.success_code).equals(code) && listbean != null) {
                    mHotExamAdapterViewContent.updateDataFromServer(listbean.getPaperlist());
                }
            }

            @Override
            public void onError(Throwable ex) {
                swiprefresh.setRefreshing(false);
            }

            @Override
            public void onCancelled(String ex) {

            }

            @Override
            public Type getType() {
                return new TypeToken<ResponseMessage<HomeData>>() {
                }.getType();
            }
        });
    }

    /**
     * The first subject becomes current before loadHotExamData runs, because that request reads
     * mSubCode. If the response has no greetings, flowtext_ll and default_zhufu keep their current
     * visibility.
     */
    private void initUI() {
        if (mHomeData != null) {
            if (mHomeData.getSubjectlist() != null && mHomeData.getSubjectlist().size() > 0) {
                title.setText(mHomeData.getSubjectlist().get(0).getSubname());
                mSubCode = mHomeData.getSubjectlist().get(0).getSubcode();
            }
            List<BannerBean> bannerBeanList = mHomeData.getBannerlist();
            //初始化广告栏
            initBanner(bannerBeanList);
            // The subject list is replaced with the server list, which may be null.
            mAdapterViewContent.updateDataFromServer(mHomeData.getSubjectlist());
            loadHotExamData();
            if (mHomeData.getDailywishs() != null && mHomeData.getDailywishs().size() > 0) {
                flowtext_ll.setVisibility(View.VISIBLE);
                default_zhufu.setVisibility(View.GONE);
                ArrayList<String> titleList = new ArrayList<>();
                for (int i = 0; i < mHomeData.getDailywishs().size(); i++) {
                    titleList.add(mHomeData.getDailywishs().get(i).getText());
                }
                // The greeting strings are shown as HTML and rotate every 2000 ms, with 300 ms for
                // each move in and out.
                uilib_flowtext_VerticalTextview.setTextList(titleList);
                uilib_flowtext_VerticalTextview.setHtml(true);
                uilib_flowtext_VerticalTextview.setText(12, 5, getResources().getColor(R.color.black_666666));//设置属性
                uilib_flowtext_VerticalTextview.setTextStillTime(2000);//设置停留时长间隔
                uilib_flowtext_VerticalTextview.setAnimTime(300);//设置进入和退出的时间间隔
                uilib_flowtext_VerticalTextview.startAutoScroll();
            }
        }
    }

    /**
     * When the server sends banners, the view height follows the first banner's aspect ratio.
     * Example: a 750x300 image on a 1080 px wide screen gives 300 / 750 * 1080 = 432 px.
     */
    private void initBanner(List<BannerBean> bannerBeanList) {
        final List<BaseModel> baseModels = new ArrayList<>();
        if (bannerBeanList != null && bannerBeanList.size() > 0) {
            banner_view.setVisibility(View.VISIBLE);
            int height = (int) ((float) bannerBeanList.get(0).getImgheight() / bannerBeanList.get(0).getImgwidth() * DeviceUtil.getScreenWidth(getActivity()));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) banner_view.getLayoutParams();
            params.height = height;
            banner_view.setLayoutParams(params);
            for (int i = 0; i < bannerBeanList.size(); i++) {
                BaseModel baseModel = new BaseModel();
                baseModel.mImageUrl = bannerBeanList.get(i).getImgUrl();
                baseModel.url = bannerBeanList.get(i).getUrl();
                baseModel.imgwidth = bannerBeanList.get(i).getImgwidth();
                baseModel.imgheight = bannerBeanList.get(i).getImgheight();
                baseModels.add(baseModel);
            }

            // Images and the click handler are set only while the view has no data. Later
            // refreshes resize the banner but keep the first set of images. The handler reads the
            // baseModels list captured on that first call.
            if (!banner_view.isHasData()) {
                banner_view.setData(baseModels);
                banner_view.setmOnItemClickListener(new FlashView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, BaseModel baseModel) {
                        // A banner with an empty url does nothing when tapped.
                        if (!TextUtils.isEmpty(baseModels.get(position).url)) {
                            Intent intent = new Intent(getActivity(), WebNewActivity.class);
                            intent.putExtra("url", baseModels.get(position).url);
                            startActivity(intent);
                        }
                    }
                });
            }
        } else {
            //服务器没数据情况下，显示默认banner图,设置长宽比为1：3
            banner_view.setVisibility(View.VISIBLE);
            if (getActivity() != null) {
                // The fallback uses a 3:1 width-to-height ratio. Example: a 1080 px wide screen
                // gives 360 px, with a local image and no click handler.
                int height = (int) (DeviceUtil.getScreenWidth(getActivity()) / 3f);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) banner_view.getLayoutParams();
                params.height = height;
                banner_view.setLayoutParams(params);
                BaseModel baseModel = new BaseModel();
                baseModel.mImageId = R.mipmap.banner_local_bg;
                baseModels.add(baseModel);
                banner_view.setData(baseModels);

            }
        }

    }

    /**
     * Shows a bottom sheet as wide as the screen, with a cancel button and a connect button. It is
     * the fallback whenever a feature or a locked hot paper fails the nick check.
     */
    private void showShareDialog() {
        final Dialog mDialog = new Dialog(getActivity(), R.style.DialogStyle_Dark_Background);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_connect_anthor_layout, null);
        setDialogView(view, mDialog);
        mDialog.setContentView(view);
        Point outSize = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(outSize);
        Window window = mDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = outSize.x;
            //设置显示位置
            window.setGravity(Gravity.BOTTOM);
            //设置动画
            window.setWindowAnimations(R.style.BottomPopupAnimation);
        }
        mDialog.setCanceledOnTouchOutside(true);
        // The dialog is not shown while the activity is finishing, because a dialog shown on a
        // closing window would fail.
        if (!getActivity().isFinishing()) {
            mDialog.show();
        }
    }

    /**
     * Cancel only dismisses the dialog. Connect launches a fixed external launcher activity by
     * explicit component, in a new task. If that app is missing, ActivityNotFoundException shows
     * the no_we_chat toast. The dialog is dismissed in both cases.
     */
    private void setDialogView(View view, final Dialog mDialog) {
        TextView cancel_tv = view.findViewById(R.id.cancel_tv);
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        final TextView connect_tv = view.findViewById(R.id.connect_tv);
        connect_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), R.string.no_we_chat, Toast.LENGTH_SHORT).show();
                }
                mDialog.dismiss();

            }
        });
    }

}
