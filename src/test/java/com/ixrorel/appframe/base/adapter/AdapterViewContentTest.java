/*
 * Checks that AdapterViewContent puts the caller's own item objects into its adapter, copes with
 * being handed the adapter's own list, and empties on null.
 */
package com.ixrorel.appframe.base.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.rallebex.threeanswer.R;
import com.rallebex.threeanswer.net.bean.home.answer.PaperInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric supplies the Application needed to build the content.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterViewContentTest {

    @Test
    public void keepsTheCallersItemsAndSurvivesItsOwnList() {
        AdapterViewContent<PaperInfoBean.Quesselectdata> content =
                new AdapterViewContent<>(RuntimeEnvironment.getApplication(), PaperInfoBean.Quesselectdata.class);
        MultiQuickAdapter<PaperInfoBean.Quesselectdata> adapter = content.getBaseAdapter(new MultiQuickAdapterImp<PaperInfoBean.Quesselectdata>() {
            @Override
            public int[] getBaseItemResource() {
                return new int[]{R.layout.exam_choose_list_item};
            }

            @Override
            public void convert(MultiViewHolder holder, PaperInfoBean.Quesselectdata item, int position, int viewtype) {
                holder.setText(R.id.content, item.getSeltext());
            }
        });
        List<PaperInfoBean.Quesselectdata> options = new ArrayList<>();
        options.add(new PaperInfoBean.Quesselectdata());
        options.add(new PaperInfoBean.Quesselectdata());
        content.updateDataFromServer(options);
        // assertSame checks identity: the second item is the very object passed in, not a copy.
        assertSame(options.get(1), content.getBaseAdapter().getList().get(1));

        // If an update cleared its list before copying from the argument, passing that same list
        // would leave nothing; the count of 2 shows the items survive.
        content.updateDataFromServer(content.getBaseAdapter().getList());
        assertEquals(2, adapter.getCount());
        // null is accepted and leaves zero rows.
        content.updateDataFromServer(null);
        assertEquals(0, adapter.getCount());
    }
}
