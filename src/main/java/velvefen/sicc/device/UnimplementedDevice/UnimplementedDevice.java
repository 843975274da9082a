/*
 * Represents a device whose type the app does not implement. It reports itself as up to date,
 * without firmware resources, problems or MQTT data, and it builds a list card and a detail
 * screen. The card is tinted when the device is offline and opens the detail screen when tapped.
 * The detail screen's menu shows an info dialog built from getInfoList, or opens the
 * configuration's own displayable. getName and getInfoList read the device configuration's info,
 * so they need both to be present.
 */
package velvefen.sicc.device.UnimplementedDevice;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import velvefen.sicc.R;
import velvefen.sicc.device.Device;
import velvefen.sicc.device.configuration.BasicInfo;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.base.Displayable;
import velvefen.sicc.ui.base.UIElement;
import velvefen.sicc.ui.dialog.DialogList;

import java.util.ArrayList;

/******************************************************************************
  Device of a type the application does not implement
 ******************************************************************************/
public class UnimplementedDevice extends Device {

    /**
     * *************************************************************************
     * Create
     * *************************************************************************
     */
    @Override
    protected void createDeviceInit(){

    }


    /**
     * *************************************************************************
     * Get info
     * *************************************************************************
     */
    @Override
    public boolean isLatestVersion(){
        return true;
    }

    public int[] getFirmwareResources(){
        return null;
    }

    @Override
    public boolean isResourceUpdateSupported(){
        return false;
    }


    /**
     * Get element
     */
    @Override
    public UIElement getElement(){
        // A new element is created on every call.
        return  new UnimplementedDeviceElement(this);
    }

    public class UnimplementedDeviceElement extends UIElement {
        UnimplementedDevice parent=null;

        public UnimplementedDeviceElement(UnimplementedDevice parent){
            this.parent=parent;
        }

        @Override
        public void setEnabled(boolean enabled){

        }

        @Override
        public View getView(View convertView, LayoutInflater inflater){
            // convertView is ignored; a new card is inflated each time.
            View cardView=inflater.inflate(R.layout.element_unimplemented_device,null);

            TextView nameText=cardView.findViewById(R.id.element_unimplemented_device_text);
            nameText.setText("???: "+parent.getName());

            TextView infoText=cardView.findViewById(R.id.element_unimplemented_device_info);
            // The info and mode fields only show "/" because this device type has no readable
            // state.
            infoText.setText("/");

            TextView modeText=cardView.findViewById(R.id.element_unimplemented_device_mode);
            modeText.setText("/");

            View.OnClickListener listener=new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parent.getDisplayable().show();
                }
            };
            // Tapping the card or the mode text opens this device's detail display.
            cardView.setOnClickListener(listener);
            modeText.setOnClickListener(listener);

            if ( !parent.online ){
                ImageView icon=cardView.findViewById(R.id.element_unimplemented_device_icon);
                // When the device is offline, the icon is multiplied by the off foreground color.
                icon.setColorFilter(ContextCompat.getColor(icon.getContext(),R.color.boiler_display_element_off_foreground), PorterDuff.Mode.MULTIPLY);
            }

            return cardView;
        }
    }

    @Override
    public boolean isOpenable(){
        return true;
    }

    @Override
    public Displayable getDisplayable(){
       return new UnimplementedDeviceDisplay(this);
    }

    public class UnimplementedDeviceDisplay extends Displayable{
        UnimplementedDevice parent=null;
        /**
         * Set in getFragment, so update expects getFragment to have been called first.
         */
        UIUnimplementedDevice fr=null;

        public UnimplementedDeviceDisplay(UnimplementedDevice parent) {
            super(Types.UnimplementedDevice);
            this.parent = parent;
        }

        @Override
        public void update() {
            fr.update();
        }
        @Override
        public Fragment getFragment(){
            fr=(UIUnimplementedDevice) UIUnimplementedDevice.newInstance(parent);
            return fr;
        }
        @Override
        public String getTitle(){
            return MainActivity.instance.getResources().getString(R.string.device_unimplemented);
        }

        @Override
        public boolean onClose(){
            return true;
        }

        @Override
        public View.OnClickListener getLeftListener(){
            return new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    close();
                }
            };
        }
        @Override
        public View.OnClickListener getRightListener(){
            return null;
        }
        @Override
        public PopupMenu.OnMenuItemClickListener getMenuListener(){
            return new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_unimplemented_info:
                            DialogList dialog=new DialogList();
                            // The dialog lists the four lines from getInfoList.
                            dialog.setList(getInfoList());
                            dialog.setTitle(MainActivity.instance.getResources().getString(R.string.device_info));
                            dialog.setListener(
                                new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        dialog.dismiss();
                                        update();
                                    }
                                }
                            );
                            dialog.show();
                            return true;
                        case R.id.menu_unimplemented_settings:
                            // Opens the configuration's displayable for this device in place of a
                            // device-specific settings screen.
                            parent.configuration.getDisplayable(parent).show();
                            return true;
                        default:
                            return false;
                    }
                }
            };
        }

        @Override
        public int getMenuId(){
            return R.menu.menu_unimplented_device;
        }
        public UnimplementedDevice getParent(){
            return parent;
        }


        @Override
        public int getIconLeft(){
            return R.drawable.icon_move_back;
        }
        @Override
        public int getIconOff(){
            return R.drawable.icon_device_list;
        }
        @Override
        public int getIconOn(){
            return 0;
        }
        @Override
        public int getIconRight(){
            return R.drawable.icon_settings;
        }

    }

    @Override
    public boolean hasProblem(){
        return false;
    }

    @Override
    public synchronized String getName(){
        // Returns the name stored in the configuration info.
        return  configuration.getInfo().name;
    }

    /**
     * Get formated info list
     */
    @Override
    public ArrayList<String>getInfoList(){
        ArrayList<String> list=new ArrayList<>();
        list.add(MainActivity.instance.getResources().getString(R.string.binfo_device_name)+": "+getName());
        list.add(MainActivity.instance.getResources().getString(R.string.binfo_type)+": "+MainActivity.instance.getResources().getString(R.string.device_unimplemented));
        // InetAddress.toString gives "hostname/address", with the hostname part empty when it was
        // not resolved.
        list.add(MainActivity.instance.getResources().getString(R.string.network_ip_address)+": "+this.ip.toString());
        // The chip ID bytes are shown as hex by BasicInfo.bytesToHex.
        list.add(MainActivity.instance.getResources().getString(R.string.bifno_chipid)+": "+ BasicInfo.bytesToHex(configuration.getInfo().id));
        return list;
    }

    /**
     * *************************************************************************
     * MQTT
     * *************************************************************************
     */
    @Override
    public byte[] getMqttData(){
        // This device type publishes no MQTT payload, and setMqttData ignores incoming data.
        return null;
    }

    @Override
    public void setMqttData(String data){

    }

}
