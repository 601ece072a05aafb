/*
 * Runs the task CONSULTAR_ULTIMO_PAGO_TRANSACCION_MP with the stored user and the municipality's
 * urlSem, and routes the user by the state of the payment it returns. onCreate loads usuario and
 * municipio from SharedPreference and finds or adds the SEMFragmentTask under TAG_TASK_FRAGMENT.
 * onResume calls consultarEstado while the fragment has no task, and onPostExecute delivers the
 * result to recibirRespuesta. A payment in EstadoMP.PENDIENTE opens PagoInfraccionMPActivity;
 * other states, or the MP_PAGO_VOLUNTARIO_NO_EXISTE code, lead to BuscarInfraccionesActivity, and
 * the screen finishes either way. The layout field selects which of three views showLayout shows,
 * and the last response is kept as JSON across recreation.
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
import ar.edu.ixterio.semmobile.model.EstadoMP;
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
public class EstadoInfraccionMPActivity extends AppCompatActivity implements TaskCallbacks {
    
    private SharedPreference preference;
    /**
     * Looked up by TAG_TASK_FRAGMENT before creating one, because the fragment manager restores
     * added fragments after recreation; a new fragment is added only when none is found.
     */
    private SEMFragmentTask mTaskFragment;

    /** Tag del fragment de la tarea ------------------------------------------------------------------------------- */
    private static final String TAG_TASK_FRAGMENT = "pago_infraccion_fragment";

    /** Layout --------------------------------------------------------------------------------------------------- */
    private int layout = SEMUtil.LAYOUT_FORM;
    
    /** Vistas ----------------------------------------------------------------------------------------------------- */
    private View mFormView;
    private View mProgressView;
    private View mErrorConexionView;

    /**
     * Loaded once in onCreate and exposed through the getters and setters below. consultarEstado
     * reads them when a query starts, so municipio must be non-null by then.
     */
    private Municipio municipio;
    private Usuario usuario;

    /** Response de la llamada de REST API */
    private ResponseHttp response;

    /**
     * Compares the state text with EstadoMP.PENDIENTE's name. Both the "acta" label and "fineId"
     * come from getNroActa, so tipoMulta "A" with acta number "123" gives the label "A - 123" and
     * an id that is that same acta number.
     */
    private void cargarEstado(ResponseWS responseWS){
        if (responseWS.getExtra().getEstado().equals(EstadoMP.PENDIENTE.getNombre())){
            Intent intent = new Intent().setClass(getApplicationContext(), PagoInfraccionMPActivity.class);
            intent.putExtra("acta", responseWS.getExtra().getTipoMulta() + " - " + responseWS.getExtra().getNroActa());
            // Plain digits ("1500.0"), not the locale's format: the payment screen reads it with
            // Double.valueOf.
            intent.putExtra("monto", String.valueOf(SEMUtil.convertirMonto(responseWS.getExtra().getMonto())));
            intent.putExtra("fineId", responseWS.getExtra().getNroActa());
            startActivity(intent);
        }else{
            startActivity(new Intent(getApplicationContext(), BuscarInfraccionesActivity.class));
        }
        finish();
    }

    /**
     * Returns early while a request runs, so onResume and retries start at most one. It only sets
     * the layout value to progress; the views change at the next showLayout call, such as from
     * onPreExecute.
     */
    private void consultarEstado(){
        if (mTaskFragment.isRunning()){
            return;
        }

        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        HashMap<String, Object> paramsApi = new HashMap<>();
        paramsApi.put("usuario", usuario);
        paramsApi.put("urlSem", municipio.getUrlSem());
        mTaskFragment.start(Task.CONSULTAR_ULTIMO_PAGO_TRANSACCION_MP, paramsApi);
        Log.d(EstadoInfraccionMPActivity.class.getCanonicalName(), "start -> " + Task.CONSULTAR_ULTIMO_PAGO_TRANSACCION_MP);
    }

    /** Recibe la respuesta luego de ejecutar la asynctask and actualiza la vista */
    private void recibirRespuesta(ResponseHttp responseHttp){
        // Stored before the switch so onSaveInstanceState can persist it and onResume can replay
        // it after recreation.
        setResponse(responseHttp);
        switch (responseHttp.getErrorCode()) {
            case ErrorCode.MP_PAGO_VOLUNTARIO_CONSULTADO:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                cargarEstado((ResponseWS) responseHttp);
                break;
            case ErrorCode.MP_PAGO_VOLUNTARIO_NO_EXISTE:
                startActivity(new Intent(getApplicationContext(), BuscarInfraccionesActivity.class));
                finish();
                break;
            case ErrorCode.TOKEN_INCORRECTO:
                SEMUtil.cerrarSesion(EstadoInfraccionMPActivity.this, responseHttp.getMessageError());
                break;
            // Connection, no-internet and server errors clear the stored response, so they are not
            // replayed on resume. They show the error view until reintentar runs.
            case ErrorCode.ERROR_CONEXION:
            case ErrorCode.NO_HAY_INTERNET:
            case ErrorCode.ERROR_SERVIDOR:
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                showLayout();
                break;
            // Code 1 also clears the stored response, so the toast with its error message is shown
            // once rather than again on the next onResume. Codes not listed only store the
            // response and leave the views as they are.
            case 1:
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                Toast.makeText(getApplicationContext(), responseHttp.getMessageError(), Toast.LENGTH_LONG).show();
                break;
        }
    }

    /** Método que setea las vistas según el layout que se quiere mostrar,
     * para el caso de ocultar algún view, el método hará el cambio de visibilidad.*/
    private void showLayout(){
        // Hides all three views first so at most one is visible afterwards; a layout value outside
        // the three constants leaves them all hidden.
        mProgressView.setVisibility(View.GONE);
        mFormView.setVisibility(View.GONE);
        mErrorConexionView.setVisibility(View.GONE);
        View view = null;
        switch(getLayout()){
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
        if (view == null)
            return;
        view.setVisibility(View.VISIBLE);
    }

    public int getLayout() {
        return layout;
    }

    /**
     * Accessors for the loaded state. Changing usuario or municipio does not alter a request
     * already started, because consultarEstado put their values into its own map at start.
     */
    public Municipio getMunicipio() {
        return municipio;
    }

    public SharedPreference getPreference() {
        return preference;
    }

    public ResponseHttp getResponse() {
        return response;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void masInformacion(View view){
        startActivity(new Intent(this, AyudaActivity.class));
    }

    @Override
    public void onCancelled() {
        showLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estado_infraccion_mp);
        setSupportActionBar((Toolbar) findViewById(R.id.appbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        preference = new SharedPreference(this);
        usuario = preference.getUsuario();
        municipio = preference.getMunicipio();

        mFormView = findViewById(R.id.pago_infraccion_form);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);
        
        FragmentManager fm = getSupportFragmentManager();
        
        mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(mTaskFragment, TAG_TASK_FRAGMENT);
            ft.commit();
        }
    }

    @Override
    public void onPostExecute(ResponseHttp responseHttp) {
        recibirRespuesta(responseHttp);
    }

    @Override
    public void onPreExecute() {
        showLayout();
    }

    @Override
    public void onProgressUpdate(int i) {

    }

    /**
     * Restores the response from the JSON that onSaveInstanceState wrote, always as ResponseWS,
     * the type cargarEstado casts to. Android runs this before onResume, which replays it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            String send = savedInstanceState.getString("response");
            if (send != null){
                setResponse(JsonUtils.gson().fromJson(send, ResponseWS.class));
            }
        }
    }

    /**
     * A kept response is replayed only when no request is running. A query then starts if the
     * fragment holds no task, and both may happen in one call.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getResponse() != null && !mTaskFragment.isRunning()){
            recibirRespuesta(getResponse());
        }
        if (mTaskFragment.getmTask() == null) {
            consultarEstado();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getResponse() != null){
            String send = JsonUtils.gson().toJson(getResponse());
            outState.putString("response", send);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    /**
     * Only CONSULTAR_ULTIMO_PAGO_TRANSACCION_MP is acted on; null and other task ids are ignored.
     */
    @Override
    public void realizarOperacion(Task taskId) {
        if (taskId != null){
            switch (taskId){
                case CONSULTAR_ULTIMO_PAGO_TRANSACCION_MP:
                    consultarEstado();
                    break;
            }
        }
    }

    /**
     * Reruns the fragment's last task id through realizarOperacion, and does nothing while the
     * fragment holds no task.
     */
    public void reintentar(View view) {
        if (mTaskFragment.getmTask() != null){
            realizarOperacion(mTaskFragment.getmTask());
        }
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    public void setPreference(SharedPreference preference) {
        this.preference = preference;
    }

    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

}
