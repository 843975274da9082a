/*
 * Holds a device PIN as sixteen character slots, zero-padded after the last character. It moves
 * the PIN between a 16-byte block at offset 0, MQTT bytes and a one-field edit form, storing each
 * char as one byte on encode and widening it back on decode. The static defaultPin is filled from
 * a string resource by initialize, which must run before getDefaultPin. In the form path,
 * checkElements validates the text through checkPinString and shows an error dialog, and
 * setElements stores the accepted text with setString.
 */
package velvefen.sicc.device.pin;

import android.content.Context;

import velvefen.sicc.R;
import velvefen.sicc.communication.united.UnitedDataInterface;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.base.UIElement;
import velvefen.sicc.ui.base.UIPart;
import velvefen.sicc.ui.dialog.DialogError;
import velvefen.sicc.ui.element.UIText;
import velvefen.sicc.ui.element.edit.UIEditText;

import java.util.ArrayList;

public class DevicePin implements UnitedDataInterface, UIPart
{
    /**
     * Number of slots and bytes in the block; minimum is the shortest PIN that is accepted.
     */
    final static int length = 16;
    final static int minimum = 6;
    final static String TAG = "pin_device";

    /**
     * Stays null until initialize runs; slots past the end of the resource text stay zero.
     */
    static char[] defaultPin;
    char[] values = new char[16];

    public static final byte[] lastVersion = new byte[] {1, 9, 50};

    @Override
    public byte[] encode() throws Exception {
        // The (byte) cast keeps only the low 8 bits of each char.
        byte[] pin = new byte[16]; //TODO no encryption
        for(int i=0;i<16;i++)
            pin[i] = (byte)values[i];
        return pin;
    }

    @Override
    public boolean decode(byte[] data, int position) throws Exception {
        // Reads 16 bytes starting at position and always reports no change.
        for(int i=0;i<length;i++)
            values[i] = (char) (data[i+position]);
        return false;
    }

    @Override
    public boolean check() {
        // The first 6 slots must be filled, and every filled slot must be a letter or digit;
        // zero slots are the padding of a shorter PIN.
        for(int i=0;i<minimum;i++)
            if(values[i] == 0)
                return false;
        for(int i=0;i<length;i++)
            if(values[i] != 0 && !Character.isLetterOrDigit(values[i]))
                return false;
        return true;
    }

    /**
     * Copies up to 16 bytes; slots beyond pin.length keep their earlier values, which are zero on
     * a fresh instance as in mqttPin.
     */
    public void parseMqttPin(byte[] pin) //TODO encryption
    {
        int size = Math.min(length, pin.length);
        for(int i=0;i<size;i++)
            values[i] = (char) (pin[i]);
    }

    @Override
    public String toString()
    {
        // Includes zero slots as NUL characters, so the result is always 16 characters long.
        String s = "";
        for(int i=0;i<length;i++)
            s += values[i];
        return s;
    }

    /**
     * Drops the zero padding and any non-alphanumeric slot, e.g. "ab12cd" plus ten zeros gives
     * "ab12cd"; this is the text shown in the form and compared against it.
     */
    public String toHumanString()
    {
        String s = "";
        for(int i=0;i<length();i++)
            if(Character.isLetterOrDigit(values[i]))
                s += values[i];
        return s;
    }

    /**
     * str must have at most 16 characters, which checkPinString enforces in checkElements; the
     * remaining slots are zeroed so a shorter PIN leaves no old characters behind.
     */
    public void setString(String str)
    {
        int len = str.length();
        int i;
        for(i=0;i<len;i++)
            values[i] = str.charAt(i);
        for(;i<length;i++)
            values[i] = 0;
    }

    /**
     * value must hold at least 16 entries; they are copied one by one, so the array is not shared.
     */
    public void setValue(char[] value)
    {
        for(int i=0;i<length;i++)
            values[i] = value[i];
    }
    /**
     * Compares all 16 slots, padding included; this overloads Object.equals rather than overriding
     * it.
     */
    public boolean equals(DevicePin other)
    {
        for(int i=0;i<length;i++)
            if(other.values[i] != values[i])
                return false;
        return true;
    }

    /**
     * Truncates the resource text to 16 characters; shorter text leaves trailing zero slots.
     */
    public static void initialize(Context context){
        String defaultText = context.getResources().getString(R.string.default_pin);
        defaultPin = new char[length];

        int size = Math.min(length, defaultText.length());
        for(int i=0; i<size; i++)
            defaultPin[i] = defaultText.charAt(i);
    }

    /**
     * Each call returns a new instance holding a copy of defaultPin, so changing it does not alter
     * the default.
     */
    public static DevicePin getDefaultPin(){
        DevicePin defpin = new DevicePin();
        defpin.setValue(defaultPin);
        return defpin;
    }

    public static DevicePin mqttPin(byte[] pin){
        DevicePin defpin = new DevicePin();
        defpin.parseMqttPin(pin);
        return defpin;
    }

    @Override
    public int length() {
        return length;
    }

    @Override
    public int position() {
        return 0;
    }

    @Override
    public ArrayList<UIElement> getElements() {
        ArrayList<UIElement> elements = new ArrayList<UIElement>();

        elements.add(new UIText(MainActivity.instance.getResources().getString(R.string.title_pin),1));
        elements.add(new UIEditText(toHumanString(), MainActivity.instance.getResources().getString(R.string.title_pin)));

        return elements;
    }

    @Override
    public boolean setElements(ArrayList<UIElement> elements, int position) throws Exception {
        if(elements.size()<elementNumber()+position)
            throw new Exception("Elements list not large enough");

        if(!(elements.get(1+position) instanceof UIEditText))
            throw new Exception("Station Element at "+(2+position)+"/"+position+" not UIEditText"); //TODO index

        boolean changed = false;
        String tmp = ((UIEditText) elements.get(1+position)).getText();
        // Compares against toHumanString, so text equal to the visible PIN does not count as a
        // change.
        if(!toHumanString().equals(tmp)){
            changed = true;
            setString(tmp);
        }

        return changed;
    }

    @Override
    public int elementNumber() {
        return 1+1;
    }

    @Override
    public boolean checkElements(ArrayList<UIElement> elements, int position) throws Exception
    {
        if(elements.size()<elementNumber()+position) {
            throw new Exception("Elements list not large enough");
        }

        if(!(elements.get(1+position) instanceof  UIEditText))
            throw new Exception("Station: Element at "+(2+position)+"/"+position+" not UIEditText"); //TODO index

        String text = ((UIEditText) elements.get(1+position)).getText();

        // The code from checkPinString picks the message; 0 returns before any dialog is built.
        int error = checkPinString(text);
        String error_title = MainActivity.instance.getResources().getString(R.string.dialog_error);
        String error_str;

        switch(error)
        {
            case 0: return true;
            case 1:
                error_str = "Pin can't be empty";
                break;
            case 2:
                error_str = "Max pin length is "+length;
                break;
            case 3:
                error_str = "Min pin length is "+minimum;
                break;
            case 4:
                error_str = "Pin must be alphanumeric";
                break;
            default:
                error_str = "";
        }

        DialogError dialogError = new DialogError();
        dialogError.setTitle(error_title);
        dialogError.setText(error_str);
        dialogError.show();

        return false;
    }

    /**
     * Returns 0 if valid, 1 if null or empty, 2 if longer than 16, 3 if shorter than 6 and 4 for a
     * non-alphanumeric character. The checks run in that order, so "ab-" returns 3, not 4, while
     * "abc-def" returns 4.
     */
    public int checkPinString(String text)
    {
        if(text == null || text.length() == 0)
            return 1;
        if(text.length() > length)
            return 2;
        if(text.length() < minimum)
            return 3;
        for(int i=0;i<text.length();i++)
            if(!Character.isLetterOrDigit(text.charAt(i)))
                return 4;

        return 0;
    }
}
