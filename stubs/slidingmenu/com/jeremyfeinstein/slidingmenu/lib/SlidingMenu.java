/*
 * Stand-in for the SlidingMenu library, which no package registry serves: a small working
 * replacement with only the members that MainActivity calls. The menu is a panel laid over the
 * activity's content at its right edge, the behind width wide; toggle shows or hides it. Shadow,
 * fade and touch mode are only looks and are kept without effect.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int RIGHT = 1;
    public static final int SLIDING_CONTENT = 1;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private int gravity = Gravity.LEFT;
    private int behindWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private View menu;

    public SlidingMenu(Activity activity) {
        super(activity);
    }

    public void setMode(int mode) {
        gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setBehindWidthRes(int resId) {
        behindWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float degree) {
    }

    public void setTouchModeAbove(int mode) {
    }

    /**
     * Lays the menu over the activity's content.
     */
    public void attachToActivity(Activity activity, int slideStyle, boolean actionbarOverlay) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        if (menu != null)
            removeView(menu);
        menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        menu.setVisibility(GONE);
        addView(menu, new FrameLayout.LayoutParams(behindWidth, ViewGroup.LayoutParams.MATCH_PARENT, gravity));
    }

    public boolean isMenuShowing() {
        return menu != null && menu.getVisibility() == VISIBLE;
    }

    public void toggle() {
        if (menu != null)
            menu.setVisibility(isMenuShowing() ? GONE : VISIBLE);
    }

    public void toggle(boolean animate) {
        toggle();
    }
}
