package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Stand-in for the Firebase Realtime Database client (firebase-database is not served). The data
 * is one in-memory tree for the process ({@link Arbol}), which the backend stand-in writes too.
 * Listeners hear at once of the current data and again of each change below their location, on
 * the main thread, as the real client calls them.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instancia;

    private final FirebaseApp app;
    private final Handler principal = new Handler(Looper.getMainLooper());
    private final List<Escucha> escuchas = new ArrayList<Escucha>();

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instancia == null || instancia.app != FirebaseApp.getInstance()) {
            instancia = new FirebaseDatabase(FirebaseApp.getInstance());
        }
        return instancia;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    /** Writes the node and tells the listeners of the locations it changed. */
    static void escribir(String ruta, Object nodo) {
        FirebaseDatabase cliente = getInstance();
        synchronized (cliente) {
            Arbol.poner(ruta, nodo);
            for (Escucha escucha : cliente.escuchas) {
                String otra = escucha.query.ruta;
                if (ruta.isEmpty() || otra.isEmpty() || ruta.equals(otra)
                        || ruta.startsWith(otra + "/") || otra.startsWith(ruta + "/")) {
                    cliente.avisar(escucha);
                }
            }
        }
    }

    synchronized void escuchar(Query query, ValueEventListener valor, ChildEventListener hijos) {
        Escucha escucha = new Escucha(query, valor, hijos);
        escuchas.add(escucha);
        avisar(escucha);
    }

    /**
     * This drops the listener from every location. The real removeEventListener drops it only from
     * the query it is called on.
     */
    synchronized void dejar(Object listener) {
        for (int i = escuchas.size() - 1; i >= 0; i--) {
            if (escuchas.get(i).valor == listener || escuchas.get(i).hijos == listener) {
                escuchas.remove(i);
            }
        }
    }

    /** Posts the events between what the listener last heard and the data now. */
    @SuppressWarnings("unchecked")
    private void avisar(final Escucha escucha) {
        final Object antes = escucha.visto;
        final Object ahora = escucha.query.leer();
        if (escucha.valor != null) {
            if (escucha.primera || !Objects.equals(antes, ahora)) {
                publicar(escucha, new Runnable() {
                    @Override
                    public void run() {
                        escucha.valor.onDataChange(new DataSnapshot(escucha.query.getRef(), ahora));
                    }
                });
            }
        } else {
            final Map<String, Object> viejos = antes instanceof Map ? (Map<String, Object>) antes : new TreeMap<String, Object>();
            final Map<String, Object> nuevos = ahora instanceof Map ? (Map<String, Object>) ahora : new TreeMap<String, Object>();
            for (final String clave : viejos.keySet()) {
                if (!nuevos.containsKey(clave)) {
                    publicar(escucha, new Runnable() {
                        @Override
                        public void run() {
                            escucha.hijos.onChildRemoved(new DataSnapshot(escucha.query.getRef().child(clave), viejos.get(clave)));
                        }
                    });
                }
            }
            // Previous names follow key order here, even under orderByChild, and onChildMoved is
            // never raised. The real client orders children by that child's value and reports
            // moves.
            String anterior = null;
            for (final String clave : nuevos.keySet()) {
                final String previo = anterior;
                final DataSnapshot hijo = new DataSnapshot(escucha.query.getRef().child(clave), nuevos.get(clave));
                if (!viejos.containsKey(clave)) {
                    publicar(escucha, new Runnable() {
                        @Override
                        public void run() {
                            escucha.hijos.onChildAdded(hijo, previo);
                        }
                    });
                } else if (!viejos.get(clave).equals(nuevos.get(clave))) {
                    publicar(escucha, new Runnable() {
                        @Override
                        public void run() {
                            escucha.hijos.onChildChanged(hijo, previo);
                        }
                    });
                }
                anterior = clave;
            }
        }
        escucha.visto = ahora;
        escucha.primera = false;
    }

    /** Runs the event on the main thread, unless the listener was removed before then. */
    private void publicar(final Escucha escucha, final Runnable evento) {
        principal.post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (!escuchas.contains(escucha)) {
                        return;
                    }
                }
                evento.run();
            }
        });
    }

    private static final class Escucha {
        final Query query;
        final ValueEventListener valor;
        final ChildEventListener hijos;
        Object visto;
        boolean primera = true;

        Escucha(Query query, ValueEventListener valor, ChildEventListener hijos) {
            this.query = query;
            this.valor = valor;
            this.hijos = hijos;
        }
    }
}
