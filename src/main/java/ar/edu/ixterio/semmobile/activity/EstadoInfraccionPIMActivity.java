/*
 * Runs the task CONSULTAR_ULTIMO_PAGO_VOLUNTARIO_PIM with the stored user and the municipality's
 * urlSem, and decides from the state of the returned payment which screen comes next. onCreate
 * loads usuario, municipio and the SEMFragmentTask, and onResume calls consultarEstado while the
 * fragment has no task. onPostExecute passes the result to recibirRespuesta, and cargarEstado
 * chooses between PagoInfraccionPIMActivity and BuscarInfraccionesActivity. The layout field
 * records which of three views showLayout should make visible. The last response is saved as JSON
 * in the instance state so onResume can replay it after recreation.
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
import ar.edu.ixterio.semmobile.model.EstadoPIM;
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
public class EstadoInfraccionPIMActivity extends AppCompatActivity implements TaskCallbacks {
    
    private SharedPreference preference;
    /**
     * Looked up by TAG_TASK_FRAGMENT first, as the fragment manager restores added fragments after
     * recreation; a new one is added and committed only when none is found.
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
     * Read once in onCreate. consultarEstado puts usuario and municipio's urlSem into the task's
     * parameter map, so municipio must be non-null when it runs.
     */
    private Municipio municipio;
    private Usuario usuario;

    /** Response de la llamada de REST API */
    private ResponseHttp response;

    /**
     * Always finishes after navigating. Only PENDIENTE opens the PIM payment screen.
     */
    private void cargarEstado(ResponseWS responseWS){
        // The state is matched as text against EstadoPIM.PENDIENTE's name. "acta" joins tipoMulta
        // and codigoMulta with a spaced dash, so "A" and "123" give "A - 123", while "fineId"
        // carries idMulta.
        if (responseWS.getExtra().getEstado().equals(EstadoPIM.PENDIENTE.getNombre())){
            Intent intent = new Intent().setClass(getApplicationContext(), PagoInfraccionPIMActivity.class);
            intent.putExtra("acta", responseWS.getExtra().getTipoMulta() + " - " + responseWS.getExtra().getCodigoMulta());
            // Plain digits ("1500.0"), not the locale's format: the payment screen reads it with
            // Double.valueOf.
            intent.putExtra("monto", String.valueOf(SEMUtil.convertirMonto(responseWS.getExtra().getMonto())));
            intent.putExtra("fineId", responseWS.getExtra().getIdMulta());
            startActivity(intent);
        }else{
            startActivity(new Intent(getApplicationContext(), BuscarInfraccionesActivity.class));
        }
        finish();
    }

    /**
     * Returns while a request runs, so onResume and retries start at most one. Only the layout
     * value is set to progress here; the views switch when showLayout next runs, for example from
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
        mTaskFragment.start(Task.CONSULTAR_ULTIMO_PAGO_VOLUNTARIO_PIM, paramsApi);
        Log.d(ComprarCreditoPIMActivity.class.getCanonicalName(), "start -> " + Task.CONSULTAR_ULTIMO_PAGO_VOLUNTARIO_PIM);
    }

    /** Recibe la respuesta luego de ejecutar la asynctask and actualiza la vista */
    private void recibirRespuesta(ResponseHttp responseHttp){
        // Stored first so onSaveInstanceState can persist it and onResume can replay it. After the
        // success branch cargarEstado finishes the activity, and the not-found branch does the
        // same after opening the fine search.
        setResponse(responseHttp);
        switch (responseHttp.getErrorCode()) {
            case ErrorCode.PIM_PAGO_VOLUNTARIO_CONSULTA:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                cargarEstado((ResponseWS) responseHttp);
                break;
            case ErrorCode.PIM_PAGO_VOLUNTARIO_NO_EXISTE:
                startActivity(new Intent(getApplicationContext(), BuscarInfraccionesActivity.class));
                finish();
                break;
            // The error message goes to SEMUtil.cerrarSesion; the views and the stored response
            // are left as they are.
            case ErrorCode.TOKEN_INCORRECTO:
                SEMUtil.cerrarSesion(EstadoInfraccionPIMActivity.this, responseHttp.getMessageError());
                break;
            // These three errors clear the stored response, so they are not replayed on resume.
            // They show the error view until reintentar runs.
            case ErrorCode.ERROR_CONEXION:
            case ErrorCode.NO_HAY_INTERNET:
            case ErrorCode.ERROR_SERVIDOR:
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                showLayout();
                break;
            // Code 1 shows the form again and the error message as a long toast, and the response
            // stays stored. Codes not listed only store it.
            case 1:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                Toast.makeText(getApplicationContext(), responseHttp.getMessageError(), Toast.LENGTH_LONG).show();
                break;
        }
    }

    /** Método que setea las vistas según el layout que se quiere mostrar,
     * para el caso de ocultar algún view, el método hará el cambio de visibilidad.*/
    private void showLayout(){
        // Hides all three first so at most one ends up visible; a layout value other than the
        // three constants leaves none shown.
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
     * Accessors for the state loaded in onCreate; a request already started keeps the values
     * consultarEstado put in its map.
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
        setContentView(R.layout.activity_estado_infraccion_pim);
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
     * Turns the JSON from onSaveInstanceState back into a response, always as ResponseWS, which is
     * the type cargarEstado casts to. Android calls this before onResume.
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
     * Replays a kept response only when no request is running, then starts a query if the fragment
     * has no task; both can happen in one call.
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

    /**
     * Up finishes the screen instead of the default navigation to a parent activity.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    /**
     * Only CONSULTAR_ULTIMO_PAGO_VOLUNTARIO_PIM is acted on; null and other task ids are ignored.
     */
    @Override
    public void realizarOperacion(Task taskId) {
        if (taskId != null){
            switch (taskId){
                case CONSULTAR_ULTIMO_PAGO_VOLUNTARIO_PIM:
                    consultarEstado();
                    break;
            }
        }
    }

    /**
     * Reruns the fragment's last task id through realizarOperacion, or does nothing when the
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
