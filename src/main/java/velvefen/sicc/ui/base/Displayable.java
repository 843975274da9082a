package velvefen.sicc.ui.base;

import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import velvefen.sicc.device.Device;
import velvefen.sicc.device.UnimplementedDevice.UnimplementedDevice;
import velvefen.sicc.device.boiler.Boiler;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.fragments.Navigation;
import velvefen.sicc.ui.fragments.TitleBar;

import java.util.ArrayList;

/**
 * Base for every screen. The static hierarchy list is a stack whose last entry is the screen on
 * top.
 */
public abstract class Displayable {

    /**
     * Null until initialize() is called, which must happen before any show, close or lookup.
     */
    public static ArrayList<Displayable> hierarchy;

    public static void initialize() {
        hierarchy = new ArrayList<>();
    }

    /**
     * @brief Gets the last type of Displayable on the hierarchy.
     * @return The type of the last Displayable.
     */
    public static Types getLastType() {
        synchronized (hierarchy) {
            // If it's empty, default to the device list
            if (hierarchy.isEmpty())
                return Types.DeviceList;
            // Else offer the last one's type
            return hierarchy.get(hierarchy.size() - 1).type;
        }
    }

    /**
     * @brief Gets the top-most Displayable.
     * @return The last displayable.
     */
    public static Displayable getLast() {
        synchronized (Displayable.class) {
            // If it's empty, there is no last displayable
            if (hierarchy.isEmpty())
                return null;
            // Else offer the last one
            return hierarchy.get(hierarchy.size() - 1);
        }
    }

    /**
     * @brief Gets the top-most device Displayable.
     * @return The last device displayable.
     */
    public static Device getDevice() {
        synchronized (Displayable.class) {
            // The casts rely on Boiler and UnimplementedDevice entries being their device display
            // classes. Every other type gives null.
            switch (Displayable.getLastType()) {
                case Boiler:
                    return ((Boiler.BoilerDisplay) hierarchy.get(hierarchy.size() - 1)).getParent();
                case UnimplementedDevice:
                    return ((UnimplementedDevice.UnimplementedDeviceDisplay) hierarchy.get(hierarchy.size() - 1)).getParent();
            }
        }

        return null;
    }

    /**
     * @brief Checks if a Displayable is a parent of this Displayable.
     * @param hierarchyParent The Displayable to check for this Displayable's parent.
     * @return true if this Displayable is a child of hierarchyParent.
     */
    public boolean hasHierarchyParent(Types hierarchyParent) {
        // Scans from the bottom and stops at this entry, so only entries below it count. If this
        // entry is absent, the whole stack is searched.
        for (Displayable display : hierarchy) {
            if (display == this)
                return false;

            if (display.type == hierarchyParent)
                return true;
        }

        return false;
    }

    /**
     * Types of Displayables.
     */
    public enum Types
    {
        DeviceList,
        Boiler,
        Settings,
        PlanList,
        Plan,
        PresetPoint,
        Info,
        UnimplementedDevice,
    }

    protected Types type;

    public Displayable(Types updatedType)
    {
        type = updatedType;
    }

    /**
     * @brief Shows necessary elements for this Displayable.
     * Adds it to the hierarchy, syncs the navigation and title bar and shows its fragment.
     */
    public void show() {
        // Showing an entry already on the stack neither duplicates nor reorders it.
        if (!hierarchy.contains(this))
            hierarchy.add(this);

        // Update Navigation UI
        Navigation.instance.sync();

        // Update TitleBar UI
        TitleBar.instance.sync();

        // Show fragment
        Fragment fragment = getFragment();
        MainActivity.instance.setFragment(fragment);
    }

    /**
     * @brief Hides necessary elements for this Displayable.
     * @see show().
     */
    public void close() {
        // If the displayable doesn't exist in hierarchy, ignore closing
        if (!hierarchy.contains(this))
            return;

        // Check if it can close
        if (!onClose())
            return;

        // Hide this one and all children
        while (hierarchy.size() > 0) {
            // Pops from the top until this entry itself is removed, so every child above it goes
            // too. For example, closing Boiler in [DeviceList, Boiler, Plan] leaves [DeviceList].
            if (hierarchy.remove(hierarchy.size() - 1) == this)
                break;
        }

        // Sync each one
        Navigation.instance.sync();

        // Update TitleBar UI
        TitleBar.instance.sync();

        // Needs at least one entry left below the closed one, whose fragment becomes visible.
        Fragment fragment = hierarchy.get(hierarchy.size() - 1).getFragment();
        MainActivity.instance.setFragment(fragment);
    }

    /**
     * @brief checks if this onClose can close.
     * @return true if this Displayable can be destroyed.
     */
    public abstract boolean onClose();

    abstract public PopupMenu.OnMenuItemClickListener getMenuListener();

    abstract public View.OnClickListener getLeftListener();

    abstract public View.OnClickListener getRightListener();

    abstract public int getIconLeft();

    abstract public int getIconRight();

    abstract public int getIconOff();

    abstract public int getIconOn();

    abstract public void update();

    abstract public int getMenuId();

    abstract public String getTitle();

    abstract public Fragment getFragment();

    public Types getType() {
        return type;
    }

    /**
     * Only DeviceList and Boiler count as online types.
     */
    public static boolean isOnlineType(Types type) {
        switch (type) {
            case DeviceList:
            case Boiler:
                return true;
        }

        return false;
    }
}
