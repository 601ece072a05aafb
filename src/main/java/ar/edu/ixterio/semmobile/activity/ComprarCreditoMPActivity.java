/*
 * Lets the logged-in user load an amount paid through the Mercado Pago checkout. The user enters
 * an amount, plus an email when the municipality's user name type is TEL or TELG. A server task
 * opens the load and returns a preference id. The pay button fetches that preference and launches
 * checkout, and an approved payment is sent back to the server to complete the load. Every server
 * call goes through one SEMFragmentTask found by tag; its results reach onPostExecute and are
 * routed by recibirRespuesta on their error code, and several outcomes end by re-reading the last
 * load with consultarEstado. Shared step state (panel, last response, preference id, payment id,
 * iniciarPago) lives in fields, is saved and restored with the instance state, and onResume
 * replays the stored response.
 */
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
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

import com.mercadopago.core.MercadoPagoCheckout;
import com.mercadopago.core.MercadoPagoServicesAdapter;
import com.mercadopago.model.ApiException;
import com.mercadopago.model.Payment;
import com.mercadopago.preferences.CheckoutPreference;
import com.mercadopago.preferences.DecorationPreference;
import com.mercadopago.util.JsonUtil;

import java.util.HashMap;

@Keep
public class ComprarCreditoMPActivity extends AppCompatActivity implements TaskCallbacks {


    /**
     * Tag under which the task fragment is looked up in onCreate, so a recreated activity reuses
     * the existing fragment instead of adding a second one.
     */
    private static final String TAG_TASK_FRAGMENT = "cta_cte_fragment";
    private SEMFragmentTask mTaskFragment;

    /**
     * Last server response; onResume replays it when no task is running, onSaveInstanceState
     * serializes it, and connection errors clear it so a replay does not cover the error panel.
     */
    private ResponseHttp response;
    private SharedPreference preference;
    private Usuario usuario;
    private Municipio municipio;

    // Variables de UI
    private View mProgressView;
    private View mFormView;
    private View mFormTransaccion;
    private View mErrorConexionView;
    private CardView mCardView;
    private TextInputEditText mMontoText;
    private TextInputLayout mMontoInputLayout;
    private TextInputEditText mEmailText;
    private TextInputLayout mEmailInputLayout;
    private Button mPagarButton;
    private Button mCancelarButton;

    /**
     * Selects which of the three panels showLayout makes visible; each task method sets it to the
     * progress bar before starting, and recibirRespuesta sets the form or error panel.
     */
    private int layout = SEMUtil.LAYOUT_FORM;
    /**
     * Amount as last sent to the server, in its converted Double.toString form rather than as
     * typed.
     */
    private String monto;
    /**
     * Payment id reported by the checkout, sent to the server by confirmarPago and saved with the
     * instance state.
     */
    private String idPago;
    /**
     * Preference id of the open load, taken from the server answer; used both to fetch the
     * checkout preference and to cancel the load.
     */
    private String preferenceId;
    /**
     * TRUE shows the amount form and hides pay and cancel, FALSE the reverse (see
     * habilitarIniciarPago); it starts TRUE so a fresh screen offers a new load.
     */
    private Boolean iniciarPago = Boolean.TRUE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comprar_credito_mp);

        // Barra de herramientas
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Preferencias compartidas
        preference = new SharedPreference(this);

        // Usuario Logueado
        usuario = preference.getUsuario();
        municipio = preference.getMunicipio();

        // Vistas
        mFormTransaccion = findViewById(R.id.form_transaccion);
        mMontoText = findViewById(R.id.monto_edit_text);
        mMontoInputLayout = findViewById(R.id.monto_input_layout);

        mEmailText = findViewById(R.id.email_edit_text);
        mEmailInputLayout = findViewById(R.id.email_input_layout);
        TextView mEmailTextView = findViewById(R.id.email_txt);
        // Only for user name types TEL and TELG is the email field shown and required; then the
        // keyboard Done action is attached to the email field, otherwise to the amount field.
        if (getMunicipio().getTipoNombreUsuario().equals("TEL") || getMunicipio().getTipoNombreUsuario().equals("TELG")){
            mEmailInputLayout.setVisibility(View.VISIBLE);
            mEmailTextView.setVisibility(View.VISIBLE);
            mEmailText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                        iniciarTransaccion();
                        return true;
                    }
                    return false;
                }
            });
        }

        else{
            mMontoText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                        iniciarTransaccion();
                        return true;
                    }
                    return false;
                }
            });
        }
        mFormView = findViewById(R.id.cta_cte_form);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);
        mCardView = findViewById(R.id.cardView);
        // The status card, pay and cancel stay hidden until a server answer about the last load
        // decides what to show.
        mCardView.setVisibility(View.GONE);

        Button mIniciarTransaccionButton = findViewById(R.id.iniciar_button);
        mIniciarTransaccionButton.setOnClickListener(new View.OnClickListener() {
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
                getCheckoutPreference();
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


        FragmentManager fm = getSupportFragmentManager();
        // Finding the fragment by tag lets a recreated activity keep the task state, which
        // onResume uses to tell whether the status query already started.
        mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(mTaskFragment, TAG_TASK_FRAGMENT);
            fragmentTransaction.commit();
        }


    }

    // Iniciar Transaccion
    private void iniciarTransaccion() {
        // Ignored while a task is running, so a double tap or Done plus the button cannot start
        // two loads.
        if (mTaskFragment.isRunning()) return;
        mMontoInputLayout.setError(null);
        mMontoInputLayout.setErrorEnabled(Boolean.FALSE);
        String monto = mMontoText.getText().toString();
        mEmailInputLayout.setError(null);
        mEmailInputLayout.setErrorEnabled(Boolean.FALSE);
        String email = mEmailText.getText().toString();
        boolean cancel = false;
        // Email is checked before the amount, so when both are invalid the focus ends on the
        // amount field, set by the later check.
        View focusView = mMontoText;

        if (getMunicipio().getTipoNombreUsuario().equals("TEL") || getMunicipio().getTipoNombreUsuario().equals("TELG") ) {
            if (TextUtils.isEmpty(email)) {
                mEmailInputLayout.setError(getString(R.string.error_field_required));
                focusView = mEmailText;
                cancel = true;
            }
        }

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
            focusView.requestFocus();
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            // Only the field changes here; the panel switches when showLayout next runs, as in
            // onPreExecute.
            this.setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);

            // Only a number gets here, so valueOf reads it. The amount is passed through
            // montoSinDecimales before being sent as a string.
            Double dMonto = Double.valueOf(monto);
            dMonto = SEMUtil.montoSinDecimales(dMonto).doubleValue();
            // Double.toString always writes a decimal part, so a converted value of 150 is stored
            // and sent as "150.0".
            setMonto(dMonto.toString());

            HashMap<String,Object>  args = new HashMap<>();
            args.put("usuario",usuario);
            args.put("urlSem",municipio.getUrlSem());
            args.put("monto",getMonto());
            args.put("email",email);
            // The result comes back through onPostExecute and is handled by recibirRespuesta.
            mTaskFragment.start(Task.INICIAR_CARGA_TRANSACCION_MP, args);
            Log.d(ComprarCreditoMPActivity.class.getCanonicalName(), "start -> " + Task.INICIAR_CARGA_TRANSACCION_MP);
        }
    }

    /**
     * Asks the server for the user's last load; its answer is drawn by cargarEstado, and it is
     * also run after a start, a cancellation, an accreditation and from onResume.
     */
    private void consultarEstado() {
        if (mTaskFragment.isRunning()) return;

        this.setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);

        HashMap<String,Object>  args = new HashMap<>();
        args.put("usuario",usuario);
        args.put("urlSem",municipio.getUrlSem());
        mTaskFragment.start(Task.CONSULTAR_ULTIMA_CARGA_TRANSACCION_MP, args);
        Log.d(ComprarCreditoMPActivity.class.getCanonicalName(), "start -> " + Task.CONSULTAR_ULTIMA_CARGA_TRANSACCION_MP);
    }

    /**
     * Cancels the open load identified by preferenceId; on the success code recibirRespuesta
     * re-reads the status to refresh the card.
     */
    private void cancelarTransaccion() {
        if (mTaskFragment.isRunning()) return;

        this.setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);

        HashMap<String,Object>  args = new HashMap<>();
        args.put("usuario",usuario);
        args.put("urlSem",municipio.getUrlSem());
        args.put("preferenceId",getPreferenceId());
        mTaskFragment.start(Task.CANCELAR_CARGA_TRANSACCION_MP, args);
        Log.d(ComprarCreditoMPActivity.class.getCanonicalName(), "start -> " + Task.CANCELAR_CARGA_TRANSACCION_MP);
    }

    /**
     * Sends the payment id that checkout reported as approved so the server can complete the load.
     */
    private void confirmarPago() {
        if (mTaskFragment.isRunning() && this.getIdPago() == null) return;

        this.setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);

        HashMap<String,Object>  args = new HashMap<>();
        args.put("usuario",usuario);
        args.put("urlSem",municipio.getUrlSem());
        args.put("idPago",this.getIdPago());
        mTaskFragment.start(Task.COMPLETAR_CARGA_TRANSACCION_MP, args);
        Log.d(ComprarCreditoMPActivity.class.getCanonicalName(), "start -> " + Task.COMPLETAR_CARGA_TRANSACCION_MP);
    }

    /**
     * The buttons are hidden before the asynchronous preference fetch, so the same preference
     * cannot be opened twice. On failure the error is logged and the buttons come back.
     */
    private void getCheckoutPreference() {
        mPagarButton.setVisibility(View.GONE);
        mCancelarButton.setVisibility(View.GONE);
        // The adapter uses the municipality's public key; the preference id comes from the server
        // answer stored by transaccionIniciada or cargarEstado.
        MercadoPagoServicesAdapter adapterCheckout = new MercadoPagoServicesAdapter.Builder()
                .setContext(this)
                .setPublicKey(getMunicipio().getClavePublica())
                .build();
        adapterCheckout.getPreference(this.getPreferenceId(), new com.mercadopago.callbacks.Callback<CheckoutPreference>() {
            @Override
            public void success(CheckoutPreference checkoutPreference) {
                // Checkout starts only once the preference has loaded; its result returns in
                // onActivityResult.
                startMercadoPagoCheckout(checkoutPreference);

            }

            @Override
            public void failure(ApiException apiException) {
                Log.e("Error - Mercado Pago", apiException.getMessage());
                mPagarButton.setVisibility(View.VISIBLE);
                mCancelarButton.setVisibility(View.VISIBLE);
            }
        });
    }


    // Recibir Respuesta
    private void recibirRespuesta(ResponseHttp response) {
        // Guardar la respuesta
        this.setResponse(response);
        // The response was stored before this switch, so the latest answer is what onResume
        // replays and onSaveInstanceState writes.
        switch (response.getErrorCode()) {
            // Code 1 and these load errors only show the server message over the form.
            case 1:
            case ErrorCode.MP_CARGA_CREDITO_DESHABILITADA:
            case ErrorCode.MP_CARGA_PENDIENTE:
            case ErrorCode.MP_NO_SE_INDICO_COD_PAGO:
            case ErrorCode.MP_NO_EXISTE_CARGA_PENDIENTE:
                this.setLayout(SEMUtil.LAYOUT_FORM);
                this.showLayout();
                Toast.makeText(getApplicationContext(),response.getMessageError(), Toast.LENGTH_LONG).show();
                break;
            // No load exists yet, so the amount form is offered again.
            case ErrorCode.MP_NO_EXISTE_CARGA:
                this.setLayout(SEMUtil.LAYOUT_FORM);
                this.showLayout();
                this.setIniciarPago(Boolean.TRUE);
                this.habilitarIniciarPago();
                break;
            // Once the load is credited the stored payment id is cleared, so a later pending load
            // shows cancel again, and the status is re-read to refresh the card.
            case ErrorCode.MP_CARGA_ACREDITADA:
                this.setLayout(SEMUtil.LAYOUT_FORM);
                this.showLayout();
                this.getPreference().setIdPagoMp("");
                this.consultarEstado();
                break;
            // The server rejected the amount format; its message is shown on the amount field.
            case ErrorCode.MP_FORMATO_MONTO_INCORRECTO:
                this.setLayout(SEMUtil.LAYOUT_FORM);
                this.showLayout();
                mMontoInputLayout.setError(response.getMessageError());
                break;
            // The cast needs the response to be a ResponseWS, as restored ones are;
            // transaccionIniciada swaps the form for pay and cancel before the status query
            // refreshes the card.
            case ErrorCode.MP_CARGA_INICIADA:
                this.setLayout(SEMUtil.LAYOUT_FORM);
                this.showLayout();
                this.transaccionIniciada((ResponseWS) response);
                this.consultarEstado();
                break;
            case ErrorCode.MP_ULTIMA_CARGA_CONSULTADA:
                this.setLayout(SEMUtil.LAYOUT_FORM);
                this.showLayout();
                this.cargarEstado((ResponseWS) response);
                break;
            case ErrorCode.MP_CARGA_ANULADA_CON_EXITO:
                this.setLayout(SEMUtil.LAYOUT_FORM);
                this.showLayout();
                this.consultarEstado();
                break;
            // An invalid token ends the session through SEMUtil.cerrarSesion with the server's
            // message.
            case ErrorCode.TOKEN_INCORRECTO:
                SEMUtil.cerrarSesion(this, response.getMessageError());
                break;
            case ErrorCode.ERROR_CONEXION:
            case ErrorCode.NO_HAY_INTERNET:
            case ErrorCode.ERROR_SERVIDOR:
                // Error de conexion
                this.setResponse(null);
                this.setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                this.showLayout();
                break;
            default:
                break;
        }
    }

    /**
     * Handles the payment returned by checkout; the id is kept even when the payment is not
     * approved.
     */
    private void cargarEstadoMP(Payment payment) {
        if (payment.getId() != null)
            this.setIdPago(payment.getId().toString());
        // On approval the id is persisted in shared preferences before the completion call and
        // iniciarPago becomes FALSE; any other status shows cancel again while pay stays hidden
        // from getCheckoutPreference.
        if (payment.getStatus().equals("approved")) {
            this.getPreference().setIdPagoMp(this.getIdPago());
            this.setIniciarPago(Boolean.FALSE);
            this.confirmarPago();
        }
        else
            mCancelarButton.setVisibility(View.VISIBLE);
    }

    /**
     * Draws the last load on the status card and, from its state, offers either a new load or pay
     * and cancel; a state outside the four compared ones only updates the preference id and the
     * amount line.
     */
    private void cargarEstado(ResponseWS response) {
        this.setPreferenceId(response.getExtra().getPreferenceId());
        mCardView.setVisibility(View.VISIBLE);
        TextView textoEstadoUltOp = findViewById(R.id.estadoUltOp);

        // Cancelled, returned and paid loads are closed alike: the stored payment id is cleared,
        // the form is re-enabled and prefilled with the last amount converted by SEMUtil.
        if (response.getExtra().getEstado().equals(EstadoMP.CANCELADA.getNombre())) {
            textoEstadoUltOp.setText(SEMUtil.fromHtml(getString(R.string.estado_ult_pago,
                    getString(R.string.estado_user_cancelled))));
            this.getPreference().setIdPagoMp("");
            this.setIniciarPago(Boolean.TRUE);
            mMontoText.setText(SEMUtil.doubleToStringSinDecimales(SEMUtil.convertirMonto(response.getExtra().getMonto())));
            this.habilitarIniciarPago();
        }
        else if(response.getExtra().getEstado().equals(EstadoMP.DEVUELTA.getNombre())) {
            textoEstadoUltOp.setText(SEMUtil.fromHtml(getString(R.string.estado_ult_pago,
                    getString(R.string.estado_reintegrada))));
            this.getPreference().setIdPagoMp("");
            this.setIniciarPago(Boolean.TRUE);
            mMontoText.setText(SEMUtil.doubleToStringSinDecimales(SEMUtil.convertirMonto(response.getExtra().getMonto())));
            this.habilitarIniciarPago();
        }
        else if(response.getExtra().getEstado().equals(EstadoMP.PAGA.getNombre())) {
            textoEstadoUltOp.setText(SEMUtil.fromHtml(getString(R.string.estado_ult_pago,
                    getString(R.string.estado_payed))));
            this.getPreference().setIdPagoMp("");
            this.setIniciarPago(Boolean.TRUE);
            mMontoText.setText(SEMUtil.doubleToStringSinDecimales(SEMUtil.convertirMonto(response.getExtra().getMonto())));
            this.habilitarIniciarPago();
        }
        else if(response.getExtra().getEstado().equals(EstadoMP.PENDIENTE.getNombre())) {
            textoEstadoUltOp.setText(SEMUtil.fromHtml(getString(R.string.estado_ult_pago,
                    getString(R.string.estado_pending))));
            // A pending load keeps the form hidden and offers pay and cancel.
            this.setIniciarPago(Boolean.FALSE);
            this.habilitarIniciarPago();
            // In this activity a non-empty stored payment id is written only by cargarEstadoMP
            // after an approved checkout, so cancel is hidden for a load whose payment was already
            // approved.
            if (!this.getPreference().getIdPagoMp().isEmpty()) {
                mCancelarButton.setVisibility(View.GONE);
            }
        }
        TextView textoMontoUltOp = findViewById(R.id.montoUltOp);
        // The amount line is filled for every state, formatted by SEMUtil.doubleToString with "$".
        textoMontoUltOp.setText(SEMUtil.fromHtml(getString(R.string.monto_ult_pago,SEMUtil.doubleToString(SEMUtil.convertirMonto(response.getExtra().getMonto()),"$"))));

    }

    /**
     * A started load supplies the preference id that pay and cancel need, and flips the screen
     * from the form to those buttons.
     */
    private void transaccionIniciada(ResponseWS response) {
        this.setPreferenceId(response.getExtra().getPreferenceId());
        this.setIniciarPago(Boolean.FALSE);
        this.habilitarIniciarPago();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result of the checkout launched by startMercadoPagoCheckout is handled.
        if (requestCode == MercadoPagoCheckout.CHECKOUT_REQUEST_CODE) {
            if (resultCode == MercadoPagoCheckout.PAYMENT_RESULT_CODE) {
                // The payment arrives as JSON in the "payment" extra and is parsed with the
                // library's JsonUtil.
                String paymentJson = data.getStringExtra("payment");
                Payment payment = JsonUtil.getInstance().fromJson(paymentJson, Payment.class);
                this.cargarEstadoMP(payment);
            } else {
                // Any other result restores both buttons hidden by getCheckoutPreference, so the
                // user can pay again or cancel.
                mPagarButton.setVisibility(View.VISIBLE);
                mCancelarButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void startMercadoPagoCheckout(CheckoutPreference checkoutPreference) {
        // Tints the checkout with the app's primary color.
        DecorationPreference decorationPreference = new DecorationPreference.Builder()
                .setBaseColor(android.support.v4.content.ContextCompat.getColor(this,R.color.colorPrimary))
                .build();

        JsonUtils.gson().toJson(checkoutPreference);

        // startForPayment opens the checkout with this activity as caller, which is how its result
        // reaches onActivityResult.
        new MercadoPagoCheckout.Builder()
                .setActivity(this)
                .setPublicKey(getMunicipio().getClavePublica())
                .setCheckoutPreference(checkoutPreference)
                .setDecorationPreference(decorationPreference)
                .startForPayment();
    }


    /**
     * Called after each change to iniciarPago, so the visible controls always match the flag.
     */
    private void habilitarIniciarPago() {
        if (this.getIniciarPago())
        {
            mFormTransaccion.setVisibility(View.VISIBLE);
            mPagarButton.setVisibility(View.GONE);
            mCancelarButton.setVisibility(View.GONE);
        }
        else
        {
            mFormTransaccion.setVisibility(View.GONE);
            mPagarButton.setVisibility(View.VISIBLE);
            mCancelarButton.setVisibility(View.VISIBLE);
        }
    }

    // Realizar Operacion
    @Override
    public void realizarOperacion(Task task) {
        // Dependiendo de la tarea realizo la operacion correspondiente
        if (task != null) {
            // Reruns a task by type; the target methods keep their own checks, and
            // iniciarTransaccion rereads and revalidates the fields.
            switch (task) {
                case CONSULTAR_ULTIMA_CARGA_TRANSACCION_MP:
                    this.consultarEstado();
                    break;
                case INICIAR_CARGA_TRANSACCION_MP:
                   this.iniciarTransaccion();
                    break;
                case CANCELAR_CARGA_TRANSACCION_MP:
                    this.cancelarTransaccion();
                    break;
                case COMPLETAR_CARGA_TRANSACCION_MP:
                    this.confirmarPago();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    @Override
    public void onCancelled() {
        // Redraws whichever panel the layout field names.
        showLayout();
    }

    @Override
    public void onPreExecute() {
        // The task methods set the progress layout before starting, so redrawing here shows the
        // progress bar when a task begins.
        showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) {

    }


    public void masInformacion(View v){
        // Opens the help screen.
        Intent intent = new Intent(ComprarCreditoMPActivity.this,AyudaActivity.class);
        this.startActivity(intent);
    }

    /**
     * All three panels are hidden first, so at most one is visible; an unknown layout value leaves
     * all of them hidden.
     */
    private void showLayout(){
        // Desactivar las otras vistas
        mProgressView.setVisibility(View.GONE);
        mFormView.setVisibility(View.GONE);
        mErrorConexionView.setVisibility(View.GONE);
        switch (this.getLayout()) {
            case SEMUtil.LAYOUT_PROGRESS_BAR: // Cargando
                mProgressView.setVisibility(View.VISIBLE);
                break;
            case SEMUtil.LAYOUT_FORM: // Controles
                mFormView.setVisibility(View.VISIBLE);
                break;
            case SEMUtil.LAYOUT_ERROR_CONEXION: // Error de Conexion
                mErrorConexionView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public void reintentar(View v)
    {
        // Reruns the last task recorded by the fragment; nothing happens when no task has run yet.
        if (mTaskFragment.getmTask() != null)
            realizarOperacion(mTaskFragment.getmTask());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Redraws the restored panel, replays a stored response only when no task is running,
        // which also repeats that case's follow-up calls, and starts the status query when the
        // fragment has never run a task.
        super.onResume();
        // Mostrar el layout
        this.showLayout();

        // Mostrar la respuesta
        if (this.getResponse() != null && !mTaskFragment.isRunning())
            this.recibirRespuesta(this.getResponse());

        // En ese caso no se realizo la consulta del estado. Volver a realizarlo
        if (mTaskFragment.getmTask() == null)
            this.consultarEstado();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Guardar la respuesta
        if (this.getResponse() != null) {
            // Serialized with Gson and read back as ResponseWS in onRestoreInstanceState.
            savedInstanceState.putString("response", JsonUtils.gson().toJson(this.getResponse()));
        }
        savedInstanceState.putString("monto", this.getMonto());
        savedInstanceState.putBoolean("iniciarPago", this.getIniciarPago());
        savedInstanceState.putString("preferenceId", this.getPreferenceId());
        savedInstanceState.putString("idPago", this.getIdPago());
        // Saved so the same panel reappears after recreation.
        savedInstanceState.putInt("layout", this.layout);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            String response = savedInstanceState.getString("response");
            if (response != null) {
                // Restored as ResponseWS, the type the MP_CARGA_INICIADA and
                // MP_ULTIMA_CARGA_CONSULTADA branches cast to.
                this.setResponse(JsonUtils.gson().fromJson(response, ResponseWS.class));
            }
            this.setMonto(savedInstanceState.getString("monto"));
            // Bundle.getBoolean yields false when the key is missing, which would show pay and
            // cancel instead of the form.
            this.setIniciarPago(savedInstanceState.getBoolean("iniciarPago"));
            this.setPreferenceId(savedInstanceState.getString("preferenceId"));
            this.setIdPago(savedInstanceState.getString("idPago"));
            this.setLayout(savedInstanceState.getInt("layout"));
        }
    }

    @Override
    public void onPostExecute(ResponseHttp response) {
        // Every task result is routed through recibirRespuesta.
        this.recibirRespuesta(response);
    }

    public Usuario getUsuario() {
        return usuario;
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

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    public SharedPreference getPreference() {
        return preference;
    }

    public void setPreference(SharedPreference preference) {
        this.preference = preference;
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String getIdPago() {
        return idPago;
    }

    public void setIdPago(String idPago) {
        this.idPago = idPago;
    }

    public Boolean getIniciarPago() {
        return iniciarPago;
    }

    public void setIniciarPago(Boolean iniciarPago) {
        this.iniciarPago = iniciarPago;
    }

    public String getPreferenceId() {
        return preferenceId;
    }

    public void setPreferenceId(String preferenceId) {
        this.preferenceId = preferenceId;
    }
}
