/*
 * A list-item bean for one group of an answer sheet: a type name heading plus question entries
 * from a paper and card entries from a scored result, and an AdapterViewContent for the grid the
 * group is shown in.
 */
package com.rallebex.threeanswer.net.bean.home.answer;

import com.ixrorel.appframe.base.adapter.AdapterViewContent;
import com.ixrorel.appframe.base.adapter.bean.BaseMultiListViewItemBean;

import java.util.List;

public class AnswerSheetBean extends BaseMultiListViewItemBean{

    private String typename;
    private List<PaperInfoBean.Quesdata>  quesdatas;
    /**
     * Uses ResultBean's card entries, so the same group can also list graded entries that carry
     * isright and realanswer.
     */
    private List<ResultBean.Carddata>  resultCardDatas;

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public List<PaperInfoBean.Quesdata> getQuesdatas() {
        return quesdatas;
    }

    public void setQuesdatas(List<PaperInfoBean.Quesdata> quesdatas) {
        this.quesdatas = quesdatas;
    }

    /**
     * Only stored and returned here, so each group keeps its own grid content.
     */
    private AdapterViewContent adapterGridViewContent;

    public AdapterViewContent getAdapterGridViewContent() {
        return adapterGridViewContent;
    }

    public void setAdapterGridViewContent(AdapterViewContent adapterGridViewContent) {
        this.adapterGridViewContent = adapterGridViewContent;
    }

    public List<ResultBean.Carddata> getResultCardDatas() {
        return resultCardDatas;
    }

    public void setResultCardDatas(List<ResultBean.Carddata> resultCardDatas) {
        this.resultCardDatas = resultCardDatas;
    }
}
