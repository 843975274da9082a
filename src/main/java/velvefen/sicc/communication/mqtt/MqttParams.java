/*
 * Holds the MQTT login (username, password, server) that a device hands out, together with a
 * client ID and connection defaults, and keeps it in step with storage through Saver. The
 * constructor loads saved values, then makes a fresh client ID. unitedGetLogin asks a device for
 * credentials over the United UDP protocol, and decode parses the reply, sets hasParams and saves.
 * The hasParams flag gates both of them: once credentials are held, further requests and replies
 * are ignored until reset clears them and writes the empty state back.
 */
package velvefen.sicc.communication.mqtt;

import android.util.Log;

import velvefen.sicc.communication.united.UnitedCommands;
import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.communication.united.manager.UnitedManager;
import velvefen.sicc.device.Device;
import velvefen.sicc.device.configuration.Configuration;
import velvefen.sicc.tool.Saver;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.dialog.DialogError;

import java.util.Arrays;
import java.util.Random;

public class MqttParams
{
    /**
     * Lowest device firmware, 1.5.10, that unitedGetLogin will ask for a login; a negative result
     * from compareVersions against these three parts means the device is older.
     */
    public static byte fw_major = 1;
    public static byte fw_minor = 5;
    public static byte fw_minorminor = 10;

    /**
     * True only once a full login is held, from decode or from the saved file; while true it
     * blocks both new requests and new replies.
     */
    private boolean hasParams = false;

    private String clientId;
    protected String username;
    protected String password;
    protected String server;
    protected String protocol = "ssl";
    protected int port = 8883;

    /**
     * Fixed field widths in bytes of the login reply: 19 for the username, 32 for the password and
     * 253 for the hostname.
     */
    private static int len_username = 19;
    private static int len_passowrd = 32;
    private static int len_hostname = 253;

    /**
     * Fields start after a 3-byte prefix, the same size as UnitedMessage.length_header, so the
     * username sits at bytes 3 to 21, the password at 22 to 53 and the hostname at 54 to 306.
     */
    private static int pos_offset = 3;
    private static int pos_username = 3;
    private static int pos_password = len_username+3;
    private static int pos_hostname = len_username+len_passowrd+3;

    public MqttParams()
    {
        loadFromFile();
        // Each instance generates a new client ID after loading; the class offers no setter for
        // it.
        clientId = generateUID();
        Log.d("mqtt_params","Constructor Inited:"+hasParams+" ClientUID:"+clientId+"\nUsername:"+username+"\nServer:"+server+" Protocol:"+protocol+" Port:"+port+"\n");
    }

    protected void loadFromFile()
    {
        // Cleared first so the flag ends up true only if Saver.loadParams sets it through
        // setHasParams.
        hasParams = false;
        Saver.loadParams(this);
    }

    public void writeToFile()
    {
        Saver.saveParams(this);
    }

    public void reset()
    {
        Log.d("mqtt_params","Reseting params");

        if(MainActivity.debug) DialogError.display("Debug Remote","Remote login data bad. Clearing it. Username:"+username+",Password:"+password+",clientId:"+clientId);

        // Empty values and a false flag are written back, so the next unitedGetLogin sends a fresh
        // request.
        username = "";
        password = "";
        server = "";
        hasParams = false;

        writeToFile();
    }

    public void unitedGetLogin(Device device)
    {
        Log.d("mqtt_params_login","Send get login to "+device.getName());

        if (hasParams)
        {
            Log.d("mqtt_params_login","Has params already");
            return;
        }

        Configuration configuration = device.getConfiguration();
        // Skips devices whose firmware compares below 1.5.10; for example, 1.5.9 gives a negative
        // result and nothing is sent.
        if (configuration.getFirmware().compareVersions(fw_major,fw_minor,fw_minorminor)<0)
        {
            Log.d("mqtt_params_login","Firmware is too old");
            return;
        }

        Log.d("mqtt_params_login","Get Login Sent");

        // The request carries subcommand 0 and no payload, so the frame is only the 3-byte header
        // plus checksum; the answer is handled later by decode.
        UnitedManager.instance.send(UnitedCommands.Type.mqtt,UnitedCommands.Code.mqtt_get_login,0,null, device.getIp(),UnitedParams.port);
    }

    protected String generateUID()
    {
        Random r = new Random();
        // nextInt can be negative, which gives IDs such as Android-42.
        return "Android" + r.nextInt();
    }

    public void decode(Device device, byte[] data)
    {
        if (hasParams)
        {
            Log.d("mqtt_params_decode","Has params already, ignore new ones. Got it from "+device.getName());
            return;
        }

        Log.d("mqtt_params_decode","Decoding params from "+device.getName());

        try
        {
            // copyOfRange pads with zero bytes when data ends before the field end, and it throws
            // if the field start lies past the array.
            byte[] str = Arrays.copyOfRange(data, pos_username, pos_username + len_username);
            username = new String(str, "UTF-8");

            str = Arrays.copyOfRange(data, pos_password, pos_password + len_passowrd);
            password = new String(str, "UTF-8");

            str = Arrays.copyOfRange(data, pos_hostname, pos_hostname + len_hostname);
            server = new String(str,"UTF-8");

            // The hostname is cut at its first zero byte. If there is none, indexOf returns -1 and
            // substring throws; the catch then leaves hasParams false, although username and
            // password have already been replaced.
            server = server.substring(0,server.indexOf(0x0));

            hasParams = true;

            // Saved only after hasParams is set, so the stored copy is marked as complete.
            Saver.saveParams(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public boolean hasParams(){ return hasParams;}
    public String getUsername() {return username;}
    public String getPassword() {return password;}
    public String getServer() {return server;}
    public String getProtocol() { return protocol;}
    public int getPort() { return port;}
    public String getClientId() { return clientId;}

    public void setHasParams(boolean value) { hasParams = value; }
    public void setUsername(String value) {username = value;}
    public void setPassword(String value) {password = value;}
    public void setServer(String value) {server = value;}
    public void setProtocol(String value) { protocol = value;}
    public void setPort(int value) { port = value;}

    public String toString()
    {
        return ("Inited:"+hasParams+" ClientUID:"+clientId+"\nUsername:"+username+" Password:"+password+"\nServer:"+server+" Protocol:"+protocol+" Port:"+port+"\n");
    }
}
