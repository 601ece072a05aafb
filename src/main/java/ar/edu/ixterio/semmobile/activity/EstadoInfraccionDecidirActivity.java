/*
 * Asks the server for the last voluntary-payment transaction of a fine and sends the user on
 * according to the answer: a pending transaction opens PagoInfraccionDecidirActivity, a missing or
 * settled one opens BuscarInfraccionesActivity, connection errors show a retry layout, and a bad
 * token ends the session. The request runs in a SEMFragmentTask added without a view under a fixed
 * tag, which reports back through the TaskCallbacks methods of this activity. The last response is
 * kept in a field, written to the saved state as JSON and handled again in onResume, so a result
 * restored from saved state is still acted on. showLayout makes exactly one of three views
 * visible, chosen by the layout field.
 */
package ar.edu.ixterio.semmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.EstadoDecidir;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import java.util.HashMap;

@Keep
public class EstadoInfraccionDecidirActivity extends AppCompatActivity implements TaskCallbacks {

    /**
     * Tag of the task fragment in the FragmentManager; onCreate searches for it first so a
     * recreated activity picks up the existing fragment instead of adding a second one.
     */
    private static final String TAG_TASK_FRAGMENT = "pago_infraccion_fragment";

    private SEMFragmentTask mTaskFragment;

    private View mFormView;
    private View mProgressView;
    private View mErrorConexionView;

    /**
     * Last result received, kept so onResume can handle it again and onSaveInstanceState can store
     * it; connection errors clear it.
     */
    private ResponseHttp response;

    private Usuario usuario;
    private Municipio municipio;

    private SharedPreference preference;

    /**
     * El layout a mostrar (0: barra de carga, 1: formulario, 3: error conexion)
     */
    private int layout = SEMUtil.LAYOUT_FORM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estado_infraccion_decidir);

        Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preference = new SharedPreference(this);
        usuario = preference.getUsuario();
        municipio = preference.getMunicipio();

        mFormView = findViewById(R.id.pago_infraccion_form);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);

        // Adquiero el fragment (lo creo si es necesario)
        FragmentManager fm = getSupportFragmentManager();
        mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        // A new fragment is only added when none is registered under the tag yet.
        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(mTaskFragment, TAG_TASK_FRAGMENT);
            ft.commit();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Handles a stored response again when no request is running, for example one restored by
        // onRestoreInstanceState; while a request is running its own onPostExecute will deliver
        // the result.
        if (getResponse() != null && !mTaskFragment.isRunning())
            recibirRespuesta(getResponse());

        // The query is started only while the fragment reports no task, so a resume that finds a
        // task already set does not send a second request.
        if (mTaskFragment.getmTask() == null)
            consultarEstado();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    public ResponseHttp getResponse() {
        return response;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null response is stored; it is turned into a JSON string with Gson so it fits
        // in the Bundle.
        if (getResponse() != null) outState.putString("response", JsonUtils.gson().toJson(getResponse()));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            String response = savedInstanceState.getString("response");
            if (response != null)
                setResponse(JsonUtils.gson().fromJson(response, ResponseWS.class));
        }
    }

    private void showLayout() {
        // All three views are hidden first so that exactly one ends up visible.
        View[] views = new View[]{mProgressView, mFormView, mErrorConexionView};

        for (View v : views) {
            v.setVisibility(View.GONE);
        }

        View mostrar;
        switch (getLayout()) {
            case SEMUtil.LAYOUT_PROGRESS_BAR:
                mostrar = mProgressView;
                break;
            case SEMUtil.LAYOUT_FORM:
                mostrar = mFormView;
                break;
            case SEMUtil.LAYOUT_ERROR_CONEXION:
                mostrar = mErrorConexionView;
                break;
            default:
                // An unknown layout value leaves all three views hidden.
                return;
        }

        mostrar.setVisibility(View.VISIBLE);
    }

    /**
     * Hace la instanciacion y llamada a una tarea asincronica para consultar el ultimo estado de la infraccion.
     */
    private void consultarEstado() {

        // Prevents a second request, for example when retry is pressed while the first is still in
        // flight.
        if (mTaskFragment.isRunning())
            return;

        // Only the field changes here; the view switches when showLayout runs, which onPreExecute
        // and onCancelled do.
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);

        // The task receives the user, the municipality's SEM URL and an operation name under these
        // keys.
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("usuario", usuario);
        extra.put("urlSem", municipio.getUrlSem());
        extra.put("op","DECIDIR_FINE_VOLUNTARY_PAYMENT");
        mTaskFragment.start(Task.CONSULTAR_ULTIMA_TRANSACCION,extra);

        Log.d(PagoInfraccionDecidirActivity.class.getCanonicalName(), "start -> " + Task.CONSULTAR_ULTIMA_TRANSACCION);
    }

    /**
     * Realiza la accion según la operación realizada.
     * @param op la operación realizada
     */
    @Override
    public void realizarOperacion(Task op) {
        // With no task started there is nothing to repeat.
        if (op == null) return;

        // Only the last-transaction query can be repeated; any other task is ignored.
        switch (op) {
            case CONSULTAR_ULTIMA_TRANSACCION:
                consultarEstado();
                break;
        }
    }

    @Override
    public void onCancelled() {
        // Shows whatever the layout field holds at that moment, which after consultarEstado is the
        // progress bar.
        showLayout();
    }

    @Override
    public void onPostExecute(ResponseHttp result) {
        recibirRespuesta(result);
    }

    @Override
    public void onPreExecute() {
        showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) {
    }

    private void recibirRespuesta(ResponseHttp result) {
        // Stored before the switch so the result survives a state save; codes not handled below
        // keep it stored and are simply handled again on the next resume.
        setResponse(result);

        switch (result.getErrorCode()) {
            case ErrorCode.ERROR_CONEXION:
            case ErrorCode.NO_HAY_INTERNET:
            case ErrorCode.ERROR_SERVIDOR:
                // Cleared so onResume does not replay the error; the user starts a new request
                // through reintentar.
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                showLayout();
                break;
            case ErrorCode.TOKEN_INCORRECTO:
                SEMUtil.cerrarSesion(this, result.getMessageError());
                break;
            case ErrorCode.TRANSACCION_NO_EXISTE:
                // With no transaction to check, the user is sent to the fine search and this
                // screen is removed from the back stack.
                startActivity(new Intent(getApplicationContext(), BuscarInfraccionesActivity.class));
                finish();
                break;
            case ErrorCode.TRANSACCION_CONSULTA_OK:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                // Only this code leads to the cast, so the result is expected to be a ResponseWS
                // carrying the transaction in its extra.
                cargarEstado((ResponseWS) result);
                break;
        }
    }

    /**
     * Si el estado es PENDING abre el pago de la infraccion, en caso contrario
     * redirige a la busqueda de infracciones.
     * @param response respuesta obtenida a traves de la encuesta al estado del pago.
     */
    private void cargarEstado(ResponseWS response) {
        // The state text from the server is compared with the name of EstadoDecidir.PENDING; any
        // other state counts as not pending.
        if (response.getExtra().getEstado().equals(EstadoDecidir.PENDING.getNombre())){
            Intent intent = new Intent().setClass(getApplicationContext(), PagoInfraccionDecidirActivity.class);
            // The label joins type and number, e.g. type "A" and act number 123 give "A - 123".
            intent.putExtra("acta", response.getExtra().getTipoMulta()+ " - " + response.getExtra().getNroActa());
            // Plain digits ("1500.0"), not the locale's format: the payment screen reads it with
            // Double.valueOf.
            intent.putExtra("monto", String.valueOf(SEMUtil.convertirMonto(response.getExtra().getMonto())));
            // For this gateway the act number itself is passed as the fine id.
            intent.putExtra("fineId", response.getExtra().getNroActa());
            startActivity(intent);
        } else {
            startActivity(new Intent(getApplicationContext(), BuscarInfraccionesActivity.class));
        }
        // Both branches finish this screen so Back does not return to the status check.
        finish();
    }

    public void reintentar(View view) {
        // Takes a View so it can serve as a click handler; it repeats the last task started
        // through the fragment and does nothing if none was started.
        if (mTaskFragment.getmTask() != null)
            realizarOperacion(mTaskFragment.getmTask());
    }

    public int getLayout() {
        return layout;
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public SharedPreference getPreference() {
        return preference;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    public void setPreference(SharedPreference preference) {
        this.preference = preference;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    /**
     * Lanza actividad AyudaActivity
     * @param view
     */
    public void masInformacion (View view){
        startActivity(new Intent(this , AyudaActivity.class));
    }

}
