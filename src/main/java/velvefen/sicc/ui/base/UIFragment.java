/*
 * Fragment base that inflates the layout a subclass names and then hands the root view to the
 * subclass to find its widgets. onCreateView calls getLayoutId before initFromRoot. When the
 * fragment starts, it calls the optional listener that the owner set.
 */
package velvefen.sicc.ui.base;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class UIFragment extends Fragment {

    static final String TAG = "UIFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "On Create");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle b) {
        Log.d(TAG, "On Create View");
        // attachToRoot is false because the fragment manager adds the returned view to parent
        // itself.
        View root = inflater.inflate(getLayoutId(), parent, false);
        initFromRoot(root);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "On Start");
        if (onStartListener != null) {
            onStartListener.onStart();
        }
    }

    /* Functions for derivates */
    protected abstract int getLayoutId();
    protected abstract void initFromRoot(View rootView);

    /* On Start */
    protected OnStartListener onStartListener = null;
    public interface OnStartListener {
        void onStart();
    }

    public void setOnStartListener(OnStartListener listener) {
        onStartListener = listener;
    }
}
