// Stand-in for the com.haibin.calendarview library, written for this app.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/** Wraps a CalendarView and the content below it; folds the month to the selected week. */
public class CalendarLayout extends LinearLayout {

    private static final int SWIPE_MIN = 100;

    private boolean expanded = true;
    private final Swipe swipe = new Swipe();

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public boolean isExpand() {
        return expanded;
    }

    /** Shows the whole month again. */
    public void expand() {
        expanded = true;
        CalendarView view = findCalendarView();
        if (view != null) {
            view.showWeekOnly(false);
        }
    }

    /** Folds the month to the week of the selected day. */
    void shrink() {
        // Folds at once with no animation; the library's CalendarLayout animates the fold and
        // makes shrink public.
        expanded = false;
        CalendarView view = findCalendarView();
        if (view != null) {
            view.showWeekOnly(true);
        }
    }

    private CalendarView findCalendarView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CalendarView) {
                return (CalendarView) getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackSwipe(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackSwipe(ev);
        return true;
    }

    // Folds on a swipe up, unfolds on a swipe down.
    private boolean trackSwipe(MotionEvent ev) {
        float[] travel = swipe.track(ev);
        if (travel == null || Math.abs(travel[1]) <= SWIPE_MIN || Math.abs(travel[1]) <= Math.abs(travel[0])) {
            return false;
        }
        if (travel[1] < 0) {
            shrink();
        } else {
            expand();
        }
        return true;
    }
}
