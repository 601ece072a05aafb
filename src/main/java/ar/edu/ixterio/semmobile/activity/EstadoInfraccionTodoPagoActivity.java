/*
 * Checks the payment status of a fine and forwards the user to the next screen. On the first
 * resume it starts a status query through a task fragment that has no view and is found by tag.
 * When the answer arrives, a pending status opens the payment screen with the fine's data, and any
 * other status opens the fine search screen; either way this screen then closes. The `layout`
 * field picks which of three views (progress, form or connection error) `showLayout` makes
 * visible. The last response is saved as JSON across recreation and replayed in `onResume`.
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
import ar.edu.ixterio.semmobile.model.EstadoTodoPago;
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
public class EstadoInfraccionTodoPagoActivity extends AppCompatActivity implements TaskCallbacks {

    /**
     * Tag under which the task fragment is added, so `onCreate` finds the same fragment again
     * after the activity is recreated.
     */
    private static final String TAG_TASK_FRAGMENT = "pago_infraccion_fragment";
    private SEMFragmentTask mTaskFragment;

    private View mFormView;
    private View mProgressView;
    private View mErrorConexionView;

    //modelo
    private Usuario usuario;
    private Municipio municipio;
    private ResponseHttp response;

    private SharedPreference preference;

    private int layout = SEMUtil.LAYOUT_FORM;

    /**
     * Only a status equal to the PENDING name leads to payment; a missing extra or any other
     * status goes to the search screen. The "acta" extra joins the fine type and id, so type "A"
     * with id 123 gives "A - 123". `finish` removes this screen so that back does not return to
     * it.
     */
    private void cargarEstado(ResponseWS datoTodoPago) {

        Intent intent;

        if (datoTodoPago.getExtra() != null && datoTodoPago.getExtra().getStatus().equals(EstadoTodoPago.PENDING.getNombre())) {
            intent = new Intent().setClass(getApplicationContext(), PagoInfraccionTodoPagoActivity.class);
            String acta = datoTodoPago.getExtra().getFineType() + " - " + datoTodoPago.getExtra().getFineId();
            intent.putExtra("acta", acta);
            intent.putExtra("monto", String.valueOf(SEMUtil.convertirMonto(datoTodoPago.getExtra().getMonto())));
            intent.putExtra("fineId", datoTodoPago.getExtra().getFineId());
        } else {
            intent = new Intent(this.getApplicationContext(), BuscarInfraccionesActivity.class);
        }

        startActivity(intent);
        finish();
    }

    /**
     * Returns at once if a task is already running, so repeated resumes or retries never start a
     * second query. Only the `layout` field changes here; the progress view appears when
     * `showLayout` next runs, as it does from `onPreExecute`.
     */
    private void consultarEstado() {
        if (mTaskFragment.isRunning()) {
            return;
        }
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        HashMap<String, Object> params = new HashMap<>();
        params.put("usuario", usuario);
        params.put("urlSem", municipio.getUrlSem());
        params.put("type", "TODOPAGO_FINE_VOLUNTARY_PAYMENT");
        mTaskFragment.start(Task.CONSULTAR_ESTADO_TRANSACCION_TODOPAGO, params);
        Log.d(PagoInfraccionTodoPagoActivity.class.getCanonicalName(), "start -> " + Task.CONSULTAR_ESTADO_TRANSACCION_TODOPAGO);
    }

    /**
     * The response is stored first so that `onSaveInstanceState` can persist it. The status code
     * is cast to ResponseWS because `cargarEstado` reads its extra. Codes not listed are stored
     * but change no view.
     */
    private void recibirRespuesta(ResponseHttp response) {
        setResponse(response);
        switch (response.getErrorCode()){
            case ErrorCode.ESTADO_TRANSACCION_TODOPAGO:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                cargarEstado((ResponseWS) response);
                break;

            case ErrorCode.TOKEN_INCORRECTO:
                SEMUtil.cerrarSesion(this, response.getMessageError());
                break;

            case ErrorCode.ERROR_CONEXION:
            case ErrorCode.NO_HAY_INTERNET:
            case ErrorCode.ERROR_SERVIDOR:
                // Clearing the stored response keeps a connection error from being saved and
                // replayed on the next resume; only the error view remains.
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                showLayout();
                break;
        }
    }

    /**
     * Hides all three views first, so at most one is visible; a `layout` value matching no case
     * leaves all of them hidden.
     */
    private void showLayout() {

        mProgressView.setVisibility(View.GONE);
        mFormView.setVisibility(View.GONE);
        mErrorConexionView.setVisibility(View.GONE);

        View toShow = null;

        switch (getLayout()){

            case SEMUtil.LAYOUT_PROGRESS_BAR:
                toShow = mProgressView;
                break;

            case SEMUtil.LAYOUT_FORM:
                toShow = mFormView;
                break;

            case SEMUtil.LAYOUT_ERROR_CONEXION:
                toShow = mErrorConexionView;
                break;
        }

        if (toShow != null){
            toShow.setVisibility(View.VISIBLE);
        }
    }

    // -- OVERRIDE METHODS --

    @Override
    public void onCancelled() {
        // Redraws the views for the current `layout` value, for example the form again after a
        // cancelled query.
        showLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_estado_infraccion_todo_pago);

        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        preference = new SharedPreference(this);

        usuario = preference.getUsuario();
        municipio = preference.getMunicipio();

        mFormView = findViewById(R.id.pago_infraccion_form);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);

        FragmentManager fm = getSupportFragmentManager();
        // Returns null on a first start; after a configuration change it returns the fragment
        // still attached under the tag.
        mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(mTaskFragment, TAG_TASK_FRAGMENT);
            ft.commit();
        }

    }

    @Override
    public void onPostExecute(ResponseHttp output) {
        recibirRespuesta(output);
    }

    @Override
    public void onPreExecute() {
        showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) {

    }

    /**
     * The saved JSON is always rebuilt as ResponseWS. This runs before `onResume`, which replays
     * it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            String strRespuesta = savedInstanceState.getString("response");
            if (strRespuesta != null) {
                ResponseWS res = JsonUtils.gson().fromJson(strRespuesta, ResponseWS.class);
                setResponse(res);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The replay happens only when no task is running, so a stored answer is not shown while a
        // newer query is still pending.
        if (getResponse() != null && !mTaskFragment.isRunning()) {
            this.recibirRespuesta(getResponse());
        }
        // A null task means the fragment has never started one, so only the first resume queries;
        // later attempts go through `reintentar`.
        if (mTaskFragment.getmTask() == null) {
            this.consultarEstado();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (getResponse() != null){
            outState.putString("response", JsonUtils.gson().toJson(getResponse()));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes the screen, returning to whatever activity started it.
        finish();
        return false;
    }

    @Override
    public void realizarOperacion(Task task) {
        if (task != null){
            switch (task){
                case CONSULTAR_ESTADO_TRANSACCION_TODOPAGO:
                    consultarEstado();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Listener del boton "Reintentar" en la vista de error de conexion
     */
    public void reintentar(View btn) {
        // Reruns the fragment's last task, which for this screen is the status query; with no task
        // yet the button does nothing.
        if (mTaskFragment.getmTask() != null) {
            this.realizarOperacion(mTaskFragment.getmTask());
        }
    }

    /**
     * Listener del boton "Mas informacion"
     */
    public void masInformacion(View btn) {
        startActivity(new Intent(this, AyudaActivity.class));
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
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
}
