/*
 * Shows one tab of a courier's services, filtered by the estado passed to newInstance, with panels
 * for no connection, GPS off and an empty list. On start it checks connectivity and then listens
 * to the courier node. If the courier's estado is "OffGps" it shows the GPS panel; otherwise it
 * listens to the services query. When that query has data, a FirebaseUI adapter is built and set
 * on the RecyclerView. onStop detaches both listeners and the adapter, and a tap on the connection
 * or GPS panel retries or asks the server to mark the courier available.
 */
package co.alvibex.Fragmentos;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import co.alvibex.Conexion.restFull;
import co.alvibex.Firebase.DatabaseFirebase;
import co.alvibex.R;
import co.alvibex.Utils.ConexionInternet;
import co.alvibex.Utils.DatosSharePreferens;
import co.alvibex.Utils.EstadoBateria;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class ServiciosFragment extends Fragment implements  View.OnClickListener{

    //vistas
    private View view;
    private LinearLayout linearLayoutConexion;
    private LinearLayout linearLayoutGps;
    private LinearLayout linearLayoutPendientes;
    private LinearLayout linearLayoutTerminados;
    private RecyclerView listaRecycler;
    private ProgressBar progressBar;

    //daos
    private DatosSharePreferens preferens;

    //tools
    private restFull restFull;

    //objetos
    private DatabaseFirebase databaseFirebase;
    /**
     * Replaced on every data change of the services query; the old one is cleaned up first so it
     * stops listening.
     */
    private FirebaseRecyclerAdapter firebaseRecyclerAdapter;
    /**
     * A one-column grid reused across adapters, and also read by the scroll observer to find the
     * last fully visible row.
     */
    private GridLayoutManager layoutManager;
    private LocationManager locationManager;
    /**
     * Kept so that they can be detached in onStop and before they are attached again.
     */
    private ValueEventListener listenerMensajero, listenerServicios;

    //strings
    private String estado = "";

    /**
     * The "Estado" key must match the one read in init; a fragment made without newInstance has no
     * arguments there.
     */
    public static ServiciosFragment newInstance(String estado) {
        ServiciosFragment fragment = new ServiciosFragment();
        Bundle args = new Bundle();
        args.putString("Estado",estado);
        fragment.setArguments(args);
        return fragment;
    }

    private void init(View view) {
        progressBar = view.findViewById(R.id.progressBar_servicios);
        linearLayoutConexion = view.findViewById(R.id.id_conexion_pendientes);
        linearLayoutPendientes = view.findViewById(R.id.id_no_pedidos_pendientes);
        linearLayoutTerminados = view.findViewById(R.id.id_no_pedidos_terminados);
        linearLayoutGps = view.findViewById(R.id.id_gps_pendientes);
        listaRecycler = view.findViewById(R.id.id_recycler_servicios);
        listaRecycler.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getActivity(), 1);
        estado = getArguments().getString("Estado");
        // The (String, Activity) constructor sets databaseMensajero and the services query, the
        // two references this fragment listens to.
        databaseFirebase = new DatabaseFirebase(estado,getActivity());
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        preferens = new DatosSharePreferens(getActivity());
        restFull = new restFull(getActivity());
        linearLayoutConexion.setOnClickListener(this);
        linearLayoutGps.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pendientes, container, false);
        init(view);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start; onStop removes the listeners that it attaches.
        VerificarConexion();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaching here means that no Firebase callbacks change views while the fragment is
        // stopped.
        QuitarListeners();
    }

    private void QuitarListeners() {
        // Null on the first start, before VerificarGps has run.
        if (listenerMensajero != null) {
            databaseFirebase.databaseMensajero.removeEventListener(listenerMensajero);
        }
        QuitarServicios();
    }

    /** Detaches the services query listener and the adapter built from it. */
    private void QuitarServicios() {
        if (listenerServicios != null) {
            databaseFirebase.databaseServicioMensajero.removeEventListener(listenerServicios);
        }
        if (firebaseRecyclerAdapter != null) {
            // cleanup stops the adapter from listening to the query, so a dropped adapter no
            // longer receives updates.
            firebaseRecyclerAdapter.cleanup();
        }
    }

    /**
     * Without a connection, only the connection panel shows; tapping it calls this method again.
     */
    private void VerificarConexion(){
        if(ConexionInternet.hayConexion(getActivity())){
            VerificarGps();
        }else{
            progressBar.setVisibility(View.GONE);
            linearLayoutConexion.setVisibility(View.VISIBLE);
        }
    }

    private void VerificarGps(){
        // Clears any previous listeners first, so repeated calls from onStart or retry taps do not
        // stack listeners on the same node.
        QuitarListeners();
        listenerMensajero = databaseFirebase.databaseMensajero.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    // Assumes the courier node has an estado child, because getValue() on a
                    // missing child is null.
                    if(dataSnapshot.child("estado").getValue().toString().equals("OffGps")){
                        // Stops the service list while GPS is off, so it does not bind rows under
                        // the GPS panel.
                        QuitarServicios();
                        progressBar.setVisibility(View.GONE);
                        linearLayoutConexion.setVisibility(View.GONE);
                        linearLayoutPendientes.setVisibility(View.GONE);
                        linearLayoutTerminados.setVisibility(View.GONE);
                        listaRecycler.setVisibility(View.GONE);
                        linearLayoutGps.setVisibility(View.VISIBLE);
                    }else{
                        // Runs on each courier node change, replacing the listener on the
                        // services query.
                        ExistsDatos();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A read error on the courier node falls back to the connection panel, so the user
                // can retry by tapping it.
                progressBar.setVisibility(View.GONE);
                linearLayoutConexion.setVisibility(View.VISIBLE);
                linearLayoutPendientes.setVisibility(View.GONE);
                linearLayoutTerminados.setVisibility(View.GONE);
                linearLayoutGps.setVisibility(View.GONE);
                listaRecycler.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Removes the old services listener and adapter before attaching a new listener, so each
     * courier change leaves one active services listener.
     */
    private void ExistsDatos(){
        QuitarServicios();
        listenerServicios = databaseFirebase.databaseServicioMensajero.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    progressBar.setVisibility(View.GONE);
                    linearLayoutConexion.setVisibility(View.GONE);
                    linearLayoutPendientes.setVisibility(View.GONE);
                    linearLayoutTerminados.setVisibility(View.GONE);
                    linearLayoutGps.setVisibility(View.GONE);
                    listaRecycler.setVisibility(View.VISIBLE);
                    // A new adapter replaces the previous one on every data change of the query.
                    FirebaseAdapter();
                } else {
                    // Only the two known states have an empty-state panel; for any other estado
                    // the views stay as they were.
                    switch (estado){

                        case "Asignado":

                            progressBar.setVisibility(View.GONE);
                            linearLayoutConexion.setVisibility(View.GONE);
                            linearLayoutPendientes.setVisibility(View.VISIBLE);
                            linearLayoutTerminados.setVisibility(View.GONE);
                            linearLayoutGps.setVisibility(View.GONE);
                            listaRecycler.setVisibility(View.GONE);
                            break;

                        case "Finalizado":

                            progressBar.setVisibility(View.GONE);
                            linearLayoutConexion.setVisibility(View.GONE);
                            linearLayoutPendientes.setVisibility(View.GONE);
                            linearLayoutTerminados.setVisibility(View.VISIBLE);
                            linearLayoutGps.setVisibility(View.GONE);
                            listaRecycler.setVisibility(View.GONE);
                            break;
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
                linearLayoutConexion.setVisibility(View.VISIBLE);
                linearLayoutPendientes.setVisibility(View.GONE);
                linearLayoutTerminados.setVisibility(View.GONE);
                linearLayoutGps.setVisibility(View.GONE);
                listaRecycler.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Public so it can be called from outside as well as from the services listener.
     */
    public void FirebaseAdapter() {
        if (firebaseRecyclerAdapter != null) {
            firebaseRecyclerAdapter.cleanup();
        }
        firebaseRecyclerAdapter = databaseFirebase.RecyclerFirebaseServiciosMensajero(estado,ServiciosFragment.this);
        firebaseRecyclerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                // Counts rows after the insert, so an insert at the end has positionStart equal to
                // totalItems - 1.
                int totalItems = firebaseRecyclerAdapter.getItemCount();
                int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();

                // Scrolls to new rows when no row is fully visible, or when the insert is at
                // the end and the user was on the previous last row. For example, with 5 items, an
                // insert at 4 and last visible 3, it scrolls to 4.
                if (lastVisiblePosition == RecyclerView.NO_POSITION ||
                        (positionStart >= (totalItems - 1) && lastVisiblePosition == (positionStart - 1))) {
                    listaRecycler.scrollToPosition(positionStart);
                }
            }
        });

        // Setting the layout manager again each time is harmless because the same instance is
        // reused.
        listaRecycler.setLayoutManager(layoutManager);
        listaRecycler.setAdapter(firebaseRecyclerAdapter);
        // Drops view holders cached for the previous adapter, which must not be reused by the new
        // one.
        listaRecycler.getRecycledViewPool().clear();
        // Makes the new adapter rebind every row at once.
        firebaseRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.id_gps_pendientes:

                // Both battery level and GPS must be acceptable before the status change is sent;
                // each failure gets its own Toast.
                if (EstadoBateria.BateriaOk(getActivity())) {
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        // Sends "Disponible" only when the stored courier status is "OffGps", so
                        // taps in any other status do nothing.
                        if(preferens.getEstadoMensajero().equals("OffGps")){
                            restFull.postEstadoGps("Disponible");
                        }
                    }else{
                        Toast.makeText(getActivity(),"Gps desactivado.", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getActivity(), "AlviBex: no se puede obtener la ubicación, nivel de bateria bajo.", Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.id_conexion_pendientes:

                // Retrying reruns the full check, which reattaches listeners if the connection is
                // back.
                VerificarConexion();
            break;
        }
    }
}
