package co.alvibex;

public final class Manifest {
    /**
     * Holds the permission names this app declares, in the layout of android.Manifest.permission.
     */
    public static final class permission {
        /**
         * The permission name is the package name plus ".permission.C2D_MESSAGE"
         */
        public static final String C2D_MESSAGE = "co.alvibex.permission.C2D_MESSAGE";
    }
}
