/*
 * Holds the hardware identity, a company code and a model code, each encoded as a 4-byte integer
 * in an 8-byte block at fixed offset 314 of the configuration buffer. decode logs the raw bytes,
 * reads both integers, updates only the fields that differ and reports whether either changed. The
 * getters and setters expose both codes directly.
 */
package velvefen.sicc.device.configuration;

import android.util.Log;

import velvefen.sicc.communication.united.UnitedDataInterface;
import velvefen.sicc.tool.Coder;

public class Hardware implements UnitedDataInterface {
    /**
     * Unlike the neighbouring blocks, the offset here is a fixed number rather than derived from
     * the block before it.
     */
    static int position = 314;
    static int length = 4 + 4;
    static int pos_company = 0;
    static int pos_model = 4;
    int company;
    int model;

    public Hardware() {
        company = 0;
        model = 0;
    }

    public Hardware(Hardware h) {
        company = h.company;
        model = h.model;
    }

    @Override
    public byte[] encode() throws Exception {
        byte[] buf = new byte[length];

        Coder.encodeInt4B(buf, pos_company, company);
        Coder.encodeInt4B(buf, pos_model, model);

        return buf;
    }

    @Override
    public boolean decode(byte[] buf, int p) throws Exception {
        boolean ret = false;

        String data_string = "";
        // Builds a space-separated list of the eight raw byte values, printed as signed numbers,
        // for the debug log.
        for(int i = 0; i < Hardware.length; i++) {
            data_string += buf[p + i] + " ";
        }
        Log.d("hardware_decode", "Data is: " + data_string);

        // Decode data
        int new_company = Coder.decodeInt4B(buf, p + pos_company);
        // A field is assigned only when it differs, so a return of true means at least one code
        // changed.
        if(new_company != company) {
            ret = true;
            company = new_company;
        }
        int new_model = Coder.decodeInt4B(buf, p + pos_model);
        if(new_model != model) {
            ret = true;
            model = new_model;
        }

        Log.d("hardware_decode", "New info is: " + toString() + "\nchanged:" + ret);

        return ret;
    }

    @Override
    public boolean check() {
        // check returns false for every state of this block.
        return false;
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
        String s = "Hardware";
        // %04x pads to at least four hex digits but does not truncate, so 0x12345 prints as 12345.
        s += "\nCompany:" + String.format("%04x", company);
        s += "\nModel:" + String.format("%04x", model);
        return s;
    }

    public int getCompany() {
        return company;
    }

    public void setCompany(int company) {
        this.company = company;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }
}
