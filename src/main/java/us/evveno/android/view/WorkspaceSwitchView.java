/*
 * Shows a row of tabs labelled 1 to count, keeps the selected workspace's tab marked and bold, and
 * tells the listener when the user taps a tab. Workspace numbers start at 1 while child views
 * start at 0, so workspace ws is child ws - 1.
 */
package us.evveno.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of numbered tabs, one per workspace (numbered from 1); a tap selects that workspace.
 */
public class WorkspaceSwitchView extends LinearLayout {
    public interface WorkspaceChangeListener {
        void onWorkspaceSelected(int ws);
    }

    private WorkspaceChangeListener listener;
    /**
     * Starts at 1 and is kept across setMaxWorkspaces, which reapplies it to the rebuilt tabs; a
     * number outside the tab range leaves no tab marked.
     */
    private int selected = 1;

    public WorkspaceSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setMaxWorkspaces(int count) {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 1; i <= count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(String.valueOf(i));
            tab.setGravity(Gravity.CENTER);
            // Sizes are given in dp and converted to pixels, so at density 2.0 each tab is at
            // least 80 px wide with 16 px of padding above and below.
            tab.setMinWidth((int) (40 * density));
            tab.setPadding(0, (int) (8 * density), 0, (int) (8 * density));
            final int ws = i;
            tab.setOnClickListener(v -> {
                // The tab is marked before the listener runs; calling setSelected from code never
                // notifies the listener.
                setSelected(ws);
                if (listener != null) {
                    listener.onWorkspaceSelected(ws);
                }
            });
            addView(tab);
        }
        setSelected(selected);
    }

    public void setSelected(int ws) {
        selected = ws;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i + 1 == ws);
            tab.setTypeface(null, i + 1 == ws ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    public void setWorkspaceChangeListener(WorkspaceChangeListener listener) {
        this.listener = listener;
    }
}
