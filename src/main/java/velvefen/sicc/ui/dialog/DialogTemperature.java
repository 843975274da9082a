/*
 * Temperature picker built on DialogList that lists the values ToolTemperature gives for a boiler,
 * with a close button; display returns it without showing it or setting a click listener.
 */
package velvefen.sicc.ui.dialog;

import velvefen.sicc.R;
import velvefen.sicc.device.boiler.Boiler;
import velvefen.sicc.tool.ToolTemperature;
import velvefen.sicc.ui.MainActivity;

public class DialogTemperature extends DialogList<Integer> {

    public static DialogTemperature display(Boiler boiler) {
        DialogTemperature tmp = new DialogTemperature();

        tmp.setList(ToolTemperature.getTemperatureRange(boiler));
        tmp.setTitle(MainActivity.instance.getResources().getString(R.string.set_temperature));
        tmp.setHasCloseButton(true);

        return tmp;
    }
}
