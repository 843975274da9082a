/*
 * Holds one Wi-Fi station entry (SSID, password and an optional six-byte BSSID) and moves it
 * between a fixed 103-byte binary block and an edit form. encode and decode place the fields at
 * fixed offsets inside a shared buffer, with this block placed right after NetworkInfo's block,
 * and decode reports whether the name or password changed. getElements builds five form rows.
 * checkElements and setElements then read back the two edit rows at offsets 2 and 4 from the
 * caller's position: checkElements shows an error dialog on bad input, and setElements copies
 * changed text into the fields.
 */
package velvefen.sicc.device.configuration;

import android.util.Log;

import velvefen.sicc.R;
import velvefen.sicc.communication.united.UnitedDataInterface;
import velvefen.sicc.tool.Coder;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.base.UIElement;
import velvefen.sicc.ui.base.UIPart;
import velvefen.sicc.ui.dialog.DialogError;
import velvefen.sicc.ui.element.UIText;
import velvefen.sicc.ui.element.edit.UIEditPassword;
import velvefen.sicc.ui.element.edit.UIEditText;

import java.util.ArrayList;

public class Station implements UnitedDataInterface, UIPart
{
    //Data
    public byte[] bssid;
    public String ssid;
    public String password;

    /**
     * Stored as a single byte in the block; decode treats any nonzero byte as true.
     */
    public boolean bssid_set;

    /**
     * Byte offsets inside the block: ssid at 0 (32 bytes), password at 32 (64 bytes), flag at 96
     * (1 byte), bssid at 97 (6 bytes), so 97 + 6 = 103, which matches length.
     */
    static int pos_ssid = 0;
    static int pos_password = pos_ssid+32;
    static int pos_bssid_set = pos_password+64;
    static int pos_bssid = pos_bssid_set+1;

    /**
     * Absolute start of this block in the combined buffer, directly after the end of NetworkInfo's
     * block.
     */
    static int position  = NetworkInfo.position+NetworkInfo.length;
    static int length = 103;


    public Station()
    {
        // Six bytes, so that encode, decode and toString can index it 0 to 5.
        bssid = new byte[6];

        bssid_set=false;
        ssid = "";
        password = "";
    }

    public Station(Station other)
    {
        // The BSSID bytes are copied into a new array, so the copy and other do not share one
        // array.
        bssid = new byte[6];

        bssid_set=false;
        ssid     = other.ssid;
        password = other.password;
        for(int i=0;i<6;i++)
            bssid[i] = other.bssid[i];
        bssid_set = other.bssid_set;
    }

    public Station(String sid, String pwd, byte[] bsid)
    {
        bssid_set=false;
        ssid     =   sid;
        password = pwd;
        // Keeps the caller's array itself, so a later decode writes its bytes into that same
        // array.
        bssid    =  bsid;
    }

    @Override
    public byte[] encode()
    {
        // Bytes that are not written stay zero, so a null password leaves 64 zero bytes and a
        // false flag stays 0.
        byte[] data = new byte[length()];

        Coder.encodeString(data, pos_ssid, ssid);
        if(password != null)
            Coder.encodeString(data, pos_password, password);

        if(bssid_set)
            data[pos_bssid_set]=1;

        // Copies exactly six bytes; a null bssid leaves those six slots zero.
        if(bssid != null)
            for(int i=0;i<6;i++)
                data[pos_bssid+i]=bssid[i];

        return data;
    }

    @Override
    public boolean decode(byte[] data, int position) {
        // Only the SSID and password count as a change; the flag and the BSSID are overwritten
        // without setting changed.
        boolean changed=false;

        String tmp =  Coder.decodeString(data, pos_ssid+position, 32);
        if(!ssid.equals(tmp))
            changed=true;

        tmp=  Coder.decodeString(data, pos_password+position, 64);
        if(!password.equals(tmp))
            changed=true;

        //Just to make simple to visualize data
        ssid     =  Coder.decodeString(data, pos_ssid+position, 32);
        password =  Coder.decodeString(data, pos_password+position, 64);

        // Any nonzero byte means set.
        bssid_set = !(data[pos_bssid_set+position]==0);
        // Writes into the existing array rather than allocating a new one.
        for(int i=0;i<6;i++)
            bssid[i] = data[pos_bssid+position+i];

        return changed;
    }

    @Override
    public boolean check() {
        //Check SSID
        if(ssid == null || ssid.length() == 0 || ssid.length() > 32)
            return false;

        if(password != null && (password.length() > 0 && password.length() < 8))
            return false;

        return (password == null || password.length() <= 64);
    }

    //To print device status/values
    @Override
    public String toString()
    {
        String out="";
        out+= MainActivity.instance.getResources().getString(R.string.station)+"\n";

        out+= "-"+MainActivity.instance.getResources().getString(R.string.title_name)+": "+ssid+"\n";
        out+= "-"+MainActivity.instance.getResources().getString(R.string.title_password)+": "+password+"\n";

        out += "-"+MainActivity.instance.getResources().getString(R.string.station_bssid)+": ";

        for(int i=0;i<6;i++) {
            // The & 0xFF turns the signed byte into 0..255, so (byte)0xA4, which is -92, prints as
            // a4.
            String s = String.format("%02x", bssid[i] & 0xFF);
            out += s;
        }

        out += "\n--"+MainActivity.instance.getResources().getString(R.string.station_bssidset)+": "+bssid_set+"\n";
        return out;
    }

    @Override
    public int length() {
        return length;
    }

    @Override
    public int position() {
        return position;
    }

    public boolean compare(Station other)
    {
        //TODO compare bssid entries
        return true;
    }

    @Override
    public ArrayList<UIElement> getElements() {
        // Row order matters: setElements and checkElements expect the SSID edit at index 2 and the
        // password edit at index 4, relative to position.
        ArrayList<UIElement> elements = new ArrayList<UIElement>();

        elements.add(new UIText(MainActivity.instance.getResources().getString(R.string.network), 1));
        elements.add(new UIText(MainActivity.instance.getResources().getString(R.string.title_name), 1));
        elements.add(new UIEditText(ssid, MainActivity.instance.getResources().getString(R.string.title_input_name_wifi)));
        elements.add(new UIText(MainActivity.instance.getResources().getString(R.string.title_password), 1));
        elements.add(new UIEditPassword(password, MainActivity.instance.getResources().getString(R.string.title_input_password_wifi)));

        return elements;
    }

    @Override
    public boolean setElements(ArrayList<UIElement> elements, int position) throws Exception {
        if(elements.size()<elementNumber()+position)
            throw new Exception("Elements list not large enough");

        if(!(elements.get(2+position) instanceof  UIEditText))
            throw new Exception("Station Element at "+(2+position)+"/"+position+" not UIEditText"); //TODO index
        if(!(elements.get(4+position) instanceof  UIEditPassword))
            throw new Exception("Station Element at "+(4+position)+"/"+position+" not UIEditText"); //TODO index

        boolean changed = false;

        String name_tmp = ((UIEditText) elements.get(2+position)).getText();
        if(!ssid.equals(name_tmp)){
            changed = true;
            ssid = name_tmp; //deep copy will also work
        }

        String pass_tmp = ((UIEditPassword) elements.get(4+position)).getText();
        if(!password.equals(pass_tmp)){
            changed = true;
            password = pass_tmp;
        }

        return changed;
    }

    @Override
    public int elementNumber()
    {
        // Must match the five rows added in getElements, because the size checks rely on it.
        return 1+1+1+1+1;
    }

    @Override
    public boolean checkElements(ArrayList<UIElement> elements, int position) throws Exception
    {
        if(elements.size()<elementNumber()+position) {
            throw new Exception("Elements list not large enough");
        }

        if(!(elements.get(2+position) instanceof  UIEditText))
            throw new Exception("Station: Element at "+(2+position)+"/"+position+" not UIEditText"); //TODO index
        if(!(elements.get(4+position) instanceof  UIEditPassword))
            throw new Exception("Station: Element at "+(4+position)+"/"+position+" not UIEditText"); //TODO index

        String text = ((UIEditText) elements.get(2+position)).getText();
        if(text == null){
            DialogError dialogError = new DialogError();
            dialogError.setTitle(MainActivity.instance.getResources().getString(R.string.dialog_error));
            dialogError.setText(MainActivity.instance.getResources().getString(R.string.error_ssid_empty));
            dialogError.show();
            return false;
        }
        else if(text.length()>32){
            DialogError dialogError = new DialogError();
            dialogError.setTitle(MainActivity.instance.getResources().getString(R.string.dialog_error));
            dialogError.setText(MainActivity.instance.getResources().getString(R.string.error_ssid_length));
            dialogError.show();
            return false;
        }

        String text_pass = ((UIEditPassword) elements.get(4+position)).getText();
        if(text_pass.length()>64){

            Log.d("error_password_len", "Password length is: "+text_pass.length());

            DialogError dialogError = new DialogError();
            dialogError.setTitle(MainActivity.instance.getResources().getString(R.string.dialog_error));
            dialogError.setText(MainActivity.instance.getResources().getString(R.string.error_password_length));
            dialogError.show();
            return false;
        }

        return true;
    }
}
