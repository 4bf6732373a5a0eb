// Stand-in for Material's AppBarLayout: its last window insets and status bar foreground.
package com.google.android.material.appbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import unnamed.InsetsHolder;

public class AppBarLayout extends LinearLayout {
    public InsetsHolder g;
    public Drawable w;

    public AppBarLayout(Context context) {
        super(context);
    }

    public int getTopInset() {
        return g != null ? g.getSystemWindowInsetTop() : 0;
    }
}
