/*
 * Shows a list of UIElement objects in a ListView through a UIAdapter. newInstance stores the
 * list, initFromRoot wraps it in the adapter, and the updateList methods refresh the adapter after
 * the list or its contents change.
 */
package velvefen.sicc.ui.fragments;

import android.view.View;
import android.widget.ListView;

import velvefen.sicc.R;
import velvefen.sicc.ui.base.UIAdapter;
import velvefen.sicc.ui.base.UIElement;
import velvefen.sicc.ui.base.UIFragment;

import java.util.ArrayList;

public class UIList extends UIFragment {
    protected ArrayList<UIElement> elements;
    protected UIAdapter adapter;

    protected ListView listView;

    public static UIFragment newInstance(ArrayList<UIElement> elements) {
        UIList instance = new UIList();
        instance.elements = elements;
        return instance;
    }

    @Override
    protected void initFromRoot(View root) {
        this.listView = root.findViewById(R.id.item_list);
        this.adapter = new UIAdapter(this.getContext(), this.elements);
        this.listView.setAdapter(this.adapter);
    }

    public void updateList() {
        this.adapter.notifyDataSetChanged();
    }

    public void updateList(ArrayList<UIElement> array) {
        this.elements = array;
        // A null array is stored but not passed on; before initFromRoot only the field changes,
        // and the adapter picks it up when it is built.
        if (array == null) return;
        if (this.adapter != null) this.adapter.setList(array);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }
}
