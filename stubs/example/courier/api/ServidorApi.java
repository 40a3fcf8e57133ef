/*
 * Answers each request from the state that iniciar sets up, so iniciar must run first; fallar
 * changes only the status read by the handler, which then sends an error body without touching the
 * tree. Every call other than login needs a token that login put into sesiones, and it acts only
 * under the base_datos branch of that token's account, on that courier's node or on today's
 * services. Accepting and cancelling both go through mover, which takes a service out of one list,
 * L or M plus the courier id, and writes it into the other. The 401 and 404 codes travel in the
 * body's status field, while the HTTP status stays 200.
 */
package example.courier.api;

import co.alvibex.Utils.ObtenerFecha;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the courier backend, whose REST API can't be had. An HTTPS server on 127.0.0.1:443
 * with the key whose certificate res/raw/alvibex pins, serving the login and every call of
 * InterfaceDatos. It runs in the app's own process and writes the Firebase stand-in's tree, as the
 * real backend writes the app's database. Its accounts and data come from semilla.json, in which
 * HOY stands for today's date. Every answer is HTTP 200 with a body {status, error, data}, unless
 * a test has the server fail.
 */
public class ServidorApi {

    private static final String TOKEN_INVALIDO = "token invalido intente de nuevo";
    private static final char[] CLAVE = "courier".toCharArray();
    private static final Gson GSON = new Gson();

    private static HttpsServer servidor;
    private static JsonObject cuentas;
    /** Live sessions: token to account. */
    private static final Map<String, JsonObject> sesiones = new HashMap<String, JsonObject>();
    /** The HTTP status of every answer; another than 200 is a server error that does nothing. */
    private static volatile int estadoHttp;

    /** For tests: answers every call with this HTTP status from now on, until iniciar. */
    public static void fallar(int estado) {
        estadoHttp = estado;
    }

    /** Starts the server once, and on every call loads the seed again, ending all sessions. */
    public static synchronized void iniciar() throws Exception {
        if (servidor == null) {
            KeyStore llaves = KeyStore.getInstance("PKCS12");
            llaves.load(ServidorApi.class.getResourceAsStream("servidor.p12"), CLAVE);
            KeyManagerFactory fabrica = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            fabrica.init(llaves, CLAVE);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(fabrica.getKeyManagers(), null, null);
            servidor = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            servidor.setHttpsConfigurator(new HttpsConfigurator(tls));
            servidor.createContext("/api/", new HttpHandler() {
                @Override
                public void handle(HttpExchange intercambio) throws IOException {
                    int estado = estadoHttp;
                    JsonObject respuesta = estado != 200 ? respuesta(estado, "Error del servidor", "")
                            : atender(intercambio.getRequestURI().getPath(),
                            intercambio.getRequestHeaders().getFirst("api-token"), campos(intercambio.getRequestBody()));
                    byte[] cuerpo = respuesta.toString().getBytes(StandardCharsets.UTF_8);
                    intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    intercambio.sendResponseHeaders(estado, cuerpo.length);
                    OutputStream salida = intercambio.getResponseBody();
                    salida.write(cuerpo);
                    salida.close();
                }
            });
            servidor.start();
        }
        String semilla = texto(ServidorApi.class.getResourceAsStream("semilla.json"));
        JsonObject datos = GSON.fromJson(semilla.replace("HOY", ObtenerFecha.getFecha()), JsonObject.class);
        cuentas = datos.getAsJsonObject("cuentas");
        sesiones.clear();
        estadoHttp = 200;
        FirebaseDatabase.getInstance().getReference().setValue(GSON.fromJson(datos.get("datos"), Map.class));
    }

    private static String texto(InputStream entrada) {
        Scanner lector = new Scanner(entrada, "UTF-8").useDelimiter("\\A");
        return lector.hasNext() ? lector.next() : "";
    }

    /** The fields of a form-encoded body. */
    private static Map<String, String> campos(InputStream cuerpo) throws IOException {
        Map<String, String> campos = new HashMap<String, String>();
        for (String par : texto(cuerpo).split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                campos.put(URLDecoder.decode(par.substring(0, igual), "UTF-8"), URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
            }
        }
        return campos;
    }

    private static synchronized JsonObject atender(String ruta, String token, Map<String, String> campos) {
        if (ruta.equals("/api/login")) {
            return login(campos.get("email"), campos.get("password"));
        }
        JsonObject cuenta = token == null ? null : sesiones.get(token);
        if (cuenta == null) {
            return respuesta(401, TOKEN_INVALIDO, "");
        }
        String id = cuenta.get("mensajero_id").getAsString();
        DatabaseReference base = FirebaseDatabase.getInstance().getReference().child(cuenta.get("base_datos").getAsString());
        DatabaseReference mensajero = base.child("mensajero").child(id);
        DatabaseReference dia = base.child("servicio").child(ObtenerFecha.getFecha());
        String servicio = campos.get("id_servicio");
        switch (ruta) {
            case "/api/estado-mensajero":
                mensajero.child("estado").setValue(campos.get("estado"));
                break;
            case "/api/base-mensajero":
                mensajero.child("base").setValue(campos.get("base"));
                break;
            case "/api/perfil-mensajero":
                for (String campo : new String[]{"nombre_completo", "placa_moto", "telefonos", "direccion"}) {
                    mensajero.child(campo).setValue(campos.get(campo));
                }
                break;
            case "/api/perfil-imagen-mensajero":
                mensajero.child("foto").setValue(campos.get("foto"));
                break;
            case "/api/localizacion-mensajero":
                mensajero.child("geo").child("lat").setValue(campos.get("lat"));
                mensajero.child("geo").child("lng").setValue(campos.get("lng"));
                break;
            case "/api/aceptar-servicio-mensajero":
                return mover(dia.child("L"), dia.child("M" + id), servicio, id, "El servicio ya fue asignado a otro mensajero");
            case "/api/cancelar-servicio-mensajero":
                return mover(dia.child("M" + id), dia.child("L"), servicio, null, "El servicio no esta asignado a este mensajero");
            case "/api/finalizar-servicio-mensajero":
                if (!dia.child("M" + id).child(servicio).get().getResult().exists()) {
                    return respuesta(404, "Servicio no encontrado", "");
                }
                dia.child("M" + id).child(servicio).child("estado").setValue("Finalizado");
                break;
            case "/api/logout":
                sesiones.remove(token);
                break;
            default:
                return respuesta(404, "Ruta no encontrada", "");
        }
        return respuesta(200, "", "");
    }

    /** Checks the credentials; a new token ends the account's earlier session. */
    private static JsonObject login(String email, String password) {
        JsonObject cuenta = email == null ? null : cuentas.getAsJsonObject(email);
        if (cuenta == null || !cuenta.get("password").getAsString().equals(password)) {
            return respuesta(401, "Correo o contraseña incorrectos", "");
        }
        sesiones.values().remove(cuenta);
        String token = UUID.randomUUID().toString();
        sesiones.put(token, cuenta);
        JsonObject data = cuenta.deepCopy();
        data.remove("password");
        data.addProperty("token", token);
        return respuesta(200, "", data.toString());
    }

    /** Moves a service between the free list and a courier's list, setting or clearing its courier. */
    @SuppressWarnings("unchecked")
    private static JsonObject mover(DatabaseReference desde, DatabaseReference hasta, String servicio, String mensajero, String error) {
        DataSnapshot actual = servicio == null ? null : desde.child(servicio).get().getResult();
        if (actual == null || !actual.exists()) {
            return respuesta(200, error, "");
        }
        Map<String, Object> datos = (Map<String, Object>) actual.getValue();
        datos.put("mensajero_id", mensajero);
        desde.child(servicio).removeValue();
        hasta.child(servicio).setValue(datos);
        return respuesta(200, "", "");
    }

    private static JsonObject respuesta(int status, String error, String data) {
        JsonObject respuesta = new JsonObject();
        respuesta.addProperty("status", status);
        respuesta.addProperty("error", error);
        respuesta.addProperty("data", data);
        return respuesta;
    }
}
