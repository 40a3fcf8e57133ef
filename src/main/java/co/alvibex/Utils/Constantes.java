/*
 * Holds shared constants as the implicit public static final fields of an interface: REST endpoint
 * paths, runtime permission request codes, key names, an HTTP header name, request parameter
 * names, and JSON field names for service and messenger records.
 */
package co.alvibex.Utils;

public interface Constantes {
    String urlPerfilFotoMensajero = "/api/perfil-imagen-mensajero";
    /**
     * baseUrl has no trailing slash and the /api paths each start with one, so joining the base
     * with a path gives exactly one slash between them.
     */
    String baseUrl = "https://app.rapidenvio.example";
    String urlPerfilMensajero = "/api/perfil-mensajero";
    String urlLocalizacionMensajero = "/api/localizacion-mensajero";
    String urlBaseMensajero = "/api/base-mensajero";
    String urlEstadoMensajero = "/api/estado-mensajero";
    String urlAceptarServicio = "/api/aceptar-servicio-mensajero";
    String urlLogin = "/api/login";
    String urlLogout = "/api/logout";
    String urlFinalizarServicio = "/api/finalizar-servicio-mensajero";
    String urlCancelarServicio = "/api/cancelar-servicio-mensajero";

    String urlNuevoDetalleServicio = "";

    /**
     * Each permission prompt gets its own code from 0 to 4, so the result callback can tell them
     * apart; a new code must not reuse one of these values.
     */
    int REQUEST_PERMISO_LOCALIZACION = 0;
    int REQUEST_PERMISO_CAMARA = 1;
    int REQUEST_PERMISO_GALERIA = 2;
    int REQUEST_PERMISO_CALL = 3;

    int REQUEST_PERMISO_STORAGE = 4;

    String chielGeoMensajero = "geo";
    String chielAppVersion = "data_app";
    String chielAppVersionName = "version_name";
    String chielIdMensajero = "M";
    String chielIdServicio = "S";
    String chielServicio = "servicio";
    String chielServicioLibre = "L";
    String chieldMensajero = "mensajero";


    String HeaderApiToken = "api-token";
    String chieldTipoServicio = "tipo-servicio";
    String id_user = "id";
    String token_sesion = "token";
    String tipo = "tipo";
    String base_datos = "base_datos";
    String activo = "activo";
    String mensajero_id = "mensajero_id";


    /**
     * Several constants here share a value with others ("estado", "foto", "direccion", "base",
     * "mensajero_id"), so changing one constant doesn't change its twin; keep keys that must match
     * in step.
     */
    String paramsToken = "token";
    String paramsIdServicio = "id_servicio";
    String paramsLatitud = "lat";
    String paramsLongitud = "lng";
    String paramsBaseMensajero = "base";

    String paramsEstadoMensajero = "estado";
    String paramsPassword = "password";
    String paramsEmail = "email";
    String paramsDireccionMensajero = "direccion";
    String paramsNombreCompletoMensajero = "nombre_completo";
    String paramsPlacaMotoMensajero = "placa_moto";
    String paramsTelefonoMensajero = "telefonos";
    String urlFotoMensajero = "foto";
    String paramsfotoMensajero = "foto";




    /**
     * Field names of a service record as they appear in its JSON.
     */
    String IdServicio = "id";
    String createdAtServicio = "created_at";
    String updatedAtServicio = "updated_at";
    String clienteIdServicio = "cliente_id";
    String clienteNombreServicio = "cliente_nombre";
    String clienteTelefonoServicio = "cliente_telefono";
    String mensajeroIdServicio = "mensajero_id";
    String tipoServicio = "tipo";
    String costoServicio = "costo";
    String descripcionServicio = "descripcion";
    String estadoServicio = "estado";
    String detalleServicio = "detalle";
    String jsonDireccionServicio = "json_direccion";
    String jsonLocalizacionServicio = "json_localizacion";

    /**
     * The same key strings appear as literals in GuardarDatosMensajero, so renaming one here
     * doesn't reach that class.
     */
    String baseMensajero = "base";
    String cedulaMensajero = "cedula";
    String direccionMensajero = "direccion";
    String emailMensajero = "email";
    String estadoMensajero = "estado";
    String nombreCompletoMensajero = "nombre_completo";
    String placaMotoMensajero = "placa_moto";
    String telefonoMensajero = "telefonos";
}
