/*
 * Stores session data, the messenger profile, a phrase to speak aloud, a photo path and the id of
 * a service to cancel in separate private SharedPreferences files. Each group has its own file,
 * and both constructors open the same files. Every write goes through an editor and apply. Every
 * getter returns "" or false for a missing key. GuardarSession sets the session flag read by
 * getSession, and EliminarSession clears that file so the flag reads false again.
 */
package co.alvibex.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class DatosSharePreferens {

    private SharedPreferences preferencesDatosSesion;
    private SharedPreferences preferencesDatosMensajero;
    private SharedPreferences preferencesDatosTextToSpeak;
    private SharedPreferences preferencesDatosAudifonos;
    private SharedPreferences foto;
    private SharedPreferences idServicioCancelar;


    /**
     * Opens the same five files under the same names as the Activity constructor; a name that
     * differs between the two would split data across files.
     */
    public DatosSharePreferens(Context context) {
        preferencesDatosSesion = context.getSharedPreferences("dasdvrrfvrvrvr",
                Context.MODE_PRIVATE);

        preferencesDatosMensajero = context.getSharedPreferences("elrjbaerljvkjeq",
                Context.MODE_PRIVATE);

        idServicioCancelar = context.getSharedPreferences("jdksfks",
                Context.MODE_PRIVATE);

        preferencesDatosTextToSpeak = context.getSharedPreferences("dasdvrrfvrvrvrsdfcsfsdfdsfdsc",
                Context.MODE_PRIVATE);

        foto = context.getSharedPreferences("ddsadvfvrkmifdsc", Context.MODE_PRIVATE);
    }

    /**
     * An Activity is also a Context; passing one picks this overload because it is the more
     * specific type, and the result is the same.
     */
    public DatosSharePreferens(Activity activity) {

        preferencesDatosMensajero = activity.getSharedPreferences("elrjbaerljvkjeq",
                Context.MODE_PRIVATE);

        preferencesDatosSesion = activity.getSharedPreferences("dasdvrrfvrvrvr",
                Context.MODE_PRIVATE);

        preferencesDatosTextToSpeak = activity.getSharedPreferences("dasdvrrfvrvrvrsdfcsfsdfdsfdsc",
                Context.MODE_PRIVATE);

        foto = activity.getSharedPreferences("ddsadvfvrkmifdsc",Context.MODE_PRIVATE);

        idServicioCancelar = activity.getSharedPreferences("jdksfks",
                Context.MODE_PRIVATE);
    }

    /**
     * Each value goes under its own fixed key; a null argument removes that key instead, so its
     * getter then returns "".
     */
    public void GuardarDatosMensajero(String baseMensajero, String cedulaMensajero,
                                      String direccionMensajero,String emailMensajero,
                                      String estadoMensajero,String urlFotoMensajero,
                                      String nombreMensajero,String placaMensajero,
                                      String telefonoMensajero) {

        SharedPreferences.Editor editor = preferencesDatosMensajero.edit();
        editor.putString("qervqwrev", baseMensajero);
        editor.putString("qefajfjha", cedulaMensajero);
        editor.putString("qefajfjhafa", direccionMensajero);
        editor.putString("qefajfjhafafaf", emailMensajero);
        editor.putString("qefajfjhafafaffsd", estadoMensajero);
        editor.putString("qefajfjhafafafsdsdf", urlFotoMensajero);
        editor.putString("qefajfjhafafafsdsdffdsaf", nombreMensajero);
        editor.putString("qefajfjhafafafsdsdffdsafadada", placaMensajero);
        editor.putString("qefajfjhafafafsdsdffdsaffadfsdf", telefonoMensajero);

        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after already sees the new data.
        editor.apply();
    }

    /**
     * Clears only the messenger profile file; the session and the other files are left untouched.
     */
    public void EliminarDatosMensajero() {
        SharedPreferences.Editor editor = preferencesDatosMensajero.edit();
        editor.clear();
        editor.apply();
    }

    public void GuardarSession(String id,String base_datos, String tipo,
                               String activo, String ApiToken, String mensajero_id)
    {
        // The flag is stored with the session values, so getSession is true only after a save and
        // until EliminarSession.
        SharedPreferences.Editor editor = preferencesDatosSesion.edit();
        editor.putBoolean("fadfgfd", true);
        editor.putString("egrferferferf",id);
        editor.putString("gygyhyuhyuhygyyggy",base_datos);
        editor.putString("454ytrgrgtrgrt",tipo);
        editor.putString("jujhgbvfcd",activo);
        editor.putString("hfgdhfh",ApiToken);
        editor.putString("hfgdhfhfdssffsfs",mensajero_id);
        editor.apply();
    }

    /**
     * After clearing, getSession returns false and every session getter returns "".
     */
    public void EliminarSession()
    {
        SharedPreferences.Editor editor = preferencesDatosSesion.edit();
        editor.clear();
        editor.apply();
    }

    public boolean getSession() {
        return preferencesDatosSesion.getBoolean("fadfgfd", false);
    }

    public String getId() {
        return preferencesDatosSesion.getString("egrferferferf", "");
    }
    public String getBase_datos() {
        return preferencesDatosSesion.getString("gygyhyuhyuhygyyggy", "");
    }
    public String getTipo() {
        return preferencesDatosSesion.getString("454ytrgrgtrgrt", "");
    }
    public String getActivo() {  return preferencesDatosSesion.getString("jujhgbvfcd","");  }

    public String getToken() {  return preferencesDatosSesion.getString("hfgdhfh",""); }
    public String getMensajero_id() {
        return preferencesDatosSesion.getString("hfgdhfhfdssffsfs", "");
    }

    //Datos Mensajero
    public String getBaseMensajero() {
        return preferencesDatosMensajero.getString("qervqwrev", "");
    }
    public String getCedulaMensajero() {
        return preferencesDatosMensajero.getString("qefajfjha", "");
    }
    public String getDireccionMensajero() {
        return preferencesDatosMensajero.getString("qefajfjhafa", "");
    }
    public String getEmailMensajero() {
        return preferencesDatosMensajero.getString("qefajfjhafafaf", "");
    }
    public String getEstadoMensajero() {
        return preferencesDatosMensajero.getString("qefajfjhafafaffsd", "");
    }
    public String getUrlFotoMensajero() {
        return preferencesDatosMensajero.getString("qefajfjhafafafsdsdf", "");
    }
    public String getNombreCompletoMensajero() {
        return preferencesDatosMensajero.getString("qefajfjhafafafsdsdffdsaf", "");
    }
    public String getPlacaMotoMensajero() {
        return preferencesDatosMensajero.getString("qefajfjhafafafsdsdffdsafadada", "");
    }
    public String getTelefonoMensajero() {
        return preferencesDatosMensajero.getString("qefajfjhafafafsdsdffdsaffadfsdf", "");
    }

    public void setDatosTextToSpeak(String frase){
        SharedPreferences.Editor editor = preferencesDatosTextToSpeak.edit();
        editor.putString("aksdjaksasdadsdad", frase);
        editor.apply();
    }

    public String getDatosTextToSpeak() {
        return preferencesDatosTextToSpeak.getString("aksdjaksasdadsdad", "");
    }

    /**
     * Opens a sixth file from the given context on each call; nothing in this class writes its
     * key, so it reads false until that key is written.
     */
    public Boolean getDatosAudifonos(Context context) {
        preferencesDatosAudifonos = context.getSharedPreferences("dasdvrrfvrvrvrsdfcsfsdfdsfdscadsdsda",
                Context.MODE_PRIVATE);
        return preferencesDatosAudifonos.getBoolean("asdadasdasd",false);
    }

    public void setFotoPath(String path){
        SharedPreferences.Editor editor = foto.edit();
        editor.putString("joijojkokjo", path);
        editor.apply();
    }
    public String getFotoPath() {
        return foto.getString("joijojkokjo", "");
    }

    /**
     * A null id is ignored and leaves any earlier id in place.
     */
    public void setIdServicioACancelar(String id){
        if(id!=null){
            SharedPreferences.Editor editor = idServicioCancelar.edit();
            editor.putString("qeqweqr", id);
            editor.apply();
        }
    }
    /**
     * Returns "" when no id has been saved.
     */
    public String getIdServicioACancelar() {
        return idServicioCancelar.getString("qeqweqr", "");
    }

}
