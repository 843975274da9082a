/*
 * Keeps an ordered list of problems whose counters are filled from either a binary block or a
 * colon-separated string. The list position of each problem matches the position of its value in
 * that input. One static default list is built lazily from app resources; getProblemList hands out
 * independent clones of it. A second list, displayList, orders warnings before errors. getActive
 * cycles through that list with the cursor currActive.
 */
package velvefen.sicc.device.problem;

import android.util.Log;

import velvefen.sicc.R;
import velvefen.sicc.tool.Coder;
import velvefen.sicc.ui.MainActivity;

import java.util.ArrayList;

public class ProblemList extends ArrayList<Problem> {

    private static final String TAG = "problem_list";
    private static final String TAG_UNI = "problem_list_uni";

    /**
     * Shared template list, built on first getProblemList call. Only its clones reach callers.
     */
    static ProblemList defaultProblemList;

    /**
     * Holds the same Problem objects as this list, warnings first, then errors. Null entries match
     * neither instanceof test, so they are left out.
     */
    ArrayList<Problem> displayList;
    /**
     * Index into displayList, not into this list.
     */
    int currActive = 0;

    //Reads one 2-byte counter per problem starting at position
    public int parseUnited(byte[] arrP, int position) {
        String strDebug = "";
        int i = 0;
        int value = 0;
        Problem problem;

        // This loop runs outside the try, so arrP must hold at least 20 bytes even if the list is
        // shorter.
        for (i = 0; i < 20; ++i) {
            strDebug += (" " + arrP[i]);
        }

        try {
            for (i = 0; i < this.size(); ++i) {
                // Two little-endian bytes per problem, e.g. position 4 and i = 3 read bytes 10 and
                // 11.
                value = Coder.decodeInt2B(arrP, position + 2 * i);
                Log.d(TAG_UNI, "Value[" + i + "]=" + value);

                problem = this.get(i);
                problem.setCounter(value);
                problem.isActive();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Counters set before the failing index keep their new values; only the return code
            // signals the error.
            return 1;
        }
        return 0;
    }

    //Parse MQTT int array input to adjust state
    public int parseMQTT(String problems) {
        int i = 0;
        int value = 0;
        Log.d(TAG, "Parse MQTT:" + problems);
        Problem problem;
        try {
            // Extra fields past the list size are ignored. Too few fields or a non-number throw
            // and give 1 after a partial update.
            String[] strArray = problems.split(":");
            for (i = 0; i < this.size(); ++i) {
                value = Integer.parseInt(strArray[i]);
                problem = this.get(i);
                problem.setCounter(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }

        return 0;
    }

    public String toString() {
        String ret = "";
        for (Problem problem : this) {
            ret += problem.toString() + "\n";
        }
        return ret;
    }

    protected void initDisplayList() {
        this.displayList = new ArrayList<>();
        for (Problem problem : this) {
            if (problem instanceof Warning)
                this.displayList.add(problem);
        }
        for (Problem problem : this) {
            if (problem instanceof Error)
                this.displayList.add(problem);
        }
    }

    //Finds the next active problem of given type after the current one
    //If none is found, returns the current problem if it is still active
    public Problem getActive(char type) {
        Problem ret = null;
        Log.d(TAG, "GetActive from " + currActive);
        // Starts one past the cursor and wraps, stopping before the cursor itself, e.g. size 5 and
        // currActive 3 check 4, 0, 1, 2. An empty displayList would divide by zero here.
        for (int i = (currActive + 1) % displayList.size(); i != currActive; i = (i + 1) % displayList.size()) {
            Problem problem = displayList.get(i);
            if (problem.getType() == type && problem.isActive()) {
                currActive = i;
                ret = displayList.get(i);
                break;
            }
        }
        if (ret == null) {       //No new active problem found, display current if it is active
            // The current entry is returned only when it is active and of the asked type.
            if (displayList.get(currActive).getType() == type && displayList.get(currActive).isActive()) {
                ret = displayList.get(currActive);
            }
        }
        return ret;
    }

    public final ArrayList<Problem> getDisplayList() {
        return displayList;
    }

    static void initialize() {
        // The threshold array must have at least as many entries as the error list, since entries
        // are paired by index.
        String[] errList = MainActivity.instance.getResources().getStringArray(R.array.esp_error_list);
        int[] errTresh = MainActivity.instance.getResources().getIntArray(R.array.esp_error_treshholds);
        defaultProblemList = ProblemList.initFromArray(errList, errTresh);
        defaultProblemList.initDisplayList();
    }

    //Returns a copy of the default problem list
    public static ProblemList getProblemList() {
        if (defaultProblemList == null) {
            initialize();
        }

        // Clones keep each caller's counters apart from the template and from other callers.
        ProblemList ret = new ProblemList();
        for (Problem problem : defaultProblemList) {
            ret.add(problem.clone());
        }
        ret.initDisplayList();
        return ret;
    }

    //Init default list
    static ProblemList initFromArray(String[] errList, int[] errTresh) {
        ProblemList ret = new ProblemList();
        for (int i = 0; i < errList.length; ++i) {
            String str = errList[i];
            Log.d(TAG, "STR:" + str);
            // The first character picks the type and the rest is parsed as the code, e.g. "W12"
            // gives a Warning with code 12.
            ret.add(Problem.createProblem(str.charAt(0), Integer.parseInt(str.substring(1)), errTresh[i]));
        }
        Log.d(TAG, "Len of list:" + ret.size());
        Log.d(TAG, "List: " + ret.toString());
        return ret;
    }

}
