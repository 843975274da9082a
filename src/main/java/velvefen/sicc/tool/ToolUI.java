/*
 * Logs a view hierarchy for debugging by walking each ViewGroup recursively and indenting each
 * deeper level by one more tab.
 */
package velvefen.sicc.tool;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class ToolUI {

    /**
     * Current recursion depth, shared across calls: it is raised on entry and lowered on exit, so
     * the top level logs with one tab.
     */
    static int listViewGroupTab;
    private static final String TAG ="ToolUI";

    public static void listViewGroup(ViewGroup viewGroup) {
        listViewGroupTab ++;
        String tab = "";
        for (int i=0;i<listViewGroupTab;i++) {
            tab +="\t";
        }
        int cnt = viewGroup.getChildCount();
        Log.d(TAG, tab+"ListViewGroup:["+cnt+"]="+viewGroup);
        for (int i=0;i<cnt ;i++ ) {
            View view = viewGroup.getChildAt(i);
            Log.d(TAG, tab+"View["+i+"]="+view);
            if (view instanceof ViewGroup) {
                listViewGroup((ViewGroup)view);
            }
        }
        listViewGroupTab --;
    }
}
