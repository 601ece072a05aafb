/*
 * Runs the voluntary fine payment screen: it looks up the user's last payment state, starts a
 * payment with a DNI, and then confirms or cancels it. Each of the four operations builds a
 * parameter map with the user and the municipality's SEM URL and starts a Task on a
 * SEMFragmentTask, returning early while one is running. Results come back through the
 * TaskCallbacks methods into recibirRespuesta, which picks a layout by error code and either shows
 * a toast, queries again, or renders the state card through cargarEstado. The fields layout,
 * response, iniciarPago, confirmarPago and transaccionId are shared by these steps and are saved
 * and restored with the instance state.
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
 * Activity para el proceso de pago de una infracción.
 */
@Keep
public class PagoInfraccionPIMActivity extends AppCompatActivity implements TaskCallbacks{
    /**
     * Tag under which the task fragment is added and later looked up, so a recreated activity
     * finds the existing fragment instead of adding a second one.
     */
    private final static String TAG_TASK_FRAGMENT = "pago_infraccion_fragment";

    /**
     * Runs every background request; isRunning guards each starter, and getmTask tells which task
     * was last started, used by retry and onResume.
     */
    private SEMFragmentTask mTaskFragment;
    // 0 = cargando, 1 = datos, 3 = error de conexión
    private int layout = SEMUtil.LAYOUT_FORM;
    private Municipio municipio;
    /**
     * Last server reply, kept so onResume and onSaveInstanceState can replay it; set to null on
     * connection errors so those are not replayed.
     */
    private ResponseHttp response;
    private Usuario usuario;
    private SharedPreference preference;

    // UI references.
    private TextInputLayout mDniInputLayout;
    private TextInputEditText mDniText;
    private View mFormView;
    private View mProgressView;
    private View mErrorConexionView;
    private Button mPagarButton;
    private Button mCancelarButton;
    private View mFormTransaccionView;
    private CardView mCardView;

    /**
     * Fine reference and amount come from the launching intent and are only displayed; fineId is
     * what the start request sends.
     */
    private String acta;
    private String monto;
    /**
     * True shows the DNI form; false hides it and shows the pay and cancel buttons (see
     * habilitarIniciarPago).
     */
    private Boolean iniciarPago = true;
    /**
     * Filled by cargarEstado from the server's state, then sent by confirmarPago and
     * cancelarTransaccion.
     */
    private String transaccionId;
    private Long fineId;
    /**
     * Set once a start or pending request succeeds; with a paid state it makes cargarEstado hide
     * every control instead of offering a new payment.
     */
    private Boolean confirmarPago = false;


    /**
     * Asks the server to cancel the transaction whose id was stored by the last cargarEstado call;
     * the reply goes through recibirRespuesta.
     */
    private void cancelarTransaccion(){
        if(mTaskFragment.isRunning()){
            return;
        }
        // setLayout only records the choice; the progress bar becomes visible when showLayout
        // runs, for example from onPreExecute.
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("usuario",usuario);
        params.put("urlSem",municipio.getUrlSem());
        params.put("transactionId",getTransaccionId());
        mTaskFragment.start(Task.CANCELAR_TRANSACCION_PIM, params);
        Log.d(PagoInfraccionPIMActivity.class.getCanonicalName(),"start -> "+Task.CANCELAR_TRANSACCION_PIM);
    }

    /**
     * Fills the last-payment card from the response's extra data and sets the controls from its
     * state. Example: PENDIENTE sets iniciarPago to false, so the form hides and pay and cancel
     * appear; CANCELADA or DEVUELTA reopen the DNI form. A state matching none of the four leaves
     * the controls as they were, with cancel hidden.
     */
    private void cargarEstado(ResponseWS response){
        setTransaccionId(response.getExtra().getTransactionId());
        mCancelarButton.setVisibility(View.GONE);
        mCardView.setVisibility(View.VISIBLE);

        // An empty or null document number keeps whatever the user already typed.
        if(response.getExtra().getNroDocumento() != null && !response.getExtra().getNroDocumento().isEmpty()){
            mDniText.setText(response.getExtra().getNroDocumento());
        }

        TextView lastPaymentStatus = (TextView) findViewById(R.id.estadoUltOp);

        if(response.getExtra().getEstado().equals(EstadoPIM.CANCELADA.getNombre())){
            String cancelada = getString(R.string.estado_user_cancelled);
            String estado = getString(R.string.estado_ult_pago,cancelada);
            lastPaymentStatus.setText(SEMUtil.fromHtml(estado));
            setIniciarPago(true);
            habilitarIniciarPago();
        }else if(response.getExtra().getEstado().equals(EstadoPIM.DEVUELTA.getNombre())){
            String devuelta = getString(R.string.estado_reintegrada);
            String estado = getString(R.string.estado_ult_pago,devuelta);
            lastPaymentStatus.setText(SEMUtil.fromHtml(estado));
            setIniciarPago(true);
            habilitarIniciarPago();
        }else if(response.getExtra().getEstado().equals(EstadoPIM.PAGA.getNombre())){
            String payed = getString(R.string.estado_payed);
            String estado = getString(R.string.estado_ult_pago,payed);
            lastPaymentStatus.setText(SEMUtil.fromHtml(estado));
            // A paid state only ends the flow after this screen started or confirmed a payment;
            // otherwise the user may begin a new payment.
            if(!getConfirmarPago()){
                setIniciarPago(true);
                habilitarIniciarPago();
            }else{
                mFormTransaccionView.setVisibility(View.GONE);
                mPagarButton.setVisibility(View.GONE);
                mCancelarButton.setVisibility(View.GONE);
            }
        }else if(response.getExtra().getEstado().equals(EstadoPIM.PENDIENTE.getNombre())){

            String pending = getString(R.string.estado_pending);
            String estado = getString(R.string.estado_ult_pago,pending);
            lastPaymentStatus.setText(SEMUtil.fromHtml(estado));
            setIniciarPago(false);
            habilitarIniciarPago();
        }

        TextView actaUltPago = (TextView) findViewById(R.id.actaUltop);
        // Without a fine type the reference is shown empty; otherwise type and code are joined
        // with a dash, e.g. type "A" and code "123" give "A-123".
        String textActa = response.getExtra().getTipoMulta()!=null?
                getString(R.string.acta_ult_pago,response.getExtra().getTipoMulta() + "-" + response.getExtra().getCodigoMulta())
                : getString(R.string.acta_ult_pago,"");
        actaUltPago.setText(SEMUtil.fromHtml(textActa));

        TextView montoUltPago = (TextView) findViewById(R.id.montoUltOp);
        // The server amount passes through SEMUtil.convertirMonto before formatting, unlike the
        // intent amount in onCreate, which is parsed as-is.
        String textMonto = getString(R.string.monto_ult_pago,SEMUtil.doubleToString(SEMUtil.convertirMonto(response.getExtra().getMonto()),"$"));
        montoUltPago.setText(SEMUtil.fromHtml(textMonto));
    }

    /**
     * Completes the stored transaction; the server reply arrives in recibirRespuesta like every
     * other task result.
     */
    private void confirmarPago(){
        if(mTaskFragment.isRunning()){
            return;
        }
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("usuario",usuario);
        params.put("urlSem",municipio.getUrlSem());
        params.put("transactionId",getTransaccionId());
        mTaskFragment.start(Task.COMPLETAR_OPERACION_PIM, params);
        Log.d(PagoInfraccionPIMActivity.class.getCanonicalName(),"start -> "+Task.COMPLETAR_OPERACION_PIM);
    }

    /**
     * Needs only the user and URL; this is what runs on first open and after several server
     * replies to refresh the card.
     */
    private void consultarEstado(){
        if(mTaskFragment.isRunning()){
            return;
        }
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("usuario",usuario);
        params.put("urlSem",municipio.getUrlSem());
        mTaskFragment.start(Task.CONSULTAR_ULTIMO_PAGO_VOLUNTARIO_PIM, params);
        Log.d(PagoInfraccionPIMActivity.class.getCanonicalName(),"start -> "+Task.CONSULTAR_ULTIMO_PAGO_VOLUNTARIO_PIM);
    }

    /**
     * Translates iniciarPago into visibility: the DNI form and the pay/cancel pair are never
     * visible together.
     */
    private void habilitarIniciarPago(){
        if(getIniciarPago()){
            mFormTransaccionView.setVisibility(View.VISIBLE);
            mPagarButton.setVisibility(View.GONE);
            mCancelarButton.setVisibility(View.GONE);
        }else{
            mFormTransaccionView.setVisibility(View.GONE);
            mPagarButton.setVisibility(View.VISIBLE);
            mCancelarButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inicia el pago de la infracción con el DNI ingresado.
     * If the DNI field is empty, the error is presented and no
     * payment attempt is made.
     */
    private void iniciarTransaccion() {
        // A second tap or editor action while a request is in flight is ignored.
        if (mTaskFragment.isRunning()) {
            return;
        }

        // Reset errors.
        mDniInputLayout.setError(null);
        // Disabling the error also removes the space the layout reserves for the message.
        mDniInputLayout.setErrorEnabled(false);

        // Store values at the time of the payment attempt.
        String dni = mDniText.getText().toString();

        // cancel and focusView follow a validate-then-act pattern; only the empty check exists, so
        // the DNI is sent in any other form.
        boolean cancel = false;
        View focusView = null;

        // Check for a non-empty dni.
        if (TextUtils.isEmpty(dni)) {
            mDniInputLayout.setError(getString(R.string.error_field_required));
            focusView = mDniText;
            cancel = true;
        }
        if (cancel) {
            // There was an error; don't start the payment and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // start the payment.
            setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("usuario",usuario);
            params.put("urlSem",municipio.getUrlSem());
            // fineId comes from the intent with a default of 0, so a missing extra sends "0";
            // after restore it comes from the saved state.
            params.put("idMulta",getFineId().toString());
            params.put("dni",dni);
            mTaskFragment.start(Task.INICIAR_PAGO_VOLUNTARIO_PIM, params);
            Log.d(PagoInfraccionPIMActivity.class.getCanonicalName(),"start -> "+Task.INICIAR_PAGO_VOLUNTARIO_PIM);
        }
    }

    /**
     * Interpreta el resultado de la llamada al webservice.
     *
     * @param result Respuesta del webservice.
     */
    private void recibirRespuesta(ResponseHttp result) {
        // Stored before the switch so every code except the three connection errors survives for
        // replay in onResume.
        setResponse(result);
        switch (result.getErrorCode()){
            // Connection, no-internet and server failures share the error layout; its retry button
            // calls reintentar, which reruns the recorded task.
            case ErrorCode.ERROR_CONEXION:
            case ErrorCode.NO_HAY_INTERNET:
            case ErrorCode.ERROR_SERVIDOR:
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                showLayout();
                break;
            // The server's message is shown as a toast and the form stays as it was.
            case 1:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                Toast.makeText(getApplicationContext(), result.getMessageError(), Toast.LENGTH_LONG).show();
                break;
            case ErrorCode.TOKEN_INCORRECTO:
                // On a rejected token the session is closed through SEMUtil with the server's
                // message, and no layout is shown here.
                SEMUtil.cerrarSesion(this, result.getMessageError());
                break;
            // Same handling as code 1: form shown, server message toasted.
            case 189:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                Toast.makeText(getApplicationContext(), result.getMessageError(), Toast.LENGTH_LONG).show();
                break;
            // No previous payment exists, so only the DNI form is offered.
            case ErrorCode.PIM_PAGO_VOLUNTARIO_NO_EXISTE:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                setIniciarPago(true);
                habilitarIniciarPago();
                break;
            // Start succeeded and the reply carries the state; confirmarPago is set first so
            // cargarEstado treats a paid state as final.
            case ErrorCode.PIM_PAGO_VOLUNTARIO_OK:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                setConfirmarPago(true);
                cargarEstado((ResponseWS) result);
                break;
            // After the toast the state is queried again; if the fragment still reports running at
            // this point, consultarEstado returns without querying.
            case 187:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                Toast.makeText(getApplicationContext(), result.getMessageError(), Toast.LENGTH_LONG).show();
                consultarEstado();
                break;
            // Pending payment accepted; the follow-up query draws the card, now with confirmarPago
            // set.
            case ErrorCode.PIM_PAGO_PENDIENTE_OK:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                setConfirmarPago(true);
                consultarEstado();
                break;
            // Code 192 and a plain state query both just render the returned state.
            case 192:
            case ErrorCode.PIM_PAGO_VOLUNTARIO_CONSULTA:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                cargarEstado((ResponseWS) result);
                break;
            // Other codes change nothing on screen, but the response is still stored and will be
            // replayed on resume.
            default:
                break;
        }
    }

    /**
     * Muestra el layout indicado.
     */
    private void showLayout(){
        // Oculta layouts que no se deben ver
        mProgressView.setVisibility(View.GONE);
        // Hiding all three first leaves at most one visible; a layout value matching no case
        // leaves the screen blank.
        mFormView.setVisibility(View.GONE);
        mErrorConexionView.setVisibility(View.GONE);
        // Muestra lo que se desea mostrar
        switch (getLayout()){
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

    public String getActa() {
        return acta;
    }

    public Boolean getConfirmarPago() {
        return confirmarPago;
    }

    public Long getFineId() {
        return fineId;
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

    public ResponseHttp getResponse() {
        return response;
    }

    public String getTransaccionId() {
        return transaccionId;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void masInformacion(View view) {
        // Go to new screen
        Intent intent = new Intent(PagoInfraccionPIMActivity.this, AyudaActivity.class);
        startActivity(intent);
    }

    /**
     * A cancelled task just redraws whichever layout was last recorded.
     */
    @Override
    public void onCancelled() {
        showLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pago_infraccion_pim);

        // The amount must be present and numeric, since onCreate parses it with Double.valueOf,
        // which throws otherwise.
        acta = getIntent().getStringExtra("acta");
        monto= getIntent().getStringExtra("monto");
        fineId = getIntent().getLongExtra("fineId",0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);

        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // User and municipality are read once here; every request reuses them.
        preference = new SharedPreference(this);
        usuario = preference.getUsuario();
        municipio = preference.getMunicipio();

        TextView montoMulta = (TextView) findViewById(R.id.monto);
        String textMonto = getString(R.string.monto_ult_pago,SEMUtil.doubleToString(Double.valueOf(monto),"$"));
        montoMulta.setText(SEMUtil.fromHtml(textMonto));

        TextView actaMulta = (TextView) findViewById(R.id.acta);
        actaMulta.setText(SEMUtil.fromHtml(getString(R.string.acta_ult_pago,acta)));

        // Set up the DNI form.
        mDniInputLayout = (TextInputLayout) findViewById(R.id.dni_input_layout);
        mDniText = (TextInputEditText) findViewById(R.id.dni_edit_text);
        // The keyboard's Done action, or IME_NULL from a hardware Enter, submits like the start
        // button.
        mDniText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    iniciarTransaccion();
                    return true;
                }
                return false;
            }
        });

        mFormView = findViewById(R.id.pago_infraccion_form);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);
        mFormTransaccionView = findViewById(R.id.form_transaccion);
        mCardView = (CardView) findViewById(R.id.cardView);
        // The card and the pay and cancel buttons stay hidden until a state reply decides what to
        // show.
        mCardView.setVisibility(View.GONE);
        Button mIniciarButton = (Button) findViewById(R.id.iniciar_button);
        mIniciarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iniciarTransaccion();
            }
        });

        mPagarButton = (Button) findViewById(R.id.pago_button);
        mPagarButton.setVisibility(View.GONE);
        mPagarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmarPago();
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

        // Inicializo fragmento
        FragmentManager fm = getSupportFragmentManager();
        // The FragmentManager restores tagged fragments across recreation, so a task started
        // before a rotation keeps reporting to the new activity.
        mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // Si el Fragment es null entonces es la primera vez que se crea la actividad
        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(mTaskFragment, TAG_TASK_FRAGMENT);
            // The commit is asynchronous, but mTaskFragment is already held, so the starters can
            // use it right away.
            transaction.commit();
        }
    }

    @Override
    public void onPostExecute(ResponseHttp result) {
        // Every task result, success or error code, goes through recibirRespuesta.
        recibirRespuesta(result);
    }

    @Override
    public void onPreExecute() {
        // Shows whatever the starter recorded just before starting, normally the progress bar.
        showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) {

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs before onResume, so the replay there sees the restored response; it is read back as
        // ResponseWS so the casts in recibirRespuesta hold.
        if (savedInstanceState != null) {
            String stateResponse = savedInstanceState.getString("response");
            if (stateResponse != null) {
                ResponseHttp state = JsonUtils.gson().fromJson(stateResponse, ResponseWS.class);
                setResponse(state);
            }
            setMonto(savedInstanceState.getString("monto"));
            setActa(savedInstanceState.getString("acta"));
            // Missing booleans default to false here, unlike the field defaults, where iniciarPago
            // starts true.
            setIniciarPago(savedInstanceState.getBoolean("iniciarPago"));
            setTransaccionId(savedInstanceState.getString("transaccionId"));
            setFineId(savedInstanceState.getLong("fineId"));
            setConfirmarPago(savedInstanceState.getBoolean("confirmarPago"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the screen from the stored reply after recreation, unless a task is running
        // whose own result will arrive.
        if(getResponse() != null && !mTaskFragment.isRunning()){
            recibirRespuesta(getResponse());
        }
        // Only when no task has ever been started on this fragment, which is the first open, is
        // the state queried automatically.
        if(mTaskFragment.getmTask() == null){
            consultarEstado();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The response is stored as Gson JSON; the other fields are saved as plain values.
        if(getResponse() != null){
            String response = JsonUtils.gson().toJson(getResponse());
            outState.putString("response", response);
        }
        outState.putString("monto", getMonto());
        outState.putString("acta", getActa());
        // Both Boolean fields are unboxed here, so they must not be null.
        outState.putBoolean("iniciarPago",getIniciarPago());
        outState.putString("transaccionId",getTransaccionId());
        outState.putLong("fineId",getFineId());
        outState.putBoolean("confirmarPago",getConfirmarPago());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation just finishes this activity.
        finish();
        return false;
    }

    @Override
    public void realizarOperacion(Task task) {
        //Reintentar operación que estaba en curso.
        if (task != null) {
            // Reruns the recorded task; a rerun start re-reads the DNI field and validates it
            // again.
            switch (task) {
                case CONSULTAR_ULTIMO_PAGO_VOLUNTARIO_PIM:
                    consultarEstado();
                    break;
                case INICIAR_PAGO_VOLUNTARIO_PIM:
                    iniciarTransaccion();
                    break;
                case COMPLETAR_OPERACION_PIM:
                    confirmarPago();
                    break;
                case CANCELAR_TRANSACCION_PIM:
                    cancelarTransaccion();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Cuando se apreta el botón reintentar en el layout de error de internet
     * se vuelve a ejecutar la operación que estaba pendiente.
     * @param  view vista que contiene al botón reintentar.
     */
    public void reintentar(View view) {
        // When no task was ever started, retry does nothing.
        if (mTaskFragment.getmTask() != null) {
            realizarOperacion(mTaskFragment.getmTask());
        }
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

    /**
     * Part of the callback interface, so the task side can also store a response here.
     */
    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    public void setTransaccionId(String transaccionId) {
        this.transaccionId = transaccionId;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }
}
