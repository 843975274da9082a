/*
 * Looks up a device's hardware company and model codes in the device_models string-array resource
 * and returns the matching names. getManufacturer returns null when the device has no
 * configuration or hardware info, or when no entry matches. Each resource entry is split on ':'
 * into company code, company name, model code and model name, and both codes are read as
 * hexadecimal.
 */
package velvefen.sicc.device;

import android.util.Log;

import velvefen.sicc.R;
import velvefen.sicc.device.configuration.Hardware;
import velvefen.sicc.ui.MainActivity;

public class ManufactureInfo {
    String company=null;
    String model=null;

    /**
     * Zjisti z konfigurace, co je to za vyrobce
     */
    public static ManufactureInfo getManufacturer(Device d){
        Log.d("manufact","Getting manufacturer for device "+d);

        //check having configuration
        if ( d==null || d.getConfiguration()==null ||  d.getConfiguration().getHardware()==null ){
            return null;
        }

        //load info abou manufacturer
        ManufactureInfo manufact=new ManufactureInfo();
        // load leaves both fields null when no entry matches, which isLoaded then reports.
        manufact.load(d.getConfiguration().getHardware());
        //return phase
        if ( !manufact.isLoaded() ){
            return null;
        }
        return manufact;

    }

    void load(Hardware h){
        String[] manufacturers=MainActivity.instance.getResources().getStringArray(R.array.device_models);
        for (String m : manufacturers) {
            String[] info= m.split(":");
            // Each entry needs at least four ':'-separated fields, with hexadecimal codes in the
            // first and third; a code field "1A" parses to 26. The first entry matching both codes
            // wins.
            int companyId=Integer.parseInt(info[0],16);
            int modelId=Integer.parseInt(info[2],16);
            if ( companyId==h.getCompany() && modelId==h.getModel() ) {
                company = info[1];
                model=info[3];
                break;
            }
        }

        Log.d("manufact","Read company and model "+this.toString());
    }

    boolean isLoaded(){
        return company!=null && model!=null;
    }

    @Override
    public String toString(){
        return "Company:"+company+" Model:"+model;
    }

    /**
     * Getter
     */
    public String getModel(){
        return model;
    }

    public String getCompany(){
        return company;
    }

    public String getResourceSufix(){
        // Spaces become underscores and all text is lower-cased, so company "A B" and model "C D"
        // give "a_b_c_d". Both fields must be non-null.
        return company.replace(' ','_').toLowerCase()+"_"+model.replace(' ','_').toLowerCase();
    }
}
