/*
 * Shows a bottom-aligned, full-screen note editor that either adds a note to a question or edits
 * an existing note, depending on whether edit content was supplied. The caller configures it
 * through the setters before showing it: setData for the question id, setEditContent and setNoteId
 * for edit mode, plus the screen to refresh. The submit button sends a GET request with the typed
 * text. On a success code the dialog closes and calls freshNoteList on the first non-null screen
 * reference, passing 1 after an add and 2 after an edit.
 */
package com.rallebex.threeanswer.view.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.net.bean.home.answer.PaperInfoBean;
import com.rallebex.threeanswer.ui.answer.AllNoteActivity;
import com.rallebex.threeanswer.ui.answer.AnwserFragment;
import com.rallebex.threeanswer.ui.mine.search.SearchAnwserFragment;
import com.ixrorel.middleware.net.MyHttpManagerMiddle;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.ixrorel.middleware.view.MyToast;

import java.lang.reflect.Type;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class NoteDialog extends DialogFragment {


    private String mQuestionId;//题目的id，增加笔记时需要的参数
    private String mEditContent;//编辑时的笔记内容
    private TextView do_tv ;
    private ImageView close;
    private EditText content_et;
    private String noteId ;//笔记的id，修改笔记时会用笔记的id
    private AnwserFragment mAnwserFragment;//做题界面添加修改笔记后，需要更新笔记列表，所以需要获取AnwserFragment对象
    /**
     * Refreshed only after an edit succeeds, and only when mAnwserFragment is null.
     */
    private AllNoteActivity mAllNoteActivity;
    /**
     * Refreshed after an add or an edit, but only when the references checked before it are null.
     */
    private SearchAnwserFragment mSearchAnwserFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built; it removes the title bar
        // and applies the bottom_dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.bottom_dialog);
        setCancelable(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog window exists by onStart, so it can be placed here. It sits at the bottom and
        // is sized to the full display, e.g. a 1080x1920 display gives a 1080x1920 window.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        //设置dialog的显示大小
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels, dm.heightPixels);
    }

//    创建dialog的布局
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.note_dialog, null);
        initView(view);
        return view;
    }

    //    对dialog进行初始化值
    public void setData(String questionId) {
        // setData also clears mEditContent, which puts the dialog in add mode; call setEditContent
        // after it to get edit mode.
        this.mQuestionId = questionId;
        mEditContent = "";
    }

    /**
     * Only editNote sends noteId, so it must be set before an edit is submitted.
     */
    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setAnwserFragment(AnwserFragment anwserFragment) {
        this.mAnwserFragment = anwserFragment;
    }

    public void setSearchAnwserFragment(SearchAnwserFragment searchAnwserFragment) {
        this.mSearchAnwserFragment = searchAnwserFragment;
    }

    public void setAllNoteActivity(AllNoteActivity mAllNoteActivity) {
        this.mAllNoteActivity = mAllNoteActivity;
    }
    private void initView(View view) {
        close = (ImageView) view.findViewById(R.id.close);
        content_et = (EditText) view.findViewById(R.id.content_et);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        do_tv = (TextView) view.findViewById(R.id.do_tv);
        do_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                编辑内容为空就发布笔记，否则编辑笔记
                if (TextUtils.isEmpty(mEditContent)) {
                    addNote();
                } else {
                    editNote();
                }
            }
        });
        //判断编辑内容是否为空
        if (!TextUtils.isEmpty(mEditContent)) {
            content_et.setText(mEditContent);
        }

    }

    //添加笔记
    private void addNote() {
        /*
         * 获取用户填写的笔记，判断是否有填写
         * */
        String notetext = content_et.getText().toString();
        // Empty text is rejected locally and no request is sent. Whitespace-only text passes,
        // since isEmpty only checks for length zero.
        if(TextUtils.isEmpty(notetext)){
            MyToast.makeMyText(getContext(),"笔记不能为空");
        }else {
//          填写了内容
            RequestParams requestParams = NetParamtProvider.getRequestParams("http://www.exam-server.example/exam/api/paper/noteadd");
            requestParams.addQueryStringParameter("quesid",mQuestionId);
            requestParams.addQueryStringParameter("notetext",notetext);
            MyHttpManagerMiddle.getHttp(requestParams, "提交试题笔记接口：", new MyHttpManagerMiddle.ResultProgressCallback<PaperInfoBean>() {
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
                public void onSuccess(String code, String msg, PaperInfoBean listbean) {
                    // Only the success code closes the dialog. Any other code leaves it open and
                    // shows no message.
                    if(x.app().getResources().getString(R.string.success_code).equals(code)){
//                        成功
                        dismiss();
                        content_et.setText("");
                        MyToast.makeMyText(getContext(),"提交成功");
                        // After an add, only AnwserFragment or SearchAnwserFragment is refreshed,
                        // in that order of preference, with operation 1.
                        if(mAnwserFragment!=null){
//                            更新笔记列表的接口
                            mAnwserFragment.freshNoteList(1,content_et.getText().toString());
                        }else if(mSearchAnwserFragment!=null){
                            mSearchAnwserFragment.freshNoteList(1,content_et.getText().toString());
                        }

                    }
                }

                @Override
                public void onError(Throwable ex) {
                    // A transport failure shows the generic server-failure text and keeps the
                    // dialog open with the user's text intact.
                    MyToast.makeMyText(getContext(), x.app().getString(R.string.failture_server));
                }

                @Override
                public void onCancelled(String ex) {

                }

                @Override
                public Type getType() {
                    // The anonymous TypeToken subclass keeps the generic type, so the response is
                    // parsed as ResponseMessage<PaperInfoBean>.
                    return new TypeToken<ResponseMessage<PaperInfoBean>>() {
                    }.getType();
                }
            });
        }


    }

    //     编辑笔记
    private void editNote() {
        /*
         * 获取用户填写的笔记，判断是否有填写
         * */
        String notetext = content_et.getText().toString();
        if(TextUtils.isEmpty(notetext)){
            MyToast.makeMyText(getContext(),"笔记不能为空");
        }else {
//          填写了内容
            RequestParams requestParams = NetParamtProvider.getRequestParams("http://www.exam-server.example/exam/api/paper/noteupt");
                // An edit identifies the note by noteId rather than by the question id.
                requestParams.addQueryStringParameter("noteid",noteId);
                requestParams.addQueryStringParameter("notetext",notetext);
            MyHttpManagerMiddle.getHttp(requestParams, "修改试题笔记接口：", new MyHttpManagerMiddle.ResultProgressCallback<PaperInfoBean>() {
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
                public void onSuccess(String code, String msg, PaperInfoBean listbean) {
                    if(x.app().getResources().getString(R.string.success_code).equals(code)){
//                        成功
                        dismiss();
                        MyToast.makeMyText(getContext(),"修改成功");
                        // After an edit, only the first non-null of the three references is
                        // refreshed, with operation 2.
                        if(mAnwserFragment!=null){
//                            更新笔记列表的接口
                            mAnwserFragment.freshNoteList(2,content_et.getText().toString());
                        }else if(mAllNoteActivity!=null){
                            mAllNoteActivity.freshNoteList(2,content_et.getText().toString());
                        }else if(mSearchAnwserFragment!=null){
                            mSearchAnwserFragment.freshNoteList(2,content_et.getText().toString());
                        }
                        // The field is cleared only after the refresh call, so the refreshed
                        // screen receives the edited text.
                        content_et.setText("");
                    }
                }

                @Override
                public void onError(Throwable ex) {
                    MyToast.makeMyText(getContext(), x.app().getString(R.string.failture_server));
                }

                @Override
                public void onCancelled(String ex) {

                }

                @Override
                public Type getType() {
                    return new TypeToken<ResponseMessage<PaperInfoBean>>() {
                    }.getType();
                }
            });
        }

    }

    //编辑时要现实的文字，如果是发布笔记可以不设置
    public void setEditContent(String mEditContent) {
        // A non-empty value switches the submit button to edit mode and pre-fills the text field.
        this.mEditContent = mEditContent;
    }
}
