// Stand-in for the FlycoTabLayout library's CommonTabLayout, written for this app.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/** A plain bottom bar: one icon-over-title tab per entity, one of them current. */
public class CommonTabLayout extends LinearLayout {
    /**
     * The tab colours are fixed in this stub and no styling attributes are read, unlike the
     * library, which takes them from tl_textSelectColor and tl_textUnselectColor.
     */
    private static final int COLOR_SELECTED = Color.parseColor("#FF3399");
    private static final int COLOR_UNSELECTED = Color.parseColor("#888888");

    private final ArrayList<CustomTabEntity> entities = new ArrayList<>();
    private OnTabSelectListener listener;
    private int currentTab;

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Builds one tab per entity; tab 0 becomes current. */
    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        entities.clear();
        // A null or empty list just leaves an empty bar here, unlike FlycoTabLayout's
        // CommonTabLayout, which throws an IllegalStateException for either.
        if (tabEntities != null) {
            entities.addAll(tabEntities);
        }
        removeAllViews();
        for (int i = 0; i < entities.size(); i++) {
            addView(makeTab(i, entities.get(i)));
        }
        currentTab = 0;
        updateTabs();
    }

    /** Makes the tab at index current and restyles all tabs. */
    public void setCurrentTab(int index) {
        if (index < 0 || index >= entities.size()) {
            return;
        }
        currentTab = index;
        updateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener l) {
        listener = l;
    }

    // Builds a vertical tab holding the icon over the title.
    private View makeTab(final int index, CustomTabEntity entity) {
        Context context = getContext();
        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        tab.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        int iconSize = dp(24);
        ImageView icon = new ImageView(context);
        icon.setLayoutParams(new LayoutParams(iconSize, iconSize));
        tab.addView(icon);

        TextView title = new TextView(context);
        title.setText(entity.getTabTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setGravity(Gravity.CENTER);
        tab.addView(title);

        tab.setOnClickListener(v -> onTabClicked(index));
        return tab;
    }

    private void onTabClicked(int index) {
        if (index == currentTab) {
            if (listener != null) {
                listener.onTabReselect(index);
            }
        } else {
            setCurrentTab(index);
            if (listener != null) {
                listener.onTabSelect(index);
            }
        }
    }

    // Gives the current tab its selected look and the others their plain look.
    private void updateTabs() {
        for (int i = 0; i < getChildCount() && i < entities.size(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            ImageView icon = (ImageView) tab.getChildAt(0);
            TextView title = (TextView) tab.getChildAt(1);
            CustomTabEntity entity = entities.get(i);
            boolean selected = i == currentTab;
            icon.setImageResource(selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon());
            title.setTextColor(selected ? COLOR_SELECTED : COLOR_UNSELECTED);
        }
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
