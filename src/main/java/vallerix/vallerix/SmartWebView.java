package vallerix.vallerix;

//the page upload settings
public class SmartWebView {

    //upload from the page's file inputs
    public static boolean ASWP_FUPLOAD = true;

    //offer the camera in the file chooser
    public static boolean ASWP_CAMUPLOAD = true;

    //camera only, no file picking
    public static boolean ASWP_ONLYCAM = false;

    //several files at once
    public static boolean ASWP_MULFILE = true;

    //the file types offered
    public static String ASWV_F_TYPE = "*/*";
}
