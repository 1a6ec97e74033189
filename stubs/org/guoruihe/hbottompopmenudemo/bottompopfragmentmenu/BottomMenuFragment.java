// Stand-in for the bottom pop-up menu library (not served): a dialog at the bottom of the screen
// listing its items, then a cancel line.
package org.guoruihe.hbottompopmenudemo.bottompopfragmentmenu;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BottomMenuFragment extends DialogFragment {
    private List<PopMenuItem> menuItems = new ArrayList<>();

    public void setMenuItems(List<PopMenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setGravity(Gravity.BOTTOM);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        for (PopMenuItem item : menuItems) {
            TextView line = line(item.getText());
            if (item.getMenuItemOnClickListener() != null) {
                line.setOnClickListener(item.getMenuItemOnClickListener());
                line.setTextColor(item.getStyle() == PopMenuItem.MenuItemStyle.STRESS ? Color.RED : Color.BLACK);
            } else {
                line.setTextColor(Color.GRAY);
            }
            layout.addView(line);
        }
        TextView cancel = line("取消");
        cancel.setTextColor(Color.BLACK);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(cancel);
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView line(String text) {
        TextView view = new TextView(getActivity());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(16);
        int padding = (int) (14 * getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        return view;
    }
}
