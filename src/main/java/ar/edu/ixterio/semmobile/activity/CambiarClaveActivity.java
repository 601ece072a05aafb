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
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import java.util.HashMap;

/**
 * Screen that changes the user's password. The visible state is held in the field layout: 0 shows
 * progress, 1 the form, 3 the connection error. Other values hide all three views.
 */
@Keep
public class CambiarClaveActivity extends AppCompatActivity implements TaskCallbacks {

    private Usuario usuario;

    private TextInputEditText mPassActualEditText;
    private TextInputEditText mPassNuevaEditText;
    private TextInputEditText mPassConfirmarEditText;

    private TextInputLayout mPassActualLayout;
    private TextInputLayout mPassNuevaLayout;
    private TextInputLayout mPassConfirmarLayout;

    private View mProgressView;
    private View mFormView;
    private View mErrorConexionView;

    /**
     * Starts at 1 so a fresh screen shows the form. onRestoreInstanceState overwrites it after a
     * rotation.
     */
    private int layout = SEMUtil.LAYOUT_FORM;
    private ResponseHttp response;

    private Municipio municipio;

    // Fragmento de tarea
    private static final String TAG_TASK_FRAGMENT = "task_fragment";
    private SEMFragmentTask mTaskFragment;
    /**
     * Integer rather than int, and only set when the intent has extras. It can therefore be null,
     * so it is checked before the comparison with 1 on a success response and before putInt in
     * onSaveInstanceState.
     */
    private Integer actividad;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cambiar_clave);
        Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        // Si hay informacion recibida de otra activity la tomo
        if(getIntent().getExtras() != null){
            // Defaults to 1 when extras exist but lack the key. A value of 1 makes a successful
            // change go back to MainActivity.
            setActividad(getIntent().getIntExtra("activity", 1));
        }

        // Seteo del layout de la vista.
        mPassActualLayout = (TextInputLayout) findViewById(R.id.pass_actual_input_layout);
        mPassActualEditText = (TextInputEditText) findViewById(R.id.pass_actual_edit_text);
        mPassNuevaLayout = (TextInputLayout) findViewById(R.id.pass_nueva_input_layout);
        mPassNuevaEditText = (TextInputEditText) findViewById(R.id.pass_nueva_edit_text);
        mPassConfirmarLayout = (TextInputLayout) findViewById(R.id.pass_repetir_input_layout);
        mPassConfirmarEditText = (TextInputEditText) findViewById(R.id.pass_repetir_edit_text);

        // Presionar enter sobre el editText
        mPassConfirmarEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptCambiarClave();
                    return true;
                }
                return false;
            }
        });

        mFormView = findViewById(R.id.form);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);

        // Seteo de listener el boton para ejecutar la tarea.
        Button mCambiarClaveButton = (Button) findViewById(R.id.cambiar_clave_button);
        mCambiarClaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                attemptCambiarClave();
            }
        });

        // Obtiene el fragmento de tarea
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The task fragment is looked up by tag so a task started before a configuration change
        // survives it. A second instance is created only when none is registered yet.
        mTaskFragment = (SEMFragmentTask) fragmentManager.findFragmentByTag(TAG_TASK_FRAGMENT);

        // En caso de que el fragmento sea nulo, lo crea
        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(mTaskFragment, TAG_TASK_FRAGMENT);
            transaction.commit();
        }

        // Obtengo los datos almacenados en el dispositivo
        SharedPreference preference = new SharedPreference(this);
        this.usuario = preference.getUsuario();
        this.municipio = preference.getMunicipio();


        // Muestro la primera layout
        showLayout();
    }

    /**
     * Metodo que abre la actividad AyudaActivity para complementar el error mostrado
     */
    public void masInformacion(View view) {
        startActivity(new Intent(this, AyudaActivity.class));
    }

    /**
     * Metodo utilizado para intentar el envio de los datos para cambiar la clave
     */
    private void attemptCambiarClave() {

        // Ignores repeated taps, and the IME done action, while a request is in flight.
        if (mTaskFragment.isRunning()) {
            // La tarea se esta ejecutando.
            return;
        }

        // Limpio los errores.
        mPassActualLayout.setError(null);
        // Passing FALSE as well as clearing the text collapses the error area left by a previous
        // attempt.
        mPassActualLayout.setErrorEnabled(Boolean.FALSE);
        mPassNuevaLayout.setError(null);
        mPassNuevaLayout.setErrorEnabled(Boolean.FALSE);
        mPassConfirmarLayout.setError(null);
        mPassConfirmarLayout.setErrorEnabled(Boolean.FALSE);

        // Almaceno los valores ingresados.
        String claveActual = mPassActualEditText.getText().toString();
        String clave = mPassNuevaEditText.getText().toString();
        String confirmar = mPassConfirmarEditText.getText().toString();


        // Verifico los datos ingresados
        boolean cancel = false;
        View focusView = null;


        // The checks run from the last field to the first, so focusView ends on the topmost
        // invalid field. Example: with the current and new passwords empty, focus goes to the
        // current password field. All three errors are still shown.
        if (TextUtils.isEmpty(confirmar)) {
            mPassConfirmarLayout.setError(getString(R.string.error_field_required));
            focusView = mPassConfirmarEditText;
            cancel = true;
        } else if (!confirmar.equals(clave)) {
            mPassConfirmarLayout.setError(getString(R.string.error_pass_no_coincide));
            focusView = mPassConfirmarEditText;
            cancel = true;
        }

        if (TextUtils.isEmpty(clave)) {
            mPassNuevaLayout.setError(getString(R.string.error_field_required));
            focusView = mPassNuevaEditText;
            cancel = true;
        }

        if (TextUtils.isEmpty(claveActual)) {
            mPassActualLayout.setError(getString(R.string.error_field_required));
            focusView = mPassActualEditText;
            cancel = true;
        }

        if (cancel) {
            // Hubo un error.
            focusView.requestFocus();
        } else {
            // Muestro el progreso y realizo la tarea.

            // Parámetros del task
            HashMap<String, Object> params = new HashMap<>();
            params.put("usuario", getUsuario());
            // The current password is sent as "clave" and the new one as "claveNueva". Only the
            // confirmation is compared locally.
            params.put("clave", claveActual);
            params.put("claveNueva", clave);
            params.put("urlSem", municipio.getUrlSem());

            // Comenzar tarea con los parametros pasados.
            setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
            setResponse(null);
            mTaskFragment.start(Task.CAMBIAR_CLAVE, params);

        }
    }

    /**
     * Metodo que procesa los datos recibidos desde el servidor
     *
     * @param response : respuesta recibida desde el servidor
     */
    private void recibirRespuesta(ResponseHttp response) {
        // The response is kept until a case or a new attempt clears it, so onResume can process it
        // again after the activity is recreated. Cases that don't clear it will run again on every
        // resume.
        setResponse(response);
        switch (response.getErrorCode()) {
            // Codes -2, -1 and 7 are treated as connection failures. The response is dropped so
            // the error view isn't re-triggered on resume.
            case ErrorCode.ERROR_CONEXION:
            case ErrorCode.NO_HAY_INTERNET:
            case ErrorCode.ERROR_SERVIDOR:
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                showLayout();
                break;
            case ErrorCode.TOKEN_INCORRECTO:
                SEMUtil.cerrarSesion(this, response.getMessageError());
                break;
            // On code 18, the screen closes and, only when opened with actividad 1, MainActivity
            // is started first.
            case ErrorCode.CLAVE_MODIFICADA:
                Toast.makeText(getApplicationContext(), response.getMessageError(), Toast.LENGTH_LONG).show();
                if (actividad != null && actividad == 1) {
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                finish();
                break;
            case ErrorCode.ERROR_CLAVE_MODIFICADA:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                mPassNuevaLayout.setError(response.getMessageError());
                break;
            // Codes 19, 24, 25 and 26 are all reported against the new password field. Code 29 is
            // reported against the current password field. Any other code leaves the view
            // unchanged.
            case ErrorCode.ERROR_CLAVE_MODIFICADA_1:
            case ErrorCode.ERROR_CLAVE_MODIFICADA_2:
            case ErrorCode.ERROR_CLAVE_MODIFICADA_3:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                mPassNuevaLayout.setError(response.getMessageError());
                break;
            case ErrorCode.ERROR_CLAVE_ACTUAL_INCORRECTA:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                mPassActualLayout.setError(response.getMessageError());
                break;
        }

    }

    @Override
    public void realizarOperacion(Task task) {
        // Only CAMBIAR_CLAVE is handled. It re-runs validation, so a retry uses whatever is in the
        // fields at that moment.
        switch (task) {
            case CAMBIAR_CLAVE:
                attemptCambiarClave();
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);

        if (inState != null) {
            String responseJson = inState.getString("response");
            if (responseJson != null) {
                // The response is restored as ResponseWS, the concrete type serialized in
                // onSaveInstanceState.
                setResponse(JsonUtils.gson().fromJson(responseJson, ResponseWS.class));
            }
            // getInt returns 0 when the key is absent. This replaces any value taken from the
            // intent.
            setActividad(inState.getInt("actividad"));
            setLayout(inState.getInt("layout"));
            showLayout();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Si la respuesta recibida no es nula.
        if (getResponse() != null) {
            // Replays a response that arrived or was restored while the activity was not in the
            // foreground.
            recibirRespuesta(getResponse());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getResponse() != null) {
            // Almacena en el objeto la respuesta recibida desde el servidor
            outState.putString("response", JsonUtils.gson().toJson(getResponse()));
        }

        // Almaceno la siguiente informacion para poder devolverme.
        if (this.actividad != null) {
            outState.putInt("actividad", this.actividad);
        }
        outState.putInt("layout", this.layout);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        // The activity is finished directly instead of relying on the parent activity declared in
        // the manifest.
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

        // All three views are hidden first, so exactly one, or none for unknown values, stays
        // visible.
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
            // Retrying re-runs the last task type with the current field contents, not the stored
            // parameters.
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

    public void setActividad(Integer actividad) {
        this.actividad = actividad;
    }

}
