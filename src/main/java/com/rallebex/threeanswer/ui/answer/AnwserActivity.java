/*
 * Shows a paper's questions one per page in a ViewPager and runs the answering screen around them:
 * previous/next buttons, an answer toggle, an answer-sheet dialog, a correction screen, sharing
 * and favouriting. The paper arrives as a serializable intent extra and the mode as an int extra.
 * The mode decides which buttons show, whether a countdown, a count-up or no timer runs, and
 * whether back asks for confirmation. mCurrentPos, set by the page listener, is the shared index
 * that favouriting, correction and the title bar's favourite icon all read.
 */
package com.rallebex.threeanswer.ui.answer;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.base.activity.TempTitleBarActivity;
import com.rallebex.threeanswer.net.bean.home.answer.AnswerType;
import com.rallebex.threeanswer.net.bean.home.answer.PaperInfoBean;
import com.rallebex.threeanswer.view.dialog.AnswerSheetDialog;
import com.ixrorel.appframe.view.titlebar.Titlebar;
import com.ixrorel.middleware.net.MyHttpManagerMiddle;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.ixrorel.middleware.utils.share.SystemShareUtils;
import com.ixrorel.middleware.utils.time.TimeUtil;
import com.ixrorel.middleware.view.Dialog.ShareDialog;
import com.ixrorel.middleware.view.Dialog.TwoBtWarnDialog;
import com.ixrorel.middleware.view.MyToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The xUtils ContentView annotation supplies the layout, and each ViewInject field below is bound
 * to the view with that id, which is why setLayoutView and findViews have nothing to do.
 */
@ContentView(R.layout.activity_anwser)
public class AnwserActivity extends TempTitleBarActivity implements View.OnClickListener {
    /**
     * Created lazily in startShunTimer and used to move view updates from the Timer's background
     * thread back to the thread that created it.
     */
    private Handler mHandler;
    @ViewInject(R.id.space5)
    private Space space5;
    @ViewInject(R.id.space6)
    private Space space6;//查看答案旁的间隔，随性练习和仿真考试不显示
    @ViewInject(R.id.answer_bt)
    private TextView answer_bt;//查看答案
    @ViewInject(R.id.answer_sheet_bt)
    private TextView answer_sheet_bt;//答题卡
    @ViewInject(R.id.change_bt)
    private TextView change_bt;//纠错
    @ViewInject(R.id.gallery_viewpager)
    private ViewPager gallery_viewpager;//试题
    @ViewInject(R.id.uper_bt)
    private ImageView uper_bt;//上一题
    @ViewInject(R.id.next_bt)
    private ImageView next_bt;//下一题
    @ViewInject(R.id.timer)
    private TextView timer;//做题计时

    /**
     * One fragment per question, in the same order as quesdata, so a pager item index is also an
     * index into this list.
     */
    private List<AnwserFragment> mFragments;

    private String mTitle;
    private PaperInfoBean mPaperInfoBean;
    /**
     * Remaining countdown in milliseconds: seeded in init from the paper's total minutes (45
     * minutes gives 45*60*1000 = 2,700,000), then overwritten on every tick.
     */
    public long mMillisUntilFinished;
    private MyCoutTimer mTimer;
    private Timer mShunTimer;
    /**
     * Seconds elapsed in the count-up mode, incremented once per second on the Timer thread; the
     * display multiplies it by 1000 to get milliseconds.
     */
    public int mCountTime = 0;
    public int mExerciseType;//传递过来的做题模式，作用总括起来就是控制时间计时器的显示及隐藏

    /**
     * Index of the question on screen; starts at 0 and changes only in onPageSelected.
     */
    private int mCurrentPos = 0;

    @Override
    protected void init() {
        // mPaperInfoBean is filled in initTitleBar, so the seed is set only if that has already
        // run; otherwise this stays 0.
        if (mPaperInfoBean != null) {
            mMillisUntilFinished = mPaperInfoBean.getTotalmin() * 60 * 1000;
        }
        // initUI switches on mExerciseType, which findExtras reads from the intent, so the mode
        // must be known before this runs.
        initUI();
    }

    @Override
    protected void setLayoutView() {
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListeners() {
        // All five buttons share this activity's onClick, which dispatches on the view id.
        answer_sheet_bt.setOnClickListener(this);
        change_bt.setOnClickListener(this);
        uper_bt.setOnClickListener(this);
        next_bt.setOnClickListener(this);
        answer_bt.setOnClickListener(this);
    }

    @Override
    protected void operationUI() {
        // The pages are built only when both the paper and its question list exist; otherwise the
        // pager gets no adapter and the page listener is never attached.
        if (mPaperInfoBean != null && mPaperInfoBean.getQuesdata() != null) {
            initViewPager(mPaperInfoBean.getQuesdata());
        }
    }

    @Override
    protected void findExtras() {
        // A missing extra yields 0.
        mExerciseType = getIntent().getIntExtra("type", 0);
    }

    @Override
    protected void clearMemory() {
        // Cancelling both timers stops further ticks and scheduled tasks, so neither keeps
        // updating the timer view after teardown.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mShunTimer != null) {
            mShunTimer.cancel();
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitle = getIntent().getStringExtra("title");
        // The paper is read here, alongside the title, and the rest of the activity depends on it.
        mPaperInfoBean = (PaperInfoBean) getIntent().getSerializableExtra("examdata");

        // The size check guards get(mCurrentPos), which is 0 at this point. A favour flag of 1
        // picks the filled icon and any other value picks the empty one; the same builder is
        // repeated in onPageSelected and favorQues.
        if (mPaperInfoBean.getQuesdata().size() > 0 && 1 == mPaperInfoBean.getQuesdata().get(mCurrentPos).getIsfavor()) {// 已收藏
            getTitlebar().bindValue(
                    new Titlebar.TitleBuilder(this)
                            .title("")
                            .menuDrawable(getResources().getDrawable(R.mipmap.share))
                            .spareDrawable(getResources().getDrawable(R.mipmap.faver_select))
                            .backButton(mTitle, getResources().getDrawable(R.mipmap.return_arrow))
            );
        } else {
            getTitlebar().bindValue(
                    new Titlebar.TitleBuilder(this)
                            .title("")
                            .menuDrawable(getResources().getDrawable(R.mipmap.share))
                            .spareDrawable(getResources().getDrawable(R.mipmap.faver_unselect))
                            .backButton(mTitle, getResources().getDrawable(R.mipmap.return_arrow))
            );
        }
    }

    @Override
    protected void onSpareBackTitleBarClick() {
        // A null paper gives a toast, while an empty question list returns silently.
        if (mPaperInfoBean == null) {
            MyToast.makeMyText(this, "数据正在获取中，暂不能收藏");
            return;
        }
        if (mPaperInfoBean.getQuesdata().isEmpty()) {
            return;
        }

        // Requests the opposite state: a current flag of 1 sends "0", anything else sends "1". The
        // local flag and icon change only after the server reports success.
        if (1 == mPaperInfoBean.getQuesdata().get(mCurrentPos).getIsfavor()) {// 已收藏
            favorQues("0");
        } else {
            favorQues("1");
        }
    }

    @Override
    protected void onMenuBackTitleBarClick() {
        shareDialog();
    }

    private void startTimer() {
        if (mPaperInfoBean != null) {
            // Shows the full duration before the first tick arrives; for 30 minutes the countdown
            // is 1,800,000 ms, stepping every 1000 ms.
            timer.setText(TimeUtil.converTmsecToHHMMSSTime(mPaperInfoBean.getTotalmin() * 60 * 1000));
            mTimer = new MyCoutTimer(mPaperInfoBean.getTotalmin() * 60 * 1000, 1000);
            mTimer.start();
        }
    }

    private void startShunTimer() {
        // Delay 0 and period 1000 mean the first increment happens immediately, so the display
        // reads one second right after starting.
        mShunTimer = new Timer();
        if (mHandler == null)
            mHandler = new Handler();
        mShunTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mCountTime++;
                // TimerTask runs on the Timer's own thread, and the TextView is updated through
                // the Handler instead.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        timer.setText(TimeUtil.converTmsecToHHMMSSTime(mCountTime * 1000));
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * 根据做题模式初始化相关界面
     */
    private void initUI() {
        // Modes EVERYDAY_EXERCISE and MONI_ROOM hide the answer button and its spacer and count
        // down; QUICK_EXERCISE counts up. ERROR_EXERCISE and FAVOR hide the timer, and
        // ANSWER_ANALYSE also hides the answer button. Any other value leaves the layout as
        // inflated and starts no timer.
        switch (mExerciseType) {
            case AnswerType.EVERYDAY_EXERCISE://1：随性练习 答案及正误
                answer_bt.setVisibility(View.GONE);
                space6.setVisibility(View.GONE);
                startTimer();
                break;
            case AnswerType.MONI_ROOM://2：仿真考试
                answer_bt.setVisibility(View.GONE);
                space6.setVisibility(View.GONE);
                startTimer();
                break;
            case AnswerType.QUICK_EXERCISE://3：顺序练习
                timer.setVisibility(View.VISIBLE);
                startShunTimer();
                break;
            case AnswerType.ERROR_EXERCISE://4：专题练习
                timer.setVisibility(View.GONE);
                break;
            case AnswerType.ANSWER_ANALYSE:// 5：章节练习
                timer.setVisibility(View.GONE);
                answer_bt.setVisibility(View.GONE);
                break;
            case AnswerType.FAVOR:// 6：历史错误，隐藏做题时间
                timer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 初始化的时候调用 拿到数据后设置数据源
     *
     * @param menus 试题列表
     */
    private void initViewPager(List<PaperInfoBean.Quesdata> menus) {
        // Each fragment gets its question plus a 1-based position and the total, so the third of
        // 20 questions receives (3, 20).
        mFragments = new ArrayList<>();
        for (int i = 0; i < menus.size(); i++) {
            AnwserFragment fragment = new AnwserFragment();
            fragment.setQuesdata(menus.get(i));
            fragment.setIndex(i + 1, menus.size());
            mFragments.add(fragment);
        }
        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
        myViewPagerAdapter.setFragments(mFragments);
        gallery_viewpager.setAdapter(myViewPagerAdapter);
        // The listener is attached only here, so favourite-icon syncing on swipes starts once the
        // pages exist.
        gallery_viewpager.addOnPageChangeListener(mPageListener);
    }

    private ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Every page change re-reads the new question's favour flag and rebinds the title bar,
            // so the icon always matches the page on screen.
            mCurrentPos = position;
            if (1 == mPaperInfoBean.getQuesdata().get(mCurrentPos).getIsfavor()) {// 已收藏
                getTitlebar().bindValue(
                        new Titlebar.TitleBuilder(AnwserActivity.this)
                                .title("")
                                .menuDrawable(getResources().getDrawable(R.mipmap.share))
                                .spareDrawable(getResources().getDrawable(R.mipmap.faver_select))
                                .backButton(mTitle, getResources().getDrawable(R.mipmap.return_arrow))
                );
            } else {
                getTitlebar().bindValue(
                        new Titlebar.TitleBuilder(AnwserActivity.this)
                                .title("")
                                .menuDrawable(getResources().getDrawable(R.mipmap.share))
                                .spareDrawable(getResources().getDrawable(R.mipmap.faver_unselect))
                                .backButton(mTitle, getResources().getDrawable(R.mipmap.return_arrow))
                );
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private ShareDialog mShareDialog;

    private void shareDialog() {
        // The dialog and its listener are built once and reused on later share clicks.
        if (mShareDialog == null) {
            mShareDialog = new ShareDialog();
            mShareDialog.setOnItemClickListener(new ShareDialog.OnItemClickListener() {
                @Override
                public void onWXClick() {
                    // Each callback shares the same fixed link, app name and default share text.
                    // The two WeChat callbacks differ only in their final argument, and the two QQ
                    // callbacks do the same.
                    SystemShareUtils.shareWXWebPage(AnwserActivity.this, "http://www.quizapp.example/exam/api/common/download/001090000000", getString(R.string.app_name), AnwserActivity.this.getResources().getString(R.string.share_txt_default), null, R.mipmap.ic_launcher, null, 1);
                }

                @Override
                public void onWXCircleClick() {
                    SystemShareUtils.shareWXWebPage(AnwserActivity.this, "http://www.quizapp.example/exam/api/common/download/001090000000", getString(R.string.app_name), AnwserActivity.this.getResources().getString(R.string.share_txt_default), null, R.mipmap.ic_launcher, null, 2);
                }

                @Override
                public void onQQClick() {
                    SystemShareUtils.shareToQQ(AnwserActivity.this, "http://www.quizapp.example/exam/api/common/download/001090000000", getString(R.string.app_name), AnwserActivity.this.getResources().getString(R.string.share_txt_default), "http://cdn.quizapp.example/logo96.png", null, 0);
                }

                @Override
                public void onQzoneClick() {
                    SystemShareUtils.shareToQQ(AnwserActivity.this, "http://www.quizapp.example/exam/api/common/download/001090000000", getString(R.string.app_name), AnwserActivity.this.getResources().getString(R.string.share_txt_default), "http://cdn.quizapp.example/logo96.png", null, 1);
                }
            });
        }
        // DialogFragment.show commits a transaction, which throws IllegalStateException once
        // instance state is saved; the catch keeps that from crashing. If the dialog is already
        // added, it is removed first so it can be shown again.
        try {
            if (!mShareDialog.isAdded()) {
                mShareDialog.show(getSupportFragmentManager(), "ShareDialog");
            } else {
                getSupportFragmentManager().beginTransaction().remove(mShareDialog).commit();
                mShareDialog.show(getSupportFragmentManager(), "ShareDialog");
            }
        } catch (Exception e) {
            Log.e("", "在onSavedInstanceState调用后调用show导致错误");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.answer_sheet_bt:
                showAnswerSheetDialog();
                break;
            case R.id.change_bt:
                // Checks that the list is large enough for mCurrentPos before reading the question
                // id for the correction screen.
                if (mPaperInfoBean != null &&mPaperInfoBean.getQuesdata()!=null&& mPaperInfoBean.getQuesdata().size() > mCurrentPos) {
                    Intent intent = new Intent(this, ExamCorrectActivity.class);
                    intent.putExtra("quesid", mPaperInfoBean.getQuesdata().get(mCurrentPos).getId());
                    startActivity(intent);
                } else {
                    MyToast.makeMyText(this, "数据正在获取中，暂不能纠错试题");
                }
                break;
            case R.id.uper_bt:
                // On the first page the click only warns and does not move.
                if (gallery_viewpager.getCurrentItem() == 0) {
                    MyToast.makeMyText(this, getResources().getString(R.string.uper_warn));
                } else {
                    gallery_viewpager.setCurrentItem(gallery_viewpager.getCurrentItem() - 1);
                }
                break;
            case R.id.next_bt:
                if(mPaperInfoBean!=null&&mPaperInfoBean.getQuesdata()!=null){
                    // The last index is size - 1, so with 10 questions, pressing next on index 9
                    // shows the warning instead of moving.
                    if (gallery_viewpager.getCurrentItem() == mPaperInfoBean.getQuesdata().size() - 1) {
                        MyToast.makeMyText(this, getResources().getString(R.string.next_warn));
                    } else {
                        gallery_viewpager.setCurrentItem(gallery_viewpager.getCurrentItem() + 1);
                    }
                }
                break;
            case R.id.answer_bt:
                // The pager item doubles as the list index because the adapter serves mFragments
                // by position. The fragment's flag is flipped first and then passed to showAnswer,
                // so each click toggles the answer display.
                if(mFragments!=null&&!mFragments.isEmpty()){
                    AnwserFragment current =mFragments.get(gallery_viewpager.getCurrentItem());
                    current.isShowAnswer=!current.isShowAnswer;
                    current.showAnswer(current.isShowAnswer);
                }
                break;
            default:
                break;
        }
    }

    private AnswerSheetDialog mAnswerSheetDialog;
    private void showAnswerSheetDialog() {
        // The paper is bound only when the dialog is first created, but the exercise type is
        // pushed again on every show.
        if (mAnswerSheetDialog == null) {
            mAnswerSheetDialog = new AnswerSheetDialog();
            mAnswerSheetDialog.setData(mPaperInfoBean);
        }
        mAnswerSheetDialog.setExerciseType(mExerciseType);
        try {
            if (!mAnswerSheetDialog.isAdded()) {
                mAnswerSheetDialog.show(getSupportFragmentManager(), "AnswerSheetDialog");
            } else {
                getSupportFragmentManager().beginTransaction().remove(mAnswerSheetDialog).commit();
                mAnswerSheetDialog.show(getSupportFragmentManager(), "AnswerSheetDialog");
            }
        } catch (Exception e) {
            Log.e("", "在onSavedInstanceState调用后调用show导致错误");
        }
    }

    /**
     * 定位
     *
     * @param index
     */
    public void setCurrent(int index) {
        // Moving the pager to a different item fires onPageSelected, which updates mCurrentPos and
        // the favourite icon.
        gallery_viewpager.setCurrentItem(index);
    }


    private void favorQues(final String isfavor) {
        // Sends the current question's id and the requested status ("1" or "0") as query
        // parameters.
        RequestParams params = NetParamtProvider.getRequestParams("http://www.quizapp.example/exam/api/paper/quesfavor");
        params.addQueryStringParameter("quesid", mPaperInfoBean.getQuesdata().get(mCurrentPos).getId());
        params.addQueryStringParameter("status", isfavor);
        MyHttpManagerMiddle.getHttp(params, "收藏或取消收藏接口：", new MyHttpManagerMiddle.ResultProgressCallback<String>() {

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onSuccess(String code, String msg, String listbean) {
                dismissWaitDialog();
                // Success is decided by matching the code against the success_code string
                // resource. On success, the local flag is updated so the next star click requests
                // the opposite state; any other code shows the server's message.
                if (getResources().getString(R.string.success_code).equals(code)) {// 成功
                    if ("1".equals(isfavor)) {
                        mPaperInfoBean.getQuesdata().get(mCurrentPos).setIsfavor(1);
                        getTitlebar().bindValue(
                                new Titlebar.TitleBuilder(AnwserActivity.this)
                                        .title("")
                                        .menuDrawable(getResources().getDrawable(R.mipmap.share))
                                        .spareDrawable(getResources().getDrawable(R.mipmap.faver_select))
                                        .backButton(mTitle, getResources().getDrawable(R.mipmap.return_arrow))
                        );
                    } else {
                        mPaperInfoBean.getQuesdata().get(mCurrentPos).setIsfavor(0);
                        getTitlebar().bindValue(
                                new Titlebar.TitleBuilder(AnwserActivity.this)
                                        .title("")
                                        .menuDrawable(getResources().getDrawable(R.mipmap.share))
                                        .spareDrawable(getResources().getDrawable(R.mipmap.faver_unselect))
                                        .backButton(mTitle, getResources().getDrawable(R.mipmap.return_arrow))
                        );
                    }
                } else {
                    MyToast.makeMyText(AnwserActivity.this, msg);
                }
            }

            @Override
            public void onError(Throwable ex) {
                // On a network error only the wait dialog is dismissed, so the flag and icon keep
                // their previous state.
                dismissWaitDialog();
            }

            @Override
            public void onCancelled(String ex) {

            }

            @Override
            public Type getType() {
                // The Gson TypeToken tells the middleware to parse the response as
                // ResponseMessage<String>.
                return new TypeToken<ResponseMessage<String>>() {
                }.getType();
            }
        });
    }


    /**
     * CountDownTimer delivers onTick and onFinish on the looper of the thread that created it, so
     * the view can be updated directly.
     */
    class MyCoutTimer extends CountDownTimer {

        public MyCoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mMillisUntilFinished = millisUntilFinished;
            timer.setText(TimeUtil.converTmsecToHHMMSSTime(millisUntilFinished));
        }

        @Override
        public void onFinish() {
            // Time running out only shows a toast; nothing is submitted and the screen stays open.
            MyToast.makeMyText(AnwserActivity.this, "答题时间到");
        }
    }

    /**
     * Serves the prebuilt fragment list by position.
     */
    public class MyViewPagerAdapter extends FragmentStatePagerAdapter {
        private List<AnwserFragment> mViews;

        public MyViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public void setFragments(List<AnwserFragment> views) {
            this.mViews = views;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the existing instance rather than creating one, so a page recreated after
            // the state adapter drops it is the same object, with its answer-shown flag.
            return mViews.get(position);
        }

        @Override
        public int getCount() {
            return mViews.size();
        }
    }

    /**
     * Modes EVERYDAY_EXERCISE, MONI_ROOM and QUICK_EXERCISE route back through a confirmation
     * dialog; every other mode leaves immediately.
     */
    @Override
    public void onBackPressed() {
        // 返回时判断模式，如果是随性练习、仿真考试、顺序练习时出警告，提示不能直接退出
        if (mExerciseType == AnswerType.EVERYDAY_EXERCISE || mExerciseType == AnswerType.MONI_ROOM || mExerciseType == AnswerType.QUICK_EXERCISE) {
            outWarnDailog();
        } else {
            super.onBackPressed();
        }
    }

    private TwoBtWarnDialog mWarnDialog;

    private void outWarnDailog() {
        // The dialog and its listener are created once, while its texts are reassigned on every
        // call.
        if (mWarnDialog == null) {
            mWarnDialog = new TwoBtWarnDialog();
            mWarnDialog.setSureTxColor(R.color.colorPrimary);
            mWarnDialog.setOnClickBtListner(new TwoBtWarnDialog.OnClickBtListner() {
                @Override
                public void OnSure() {
                    // Confirming finishes the activity without submitting anything; cancelling
                    // does nothing here.
                    finish();
                }

                @Override
                public void OnCancle() {

                }
            });
        }
        mWarnDialog.setWarn_content("结果还未提交，请到答题卡中先提交答案后再退出，是否继续退出？");
        mWarnDialog.setCancleTxt("取消");
        mWarnDialog.setSureTxt("退出");
        // If the dialog is already added, it is removed with a committed transaction before being
        // shown again under the same tag.
        if (!mWarnDialog.isAdded()){
            mWarnDialog.show(getSupportFragmentManager(), "TwoBtWarnDialog");
        } else{
            getSupportFragmentManager().beginTransaction().remove(mWarnDialog).commit();
            mWarnDialog.show(getSupportFragmentManager(), "TwoBtWarnDialog");
        }
    }
}
