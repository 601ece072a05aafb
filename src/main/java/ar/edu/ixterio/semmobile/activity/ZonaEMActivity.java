/*
 * Fetches zone segments from a server, draws them as polygons on a map fragment, lists one card
 * per segment in a bottom sheet, and follows the device location on the map. onResume starts the
 * GET_POLIGONOS task through a UI-less SEMFragmentTask found by tag when that fragment holds no
 * task; the result comes back through onPostExecute to recibirRespuesta, which switches the
 * visible layout, builds the polygons and the cards. The last response is kept in a field and
 * saved as JSON in instance state, so onMapReady can replay it once the map exists. Location
 * updates need the fine location permission and a passing settings check; onPause removes them and
 * onResume re-enables them when mRequestingLocationUpdates is set.
 */
package ar.edu.ixterio.semmobile.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.MapPolygonFragment;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Segmento;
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
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import android.support.v7.appcompat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One instance serves as map, Play services, location and task callback target, so every listener
 * registered below is this activity.
 */
@Keep
public class ZonaEMActivity extends AppCompatActivity implements com.google.android.gms.maps.OnMapReadyCallback, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, LocationListener, TaskCallbacks {

    /**
     * Lets onCreate find the same task fragment again after the activity is recreated, so a
     * running or finished task is reused instead of a second fragment being added.
     */
    private static final String TAG_TASK_FRAGMENT = "zona_em_fragment";
    /**
     * Matched in onRequestPermissionsResult; 66 is matched in onActivityResult after the location
     * settings dialog.
     */
    private static final int PETICION_PERMISO_LOCALIZACION  = 101;
    private static final int PETICION_CONFIG_UBICACION = 201;
    private SEMFragmentTask mFormFragment;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    private LocationRequest locRequest;
    /**
     * Set true only after a successful settings check; it survives onPause and recreation through
     * instance state and makes onResume call enableLocationUpdates again.
     */
    private Boolean mRequestingLocationUpdates = false;
    private GoogleApiClient apiClient;
    /**
     * Null until onMapReady runs.
     */
    private com.google.android.gms.maps.GoogleMap mMap;
    private View mProgressView;
    private View mErrorConexionView;
    private View mFormView;
    private MapPolygonFragment fragment;
    private SharedPreference preference;
    private Usuario usuario;
    private Municipio municipio;
    private LinearLayout zonasLayout;
    // 0: progreso, 1: contenido, 3: error de conexion
    private int layout = SEMUtil.LAYOUT_FORM;
    /**
     * Last task result; recibirRespuesta sets it, connection errors clear it, and
     * onRestoreInstanceState brings it back as a ResponseWS.
     */
    private ResponseHttp response;

    /**
     * Only stores the progress state; the views change when showLayout runs, which onPreExecute
     * does when the task starts. The task reads the "usuario" and "urlSem" keys from the params
     * map.
     */
    private void getPoligonos(){
        this.setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        HashMap<String,Object> params = new HashMap<>();
        params.put("usuario",usuario);
        params.put("urlSem",municipio.getUrlSem());
        this.mFormFragment.start(Task.GET_POLIGONOS,params);
        Log.d(ZonaEMActivity.class.getCanonicalName(),"start -> "+Task.GET_POLIGONOS);
    }

    /**
     * Hides all three views first, so exactly one stays visible for the three known values and
     * none for any other value.
     */
    private void showLayout(){
        mProgressView.setVisibility(View.GONE);
        mFormView.setVisibility(View.GONE);
        mErrorConexionView.setVisibility(View.GONE);

        switch (getLayout()){
            case SEMUtil.LAYOUT_PROGRESS_BAR:
                mProgressView.setVisibility(View.VISIBLE);
                break;
            case SEMUtil.LAYOUT_FORM:
                mFormView.setVisibility(View.VISIBLE);
                break;
            case SEMUtil.LAYOUT_ERROR_CONEXION:
                this.mErrorConexionView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The answer arrives in onRequestPermissionsResult with request code 101.
     */
    private void askPermission(){
        android.support.v4.app.ActivityCompat.requestPermissions(ZonaEMActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},PETICION_PERMISO_LOCALIZACION);
    }

    private boolean checkPermission(){
        int permisionConcedido = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        return (permisionConcedido == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Needs locRequest, which enableLocationUpdates builds; a null looper makes the fused provider
     * deliver callbacks on the calling thread, here the main thread.
     */
    private void startLocationUpdates() {
        mFusedLocationClient.requestLocationUpdates(locRequest,mLocationCallback,null);
    }

    /**
     * Centers the camera without animation at zoom 15; when a result holds several locations, each
     * one moves the camera and the last wins. Does nothing before the map is ready.
     */
    private void updateUI(Location location) {
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(new LatLng(location.getLatitude(),location.getLongitude()));
        builder.zoom(15.0f);

        CameraPosition cameraPosition = builder.build();
        if (mMap != null) mMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Builds a white card with radius 5 and elevation 5 holding one text line with a 25 by 25
     * circle in the segment color; the color string goes through Color.parseColor, so it must be
     * in a form such as "#FF0000". A click routes to seleccionarZona with the segment name.
     */
    private CardView zonaCardView(String nombreZona, String horario, String color){
        CardView cv = new CardView(this);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cv.setLayoutParams(layoutParams);
        cv.setRadius(5);
        cv.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        cv.setCardElevation(5);
        cv.setUseCompatPadding(true);

        TextView text = new TextView(this);
        text.setLayoutParams(layoutParams);
        text.setPadding(16,16,16,16);
        // The single-argument setTextAppearance exists from API 23 (M); older devices need the
        // overload that takes a Context.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            text.setTextAppearance(R.style.TextAppearance_AppCompat_Subhead);
        }else{
            text.setTextAppearance(this,R.style.TextAppearance_AppCompat_Subhead);
        }
        Drawable imgCircle = SEMUtil.drawCircle(25,25,Color.parseColor(color));
        text.setCompoundDrawablesWithIntrinsicBounds(imgCircle, null, null, null);
        text.setCompoundDrawablePadding(16);
        // The desc_zona_em format string receives the name and the schedule in that order, and the
        // result is rendered as HTML.
        text.setText(SEMUtil.fromHtml(String.format(getString(ar.edu.ixterio.semmobile.lamatanza.R.string.desc_zona_em),nombreZona,horario)));

        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seleccionarZona(nombreZona);
            }
        });

        cv.addView(text);
        return cv;
    }

    /**
     * Scans the segments of the stored response and, for each one whose name matches, moves the
     * camera to the first point of its lineas at zoom 16; with duplicate names the last match
     * wins. Relies on response holding a ResponseWS, which is the case once cards exist.
     */
    private void seleccionarZona(String nombreZona){
        for(Segmento s:((ResponseWS)response).getExtra().getSegmentos()) {
            if(s.getNombre().equals(nombreZona)){
                CameraPosition.Builder builder = new CameraPosition.Builder();

                builder.target(new LatLng(s.getLineas().get(0).getLat(), s.getLineas().get(0).getLng()));
                builder.zoom(16f);

                CameraPosition cameraPosition = builder.build();
                mMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    /**
     * Called from onPause whether or not updates were started; the mRequestingLocationUpdates flag
     * is left unchanged.
     */
    private void disableLocationUpdates(){
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    /**
     * Asks for high accuracy every 2 s, accepting updates up to every 1 s, then checks the device
     * location settings against that request before starting updates.
     */
    @SuppressLint("RestrictedApi")
    private void enableLocationUpdates() {
        locRequest = new LocationRequest();
        locRequest.setInterval(2000L);
        locRequest.setFastestInterval(1000L);
        // prioridad de alta precision
        locRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locRequest);
        LocationSettingsRequest locSettingsRequest = builder.build();
        com.google.android.gms.tasks.Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(locSettingsRequest);
        task.addOnSuccessListener(this, new com.google.android.gms.tasks.OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResult) {
                // Setting the flag here is what lets onResume restart updates after a pause.
                mRequestingLocationUpdates = true;
                startLocationUpdates();
            }
        });
        task.addOnFailureListener(this, new OnFailureListener(){
            @Override
            public void onFailure(Exception e) {
                // A resolvable failure opens the system dialog for changing location settings; its
                // answer arrives in onActivityResult with code 201. Other failures start no
                // updates.
                if (e instanceof ResolvableApiException) {
                    ResolvableApiException apiException = (ResolvableApiException) e;
                    try {
                        apiException.startResolutionForResult(ZonaEMActivity.this, PETICION_CONFIG_UBICACION);
                    } catch (IntentSender.SendIntentException sendEx) {

                    }
                }
            }
        });
    }

    /**
     * Stores the result before branching so onMapReady and onSaveInstanceState can replay it; the
     * three error codes clear it again, so an error is neither saved nor replayed.
     */
    private void recibirRespuesta(ResponseHttp result){
        this.setResponse(result);
        Log.d(ZonaEMActivity.class.getCanonicalName(),"ERROR CODE -> "+result.getErrorCode());
        switch (result.getErrorCode()){
            case ErrorCode.ERROR_CONEXION:
            case ErrorCode.NO_HAY_INTERNET:
            case ErrorCode.ERROR_SERVIDOR:
                this.setResponse(null);
                this.setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                showLayout();
                break;
            case ErrorCode.GET_POLIGONOS_OK:
                this.setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                // Points with posicion 0 start a new ring. Example: posicion values [0,1,2,0,1,2]
                // give indices {0,3}; i=0 starts ring A, i=1 and 2 add to it, i=3 closes A by
                // repeating its first point, stores it and starts ring B, i=4 and 5 add to B, and
                // B is closed after the loop. Points before the first 0 are skipped.
                List<Segmento> segmentos = ((ResponseWS)result).getExtra().getSegmentos();
                ArrayList<com.google.android.gms.maps.model.PolygonOptions> lineas = new ArrayList<>();
                zonasLayout.removeAllViews();
                for(Segmento s:segmentos){
                    List<Integer> indices = new ArrayList<>();
                    for(int i=0;i<s.getLineas().size();i++) {
                        if (s.getLineas().get(i).getPosicion().equals(0)) {
                            indices.add(i);
                        }
                    }
                    com.google.android.gms.maps.model.PolygonOptions poligono = null;
                    for(int i=0;i<s.getLineas().size();i++){
                        if(indices.contains(i)){
                            if(poligono!=null) {
                                poligono.add(poligono.getPoints().get(0));
                                poligono.strokeWidth(2.0f);
                                poligono.strokeColor(Color.parseColor(s.getColor()));
                                // Turns "#RRGGBB" into "#33RRGGBB", which Color.parseColor reads
                                // as ARGB with alpha 0x33 (about 20% opacity); for example
                                // "#FF0000" becomes "#33FF0000". This holds for six-digit colors.
                                poligono.fillColor(Color.parseColor(s.getColor().replace("#","#33")));
                                lineas.add(poligono);
                            }
                            poligono = new com.google.android.gms.maps.model.PolygonOptions();
                            poligono.add(new LatLng(s.getLineas().get(i).getLat(), s.getLineas().get(i).getLng()));
                        }else {
                            if (poligono == null) continue;
                            poligono.add(new LatLng(s.getLineas().get(i).getLat(), s.getLineas().get(i).getLng()));
                        }
                    }
                    // Closes and stores the last ring of the segment, which the loop itself never
                    // reaches because no later posicion 0 follows it.
                    if(poligono!=null) {
                        poligono.add(poligono.getPoints().get(0));
                        poligono.strokeWidth(2.0f);
                        poligono.strokeColor(Color.parseColor(s.getColor()));
                        poligono.fillColor(Color.parseColor(s.getColor().replace("#","#33")));
                        lineas.add(poligono);
                    }
                    // One card is added per segment; a repeated response replaces the cards.
                    zonasLayout.addView(zonaCardView(s.getNombre(),s.getHorarios(),s.getColor()));
                }
                // When the response arrives before the map, onMapReady calls this method again
                // with the stored response.
                fragment.setmLines(lineas);
                fragment.armarMapa(mMap);
                break;
            case ErrorCode.TOKEN_INCORRECTO:
                // Hands the server message to SEMUtil.cerrarSesion; the layout state is not
                // changed on this path.
                SEMUtil.cerrarSesion(this,result.getMessageError());
                break;
        }
    }

    /**************************************** GETTERS AND SETTERS ****************************************/

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public ResponseHttp getResponse() {
        return response;
    }

    /**
     * Part of the TaskCallbacks contract, so the task fragment can also set the response directly.
     */
    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    public SharedPreference getPreference() {
        return preference;
    }

    public void setPreference(SharedPreference preference) {
        this.preference = preference;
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

    /**************************************** LIFECYCLE ACTIVITY ****************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ar.edu.ixterio.semmobile.lamatanza.R.layout.activity_zona_em);
        setSupportActionBar((Toolbar)findViewById(ar.edu.ixterio.semmobile.lamatanza.R.id.appbar));
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.preference = new SharedPreference(this);
        this.usuario = preference.getUsuario();
        this.municipio = preference.getMunicipio();

        /***************************** Crear Fragments *******************************/
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // A fragment found by tag after recreation keeps its task, which onResume checks to avoid
        // fetching again.
        mFormFragment = (SEMFragmentTask)fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if(mFormFragment == null){
            mFormFragment = new SEMFragmentTask();
            ft.add(mFormFragment,TAG_TASK_FRAGMENT);
        }

        // The field is null on every new activity instance, so each onCreate creates a fresh map
        // fragment, asks it to report to onMapReady, and replace swaps it into fragment_container.
        if (fragment == null) {
            fragment = (MapPolygonFragment)Fragment.instantiate(getApplicationContext(), MapPolygonFragment.class.getName());
            fragment.getMapAsync(this);
        }

        ft.replace(ar.edu.ixterio.semmobile.lamatanza.R.id.fragment_container, fragment);
        ft.commit();


        /***************************** Crear Layout Views *******************************/
        mProgressView = findViewById(ar.edu.ixterio.semmobile.lamatanza.R.id.progress_bar);
        mErrorConexionView = findViewById(ar.edu.ixterio.semmobile.lamatanza.R.id.error_conexion_layout);
        mFormView = findViewById(ar.edu.ixterio.semmobile.lamatanza.R.id.contenido);
        zonasLayout = findViewById(ar.edu.ixterio.semmobile.lamatanza.R.id.zonas);

        final NestedScrollView bottomSheetView = findViewById(ar.edu.ixterio.semmobile.lamatanza.R.id.bottomSheet);
        final BottomSheetBehavior bottomSheet = BottomSheetBehavior.from(bottomSheetView);

        View titulo = findViewById(ar.edu.ixterio.semmobile.lamatanza.R.id.tituloZonaEM);
        titulo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between collapsed and expanded; any other state, such as dragging, goes
                // to collapsed.
                bottomSheet.setState((bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED)?BottomSheetBehavior.STATE_EXPANDED:BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        /***************************** Crear Location Services *******************************/
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Receives batches from the fused provider and moves the camera for each location in the
        // batch.
        mLocationCallback = new LocationCallback(){
            @Override
            public void onLocationResult(LocationResult locationResult) {
                for (Location location : locationResult.getLocations()) {
                    updateUI(location);
                }
            }
        };

        GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(this);
        // Auto-manage connects the client along with the activity lifecycle and reports failures
        // to onConnectionFailed; a successful connection calls onConnected, which starts the
        // permission and map setup.
        apiClientBuilder.enableAutoManage(this,this);
        apiClientBuilder.addConnectionCallbacks(this);
        apiClientBuilder.addApi(LocationServices.API);
        apiClient = apiClientBuilder.build();
    }

    /**
     * Re-runs the task the task fragment last held; does nothing when it holds none.
     */
    public void reintentar(View v){
        if(mFormFragment.getmTask()!=null){
            realizarOperacion(mFormFragment.getmTask());
        }
    }

    /**
     * Listener para escuchar los cambios en la ubicacion del dispositivo
     */
    @Override
    public void onLocationChanged(Location location) {
        // Moves the camera the same way the fused location callback does.
        updateUI(location);
    }

    /**
     * Listener para escuchar el fallo de conexion con el cliente de Google Play Services
     */
    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {

    }

    /**
     * Listener para escuchar suspension de la conexion con el cliente de Google Play Services
     */
    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Listener para escuchar el onResume del ciclo de vida de la Actividad
     */
    @Override
    protected void onResume() {
        // showLayout restores the view for the current layout value after recreation. The fetch
        // runs only when the task fragment has no task, and location updates restart when they
        // were running before the pause or the flag was restored from state.
        super.onResume();
        showLayout();
        if(mFormFragment.getmTask() == null){
            getPoligonos();
        }
        if(mRequestingLocationUpdates){
            enableLocationUpdates();
        }
    }

    /**
     * Listener para escuchar el evento onPause del ciclo de vida de la Actividad
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Stops updates while the activity is not in the foreground; the flag stays set so
        // onResume can resume them.
        disableLocationUpdates();
    }

    /**
     * Listener para escuchar la creación del mapa dentro del MapFragment de la Actividad
     */
    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        mMap = googleMap;
        // Replays a response that arrived before the map or was restored from saved state, so its
        // polygons and cards are built on the ready map.
        if(getResponse()!=null){
            recibirRespuesta(getResponse());
        }
        // Play services may have connected before the map was ready.
        if(checkPermission()){
            onConnected(null);
        }
    }

    /**
     * Listener para escuchar cuando el usuario concede al Permiso de Localizacion a la aplicacion
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PETICION_PERMISO_LOCALIZACION) {
            // An interrupted request delivers an empty results array, so the length is checked
            // before reading the first entry.
            if (grantResults.length > 0 && grantResults[0]
                    == PackageManager.PERMISSION_GRANTED) {
                // When the map is not ready yet, onMapReady later calls onConnected, which sets up
                // the same location layer now that the permission is granted.
                if (mMap != null) {
                    mMap.setMyLocationEnabled(true);
                    mMap.setOnMyLocationButtonClickListener(new com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener() {
                        @Override
                        public boolean onMyLocationButtonClick() {
                            if(apiClient!=null){
                                enableLocationUpdates();
                            }
                            // Returning false lets the map also run its default behavior of
                            // centering on the user location.
                            return false;
                        }
                    });

                }
            }
        }
    }

    /**
     * Listener para escuchar cuando el usuario rechaza o configura los permisos necesarios para el funcionamiento del GPS
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == PETICION_CONFIG_UBICACION){
            // The user accepted the settings change, so updates start with the locRequest built in
            // enableLocationUpdates.
            if(resultCode==android.app.Activity.RESULT_OK){
                startLocationUpdates();
            }
        }

    }

    /**************************************** INTERFACE TASK FRAGMENT ****************************************/

    @Override
    public void onPreExecute() {
        // Shows whatever getPoligonos set before starting the task, normally the progress bar.
        showLayout();
    }

    @Override
    public void onCancelled() {
        // Shows the current layout value.
        showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) {

    }

    @Override
    public void onPostExecute(ResponseHttp result) {
        // Every task result, success or error, goes through recibirRespuesta.
        recibirRespuesta(result);
    }

    @Override
    public void realizarOperacion(Task task) {
        // Only GET_POLIGONOS is handled; a null task or any other task does nothing.
        if(task!=null) {
            switch (task) {
                case GET_POLIGONOS:
                    getPoligonos();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle objectState){
        super.onSaveInstanceState(objectState);
        // Stored as JSON through Gson; onRestoreInstanceState reads it back as ResponseWS, which
        // the casts in recibirRespuesta and seleccionarZona need.
        if(getResponse()!=null) objectState.putString("response", JsonUtils.gson().toJson(getResponse()));
        objectState.putBoolean("mRequestingLocationUpdates", mRequestingLocationUpdates);
    }

    @Override
    protected void onRestoreInstanceState(Bundle objectSaved) {
        super.onRestoreInstanceState(objectSaved);
        if(objectSaved!=null){
            String jsonResults = objectSaved.getString("response");
            if(jsonResults!=null) setResponse(JsonUtils.gson().fromJson(jsonResults,ResponseWS.class));
            // getBoolean returns false when the key is missing.
            mRequestingLocationUpdates = objectSaved.getBoolean("mRequestingLocationUpdates");
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Without the fine location permission, the permission is requested and the map's location
        // layer is set up in onRequestPermissionsResult. With it, a map that is not ready yet gets
        // the layer from onMapReady.
        if (checkPermission()){
            if(mMap!=null){
                mMap.setMyLocationEnabled(true);
                mMap.setOnMyLocationButtonClickListener(new com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener() {

                    @Override
                    public boolean onMyLocationButtonClick() {
                        // Each press of the button runs the settings check again before requesting
                        // updates.
                        if(apiClient!=null){
                            enableLocationUpdates();
                        }
                        return false;
                    }
                });
            }
        } else {
            askPermission();
        }
    }
}
