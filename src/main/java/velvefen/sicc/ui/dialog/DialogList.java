/*
 * Generic pick-list dialog: each element of the list is shown through String.valueOf, optionally
 * with an icon from a parallel list of drawable ids. build wraps the list in an adapter that keeps
 * a reference to the same ArrayList, so changing it through setSingleData and then calling
 * update() redraws the rows. Clicks go to the listener set before build, and an exit button
 * appears only when hasCloseButton is true.
 */
package velvefen.sicc.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import velvefen.sicc.R;
import velvefen.sicc.ui.MainActivity;

import java.util.ArrayList;

public class DialogList<T> extends DialogBase {

    DialogList<T>.ImageTextAdapter<T> adapter;
    /**
     * Drawable resource ids matched to list positions; when non-null it needs at least as many
     * entries as the list.
     */
    ArrayList<Integer> images;
    ArrayList<T> list;
    AdapterView.OnItemClickListener listener;
    boolean hasCloseButton = false;

    public void setList(ArrayList<T> list) {
        this.list = list;
    }

    public void setImages(ArrayList<Integer> images) {
        this.images = images;
    }

    public void setSingleData(T data) {
        // Mutates the list given to setList in place, so that list must be set and modifiable; for
        // example [20, 21, 22] becomes [21] after setSingleData(21).
        list.clear();
        list.add(data);
    }

    public void setListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void update() {
        // Valid only after build has created the adapter.
        adapter.notifyDataSetChanged();
    }

    public void setHasCloseButton(boolean hasCloseButton) {
        this.hasCloseButton = hasCloseButton;
    }

    @Override
    public void build(AlertDialog.Builder builder) {

        LayoutInflater inflater = MainActivity.instance.getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_list, null);

        ListView lv = v.findViewById(R.id.dialog_list_list);

        adapter = new ImageTextAdapter<T>(this.getContext(), list, images);
        lv.setAdapter(adapter);
        // The adapter's getItem returns null, so the listener has to use the position to find its
        // element.
        lv.setOnItemClickListener(listener);

        builder.setPositiveButton(null, null);
        if (hasCloseButton)
            builder.setNegativeButton(MainActivity.instance.getResources().getString(R.string.dialog_exit), null);
        else
            builder.setNegativeButton(null, null);

        builder.setView(v);
    }

    private class ImageTextAdapter<E> extends BaseAdapter {

        private Context mContext;
        private ArrayList<E> text;
        private ArrayList<Integer> images;

        public ImageTextAdapter(Context context, ArrayList<E> text, ArrayList<Integer> images) {
            mContext = context;
            this.text = text;
            this.images = images;
        }

        @Override
        public int getCount() {
            return text.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View gridView;

            // A new row is inflated on every call; convertView is not reused.
            gridView = MainActivity.instance.getLayoutInflater().inflate(R.layout.mode_list_item, parent, false);
            ImageView imgView = gridView.findViewById(R.id.imgIcon);
            if (images != null)
                imgView.setImageResource(images.get(position));
            else
                imgView.setVisibility(View.GONE);
            TextView txtDesc = gridView.findViewById(R.id.txtTitle);
            txtDesc.setText(String.valueOf(text.get(position)));

            return gridView;
        }
    }

}
