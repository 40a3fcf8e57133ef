package com.google.firebase.database;

/** Stand-in for Firebase's snapshot: a copy of one location's data when an event was raised. */
public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object nodo;

    DataSnapshot(DatabaseReference ref, Object nodo) {
        this.ref = ref;
        this.nodo = nodo;
    }

    public boolean exists() {
        return nodo != null;
    }

    public DataSnapshot child(String ruta) {
        return new DataSnapshot(ref.child(ruta), Arbol.en(nodo, ruta));
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** Whole numbers as Long, text as String, objects as maps, children 0, 1... as lists. */
    public Object getValue() {
        return Arbol.valor(nodo);
    }

    public <T> T getValue(Class<T> valueType) {
        // Gson maps this, so a type mismatch throws Gson's exception rather than
        // DatabaseException.
        return nodo == null ? null : Arbol.GSON.fromJson(Arbol.json(nodo), valueType);
    }
}
