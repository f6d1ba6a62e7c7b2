/*
 * Profile screen. A header shows the signed-in user's photo and mobile number or nickname, and a
 * list below renders menu entries supplied by the caller. The header refreshes from
 * LoginHelperUtil when the screen is built, and again on EventBus login and logout events, which
 * arrive only between the register in operationUI and the unregister in clearMemory. Tapping the
 * header opens the login or logout intent, depending on whether a token is stored. Tapping a menu
 * row opens the row's own intent, or else falls back to the OnItemClickListener with the row
 * position. The setters must run before the view is built, because init reads the list only once.
 */
package com.ixrorel.uilib.ui.mine;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallebex.uilib.R;
import com.ixrorel.appframe.GlideApp;
import com.ixrorel.appframe.base.adapter.recyclerviewadapter.AdapterRecyclerViewContent;
import com.ixrorel.appframe.base.adapter.recyclerviewadapter.MultiRecyclerViewHolder;
import com.ixrorel.appframe.base.adapter.recyclerviewadapter.MultiRecyclerViewQuickAdapterImp;
import com.ixrorel.middleware.base.fragment.BaseMiddleSupportFragment;
import com.ixrorel.middleware.eventbus.BaseEvent;
import com.ixrorel.middleware.utils.login.LoginBean;
import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.ixrorel.middleware.view.MyImageView.CircleImageView;
import com.ixrorel.middleware.view.MyToast;
import com.ixrorel.uilib.ui.mine.bean.MineMenuBean;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UILib_MineFragment_v2 extends BaseMiddleSupportFragment implements View.OnClickListener {
    private RelativeLayout logo_rl;
    private CircleImageView head_icon;
    private TextView phone;
    private RecyclerView recyclerview_type;
    private Intent mLoginIntent;
    private Intent mLoginOutIntent;
    private int mLayoutId = -1;
    private AdapterRecyclerViewContent<MineMenuBean> mAdapterRecyclerViewContent;
    /**
     * Read only in init, so replacing the list afterwards does not change the rows shown.
     */
    private List<MineMenuBean> mMineMenuBeens;
    private OnItemClickListener mOnItemClickListener;

    @Override
    protected void init() {
        // Uses recyclerview_type, so it depends on findViews having run; the adapter gets its row
        // layouts and binding from getTypeAdapterImp.
        mAdapterRecyclerViewContent = new AdapterRecyclerViewContent<>(getActivity(), MineMenuBean.class);
        recyclerview_type.setAdapter(mAdapterRecyclerViewContent.getBaseAdapter(getTypeAdapterImp()));
        recyclerview_type.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapterRecyclerViewContent.updateDataFromServer(mMineMenuBeens);
    }

    @Override
    protected View onGetLayoutView(LayoutInflater inflater, ViewGroup container) {
        if (mLayoutId == -1) {
            mLayoutId = R.layout.uilib_mine_v2_fragment;
        }
        View view = inflater.inflate(mLayoutId, container, false);
        return view;
    }

    @Override
    protected void findViews(View view) {
        logo_rl = view.findViewById(R.id.logo_rl);
        head_icon = view.findViewById(R.id.head_icon);
        phone = view.findViewById(R.id.phone);
        recyclerview_type = view.findViewById(R.id.recyclerview_type);
    }

    @Override
    protected void setListeners() {
        logo_rl.setOnClickListener(this);
    }

    @Override
    protected void operationUI() {
        // Paired with unregister in clearMemory; registering the same subscriber twice without
        // unregistering makes EventBus throw.
        EventBus.getDefault().register(this);
        initUi();
    }

    @Override
    protected void findExtras(Bundle savedInstanceState) {

    }

    @Override
    protected void clearMemory() {
        EventBus.getDefault().unregister(this);
    }

    private void initUi() {
        // When nobody is logged in nothing is set here, and any exception leaves the header as it
        // was instead of failing the screen.
        try {
            if (LoginHelperUtil.isLogined()) {
                LoginBean loginBean = LoginHelperUtil.getLoginData();
                GlideApp.with(getActivity())
                        .load(loginBean.getPhoto())
                        .error(R.mipmap.uilib_user_loginout_icon)
                        .into(head_icon);
                // Accounts bound by mobile show the number; any other bind type, null included,
                // shows the nickname.
                if ("mobile".equals(loginBean.getBind_account_type())) {
                    phone.setText(loginBean.getMobile());
                } else {
                    phone.setText(loginBean.getNick());
                }
            }
        } catch (Exception e) {

        }
    }

    public void setLoginIntent(Intent loginIntent) {
        this.mLoginIntent = loginIntent;
    }

    public void setLoginOutIntent(Intent loginOutIntent) {
        this.mLoginOutIntent = loginOutIntent;
    }

    public void setLayoutId(int layoutid) {
        mLayoutId = layoutid;
    }

    public void setMineMenuBeens(List<MineMenuBean> mineMenuBeens) {
        this.mMineMenuBeens = mineMenuBeens;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.logo_rl) {
            // The stored token decides the state: an empty or null token opens login, and a
            // non-empty one opens logout. If the intent for the current state is null, nothing
            // happens.
            if (mLoginIntent != null && TextUtils.isEmpty(LoginHelperUtil.getToken())) {
                startActivity(mLoginIntent);
            } else if (mLoginOutIntent != null && !TextUtils.isEmpty(LoginHelperUtil.getToken())) {
                startActivity(mLoginOutIntent);
            }
        }
    }

    /**
     * 用户登录的监听
     *
     * @param event
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onUserEvent(BaseEvent event) {
        if (event != null) {
            // Delivered on the main thread, so views are updated directly; event types other than
            // login and logout success are ignored.
            switch (event.getOpertype()) {
                case LoginHelperUtil.LOGIN_SUCCESS:
                    initUi();
                    MyToast.makeMyText(getContext(), "登录成功");
                    break;
                case LoginHelperUtil.LOGINOUT_SUCCESS:
                    // Logout resets the header to the prompt text and the default icon instead of
                    // re-reading login data.
                    phone.setText(getString(R.string.uilib_mine_pleaselogin));
                    Glide.with(getActivity())
                            .load(R.mipmap.uilib_user_loginout_icon)
                            .into(head_icon);
                    break;
                default:
                    break;
            }
        }
    }


    private MultiRecyclerViewQuickAdapterImp<MineMenuBean> getTypeAdapterImp() {
        return new MultiRecyclerViewQuickAdapterImp<MineMenuBean>() {
            //设置有几种样式
            @Override
            public int[] getBaseItemResource() {
                // Only one row layout is given, and convert binds only viewtype 0.
                int[] res = {R.layout.uilib_mine_v2_menu_item};
                return res;
            }

            @Override
            public void convert(MultiRecyclerViewHolder holder, MineMenuBean item, int position, int viewtype) {
                switch (viewtype) {
                    case 0:
                        TextView textView = (TextView) holder.getView(R.id.menu_name);
                        // item.getResid() must name a drawable; its bounds are set so that
                        // setCompoundDrawables places it left of the text at its minimum size.
                        Drawable dr1 = getResources().getDrawable(item.getResid());
                        dr1.setBounds(0, 0, dr1.getMinimumWidth(), dr1.getMinimumHeight());
                        textView.setCompoundDrawables(dr1, null, null, null);
                        textView.setText(item.getMenuName());
                        holder.setClickLisenter(R.id.container, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A row's own intent takes precedence. The listener gets the
                                // position only for rows without an intent, and with neither the
                                // tap does nothing.
                                if (item.getIntent() != null) {
                                    startActivity(item.getIntent());
                                } else if (mOnItemClickListener != null) {
                                    mOnItemClickListener.onItemClick(position);
                                }
                            }
                        });
                        break;
                }
            }
        };
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Lets the host react to rows that carry no intent; position is the value convert received for
     * that row.
     */
    public interface OnItemClickListener {
        public void onItemClick(int position);
    }
}
