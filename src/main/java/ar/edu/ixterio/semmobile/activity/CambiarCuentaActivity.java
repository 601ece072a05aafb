package ar.edu.ixterio.semmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.Carrier;
import ar.edu.ixterio.semmobile.model.ErrorCode;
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
 * Screen that changes the phone number and carrier of the account. It uses the same layout states:
 * 0 progress, 1 form, 3 connection error.
 */
@Keep
public class CambiarCuentaActivity extends AppCompatActivity implements TaskCallbacks {

    private Usuario usuario;

    private TextInputEditText mNumeroEditText;
    private TextInputLayout mNumeroLayout;

    private Spinner mComboCarries;

    private View mProgressView;
    private View mFormView;
    private View mErrorConexionView;

    private int layout = SEMUtil.LAYOUT_FORM;
    private ResponseHttp response;

    private Municipio municipio;
    private String celular;
    /**
     * Null until the first send attempt with a carrier to pick, or until it is restored from the
     * saved state.
     */
    private Integer idCarrier;

    // Fragmento de tarea
    private static final String TAG_TASK_FRAGMENT = "task_fragment";
    private SEMFragmentTask mTaskFragment;
    private SharedPreference preference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cambiar_cuenta);
        Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        // Seteo del layout de la vista.
        mNumeroLayout = (TextInputLayout) findViewById(R.id.cel_input_layout);
        mNumeroEditText = (TextInputEditText) findViewById(R.id.cel_edit_text);
        mComboCarries = (Spinner) findViewById(R.id.listCarriers);

        mFormView = findViewById(R.id.form);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);

        // Obtengo la informacion del dispositivo
        preference = new SharedPreference(this);

        // Obtengo los datos almacenados en el dispositivo
        this.usuario = preference.getUsuario();
        this.municipio = preference.getMunicipio();

        // Seteo de listener el boton para ejecutar la tarea.
        Button mCambiarCuentaButton = (Button) findViewById(R.id.olvide_clave_button);
        mCambiarCuentaButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                attemptCambiarCuenta();
            }
        });

        // Obtiene el fragmento de tarea
        FragmentManager fragmentManager = getSupportFragmentManager();
        mTaskFragment = (SEMFragmentTask) fragmentManager.findFragmentByTag(TAG_TASK_FRAGMENT);

        // En caso de que el fragmento sea nulo, lo crea
        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(mTaskFragment, TAG_TASK_FRAGMENT);
            transaction.commit();
        }

        // Muestro la primera layout
        showLayout();
    }

    /**
     * Fills the spinner from the carriers stored in preferences. Call this after they have been
     * saved, for example on code 81.
     */
    public void cargarCarriers() {
        ArrayAdapter<Carrier> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, preference.getCarriers());
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mComboCarries.setAdapter(dataAdapter);
    }

    /**
     * Fetches the carrier list. The layout is set to progress before the task starts so
     * onPreExecute shows it.
     */
    private void getCarriers() {
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        HashMap<String, Object> params = new HashMap<>();
        params.put("urlSem", municipio.getUrlSem());
        mTaskFragment.start(Task.GET_CARRIERS_TASK, params);

        Log.d(CambiarCuentaActivity.class.getCanonicalName(), "start -> " + Task.GET_CARRIERS_TASK);
    }

    /**
     * Metodo utilizado para intentar el envio de los datos para cambiar la cuenta
     */
    public void attemptCambiarCuenta() {
        // Ignores taps while a task is still running.
        if (mTaskFragment.isRunning()) {
            // La tarea se esta ejecutando.
            return;
        }

        // Limpio los errores.
        mNumeroLayout.setError(null);
        mNumeroLayout.setErrorEnabled(Boolean.FALSE);

        // Almaceno los datos en las variables correspondientes.
        celular = mNumeroEditText.getText().toString();

        // Verifico los datos ingresados
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(celular)) {
            mNumeroLayout.setError(getString(R.string.error_field_required));
            focusView = mNumeroEditText;
            cancel = true;
        }

        if (cancel) {
            // Hubo un error.
            focusView.requestFocus();
        } else {
            // Muestro el progreso y realizo la tarea.
            // With no carrier to pick none is sent, and the server's answer (103) says so.
            Carrier carrier = (Carrier) mComboCarries.getItemAtPosition(mComboCarries.getSelectedItemPosition());
            idCarrier = carrier != null ? carrier.getId() : null;
            setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
            setResponse(null);

            // Parámetros del task
            HashMap<String, Object> params = new HashMap<>();
            params.put("usuario", getUsuario());
            params.put("urlSem", municipio.getUrlSem());
            params.put("celular", celular);
            params.put("idCarrier", idCarrier);
            // Comenzar tarea con los parametros pasados.
            mTaskFragment.start(Task.ACTUALIZAR_USUARIO, params);
            Log.d(CambiarCuentaActivity.class.getCanonicalName(), "start -> " + Task.ACTUALIZAR_USUARIO);
        }
    }

    /**
     * Metodo que procesa los datos recibidos desde el servidor
     *
     * @param response : respuesta recibida desde el servidor
     */
    private void recibirRespuesta(ResponseHttp response) {
        setResponse(response);

        // Unboxing a null error code throws here. Cases ending in return skip the trailing
        // showLayout because they handled the view themselves or left the screen.
        switch (response.getErrorCode()) {
            // Code 11 ends the session, so nothing more is done on this screen.
            case ErrorCode.TOKEN_INCORRECTO:
                SEMUtil.cerrarSesion(this, response.getMessageError());
                return;
            case ErrorCode.NO_HAY_INTERNET:
            case ErrorCode.ERROR_SERVIDOR:
            // Codes -1, 7, 139 and -2 show the connection error. The response is dropped so
            // onResume doesn't replay it.
            case ErrorCode.AUTENTICACION_INCORRECTA:
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                break;
            // Codes 101, 104 and 178 return to the form with the message on the number field. The
            // response is kept, so it is shown again after recreation.
            case ErrorCode.CELULAR_EXISTENTE:
                mNumeroLayout.setError(response.getMessageError());
                mNumeroEditText.requestFocus();
                setLayout(SEMUtil.LAYOUT_FORM);
                break;
            case ErrorCode.CARRIER_ERROR:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                Toast.makeText(getApplicationContext(), response.getMessageError(), Toast.LENGTH_LONG).show();
                setResponse(null);
                return;
            case ErrorCode.NUMERO_CEL_INCORRECTO:
            case ErrorCode.ERROR_USUARIO_ROL:
                mNumeroLayout.setError(response.getMessageError());
                mNumeroEditText.requestFocus();
                setLayout(SEMUtil.LAYOUT_FORM);
                break;
            // Code 177 hands the number and carrier to ActivarCuentaActivity. The extra key
            // "idcarrier" is lowercase here and must match what that screen reads.
            case ErrorCode.CAMBIAR_CUENTA_OK:
                Intent intent = new Intent(getApplicationContext(), ActivarCuentaActivity.class);
                intent.putExtra("celular", celular);
                intent.putExtra("idcarrier", idCarrier);
                startActivity(intent);
                finish();
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                return;
            // Code 81 is the carrier list reply. The response is not cleared, so every resume
            // repopulates the spinner until the next send.
            case ErrorCode.GET_CARRIERS_OK:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                cargarCarriers();
                return;
            case ErrorCode.ERROR_CONEXION:
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                break;
            // Unlisted codes leave the screen in its current state, which may still be the
            // progress view.
            default:
                return;
        }
        showLayout();
    }

    @Override
    public void realizarOperacion(Task task) {
        switch (task) {
            case ACTUALIZAR_USUARIO:
                attemptCambiarCuenta();
                break;
            case GET_CARRIERS_TASK:
                getCarriers();
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);

        if (inState != null) {
            String responseJson = inState.getString("response");
            if (responseJson != null) {
                // getInt returns 0 for idcarrier when it was never saved, so the restored carrier
                // becomes 0 instead of null.
                setResponse(JsonUtils.gson().fromJson(responseJson, ResponseWS.class));
            }
            setLayout(inState.getInt("layout"));
            showLayout();
            setCelular(inState.getString("celular"));
            setIdCarrier(inState.getInt("idcarrier"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Si la respuesta recibida no es nula.
        if (getResponse() != null) {
            recibirRespuesta(getResponse());
        }

        // Si la lista de carriers no cargo se vuelven a solicitar al servidor
        if(mTaskFragment.getmTask() == null && preference.getCarriers().isEmpty()) {
            getCarriers();
        } else {
            cargarCarriers();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getResponse() != null) {
            // Almacena en el objeto la respuesta recibida desde el servidor
            outState.putString("response",  JsonUtils.gson().toJson(getResponse()));
        }
        // Almaceno la siguiente informacion para poder devolverme.
        outState.putInt("layout", this.layout);
        // The number is saved so that the activation screen launched on code 177 still receives it
        // after recreation.
        outState.putString("celular", this.celular);
        // El carrier solo se conoce luego del primer intento de envio
        if (this.idCarrier != null) {
            outState.putInt("idcarrier", this.idCarrier);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    @Override
    public void onPreExecute() {
        showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) {

    }

    @Override
    public void onCancelled() {
        showLayout();
    }

    @Override
    public void onPostExecute(ResponseHttp response) {
        recibirRespuesta(response);
    }

    /**
     * Metodo que dependiendo del layout que remarca el valor de la variable layout muestra la vista correspondiente, si la misma vale 0 muestra la layout de progreso,
     * si vale 1 muestra el formulario y si vale 3 muestra el mensaje de error
     */
    private void showLayout() {
        mProgressView.setVisibility(View.GONE);
        mFormView.setVisibility(View.GONE);
        mErrorConexionView.setVisibility(View.GONE);

        switch (getLayout()) {
            case SEMUtil.LAYOUT_PROGRESS_BAR:
                mProgressView.setVisibility(View.VISIBLE);
                break;
            case SEMUtil.LAYOUT_FORM:
                mFormView.setVisibility(View.VISIBLE);
                break;
            case SEMUtil.LAYOUT_ERROR_CONEXION:
                mErrorConexionView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Metodo invocado que relanza una tarea cuando se da en la vista que muestra los mensajes de error de conectividad en el boton reintentar.
     *
     * @param view : layout que muestra el mensaje de error de conectividad
     */
    public void reintentar(View view) {
        // Si hay una tarea la lanza nuevamente.
        if (mTaskFragment.getmTask() != null) {
            realizarOperacion(mTaskFragment.getmTask());
        }
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public ResponseHttp getResponse() {
        return response;
    }

    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    public String getCelular() {
        return celular;
    }

    public void setCelular(String celular) {
        this.celular = celular;
    }

    public Integer getIdCarrier() {
        return idCarrier;
    }

    public void setIdCarrier(Integer idCarrier) {
        this.idCarrier = idCarrier;
    }
}
