/*
 * Renders one exam question inside its host AnwserActivity and lets the user answer it and manage
 * notes on it. The host hands in the question bean with setQuesdata and its position with
 * setIndex; initUi (run from operationUI or freshUi) then fills the type label, the counter, the
 * choice list, the answer and statistics lines and the analysis text, and fetches the question's
 * notes. In any mode other than ANSWER_ANALYSE, tapping a choice writes the selection straight
 * into the shared question bean. For single-choice and true/false questions, the tap also asks the
 * host to move on after a short delay. The edit, delete, like and low-vote actions on notes send
 * requests and then patch the loaded note list in place. The fields mCurrentNodeid and
 * mCurrentNodePos carry the note chosen for edit or delete through the dialogs to the callbacks
 * that use them.
 */
package com.rallebex.threeanswer.ui.answer;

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

public class AnwserFragment extends TempSupportFragment
{

    /**
     * Header views: the label for the question type, the current index, and the total shown as
     * "/total".
     */
    private TextView            question_type, current_count, totall_tv;
    private LinearLayout        question_ll;
    private TextView            title;
    /**
     * Lists the options of the current question; its adapter is rebuilt every time initUi runs.
     */
    private MyListView choose_recycler;
    /**
     * These two sections hold the answer lines and the analysis; initUi and showAnswer toggle them
     * together.
     */
    private RelativeLayout      answer_rl, analyse_rl;
    private TextView            right_answer, your_answer, tongji_answer, analyse_tv, note_bt;
    /**
     * Shows the notes returned by getNotesData. It stays hidden behind note_default until a
     * non-empty page of notes arrives.
     */
    private MyListView  note_listview;
    private TextView            note_default, note_more;
    /**
     * Adapter content for the option list. It is recreated in initExamRecycler, and the option
     * click handler reads its backing list to clear or collect selections.
     */
    private AdapterViewContent<PaperInfoBean.Quesselectdata> mAdapterViewContent;
    /**
     * Adapter content for the notes, created once in init and reused. Like, low-vote, delete and
     * edit results patch its list by position.
     */
    private AdapterViewContent<NoteBean> mAdapterViewContentNote;

    /**
     * Question shown by this fragment, stored by reference. Option clicks call setSelect and
     * setYourselcode on it and its options, so any holder of the same object sees the user's
     * answer.
     */
    private PaperInfoBean.Quesdata mQuesdata;
    /**
     * One-based position and question count. Both default to 1, so "1" and "/1" show until
     * setIndex runs. They also gate the automatic setCurrent call, which fires only while
     * mCurrentIndex < mTotall.
     */
    private int                    mCurrentIndex = 1;
    private int                    mTotall       = 1;
    /**
     * Created in init and used only to post the delayed setCurrent call after a single-choice or
     * true/false tap.
     */
    private Handler                mHandler;
    /**
     * Host activity, cast in init, so this fragment throws a ClassCastException in any other
     * activity. initUi and the option adapter read its mExerciseType, so init must run before
     * either of them.
     */
    private AnwserActivity          mAnwserActivity;
    /**
     * Id and list position of the note last chosen for edit or delete. Edit and delete clicks set
     * them; showNoteDialog, the delete confirmation, deleteNote and freshNoteList mode 2 read
     * them.
     */
    private String                 mCurrentNodeid;
    private int                    mCurrentNodePos;
    /**
     * Delete confirmation dialog. It is built on first use and reused, with the same listener, for
     * every later delete.
     */
    private TwoBtWarnDialog mWarnDialog;

    /**
     * Outside ANSWER_ANALYSE mode, this flag decides whether initUi shows the answer and analysis
     * sections; showAnswer keeps it in step with what it displays.
     */
    public boolean isShowAnswer = false;

    @Override
    protected void init()
    {
        // initNoteRecycler sets an adapter on note_listview, so findViews must already have run
        // when init is called.
        mAnwserActivity = (AnwserActivity) getActivity();
        mHandler = new Handler();
        initNoteRecycler();
    }

    /**
     * Takes nothing from the arguments bundle; the question and its position come only through
     * setQuesdata and setIndex.
     */
    @Override
    protected void findExtras(Bundle savedInstanceState)
    {

    }

    @Override
    protected View onGetLayoutView(LayoutInflater inflater, ViewGroup container)
    {
        // Passing false for attachToRoot lets the fragment machinery add the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_answer, container, false);
    }

    @Override
    protected void findViews(View view)
    {
        question_type = view.findViewById(R.id.question_type);
        current_count = view.findViewById(R.id.current_count);
        totall_tv = view.findViewById(R.id.totall_tv);
        question_ll = view.findViewById(R.id.question_ll);
        title = view.findViewById(R.id.title);
        choose_recycler = view.findViewById(R.id.choose_recycler);
        answer_rl = view.findViewById(R.id.answer_rl);
        analyse_rl = view.findViewById(R.id.analyse_rl);
        right_answer = view.findViewById(R.id.right_answer);
        your_answer = view.findViewById(R.id.your_answer);
        tongji_answer = view.findViewById(R.id.tongji_answer);
        analyse_tv = view.findViewById(R.id.analyse_tv);
        note_bt = view.findViewById(R.id.note_bt);
        note_listview = view.findViewById(R.id.note_listview);
        note_default = view.findViewById(R.id.note_default);
        note_more = view.findViewById(R.id.note_more);
    }

    @Override
    protected void setListeners()
    {
        // Passing empty text makes showNoteDialog open in create mode for the current question.
        note_bt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showNoteDialog("");
            }
        });
        // Opens AllNoteActivity with the question id under the "quesid" extra. A tap is ignored
        // while no question has been set.
        note_more.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mQuesdata != null)
                {
                    Intent    intent = new Intent(getActivity(), AllNoteActivity.class);
                    intent.putExtra("quesid", mQuesdata.getId());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void clearMemory()
    {

    }

    @Override
    protected void operationUI()
    {
        initUi();
    }

    /**
     * Only stores the values. Call it before initUi or freshUi for the counter to change, since
     * nothing redraws here.
     */
    public void setIndex(int currIndex, int totallnum)
    {
        mCurrentIndex = currIndex;
        mTotall = totallnum;
    }

    /**
     * Stores the bean without redrawing anything; freshUi or the first operationUI call shows it.
     */
    public void setQuesdata(PaperInfoBean.Quesdata quesdata)
    {
        mQuesdata = quesdata;
    }

    /**
     * Redraws the whole question and fetches the notes again, because initUi always ends with
     * getNotesData.
     */
    public void freshUi()
    {
        initUi();
    }

    /**
     * Fills every view from mQuesdata and then sets the visibility of the answer sections. The
     * visibility step runs even when no question is set. Each run rebuilds the option adapter and
     * starts a new notes request.
     */
    private void initUi()
    {
        if (mQuesdata != null)
        {
            // Question types 1, 2 and 3 are single choice, multiple choice and true/false. Any
            // other value leaves the type label and answer lines as they were.
            switch (mQuesdata.getQuestype())
            {
                case 1:
                    question_type.setText("单选题");
                    if (!TextUtils.isEmpty(mQuesdata.getYourselcode()))
                        your_answer.setText("您的答案：" + mQuesdata.getYourselcode());
                    else
                        your_answer.setText("您的答案：");
                    // Clears any end icon, in case an earlier true/false render on the same views
                    // left one.
                    your_answer.setCompoundDrawables(null, null, null, null);
                    right_answer.setCompoundDrawables(null, null, null, null);
                    right_answer.setText("正确答案：" + mQuesdata.getResult());
                    break;
                case 2:
                    question_type.setText("多选题");
                    if (!TextUtils.isEmpty(mQuesdata.getYourselcode()))
                        your_answer.setText("您的答案：" + mQuesdata.getYourselcode());
                    else
                        your_answer.setText("您的答案：");
                    your_answer.setCompoundDrawables(null, null, null, null);
                    right_answer.setCompoundDrawables(null, null, null, null);
                    right_answer.setText("正确答案：" + mQuesdata.getResult());
                    break;
                case 3:
                    question_type.setText("判断题");
                    // For true/false, the answer text carries only the label, and an icon at the
                    // end shows the value.
                    your_answer.setText("您的答案：");
                    Drawable icon;
                    if (!TextUtils.isEmpty(mQuesdata.getYourselcode()))
                    {
                        icon = null;
                        // Code "A" gets the right icon and "B" the wrong icon. Any other non-empty
                        // code leaves icon null, which removes the end drawable.
                        if ("A".equals(mQuesdata.getYourselcode()))
                        {
                            icon = getResources().getDrawable(R.mipmap.right_result_icon);
                            // setCompoundDrawables draws using the drawable's own bounds, so
                            // without this setBounds call the icon would have zero size.
                            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                        }
                        else if ("B".equals(mQuesdata.getYourselcode()))
                        {
                            icon = getResources().getDrawable(R.mipmap.wrong_result_icon);
                            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                        }
                        your_answer.setCompoundDrawables(null, null, icon, null);
                    }
                    right_answer.setText("正确答案：");
                    // Same mapping as for the user's answer: "A" gets the right icon, "B" the
                    // wrong icon, anything else no icon.
                    if (!TextUtils.isEmpty(mQuesdata.getResult()))
                    {
                        icon = null;
                        if ("A".equals(mQuesdata.getResult()))
                        {
                            icon = getResources().getDrawable(R.mipmap.right_result_icon);
                            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                        }
                        else if ("B".equals(mQuesdata.getResult()))
                        {
                            icon = getResources().getDrawable(R.mipmap.wrong_result_icon);
                            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                        }
                        right_answer.setCompoundDrawables(null, null, icon, null);
                    }
                    break;
            }
            // Concatenating with an empty string turns the index into text, for example 3 becomes
            // "3".
            current_count.setText(mCurrentIndex + "");
            totall_tv.setText("/" + mTotall);
            title.setText(mQuesdata.getTitle());
            initExamRecycler();
            // Default text, used when the question has no recorded attempts: answered 0 times,
            // accuracy 0%.
            String temstr = "本题统计：本题共作答0次，正确率0%。";
            // Dividing only when the attempt count is non-zero avoids a NaN rate.
            if (mQuesdata.getAnswerct() != 0)
            {
                // The float cast forces floating-point division. For example, rightct 3 and
                // answerct 4 give 0.75, which is shown as "75.00"; integer division would give 0.
                float rate = mQuesdata.getRightct()/(float)mQuesdata.getAnswerct();
                temstr = "本题统计：本题共作答" + mQuesdata.getAnswerct() + "次，正确率" + String.format("%.2f", (rate*100)) + "%。";
            }
            tongji_answer.setText(temstr);
            analyse_tv.setText(mQuesdata.getAnalysis());
            getNotesData();
        }

        // In ANSWER_ANALYSE mode the answer and analysis are always shown. In other modes,
        // isShowAnswer decides.
        if(mAnwserActivity.mExerciseType == AnswerType.ANSWER_ANALYSE)
        {
            answer_rl.setVisibility(View.VISIBLE);
            analyse_rl.setVisibility(View.VISIBLE);
        }
        else
        {
            if(isShowAnswer)
            {
                answer_rl.setVisibility(View.VISIBLE);
                analyse_rl.setVisibility(View.VISIBLE);
            }
            else
            {
                answer_rl.setVisibility(View.GONE);
                analyse_rl.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike initUi, this ignores the exercise type, so showAnswer(false) hides both sections even
     * in ANSWER_ANALYSE mode.
     */
    public void showAnswer(boolean isshow)
    {
        isShowAnswer = isshow;
        if (isShowAnswer)
        {
            answer_rl.setVisibility(View.VISIBLE);
            analyse_rl.setVisibility(View.VISIBLE);
        }
        else
        {
            answer_rl.setVisibility(View.GONE);
            analyse_rl.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh adapter for the current question's options. What each row shows depends on
     * the isSelect flags carried by the option beans themselves.
     */
    private void initExamRecycler()
    {
        mAdapterViewContent = new AdapterViewContent<>(getActivity(), PaperInfoBean.Quesselectdata.class);
        //为list适配器设置适配器实现类
        choose_recycler.setAdapter(mAdapterViewContent.getBaseAdapter(getExamAdapterImp()));
        mAdapterViewContent.updateDataFromServer(mQuesdata.getQuesselectdata());
    }

    private void initNoteRecycler()
    {
        mAdapterViewContentNote = new AdapterViewContent<>(getActivity(), NoteBean.class);
        //为list适配器设置适配器实现类
        note_listview.setAdapter(mAdapterViewContentNote.getBaseAdapter(getNoteAdapterImp()));
    }

    /**
     * Binds option rows. There is one item layout, so only view type 0 is handled, and how a row
     * looks depends on the question type and the exercise mode.
     */
    private MultiQuickAdapterImp<PaperInfoBean.Quesselectdata> getExamAdapterImp()
    {
        return new MultiQuickAdapterImp<PaperInfoBean.Quesselectdata>()
        {
            @Override
            public int[] getBaseItemResource()
            {
                int[] res = {R.layout.exam_choose_list_item};
                return res;
            }

            @Override
            public void convert(MultiViewHolder holder, final PaperInfoBean.Quesselectdata item, final int position, int viewtype)
            {
                switch (viewtype)
                {
                    case 0:
                        // This view shows either the option's letter code or a result icon with
                        // empty text.
                        final TextView choose_icon = holder.getView(R.id.choose_icon);
                        switch (mQuesdata.getQuestype())
                        {
                            case 1:
                                holder.setText(R.id.content, item.getSeltext());
                                // Example in analysis mode: with result "B" and yourselcode "C", B
                                // gets the right icon, C gets the wrong icon, and A and D show
                                // their letters on the plain background.
                                if(mAnwserActivity.mExerciseType == AnswerType.ANSWER_ANALYSE)
                                {
                                    if (!TextUtils.isEmpty(item.getSelcode()) && item.getSelcode().equals(mQuesdata.getResult()))
                                    {
                                        //当前题目的正确答案
                                        holder.setText(R.id.choose_icon, "");
                                        choose_icon.setBackgroundResource(R.mipmap.right_choose_icon1);
                                    }
                                    else if(item.isSelect() || item.getSelcode().equals(mQuesdata.getYourselcode()))
                                    {
                                        //错误选项，但是用户选了错误答案，也高亮
                                        holder.setText(R.id.choose_icon, "");
                                        choose_icon.setBackgroundResource(R.mipmap.wrong_choose_icon1);
                                    }
                                    else
                                    {
                                        //普通的选项
                                        choose_icon.setBackgroundResource(R.drawable.choose_bt_bg);
                                        holder.setText(R.id.choose_icon, item.getSelcode());
                                    }
                                }
                                else
                                {
                                    // While answering, the chosen option shows the checked icon in
                                    // place of its letter.
                                    if (item.isSelect())
                                    {
                                        holder.setText(R.id.choose_icon, "");
                                        choose_icon.setBackgroundResource(R.mipmap.right_choose_icon1);
                                    }
                                    else
                                    {
                                        choose_icon.setBackgroundResource(R.drawable.choose_bt_bg);
                                        holder.setText(R.id.choose_icon, item.getSelcode());
                                    }
                                }
                                break;
                            case 2:
                                // Letter, background and text color are reset first, because list
                                // rows can be reused and would otherwise keep the styling of an
                                // earlier option.
                                holder.setText(R.id.content, item.getSeltext());
                                holder.setText(R.id.choose_icon, item.getSelcode());
                                choose_icon.setBackgroundResource(R.drawable.multi_unchoose_bt_bg);
                                choose_icon.setTextColor(getResources().getColor(R.color.black_333333));
                                if(mAnwserActivity.mExerciseType == AnswerType.ANSWER_ANALYSE)
                                {
                                    if(!TextUtils.isEmpty(mQuesdata.getResult()))
                                    {
                                        // The correct answer is a comma-separated code list such
                                        // as "A,C"; the loop marks the option if its code matches
                                        // any entry and stops at the first match.
                                        String[] answers = mQuesdata.getResult().split(",");
                                        boolean isright = false;
                                        for (int i = 0; i < answers.length; i++)
                                        {
                                            if (item.getSelcode().equals(answers[i]))
                                            {
                                                //当前题目的正确答案
                                                choose_icon.setBackgroundResource(R.drawable.multi_choose_bt_bg);
                                                choose_icon.setTextColor(getResources().getColor(R.color.white));
                                                isright = true;
                                                break;
                                            }
                                        }
                                        // An option that is not correct but was picked gets the
                                        // wrong style. Because a multi-choice yourselcode is
                                        // comma-joined, such as "B,D", its equals test matches
                                        // only when exactly one option was picked; otherwise
                                        // isSelect carries the mark.
                                        if (!isright)
                                        {
                                            if(item.isSelect() || item.getSelcode().equals(mQuesdata.getYourselcode()))
                                            {
                                                //错误选项，但是用户选了错误答案，也高亮
                                                choose_icon.setBackgroundResource(R.drawable.multi_choose_wrong_bt_bg);
                                                choose_icon.setTextColor(getResources().getColor(R.color.white));
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    if (item.isSelect())
                                    {
                                        choose_icon.setBackgroundResource(R.drawable.multi_choose_bt_bg);
                                        choose_icon.setTextColor(getResources().getColor(R.color.white));
                                    }
                                }
                                break;
                            case 3:
                                // Option "A" is labelled true and every other code false, each
                                // with its own base icon, before the mode-specific overrides
                                // below.
                                if ("A".equals(item.getSelcode()))
                                {
                                    holder.setText(R.id.content, "正确");
                                    choose_icon.setBackgroundResource(R.mipmap.right_choose_icon);
                                }
                                else
                                {
                                    holder.setText(R.id.content, "错误");
                                    choose_icon.setBackgroundResource(R.mipmap.wrong_choose_icon);
                                }
                                if(mAnwserActivity.mExerciseType == AnswerType.ANSWER_ANALYSE)
                                {
                                    if (!TextUtils.isEmpty(item.getSelcode()) && item.getSelcode().equals(mQuesdata.getResult()))
                                    {
                                        //当前题目的正确答案
                                        holder.setText(R.id.choose_icon, "");
                                        choose_icon.setBackgroundResource(R.mipmap.right_choose_icon1);
                                    }
                                    else if(item.isSelect() || item.getSelcode().equals(mQuesdata.getYourselcode()))
                                    {
                                        //错误选项，但是用户选了错误答案，也高亮
                                        holder.setText(R.id.choose_icon, "");
                                        choose_icon.setBackgroundResource(R.mipmap.wrong_choose_icon1);
                                    }
                                }
                                else
                                {
                                    if (item.isSelect())
                                    {
                                        holder.setText(R.id.choose_icon, "");
                                        choose_icon.setBackgroundResource(R.mipmap.right_choose_icon1);
                                    }
                                }
                                break;
                        }
                        // Click handling is attached only outside ANSWER_ANALYSE mode, so the
                        // analysis view does not respond to taps.
                        if(mAnwserActivity.mExerciseType != AnswerType.ANSWER_ANALYSE)
                        {
                            holder.setClickLisenter(R.id.container, new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    switch (mQuesdata.getQuestype())
                                    {
                                        // Single choice and true/false are exclusive: every option
                                        // is cleared, the tapped one is set, and its code becomes
                                        // the user's answer.
                                        case 1:
                                        case 3:
                                            List<PaperInfoBean.Quesselectdata> list = mAdapterViewContent.getBaseAdapter().getList();
                                            for (int i = 0; i < list.size(); i++)
                                            {
                                                list.get(i).setSelect(false);
                                            }
                                            item.setSelect(true);
                                            mQuesdata.setYourselcode(item.getSelcode());
                                            mAdapterViewContent.getBaseAdapter().notifyDataSetChanged();
                                            // Updates the answer line the same way initUi does,
                                            // with a text code for single choice and an icon for
                                            // true/false.
                                            if (mQuesdata.getQuestype() == 1)
                                            {
                                                your_answer.setText("您的答案：" + mQuesdata.getYourselcode());
                                            }
                                            else
                                            {
                                                your_answer.setText("您的答案：");
                                                Drawable icon = null;
                                                if (!TextUtils.isEmpty(mQuesdata.getYourselcode()))
                                                {
                                                    if ("A".equals(mQuesdata.getYourselcode()))
                                                    {
                                                        icon = getResources().getDrawable(R.mipmap.right_result_icon);
                                                        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                                                    }
                                                    else if ("B".equals(mQuesdata.getYourselcode()))
                                                    {
                                                        icon = getResources().getDrawable(R.mipmap.wrong_result_icon);
                                                        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                                                    }
                                                    your_answer.setCompoundDrawables(null, null, icon, null);
                                                }
                                            }
                                            // Fires only when this is not the last question. For
                                            // example, at 3 of 10, setCurrent(3) is called 300 ms
                                            // later; at 10 of 10, nothing is posted.
                                            if (mAnwserActivity != null && mCurrentIndex < mTotall && mHandler != null)
                                                mHandler.postDelayed(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        mAnwserActivity.setCurrent(mCurrentIndex);
                                                    }
                                                }, 300);
                                            break;
                                        case 2:
                                            // Multiple choice toggles the tapped option and does
                                            // not advance automatically.
                                            if (item.isSelect())
                                            {
                                                item.setSelect(false);
                                            }
                                            else
                                            {
                                                item.setSelect(true);
                                            }
                                            List<PaperInfoBean.Quesselectdata> quesselectdata = mAdapterViewContent.getBaseAdapter().getList();
                                            String temstr = "";
                                            // Rebuilds the answer from all selected options in
                                            // list order, so tapping C and then A gives "A,C".
                                            // This is the same comma format that the analysis
                                            // branch splits from the correct result.
                                            for (int i = 0; i < quesselectdata.size(); i++)
                                            {
                                                if (quesselectdata.get(i).isSelect())
                                                {
                                                    if (TextUtils.isEmpty(temstr))
                                                        temstr = quesselectdata.get(i).getSelcode();
                                                    else
                                                        temstr = temstr + "," + quesselectdata.get(i).getSelcode();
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

    /**
     * Empty text with a question set opens the dialog in create mode for that question id. Any
     * other call opens it in edit mode with the given text and mCurrentNodeid.
     */
    private void showNoteDialog(String editText)
    {
        NoteDialog noteDialog = new NoteDialog();
        noteDialog.setAnwserFragment(this);
        if (TextUtils.isEmpty(editText) && mQuesdata != null)
        {
            //创建
            noteDialog.setData(mQuesdata.getId());
        }
        else
        {
            //编辑
            noteDialog.setEditContent(editText);
            noteDialog.setNoteId(mCurrentNodeid);
        }
        // If showing throws, for example after the fragment's state is saved, the exception is
        // logged and the dialog simply does not appear.
        try
        {
            if (!noteDialog.isAdded())
            {
                noteDialog.show(getChildFragmentManager(), "NoteDialog");
            }
            else
            {
                getChildFragmentManager().beginTransaction().remove(noteDialog).commit();
                noteDialog.show(getChildFragmentManager(), "NoteDialog");
            }
        }
        catch (Exception e)
        {
            Log.e("", "在onSavedInstanceState调用后调用show导致错误");
        }
    }

    /**
     * Requests the first page of notes for the current question, at most 15 with page index 0. The
     * full list is reached through note_more. mQuesdata must be set, since its id is read without
     * a check.
     */
    private void getNotesData()
    {
        RequestParams params = NetParamtProvider.getRequestParams("http://www.exam-service.example/exam/api/paper/notelist");
        params.addQueryStringParameter("quesid", mQuesdata.getId());
        params.addBodyParameter("pageIndex", "0");
        params.addBodyParameter("pageSize", "15");
        MyHttpManagerMiddle.getHttp(params, "获取笔记列表数据接口：", new MyHttpManagerMiddle.ResultProgressCallback<List<NoteBean>>()
        {

            @Override
            public void onSuccess(String code, String msg, List<NoteBean> listbean)
            {
                // The response can arrive after the fragment has left its activity. Returning here
                // avoids getResources, which throws when the fragment is detached.
                if (getActivity() == null)
                {
                    return;//已离开界面
                }
                dismissWaitDialog();
                // Success is decided by comparing the returned code with the success_code string
                // resource. Other codes, and an empty or null list, leave the note views as they
                // were.
                if (getResources().getString(R.string.success_code).equals(code))
                {
                    //成功的逻辑
                    if (listbean != null && listbean.size() > 0)
                    {
                        note_default.setVisibility(View.GONE);
                        note_listview.setVisibility(View.VISIBLE);
                        mAdapterViewContentNote.updateDataFromServer(listbean);
                    }

                }
            }

            @Override
            public void onError(Throwable ex)
            {
                // A failed request only dismisses the wait dialog, so the placeholder or the
                // previous list stays on screen.
                dismissWaitDialog();
            }

            @Override
            public void onCancelled(String ex)
            {

            }

            @Override
            public Type getType()
            {
                // Generic types are erased at runtime, so a TypeToken subclass is needed to give
                // Gson the full envelope type with its list payload.
                return new TypeToken<ResponseMessage<List<NoteBean>>>()
                {
                }.getType();
            }

            @Override
            public void onWaiting()
            {
            }

            @Override
            public void onStarted()
            {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading)
            {
            }
        });
    }

    /**
     * Binds note rows: author source, friendly time, text, vote counts with their icons,
     * author-only edit and delete buttons, and click handlers that capture the row's bean and
     * position.
     */
    private MultiQuickAdapterImp<NoteBean> getNoteAdapterImp()
    {
        return new MultiQuickAdapterImp<NoteBean>()
        {
            @Override
            public int[] getBaseItemResource()
            {
                int[] res = {R.layout.note_list_item};
                return res;
            }

            @Override
            public void convert(MultiViewHolder holder, final NoteBean item, final int position, int viewtype)
            {
                switch (viewtype)
                {
                    case 0:
                        // Without user info the source line is empty.
                        if (item.getUserinfo() != null)
                            holder.setText(R.id.creator_tv, "来源：" + item.getUserinfo().getMobile());
                        else
                            holder.setText(R.id.creator_tv, "");
                        // TimeUtil turns the creation time into the friendlier form shown in the
                        // row.
                        holder.setText(R.id.time_tv, TimeUtil.getFriendlyTime(item.getCreatetime()));
                        holder.setText(R.id.content, item.getNotetext());
                        holder.setText(R.id.like, item.getAgreect() + "");
                        holder.setText(R.id.hate, item.getLowct() + "");
                        //1表示已点赞/已踩，其他值表示未点赞/未踩
                        TextView like = holder.getView(R.id.like);
                        Drawable             drawable;
                        if (item.getMyagree() == 1)
                        {
                            drawable = getResources().getDrawable(R.mipmap.praise_select);
                            // Bounds are set explicitly because setCompoundDrawables draws with
                            // the drawable's current bounds.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            like.setCompoundDrawables(drawable, null, null, null);
                        }
                        else
                        {
                            drawable = getResources().getDrawable(R.mipmap.praise_unselect);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            like.setCompoundDrawables(drawable, null, null, null);
                        }

                        TextView hate = (TextView) holder.getView(R.id.hate);
                        // The low-vote icon follows the same rule as the like icon, based on the
                        // mylow value.
                        if (item.getMylow() == 1)
                        {
                            drawable = getResources().getDrawable(R.mipmap.low_select);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            hate.setCompoundDrawables(drawable, null, null, null);
                        }
                        else
                        {
                            drawable = getResources().getDrawable(R.mipmap.low_unselect);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            hate.setCompoundDrawables(drawable, null, null, null);
                        }
                        // Edit and delete appear only when a user id is available and equals the
                        // note's author id. Both cases set visibility explicitly, so a reused row
                        // does not keep the buttons from another note.
                        if (LoginHelperUtil.getUserId() !=null && LoginHelperUtil.getUserId().equals(item.getUserid()))
                        {
                            holder.setVisible(R.id.edit_tv, true);
                            holder.setVisible(R.id.delete_tv, true);
                        }
                        else
                        {
                            holder.setVisible(R.id.edit_tv, false);
                            holder.setVisible(R.id.delete_tv, false);
                        }

                        holder.setClickLisenter(R.id.like, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Sends 0 to undo an existing like and 1 otherwise. The row
                                // position travels along so the callback updates the same bean.
                                if (item.getMyagree() == 1)
                                {
                                    likeNote(0, position, item.getId());
                                }
                                else
                                {
                                    likeNote(1, position, item.getId());
                                }
                            }
                        });
                        holder.setClickLisenter(R.id.hate, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Same toggle for the low vote: 0 undoes an existing low vote and
                                // 1 adds one.
                                if (item.getMylow() == 1)
                                {
                                    hateNote(0, position, item.getId());
                                }
                                else
                                {
                                    hateNote(1, position, item.getId());
                                }
                            }
                        });
                        holder.setClickLisenter(R.id.edit_tv, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // The id and position are recorded before the dialog opens,
                                // because showNoteDialog reads the id and freshNoteList mode 2
                                // reads the position.
                                mCurrentNodeid = item.getId();
                                mCurrentNodePos = position;
                                showNoteDialog(item.getNotetext());
                            }
                        });
                        holder.setClickLisenter(R.id.delete_tv, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // The confirm button reads mCurrentNodeid only when pressed, so
                                // the id must be recorded here first.
                                mCurrentNodeid = item.getId();
                                mCurrentNodePos = position;
                                deleteWarnDailog();
                            }
                        });
                        break;
                }
            }
        };
    }

    /**
     * Builds the confirmation dialog on first use and then reuses it. Because OnSure reads
     * mCurrentNodeid when pressed, the note deleted is always the one most recently chosen.
     */
    private void deleteWarnDailog()
    {
        if (mWarnDialog == null)
        {
            mWarnDialog = new TwoBtWarnDialog();
            mWarnDialog.setSureTxColor(R.color.colorPrimary);
            mWarnDialog.setOnClickBtListner(new TwoBtWarnDialog.OnClickBtListner()
            {
                @Override
                public void OnSure()
                {
                    deleteNote(mCurrentNodeid);
                }

                @Override
                public void OnCancle()
                {

                }
            });
        }
        // The warning text is set before every show, asking whether to delete this note.
        mWarnDialog.setWarn_content("是否确定删除该笔记？");
        if (!mWarnDialog.isAdded())
        {
            mWarnDialog.show(getChildFragmentManager(), "TwoBtWarnDialog");
        }
        else
        {
            getChildFragmentManager().beginTransaction().remove(mWarnDialog).commit();
            mWarnDialog.show(getChildFragmentManager(), "TwoBtWarnDialog");
        }
    }

    /**
     * Sends the delete request for dataid. On success, the local row is removed by mCurrentNodePos
     * rather than by id, so that position must still point at the same note.
     */
    private void deleteNote(String dataid)
    {
        RequestParams params = NetParamtProvider.getRequestParams("http://www.exam-service.example/exam/api/paper/notedel");
        params.addQueryStringParameter("noteid", dataid);
        MyHttpManagerMiddle.postHttp(params, "删除笔记接口：", new MyHttpManagerMiddle.ResultProgressCallback<Integer>()
        {

            @Override
            public void onSuccess(String code, String msg, Integer listbean)
            {
                if (getResources().getString(R.string.success_code).equals(code))
                {
                    mAdapterViewContentNote.getBaseAdapter().getList().remove(mCurrentNodePos);
                    mAdapterViewContentNote.getBaseAdapter().notifyDataSetChanged();
                    // Once the last note is removed, the empty placeholder comes back and the list
                    // is hidden.
                    if (mAdapterViewContentNote.getBaseAdapter().getList().size() == 0)
                    {
                        note_default.setVisibility(View.VISIBLE);
                        note_listview.setVisibility(View.GONE);
                    }
                }
                else
                {
                    // A non-success code shows the server's message, while a transport error shows
                    // the generic server failure string.
                    MyToast.makeMyText(getActivity(), msg);
                }
            }

            @Override
            public void onError(Throwable ex)
            {
                MyToast.makeMyText(getActivity(), getString(R.string.failture_server));
            }

            @Override
            public void onCancelled(String ex)
            {

            }

            @Override
            public Type getType()
            {
                return new TypeToken<ResponseMessage<Integer>>()
                {
                }.getType();
            }

            @Override
            public void onWaiting()
            {
            }

            @Override
            public void onStarted()
            {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading)
            {
            }
        });
    }

    /**
     * Sends state 1 to like or 0 to undo. On success it flips the local bean instead of
     * refetching, based on the bean's state when the response arrives.
     */
    private void likeNote(int state, final int pos, String dataid)
    {
        RequestParams params = NetParamtProvider.getRequestParams("http://www.exam-service.example/exam/api/paper/noteagree");
        params.addQueryStringParameter("status", state + "");
        params.addQueryStringParameter("noteid", dataid);
        MyHttpManagerMiddle.postHttp(params, "笔记点赞接口：", new MyHttpManagerMiddle.ResultProgressCallback<Integer>()
        {

            @Override
            public void onSuccess(String code, String msg, Integer listbean)
            {
                if (getResources().getString(R.string.success_code).equals(code))
                {
                    NoteBean bean = mAdapterViewContentNote.getBaseAdapter().getList().get(pos);
                    if (bean.getMyagree() == 1)
                    {
                        bean.setMyagree(0);
                        // The count never drops below zero. For example, agreect 5 with myagree 1
                        // becomes 4 and 0, while a count of 0 stays 0.
                        if (bean.getAgreect() > 0)
                        {
                            bean.setAgreect(bean.getAgreect() - 1);
                        }
                    }
                    else
                    {
                        // An unliked note becomes liked and gains one, so agreect 2 becomes 3.
                        bean.setMyagree(1);
                        bean.setAgreect(bean.getAgreect() + 1);
                    }
                    mAdapterViewContentNote.getBaseAdapter().notifyDataSetChanged();
                }
                else
                {
                    MyToast.makeMyText(getActivity(), msg);
                }
            }

            @Override
            public void onError(Throwable ex)
            {
                MyToast.makeMyText(getActivity(), getString(R.string.failture_server));
            }

            @Override
            public void onCancelled(String ex)
            {

            }

            @Override
            public Type getType()
            {
                return new TypeToken<ResponseMessage<Integer>>()
                {
                }.getType();
            }

            @Override
            public void onWaiting()
            {
            }

            @Override
            public void onStarted()
            {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading)
            {
            }
        });
    }

    /**
     * Mirror of likeNote for the low vote: state 1 adds it and 0 removes it, and on success the
     * local mylow flag and lowct are flipped.
     */
    private void hateNote(int state, final int pos, String dataid)
    {
        RequestParams params = NetParamtProvider.getRequestParams("http://www.exam-service.example/exam/api/paper/notelow");
        params.addQueryStringParameter("status", state + "");
        params.addQueryStringParameter("noteid", dataid);
        MyHttpManagerMiddle.postHttp(params, "踩笔记接口：", new MyHttpManagerMiddle.ResultProgressCallback<Integer>()
        {

            @Override
            public void onSuccess(String code, String msg, Integer listbean)
            {
                if (getResources().getString(R.string.success_code).equals(code))
                {
                    NoteBean bean = mAdapterViewContentNote.getBaseAdapter().getList().get(pos);
                    if (bean.getMylow() == 1)
                    {
                        bean.setMylow(0);
                        // lowct is decremented only while positive, so a count of 0 stays 0 when
                        // the vote is undone.
                        if (bean.getLowct() > 0)
                        {
                            bean.setLowct(bean.getLowct() - 1);
                        }
                    }
                    else
                    {
                        bean.setMylow(1);
                        bean.setLowct(bean.getLowct() + 1);
                    }
                    mAdapterViewContentNote.getBaseAdapter().notifyDataSetChanged();
                }
                else
                {
                    MyToast.makeMyText(getActivity(), msg);
                }
            }

            @Override
            public void onError(Throwable ex)
            {
                MyToast.makeMyText(getActivity(), getString(R.string.failture_server));
            }

            @Override
            public void onCancelled(String ex)
            {

            }

            @Override
            public Type getType()
            {
                return new TypeToken<ResponseMessage<Integer>>()
                {
                }.getType();
            }

            @Override
            public void onWaiting()
            {
            }

            @Override
            public void onStarted()
            {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading)
            {
            }
        });
    }

    /**
     * Mode 1 fetches the whole first page of notes again. Mode 2 replaces only the text of the
     * note at mCurrentNodePos and redraws. Any other mode does nothing.
     */
    public void freshNoteList(int mode, String noteContent)
    {
        if (mode == 1)
        {
            getNotesData();
        }
        else if (mode == 2)
        {
            // Relies on mCurrentNodePos having been set by the edit click that opened the dialog.
            NoteBean noteBean = mAdapterViewContentNote.getBaseAdapter().getList().get(mCurrentNodePos);
            noteBean.setNotetext(noteContent);
            mAdapterViewContentNote.getBaseAdapter().notifyDataSetChanged();
        }
    }
}
