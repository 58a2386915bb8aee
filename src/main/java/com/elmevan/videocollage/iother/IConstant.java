/*
 * Holds app-wide constants. The screen width and height in pixels are read once from the app
 * context's display metrics, when this class is first loaded.
 */
package com.elmevan.videocollage.iother;

import com.elmevan.videocollage.App;

public class IConstant {
    static final String MY_TAG = "devuser";
    public static final String PRIVACY_POLICY = "http://google.com.vn";
    public static final int WIDTH_SCREEN = App.getContext().getResources().getDisplayMetrics().widthPixels;
    public static final int HEIGHT_SCREEN = App.getContext().getResources().getDisplayMetrics().heightPixels;
    public static final int REQUEST_CODE_DRAW_OVERLAY_PERMISSIONS = 6996;
    static final String PERMISSION_AUTO_START = "permission_auto_start";

}
