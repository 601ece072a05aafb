/*
 * Asks the server for the state of an Ecopago voluntary fine payment and sends the user on
 * according to the answer: a pending payment opens PagoInfraccionEcopagoActivity, a missing or
 * settled one opens BuscarInfraccionesActivity, connection errors show a retry layout, and a bad
 * token ends the session. The request runs in a SEMFragmentTask added without a view under a fixed
 * tag, which reports back through the TaskCallbacks methods of this activity. The last response is
 * kept in a field, saved as JSON with the instance state and handled again in onResume when no
 * request is running. showLayout makes exactly one of three views visible according to the layout
 * field.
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
import android.widget.Toast;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.EstadoEcopago;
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
public class EstadoInfraccionEcopagoActivity extends AppCompatActivity implements TaskCallbacks {

    /**
     * Tag of the task fragment; onCreate reuses a fragment already registered under it instead of
     * adding another.
     */
    private static final String TAG_TASK_FRAGMENT = "pago_infraccion_fragment";

    private SEMFragmentTask mTaskFragment;

    private View mFormView;
    private View mProgressView;
    private View mErrorConexionView;

    /**
     * Last result received; replayed in onResume, saved in onSaveInstanceState, and cleared on
     * connection errors.
     */
    private ResponseHttp response;

    private Usuario usuario;
    private Municipio municipio;

    private SharedPreference preference;

    /**
     * Starts as the form layout; consultarEstado switches it to the progress bar before each
     * request.
     */
    private int layout = SEMUtil.LAYOUT_FORM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estado_infraccion_ecopago);

        Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preference = new SharedPreference(this);
        usuario = preference.getUsuario();
        municipio = preference.getMunicipio();

        mFormView = findViewById(R.id.pago_infraccion_form);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);

        FragmentManager fm = getSupportFragmentManager();
        mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        // The fragment is created and added only when the lookup finds none.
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

        // A stored response is handled again only while no request is running, so a restored
        // result is acted on after recreation.
        if (getResponse() != null && !mTaskFragment.isRunning())
            recibirRespuesta(getResponse());

        // The query starts only while the fragment reports no task, avoiding a second request on a
        // later resume.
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
        // Only a non-null response is saved, as a Gson JSON string.
        if (getResponse() != null) outState.putString("response", JsonUtils.gson().toJson(getResponse()));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            String response = savedInstanceState.getString("response");
            // Read back as ResponseWS because the JSON keeps no runtime type and the success path
            // casts to that class.
            if (response != null) setResponse(JsonUtils.gson().fromJson(response, ResponseWS.class));
        }
    }

    private void showLayout() {
        // Every view is hidden before the chosen one is shown.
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
                // An unknown layout value leaves every view hidden.
                return;
        }

        mostrar.setVisibility(View.VISIBLE);
    }

    private void consultarEstado() {

        // Avoids starting a second request while one is still in flight.
        if (mTaskFragment.isRunning())
            return;

        // Only the field changes; onPreExecute or onCancelled calls showLayout to display it.
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);

        // The task receives the user and the municipality's SEM URL; unlike the Decidir query, no
        // operation name is passed.
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("usuario", usuario);
        extra.put("urlSem", municipio.getUrlSem());
        mTaskFragment.start(Task.CONSULTAR_PAGO_VOLUNTARIO_ECOPAGO,extra);

        Log.d(EstadoInfraccionEcopagoActivity.class.getCanonicalName(), "start -> " + Task.CONSULTAR_PAGO_VOLUNTARIO_ECOPAGO);
    }

    @Override
    public void realizarOperacion(Task op) {
        // With no task started there is nothing to repeat.
        if (op == null) return;

        // Only the Ecopago payment query can be repeated; other tasks are ignored.
        switch (op) {
            case CONSULTAR_PAGO_VOLUNTARIO_ECOPAGO:
                consultarEstado();
                break;
        }
    }

    @Override
    public void onCancelled() {
        // Shows the layout currently set, which after consultarEstado is the progress bar.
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
        // Stored before the switch, so every code except the connection errors stays stored and is
        // handled again on the next resume.
        setResponse(result);

        switch (result.getErrorCode()) {
            case ErrorCode.ERROR_CONEXION:
            case ErrorCode.NO_HAY_INTERNET:
            case ErrorCode.ERROR_SERVIDOR:
                // Cleared so the error is not replayed; reintentar starts a new request.
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                showLayout();
                break;
            case ErrorCode.TOKEN_INCORRECTO:
                SEMUtil.cerrarSesion(this, result.getMessageError());
                break;
            case ErrorCode.ECOPAGO_PAGO_VOLUNTARIO_NO_EXISTE:
                // No voluntary payment exists, so the user goes to the fine search and this screen
                // is closed.
                startActivity(new Intent(getApplicationContext(), BuscarInfraccionesActivity.class));
                finish();
                break;
            case ErrorCode.ECOPAGO_PAGO_VOLUNTARIO_CONSULTADA_CON_EXITO:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                // Only this code leads to the cast, so the result is expected to be a ResponseWS
                // with the payment in its extra.
                cargarEstado((ResponseWS) result);
                break;
            // An error code of 1 keeps the form visible and shows the server's message; since the
            // response stays stored, the same message is shown again after the next resume.
            case 1:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                Toast.makeText(getApplicationContext(), result.getMessageError(), Toast.LENGTH_LONG).show();
                break;
        }
    }

    private void cargarEstado(ResponseWS response) {
        // The server's state text is compared with the name of EstadoEcopago.PENDIENTE; any other
        // state leads to the fine search.
        if (response.getExtra().getEstado().equals(EstadoEcopago.PENDIENTE.getNombre())){
            Intent intent = new Intent().setClass(getApplicationContext(), PagoInfraccionEcopagoActivity.class);
            // The label joins type and fine code, e.g. type "A" and code "X12" give "A - X12".
            intent.putExtra("acta", response.getExtra().getTipoMulta()+ " - " + response.getExtra().getCodigoMulta());
            // The amount goes out as plain digits from String.valueOf, not in a locale format.
            intent.putExtra("monto", String.valueOf(SEMUtil.convertirMonto(response.getExtra().getMonto())));
            // Here the fine id comes from its own field, separate from the code shown in the
            // label.
            intent.putExtra("fineId", response.getExtra().getIdMulta());
            startActivity(intent);
        } else {
            startActivity(new Intent(getApplicationContext(), BuscarInfraccionesActivity.class));
        }
        // Finishing in both branches keeps this status screen out of the back stack.
        finish();
    }

    public void reintentar(View view) {
        // Takes a View so it can serve as a click handler; it repeats the last task started
        // through the fragment, or does nothing if none was started.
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
