/*
 * Process-wide network and product settings for the United protocol; every member is static.
 * initialize must run before the lookups. It loads the model list and company from app resources,
 * resolves the unicast, multicast and broadcast addresses and the port, and reads the phone's
 * Wi-Fi address. The isAcceptable checks then compare a device Configuration's company, model and
 * SoftAP SSID with those loaded values, and getModelName maps a company and model pair to its
 * display name.
 */
package velvefen.sicc.communication.united;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import velvefen.sicc.R;
import velvefen.sicc.device.configuration.Configuration;
import velvefen.sicc.device.configuration.Hardware;
import velvefen.sicc.device.configuration.SoftAP;
import velvefen.sicc.ui.MainActivity;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class UnitedParams
{
    /**
     * Indexes 0, 1 and 2 are the unicast, multicast and broadcast defaults that initialize
     * resolves.
     */
    static final String[] default_address = {"192.168.0.86", "224.0.0.1", "255.255.255.255"};
    /**
     * Device UDP port, read by MqttParams.unitedGetLogin when it sends.
     */
    public static int port = 1337;
    public static int ping_timeout = 1000;

    public static InetAddress adr_unicast;
    public static InetAddress adr_multicast;
    public static InetAddress adr_broadcast;
    public static InetAddress local_ip;

    public static String search_name = null;
    public static int[] search_id = null;
    public static int search_type = 0;

    final static String TAG = "united_params";
    final static String TAG_Company = "united_params_company";
    /**
     * Filled by loadCompany; company 0 makes isAcceptableCompany accept any device.
     */
    private static int company = 0;
    private static int[] models = null;
    private static String[] modelNames = null;
    private static String companySSID = null;


    public static void initialize(Context context)
    {
            try
            {
                // Runs first so the model tables exist even if address resolution below fails; it
                // needs MainActivity.instance to be set.
                loadCompany();

                // One try block covers every step, so a failed lookup skips the rest and leaves
                // later addresses and local_ip unassigned by this call.
                adr_unicast = InetAddress.getByName(default_address[0]);
                adr_multicast = InetAddress.getByName(default_address[1]);
                // A run points discovery and the device port elsewhere with system properties.
                adr_broadcast = InetAddress.getByName(System.getProperty("united.address", default_address[2]));
                port = Integer.getInteger("united.port", port);

                WifiInfo connectionInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                int ipAddress = connectionInfo.getIpAddress();

                // WifiInfo gives the IPv4 address as an int, and Formatter turns it into dotted
                // text for getByName.
                local_ip = InetAddress.getByName(Formatter.formatIpAddress(ipAddress));
            }
            catch (UnknownHostException e)
            {
                e.printStackTrace();
            }
    }

    static void loadCompany()
    {
        Resources res = MainActivity.instance.getResources();

        //string-array
        String[] models_raw =  res.getStringArray(R.array.device_models);
        models = new int[models_raw.length];
        modelNames = new String[models_raw.length];

        for (int i=0;i<models_raw.length;i++)
        {
            // Each entry is colon-separated: field 0 is the company and field 2 the model, both in
            // hex, and field 3 is the name; field 1 is not read. For example, 1A:x:0F:Pump gives
            // company 26 and model 15, and an entry with fewer than four fields throws.
            String[] str = models_raw[i].split(":");
            // Overwritten by each entry, so the company of the last entry is the one kept.
            company = Integer.parseInt(str[0],16);
            models[i] = Integer.parseInt(str[2],16);
            modelNames[i] = new String(str[3]);

            Log.d(TAG,"Model "+company+"-"+models[i]+":"+modelNames[i]);
        }

        // Only the first SSID entry is used, as the prefix for isAcceptableSSID.
        companySSID = res.getStringArray(R.array.company_ssid)[0];
    }

    public static int getCompany()
    {
        return company;
    }

    public static int getDefaultModel()
    {
        // Returns the first listed model; it fails if loadCompany has not run or the list is
        // empty.
        return models[0];
    }

    public static String getModelName(int c, int m)
    {
        Log.d("tesla_test","Find "+c+","+m);

        // Returns null for another company or an unknown model; names come back in lower case.
        if(company!=c) return null;

        for (int i=0;i<models.length;i++)
        {
            if(models[i]==m) return (modelNames[i].toLowerCase());
            else
            {
                Log.d("tesla_test","Not "+models[i]);
            }
        }

        return null;
    }

    public static boolean isAcceptableCompany(Configuration final_config)
    {
        if (null==final_config)
        {
            Log.d(TAG_Company,"Config is null");
            return false;
        }

        Log.d(TAG_Company,"Check company for "+final_config.getInfo());

        Hardware hw = final_config.getHardware();
        if (null==hw)
        {
            Log.d(TAG_Company,"Hardware is null");
            return false;
        }

        // Reassigns the field from its own getter, so its value does not change.
        company = getCompany();

        Log.d(TAG_Company,"Check company-device: "+hw.getCompany()+" to company-app: "+company);

        // Rejects only when the app company is non-zero and differs from the device's: device
        // company 26 passes with app company 26 or 0.
        if(hw.getCompany()!=company&&company!=0)
        {
            Log.d(TAG_Company,"Company is not ok ");
            return false;
        }

        Log.d(TAG_Company,"Company is ok ");
        return true;
    }

    public static boolean isAcceptableModel(Configuration final_config)
    {
        if (null==final_config)
        {
            Log.d(TAG_Company,"Config is null");
            return false;
        }

        Log.d(TAG_Company,"Check company for "+final_config.getInfo());

        Hardware hw = final_config.getHardware();
        if (null==hw)
        {
            Log.d(TAG_Company,"Hardware is null");
            return false;
        }

        int model = hw.getModel();

        // Matches against every loaded model without checking the company, which
        // isAcceptableCompany handles separately.
        for (int i = 0; i < models.length; i++)
        {
            if(model==models[i])
                return true;
        }

        return false;
    }


    public static boolean isAcceptableSSID(Configuration final_config)
    {
        final String TAG = "config_decode_hwmodel";
        Log.d(TAG, "Check SSID acceptable? ");

        if(null==final_config) return false;

        SoftAP sa = final_config.getSoftap();
        if(null==sa) return false;

        Log.d(TAG,"SoftAP:"+sa+" companySSID:"+companySSID);
        // Case-insensitive prefix test: a companySSID of abc accepts a SoftAP named ABC_01. It
        // throws if loadCompany has not run, since companySSID is still null.
        if(sa.getSSID().toUpperCase().startsWith(companySSID.toUpperCase()))
            return true;
        else
            return false;
    }
}
