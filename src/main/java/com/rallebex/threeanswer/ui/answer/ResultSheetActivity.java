/*
 * Shows the score sheet for a finished paper. The paper from the "examdata" extra supplies the id
 * for a GET request, and a successful ResultBean fills the rank, time, correct rate, score dial
 * and a per-question grid. generateData splits the returned card data into three fixed groups. The
 * outer list adapter renders one row per group, and each row hosts its own grid adapter that
 * colours question numbers by correctness. Both the done button and the back key leave by opening
 * AnwserActivity in answer-analysis mode with the same paper.
 */
package com.rallebex.threeanswer.ui.answer;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.base.activity.TempTitleBarActivity;
import com.rallebex.threeanswer.net.bean.home.answer.AnswerSheetBean;
import com.rallebex.threeanswer.net.bean.home.answer.AnswerType;
import com.rallebex.threeanswer.net.bean.home.answer.PaperInfoBean;
import com.rallebex.threeanswer.net.bean.home.answer.ResultBean;
import com.rallebex.threeanswer.view.AllScoreView;
import com.ixrorel.appframe.base.adapter.AdapterViewContent;
import com.ixrorel.appframe.base.adapter.MultiQuickAdapterImp;
import com.ixrorel.appframe.base.adapter.MultiViewHolder;
import com.ixrorel.appframe.view.titlebar.Titlebar;
import com.ixrorel.middleware.net.MyHttpManagerMiddle;
import com.ixrorel.middleware.net.bean.ResponseMessage;
import com.ixrorel.middleware.utils.net.NetParamtProvider;
import com.ixrorel.middleware.view.MyGridView.MyGridView;
import com.ixrorel.middleware.view.MyListView.MyListView;
import com.ixrorel.middleware.view.MyToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_result_sheet)
public class ResultSheetActivity extends TempTitleBarActivity{
    @ViewInject(R.id.scoreView)
    private AllScoreView scoreView;
    @ViewInject(R.id.reall_score)
    private TextView reall_score;
    @ViewInject(R.id.tatoll_score)
    private TextView tatoll_score;
    @ViewInject(R.id.time)
    private TextView time;
    @ViewInject(R.id.rank)
    private TextView rank;
    @ViewInject(R.id.right_rate)
    private TextView right_rate;
    @ViewInject(R.id.mylistview)
    private MyListView mylistview;
    @ViewInject(R.id.done_tv)
    private TextView done_tv;

    private PaperInfoBean mPaperInfoBean;
    private String mPaperid;
    private ResultBean mResultBean;
    /**
     * Outer list adapter holding one AnswerSheetBean per question-type group; created in init and
     * refilled by initUI.
     */
    private AdapterViewContent mAdapterViewContent;

    @Override
    protected void init() {
        // Bound before any data arrives, so the list starts empty and initUI later replaces its
        // contents through updateDataFromServer.
        mAdapterViewContent=new AdapterViewContent<AnswerSheetBean>(this,AnswerSheetBean.class);
        mylistview.setAdapter(mAdapterViewContent.getBaseAdapter(getAdapterImp()));
    }

    @Override
    protected void setLayoutView() {

    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListeners() {
        done_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ResultSheetActivity.this, AnwserActivity.class);
                intent.putExtra("examdata",mPaperInfoBean);
                intent.putExtra("title","答案及解析");
                intent.putExtra("type",AnswerType.ANSWER_ANALYSE);
                // With CLEAR_TOP, if an AnwserActivity is already in the task, the activities
                // above it (this one included) are finished and that instance receives the intent
                // instead of a new screen being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent=new Intent(this, AnwserActivity.class);
        intent.putExtra("examdata",mPaperInfoBean);
        intent.putExtra("title","答案及解析");
        intent.putExtra("type",AnswerType.ANSWER_ANALYSE);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void operationUI() {
        // Without a connection only a toast is shown and nothing is requested, so the fields keep
        // their layout defaults.
        if(checkNetwork()){
            loadData();
        }else{
            MyToast.makeMyText(this, getResources().getString(R.string.netstate_warn));
        }
    }

    @Override
    protected void findExtras() {
        // loadData reads this field's id, so the extra must be present before operationUI runs;
        // without it the request line dereferences null.
        mPaperInfoBean = (PaperInfoBean) getIntent().getSerializableExtra("examdata");
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
     getTitlebar().bindValue(new Titlebar.TitleBuilder(this)
             .title("")
             .menuDrawable(null)
             .backButton("成绩单", this.getResources().getDrawable(R.mipmap.return_arrow))
     );
    }
    private void loadData() {
        // The paper is fetched by id, and getType below makes the body parse as a ResponseMessage
        // wrapping a ResultBean.
        RequestParams params = NetParamtProvider.getRequestParams("http://www.quizhost.example/exam/api/paper/view");
        params.addQueryStringParameter("paperid",mPaperInfoBean.getId());
        MyHttpManagerMiddle.getHttp(params, "获取答题成绩接口：", new MyHttpManagerMiddle.ResultProgressCallback<ResultBean>() {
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
            public void onError(Throwable ex) {
                // On failure only the wait dialog is closed; no message is shown and mResultBean
                // stays null.
                dismissWaitDialog();
            }

            @Override
            public void onSuccess(String code, String msg, ResultBean listbean) {
                dismissWaitDialog();
                // The UI is filled only when the code equals the success_code resource and a bean
                // was parsed; any other code is ignored without feedback.
                if(getResources().getString(R.string.success_code).equals(code)&&listbean!=null){
                    mResultBean=listbean;
                    initUI();
                }
            }

            @Override
            public void onCancelled(String ex) {

            }

            @Override
            public Type getType() {
                // The anonymous TypeToken subclass keeps the full parameterized type
                // ResponseMessage<ResultBean> available at runtime despite erasure.
                return new TypeToken<ResponseMessage<ResultBean>>() {}.getType();
            }


        });
    }

    private void initUI() {
           rank.setText(mResultBean.getRealsort());
           time.setText(mResultBean.getRealmin()+"分钟");
           if(!TextUtils.isEmpty(mResultBean.getRightrate())){
               // The rate arrives as a fraction in text: "0.856" times 100, formatted with one
               // decimal, shows "85.6%". Text that is not a number makes parseFloat throw
               // NumberFormatException.
               float rate=Float.parseFloat(mResultBean.getRightrate());
               right_rate.setText(String.format("%.1f", rate*100)+"%");
           }

           reall_score.setText(mResultBean.getRealscore());
           tatoll_score.setText("总分："+mResultBean.getTotalscore()+"分");
           // The dial turns only when both scores are non-empty; for example, 60 of 100 gives 0.6,
           // so the dial rotates 0.6 * 360 = 216 degrees.
           if(!TextUtils.isEmpty(mResultBean.getRealscore())&&!TextUtils.isEmpty(mResultBean.getTotalscore())){
               float rate=Float.parseFloat(mResultBean.getRealscore())/Float.parseFloat(mResultBean.getTotalscore());
               scoreView.setRotateDegree(rate * 360);
           }
        mAdapterViewContent.updateDataFromServer(generateData(mResultBean.getCarddata()));

    }

    /**
     * Returns exactly three groups, single-choice, multiple-choice and judgement, in that order
     * even when a group is empty, or an empty list when carddata is null. Each question is
     * numbered by its place in the full list, not within its group: types [1,3,1] give positions
     * 1, 2, 3, with single-choice holding 1 and 3 and judgement holding 2. A questype other than
     * 1, 2 or 3 still uses up a position but joins no group.
     */
    private List<AnswerSheetBean> generateData(List<ResultBean.Carddata> carddata) {
        List<AnswerSheetBean> answerSheetBeans = new ArrayList<>();
        if(carddata!=null){
            AnswerSheetBean singleChooseBean=new AnswerSheetBean();
            List<ResultBean.Carddata> singleQues=new ArrayList<>();

            AnswerSheetBean multiChooseBean=new AnswerSheetBean();
            List<ResultBean.Carddata> multiQues=new ArrayList<>();


            AnswerSheetBean judgeBean=new AnswerSheetBean();
            List<ResultBean.Carddata> judgeQues=new ArrayList<>();
            for (int i=0;i<carddata.size();i++){
                // The position is written onto the parsed objects themselves, so the grid later
                // reads getAnswerPos from these same instances.
                carddata.get(i).setAnswerPos(i+1);
                if(carddata.get(i).getQuestype()==1){
                    singleQues.add(carddata.get(i));
                }else if(carddata.get(i).getQuestype()==2){
                    multiQues.add(carddata.get(i));
                }else if(carddata.get(i).getQuestype()==3){
                    judgeQues.add(carddata.get(i));
                }
            }
            singleChooseBean.setTypename("单选题");
            singleChooseBean.setResultCardDatas(singleQues);

            multiChooseBean.setTypename("多选题");
            multiChooseBean.setResultCardDatas(multiQues);

            judgeBean.setTypename("判断题");
            judgeBean.setResultCardDatas(judgeQues);
            answerSheetBeans.add(singleChooseBean);
            answerSheetBeans.add(multiChooseBean);
            answerSheetBeans.add(judgeBean);
        }
        return answerSheetBeans;
    }

    private MultiQuickAdapterImp<AnswerSheetBean> getAdapterImp() {
        return new MultiQuickAdapterImp<AnswerSheetBean>() {

            @Override
            public int[] getBaseItemResource() {
                int[] res = {R.layout.answer_sheet_list_item};
                return res;
            }

            @Override
            public void convert(MultiViewHolder holder, AnswerSheetBean item, int position, int viewtype) {
                switch (viewtype) {
                    case 0:
                        holder.setText(R.id.question_type,item.getTypename());
                        MyGridView mygridview=(MyGridView)holder.getView(R.id.mygridview);
                        // The grid adapter is stored on the group bean the first time its row is
                        // bound, so a recycled row reattaches the existing adapter instead of
                        // building another; getAdapterGridImp() is still called again on every
                        // bind.
                        if(item.getAdapterGridViewContent()==null){
                            final AdapterViewContent adapterGridViewContent = new AdapterViewContent<AnswerSheetBean>(ResultSheetActivity.this,AnswerSheetBean.class);
                            mygridview.setAdapter(adapterGridViewContent.getBaseAdapter(getAdapterGridImp()));
                            adapterGridViewContent.updateDataFromServer(item.getResultCardDatas());
                            item.setAdapterGridViewContent(adapterGridViewContent);
                        }else{
                            mygridview.setAdapter(item.getAdapterGridViewContent().getBaseAdapter(getAdapterGridImp()));
                            item.getAdapterGridViewContent().updateDataFromServer(item.getResultCardDatas());
                        }
                        break;
                }
            }
        };
    }

    private MultiQuickAdapterImp<ResultBean.Carddata> getAdapterGridImp(){
        return new MultiQuickAdapterImp<ResultBean.Carddata>() {

            @Override
            public int[] getBaseItemResource() {
                int[] res = {R.layout.answer_sheet_grid_item};
                return res;
            }

            @Override
            public void convert(MultiViewHolder holder, ResultBean.Carddata  item, int position, int viewtype) {
                switch (viewtype){
                    case 0:
                        // Shows the overall position assigned in generateData, not an index within
                        // the group.
                        holder.setText(R.id.choose_icon,""+item.getAnswerPos());
                        TextView choose_icon=(TextView) holder.getView(R.id.choose_icon);
                        // Only an isright value of 1 counts as correct; every other value gets the
                        // wrong-answer background.
                        if(item.getIsright()==1){
                            choose_icon.setBackgroundResource(R.drawable.result_sheet_right_bg);
                        }else{
                            choose_icon.setBackgroundResource(R.drawable.result_sheet_wrong_bg);
                        }
                        break;
                }
            }
        };
    }
}
