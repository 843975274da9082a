/*
 * Holds the app's known devices as a list that rejects a second device with the same chip ID, and
 * answers lookups by name, IP, chip ID, basic info, type or plan. A per-list delete mode is
 * switched on while any device is marked for deletion; deleteDevices removes those devices from
 * storage and from the list, then recomputes the mode. DeviceListDisplay turns the list into a
 * screen showing only the devices UnitedParams accepts. It rebuilds that screen on update unless
 * delete mode is on, and changes its right icon and menu while delete mode is active.
 */
package velvefen.sicc.device;

import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import velvefen.sicc.R;
import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.communication.united.manager.UnitedManager;
import velvefen.sicc.device.boiler.plan.Plan;
import velvefen.sicc.device.configuration.BasicInfo;
import velvefen.sicc.device.configuration.Configuration;
import velvefen.sicc.tool.Saver;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.base.Displayable;
import velvefen.sicc.ui.base.UIElement;
import velvefen.sicc.ui.dialog.DialogInfo;
import velvefen.sicc.ui.dialog.DialogProblem;
import velvefen.sicc.ui.fragments.TitleBar;
import velvefen.sicc.ui.fragments.UIList;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/******************************************************************************
 * Device list - List of all devices
 ******************************************************************************/
public class DeviceList extends ArrayList<Device> {

    static final String TAG="device_list";
    /**
     * True while at least one device has getToDelete() set; only updateDeleteMode changes it, and
     * the display reads it to pick icons and to skip rebuilds.
     */
    boolean deleteMode=false;

    /**
     * *************************************************************************
     * Constructors
     * *************************************************************************
     */
    public DeviceList() {
        super();
    }

    /**
     * Initialize by another list of devices
     */
    public DeviceList(DeviceList list) {
        // ArrayList's copy constructor copies the elements without going through add, so any
        // duplicates in the source list are kept.
        super(list);
    }

    /**
     * *************************************************************************
     * Add and filtration
     * *************************************************************************
     */
    @Override
    public boolean add(Device d) {
        try {
            // A device whose chip ID is already in the list is rejected and false is returned, so
            // each chip ID appears at most once when devices are added through this method.
            if (getByChipID(d.getConfiguration().getInfo().id) == null) {
                return super.add(d);
            } else {
                return false;
            }
        } catch (Exception e) {
            // If reading the chip ID throws, for example because getConfiguration() returns null,
            // the device is added without the duplicate check.
            return super.add(d);
        }
    }

    /**
     * *************************************************************************
     * Search and selection
     * *************************************************************************
     */
    public synchronized Device getByName(String name) {
        for (Device d : this) {
            // Returns the first device whose name matches exactly and case-sensitively; devices
            // without configuration or info are skipped, and null is returned when nothing
            // matches.
            if (d.configuration != null && d.configuration.getInfo() != null && d.configuration.getInfo().name.equals(name)) {
                return d;
            }
        }
        return null;
    }

    public synchronized Device getByIp(InetAddress ip) {
        for (Device d : this) {
            // Matches with InetAddress.equals, so two addresses compare equal when their IP bytes
            // are the same; null entries and devices with no IP are skipped.
            if (d != null && d.ip != null && d.ip.equals(ip)) {
                return d;
            }
        }
        return null;
    }

    public synchronized Device getByChipID(byte[] id) {
        for (Device d : this) {
            Configuration c = d.getConfiguration();
            // The byte comparison itself is done by BasicInfo.compareId; the first match wins.
            if (c != null && c.getInfo() != null && c.getInfo().compareId(id)) {
                return d;
            }
        }
        return null;
    }

    public synchronized Device getByStringID(String id) {
        for (Device d : this) {
            // The ID text is compared ignoring case, so upper- and lower-case forms of the same
            // chip ID string both match.
            if (d.getConfiguration().getInfo().chipIDToString().equalsIgnoreCase(id)) {
                return d;
            }
        }
        return null;
    }

    public synchronized Device getByBasicInfo(BasicInfo i) {
        for (Device d : this) {
            if (d.configuration.getInfo().compare(i)) {
                return d;
            }
        }
        return null;
    }

    public synchronized DeviceList getByType(int type) {
        // The result is built through add, so the chip-ID duplicate check applies to it as well.
        DeviceList result = new DeviceList();
        for (Device d : this) {
            if (d.configuration != null && d.configuration.getInfo() != null) {
                if (d.configuration.getInfo().type == type) {
                    result.add(d);
                }
            }
        }
        return result;
    }

    public synchronized DeviceList getAccaptable() {
        DeviceList result = new DeviceList();
        // The filtered copy carries the current delete mode, so its display sees the same state.
        result.deleteMode=deleteMode;
        Log.d(TAG,"Get accaptable with company "+UnitedParams.getCompany());
        for (Device d : this ) {
            // Only devices UnitedParams.isAcceptableCompany accepts for their configuration are
            // kept; the source list is not changed.
            if (UnitedParams.isAcceptableCompany(d.getConfiguration())) {
                result.add(d);
            }
        }
        return result;
    }


    public void updateDeleteMode(){
        for (Device device : this) {
            // The first marked device is enough to turn delete mode on; the title bar is synced on
            // both paths so it can reflect the new state.
            if (device.getToDelete()){
                Log.d(TAG,"Activate delete mode");
                deleteMode=true;
                TitleBar.instance.sync();
                return;
            }
        }
        deleteMode=false;
        TitleBar.instance.sync();
    }

    public boolean getDeleteMode(){
        return deleteMode;
    }

    public void deleteDevices(){
        Log.d(TAG,"Begin deletion");
        // The first pass removes marked devices from storage through Saver; the list itself is
        // left unchanged during this loop.
        for (Device device : this) {
            if ( device.getToDelete()){
                Log.d(TAG,"To delete: "+device.toString());
                Saver.deleteDevice(device);
            }
        }
        // The second pass removes by index and steps back after each removal, because the next
        // element shifts into the freed slot. For [a*, b*, c] with a and b marked: i=0 removes a,
        // i becomes -1 then 0, b is now at 0 and is removed, and c at 0 is kept.
        for (int i = 0; i < size(); i++) {
            if (get(i).getToDelete() ){
                remove(i);
                i--;
            }
        }
        // No marked devices remain after the two passes, so this sets delete mode back to false
        // and syncs the title bar.
        updateDeleteMode();
    }

    public synchronized DeviceList getByPlan(Plan p) {
        DeviceList result = new DeviceList();
        for (int i = 0; i < size(); i++) {
            // Plans are compared by reference, so only devices holding this exact Plan object are
            // returned.
            if (get(i).getPlan() == p) {
                result.add(get(i));
            }
        }
        return result;
    }

    /**
     * *************************************************************************
     * Display
     * *************************************************************************
     */

    public Displayable getDisplayable(){
        // A new display is created on each call. Its deleteMode reads and its deleteDevices calls
        // go to this list.
        return new DeviceListDisplay(this);
    }

    public class DeviceListDisplay extends Displayable {
        DeviceList parent;
        /**
         * Assigned only in getFragment, so getFragment must run before update uses it.
         */
        UIList fragment;

        public DeviceListDisplay(DeviceList parent){
            super(Displayable.Types.DeviceList);
            this.parent=parent;
        }

        @Override
        public void update(){
            Log.d("boiler_base","Update");
            if ( parent==null ){
                return;
            }

            // While devices are being marked for deletion the list is not rebuilt, so the shown
            // cards stay as they are.
            if ( deleteMode ){
                return;
            }

            Log.d("boiler_base","will updated");
            ArrayList<UIElement> list=new ArrayList<>();

            // getAccaptable returns a fresh filtered copy, so the loop does not walk the live
            // device list.
            List<Device> accept=Collections.synchronizedList(parent.getAccaptable());

            for (Device d: accept) {
                if ( d!=null && d.getElement()!=null ) {
                    list.add(d.getElement());
                }
            }

            fragment.updateList(list);
        }
        @Override
        public Fragment getFragment(){
            ArrayList<UIElement> elements=new ArrayList<>();
            for (Device d:parent.getAccaptable()) {
                if ( d==null || d.getElement()==null ){
                    continue;
                }
                elements.add(d.getElement());
            }
            // The fragment built here is kept so later update calls can push new element lists
            // into it.
            fragment=(UIList) UIList.newInstance(elements);
            return fragment;
        }
        @Override
        public String getTitle(){
            return MainActivity.instance.getResources().getString(R.string.title_device_list);
        }

        @Override
        public boolean onClose(){
            return false;
        }

        @Override
        public View.OnClickListener getLeftListener(){
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Discovery is refreshed on every tap; only the icon spin is limited.
                    UnitedManager.instance.discovery.refresh();
                    Log.d("ui_device_list","Animated:"+view.getRotation());
                    float r=view.getRotation();
                    // The rotation is truncated to an int before the modulo, so after a finished
                    // spin at 360 the check gives 0 and a new 360-degree spin starts. A tap during
                    // a spin, for example at 180, starts no new animation.
                    if ( (int)r%360==0 ){
                        r=0;
                    }
                    if ( r==0 ){
                        view.animate()
                            .setDuration(1000)
                            .rotationBy(360)
                            .start();
                    }
                }
            };
        }

        @Override
        public View.OnClickListener getRightListener(){
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG,"delete selected devices");
                    // deleteDevices turns delete mode off, so the following update rebuilds the
                    // list without the removed devices.
                    deleteDevices();
                    update();
                }
            };
        }

        @Override
        public PopupMenu.OnMenuItemClickListener getMenuListener(){
            return new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_contact:
                            DialogInfo.displayContact();
                            return true;
                        case R.id.menu_error_list:
                            DialogProblem.getFullEWList();
                            return true;
                        case R.id.menu_info:
                            DialogInfo.displayInfo();
                            return true;
                        default:
                            return false;
                    }
                }
            };
        }

        @Override
        public int getMenuId(){
            // No menu is offered while delete mode is on.
            if ( deleteMode ){
                return 0;
            }
            return R.menu.menu_main;
        }

        @Override
        public int getIconLeft(){
            return R.drawable.icon_refresh;
        }
        @Override
        public int getIconOff(){
            return R.drawable.icon_device_list;
        }
        @Override
        public int getIconOn(){
            return R.drawable.icon_device_list;
        }
        @Override
        public int getIconRight(){
            // In delete mode the right button shows the trash icon; its listener always calls
            // deleteDevices.
            if ( deleteMode ){
                return R.drawable.icon_trash;
            }

            return R.drawable.icon_menu;
        }

    }

}
