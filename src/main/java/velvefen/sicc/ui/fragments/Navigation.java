/*
 * Keeps a row of navigation buttons in step with Displayable.hierarchy, one button per level, with
 * the deepest showing its on icon. initFromRoot must run before sync, since it sets the static
 * instance, the button list and the layout that sync and addButton write into.
 */
package velvefen.sicc.ui.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import velvefen.sicc.R;
import velvefen.sicc.ui.base.Displayable;
import velvefen.sicc.ui.base.UIFragment;

import java.util.ArrayList;

public class Navigation extends UIFragment {
    public static Navigation instance = null;

    LinearLayout root = null;
    ArrayList<Button> buttons = null;

    @Override
    protected void initFromRoot(View root) {
        instance = this;

        this.buttons = new ArrayList<>();
        this.root = root.findViewById(R.id.navigation_layout);
        this.root.setPadding(10, 10, 10, 10);
    }

    /**
     * Shrinking removes every surplus button, but growing adds only one, for the last hierarchy
     * entry, so a hierarchy two levels deeper gains one button per call.
     */
    public void sync() {
        if (this.buttons.size() == Displayable.hierarchy.size()) return;
        if (this.buttons.size() > Displayable.hierarchy.size()) {
            while (this.buttons.size() > Displayable.hierarchy.size()) {
                Button button = this.buttons.remove(this.buttons.size() - 1);
                this.root.removeView(button);
            }
            // Four buttons and a two-level hierarchy leave buttons 0 and 1; button 1 then gets the
            // on icon and the active tint.
            Button button = this.buttons.get(this.buttons.size() - 1);
            button.setBackgroundResource(Displayable.hierarchy.get(this.buttons.size() - 1).getIconOn());
            button.setBackgroundTintList(instance.getContext().getResources().getColorStateList(R.color.footer_foreground));
            return;
        }
        // Skipped on an empty row, so the first button dims nothing.
        if (this.buttons.size() - 1 >= 0) {
            Button button = this.buttons.get(this.buttons.size() - 1);
            button.setBackgroundResource(Displayable.hierarchy.get(this.buttons.size() - 1).getIconOff());
            button.setBackgroundTintList(instance.getContext().getResources().getColorStateList(R.color.footer_foreground_inactive));
        }
        addButton(Displayable.hierarchy.get(Displayable.hierarchy.size() - 1));
    }

    void addButton(Displayable displayable) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this.getContext()).inflate(R.layout.button_navigation, null);
        Button button = layout.findViewById(R.id.navigation_button);
        // The button is detached first because addView rejects a view that already has a parent.
        layout.removeView(button);
        this.buttons.add(button);
        this.root.addView(button);
        button.setBackgroundResource(displayable.getIconOn());
        int index = this.buttons.indexOf(button);
        if (index == 0) return;
        // The previous button closes the newly added level
        this.buttons.get(index - 1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayable.close();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_navigation;
    }
}
