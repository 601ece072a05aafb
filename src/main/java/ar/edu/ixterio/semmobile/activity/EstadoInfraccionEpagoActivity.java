/*
 * Runs the task CONSULTAR_ULTIMO_PAGO_VOLUNTARIO_EPAGO with the stored user and the municipality's
 * urlSem. It then sends the user on according to the state of the payment it returns. onCreate
 * reads usuario and municipio from SharedPreference and finds or adds a UI-less SEMFragmentTask.
 * onResume calls consultarEstado while the fragment has no task, and the result arrives through
 * onPostExecute in recibirRespuesta, whose success branch hands it to cargarEstado. The layout
 * field picks which of three views showLayout makes visible, and the last response survives
 * recreation as JSON in the instance state.
 */
package ar.edu.ixterio.semmobile.activity;

import android.content.Intent;
import android.os.Bundle;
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
import ar.edu.ixterio.semmobile.model.EstadoEPago;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import java.util.HashMap;

/**
 * Implements TaskCallbacks so the task fragment can call back into it: onPreExecute and
 * onCancelled only redraw the current layout, and onPostExecute hands over to recibirRespuesta.
 */
public class EstadoInfraccionEpagoActivity extends AppCompatActivity implements TaskCallbacks {
    /** Layout */
    private int layout = SEMUtil.LAYOUT_FORM;

    /** Vistas */
    private View formView;
    private View progressView;
    private View errorConexionView;
    
    private SharedPreference preference;
    /**
     * Looked up by tag first because the fragment manager restores added fragments after
     * recreation, so a new one is added only when none is found.
     */
    private SEMFragmentTask taskFragment;

    /**
     * Both are read once in onCreate. consultarEstado passes usuario and municipio's urlSem to the
     * task, so municipio must be non-null when a query starts.
     */
    private Municipio municipio;
    private Usuario usuario;

    /** Response de la llamada de REST API */
    private ResponseHttp response;

    /**
     * A pending payment, matched by comparing the state text with EstadoEPago.PENDING's name,
     * opens PagoInfraccionEpagoActivity with the fine label, amount and id. Any other state opens
     * BuscarInfraccionesActivity. Both paths call finish(), so this screen does not remain behind
     * the next one.
     */
    private void cargarEstado(ResponseWS responseWS){
        if (responseWS.getExtra().getEstado().equals(EstadoEPago.PENDING.getNombre())){
            Intent intent = new Intent().setClass(getApplicationContext(), PagoInfraccionEpagoActivity.class);
            // The label is tipoMulta, a spaced dash, then codigoMulta: "A" and "123" give "A -
            // 123".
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
     * Returns early while a request runs, so repeated onResume or retry calls start at most one.
     * Only the layout value switches to progress here; the views change at the next showLayout
     * call, such as from onPreExecute.
     */
    private void consultarEstado(){
        if (taskFragment.isRunning()){
            return;
        }

        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        HashMap<String, Object> paramsApi = new HashMap<>();
        paramsApi.put("usuario", usuario);
        paramsApi.put("urlSem", municipio.getUrlSem());
        taskFragment.start(Task.CONSULTAR_ULTIMO_PAGO_VOLUNTARIO_EPAGO, paramsApi);
        Log.d(EstadoInfraccionEpagoActivity.class.getCanonicalName(), "start -> " + Task.CONSULTAR_ULTIMO_PAGO_VOLUNTARIO_EPAGO);
    }

    /** Recibe la respuesta luego de ejecutar la asynctask and actualiza la vista */
    private void recibirRespuesta(ResponseHttp responseHttp){
        // Stored before the switch so onSaveInstanceState can keep it and onResume can replay it.
        // The connection-error branch clears it again, so that failure is not replayed and the
        // error view stays until a retry.
        setResponse(responseHttp);
        switch (responseHttp.getErrorCode()) {
            case ErrorCode.EPAGO_PAGO_VOLUNTARIO_OK:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                cargarEstado((ResponseWS) responseHttp);
                break;
            case ErrorCode.EPAGO_NO_EXISTE_PAGO_VOLUNTARIO:
                startActivity(new Intent(getApplicationContext(), BuscarInfraccionesActivity.class));
                finish();
                break;
            case ErrorCode.TOKEN_INCORRECTO:
                SEMUtil.cerrarSesion(EstadoInfraccionEpagoActivity.this, responseHttp.getMessageError());
                break;
            case ErrorCode.ERROR_CONEXION:
            case ErrorCode.NO_HAY_INTERNET:
            case ErrorCode.ERROR_SERVIDOR:
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                showLayout();
                break;
            // Code 1 brings the form back and shows the error message as a long toast, keeping the
            // stored response. Codes not listed here only store the response and leave the views
            // unchanged.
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
        // Everything is hidden first so at most one view is visible afterwards; a layout value
        // outside the three constants leaves all three hidden.
        progressView.setVisibility(View.GONE);
        formView.setVisibility(View.GONE);
        errorConexionView.setVisibility(View.GONE);
        View view = null;
        switch(getLayout()){
            case SEMUtil.LAYOUT_PROGRESS_BAR:
                view = progressView;
                break;
            case SEMUtil.LAYOUT_FORM:
                view = formView;
                break;
            case SEMUtil.LAYOUT_ERROR_CONEXION:
                view = errorConexionView;
                break;
        }
        if (view == null)
            return;
        view.setVisibility(View.VISIBLE);
    }

    public int getLayout() {
        return layout;
    }

    public ResponseHttp getResponse() {
        return response;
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
        setContentView(R.layout.activity_estado_infraccion_epago);
        setSupportActionBar((Toolbar) findViewById(R.id.appbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        preference = new SharedPreference(this);
        usuario = preference.getUsuario();
        municipio = preference.getMunicipio();

        formView = findViewById(R.id.pago_infraccion_form);
        progressView = findViewById(R.id.progress_bar);
        errorConexionView = findViewById(R.id.error_conexion_layout);
        
        FragmentManager fm = getSupportFragmentManager();
        
        taskFragment = (SEMFragmentTask) fm.findFragmentByTag("pago_infraccion_fragment");

        if (taskFragment == null) {
            taskFragment = new SEMFragmentTask();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(taskFragment, "pago_infraccion_fragment");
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
     * Rebuilds the response from the JSON that onSaveInstanceState wrote. It is always read back
     * as ResponseWS, the type cargarEstado casts to. Android runs this before onResume, which then
     * replays it.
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
     * Replays a kept response only when no request is running, then starts a query while the
     * fragment holds no task; both can happen in the same call.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getResponse() != null && !taskFragment.isRunning()){
            recibirRespuesta(getResponse());
        }
        if (taskFragment.getmTask() == null) {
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
     * Only CONSULTAR_ULTIMO_PAGO_VOLUNTARIO_EPAGO is acted on; null and any other task id do
     * nothing.
     */
    @Override
    public void realizarOperacion(Task taskId) {
        if (taskId != null){
            switch (taskId){
                case CONSULTAR_ULTIMO_PAGO_VOLUNTARIO_EPAGO:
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
        if (taskFragment.getmTask() != null){
            realizarOperacion(taskFragment.getmTask());
        }
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }
}
