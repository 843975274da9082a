/*
 * Shows one boiler's state on a card and lets the user switch power, pick a mode and change the
 * setpoint. initFromRoot binds the views, wires the click listeners and draws once through
 * boilerToUI, which picks the unusable, online or offline layout. Each listener edits the shared
 * boiler model, marks it changed with setChanged(true), then calls update, which posts boilerToUI
 * to the main thread. Two helper threads keep the card fresh: UISmartTimeUpdate ticks while a
 * Smart recording runs, and UIErrorUpdate rewrites the problem text every 3 s while problems
 * exist. onDestroyView stops both threads once the view is gone.
 */
package velvefen.sicc.device.boiler;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import velvefen.sicc.R;
import velvefen.sicc.communication.united.UnitedCommands;
import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.communication.united.fota.Updater;
import velvefen.sicc.communication.united.manager.UnitedManager;
import velvefen.sicc.device.boiler.Boiler;
import velvefen.sicc.device.boiler.BoilerTool;
import velvefen.sicc.device.boiler.plan.Plan;
import velvefen.sicc.device.boiler.smart.Smart;
import velvefen.sicc.device.problem.Problem;
import velvefen.sicc.tool.ToolTemperature;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.base.UIFragment;
import velvefen.sicc.ui.dialog.DialogDescription;
import velvefen.sicc.ui.dialog.DialogList;
import velvefen.sicc.ui.dialog.DialogProblem;
import velvefen.sicc.ui.dialog.DialogTemperature;
import velvefen.sicc.ui.dialog.DialogWarning;

/**
 * Every listener, redraw and helper thread reads the one boiler object stored here, so a change
 * made by any of them shows up on the next redraw.
 */
public class UIBoiler extends UIFragment {
    final static String TAG = "UIBoiler";

    /**
     * The boiler is set straight on the field rather than passed in arguments. Use this instead of
     * the bare constructor, because every method dereferences boiler.
     */
    public static Fragment newInstance(Boiler boiler) {
        UIBoiler fragment = new UIBoiler();
        fragment.boiler = boiler;

        return fragment;
    }

    protected Boiler boiler;
    protected TextView name, temperature, setpoint, subtitle, degree, problem, problem_temp;
    protected ImageView power, mode, relay, remote, bck_mode, bck_power;
    protected RelativeLayout background;

    /**
     * Non-null only while the last onlineToUI saw a problem. onlineToUI creates it at most once
     * and clears it when problems end, so each fragment has at most one.
     */
    protected UIErrorUpdate errorUpdate = null;

    /**
     * Every view is looked up before initListeners and boilerToUI run, because both of them
     * dereference these fields.
     */
    @Override
    protected void initFromRoot(View root){
        this.temperature = root.findViewById(R.id.boiler_temperature);
        this.setpoint = root.findViewById(R.id.boiler_setpoint);
        this.problem = root.findViewById(R.id.boiler_problem);
        this.problem_temp = root.findViewById(R.id.boiler_problem_temp);
        this.subtitle = root.findViewById(R.id.boiler_subtitle);
        this.name = root.findViewById(R.id.boiler_name);
        this.degree = root.findViewById(R.id.boiler_setpoint_degree);
        this.power = root.findViewById(R.id.boiler_power);
        this.mode = root.findViewById(R.id.boiler_mode);
        this.relay = root.findViewById(R.id.boiler_relay);
        this.remote = root.findViewById(R.id.boiler_remote);
        this.bck_power = root.findViewById(R.id.boiler_bck_power);
        this.bck_mode = root.findViewById(R.id.boiler_bck_mode);
        this.background = root.findViewById(R.id.boiler_ctrl_container);

        initListeners();

        boilerToUI();

        Updater.checkDevice(boiler);
    }

    void initListeners(){
        this.setpoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while power is off. Manual mode opens the temperature picker,
                // Timer opens the plan only when online, and limited or critical list the
                // problems. Any other mode does nothing.
                if(!boiler.getBoiler().isPower()) return;
                switch(boiler.getBoiler().getMode()){
                    case BoilerTool.mode_manual:
                        showManualDialog();
                        break;
                    case BoilerTool.mode_timer:
                        if(boiler.isOnline())
                            openPlan();
                        break;
                    case BoilerTool.mode_limited:
                        DialogProblem.getEWList(boiler.getProblems());
                        break;
                    case BoilerTool.mode_critical:
                        DialogProblem.getEWList(boiler.getProblems());
                        break;
                }
            }
        });

        this.problem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogProblem.getEWList(boiler.getProblems());
            }
        });

        this.mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap passes while power is on, or while a problem exists even with power off.
                // This matches onlineToUI, which keeps the mode icon enabled in the off state only
                // when there is a problem.
                if(!boiler.getBoiler().isPower() && !boiler.hasProblem()) return;
                if(boiler.getBoiler().normalMode()){
                    DialogList dialog = new DialogList();
                    dialog.setList(BoilerTool.getModeList());
                    dialog.setImages(BoilerTool.getImageResources());
                    dialog.setTitle(MainActivity.instance.getResources().getString(R.string.set_mode));
                    dialog.setListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int newmode, long id) {
                            // The clicked list position is used directly as the new mode code, so
                            // the order of getModeList must match the mode codes.
                            int curmode = boiler.getBoiler().getMode();

                            // Picking the current mode only closes the list, so the boiler is not
                            // marked changed and nothing is sent.
                            if(curmode == newmode) {
                                dialog.dismiss();
                                return;
                            }


                            // Leaving Smart needs confirmation. The list closes at once, and the
                            // mode changes only when OK is pressed. Cancel leaves the mode and the
                            // changed flag untouched.
                            if(curmode == BoilerTool.getModeCode(BoilerTool.BoilerMode.Smart)){
                                showSmartWarning(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("smart_warning", "OK "+curmode+" new "+newmode);
                                        boiler.getBoiler().setMode(newmode);
                                        boiler.setChanged(true);
                                        update();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("smart_warning", "Cancel");
                                    }
                                });

                                dialog.dismiss();

                                return;
                            }

                            // The model is changed and flagged before update, so the posted redraw
                            // already shows the new mode.
                            boiler.getBoiler().setMode(newmode);
                            boiler.setChanged(true);

                            dialog.dismiss();

                            update();
                        }
                    });
                    dialog.show();
                }
                else{
                    // Outside normal mode, the tap shows a description only for limited and
                    // critical. Any other mode code does nothing.
                    int mode = boiler.getBoiler().getMode();
                    switch (mode){
                        case BoilerTool.mode_limited:
                            Log.d(TAG, "Open Limited Dialog");
                            DialogDescription.display(MainActivity.instance.getResources().getString(R.string.boiler_mode_limited), MainActivity.instance.getResources().getString(R.string.ew_limited_descr));
                            break;
                        case BoilerTool.mode_critical:
                            DialogDescription.display(MainActivity.instance.getResources().getString(R.string.boiler_mode_critical),MainActivity.instance.getResources().getString(R.string.ew_critical_descr));
                            Log.d(TAG, "Open Critical Dialog");
                            break;
                    }
                }
            }
        });

        this.power.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Power switch, check smart");
                // Turning Smart off while it is powered needs confirmation. Turning it on first
                // resets the recording. Every other mode toggles at once.
                if(boiler.getBoiler().getMode() == BoilerTool.getModeCode(BoilerTool.BoilerMode.Smart)){
                    if(boiler.getBoiler().isPower()) {
                        showSmartWarning(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Toggles the power as it stands when OK is pressed, instead of
                                // setting it to off.
                                boiler.getBoiler().setPower(!boiler.getBoiler().isPower());
                                boiler.setChanged(true);
                                update();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("smart_warning", "Cancel");
                            }
                        });
                    }
                    else{
                        // The recording is reset before power comes back, so the new power state
                        // and the reset reach the model together and are flagged by the same
                        // setChanged.
                        boiler.recordingReset();
                        boiler.getBoiler().setPower(!boiler.getBoiler().isPower());
                        boiler.setChanged(true);
                        update();
                    }
                }
                else{
                    boiler.getBoiler().setPower(!boiler.getBoiler().isPower());
                    boiler.setChanged(true);
                    update();
                }
            }
        });
    }

    /**
     * The first listener runs on OK and the second on Cancel. Callers pass the action first and a
     * logging-only listener second.
     */
    void showSmartWarning(DialogInterface.OnClickListener listener, DialogInterface.OnClickListener listener1){
        DialogWarning dialogError = new DialogWarning();
        dialogError.setText(MainActivity.instance.getResources().getString(R.string.smart_stop_warning));
        dialogError.setOkListener(listener);
        dialogError.setCancelListener(listener1);
        dialogError.show();
    }

    /**
     * Hides every control and shows the connection-lost text in the subtitle. errorUpdate is left
     * running, but its loop posts nothing while the boiler is offline.
     */
    protected void offlineToUI(){
        name.setText(boiler.getName());

        subtitle.setText(MainActivity.instance.getResources().getString(R.string.error_connection_lost));
        subtitle.setVisibility(View.VISIBLE);
        subtitle.setEnabled(true);
        subtitle.setTextColor(MainActivity.instance.getResources().getColor(R.color.boiler_display_subtitle_offline));

        name.setEnabled(false);
        temperature.setEnabled(false);
        setpoint.setEnabled(false);
        mode.setEnabled(false);
        power.setEnabled(false);

        temperature.setVisibility(View.INVISIBLE);
        setpoint.setVisibility(View.INVISIBLE);
        degree.setVisibility(View.INVISIBLE);
        mode.setVisibility(View.INVISIBLE);
        power.setVisibility(View.INVISIBLE);
        bck_mode.setVisibility(View.INVISIBLE);
        bck_power.setVisibility(View.INVISIBLE);
        relay.setVisibility(View.INVISIBLE);
        problem.setVisibility(View.INVISIBLE);
        problem_temp.setVisibility(View.INVISIBLE);
        remote.setVisibility(View.INVISIBLE);

        background.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.boiler_display_background_off));

        setpoint.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.font_size_off));
    }

    /**
     * The same greyed layout as offlineToUI. Only the subtitle text differs.
     */
    protected void unusableToUI(){
        Log.d("uiboiler", "Unusable!");

        name.setText(boiler.getName());

        subtitle.setText("Not Updated!");
        subtitle.setVisibility(View.VISIBLE);
        subtitle.setEnabled(true);
        subtitle.setTextColor(MainActivity.instance.getResources().getColor(R.color.boiler_display_subtitle_offline));

        name.setEnabled(false);
        temperature.setEnabled(false);
        setpoint.setEnabled(false);
        mode.setEnabled(false);
        power.setEnabled(false);

        temperature.setVisibility(View.INVISIBLE);
        setpoint.setVisibility(View.INVISIBLE);
        degree.setVisibility(View.INVISIBLE);
        mode.setVisibility(View.INVISIBLE);
        power.setVisibility(View.INVISIBLE);
        bck_mode.setVisibility(View.INVISIBLE);
        bck_power.setVisibility(View.INVISIBLE);
        relay.setVisibility(View.INVISIBLE);
        problem.setVisibility(View.INVISIBLE);
        problem_temp.setVisibility(View.INVISIBLE);
        remote.setVisibility(View.INVISIBLE);

        background.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.boiler_display_background_off));

        setpoint.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.font_size_off));
    }

    /**
     * Redraws the card for an online boiler. Visibility is set by problem state first, then by
     * mode (subtitle and Smart), then by power (colours, enabled state, setpoint text). Last comes
     * the problem ticker. Later steps overwrite earlier ones, so the order matters.
     */
    protected void onlineToUI(){
        Log.d("UIBoiler", "Update Boiler UI "+boiler.getBoiler().getSetpoint());

        // Plain background colour first; the tint set in the power branch below is what decides
        // the final shade.
        background.setBackgroundColor(MainActivity.instance.getResources().getColor(R.color.boiler_display_background));

        name.setVisibility(View.VISIBLE);

        temperature.setVisibility(View.VISIBLE);

        // With a problem, the problem texts take the place of the setpoint and its degree sign in
        // the same spot.
        if(boiler.hasProblem()) {
            setpoint.setVisibility(View.INVISIBLE);
            degree.setVisibility(View.INVISIBLE);
            problem.setVisibility(View.VISIBLE);
            problem_temp.setVisibility(View.VISIBLE);
        }
        else{
            setpoint.setVisibility(View.VISIBLE);
            degree.setVisibility(View.VISIBLE);
            problem.setVisibility(View.INVISIBLE);
            problem_temp.setVisibility(View.INVISIBLE);
        }

        mode.setVisibility(View.VISIBLE);
        power.setVisibility(View.VISIBLE);

        bck_mode.setVisibility(View.VISIBLE);
        bck_power.setVisibility(View.VISIBLE);
        remote.setVisibility(View.VISIBLE);

        power.setEnabled(true);

        name.setText(boiler.getName());
        temperature.setText(ToolTemperature.getTemperatureNoUnit(boiler.getBoiler().getTemperature_high()));

        if(boiler.getBoiler().normalMode()) {
            setpoint.setText(ToolTemperature.getTemperature(boiler.getBoiler().getSetpoint()));
        }

        // The mode icon comes from the current mode code. Its colour filter is replaced further
        // down according to power and problems.
        mode.setImageResource(BoilerTool.getModeResource(boiler.getBoiler().getMode()));

        // The icon tells a local (Wi-Fi) connection from a network one. The Smart ticker uses the
        // same isLocal test to decide whether to resend.
        if(boiler.isLocal()) remote.setImageResource(R.drawable.remote_wifi);
        else remote.setImageResource(R.drawable.remote_network);

        // Timer mode shows the plan name in the subtitle. Until a plan exists, every redraw sends
        // another read and leaves the subtitle as the last redraw left it.
        if(boiler.getBoiler().getMode() == BoilerTool.getModeCode(BoilerTool.BoilerMode.Timer)){
            Plan plan = boiler.getPlan();

            if(plan == null){
                // No plan known yet, request it from the device
                UnitedManager.instance.send(UnitedCommands.Type.control, UnitedCommands.Code.scheduler_read, 0, null, boiler.getIp(), UnitedParams.port);
            }
            else {
                subtitle.setText(plan.getDisplayName());
                subtitle.setVisibility(View.VISIBLE);
                subtitle.setEnabled(true);
            }
        }
        else if(boiler.getBoiler().getMode() == BoilerTool.getModeCode(BoilerTool.BoilerMode.Smart)){
            // In Smart mode the measured temperature is hidden and the subtitle shows the Smart
            // state. Recording also starts the per-second ticker.
            temperature.setVisibility(View.INVISIBLE);
            int state = boiler.getBoiler().getSmart().getState();
            // An unknown state shows the generic error string instead of leaving stale text.
            switch (state){
                case Smart.state_off: subtitle.setText(MainActivity.instance.getResources().getString(R.string.smart_state_off)); break;
                case Smart.state_init: subtitle.setText(MainActivity.instance.getResources().getString(R.string.smart_state_idle)); break;
                case Smart.state_record:
                    Log.d("boiler_ui", "Smart Recording");
                    subtitle.setText(MainActivity.instance.getResources().getString(R.string.smart_state_recording)+" "+boiler.getBoiler().getSmart().getTime());
                    UISmartTimeUpdate.startInstance(this);
                    break;
                case Smart.state_function: subtitle.setText(MainActivity.instance.getResources().getString(R.string.smart_state_on)); break;
                default: subtitle.setText(MainActivity.instance.getResources().getString(R.string.dialog_error)); break;
            }
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setEnabled(true);
        }
        else {
            // Modes other than Timer and Smart have no subtitle, so it is hidden and disabled.
            subtitle.setVisibility(View.INVISIBLE);
            subtitle.setEnabled(false);
        }

        // Powered on, the setpoint is usable only without a problem, and the problem texts only
        // with one. The setpoint text is replaced with getSetpointUI at the larger font.
        if(boiler.getBoiler().isPower()){
            background.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.boiler_display_background));

            power.setColorFilter(getResources().getColor(R.color.boiler_display_element_foreground));
            mode.setColorFilter(getResources().getColor(R.color.boiler_display_element_foreground));

            bck_power.setColorFilter(getResources().getColor(R.color.boiler_display_element_background));
            bck_mode.setColorFilter(getResources().getColor(R.color.boiler_display_element_background));

            setpoint.setTextColor(getResources().getColor(R.color.boiler_display_main_foreground));
            setpoint.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.boiler_display_main_background));

            temperature.setTextColor(getResources().getColor(R.color.boiler_display_element_foreground));
            temperature.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.boiler_display_element_background));

            problem.setTextColor(getResources().getColor(R.color.boiler_display_main_foreground));
            problem.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.boiler_display_main_background));

            problem_temp.setTextColor(getResources().getColor(R.color.boiler_display_main_foreground));
            problem_temp.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.boiler_display_main_background));


            name.setTextColor(getResources().getColor(R.color.boiler_display_title));
            subtitle.setTextColor(getResources().getColor(R.color.boiler_display_subtitle));

            name.setEnabled(true);
            temperature.setEnabled(true);

            if(boiler.hasProblem()) {
                setpoint.setEnabled(false);
                problem.setEnabled(true);
                problem_temp.setEnabled(true);
            }
            else{
                setpoint.setEnabled(true);
                problem.setEnabled(false);
                problem_temp.setEnabled(false);
            }

            mode.setEnabled(true);

            setpoint.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.font_size_on));
            // This text replaces any setpoint text written earlier in this redraw.
            setpoint.setText(boiler.getBoiler().getSetpointUI());

            // The relay icon shows only while the relay is on and no problem exists.
            if(boiler.getBoiler().isRelay() && !boiler.hasProblem()) relay.setVisibility(View.VISIBLE);
            else relay.setVisibility(View.INVISIBLE);
        }
        else{
            // Powered off, the card greys out and the setpoint reads the off text at the small
            // font.
            background.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.boiler_display_background_off));

            power.setColorFilter(getResources().getColor(R.color.boiler_display_element_foreground));
            mode.setColorFilter(getResources().getColor(R.color.boiler_display_element_off_foreground));

            bck_power.setColorFilter(getResources().getColor(R.color.boiler_display_element_background));
            bck_mode.setColorFilter(getResources().getColor(R.color.boiler_display_element_off_background));

            setpoint.setTextColor(getResources().getColor(R.color.boiler_display_element_off_foreground));
            setpoint.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.boiler_display_main_off_background));


            problem.setTextColor(getResources().getColor(R.color.boiler_display_main_off_foreground));
            problem.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.boiler_display_main_off_background));

            problem_temp.setTextColor(getResources().getColor(R.color.boiler_display_main_off_foreground));
            problem_temp.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.boiler_display_element_off_background));

            temperature.setTextColor(getResources().getColor(R.color.boiler_display_element_off_foreground));
            temperature.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.boiler_display_element_off_background));

            name.setTextColor(getResources().getColor(R.color.boiler_display_title_off));
            // In Smart mode the subtitle is hidden while off. Otherwise it stays visible in the
            // offline colour.
            if(boiler.getBoiler().getMode() == BoilerTool.getModeCode(BoilerTool.BoilerMode.Smart)) subtitle.setVisibility(View.INVISIBLE);
            else subtitle.setTextColor(getResources().getColor(R.color.boiler_display_subtitle_offline));

            name.setEnabled(false);
            temperature.setEnabled(false);

            setpoint.setEnabled(false);
            // The mode icon stays tappable when off only if a problem exists, so the user can
            // still open the limited or critical description.
            if(boiler.hasProblem()) {
                problem.setEnabled(true);
                mode.setEnabled(true);
            }
            else{
                problem.setEnabled(false);
                mode.setEnabled(false);
            }

            degree.setVisibility(View.INVISIBLE);

            setpoint.setText(MainActivity.instance.getResources().getString(R.string.device_off));

            setpoint.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.font_size_off));

            relay.setVisibility(View.INVISIBLE);

            background.setBackgroundTintList(getContext().getResources().getColorStateList(R.color.boiler_display_background_off));
        }

        // setColorFilter replaces the filter set above, and multiplying by white leaves every
        // pixel as it is. For example, a pixel of (200,100,50) times (255,255,255)/255 stays
        // (200,100,50), so the mode icon keeps its own colours while a problem is shown.
        if(boiler.hasProblem()) {
            mode.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            // The problem ticker starts on the first redraw that sees a problem. Later redraws
            // reuse it.
            if(errorUpdate == null) errorUpdate = new UIErrorUpdate(this);
        }
        else{
            // stopRun only clears the flag. The old thread exits after its current sleep of up to
            // 3000 ms, and a new one may be created meanwhile if a problem returns.
            if(errorUpdate != null){
                errorUpdate.stopRun();
                errorUpdate = null;
            }
        }

        Log.d(TAG, "PR is enabled:"+problem.isEnabled());
    }

    /**
     * One static instance is shared by every UIBoiler and runs while a Smart boiler is in state 2,
     * which onlineToUI shows as recording. It ticks every 1000 ms and refreshes the display so the
     * recording time advances. For a local boiler it resends command 240/11 every 10th tick, which
     * is about every 10 s. It ends on its own once the mode or state changes, or once its
     * display's view is gone.
     */
    static class UISmartTimeUpdate extends Thread{
        /**
         * The display to refresh. startInstance can move it to a newer display while the loop
         * runs.
         */
        UIBoiler uiBoiler;
        /**
         * Cleared by the loop itself or by onDestroyView on the main thread; volatile so the loop
         * sees the main thread's write.
         */
        volatile boolean active;
        /**
         * Counts ticks of a local boiler since the last resend. It never advances for a remote
         * boiler.
         */
        int cnt;

        final static long sleepMs = 1000;
        final static int resendCnt = 10;
        /**
         * Null whenever no ticker is running. run sets it back to null as it ends.
         */
        public static UISmartTimeUpdate instance;

        public static void startInstance(UIBoiler uiBoiler){
            // Creates a thread only when none is running, so the repeated refreshes during
            // recording, which re-enter this path every second, don't start more. A running one
            // moves on to the display that asks last.
            if(instance == null) instance = new UISmartTimeUpdate(uiBoiler);
            else instance.uiBoiler = uiBoiler;
        }

        /**
         * The thread starts as soon as it is built, so creating one is enough to begin ticking.
         */
        public UISmartTimeUpdate(UIBoiler uiBoiler){
            this.uiBoiler = uiBoiler;

            this.active = true;

            start();
        }

        @Override
        public void run() {
            // The sleep comes first, so the first refresh runs about 1000 ms after the start. An
            // interrupt is only logged and the loop goes on.
            cnt = 0;
            while(active){
                try {
                    sleep(sleepMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Log.d("boiler_ui_smart", "smart time update");

                // Mode and Smart state are read again on every tick. Any other combination, or a
                // display whose view is gone, ends the loop.
                if(active && uiBoiler.boiler.getBoiler().getMode() == BoilerTool.getModeCode(BoilerTool.BoilerMode.Smart) && uiBoiler.boiler.getBoiler().getSmart().getState() == Smart.state_record) {
                    // update only posts a redraw, so the views are changed on the main thread, not
                    // on this one.
                    uiBoiler.update();

                    if (uiBoiler.boiler.isLocal()) {
                        // With resendCnt 10, ticks 1 to 9 send nothing. Tick 10 sends and resets
                        // cnt to 0, so a local boiler gets the command about every 10 s.
                        if (++cnt == resendCnt) {
                            cnt = 0;
                            UnitedManager.instance.send(UnitedCommands.Type.control, UnitedCommands.Code.smart_time, 0, null, uiBoiler.boiler.getIp(), UnitedParams.port);
                        }
                    }
                }
                else{
                    active = false;
                }
            }

            // Clearing the shared instance lets the next recording redraw create a fresh thread
            // through startInstance.
            instance = null;
        }
    }

    /**
     * While running, it checks every 3000 ms and posts showError to the main thread only when the
     * boiler is online. onlineToUI starts and stops it according to problem state.
     */
    static class UIErrorUpdate extends Thread{
        static final int period = 3000;

        /**
         * Holds the display, not the model: boiler.boiler is the boiler model and boiler.problem
         * is the view written by showError.
         */
        UIBoiler boiler;
        /**
         * Read and written only through the synchronized getRun and stopRun, so the main thread's
         * stop is seen by this loop.
         */
        boolean run;

        public UIErrorUpdate(UIBoiler boiler){
            this.run = true;
            this.boiler = boiler;

            start();
        }

        /**
         * Picks the problem letter from the mode: 'W' for mode_limited, 'E' for mode_critical, 'X'
         * for any other. If no active problem of that letter exists, the current problem text is
         * left as it is.
         */
        public void showError(){
            int mode = boiler.boiler.getBoiler().getMode();
            // Problem type: 'W' in limited mode, 'E' in critical mode, 'X' otherwise
            int errorType = 'X';
            switch (mode){
                case BoilerTool.mode_limited: errorType = 'W'; break;
                case BoilerTool.mode_critical: errorType = 'E'; break;
            }

            // The char is the letter to look up, for example 'E' when the mode is critical.
            Problem problem = boiler.boiler.getProblems().getActive((char)errorType);

            if(problem == null) return;

            Log.d("UIBoilerError", "Update error to:"+problem.toSetpointString());
            // Runs on the main thread, because run posts it through a main-looper Handler.
            boiler.problem.setText(problem.toSetpointString());
        }

        @Override
        public void run() {
            // The first check runs at once and each later one 3000 ms after the last. A stop is
            // noticed only after the current sleep.
            while (getRun()){
                // While the boiler is offline the loop keeps sleeping and skips the redraw, so the
                // thread survives offline spells.
                if(boiler.boiler.isOnline()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showError();
                        }
                    });
                }

                try {
                    sleep(period);
                } catch (Exception e) {
                    // Any exception from the sleep is printed and the loop goes on, so only
                    // stopRun ends it.
                    e.printStackTrace();
                }
            }
        }

        public synchronized void stopRun(){
            this.run = false;
        }

        public synchronized boolean getRun(){
            return run;
        }
    }

    /**
     * The view is gone, so the threads that redraw it stop. A new view starts them again from
     * boilerToUI.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(errorUpdate != null){
            errorUpdate.stopRun();
            errorUpdate = null;
        }
        // The Smart ticker stops only if it is still drawing this fragment. If another display has
        // taken it over through startInstance, it keeps running. Clearing active makes run end
        // after its current sleep.
        if(UISmartTimeUpdate.instance != null && UISmartTimeUpdate.instance.uiBoiler == this)
            UISmartTimeUpdate.instance.active = false;
    }

    /**
     * Usability is checked first, so an unusable boiler gets the not-updated layout even while
     * online.
     */
    protected void boilerToUI(){
        if(!boiler.isUsable()) unusableToUI();
        else if(boiler.isOnline()) onlineToUI();
        else offlineToUI();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.display_boiler;
    }

    /**
     * May be called from any thread, including the helper threads and dialog callbacks. The redraw
     * always runs on the main thread.
     */
    public void update(){
        new Handler(Looper.getMainLooper()).post(new Runnable(){
            @Override
            public void run() {
                boilerToUI();
            }
        });
    }

    void showManualDialog(){
        Log.d(TAG,"Manual Dialog");
        // The picked index i maps into getTemperatureRange(boiler), and the value stored is ten
        // times that entry. For example, an entry of 21 is saved as a setpoint of 210.
        DialogTemperature dtr = DialogTemperature.display(boiler);
        dtr.setListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                boiler.getBoiler().setSetpoint(ToolTemperature.getTemperatureRange(boiler).get(i)*10);
                boiler.setChanged(true);
                dtr.dismiss();
                update();
            }
        });
        dtr.show();
    }

    void openPlan(){
        Log.d(TAG,"Open current plan");

        // The read is sent first. Then the calling thread waits 200 ms so a reply can update
        // boiler.getPlan before it is checked.
        UnitedManager.instance.send(UnitedCommands.Type.control, UnitedCommands.Code.scheduler_read, 0, null, boiler.getIp(), UnitedParams.port);

        try {
            Thread.sleep(200);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG,"Opening plan UI");

        // Compared by identity with the shared empty plan. In that case, or when no plan has
        // arrived, a new plan with the localized default name is shown instead.
        if(boiler.getPlan() != null && boiler.getPlan() != Plan.empty_plan){
            Log.d(TAG,"Opening plan UI");

            // The existing plan is shown through the view it builds for this boiler.
            boiler.getPlan().getDisplayable(boiler).show();
        }
        else{
            Log.d(TAG,"Create new plan UI");

            Plan plan = new Plan("");
            plan.setName(MainActivity.instance.getResources().getString(R.string.plan_name_new));
            plan.getDisplayable(boiler).show();
        }
    }
}
