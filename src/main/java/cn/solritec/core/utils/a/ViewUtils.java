/*
 * Rescales a view's layout from a fixed design width to the current screen. Every size passes
 * through layoutAdjustSize, which multiplies by screen width and divides by design width times
 * density, all read from AppConfigs. adjustView applies this to width, height and margins, and for
 * TextViews also to text size and padding. It should run once per view, because a second call
 * scales again.
 */
package cn.solritec.core.utils.a;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kj99.core.config.AppConfigs;

public class ViewUtils {

    public static void adjustView(Context context, View view) {
        // Any exception, such as layout params that are not MarginLayoutParams, is swallowed and
        // the method returns quietly.
        try {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view
                    .getLayoutParams();
            // Only positive sizes are scaled, so MATCH_PARENT and WRAP_CONTENT, which are
            // negative, keep their meaning.
            if (layoutParams.width > 0) {
                layoutParams.width = layoutAdjustSize(context,
                        layoutParams.width);
            }
            if (layoutParams.height > 0) {
                layoutParams.height = layoutAdjustSize(context,
                        layoutParams.height);
            }
            layoutParams.topMargin = layoutAdjustSize(context,
                    layoutParams.topMargin);
            layoutParams.leftMargin = layoutAdjustSize(context,
                    layoutParams.leftMargin);
            layoutParams.rightMargin = layoutAdjustSize(context,
                    layoutParams.rightMargin);
            layoutParams.bottomMargin = layoutAdjustSize(context,
                    layoutParams.bottomMargin);
            // getTextSize returns pixels and the result is set back with COMPLEX_UNIT_PX, so no
            // further density conversion is applied.
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                float size = tv.getTextSize();
                Float textSize = layoutAdjustSize(context, size);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tv.setPadding(layoutAdjustSize(context, tv.getPaddingLeft()),
                        layoutAdjustSize(context, tv.getPaddingTop()),
                        layoutAdjustSize(context, tv.getPaddingRight()),
                        layoutAdjustSize(context, tv.getPaddingBottom()));
            }
            view.setLayoutParams(layoutParams);
        } catch (Exception e) {
        }
    }

    /**
     * With screen width 1080, design width 720 and density 3, a size of 90 gives 90*1080/2160 =
     * 45. The int result is truncated toward zero.
     */
    public static int layoutAdjustSize(Context context, int size) {
        return (int) (size * getScreenWidth(context) / (getDesignWidth() * getDensity(context)));
    }

    /**
     * Float variant used for text size, so fractional pixels are kept.
     */
    public static Float layoutAdjustSize(Context context, Float size) {
        return size * getScreenWidth(context) / (getDesignWidth() * getDensity(context));
    }

    public static int getScreenWidth(Context context) {
        return AppConfigs.getSreenWidth(context);
    }

    public static int getDesignWidth() {
        return AppConfigs.getDesignWidth();
    }

    public static float getDensity(Context context) {
        return AppConfigs.getDensity(context);
    }

}
