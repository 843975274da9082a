/*
 * Drives an over-the-air firmware update of a local device through a modal progress dialog.
 * checkDevice decides whether an update is needed and creates the single Updater. The dialog's OK
 * button sends a start command. Each device acknowledgement (got_*) advances a state machine
 * through segment upload, checksum validation and reboot, and each step's command is resent until
 * answered. A timer thread raises a communication error after 20 seconds of silence. endUpdate
 * stops both helper threads, closes the dialog, marks the device usable or not and re-enables
 * normal communication.
 */
package velvefen.sicc.communication.united.fota;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import velvefen.sicc.R;
import velvefen.sicc.communication.united.UnitedCommands;
import velvefen.sicc.communication.united.UnitedErrors;
import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.communication.united.manager.UnitedManager;
import velvefen.sicc.device.Device;
import velvefen.sicc.device.configuration.FirmwareInfo;
import velvefen.sicc.tool.ResourceManager;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.base.Displayable;
import velvefen.sicc.ui.dialog.DialogBase;

import java.io.InputStream;
import java.net.InetAddress;
import java.util.Arrays;

public class Updater {
	/**
	 * Only one update runs at a time: the constructor sets this, DialogUpdate.dismiss clears it,
	 * and checkDevice refuses to start while it is non-null.
	 */
	public static Updater instance = null;
	/**
	 * Raw resource ids of the two firmware images; the image uploaded is the one the device did
	 * not name in its start reply.
	 */
	int user[] = new int[2];
	
	InputStream in;
	byte[] file;
	int userbin = -1;
	/**
	 * byteCount is the padded image size, always a multiple of segmentLength once a image is
	 * opened; segmentNo is the next segment the device should acknowledge.
	 */
	int byteCount, segmentNo, checksum;
	
	boolean success;
	
	DialogUpdate dial;
	/**
	 * Values of state, shown by the dialog; expected_state uses the same numbers to record what
	 * the last command is waiting for.
	 */
	final static int state_idle = 0;
	final static int state_update = 1;
	final static int state_end = 2;
	final static int state_reboot = 3;
	final static int state_error = 4;

	final static int code_state_idle = 65535;
	final static int code_state_end = 65534;
	final static int code_state_error = code_state_end - 2;
	final static int code_state_reboot = 1048573;
	
	static final int pingTime = 1000;
	/**
	 * Bytes per segment; the image is padded to a multiple of this and progress is counted in
	 * these units.
	 */
	static final int segmentLength = 1024;
	/**
	 * Reboot delay sent to the device; got_reboot compares the echoed value with it but only logs
	 * a mismatch.
	 */
	static final int milisToReboot = 1000;

	/**
	 * Resend interval for the end command, used instead of the resender's default.
	 */
	static final int endTimeout = 5000;

	int state, expected_state, error_code;
	boolean dismissable = false;
	
	FirmwareInfo info;

	Device dv;
	
	UpdaterTimeout timeout;
	UpdaterResender resender;
	
	private static boolean neverUpdate = false, alwaysUpdate = false;

	/**
	 * Checks run in order: flags, remote, an update already running, firmware known, then version.
	 * An outdated device is marked unusable before the online and current-device checks, so it
	 * stays unusable even when no update starts. Returns true only when a new Updater was created.
	 */
	public static boolean checkDevice(Device dv) {
		Log.d("updater_check", "Checking "+dv.getName());
		if(neverUpdate) {
			Log.d("updater_check", "Never update flag");
			return false;
		}
		if(dv.isRemote()) {
			Log.d("updater_check", "Device is remote! exit");
			return false;
		}
		if(instance != null) {
			Log.d("updater_check", "Instance was already active? Return!");
			return false;
		}
		if(dv.hasInitedFirmware() != true) {
			Log.d("updater_check", "Device has no firmware");
			dv.setUsable(false);
			return false;
		}
		// alwaysUpdate forces this branch even for a device already on the latest version.
		if(alwaysUpdate || dv.isLatestVersion() != true) {
			dv.setUsable(false);
			Log.d("updater_check", "Device is not latest");
			if(dv.isOnline() != true) {
				Log.d("updater_check", "Device is not online");
				return false;
			}
			if(Displayable.getDevice() != dv) {
				Log.d("updater_check", "Device is not current");
				return false;
			}
			//all tests passed, now show dialog
			Log.d("updater_check", "Start update");
			new Updater(dv);
			return true;
		}
		// Up to date: the device is made usable and its resources are checked.
		Log.d("updater_check", "Up to date");
		dv.setUsable(true);
		dv.checkResource();
		return false;
	}
	
	/**
	 * Publishes itself as the single instance before init opens the dialog and starts the timer.
	 */
	public Updater(Device dv) {
		instance = this;
		this.dv = dv;
		init();
	}

	/**
	 * Order matters: the dialog must exist before the timer starts, because a timeout calls
	 * set_state, which updates the dialog.
	 */
	protected void init() {
		//get firmware descriptor and both userbin resources
		int[] firmwareResources = ResourceManager.getFirmwareResources(dv);
		info = new FirmwareInfo();
		// The checksum from the descriptor is only provisional; send_end replaces it with one
		// computed from the padded image.
		checksum = info.initFromDescriptor(firmwareResources[0]);
		user[0] = firmwareResources[1];
		user[1] = firmwareResources[2];

		dial = new DialogUpdate();
		dial.setParent(this);
		MainActivity.instance.criticalDialog = dial;
		dial.show();

		success = true;

		//install timeout
		state = 0;
		expected_state = 0;
		error_code = 0;
		resender = null;
		timeout = new UpdaterTimeout(this);
		timeout.start();
		
		// Normal communication stays off for the whole update and is turned back on only in
		// endUpdate.
		UnitedManager.instance.setCommunication(false);
	}
	
	/**
	 * On success the device's stored firmware info is replaced with the latest descriptor. Both
	 * threads are stopped before the dialog closes, and dismissing the dialog clears instance so a
	 * later check can start again.
	 */
	public void endUpdate() {
		Log.d("updater", "Ending update with "+success);
		if(success == true) {
			FirmwareInfo info = getLatestFirmwareInfo(dv);
			dv.getConfiguration().setFirmware(info);
		}
		//close
		MainActivity.instance.criticalDialog = null;

		timeout.setActive(false);
		timeout = null;
		if(resender != null) {
			resender.clear();
			resender = null;
		}
		dial.dismiss();
		dv.setUsable(success);
		MainActivity.instance.update();
		UnitedManager.instance.setCommunication(true);
	}
	
	protected void set_state(int statecode) {
		state = statecode;
		dial.update();
	}

	/**
	 * Sends once at once, then replaces any running resender with one that repeats the same
	 * command every `time` milliseconds until an acknowledgement clears it.
	 */
	protected void send(int time, int t, int c, int i, byte[] data, InetAddress ip, int port) {
		UnitedManager.instance.sendNoManager(t, c, i, data, ip, port);
		if(resender != null) {
			resender.clear();
			resender = null;
		}
		resender = new UpdaterResender(time, t, c, i, data, ip, port);
	}

	/**
	 * Same as above with the resender's default 5000 ms interval.
	 */
	protected void send(int t, int c, int i, byte[] data, InetAddress ip, int port) {
		UnitedManager.instance.sendNoManager(t, c, i, data, ip, port);
		if(resender != null) {
			resender.clear();
			resender = null;
		}
		resender = new UpdaterResender(t, c, i, data, ip, port);
	}

	
	/**
	 * success drops to false until the reboot is acknowledged. expected_state 1 makes the idle
	 * dialog show the starting text and hide OK.
	 */
	protected void send_start() {
		Log.d("updater_start", "Send start");
		success = false;
		expected_state = 1;

		dial.update();

		send(UnitedCommands.Type.ota, UnitedCommands.Code.ota_start, 0, info.encode(), dv.getIp(), UnitedParams.port);
	}
	
	/**
	 * Both the first upload and each retry go through here; the payload is always exactly one
	 * segment.
	 */
	protected void send_segment(int x) {
		Log.d("updater_segment", "Send segment "+x);
		expected_state = 1;
		send(UnitedCommands.Type.ota, UnitedCommands.Code.ota_segment, x, read_bytes(x), dv.getIp(), UnitedParams.port);
	}
	
	/**
	 * Must run after the whole image is sent; the device's end reply is compared against this
	 * value in got_end.
	 */
	protected void send_end() {
		checksum = calc_checksum();
		Log.d("updater_end", "Send end checksum: "+checksum);
		expected_state = 3;

		send(endTimeout, UnitedCommands.Type.ota, UnitedCommands.Code.ota_end, checksum, null, dv.getIp(), UnitedParams.port);
	}
	
	protected void send_reboot(int x) {
		Log.d("updater_reboot", "Send reboot in "+x);
		expected_state = 0;
		send(UnitedCommands.Type.ota, UnitedCommands.Code.ota_reboot, x, null, dv.getIp(), UnitedParams.port);
	}
	
	protected void send_state() {
		Log.d("updater_state", "Send state");
		send(UnitedCommands.Type.ota, UnitedCommands.Code.ota_state, 0, null, dv.getIp(), UnitedParams.port);
	}
	
	/**
	 * Puts the dialog in the error state at once; a later stop acknowledgement moves it back to
	 * idle.
	 */
	protected void send_stop() {
		Log.d("updater_stop", "Send stop");
		expected_state = 0;
		send(UnitedCommands.Type.ota, UnitedCommands.Code.ota_stop, 0, null, dv.getIp(), UnitedParams.port);
		set_state(state_error);
	}
	 
	/**
	 * Only accepted while idle, so duplicate start replies are ignored. x is the image number the
	 * device reports, and the other one is uploaded: x = 0 opens user[1], x = 1 opens user[0].
	 */
	public void got_start(int x) {
		Log.d("updater", "Ack Start "+x);
		got_message();
		if(state != state_idle)
			return;
		userbin = x;
		try {
			if(in != null)
				in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		open_userbin((x+1)%2);
		segmentNo = 0;
		set_state(1);
		send_segment(0);
	}
	
	/**
	 * An acknowledgement lower than expected rewinds to it, and a higher one is ignored. The next
	 * segment is always one past that point. Example with byteCount 2048: ack 0 gives segmentNo 1
	 * and 1024 ≠ 2048, so segment 1 is sent; ack 1 gives 2 and 2048 = 2048, so the end command
	 * follows.
	 */
	public void got_segment(int x) {
		Log.d("updater_segmentrec", "Ack segment " + x);
		got_message();
		if(state != state_update)
			return;
		if(x != segmentNo)
		{
			Log.d("updater_diffseg", "Segments different got:"+x + " has:"+segmentNo);
			//we did not received any missing segments
			if(x < segmentNo) {
				segmentNo = x;
			}
		}
		segmentNo+=1;
		if(segmentNo*segmentLength != byteCount) {
			set_state(1);
			send_segment(segmentNo);
		} else {
			Log.d("updater_segmentrec", "end");
			set_state(2);
			send_end();
		}
	}
	
	/**
	 * The device echoes its checksum of the received image; any mismatch stops the update instead
	 * of rebooting.
	 */
	public void got_end(int x) {
		Log.d("updater_end", "Ack end "+Integer.toHexString(x));
		got_message();
		if(state != state_end) {
			Log.d("updater_end", "State is not end!");
			return;
		}
		if(x != checksum) {
			send_stop();
			set_state(state_error);
			Log.d("updater_end", "Bad checksum! Got "+Integer.toHexString(x)+" and wanted "+Integer.toHexString(checksum));
			return;
		}
		Log.d("updater_end", "end success");
		set_state(state_reboot);
		send_reboot(milisToReboot);
	}
	
	/**
	 * Only accepted in the reboot state; this is the one path that marks the update successful
	 * before ending it.
	 */
	public void got_reboot(int x) {
		Log.d("updater_reboot", "Ack reboot "+x);
		got_message();

		if(state != state_reboot)
		{
			Log.d("updater_reboot", "State is not reboot");
			return;
		}
		
		if(x != milisToReboot) {
			Log.d("updater_reboot", "Different time for reboot");
		}
		success = true;
		Log.d("updater_reboot", "Done close dialog");
		endUpdate();
	}
	
	public void got_state(int x) {
		Log.d("updater", "Ack state "+x);
		got_message();
	}
	
	/**
	 * Stops resending the stop command and returns to idle. Because success is false by then, the
	 * dialog offers a retry.
	 */
	public void got_stop() {
		Log.d("updater_stop", "Ack stop");
		got_message();
		if(resender != null) {
			resender.clear();
			resender = null;
		}
		set_state(state_idle);
	}
	
	/**
	 * Any error report counts as contact, so the timer is reset. A flash error during upload only
	 * resends the current segment. Every other handled error stops the update and records its code
	 * for the dialog. Unknown codes only reset the timer and clear success.
	 */
	public void got_error(int x, int y) {
		Log.d("updater_error", "Ack ERROR "+x+" " + y);
		timeout.resetTime();
		success = false;
		switch(x) {
		case UnitedErrors.ota_state:
			Log.d("updater_error", "State error, unitedGetLogin stop");
			send_stop();
			error_code = x;
			set_state(state_error);
			break;
		case UnitedErrors.ota_checksum:
			Log.d("updater_error", "Checksum error, unitedGetLogin stop");
			send_stop();
			error_code = x;
			set_state(state_error);
			break;
		case UnitedErrors.ota_flash:
			if(state == state_update) {
				Log.d("updater_error", "OTA flash error, no stop");
				send_segment(segmentNo);
			} else {
				Log.d("updater_error", "OTA flash critical error, unitedGetLogin stop");
				send_stop();
				error_code = x;
				set_state(state_error);
			}
			break;
		}
	}
	
	/**
	 * Any reply counts as a live link: it restarts the 20 s countdown and ends resending of the
	 * last command.
	 */
	void got_message() {
		timeout.resetTime();
		if (resender != null) {
			resender.clear();
			resender = null;
		}	
	}
	
	/**
	 * The image is read into a buffer padded to whole segments and filled with 0xff beyond the
	 * real data. Example: 1500 bytes, 1500 % 1024 = 476, plus 548 gives 2048, two segments. Read
	 * errors are only logged, leaving the earlier byteCount and file.
	 */
	protected void open_userbin(int x) {
		try {
			in = MainActivity.instance.getApplicationContext().getResources().openRawResource(user[x]);
			in.mark(0);
			int tmp = in.available();
			byteCount = tmp;
			//pad to a whole number of segments
			if(byteCount%segmentLength != 0) {
				byteCount+=segmentLength - (byteCount%segmentLength);
				Log.d("updater_openuserbin", "New byte count: "+byteCount);
			}
			file = new byte[byteCount];
			Arrays.fill(file, (byte) 0xff);
			in.read(file, 0, in.available());
			in.close();
			in = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("updater_openuserbin", " ByteCount="+byteCount);
	}

	/**
	 * One buffer is reused for every segment, so each returned array is overwritten by the next
	 * call.
	 */
	protected byte[] read_buffer = new byte[segmentLength];
	protected byte[] read_bytes(int x) {
		//no need to translate to unsigned byte
		System.arraycopy(file, x*segmentLength, read_buffer, 0, segmentLength);
		return read_buffer;
	}

	/**
	 * XOR of every padded byte, starting from 0x55. Bytes are sign-extended, and the final mask
	 * keeps only the low 8 bits. Example: bytes 0x01, 0x02 give 0x55 ^ 0x01 ^ 0x02 = 0x56.
	 */
	protected int calc_checksum() {
		int tmp = 0x55;
		for(int x = 0; x < file.length; x++) {
			tmp ^= file[x];
		}
		return tmp & 0xff;
	}
	
	/**
	 * The divisor is one more than the segment count, so upload alone never reaches 100. Example:
	 * byteCount 2048 gives divisor 3, and segmentNo 1 gives 33.
	 */
	public int getProgress() {
		int tmp = byteCount/segmentLength + 1;
		return segmentNo*100 / tmp;
	}
	
	public synchronized void setError(int i) {
		error_code = i;
	}
	
	public synchronized int getError() {
		return error_code;
	}
	
	/**
	 * Called from the timer thread. Waiting idle with nothing sent only restarts the countdown.
	 * Silence during reboot is taken as the device restarting and ends the update with the current
	 * success flag. Otherwise error code -1 marks a lost link.
	 */
	public synchronized void communicationTimeout() {
		Log.d("updater_communication", "Timeout "+state+" i "+expected_state);
		if(state == state_idle && expected_state == state_idle) {
			Log.d("updater_communication", "Ignore");
			timeout.resetTime();
		} else if (state == state_reboot) {
			Log.d("updater_communication", "Is rebooting!");
			endUpdate();
		} else {
			Log.d("updater_communication", "Error");
			error_code = -1;
			set_state(state_error);
		}
	}
	

	/**
	 * Reads only the descriptor, the first entry of the device's firmware resources.
	 */
	public static FirmwareInfo getLatestFirmwareInfo(Device dv) {
		FirmwareInfo tmp = new FirmwareInfo();
		int[] pezdy = ResourceManager.getFirmwareResources(dv);
		tmp.initFromDescriptor(pezdy[0]);
		return tmp;
	}

	public static FirmwareInfo getDefaultFirmwareInfo() {
		FirmwareInfo tmp = new FirmwareInfo();
		tmp.initFromDescriptor(ResourceManager.getDefaultFirmwareDescriptor());
		return tmp;
	}

	//threads
	public static class UpdaterTimeout extends Thread {
		static final int defaultSleepTime = 1000;
		static final int defaultFailTime = 20000;
		int sleepTime = defaultSleepTime;
		int failTime = defaultFailTime;
		boolean isActive = true;
		int timePassed = 0;
		Updater parent;
		
		public UpdaterTimeout(Updater p) {
			parent = p;
		}

		public void run() {
			while(getActive() == true) {
				try {
					sleep(sleepTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Rechecked after sleeping so a timer stopped by endUpdate does not fire a late
				// timeout.
				if(getActive() == false)
					return;
				incTime();
				//timeout error handler triggers errorstate
				if(getTimePassed() > failTime) {
					parent.communicationTimeout();
				}
			}
		}

		public synchronized void resetTime() {
			timePassed = 0;
		}

		synchronized void incTime() {
			timePassed += sleepTime;
		}

		synchronized int getTimePassed() {
			return timePassed;
		}

		public synchronized void setActive(boolean b) {
			isActive = b;
		}

		public synchronized boolean getActive() {
			return isActive;
		}
	}

	/**
	 * Repeats one command at a fixed interval until clear. It starts itself in the constructor, so
	 * creating one is enough to begin resending.
	 */
	public class UpdaterResender extends Thread {
		static final int sleepMilis = 5000;
		public volatile boolean resend;
		int cmd_type;
		int cmd_code;
		int cmd_sub;
		byte[] cmd_data;
		InetAddress address;
		int port;
		int sleep;
		
		public UpdaterResender(int t, int c, int i, byte[] data, InetAddress ip, int port) {
			cmd_type = t;
			cmd_code = c;
			cmd_sub = i;
			cmd_data = data;
			this.address = ip;
			this.port = port;
			sleep = sleepMilis;
			resend = true;
			start();
		}
		
		public UpdaterResender(int time, int t, int c, int i, byte[] data, InetAddress ip, int port) {
			cmd_type = t;
			cmd_code = c;
			cmd_sub = i;
			cmd_data = data;
			this.address = ip;
			this.port = port;
			sleep = time;
			resend = true;
			start();
		}

		public void run() {
			while(resend == true) {
				try {
					sleep(sleep);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// resend may have been cleared during the sleep; checking again stops a stale
				// command from going out after its reply arrived.
				if(resend == true) {
					Log.d("updater_resender", "Resending!");
					UnitedManager.instance.sendNoManager(cmd_type, cmd_code, cmd_sub, cmd_data, address, port);
				} else {
					return;
				}
			}
		}
		
		public synchronized void clear() {
			resend = false;
		}
	}
	
	/**
	 * Modal update dialog whose OK and Cancel handlers act on the parent Updater; its text,
	 * progress and OK visibility follow the parent's state.
	 */
	public static class DialogUpdate extends DialogBase {
		Updater parent;
		TextView textView;
		ProgressBar progressBar;
		Button positiveButton;
		View v;

		public DialogUpdate() {
			super();
		}

		public synchronized void setParent(Updater updater) {
			parent = updater;
		}

		/**
		 * Both buttons get null listeners here; the real handlers are attached in onShow so a
		 * click does not close the dialog automatically.
		 */
		public void build(AlertDialog.Builder builder) {
			if (parent == null) {
				Log.d("dialog_update_build", "parent null return");
				return;
			} else {
				Log.d("dialog_update_build", "parent ok, build");
			}
			View v = MainActivity.instance.getLayoutInflater().inflate(R.layout.dialog_update, null);
			progressBar = v.findViewById(R.id.dialog_update_progressbar);
			textView = v.findViewById(R.id.dialog_update_textview);
			this.setTitle(MainActivity.instance.getResources().getString(R.string.fota_title));
			textView.setText(MainActivity.instance.getResources().getString(R.string.fota_update_q));
			progressBar.setIndeterminate(true);
			builder.setPositiveButton(MainActivity.instance.getResources().getString(R.string.dialog_ok), null);
			builder.setNegativeButton(MainActivity.instance.getResources().getString(R.string.dialog_cancel), null);
			builder.setView(v);
		}

		/**
		 * OK only starts an update from idle; clicks in other states are ignored.
		 */
		protected View.OnClickListener positiveListener() {
			Log.d("updater_ui", "OK click");
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (parent.state == state_idle)
						parent.send_start();
				}
			};
		}

		/**
		 * Cancel ends at once when idle or after a lost link. Other errors do nothing, and during
		 * an active transfer it sends stop.
		 */
		protected View.OnClickListener negativeListener() {
			Log.d("updater_ui", "Cancel click");
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (parent.state) {
					case state_error:
						if (parent.error_code != -1) {
							break;
						}
						// communication lost: close like idle
					case state_idle:
						parent.success = false;
						parent.endUpdate();
						break;
					default:
						parent.send_stop();
						break;
					}
				}
			};
		}

		
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Log.d("dialog_update_create", "on create!");
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialog);
			build(builder);
			View v2 = MainActivity.instance.getLayoutInflater().inflate(R.layout.dialog_title, null);
			TextView tv = v2.findViewById(R.id.dialog_title_text);
			tv.setText(title);
			builder.setCustomTitle(v2);

			final AlertDialog dialog = builder.create();
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
					Button b2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
					b.setOnClickListener(positiveListener());
					b2.setOnClickListener(negativeListener());
					b.setText(MainActivity.instance.getResources().getString(R.string.dialog_ok));
					b2.setText(MainActivity.instance.getResources().getString(R.string.dialog_cancel));
					b.setVisibility(View.VISIBLE);
					b2.setVisibility(View.VISIBLE);
					// Cancelling by back press or by touching outside is disabled, so the update
					// can only leave through the handlers above.
					setCancelable(false);
					removeGhostView(dialog);
					positiveButton = b;
				}
			});
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}

		/**
		 * Posted to the main looper because state changes also come from the timer thread, and
		 * views may only be changed there.
		 */
		public void update() {
			final Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable(){
				@Override
				public void run() {
					//update progressbar accordling to state
					switch(parent.state) {
						case state_idle:
							Log.d("updater_uidialog", "Idle "+parent.success + " expected "+parent.expected_state);
							// After send_start, expected_state is 1 while state is still idle,
							// which means the start reply is awaited.
							if (parent.expected_state == state_update) {
								textView.setText(MainActivity.instance.getResources().getString(R.string.fota_starting));
								progressBar.setIndeterminate(false);
								progressBar.setProgress(0);
								positiveButton.setVisibility(View.INVISIBLE);
							}
							else if (parent.success == true) {
								textView.setText(MainActivity.instance.getResources().getString(R.string.fota_update_q));
								progressBar.setIndeterminate(true);
								positiveButton.setVisibility(View.VISIBLE);
							}
							else {
								textView.setText(MainActivity.instance.getResources().getString(R.string.fota_retry));
								progressBar.setIndeterminate(true);
								positiveButton.setVisibility(View.VISIBLE);
							}
							break;
						case state_update:
							Log.d("updater_uidialog", "segment "+parent.getProgress());
							textView.setText(MainActivity.instance.getResources().getString(R.string.fota_inprogress));
							progressBar.setIndeterminate(false);
							progressBar.setProgress(parent.getProgress());
							positiveButton.setVisibility(View.INVISIBLE);
							break;
						case state_end:
							Log.d("updater_uidialog", "end");
							textView.setText(MainActivity.instance.getResources().getString(R.string.fota_validating));
							progressBar.setIndeterminate(true);
							positiveButton.setVisibility(View.INVISIBLE);
							break;
						case state_reboot:
							Log.d("updater_uidialog", "reboot");
							// success becomes true in got_reboot just before the dialog closes, so
							// this state usually shows the validated text.
							if (parent.success) {
								textView.setText(MainActivity.instance.getResources().getString(R.string.fota_rebooting));
							} else {
								textView.setText(MainActivity.instance.getResources().getString(R.string.fota_validated));
							}
							progressBar.setIndeterminate(true);
							positiveButton.setVisibility(View.INVISIBLE);
							break;
						case state_error:
							Log.d("updater_uidialog", "error");
							int errorCode = parent.getError();
							switch (errorCode) {
								// -1 is the code communicationTimeout sets; the others come from
								// device error reports.
								case -1:
									textView.setText(MainActivity.instance.getResources().getString(R.string.error_prefix) + MainActivity.instance.getResources().getString(R.string.error_communication_lost));
									break;
								case UnitedErrors.ota_state:
									textView.setText(MainActivity.instance.getResources().getString(R.string.error_prefix) + MainActivity.instance.getResources().getString(R.string.error_bad_fota_state));
									break;
								case UnitedErrors.ota_checksum:
									textView.setText(MainActivity.instance.getResources().getString(R.string.error_prefix) + MainActivity.instance.getResources().getString(R.string.error_bad_checksum));
									break;
								case UnitedErrors.ota_flash:
									textView.setText(MainActivity.instance.getResources().getString(R.string.error_prefix) + MainActivity.instance.getResources().getString(R.string.error_flash_operation));
									break;
								default:
									textView.setText(MainActivity.instance.getResources().getString(R.string.error_prefix) + MainActivity.instance.getResources().getString(R.string.error_getting_error));
									break;
							}
							progressBar.setIndeterminate(true);
							positiveButton.setVisibility(View.INVISIBLE);
							break;
						}
				}
			});
		}

		/**
		 * Clearing the static instance here lets checkDevice start a new update after the dialog
		 * closes.
		 */
		public void dismiss() {
			super.dismiss();
			Updater.instance = null;
		}

	}
}
