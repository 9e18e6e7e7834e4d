package vallerix.vallerix;

/**
 * Process-wide static values. Every writer shares them, and the last write wins.
 */
public class RESTObject {
    public static String entryPoint = "";
    public static String methodName = "";
    public static String jsonStr = "";
}
