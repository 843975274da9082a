/*
 * Holds a device's identity record (name, four-byte chip id, type code, timezone) and converts it
 * both to a fixed 39-byte wire block and to a small editable UI section. encode and decode use
 * fixed offsets within that block, with 32 bytes reserved for the name and the timezone biased by
 * 96 into a single byte. getElements builds five UI elements, the fifth being the name editor.
 * setElements and checkElements find that editor by offset, so they must stay in step with
 * getElements and elementNumber. Display strings come from MainActivity.instance resources, so the
 * activity must exist when they are built.
 */
package velvefen.sicc.device.configuration;

import android.util.Log;

import velvefen.sicc.R;
import velvefen.sicc.communication.united.UnitedDataInterface;
import velvefen.sicc.device.DevTypes;
import velvefen.sicc.tool.Coder;
import velvefen.sicc.tool.ToolDate;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.base.UIElement;
import velvefen.sicc.ui.base.UIPart;
import velvefen.sicc.ui.dialog.DialogError;
import velvefen.sicc.ui.element.UIText;
import velvefen.sicc.ui.element.edit.UIEditText;

import java.util.ArrayList;
import java.util.Random;

public class BasicInfo implements UnitedDataInterface, UIPart {
	public String name = ""; 						// Visible short name, 0 terminated
	public byte[] id = new byte[4];				// ID
	public int type = 0;											// Type of device
	public int timezone = 0;

	/**
	 * Per-instance random tag printed as RID by toString and toStringSimple, so log output can
	 * tell separate objects apart even when all their fields match.
	 */
	int random;
	{
		random = new Random().nextInt();
	}
	
	/**
	 * Offset of this block within the whole configuration; being static, it is shared by every
	 * instance, and position() returns it.
	 */
	static int position;
	/**
	 * 2 bytes type + 4 bytes id + 32 bytes name + 1 byte timezone = 39 bytes; the pos_ offsets
	 * below split exactly this range.
	 */
	static int length = 2+4+32+1;

	static int pos_type = 0;
	static int pos_id = 2;
	static int pos_name = 6;
	static int pos_timezone = 38;

	public BasicInfo () {
		name = "";
		id = new byte[4];
		type = 0;
		timezone = 0;
	}

	/**
	 * Copies field by field, with the id bytes going into a fresh array, so Configuration.changed
	 * can edit a copy without altering the original.
	 */
	public BasicInfo (BasicInfo i) {
		name = "";		 						// Visible short name, 0 terminated
		id = new byte[4];				// ID
		type = 0;											// Type of device
		timezone = 0;

		name = i.name;
		for (int j = 0; j < 4; j++)
			id[j] = i.id[j];
		type = i.type;
		timezone = i.timezone;
	}

	/**
	 * A non-null id array is kept by reference, not copied, so later writes to it show here; a
	 * null id leaves four zero bytes, which check() rejects.
	 */
	public BasicInfo(String name, byte[] id, int type, int timezone) {
		this.id = new byte[4];
		this.type = 0;
		this.timezone = 0;

		this.name = name;
		if (id != null)
			this.id = id;
		this.type = type;
		this.timezone = timezone;

	}

	/**
	 * Field-wise equality over name, type, all four id bytes and timezone; the random tag is
	 * ignored.
	 */
	public boolean compare (BasicInfo i) {
		boolean b = name.equals(i.name);
		if (!b) {
			return false;
		}
		if (type != i.type) {
			return false;
		}

		for (int j = 0; j < 4; j++)
			if (id[j] != i.id[j]) {
				return false;
			}

		if (timezone != i.timezone) {
			return false;
		}

		return true;
	}

	/**
	 * Splits the int big-endian: setId(0x12345678) gives id = {0x12, 0x34, 0x56, 0x78}.
	 */
	public void setId(int id) {
		this.id[3] = (byte)(id & 0x000000FF);
		this.id[2] = (byte)((id >> 8) & 0x000000FF);
		this.id[1] = (byte)((id >> 16) & 0x000000FF);
		this.id[0] = (byte)((id >> 24) & 0x000000FF);
	}

	@Override
	public byte[] encode() {
		byte[] array = new byte[length()];

		Coder.encodeInt2B(array, pos_type, type);
		Coder.encodeInt4BArray(array, pos_id, id);
		Coder.encodeString(array, pos_name, name);
		// The timezone is stored with a bias of 96 so a negative offset fits one byte: -5 is
		// written as 91 and decode subtracts 96 again. Because decode reads the byte as signed,
		// the value comes back intact only while timezone + 96 stays within -128..127.
		array[pos_timezone] = (byte)(timezone + 96);

		return array;
	}

	@Override
	public boolean decode (byte[] bytes, int offset) {
		String nname = Coder.decodeString(bytes, offset + pos_name, 32);
		boolean b = false;
		if (!name.equals(nname)) {
			Log.d("config_decode_binfo", "Change name from " + name + " to " + nname);
			b = true;
		}
		type = Coder.decodeInt2B(bytes, offset + pos_type);
		id = Coder.decodeInt4BArray(bytes, offset + pos_id);
		name = nname;
		timezone = bytes[offset + pos_timezone] - 96;

		Log.d("config_decode_binfo_"+name,"Different config decoded:" + b + "\nObject:" + this);

		return b;
	}

	@Override
	public boolean check () {
		if (name == null || name.length() == 0)			// No name
			return false;
		if (name.length() > 32)
			return false;
		if (id == null || (id[0] == 0 && id[1] == 0 && id[2] == 0 && id[3] == 0))			// No id
			return false;
		if (!DevTypes.check(type))
			return false;
		return true;
	}

	@Override
	public int length() {
		return length;
	}

	@Override
	public int position() {
		return position;
	}

	@Override
	public String toString() {
		String r = "RID:" + random + "\n" + MainActivity.instance.getResources().getString(R.string.binfo_title) + "\n";
		r += "-" + MainActivity.instance.getResources().getString(R.string.binfo_type) + ": " + DevTypes.getByCode(type) + "\n";
		r += "-" + MainActivity.instance.getResources().getString(R.string.bifno_chipid) + ": " + chipIDToString() + "\n";
		r += "-" + MainActivity.instance.getResources().getString(R.string.binfo_device_name) + ": " + name + "\n";
		r += "-" + MainActivity.instance.getResources().getString(R.string.bifno_timezone) + ": " + timezone + "";
		return r;
	}

	public String toStringSimple() {
		String r = "RID:" + random + "\n" + MainActivity.instance.getResources().getString(R.string.binfo_type) + ": " + DevTypes.getByCode(type);
		r += " " + MainActivity.instance.getResources().getString(R.string.bifno_chipid) + ": " + chipIDToString();
		r += " " + MainActivity.instance.getResources().getString(R.string.binfo_device_name) + ": " + name;
		r += " " + MainActivity.instance.getResources().getString(R.string.bifno_timezone) + ": " + timezone;
		return r;
	}

	public String getTitle() {
		return name + " " + chipIDToString();
	}

	/**
	 * Upper-case hex of the four id bytes in order, e.g. {0x0A, 0xB1, 0x00, 0xFF} gives 0AB100FF,
	 * while chipidToString gives 0ab100ff. The & 0xFF keeps a negative byte from sign-extending
	 * into eight hex digits.
	 */
	public String chipIDToString() {
		return String.format("%02X%02X%02X%02X", id[0] & 0xFF, id[1] & 0xFF, id[2] & 0xFF, id[3] & 0xFF);
	}

	public String chipidToString() {
		return String.format("%02x%02x%02x%02x", id[0] & 0xFF, id[1] & 0xFF, id[2] & 0xFF, id[3] & 0xFF);

	}

	/**
	 * Arrays of another length return false before any byte is compared.
	 */
	public boolean compareId(byte[] id2) {
		if (id2.length != id.length)
			return false;
		for (int i = 0; i < id2.length; i++)
			if (id2[i] != id[i])
				return false;
		return true;
	}


	/**
	 * Each byte becomes two characters, high nibble first: 0xB1 gives B then 1.
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for ( int j = 0; j < bytes.length; j++ ) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * Order matters: setElements and checkElements find the name editor at offset + 4, and
	 * elementNumber returns 5 to match this list.
	 */
	@Override
	public ArrayList<UIElement> getElements() {
		ArrayList<UIElement> elements = new ArrayList<>();

		elements.add(new UIText(MainActivity.instance.getResources().getString(R.string.binfo_general), 1));
		elements.add(new UIText(MainActivity.instance.getResources().getString(R.string.binfo_type) + ": " + DevTypes.getByCode(type)));
		elements.add(new UIText(MainActivity.instance.getResources().getString(R.string.bifno_chipid) + ": " + chipIDToString()));
		elements.add(new UIText(MainActivity.instance.getResources().getString(R.string.binfo_device_name), 1));
		elements.add(new UIEditText(name, MainActivity.instance.getResources().getString(R.string.title_input_name)));

		return elements;
	}

	@Override
	public boolean setElements(ArrayList<UIElement> list, int offset) throws Exception {
		Log.d("config_setelem_binfo", "Setting elements");
		// A list shorter than offset + 5 cannot hold this part, so it fails before indexing.
		if (list.size() < elementNumber() + offset) {
			throw new Exception("Elements list not large enough");
		}
		// The name input is the fifth element of this part
		UIElement e = list.get(offset + 4);

		if (!(e instanceof UIEditText)) {
			throw new Exception("Element at " + (offset + 4) + " not UIEditText");
		}

		String newname = ((UIEditText)e).getText();
		boolean changed = false;

		if (!newname.equals(name)) {
			changed = true;
			name = newname;
		}

		int timezone = ToolDate.getTimezone();
		if (this.timezone != timezone) {
			Log.d("cfg_basic_info","New timezone: " + timezone);
			this.timezone = timezone;
			changed = true;
		}

		return changed;
	}

	@Override
	public boolean checkElements(ArrayList<UIElement> list, int offset) throws Exception {
		if (list.size() < elementNumber() + offset) {
			throw new Exception("Elements list not large enough");
		}
		// The name input is the fifth element of this part
		UIElement e = list.get(offset + 4);

		if (!(e instanceof UIEditText)) {
			throw new Exception("Element at " + (offset + 4) + " not UIEditText");
		}

		String newname = ((UIEditText)e).getText();
		if (newname == null || newname.length() == 0) {
			DialogError dialogError = new DialogError();
			dialogError.setTitle(MainActivity.instance.getResources().getString(R.string.dialog_error));
			dialogError.setText(MainActivity.instance.getResources().getString(R.string.error_name_empty));
			dialogError.show();
			return false;
		}

		if (newname.length() > 32) {
			DialogError dialogError = new DialogError();
			dialogError.setTitle(MainActivity.instance.getResources().getString(R.string.dialog_error));
			dialogError.setText(MainActivity.instance.getResources().getString(R.string.error_name_length));
			dialogError.show();
			return false;
		}

		return true;
	}

	@Override
	public int elementNumber() {
		return 2 + 1 + 1 + 1;
	}
}
