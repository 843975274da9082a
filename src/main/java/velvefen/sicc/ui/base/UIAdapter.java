/*
 * Feeds a list of UIElement objects to an Android list view, where each row's view is built by the
 * element itself from the recycled view and a shared inflater. setList swaps the backing list and
 * tells the view to redraw.
 */
package velvefen.sicc.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class UIAdapter extends BaseAdapter {
    /**
     * Static and fetched only by the first adapter built, so later adapters reuse it even when
     * given a different context.
     */
    private static LayoutInflater inflater;
    Context context;
    ArrayList<UIElement> list;

    public UIAdapter(Context mainActivity, ArrayList<UIElement> updatedList) {
        context = mainActivity;
        list = updatedList;

        if (inflater == null)
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return list.get(position).getView(convertView, inflater);
    }

    public void setList(ArrayList<UIElement> newList) {
        list = newList;
        this.notifyDataSetChanged();
    }
}
