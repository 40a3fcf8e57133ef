package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the Firebase Realtime Database stand-in: the process's data as one tree, shared by every
 * client as the server's copy is. A node is a map of children in Firebase's key order (integer
 * keys first, by value, then the rest as text) or a leaf: String, Long, Double or Boolean. Empty
 * nodes don't exist.
 */
final class Arbol {

    static final Gson GSON = new Gson();

    static final Comparator<String> ORDEN = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = entero(a), y = entero(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    private static Object raiz;

    private Arbol() {
    }

    static String[] segmentos(String ruta) {
        return ruta.isEmpty() ? new String[0] : ruta.split("/");
    }

    /** A copy of the node at ruta, or null where there is none. */
    static synchronized Object leer(String ruta) {
        return copia(en(raiz, ruta));
    }

    /** The node at ruta below nodo, or null where there is none. */
    static Object en(Object nodo, String ruta) {
        for (String clave : segmentos(ruta)) {
            nodo = nodo instanceof Map ? ((Map<?, ?>) nodo).get(clave) : null;
        }
        return nodo;
    }

    /** Puts valor, already a node, at ruta; null removes what is there. */
    static synchronized void poner(String ruta, Object valor) {
        raiz = poner(raiz, segmentos(ruta), 0, valor);
    }

    @SuppressWarnings("unchecked")
    private static Object poner(Object nodo, String[] ruta, int i, Object valor) {
        if (i == ruta.length) {
            return valor;
        }
        Map<String, Object> hijos = nodo instanceof Map ? (Map<String, Object>) nodo : new TreeMap<String, Object>(ORDEN);
        Object hijo = poner(hijos.get(ruta[i]), ruta, i + 1, valor);
        if (hijo == null) {
            hijos.remove(ruta[i]);
        } else {
            hijos.put(ruta[i], hijo);
        }
        return hijos.isEmpty() ? null : hijos;
    }

    /** Any value as Firebase stores it: beans by their fields, lists as children "0", "1"... */
    static Object nodo(Object valor) {
        // Gson maps beans here, reading every non-transient field and ignoring getters. Firebase's
        // own mapper reads public fields and getters and honours @Exclude and @PropertyName.
        return deJson(GSON.toJsonTree(valor));
    }

    private static Object deJson(JsonElement json) {
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitivo = json.getAsJsonPrimitive();
            if (primitivo.isBoolean()) {
                return primitivo.getAsBoolean();
            }
            if (primitivo.isString()) {
                return primitivo.getAsString();
            }
            BigDecimal numero = primitivo.getAsBigDecimal();
            return numero.stripTrailingZeros().scale() <= 0 ? (Object) numero.longValue() : (Object) numero.doubleValue();
        }
        Map<String, Object> hijos = new TreeMap<String, Object>(ORDEN);
        if (json.isJsonArray()) {
            JsonArray lista = json.getAsJsonArray();
            for (int i = 0; i < lista.size(); i++) {
                ponerHijo(hijos, String.valueOf(i), deJson(lista.get(i)));
            }
        } else if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> hijo : json.getAsJsonObject().entrySet()) {
                ponerHijo(hijos, hijo.getKey(), deJson(hijo.getValue()));
            }
        }
        return hijos.isEmpty() ? null : hijos;
    }

    private static void ponerHijo(Map<String, Object> hijos, String clave, Object valor) {
        if (valor != null) {
            hijos.put(clave, valor);
        }
    }

    /** The node as JSON, children with integer keys from 0 as an array, for Gson to map to beans. */
    static JsonElement json(Object nodo) {
        if (!(nodo instanceof Map)) {
            return GSON.toJsonTree(nodo);
        }
        Map<?, ?> hijos = (Map<?, ?>) nodo;
        if (esLista(hijos)) {
            JsonArray lista = new JsonArray();
            for (int i = 0; i <= ultimoIndice(hijos); i++) {
                Object hijo = hijos.get(String.valueOf(i));
                lista.add(hijo == null ? null : json(hijo));
            }
            return lista;
        }
        JsonObject objeto = new JsonObject();
        for (Map.Entry<?, ?> hijo : hijos.entrySet()) {
            objeto.add((String) hijo.getKey(), json(hijo.getValue()));
        }
        return objeto;
    }

    /** The node as Firebase's getValue() gives it: maps, lists and leaves. */
    static Object valor(Object nodo) {
        if (!(nodo instanceof Map)) {
            return nodo;
        }
        Map<?, ?> hijos = (Map<?, ?>) nodo;
        if (esLista(hijos)) {
            List<Object> lista = new ArrayList<Object>();
            for (int i = 0; i <= ultimoIndice(hijos); i++) {
                lista.add(valor(hijos.get(String.valueOf(i))));
            }
            return lista;
        }
        Map<String, Object> mapa = new HashMap<String, Object>();
        for (Map.Entry<?, ?> hijo : hijos.entrySet()) {
            mapa.put((String) hijo.getKey(), valor(hijo.getValue()));
        }
        return mapa;
    }

    @SuppressWarnings("unchecked")
    static Object copia(Object nodo) {
        if (!(nodo instanceof Map)) {
            return nodo;
        }
        Map<String, Object> hijos = new TreeMap<String, Object>(ORDEN);
        for (Map.Entry<String, Object> hijo : ((Map<String, Object>) nodo).entrySet()) {
            hijos.put(hijo.getKey(), copia(hijo.getValue()));
        }
        return hijos;
    }

    /** Firebase's rule: integer keys only, the largest under twice their number. */
    private static boolean esLista(Map<?, ?> hijos) {
        for (Object clave : hijos.keySet()) {
            Integer indice = entero((String) clave);
            if (indice == null || indice < 0) {
                return false;
            }
        }
        return ultimoIndice(hijos) < 2 * hijos.size();
    }

    private static int ultimoIndice(Map<?, ?> hijos) {
        return entero((String) ((TreeMap<?, ?>) hijos).lastKey());
    }

    private static Integer entero(String clave) {
        try {
            Integer numero = Integer.valueOf(clave);
            return numero.toString().equals(clave) ? numero : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
