package unnamed;

import android.os.Build;

public class ViewCompatFactory {
    public static final ViewCompatImpl impl;

    static {
        impl = ViewCompatFactory.createImpl();
    }

    public ViewCompatFactory() {
        super();
    }
    public static ViewCompatImpl createImpl() {
        ViewCompatImpl implementation = null;
        if(Build.VERSION.SDK_INT >= 17) {
            implementation = new Api17ViewCompatImpl();
        }
        else if(Build.VERSION.SDK_INT >= 16) {
            implementation = new Api16ViewCompatImpl();
        }
        else if(Build.VERSION.SDK_INT >= 14) {
            implementation = new Api14ViewCompatImpl();
        }
        else if(Build.VERSION.SDK_INT >= 12) {
            implementation = new Api12ViewCompatImpl();
        }
        else if(Build.VERSION.SDK_INT >= 11) {
            implementation = new Api11ViewCompatImpl();
        }
        else {
            implementation = new BaseViewCompatImpl();
        }
        return implementation;
    }
}
