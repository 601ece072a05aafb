/*
 * Draws each Balde on a map as a line between its start and end coordinates, coloured by the share
 * of its places that are taken, and can follow the user's location. On resume it asks the retained
 * SEMFragmentTask to fetch the percentage bands, and when they arrive it fetches the Balde list.
 * Each list fetch schedules the next one 60 seconds later, until onPause removes it. Task results
 * return through the TaskCallbacks methods into recibirRespuesta, which picks the visible view,
 * draws the lines or ends the session. The last response and the bands are kept in fields, saved
 * as JSON across recreation and replayed once the map is ready.
 */
package ar.edu.ixterio.semmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.MapPolylineFragment;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.Balde;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.PorcentajeBalde;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import com.google.android.gms.tasks.OnFailureListener;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One instance serves as map-ready, API-client, location and task callback, so the map fragment,
 * GoogleApiClient and SEMFragmentTask all report back into this activity's fields.
 */
@Keep
public class OcupacionCuadrasActivity extends AppCompatActivity implements TaskCallbacks, com.google.android.gms.maps.OnMapReadyCallback, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, LocationListener {

    /**
     * Lets onCreate find the existing task fragment, with its last task, after the activity is
     * recreated instead of adding a second one.
     */
    private static final String TAG_TASK_FRAGMENT = "ocupacion_cuadras_fragment";

    /**
     * Request code for the location-settings dialog; onActivityResult acts only on this code.
     */
    private static final int PETICION_CONFIG_UBICACION = 201;
    /**
     * Request code for the location permission; onRequestPermissionsResult acts only on this code.
     */
    private static final int PETICION_PERMISO_LOCALIZACION = 101;
    //List
    private List<PorcentajeBalde> porcentajes;
    // Response
    private ResponseHttp response;
    // Task fragment
    private SEMFragmentTask mFormFragment;
    // Layout
    private int layout = SEMUtil.LAYOUT_FORM;
    // Container Views to swap in/out
    private View mFormView;
    private View mProgressView;
    private View mErrorConexionView;
    // Mapa
    private GoogleMap mMap;
    /**
     * Set true once the settings check succeeds; it is saved in instance state so onResume can
     * turn updates back on.
     */
    private boolean mRequestingLocationUpdates = false;
    // Api client para ubicación
    private GoogleApiClient apiClient;
    /**
     * Created in onCreate and given the computed lines, which it draws with armarMapa.
     */
    private MapPolylineFragment fragment;
    private com.google.android.gms.location.FusedLocationProviderClient mFusedLocationClient;
    private CallbackUbicacion mLocationCallback;
    /**
     * Built only in enableLocationUpdates, so startLocationUpdates must not run before that method
     * has run once.
     */
    private LocationRequest locRequest;

    private Usuario usuario;
    private Municipio municipio;

    private SharedPreference preference;

    /**
     * Created along with the activity, so posted runnables run on the thread that constructed it.
     */
    private Handler mHandler = new Handler();

    /**
     * Posted 60 seconds after each getBaldes call; it posts getBaldes again, which reschedules
     * this runnable, forming the refresh loop.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            mHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    getBaldes();//Actualizar baldes periódicamente
                }
            }, 100);
        }
    };

    // Getters & Setters
    public List<PorcentajeBalde> getPorcentajes() {
        return porcentajes;
    }

    /**
     * Only RESULT_OK from the settings dialog starts updates; a refusal leaves them off.
     * mRequestingLocationUpdates is not set on this path.
     */
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        // Check for the integer request code originally supplied to startResolutionForResult().
        switch (requestCode) {
            case PETICION_CONFIG_UBICACION:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        startLocationUpdates();
                        break;
                }
                break;
        }
    }

    private class CallbackUbicacion extends LocationCallback {

        CallbackUbicacion(){

        }

        @Override
        public void onLocationResult(LocationResult locationResult) {
            // A batch may hold several fixes; each one moves the camera, so the last one decides
            // the final view.
            List<Location> locations = locationResult.getLocations();
            for (Location location : locations) {
                updateUI(location);
            }
        }

    }

    /**
     * Centres the camera on the location at zoom level 15, once onMapReady has set mMap.
     */
    private void updateUI(Location location) {
        // Centra la cámara en la ubicación actual
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(new LatLng(location.getLatitude(), location.getLongitude()));
        builder.zoom(15);
        CameraPosition cameraPosition = builder.build();
        if (mMap != null) mMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @SuppressLint("RestrictedApi")
    private void enableLocationUpdates() {

        // Asks for a high-accuracy fix every 2 seconds, accepting one as often as every second.
        locRequest = new LocationRequest();
        locRequest.setInterval(2000L);
        locRequest.setFastestInterval(1000L);
        locRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locRequest);

        LocationSettingsRequest locationSettingsRequest = builder.build();
        // The settings check runs asynchronously; only one of the two listeners below reacts to
        // its outcome.
        com.google.android.gms.tasks.Task<LocationSettingsResponse> locationSettingsResponseTask =
                LocationServices.getSettingsClient(this)
                        .checkLocationSettings(locationSettingsRequest);

        locationSettingsResponseTask.addOnSuccessListener(this, new com.google.android.gms.tasks.OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Marks updates as on so they are saved and restarted by onResume.
                mRequestingLocationUpdates = true;
                startLocationUpdates();
            }
        });

        locationSettingsResponseTask.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only a resolvable failure opens the system dialog; any other failure leaves
                // updates off without a message.
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // The dialog's answer comes back in onActivityResult under
                        // PETICION_CONFIG_UBICACION.
                        resolvable.startResolutionForResult(OcupacionCuadrasActivity.this,PETICION_CONFIG_UBICACION);

                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });
    }

    /**
     * Location updates begin only when the user taps the my-location button. Returning false keeps
     * the map's default centring behaviour as well. A map that is not ready yet gets the button
     * from onMapReady.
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
        } else {
            askPermission();
        }
    }

    private void askPermission() {
        // Only fine location is requested, which is why onRequestPermissionsResult checks
        // results[0] alone.
        android.support.v4.app.ActivityCompat.requestPermissions(OcupacionCuadrasActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, PETICION_PERMISO_LOCALIZACION);
    }

    private boolean checkPermission() {
        int result = android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {

    }

    //Resultado del pedido de permiso de ubicación
    @Override
    @SuppressLint("Missingpermission")
    public void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
        super.onRequestPermissionsResult(code, permissions, results);
        // An empty result array means the request was interrupted, and it is treated like a
        // refusal.
        if (code == PETICION_PERMISO_LOCALIZACION && results.length > 0
                && results[0] == PackageManager.PERMISSION_GRANTED) {
            // If the map is not ready yet, onMapReady sets up the button later, once its own
            // permission check passes.
            if(mMap !=null){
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
    }

    // Android component life cycles methods
    @SuppressLint("WakelockTimeout")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocupacion_cuadras);
        // Keeps the screen on while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar myToolbar = findViewById(R.id.appbar);

        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        preference = new SharedPreference(this);
        usuario = preference.getUsuario();
        municipio = preference.getMunicipio();

        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction(); // Inicia transacción

        // Reuses the task fragment already registered under the tag, so reintentar and onResume
        // still see its last task.
        mFormFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (mFormFragment == null) {
            // Agrega el fragmento
            mFormFragment = new SEMFragmentTask();
            tx.add(mFormFragment, TAG_TASK_FRAGMENT);
        }

        // Mapa
        if (fragment == null) {
            // The field is null on every new instance, so each onCreate builds a map fragment and
            // registers this activity for onMapReady.
            this.fragment = (MapPolylineFragment) Fragment.instantiate(getApplicationContext(), MapPolylineFragment.class.getName());
            fragment.getMapAsync(this);
        }

        // Replace swaps out any map fragment left in the container from a previous instance.
        tx.replace(R.id.fragment_container, fragment);

        // One commit adds the task fragment, when it is new, and places the map fragment.
        tx.commit();


        // These three views are the only ones showLayout switches between.
        mFormView = findViewById(R.id.fragment_container);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);

        // Api client para ubicación
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        mLocationCallback = new CallbackUbicacion();

        GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(this);
        // Auto-manage ties the client's connect and disconnect to this activity's lifecycle and
        // sends failures to onConnectionFailed here.
        apiClientBuilder.enableAutoManage(this, this);
        apiClientBuilder.addConnectionCallbacks(this);
        apiClientBuilder.addApi(LocationServices.API);
        this.apiClient = apiClientBuilder.build();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A response that arrived before the map existed is replayed here, so its lines get drawn
        // now.
        this.mMap = googleMap;
        if (this.getResponse() != null) {
            recibirRespuesta(this.getResponse());
        }
        if (checkPermission()) {
            // The bundle is unused by onConnected; the call only enables the my-location button
            // now that a map exists.
            onConnected(null);
        }
    }

    @Override
    public void onPreExecute() {
        // Shows the layout that getPorcentajesBaldes or getBaldes just set, which is the progress
        // bar.
        showLayout();
    }

    @Override
    public void onPostExecute(ResponseHttp responseHttp) {
        recibirRespuesta(responseHttp);
    }

    @Override
    public void onProgressUpdate(int percent) {
    }

    @Override
    public void onCancelled() {
        // Shows whichever layout was last set.
        showLayout();
    }

    /**
     * Runs the fragment's last task again; it does nothing when no task was ever started.
     */
    public void reintentar(View v) {
        if (mFormFragment.getmTask() != null) {
            this.realizarOperacion(mFormFragment.getmTask());

        }
    }

    @Override
    public void realizarOperacion(Task t) {
        if (t == null) {
            return;
        }
        switch (t) {
            case GET_PORCENTAJES_BALDE:
                getPorcentajesBaldes();
                break;
            case GET_BALDES:
                getBaldes();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replaying restores the views after recreation; if the stored response is the bands
        // result, the replay also starts a Balde fetch.
        if (this.getResponse() != null) {
            recibirRespuesta(this.getResponse());
        }
        // A null task means no request was made yet, so the cycle starts by fetching the
        // percentage bands. Otherwise onPause stopped the periodic refresh, and the last query is
        // run again, which also schedules the next refresh.
        if (mFormFragment.getmTask() == null) { // si no se estaa ejecutando, no va a haber
            getPorcentajesBaldes();
        } else {
            realizarOperacion(mFormFragment.getmTask());
        }
        if (mRequestingLocationUpdates) {
            enableLocationUpdates();
        }
    }

    /**
     * Stops the periodic refresh and the location updates while the activity is not visible.
     * onResume restarts them by running the last query again and, if they were on, asking for
     * updates.
     */
    @Override
    protected void onPause() {
        super.onPause();
        //Detener baldes
        stopUpdateOcupacion();
        disableLocationUpdates();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Values missing from the bundle leave the fields as they are; a missing flag reads as
        // false.
        if (savedInstanceState != null) {
            String response = savedInstanceState.getString("response");
            if (response != null) {
                // Restored as ResponseWS because recibirRespuesta casts success responses to that
                // type.
                this.setResponse(JsonUtils.gson().fromJson(response, ResponseWS.class));
            }
            String porcentajes = savedInstanceState.getString("porcentajes");
            if (porcentajes != null) {
                // Java no admite casting de parametrized types en runtime; vamos a hacer esto
                // para solucionar el problema.
                Type listType = new com.google.gson.reflect.TypeToken<List<PorcentajeBalde>>() {
                }.getType();
                this.porcentajes = JsonUtils.gson().fromJson(porcentajes, listType);
            }
            mRequestingLocationUpdates = savedInstanceState.getBoolean("mRequestingLocationUpdates");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //the response is converted to json that is  passed
        //Gson.class -> biblioteca de Google que convierte clases o objetos a json
        super.onSaveInstanceState(outState);
        if (this.getResponse() != null) {
            // Responses and bands are stored as JSON strings, which onRestoreInstanceState parses
            // back.
            outState.putString("response", JsonUtils.gson().toJson(this.getResponse()));
        }
        if (this.getPorcentajes() != null) {
            outState.putString("porcentajes", JsonUtils.gson().toJson(this.getPorcentajes()));
        }
        outState.putBoolean("mRequestingLocationUpdates", mRequestingLocationUpdates);
    }

    /**
     * Stores the response first so it can be replayed later, then acts on its error code; codes
     * not listed here only keep the stored response.
     */
    private void recibirRespuesta(ResponseHttp responseHttp) {
        this.setResponse(responseHttp);
        Log.d(OcupacionCuadrasActivity.class.getCanonicalName(), "ERROR CODE -> " + responseHttp.getErrorCode());
        switch (responseHttp.getErrorCode()) {
            case ErrorCode.ERROR_SERVIDOR: //no hay conexion
            case ErrorCode.NO_HAY_INTERNET:
            case ErrorCode.ERROR_CONEXION:
                // The stored response is cleared so that onResume and onMapReady do not replay a
                // connection error; reintentar retries the task.
                this.setResponse(null);
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                showLayout();
                break;
            case ErrorCode.TOKEN_INCORRECTO: //No existe sesión
                SEMUtil.cerrarSesion(this, responseHttp.getMessageError());
                break;
            case ErrorCode.GET_BALDES_OK: //Consulta satisfactoria lista de baldes
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                // Success responses are expected to be ResponseWS with an extra payload holding
                // the list.
                List<Balde> baldes = ((ResponseWS) responseHttp).getExtra().getBaldes();
                ArrayList<PolylineOptions> lines = new ArrayList<>();
                for (Balde balde : baldes) {
                    // A Balde missing any of its four coordinates is left off the map.
                    if (balde.getInitialStatus().getStartLatitude() != null
                            && balde.getInitialStatus().getStartLongitude() != null
                            && balde.getInitialStatus().getEndLatitude() != null
                            && balde.getInitialStatus().getEndLongitude() != null) {
                        PolylineOptions polyLine = new PolylineOptions();
                        polyLine.add(new LatLng(balde.getInitialStatus().getStartLatitude(), balde.getInitialStatus().getStartLongitude()),
                                new LatLng(balde.getInitialStatus().getEndLatitude(), balde.getInitialStatus().getEndLongitude()));
                        polyLine.width(5.0F);
                        // The colour comes from the Balde's total places and its current empty
                        // places.
                        polyLine.color(getColorBalde(balde.getInitialStatus().getPlaces(), balde.getCurrentStatus().getEmptyPlaces()));
                        lines.add(polyLine);
                    }
                }
                fragment.setmLines(lines);
                // mMap is still null while the map is loading; onMapReady replays the stored
                // response and draws again.
                fragment.armarMapa(this.mMap);
                break;
            case ErrorCode.GET_PORCENTAJES_BALDE_OK: //Consulta satisfactoria porcentajes balde
                // Bands are stored before the Balde fetch so that getColorBalde can use them when
                // the list arrives.
                setPorcentajes(((ResponseWS) responseHttp).getExtra().getPorcentajesBalde());
                //Una vez que tengo los porcentajes, vamos por la lista de baldes
                getBaldes();
                break;
        }
    }

    /**
     * Computes the share of places taken, then returns the colour of the first band containing it.
     * For 20 places with 5 empty, (20 − 5) / 20 × 100 = 75, so the first band whose range includes
     * 75 gives the colour. Zero places count as 100 percent. When no band matches, or no bands are
     * loaded, the colour is "#FF0000".
     */
    private int getColorBalde(Integer places, Integer emptyPlaces) {
        double porcentajeOcupacion;
        if (places != 0) {
            porcentajeOcupacion = ((Double.valueOf(places) - Double.valueOf(emptyPlaces)) / Double.valueOf(places)) * 100;
        } else {
            porcentajeOcupacion = 100;
        }
        String color = "#FF0000";
        if (this.getPorcentajes() != null) {
            for (PorcentajeBalde porcentaje : this.getPorcentajes()) {
                // Both ends are inclusive, so a value on a boundary shared by two bands takes the
                // one that appears earlier in the list.
                if (porcentajeOcupacion >= porcentaje.getPorcentajeInicio() && porcentajeOcupacion <= porcentaje.getPorcentajeFin()) {
                    color = porcentaje.getColor();
                    break;
                }
            }
        }
        // The band colour strings are parsed here, so each one must be in a form Color.parseColor
        // accepts.
        return Color.parseColor(color);
    }

    /**
     * Only records the progress layout; it becomes visible when the task calls onPreExecute. The
     * URL comes from the municipio loaded in onCreate.
     */
    private void getPorcentajesBaldes() {
        this.setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        HashMap<String, Object> params = new HashMap<>();
        params.put("usuario", usuario);
        params.put("urlSem", municipio.getUrlSem());
        mFormFragment.start(Task.GET_PORCENTAJES_BALDE, params);
        Log.d(OcupacionCuadrasActivity.class.getCanonicalName(), "start -> " + Task.GET_PORCENTAJES_BALDE);
    }

    private void getBaldes() {
        // Sends the same parameters as getPorcentajesBaldes; only the task differs.
        this.setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        HashMap<String, Object> params = new HashMap<>();
        params.put("usuario", usuario);
        params.put("urlSem", municipio.getUrlSem());
        mFormFragment.start(Task.GET_BALDES, params);
        Log.d(OcupacionCuadrasActivity.class.getCanonicalName(), "start -> " + Task.GET_BALDES);

        //Programa la próxima actualización de los baldes
        startUpdateOcupacion();


    }

    /**
     * Only records the choice; showLayout applies it.
     */
    public void setLayout(int layout) {
        this.layout = layout;
    }

    public int getLayout() {
        return this.layout;
    }

    /**
     * Hides all three views first, so at most one is visible; an unknown layout value leaves all
     * three hidden.
     */
    private void showLayout() {
        mProgressView.setVisibility(View.GONE);
        mFormView.setVisibility(View.GONE);
        mErrorConexionView.setVisibility(View.GONE);
        View view = null;
        switch (this.getLayout()) {
            case SEMUtil.LAYOUT_PROGRESS_BAR:
                view = mProgressView;
                break;
            case SEMUtil.LAYOUT_FORM:
                view = mFormView;
                break;
            case SEMUtil.LAYOUT_ERROR_CONEXION:
                view = mErrorConexionView;
                break;
        }
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setPorcentajes(List<PorcentajeBalde> porcentajes) {
        this.porcentajes = porcentajes;
    }

    public ResponseHttp getResponse() {
        return response;
    }

    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    public SharedPreference getPreference() {
        return preference;
    }

    public void setPreference(SharedPreference preference) {
        this.preference = preference;
    }

    private void startUpdateOcupacion() {
        //60 segundos repite operación -> actualizar baldes
        // Any refresh already pending is dropped first, so a single cycle runs.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 60000);
    }

    /**
     * Removes only a pending mUpdateTimeTask that is still waiting out its delay.
     */
    private void stopUpdateOcupacion() {
        // quitar callback
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * locRequest must already be built by enableLocationUpdates. With a null Looper, results
     * arrive on the calling thread, which here is the main thread.
     */
    private void startLocationUpdates() {
        mFusedLocationClient.requestLocationUpdates(locRequest,mLocationCallback, null /* Looper */);
    }

    private void disableLocationUpdates() {
        // The flag is left unchanged, so onResume turns updates back on if they were on before.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Moves the camera the same way CallbackUbicacion does for each fix.
        updateUI(location);
    }
}
