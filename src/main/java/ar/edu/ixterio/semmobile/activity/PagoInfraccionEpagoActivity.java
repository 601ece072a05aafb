/*
 * Lets the user pay a fine through an e-payment flow, with the acta, amount and fine id arriving
 * as intent extras and all server calls made by one background fragment task. On resume it
 * requests the e-payment parameters. That reply fills the payment-method spinner and chains a
 * query of the last voluntary payment, whose reply shows the start form, a status card or the
 * cancel button. Starting a payment sends the amount and fine id. A successful start saves the
 * token, operation number, method code and amount to shared preferences and hands over to
 * EpagoWebActivity. Each request sets the layout to the progress bar and starts the task. Replies
 * reach recibirRespuesta through onPostExecute and are kept in response so they can be replayed
 * after recreation.
 */
package ar.edu.ixterio.semmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.EstadoEPago;
import ar.edu.ixterio.semmobile.model.MetodoPago;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ParametroEPago;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import java.util.HashMap;

public class PagoInfraccionEpagoActivity extends AppCompatActivity implements
        TaskCallbacks {

    /**
     * Selects which of the three views showLayout makes visible; the request methods switch it to
     * the progress bar, and reply handling switches it to the form or the error view.
     */
    private int layout = SEMUtil.LAYOUT_FORM;

    // UI references.
    private View progressBar;
    /**
     * Only one of pagoInfraccionForm, progressBar and errorConexionLayout is visible at a time, as
     * chosen by showLayout.
     */
    private View pagoInfraccionForm;
    /**
     * Holds the start-payment controls; habilitarIniciarPago shows it only while iniciarPago is
     * true.
     */
    private View formTransaccion;
    private View errorConexionLayout;
    /**
     * Status card for the last voluntary payment, hidden until cargarEstado fills it.
     */
    private CardView cardView;
    private Spinner metodoPagoSpinner;
    private Button pagoButton;
    private Button cancelarButton;

    private SharedPreference sharedPreference;
    private String acta; //acta de la infraccion
    private String monto; //monto del acta de la infraccion
    /**
     * Read from the intent with 0 as the default when the extra is absent, and sent as idMulta
     * when a payment starts.
     */
    private Long fineId;
    /**
     * Sent when cancelling; cargarEstado sets it from each status reply, and for a pending payment
     * replaces it with the transaction id.
     */
    private String preferenceId;
    private String tipo;
    private String idPago;
    private Usuario usuario;
    private Municipio municipio;
    private ResponseHttp response;

    /**
     * Method chosen when the payment was started; it is kept so the later reply can store its code
     * as the agreement number, and it is saved across recreation as JSON.
     */
    private MetodoPago metodoPago;

    /**
     * True while the start form should be offered; false when a pending payment leaves only the
     * cancel button.
     */
    private Boolean iniciarPago = true;
    private Boolean confirmarPago = false;

    // Fragmento que contiene la tarea asincrona
    private SEMFragmentTask fragmentTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pago_infraccion_epago);

        acta = getIntent().getStringExtra("acta");
        // Kept as text and parsed with Double.valueOf for display, for the start request and for
        // the stored parameters, so the extra must hold a decimal number.
        monto = getIntent().getStringExtra("monto");
        fineId = getIntent().getLongExtra("fineId",0L);

        // Obtengo una instancia de la Toolbar, y se setea como la action bar
        Toolbar appBar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(appBar);

        // Muestro el boton de Up Navigation en la action bar (tipicamente
        // llamado home button)
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        sharedPreference = new SharedPreference(this);

        usuario = sharedPreference.getUsuario();
        municipio = sharedPreference.getMunicipio();

        TextView monto = (TextView) findViewById(R.id.monto);
        // The local TextView shadows the monto field, so this.monto is needed to reach the amount
        // string.
        monto.setText(SEMUtil.fromHtml(getString(R.string.monto_ult_pago,SEMUtil.doubleToString(Double.valueOf(this.monto),"$"))));

        TextView actaTextView = (TextView) findViewById(R.id.acta);
        actaTextView.setText(SEMUtil.fromHtml(getString(R.string.acta_ult_pago,acta)));

        pagoInfraccionForm = findViewById(R.id.pago_infraccion_form);
        progressBar = findViewById(R.id.progress_bar);
        errorConexionLayout =  findViewById((R.id.error_conexion_layout));
        formTransaccion =  findViewById((R.id.form_transaccion));
        cardView = (CardView) findViewById(R.id.cardView);
        cardView.setVisibility(View.GONE);
        metodoPagoSpinner = (Spinner) findViewById(R.id.cmb_metodo_pago);
        // After a recreation the 915 reply is gone, so the spinner is refilled from the stored
        // methods before its own saved selection is restored.
        if (savedInstanceState != null) {
            cargarMetodosPagos();
        }

        Button buttonIniciar = (Button) findViewById(R.id.iniciar_button);
        buttonIniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iniciarTransaccion();
            }
        });

        pagoButton = (Button) findViewById(R.id.pago_button);
        // Clicking it skips the server call and opens the web screen with whatever payment
        // parameters are already in shared preferences.
        pagoButton.setVisibility(View.GONE);
        pagoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transaccionIniciada();
            }
        });

        cancelarButton = (Button) findViewById(R.id.cancelar_button);
        // Stays hidden until a status reply calls habilitarIniciarPago with iniciarPago false.
        cancelarButton.setVisibility(View.GONE);
        cancelarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelarTransaccion();
            }
        });

        // Preparo el fragmento que contiene la tarea asincrona
        FragmentManager fm = getSupportFragmentManager();
        // Looked up by tag so a recreated activity reuses the existing fragment, with its running
        // flag and last task kind, instead of adding a second one.
        fragmentTask = (SEMFragmentTask) fm.findFragmentByTag("pago_infraccion_fragment");

        if (fragmentTask == null) {
            fragmentTask = new SEMFragmentTask();

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(fragmentTask, "pago_infraccion_fragment");
            ft.commit();

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // restauro la ultima respuesta recibida
        if (getResponse() != null) {
            if (!fragmentTask.isRunning()) {
                // solo se actualiza si la tarea no se esta ejecutando
                // de otro modo se actualiza en el metodo onPostExecute
                recibirRespuesta(getResponse());
            }
        }

        // When the fragment has no task recorded, the parameter request is sent; once a task is
        // recorded, resuming starts no new request.
        if (fragmentTask.getmTask() == null) {
            obtenerParametrosEpago();
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onCreate and before onResume, so the response restored here is
        // the one that onResume replays.
        super.onRestoreInstanceState(savedInstanceState);
        // restauro los valores de las respuestas recibidas anteriormente
        if (savedInstanceState != null) {
            String jsonResponse = savedInstanceState.getString("response");
            if (jsonResponse != null) {
                setResponse(JsonUtils.gson().fromJson(jsonResponse, ResponseWS.class));
            }

            setMonto(savedInstanceState.getString("monto"));
            setActa(savedInstanceState.getString("acta"));
            setFineId(savedInstanceState.getLong("fineId"));
            setIniciarPago(savedInstanceState.getBoolean("iniciarPago"));
            setPreferenceId(savedInstanceState.getString("preferenceId"));
            setIdPago(savedInstanceState.getString("idPago"));
            setConfirmarPago(savedInstanceState.getBoolean("confirmarPago"));
            setTipo(savedInstanceState.getString("tipo"));
            // Gson turns a saved null method, stored as the text null, back into null.
            setMetodoPago(JsonUtils.gson().fromJson(savedInstanceState.getString("metodoPago"), MetodoPago.class));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the reply, the payment fields and the chosen payment method are saved. The layout
        // number is not, so it falls back to its default after recreation.
        super.onSaveInstanceState(savedInstanceState);

        // Guardo la respuesta recibida.
        if (getResponse() != null) {
            savedInstanceState.putString("response", JsonUtils.gson().toJson(getResponse()));
        }

        savedInstanceState.putString("monto", getMonto());
        savedInstanceState.putString("acta", getActa());
        savedInstanceState.putLong("fineId", getFineId());
        savedInstanceState.putBoolean("iniciarPago", getIniciarPago());
        savedInstanceState.putString("preferenceId", getPreferenceId());
        savedInstanceState.putString("idPago", getIdPago());
        savedInstanceState.putBoolean("confirmarPago", getConfirmarPago());
        savedInstanceState.putString("tipo", getTipo());
        savedInstanceState.putString("metodoPago", JsonUtils.gson().toJson(getMetodoPago()));

    }

    /**
     * Al cancelar los dialogos se muestran los formularios.
     */
    @Override
    public void onCancelled() {
        showLayout();
    }

    /**
     * Antes de ejecutar el task se muestra el progress bar.
     */
    @Override
    public void onPreExecute() {
        // The request methods set the layout to the progress bar before starting the task, so this
        // shows the progress view.
        showLayout();
    }

    /**
     * Durante la ejecucion del task no se realiza ninguna accion.
     */
    @Override
    public void onProgressUpdate(int percent) {
    }

    /**
     * Despues de la ejecucion del task se recibe la respuesta y se actualiza
     * la interfaz
     */
    @Override
    public void onPostExecute(ResponseHttp result) {
        recibirRespuesta(result);
    }


    /*************************************************************************/

    private void recibirRespuesta(ResponseHttp responseHttp) {

        // Stored first so onResume can replay it after recreation; branches whose reply must not
        // be replayed clear it again.
        setResponse(responseHttp);

        switch (responseHttp.getErrorCode()) {

            // Network and server failures show the retry view, and clearing the response keeps a
            // recreated screen from replaying the error.
            case ErrorCode.ERROR_CONEXION:
            case ErrorCode.NO_HAY_INTERNET:
            case ErrorCode.ERROR_SERVIDOR:
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                showLayout();
                break;
            case ErrorCode.TOKEN_INCORRECTO:
                // An invalid token ends the session and passes on the server's message.
                SEMUtil.cerrarSesion(PagoInfraccionEpagoActivity.this, responseHttp.getMessageError());
                break;
            case ErrorCode.EPAGO_OBTENER_PARAMETROS:
                setResponse(null);
                // The spinner is filled from the methods kept in shared preferences, and the
                // last-payment query is chained straight after.
                cargarMetodosPagos();
                consultarEstado();
                break;
            case 916:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();

                // Updates the e-payment parameters already in shared preferences with the token,
                // the operation number when present, the method code and the amount, saves them,
                // and then opens the web screen, which receives no extras.
                ParametroEPago ePago = sharedPreference.getEPagos();

                ResponseWS response = (ResponseWS)responseHttp;

                if(response.getExtra().getIdOperacion()!=null){
                    ePago.setNumeroOperacion(response.getExtra().getIdOperacion().toString());
                }

                ePago.setToken(response.getExtra().getToken());
                // getMetodoPago is set in iniciarTransaccion and restored after a recreation.
                ePago.setNroConvenio(getMetodoPago().getCode());

                // The amount is stripped of decimals first, then reformatted by
                // convertirMontoEpago before it is stored.
                String montoStr = SEMUtil.montoSinDecimales(Double.valueOf(monto)).toString();
                montoStr = SEMUtil.convertirMontoEpago(montoStr);
                ePago.setMonto(montoStr);

                sharedPreference.guardarEPagos(ePago);

                transaccionIniciada();

                break;
            case ErrorCode.EPAGO_NO_EXISTE_PAGO_VOLUNTARIO:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                // With no previous voluntary payment, the start form is offered.
                setIniciarPago(true);
                habilitarIniciarPago();
                break;
            case ErrorCode.EPAGO_PAGO_VOLUNTARIO_OK:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();

                response = (ResponseWS)responseHttp;

                cargarEstado(response);
                break;
            case 924:
                // Re-queries the last payment's state instead of changing the layout directly.
                consultarEstado();
                break;
            case 1:
            case ErrorCode.EPAGO_PAGO_VOLUNTARIO_PENDIENTE:
            case 926:
                // These codes end on the form and show the server's message in a long toast.
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                Toast.makeText(getApplicationContext(), responseHttp.getMessageError(), Toast.LENGTH_LONG).show();
                break;
            // Any other code leaves the layout and stored response as they are.
            default:
                break;
        }

    }

    public void reintentar(View view) {
        // Repeats the kind of the last task recorded in the fragment through realizarOperacion,
        // with freshly built parameters; nothing happens if no task was recorded.
        if (fragmentTask.getmTask() != null) {
            realizarOperacion(fragmentTask.getmTask());
        }
    }

    public Long getFineId() {
        return fineId;
    }

    public void setFineId(Long fineId) {
        this.fineId = fineId;
    }

    public String getActa() {
        return acta;
    }

    public void setActa(String acta) {
        this.acta = acta;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String getPreferenceId() {
        return preferenceId;
    }

    public void setPreferenceId(String preferenceId) {
        this.preferenceId = preferenceId;
    }

    public String getIdPago() {
        return idPago;
    }

    public void setIdPago(String idPago) {
        this.idPago = idPago;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public Boolean getIniciarPago() {
        return iniciarPago;
    }

    public void setIniciarPago(Boolean iniciarPago) {
        this.iniciarPago = iniciarPago;
    }

    public Boolean getConfirmarPago() {
        return confirmarPago;
    }

    public void setConfirmarPago(Boolean confirmarPago) {
        this.confirmarPago = confirmarPago;
    }

    public ResponseHttp getResponse() {
        return response;
    }

    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    /**
     * @return el numero de layout.
     */
    public int getLayout() {
        return layout;
    }

    /**
     * @param layout el numero de layout a establecer.
     */
    public void setLayout(int layout) {
        this.layout = layout;
    }

    @Override
    public void realizarOperacion(Task task) {
        // Maps each retryable task kind to the method that rebuilds its parameters and starts it;
        // other kinds and null are ignored.
        if (task != null) {
            switch (task) {

                case OBTENER_PARAMETROS_EPAGO:
                    obtenerParametrosEpago();
                    break;
                case CONSULTAR_ULTIMO_PAGO_VOLUNTARIO_EPAGO:
                    consultarEstado();
                    break;
                case INICIAR_PAGO_VOLUNTARIO_EPAGO:
                    iniciarTransaccion();
                    break;
                case CANCELAR_TRANSACCION_EPAGO:
                    cancelarTransaccion();
                    break;
                default:
                    break;
            }
        }

    }

    private void consultarEstado() {

        // Only one task runs at a time on the shared fragment, so a request made while another
        // runs is dropped, not queued.
        if (fragmentTask.isRunning()) {
            return; // no hacer nada si se esta ejecutando
        }
        // Must come before start, because onPreExecute calls showLayout, which reads this value.
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);

        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("usuario", usuario);
        params.put("urlSem", municipio.getUrlSem());

        // iniciar la tarea asincrona
        fragmentTask.start(Task.CONSULTAR_ULTIMO_PAGO_VOLUNTARIO_EPAGO, params);
        Log.d(PagoInfraccionEpagoActivity.class.getCanonicalName(), "start -> "
                + Task.CONSULTAR_ULTIMO_PAGO_VOLUNTARIO_EPAGO);

    }


    private void iniciarTransaccion() {

        if (fragmentTask.isRunning()) {
            return; // no hacer nada si se esta ejecutando
        }
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);

        // The amount goes to the server without decimals.
        String montoStr = SEMUtil.montoSinDecimales(Double.valueOf(monto)).toString();

        // getItemAtPosition gives null when the spinner has no adapter or no selection, so the
        // stored method can be null.
        MetodoPago metodoPago =(MetodoPago)metodoPagoSpinner.getItemAtPosition(metodoPagoSpinner.getSelectedItemPosition());

        setMetodoPago(metodoPago);

        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("usuario", usuario);
        params.put("urlSem", municipio.getUrlSem());
        params.put("monto", montoStr);
        // Sent as text; it is 0 when the intent carried no fineId.
        params.put("idMulta", getFineId().toString());

        // iniciar la tarea asincrona
        fragmentTask.start(Task.INICIAR_PAGO_VOLUNTARIO_EPAGO, params);
        Log.d(PagoInfraccionEpagoActivity.class.getCanonicalName(), "start -> "
                + Task.INICIAR_PAGO_VOLUNTARIO_EPAGO);

    }

    private void cancelarTransaccion() {

        if (fragmentTask.isRunning()) {
            return; // no hacer nada si se esta ejecutando
        }
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);

        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("usuario", usuario);
        params.put("urlSem", municipio.getUrlSem());
        // Comes from the last status reply, which is the transaction id when that payment was
        // pending.
        params.put("preferenceId", getPreferenceId());

        // iniciar la tarea asincrona
        fragmentTask.start(Task.CANCELAR_TRANSACCION_EPAGO, params);
        Log.d(PagoInfraccionMPActivity.class.getCanonicalName(), "start -> "
                + Task.CANCELAR_TRANSACCION_EPAGO);

    }

    /**
     * Muestra solo una de las vistas: el indicador de progreso, el formulario
     * o el error de conexion; se basa en el valor de setLayout();
     */
    private void showLayout() {
        // Oculta todas las vistas
        progressBar.setVisibility(View.GONE);
        pagoInfraccionForm.setVisibility(View.GONE);
        errorConexionLayout.setVisibility(View.GONE);

        switch (getLayout()) {
            case SEMUtil.LAYOUT_PROGRESS_BAR:
                progressBar.setVisibility(View.VISIBLE);
                break;
            case SEMUtil.LAYOUT_FORM:
                pagoInfraccionForm.setVisibility(View.VISIBLE);
                break;
            case SEMUtil.LAYOUT_ERROR_CONEXION:
                errorConexionLayout.setVisibility(View.VISIBLE);
                break;
        }

        return;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    /**
     * Maneja el evento click sobre el boton de ayuda
     */
    public void masInformacion(View view) {
        startActivity(new Intent(this, AyudaActivity.class));
    }

    private void habilitarIniciarPago(){

        // With iniciarPago true the start form shows and both buttons hide; with false the form
        // hides and only the cancel button shows. The pay button stays hidden in both cases.
        if(getIniciarPago()) {
            formTransaccion.setVisibility(View.VISIBLE);
            pagoButton.setVisibility(View.GONE);
            cancelarButton.setVisibility(View.GONE);
        }else{
            formTransaccion.setVisibility(View.GONE);
            pagoButton.setVisibility(View.GONE);
            cancelarButton.setVisibility(View.VISIBLE);
        }

    }

    private void cargarEstado(ResponseWS responseWS){

        cardView.setVisibility(View.VISIBLE);
        // Both values are overwritten on every status reply; a pending state then replaces
        // preferenceId with the transaction id that cancellation sends.
        setPreferenceId(responseWS.getExtra().getPreferenceId());
        setTipo(responseWS.getExtra().getTipo());

        TextView estado = (TextView) findViewById(R.id.estadoUltOp);

        // The state is compared with each EstadoEPago name. Cancelled and paid allow a new
        // payment, pending allows only cancelling, and any other value leaves the flags, buttons
        // and state text as they were.
        if(responseWS.getExtra().getEstado().equals(EstadoEPago.CANCELLED.getNombre())) {
            String statusCancelled = getString(R.string.estado_ult_pago, getString(R.string.estado_user_cancelled));
            estado.setText(SEMUtil.fromHtml(statusCancelled));
            setIniciarPago(true);
            habilitarIniciarPago();
        }else if(responseWS.getExtra().getEstado().equals(EstadoEPago.PAID.getNombre())) {
            String statusCancelled = getString(R.string.estado_ult_pago, getString(R.string.estado_payed));
            estado.setText(SEMUtil.fromHtml(statusCancelled));
            setIniciarPago(true);
            habilitarIniciarPago();
        }else if(responseWS.getExtra().getEstado().equals(EstadoEPago.PENDING.getNombre())) {
            setPreferenceId(responseWS.getExtra().getTransactionId());
            String statusCancelled = getString(R.string.estado_ult_pago, getString(R.string.estado_pending));
            estado.setText(SEMUtil.fromHtml(statusCancelled));
            setIniciarPago(false);
            habilitarIniciarPago();
        }

        TextView acta = (TextView) findViewById(R.id.actaUltop);
        // Shows the fine type and code joined by a dash, so A and 123 become A - 123, followed by
        // the amount converted by convertirMonto and formatted with a dollar sign.
        acta.setText(SEMUtil.fromHtml(getString(R.string.acta_ult_pago,responseWS.getExtra().getTipoMulta()+" - "+responseWS.getExtra().getCodigoMulta())));
        String montoEstado = SEMUtil.doubleToString(SEMUtil.convertirMonto(responseWS.getExtra().getMonto()),"$");
        TextView monto = (TextView) findViewById(R.id.montoUltOp);
        monto.setText(SEMUtil.fromHtml(getString(R.string.monto_ult_pago,montoEstado)));
    }

    /**
     * Finishing this activity means that going back from the web screen does not return to this
     * form.
     */
    private void transaccionIniciada(){

        // Abrir EpagoWebActivity
        Intent intent = new Intent().setClass(this, EpagoWebActivity.class);

        startActivity(intent);
        finish();

    }

    private void obtenerParametrosEpago() {

        if (fragmentTask.isRunning()) {
            return; // no hacer nada si se esta ejecutando
        }
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);

        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("usuario", usuario);
        params.put("urlSem", municipio.getUrlSem());

        // iniciar la tarea asincrona
        fragmentTask.start(Task.OBTENER_PARAMETROS_EPAGO, params);
        Log.d(PagoInfraccionEpagoActivity.class.getCanonicalName(), "start -> "
                + Task.OBTENER_PARAMETROS_EPAGO);

    }

    private void cargarMetodosPagos(){

        // The list comes from shared preferences, not from a reply, so the spinner only shows
        // methods stored before this call.
        ArrayAdapter<MetodoPago> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item,sharedPreference.getMetodoPagos());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        metodoPagoSpinner.setAdapter(adapter);

        if(getMetodoPago()!=null){

            // ArrayAdapter.getPosition finds the kept method through MetodoPago equality and
            // returns -1 when no listed item matches.
            metodoPagoSpinner.setSelection(adapter.getPosition(getMetodoPago()));

        }

    }

    public MetodoPago getMetodoPago() {
        return metodoPago;
    }

    public void setMetodoPago(MetodoPago metodoPago) {
        this.metodoPago = metodoPago;
    }
}
