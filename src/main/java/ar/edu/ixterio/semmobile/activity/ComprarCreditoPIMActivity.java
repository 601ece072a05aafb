package ar.edu.ixterio.semmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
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

/**
 * Activity para la compra de crédito PIM
 *
 */
@Keep
public class ComprarCreditoPIMActivity extends AppCompatActivity implements TaskCallbacks {

    private TextInputEditText mDniEditText;
    private TextInputLayout mDniInputLayout;
    private TextInputEditText mMontoText;
    private TextInputLayout mMontoInputLayout;
    private Button mPagarButton;
    private Button mCancelarButton;
    private CardView mCardView;
    private View mFormView;
    private View mProgressView;
    private View mErrorConexionView;
    /**
     * Layout state read by showLayout: 0 shows only the progress view, 1 only the form, 3 only the
     * connection error view; any other value hides all three. Saved and restored across
     * recreation.
     */
    private int layout = SEMUtil.LAYOUT_FORM; //0 = espera, 1 = formulario, 3 = Error

    private SharedPreference preference;
    //Usuario ya iniciado de la aplicación
    private Usuario usuario;
    //Municipio de la aplicación del cual se mostrara información
    private Municipio municipio;

    /**
     * True shows the amount/DNI form; false shows the pay and cancel buttons instead. Boxed
     * Boolean: setting it to null would make habilitarIniciarPago throw on unboxing.
     */
    private Boolean iniciarPago = true; //Activa o desactiva el botón de iniciar pago o completar pago
    /**
     * Kept so a result that arrives while the activity is in the background can be replayed in
     * onResume, and serialized to JSON in onSaveInstanceState.
     */
    private ResponseHttp response; //Ultima respuesta obtenida del Webservice
    /**
     * Taken from the last status query in cargarEstado; completarPago and cancelarTransaccion send
     * it, so it may be null until a status has been loaded.
     */
    private String transaccionId;

    //Entrada de información desde el formulario
    private View mFormTransaccion; //Contenedor del monto y el dni para el Iniciar Transacción
    /**
     * Amount already rounded to a whole number as text, set just before the start request is sent.
     */
    private String monto;

    //Tareas en segundo plano con el servicio web
    private static final String TAG_TASK_FRAGMENT = "cta_cte_fragment";
    /**
     * Retained fragment that runs the web service calls and outlives activity recreation; all four
     * operations check isRunning() so only one call is in flight at a time.
     */
    private SEMFragmentTask mFormFragment;

    /**
     * Consulta el estado de la ultima transacción PIM
     */
    private void consultarEstado() {
        //Si la tarea se esta ejecutando no hacer nada
        if (mFormFragment.isRunning()) return;
        //Mostrar el layout de espera
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        //Parametros utilizados en la consulta del estatus
        HashMap<String, Object> params = new HashMap<>();
        // Every request carries the logged user and the municipality's service URL from
        // preferences.
        params.put("usuario", usuario);
        params.put("urlSem", municipio.getUrlSem());
        mFormFragment.start(Task.CONSULTAR_ULTIMA_TRANSACCION_PIM, params);
        Log.d(ComprarCreditoPIMActivity.class.getCanonicalName(), "start -> " + Task.CONSULTAR_ULTIMA_TRANSACCION_PIM);
    }

    /**
     * PIM iniciar transaccion con el dni y el monto ingresados
     */
    private void iniciarTransaccion() {
        //Si la tarea se esta ejecutando no hacer nada
        if (mFormFragment.isRunning()) return;
        // Reset errors.
        mMontoInputLayout.setError(null);
        mMontoInputLayout.setErrorEnabled(false);
        // Both fields are checked before returning, so both errors show at once; focus goes to the
        // last field that failed, the amount when both are empty.
        String monto = mMontoText.getText().toString();
        mDniEditText.setError(null);
        mDniInputLayout.setErrorEnabled(false);
        String dni = mDniEditText.getText().toString();
        boolean cancel = false;
        View focusView = null;
        // Check for a valid dni, if the user entered one.
        if (TextUtils.isEmpty(dni)) {
            mDniInputLayout.setError(getString(R.string.error_field_required));
            focusView = mDniEditText;
            cancel = true;
        }
        // Check for a valid monto, if the user entered one.
        if (TextUtils.isEmpty(monto)) {
            mMontoInputLayout.setError(getString(R.string.error_field_required));
            focusView = mMontoText;
            cancel = true;
        } else if (!monto.matches("[0-9]+\\.?[0-9]*|\\.[0-9]+")) {
            mMontoInputLayout.setError(getString(R.string.error_monto_invalido));
            focusView = mMontoText;
            cancel = true;
        }
        if (cancel) {
            // There was an error; don't start the transaction and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            //Mostrar el layout de espera
            setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
            //Parametros utilizados en la consulta del estatus
            setMonto(SEMUtil.montoSinDecimales(Double.valueOf(monto)).toString());
            // The amount sent is the rounded value stored in monto, not the raw text typed, so the
            // form and the request can differ.
            HashMap<String, Object> params = new HashMap<>();
            params.put("usuario", usuario);
            params.put("urlSem", municipio.getUrlSem());
            params.put("dni", dni);
            params.put("monto", getMonto());
            mFormFragment.start(Task.INICIAR_TRANSACCION_PIM, params);
            Log.d(ComprarCreditoPIMActivity.class.getCanonicalName(), "start -> " + Task.INICIAR_TRANSACCION_PIM);
        }
    }

    /**
     * PIM Completar operación
     *
     */
    private void completarPago() {
        //Si la tarea se esta ejecutando no hacer nada
        if (mFormFragment.isRunning()) return;
        //Mostrar el layout de espera
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        //Parametros utilizados en la consulta del estatus
        HashMap<String, Object> params = new HashMap<>();
        params.put("usuario", usuario);
        params.put("urlSem", municipio.getUrlSem());
        // Uses the id from the last status query; if none has loaded, null is sent.
        params.put("transactionId", getTransaccionId());
        mFormFragment.start(Task.COMPLETAR_OPERACION_PIM, params);
        Log.d(ComprarCreditoPIMActivity.class.getCanonicalName(), "start -> " + Task.COMPLETAR_OPERACION_PIM);
    }

    /**
     * PIM Cancelar transacción
     *
     */
    private void cancelarTransaccion() {
        //Si la tarea se esta ejecutando no hacer nada
        if (mFormFragment.isRunning()) return;
        //Mostrar el layout de espera
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        //Parametros utilizados en la consulta del estatus
        HashMap<String, Object> params = new HashMap<>();
        params.put("usuario", usuario);
        params.put("urlSem", municipio.getUrlSem());
        params.put("transactionId", getTransaccionId());
        mFormFragment.start(Task.CANCELAR_TRANSACCION_PIM, params);
        Log.d(ComprarCreditoPIMActivity.class.getCanonicalName(), "start -> " + Task.CANCELAR_TRANSACCION_PIM);
    }

    /**
     * Carga la información del estado de la transacción en sus componentes
     * @param response información ResponseWS obtenida del servicio web
     */
    private void cargarEstado(ResponseWS response) {
        //Estado de transaccion
        mCardView.setVisibility(View.VISIBLE);
        //Obtener el id de transaccion de la consulta
        this.setTransaccionId(response.getExtra().getTransactionId());
        // The DNI field is overwritten only when the service returns a non-empty document number,
        // so a typed value survives otherwise.
        if (response.getExtra().getNroDocumento() != null &&
                !response.getExtra().getNroDocumento().isEmpty())
            mDniEditText.setText(response.getExtra().getNroDocumento());
        TextView estadoUltOp = findViewById(R.id.estadoUltOp);
        // Cancelled, paid and refunded states all reopen the start form and prefill the last
        // amount; only pending switches to pay/cancel. An unlisted state leaves the buttons
        // unchanged.
        if (response.getExtra().getEstado().equals(EstadoPIM.CANCELADA.getNombre())) {
            String nombreEstado = getString(R.string.estado_user_cancelled);
            estadoUltOp.setText(SEMUtil.fromHtml(getString(R.string.estado_ult_pago, nombreEstado)));
            mMontoText.setText(SEMUtil.doubleToStringSinDecimales(SEMUtil.convertirMonto(response.getExtra().getMonto())));
            setIniciarPago(true);
            habilitarIniciarPago();
        } else if (response.getExtra().getEstado().equals(EstadoPIM.PAGA.getNombre())) {
            String nombreEstado = getString(R.string.estado_payed);
            estadoUltOp.setText(SEMUtil.fromHtml(getString(R.string.estado_ult_pago, nombreEstado)));
            setIniciarPago(true);
            habilitarIniciarPago();
            mMontoText.setText(SEMUtil.doubleToStringSinDecimales(SEMUtil.convertirMonto(response.getExtra().getMonto())));
        } else if (response.getExtra().getEstado().equals(EstadoPIM.DEVUELTA.getNombre())) {
            String nombreEstado = getString(R.string.estado_reintegrada);
            estadoUltOp.setText(SEMUtil.fromHtml(getString(R.string.estado_ult_pago, nombreEstado)));
            setIniciarPago(true);
            habilitarIniciarPago();
            mMontoText.setText(SEMUtil.doubleToStringSinDecimales(SEMUtil.convertirMonto(response.getExtra().getMonto())));
        } else if (response.getExtra().getEstado().equals(EstadoPIM.PENDIENTE.getNombre())) {
            // Pending does not prefill the amount field, unlike the other states.
            String nombreEstado = getString(R.string.estado_pending);
            estadoUltOp.setText(SEMUtil.fromHtml(getString(R.string.estado_ult_pago, nombreEstado)));
            setIniciarPago(false);
            habilitarIniciarPago();
        }
        // The amount line is filled for every state, including ones not matched above, formatted
        // with a "$" prefix.
        TextView montoUltOp = findViewById(R.id.montoUltOp);
        montoUltOp.setText(SEMUtil.fromHtml(getString(R.string.monto_ult_pago,
                SEMUtil.doubleToString(SEMUtil.convertirMonto(response.getExtra().getMonto()), "$"))));
    }

    /**
     * Muestra y oculta las opciones de iniciar, pagar, cancelar pago de acuerdo al estado actual del pago
     */
    private void habilitarIniciarPago() {
        //Opciones de iniciar transacción
        if (getIniciarPago()) {
            mFormTransaccion.setVisibility(View.VISIBLE);
            mPagarButton.setVisibility(View.GONE);
            mCancelarButton.setVisibility(View.GONE);
        } else {
            mFormTransaccion.setVisibility(View.GONE);
            mPagarButton.setVisibility(View.VISIBLE);
            mCancelarButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Muestra el layout según el estado de la conexión del servicio web
     */
    private void showLayout() {
        // All three views are hidden first so exactly one is visible afterwards, or none for an
        // unknown layout value.
        mFormView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.GONE);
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
            default:
                break;
        }
    }

    /**
     * Recibe la respuesta del http y evalua el código de error y la acción a tomar
     */
    private void recibirRespuesta(ResponseHttp response) {
        // Stored first so onResume can replay it; connection errors clear it again so a restart
        // queries afresh instead of repeating the error.
        setResponse(response);
        switch (response.getErrorCode()) {
            //Error de conexión
            case ErrorCode.ERROR_CONEXION:
            case ErrorCode.NO_HAY_INTERNET:
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                showLayout();
                break;
            // Shows the form again with the server's message; the stored response is kept, so
            // onResume replays the toast.
            case 1:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                Toast.makeText(getApplicationContext(), response.getMessageError(), Toast.LENGTH_LONG).show();
                break;
            case ErrorCode.ERROR_SERVIDOR:
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                showLayout();
                break;
            //Cerrar la sesión del usuario
            case ErrorCode.TOKEN_INCORRECTO:
                // Session is closed without changing the layout.
                SEMUtil.cerrarSesion(this, response.getMessageError());
                break;
            //Cargar el estado de la ultima transacción
            case ErrorCode.PIM_CARGA_OK:
            // Status results come back as ResponseWS; the cast fails for any other response type.
            case ErrorCode.PIM_CARGA_CONSULTA:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                cargarEstado((ResponseWS) response);
                break;
            case ErrorCode.PIM_CARGA_NO_EXISTE:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                break;
            //Mostrar las opciones de completar o cancelar el pago
            case ErrorCode.PIM_CARGA_PENDIENTE:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                cargarEstado((ResponseWS) response);
                setIniciarPago(false);
                habilitarIniciarPago();
                break;
            case ErrorCode.PIM_ERROR_MONTO_MINIMO:
            case ErrorCode.PIM_NO_EXISTE_CARGA_PENDIENTE:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                Toast.makeText(getApplicationContext(), response.getMessageError(), Toast.LENGTH_LONG).show();
                break;
            //Consultar ultima transacción
            case ErrorCode.PIM_CARGA_PENDIENTE_OK:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                consultarEstado();
                break;
            default:
                break;
        }
    }

    /******************************************************** Interfaz **************************************************************/

    /**
     * Muestra más información sobre la compra de crédito
     */
    public void masInformacion(View view) {
        Intent ayuda = new Intent(ComprarCreditoPIMActivity.this, AyudaActivity.class);
        startActivity(ayuda);
    }

    /******************************************************** ACTIVITY METHODS **************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comprar_credito_pim);
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Gets the SharedPreference class
        preference = new SharedPreference(ComprarCreditoPIMActivity.this);
        // Gets usuario logged from preferences
        usuario = preference.getUsuario();
        // Gets municipio from preference
        municipio = preference.getMunicipio();

        //FormView - del fragmento de transaccion
        mFormTransaccion = findViewById(R.id.form_transaccion);
        //Formulario principal
        mFormView = findViewById(R.id.cta_cte_form);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);

        //Información de la última transacción realizada
        mCardView = findViewById(R.id.cardView);
        mCardView.setVisibility(View.GONE);

        mMontoText = findViewById(R.id.monto_edit_text);
        mMontoInputLayout = findViewById(R.id.monto_input_layout);

        mDniEditText = findViewById(R.id.dni_edit_text);
        mDniInputLayout = findViewById(R.id.dni_input_layout);
        Button mIniciarButton = findViewById(R.id.iniciar_button);
        mIniciarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iniciarTransaccion();
            }
        });

        mPagarButton = findViewById(R.id.pago_button);
        mPagarButton.setVisibility(View.GONE);
        mPagarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completarPago();
            }
        });

        mCancelarButton = findViewById(R.id.cancelar_button);
        mCancelarButton.setVisibility(View.GONE);
        mCancelarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelarTransaccion();
            }
        });

        // find the retained fragment on activity restarts
        FragmentManager fm_activity = getSupportFragmentManager();
        // Looks up the retained fragment by tag so a task started before recreation keeps
        // delivering results here.
        mFormFragment = (SEMFragmentTask) fm_activity.findFragmentByTag(TAG_TASK_FRAGMENT);

        // create the task fragment the first time the activity is started
        if (mFormFragment == null) {
            mFormFragment = new SEMFragmentTask();
            FragmentTransaction transaction = fm_activity.beginTransaction();
            transaction.add(mFormFragment, TAG_TASK_FRAGMENT);
            // Committed here, so onResume finds a fragment, though its task is null until the
            // first start.
            transaction.commit();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            //Recuperar la ultima respuesta obtenida del Webservice
            String serializedResponse = savedInstanceState.getString("response");
            if (serializedResponse != null) {
                setResponse(JsonUtils.gson().fromJson(serializedResponse, ResponseWS.class));
            }
            // Restored before onResume, which shows the layout and buttons from these values.
            setIniciarPago(savedInstanceState.getBoolean("iniciarPago"));
            setLayout(savedInstanceState.getInt("layout"));
            setTransaccionId(savedInstanceState.getString("transaccionId"));
            setMonto(savedInstanceState.getString("monto"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Activar el layout
        showLayout();
        //Activar o desactivar el botón de iniciar pago
        habilitarIniciarPago();
        //Obtener la respuesta del servidor en el caso de que exista
        if (getResponse() != null && !mFormFragment.isRunning())
            recibirRespuesta(getResponse());
        //Si no hay ninguna tarea en ejecución consultar el estado
        if (mFormFragment.getmTask() == null)
            consultarEstado();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        //Salvar la ultima respuesta obtenida del Webservice
        if (getResponse() != null) {
            String serializedResponse = JsonUtils.gson().toJson(getResponse());
            savedInstanceState.putString("response", serializedResponse);
        }
        savedInstanceState.putBoolean("iniciarPago", getIniciarPago());
        // Reads the field directly, the same value getLayout returns.
        savedInstanceState.putInt("layout", layout);
        savedInstanceState.putString("transaccionId", getTransaccionId());
        savedInstanceState.putString("monto", getMonto());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // respond to menu item selection
        finish();
        // finish() closes the screen; returning false leaves the default up navigation
        // unperformed.
        return false;
    }

    /******************************************************** TASK METHODS **************************************************************/

    @Override
    public void realizarOperacion(Task accion) {
        // Re-runs the action for a task; an unlisted task or null does nothing.
        if (accion != null)
            switch (accion) {
                case CONSULTAR_ULTIMA_TRANSACCION_PIM:
                    consultarEstado();
                    break;
                case INICIAR_TRANSACCION_PIM:
                    iniciarTransaccion();
                    break;
                case CANCELAR_TRANSACCION_PIM:
                    cancelarTransaccion();
                    break;
                case COMPLETAR_OPERACION_PIM:
                    completarPago();
                    break;
            }
    }

    /**
     * Recuperar el fragment con el task actualziar
     *
     * @param view click event
     */
    public void reintentar(View view) {
        //Recuperar la ultima actualización
        if (mFormFragment.getmTask() != null)
            realizarOperacion(mFormFragment.getmTask());
    }

    @Override
    public void onCancelled() {
        // Notificar que la operación ha sido cancelada
        showLayout();
    }

    @Override
    public void onPreExecute() {
        showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) {
    }

    @Override
    public void onPostExecute(ResponseHttp response) {
        //Actualizar la interfaz con la información obtenida
        recibirRespuesta(response);
    }

    /******************************************************** GETTERS AND SETERS **************************************************************/

    /**
     * @return the preference
     */
    public SharedPreference getPreference() {
        return preference;
    }

    /**
     * @param preference the preference to set
     */
    public void setPreference(SharedPreference preference) {
        this.preference = preference;
    }

    /**
     * @return the usuario
     */
    public Usuario getUsuario() {
        return usuario;
    }

    /**
     * @param usuario the usuario to set
     */
    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    /**
     * @return the municipio
     */
    public Municipio getMunicipio() {
        return municipio;
    }

    /**
     * @param municipio the municipio to set
     */
    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    /**
     * @return the iniciarPago
     */
    public Boolean getIniciarPago() {
        return iniciarPago;
    }

    /**
     * @param iniciarPago the iniciarPago to set
     */
    public void setIniciarPago(Boolean iniciarPago) {
        this.iniciarPago = iniciarPago;
    }

    /**
     * @return the response
     */
    public ResponseHttp getResponse() {
        return response;
    }

    /**
     * @param response the response to set
     */
    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    /**
     * @return the transaccionId
     */
    public String getTransaccionId() {
        return transaccionId;
    }

    /**
     * @param transaccionId the transaccionId to set
     */
    public void setTransaccionId(String transaccionId) {
        this.transaccionId = transaccionId;
    }

    /**
     * @return the layout
     */
    public int getLayout() {
        return layout;
    }

    /**
     * @param layout the layout to set
     */
    public void setLayout(int layout) {
        this.layout = layout;
    }

    /**
     * @return the monto
     */
    public String getMonto() {
        return monto;
    }

    /**
     * @param monto the monto to set
     */
    public void setMonto(String monto) {
        this.monto = monto;
    }

}
