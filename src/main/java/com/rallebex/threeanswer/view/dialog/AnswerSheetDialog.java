/*
 * Shows a full-screen answer sheet anchored to the bottom of the screen for the paper in the host
 * AnwserActivity. Questions are grouped by type into sections, and each section is a grid of
 * numbered cells marked answered or unanswered. Tapping a cell closes the sheet and moves the
 * activity to that question. setData and setExerciseType must be called before the view is
 * created, because initView reads both exactly once. Depending on the mode, the bottom button is
 * hidden, reopens the activity in analysis mode, first posts a quick-practice submission, or posts
 * the whole paper and opens the result screen when that succeeds.
 */
package com.rallebex.threeanswer.view.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.net.bean.home.answer.AnswerSheetBean;
import com.rallebex.threeanswer.net.bean.home.answer.AnswerType;
import com.rallebex.threeanswer.net.bean.home.answer.PaperInfoBean;
import com.rallebex.threeanswer.net.bean.home.answer.SumbDataBean;
import com.rallebex.threeanswer.ui.answer.AnwserActivity;
import com.rallebex.threeanswer.ui.answer.ResultSheetActivity;
import com.ixrorel.appframe.base.adapter.AdapterViewContent;
import com.ixrorel.appframe.base.adapter.MultiQuickAdapterImp;
import com.ixrorel.appframe.base.adapter.MultiViewHolder;
import com.ixrorel.appframe.utils.JsonUtil;
import com.ixrorel.middleware.net.MyHttpManagerMiddle;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.ixrorel.middleware.utils.LoadingDialogHelperUtil;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.ixrorel.middleware.view.LoadingView.OWLoadingView;
import com.ixrorel.middleware.view.MyGridView.MyGridView;
import com.ixrorel.middleware.view.MyListView.MyListView;
import com.ixrorel.middleware.view.MyToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * onTouch passes events to mGestureDetector, and the detector's listener consumes every gesture it
 * sees.
 */
public class AnswerSheetDialog extends DialogFragment implements android.view.View.OnTouchListener {

    /**
     * Set by casting the host activity in onCreateView, so the host must be an AnwserActivity. It
     * supplies the remaining countdown for submission and setCurrent for jumping to a question.
     */
    private AnwserActivity mAnwserActivity;
    private AdapterViewContent mAdapterViewContent;
    private MyListView mylistview;
    private int mExerciseType;  //答题类型
    private GestureDetectorCompat mGestureDetector;
    private View diver_line;
    private TextView done_tv;
    /**
     * Built by generateData on its first call and then kept, so later calls return the same
     * sections and the same cached grid adapters.
     */
    private List<AnswerSheetBean> answerSheetBeans;
    private PaperInfoBean mDetailBean;  //试卷数据
    /**
     * Created lazily inside the UI-thread runnable, so it binds to the main looper.
     */
    private Handler mHandler;
    private Dialog mWaitDailog;
    private TextView title;
    private RelativeLayout container;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it is called in
        // onCreate.
        setStyle(STYLE_NO_TITLE, R.style.bottom_dialog);
        setCancelable(true);
        // Created here so that it exists before onTouch can forward any event to it.
        mGestureDetector = new GestureDetectorCompat(getActivity(), new MyGestureListener());
    }


    @Override
    public void onStart() {
        super.onStart();
        // 设置Dialog显示位置,底部显示
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        DisplayMetrics dm = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Sizes the window to the full display in pixels, so the sheet covers the whole screen.
        getDialog().getWindow().setLayout(dm.widthPixels, dm.heightPixels);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent, so the root's layout params are ignored; the window size set
        // in onStart decides the size instead.
        View view = inflater.inflate(R.layout.answer_sheet_layout, null);
        mAnwserActivity = (AnwserActivity) getActivity();
        initView(view);
        return view;
    }


    /**
     * Compared with the AnswerType constants in initView. Any value matching none of the tested
     * constants gets the full-paper submit button.
     */
    public void setExerciseType(int mExerciseType) {
        this.mExerciseType = mExerciseType;

    }

    /**
     * The paper shared by the grouping, the submissions and the intents. It must be set before the
     * view is created, otherwise initView leaves the sheet empty and without button handlers.
     */
    public void setData(PaperInfoBean data) {
        this.mDetailBean = data;
    }


    private void initView(View view) {
        // When no paper was set, nothing is bound: no list, no title and no click handlers.
        if (mDetailBean != null) {

            mylistview = (MyListView) view.findViewById(R.id.mylistview);
            // 开启新线程执行
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on a worker thread. generateData also writes answerPos into every
                    // question of mDetailBean, so the numbering is ready before the adapters read
                    // it.
                    final List<AnswerSheetBean> data = generateData();
                    // Adapters are touched only on the UI thread, reached through the activity's
                    // runOnUiThread.
                    if (mAnwserActivity != null) {
                        // 在activity里更新ui
                        mAnwserActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapterViewContent = new AdapterViewContent<AnswerSheetBean>(getActivity(), AnswerSheetBean.class);
                                mylistview.setAdapter(mAdapterViewContent.getBaseAdapter(getAdapterImp()));
                                mAdapterViewContent.updateDataFromServer(data);
                                // For papers with more than 300 questions (301 triggers it, 300
                                // does not), a loading dialog is shown for a fixed 2000 ms while
                                // the grids render. Passing false means it cannot be cancelled in
                                // that time.
                                if (mDetailBean.getQuesdata().size() > 300) {
                                    showWaitProgressDialog(false);
                                    if (mHandler == null) {
                                        mHandler = new Handler();
                                    }
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissWaitDialog();
                                        }
                                    }, 2000);
                                }
                            }
                        });
                    }
                }
            }).start();


            container=(RelativeLayout) view.findViewById(R.id.container);

            title = (TextView) view.findViewById(R.id.title);
            // The title row is removed completely when the paper has no title.
            if (mDetailBean != null && !TextUtils.isEmpty(mDetailBean.getTitle())) {
                title.setText(mDetailBean.getTitle());
            } else {
                title.setVisibility(View.GONE);
            }
            done_tv = (TextView) view.findViewById(R.id.done_tv);
            diver_line = view.findViewById(R.id.diver_line);
            // The analysis mode only reviews answers, so both the divider and the button are
            // hidden.
            if (mExerciseType == AnswerType.ANSWER_ANALYSE) {
                // 只查看，不显示提交按钮
                view.findViewById(R.id.diver_line).setVisibility(View.GONE);
                done_tv.setVisibility(View.GONE);
            } else if (mExerciseType == AnswerType.FAVOR || mExerciseType == AnswerType.ERROR_EXERCISE) {
                // 结束答题后查看答案及解析
                done_tv.setText("结束答题");
                done_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The edited answers travel in mDetailBean as an extra, so the paper type
                        // must be Serializable or Parcelable for putExtra to accept it.
                        Intent reviewIntent = new Intent(getActivity(), AnwserActivity.class);
                        reviewIntent.putExtra("examdata", mDetailBean);
                        reviewIntent.putExtra("title", "答案及解析");
                        reviewIntent.putExtra("type", AnswerType.ANSWER_ANALYSE);
                        // With CLEAR_TOP, an AnwserActivity already in the task has everything
                        // above it closed and receives this intent (in the default launch mode it
                        // is recreated). The analysis screen therefore replaces the exercise
                        // instead of stacking on top of it.
                        reviewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(reviewIntent);
                    }
                });
            } else if (mExerciseType == AnswerType.QUICK_EXERCISE) {
                // 快速练习：提交答案后查看答案及解析
                done_tv.setText("提交答案");
                done_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The quick submission is posted asynchronously, and the analysis screen
                        // opens right away without waiting for the server's answer.
                        sumbQuickResultData();
                        Intent reviewIntent = new Intent(getActivity(), AnwserActivity.class);
                        reviewIntent.putExtra("examdata", mDetailBean);
                        reviewIntent.putExtra("title", "答案及解析");
                        reviewIntent.putExtra("type", AnswerType.ANSWER_ANALYSE);
                        reviewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(reviewIntent);
                    }
                });
            } else {
                done_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In this mode the sheet stays open until the server confirms; closing it
                        // and opening the result screen happen in the success callback.
                        sumbResultData();//提交试卷
                    }
                });
            }

        }

    }

    /**
     * Walks the questions in order and numbers each one from 1 through setAnswerPos. That number
     * is the grid label, and the number minus one is the index sent to setCurrent. Types 1, 2 and
     * 3 go to the single-choice, multiple-choice and true/false sections, in that fixed order, and
     * a section is added only if it is non-empty. Example: types [1,3,1,2] get positions 1–4, and
     * the sections are single [1,3], multiple [4], true/false [2]. A question of any other type is
     * numbered but shows up in no section.
     */
    private List<AnswerSheetBean> generateData() {
        // The list is built only once, and only when a paper is present; otherwise null or the
        // cached list is returned.
        if (answerSheetBeans == null && mDetailBean != null) {
            answerSheetBeans = new ArrayList<>();
            AnswerSheetBean answerSheetBean1 = new AnswerSheetBean();
            List<PaperInfoBean.Quesdata> list1 = new ArrayList<>();
            AnswerSheetBean answerSheetBean2 = new AnswerSheetBean();
            List<PaperInfoBean.Quesdata> list2 = new ArrayList<>();
            AnswerSheetBean answerSheetBean3 = new AnswerSheetBean();
            List<PaperInfoBean.Quesdata> list3 = new ArrayList<>();
            for (int i = 0; i < mDetailBean.getQuesdata().size(); i++) {
                PaperInfoBean.Quesdata tempdata = mDetailBean.getQuesdata().get(i);
                tempdata.setAnswerPos(i + 1);
                if (tempdata.getQuestype() == 1) {
                    list1.add(tempdata);
                } else if (tempdata.getQuestype() == 2) {
                    list2.add(tempdata);
                } else if (tempdata.getQuestype() == 3) {
                    list3.add(tempdata);
                }
            }
            if (list1.size() > 0) {
                answerSheetBean1.setTypename("单选题");
                answerSheetBean1.setQuesdatas(list1);
                answerSheetBeans.add(answerSheetBean1);
            }
            if (list2.size() > 0) {
                answerSheetBean2.setTypename("多选题");
                answerSheetBean2.setQuesdatas(list2);
                answerSheetBeans.add(answerSheetBean2);
            }
            if (list3.size() > 0) {
                answerSheetBean3.setTypename("判断题");
                answerSheetBean3.setQuesdatas(list3);
                answerSheetBeans.add(answerSheetBean3);
            }
        }

        return answerSheetBeans;
    }

    /**
     * 获取答题卡列表的适配器
     */
    private MultiQuickAdapterImp<AnswerSheetBean> getAdapterImp() {

        // Only one layout is declared, so viewtype is always 0 in convert.
        return new MultiQuickAdapterImp<AnswerSheetBean>() {
            @Override
            public int[] getBaseItemResource() {
                int[] res = {R.layout.answer_sheet_list_item
                };

                return res;
            }

            @Override
            public void convert(MultiViewHolder holder, final AnswerSheetBean item, int position, int viewtype) {
                switch (viewtype) {
                    case 0:
                        holder.setText(R.id.question_type, item.getTypename());
                        MyGridView mygridview = (MyGridView) holder.getView(R.id.mygridview);
                        // The grid adapter is cached on the section bean, so a recycled row
                        // reattaches and refreshes the existing adapter instead of building a new
                        // one.
                        if (item.getAdapterGridViewContent() == null) {
                            AdapterViewContent adapterGridViewContent = new AdapterViewContent<PaperInfoBean.Quesdata>(getActivity(), PaperInfoBean.Quesdata.class);
                            mygridview.setAdapter(adapterGridViewContent.getBaseAdapter(getAdapterGridImp()));
                            adapterGridViewContent.updateDataFromServer(item.getQuesdatas());
                            item.setAdapterGridViewContent(adapterGridViewContent);
                        } else {
                            mygridview.setAdapter(item.getAdapterGridViewContent().getBaseAdapter(getAdapterGridImp()));
                            item.getAdapterGridViewContent().updateDataFromServer(item.getQuesdatas());
                        }
                        break;
                }

            }
        };
    }


    private MultiQuickAdapterImp<PaperInfoBean.Quesdata> getAdapterGridImp() {

        return new MultiQuickAdapterImp<PaperInfoBean.Quesdata>() {
            @Override
            public int[] getBaseItemResource() {
                int[] res = {R.layout.answer_sheet_grid_item
                };

                return res;
            }

            @Override
            public void convert(MultiViewHolder holder, final PaperInfoBean.Quesdata item, int position, int viewtype) {
                switch (viewtype) {
                    case 0:
                        // Shows the 1-based position assigned in generateData.
                        holder.setText(R.id.choose_icon, "" + item.getAnswerPos());
                        // A question counts as answered if any of its options is selected. Without
                        // option data the cell keeps whatever background it already had.
                        if (item.getQuesselectdata() != null) {
                            boolean isChoosed = false;
                            for (int i = 0; i < item.getQuesselectdata().size(); i++) {
                                if (item.getQuesselectdata().get(i).isSelect()) {
                                    isChoosed = true;
                                    break;
                                }
                            }
                            TextView choose_icon = (TextView) holder.getView(R.id.choose_icon);
                            if (isChoosed) {
                                choose_icon.setBackgroundResource(R.drawable.answer_sheet_answered_bg);
                            } else {
                                choose_icon.setBackgroundResource(R.drawable.answer_sheet_no_answere_bg);
                            }

                        }

                        holder.setClickLisenter(R.id.container, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The sheet closes first, then the activity moves to the
                                // zero-based index of the tapped question.
                                dismiss();
                                if (mAnwserActivity != null) {
                                    mAnwserActivity.setCurrent(item.getAnswerPos() - 1);
                                } else {
                                    // Gets the host again if the reference is null, so a tap can
                                    // still navigate.
                                    mAnwserActivity = (AnwserActivity) getActivity();
                                    mAnwserActivity.setCurrent(item.getAnswerPos() - 1);
                                }
                            }
                        });
                        break;
                }

            }
        };
    }


    /**
     * Returns true from every callback, so the detector consumes all gestures. The only behaviour
     * is a log line when a fling ends lower than it started.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e2.getY() > e1.getY()) {
                Log.e("", "手指向下滑动");
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {

            return true;
        }

        @Override
        public boolean onContextClick(MotionEvent e) {

            return true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Forwards the event to the gesture detector created in onCreate, whose listener returns
        // true for every gesture.
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Posts the whole paper: its id, the minutes actually spent and every question's selected
     * answers.
     */
    private void sumbResultData() {
        if (mDetailBean != null && mAnwserActivity != null) {
            RequestParams params = NetParamtProvider.getRequestParams("http://exam-api.example/exam/api/paper/submit");
            params.addBodyParameter("paperid", mDetailBean.getId());
            // Minutes spent equal the paper's total minutes minus the remaining countdown in whole
            // minutes. Example: totalmin 90 and 1,800,000 ms left gives 30 remaining minutes, so
            // realmin is 60.
            int min = (int) (mDetailBean.getTotalmin() - mAnwserActivity.mMillisUntilFinished / 1000 / 60);
            params.addBodyParameter("realmin", min + "");
            List<SumbDataBean> sumbDataBeans = new ArrayList<>();
            // Every question gets one entry, including unanswered ones, which carry no answer.
            // Selected option codes are joined with commas in option order, so with options A, B
            // and C and both A and C chosen the answer is "A,C".
            for (int i = 0; i < mDetailBean.getQuesdata().size(); i++) {
                List<PaperInfoBean.Quesselectdata> quesselectdata = mDetailBean.getQuesdata().get(i).getQuesselectdata();
                SumbDataBean temp = new SumbDataBean();
                temp.setQuesid(mDetailBean.getQuesdata().get(i).getId());
                for (int j = 0; j < quesselectdata.size(); j++) {
                    if (quesselectdata.get(j).isSelect()) {
                        if (TextUtils.isEmpty(temp.getRealanswer())) {
                            temp.setRealanswer(quesselectdata.get(j).getSelcode());
                        } else {
                            temp.setRealanswer(temp.getRealanswer() + "," + quesselectdata.get(j).getSelcode());
                        }
                    }
                }
                sumbDataBeans.add(temp);
            }
            // Sent as a JSON array string in a single form field.
            params.addBodyParameter("answerdata", JsonUtil.serialize(sumbDataBeans));

            MyHttpManagerMiddle.postHttp(params, "提交试卷接口：", new MyHttpManagerMiddle.ResultProgressCallback<String>() {
                @Override
                public void onError(Throwable ex) {
                    // A network or parse failure shows the generic server-failure text, and the
                    // sheet stays open.
                    MyToast.makeMyText(mAnwserActivity, mAnwserActivity.getString(R.string.failture_server));
                }

                @Override
                public void onSuccess(String code, String msg, String listbean) {
                    // Only the success code closes the sheet and opens the result page; any other
                    // code shows the server message, an error shows failture_server. Cancellation
                    // is ignored.
                    if (mAnwserActivity.getResources().getString(R.string.success_code).equals(code)) {
                        dismiss();
                        Intent resultIntent = new Intent(mAnwserActivity, ResultSheetActivity.class);
                        resultIntent.putExtra("examdata", mDetailBean);
                        mAnwserActivity.startActivity(resultIntent);
                    } else {
                        MyToast.makeMyText(getContext(), msg);
                    }
                }

                @Override
                public void onCancelled(String ex) {

                }

                @Override
                public Type getType() {
                    // Tells the HTTP layer to parse the body as a ResponseMessage envelope with a
                    // String payload, which supplies code and msg to onSuccess.
                    return new TypeToken<ResponseMessage<String>>() {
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
     * 快速练习提交答案接口
     */
    private void sumbQuickResultData() {
        if (mDetailBean != null && mAnwserActivity != null) {
            // Sends only the answers, without the paper id or time spent, and the answers are
            // built the same way as in sumbResultData.
            RequestParams params = NetParamtProvider.getRequestParams("http://exam-api.example/exam/api/paper/quicksubmit");
            List<SumbDataBean> sumbDataBeans = new ArrayList<>();
            for (int i = 0; i < mDetailBean.getQuesdata().size(); i++) {
                List<PaperInfoBean.Quesselectdata> quesselectdata = mDetailBean.getQuesdata().get(i).getQuesselectdata();
                SumbDataBean temp = new SumbDataBean();
                temp.setQuesid(mDetailBean.getQuesdata().get(i).getId());
                for (int j = 0; j < quesselectdata.size(); j++) {
                    if (quesselectdata.get(j).isSelect()) {
                        if (TextUtils.isEmpty(temp.getRealanswer())) {
                            temp.setRealanswer(quesselectdata.get(j).getSelcode());
                        } else {
                            temp.setRealanswer(temp.getRealanswer() + "," + quesselectdata.get(j).getSelcode());
                        }
                    }
                }
                sumbDataBeans.add(temp);
            }
            params.addBodyParameter("answerdata", JsonUtil.serialize(sumbDataBeans));

            MyHttpManagerMiddle.postHttp(params, "提交快速练习答案接口：", new MyHttpManagerMiddle.ResultProgressCallback<String>() {
                // Failures are ignored here, because the caller has already moved on to the
                // analysis screen.
                @Override
                public void onError(Throwable ex) {

                }

                @Override
                public void onSuccess(String code, String msg, String listbean) {
                    // A success needs no action; only a non-success code shows the server message.
                    if (!mAnwserActivity.getResources().getString(R.string.success_code).equals(code)) {
                        MyToast.makeMyText(getContext(), msg);
                    }
                }

                @Override
                public void onCancelled(String ex) {

                }

                @Override
                public Type getType() {
                    return new TypeToken<ResponseMessage<String>>() {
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
     * 显示等待对话框
     */
    public void showWaitProgressDialog(boolean shouldCanceledOnTouchOutside) {
        // An existing dialog is shown again and its animation restarted; otherwise a new loading
        // dialog is created. The flag is applied through setCancelable, so false blocks the back
        // key as well.
        if (mWaitDailog != null) {
            mWaitDailog.show();
            OWLoadingView loadingView = (OWLoadingView) mWaitDailog
                    .findViewById(R.id.loading_view);
            loadingView.startAnim();

        } else {
            //loading dialog
            mWaitDailog = LoadingDialogHelperUtil.createLoadingDialog(getActivity(), null, false);
            mWaitDailog.show();
        }
        mWaitDailog.setCancelable(shouldCanceledOnTouchOutside);

    }

    /**
     * 关闭等待对话框
     */
    public void dismissWaitDialog() {
        // Stops the animation, dismisses the dialog and clears the reference, so the next
        // showWaitProgressDialog creates a new dialog. Calling it when nothing is showing does
        // nothing.
        if (mWaitDailog != null && mWaitDailog.isShowing()) {
            //关闭loading界面
            OWLoadingView loadingView = (OWLoadingView) mWaitDailog.findViewById(R.id
                    .loading_view);
            loadingView.stopAnim();
            mWaitDailog.dismiss();
            mWaitDailog = null;
        }
    }
}
