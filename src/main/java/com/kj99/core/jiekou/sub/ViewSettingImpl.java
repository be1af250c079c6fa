/*
 * Scales layouts and view sizes from a design width to the real screen, and wraps common view
 * chores: toggling visibility, typed findViewById casts, setting images with a default resource,
 * setting text and logging. inflate loads a layout and passes its root to layoutSetting, which
 * walks the tree recursively and rescales sizes, margins, text sizes and TextView padding through
 * layoutAdjustSize. All scaling reads screen width, design width and density from AppConfigs
 * through the held Context, so a context must be set before any of these methods run.
 */
package com.kj99.core.jiekou.sub;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solritec.core.utils.LogUtils;
import cn.solritec.core.utils.StrUtils;

import com.kj99.core.config.AppConfigs;
import com.kj99.core.image.Image;
import com.kj99.core.image.ImageLoader;
import com.kj99.core.jiekou.ViewSetting;

/**
 * 布局控制接口的实现类
 */
public class ViewSettingImpl implements ViewSetting {

    /**
     * Used for inflating, for image loading and for every screen-metric lookup; setContext
     * replaces it for all later calls.
     */
    private Context context;

    public ViewSettingImpl(Context context) {
        super();
        this.context = context;
    }

    /**
     * 获取上下文
     *
     * @return
     */
    public Context getContext() {
        return context;
    }

    /**
     * 设置上下文
     *
     * @param context
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 根据配置文件的位置，归一化布局，提高控件的展现使用一致性
     *
     * @return
     */
    public View inflate(int resourceId) {
        // With a null root, the root's own XML layout attributes are not turned into LayoutParams;
        // only its children keep theirs, and those are what layoutSetting rescales.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        // The root must be a ViewGroup; a layout whose root is a single view throws instead of
        // being returned unscaled.
        if (view instanceof ViewGroup) {
            layoutSetting((ViewGroup) view);
        } else {
            throw new RuntimeException("这个布局不是ViewGroup类型的");
        }
        return view;
    }

    /**
     * 布局控制，调整布局的宽度，以及高度，使得不论哪种分辨率都能完美运行
     *
     * @param ll
     *            改变布局
     */
    public void layoutSetting(ViewGroup ll) {
        // Only children are adjusted, never the group passed in, and the walk is depth-first: a
        // nested group's children are scaled before its own params. Running this twice on the same
        // tree scales everything twice.
        for (int i = 0; i < ll.getChildCount(); i++) {
            View child = ll.getChildAt(i);
            if (child instanceof ViewGroup) {
                layoutSetting((ViewGroup) child);
            }
            ViewGroup.MarginLayoutParams layoutParams;
            // Views whose params are not MarginLayoutParams fail the cast, get logged and are
            // skipped; their own subtree has already been scaled by the recursion above.
            try {
                layoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            } catch (Exception e) {
                exception(e);
                continue;
            }
            // Only positive sizes are scaled, so MATCH_PARENT, WRAP_CONTENT and 0 keep their
            // meaning. Example with screen 1080, design 720, density 3: factor 1080/(720*3) = 0.5,
            // so a width of 300 becomes 150.
            if (layoutParams.width > 0) {
                layoutParams.width = layoutAdjustSize(layoutParams.width);
            }
            if (layoutParams.height > 0) {
                layoutParams.height = layoutAdjustSize(layoutParams.height);
            }
            // Margins are scaled whatever their sign; a zero margin stays zero.
            layoutParams.topMargin = layoutAdjustSize(layoutParams.topMargin);
            layoutParams.leftMargin = layoutAdjustSize(layoutParams.leftMargin);
            layoutParams.rightMargin = layoutAdjustSize(layoutParams.rightMargin);
            layoutParams.bottomMargin = layoutAdjustSize(layoutParams.bottomMargin);
            // 调整字体，为适应不同的手机分辨率的大小
            if (child instanceof TextView) {
                TextView tv = (TextView) child;
                // getTextSize returns pixels, so the scaled value is set in PX; the float argument
                // picks the Float overload, so fractional pixels are kept.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutAdjustSize(tv.getTextSize()));
                tv.setPadding(layoutAdjustSize(tv.getPaddingLeft()), layoutAdjustSize(tv.getPaddingTop()),
                        layoutAdjustSize(tv.getPaddingRight()), layoutAdjustSize(tv.getPaddingBottom()));
            }
            // Reassigning the params makes the view request a new layout with the changed values.
            child.setLayoutParams(layoutParams);
        }
    }

    /**
     * 测量view
     *
     * @param child
     */
    public void measureView(View child) {
        // Measures a view that may not be attached yet, so its measured size is known before
        // layout; views without params are treated as full width and wrapped height.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 means UNSPECIFIED with size 0, so a positive width gives an EXACTLY
        // spec of that width, while match/wrap widths leave the width unconstrained.
        final int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        final int lpHeight = p.height;
        final int childHeightSpec;
        // A fixed positive height is used exactly; otherwise the height is unconstrained and the
        // measured height becomes the content height.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 向下调整textview
     *
     * @param tv
     */
    public void adjustTextView(TextView tv) {
        // Moves the view up by half the gap between its measured height and its text size, so the
        // glyphs rather than the box sit at the margin. Example: measured 60, text 40 gives cha
        // 10, and a top margin of 20 becomes 10. The view needs MarginLayoutParams.
        measureView(tv);
        Float textSize = tv.getTextSize();
        int cha = (int) ((tv.getMeasuredHeight() - textSize) / 2);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
        layoutParams.topMargin = layoutParams.topMargin - cha;
        tv.setLayoutParams(layoutParams);
    }

    public void setImageViewBg(ImageView imageView, int resid) {
        imageView.setBackgroundResource(resid);
    }

    public void setImageViewSrc(ImageView imageView, int resid) {
        imageView.setImageResource(resid);
    }

    /**
     * 设置图片背景
     *
     * @param imageView
     * @param url
     * @param defaultId
     */
    public void setImageViewBg(final ImageView imageView, String url, final int defaultId) {
        if (StrUtils.isNotBlank(url)) {
            // The drawable returned here is applied at once; the callback applies the loaded
            // drawable, or the default on null, whenever the loader invokes it, overwriting what
            // was set below.
            Drawable drawable = new ImageLoader().loadDrawable(getContext(), new Image(url),
                    new ImageLoader.ImageCallback() {

                        @Override
                        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                            if (null != imageDrawable) {
                                imageView.setBackgroundDrawable(imageDrawable);
                            } else {
                                imageView.setBackgroundResource(defaultId);
                            }
                        }
                    });

            // With no drawable available yet, the default resource is shown.
            if (drawable != null) {
                imageView.setBackgroundDrawable(drawable);
            } else {
                imageView.setBackgroundResource(defaultId);
            }
        } else {
            // A blank url never reaches the loader; only the default resource is used.
            imageView.setBackgroundResource(defaultId);
        }

    }

    /**
     * 设置图片
     *
     * @param imageView
     * @param url
     * @param defaultId
     */
    public void setImageViewSrc(final ImageView imageView, String url, final int defaultId) {
        // Same pattern as setImageViewBg with a url, but it sets the image source instead of the
        // background.
        if (StrUtils.isNotBlank(url)) {
            Drawable drawable = new ImageLoader().loadDrawable(getContext(), new Image(url),
                    new ImageLoader.ImageCallback() {

                        @Override
                        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                            if (null != imageDrawable) {
                                imageView.setImageDrawable(imageDrawable);
                            } else {
                                imageView.setImageResource(defaultId);
                            }
                        }
                    });

            if (drawable != null) {
                imageView.setImageDrawable(drawable);
            } else {
                imageView.setImageResource(defaultId);
            }
        } else {
            imageView.setImageResource(defaultId);
        }
    }

    /**
     * 统一调整控件布局大小的方法
     *
     * @param size
     * @return
     */
    public int layoutAdjustSize(int size) {
        // Divides by density and multiplies by the screen/design ratio, then truncates toward
        // zero. Example: screen 1080, design 720, density 3, size 30 gives 30*1080/2160 = 15.
        return (int) ((getScreenWidth() * size) / (getDesignWidth() * getDensity()));
    }

    /**
     * 统一布局调整的方位
     *
     * @param size
     * @return
     */
    public Float layoutAdjustSize(Float size) {
        // Same ratio as the int overload without truncation; layoutSetting uses it for text sizes.
        return (getScreenWidth() * size) / (getDesignWidth() * getDensity());
    }

    /**
     * 屏幕压缩的统一比例方式
     *
     * @param ori
     * @return
     */
    public int adjustSize(int ori) {
        // Pure integer screen/design ratio with no density term, truncated. Example: 1080*100/720
        // = 150.
        return (getScreenWidth() * ori) / getDesignWidth();
    }

    /**
     * 获取屏幕宽度
     *
     * @return
     */
    public int getScreenWidth() {
        return AppConfigs.getSreenWidth(getContext());
    }

    /**
     * 获取屏幕高度
     *
     * @return
     */
    public int getScreenHight() {
        return AppConfigs.getScreenHight(getContext());
    }

    /**
     * 获取设计图宽度
     *
     * @return
     */
    public int getDesignWidth() {
        return AppConfigs.getDesignWidth();
    }

    /**
     * 获取屏幕密度
     *
     * @return
     */
    public float getDensity() {
        return AppConfigs.getDensity(getContext());
    }

    /**
     * 控制界面的显示与隐藏
     *
     * @param view
     */
    public void viewShowOrHidden(View view) {
        // A VISIBLE view becomes GONE; an INVISIBLE or GONE view becomes VISIBLE.
        viewVisible(view, !isVisible(view));
    }

    /**
     * 获取是否显示
     *
     * @param view
     * @return
     */
    public boolean isVisible(View view) {
        return View.VISIBLE == view.getVisibility();
    }

    /**
     * The id must exist under parentView; findViewById returns null otherwise.
     */
    public void viewVisible(View parentView, int viewId, boolean isVisible) {
        viewVisible(parentView.findViewById(viewId), isVisible);
    }

    public void viewVisible(View view, boolean isVisible) {
        // Hiding always uses GONE, so the hidden view takes no layout space; INVISIBLE is never
        // set here.
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void viewShow(int viewId, View itemView) {
        viewShow(itemView.findViewById(viewId));
    }

    public void viewShow(View view) {
        viewVisible(view, true);
    }

    public void viewGone(int viewId, View itemView) {
        viewGone(itemView.findViewById(viewId));
    }

    public void viewGone(View view) {
        viewVisible(view, false);
    }

    /**
     * These finders only cast findViewById's result: a missing id returns null, and a view of
     * another type throws ClassCastException.
     */
    public LinearLayout findLinearLayoutById(int id, View view) {
        return (LinearLayout) view
                .findViewById(id);
    }

    public ListView findListViewById(int id, View view) {
        return (ListView) view
                .findViewById(id);
    }

    public Button findButtonById(int id, View view) {
        return (Button) view
                .findViewById(id);
    }

    public ProgressBar findProgressBarById(int id, View view) {
        return (ProgressBar) view
                .findViewById(id);
    }

    public ImageView findImageViewById(int id, View view) {
        return (ImageView) view
                .findViewById(id);
    }

    public RelativeLayout findRelativeLayoutById(int id, View view) {
        return (RelativeLayout) view
                .findViewById(id);
    }

    public TextView findTextViewById(int id, View view) {
        return (TextView) view
                .findViewById(id);
    }

    public CheckBox findCheckBoxById(int id, View view) {
        return (CheckBox) view
                .findViewById(id);
    }

    public FrameLayout findFrameLayoutById(int id, View view) {
        return (FrameLayout) view
                .findViewById(id);
    }

    public ImageButton findImageButtonById(int id, View view) {
        return (ImageButton) view
                .findViewById(id);
    }

    public EditText findEditTextById(int id, View view) {
        return (EditText) view
                .findViewById(id);
    }

    public void log(String msg) {
        LogUtils.logInfo(msg);
    }

    public void log(Object msg) {
        LogUtils.logInfo(msg);
    }

    public void isNull(String name, Object obj) {
        // Logs for example "user==null:true".
        log(name + "==null:" + (obj == null));
    }

    public void exception(Exception e) {
        // layoutSetting reports views it cannot rescale through this method.
        LogUtils.logThrowable(e);
    }

    public void setText(TextView tv, String str) {
        // A null TextView is ignored; an empty string clears the text.
        if (tv != null) {
            if (StrUtils.isEmpty(str)) {
                tv.setText("");
            } else {
                tv.setText(str);
            }
        }
    }

    public void setText(TextView tv, Object obj) {
        // Converts through String.valueOf, so for example 42 is shown as "42".
        setText(tv, String.valueOf(obj));
    }
}
