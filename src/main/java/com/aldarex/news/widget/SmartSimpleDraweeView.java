/*
 * Adds no behaviour to SimpleDraweeView. Its three constructors pass straight to the parent, so it
 * can be built in code, inflated from layout XML, or inflated with a default style.
 */
package com.aldarex.news.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * SimpleDraweeView for the header banners and avatars.
 */
public class SmartSimpleDraweeView extends SimpleDraweeView {
    public SmartSimpleDraweeView(Context context) {
        super(context);
    }

    public SmartSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartSimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
