/*
 * Shows the municipality's points of sale as markers on a Google map and can recentre the map on
 * the device's location. onCreate reads the municipality and user from preferences, attaches a
 * task fragment and a map fragment, and builds the fused location client and an auto-managed API
 * client. onResume starts the points-of-sale request when the task fragment holds no task, and the
 * result comes back through onPostExecute to recibirRespuesta, which picks the error view, the
 * marker map or closing the session from the error code. The response is kept in a field, replayed
 * from onResume and onMapReady and saved across recreation, so markers are built whichever of map
 * or data arrives last. Location follows a chain: the API client connects, permission is checked
 * or requested, the my-location button triggers a settings check, and only then do updates start
 * moving the camera.
 */
package ar.edu.ixterio.semmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.MapFragment;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.Comercio;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

/**
 * One instance receives the task fragment's callbacks, map readiness, API client connection events
 * and location updates, so all of them share the response, mMap, layout and location fields and
 * act on whatever state the others left.
 */
@Keep
public class PuntosDeVentaActivity extends AppCompatActivity implements TaskCallbacks, OnMapReadyCallback,
        GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, LocationListener {

    /**
     * Descriptores del fragmento de mapa.
     */
    private MapFragment fragment;

    /**
     * Descriptores de la fragmento-tarea a ser utilizada.
     */
    private static final String TAG_TASK_FRAGMENT = "task_fragment";
    /**
     * Looked up by tag in onCreate so a recreated activity reuses the existing fragment;
     * getmTask() returning null is read as no request having been started yet.
     */
    private SEMFragmentTask mTaskFragment;

    /**
     * Respuesta del servicio.
     */
    private ResponseHttp response;

    /**
     * Api Client de Google.
     */
    private GoogleApiClient apiClient;

    /**
     * Define el tipo de vista que está ocupando el fragmento principal:
     * 0=progress; 1=operación; 3=error.
     */
    private int layout = SEMUtil.LAYOUT_FORM;

    /**
     * SharedPreference.
     */
    private SharedPreference preference;

    /**
     * Picasso keeps only a weak reference to each target, so the targets whose image has not
     * arrived yet are held here. A marker's icon must be set before the marker goes on the map, so
     * the markers are drawn once this list is empty.
     */
    private final List<MarkerTarget> mIconosPendientes = new ArrayList<>();
    private boolean mEsperandoIconos;

    /**
     * SEM.
     */
    private Municipio municipio;

    /**
     * Usuario.
     */
    private Usuario usuario;

    /**
     * Códigos de petición del permiso de localización y de la configuración de ubicación.
     */
    private static final int PETICION_PERMISO_LOCALIZACION = 101;
    /**
     * Passed to startResolutionForResult when the location settings need changing;
     * onActivityResult matches it and starts updates only on RESULT_OK.
     */
    private static final int PETICION_CONFIG_UBICACION = 201;

    /**
     * Flag para el reinicio de Activity.
     */
    private Boolean mRequestingLocationUpdates = false;

    /**
     * Location Request de Google.
     */
    private LocationRequest locRequest;
    /**
     * The same callback object is handed to requestLocationUpdates and removeLocationUpdates, so
     * replacing it while updates run would leave the old registration impossible to remove.
     */
    private LocationCallback mLocationCallback;
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Mapa.
     */
    private GoogleMap mMap;

    /**
     * Vistas.
     */
    private View mProgressView;
    /**
     * mFormView is the container holding the map fragment, so hiding it for progress or error also
     * hides the map; showLayout keeps at most one of these three visible.
     */
    private View mFormView;
    private View mErrorConexionView;

    /**
     * Steps run in this order so the views match the current layout value, a stored or restored
     * response is re-applied first, and a new request is only sent when the task fragment has
     * none. The location flag comes from a passed settings check or from the saved bundle, so
     * updates resume after recreation without the button being pressed again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showLayout();
        if (getResponse() != null) {
            recibirRespuesta(getResponse());
        }
        if (mTaskFragment.getmTask() == null) {
            getComercios();
        }

        if (mRequestingLocationUpdates) {
            enableLocationUpdates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        disableLocationUpdates();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puntos_de_venta);

        Toolbar myToolbar = findViewById(R.id.appbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Preferencias
        preference = new SharedPreference(this);
        // getComercios calls getUrlSem() on the municipality, so one must already be stored in
        // preferences before this screen opens.
        municipio = preference.getMunicipio();
        usuario = preference.getUsuario();

        // Enlazo vistas
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);
        mFormView = findViewById(R.id.fragment_container);

        // Inicializar el fragmento que va a contener la información a mostrar.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A fragment found under this tag was added by an earlier instance; only when none exists
        // is a new one created and added, so the activity never holds two.
        mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // Si nunca se inicializó, entonces crearlo.
        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            ft.add(mTaskFragment, TAG_TASK_FRAGMENT);
        }

        // Se inicializa el MAPA.
        if (fragment == null) {
            fragment = (MapFragment) Fragment.instantiate(getApplicationContext(),
                    MapFragment.class.getName());
            // Registers this activity so onMapReady later stores the map; until then mMap is null.
            fragment.getMapAsync(this);
        }

        ft.replace(R.id.fragment_container, fragment);
        ft.commit();

        this.mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Every location in a batch goes through updateUI in order, so the last one decides where
        // the camera ends up.
        this.mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                for (Location location : locationResult.getLocations()) {
                    // Update UI with location data
                    updateUI(location);
                }
            };
        };

        GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(this);
        // With auto-manage the client connects and disconnects with the activity's lifecycle, and
        // onConnected is the entry point for the permission and my-location setup.
        apiClientBuilder.enableAutoManage(this, this);
        apiClientBuilder.addConnectionCallbacks(this);
        apiClientBuilder.addApi(LocationServices.API);
        this.apiClient = apiClientBuilder.build();

    }

    /**
     * Solicita al servicio los puntos de venta.
     */
    private void getComercios() {
        // Mostrar el layout que indica espera (progressbar).
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);

        // setLayout above only records the state; the progress bar actually appears when
        // showLayout next runs, for example from onPreExecute.
        HashMap<String, Object> map = new HashMap<>();
        // Obtención de la ruta a procesar.
        Task t = Task.GET_PUNTOS_DE_VENTA;
        // Datos a enviar.
        map.put("usuario", getUsuario());
        // The task reads the user and the SEM URL under these keys; its result returns through
        // onPostExecute to recibirRespuesta.
        map.put("urlSem", getMunicipio().getUrlSem());
        mTaskFragment.start(t, map);
        Log.d(PuntosDeVentaActivity.class.getCanonicalName(), "start -> " + t);
    }

    /**
     * Recibe el resultado del servicio.
     *
     * @param resultadoServicio
     */
    private void recibirRespuesta(ResponseHttp resultadoServicio) {
        // Stored first so onMapReady, onResume and onSaveInstanceState can replay it; only the
        // error branch clears it again.
        setResponse(resultadoServicio);
        Log.d(PuntosDeVentaActivity.class.getCanonicalName(), "ERROR CODE -> " + resultadoServicio.getErrorCode());
        // -2, -1 and 7 show the connection error view, 22 is success and 11 ends the session; any
        // other code leaves the layout as it was while the response stays stored.
        switch (resultadoServicio.getErrorCode()) {
            case ErrorCode.ERROR_CONEXION:
            case ErrorCode.NO_HAY_INTERNET:
            case ErrorCode.ERROR_SERVIDOR:
                // No se realiza ninguna acción solo se informa del problema.
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                showLayout();
                break;
            case ErrorCode.COMERCIOS_ADHERIDOS:

                // Muestro el layout que indica OK.
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                mEsperandoIconos = false;

                // Extraigo los comercios.
                List<Comercio> comercios = ((ResponseWS) resultadoServicio).getExtra().getComercios();

                ArrayList<MarkerOptions> markers = new ArrayList<>();

                // Por cada comercio agrego un marcador en el mapa.
                for (Comercio comercio : comercios) {
                    // Points of sale missing either coordinate are skipped; text that is present
                    // but not numeric still reaches Float.valueOf, which throws
                    // NumberFormatException.
                    if (comercio.getLatitud() != null && comercio.getLongitud() != null &&
                            !comercio.getLatitud().isEmpty() && !comercio.getLongitud().isEmpty()) {
                        MarkerOptions marker = new MarkerOptions();
                        // Parsed as float, which keeps about seven significant digits: near 34
                        // degrees the step between floats is 2^-18, about 0.0000038 degrees or
                        // some 40 cm on the ground.
                        marker.position(new LatLng(Float.valueOf(comercio.getLatitud()),
                                Float.valueOf(comercio.getLongitud())));

                        marker.title(comercio.toString());

                        // MarkerTarget sets the icon on this same MarkerOptions once the image is
                        // delivered (at once when Picasso has it in memory).
                        MarkerTarget markerTarget = new MarkerTarget(marker);
                        mIconosPendientes.add(markerTarget);
                        // The image path is the core URL from preferences, then "/images/", then
                        // the point of sale's marker colour.
                        RequestCreator request = Picasso.with(this).load(preference.getUrlCore() + "/images/" + comercio.getMarkerColor());
                        request.resize(78, 91);
                        request.into(markerTarget);

                        markers.add(marker);
                    }
                }

                fragment.setmMarkers(markers);
                // armarMapa gets whatever mMap holds now, here or when the last image arrives; if
                // the data came before the map, onMapReady replays the stored response and this
                // branch runs again with the map set.
                mEsperandoIconos = !mIconosPendientes.isEmpty();
                if (!mEsperandoIconos) fragment.armarMapa(mMap);

                break;
            case ErrorCode.TOKEN_INCORRECTO:
                // Se cierra la sesión.
                SEMUtil.cerrarSesion(this, resultadoServicio.getMessageError());
                break;


        }
    }

    /**
     * Asigna al marcador el ícono descargado.
     */
    public class MarkerTarget implements Target {

        MarkerOptions marker;

        /**
         * Wraps one MarkerOptions so a downloaded image can be attached to it later.
         */
        MarkerTarget(MarkerOptions marker) {
            this.marker = marker;
        }

        /**
         * Equality and hash follow the wrapped MarkerOptions, so two targets built for the same
         * marker count as the same target.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof MarkerTarget) {
                MarkerOptions otroMarker = ((MarkerTarget) o).marker;
                return this.marker.equals(otroMarker);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return this.marker.hashCode();
        }

        /**
         * Turns the delivered bitmap into a descriptor and sets it as the wrapped marker's icon.
         */
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            this.marker.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            iconoListo();
        }

        /**
         * On failure the marker keeps the default icon.
         */
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            iconoListo();
        }

        /**
         * Once no image is pending, the markers go on the map with their icons.
         */
        private void iconoListo() {
            mIconosPendientes.remove(this);
            if (mEsperandoIconos && mIconosPendientes.isEmpty()) {
                mEsperandoIconos = false;
                fragment.armarMapa(mMap);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }

    /**
     * Muestra el layout correspondiente.
     */
    private void showLayout() {
        // All three views are hidden first, so exactly one shows for 0, 1 or 3 and none for any
        // other value.
        mProgressView.setVisibility(View.GONE);
        mFormView.setVisibility(View.GONE);
        mErrorConexionView.setVisibility(View.GONE);
        switch (getLayout()) {
            case SEMUtil.LAYOUT_PROGRESS_BAR: // Progress
                mProgressView.setVisibility(View.VISIBLE);
                break;
            case SEMUtil.LAYOUT_FORM: // Form
                mFormView.setVisibility(View.VISIBLE);
                break;
            case SEMUtil.LAYOUT_ERROR_CONEXION: // ErrorConexion
                mErrorConexionView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Evento para reintentar el proceso.
     *
     * @param view
     */
    public void reintentar(View view) {
        // Nothing happens when no task has been started; otherwise realizarOperacion sends the
        // points-of-sale request again.
        if (mTaskFragment.getmTask() != null)
            realizarOperacion(mTaskFragment.getmTask());
    }

    /*
        Setters & Getters
    */
    @Override
    public void setResponse(ResponseHttp response) {
        // Also reached through the task callbacks; a null clears what onResume, onMapReady and
        // onSaveInstanceState would replay or save.
        this.response = response;
    }

    public ResponseHttp getResponse() {
        return response;
    }


    public void setLayout(int layout) {
        this.layout = layout;
    }

    public int getLayout() {
        return layout;
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }


    /*
        Overrides & Callbacks
    */
    @Override
    public void onCancelled() {
        // Only refreshes the views for the current layout value, which is still 0 if getComercios
        // set it and no result has arrived.
        showLayout();
    }

    @Override
    public void onPreExecute() {
        showLayout();
    }

    @Override
    public void onPostExecute(ResponseHttp result) {
        recibirRespuesta(result);
    }

    @Override
    public void onProgressUpdate(int percent) {

    }

    /**
     * The task code is ignored: every operation here reloads the points of sale.
     */
    @Override
    public void realizarOperacion(Task task) {
        getComercios();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Uses mMap, so a map that is not ready yet gets this from onMapReady. With fine location
     * granted it sets up the my-location button, whose handler returns false so the map's own
     * button behaviour also runs after the settings check starts; without it the permission is
     * requested and the same setup is repeated in onRequestPermissionsResult.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (checkPermission()) {
            if (mMap == null) return;
            mMap.setMyLocationEnabled(true);
            mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    if (apiClient != null)
                        enableLocationUpdates();
                    return false;
                }
            });
        } else
            askPermission();
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {

    }

    /**
     * Only the location-settings dialog result is handled; on RESULT_OK updates start with the
     * locRequest built before the dialog, and a refusal leaves updates off.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PETICION_CONFIG_UBICACION:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        startLocationUpdates();
                }
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        this.updateUI(location);
    }

    /**
     * Keeps the map and replays any response that arrived first, so markers are placed once the
     * map exists; the my-location button is set up too if the API client connected first.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (getResponse() != null)
            recibirRespuesta(getResponse());
        if (checkPermission())
            onConnected(null);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The response is stored as a string under "response" and read back in
        // onRestoreInstanceState as a ResponseWS.
        if(getResponse() != null)
            savedInstanceState.putString("response", JsonUtils.gson().toJson(getResponse()));
        // Saved so onResume can restart location updates after recreation.
        savedInstanceState.putBoolean("mRequestingLocationUpdates", mRequestingLocationUpdates);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onStart and before onResume, so onResume already sees the
        // restored response and flag.
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null) {
            String response = savedInstanceState.getString("response");
            if(response != null)
                setResponse(JsonUtils.gson().fromJson(response, ResponseWS.class));

            mRequestingLocationUpdates = savedInstanceState.getBoolean("mRequestingLocationUpdates");
        }
    }

    /**
     * Moves the camera to the given coordinates once onMapReady has set mMap.
     */
    private void updateUI(Location location) {

        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(new LatLng(location.getLatitude(), location.getLongitude()));
        builder.zoom(15);

        CameraPosition cameraPosition = builder.build();
        if (mMap != null) mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /*
        Permisos

     */
    private boolean checkPermission() {
        // Compares the result for fine location with PERMISSION_GRANTED; coarse location alone is
        // not considered.
        return android.support.v4.content.ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Denial or a cancelled request leave the my-location button unset; with a null map
            // onMapReady sets it up.
            case PETICION_PERMISO_LOCALIZACION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission granted.
                    if (mMap != null) {
                        mMap.setMyLocationEnabled(true);
                        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                            @Override
                            public boolean onMyLocationButtonClick() {
                                if (apiClient != null)
                                    enableLocationUpdates();
                                return false;
                            }
                        });
                    }
                }
                return;
            }
        }
    }

    @SuppressLint("RestrictedApi")
    private void enableLocationUpdates() {

        // A new request is built on every call, and startLocationUpdates reads this field, so
        // onActivityResult depends on it having been set here first.
        locRequest = new LocationRequest();
        locRequest.setInterval(2000L);
        locRequest.setFastestInterval(1000L);
        locRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder locationSettingsRequestBuilder = new LocationSettingsRequest.Builder();
        locationSettingsRequestBuilder.addLocationRequest(locRequest);
        LocationSettingsRequest locationSettingsRequest = locationSettingsRequestBuilder.build();
        // Checks whether the device settings can satisfy the request; success and failure are
        // handled by the two listeners below.
        com.google.android.gms.tasks.Task<LocationSettingsResponse> locationSettingsTask = LocationServices.getSettingsClient(this).checkLocationSettings(locationSettingsRequest);

        locationSettingsTask.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // The flag is raised only after the settings check passes, and it is what onResume
                // and the saved bundle use to restart updates.
                mRequestingLocationUpdates = true;
                startLocationUpdates();
            }
        });

        locationSettingsTask.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failures that no dialog can resolve, and a failure to launch the dialog, are
                // ignored, leaving updates off.
                if (e instanceof ResolvableApiException) {

                    try {
                        // Show the dialog by calling startResolutionForResult(), and check the
                        // result in onActivityResult().
                        ResolvableApiException rae = (ResolvableApiException) e;
                        rae.startResolutionForResult(PuntosDeVentaActivity.this, PETICION_CONFIG_UBICACION);
                    } catch (IntentSender.SendIntentException sie) {

                    }
                }
            }
        });
    }

    private void startLocationUpdates() {
        // A null looper makes the callback run on the calling thread's looper, here the main
        // thread, so updateUI can touch the map directly.
        mFusedLocationClient.requestLocationUpdates(locRequest, mLocationCallback, null);
    }

    private void disableLocationUpdates() {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    private void askPermission() {
        // The answer returns to onRequestPermissionsResult under PETICION_PERMISO_LOCALIZACION.
        ActivityCompat.requestPermissions(this, new String[]{ACCESS_FINE_LOCATION},
                PETICION_PERMISO_LOCALIZACION);
    }


}
