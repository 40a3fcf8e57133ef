/*
 * Shows a courier the free services stored in Firebase, switching between a progress bar, a
 * no-connection panel, a GPS-off panel, a no-services panel and the list. onStart runs
 * VerificarConexion; when the device is online it attaches a persistent listener on the courier
 * node. An "estado" of "OffGps" shows the GPS panel and detaches the services listener. Any other
 * value calls ExistsDatos, which listens on the free services node and rebuilds the adapter on
 * each change. onStop detaches both listeners and cleans the adapter, and taps on the two panels
 * rerun the checks or request the "Disponible" state.
 */
package co.alvibex.Fragmentos;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class ServiciosLibresFragment extends Fragment implements View.OnClickListener {

    private View view;

    private ProgressBar progressBar;
    /**
     * The listener callbacks set all four views together, so one panel or the list is visible at a
     * time; the offline branch of VerificarConexion only shows the connection panel and leaves the
     * rest as they were.
     */
    private LinearLayout linearLayoutConexion, linearLayoutLibres, linearLayoutGps;

    private LocationManager locationManager;

    private DatosSharePreferens preferens;
    private restFull restFull;

    private RecyclerView listaRecycler;
    /**
     * Replaced by FirebaseAdapter on every services change and cleaned up in QuitarServicios and
     * before each replacement.
     */
    private FirebaseRecyclerAdapter firebaseRecyclerAdapter;
    private GridLayoutManager layoutManager;

    private DatabaseFirebase databaseFirebase;
    /**
     * Kept so QuitarListeners and QuitarServicios can detach them; they are never set back to
     * null, so a later removal may target a listener that is already gone.
     */
    private ValueEventListener listenerMensajero, listenerServicios;

    private void init(View view) {
        progressBar = view.findViewById(R.id.progressBar_servicios_libres);
        linearLayoutConexion = view.findViewById(R.id.id_conexion_pendientes_libres);
        linearLayoutLibres = view.findViewById(R.id.id_no_pedidos_libres);
        linearLayoutGps = view.findViewById(R.id.id_gps_servicios_libres);
        listaRecycler = view.findViewById(R.id.id_recycler_servicios_libres);
        // The list's own size does not depend on its items, so item changes do not force a layout
        // pass of the whole RecyclerView.
        listaRecycler.setHasFixedSize(true);
        // One span makes a plain vertical list; it is attached to the recycler only in
        // FirebaseAdapter, so only once data has arrived.
        layoutManager = new GridLayoutManager(getActivity(), 1);
        databaseFirebase = new DatabaseFirebase(getActivity());
        // getActivity() is used here because init runs from onCreateView, when the fragment is
        // attached to its activity.
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        preferens = new DatosSharePreferens(getActivity());
        restFull = new restFull(getActivity());
        // Both panels route their taps to onClick, which tells them apart by view id.
        linearLayoutConexion.setOnClickListener(this);
        linearLayoutGps.setOnClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_servicios_libres, container, false);
        init(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The checks run on every onStart, so returning to the screen refreshes which panel is
        // shown. onStop removes the listeners that they attach.
        VerificarConexion();
    }

    @Override
    public void onStop() {
        super.onStop();
        QuitarListeners();
    }

    /**
     * Detaches the courier listener first so it cannot call ExistsDatos again after the services
     * listener has been removed.
     */
    private void QuitarListeners() {
        if (listenerMensajero != null) {
            databaseFirebase.databaseMensajero.removeEventListener(listenerMensajero);
        }
        QuitarServicios();
    }

    /** Detaches the free services listener and the adapter built from it. */
    private void QuitarServicios() {
        if (listenerServicios != null) {
            databaseFirebase.databaseServicioLibre.removeEventListener(listenerServicios);
        }
        if (firebaseRecyclerAdapter != null) {
            firebaseRecyclerAdapter.cleanup();
        }
    }
    /**
     * Método verificar conexión
     */
    private void VerificarConexion() {
        if (ConexionInternet.hayConexion(getActivity())) {

            VerificarGps();

        } else {
            progressBar.setVisibility(View.GONE);
            linearLayoutConexion.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Método verificar gps
     */
    private void VerificarGps() {

        // Removing the old listeners first keeps repeated onStart calls or retries from the
        // connection panel from stacking duplicate listeners.
        QuitarListeners();
        listenerMensajero = databaseFirebase.databaseMensajero.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // When the courier node is missing nothing changes, so the progress bar stays
                // visible.
                if (dataSnapshot.exists()) {
                    if (dataSnapshot.child("estado").getValue().toString().equals("OffGps")) {
                        // Stops listening to services while GPS is off, so a services change
                        // cannot switch the screen back to the list.
                        QuitarServicios();
                        progressBar.setVisibility(View.GONE);
                        linearLayoutConexion.setVisibility(View.GONE);
                        linearLayoutLibres.setVisibility(View.GONE);
                        listaRecycler.setVisibility(View.GONE);
                        linearLayoutGps.setVisibility(View.VISIBLE);
                    } else {
                        ExistsDatos();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read shows the connection panel, so a tap on it can retry the whole
                // check.
                progressBar.setVisibility(View.GONE);
                linearLayoutConexion.setVisibility(View.VISIBLE);
                linearLayoutLibres.setVisibility(View.GONE);
                listaRecycler.setVisibility(View.GONE);
                linearLayoutGps.setVisibility(View.GONE);

            }
        });

    }

    /**
     * Método para verificar si existen datos
     */
    private void ExistsDatos() {

        // Also persistent: the view moves between the list and the empty panel as free services
        // appear or disappear. It replaces the listener of an earlier courier node change.
        QuitarServicios();
        // Any snapshot with children counts as data; an empty or missing node shows the
        // no-services panel instead.
        listenerServicios = databaseFirebase.databaseServicioLibre.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    progressBar.setVisibility(View.GONE);
                    linearLayoutConexion.setVisibility(View.GONE);
                    linearLayoutLibres.setVisibility(View.GONE);
                    listaRecycler.setVisibility(View.VISIBLE);
                    linearLayoutGps.setVisibility(View.GONE);
                    // Runs on every change while data exists, building and attaching a new adapter
                    // in place of the previous one each time.
                    FirebaseAdapter();

                } else {
                    progressBar.setVisibility(View.GONE);
                    linearLayoutConexion.setVisibility(View.GONE);
                    linearLayoutLibres.setVisibility(View.VISIBLE);
                    listaRecycler.setVisibility(View.GONE);
                    linearLayoutGps.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Same fallback as the courier listener: the connection panel offers a retry.
                progressBar.setVisibility(View.GONE);
                linearLayoutConexion.setVisibility(View.VISIBLE);
                linearLayoutLibres.setVisibility(View.GONE);
                listaRecycler.setVisibility(View.GONE);
                linearLayoutGps.setVisibility(View.GONE);
            }
        });

    }


    /**
     * Builds a fresh adapter from DatabaseFirebase with the argument "Libre" and this fragment,
     * cleaning the previous one first so it stops receiving updates.
     */
    public void FirebaseAdapter() {

        if (firebaseRecyclerAdapter != null) {
            firebaseRecyclerAdapter.cleanup();
        }
        firebaseRecyclerAdapter = databaseFirebase.RecyclerFirebaseServiciosLibre("Libre", this);

        // Scrolls to inserted rows only on first load or when the user is at the end. Example:
        // with 5 items and position 4 fully visible, an insert at 5 gives totalItems 6, 5 >= 5 and
        // 4 == 5 - 1, so it scrolls to 5; if the user is viewing position 2, it does not scroll.
        firebaseRecyclerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                int totalItems = firebaseRecyclerAdapter.getItemCount();
                // NO_POSITION means no item is fully visible, which is the case on first load.
                int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                // If the recycler view is initially being loaded or the
                // user is at the bottom of the list, scroll to the
                // newly added item.
                if (lastVisiblePosition == RecyclerView.NO_POSITION ||
                        (positionStart >= (totalItems - 1) &&
                                lastVisiblePosition == (positionStart - 1))) {
                    listaRecycler.scrollToPosition(positionStart);
                }
            }
        });
        // The same layout manager instance is reattached on every rebuild.
        listaRecycler.setLayoutManager(layoutManager);
        listaRecycler.setAdapter(firebaseRecyclerAdapter);
        // Drops view holders created by the previous adapter so none is reused with the new one.
        listaRecycler.getRecycledViewPool().clear();
        firebaseRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_conexion_pendientes_libres:
                VerificarConexion();
                break;
            case R.id.id_gps_servicios_libres:
                // Battery level is checked first, then GPS; the "Disponible" state is posted only
                // when the stored courier state is "OffGps".
                if (EstadoBateria.BateriaOk(getActivity())) {
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        if (preferens.getEstadoMensajero().equals("OffGps")) {
                            restFull.postEstadoGps("Disponible");
                        }
                    } else {
                        Toast.makeText(getActivity(), "Gps desactivado.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "AlviBex: no se puede obtener la ubicación, nivel de bateria bajo.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
