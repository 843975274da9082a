/*
 * Builds, parses, compares and sends single frames of the United UDP protocol, each held in one
 * fixed buffer. A frame is a command byte (type OR code), a two-byte subcommand written by Coder,
 * up to 1500 payload bytes and a final checksum byte; data_length counts all of them. set fills
 * the buffer and the parsed fields together. get rebuilds the fields from bytes already in the
 * buffer, so after data is filled by other means, get must run before the fields or equalsHeader
 * are used. send passes the first data_length bytes to UDP.
 */
package velvefen.sicc.communication.united;

import velvefen.sicc.tool.Coder;
import velvefen.sicc.tool.UDP;

import java.net.InetAddress;
import java.util.Arrays;

public class UnitedMessage
{
    public static final int length_checksum = 1;
    public static final int length_data = 1500;
    public static final int length_header = 3;
    /**
     * The largest frame is 1504 bytes; with no payload a frame is 4 bytes.
     */
    public static final int length_message = length_data+length_header+length_checksum;

    /**
     * Reused for every frame; bytes past data_length are left over from earlier use, and send,
     * equals and checksum all stop at data_length.
     */
    public byte[] data = new byte[length_message];
    public int data_length = 0;

    public int type = 0;
    public int code = 0;
    public int command = 0;
    public int subcommand = 0;

    public UnitedMessage clone()
    {
        UnitedMessage result = new UnitedMessage();

        // The whole buffer is copied, then get derives the header fields from those bytes instead
        // of copying them.
        System.arraycopy(data,0,result.data,0,data.length);

        result.data_length = data_length;
        result.get();

        return result;
    }

    /**
     * Log label chosen by type, then by code, then by subcommand for error replies. A type with no
     * case here, such as mqtt, gives an empty string, and an unlisted code keeps only the type
     * prefix.
     */
    public String headerToString()
    {
        String result = "";

        switch (type)
        {
            case UnitedCommands.Type.basic:
            {
                switch (code)
                {
                    case UnitedCommands.Code.discovery:
                    {
                        result = "[Basic]:Discovery";
                        break;
                    }
                    case UnitedCommands.Code.restart:
                    {
                        result = "[Basic]:Restart";
                        break;
                    }
                    case UnitedCommands.Code.error:
                    {
                        // Stays as this prefix when the subcommand matches none of the four cases
                        // below.
                        result = "[Basic]:Error:";
                        switch (subcommand)
                        {
                            case UnitedErrors.checksum:
                            {
                                result = "[Basic]:Error:Chekcsum";
                                break;
                            }
                            case UnitedErrors.command_type:
                            {
                                result = "[Basic]:Error:Command Type";
                                break;
                            }
                            case UnitedErrors.command_code:
                            {
                                result = "[Basic]:Error:Command Code";
                                break;
                            }
                            case UnitedErrors.subcommand:
                            {
                                result = "[Basic]:Error:Subcommand";
                                break;
                            }
                        }
                        break;
                    }
                    default:
                    {
                        result = "[Basic]:";
                        break;
                    }
                }
                break;
            }

            case UnitedCommands.Type.global:
            {
                switch (code)
                {
                    case UnitedCommands.Code.error:
                    {
                        result = "[Global]:Error";

                        switch (subcommand)
                        {
                            case UnitedErrors.flash_write:
                            {
                                result = "[Global]:ErrorFlash Write";
                                break;
                            }

                            case UnitedErrors.flash_read:
                            {
                                result = "[Global]:ErrorFlash Read";
                                break;
                            }

                            case UnitedErrors.flash_clear:
                            {
                                result = "[Global]:ErrorFlash Clear";
                                break;
                            }

                            case UnitedErrors.flash_address:
                            {
                                result = "[Global]:ErrorFlash Address";
                                break;
                            }

                            case UnitedErrors.flash_length:
                            {
                                result = "[Global]:ErrorFlash Length";
                                break;
                            }

                            case UnitedErrors.flash_size:
                            {
                                result = "[Global]:ErrorFlash Size";
                                break;
                            }

                            case UnitedErrors.flash_data_size:
                            {
                                result = "[Global]:ErrorFlash Data Size";
                                break;
                            }

                            case UnitedErrors.ntp:
                            {
                                result = "[Global]:ErrorNTP";
                                break;
                            }
                        }

                        break;
                    }

                    default:
                    {
                        result = "[Global]:";
                        break;
                    }
                }
                break;
            }

            case UnitedCommands.Type.config:
            {
                switch (code)
                {
                    case UnitedCommands.Code.error:
                    {
                        // Unlike basic and global, config sets its error text only inside the
                        // subcommand switch, with a default for unknown numbers.
                        switch (subcommand)
                        {
                            case UnitedErrors.name:
                            {
                                result = "[Config]:ErrorName";
                                break;
                            }

                            case UnitedErrors.station_ssid:
                            {
                                result = "[Config]:ErrorStation SSID";
                                break;
                            }
                            case UnitedErrors.station_password:
                            {
                                result = "[Config]:ErrorStation Password";
                                break;
                            }
                            case UnitedErrors.softap_ssid:
                            {
                                result = "[Config]:ErrorSoftAP SSID";
                                break;
                            }
                            case UnitedErrors.softap_password:
                            {
                                result = "[Config]:ErrorSoftAP Password";
                                break;
                            }
                            case UnitedErrors.softap_channel:
                            {
                                result = "[Config]:ErrorSoftAP channel";
                                break;
                            }
                            case UnitedErrors.softap_auth_mode:
                            {
                                result = "[Config]:ErrorSoftAP Authorization Mode";
                                break;
                            }
                            case UnitedErrors.softap_max_connection:
                            {
                                result = "[Config]:ErrorSoftAP Max Connections";
                                break;
                            }
                            case UnitedErrors.softap_beacon_interval:
                            {
                                result = "[Config]:ErrorSoftAP Beacon Interval";
                                break;
                            }

                            default:
                            {
                                result = "[Config]:Error";
                                break;
                            }

                        }
                        break;
                    }
                    case UnitedCommands.Code.cfg_read:
                    {
                        result = "[Config]:[Config]:Read";
                        break;
                    }
                    case UnitedCommands.Code.cfg_write:
                    {
                        result = "[Config]:[Config]:Write";
                        break;
                    }
                    default:
                    {
                        result = "[Config]:";
                        break;
                    }
                }
                break;
            }

            case UnitedCommands.Type.ota:
            {
                switch (code)
                {
                    case UnitedCommands.Code.error:
                    {
                        // OTA and control errors do not read the subcommand.
                        result = "[OTA]:Error:???";
                        break;
                    }

                    case UnitedCommands.Code.ota_start:
                    {
                        result = "[OTA]:Start";
                        break;
                    }
                    case UnitedCommands.Code.ota_segment:
                    {
                        result = "[OTA]:Segment";
                        break;
                    }
                    case UnitedCommands.Code.ota_end:
                    {
                        result = "[OTA]:end";
                        break;
                    }
                    case UnitedCommands.Code.ota_reboot:
                    {
                        result = "[OTA]:Reboot";
                        break;
                    }
                    default:
                    {
                        result = "[OTA]:";
                        break;
                    }
                }
                break;
            }

            case UnitedCommands.Type.control:
            {
                switch (code)
                {
                    case UnitedCommands.Code.error:
                    {
                        result = "[CTRL]:Error:???";
                        break;
                    }
                    case UnitedCommands.Code.control_read:
                    {
                        result = "[CTRL]:Read";
                        break;
                    }
                    case UnitedCommands.Code.control_write:
                    {
                        result = "[CTRL]:Write";
                        break;
                    }
                    default:
                    {
                        result = "[CTRL]:";
                        break;
                    }
                }
                break;
            }
        }

        return result;
    }

    public void set(int t, int c, int sc, byte[] bytes)
    {
        type = t;
        code = c;
        // Type and code occupy separate nibbles, so OR joins them: Type.config 32 with cfg_write 2
        // gives 34.
        command = t|c;
        data[0] = (byte)command;
        subcommand = sc;
        // The subcommand takes bytes 1 and 2, right after the command byte.
        Coder.encodeInt2B(data, 1, sc);

        // With no payload the frame is header plus checksum, 4 bytes, and the checksum lands at
        // index 3.
        if(null==bytes||bytes.length==0)
            data_length = length_header+length_checksum;
        else
        {
            // Payloads over 1500 bytes are cut to their first 1500 bytes, and the rest is dropped
            // without notice.
            if(bytes.length>length_data)
                data_length = length_data;
            else
                data_length = bytes.length;

            System.arraycopy(bytes,0,data,length_header,data_length);
            // Example: a 10-byte payload fills indexes 3 to 12, data_length becomes 14, and the
            // checksum goes to index 13.
            data_length+=length_header+length_checksum;
        }

        // The checksum covers every byte before the last, so it must be written after the header
        // and payload.
        data[data_length-1] =checksum(data,data_length);
    }

    public void get()
    {
        // Masking with 0xFF undoes sign extension: byte 0xF2 reads as 242, which gives type 240
        // (control) and code 2 (control_write).
        command = (0xFF&data[0]);
        type = command&0xF0;
        code = command&0xF;
        subcommand = Coder.decodeInt2B(data,1);
    }

    public void send(InetAddress adr, int port)
    {
        try
        {
            // Failures are only printed, so callers get no sign that the frame was not sent.
            UDP.send(adr, port, data, data_length);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void clear()
    {
        set(0,0,0,null);
    }

    /**
     * An overload taking UnitedMessage, not an override of Object.equals, so collections and
     * equals(Object) calls do not use it. It compares lengths first, then the first data_length
     * bytes.
     */
    public boolean equals(UnitedMessage m2)
    {
        if(m2.data_length!=data_length) return false;
        return Arrays.equals(Arrays.copyOf(m2.data, data_length), Arrays.copyOf(data, data_length));
    }

    public boolean equalsHeader(UnitedMessage m2)
    {
        // Compares the parsed fields, not the buffer, so set or get must have run on both
        // messages.
        return m2.type==type&&m2.code==code&&m2.command==command&&m2.subcommand==subcommand;
    }

    public boolean equalsCommand(UnitedMessage m2)
    {
        // Ignores subcommand and payload and compares only the kind of command.
        return m2.type==type&&m2.code==code;
    }

    /**
     * The start value 0x55 is XORed with bytes 0 to to-2, leaving out the checksum slot at to-1.
     * For header 0x41 0x00 0x00 and to=4 the result is 0x55^0x41 = 0x14. A receiver can verify a
     * frame by comparing this value with its last byte.
     */
    public static byte checksum(byte[] bytes,int to)
    {
        byte result = 0x55;

        for (int i=0;i<to-1;i++)
            result^=bytes[i];

        return result;
    }
}
