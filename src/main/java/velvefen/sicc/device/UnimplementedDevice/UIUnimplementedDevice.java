/*
 * Shows an unimplemented device's name in a single TextView. initFromRoot binds the view and fills
 * it once. update re-reads the name on the main thread through a Handler, so it can be called from
 * any thread, but only after initFromRoot has set the view.
 */
package velvefen.sicc.device.UnimplementedDevice;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import velvefen.sicc.R;
import velvefen.sicc.ui.base.UIFragment;

public class UIUnimplementedDevice extends UIFragment {
    //info
    protected UnimplementedDevice device;

    //gui info
    protected TextView name;

    /**
     * Card creation
     **/
    static public Fragment newInstance(UnimplementedDevice device) {
        UIUnimplementedDevice fr=new UIUnimplementedDevice();
        fr.device=device;
        return fr;
    }

    @Override
    protected void initFromRoot(View root) {
        name=root.findViewById(R.id.unimplemented_device_text);

        deviceToUI();
    }

    public void deviceToUI(){
        name.setText(device.getName());
    }
    public void update(){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deviceToUI();
            }
        });
    }

    @Override
    protected int getLayoutId(){
        return R.layout.display_unimplemented_device;
    }
}
