// Stand-in for the RelativePopupWindow library's popup window (no registry serves it here): a
// PopupWindow shown above, below or centred on an anchor view.
package com.labo.kaji.relativepopupwindow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class RelativePopupWindow extends PopupWindow {

    public RelativePopupWindow(Context context) {
        super(context);
    }

    /**
     * Shows the popup next to the anchor. vertical: 1 above the anchor, anything else below it.
     * horizontal: 0 centred on the anchor, anything else lined up with its left edge.
     */
    public void showOnAnchor(View anchor, int vertical, int horizontal) {
        View content = getContentView();
        View root = anchor.getRootView();
        content.measure(measureSpec(getWidth(), root.getWidth()), measureSpec(getHeight(), root.getHeight()));
        int x = horizontal == 0 ? (anchor.getWidth() - content.getMeasuredWidth()) / 2 : 0;
        int y = vertical == 1 ? -(content.getMeasuredHeight() + anchor.getHeight()) : 0;
        showAsDropDown(anchor, x, y);
    }

    private static int measureSpec(int layoutSize, int available) {
        if (layoutSize == ViewGroup.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(available, View.MeasureSpec.EXACTLY);
        }
        if (layoutSize == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        return View.MeasureSpec.makeMeasureSpec(layoutSize, View.MeasureSpec.EXACTLY);
    }
}
