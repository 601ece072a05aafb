/*
 * Login screen for one municipality. On the first resume it looks up the municipality's record in
 * a Firestore collection by its configured code, stores its URLs and fetches its parameters. It
 * then shows the login form, with the input type and hint set by the municipality's user name
 * type. A login validates both fields, sends the credentials through a task fragment that has no
 * view, and handles the server's code. Success registers the push id before the main screen opens;
 * other codes lead to the change-account or change-password screens or mark the form field in
 * error. Four views (splash, progress, form and connection error) are switched through the
 * `layout` field. The last response and layout survive recreation through the saved-state bundle.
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

import ar.edu.ixterio.semmobile.config.MunicipioConfig;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.service.FirebaseWrapper;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;

/**
 * Una pantalla de inicio de sesión que ofrece el inicio de sesión a través de usuario/contraseña.
 */
@Keep
public class LoginActivity extends AppCompatActivity implements TaskCallbacks {

    /**
     * Extra key read in `onActivityResult` for the message that the forgot-password and register
     * screens return.
     */
    public static final String MENSAJE_REQUEST = "MENSAJE_REQUEST";
    private static final String TAG_TASK_FRAGMENT = "login_fragment";
    /**
     * Request codes let `onActivityResult` recognise the results of the register and
     * forgot-password screens; any other code is ignored.
     */
    private static final int REGISTRAR_USUARIO_REQUEST = 2;
    private static final int OLVIDE_CONTRASENIA_REQUEST = 1;

    private SEMFragmentTask mTaskFragment;
    // User interface
    private TextInputEditText mUsuarioEditText;
    private TextInputEditText mPassEditText;
    private TextInputLayout mUsuarioLayout;
    private TextInputLayout mPassLayout;
    private View mFormView;
    private View mProgressView;
    private View mSplashView;
    private View mErrorConexionView;
    // Objetos capturados
    private Usuario usuario;
    //Objetos a modificar
    private ResponseHttp response;
    private Municipio municipio;
    /**
     * Starts on the splash view, which stays until the municipality lookup and parameter fetch
     * finish or fail.
     */
    private int layout = SEMUtil.LAYOUT_SPLASH;
    // Preference
    private SharedPreference preference;

    /**
     * Maps the user name type to a position, then the position to a keyboard and hint. For
     * example, "TELG" gives position 1, a phone keyboard and the cell number hint. "MAIL" and
     * "TEXTO" keep the generic user hint. An unknown type leaves position -1, so the input type
     * and hint stay as the layout defined them.
     */
    private void actualizarDatos() {
        int pos = -1;
        switch (municipio.getTipoNombreUsuario()) {
            case "TEL":
                pos = 0;
                break;
            case "TELG":
                pos = 1;
                break;
            case "MAIL":
                pos = 2;
                break;
            case "TEXTO":
                pos = 3;
                break;
        }

        int id = R.string.prompt_usuario;
        switch (pos) {
            case 0:
                mUsuarioEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                id = R.string.text_nro_cel;
                break;
            case 1:
                mUsuarioEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                id = R.string.text_nro_cel;
                break;
            case 2:
                mUsuarioEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case 3:
                mUsuarioEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
        if (pos >= 0) {
            mUsuarioEditText.setHint(id);
        }

    }

    /**
     * Returns if a task is already running, so double taps or the keyboard action and the button
     * together send only one login. The user field is checked after the password, so when both are
     * empty the focus lands on the user field.
     */
    private void attemptLogin() {

        if (mTaskFragment.isRunning()){
            return;
        }

        mUsuarioLayout.setError(null);
        mUsuarioLayout.setErrorEnabled(Boolean.FALSE);
        mPassLayout.setError(null);
        mPassLayout.setErrorEnabled(Boolean.FALSE);

        String usuario = mUsuarioEditText.getText().toString();
        String password = mPassEditText.getText().toString();


        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(password)) {
            mPassLayout.setError(this.getString(R.string.error_field_required));
            focusView = mPassEditText;
            cancel = true;
        }

        if (TextUtils.isEmpty(usuario)) {
            mUsuarioLayout.setError(this.getString(R.string.error_field_required));
            focusView = mUsuarioEditText;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // The credentials are written into the user object loaded from preferences, together
            // with the municipality id, and that object is what the login task receives.
            this.usuario.setContrasenia(password);
            this.usuario.setUsuario(usuario);
            this.usuario.setIdMunicipio(municipio.getId());

            setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
            HashMap<String, Object> params = new HashMap<>();
            params.put("usuario", this.usuario);
            params.put("urlSem", municipio.getUrlSem());
            mTaskFragment.start(Task.LOGIN, params);
        }
    }

    /**
     * With a stored registration id, it starts the push configuration task with `activa` TRUE;
     * every push result code then opens the main screen in `recibirRespuesta`. With an empty id,
     * it asks Firebase for a token in the background, stores it whenever it arrives, and opens the
     * main screen at once without waiting.
     */
    private void configPusher() {
        String regid = preference.getRegistrationId();
        if (regid.length() != 0) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("regId", regid);
            params.put("usuario", preference.getUsuario());
            params.put("urlSem", preference.getMunicipio().getUrlSem());
            params.put("activa", Boolean.TRUE);

            mTaskFragment.start(Task.CONFIG_PUSHER, params);
        } else {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String regid = instanceIdResult.getToken();
                    preference.setRegistrationId(regid);
                }
            });

            startActivity(new Intent(this.getApplicationContext(), MainActivity.class));
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
            finish();
        }
    }

    /**
     * Uses the server URL that the lookup in `onResume` saved to preferences. The GET_PARAMETROS
     * answer then reloads the municipality from preferences in `recibirRespuesta`.
     */
    private void getParametros() {
        setLayout(SEMUtil.LAYOUT_SPLASH);

        HashMap<String, Object> params = new HashMap<>();
        params.put("id", MunicipioConfig.CODIGO_MUNICIPIO.toString());
        params.put("urlsem", this.getPreference().getUrlSem());

        mTaskFragment.start(Task.GET_PARAMETROS, params);
        Log.d("LOGIN", "start -> " + Task.GET_PARAMETROS);
    }

    /**
     * Codes that keep the user here break out to `showLayout`; codes that open another screen
     * return early. The default case returns without touching the views, so an unlisted code
     * leaves the screen as it was. The stored response is replayed on resume, so a saved login
     * success runs `configPusher` again.
     */
    private void recibirRespuesta(ResponseHttp response) {
        setResponse(response);
        switch (response.getErrorCode()) {
            case ErrorCode.ERROR_CONEXION:
            case ErrorCode.NO_HAY_INTERNET:
            case ErrorCode.ERROR_SERVIDOR:
                // Clearing the response keeps a connection error from being saved and replayed;
                // the retry button repeats the failed task instead.
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                break;
            case ErrorCode.NUMERO_INCORRECTO:
                mUsuarioLayout.setError(response.getMessageError());
                setLayout(SEMUtil.LAYOUT_FORM);
                break;
            case ErrorCode.OK_PUSHER:
            case ErrorCode.ERROR_PUSHER:
            case ErrorCode.ERROR_PUSHER_CONEXION:
                startActivity(new Intent(this.getApplicationContext(), MainActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
                return;
            case ErrorCode.LOGIN_CAMBIAR_CUENTA:
                Intent i = new Intent(this.getApplicationContext(), CambiarCuentaActivity.class);
                startActivity(i);
                this.finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return;
            case ErrorCode.CAMBIAR_CLAVE:
                Intent cambiarClaveIntent = new Intent(this.getApplicationContext(), CambiarClaveActivity.class);
                cambiarClaveIntent.putExtra("activity", 1);
                startActivity(cambiarClaveIntent);
                this.finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return;
            case ErrorCode.INICIO_SESION_CORRECTO:
                configPusher();
                return;
            case ErrorCode.CLAVE_INCORRECTA:
                mPassLayout.setError(response.getMessageError());
                setLayout(SEMUtil.LAYOUT_FORM);
                break;
            case ErrorCode.GET_PARAMETROS:
                // Reloads the municipality after the parameter fetch so that `actualizarDatos`
                // applies its user name type. Clearing the response afterwards stops a later
                // resume from applying it again.
                municipio = preference.getMunicipio();
                actualizarDatos();
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_FORM);
                break;
            default:
                return;
        }
        showLayout();
    }

    /*
     * Shows the view for the current layout and hides the others.
     */
    private void showLayout() {
        // A `layout` value matching none of the four cases leaves every view hidden.
        mSplashView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.GONE);
        mFormView.setVisibility(View.GONE);
        mErrorConexionView.setVisibility(View.GONE);

        View toShow = null;

        switch (getLayout()) {

            case SEMUtil.LAYOUT_PROGRESS_BAR:
                toShow = mProgressView;
                break;

            case SEMUtil.LAYOUT_FORM:
                toShow = mFormView;
                break;

            case SEMUtil.LAYOUT_SPLASH:
                toShow = mSplashView;
                break;

            case SEMUtil.LAYOUT_ERROR_CONEXION:
                toShow = mErrorConexionView;
                break;
        }

        if (toShow != null) {
            toShow.setVisibility(View.VISIBLE);
        }
    }


    public int getLayout() {
        return layout;
    }

    public SharedPreference getPreference() {
        return preference;
    }

    public void setPreference(SharedPreference preference) {
        this.preference = preference;
    }

    public ResponseHttp getResponse() {
        return response;
    }

    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    /**
     * Listener del boton "Mas informacion"
     */
    public void masInformacion(View btn) {
        startActivity(new Intent(this, AyudaActivity.class));
    }

    /**
     * Opens the forgot-password screen for a result; its message is shown as a toast in
     * `onActivityResult`.
     */
    public void olvideClave(View btn) {
        Intent i = new Intent(this.getApplicationContext(), OlvideClaveActivity.class);
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        startActivityForResult(i, OLVIDE_CONTRASENIA_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A toast appears only when the result is OK and carries extras.
        if (requestCode == OLVIDE_CONTRASENIA_REQUEST || requestCode == REGISTRAR_USUARIO_REQUEST) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                if (data.getExtras() != null) {
                    String message = data.getExtras().getString(MENSAJE_REQUEST);
                    Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onCancelled() {
        showLayout();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Set up the login form.
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        // Preferences must exist before any lookup, because the user, municipality and server URL
        // are all read from them.
        setPreference(new SharedPreference(this));

        // User interface
        mUsuarioLayout = findViewById(R.id.usuario_input_layout);
        mUsuarioEditText = findViewById(R.id.usuario_edit_text);

        mPassLayout = findViewById(R.id.password_input_layout);
        mPassEditText = findViewById(R.id.password_edit_text);
        mPassEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL also covers the Enter key of a hardware keyboard, so either way submits
                // the form.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        Button mSignInButton = findViewById(R.id.sign_in_button);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        mFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.progress_bar);
        mSplashView = findViewById(R.id.splash_layout);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);

        FragmentManager fm = getSupportFragmentManager();
        // Null on a first start; after a configuration change it returns the fragment still
        // attached under the tag.
        mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(mTaskFragment, TAG_TASK_FRAGMENT);
            ft.commit();
        }

        // Objetos capturados
        this.usuario = preference.getUsuario();
        this.municipio = preference.getMunicipio();

        // Shows the splash view, since `layout` starts as LAYOUT_SPLASH.
        showLayout();

        if (getIntent().getExtras() != null) {
            // A caller can pass a "mensajeError" extra, which is shown as a long toast.
            String mensajeError = getIntent().getStringExtra("mensajeError");
            if (mensajeError != null) {
                Toast.makeText(this.getApplicationContext(), mensajeError, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onPostExecute(ResponseHttp output) {
        recibirRespuesta(output);
    }

    @Override
    public void onPreExecute() {
        showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) {

    }

    /**
     * Both the response and the layout are restored. `onSaveInstanceState` always writes "layout",
     * so the screen comes back showing the same view.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            String strRespuesta = savedInstanceState.getString("response");
            if (strRespuesta != null) {
                ResponseWS res = JsonUtils.gson().fromJson(strRespuesta, ResponseWS.class);
                setResponse(res);
            }

            setLayout(savedInstanceState.getInt("layout"));
            showLayout();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Replays the saved response before deciding whether the municipality lookup is needed.
        if (getResponse() != null){
            this.recibirRespuesta(getResponse());
        }

        // First start: looks up this municipality by its code, saves its URLs, then loads the
        // parameters. When the lookup fails the connection error view is shown; its retry makes
        // the screen anew, which looks the municipality up again.
        if (mTaskFragment.getmTask() == null) {
            // The collection is queried for documents whose "codigo" field equals the configured
            // municipality code.
            com.google.android.gms.tasks.Task<QuerySnapshot> tarea = new FirebaseWrapper().getInstance(this.getApplicationContext())
                    .collection("municipios-prod")
                    .whereEqualTo("codigo", MunicipioConfig.CODIGO_MUNICIPIO.toString()).get();
            tarea.addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                @Override
                public void onSuccess(QuerySnapshot documentSnapshots) {
                    // Each matching document stores its two URLs and starts the parameter fetch.
                    // If no document matches, nothing starts and the splash view stays.
                    for (QueryDocumentSnapshot document : documentSnapshots) {
                        String urlSem = (String) document.getData().get("urlSem");
                        String urlMunicipio = (String) document.getData().get("urlMunicipio");

                        SharedPreference preference = new SharedPreference(LoginActivity.this.getApplicationContext());
                        preference.setUrlSem(urlSem);
                        preference.setUrlMunicipio(urlMunicipio);

                        LoginActivity.this.getParametros();
                    }
                }
            });
            tarea.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                    showLayout();
                }
            });

        } else {
            // A task already exists, as after recreation, so only the input type and hint are
            // applied again, from the municipality already loaded.
            actualizarDatos();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (getResponse() != null){
            outState.putString("response", JsonUtils.gson().toJson(getResponse()));
        }

        // The layout is always saved, even without a response, so a splash or error view survives
        // rotation.
        outState.putInt("layout", layout);
    }

    /**
     * Called from `reintentar` with the fragment's last task, so a retry repeats whichever step
     * failed: parameters, login or push configuration.
     */
    @Override
    public void realizarOperacion(Task task) {
        switch (task) {
            case GET_PARAMETROS:
                getParametros();
                break;
            case LOGIN:
                attemptLogin();
                break;
            case CONFIG_PUSHER:
                configPusher();
                break;
            default:
                break;
        }
    }

    /**
     * Opens registration for a result; its message is shown as a toast in `onActivityResult`.
     */
    public void registrarse(View btn) {
        Intent i = new Intent(this.getApplicationContext(), RegistrarActivity.class);
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        startActivityForResult(i, REGISTRAR_USUARIO_REQUEST);
    }

    /**
     * Listener del boton "Reintentar" en la vista de error de conexion
     */
    public void reintentar(View btn) {
        if (mTaskFragment.getmTask() != null) {
            this.realizarOperacion(mTaskFragment.getmTask());
        } else {
            // No task yet: the municipality lookup failed, and a new screen looks it up again.
            recreate();
        }
    }

    /**
     * Only stores the value; the views change when `showLayout` next runs.
     */
    public void setLayout(int layout) {
        this.layout = layout;
    }

}
