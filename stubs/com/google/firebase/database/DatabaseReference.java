package com.google.firebase.database;

/** Stand-in for Firebase's reference to one location of the tree. */
public class DatabaseReference extends Query {

    DatabaseReference(String ruta) {
        super(ruta, null, null);
    }

    public DatabaseReference child(String ruta) {
        // No path check is made here. The real child() throws DatabaseException on '.', '#', '$',
        // '[' or ']'.
        return new DatabaseReference(this.ruta.isEmpty() ? ruta : this.ruta + "/" + ruta);
    }

    /** The last part of the location; the root has none. */
    public String getKey() {
        return ruta.isEmpty() ? null : ruta.substring(ruta.lastIndexOf('/') + 1);
    }

    public void setValue(Object value) {
        FirebaseDatabase.escribir(ruta, Arbol.nodo(value));
    }

    public void removeValue() {
        FirebaseDatabase.escribir(ruta, null);
    }
}
