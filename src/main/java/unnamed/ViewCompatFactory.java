/*
 * Picks one ViewCompatImpl for the running Android version and keeps it in a static field, so
 * callers share a single instance. The checks run from the highest API level down, and the first
 * level the device meets wins. Devices below API 11 get BaseViewCompatImpl.
 */
package unnamed;

import android.os.Build;

public class ViewCompatFactory {
    public static final ViewCompatImpl impl;

    static {
        // Runs once, when the class is first loaded, so impl is set before any caller can read it.
        impl = ViewCompatFactory.createImpl();
    }

    public ViewCompatFactory() {
        super();
    }
    public static ViewCompatImpl createImpl() {
        ViewCompatImpl implementation = null;
        // Order matters: testing a lower level first would hand newer devices an older
        // implementation, for example API 17 would match the API 16 check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            implementation = new Api17ViewCompatImpl();
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            implementation = new Api16ViewCompatImpl();
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            implementation = new Api14ViewCompatImpl();
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            implementation = new Api12ViewCompatImpl();
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // API 11 exactly gets Api11, while API 12 and 13 match the HONEYCOMB_MR1 check above
            // it.
            implementation = new Api11ViewCompatImpl();
        }
        else {
            implementation = new BaseViewCompatImpl();
        }
        return implementation;
    }
}
