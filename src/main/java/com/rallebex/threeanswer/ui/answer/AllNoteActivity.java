/*
 * Screen that lists the notes for one question, 20 per page, with pull-to-refresh and load-more.
 * The question id is read from the launching intent, and every notelist request sends it along
 * with the current page. Each row shows the note with its like and low counts and toggle buttons
 * for both. Edit and delete appear only for the signed-in user's own notes. mPageNum and
 * lastTageNum track paging across refresh, load and failure. The edit and delete clicks store the
 * note's id and row position in fields, which the delete callback, the note dialog and
 * freshNoteList read later.
 */
package com.rallebex.threeanswer.ui.answer;

import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.base.activity.TempTitleBarActivity;
import com.rallebex.threeanswer.net.bean.home.answer.NoteBean;
import com.rallebex.threeanswer.view.dialog.NoteDialog;
import com.ixrorel.appframe.base.adapter.recyclerviewadapter.AdapterRecyclerViewContent;
import com.ixrorel.appframe.base.adapter.recyclerviewadapter.MultiRecyclerViewHolder;
import com.ixrorel.appframe.base.adapter.recyclerviewadapter.MultiRecyclerViewQuickAdapterImp;
import com.ixrorel.appframe.view.XRecyclerView.XRecyclerView;
import com.ixrorel.appframe.view.refresh.PulltoRecyclerViewRefreshLayout;
import com.ixrorel.appframe.view.titlebar.Titlebar;
import com.ixrorel.middleware.net.MyHttpManagerMiddle;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.ixrorel.middleware.utils.time.TimeUtil;
import com.ixrorel.middleware.view.Dialog.TwoBtWarnDialog;
import com.ixrorel.middleware.view.MyToast;

import java.lang.reflect.Type;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.uilib_fresh_recyclerview_module)
public class AllNoteActivity extends TempTitleBarActivity implements PulltoRecyclerViewRefreshLayout.OnLoadListener, SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(R.id.id_recycler)
    private XRecyclerView id_recycler;
    @ViewInject(R.id.refresh_layout)
    private PulltoRecyclerViewRefreshLayout refresh_layout;
    private AdapterRecyclerViewContent<NoteBean> mAdapterViewContent;
    /**
     * Sent as pageSize on each list request.
     */
    private final int PAGESIZE = 20;
    /**
     * Pages are zero-based, and page 0 is the one whose result replaces the list instead of being
     * appended.
     */
    private final int START_PAGE_NUM = 0;
    private String quesid;
    /**
     * Index of the page last asked for. It moves forward before a request and is moved back when
     * that request fails or returns an empty page.
     */
    private int mPageNum = START_PAGE_NUM;
    /**
     * Page index saved just before a refresh resets paging, so a failed refresh can restore it.
     */
    private int lastTageNum = 0;
    /**
     * Built on first use and reused for every later delete prompt.
     */
    private TwoBtWarnDialog mWarnDialog;
    /**
     * Set by a row's edit or delete click and read later, after the dialog or request finishes, so
     * it always refers to the most recently tapped note.
     */
    private String mCurrentNodeid;
    /**
     * Row index captured when the row was bound. deleteNote and freshNoteList use it to pick the
     * list entry.
     */
    private int mCurrentNodePos;

    @Override
    protected void setLayoutView() {
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void init() {
        mAdapterViewContent = new AdapterRecyclerViewContent<>(this, NoteBean.class);
        id_recycler.setLayoutManager(new LinearLayoutManager(this));
        refresh_layout.setLoadMoreView(this);
        // The adapter is created here with the row binder from getNoteAdapterImp. The list code
        // below reaches it through getBaseAdapter().
        id_recycler.setAdapter(mAdapterViewContent.getBaseAdapter(getNoteAdapterImp()));
        // The activity handles both gestures itself: onLoad for load-more and onRefresh for
        // pull-down.
        refresh_layout.setOnLoadListener(this);
        refresh_layout.setOnRefreshListener(this);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void operationUI() {
        // With no network the first page is never requested. Only the toast shows, and a later
        // pull-to-refresh can retry.
        if (checkNetwork()) {
            loadData();
        } else {
            MyToast.makeMyText(this, getResources().getString(R.string.netstate_warn));
        }
    }

    @Override
    protected void findExtras() {
        // Every loadData call sends this id as the quesid parameter.
        quesid = getIntent().getStringExtra("quesid");
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void initTitleBar() {
        // The base setup runs first, then the title bar is rebound with an empty title, no menu
        // icon and a labelled back button.
        super.initTitleBar();
        getTitlebar().bindValue(new Titlebar.TitleBuilder(this)
                .title("")
                .menuDrawable(null)
                .backButton("更多笔记", getResources().getDrawable(R.mipmap.return_arrow)));
    }

    @Override
    public void onRefresh() {
        if (checkNetwork()) {
            // Example: on page 3 a pull-down saves 3 here and asks for page 0. If that request
            // fails, onError restores 3, so the next load-more asks for page 4.
            lastTageNum = mPageNum;
            mPageNum = START_PAGE_NUM;
            loadData();
        } else {
            // No request is sent, so the spinner has to be stopped here or it keeps turning.
            refresh_layout.setRefreshing(false);
            MyToast.makeMyText(this, getString(R.string.netstate_warn));
        }
    }

    @Override
    public void onLoad() {
        if (checkNetwork()) {
            // The index is raised before the request because loadData reads mPageNum. onSuccess
            // and onError lower it again on an empty page or a failure.
            mPageNum++;
            loadData();
        } else {
            // Same as the refresh branch: with no request, nothing else would clear the loading
            // indicator.
            refresh_layout.setLoading(false);
            MyToast.makeMyText(this, getString(R.string.netstate_warn));
        }
    }

    private void loadData() {
        // quesid goes on the query string, while the page index and size are added as body
        // parameters.
        RequestParams params = NetParamtProvider.getRequestParams("http://www.exam-service.example/exam/api/paper/notelist");
        params.addQueryStringParameter("quesid", quesid);
        params.addBodyParameter("pageIndex", mPageNum + "");
        params.addBodyParameter("pageSize", PAGESIZE + "");
        // The string argument is a log label for this call. getType tells the callback how to
        // parse the response.
        MyHttpManagerMiddle.getHttp(params, "获取笔记列表数据接口：", new MyHttpManagerMiddle.ResultProgressCallback<List<NoteBean>>() {
            @Override
            public void onError(Throwable ex) {
                dismissWaitDialog();
                // roll back the page number of the failed request
                if (refresh_layout.isRefreshing()) {
                    mPageNum = lastTageNum;
                    refresh_layout.setRefreshing(false);
                }
                // Example: load-more moved the index from 2 to 3 and the request failed, so it
                // goes back to 2 and the next load-more asks for 3 again.
                if (refresh_layout.isLoading()) {
                    mPageNum--;
                    refresh_layout.setLoading(false);
                }
                // Runs whatever the flags said, so both indicators end up stopped even if neither
                // was active.
                refresh_layout.setLoading(false);
                refresh_layout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String code, String msg, List<NoteBean> listbean) {
                dismissWaitDialog();
                // Both indicators stop on every reply, whatever its code.
                refresh_layout.setRefreshing(false);
                refresh_layout.setLoading(false);
                // Only a code equal to the success_code string resource changes the list. Any
                // other code is dropped without a message.
                if (getResources().getString(R.string.success_code).equals(code)) {
                    if (listbean != null && listbean.size() == 0) {
                        // An empty later page means the end was reached. Lowering the index makes
                        // the next load-more ask for the same page instead of skipping ahead.
                        if (mPageNum > 0) {
                            mPageNum--;
                        } else if (mPageNum == 0 && !isShowingEmpty() && !mAdapterViewContent.getCacheEnable()) {
                            showEmptyImage(1, 2, -1, "还没有笔记");
                        }
                    } else {
                        // Page 0 comes from the first load or a refresh, so it replaces all rows.
                        // Later pages are appended.
                        if (mPageNum == 0) {
                            if (isShowingEmpty()) {
                                hideEmptyImage();
                            }
                            mAdapterViewContent.updateDataFromServer(listbean);
                        } else {
                            mAdapterViewContent.getBaseAdapter().addAll(listbean);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(String ex) {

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
            public Type getType() {
                // An anonymous TypeToken subclass keeps the full generic type
                // ResponseMessage<List<NoteBean>> for Gson, which erasure would otherwise lose.
                return new TypeToken<ResponseMessage<List<NoteBean>>>() {
                }.getType();
            }
        });
    }

    /**
     * Binds each note row. There is one layout, so only view type 0 is handled.
     */
    private MultiRecyclerViewQuickAdapterImp<NoteBean> getNoteAdapterImp() {
        return new MultiRecyclerViewQuickAdapterImp<NoteBean>() {
            @Override
            public int[] getBaseItemResource() {
                int[] res = {R.layout.note_list_item};
                return res;
            }

            @Override
            public void convert(MultiRecyclerViewHolder holder, final NoteBean item, final int position, int viewtype) {
                switch (viewtype) {
                    case 0:
                        // A note without userinfo gets a blank source line instead of a mobile
                        // number.
                        if (item.getUserinfo() != null) {
                            holder.setText(R.id.creator_tv, "来源：" + item.getUserinfo().getMobile());
                        } else {
                            holder.setText(R.id.creator_tv, "");
                        }
                        holder.setText(R.id.time_tv, TimeUtil.getFriendlyTime(item.getCreatetime()));
                        holder.setText(R.id.content, item.getNotetext());
                        // Appending "" turns the numeric counts into Strings before they are set
                        // as text.
                        holder.setText(R.id.like, item.getAgreect() + "");
                        holder.setText(R.id.hate, item.getLowct() + "");
                        //点赞
                        TextView like = (TextView) holder.getView(R.id.like);
                        Drawable selectedIcon, unselectedIcon;
                        // A myagree value of 1 shows the selected praise icon. Any other value
                        // shows the unselected one.
                        if (item.getMyagree() == 1) {
                            selectedIcon = getResources().getDrawable(R.mipmap.praise_select);
                            // setCompoundDrawables draws nothing unless bounds are set, so each
                            // icon is sized to its minimum width and height first.
                            selectedIcon.setBounds(0, 0, selectedIcon.getMinimumWidth(), selectedIcon.getMinimumHeight());
                            like.setCompoundDrawables(selectedIcon, null, null, null);
                        } else {
                            unselectedIcon = getResources().getDrawable(R.mipmap.praise_unselect);
                            unselectedIcon.setBounds(0, 0, unselectedIcon.getMinimumWidth(), unselectedIcon.getMinimumHeight());
                            like.setCompoundDrawables(unselectedIcon, null, null, null);
                        }
                        //踩
                        TextView hate = (TextView) holder.getView(R.id.hate);
                        // The same icon choice for the low button, driven by mylow.
                        if (item.getMylow() == 1) {
                            selectedIcon = getResources().getDrawable(R.mipmap.low_select);
                            selectedIcon.setBounds(0, 0, selectedIcon.getMinimumWidth(), selectedIcon.getMinimumHeight());
                            hate.setCompoundDrawables(selectedIcon, null, null, null);
                        } else {
                            unselectedIcon = getResources().getDrawable(R.mipmap.low_unselect);
                            unselectedIcon.setBounds(0, 0, unselectedIcon.getMinimumWidth(), unselectedIcon.getMinimumHeight());
                            hate.setCompoundDrawables(unselectedIcon, null, null, null);
                        }
                        //设置用户权限，有些按钮只能笔记创建者编辑
                        if (LoginHelperUtil.getUserId() != null && LoginHelperUtil.getUserId().equals(item.getUserid())) {
                            holder.setVisible(R.id.edit_tv, true);
                            holder.setVisible(R.id.delete_tv, true);
                        } else {
                            holder.setVisible(R.id.edit_tv, false);
                            holder.setVisible(R.id.delete_tv, false);
                        }
                        // The status sent is the opposite of the current flag: 0 withdraws an
                        // existing like, 1 adds one. The position is the one captured when the row
                        // was bound.
                        holder.setClickLisenter(R.id.like, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (item.getMyagree() == 1) {
                                    likeNote(0, position, item.getId());
                                } else {
                                    likeNote(1, position, item.getId());
                                }
                            }
                        });
                        // Same toggle rule as the like button, applied to mylow.
                        holder.setClickLisenter(R.id.hate, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (item.getMylow() == 1) {
                                    hateNote(0, position, item.getId());
                                } else {
                                    hateNote(1, position, item.getId());
                                }
                            }
                        });
                        // Id and position are stored before the dialog opens, because the dialog
                        // and freshNoteList read them afterwards.
                        holder.setClickLisenter(R.id.edit_tv, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mCurrentNodeid = item.getId();
                                mCurrentNodePos = position;
                                showNoteDialog(item.getNotetext());
                            }
                        });
                        // Stored before the confirmation shows, because OnSure reads
                        // mCurrentNodeid only when the user confirms.
                        holder.setClickLisenter(R.id.delete_tv, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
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
     * The listener reads mCurrentNodeid when confirm is pressed, not when the dialog is built. So
     * a single dialog instance always deletes the note that was tapped last.
     */
    private void deleteWarnDailog() {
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
        // If the fragment is still attached, it is removed in a transaction and then shown again
        // instead of being shown twice.
        if (!mWarnDialog.isAdded()) {
            mWarnDialog.show(getSupportFragmentManager(), "TwoBtWarnDialog");
        } else {
            getSupportFragmentManager().beginTransaction().remove(mWarnDialog).commit();
            mWarnDialog.show(getSupportFragmentManager(), "TwoBtWarnDialog");
        }
    }

    /**
     * Posts the note id to notedel. On success it removes the row at mCurrentNodePos, not the row
     * matched by id, and shows the empty placeholder once no rows are left. A network error shows
     * the generic failure text, and a non-success code shows the server's message.
     */
    private void deleteNote(String dataid) {
        RequestParams params = NetParamtProvider.getRequestParams("http://www.exam-service.example/exam/api/paper/notedel");
        params.addQueryStringParameter("noteid", dataid);
        MyHttpManagerMiddle.postHttp(params, "删除笔记接口：", new MyHttpManagerMiddle.ResultProgressCallback<Integer>() {
            @Override
            public void onError(Throwable ex) {
                MyToast.makeMyText(AllNoteActivity.this, getString(R.string.failture_server));
            }

            @Override
            public void onSuccess(String code, String msg, Integer listbean) {
                if (getResources().getString(R.string.success_code).equals(code)) {
                    // The list is trimmed by stored position. Later rows shift up one, and
                    // notifyDataSetChanged redraws them.
                    mAdapterViewContent.getBaseAdapter().getList().remove(mCurrentNodePos);
                    mAdapterViewContent.getBaseAdapter().notifyDataSetChanged();
                    if (mAdapterViewContent.getBaseAdapter().getList().size() == 0 && !isShowingEmpty()) {
                        showEmptyImage(1, 2, -1, "还没有笔记");
                    }
                } else {
                    MyToast.makeMyText(AllNoteActivity.this, msg);
                }
            }

            @Override
            public void onCancelled(String ex) {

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
            public Type getType() {
                return new TypeToken<ResponseMessage<Integer>>() {
                }.getType();
            }
        });
    }

    /**
     * Sends the wanted status (1 to like, 0 to withdraw) for one note. On success it flips the
     * local flag from its current value rather than from state, and adjusts the count. Example:
     * agreect 5 with myagree 0, tapped, sends 1, and on success becomes myagree 1 with agreect 6.
     */
    private void likeNote(final int state, final int pos, String dataid) {
        RequestParams params = NetParamtProvider.getRequestParams("http://www.exam-service.example/exam/api/paper/noteagree");
        params.addQueryStringParameter("status", state + "");
        params.addQueryStringParameter("noteid", dataid);
        MyHttpManagerMiddle.postHttp(params, "笔记点赞接口：", new MyHttpManagerMiddle.ResultProgressCallback<Integer>() {
            @Override
            public void onError(Throwable ex) {
                MyToast.makeMyText(AllNoteActivity.this, getString(R.string.failture_server));
            }

            @Override
            public void onSuccess(String code, String msg, Integer listbean) {
                if (getResources().getString(R.string.success_code).equals(code)) {
                    // pos is the bind-time position, so the bean is found by index in the
                    // adapter's list.
                    NoteBean bean = mAdapterViewContent.getBaseAdapter().getList().get(pos);
                    if (bean.getMyagree() == 1) {
                        bean.setMyagree(0);
                        // The count is lowered only while positive, so a withdrawn like never
                        // drives it below 0.
                        if (bean.getAgreect() > 0) {
                            bean.setAgreect(bean.getAgreect() - 1);
                        }
                    } else {
                        bean.setMyagree(1);
                        bean.setAgreect(bean.getAgreect() + 1);
                    }
                    mAdapterViewContent.getBaseAdapter().notifyDataSetChanged();
                } else {
                    MyToast.makeMyText(AllNoteActivity.this, msg);
                }
            }

            @Override
            public void onCancelled(String ex) {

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
            public Type getType() {
                return new TypeToken<ResponseMessage<Integer>>() {
                }.getType();
            }
        });
    }

    /**
     * Mirrors likeNote for the low action, using the notelow endpoint and the mylow and lowct
     * fields.
     */
    private void hateNote(final int state, final int pos, String dataid) {
        RequestParams params = NetParamtProvider.getRequestParams("http://www.exam-service.example/exam/api/paper/notelow");
        params.addQueryStringParameter("status", state + "");
        params.addQueryStringParameter("noteid", dataid);
        MyHttpManagerMiddle.postHttp(params, "踩笔记接口：", new MyHttpManagerMiddle.ResultProgressCallback<Integer>() {
            @Override
            public void onError(Throwable ex) {
                MyToast.makeMyText(AllNoteActivity.this, getString(R.string.failture_server));
            }

            @Override
            public void onSuccess(String code, String msg, Integer listbean) {
                if (getResources().getString(R.string.success_code).equals(code)) {
                    NoteBean bean = mAdapterViewContent.getBaseAdapter().getList().get(pos);
                    if (bean.getMylow() == 1) {
                        bean.setMylow(0);
                        // Same floor at 0 as the like count.
                        if (bean.getLowct() > 0) {
                            bean.setLowct(bean.getLowct() - 1);
                        }
                    } else {
                        bean.setMylow(1);
                        bean.setLowct(bean.getLowct() + 1);
                    }
                    mAdapterViewContent.getBaseAdapter().notifyDataSetChanged();
                } else {
                    MyToast.makeMyText(AllNoteActivity.this, msg);
                }
            }

            @Override
            public void onCancelled(String ex) {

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
            public Type getType() {
                return new TypeToken<ResponseMessage<Integer>>() {
                }.getType();
            }
        });
    }

    /**
     * A new dialog is created on each call and given this activity. Text and note id are passed
     * only when the text is not empty, so an empty note opens the dialog with neither set.
     */
    private void showNoteDialog(String editText) {
        NoteDialog noteDialog = new NoteDialog();
        noteDialog.setAllNoteActivity(AllNoteActivity.this);
        if (!TextUtils.isEmpty(editText)) {
            noteDialog.setEditContent(editText);
            noteDialog.setNoteId(mCurrentNodeid);
        }
        // Any exception from showing the dialog is caught and logged, so an attempt after the
        // state is saved leaves the screen running.
        try {
            if (!noteDialog.isAdded()) {
                noteDialog.show(getSupportFragmentManager(), "NoteDialog");
            } else {
                getSupportFragmentManager().beginTransaction().remove(noteDialog).commit();
                noteDialog.show(getSupportFragmentManager(), "NoteDialog");
            }
        } catch (Exception e) {
            Log.e("", "在onSavedInstanceState调用后调用show导致错误");
        }
    }

    /**
     * Only mode 2 does anything. It replaces the text of the note at mCurrentNodePos and redraws.
     * Example: after editing the note in row 4, that row shows noteContent without a reload. Other
     * modes change nothing.
     */
    public void freshNoteList(int mode, String noteContent) {
        if (mode == 2) {
            //编辑笔记刷新当前数组
            NoteBean noteBean = mAdapterViewContent.getBaseAdapter().getList().get(mCurrentNodePos);
            noteBean.setNotetext(noteContent);
            mAdapterViewContent.getBaseAdapter().notifyDataSetChanged();
        }
    }
}
