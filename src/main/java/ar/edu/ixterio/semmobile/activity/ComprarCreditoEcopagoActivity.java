/*
 * Runs the screen for buying credit through Ecopago: it asks the server for the user's last
 * top-up, and starts a new one or pays or cancels a pending one. Each server call goes through the
 * SEMFragmentTask found under TAG_TASK_FRAGMENT, and its result returns through onPostExecute into
 * recibirRespuesta, which switches on the error code. The fields layout, iniciarPago and tipo
 * decide which of the progress, form and error views and which buttons are visible. They are saved
 * in onSaveInstanceState, together with the last response as JSON, restored before onResume, and
 * applied there. On resume the saved response is processed again, and if the fragment holds no
 * task the last-transaction query is started.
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
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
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
public class ComprarCreditoEcopagoActivity extends AppCompatActivity implements TaskCallbacks {


    private Municipio municipio;
    private Usuario usuario;
    /**
     * Amount last sent to start a transaction, stored after passing through
     * SEMUtil.montoSinDecimales; it is saved and restored with the instance state.
     */
    private String monto;
    /**
     * Type of the last consulted transaction, taken from the response extra; habilitarIniciarPago
     * compares it with two fixed strings to decide whether the pay and cancel buttons appear.
     */
    private String tipo;
    /**
     * Which of the three views showLayout reveals; setting it alone changes nothing on screen
     * until showLayout runs.
     */
    private int layout = SEMUtil.LAYOUT_FORM;
    /**
     * Id of a pending transaction, filled only by the PENDIENTE branch of cargarEstado and sent by
     * cancelarTransaccion.
     */
    private String preferenceId;


    private TextInputLayout mMontoInputLayout;
    private TextInputEditText mMontoText;

    /**
     * Formulario de datos de la transaccion.
     */
    private View mFormTransaccion;

    /**
     * Formulario de datos de la pestaña.
     */
    private View mFormView;

    /**
     * Formulario de progreso de la pestaña.
     */
    private View mProgressView;

    /**
     * Formulario de error de conexion de la pestaña.
     */
    private View mErrorConexionView;
    /**
     * TRUE shows the amount form; FALSE hides it and shows pay/cancel or a notice, depending on
     * tipo; it starts TRUE, so the form shows before any query returns.
     */
    private Boolean iniciarPago = Boolean.TRUE;

    /**
     * Runs one task at a time; every action checks isRunning before starting another, and getmTask
     * gives the last task for retries and for the first-query check in onResume.
     */
    private SEMFragmentTask mFormFragment;

    private static final String TAG_TASK_FRAGMENT = "cta_cte_fragment";
    private CardView mCardView;
    /**
     * Last response that has not been consumed; error branches of recibirRespuesta clear it so
     * that onResume does not process it again.
     */
    private ResponseHttp response;
    private Button mPagarButton;
    private Button mCancelarButton;

    /**
     * Realiza la accion de consulta ultima transaccion
     */
    private void consultarEstado() {
        // Verificamos que ninguna tarea se esté ejecutando actualmente.
        if (mFormFragment.isRunning()) {
            // A task is already in flight, so this request is dropped and the screen stays as it
            // is.
            return;
        }
        // Only records the progress layout; it becomes visible when the fragment calls
        // onPreExecute, which runs showLayout.
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);

        // Creamos un HashMap con los parametros de la tarea.
        HashMap<String, Object> parametros = new HashMap<String, Object>();
        // Adjuntamos los parametros de la consulta
        parametros.put("usuario", usuario);
        // The task reads its inputs from this map by key, so these names have to match what the
        // task looks up.
        parametros.put("urlSem", municipio.getUrlSem());

        // Realizamos la consulta.
        mFormFragment.start(Task.CONSULTAR_ULTIMA_TRANSACCION_ECOPAGO, parametros);
        Log.d(ComprarCreditoEcopagoActivity.class.getCanonicalName(), "start -> " + Task.CONSULTAR_ULTIMA_TRANSACCION_ECOPAGO);
    }

    /**
     * Realiza la accion de iniciar una transaccion
     */
    private void iniciarTransaccion() {
        // Verificamos que ninguna tarea se esté ejecutando actualmente.
        if (mFormFragment.isRunning()) {
            return;
        }

        // Resetea los errores.
        mMontoInputLayout.setError(null);
        mMontoInputLayout.setErrorEnabled(Boolean.FALSE);

        // Almacena los valores del formulario.
        String monto = mMontoText.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // Verifica si el campo monto es requerido.
        if (TextUtils.isEmpty(monto)) {
            mMontoInputLayout.setError(getString(R.string.error_field_required));
            focusView = mMontoText;
            cancel = true;
        } else if (!monto.matches("[0-9]+\\.?[0-9]*|\\.[0-9]+")) {
            // The whole text must be digits with an optional point and decimals, or a point
            // followed by digits: "12", "12." and ".5" pass, while "1,5", "-3" and "1.2.3" land
            // here.
            mMontoInputLayout.setError(getString(R.string.error_monto_invalido));
            focusView = mMontoText;
            cancel = true;
        }

        // Si hubo un error, no realiza acción y solicita foco al campo correspondiente.
        if (cancel) {
            // focusView is always set when cancel is true, because both error branches assign it.
            focusView.requestFocus();
        } else {
            setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);

            // The amount was checked above to be a number, so Double.valueOf reads it.
            setMonto(SEMUtil.montoSinDecimales(Double.valueOf(monto)).toString());

            // Creamos un HashMap con los parametros de la tarea.
            HashMap<String, Object> parametros = new HashMap<String, Object>();
            // Adjuntamos los parametros de la consulta.
            parametros.put("usuario", usuario);
            parametros.put("urlSem", municipio.getUrlSem());
            // Sends the normalised string kept in the field, not the raw text typed by the user.
            parametros.put("monto", getMonto());

            // Realizamos el alta.
            mFormFragment.start(Task.INICIAR_TRANSACCION_ECOPAGO, parametros);
            Log.d(ComprarCreditoEcopagoActivity.class.getCanonicalName(), "start -> " + Task.INICIAR_TRANSACCION_ECOPAGO);
        }
    }

    /**
     * Realizar accion de completar el pago de una transaccion de autogestion
     */
    private void completarPago() {
        // Iniciamos el activity correspondiente.
        Intent intent = new Intent().setClass(this, EcopagoWebActivity.class);
        // Assumes the current response is a ResponseWS whose extra carries the preference URL, as
        // it is for the responses that lead here.
        intent.putExtra("url", ((ResponseWS)getResponse()).getExtra().getPreferenceUrl());
        this.startActivity(intent);
        // Closing this screen means going back from the web payment does not return to a stale
        // form.
        this.finish();
    }

    /**
     * Realizar accion cancelar el pago de una transaccion de autogestion
     */
    private void cancelarTransaccion() {
        // Verificamos que ninguna tarea se esté ejecutando actualmente.
        if (mFormFragment.isRunning()) {
            return;
        }

        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);

        // Creamos un HashMap con los parametros de la tarea.
        HashMap<String, Object> parametros = new HashMap<String, Object>();
        // Adjuntamos los parametros de la consulta
        parametros.put("usuario", usuario);
        parametros.put("urlSem", municipio.getUrlSem());
        // Without a prior PENDIENTE consult, preferenceId is still null when sent.
        parametros.put("preferenceId", getPreferenceId());

        // Realizamos la cancelación.
        mFormFragment.start(Task.CANCELAR_TRANSACCION_ECOPAGO, parametros);
        Log.d(ComprarCreditoEcopagoActivity.class.getCanonicalName(), "start -> " + Task.CANCELAR_TRANSACCION_ECOPAGO);
    }

    /**
     * Habilita el inicio de transaccion
     */
    private void habilitarIniciarPago(){
        // TRUE means no pending transaction blocks a new one, so only the amount form is offered.
        if(getIniciarPago()){
            mFormTransaccion.setVisibility(View.VISIBLE);
            mPagarButton.setVisibility(View.GONE);
            mCancelarButton.setVisibility(View.GONE);
        } else {
            // A pending transaction of either of these two types can be paid or cancelled from
            // this screen.
            if(getTipo().equals("EcashCargaCreditoTarjeta") || getTipo().equals("EcopagoCargaCreditoTarjeta")) {
                mFormTransaccion.setVisibility(View.GONE);
                mPagarButton.setVisibility(View.VISIBLE);
                mCancelarButton.setVisibility(View.VISIBLE);
            } else {
                mFormTransaccion.setVisibility(View.GONE);
                mPagarButton.setVisibility(View.GONE);
                mCancelarButton.setVisibility(View.GONE);
                // Any other pending type leaves no action on screen and only shows this notice.
                Toast.makeText(getApplicationContext(), "Complete el pago en su cuenta de Ecash", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Método llamado al hacer clic sobre el botón Reintentar
     *
     * @param view Vista actual del ciclo de vida de la actividad
     */
    public void reintentar(final View view) {
        if (mFormFragment.getmTask() != null) {
            // Runs the fragment's last task again; a retried start revalidates whatever is in the
            // amount field now.
            this.realizarOperacion(mFormFragment.getmTask());
        }
    }

    /**
     * Abre la pantalla de ayuda.
     *
     * @param view Vista actual del ciclo de vida de la actividad
     */
    public void masInformacion(final View view) {
        //Iniciamos el activity correspondiente.
        Intent intent = new Intent(this, AyudaActivity.class);
        this.startActivity(intent);
    }


    @Override
    public void onCancelled() {
        // Shows whichever view layout currently names, so a cancelled task leaves the screen in a
        // visible state.
        this.showLayout();
    }


    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_comprar_credito_ecopago);

        // Obtenemos el toolbar y lo establecemos como la action bar para la actividad.
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        // Determinamos si mostrar un botón de navegación.
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Leemos los datos del usuario y del municipio de las preferencias compartidas.
        SharedPreference sharedPreference = new SharedPreference(this);
        // Read once here and passed in every task's parameters; a null user or municipio would
        // fail when the parameters are built.
        this.usuario = sharedPreference.getUsuario();
        this.municipio = sharedPreference.getMunicipio();

        this.mFormTransaccion =  findViewById(R.id.form_transaccion);
        this.mMontoText = findViewById(R.id.monto_edit_text);
        this.mMontoInputLayout = findViewById(R.id.monto_input_layout);

        this.mFormView = findViewById(R.id.cta_cte_form);
        this.mProgressView = findViewById(R.id.progress_bar);
        this.mErrorConexionView = findViewById(R.id.error_conexion_layout);

        this.mCardView = findViewById(R.id.cardView);
        // The last-transaction card stays hidden until cargarEstado has data to fill it.
        this.mCardView.setVisibility(View.GONE);

        Button mIniciarButton = findViewById(R.id.iniciar_button);
        mIniciarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iniciarTransaccion();
            }
        });

        this.mPagarButton = findViewById(R.id.pago_button);
        // Pay and cancel start hidden; habilitarIniciarPago decides on them in onResume.
        this.mPagarButton.setVisibility(View.GONE);
        this.mPagarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completarPago();
            }
        });

        this.mCancelarButton = findViewById(R.id.cancelar_button);
        this.mCancelarButton.setVisibility(View.GONE);
        this.mCancelarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelarTransaccion();
            }
        });

        // Obtenemos el administrador de fragmentos.
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Comprobamos si el fragmento de la tarea ya está disponible, si no lo creamos.
        this.mFormFragment = (SEMFragmentTask) fragmentManager.findFragmentByTag(TAG_TASK_FRAGMENT);

        // Reuses the fragment the manager already holds under the tag, for example after
        // recreation, instead of adding a second one.
        if (mFormFragment == null) {
            // Creamos y agregamos el fragmento que realiza la tarea.
            mFormFragment = new SEMFragmentTask();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(mFormFragment, TAG_TASK_FRAGMENT);
            fragmentTransaction.commit();
        }

    }

    @Override
    protected void onPause() {
        // Llama al método del padre.
        super.onPause();
    }

    @Override
    public void onPostExecute(ResponseHttp response){
        // Every task result, successful or not, is handled in recibirRespuesta.
        this.recibirRespuesta(response);
    }

    @Override
    public void onPreExecute() {
        // The calling action set LAYOUT_PROGRESS_BAR beforehand, so this reveals the progress
        // view.
        this.showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) {
        // No hace nada.
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Llama al método del padre.
        super.onRestoreInstanceState(savedInstanceState);

        // Si existe información guardada.
        if (savedInstanceState != null){
            // The JSON is always read back as ResponseWS, whatever subtype was saved.
            String responseJson = savedInstanceState.getString("response");
            if (responseJson != null) {
                this.setResponse(JsonUtils.gson().fromJson(responseJson, ResponseWS.class));
            }
            this.setMonto(savedInstanceState.getString("monto"));
            this.setIniciarPago(savedInstanceState.getBoolean("iniciarPago"));
            // getInt returns 0 when the key is missing; showLayout then hides all views unless 0
            // matches one of the layout constants.
            this.setLayout(savedInstanceState.getInt("layout"));
            this.setTipo(savedInstanceState.getString("tipo"));
        }
    }

    @Override
    protected void onResume() {
        // Llama al método del padre.
        super.onResume();

        // Restored state is applied here, because onRestoreInstanceState runs before onResume.
        this.showLayout();
        this.habilitarIniciarPago();

        // Si hay una respuesta guardada, la procesamos.
        if (getResponse() != null) {
            // Replaying a kept response rebuilds the card and preferenceId after recreation, since
            // preferenceId itself is not saved.
            this.recibirRespuesta(getResponse());
        }

        // Only the first resume without any task queries the server; later resumes rely on the
        // saved response instead.
        if(mFormFragment.getmTask() == null) {
            this.consultarEstado();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Llama al método del padre.
        super.onSaveInstanceState(outState);

        // Guardamos la información.
        if (getResponse() != null) {
            // Only unconsumed responses are saved, because error branches have already nulled
            // theirs.
            outState.putString("response", JsonUtils.gson().toJson(getResponse()));
        }
        outState.putString("monto", this.getMonto());
        outState.putBoolean("iniciarPago", this.getIniciarPago());
        outState.putInt("layout", layout);
        outState.putString("tipo", this.getTipo());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Respondemos a la interacción del usuario con la acción de navegación.
        this.finish();

        // The activity is closed by finish above; the return value takes no part in that.
        return false;
    }

    @Override
    public void realizarOperacion(Task task) {
        if (task != null) {
            // Tasks other than these three are ignored, so reintentar does nothing for them.
            switch(task){
                case CONSULTAR_ULTIMA_TRANSACCION_ECOPAGO:
                    this.consultarEstado();
                    break;
                case INICIAR_TRANSACCION_ECOPAGO:
                    this.iniciarTransaccion();
                    break;
                case CANCELAR_TRANSACCION_ECOPAGO:
                    this.cancelarTransaccion();
                    break;
            }
        }
    }

    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    /**
     * Procesa la respuesta de la tarea según su código de error.
     */
    private void recibirRespuesta(ResponseHttp response) {
        // Stored first so that a rotation before the switch finishes still keeps the response for
        // replay.
        this.setResponse(response);

        // Codes not listed here keep the response but leave the view unchanged, still on progress
        // if a task set it.
        switch (response.getErrorCode()){
            case ErrorCode.ERROR_CONEXION:
            case ErrorCode.NO_HAY_INTERNET:
                // Clearing it stops onResume from replaying the error; reintentar repeats the task
                // instead.
                this.setResponse(null);
                this.setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                this.showLayout();
                break;
            // Code 1 is handled like the minimum-amount error: back to the form, with the server's
            // message shown.
            case 1:
            case ErrorCode.ECOPAGO_MONTO_MINIMO:
                this.setLayout(SEMUtil.LAYOUT_FORM);
                this.showLayout();
                Toast.makeText(getApplicationContext(), response.getMessageError(), Toast.LENGTH_LONG).show();
                this.setResponse(null);
                break;
            case ErrorCode.ERROR_SERVIDOR:
                this.setResponse(null);
                this.setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                this.showLayout();
                break;
            case ErrorCode.TOKEN_INCORRECTO:
                // Any token rejection ends the session through SEMUtil, with the server message.
                SEMUtil.cerrarSesion(this, response.getMessageError());
                break;
            case ErrorCode.ECOPAGO_NO_HAY_CARGA_PENDIENTE_CONSULTA:
            case ErrorCode.ECOPAGO_NO_HAY_CARGA_PENDIENTE:
                this.setLayout(SEMUtil.LAYOUT_FORM);
                this.showLayout();
                break;
            case ErrorCode.ECOPAGO_CARGA_REALIZADA:
                // The server reports the top-up done, so payment continues in the web activity
                // with this response's URL.
                this.completarPago();
                break;
            case ErrorCode.ECOPAGO_CONSULTA_ULTIMA_CARGA:
                this.setLayout(SEMUtil.LAYOUT_FORM);
                this.showLayout();
                // Kept response, so onResume replays this and redraws the card after recreation.
                this.cargarEstado((ResponseWS) response);
                break;
            case ErrorCode.ECOPAGO_CARGA_PENDIENTE_ANULADA:
                // After a successful cancellation the state is queried again, and that answer
                // updates the card.
                this.consultarEstado();
                break;
            case ErrorCode.ECOPAGO_CARGA_PENDIENTE:
                this.setLayout(SEMUtil.LAYOUT_FORM);
                this.showLayout();
                // The response is not cleared, so a recreation shows this message again.
                Toast.makeText(getApplicationContext(), response.getMessageError(), Toast.LENGTH_LONG).show();
                break;
        }
    }

    private void cargarEstado(ResponseWS response)
    {
        // Sets tipo before the branches below, because habilitarIniciarPago reads it when
        // iniciarPago turns FALSE.
        mCardView.setVisibility(View.VISIBLE);
        this.setTipo(response.getExtra().getTipo());

        TextView estadoUltMovView = findViewById(R.id.estadoUltOp);
        // CANCELADA and PAGA both allow a new purchase and prefill the field with the last amount;
        // PENDIENTE blocks it; any other state changes neither.
        if(response.getExtra().getEstado().equals(EstadoEcopago.CANCELADA.getNombre())) {
            String estado = getString(R.string.estado_ult_pago, getString(R.string.estado_user_cancelled));
            estadoUltMovView.setText(SEMUtil.fromHtml(estado));
            this.setIniciarPago(Boolean.TRUE);
            mMontoText.setText(SEMUtil.doubleToStringSinDecimales(SEMUtil.convertirMonto(response.getExtra().getMonto())));
            this.habilitarIniciarPago();
        } else {
            if(response.getExtra().getEstado().equals(EstadoEcopago.PAGA.getNombre())) {
                String estado = getString(R.string.estado_ult_pago, getString(R.string.estado_payed));
                estadoUltMovView.setText(SEMUtil.fromHtml(estado));
                this.setIniciarPago(Boolean.TRUE);
                mMontoText.setText(SEMUtil.doubleToStringSinDecimales(SEMUtil.convertirMonto(response.getExtra().getMonto())));
                this.habilitarIniciarPago();
            } else {
                if (response.getExtra().getEstado().equals(EstadoEcopago.PENDIENTE.getNombre())) {
                    // Kept so that the cancel button can name this transaction.
                    this.setPreferenceId(response.getExtra().getPreferenceId());
                    String estado = getString(R.string.estado_ult_pago, getString(R.string.estado_pending));
                    estadoUltMovView.setText(SEMUtil.fromHtml(estado));
                    this.setIniciarPago(Boolean.FALSE);
                    this.habilitarIniciarPago();
                }
            }
        }
        TextView montoUltMovView = findViewById(R.id.montoUltOp);
        // The amount line is written for every state, including the ones matched by no branch
        // above.
        montoUltMovView.setText(SEMUtil.fromHtml(getString(R.string.monto_ult_pago, SEMUtil.doubleToString(SEMUtil.convertirMonto(response.getExtra().getMonto()), "$"))));

    }

    /**
     * Muestra el formulario correspondiente
     *
     */
    private void showLayout() {
        // Oculta todos los formularios.
        this.mProgressView.setVisibility(View.GONE);
        this.mFormView.setVisibility(View.GONE);
        this.mErrorConexionView.setVisibility(View.GONE);

        View vw;

        // All three views were hidden first, so exactly one is visible afterwards, or none for an
        // unknown layout value.
        switch (getLayout()) {
            case SEMUtil.LAYOUT_PROGRESS_BAR:
                vw = this.mProgressView;
                break;
            case SEMUtil.LAYOUT_FORM:
                vw = this.mFormView;
                break;
            case SEMUtil.LAYOUT_ERROR_CONEXION:
                vw = this.mErrorConexionView;
                break;
            default:
                // An unknown layout value leaves every view hidden rather than guessing one.
                return;
        }
        vw.setVisibility(View.VISIBLE);
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    public String getMonto() {
        return monto;
    }

    public Boolean getIniciarPago() {
        return iniciarPago;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public void setIniciarPago(Boolean iniciarPago) {
        this.iniciarPago = iniciarPago;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    /**
     * Returns the response that has not been consumed, or null after an error branch cleared it.
     */
    public ResponseHttp getResponse() {
        return response;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getPreferenceId() {
        return preferenceId;
    }

    public void setPreferenceId(String preferenceId) {
        this.preferenceId = preferenceId;
    }

}
