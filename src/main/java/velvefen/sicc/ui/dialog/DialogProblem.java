/*
 * Lists device warnings and errors with a title and a description per row. The static builders
 * walk a ProblemList's display list, use each problem's index in that list to pick a code, a name
 * and a description from three parallel string-array resources, and hand the two resulting lists
 * to display. display shows the dialog at once, and tapping any row or the exit button dismisses
 * it. getFullEWList includes every listed problem with short descriptions, while getEWList keeps
 * only active ones and uses long descriptions.
 */
package velvefen.sicc.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import velvefen.sicc.R;
import velvefen.sicc.device.problem.Problem;
import velvefen.sicc.device.problem.ProblemList;
import velvefen.sicc.ui.MainActivity;

import java.util.ArrayList;

public class DialogProblem extends DialogBase {

    final static String TAG = "problem_dialog";

    /**
     * Row titles and descriptions are paired by position; descrList must be at least as long as
     * titleList, which sets the row count.
     */
    ArrayList<String> titleList;
    ArrayList<String> descrList;
    AdapterView.OnItemClickListener listener;
    DialogProblem.ProblemAdapter adapter;

    @Override
    public void update() {
        // Needs build to have run, since the adapter is created there.
        adapter.notifyDataSetChanged();
    }

    public void build(AlertDialog.Builder builder) {

        LayoutInflater inflater = MainActivity.instance.getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_problem_list, null);

        ListView lv = v.findViewById(R.id.dialog_list_list);

        adapter = new DialogProblem.ProblemAdapter(this.getContext(), titleList, descrList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(listener);

        builder.setPositiveButton(null, null);
        builder.setNegativeButton(MainActivity.instance.getResources().getString(R.string.dialog_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Dismissing through the fragment removes it from the fragment manager together
                // with its dialog.
                DialogProblem.this.dismiss();

            }
        });

        builder.setView(v);
    }

    public void setTitleList(ArrayList<String> titleList) {
        this.titleList = titleList;
    }

    public void setDescrList(ArrayList<String> descrList) {
        this.descrList = descrList;
    }

    public void setListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    public static DialogProblem display(String title, ArrayList<String> list, ArrayList<String> listDescr) {

        DialogProblem res = new DialogProblem();

        res.setTitleList(list);
        res.setDescrList(listDescr);
        res.setTitle(title);

        // Every row tap closes the dialog; the rows carry no further action.
        res.setListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                res.dismiss();
            }
        });

        res.show();

        return res;
    }

    public static DialogProblem getFullEWList() {

        String[] errorList = MainActivity.instance.getResources().getStringArray(R.array.esp_error_list);
        String[] errorTitles = MainActivity.instance.getResources().getStringArray(R.array.esp_error_title);
        String[] errorDescr = MainActivity.instance.getResources().getStringArray(R.array.esp_error_short);

        ArrayList<String> title = new ArrayList<>();
        ArrayList<String> description = new ArrayList<>();

        ProblemList list = ProblemList.getProblemList();

        for (Problem problem : list.getDisplayList()) {
            // The problem's position in the ProblemList indexes all three arrays, so the resource
            // arrays must follow the same order and be at least as long as that list.
            int index = list.indexOf(problem);

            // The row title joins code and name with a hyphen: for code X and name Y at the same
            // index the row reads X-Y.
            title.add(errorList[index] + "-" + errorTitles[index]);
            description.add(errorDescr[index]);
        }

        return DialogProblem.display(MainActivity.instance.getResources().getString(R.string.title_error_list), title, description);
    }

    public static DialogProblem getEWList(ProblemList problemList) {

        String[] errorList = MainActivity.instance.getResources().getStringArray(R.array.esp_error_list);
        String[] errorTitles = MainActivity.instance.getResources().getStringArray(R.array.esp_error_title);
        // Same arrays as getFullEWList except for the long description set.
        String[] errorDescr = MainActivity.instance.getResources().getStringArray(R.array.esp_error_long);

        ArrayList<String> title = new ArrayList<>();
        ArrayList<String> description = new ArrayList<>();

        // Add only active warnings and errors to the problem list
        for (Problem problem : problemList.getDisplayList()) {

            // Inactive problems are only logged, so the dialog may open with no rows.
            if (problem.isActive()) {
                Log.d(TAG, "Active:" + problem.toString());
                int index = problemList.indexOf(problem);
                title.add(errorList[index] + "-" + errorTitles[index]);
                description.add(errorDescr[index]);
            } else {
                Log.d(TAG, "Nonactive:" + problem.toString());
            }
        }

        // Display dialog
        return DialogProblem.display(MainActivity.instance.getResources().getString(R.string.title_error_list), title, description);
    }

    private class ProblemAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<String> titles;
        private ArrayList<String> descr;

        public ProblemAdapter(Context context, ArrayList<String> titleList, ArrayList<String> descrList) {
            mContext = context;
            titles = titleList;
            descr = descrList;
        }

        @Override
        public int getCount() {
            // Row count follows the titles list only.
            return titles.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item, so click handlers work with the position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View gridView;

            // Inflates a fresh row on every call without reusing convertView.
            gridView = MainActivity.instance.getLayoutInflater().inflate(R.layout.dialog_problem_item, parent, false);

            TextView txtTitle = gridView.findViewById(R.id.txtTitle);
            TextView txtDescr = gridView.findViewById(R.id.txtDescr);

            txtTitle.setText(titles.get(position));
            txtDescr.setText(descr.get(position));

            return gridView;
        }

    }
}
