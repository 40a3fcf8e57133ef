package com.google.firebase;

/**
 * Stand-in for the Firebase app (Firebase is not served): the process's one app, which the
 * clients under stubs/ are made for. As with the real SDK, a test drops it between runs so that no
 * client made for an earlier run goes on calling back.
 */
public class FirebaseApp {

    private static FirebaseApp instancia;

    public static synchronized FirebaseApp getInstance() {
        // This makes the app on the first call. The real getInstance() throws until the default
        // app is initialized.
        if (instancia == null) {
            instancia = new FirebaseApp();
        }
        return instancia;
    }

    public static synchronized void clearInstancesForTest() {
        instancia = null;
    }
}
