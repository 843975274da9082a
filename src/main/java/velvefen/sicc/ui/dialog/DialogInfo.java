/*
 * Shows plain-text dialogs with a single exit button and assembles two fixed texts for them: an
 * info text with the app name, its numeric version and the default firmware description from
 * Updater, and a contact text built from string resources. displayInfo and displayContact build
 * the text, then go through display, which sets title and text and shows the fragment at once.
 */
package velvefen.sicc.ui.dialog;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import velvefen.sicc.R;
import velvefen.sicc.communication.united.fota.Updater;
import velvefen.sicc.device.configuration.FirmwareInfo;
import velvefen.sicc.ui.MainActivity;

public class DialogInfo extends DialogBase {

    final static String TAG = "dialog_info";

    String text;

    public static DialogInfo displayInfo() {

        Log.d(TAG, "Display Info Dialog");
        // The text is generated here, before the dialog exists, so it reflects the state at the
        // moment of the call.
        return DialogInfo.display(MainActivity.instance.getResources().getString(R.string.title_info),
                generateInfoText());
    }

    public static DialogInfo displayContact() {

        Log.d(TAG, "Display Contact Dialog");

        return DialogInfo.display(MainActivity.instance.getResources().getString(R.string.contact_title),
                generateContactText());
    }


    public static DialogInfo display(String title, String text) {

        DialogInfo tmp = new DialogInfo();

        tmp.setTitle(title);
        tmp.setText(text);

        tmp.show();

        return tmp;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void build(AlertDialog.Builder builder) {

        Log.d(TAG, "Build Dialog Info");

        // Removes the base OK button, leaving exit as the only button.
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(MainActivity.instance.getResources().getString(R.string.dialog_exit), null);

        LayoutInflater inflater = MainActivity.instance.getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_info, null);
        ((TextView) v.findViewById(R.id.dialog_info_text)).setText(text);
        builder.setView(v);
    }

    private static String generateInfoText() {

        String res = "";

        // Each entry is a label line followed by a value line, both indented by two spaces.
        res += "  " + MainActivity.instance.getResources().getString(R.string.app_name) + ":\n";
        res += "  " + getVersionNo(MainActivity.instance) + "\n";

        FirmwareInfo fwInfo = Updater.getDefaultFirmwareInfo();

        res += "  " + MainActivity.instance.getResources().getString(R.string.firmware) + ":\n";
        res += "  " + fwInfo.toStringMenu();

        return res;
    }

    // Returns the leading numeric part (digits and dots) of the version name
    private static String getVersionNo(AppCompatActivity activity) {
        try {
            PackageManager manager = activity.getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(activity.getApplicationContext().getPackageName(), 0);
            String tmp = info.versionName;

            String res = "";

            // Copies characters until the first one that is neither a digit nor a dot; a version
            // name of 2.1.0-rc1 yields 2.1.0, and a name starting with a letter yields an empty
            // string.
            for (int i = 0; i < tmp.length(); i++) {
                if ((tmp.charAt(i) >= '0' && tmp.charAt(i) <= '9') || tmp.charAt(i) == '.') {
                    res += tmp.charAt(i);
                } else {
                    break;
                }
            }

            return res;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Reached only when the package lookup fails, after the stack trace is printed.
        return null;
    }

    private static String generateContactText() {

        String res = "";

        // Title and value lines alternate, each indented by one space; the last line has no
        // trailing newline.
        res += " " + MainActivity.instance.getResources().getString(R.string.contact_email_title) + "\n";
        res += " " + MainActivity.instance.getResources().getString(R.string.contact_email) + "\n";
        res += " " + MainActivity.instance.getResources().getString(R.string.contact_phone_title) + "\n";
        res += " " + MainActivity.instance.getResources().getString(R.string.contact_phone);

        return res;
    }
}
