/*
 * Creates all its child views in code and positions them with RelativeLayout rules. It then
 * renders whatever state a TitleBuilder holds, while setTitle can change just the text title
 * without a rebuild.
 */
package com.ixrorel.appframe.view.titlebar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 标题栏：左侧返回按钮（图标+文字），中间标题或自定义标题View，右侧菜单按钮及其左边的备用按钮。
 * 每次bindValue都按TitleBuilder整体刷新，未设置的部分隐藏；点击监听由使用者设置在各按钮上，不受bindValue影响。
 */
public class Titlebar extends RelativeLayout {

    private TextView mBackView;
    private TextView mTitleView;
    private FrameLayout mTitleContainer;
    private ImageView mMenuView;
    private ImageView mSpareView;

    public Titlebar(Context context) {
        this(context, null);
    }

    public Titlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Side buttons get 12dp horizontal padding and fill the bar's height, so the whole height
        // is tappable.
        int padding = dp(12);

        mBackView = new TextView(context);
        mBackView.setId(View.generateViewId());
        mBackView.setGravity(Gravity.CENTER_VERTICAL);
        mBackView.setTextColor(Color.WHITE);
        mBackView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mBackView.setCompoundDrawablePadding(dp(4));
        mBackView.setPadding(padding, 0, padding, 0);
        LayoutParams backParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backParams.addRule(ALIGN_PARENT_LEFT);
        addView(mBackView, backParams);

        mMenuView = new ImageView(context);
        // A generated id is needed because the spare button is positioned LEFT_OF this view.
        mMenuView.setId(View.generateViewId());
        mMenuView.setScaleType(ImageView.ScaleType.CENTER);
        mMenuView.setPadding(padding, 0, padding, 0);
        LayoutParams menuParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        menuParams.addRule(ALIGN_PARENT_RIGHT);
        addView(mMenuView, menuParams);

        mSpareView = new ImageView(context);
        mSpareView.setScaleType(ImageView.ScaleType.CENTER);
        mSpareView.setPadding(padding, 0, padding, 0);
        LayoutParams spareParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        spareParams.addRule(LEFT_OF, mMenuView.getId());
        addView(mSpareView, spareParams);

        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        // The title and its container are added after the buttons, so where they overlap they are
        // drawn on top.
        addView(mTitleView, titleParams);

        mTitleContainer = new FrameLayout(context);
        LayoutParams containerParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerParams.addRule(CENTER_IN_PARENT);
        addView(mTitleContainer, containerParams);

        // Binding an empty builder hides every part until the caller binds real values.
        bindValue(new TitleBuilder(context));
    }

    private int dp(int value) {
        // Adds 0.5 before truncating so positive values round to the nearest pixel, e.g. 12dp at
        // density 1.5 is 18.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 按TitleBuilder整体设置标题栏，未设置（或为null）的部分隐藏
     */
    public void bindValue(TitleBuilder builder) {
        setTitle(builder.title);
        // The previous custom title is removed first, so a builder without one clears it.
        mTitleContainer.removeAllViews();
        if (builder.titleView != null) {
            // A view can have only one parent and addView throws if it already has one. The view
            // is therefore detached first, which also covers binding the same builder again.
            if (builder.titleView.getParent() instanceof ViewGroup) {
                ((ViewGroup) builder.titleView.getParent()).removeView(builder.titleView);
            }
            mTitleContainer.addView(builder.titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        // The text title and the custom view are independent: setting both shows both, centered
        // over each other.
        mTitleContainer.setVisibility(builder.titleView != null ? VISIBLE : GONE);
        setImage(mMenuView, builder.menuDrawable);
        setImage(mSpareView, builder.spareDrawable);
        mBackView.setText(builder.backText);
        // The intrinsic-bounds setter also accepts null, which clears the icon.
        mBackView.setCompoundDrawablesWithIntrinsicBounds(builder.backDrawable, null, null, null);
        // Hidden only when there is neither text nor icon.
        mBackView.setVisibility(TextUtils.isEmpty(builder.backText) && builder.backDrawable == null ? GONE : VISIBLE);
    }

    private void setImage(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
        view.setVisibility(drawable != null ? VISIBLE : GONE);
    }

    /**
     * 设置中间的标题文字
     */
    public void setTitle(String title) {
        mTitleView.setText(title);
        // Null and empty text both hide the title, so setTitle(null) removes it.
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    /**
     * @return 左侧返回按钮
     */
    public View getBackView() {
        // These getters let callers attach click listeners; bindValue changes only content and
        // visibility.
        return mBackView;
    }

    /**
     * @return 右侧菜单按钮
     */
    public View getMenuView() {
        return mMenuView;
    }

    /**
     * @return 菜单按钮左边的备用按钮
     */
    public View getSpareView() {
        return mSpareView;
    }

    /**
     * Collects title bar values for bindValue. Each setter returns the builder for chaining, and
     * any value left unset stays null, which hides that part.
     */
    public static class TitleBuilder {
        private String title;
        private View titleView;
        private Drawable menuDrawable;
        private Drawable spareDrawable;
        private String backText;
        private Drawable backDrawable;

        public TitleBuilder(Context context) {
        }

        public TitleBuilder title(String title) {
            this.title = title;
            return this;
        }

        public TitleBuilder title(View titleView) {
            this.titleView = titleView;
            return this;
        }

        public TitleBuilder menuDrawable(Drawable drawable) {
            this.menuDrawable = drawable;
            return this;
        }

        public TitleBuilder spareDrawable(Drawable drawable) {
            this.spareDrawable = drawable;
            return this;
        }

        /**
         * Text and icon are set together; null for both hides the back button.
         */
        public TitleBuilder backButton(String text, Drawable drawable) {
            this.backText = text;
            this.backDrawable = drawable;
            return this;
        }
    }
}
