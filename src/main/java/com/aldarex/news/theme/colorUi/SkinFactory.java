/*
 * Hands every tag to the AppCompat delegate, so a plain TextView or Button tag yields AppCompat's
 * themed version; when the delegate returns null, the inflater creates the view itself. It only
 * affects layouts inflated after it is installed on the inflater.
 */
package com.aldarex.news.theme.colorUi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.LayoutInflaterFactory;

/**
 * Inflation factory of every screen. Views are created through the activity's AppCompat delegate,
 * so they take their colours from the theme BaseActivity applied, as AppCompat widgets.
 */
public class SkinFactory implements LayoutInflaterFactory {
    private final AppCompatActivity activity;

    public SkinFactory(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return activity.getDelegate().createView(parent, name, context, attrs);
    }
}
