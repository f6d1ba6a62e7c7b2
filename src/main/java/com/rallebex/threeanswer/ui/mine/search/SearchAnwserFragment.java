/*
 * Shows one exam question with its options, the user's answer, the correct answer, answer
 * statistics, the analysis text and the notes written on it, and lets the user pick options and
 * write, edit, delete, like or dislike notes. The host passes the question through setQuesdata and
 * its position through setIndex, then initUi, run from operationUI or freshUi, fills every view
 * from that data and starts the note request. The option adapter and its click handlers read and
 * write the same question object, so a pick updates the stored answer code and the answer line
 * together. Note actions share mCurrentNodeid and mCurrentNodePos, which are set when edit or
 * delete is tapped and read later by the dialog, the delete request and freshNoteList. The host's
 * exercise type decides whether options are marked right or wrong and whether they can be clicked
 * at all.
 */
package com.rallebex.threeanswer.ui.mine.search;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.base.fragment.TempSupportFragment;
import com.rallebex.threeanswer.net.bean.home.answer.AnswerType;
import com.rallebex.threeanswer.net.bean.home.answer.NoteBean;
import com.rallebex.threeanswer.net.bean.home.answer.PaperInfoBean;
import com.rallebex.threeanswer.ui.answer.AllNoteActivity;
import com.rallebex.threeanswer.view.dialog.NoteDialog;
import com.ixrorel.appframe.base.adapter.AdapterViewContent;
import com.ixrorel.appframe.base.adapter.MultiQuickAdapterImp;
import com.ixrorel.appframe.base.adapter.MultiViewHolder;
import com.ixrorel.middleware.net.MyHttpManagerMiddle;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.ixrorel.middleware.utils.time.TimeUtil;
import com.ixrorel.middleware.view.Dialog.TwoBtWarnDialog;
import com.ixrorel.middleware.view.MyListView.MyListView;
import com.ixrorel.middleware.view.MyToast;

import java.lang.reflect.Type;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 类描述：答题界面
 */
public class SearchAnwserFragment extends TempSupportFragment {

    /**
     * Host activity, cast in init; its mExerciseType is read on every initUi and on every option
     * bind, so this fragment works only inside SearchActivity.
     */
    private SearchActivity mSearchActivity;

    /**
     * Number shown in the counter. The default of 1, like the total below, makes a question shown
     * before setIndex read "1/1".
     */
    private int mCurrentIndex = 1;
    private int mTotall = 1;
    /**
     * Question on screen. It is null until setQuesdata, and initUi skips all question content
     * while it is null. Option clicks write selection flags and the user's answer code back into
     * this object.
     */
    private PaperInfoBean.Quesdata mQuesdata;
    private Handler mHandler;

    //是否答案显示
    public boolean isShowAnswer = false;

    //UI====================================
    private TextView question_type;
    private TextView current_count;
    private TextView totall_tv;
    private LinearLayout question_ll;
    private TextView title;
    private MyListView choose_recycler;

    /**
     * Panel holding the right answer, the user's answer and the statistics line; it is always
     * shown or hidden together with analyse_rl.
     */
    private RelativeLayout answer_rl;
    private TextView right_answer;
    private TextView your_answer;
    private TextView tongji_answer;

    private RelativeLayout analyse_rl;
    private TextView analyse_tv;

    private TextView note_bt;
    private MyListView note_listview;

    /**
     * Placeholder for an empty note list. It is hidden when a non-empty list loads and shown again
     * when the last note is deleted, with note_listview always toggled the opposite way.
     */
    private TextView note_default;
    private TextView note_more;

    //questype	1单选题、2多选题、3判断题
    private AdapterViewContent<PaperInfoBean.Quesselectdata> mAdapterViewContent;
    /**
     * Note adapter, built once in init and kept for the fragment's life, unlike the option
     * adapter, which initExamRecycler replaces on every initUi.
     */
    private AdapterViewContent<NoteBean> mAdapterViewContentNote;

    //======================================
    @Override
    protected void init() {
        // The cast ties this fragment to SearchActivity; any other host fails here with a
        // ClassCastException.
        mSearchActivity = (SearchActivity) getActivity();
        mHandler = new Handler();

        // The note adapter is attached here with no data, so getNotesData can fill it later;
        // note_listview must already have been found by findViews when this runs.
        initNoteRecycler();
    }

    @Override
    protected View onGetLayoutView(LayoutInflater inflater, ViewGroup container) {
        // With attachToRoot false the inflated view is returned unattached, and the fragment
        // framework adds it to the container.
        return inflater.inflate(R.layout.fragment_answer, container, false);
    }

    @Override
    protected void findViews(View view) {
        question_type = (TextView) view.findViewById(R.id.question_type);
        current_count = (TextView) view.findViewById(R.id.current_count);
        totall_tv = (TextView) view.findViewById(R.id.totall_tv);
        question_ll = (LinearLayout) view.findViewById(R.id.question_ll);
        title = (TextView) view.findViewById(R.id.title);
        choose_recycler = (MyListView) view.findViewById(R.id.choose_recycler);
        answer_rl = (RelativeLayout) view.findViewById(R.id.answer_rl);
        analyse_rl = (RelativeLayout) view.findViewById(R.id.analyse_rl);
        right_answer = (TextView) view.findViewById(R.id.right_answer);
        your_answer = (TextView) view.findViewById(R.id.your_answer);
        tongji_answer = (TextView) view.findViewById(R.id.tongji_answer);
        analyse_tv = (TextView) view.findViewById(R.id.analyse_tv);
        note_bt = (TextView) view.findViewById(R.id.note_bt);
        note_listview = (MyListView) view.findViewById(R.id.note_listview);
        note_default = (TextView) view.findViewById(R.id.note_default);
        note_more = (TextView) view.findViewById(R.id.note_more);
    }

    /**
     * Only the note button and the all-notes link get listeners here; option rows and note rows
     * get theirs inside the two adapters' convert methods.
     */
    @Override
    protected void setListeners() {

        //写笔记
        note_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty string makes showNoteDialog open in create mode for the current
                // question.
                showNoteDialog("");
            }
        });

        //全部笔记
        note_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a question there is no id to pass, so the tap does nothing.
                if (mQuesdata != null) {
                    Intent intent = new Intent(getActivity(), AllNoteActivity.class);
                    intent.putExtra("quesid", mQuesdata.getId());
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    protected void operationUI() {
        initUi();
    }

    @Override
    protected void findExtras(Bundle savedInstanceState) {

    }

    @Override
    protected void clearMemory() {

    }

    /**
     * Values are shown as given: setIndex(3, 20) makes the counter read "3" and "/20". They take
     * effect on the next initUi, so call this before freshUi or before the view is first filled.
     */
    public void setIndex(int currIndex, int totallnum) {
        mCurrentIndex = currIndex;
        mTotall = totallnum;
    }

    /**
     * Only stores the reference; nothing redraws until initUi runs through operationUI or freshUi.
     */
    public void setQuesdata(PaperInfoBean.Quesdata quesdata) {
        mQuesdata = quesdata;
    }


    /**
     * Re-runs the whole fill, including a new option adapter and a new note request; this is how a
     * question passed in after the view exists gets shown.
     */
    public void freshUi() {
        initUi();
    }


    /**
     * Fills the question views only when mQuesdata is set, but always applies the panel visibility
     * at the end. Inside the question branch the order is: type label and answer lines, counter
     * and title, options, statistics, analysis text, then the note request.
     */
    private void initUi() {

        if (mQuesdata != null) {
            // Type 1 is single choice, 2 multiple choice and 3 true/false; any other value leaves
            // the type label and both answer lines as they were while the rest is still filled.
            switch (mQuesdata.getQuestype()) {
                case 1:
                    question_type.setText("单选题");
                    if (!TextUtils.isEmpty(mQuesdata.getYourselcode())) {
                        your_answer.setText("您的答案：" + mQuesdata.getYourselcode());
                    } else {
                        your_answer.setText("您的答案：");
                    }
                    // Icons are cleared because the same TextViews may still carry icons set by an
                    // earlier true/false question shown in this fragment.
                    your_answer.setCompoundDrawables(null, null, null, null);
                    right_answer.setCompoundDrawables(null, null, null, null);
                    right_answer.setText("正确答案：" + mQuesdata.getResult());
                    break;
                case 2:
                    question_type.setText("多选题");
                    if (!TextUtils.isEmpty(mQuesdata.getYourselcode())) {
                        your_answer.setText("您的答案：" + mQuesdata.getYourselcode());
                    } else {
                        your_answer.setText("您的答案：");
                    }
                    your_answer.setCompoundDrawables(null, null, null, null);
                    right_answer.setCompoundDrawables(null, null, null, null);
                    right_answer.setText("正确答案：" + mQuesdata.getResult());
                    break;
                case 3:
                    question_type.setText("判断题");
                    // True/false answers appear as icons, not letters: code "A" takes
                    // right_result_icon and "B" takes wrong_result_icon, with the text showing
                    // only the label.
                    your_answer.setText("您的答案：");
                    Drawable icon;
                    // With no answer given, the line shows no icon.
                    your_answer.setCompoundDrawables(null, null, null, null);
                    if (!TextUtils.isEmpty(mQuesdata.getYourselcode())) {
                        // A non-empty code other than "A" or "B" leaves icon null, which removes
                        // the icon.
                        icon = null;
                        if ("A".equals(mQuesdata.getYourselcode())) {
                            icon = getResources().getDrawable(R.mipmap.right_result_icon);
                            // setCompoundDrawables draws a drawable at its own bounds, which are
                            // empty on a freshly loaded one, so the minimum size is set as the
                            // bounds or nothing would appear.
                            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                        } else if ("B".equals(mQuesdata.getYourselcode())) {
                            icon = getResources().getDrawable(R.mipmap.wrong_result_icon);
                            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                        }
                        your_answer.setCompoundDrawables(null, null, icon, null);
                    }

                    // The correct answer uses the same mapping, "A" to the right icon and "B" to
                    // the wrong icon; an empty result shows the label with no icon.
                    right_answer.setText("正确答案：");
                    if (!TextUtils.isEmpty(mQuesdata.getResult())) {
                        icon = null;
                        if ("A".equals(mQuesdata.getResult())) {
                            icon = getResources().getDrawable(R.mipmap.right_result_icon);
                            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                        } else if ("B".equals(mQuesdata.getResult())) {
                            icon = getResources().getDrawable(R.mipmap.wrong_result_icon);
                            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                        }
                        right_answer.setCompoundDrawables(null, null, icon, null);
                    }

                    break;
            }

            current_count.setText("" + mCurrentIndex);
            totall_tv.setText("/" + mTotall);
            title.setText(mQuesdata.getTitle());
            // A new option adapter is built for every fill, and each option's marks come from its
            // own isSelect flag plus the question's result and stored answer.
            initExamRecycler();

            String temstr = "本题统计：本题共作答0次，正确率0%。";
            // The guard keeps a zero count from giving a NaN rate. Example: rightct 3 and answerct
            // 4 give 0.75, shown as "75.00" percent; answerct 0 keeps the fixed text showing 0
            // answers and 0%.
            if (mQuesdata.getAnswerct() != 0) {
                float rate = ((float) mQuesdata.getRightct()) / mQuesdata.getAnswerct();
                temstr = "本题统计：本题共作答" + mQuesdata.getAnswerct() + "次，正确率" + String.format("%.2f", rate * 100) + "%。";
            }
            tongji_answer.setText(temstr);
            analyse_tv.setText(mQuesdata.getAnalysis());

            //获取笔记列表
            getNotesData();
        }

        // Analysis mode always shows both panels. Otherwise isShowAnswer decides, so a question
        // refilled through freshUi keeps the visibility last chosen with showAnswer.
        if (mSearchActivity.mExerciseType == AnswerType.ANSWER_ANALYSE) {
            answer_rl.setVisibility(View.VISIBLE);
            analyse_rl.setVisibility(View.VISIBLE);
        } else {
            if (isShowAnswer) {
                answer_rl.setVisibility(View.VISIBLE);
                analyse_rl.setVisibility(View.VISIBLE);
            } else {
                answer_rl.setVisibility(View.GONE);
                analyse_rl.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Sets the flag that later initUi calls read and toggles both panels at once. It ignores the
     * exercise type, so false hides the panels even in analysis mode until the next initUi shows
     * them again.
     */
    public void showAnswer(boolean isshow) {
        isShowAnswer = isshow;
        if (isShowAnswer) {
            answer_rl.setVisibility(View.VISIBLE);
            analyse_rl.setVisibility(View.VISIBLE);
        } else {
            answer_rl.setVisibility(View.GONE);
            analyse_rl.setVisibility(View.GONE);
        }
    }

    /**
     * Needs a non-null mQuesdata; it is only called from the non-null branch of initUi.
     */
    private void initExamRecycler() {
        mAdapterViewContent = new AdapterViewContent<>(getActivity(), PaperInfoBean.Quesselectdata.class);
        choose_recycler.setAdapter(mAdapterViewContent.getBaseAdapter(getExamAdapterImp()));
        // The click handlers later reach these options through getBaseAdapter().getList() and
        // change their isSelect flags there.
        mAdapterViewContent.updateDataFromServer(mQuesdata.getQuesselectdata());
    }

    /**
     * Built once; getNotesData and the note actions all work on this adapter's list.
     */
    private void initNoteRecycler() {
        mAdapterViewContentNote = new AdapterViewContent<>(getActivity(), NoteBean.class);
        note_listview.setAdapter(mAdapterViewContentNote.getBaseAdapter(getNoteAdapterImp()));
    }

    /**
     * Binds one option row. getBaseItemResource lists a single layout, so convert only handles
     * view type 0, and each question type sets the letter marker's text and background itself.
     */
    private MultiQuickAdapterImp<PaperInfoBean.Quesselectdata> getExamAdapterImp() {
        return new MultiQuickAdapterImp<PaperInfoBean.Quesselectdata>() {

            @Override
            public int[] getBaseItemResource() {
                return new int[]{R.layout.exam_choose_list_item};
            }

            @Override
            public void convert(MultiViewHolder holder, final PaperInfoBean.Quesselectdata item, final int position, int viewtype) {
                switch (viewtype) {
                    case 0:
                        TextView choose_icon = holder.getView(R.id.choose_icon);
                        // Single choice in analysis mode: the correct option gets the right icon
                        // with no letter, any other option that is selected or matches the stored
                        // answer gets the wrong icon, and the rest show their letter on the plain
                        // background.
                        switch (mQuesdata.getQuestype()) {
                            case 1:
                                holder.setText(R.id.content, item.getSeltext());
                                if (mSearchActivity.mExerciseType == AnswerType.ANSWER_ANALYSE) {
                                    // Example: result "B" and stored answer "C" mark row B right
                                    // and row C wrong, while rows A and D show their letters.
                                    if (!TextUtils.isEmpty(item.getSelcode()) && item.getSelcode().equals(mQuesdata.getResult())) {
                                        holder.setText(R.id.choose_icon, "");
                                        choose_icon.setBackgroundResource(R.mipmap.right_choose_icon1);
                                    } else {
                                        // Either the selection flag or the stored code counts, so
                                        // an answer that came with the question is marked even
                                        // when no row was tapped.
                                        if (item.isSelect() || item.getSelcode().equals(mQuesdata.getYourselcode())) {
                                            holder.setText(R.id.choose_icon, "");
                                            choose_icon.setBackgroundResource(R.mipmap.wrong_choose_icon1);
                                        } else {
                                            choose_icon.setBackgroundResource(R.drawable.choose_bt_bg);
                                            holder.setText(R.id.choose_icon, item.getSelcode());
                                        }
                                    }
                                } else {
                                    // Outside analysis mode only the chosen row changes look, and
                                    // it always gets the right-style icon, so nothing reveals the
                                    // correct answer.
                                    if (item.isSelect()) {
                                        holder.setText(R.id.choose_icon, "");
                                        choose_icon.setBackgroundResource(R.mipmap.right_choose_icon1);
                                    } else {
                                        choose_icon.setBackgroundResource(R.drawable.choose_bt_bg);
                                        holder.setText(R.id.choose_icon, item.getSelcode());
                                    }
                                }

                                break;
                            case 2:

                                // Each bind starts from the letter on the unselected background
                                // with dark text; the checks below only ever change a row to a
                                // filled look.
                                holder.setText(R.id.content, item.getSeltext());
                                holder.setText(R.id.choose_icon, item.getSelcode());
                                choose_icon.setBackgroundResource(R.drawable.multi_unchoose_bt_bg);
                                choose_icon.setTextColor(getResources().getColor(R.color.black_333333));

                                if (mSearchActivity.mExerciseType == AnswerType.ANSWER_ANALYSE) {

                                    // With an empty result nothing is marked in analysis mode, not
                                    // even selected rows.
                                    if (!TextUtils.isEmpty(mQuesdata.getResult())) {
                                        // The result is a comma-separated list of correct codes.
                                        // Example: result "A,C" fills rows A and C, a selected row
                                        // B gets the wrong background, and an unselected row D
                                        // stays plain.
                                        String[] answers = mQuesdata.getResult().split(",");
                                        boolean isright = false;
                                        for (int i = 0; i < answers.length; i++) {
                                            if (item.getSelcode().equals(answers[i])) {
                                                choose_icon.setBackgroundResource(R.drawable.multi_choose_bt_bg);
                                                choose_icon.setTextColor(getResources().getColor(R.color.white));
                                                isright = true;
                                                break;
                                            }
                                        }

                                        // The comparison with the stored answer uses the whole
                                        // string, so it matches a row only when that answer is a
                                        // single code; isSelect covers rows picked in this
                                        // session.
                                        if (!isright && (item.isSelect() || item.getSelcode().equals(mQuesdata.getYourselcode()))) {
                                            choose_icon.setBackgroundResource(R.drawable.multi_choose_wrong_bt_bg);
                                            choose_icon.setTextColor(getResources().getColor(R.color.white));
                                        }
                                    }


                                } else {
                                    // Outside analysis mode selected rows are just filled
                                    // white-on-color and correctness is not shown.
                                    if (item.isSelect()) {
                                        choose_icon.setBackgroundResource(R.drawable.multi_choose_bt_bg);
                                        choose_icon.setTextColor(getResources().getColor(R.color.white));
                                    }
                                }

                                break;
                            case 3:
                                // True/false rows: code "A" is labelled correct with
                                // right_choose_icon, and any other code is labelled wrong with
                                // wrong_choose_icon.
                                if ("A".equals(item.getSelcode())) {
                                    holder.setText(R.id.content, "正确");
                                    choose_icon.setBackgroundResource(R.mipmap.right_choose_icon);
                                } else {
                                    holder.setText(R.id.content, "错误");
                                    choose_icon.setBackgroundResource(R.mipmap.wrong_choose_icon);
                                }

                                // In analysis mode the matching row is switched to
                                // right_choose_icon1, a chosen row that does not match to
                                // wrong_choose_icon1, and an unchosen row that does not match
                                // keeps its base icon.
                                if (mSearchActivity.mExerciseType == AnswerType.ANSWER_ANALYSE) {
                                    if (!TextUtils.isEmpty(item.getSelcode()) && item.getSelcode().equals(mQuesdata.getResult())) {
                                        holder.setText(R.id.choose_icon, "");
                                        choose_icon.setBackgroundResource(R.mipmap.right_choose_icon1);
                                    } else {
                                        if (item.isSelect() || item.getSelcode().equals(mQuesdata.getYourselcode())) {
                                            holder.setText(R.id.choose_icon, "");
                                            choose_icon.setBackgroundResource(R.mipmap.wrong_choose_icon1);
                                        }
                                    }
                                } else {
                                    if (item.isSelect()) {
                                        holder.setText(R.id.choose_icon, "");
                                        choose_icon.setBackgroundResource(R.mipmap.right_choose_icon1);
                                    }
                                }

                                break;
                        }

                        // Clicks are attached only outside analysis mode, so in that mode options
                        // are display only.
                        if (mSearchActivity.mExerciseType != AnswerType.ANSWER_ANALYSE) {
                            holder.setClickLisenter(R.id.container, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (mQuesdata.getQuestype()) {
                                        // Single choice and true/false act like radio buttons:
                                        // every flag is cleared, this row is set, and its code
                                        // becomes the stored answer.
                                        case 1:
                                        case 3:
                                            List<PaperInfoBean.Quesselectdata> list = mAdapterViewContent.getBaseAdapter().getList();
                                            for (int i = 0; i < list.size(); i++) {
                                                list.get(i).setSelect(false);
                                            }
                                            item.setSelect(true);
                                            mQuesdata.setYourselcode(item.getSelcode());
                                            // notifyDataSetChanged re-runs convert for the rows,
                                            // so the previously chosen row loses its mark.
                                            mAdapterViewContent.getBaseAdapter().notifyDataSetChanged();

                                            // Single choice shows the letter; true/false shows the
                                            // icon through the same "A"/"B" mapping as initUi.
                                            if (mQuesdata.getQuestype() == 1) {
                                                your_answer.setText("您的答案：" + mQuesdata.getYourselcode());
                                            } else {
                                                your_answer.setText("您的答案：");
                                                if (!TextUtils.isEmpty(mQuesdata.getYourselcode())) {
                                                    Drawable icon = null;
                                                    if ("A".equals(mQuesdata.getYourselcode())) {
                                                        icon = getResources().getDrawable(R.mipmap.right_result_icon);
                                                        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                                                    } else if ("B".equals(mQuesdata.getYourselcode())) {
                                                        icon = getResources().getDrawable(R.mipmap.wrong_result_icon);
                                                        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                                                    }
                                                    your_answer.setCompoundDrawables(null, null, icon, null);
                                                }

                                            }

                                            break;
                                        case 2:
                                            // Multiple choice toggles only the tapped row and
                                            // leaves the others as they are.
                                            if (item.isSelect()) {
                                                item.setSelect(false);
                                            } else {
                                                item.setSelect(true);
                                            }
                                            List<PaperInfoBean.Quesselectdata> quesselectdata = mAdapterViewContent.getBaseAdapter().getList();
                                            String temstr = "";
                                            // The answer is rebuilt in list order, not tap order.
                                            // Example: options A, B, C, with C tapped and then A,
                                            // give "A,C"; with nothing selected the stored answer
                                            // becomes an empty string.
                                            for (int i = 0; i < quesselectdata.size(); i++) {
                                                if (quesselectdata.get(i).isSelect()) {
                                                    if (TextUtils.isEmpty(temstr)) {
                                                        temstr = quesselectdata.get(i).getSelcode();
                                                    } else {
                                                        temstr = temstr + "," + quesselectdata.get(i).getSelcode();
                                                    }
                                                }
                                            }
                                            mQuesdata.setYourselcode(temstr);
                                            mAdapterViewContent.getBaseAdapter().notifyDataSetChanged();
                                            your_answer.setText("您的答案：" + mQuesdata.getYourselcode());
                                            break;
                                    }
                                }
                            });
                        }
                        break;
                }
            }
        };
    }

    //写笔记弹窗=======================

    private void showNoteDialog(String editText) {
        // A new dialog is built each time. Empty text with a question present opens create mode
        // for the question id; every other case opens edit mode with the given text and
        // mCurrentNodeid, which the edit tap sets just before calling here.
        NoteDialog noteDialog = new NoteDialog();
        noteDialog.setSearchAnwserFragment(this);
        if (TextUtils.isEmpty(editText) && mQuesdata != null) {
            //创建
            noteDialog.setData(mQuesdata.getId());
        } else {
            //编辑
            noteDialog.setEditContent(editText);
            noteDialog.setNoteId(mCurrentNodeid);
        }
        // show commits a fragment transaction, which throws an IllegalStateException once the
        // state has been saved; the catch logs it, and no dialog appears.
        try {
            noteDialog.show(getChildFragmentManager(), "NoteDialog");
        } catch (Exception e) {
            Log.e("", "在onSavedInstanceState调用后调用show导致错误");
        }
    }

    private void getNotesData() {
        // Asks for the first page (index 0) of up to 15 notes for the current question. It reads
        // mQuesdata.getId() without a null check, so it must only run once a question is set.
        RequestParams params = NetParamtProvider.getRequestParams("http://www.exam-service.example/exam/api/paper/notelist");
        params.addQueryStringParameter("quesid", mQuesdata.getId());
        params.addBodyParameter("pageIndex", "0");
        params.addBodyParameter("pageSize", "15");
        MyHttpManagerMiddle.getHttp(params, "获取笔记列表数据接口：", new MyHttpManagerMiddle.ResultProgressCallback<List<NoteBean>>() {
            @Override
            public Type getType() {
                // The anonymous TypeToken subclass keeps the full generic type, which erasure
                // would otherwise lose, so Gson can parse the body as a response wrapping a list
                // of NoteBean.
                return new TypeToken<ResponseMessage<List<NoteBean>>>() {
                }.getType();
            }

            @Override
            public void onError(Throwable ex) {
                // A failed request only closes the wait dialog; the note views keep their current
                // state.
                dismissWaitDialog();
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

            @Override
            public void onSuccess(String code, String msg, List<NoteBean> listbean) {
                // A response arriving after the fragment has left its activity returns here,
                // before getResources, which would throw on a detached fragment.
                if (getActivity() == null) {//已离开界面
                    return;
                }
                dismissWaitDialog();
                // Success means the code equals the success_code string resource. Any other code,
                // or a null or empty list, leaves the placeholder, the list and its contents as
                // they were.
                if (getResources().getString(R.string.success_code).equals(code)) {
                    if (listbean != null && listbean.size() > 0) {
                        note_default.setVisibility(View.GONE);
                        note_listview.setVisibility(View.VISIBLE);
                        mAdapterViewContentNote.updateDataFromServer(listbean);
                    }
                }
            }

            @Override
            public void onCancelled(String ex) {

            }
        });
    }

    /**
     * Binds one note row with its author, time, text, like and dislike counts, and the edit and
     * delete actions. Position and item are captured by the row's click handlers.
     */
    private MultiQuickAdapterImp<NoteBean> getNoteAdapterImp() {
        return new MultiQuickAdapterImp<NoteBean>() {

            @Override
            public int[] getBaseItemResource() {
                return new int[]{R.layout.note_list_item};
            }

            @Override
            public void convert(MultiViewHolder holder, final NoteBean item, final int position, int viewtype) {
                switch (viewtype) {
                    case 0:
                        // Without userinfo the source line is empty.
                        if (item.getUserinfo() != null) {
                            holder.setText(R.id.creator_tv, "来源：" + item.getUserinfo().getMobile());
                        } else {
                            holder.setText(R.id.creator_tv, "");
                        }

                        holder.setText(R.id.time_tv, TimeUtil.getFriendlyTime(item.getCreatetime()));
                        holder.setText(R.id.content, item.getNotetext());
                        holder.setText(R.id.like, "" + item.getAgreect());
                        holder.setText(R.id.hate, "" + item.getLowct());

                        TextView like = holder.getView(R.id.like);
                        Drawable drawable;
                        // A myagree of 1 shows praise_select, and the next tap then sends state 0
                        // to cancel; any other value shows praise_unselect, and the next tap sends
                        // 1. mylow works the same way for dislikes.
                        if (item.getMyagree() == 1) {
                            drawable = getResources().getDrawable(R.mipmap.praise_select);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            like.setCompoundDrawables(drawable, null, null, null);
                        } else {
                            drawable = getResources().getDrawable(R.mipmap.praise_unselect);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            like.setCompoundDrawables(drawable, null, null, null);
                        }

                        TextView hate = holder.getView(R.id.hate);
                        if (item.getMylow() == 1) {
                            drawable = getResources().getDrawable(R.mipmap.low_select);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            hate.setCompoundDrawables(drawable, null, null, null);
                        } else {
                            drawable = getResources().getDrawable(R.mipmap.low_unselect);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            hate.setCompoundDrawables(drawable, null, null, null);
                        }

                        // Edit and delete are shown only when the logged-in user id equals the
                        // note's userid; a null user id hides them.
                        if (LoginHelperUtil.getUserId() != null && LoginHelperUtil.getUserId().equals(item.getUserid())) {
                            holder.setVisible(R.id.edit_tv, true);
                            holder.setVisible(R.id.delete_tv, true);
                        } else {
                            holder.setVisible(R.id.edit_tv, false);
                            holder.setVisible(R.id.delete_tv, false);
                        }

                        //点赞
                        holder.setClickLisenter(R.id.like, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The sent state is the inverse of the current flag; the flag and
                                // count change locally only after the server confirms.
                                if (item.getMyagree() == 1) {
                                    //取消点赞
                                    likeNote(0, position, item.getId());
                                } else {
                                    //点赞
                                    likeNote(1, position, item.getId());
                                }
                            }
                        });

                        //踩
                        holder.setClickLisenter(R.id.hate, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (item.getMylow() == 1) {
                                    //取消踩
                                    hateNote(0, position, item.getId());
                                } else {
                                    //踩
                                    hateNote(1, position, item.getId());
                                }
                            }
                        });

                        holder.setClickLisenter(R.id.edit_tv, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Id and position are stored before the dialog opens, because the
                                // later save path and freshNoteList mode 2 read these fields
                                // rather than the row.
                                mCurrentNodeid = item.getId();
                                mCurrentNodePos = position;
                                //修改笔记，显示原文
                                showNoteDialog(item.getNotetext());
                            }
                        });

                        holder.setClickLisenter(R.id.delete_tv, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The confirm callback reads these fields only when Sure is
                                // pressed, so it acts on the note tapped last.
                                mCurrentNodeid = item.getId();
                                mCurrentNodePos = position;

                                //删除
                                deleteWarnDailog();
                            }
                        });

                        break;
                }
            }
        };
    }

    /**
     * Index in the note adapter's list of the note last tapped for edit or delete; deleteNote and
     * freshNoteList mode 2 use it.
     */
    private int mCurrentNodePos;
    /**
     * Id of that same note, sent in the edit dialog and the delete request.
     */
    private String mCurrentNodeid;
    /**
     * Created on the first delete tap and reused after that.
     */
    private TwoBtWarnDialog mWarnDialog;

    private void deleteWarnDailog() {
        // The listener is attached once, and since it reads mCurrentNodeid when pressed, the
        // reused dialog always deletes the most recently tapped note.
        if (mWarnDialog == null) {
            mWarnDialog = new TwoBtWarnDialog();
            mWarnDialog.setSureTxColor(R.color.colorPrimary);
            mWarnDialog.setOnClickBtListner(new TwoBtWarnDialog.OnClickBtListner() {

                @Override
                public void OnSure() {
                    deleteNote(mCurrentNodeid);
                }

                @Override
                public void OnCancle() {

                }
            });

        }

        mWarnDialog.setWarn_content("是否确定删除该笔记？");
        // A DialogFragment that is still added cannot be shown again, so it is removed first and
        // then shown under the same tag.
        if (!mWarnDialog.isAdded()) {
            mWarnDialog.show(getChildFragmentManager(), "TwoBtWarnDialog");
        } else {
            getChildFragmentManager().beginTransaction().remove(mWarnDialog).commit();
            mWarnDialog.show(getChildFragmentManager(), "TwoBtWarnDialog");
        }
    }

    /**
     * Sends the note id. On success it removes the row at mCurrentNodePos, by position and not by
     * id, and shows the placeholder once the list is empty. A network error shows a server-failure
     * toast; any other code shows the server's message.
     */
    private void deleteNote(String dataid) {
        RequestParams params = NetParamtProvider.getRequestParams("http://www.exam-service.example/exam/api/paper/notedel");
        params.addQueryStringParameter("noteid", dataid);
        MyHttpManagerMiddle.postHttp(params, "删除笔记接口：", new MyHttpManagerMiddle.ResultProgressCallback<Integer>() {
            @Override
            public Type getType() {
                return new TypeToken<ResponseMessage<Integer>>() {
                }.getType();
            }

            @Override
            public void onError(Throwable ex) {
                MyToast.makeMyText(getActivity(), getString(R.string.failture_server));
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

            @Override
            public void onSuccess(String code, String msg, Integer listbean) {
                if (getResources().getString(R.string.success_code).equals(code)) {
                    mAdapterViewContentNote.getBaseAdapter().getList().remove(mCurrentNodePos);
                    mAdapterViewContentNote.getBaseAdapter().notifyDataSetChanged();
                    // Checked after the removal, so deleting the last note swaps the empty list
                    // for the placeholder text.
                    if (mAdapterViewContentNote.getBaseAdapter().getList().size() == 0) {
                        note_default.setVisibility(View.VISIBLE);
                        note_listview.setVisibility(View.GONE);
                    }


                } else {
                    MyToast.makeMyText(getActivity(), msg);
                }
            }

            @Override
            public void onCancelled(String ex) {

            }
        });
    }

    /**
     * state 1 likes and 0 cancels. After confirmation, myagree 0 with agreect 5 becomes 1 and 6,
     * while myagree 1 with agreect 0 becomes 0 and the count stays 0, since it is never lowered
     * below zero.
     */
    private void likeNote(int state, final int pos, String dataid) {
        RequestParams params = NetParamtProvider.getRequestParams("http://www.exam-service.example/exam/api/paper/noteagree");
        params.addQueryStringParameter("status", state + "");
        params.addQueryStringParameter("noteid", dataid);
        MyHttpManagerMiddle.postHttp(params, "笔记点赞接口：", new MyHttpManagerMiddle.ResultProgressCallback<Integer>() {
            @Override
            public Type getType() {
                return new TypeToken<ResponseMessage<Integer>>() {
                }.getType();
            }

            @Override
            public void onError(Throwable ex) {
                MyToast.makeMyText(getActivity(), getString(R.string.failture_server));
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

            @Override
            public void onSuccess(String code, String msg, Integer listbean) {
                if (getResources().getString(R.string.success_code).equals(code)) {
                    // The row is found by the position bound when it was drawn, and the flag is
                    // flipped from its current local value, not set from the sent state.
                    NoteBean bean = mAdapterViewContentNote.getBaseAdapter().getList().get(pos);
                    if (bean.getMyagree() == 1) {
                        bean.setMyagree(0);
                        if (bean.getAgreect() > 0) {
                            bean.setAgreect(bean.getAgreect() - 1);
                        }
                    } else {
                        bean.setMyagree(1);
                        bean.setAgreect(bean.getAgreect() + 1);
                    }
                    mAdapterViewContentNote.getBaseAdapter().notifyDataSetChanged();
                } else {
                    MyToast.makeMyText(getActivity(), msg);
                }
            }

            @Override
            public void onCancelled(String ex) {

            }
        });
    }

    /**
     * Does for dislikes what likeNote does for likes, using mylow and lowct. Example: mylow 0 with
     * lowct 2 becomes 1 and 3 after confirmation.
     */
    private void hateNote(int state, final int pos, String dataid) {
        RequestParams params = NetParamtProvider.getRequestParams("http://www.exam-service.example/exam/api/paper/notelow");
        params.addQueryStringParameter("status", state + "");
        params.addQueryStringParameter("noteid", dataid);
        MyHttpManagerMiddle.postHttp(params, "踩笔记接口：", new MyHttpManagerMiddle.ResultProgressCallback<Integer>() {
            @Override
            public Type getType() {
                return new TypeToken<ResponseMessage<Integer>>() {
                }.getType();
            }

            @Override
            public void onError(Throwable ex) {
                MyToast.makeMyText(getActivity(), getString(R.string.failture_server));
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

            @Override
            public void onSuccess(String code, String msg, Integer listbean) {
                if (getResources().getString(R.string.success_code).equals(code)) {
                    NoteBean bean = mAdapterViewContentNote.getBaseAdapter().getList().get(pos);
                    if (bean.getMylow() == 1) {
                        bean.setMylow(0);
                        if (bean.getLowct() > 0) {
                            bean.setLowct(bean.getLowct() - 1);
                        }
                    } else {
                        bean.setMylow(1);
                        bean.setLowct(bean.getLowct() + 1);
                    }
                    mAdapterViewContentNote.getBaseAdapter().notifyDataSetChanged();

                } else {
                    MyToast.makeMyText(getActivity(), msg);
                }
            }

            @Override
            public void onCancelled(String ex) {

            }
        });
    }

    /**
     * Mode 1 reloads the first page of notes, mode 2 puts the new text on the note at
     * mCurrentNodePos without a request, and any other mode does nothing.
     */
    public void freshNoteList(int mode, String noteContent) {
        if (mode == 1) {
            getNotesData();
        } else if (mode == 2) {
            // mCurrentNodePos is set by the edit tap, so this updates the row whose edit dialog
            // was opened.
            NoteBean noteBean = mAdapterViewContentNote.getBaseAdapter().getList().get(mCurrentNodePos);
            noteBean.setNotetext(noteContent);
            mAdapterViewContentNote.getBaseAdapter().notifyDataSetChanged();
        }

    }
}
