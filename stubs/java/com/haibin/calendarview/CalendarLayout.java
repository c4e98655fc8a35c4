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
    private float downX, downY;
    private boolean downSeen;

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

    // Records ACTION_DOWN; on ACTION_UP folds (swipe up) or unfolds (swipe down).
    private boolean trackSwipe(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downSeen = true;
            return false;
        }
        if (action != MotionEvent.ACTION_UP || !downSeen) {
            return false;
        }
        downSeen = false;
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dy) <= SWIPE_MIN || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        if (dy < 0) {
            shrink();
        } else {
            expand();
        }
        return true;
    }
}
