// Stand-in for the CircleViewPager library (not served): a ViewPager over a list of pages that can
// loop and turn by itself. When looping, a copy of the last page sits at position 0 and a copy of
// the first after the last, so item i is at position i + 1. The library's own indicator is not
// drawn: every caller turns it off and draws its own.
package com.zhpan.viewpager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zhpan.viewpager.holder.HolderCreator;
import com.zhpan.viewpager.holder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CircleViewPager extends FrameLayout {
    private final ViewPager viewPager;
    private final List<Object> pages = new ArrayList<>();
    private HolderCreator<? extends ViewHolder> holderCreator;
    private OnPageClickListener pageClickListener;
    private boolean showIndicator = true;
    private int indicatorGravity;
    private int interval = 3000;
    private boolean canLoop = true;
    private boolean autoPlay = true;
    private boolean looping;

    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            if (looping && isLooped()) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                postDelayed(this, interval);
            }
        }
    };

    public CircleViewPager(Context context) {
        this(context, null);
    }

    public CircleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                int count = pages.size();
                if (state == ViewPager.SCROLL_STATE_IDLE && isLooped()) {
                    int current = viewPager.getCurrentItem();
                    if (current == 0) {
                        viewPager.setCurrentItem(count, false);
                    } else if (current == count + 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                }
            }
        });
    }

    public void isShowIndicator(boolean show) {
        showIndicator = show;
    }

    public void setIndicatorGravity(int gravity) {
        indicatorGravity = gravity;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        pageClickListener = listener;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setPages(List<?> list, HolderCreator<? extends ViewHolder> creator) {
        stopLoop();
        pages.clear();
        pages.addAll(list);
        holderCreator = creator;
        viewPager.setAdapter(new LoopAdapter());
        viewPager.setCurrentItem(isLooped() ? 1 : 0, false);
        startLoop();
    }

    public void startLoop() {
        if (autoPlay && isLooped() && !looping) {
            looping = true;
            postDelayed(turnPage, interval);
        }
    }

    public void stopLoop() {
        looping = false;
        removeCallbacks(turnPage);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }

    private boolean isLooped() {
        return canLoop && pages.size() > 1;
    }

    /** The list index shown at a pager position. */
    private int realPosition(int position) {
        int count = pages.size();
        return isLooped() ? (position - 1 + count) % count : position;
    }

    private class LoopAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return isLooped() ? pages.size() + 2 : pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final int index = realPosition(position);
            ViewHolder holder = holderCreator.createViewHolder();
            View view = holder.createView(getContext(), index);
            holder.onBind(getContext(), pages.get(index), index, pages.size());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageClickListener != null) {
                        pageClickListener.onPageClick(index);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
