/*
 * Fills the title bar from the last entry of Displayable.hierarchy: left and right buttons, their
 * click handlers and the title text. initFromRoot must run before sync to set the static instance
 * and find the three views. The right button either runs the entry's listener or, when the entry
 * has a menu id, opens a popup menu built by setMenu.
 */
package velvefen.sicc.ui.fragments;

import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import velvefen.sicc.R;
import velvefen.sicc.ui.base.Displayable;
import velvefen.sicc.ui.base.UIFragment;

public class TitleBar extends UIFragment {
    public static TitleBar instance = null;

    LinearLayout root = null;

    Button left;
    Button right;
    TextView title;

    @Override
    protected void initFromRoot(View root) {
        instance = this;

        this.left = root.findViewById(R.id.title_left);
        this.right = root.findViewById(R.id.title_right);
        this.title = root.findViewById(R.id.title_title);
    }

    public void sync() {
        Displayable displayable = Displayable.hierarchy.get(Displayable.hierarchy.size() - 1);

        // LEFT
        int icon = displayable.getIconLeft();
        // An icon id of 0 hides the button; INVISIBLE rather than GONE keeps its layout space.
        if (icon == 0) {
            this.left.setVisibility(View.INVISIBLE);
        } else {
            this.left.setVisibility(View.VISIBLE);
            this.left.setBackgroundResource(icon);
            this.left.setOnClickListener(displayable.getLeftListener());
        }

        // RIGHT
        icon = displayable.getIconRight();
        if (icon != 0) {
            this.right.setVisibility(View.VISIBLE);
            this.right.setBackgroundResource(icon);
            // A nonzero menu id takes precedence over the right listener.
            if (displayable.getMenuId() == 0)
                this.right.setOnClickListener(displayable.getRightListener());
            else {
                setMenu(displayable);
            }
        } else {
            this.right.setVisibility(View.INVISIBLE);
        }

        // TITLE
        this.title.setText(displayable.getTitle());
    }

    void setMenu(final Displayable displayable) {
        this.right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is built anew on every click from the displayable captured when sync
                // ran, themed with menuStyle and anchored to the right button.
                ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), R.style.menuStyle);
                PopupMenu popup = new PopupMenu(ctw, right);
                popup.setOnMenuItemClickListener(displayable.getMenuListener());
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(displayable.getMenuId(), popup.getMenu());
                popup.show();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_title_bar;
    }
}
