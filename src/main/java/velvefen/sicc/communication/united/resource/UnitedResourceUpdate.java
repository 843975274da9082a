/*
 * Provides the worker thread that drives a device resource update step by step, plus the
 * confirmation dialog it shows. run() repeatedly calls the subclass's nextStep() and then sleeps
 * for sleepTime. setData() stores a device response and interrupts that sleep, so the next step
 * sees the answer without waiting out the delay. flashRead and flashWrite build the request
 * payloads sent to the device's address. The nested dialog forwards its OK and Cancel clicks to
 * the worker given by setResourceUpdate, and its updateText and displayButtons may be called from
 * the worker thread.
 */
package velvefen.sicc.communication.united.resource;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import velvefen.sicc.R;
import velvefen.sicc.communication.united.UnitedCommands;
import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.communication.united.manager.UnitedManager;
import velvefen.sicc.device.Device;
import velvefen.sicc.tool.Coder;
import velvefen.sicc.tool.ToolString;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.dialog.DialogBase;

public abstract class UnitedResourceUpdate extends Thread {
    public static final String TAG = "ResourceUpdate";
    /**
     * Shared counter; each instance takes the next value as its id, which is appended to the log
     * tag, so the first worker logs as ResourceUpdate0.
     */
    static int genId = 0;
    int id = genId++;
    public abstract void nextStep();
    public abstract void update(boolean ok);
    public abstract void stopProcess();
    public abstract void buttonNegative();
    public abstract void buttonPositive();
    public abstract String stepToString();

    /**
     * Last response passed in by setData; subclasses test it for null to decide whether a request
     * was answered.
     */
    protected byte[] data = null;
    protected Device device;
    /**
     * Delay between steps in milliseconds; subclasses change it, and a very large value makes the
     * loop wait until something interrupts it.
     */
    protected long sleepTime = 1000L;
    /**
     * Cleared by stopProcess implementations to end run(); it is checked both before and after
     * each step.
     */
    protected boolean isRun = true;

    public UnitedResourceUpdate(Device device) {
        this.device = device;
    }

    public void run() {
        while(isRun) {
            Log.d(TAG + id, "T1:" + stepToString());
            nextStep();
            Log.d(TAG + id, "T2:" + stepToString());

            // A step that stopped the process must not sleep, or the thread would linger for
            // sleepTime before finishing.
            if(isRun) {
                try {
                    Log.d(TAG + id, "Sleep for " + sleepTime);
                    sleep(sleepTime);
                } catch (InterruptedException ex) {
                    Log.d(TAG + id, "Interrupted");
                }
            }
        }
        Log.d(TAG + id, "Finished with " + stepToString());
    }

    public void setData(byte[] data) {
        this.data = data;
        // Waking the thread lets the pending check step run at once instead of after the full
        // delay.
        this.interrupt();
    }


    public void flashRead(int address, int len) {
        Log.d("flashrw", "Flash Read");
        // The length must be a multiple of 4; otherwise nothing is sent and the caller's next
        // check finds no response.
        if ((len % 4) != 0)
            return;

        // The payload is 8 bytes, with the address at offset 0 and the length at offset 4, both
        // written by Coder.encodeInt4B.
        byte[] data = new byte[8];
        Coder.encodeInt4B(data, 0, address);
        Coder.encodeInt4B(data, 4, len);

        Log.d("flashrw", "Flash Read Params:" + String.format("0x%08X", address) + ","
                + String.format("0x%08X", len));

        // Sent straight to the device's IP on UnitedParams.port through sendNoManager; the answer
        // is expected back through setData.
        UnitedManager.getInstance().sendNoManager(UnitedCommands.Type.basic, UnitedCommands.Code.flash_read, 0, data, device.getIp(), UnitedParams.port);
    }

    public void flashWrite(int address, byte[] data) {
        Log.d("flashrw", "Flash Write");
        // Same multiple-of-4 rule as flashRead: a 28-byte block passes, and a 30-byte one is
        // dropped silently.
        if ((data.length % 4) != 0)
            return;

        int len = data.length;
        // An address and length header is followed by the data itself, so a 28-byte block gives a
        // 36-byte buffer.
        byte[] buff = new byte[len + 8];

        Coder.encodeInt4B(buff, 0, address);
        Coder.encodeInt4B(buff, 4, len);
        Coder.encodeArray(buff, 8, data);

        Log.d("flashrw", "Flash Write Params:" + String.format("0x%08X", address) + ","
                + String.format("0x%08X", len) + ",:" + ToolString.arrayToString(data));

        UnitedManager.getInstance().sendNoManager(UnitedCommands.Type.basic, UnitedCommands.Code.flash_write, 0, buff, device.getIp(), UnitedParams.port);
    }

    public static class DialogResourceUpdate extends DialogBase {
        static final String TAG = "DialogResourceUpdate";

        UnitedResourceUpdate resourceUpdate = null;

        public void setResourceUpdate(UnitedResourceUpdate resourceUpdate) {
            this.resourceUpdate = resourceUpdate;
        }

        public void build(AlertDialog.Builder builder) {
            // Without a worker there is nothing to forward clicks to, so the builder is left
            // without a view or buttons.
            if(resourceUpdate == null) {
                Log.d(TAG, "parent null return");
                return;
            }
            Log.d(TAG, "parent ok, build");

            LayoutInflater inflater = MainActivity.instance.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_update, null);

            progressBar = dialogView.findViewById(R.id.dialog_update_progressbar);
            textView = dialogView.findViewById(R.id.dialog_update_textview);

            setTitle(MainActivity.instance.getResources().getString(R.string.flashrw_title));
            textView.setText(MainActivity.instance.getResources().getString(R.string.fota_update_q));
            progressBar.setIndeterminate(true);
            // Null listeners here only create the buttons; the real click handling is attached in
            // onShow.
            builder.setPositiveButton(MainActivity.instance.getResources().getString(R.string.dialog_ok), null);
            builder.setNegativeButton(MainActivity.instance.getResources().getString(R.string.dialog_cancel), null);

            builder.setView(dialogView);
        }

        protected View.OnClickListener positiveListener() {
            return new  View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "OK Click");
                    resourceUpdate.buttonPositive();
                }
            };
        }

        protected View.OnClickListener negativeListener() {
            return new  View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Cancel Click");
                    resourceUpdate.buttonNegative();
                }
            };
        }

        @Override
        public Dialog onCreateDialog(Bundle b) {
            Log.d(TAG, "on create!");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.MyAlertDialog);
            build(builder);

            LayoutInflater inflater = MainActivity.instance.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_title, null);

            TextView textViewTitle = dialogView.findViewById(R.id.dialog_title_text);
            textViewTitle.setText(title);
            builder.setCustomTitle(dialogView);

            AlertDialog d = builder.create();
            d.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    // The buttons exist only once the dialog is shown, which is why their texts,
                    // visibility and listeners are set here.
                    Button positive = ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE);
                    Button negative = ((AlertDialog) d).getButton(AlertDialog.BUTTON_NEGATIVE);

                    positive.setText(MainActivity.instance.getResources().getString(R.string.dialog_ok));
                    negative.setText(MainActivity.instance.getResources().getString(R.string.dialog_cancel));

                    positive.setVisibility(View.VISIBLE);
                    negative.setVisibility(View.VISIBLE);

                    // Back presses and outside touches must not close the dialog; only the worker
                    // ends it.
                    DialogResourceUpdate.this.setCancelable(false);
                    removeGhostView(d);

                    positiveButton = positive;
                    // Setting the listener on the Button replaces the dialog's own handler, so a
                    // click goes only to the worker and does not dismiss the dialog by itself.
                    positiveButton.setOnClickListener(positiveListener());

                    negativeButton = negative;
                    negativeButton.setOnClickListener(negativeListener());
                }
            });


            d.setCanceledOnTouchOutside(false);
            return d;
        }

        ProgressBar progressBar;
        TextView textView;
        Button positiveButton;
        Button negativeButton;

        public void updateText(String text) {
            // Called from the worker thread; the change is posted to the main looper because views
            // may only be touched there.
            android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    textView.setText(text);
                }
            };

            mainHandler.post(myRunnable);
        }

        /**
         * Each flag makes one button VISIBLE or INVISIBLE, and INVISIBLE keeps its layout space.
         * It uses the buttons stored in onShow, so it is meant for after the dialog is shown.
         */
        public void displayButtons(boolean ok, boolean no) {
            Log.d(TAG, "Display buttons: " + ok + "," + no);

            android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    if(ok) {
                        positiveButton.setVisibility(View.VISIBLE);
                    } else {
                        positiveButton.setVisibility(View.INVISIBLE);
                    }

                    if(no) {
                        negativeButton.setVisibility(View.VISIBLE);
                    } else {
                        negativeButton.setVisibility(View.INVISIBLE);
                    }
                }
            };

            mainHandler.post(myRunnable);
        }
    };
}
