/*
 * Lets the signed-in user send part of their credit balance to another user of the same municipio.
 * onCreate reads the municipio and usuario from SharedPreference, wires the form and attaches a
 * SEMFragmentTask found by tag. onResume starts a status query to fetch the balance when the
 * fragment reports no task. A transfer passes through confirmarTransferencia, which does local
 * checks and shows a confirm dialog, and then attemptTransferir, which starts PASAME_SALDO.
 * Results come back through the TaskCallbacks methods into recibirRespuesta, which switches on the
 * error code to pick the visible layout, update saldo, or show field errors and dialogs, while the
 * layout code, saldo and any unhandled response are kept across recreation through the instance
 * state.
 */
package ar.edu.ixterio.semmobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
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
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.DialogUtils;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import java.util.HashMap;

/**
 * Implements TaskCallbacks so the task fragment can report pre-execute, results and cancellation
 * here and can set the pending response through setResponse.
 */
@Keep
public class TransferirCreditoActivity extends AppCompatActivity implements
        TaskCallbacks {

    /*
        PROGRESS -> 0
        FORM -> 1
        ERROR -> 3
         */
    private int layout = SEMUtil.LAYOUT_FORM;

    /**
     * Lookup key for the task fragment: onCreate first searches by this tag and only adds a new
     * fragment when the search returns null, so a recreated activity reuses the existing one.
     */
    private static final String TAG_TASK_FRAGMENT = "task_fragment";

    // The task fragment that performs the asynchronous work.
    private SEMFragmentTask mTaskFragment;

    // UI references.
    private TextInputLayout mUsuarioLayout;
    private TextInputLayout mMontoLayout;
    private TextInputEditText mUsuarioEditText;
    private TextInputEditText mMontoEditText;
    private View mFormView;
    private TextView mSaldo;
    private View mProgressView;
    private View mErrorConexionView;

    /**
     * Holds the most recent dialog, either the confirmation or a transfer result, so onDestroy can
     * dismiss it; each new dialog overwrites the reference.
     */
    private Dialog dialog;
    private Municipio municipio;
    private Usuario usuario;
    private SharedPreference preference;
    /**
     * Result not yet fully handled: recibirRespuesta stores it first and clears it in most
     * branches, onSaveInstanceState serializes it, and onResume replays it through
     * recibirRespuesta.
     */
    private ResponseHttp response;
    /**
     * Balance already formatted with the currency symbol by SEMUtil.doubleToString, ready to be
     * inserted into the saldo_disponible text by mostrarSaldo.
     */
    private String saldo;

    public int getLayout() {
        return layout;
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

    public String getSaldo() {
        return saldo;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    /**
     * The View parameter matches the signature of a click handler; opens AyudaActivity.
     */
    public void masInformacion(View view) {
        Intent intent = new Intent(this, AyudaActivity.class);
        startActivity(intent);
    }

    /**
     * Redisplays whatever layout code is current without changing it.
     */
    @Override
    public void onCancelled() {
        showLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transferir_credito);

        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        // Must be created before municipio and usuario are read; municipio is dereferenced a few
        // lines below for the currency symbol and again in actualizarTipoTeclado.
        preference = new SharedPreference(this);

        municipio = preference.getMunicipio();
        usuario = preference.getUsuario();

        mSaldo = findViewById(R.id.saldo_text_view);

        mUsuarioLayout = findViewById(R.id.usuario_input_layout);
        mUsuarioEditText = findViewById(R.id.usuario_edit_text);

        mMontoLayout = findViewById(R.id.monto_input_layout);
        mMontoEditText = findViewById(R.id.monto_edit_text);

        String simboloMoneda = municipio.getSimboloMoneda();
        mMontoEditText.setHint(getString(R.string.amount_hint, simboloMoneda));
        mMontoEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL also covers the Enter key, so the keyboard action and the button both
                // go through the same validation and confirmation.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    confirmarTransferencia();
                    return true;
                }
                return false;
            }
        });

        Button mTransferirButton = findViewById(R.id.transferir_credito_button);
        mTransferirButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmarTransferencia();
            }
        });

        // Runs after mUsuarioEditText is looked up, since it changes that field's input type and
        // hint.
        actualizarTipoTeclado();

        mFormView = findViewById(R.id.form);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);

        // Find the retained fragment on activity restarts
        FragmentManager fm = getSupportFragmentManager();
        mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(mTaskFragment, TAG_TASK_FRAGMENT);
            fragmentTransaction.commit();
        }

        // Shows the up arrow only when an action bar was installed from the toolbar.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing so its window does not outlive the destroyed
        // activity.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPostExecute(ResponseHttp result) {
        recibirRespuesta(result);
    }

    /**
     * Only shows the current layout; attemptTransferir and consultarEstado set the progress layout
     * before starting a task, so progress appears here.
     */
    @Override
    public void onPreExecute() {
        showLayout();
    }

    /**
     * Progress percentages are ignored; the progress bar is shown without a value.
     */
    @Override
    public void onProgressUpdate(int percent) {


    }

    /**
     * Runs before onResume, so a restored response is replayed there. It is always rebuilt as
     * ResponseWS, whatever subclass was saved, and the layout key is always present because
     * onSaveInstanceState writes it unconditionally.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {

            String responseSave = savedInstanceState.getString("response");
            if (responseSave != null) {
                setResponse(JsonUtils.gson().fromJson(responseSave, ResponseWS.class));
            }
            setLayout(savedInstanceState.getInt("layout"));
            setSaldo(savedInstanceState.getString("saldo"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the restored or default layout before any replay or new request changes it.
        showLayout();

        if (getResponse() != null)
            recibirRespuesta(getResponse());

        // With no task reported by the fragment, a fresh status query fetches the balance;
        // otherwise the saldo already held, for example from restored state, is redisplayed.
        Task mTask = mTaskFragment.getmTask();
        if (mTask == null) {
            consultarEstado();
        } else {
            mostrarSaldo();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Gson turns the pending response into a string so it can travel in the Bundle; nothing is
        // written when there is none.
        if (getResponse() != null) {
            String responseSave = JsonUtils.gson().toJson(getResponse());
            outState.putString("response", responseSave);
        }

        outState.putString("saldo", saldo);

        outState.putInt("layout", layout);
    }

    /**
     * Maps a task value back to the method that starts it, so a retry rebuilds the parameters,
     * reading the current field text for a transfer; other tasks are ignored.
     */
    @Override
    public void realizarOperacion(Task task) {
        switch (task) {
            case GET_ESTADO_ESTACIONAMIENTO:
                consultarEstado();
                break;
            case PASAME_SALDO:
                attemptTransferir();
                break;
            default:
                break;
        }
    }

    /**
     * Handler for retrying from the connection error view: reruns the task the fragment reports,
     * and does nothing when it reports none.
     */
    public void reintentar(View view) {
        Task mTask = mTaskFragment.getmTask();
        if (mTask != null)
            realizarOperacion(mTask);
    }

    /**
     * Turns the municipio's username type into a keyboard type and hint. For example "TELG" maps
     * to 1 and gives a numeric keyboard with the phone hint, while an unlisted string leaves
     * tipo_teclado at -1 and returns early, keeping the field's existing input type and hint.
     */
    private void actualizarTipoTeclado() {
        String tipo_nombre_usuario = municipio.getTipoNombreUsuario();
        final int TEL = 0;
        final int TELG = 1;
        final int MAIL = 2;
        final int TEXTO = 3;
        int tipo_teclado = -1;
        switch (tipo_nombre_usuario) {
            case "TEL":
                tipo_teclado = TEL;
                break;
            case "TELG":
                tipo_teclado = TELG;
                break;
            case "MAIL":
                tipo_teclado = MAIL;
                break;
            case "TEXTO":
                tipo_teclado = TEXTO;
                break;
        }
        // Phone types keep this hint; only the mail and text types switch to the generic user
        // prompt.
        int hint_id = R.string.text_nro_cel;
        switch (tipo_teclado) {
            case TEL:
            case TELG:
                mUsuarioEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;

            case MAIL:
                mUsuarioEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                hint_id = R.string.prompt_usuario;
                break;

            case TEXTO:
                mUsuarioEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                hint_id = R.string.prompt_usuario;
                break;

            default:
                return;
        }
        mUsuarioEditText.setHint(hint_id);
    }

    /**
     * Does no validation itself and rereads both fields. Every space is removed from the
     * destination user, so "11 2233" becomes "112233", and the amount is trimmed and sent as a
     * string, leaving parsing to the task.
     */
    private void attemptTransferir() {

        String usuarioTo = mUsuarioEditText.getText().toString().trim().replace(" ", "");
        String monto = mMontoEditText.getText().toString().trim();

        HashMap<String, Object> parametros = new HashMap<>();
        parametros.put("usuario", usuario);
        parametros.put("urlSem", municipio.getUrlSem());
        parametros.put("monto", monto);
        parametros.put("userTo", usuarioTo);
        // Progress is selected before starting, so onPreExecute shows it.
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        mTaskFragment.start(Task.PASAME_SALDO, parametros);
        Log.d("Transferir", "start -> " + Task.PASAME_SALDO);
    }

    private void confirmarTransferencia() {

        // A tap while a request is in flight does nothing, so two transfers cannot be started at
        // once.
        if (mTaskFragment.isRunning())
            return;

        // Reset errors.
        mUsuarioLayout.setError(null);
        mUsuarioLayout.setErrorEnabled(false);
        mMontoLayout.setError(null);
        mMontoLayout.setErrorEnabled(false);

        // Store values at the time of the transfer attempt.
        String usuario_to = mUsuarioEditText.getText().toString().trim().replace(" ", "");

        // Writes the normalized value back, so the user sees exactly what will be sent, for
        // example " 11 22 " shown as "1122".
        mUsuarioEditText.setText(usuario_to);

        String monto = mMontoEditText.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid amount.
        if (TextUtils.isEmpty(monto)) {
            mMontoLayout.setError(getString(R.string.error_field_required));
            focusView = mMontoEditText;
            cancel = true;
        }

        // Check for a valid user.
        if (TextUtils.isEmpty(usuario_to)) {
            mUsuarioLayout.setError(getString(R.string.error_field_required));
            focusView = mUsuarioLayout;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt the transfer and focus the field.
            focusView.requestFocus();
        } else {

            // The confirmation cannot be dismissed by back or an outside tap; only Accept, which
            // starts the transfer, or Cancel closes it.
            Resources resources = getResources();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(resources.getString(R.string.confirmacion));
            builder.setMessage(resources
                    .getString(R.string.confirmacion_transferencia));
            builder.setCancelable(false);
            builder.setPositiveButton(resources.getString(R.string.aceptar),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            attemptTransferir();
                        }
                    });
            builder.setNegativeButton(resources.getString(R.string.cancelar),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            // Kept in the field so onDestroy can dismiss it if the activity goes away while it is
            // open.
            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();


        }
    }

    /**
     * Asks for the parking status, whose response carries the balance; progress is selected first
     * so onPreExecute shows it.
     */
    private void consultarEstado() {

        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);

        HashMap<String, Object> parametros = new HashMap<>();
        parametros.put("usuario", usuario);
        parametros.put("urlSem", municipio.getUrlSem());
        mTaskFragment.start(Task.GET_ESTADO_ESTACIONAMIENTO, parametros);
        Log.d(TransferirCreditoActivity.class.getCanonicalName(), "start -> " + Task.GET_ESTADO_ESTACIONAMIENTO);
    }

    /**
     * Formats the saldo field into the balance label; it should run after setSaldo so the label
     * shows the latest value.
     */
    private void mostrarSaldo() {
        mSaldo.setText(getString(R.string.saldo_disponible, saldo));
    }

    /**
     * Stores the result before handling it, so a recreation mid-handling can still replay it.
     * Codes not listed leave the layout unchanged and the response stored.
     */
    private void recibirRespuesta(ResponseHttp result) {

        setResponse(result);

        switch (result.getErrorCode()) {

            // Show the connection error view.
            case ErrorCode.ERROR_CONEXION:
            case ErrorCode.NO_HAY_INTERNET:
            case ErrorCode.ERROR_SERVIDOR:

                // Clearing the response stops onResume from replaying the error; reintentar then
                // reruns the last task from the error view.
                setResponse(null);

                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                showLayout();

                break;

            // Show the updated balance.
            case ErrorCode.ESTACIONAMIENTO_ACTIVO:
            case ErrorCode.ESTACIONAMIENTO_INACTIVO:
            case ErrorCode.FUERA_DE_HORARIO:
            case ErrorCode.ESTACIONAMIENTO_ACTIVO_MULTIPLE:

                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();

                // These status codes carry the balance; the cast relies on the task returning a
                // ResponseWS for them.
                ResponseWS responseWS = (ResponseWS) result;
                setSaldo(SEMUtil.doubleToString(responseWS.getSaldo(), getMunicipio().getSimboloMoneda()));
                mostrarSaldo();

                setResponse(null);

                break;

            // Transfer accepted with a limit notice: the new balance comes from the extra data,
            // and a non-cancelable dialog shows the transfer date, code and minimum wait before
            // the next transfer.
            case ErrorCode.TRANSFERIR_OK_LIMITE: {
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();

                responseWS = (ResponseWS) result;
                setSaldo(SEMUtil.doubleToString(responseWS.getExtra().getBalance(), getMunicipio().getSimboloMoneda()));
                mostrarSaldo();

                dialog = DialogUtils.crearDialogo(result.getMessageError(),
                        String.format(getString(R.string.transferencia_reciente),
                                responseWS.getExtra().getTransferDate(),
                                responseWS.getExtra().getCode().toString(),
                                responseWS.getExtra().getMinNextTransfer().toString()),
                        this, false);
                dialog.show();
                setResponse(null);
                break;
            }

            // Plain success: the balance is refreshed from the extra data and a dialog shows the
            // transfer code.
            case ErrorCode.TRANSFERIR_OK: {
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();

                responseWS = (ResponseWS) result;
                setSaldo(SEMUtil.doubleToString(responseWS.getExtra().getBalance(), getMunicipio().getSimboloMoneda()));
                mostrarSaldo();

                dialog = DialogUtils.crearDialogo(result.getMessageError(),
                        String.format(getString(R.string.code),
                                responseWS.getExtra().getCode().toString()), this, false);
                dialog.show();
                setResponse(null);
                break;
            }


            // Error on the destination user field.
            case ErrorCode.TRANSFERIR_ERROR_USUARIO:
            case ErrorCode.TRANSFERIR_ERROR_USUARIO_PROPIO:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();

                // The field-error branches keep the response stored, so after a recreation
                // onResume replays it and the same error appears again.
                mUsuarioLayout.setError(result.getMessageError());
                break;

            case ErrorCode.TRANSFERIR_ERROR_MONTO:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();

                mMontoLayout.setError(result.getMessageError());
                break;

            case ErrorCode.TRANSFERIR_ERROR_MONTO_MINIMO:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();

                // The minimum allowed amount comes from the response extra and is formatted with
                // the currency symbol before it is inserted into the message.
                mMontoLayout.setError(String.format(getString(R.string.monto_minimo),
                        SEMUtil.doubleToString(((ResponseWS) result).getExtra().getMinimum(), getMunicipio().getSimboloMoneda())));
                break;

            case ErrorCode.TRANSFERIR_ERROR_MONTO_MAXIMO:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();

                mMontoLayout.setError(String.format(getString(R.string.monto_maximo),
                        SEMUtil.doubleToString(((ResponseWS) result).getExtra().getMaximum(), getMunicipio().getSimboloMoneda())));
                break;

            case ErrorCode.TRANSFERIR_ERROR_MONTO_MAXIMO_PERIODO:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();

                responseWS = (ResponseWS) result;
                // The period start, period end and maximum amount all come from the response extra
                // and fill the periodo_maximo text in that order.
                mMontoLayout.setError(String.format(getString(R.string.periodo_maximo),
                        responseWS.getExtra().getStart(),
                        responseWS.getExtra().getEnd(),
                        SEMUtil.doubleToString(responseWS.getExtra().getMaximum(), getMunicipio().getSimboloMoneda())));
                break;

            case ErrorCode.TRANSFERIR_ERROR_ESTACIONAMIENTO:
            case ErrorCode.TRANSFERIR_ERROR_SALDO_INSUFICIENTE:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();

                // These failures relate to neither field, so the server message is shown as a long
                // toast and the form stays as it was.
                Toast.makeText(getApplicationContext(), result.getMessageError(), Toast.LENGTH_LONG).show();
                setResponse(null);
                break;

            // Invalid session.
            case ErrorCode.TOKEN_INCORRECTO:
                // An invalid session is ended through SEMUtil with the server message; the layout
                // and stored response are left as they are.
                SEMUtil.cerrarSesion(this, result.getMessageError());
                break;
            default:
                break;
        }
    }

    /**
     * Hides all three views and then shows only the one for the current code; an unknown code
     * leaves all three hidden.
     */
    private void showLayout() {
        mProgressView.setVisibility(View.GONE);
        mFormView.setVisibility(View.GONE);
        mErrorConexionView.setVisibility(View.GONE);

        View view = null;
        switch (getLayout()) {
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
        if (view != null)
            view.setVisibility(View.VISIBLE);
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

    /**
     * Part of TaskCallbacks, so the pending response can be set from the task side as well as by
     * this activity.
     */
    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    public void setSaldo(String saldo) {
        this.saldo = saldo;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }
}
