/*
 * Checks whether a boiler's heat table and parameter block in flash match the app's bundled
 * copies. After the user agrees, it rewrites the blocks that differ and restarts the device. It
 * runs as a state machine: each pass of the base loop calls nextStep, which dispatches on state to
 * a method that either sends a request or inspects the answer in data, and then sets the next
 * state. Read and write steps wait sleepIO between steps, while states waiting for the user sleep
 * until update, a button handler or stopProcess interrupts the thread. Missed responses are
 * retried through the Error states until errorCnt passes errorCntLimit.
 */
package velvefen.sicc.communication.united.resource.boiler;

import android.util.Log;

import velvefen.sicc.R;
import velvefen.sicc.communication.united.UnitedCommands;
import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.communication.united.manager.UnitedManager;
import velvefen.sicc.communication.united.resource.UnitedResourceUpdate;
import velvefen.sicc.device.Device;
import velvefen.sicc.tool.ResourceManager;
import velvefen.sicc.ui.MainActivity;

public class BoilerResourceUpdate extends UnitedResourceUpdate {

    static final String TAG = "ResourceUpdateBoiler";
    /**
     * Retries allowed per stage: errorCnt goes from 1 to 10 on misses and the stage is retried
     * each time; the 11th miss exceeds the limit and moves to the fail state.
     */
    static final int errorCntLimit = 10;

    enum BRUState {
        Init,
        InitFailed,
        ReadTable, CheckReadTable, ErrorReadTable,
        ReadParams, ErrorReadParams, CheckReadParams,
        ReadFail,
        ConfirmUpdate,
        NoUpdate,
        UpdateTable, ErrorUpdateTable, CheckUpdateTable,
        UpdateParams, ErrorUpdateParams, CheckUpdateParams,
        UpdateFail, UpdateSuccess, UpdateRejected
    };

    static final int smartParamsLen = 28;

    /**
     * Flash addresses of the heat table and of the parameter block, used for both reading and
     * writing.
     */
    static final int flashPosHeatTable = 0x159000;
    static final int flashPosSmartParams = 0x160000;

    /**
     * Long.MAX_VALUE makes the sleep last until an interrupt; it is used while waiting for a
     * button press.
     */
    static final long sleepUser = Long.MAX_VALUE;
    static final long sleepIO = 2000L;

    BRUState state = BRUState.Init;

    /**
     * Index 0 marks the table and index 1 the parameters as differing from flash and needing a
     * write.
     */
    boolean[] toUpdate = new boolean[] {false, false};

    /**
     * Counts consecutive misses in the current stage and is reset after each successful check.
     */
    int errorCnt = 0;

    // 0 = table, 1 = params
    byte[] table = null;
    byte[] params = null;

    DialogResourceUpdate dialog = null;

    public BoilerResourceUpdate(Device device) {
        super(device);
    }

    @Override
    public void nextStep() {
        switch (state) {
            case Init: init(); break;
            case InitFailed: cleanup(); break;
            // Error cases fall through into the matching request case on purpose. If the error
            // method allows another try, the request is sent again in the same pass; otherwise
            // that method has set a fail state and the case breaks.
            case ErrorReadTable: if(!errorReadTable()) {break;}
            case ReadTable: readTable(); break;
            case CheckReadTable: checkReadTable(); break;
            case ErrorReadParams: if(!errorReadParams()) {break;}
            case ReadParams: readParams(); break;
            case CheckReadParams: checkReadParams(); break;
            case ReadFail: readFail(); break;
            case ConfirmUpdate: confirmUpdate(); break;
            case NoUpdate: cleanup(); break;
            case ErrorUpdateTable: if(!errorUpdateTable()) {break;}
            case UpdateTable: updateTable(); break;
            case CheckUpdateTable: checkUpdateTable(); break;
            case ErrorUpdateParams: if(!errorUpdateParams()) {break;}
            case UpdateParams: updateParams(); break;
            case CheckUpdateParams: checkUpdateParams(); break;
            case UpdateFail: updateFail(); break;
            case UpdateSuccess: updateSuccess(); break;
            case UpdateRejected: updateRejected(); break;
            default: break;
        }
    }

    // read resources
    void init() {
        // files[0] and files[1] identify the table and parameter files; a null result ends the
        // process at once without reading anything.
        int files[] = ResourceManager.getFlashResources(device);
        if(files == null) {
            cleanup();
            Log.d(TAG, "Failed to get resources for " + device.getName());
            return;
        }

        table = ResourceManager.readBinaryFile(files[0]);
        params = ResourceManager.readBinaryFile(files[1]);

        Log.d(TAG, "Read files with len:" + table.length + " " + params.length);
        // From here on, steps are spaced by sleepIO so the device has time to answer, though
        // setData can cut the wait short.
        sleepTime = sleepIO;
        state = BRUState.ReadTable;
    }

    // read table
    void readTable() {
        // Reads exactly as many bytes as the bundled table holds, so the answer can be compared
        // byte for byte.
        flashRead(flashPosHeatTable, table.length);
        state = BRUState.CheckReadTable;
    }

    // decide action: next is read params, or retry on missing response
    void checkReadTable() {
        if(data == null) {
            state = BRUState.ErrorReadTable;
            return;
        }

        // A mismatch only marks the table; nothing is written until the user confirms.
        if(!ResourceManager.compareArrays(data, table)) {
            Log.d(TAG, "Update Table");
            toUpdate[0] = true;
        }

        errorCnt = 0;
        state = BRUState.ReadParams;
    }

    // count error and decide (next table or rejected updating)
    boolean errorReadTable() {
        errorCnt++;
        Log.d(TAG, "F: ErrorReadTable " + errorCnt);
        if(errorCnt > errorCntLimit) {
            state = BRUState.ReadFail;
            return false;
        }
        return true;
    }

    // read params
    void readParams() {
        flashRead(flashPosSmartParams, params.length);
        state = BRUState.CheckReadParams;
    }

    // decide action: next is ask about updating or no update
    void checkReadParams() {
        if (data == null) {
            state = BRUState.ErrorReadParams;
            return;
        }

        if (!ResourceManager.compareArrays(data, params)) {
            Log.d(TAG, "Update Params");
            toUpdate[1] = true;
        }

        errorCnt = 0;
        // When both blocks match there is nothing to do, so NoUpdate ends the process without
        // showing a dialog.
        if (!toUpdate[0] && !toUpdate[1])
            state = BRUState.NoUpdate;
        else
            state = BRUState.ConfirmUpdate;
    }


    // count error and decide (next params or read fail)
    boolean errorReadParams() {
        errorCnt++;
        if (errorCnt > errorCntLimit) {
            state = BRUState.ReadFail;
            return false;
        }
        return true;
    }



    // fail state...
    void readFail() {
        cleanup();
    }

    // user need to accept update
    void confirmUpdate() {
        Log.d(TAG, "F: ConfirmUpdate");
        // The thread now sleeps until the user presses a button, which calls update through
        // buttonPositive or buttonNegative.
        sleepTime = sleepUser;

        dialog = new DialogResourceUpdate();
        dialog.setResourceUpdate(this);

        // The dialog is registered in MainActivity.criticalDialog, and stopProcess clears it
        // again.
        MainActivity.instance.criticalDialog = dialog;
        dialog.show();
        dialog.updateText(MainActivity.instance.getResources().getString(R.string.fota_update_q) + "?");
    }

    public void update(boolean isUpdate) {
        Log.d(TAG, "Update? " + isUpdate);
        if (isUpdate) {
            // Both buttons are hidden while flash is being written, so neither can be pressed
            // during the writes.
            dialog.displayButtons(false, false);
            sleepTime = sleepIO;

            // The table is written first when needed and the params write follows from
            // checkUpdateTable; when only the params differ, the write starts here directly.
            if (toUpdate[0])
                state = BRUState.UpdateTable;
            else if (toUpdate[1])
                state = BRUState.UpdateParams;

            // Ends the indefinite user sleep so the first write starts at once.
            this.interrupt();
        }
        else {
            state = BRUState.UpdateRejected;
            this.interrupt();
        }
    }

    // update heat table
    void updateTable() {
        flashWrite(flashPosHeatTable, table);
        state = BRUState.CheckUpdateTable;
        dialog.updateText(MainActivity.instance.getResources().getString(R.string.flashrw_heattable_write));
    }

    void checkUpdateTable() {
        if (data == null) {
            state = BRUState.ErrorUpdateTable;
            return;
        }

        // The params write starts with its own full count of retries.
        errorCnt = 0;
        if(toUpdate[1])
            state = BRUState.UpdateParams;
        else
            state = BRUState.UpdateSuccess;
    }

    // decide
    boolean errorUpdateTable() {
        errorCnt++;
        if(errorCnt > errorCntLimit) {
            state = BRUState.UpdateFail;
            return false;
        }

        // The message is shown before the retry, because the fall-through in nextStep sends the
        // write again as soon as this returns true.
        dialog.updateText(MainActivity.instance.getResources().getString(R.string.flashrw_error_heattable_write));
        return true;
    }



    // update params
    void updateParams() {
        flashWrite(flashPosSmartParams, params);
        state = BRUState.CheckUpdateParams;
        dialog.updateText(MainActivity.instance.getResources().getString(R.string.flashrw_smartparams_write));
    }

    void checkUpdateParams() {
        if (data == null) {
            state = BRUState.ErrorUpdateParams;
            return;
        }

        // Any non-null response counts as success; its contents are not examined.
        state = BRUState.UpdateSuccess;
    }

    boolean errorUpdateParams() {
        errorCnt++;
        if(errorCnt > errorCntLimit) {
            state = BRUState.UpdateFail;
            return false;
        }

        dialog.updateText(MainActivity.instance.getResources().getString(R.string.flashrw_error_smartparams_write));
        return true;
    }

    // update failed
    void updateFail() {
        dialog.updateText(MainActivity.instance.getResources().getString(R.string.flashrw_end_fail));
        // Only OK stays visible; pressing it reaches buttonPositive, which calls cleanup.
        dialog.displayButtons(true, false);
        sleepTime = sleepUser;
    }

    void updateSuccess() {
        Log.d(TAG, "F: UpdateSuccess");
        // The restart goes through the managed send path, unlike the flash requests, which use
        // sendNoManager.
        UnitedManager.getInstance().send(UnitedCommands.Type.basic, UnitedCommands.Code.restart, 4000, null, device.getIp(), UnitedParams.port);
        dialog.updateText(MainActivity.instance.getResources().getString(R.string.flashrw_restart));
        dialog.displayButtons(true, false);
        // Waits for OK from the user before cleanup dismisses the dialog.
        sleepTime = sleepUser;
    }

    void updateRejected() {
        cleanup();
    }


    void cleanup() {
        Log.d(TAG, "Cleanup");
        // The device is told the update finished before the thread is stopped and the dialog is
        // dismissed.
        device.resourceUpdateDone();

        stopProcess();
    }

    public void stopProcess() {
        if(dialog != null) {
            MainActivity.instance.criticalDialog = null;
            dialog.dismiss();
        }

        // Clearing isRun and interrupting together make a sleeping run() wake and leave its loop;
        // when called from within a step, the post-step check skips the sleep.
        isRun = false;
        this.interrupt();
    }

    public void buttonPositive() {
        Log.d(TAG, "ButtonPositive in " + state);

        // Only the confirmation state and the two end states react; in every other state OK is
        // ignored.
        switch (state) {
            case ConfirmUpdate:
                update(true);
                break;
            case UpdateSuccess:
            case UpdateFail:
                cleanup();
                break;
        }
    }

    public void buttonNegative() {
        Log.d(TAG, "Cancel");
        // Cancel only matters while confirming, where it leads to UpdateRejected and then cleanup.
        switch (state) {
            case ConfirmUpdate:
                update(false);
                break;
            default:
                Log.d(TAG, "State:" + state + " buttNeg");
                break;
        }
    }


    public String stepToString() {
        return "" + state;
    }
}
