package vallerix.vallerix;

/**
 * Holds the app's C2D_MESSAGE permission name, in the <package>.permission.C2D_MESSAGE form GCM
 * uses.
 */
public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE="vallerix.vallerix.permission.C2D_MESSAGE";
    }
}
