/*
 * Gathers the six configuration sections (basic info, firmware, network, station, soft AP,
 * hardware) and treats them as one binary block. list holds them in a fixed order, length is the
 * sum of their lengths, and encode and decode place each section at its own position(). compare,
 * check and toString walk the sections field by field or through list. The inner
 * ConfigurationDisplay builds a settings screen from the info, station and pin UI parts laid end
 * to end. It checks and applies the edited values, stores the device and sends changed config or
 * pin data to it through UnitedManager.
 */
package velvefen.sicc.device.configuration;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import velvefen.sicc.R;
import velvefen.sicc.communication.united.UnitedCommands;
import velvefen.sicc.communication.united.UnitedDataInterface;
import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.communication.united.manager.UnitedManager;
import velvefen.sicc.device.Device;
import velvefen.sicc.device.pin.DevicePin;
import velvefen.sicc.tool.Saver;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.base.Displayable;
import velvefen.sicc.ui.base.UIElement;
import velvefen.sicc.ui.dialog.DialogError;
import velvefen.sicc.ui.dialog.DialogSave;
import velvefen.sicc.ui.fragments.UIList;

import java.util.ArrayList;

public class Configuration implements UnitedDataInterface {
	protected BasicInfo info;
	protected FirmwareInfo firmware;
	protected NetworkInfo network;
	protected Station station;
	protected SoftAP softap;
	protected Hardware hardware;
	/**
	 * Sections in encode/decode order; the setters below swap entries in place, so this list and
	 * the typed fields point at the same objects.
	 */
	public ArrayList<UnitedDataInterface> list = new ArrayList<>();

	public Configuration () {
		info = new BasicInfo();
		firmware = new FirmwareInfo();
		network = new NetworkInfo();
		station = new Station();
		softap = new SoftAP();
		hardware = new Hardware();

		list.add(info);
		list.add(firmware);
		list.add(network);
		list.add(station);
		list.add(softap);
		list.add(hardware);
	}

	/**
	 * Deep copy through each section's copy constructor, with list rebuilt in the same order.
	 */
	public Configuration (Configuration c) {
		info = new BasicInfo(c.info);
		firmware = new FirmwareInfo(c.firmware);
		network = new NetworkInfo(c.network);
		station = new Station(c.station);
		softap = new SoftAP(c.softap);
		hardware = new Hardware(c.hardware);

		list.add(info);
		list.add(firmware);
		list.add(network);
		list.add(station);
		list.add(softap);
		list.add(hardware);
	}

	/**
	 * Stops at the first differing section; hardware counts as equal when company and model match,
	 * and its other data is not compared.
	 */
	public boolean compare (Configuration c) {
		if (!info.compare(c.getInfo()))
			return false;
		if (!firmware.compare(c.getFirmware()))
			return false;
		if (!network.compare(c.getNetwork()))
			return false;
		if (!station.compare(c.getStation()))
			return false;
		if (!softap.compare(c.getSoftap()))
			return false;
		if (hardware.getCompany() != c.getHardware().getCompany() || hardware.getModel() != c.getHardware().getModel())
			return false;

		return true;
	}

	@Override
	public byte[] encode() throws Exception {
		byte[] bytes = new byte[length()];

		for (UnitedDataInterface w : list) {
			Log.d("config_encode", "Encoding: " + w.getClass());
			byte[] array = w.encode();
			System.arraycopy(array, 0, bytes, w.position(), w.length());
		}

		return bytes;
	}

	@Override
	public boolean decode (byte[] bytes, int offset) throws Exception {
		boolean b = false;
		for (UnitedDataInterface w : list) {
			if (w.decode(bytes, offset + w.position())) {
				Log.d("config_decode_" + info.name ,"Different config decoded at " + w.getClass());
				b = true;
			}
		}

		Log.d("config_decode_" + info.name ,"Different config decoded:" + b);

		return b;
	}

	@Override
	public boolean check () {
		Log.d("config", "Check");
		if (!info.check())
			return false;
		if (!station.check())
			return false;
		if (!softap.check())
			return false;

		for (UnitedDataInterface co : list) {
			if (!co.check())
				return false;
		}
		return true;
	}

	@Override
	public int length() {
		int l = 0;
		for (UnitedDataInterface w : list)
			l += w.length();
		return l;
	}

	@Override
	public int position() {
		return 0;
	}

	@Override
	public String toString() {
		// Prints five sections, then a Specials heading followed by every list entry, so those
		// five appear twice.
		String r = "";

		r += info.toString();
		r += firmware.toString();
		r += network.toString();
		r += station.toString();
		r += softap.toString();

		r += "Specials\n";

		for (UnitedDataInterface w : list) {
			r += w.toString();
		}

		return r;
	}

	public BasicInfo getInfo() {
		return info;
	}

	public void setInfo(BasicInfo info) {
		// The current object must still be in list: otherwise indexOf returns -1 and list.set
		// throws IndexOutOfBoundsException.
		int i = list.indexOf(this.info);
		this.info = info;
		list.set(i, info);
	}

	public FirmwareInfo getFirmware() {
		return firmware;
	}

	public void setFirmware(FirmwareInfo firmware) {
		int i = list.indexOf(this.firmware);
		this.firmware = firmware;
		list.set(i, firmware);
	}

	public NetworkInfo getNetwork() {
		return network;
	}

	public void setNetwork(NetworkInfo networc) {
		int i = list.indexOf(this.network);
		this.network = networc;
		list.set(i, networc);
	}

	public Station getStation() {
		return station;
	}

	public void setStation(Station station) {
		int i = list.indexOf(this.station);
		this.station = station;
		list.set(i, station);
	}

	public SoftAP getSoftap() {
		return softap;
	}

	public void setSoftap(SoftAP softap) {
		int i = list.indexOf(this.softap);
		this.softap = softap;
		list.set(i, softap);

	}

	public void setHardware(Hardware hardware) {
		int i = list.indexOf(this.hardware);
		this.hardware = hardware;
		list.set(i, hardware);
	}

	public Hardware getHardware() {
		return hardware;
	}

	/**
	 * Returns the live list, not a copy, so changes made by callers affect encode and decode.
	 */
	public ArrayList<UnitedDataInterface> getSpecials() {
		return list;
	}

	public Displayable getDisplayable(Device device) {
		return new ConfigurationDisplay(this, device);
	}

	/**
	 * Non-static inner class: getFragment reads the enclosing object's info and station, while
	 * check, changed and save go through parent. When the display is created by getDisplayable,
	 * both refer to the same sections.
	 */
	public class ConfigurationDisplay extends Displayable {
		protected Configuration parent;
		protected Device device;
		protected DevicePin pin;
		/**
		 * Flat list shown by the fragment: info elements from index 0, station elements after
		 * info.elementNumber(), then pin elements. check, changed and save read values back at
		 * these offsets, and the list stays empty until getFragment fills it.
		 */
		ArrayList<UIElement> elements;

		boolean editing;
		UIList fragment;
		/**
		 * Set once the user has saved or chosen to discard, so onClose stops asking and the screen
		 * can close.
		 */
		boolean ignoreChange = false;

		public ConfigurationDisplay(Configuration config, Device device) {
			super(Displayable.Types.Settings);
			init(config, device);
		}

		protected void init (Configuration config, Device device) {
			parent = config;
			this.device = device;
			pin = this.device.getPin();
			editing = false;

			elements = new ArrayList<>();
		}

		@Override
		public int getIconOff() {
			return R.drawable.icon_settings;
		}

		@Override
		public int getIconOn() {
			return R.drawable.icon_settings;
		}

		@Override
		public Fragment getFragment() {
			// Rebuilt on each call so its order matches the offsets used when reading values back.
			elements.clear();
			elements.addAll(info.getElements());
			elements.addAll(station.getElements());
			elements.addAll(pin.getElements());

			fragment = (UIList)UIList.newInstance(elements);
			return fragment;
		}

		@Override
		public String getTitle() {
			return MainActivity.instance.getResources().getString(R.string.title_settings);
		}

		@Override
		public int getMenuId() {
			return 0;
		}


		@Override
		public View.OnClickListener getLeftListener() {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
				}
			};
		}

		@Override
		public View.OnClickListener getRightListener() {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					save();
				}
			};
		}

		@Override
		public int getIconLeft() {
			return R.drawable.icon_move_back;
		}

		@Override
		public int getIconRight() {
			return R.drawable.icon_save;
		}

		/**
		 * Validates each UI part at its offset in elements; any layout exception is shown in an
		 * error dialog and counts as a failed check.
		 */
		protected boolean check () {
			try {
				if(!parent.info.checkElements(elements, 0)) return false;
				int elements_no = parent.info.elementNumber();
				if (!parent.station.checkElements(elements, elements_no)) return false;
				elements_no += parent.station.elementNumber();
				if (!pin.checkElements(elements, elements_no)) return false;

			} catch (Exception e) {
				e.printStackTrace();
				DialogError dialogError = new DialogError();
				dialogError.setTitle(MainActivity.instance.getResources().getString(R.string.dialog_error));
				dialogError.setText(MainActivity.instance.getResources().getString(R.string.error_msg) + ": " + e.getLocalizedMessage());
				dialogError.show();
				return false;
			}
			return true;
		}
		@Override
		public boolean onClose() {
			if (changed()) {
				DialogSave dialogSave = new DialogSave();
				dialogSave.setTitle(MainActivity.instance.getResources().getString(R.string.dialog_warning));
				dialogSave.setOkListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						save();
					}
				});
				dialogSave.setCancelListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ignoreChange = true;
						close();
					}
				});
				dialogSave.show();
				return false;
			}
			return true;
		}
		/**
		 * Applies the edited values to copies of info and station, so asking does not modify the
		 * shown configuration. Pin edits are not considered here. Because BasicInfo.setElements
		 * also adopts the current system timezone, a stored timezone that differs counts as a
		 * change with no user edits.
		 */
		public boolean changed() {
			if (ignoreChange)
				return false;
			BasicInfo newInfo = new BasicInfo(parent.getInfo());
			Station newStation = new Station(parent.getStation());
			boolean b = false;
			try {
				b = newInfo.setElements(elements, 0);
				Log.d("cfg_check_change", "changed: " + b);
				int ln = newInfo.elementNumber();
				b |= newStation.setElements(elements, ln);
				Log.d("cfg_check_change", "changed: " + b);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return b;
		}


		@Override
		public PopupMenu.OnMenuItemClickListener getMenuListener() {
			return null;
		}

		@Override
		public void update() {

		}

		/**
		 * Validates, writes info and station into parent, hands parent to the device and refreshes
		 * the UI, then persists and sends the config only if something changed. Pin values are
		 * applied afterwards at offset ln and are saved and sent separately. An exception while
		 * applying shows an error and returns before anything is saved or sent, leaving the screen
		 * open.
		 */
		public void save() {
			Log.d("cfg", "Save");
			if (!check())
				return;
			String begore = device.getConfiguration().getInfo().name;
			boolean b = false;
			int ln;
			try {
				b = parent.info.setElements(elements, 0);
				Log.d("cfg_save_info", "changed: " + b);
				ln = parent.info.elementNumber();

				b |= parent.station.setElements(elements, ln);
				Log.d("cfg_save_sation", "changed: " + b);
				// ln now points at the first pin element.
				ln += parent.station.elementNumber();

				device.setConfiguration(parent);
				MainActivity.instance.update();
			} catch (Exception e) {
				e.printStackTrace();
				DialogError dialogError = new DialogError();
				dialogError.setTitle(MainActivity.instance.getResources().getString(R.string.dialog_error));
				dialogError.setText(MainActivity.instance.getResources().getString(R.string.error_msg) + ": " + e.getLocalizedMessage());
				dialogError.show();
				return;
			}

			if (b) {
				Log.d("cfg_save_dev_" + device.getName(), "From config");
				Saver.saveDevice(device);
			}
			Log.d("cfg_save_send?","changed: " + b);
			if (b)
				send();
			try {
				b = pin.setElements(elements, ln);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (b) {
				Saver.savePins(Device.devices);
				sendPin();
			}
			// Set before close so onClose does not raise the save prompt for values just saved.
			ignoreChange = true;
			close();
		}

		/**
		 * Sends the whole encoded configuration with cfg_write to the device's address on
		 * UnitedParams.port. Failures are only logged, so the local save stands even if sending
		 * fails.
		 */
		void send() {
			try {
				Log.d("cfg_send", "Sending new config to " + device.getIp() + " " + UnitedParams.port);

				UnitedManager.instance.send(
						UnitedCommands.Type.config,
						UnitedCommands.Code.cfg_write,
						0,
						parent.encode(),
						device.getIp(), UnitedParams.port);

			} catch (Exception e) {
				Log.d("cfg_send", "Exception!" + e.getMessage());
				e.printStackTrace();
			}
		}

		/**
		 * Works like send, but sends the pin's encoded data with pin_write.
		 */
		void sendPin() {
			try {
				Log.d("pin_send", "Sending new pin to " + device.getIp() + " " + UnitedParams.port);

				UnitedManager.instance.send(
						UnitedCommands.Type.config,
						UnitedCommands.Code.pin_write,
						0,
						pin.encode(),
						device.getIp(), UnitedParams.port);

			} catch (Exception e) {
				Log.d("cfg_send", "Exception!" + e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
