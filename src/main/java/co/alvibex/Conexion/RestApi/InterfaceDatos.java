/*
 * Declares the Retrofit calls the app makes to its REST server, each returning a Call<RestModelo>
 * that does nothing until the caller executes or enqueues it. The form-encoded methods send their
 * @Field values as a URL-encoded POST body. Only postLogin omits the api-token header and sends a
 * token as a form field instead. getLogout is a GET with no body.
 */
package co.alvibex.Conexion.RestApi;

import co.alvibex.Modelo.RestModelo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface InterfaceDatos {

    /**
     * Login is the only call without the api-token header, so it can run before any session token
     * is stored.
     */
    @FormUrlEncoded
    @POST("/api/login")
    Call<RestModelo> postLogin(@Field("email") String email, @Field("password") String password,@Field("token") String token);

    /**
     * Latitude and longitude travel as strings, so the caller chooses their text format.
     */
    @FormUrlEncoded
    @POST("/api/localizacion-mensajero")
    Call<RestModelo> postLocalizacionMensajero(@Header("api-token") String token, @Field("lat") String lat, @Field("lng") String lng);

    @FormUrlEncoded
    @POST("/api/estado-mensajero")
    Call<RestModelo> postEstadoMensajero(@Header("api-token") String token, @Field("estado") String estado);

    @GET("/api/logout")
    Call<RestModelo> getLogout(@Header("api-token") String token);

    /**
     * Field names are the server's keys; the Java parameter names differ, for example telefono is
     * sent as "telefonos".
     */
    @FormUrlEncoded
    @POST("/api/perfil-mensajero")
    Call<RestModelo> postPerfilMensajero(@Header("api-token") String token, @Field("nombre_completo") String nombre, @Field("placa_moto") String placa_moto, @Field("telefonos") String telefono, @Field("direccion") String direccion);

    /**
     * The photo is sent as a form string, so binary image data must be encoded to text by the
     * caller.
     */
    @FormUrlEncoded
    @POST("/api/perfil-imagen-mensajero")
    Call<RestModelo> postFotoPerfilMensajero(@Header("api-token") String token, @Field("foto") String foto);

    /**
     * Accept, cancel and finish all take the same id_servicio field and differ only by endpoint
     * path.
     */
    @FormUrlEncoded
    @POST("/api/aceptar-servicio-mensajero")
    Call<RestModelo> postAceptarServicio(@Header("api-token") String token, @Field("id_servicio") String id_servicio);

    @FormUrlEncoded
    @POST("/api/cancelar-servicio-mensajero")
    Call<RestModelo> postCancelarServicio(@Header("api-token") String token, @Field("id_servicio") String id_servicio);

    @FormUrlEncoded
    @POST("/api/finalizar-servicio-mensajero")
    Call<RestModelo> postFinalizarServicio(@Header("api-token") String token, @Field("id_servicio") String id_servicio);

    /**
     * Sends the courier's base value under the field name "base".
     */
    @FormUrlEncoded
    @POST("/api/base-mensajero")
    Call<RestModelo> postBaseMensajero(@Header("api-token") String token,@Field("base")String base);
}
