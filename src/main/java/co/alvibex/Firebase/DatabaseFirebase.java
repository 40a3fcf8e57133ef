/*
 * Builds Firebase Realtime Database references for one courier, rooted at the database name and
 * courier id read from DatosSharePreferens, and attaches listeners or list adapters to them. Each
 * constructor fills a different subset of the reference fields, and the others stay null. Callers
 * must therefore pick the constructor that sets the field a method uses. Service lists are read
 * from a node keyed by the date returned by ObtenerFecha.getFecha() when the instance is built.
 * Free services use the child "L", and the courier's own services use "M" plus the courier id,
 * filtered by estado.
 */
package co.alvibex.Firebase;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import co.alvibex.Adapter.RecyclerServicios;
import co.alvibex.Modelo.Servicios;
import co.alvibex.R;
import co.alvibex.Utils.DatosSharePreferens;
import co.alvibex.Utils.Dialogos;
import co.alvibex.Utils.GuardarDatosMensajero;
import co.alvibex.Utils.ObtenerFecha;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class DatabaseFirebase {

    //databases
    public DatabaseReference databaseLocalizacion;
    /**
     * The courier's node <base>/mensajero/<id>; set by both Activity constructors, not by the
     * Context one.
     */
    public DatabaseReference databaseMensajero;
    /**
     * Today's free services; set only by the single-argument Activity constructor.
     */
    public DatabaseReference databaseServicioLibre;
    /**
     * A query rather than a reference, because orderByChild("estado").equalTo(...) keeps only
     * children whose estado matches; set only by the (String, Activity) constructor.
     */
    public Query databaseServicioMensajero;
    /**
     * Lives under data_app at the database top level, outside the per-base root, so it is shared
     * by every base.
     */
    public DatabaseReference databaseAppVersion;

    //tools
    private DatosSharePreferens preferens;
    /**
     * Stays null with the Context constructor, so the Toast and dialog paths must not run on such
     * an instance.
     */
    private Activity activity;
    /**
     * Held so that RemoveVersion can detach the exact listener that getVersionOld added.
     */
    private ValueEventListener listenerVersion;

    /**
     * Fills only preferens and databaseLocalizacion, for callers without an Activity, such as code
     * that only writes or clears the geo node.
     */
    public DatabaseFirebase(Context context){
        preferens = new DatosSharePreferens(context);
        databaseLocalizacion = FirebaseDatabase.getInstance().getReference().child(preferens.getBase_datos()).child("mensajero").child(preferens.getMensajero_id()).child("geo");
    }

    public DatabaseFirebase(Activity activity) {
        this.activity = activity;
        preferens = new DatosSharePreferens(this.activity);
        databaseMensajero = FirebaseDatabase.getInstance().getReference().child(preferens.getBase_datos()).child("mensajero").child(preferens.getMensajero_id());
        // The date segment is read once here, so the instance keeps pointing at that day's node
        // even if the day changes while it lives.
        databaseServicioLibre = FirebaseDatabase.getInstance().getReference().child(preferens.getBase_datos()).child("servicio").child(ObtenerFecha.getFecha()).child("L");
        databaseAppVersion = FirebaseDatabase.getInstance().getReference().child("data_app").child("version_name");
        databaseLocalizacion = FirebaseDatabase.getInstance().getReference().child(preferens.getBase_datos()).child("mensajero").child(preferens.getMensajero_id()).child("geo");
    }

    /**
     * Built on each call from preferens, which every constructor sets, so it works whichever
     * constructor was used.
     */
    public DatabaseReference getDatabaseReferenceTipoServicio(){
        return FirebaseDatabase.getInstance().getReference().child(preferens.getBase_datos()).child("tipo-servicio");
    }

    public DatabaseReference getDatabaseReferenceLocalizacion() {
        return databaseLocalizacion;
    }

    /**
     * Deletes the geo child; it needs databaseLocalizacion, which the (String, Activity)
     * constructor does not set.
     */
    public void RemoveGeo(){
        databaseLocalizacion.removeValue();
    }

    /**
     * Estado is the value the services query matches against each service's estado child, for
     * example "Asignado" or "Finalizado".
     */
    public DatabaseFirebase(String Estado,Activity activity) {
        this.activity = activity;
        preferens = new DatosSharePreferens(this.activity);
        databaseMensajero = FirebaseDatabase.getInstance().getReference().child(preferens.getBase_datos()).child("mensajero").child(preferens.getMensajero_id());
        // The courier's services live under a key made of "M" plus the id, for example id 15 gives
        // "M15".
        databaseServicioMensajero = FirebaseDatabase.getInstance().getReference().child(preferens.getBase_datos()).child("servicio").child(ObtenerFecha.getFecha()).child("M"+preferens.getMensajero_id()).orderByChild("estado").equalTo(Estado);
    }

    /**
     * Hands the courier snapshot to GuardarDatosMensajero on every change while the listener is
     * attached, and shows a Toast when the node does not exist.
     */
    public void guardarDatosMensajero() {
        // The listener is not stored, so this class offers no way to remove it later.
        databaseMensajero.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    new GuardarDatosMensajero(activity).DataSnapshotMensajero(dataSnapshot);
                } else {
                    Toast.makeText(activity, "Error al obtener datos del mensajero, contacte con su abministrador", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

        });
    }

    /**
     * Any difference between the stored version name and versionNew shows the update dialog, for
     * example stored "1.4" against versionNew "1.3". Because the listener stays attached, the
     * check runs again whenever the stored value changes.
     */
    public void getVersionOld(final String versionNew){
        listenerVersion = databaseAppVersion.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){

                    // getValue() is compared with equals, so a stored number instead of a string
                    // never matches and always shows the dialog.
                    if(!dataSnapshot.getValue().equals(versionNew)){
                        Dialogos.dialogVersionApp(activity).show();
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Removes the version listener, whose dialog needs the activity that getVersionOld ran for.
     */
    public void RemoveVersion(){
        // Skips the removal when getVersionOld was never called on this instance.
        if (listenerVersion != null) {
            databaseAppVersion.removeEventListener(listenerVersion);
        }
    }

    /**
     * Creates a FirebaseUI adapter over the filtered services query, so it needs an instance from
     * the (String, Activity) constructor. Rows are bound only when their estado equals the given
     * estado; null or empty strings leave that view field unset.
     */
    public FirebaseRecyclerAdapter RecyclerFirebaseServiciosMensajero(final String estado , final Fragment fragment){
        return new FirebaseRecyclerAdapter<Servicios, RecyclerServicios>(Servicios.class, R.layout.item_servicio, RecyclerServicios.class, databaseServicioMensajero) {
            @Override
            protected void populateViewHolder(RecyclerServicios v, Servicios model, int position) {

                // The query already filters by estado, so this repeats the match at bind time; a
                // row that fails it is left unbound.
                if(estado.equals(model.getEstado())){

                    if(model.getCliente_nombre() != null && !model.getCliente_nombre().isEmpty()){
                        v.setCliente_nombre(model.getCliente_nombre());
                    }

                    if(model.getCosto() != null && !model.getCosto().isEmpty()){
                        v.setCosto(model.getCosto());
                    }

                    if(model.getCreated_at() != null && !model.getCreated_at().isEmpty()){
                        v.setCreated_at(model.getCreated_at());
                    }

                    v.setid(model.getId());

                    // Only the first detail entry supplies address and type, so every bound
                    // service must have at least one detail.
                    if(model.getDetalle().get(0).getJson_direccion() != null){
                        v.setDireccion(model.getDetalle().get(0).getJson_direccion());
                    }

                    if(model.getDetalle().get(0).getTipo() != null){
                        v.setTipo_servicio(model.getDetalle().get(0).getTipo());
                    }

                    // The empty tag marks these rows as the courier's own services, unlike the
                    // "Libre" tag in the free-services adapter.
                    v.setPosicion(fragment.getActivity(), model,"");

                }
            }
        };
    }

    /**
     * Creates an adapter over today's free services, so it needs an instance from the
     * single-argument Activity constructor. A row is bound only when estado is "Libre" and the
     * service's own estado is "Asignado".
     */
    public FirebaseRecyclerAdapter RecyclerFirebaseServiciosLibre(final String estado , final Fragment fragment){
        return new FirebaseRecyclerAdapter<Servicios, RecyclerServicios>(Servicios.class, R.layout.item_servicio, RecyclerServicios.class, databaseServicioLibre) {
            @Override
            protected void populateViewHolder(RecyclerServicios v, Servicios model, int position) {

                // For example, with estado "Libre", a service marked "Asignado" is bound, while
                // one marked "Finalizado" is left unbound.
                if(estado.equals("Libre") && model.getEstado().equals("Asignado")){

                    if(model.getCliente_nombre() != null && ! model.getCliente_nombre().isEmpty()){
                        v.setCliente_nombre(model.getCliente_nombre());
                    }

                    if(model.getCosto() != null && ! model.getCosto().isEmpty()){
                        v.setCosto(model.getCosto());
                    }

                    if(model.getCreated_at() != null && !model.getCreated_at().isEmpty()){
                        v.setCreated_at(model.getCreated_at());
                    }

                    v.setid(model.getId());

                    if(model.getDetalle().get(0).getJson_direccion() != null){
                        v.setDireccion(model.getDetalle().get(0).getJson_direccion());
                    }

                    if(model.getDetalle().get(0).getTipo() != null){
                        v.setTipo_servicio(model.getDetalle().get(0).getTipo());
                    }

                    // Passes "Libre" so the view holder can tell these rows apart from the
                    // courier's own services.
                    v.setPosicion(fragment.getActivity(), model,"Libre");
                }

            }
        };
    }




}
