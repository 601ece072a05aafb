/*
 * Runs the main parking screen, which starts and ends parking sessions. Button and drawer actions
 * build a parameter map and hand it to the retained SEMFragmentTask through mTaskFragment.start.
 * Results come back through the TaskCallbacks methods into recibirRespuesta, which switches on the
 * response error code. Each case sets two pieces of shared state: `layout` chooses between the
 * progress bar, the form and the connection-error view (applied by showLayout), and `visible`
 * chooses which of the three parking fragments shows (applied by showFragment). onResume reloads
 * the user and re-applies both states, then calls iniciando. iniciando reads server URLs from
 * Firestore and starts the parameter request that begins the chain of network calls.
 */
package ar.edu.ixterio.semmobile.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import ar.edu.ixterio.semmobile.config.MunicipioConfig;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.EstacionamientoMultipleFragment;
import ar.edu.ixterio.semmobile.fragment.FinalizarEstacionamientoFragment;
import ar.edu.ixterio.semmobile.fragment.InicioEstacionamientoFragment;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.EstacionamientoActivo;
import ar.edu.ixterio.semmobile.model.InfoInicial;
import ar.edu.ixterio.semmobile.model.InfoSlide;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.NotificacionEstacionamiento;
import ar.edu.ixterio.semmobile.model.Patente;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.receiver.ActivityTransitionReceiver;
import ar.edu.ixterio.semmobile.receiver.AlarmaReceiver;
import ar.edu.ixterio.semmobile.service.FirebaseWrapper;
import ar.edu.ixterio.semmobile.service.UnsubscribePusherIntentService;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.DialogUtils;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main screen activity. It receives drawer item clicks, results from the task fragment, and
 * selections from the multiple-parking list. Its fields survive rotation through
 * onSaveInstanceState and onRestoreInstanceState.
 */
@Keep
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        TaskCallbacks,
        EstacionamientoMultipleFragment.OnEstacionamientoSelectedListener {

    /**
     * Values stored in `visible` and read by showFragment. START_VIEW hides all three fragments,
     * so nothing shows until a response picks one.
     */
    private static final int START_VIEW = 4;
    private static final int INICIO_VIEW = 1;
    /**
     * The same numbers 2 and 3 are stored in viewBack by addEstacionamientoMultiple and
     * addEstacionamiento. onBackPressed reads them to choose the screen to return to.
     */
    private static final int FIN_VIEW = 2;
    private static final int MULTIPLE_VIEW = 3;
    /**
     * Tag used to find the task fragment again after the activity is recreated, so a running task
     * is not started twice.
     */
    private static final String TAG_TASK_FRAGMENT = "main_fragment";

    /**
     * Wrapper over stored app data. It must be created in onCreate before the user, municipio,
     * parkings or notification records are read.
     */
    private SharedPreference preference;
    /**
     * Last response received from the task fragment. Several switch cases cast it to ResponseWS,
     * so every handled response must carry that type. Set to null once a response has been fully
     * handled.
     */
    private ResponseHttp response;
    /**
     * Retained headless fragment that runs the network tasks and reports back through the
     * TaskCallbacks methods.
     */
    private SEMFragmentTask mTaskFragment;
    private InicioEstacionamientoFragment mInicioFragment;
    private FinalizarEstacionamientoFragment mFinFragment;
    private EstacionamientoMultipleFragment mMultipleFragment;

    /**
     * Screen state read by showLayout: LAYOUT_PROGRESS_BAR, LAYOUT_FORM or LAYOUT_ERROR_CONEXION.
     * Every task starter sets it to LAYOUT_PROGRESS_BAR before starting, so onPreExecute shows
     * the spinner.
     */
    private int layout = SEMUtil.LAYOUT_FORM;
    /**
     * Which parking fragment is shown. It starts at START_VIEW, so the first onResume hides all
     * three until a response arrives.
     */
    private int visible = START_VIEW;
    /**
     * Last plate typed in the add-plate dialog. It is kept so a server rejection (codes 21 and
     * 145) can reopen the dialog with the same text.
     */
    private String mPatente;
    /**
     * Destination for the next back press. 0 means normal back behaviour; 2 returns to the
     * end-parking view of the first stored parking; 3 returns to the multiple-parking list. The
     * value is reset to 0 after it is used.
     */
    private Integer viewBack = 0;
    private Usuario usuario;
    private Municipio municipio;

    private View mProgressView;
    private View mErrorConexionView;
    private View mFormView;
    private TextInputLayout mPatenteLayout;
    private TextInputEditText mPatenteEditText;
    /**
     * Holds the one dialog currently tracked. mostrarDialogPatente checks it to avoid stacking a
     * second dialog while this one is showing.
     */
    private Dialog dialog;
    /**
     * The municipio listener that iniciando adds on each resume; removed on pause.
     */
    private ListenerRegistration municipioListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Inicializa las preferencias
        this.preference = new SharedPreference(this);
        // Both values are read once here. onResume reloads only usuario, and municipio is reloaded
        // only by response code 23.
        this.municipio = this.preference.getMunicipio();
        this.usuario = this.preference.getUsuario();

        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);
        mFormView = findViewById(R.id.content_frame);

        // Muestra el nombre del usuario conectado
        View header = navigationView.getHeaderView(0);
        TextView usuarioTextView = header.findViewById(R.id.usuarioTextView);
        // Assumes a stored user exists. A null usuario would throw here before any screen logic
        // runs.
        String bienvenido = String.format(getString(R.string.main_bienvenido), usuario.getUsuario());
        usuarioTextView.setText(bienvenido);

        // Recuperar instancia de los Fragments
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        // The three parking fragments are found by id, not created here. The show and refresh
        // methods all assume they are present.
        mInicioFragment = (InicioEstacionamientoFragment) supportFragmentManager.findFragmentById(R.id.inicio_fragment);
        mFinFragment = (FinalizarEstacionamientoFragment) supportFragmentManager.findFragmentById(R.id.fin_fragment);
        mMultipleFragment = (EstacionamientoMultipleFragment) supportFragmentManager.findFragmentById(R.id.multiple_fragment);
        // Fragment que ejecuta las tareas
        mTaskFragment = (SEMFragmentTask) supportFragmentManager.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            fragmentTransaction.add(mTaskFragment, TAG_TASK_FRAGMENT);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first. Only when it is closed does viewBack decide
        // the destination.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Any viewBack value other than 2 or 3 falls to the default branch and leaves the
            // activity. The return skips the reset at the end of the method.
            switch (viewBack) {
                default:
                    super.onBackPressed();
                    return;
                case FIN_VIEW:
                    // Volver a la vista de fin de estacionamiento
                    EstacionamientoActivo activo = preference.getEstacionamientos().get(0);
                    activo.setInicioNuevo(true);
                    preference.guardarEstacionamientoActivo(activo);
                    finEstacionamientoView();
                    break;
                case MULTIPLE_VIEW:
                    // Volver a la vista de estacionamientos múltiples
                    estacionamientoMultipleView();
                    break;
            }
            // Cleared so a second back press behaves normally instead of jumping back again.
            viewBack = 0;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The refresh action re-queries the server for the parking state. This also resets
        // viewBack.
        if (id == R.id.action_actualizar) {
            consultarEstado();
            return true;
        } else if (id == R.id.action_notificacion) {
            Intent i = new Intent(this, NotificacionesActivity.class);
            startActivity(i);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Stays null when an item's feature is turned off for the current municipio. The null
        // check after the switch then opens the "service not available" screen.
        Intent i = null;

        switch (id) {
            // This item opens the zones screen directly and returns early, so it never reaches the
            // shared start-and-close code below.
            case R.id.nav_zonas:
                if (getMunicipio().getMostrarZonaEM()) {
                    verZonasEMActivity();
                    ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                    return true;
                }
                break;
            case R.id.nav_buscar_lugar_libre:
                if (getMunicipio().getMostrarOcupacionCuadras()) {
                    i = new Intent(this, OcupacionCuadrasActivity.class);
                    break;
                }
                break;
            case R.id.nav_buscar_punto_venta:
                if (getMunicipio().getMostrarPuntosVenta()) {
                    i = new Intent(getApplicationContext(), PuntosDeVentaActivity.class);
                    break;
                }
                break;
            case R.id.nav_patentes:
                i = new Intent(this, PatentesActivity.class);
                break;
            case R.id.nav_comprar_credito:
                if (getMunicipio().getCargaCreditoHabilitada()) {
                    i = new Intent(this, MediosDePagoActivity.class);
                    i.putExtra("cargaCredito", true);
                    break;
                }
                break;
            case R.id.nav_transferir:
                if (getMunicipio().getPasameSaldo()) {
                    i = new Intent(getApplicationContext(), TransferirCreditoActivity.class);
                    break;
                }
                break;
            case R.id.nav_movimientos:
                if (getMunicipio().getMostrarUltimasTransacciones()) {
                    i = new Intent(getApplicationContext(), TransaccionesActivity.class);
                    break;
                }
                break;
            case R.id.nav_infracciones:
                // Violations open one of two screens. The payment screen is used when voluntary
                // payment is enabled without the query option; the search screen is used when both
                // are enabled. If payment is disabled, i stays null.
                if (getMunicipio().getPagoVoluntarioHabilitado() && !getMunicipio().getPagoVoluntarioConsulta()) {
                    i = new Intent(this, MediosDePagoActivity.class);
                    i.putExtra("cargaCredito", false);
                    i.putExtra("iniciarPago", false);
                    break;
                } else if (getMunicipio().getPagoVoluntarioHabilitado() && getMunicipio().getPagoVoluntarioConsulta()) {
                    i = new Intent(getApplicationContext(), BuscarInfraccionesActivity.class);
                    break;
                }
                break;
            case R.id.nav_modificar_contrasenia:
                // Redirigir la vista a Modificar contraseña
                i = new Intent(getApplicationContext(), CambiarClaveActivity.class);
                i.putExtra("activity", 2);
                break;
            // Settings, help, logout and unknown items handle the drawer themselves and return
            // early, skipping the fade transition used below.
            case R.id.nav_ajustes:
                i = new Intent().setClass(this, SettingsActivity.class);
                startActivity(i);
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                return true;
            case R.id.nav_ayuda:
                i = new Intent(this, AyudaActivity.class);
                startActivity(i);
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                return true;
            case R.id.nav_salir:
                dialog = cerrarSesionDialog();
                dialog.show();
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                return true;
            default:
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                return true;
        }

        // Reached for every feature item whose municipio flag is off. One handling point covers
        // all of them.
        if (i == null) {
            // La opción no está habilitada para el municipio
            servicioNoDisponible();
            ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
            return true;
        }

        // Common exit for the items that chose a target activity: start it with a fade, then close
        // the drawer.
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onCancelled() {
        // Re-applies the current `layout` value. Because starters set it to 0, a cancelled task
        // keeps showing the progress bar unless something else changes `layout`.
        showLayout();
    }

    @Override
    public void onPostExecute(ResponseHttp response) {
        // Every finished task goes through recibirRespuesta. That method decides the next screen
        // from the error code.
        recibirRespuesta(response);
    }

    @Override
    public void onPreExecute() {
        // Called when a task starts. The starter has already set `layout` to 0, so this shows the
        // progress bar.
        showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) {
        // INTENCIONALMENTE EN BLANCO
    }

    @Override
    public void realizarOperacion(Task task) {
        // Maps a Task value back to the method that starts it. reintentar uses this to repeat the
        // last task after a connection error. Task values not listed here do nothing.
        switch (task) {
            case LOGIN:
                login();
                break;
            case GET_ESTADO_ESTACIONAMIENTO:
                consultarEstado();
                break;
            case INICIAR_ESTACIONAMIENTO:
                iniciarEstacionamiento();
                break;
            case FIN_ESTACIONAMIENTO:
                finalizarEstacionamiento();
                break;
            case GET_PARAMETROS:
                getParametros();
                break;
            case ADD_PATENTE:
                addPatenteTask();
                break;
            case CONFIG_PUSHER:
                configPusher();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from alarmaDialog, which opens SettingsActivity so the user can
        // turn on the reminder.
        if (requestCode == 1) {
            // Inicializar la alarma si fue activada desde las preferencias
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(this);
            Boolean activar = preferences.getBoolean("alarma_switch", false);
            // The frequency preference is stored as text. A non-numeric value makes parseInt throw
            // NumberFormatException; the default "0" means no alarm.
            Integer tiempo = Integer.parseInt(preferences.getString("alarma_frequency", "0"));

            // Unlike iniciarAlarma, this sets a repeating alarm. For example, a frequency of "10"
            // gives 10 * 60 * 1000 = 600000 ms, so the alarm fires after ten minutes and then
            // every ten minutes.
            if (activar && (tiempo > 0)) {
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // Request code 0 and the same AlarmaReceiver intent as in iniciarAlarma and
                // cancelarAlarma. This yields a matching PendingIntent, so cancelarAlarma can
                // remove this alarm.
                PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmaReceiver.class), 0);
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + tiempo * 60 * 1000,
                        tiempo * 60 * 1000, alarmIntent);
                // This flag is what cancelarAlarma checks. Without it, ending a parking would
                // leave the alarm running.
                preferences.edit().putBoolean("alarma_activada", true).apply();
                setResponse(null);
            }
        }
    }

    @Override
    public void onEstacionamientoSelected(EstacionamientoActivo estacionamiento) {
        // MULTIPLE_VIEW is 3, so the next back press from the end-parking view returns to the
        // list.
        setViewBack(MULTIPLE_VIEW);
        // Marked false here, while the single-parking paths in recibirRespuesta mark it true. The
        // end-parking fragment can therefore tell a picked entry from a fresh or sole one.
        estacionamiento.setInicioNuevo(false);
        // The chosen parking is saved before the end-parking view is refreshed and shown.
        preference.guardarEstacionamientoActivo(estacionamiento);
        finEstacionamientoView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The response is stored as JSON through Gson because the Bundle cannot hold the object
        // directly.
        if (getResponse() != null) {
            outState.putString("response", JsonUtils.gson().toJson(getResponse()));
        }
        outState.putInt("layout", layout);
        // mPatente may be null. putString accepts a null value, and restoring returns null again.
        outState.putString("patente", mPatente);
        outState.putInt("viewBack", viewBack);
        outState.putInt("visible", visible);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            String responseJSON = savedInstanceState.getString("response");
            if (responseJSON != null) {
                // Restored as ResponseWS regardless of the runtime type it was saved from. This
                // matches the casts used in recibirRespuesta.
                setResponse(JsonUtils.gson().fromJson(responseJSON, ResponseWS.class));
            }
            // Only the fields are restored here. onResume, which runs afterwards, calls showLayout
            // and showFragment to apply them to the views.
            setLayout(savedInstanceState.getInt("layout"));
            setmPatente(savedInstanceState.getString("patente"));
            setViewBack(savedInstanceState.getInt("viewBack"));
            setVisible(savedInstanceState.getInt("visible"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the stored Firebase token on every resume, so configPusher normally finds one.
        updateIDFirebase();
        // Si hubiera venido desde la notificación de PUSH de SEM, abrir las notificaciones.
        String gcm = getIntent().getStringExtra("gcm");
        // When the activity was opened from a push notification with this marker, the
        // notifications screen opens. The extra is removed so later resumes do not open it again.
        if (gcm != null && gcm.equals("GCM_SEM")) {
            Intent i = new Intent(this, NotificacionesActivity.class);
            startActivity(i);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            getIntent().removeExtra("gcm");
        }
        // Para que se actualice el usuario si cambió.
        this.usuario = this.preference.getUsuario();
        showLayout();
        showFragment();
        // Runs last, after the restored layout and fragment are shown. It starts the
        // Firestore-driven load, or goes to login.
        iniciando();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // iniciando adds it again on resume.
        if (municipioListener != null) {
            municipioListener.remove();
            municipioListener = null;
        }
    }

    /**
     * Shows an ongoing-parking reminder and records it. The stored record's id is the notification
     * id, so cancelNotificacionInicio can later find and cancel it by plate and zone.
     */
    private void addNotificacionInicio(String patente, String zona, String hora) {
        // Agregar la notificación para recordar el estacionamiento
        NotificacionEstacionamiento notificacion = new NotificacionEstacionamiento();
        // Taking the id from preference gives each reminder its own notification id. Two parkings
        // then do not replace each other's notification.
        notificacion.setId(preference.nextNotificacionID());
        notificacion.setHora(hora);
        notificacion.setZona(zona);
        notificacion.setPatente(patente);
        preference.guardarNotificacion(notificacion);

        String content = getString(R.string.em_estacionamiento_notificacion,
                patente, zona, hora);

        // Prepare intent which is triggered if the
        // notification is selected
        Intent intent = new Intent(this, MainActivity.class);
        // These flags open MainActivity as a fresh task when the notification is tapped, clearing
        // any screens stacked above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        // Android O and later require a channel. Creating a channel with an id that already exists
        // does not duplicate it, so calling this on every notification is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.pref_title_notifications_sem);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("my_channel_id_01", name, importance);
            notificationManager.createNotificationChannel(mChannel);
            builder = new NotificationCompat.Builder(getApplicationContext(), mChannel.getId());
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
        }

        builder.setSmallIcon(R.drawable.ic_notification_sem)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(content);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(content);
        style.setSummaryText(getString(R.string.item_estacionamiento));
        builder.setStyle(style)
                .setAutoCancel(false)
                .setContentIntent(pIntent);
        // Build the notification as an Notification object
        // by using the builder
        Notification notification = builder.build();
        // The notification is posted under the stored id. This is the same id that
        // cancelNotificacionInicio passes to cancel.
        notificationManager.notify(notificacion.getId(), notification);
    }

    private void cancelNotificacionInicio(String patente, String zona) {
        // Si existe, borrar la notificación para el estacionamiento
        NotificacionEstacionamiento notificacion = preference.getNotificacionEstacionamiento(patente, zona);
        if (notificacion != null) {
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            // The system notification is cancelled before the stored record is removed, because
            // the id comes from that record.
            notificationManager.cancel(notificacion.getId());
            preference.removeNotificacion(notificacion);
        }
    }

    /**
     * Starts the LOGIN task with the stored user and the municipio's service URL. Setting `layout`
     * to 0 first makes onPreExecute show the progress bar.
     */
    private void login() {
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        // Ejecuta task de login del usuario
        Map<String, Object> params = new HashMap<>();
        params.put("usuario", this.usuario);
        params.put("urlSem", this.municipio.getUrlSem());
        mTaskFragment.start(Task.LOGIN, params);
        Log.d(MainActivity.class.getCanonicalName(), "start -> " + Task.LOGIN);
    }

    private void consultarEstado() {
        // Clears any pending back destination, because the server's answer decides the screen from
        // scratch.
        viewBack = 0;
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        // Ejecuta task para consultar el estado del estacionamiento
        Map<String, Object> params = new HashMap<>();
        params.put("usuario", this.usuario);
        params.put("urlSem", this.municipio.getUrlSem());
        mTaskFragment.start(Task.GET_ESTADO_ESTACIONAMIENTO, params);
        Log.d(MainActivity.class.getCanonicalName(), "start -> " + Task.GET_ESTADO_ESTACIONAMIENTO);
    }

    /**
     * Requests the app parameters for the configured municipio code. The URL comes from
     * preference, which iniciando has just filled from Firestore, not from the cached municipio
     * object.
     */
    private void getParametros() {
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        // Ejecuta task para obtener los parámetros iniciales de la app
        Map<String, Object> params = new HashMap<>();
        params.put("id", MunicipioConfig.CODIGO_MUNICIPIO.toString());
        params.put("urlsem", getPreference().getUrlSem());
        mTaskFragment.start(Task.GET_PARAMETROS, params);
        Log.d(MainActivity.class.getCanonicalName(), "start -> " + Task.GET_PARAMETROS);
    }

    /**
     * Logout confirmation. It cannot be dismissed by back or outside touch, so the user must
     * choose accept or cancel. Accept ends the push registration, then hands off to
     * SEMUtil.cerrarSesion with no message.
     */
    private Dialog cerrarSesionDialog() {
        Resources res = getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(res.getString(R.string.action_cerrar_sesion));
        builder.setMessage(res.getString(R.string.dialog_cerrar_sesion));
        builder.setCancelable(false);
        builder.setPositiveButton(res.getString(R.string.aceptar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface aDialog, int aId) {
                        aDialog.cancel();
                        unsubscribePusher();
                        SEMUtil.cerrarSesion(MainActivity.this, null);
                    }
                });
        builder.setNegativeButton(res.getString(R.string.cancelar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface aDialog, int aId) {
                        aDialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        return alert;
    }

    /**
     * The list is refreshed before it is made visible, so it never shows stale entries.
     */
    private void estacionamientoMultipleView() {
        mMultipleFragment.updateUI();
        setVisible(MULTIPLE_VIEW);
        showFragment();
    }

    private void confirmarInicioEstacionamiento() {
        // Without a selected plate, only a toast is shown and nothing is sent.
        Patente patenteS = mInicioFragment.getPatenteSeleccionada();
        if (patenteS == null) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.em_error_patente), Toast.LENGTH_LONG).show();
        } else {
            Resources res = getResources();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(res.getString(R.string.confirmacion));
            // The confirmation text is a format string filled with the plate's info() and rendered
            // as HTML.
            String mensaje = String.format(res.getString(R.string.confirmacion_inicio), patenteS.info());
            builder.setMessage(SEMUtil.fromHtml(mensaje));
            builder.setCancelable(false);
            builder.setPositiveButton(res.getString(R.string.aceptar),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface  aDialog, int aId) {
                            aDialog.cancel();
                            // Accepting goes straight to the start request. iniciarEstacionamiento
                            // reads the selected plate and zone again from the fragment.
                            iniciarEstacionamiento();
                        }
                    });
            builder.setNegativeButton(res.getString(R.string.cancelar),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface aDialog, int aId) {
                            aDialog.cancel();
                        }
                    });
            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void iniciarEstacionamiento() {
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        // Ejecuta task para iniciar el estacionamiento
        Map<String, Object> params = new HashMap<>();
        params.put("usuario", this.usuario);
        params.put("urlSem", this.municipio.getUrlSem());
        // Assumes a plate and a zone are both selected. A null zone would throw when its id is
        // read.
        params.put("patente", mInicioFragment.getPatenteSeleccionada().toString());
        params.put("zona", mInicioFragment.getZonaSeleccionada().getId());
        mTaskFragment.start(Task.INICIAR_ESTACIONAMIENTO, params);
        Log.d(MainActivity.class.getCanonicalName(), "start -> " + Task.INICIAR_ESTACIONAMIENTO);
    }

    private void finalizarEstacionamiento() {
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        // Ejecuta task para finalizar el estacionamiento
        Map<String, Object> params = new HashMap<>();
        // The plate to end comes from the end-parking fragment, not from the start form.
        params.put("matricula", mFinFragment.getmPatente());
        params.put("usuario", this.usuario);
        params.put("urlSem", this.municipio.getUrlSem());
        mTaskFragment.start(Task.FIN_ESTACIONAMIENTO, params);
        Log.d(MainActivity.class.getCanonicalName(), "start -> " + Task.FIN_ESTACIONAMIENTO);
    }

    /**
     * Called after a successful start. If the reminder is enabled with a positive frequency, it
     * sets a single alarm and records it. Otherwise it asks once whether to enable it, unless the
     * user chose not to be asked again.
     */
    private void iniciarAlarma() {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        Boolean activar = preferences.getBoolean("alarma_switch", false);
        // For example, a frequency of "15" gives 15 * 60 * 1000 = 900000 ms, so the alarm fires
        // fifteen minutes after the start.
        Integer tiempo = Integer.parseInt(preferences.getString("alarma_frequency", "0"));

        if (activar && tiempo > 0) {
            // Inicializar y lanzar una alarma
            AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmaReceiver.class), 0);
            Long ahora = SystemClock.elapsedRealtime();
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, ahora + tiempo * 60 * 1000, alarmIntent);
            preferences.edit().putBoolean("alarma_activada", true).apply();
            // alarma_time stores the elapsed-realtime value at which the alarm was set, not the
            // time it fires.
            preferences.edit().putLong("alarma_time", ahora).apply();
        } else {
            Boolean checked = preferences.getBoolean("check_recordar", false);
            // The return skips setResponse(null). Both buttons of alarmaDialog clear the response
            // themselves.
            if (!checked) {
                alarmaDialog();
                return;
            }
        }
        setResponse(null);
    }

    private void cancelarAlarma() {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        // Only an alarm flagged as active is cancelled. The PendingIntent is rebuilt with the same
        // receiver and request code 0 so it matches the one set earlier.
        Boolean activa = preferences.getBoolean("alarma_activada", false);
        if (activa) {
            // Cancela una alarma
            Intent intent = new Intent(this, AlarmaReceiver.class);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
            AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(alarmIntent);
            preferences.edit().putBoolean("alarma_activada", false).apply();
        }
    }

    /**
     * Central handler for task results, switching on the server's error code. Each case first sets
     * `layout` and calls showLayout, then picks a fragment or a dialog. Codes not listed leave the
     * screen as it is, which is the progress bar if a starter set `layout` to 0.
     */
    private void recibirRespuesta(ResponseHttp response) {
        // Procesa la respuesta de las tareas
        setResponse(response);
        Intent i;
        Dialog dialog;
        String message;
        String title;

        switch (response.getErrorCode()) {
            // An active parking was found. One EstacionamientoActivo is built from the response,
            // saved as the current parking, and shown in the end-parking view.
            case ErrorCode.ESTACIONAMIENTO_ACTIVO:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                EstacionamientoActivo estacionamiento = new EstacionamientoActivo();
                estacionamiento.setZona(((ResponseWS) getResponse()).getZona());
                estacionamiento.setMatricula(((ResponseWS) getResponse()).getMatricula());
                estacionamiento.setHora(((ResponseWS) getResponse()).getExtra().getHora());
                estacionamiento.setNroCtrl(((ResponseWS) getResponse()).getExtra().getNroCtrl());
                estacionamiento.setCantidadInfracciones(((ResponseWS) getResponse()).getExtra().getCantidadInfracciones());
                estacionamiento.setInicioNuevo(true);
                estacionamiento.setProgresoEnSegundos(((ResponseWS) getResponse()).getExtra().getProgresoEnSegundos());
                // persistir el estacionamiento
                preference.guardarEstacionamientoActivo(estacionamiento);
                finEstacionamientoView();
                break;
            // Codes 1 and 11, like 17 and 20 below, end the session and pass along the server's
            // message.
            case ErrorCode.USUARIO_NO_REGISTRADO:
            case ErrorCode.TOKEN_INCORRECTO:
                SEMUtil.cerrarSesion(this, response.getMessageError());
                break;
            // Start information dialog. When the server sends an end time, the second sentence
            // about the scheduled end is appended.
            case ErrorCode.ESTACIONAMIENTO_ACTIVO_PUNTUAL:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                inicioEstacionamientoView();
                message = getResponse().getMessageError() + "\n";
                message += String.format(getString(R.string.em_estacionamiento_iniciado),
                        ((ResponseWS) getResponse()).getExtra().getHora());
                if (((ResponseWS) getResponse()).getExtra().getHoraFin() != null) {
                    message += String.format(getString(R.string.em_estacionamiento_iniciado_puntual),
                            ((ResponseWS) getResponse()).getExtra().getHoraFin());
                }
                title = getString(R.string.informacion);
                dialog = DialogUtils.crearDialogo(title, message, this, false);
                this.dialog = dialog;
                this.dialog.show();
                break;
            case ErrorCode.MATRICULA_INICIADA_PREVIAMENTE:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                inicioEstacionamientoView();
                message = getResponse().getMessageError() + "\n";
                message += String.format(getString(R.string.em_estacionamiento_iniciado),
                        ((ResponseWS) getResponse()).getExtra().getHora());
                title = getString(R.string.informacion);
                dialog = DialogUtils.crearDialogo(title, message, this, false);
                this.dialog = dialog;
                this.dialog.show();
                break;
            // Balance too low. The server message goes in the first argument of crearDialogo, and
            // the formatted minimum balance with the currency symbol goes in the second.
            case ErrorCode.SALDO_INSUFICIENTE:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                inicioEstacionamientoView();
                message = response.getMessageError();
                title = String.format(getString(R.string.em_saldo_minimo_estacionamiento),
                        SEMUtil.doubleToString(((ResponseWS) getResponse()).getExtra().getSaldoMinimo(),
                                getMunicipio().getSimboloMoneda()));
                dialog = DialogUtils.crearDialogo(message, title, this, false);
                this.dialog = dialog;
                this.dialog.show();
                break;
            // Parking started. With more than one parking the list is shown; otherwise one is
            // built from the top-level fields, as in code 2. Then the reminder notification, the
            // alarm and the movement watch are set up, in that order.
            case ErrorCode.ESTACIONAMIENTO_INICIADO_CORRECTAMENTE:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                viewBack = 0;
                if (((ResponseWS) getResponse()).getExtra().getEstacionamientos().size() > 1) {
                    estacionamientoMultipleView();
                } else {
                    estacionamiento = new EstacionamientoActivo();
                    estacionamiento.setZona(((ResponseWS) getResponse()).getZona());
                    estacionamiento.setMatricula(((ResponseWS) getResponse()).getMatricula());
                    estacionamiento.setHora(((ResponseWS) getResponse()).getExtra().getHora());
                    estacionamiento.setNroCtrl(((ResponseWS) getResponse()).getExtra().getNroCtrl());
                    estacionamiento.setCantidadInfracciones(((ResponseWS) getResponse()).getExtra().getCantidadInfracciones());
                    estacionamiento.setInicioNuevo(true);
                    estacionamiento.setProgresoEnSegundos(((ResponseWS) getResponse()).getExtra().getProgresoEnSegundos());
                    // persistir el estacionamiento
                    preference.guardarEstacionamientoActivo(estacionamiento);
                    finEstacionamientoView();
                }
                // The reminder notification is added only when the response includes a zone,
                // because the zone name is part of the notification.
                if (((ResponseWS) getResponse()).getZona() != null) {
                    // Agregar la notificación para recordar el estacionamiento
                    addNotificacionInicio(((ResponseWS) getResponse()).getMatricula(), ((ResponseWS) getResponse()).getZona().getName(), ((ResponseWS) getResponse()).getExtra().getHora());
                }
                // Inicializar y lanzar una alarma
                iniciarAlarma();
                // Agregar el auto movimiento si corresponde
                updateAutoMovimiento();
                Toast.makeText(getApplicationContext(),
                        response.getMessageError(), Toast.LENGTH_LONG).show();
                break;
            // Response dropped and connection-error view shown. From there, reintentar can rerun
            // the last task.
            case ErrorCode.ERROR_SERVIDOR:
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                showLayout();
                break;
            case ErrorCode.ESTACIONAMIENTO_INACTIVO:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                // Clears the reminder notification when the response carries a zone, then returns
                // to the start form.
                if (((ResponseWS) getResponse()).getZona() != null) {
                    // Borrar la notificación para recordar el estacionamiento
                    cancelNotificacionInicio(((ResponseWS) getResponse()).getMatricula(), ((ResponseWS) getResponse()).getZona().getName());
                }
                inicioEstacionamientoView();
                break;
            case ErrorCode.ESTACIONAMIENTO_ANTICIPADO_CANCELADO:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                // Borrar la notificación para recordar el estacionamiento
                cancelNotificacionInicio(((ResponseWS) getResponse()).getMatricula(), ((ResponseWS) getResponse()).getZona().getName());
                inicioEstacionamientoView();
                // The title is the cancellation text filled with the formatted cost.
                title = String.format(getString(R.string.em_estacionamiento_anticipado_cancelado),
                        SEMUtil.doubleToString(((ResponseWS) getResponse()).getExtra().getCosto(),
                                getMunicipio().getSimboloMoneda()));
                dialog = DialogUtils.crearDialogo(getString(R.string.informacion), title, this, false);
                this.dialog = dialog;
                this.dialog.show();
                break;
            // Parking ended. The remaining count picks the screen: more than one shows the list,
            // exactly one becomes the current parking, and none shows the start form. The summary
            // dialog then lists end time, duration, cost and control number.
            case ErrorCode.ESTACIONAMIENTO_FINALIZADO:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                viewBack = 0;
                // Borrar la notificación para recordar el estacionamiento
                cancelNotificacionInicio(((ResponseWS) getResponse()).getMatricula(), ((ResponseWS) getResponse()).getZona().getName());
                if (((ResponseWS) getResponse()).getExtra().getEstacionamientos().size() > 1) {
                    estacionamientoMultipleView();
                } else if (((ResponseWS) getResponse()).getExtra().getEstacionamientos().size() == 1) {
                    estacionamiento = ((ResponseWS) getResponse()).getExtra().getEstacionamientos().get(0);
                    estacionamiento.setInicioNuevo(true);
                    // persistir el estacionamiento
                    preference.guardarEstacionamientoActivo(estacionamiento);
                    finEstacionamientoView();
                } else {
                    inicioEstacionamientoView();
                }
                message = String.format(getString(R.string.em_estacionamiento_finalizado),
                        ((ResponseWS) getResponse()).getExtra().getHoraFin(),
                        ((ResponseWS) getResponse()).getExtra().getDuracion(),
                        SEMUtil.doubleToString(((ResponseWS) getResponse()).getExtra().getCosto(),
                                getMunicipio().getSimboloMoneda()),
                        ((ResponseWS) getResponse()).getExtra().getNroCtrl().toString());
                // The violations count is appended only when the server sent one.
                if (((ResponseWS) getResponse()).getExtra().getCantidadInfracciones() != null) {
                    message += String.format(getString(R.string.em_estacionamiento_infracciones),
                            ((ResponseWS) getResponse()).getExtra().getCantidadInfracciones().toString());
                }
                // Ending a parking cancels the reminder alarm and stops the movement watch set up
                // in code 6.
                cancelarAlarma();
                // Quitar el auto movimiento si corresponde
                removeAutoMovimiento();
                title = getString(R.string.em_titulo_fin_estacionamiento);
                dialog = DialogUtils.crearDialogo(title, message, this, false);
                this.dialog = dialog;
                this.dialog.show();
                break;
            case ErrorCode.FUERA_DE_HORARIO:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                inicioEstacionamientoView();
                // Outside operating hours. When zones can be shown, a persistent snackbar offers
                // the zones screen; otherwise a dialog lists the municipio's operating days and
                // hours.
                if (getMunicipio().getMostrarZonaEM()) {
                    Snackbar snackbar = Snackbar
                            .make(mFormView, response.getMessageError(), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.snackbarAction));
                    snackbar.setAction(getString(R.string.em_ver_horario), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            verZonasEMActivity();
                        }
                    });
                    snackbar.show();
                } else {
                    title = response.getMessageError();
                    message = String.format(getString(R.string.em_horario_estacionamiento),
                            getMunicipio().getDiasHorariosOperables());
                    dialog = DialogUtils.crearDialogo(title, message, this, false);
                    this.dialog = dialog;
                    this.dialog.show();
                }
                break;
            case ErrorCode.ADD_PATENTES_ERROR_MAX:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                Toast.makeText(getApplicationContext(), response.getMessageError(), Toast.LENGTH_LONG).show();
                break;
            case ErrorCode.CLAVE_INCORRECTA:
                SEMUtil.cerrarSesion(this, response.getMessageError());
                break;
            // The server rejected the plate. The dialog is reopened and the rejected text is put
            // back with the error shown under the field.
            case ErrorCode.MATRICULA_INCORRECTA:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                mostrarDialogPatente();
                // These fields refer to the views of the most recently inflated dialog.
                // mostrarDialogPatente only inflates new ones when no tracked dialog is showing.
                mPatenteEditText.setText(mPatente);
                mPatenteLayout.setError(getResponse().getMessageError());
                break;
            // Registers for push notifications, then maybe shows the intro slides. configPusher
            // either starts CONFIG_PUSHER or falls back to consultarEstado.
            case ErrorCode.INICIO_SESION_CORRECTO:
                configPusher();
                showInfo();
                break;
            // The user must change the password. This activity finishes so that back from the
            // password screen does not return here.
            case ErrorCode.CAMBIAR_CLAVE:
                i = new Intent(getApplicationContext(), CambiarClaveActivity.class);
                i.putExtra("activity", 1);
                startActivity(i);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case ErrorCode.NUMERO_INCORRECTO:
                SEMUtil.cerrarSesion(this, response.getMessageError());
                break;
            // The municipio is reloaded from preference before logging in, so the new data is used
            // for the login request.
            case ErrorCode.GET_PARAMETROS:
                this.municipio = preference.getMunicipio();
                setResponse(null);
                login();
                break;
            case ErrorCode.ESTACIONAMIENTO_MULTIPLE_AGOTADO:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                estacionamientoMultipleView();
                Toast.makeText(getApplicationContext(), response.getMessageError(), Toast.LENGTH_LONG).show();
                break;
            // get(0) assumes the list has at least one parking when it has one or fewer.
            case ErrorCode.ESTACIONAMIENTO_ACTIVO_MULTIPLE:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                if (((ResponseWS) getResponse()).getExtra().getEstacionamientos().size() > 1) {
                    estacionamientoMultipleView();
                } else {
                    estacionamiento = ((ResponseWS) getResponse()).getExtra().getEstacionamientos().get(0);
                    estacionamiento.setInicioNuevo(true);
                    // persistir el estacionamiento
                    preference.guardarEstacionamientoActivo(estacionamiento);
                    finEstacionamientoView();
                }
                break;
            // A plate was added, so the start fragment reloads its plate list.
            case ErrorCode.ADD_PATENTES:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                mInicioFragment.updatePatentes();
                break;
            // These codes re-query the parking state instead of showing anything directly.
            case ErrorCode.OK_PUSHER:
            case ErrorCode.ERROR_PUSHER:
            case ErrorCode.ERROR_PUSHER_CONEXION:
                consultarEstado();
                break;
            case ErrorCode.ADD_PATENTES_ERROR:
                setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                mostrarDialogPatente();
                mPatenteEditText.setText(mPatente);
                mPatenteLayout.setError(getResponse().getMessageError());
                break;
            // Connection failures are treated like code 7: response dropped and error view shown.
            case ErrorCode.NO_HAY_INTERNET:
            case ErrorCode.ERROR_CONEXION:
                // Error de conexión
                setResponse(null);
                setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                showLayout();
                break;
        }
    }

    private void showLayout() {
        // All three views are hidden first, so exactly one is visible afterwards. A `layout` value
        // outside 0, 1 and 3 leaves all of them hidden.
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
     * Asks whether to turn on the reminder alarm. Both buttons save the "don't ask again"
     * checkbox, which iniciarAlarma checks before showing this dialog again.
     */
    private void alarmaDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View checkBoxView = inflater.inflate(R.layout.dialog_recordar, null);
        final CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
        builder.setView(checkBoxView)
                .setTitle(getString(R.string.advertencia))
                .setMessage(getString(R.string.alarma_dialog))
                .setPositiveButton(getString(R.string.button_si), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Boolean checked = checkBox.isChecked();
                        SharedPreferences sharedPreferences = PreferenceManager
                                .getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("check_recordar", checked);
                        // The flag is set even before the user changes anything in settings, so a
                        // later cancelarAlarma will still run its cancel.
                        editor.putBoolean("alarma_activada", true);
                        editor.apply();
                        Intent i = new Intent().setClass(MainActivity.this, SettingsActivity.class);
                        // Request code 1 makes onActivityResult read the settings and set the
                        // repeating alarm when the user returns.
                        startActivityForResult(i, 1);
                        dialog.cancel();
                        setResponse(null);
                    }
                });
        builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Boolean checked = checkBox.isChecked();
                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("check_recordar", checked);
                editor.apply();
                dialog.cancel();
                setResponse(null);
            }
        });
        this.dialog = builder.create();
        this.dialog.setCancelable(false);
        this.dialog.show();
    }

    /**
     * Starts the unsubscribe service with the municipio's SEM code. When getCenit is true, it
     * starts the service a second time with the pusher code, sending the same user, URL and
     * registration id.
     */
    private void unsubscribePusher() {
        Usuario usuario = this.preference.getUsuario();
        Intent intent = new Intent(this, UnsubscribePusherIntentService.class);
        intent.putExtra("appCode", this.municipio.getSemCode());
        intent.putExtra("urlSem", this.municipio.getUrlSem());
        intent.putExtra("usuario", JsonUtils.gson().toJson(usuario));
        intent.putExtra("regID", this.preference.getRegistrationId());
        startService(intent);

        if (this.municipio.getCenit()) {
            Intent intent1 = new Intent(this, UnsubscribePusherIntentService.class);
            intent1.putExtra("appCode", this.municipio.getPusherCode());
            intent1.putExtra("urlSem", this.municipio.getUrlSem());
            intent1.putExtra("usuario", JsonUtils.gson().toJson(usuario));
            intent1.putExtra("regID", this.preference.getRegistrationId());
            startService(intent1);
        }
    }

    /**
     * Applies `visible` to the three fragments, showing one and hiding the others. getView is
     * checked because a fragment's view may not exist yet; in that case that fragment is simply
     * skipped.
     */
    private void showFragment() {
        switch (getVisible()) {
            case MULTIPLE_VIEW:
                if (mFinFragment.getView() != null) mFinFragment.getView().setVisibility(View.GONE);
                if (mInicioFragment.getView() != null) mInicioFragment.getView().setVisibility(View.GONE);
                if (mMultipleFragment.getView() != null) mMultipleFragment.getView().setVisibility(View.VISIBLE);
                break;
            case INICIO_VIEW:
                if (mInicioFragment.getView() != null) mInicioFragment.getView().setVisibility(View.VISIBLE);
                if (mFinFragment.getView() != null) mFinFragment.getView().setVisibility(View.GONE);
                if (mMultipleFragment.getView() != null) mMultipleFragment.getView().setVisibility(View.GONE);
                break;
            case FIN_VIEW:
                if (mFinFragment.getView() != null) mFinFragment.getView().setVisibility(View.VISIBLE);
                if (mInicioFragment.getView() != null) mInicioFragment.getView().setVisibility(View.GONE);
                if (mMultipleFragment.getView() != null) mMultipleFragment.getView().setVisibility(View.GONE);
                break;
            case START_VIEW:
                if (mInicioFragment.getView() != null) mInicioFragment.getView().setVisibility(View.GONE);
                if (mFinFragment.getView() != null) mFinFragment.getView().setVisibility(View.GONE);
                if (mMultipleFragment.getView() != null) mMultipleFragment.getView().setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Public methods taking a View match the signature of layout click handlers. Each one forwards
     * to a screen change or a task.
     */
    public void masInformacion(View vista) {
        Intent i = new Intent(this, AyudaActivity.class);
        startActivity(i);
    }

    /**
     * Sets viewBack to 3 so that back from the start form returns to the multiple-parking list.
     */
    public void addEstacionamiento(View v) {
        setViewBack(MULTIPLE_VIEW);
        inicioEstacionamientoView();
    }

    /**
     * Sets viewBack to 2 so that back from the start form returns to the end-parking view of the
     * first stored parking.
     */
    public void addEstacionamientoMultiple(View v) {
        setViewBack(FIN_VIEW);
        inicioEstacionamientoView();
    }

    public void iniciarE(View v) {
        confirmarInicioEstacionamiento();
    }

    /**
     * Ends the parking directly, with no confirmation dialog, unlike starting.
     */
    public void finE(View v) {
        finalizarEstacionamiento();
    }

    public void verTransacciones(View v) {
        Intent i = new Intent(this, TransaccionesActivity.class);
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void addPatente(View v) {
        mostrarDialogPatente();
    }

    public void buscarLugarLibre(View v) {
        if (getMunicipio().getMostrarOcupacionCuadras()) {
            Intent i = new Intent(this, OcupacionCuadrasActivity.class);
            startActivity(i);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            servicioNoDisponible();
        }
    }

    public void verZonas(View v) {
        verZonasEMActivity();
    }

    /**
     * Shared by the drawer item, the button and the code 13 snackbar. It checks the municipio flag
     * and otherwise shows the "service not available" screen.
     */
    private void verZonasEMActivity() {
        if (getMunicipio().getMostrarZonaEM()) {
            Intent i = new Intent(this, ZonaEMActivity.class);
            startActivity(i);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            servicioNoDisponible();
        }
    }

    /**
     * Reruns the last task the task fragment started, through realizarOperacion. If no task was
     * recorded, nothing happens.
     */
    public void reintentar(View view) {
        if (mTaskFragment.getmTask() != null) {
            realizarOperacion(mTaskFragment.getmTask());
        }
    }

    public void servicioNoDisponible() {
        Intent i = new Intent(this, ServicioNoDisponibleActivity.class);
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void mostrarDialogPatente() {
        // A new dialog is created only when no tracked dialog is showing. This prevents two plate
        // dialogs from stacking when the error codes reopen it.
        if (this.dialog == null || !this.dialog.isShowing()) {
            this.dialog = getDialogAddPatente();
            this.dialog.show();
        }
    }

    /**
     * Inflates a new form on each call and repoints mPatenteLayout and mPatenteEditText at it. Any
     * earlier error is cleared, so the dialog opens clean.
     */
    private Dialog getDialogAddPatente() {
        // Recuperar el layout custom de inflate
        LayoutInflater inflater = LayoutInflater.from(this);
        View patenteInflate = inflater.inflate(R.layout.add_patente_dialog, null);
        mPatenteLayout = (TextInputLayout) patenteInflate.findViewById(R.id.patente_input_layout);
        mPatenteEditText = (TextInputEditText) patenteInflate.findViewById(R.id.patente_edit_text);
        mPatenteLayout.setError(null);
        mPatenteLayout.setErrorEnabled(false);
        mPatenteEditText.requestFocus();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(patenteInflate);
        builder.setTitle(R.string.em_add_patente)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The dialog closes before validation. addPatenteTask reopens a new dialog
                        // if the field was empty.
                        dialogInterface.cancel();
                        addPatenteTask();
                    }
                })
                .setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface aDialog, int aId) {
                        aDialog.cancel();
                    }
                });
        return builder.create();
    }

    private void addPatenteTask() {
        // The typed plate is trimmed and written back, so the field and mPatente agree. For
        // example, "  ABC123 " becomes "ABC123".
        this.mPatente = mPatenteEditText.getText().toString().trim();
        mPatenteEditText.setText(this.mPatente);

        // An empty plate reopens the dialog with the required-field error and sends nothing.
        if (TextUtils.isEmpty(this.mPatente)) {
            mostrarDialogPatente();
            mPatenteLayout.setError(getString(R.string.error_field_required));
        } else {
            setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
            // Ejecuta task para salvar la patente
            Map<String, Object> params = new HashMap<>();
            params.put("usuario", this.usuario);
            params.put("patente", this.mPatente);
            params.put("urlSem", this.municipio.getUrlSem());
            mTaskFragment.start(Task.ADD_PATENTE, params);
            Log.d(MainActivity.class.getCanonicalName(), "start -> " + Task.ADD_PATENTE);
        }
    }

    /**
     * Registers the stored push token for the user, with the notifications preference (default
     * on). Calling length assumes getRegistrationId returns a non-null string.
     */
    private void configPusher() {
        String regID = this.preference.getRegistrationId();
        if (regID.length() != 0) {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(this);
            Boolean notifications = sharedPreferences.getBoolean("notifications_sem", true);
            // Configura pusher
            Map<String, Object> params = new HashMap<>();
            params.put("regId", regID);
            params.put("usuario", this.preference.getUsuario());
            params.put("urlSem", this.preference.getMunicipio().getUrlSem());
            params.put("activa", notifications);
            mTaskFragment.start(Task.CONFIG_PUSHER, params);
        } else {
            // With no token yet, one is requested asynchronously and stored for a later call. The
            // parking state is queried right away without waiting for it.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String newToken = instanceIdResult.getToken();
                    preference.setRegistrationId(newToken);
                }
            });
            consultarEstado();
        }
    }

    /**
     * Stores the current Firebase token when the asynchronous request succeeds. If it fails,
     * nothing happens here.
     */
    private void updateIDFirebase() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.getToken();
                preference.setRegistrationId(newToken);
            }
        });
    }

    /**
     * Runs only when the municipio enables the driving-while-parked warning. It registers one
     * activity transition, entering a vehicle, delivered to ActivityTransitionReceiver,
     * and records the registration in preference.
     */
    private void updateAutoMovimiento() {
        if (getMunicipio().getWarningDrivingWhileParkingOn()) {
            List<ActivityTransition> transitions = new ArrayList<>();

            transitions.add(
                    new ActivityTransition.Builder()
                            .setActivityType(DetectedActivity.IN_VEHICLE)
                            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                            .build());

            ActivityTransitionRequest request = new ActivityTransitionRequest(transitions);
            Intent intent = new Intent(this, ActivityTransitionReceiver.class);
            intent.setAction("ar.edu.ixterio.semmobile.ACTION_PROCESS_ACTIVITY_TRANSITIONS");
            // The action and request code 0 must match removeAutoMovimiento. Otherwise the removal
            // would refer to a different PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            ActivityRecognition.getClient(getApplicationContext())
                    .requestActivityTransitionUpdates(request, pendingIntent);
            preference.setMovimientoAuto(true);
        }
    }

    private void removeAutoMovimiento() {
        // The stored flag is also checked, so a watch registered earlier is still removed even if
        // the municipio setting has since been turned off.
        if (getMunicipio().getWarningDrivingWhileParkingOn() || preference.getMovimientoAuto()) {
            // Debe coincidir con el intent registrado en updateAutoMovimiento
            Intent intent = new Intent(this, ActivityTransitionReceiver.class);
            intent.setAction("ar.edu.ixterio.semmobile.ACTION_PROCESS_ACTIVITY_TRANSITIONS");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            ActivityRecognition.getClient(getApplicationContext())
                    .removeActivityTransitionUpdates(pendingIntent)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            // The PendingIntent is cancelled only after the removal succeeds. The
                            // flag at the end is cleared right away, whatever the outcome.
                            pendingIntent.cancel();
                        }
                    });
            preference.setMovimientoAuto(false);
        }
    }

    /**
     * Refreshes the start fragment's state and UI, then makes it the visible one.
     */
    private void inicioEstacionamientoView() {
        mInicioFragment.updateEstado();
        mInicioFragment.updateUI();
        setVisible(INICIO_VIEW);
        showFragment();
    }

    /**
     * Same order for the end-parking fragment. Callers save the current parking in preference
     * before calling it.
     */
    private void finEstacionamientoView() {
        mFinFragment.updateEstado();
        mFinFragment.updateUI();
        setVisible(FIN_VIEW);
        showFragment();
    }

    /**
     * Shows the intro slides at most once per day: when the stored date is not today's.
     */
    private void showInfo() {
        Boolean mostrar = false;
        String appIntro = this.preference.getAppIntro();
        // Si nunca se mostró la información inicial, mostrarla
        if (appIntro.isEmpty()) {
            mostrar = true;
        } else {
            // Si la última vez no es del mismo día que hoy, mostrarla
            Calendar c1 = Calendar.getInstance();
            c1.setTime(SEMUtil.stringToDate(appIntro, "dd/MM/yyyy"));
            Calendar c2 = Calendar.getInstance();
            if (c1.get(Calendar.DAY_OF_YEAR) != c2.get(Calendar.DAY_OF_YEAR) || c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)) {
                mostrar = true;
            }
        }

        if (mostrar) {
            // Actualizar la fecha de la última vez mostrada
            this.preference.setAppIntro(SEMUtil.dateToString(SEMUtil.hoy(), "dd/MM/yyyy"));
            mostrar = false;
            // Si hay contenido, mostrar la información inicial
            String infoJSON = this.municipio.getInformacionInicial();
            // A null informacionInicial shows nothing. Otherwise the JSON is parsed and the slides
            // are searched for any with getHabilitado true.
            if (infoJSON != null) {
                InfoInicial infoInicial = JsonUtils.gson().fromJson(infoJSON, InfoInicial.class);
                // Recorrer slides buscando alguno habilitado
                for (InfoSlide slide : infoInicial.getSemAndroid()) {
                    if (slide.getHabilitado()) {
                        mostrar = true;
                        break;
                    }
                }
                // Si hay algún slide habilitado, mostrar la información inicial
                if (mostrar) {
                    Intent i = new Intent(this, AppIntroActivity.class);
                    startActivity(i);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        }
    }

    /**
     * Runs only for a remembered user with a non-zero municipio id; anyone else goes to login. It
     * queries the "municipios-prod" collection for the configured municipio code to get the server
     * URLs.
     */
    private void iniciando() {
        if (getUsuario().getRecordar() && getUsuario().getIdMunicipio() != 0) {
            // Recuperar los datos del municipio de FireBase.
            municipioListener = new FirebaseWrapper()
                    .getInstance(getApplicationContext())
                    .collection("municipios-prod")
                    .whereEqualTo("codigo", MunicipioConfig.CODIGO_MUNICIPIO.toString())
                    .addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(QuerySnapshot value,
                                            FirebaseFirestoreException error) {
                            // Si hay error, no hacer nada
                            if (error != null) {
                                return;
                            }

                            // Si hay un resultado, guardar las URLs y obtener los parámetros
                            if (value != null && !value.isEmpty()) {
                                // For each matching document, the three URLs are saved and a
                                // GET_PARAMETROS request is started. With several matches the last
                                // document's URLs remain, and the listener fires again on later
                                // changes.
                                for (DocumentSnapshot doc : value.getDocuments()) {
                                    String urlSem = (String) doc.getData().get("urlSem");
                                    String urlMunicipio = (String) doc.getData().get("urlMunicipio");
                                    String urlCore = (String) doc.getData().get("urlCore");
                                    SharedPreference preference = new SharedPreference(MainActivity.this.getApplicationContext());
                                    preference.setUrlSem(urlSem);
                                    preference.setUrlMunicipio(urlMunicipio);
                                    preference.setUrlCore(urlCore);
                                    getParametros();
                                }
                            }
                        }
                    });
        } else {
            goToLogin();
        }
    }

    /**
     * finish() removes this activity, so back from login does not return here.
     */
    private void goToLogin() {
        Intent i = new Intent().setClass(this, LoginActivity.class);
        startActivity(i);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public int getLayout() {
        return layout;
    }

    /**
     * Callers use 0 for progress, 1 for form and 3 for the connection-error view, matching
     * showLayout.
     */
    public void setLayout(int layout) {
        this.layout = layout;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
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

    /**
     * Overrides a TaskCallbacks method, which lets the task fragment set the response as well as
     * this class.
     */
    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    /**
     * Accepts 0, 2 or 3, the values onBackPressed acts on. Any other value behaves like 0.
     */
    public void setViewBack(Integer viewBack) {
        this.viewBack = viewBack;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    public void setmPatente(String mPatente) {
        this.mPatente = mPatente;
    }
}
