package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Firebase's query: a location, and with orderByChild(..).equalTo(..) only the
 * children whose given child holds that text.
 */
public class Query {

    final String ruta;
    private final String hijo;
    private final String igualA;

    Query(String ruta, String hijo, String igualA) {
        this.ruta = ruta;
        this.hijo = hijo;
        this.igualA = igualA;
    }

    /**
     * The children are not reordered here. The real query sorts them by that child's value.
     */
    public Query orderByChild(String hijo) {
        return new Query(ruta, hijo, null);
    }

    public Query equalTo(String valor) {
        return new Query(ruta, hijo, valor);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(ruta);
    }

    /** The data now, read at once. */
    public Task<DataSnapshot> get() {
        // This task is complete when it returns. The real get() finishes later, with data from the
        // server or the cache.
        return new Task<DataSnapshot>(new DataSnapshot(getRef(), leer()));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().escuchar(this, listener, null);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.getInstance().escuchar(this, null, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().dejar(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.getInstance().dejar(listener);
    }

    /** A copy of the data this query sees, or null when it sees none. */
    Object leer() {
        Object nodo = Arbol.leer(ruta);
        if (igualA == null || !(nodo instanceof Map)) {
            return nodo;
        }
        Map<String, Object> hijos = new TreeMap<String, Object>(Arbol.ORDEN);
        for (Map.Entry<?, ?> entrada : ((Map<?, ?>) nodo).entrySet()) {
            Object valor = entrada.getValue();
            if (valor instanceof Map && igualA.equals(((Map<?, ?>) valor).get(hijo))) {
                hijos.put((String) entrada.getKey(), valor);
            }
        }
        return hijos.isEmpty() ? null : hijos;
    }
}
