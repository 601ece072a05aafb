/*
 * Screen for paying a fine through Mercado Pago, driven by requests to the municipal server that
 * run in a retained SEMFragmentTask and come back through the TaskCallbacks methods. onCreate
 * reads the fine data from the intent and the user and municipality from SharedPreference, and
 * onResume asks for the state of the last transaction. recibirRespuesta routes each reply by error
 * code into cargarEstado, transaccionIniciada or a new query. The pay button fetches the checkout
 * preference and opens the Mercado Pago checkout, whose result goes through onActivityResult and
 * cargarEstadoMP to confirmarPago. The flags iniciarPago and confirmarPago, with preferenceId and
 * idPago, carry the flow between these steps and are kept across recreation in the saved state.
 */
package ar.edu.ixterio.semmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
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

import com.mercadopago.callbacks.Callback;
import com.mercadopago.core.MercadoPagoCheckout;
import com.mercadopago.core.MercadoPagoServicesAdapter;
import com.mercadopago.model.ApiException;
import com.mercadopago.model.Payment;
import com.mercadopago.preferences.CheckoutPreference;
import com.mercadopago.preferences.DecorationPreference;
import com.mercadopago.util.JsonUtil;

import java.util.HashMap;

@Keep
public class PagoInfraccionMPActivity extends AppCompatActivity implements TaskCallbacks {

    /**
     * Must be the same tag on every creation, since onCreate uses it to find the fragment that
     * survived a recreation.
     */
    private static final String TAG_TASK_FRAGMENT = "pago_infraccion_fragment";
    /**
     * Chooses which of the progress, form and connection-error panels showLayout makes visible;
     * starts on the form.
     */
    private int layout = SEMUtil.LAYOUT_FORM;
    private Usuario usuario;
    private Municipio municipio;
    private View mFormTransaccionView;
    private View mFormView;
    private View mProgressView;
    private View mErrorConexionView;
    private CardView mCardView;
    private TextInputEditText mEmailText;
    private TextInputLayout mEmailInputLayout;
    private Button mPagarButton;
    private Button mCancelarButton;
    private SEMFragmentTask mTaskFragment;

    /**
     * The amount string from the intent; onCreate and iniciarTransaccionMP parse it with
     * Double.valueOf, so it must be numeric.
     */
    private String monto;
    private String acta;
    /**
     * True shows the start form, false shows the pay and cancel buttons; habilitarIniciarPago
     * applies it to the views.
     */
    private Boolean iniciarPago = true;
    /**
     * Checkout preference id from the last iniciar or consultar reply; used to fetch the checkout
     * and to cancel.
     */
    private String preferenceId;
    private String idPago;
    /**
     * Set to true only after an approved checkout in cargarEstadoMP, so a later PAGA state hides
     * the form instead of offering a new payment.
     */
    private Boolean confirmarPago = false;
    /**
     * Defaults to 0 when the intent carries no fineId, and is sent to the server as nroActa.
     */
    private Long fineId;
    /**
     * Last reply, kept so onResume can replay it and onSaveInstanceState can store it as JSON.
     */
    private ResponseHttp response;
    private SharedPreference preference;

    /**
     * The public signature with one View parameter is the form android:onClick requires.
     */
    public void masInformacion(View view) {
        Intent intencion = new Intent(this, AyudaActivity.class);
        startActivity(intencion);
    }

    /**
     * Pedir la cancelación del pago de la última transacción
     */
    private void cancelarTransaccion() {
        // Only one request runs at a time; a cancel pressed while another task runs is dropped.
        if (mTaskFragment.isRunning()) {
            return; // Tarea en ejecución
        }
        // showLayout is not called here; the spinner appears when the fragment calls onPreExecute.
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        HashMap<String, Object> parametros = new HashMap<>();
        parametros.put("usuario", usuario);
        parametros.put("urlSem", municipio.getUrlSem());
        // Null if no iniciar or consultar reply has set a preference id yet.
        parametros.put("preferenceId", getPreferenceId());
        mTaskFragment.start(Task.CANCELAR_PAGO_TRANSACCION_MP, parametros);
        Log.d(PagoInfraccionMPActivity.class.getCanonicalName(), "start -> " + Task.CANCELAR_PAGO_TRANSACCION_MP);
    }

    /**
     * Cargar el resultado de la consulta
     * @param response ResponseWS
     */
    private void cargarEstado(ResponseWS response) {
        // Saving the id lets the pay button reopen this same checkout and the cancel button name
        // it. States other than the four checked below leave the status text empty and the flags
        // unchanged.
        setPreferenceId(response.getExtra().getPreferenceId());
        mCancelarButton.setVisibility(View.GONE);
        mCardView.setVisibility(View.VISIBLE);
        TextView estadoUltOp = (TextView) findViewById(R.id.estadoUltOp);
        String estado = "";
        // getEstado() must be non-null, since equals is called on it; CANCELADA and DEVUELTA both
        // clear the stored approved payment id and go back to the start form.
        if(response.getExtra().getEstado().equals(EstadoMP.CANCELADA.getNombre())) {
            estado = getString(R.string.estado_ult_pago, getString(R.string.estado_user_cancelled));
            estadoUltOp.setText(SEMUtil.fromHtml(estado));
            getPreference().setIdPagoInfraccionMp("");
            setIniciarPago(true);
            habilitarIniciarPago();
        }else if(response.getExtra().getEstado().equals(EstadoMP.DEVUELTA.getNombre())) {
            estado = getString(R.string.estado_ult_pago, getString(R.string.estado_reintegrada));
            estadoUltOp.setText(SEMUtil.fromHtml(estado));
            getPreference().setIdPagoInfraccionMp("");
            setIniciarPago(true);
            habilitarIniciarPago();
        }else if(response.getExtra().getEstado().equals(EstadoMP.PAGA.getNombre())) {
            estado = getString(R.string.estado_ult_pago, getString(R.string.estado_payed));
            getPreference().setIdPagoInfraccionMp("");
            estadoUltOp.setText(SEMUtil.fromHtml(estado));
            // When this session's checkout was approved the fine is settled, so the form and pay
            // button are hidden; a PAGA state from an earlier payment instead lets a new payment
            // start.
            if(getConfirmarPago()) {
                mFormTransaccionView.setVisibility(View.GONE);
                mPagarButton.setVisibility(View.GONE);
            }else {
                setIniciarPago(true);
                habilitarIniciarPago();
            }
            // Cancel stays hidden for a paid transaction whichever branch ran above.
            mCancelarButton.setVisibility(View.GONE);
        } else if(response.getExtra().getEstado().equals(EstadoMP.PENDIENTE.getNombre())) {
            estado = getString(R.string.estado_ult_pago, getString(R.string.estado_pending));
            estadoUltOp.setText(SEMUtil.fromHtml(estado));
            // habilitarIniciarPago shows both buttons, then the check below overrides cancel: it
            // stays visible only while no approved payment id is stored, because a stored id means
            // an approved checkout is still waiting for confirmation.
            setIniciarPago(false);
            habilitarIniciarPago();
            if(getPreference().getIdPagoInfraccionMp().isEmpty()) {
                mCancelarButton.setVisibility(View.VISIBLE);
            }else {
                mCancelarButton.setVisibility(View.GONE);
            }
        }

        TextView actaUltop = (TextView) findViewById(R.id.actaUltop);
        // Shown as type and number joined by a dash, e.g. type A and number 123 give A-123.
        String acta = getString(R.string.acta_ult_pago, response.getExtra().getTipoMulta() + "-" + response.getExtra().getNroActa());
        actaUltop.setText(SEMUtil.fromHtml(acta));

        TextView montoUltOp = (TextView) findViewById(R.id.montoUltOp);
        // The server amount goes through convertirMonto before formatting with $, unlike the
        // intent amount in onCreate, which is formatted directly.
        String monto = getString(R.string.monto_ult_pago, SEMUtil.doubleToString(SEMUtil.convertirMonto(response.getExtra().getMonto()),"$"));
        montoUltOp.setText(SEMUtil.fromHtml(monto));
    }

    /**
     * Cargar el estado de la transacción
     * @param payment Payment
     */
    private void cargarEstadoMP(Payment payment) {
        // A null id leaves idPago holding its previous value.
        if (payment.getId()!=null){
            setIdPago(payment.getId().toString());
        }
        // Only the status string approved counts as success; the id is stored in SharedPreference
        // so a later PENDIENTE reply hides cancel, and completion is requested at once.
        if (payment.getStatus().equals("approved")) {
            getPreference().setIdPagoInfraccionMp(getIdPago());
            setIniciarPago(false);
            setConfirmarPago(true);
            confirmarPago();
        } else {
            // The pay button stays hidden on this path, so only cancel is offered after a checkout
            // that was not approved.
            mCancelarButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pedir la confirmación del pago de la última transacción
     */
    private void confirmarPago() {
        // The early return needs both a running task and no idPago; with an idPago set, the
        // request starts even while a task runs.
        if (mTaskFragment.isRunning() && getIdPago() == null) {
            return; // Tarea en ejecución
        }
        // Unlike the other requests, no progress layout is set here, so the form stays as it is
        // until the reply.
        HashMap<String, Object> parametros = new HashMap<>();
        parametros.put("usuario", usuario);
        parametros.put("urlSem", municipio.getUrlSem());
        parametros.put("idPago", getIdPago());
        mTaskFragment.start(Task.COMPLETAR_PAGO_TRANSACCION_MP, parametros);
        Log.d(PagoInfraccionMPActivity.class.getCanonicalName(), "start -> " + Task.COMPLETAR_PAGO_TRANSACCION_MP);
    }

    /**
     * Pedir el estado de la última transacción
     */
    private void consultarEstado() {
        // Called from onResume, after accredited, annulled and initiated replies, and by retry;
        // its reply is routed by recibirRespuesta.
        if (mTaskFragment.isRunning()) {
            return; // Tarea en ejecución
        }
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        HashMap<String, Object> parametros = new HashMap<>();
        parametros.put("usuario", usuario);
        parametros.put("urlSem", municipio.getUrlSem());
        mTaskFragment.start(Task.CONSULTAR_ULTIMO_PAGO_TRANSACCION_MP, parametros);
        Log.d(PagoInfraccionMPActivity.class.getCanonicalName(), "start -> " + Task.CONSULTAR_ULTIMO_PAGO_TRANSACCION_MP);
    }

    /**
     * Obtener la preferencia de Mercado Pago
     */
    private void getCheckoutPreference() {
        // Both buttons are hidden while the preference loads, so the checkout cannot be started
        // twice. On failure they come back and the user is told.
        mPagarButton.setVisibility(View.GONE);
        mCancelarButton.setVisibility(View.GONE);
        // Built with the municipality's public key, and the preference is looked up by the id from
        // the last iniciar or consultar reply.
        MercadoPagoServicesAdapter mercadoPagoServices = new MercadoPagoServicesAdapter
                .Builder()
                .setContext(this)
                .setPublicKey(getMunicipio().getClavePublica())
                .build();
        mercadoPagoServices.getPreference(getPreferenceId(), new Callback<CheckoutPreference>() {
            @Override
            public void success(CheckoutPreference checkoutPreference) {
                // On success the checkout opens straight away, without waiting for another server
                // reply.
                startMercadoPagoCheckout(checkoutPreference);
            }

            @Override
            public void failure(ApiException apiException) {
                Log.e("Error - " + "Mercado Pago", apiException.getMessage());
                mPagarButton.setVisibility(View.VISIBLE);
                // Cancel comes back under the same rule as the PENDIENTE case in cargarEstado:
                // only while no approved payment id is stored.
                mCancelarButton.setVisibility(getPreference().getIdPagoInfraccionMp().isEmpty() ? View.VISIBLE : View.GONE);
                Toast.makeText(getApplicationContext(), R.string.error_conexion, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Muestra el formulario de inicio o los botones de pago y cancelación
     */
    private void habilitarIniciarPago() {
        // The two modes are exclusive: either the start form, or the pay and cancel buttons.
        if (getIniciarPago()) {
            mFormTransaccionView.setVisibility(View.VISIBLE);
            mPagarButton.setVisibility(View.GONE);
            mCancelarButton.setVisibility(View.GONE);
        } else {
            mFormTransaccionView.setVisibility(View.GONE);
            mPagarButton.setVisibility(View.VISIBLE);
            mCancelarButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pedir el inicio de la Transacción del Pago de la Infracción
     */
    private void iniciarTransaccionMP() {
        // A press while another request runs is ignored; the email error from a previous attempt
        // is cleared before validating again.
        if(mTaskFragment.isRunning()) {
            return; // Tarea en ejecución
        }
        // Limpiar error
        mEmailInputLayout.setError(null);
        mEmailInputLayout.setErrorEnabled(false);

        // Obtener cadena de entrada
        String email = mEmailText.getText().toString();

        View focusView = null;
        boolean cancel = false;

        // Validaciones
        if ( (getMunicipio().getTipoNombreUsuario().equals("TEL") || getMunicipio().getTipoNombreUsuario().equals("TELG")) && TextUtils.isEmpty(email)) {
            mEmailInputLayout.setError(getString(R.string.error_field_required));
            focusView = mEmailText;
            cancel = true;
        }

        // With cancel set, focusView is always the email field, so it is never null here.
        if (cancel) {
            focusView.requestFocus();
        } else {
            // Deshabilitar vistas
            setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
            // Uses the field this.monto, not the local of the same name; a non-numeric amount
            // throws NumberFormatException here, and the server gets montoSinDecimales' result as
            // text.
            String monto = SEMUtil.montoSinDecimales(Double.valueOf(this.monto)).toString();

            // Se pasan datos a la tarea y se inicia
            HashMap<String, Object> parametros = new HashMap<>();
            parametros.put("usuario", usuario);
            parametros.put("urlSem", municipio.getUrlSem());
            parametros.put("monto", monto);
            // Sent as 0 when the intent carried no fineId.
            parametros.put("nroActa", getFineId().toString());
            parametros.put("email", email);
            mTaskFragment.start(Task.INICIAR_PAGO_TRANSACCION_MP, parametros);
            Log.d(PagoInfraccionMPActivity.class.getCanonicalName(), "start -> " + Task.INICIAR_PAGO_TRANSACCION_MP);
        }
    }

    /**
     * Procesar la respuesta recibida
     * @param response ResponseHttp
     */
    private void recibirRespuesta(ResponseHttp response) {
        // Stored first so onResume can replay it; connection errors clear it again so a resume
        // shows the error panel once and retry reruns the task instead.
        setResponse(response);
        switch (response.getErrorCode()) {
            case ErrorCode.ERROR_CONEXION:
            case ErrorCode.NO_HAY_INTERNET:
            case ErrorCode.ERROR_SERVIDOR: // Error de conexión con el WS
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                showLayout();
                break;

            // A code of 1 is handled like the message-only group below: form plus server message.
            case 1:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                Toast.makeText(getApplicationContext(), response.getMessageError(), Toast.LENGTH_LONG).show();
                break;

            // The payment was confirmed, so the stored approved id is cleared before querying
            // again, which makes the card show the final state.
            case ErrorCode.MP_PAGO_VOLUNTARIO_ACREDITADO:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                getPreference().setIdPagoInfraccionMp("");
                consultarEstado();
                break;
            // Cancellation succeeded; querying again refreshes the card and buttons for the now
            // cancelled transaction.
            case ErrorCode.MP_PAGO_VOLUNTARIO_ANULADO_CON_EXITO:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                consultarEstado();
                break;
            case ErrorCode.TOKEN_INCORRECTO: // Error de autenticación
                // An authentication failure ends the session through SEMUtil with the server's
                // message.
                SEMUtil.cerrarSesion(this, response.getMessageError());
                break;

            case ErrorCode.MP_NO_SE_INDICO_COD_PAGO:
            case ErrorCode.MP_PAGO_VOLUNTARIO_DESHABILITADO:
            case ErrorCode.MP_PAGO_VOLUNTARIO_PENDIENTE:
            case ErrorCode.MP_PAGO_VOLUNTARIO_NO_INDICADO:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                Toast.makeText(getApplicationContext(), response.getMessageError(), Toast.LENGTH_LONG).show();
                break;
            case ErrorCode.MP_PAGO_VOLUNTARIO_CONSULTADO: // Estado de la última transacción
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                cargarEstado((ResponseWS) response);
                break;

            // The preference id is saved and the pay buttons appear, then consultarEstado switches
            // to the spinner until the state query returns and fills the card.
            case ErrorCode.MP_PAGO_VOLUNTARIO_INICIADO: // Inicio de pago de la última transacción
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                transaccionIniciada((ResponseWS) response);
                consultarEstado();
                break;
            // No previous transaction exists, so only the start form is offered.
            case ErrorCode.MP_PAGO_VOLUNTARIO_NO_EXISTE:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                setIniciarPago(true);
                habilitarIniciarPago();
                break;
            // The reply is still stored and the current panel is left as it is.
            default:
                // No se muestra ningún mensaje
                break;
        }
    }

    /**
     * Mostrar vista según layout
     */
    private void showLayout() {
        // Hides all three panels before showing one; an unknown layout value leaves all of them
        // hidden.
        View view;

        mProgressView.setVisibility(View.GONE);
        mFormView.setVisibility(View.GONE);
        mErrorConexionView.setVisibility(View.GONE);

        switch (getLayout()) {
            case SEMUtil.LAYOUT_PROGRESS_BAR: // Cargando
                view = mProgressView;
                break;
            case SEMUtil.LAYOUT_FORM: // Principal
                view = mFormView;
                break;
            case SEMUtil.LAYOUT_ERROR_CONEXION: // Error conexión
                view = mErrorConexionView;
                break;
            default:
                return;
        }
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Inicia la pasarela de pago de Mercado Pago
     * @param checkoutPreference CheckoutPreference
     */
    private void startMercadoPagoCheckout(CheckoutPreference checkoutPreference) {
        // The checkout is tinted with the app's primary color, and startForPayment opens the
        // checkout activity whose result returns to onActivityResult with CHECKOUT_REQUEST_CODE.
        DecorationPreference decorationPreference = new DecorationPreference.Builder()
                .setBaseColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .build();
        new MercadoPagoCheckout.Builder()
                .setActivity(this)
                .setPublicKey(getMunicipio().getClavePublica())
                .setCheckoutPreference(checkoutPreference)
                .setDecorationPreference(decorationPreference)
                .startForPayment();
    }

    /**
     * Guardar la preferencia de la transacción iniciada y habilitar el pago
     * @param response ResponseWS
     */
    private void transaccionIniciada(ResponseWS response) {
        // Called for an initiated reply; the id saved here is what getCheckoutPreference and
        // cancelarTransaccion use next.
        setPreferenceId(response.getExtra().getPreferenceId());
        setIniciarPago(false);
        habilitarIniciarPago();
    }

    public String getActa() {
        return acta;
    }

    public Boolean getConfirmarPago() {
        return confirmarPago;
    }

    public Long getFineId() {
        return fineId;
    }

    public String getIdPago() {
        return idPago;
    }

    public Boolean getIniciarPago() {
        return iniciarPago;
    }

    public int getLayout() {
        return layout;
    }

    public String getMonto() {
        return monto;
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public SharedPreference getPreference() {
        return preference;
    }

    public String getPreferenceId() {
        return preferenceId;
    }

    public ResponseHttp getResponse() {
        return response;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setActa(String acta) {
        this.acta = acta;
    }

    public void setConfirmarPago(Boolean confirmarPago) {
        this.confirmarPago = confirmarPago;
    }

    public void setFineId(Long fineId) {
        this.fineId = fineId;
    }

    public void setIdPago(String idPago) {
        this.idPago = idPago;
    }

    public void setIniciarPago(Boolean iniciarPago) {
        this.iniciarPago = iniciarPago;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    public void setPreference(SharedPreference preference) {
        this.preference = preference;
    }

    public void setPreferenceId(String preferenceId) {
        this.preferenceId = preferenceId;
    }

    /**
     * Implements the TaskCallbacks method, so the task side can also store a reply here.
     */
    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    /**
     * Redraws whatever layout was chosen before the task started, which may still be the spinner.
     */
    @Override
    public void onCancelled() {
        showLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent extras are read before the views are set up, since the amount and fine text
        // are shown below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pago_infraccion_mp);

        acta = getIntent().getStringExtra("acta");
        monto = getIntent().getStringExtra("monto");
        fineId = getIntent().getLongExtra("fineId", 0);

        setSupportActionBar((Toolbar) findViewById(R.id.appbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Must come before municipio is used below, because getTipoNombreUsuario decides whether
        // the email field is shown.
        preference = new SharedPreference(this);
        usuario = preference.getUsuario();
        municipio = preference.getMunicipio();

        TextView monto_ultop = (TextView) findViewById(R.id.monto);
        // Double.valueOf requires a numeric amount string in the intent.
        String monto = getString(R.string.monto_ult_pago, SEMUtil.doubleToString(Double.valueOf(this.monto),"$"));
        monto_ultop.setText(SEMUtil.fromHtml(monto));

        TextView acta_ultop = (TextView) findViewById(R.id.acta);
        String acta = getString(R.string.acta_ult_pago, this.acta);
        acta_ultop.setText(SEMUtil.fromHtml(acta));

        mEmailText = (TextInputEditText) findViewById(R.id.email_edit_text);
        mEmailInputLayout = (TextInputLayout) findViewById(R.id.email_input_layout);
        TextView email_txt = (TextView) findViewById(R.id.email_txt);
        // Only for TEL and TELG municipalities is the email field made visible and given the
        // keyboard action.
        if (getMunicipio().getTipoNombreUsuario().equals("TEL") || getMunicipio().getTipoNombreUsuario().equals("TELG")) {
            mEmailInputLayout.setVisibility(View.VISIBLE);
            email_txt.setVisibility(View.VISIBLE);
            mEmailText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    // Done or Enter (IME_NULL) starts the transaction, and returning true consumes
                    // the key event.
                    if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                        iniciarTransaccionMP();
                        return true;
                    }
                    return false;
                }
            });
        }
        mFormView = findViewById(R.id.pago_infraccion_form);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);
        mFormTransaccionView = findViewById(R.id.form_transaccion);

        mCardView = (CardView) findViewById(R.id.cardView);
        // The card and the pay and cancel buttons start hidden and are revealed only by server or
        // checkout replies.
        mCardView.setVisibility(View.GONE);
        Button mIniciarButton = (Button) findViewById(R.id.iniciar_button);
        mIniciarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iniciarTransaccionMP();
            }
        });
        mPagarButton = (Button) findViewById(R.id.pago_button);
        mPagarButton.setVisibility(View.GONE);
        mPagarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCheckoutPreference();
            }
        });
        mCancelarButton = (Button) findViewById(R.id.cancelar_button);
        mCancelarButton.setVisibility(View.GONE);
        mCancelarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelarTransaccion();
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        // A new fragment is created and added only when none is found under the tag, so a task
        // started before a recreation keeps reporting to the new instance.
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
    public void onPostExecute(ResponseHttp response) {
        // Every finished task reply goes through the single dispatcher recibirRespuesta.
        recibirRespuesta(response);
    }

    @Override
    public void onPreExecute() {
        // Shows the layout the caller chose before starting, which is the spinner for all requests
        // except confirmarPago.
        showLayout();
    }

    @Override
    public void onProgressUpdate(int progress) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate and before onResume, so these values override the intent's and the
        // restored reply is replayed in onResume.
        super.onRestoreInstanceState(savedInstanceState);

        // Restore value of members from saved state
        if (savedInstanceState != null) {
            String response = savedInstanceState.getString("response");
            if (response != null) {
                // The reply is always read back as ResponseWS, whichever subtype was saved.
                setResponse(JsonUtils.gson().fromJson(response, ResponseWS.class));
            }
            setMonto(savedInstanceState.getString("monto"));
            setActa(savedInstanceState.getString("acta"));
            setIniciarPago(savedInstanceState.getBoolean("iniciarPago"));
            setPreferenceId(savedInstanceState.getString("preferenceId"));
            setIdPago(savedInstanceState.getString("idPago"));
            setFineId(savedInstanceState.getLong("fineId"));
            setConfirmarPago(savedInstanceState.getBoolean("confirmarPago"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MercadoPagoCheckout.CHECKOUT_REQUEST_CODE) {
            // Any other result code shows both buttons again so the user can retry or cancel.
            if (resultCode == MercadoPagoCheckout.PAYMENT_RESULT_CODE) {
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                // The checkout returns the payment as JSON in the payment extra, parsed with
                // Mercado Pago's JsonUtil.
                final Payment payment = JsonUtil.getInstance().fromJson(data.getStringExtra("payment"), Payment.class);
                cargarEstadoMP(payment);
            }else {
                mPagarButton.setVisibility(View.VISIBLE);
                mCancelarButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replays the last reply when no task is running, e.g. returning from checkout redraws the
        // card from the stored state query.
        if (getResponse() != null && !mTaskFragment.isRunning()) {
            recibirRespuesta(getResponse());
        }
        // With no task recorded in the fragment the screen queries the last transaction; getmTask
        // is also what retry reruns.
        if(mTaskFragment.getmTask() == null) {
            consultarEstado();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
        if (getResponse() != null) {
            // Stored as JSON because the Bundle can't hold the reply object directly.
            savedInstanceState.putString("response", JsonUtils.gson().toJson(getResponse()));
        }
        savedInstanceState.putString("monto", getMonto());
        savedInstanceState.putString("acta", getActa());
        // The Boolean and Long fields are unboxed here; each starts non-null or is set from the
        // intent or the Bundle.
        savedInstanceState.putBoolean("iniciarPago", getIniciarPago());
        savedInstanceState.putString("preferenceId", getPreferenceId());
        savedInstanceState.putString("idPago", getIdPago());
        savedInstanceState.putLong("fineId", getFineId());
        savedInstanceState.putBoolean("confirmarPago", getConfirmarPago());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation closes the screen instead of opening a parent activity.
        finish();
        return false;
    }

    @Override
    public void realizarOperacion(Task task) {
        // Maps a task back to the method that starts it, so a failed request can be reissued; null
        // is ignored.
        if (task == null) {
            return;
        }
        switch (task) {
            case CONSULTAR_ULTIMO_PAGO_TRANSACCION_MP:
                consultarEstado();
                break;
            case INICIAR_PAGO_TRANSACCION_MP:
                iniciarTransaccionMP();
                break;
            case COMPLETAR_PAGO_TRANSACCION_MP:
                confirmarPago();
                break;
            case CANCELAR_PAGO_TRANSACCION_MP:
                cancelarTransaccion();
                break;
            default:
                break;
        }
    }

    /**
     * Called from the connection-error panel; reruns the last task recorded in the fragment, and
     * does nothing when there is none.
     */
    public void reintentar(View view) {
        if (mTaskFragment.getmTask() != null) {
            realizarOperacion(mTaskFragment.getmTask());
        }
    }
}
