/*
 * Creates, edits or deletes a scheduled parking (an Alarma) on the municipality's server. onCreate
 * reads the user, municipality, plates and zones from SharedPreference and fills the spinners.
 * When the intent carries an "alarma" JSON extra, it loads that alarm into the form. Saving and
 * deleting build a parameter map and start a Task on the SEMFragmentTask found or added under a
 * tag, whose TaskCallbacks come back through onPostExecute to recibirRespuesta. The layout field
 * picks which of the form, progress and error views showLayout shows; it and the last response are
 * saved across recreation and replayed in onResume.
 */
package ar.edu.ixterio.semmobile.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.Alarma;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.Patente;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.model.Zona;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

@Keep
public class AlarmaConfigActivity extends AppCompatActivity implements
        TaskCallbacks {

    /**
     * Tag the task fragment is added under, so a recreated activity finds the same fragment
     * through the FragmentManager instead of adding a second one.
     */
    private static final String TAG_TASK_FRAGMENT = "task_fragment";
    // Fragment managing the behaviors, interactions and presentation of the task defined at creation para mandar async
    private SEMFragmentTask mTaskFragment;
    //Layouts
    private int layout = SEMUtil.LAYOUT_FORM;
    /**
     * Form, progress and connection-error views; showLayout keeps at most one of them visible,
     * chosen by the layout field.
     */
    private View mFormView;
    private View mProgressView;
    private View mErrorConexionView;
    // Usuario
    private Usuario usuario;
    private Municipio municipio;
    /**
     * Last server response handled by recibirRespuesta. It is stored as JSON in
     * onSaveInstanceState and replayed by onResume, and it is cleared on connection errors so
     * those are not replayed.
     */
    private ResponseHttp response;
    private Spinner patenteSpinner;
    private SharedPreference preference;
    //Items de la alarma
    private Spinner zonaSpinner;
    private ToggleButton estadoButton;
    private TextView horaInicioTextView;
    private TextView horaFinTextView;
    private ToggleButton domingo;
    private ToggleButton lunes;
    private ToggleButton martes;
    private ToggleButton miercoles;
    private ToggleButton jueves;
    private ToggleButton viernes;
    private ToggleButton sabado;
    //Alarma
    private Alarma alarma = new Alarma();

    /**
     * Elimina la alarma del servidor.
     */
    private void deleteAlarma() {
        // The alarm is sent by its group id, the same field guardarAlarma uses to tell an edit
        // from a new alarm.
        HashMap<String, Object> parametros = new HashMap<>();
        parametros.put("usuario", getUsuario());
        parametros.put("urlSem", municipio.getUrlSem());
        parametros.put("id", getAlarma().getGrupoId());
        // The layout is set before starting so the onPreExecute callback, which only calls
        // showLayout, shows the progress view.
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        mTaskFragment.start(Task.DELETE_PROGRAMMING_PARKING, parametros);
    }

    /***
     * Muestra un dialog para confirmar la eliminacion de la alarma.
     */
    private void deleteDialog() {
        final Resources resources = getResources();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(resources.getString(R.string.action_delete_alarma));
        alertDialogBuilder.setMessage(resources.getString(R.string.dialog_delete_alarma));
        // With cancelable false, neither the back key nor an outside touch closes the dialog; only
        // the two buttons do, and only Accept reaches deleteAlarma.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(resources.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                deleteAlarma();
            }
        });
        alertDialogBuilder.setNegativeButton(resources.getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Guarda o modifica la alarma.
     */
    private void guardarAlarma(){
        //Estado
        getAlarma().setHabilitado(estadoButton.isChecked());
        //Zona
        Zona zona = (Zona) zonaSpinner.getItemAtPosition(zonaSpinner.getSelectedItemPosition());
        // Only the zone id and, below, the plate string are copied into the alarm. Both spinners
        // need a selected item, because with an empty list getItemAtPosition returns null.
        getAlarma().setZona(zona.getId());

        //Matricula
        Patente p = (Patente) patenteSpinner.getItemAtPosition(patenteSpinner.getSelectedItemPosition());
        getAlarma().setMatricula(p.getPatente());
        //Dias
        ArrayList<Integer> dias = new ArrayList<>();
        // For an existing alarm, the stored days (as the screen received them: a refused save
        // leaves only the added ones in the alarma) are needed below to work out which days were
        // added and which were removed. A new alarm has no group id, so the list stays empty.
        if(getAlarma().getGrupoId() != null){
            dias = JsonUtils.gson().fromJson(getIntent().getStringExtra("alarma"), Alarma.class).getDias();
        }
        // The days list is rebuilt from the toggles on every save, numbered Monday=1 to Sunday=7,
        // the same numbering onCreate uses to check the toggles.
        getAlarma().setDias(new ArrayList<Integer>());
        if(lunes.isChecked()){
            getAlarma().getDias().add(1);
        }
        if(martes.isChecked()){
            getAlarma().getDias().add(2);
        }
        if(miercoles.isChecked()){
            getAlarma().getDias().add(3);
        }
        if(jueves.isChecked()){
            getAlarma().getDias().add(4);
        }
        if(viernes.isChecked()){
            getAlarma().getDias().add(5);
        }
        if(sabado.isChecked()){
            getAlarma().getDias().add(6);
        }
        if(domingo.isChecked()){
            getAlarma().getDias().add(7);
        }
        // With no day checked, nothing is sent and the form stays shown.
        if(getAlarma().getDias().isEmpty()){
            Toast.makeText(getApplicationContext(),"Debe seleccionar al menos un día de la semana",
                    Toast.LENGTH_LONG).show();
        }
        else{
            // An edit sends only the difference from the stored days. Example: stored [1,3,5] with
            // Monday and Tuesday checked gives diasQuitar [3,5] and dias [2]; Monday, present on
            // both sides, appears in neither list.
            if(getAlarma().getGrupoId() != null){
                //Los dias que se deseleccionaron se quitan, solo se envian los nuevos
                ArrayList<Integer> diasQuitar = new ArrayList<>();
                diasQuitar.addAll(dias);
                diasQuitar.removeAll(getAlarma().getDias());
                getAlarma().getDias().removeAll(dias);
                getAlarma().setDiasQuitar(diasQuitar);
                //Modificar alarma
                HashMap<String, Object> parametros = new HashMap<>();
                parametros.put("usuario", getUsuario());
                parametros.put("urlSem", municipio.getUrlSem());
                parametros.put("alarma", getAlarma());
                setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
                // The alarma object passed here holds dias and diasQuitar exactly as just
                // computed.
                mTaskFragment.start(Task.MODIFY_PROGRAMMING_PARKING, parametros);
            }
            else{
                HashMap<String, Object> parametros = new HashMap<>();
                parametros.put("usuario", getUsuario());
                parametros.put("urlSem", municipio.getUrlSem());
                parametros.put("alarma", getAlarma());
                setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
                // A new alarm sends the full list of checked days; no diasQuitar is set on this
                // path.
                mTaskFragment.start(Task.ADD_PROGRAMMING_PARKING, parametros);
            }
        }
    }

    /**
     * Genera la hora en string al formato de vista HH:mm dados una hora y minutos.
     * @param hora
     * @param minutos
     * @return String
     */
    private String horaString(int hora, int minutos){
        // The Calendar starts at the current date and time, and only hour and minute are replaced;
        // the format keeps just those, so (9, 5) gives "09:05".
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hora);
        calendar.set(Calendar.MINUTE, minutos);
        return SEMUtil.dateToString(calendar.getTime(), "HH:mm");
    }

    /**
     * Maneja la respuesta obtenida del servidor dependiendo del resultado de la operación.
     * @param response Response del server
     */
    private void recibirRespuesta(ResponseHttp response){
        // The response is stored first so onSaveInstanceState can keep it; the branches below may
        // clear it.
        this.setResponse(response);
        switch (response.getErrorCode()) {
            case ErrorCode.ERROR_CONEXION:
            case ErrorCode.NO_HAY_INTERNET:
            case ErrorCode.ERROR_SERVIDOR:
                // Cleared so a recreated activity does not replay the error. The saved layout
                // alone brings back the error view, from which reintentar can retry.
                this.setResponse(null);
                this.setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                showLayout();
                break;
            // On success the server message is shown as a toast and the activity finishes.
            case ErrorCode.PROGRAMADO_CREADO_OK:
            case ErrorCode.PROGRAMADO_BORRADO_OK:
            case ErrorCode.PROGRAMADO_MODIFICADO_OK:
                this.setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                Toast.makeText(getApplicationContext(), response.getMessageError(),Toast.LENGTH_LONG).show();
                finish();
                break;
            // Refusals keep the form open and show the server message as a toast; 302 and 303 take
            // the same path. The response stays stored, so a later onResume replays this branch
            // and shows the toast again.
            case ErrorCode.MATRICULA_INCORRECTA:
            case ErrorCode.PROGRAMADO_ERROR_HORA:
            case 302:
            case 303:
            case ErrorCode.PROGRAMADO_ERROR_EXISTE:
            case ErrorCode.PROGRAMADO_ERROR_MINIMO:
            case ErrorCode.PROGRAMADO_ERROR_SALDO:
            case ErrorCode.PROGRAMADO_BORRADO_ERROR:
            case ErrorCode.PROGRAMADO_ERROR_HORARIO_OPERABLE:
                this.setLayout(SEMUtil.LAYOUT_FORM);
                showLayout();
                Toast.makeText(getApplicationContext(), response.getMessageError(),Toast.LENGTH_LONG).show();
                break;
            // An invalid token goes to SEMUtil.cerrarSesion with the server message; the layout is
            // not changed here.
            case ErrorCode.TOKEN_INCORRECTO:
                SEMUtil.cerrarSesion(this,response.getMessageError());
                break;
            // Any other code leaves the layout and views as they are.
            default:
                break;
        }

    }

    /**
     * Selecciona la patente default en el combo.
     * @param patente Patente
     */
    private void selectPatente(String patente){
        // Linear search over the plates loaded from preferences, selecting the first whose patente
        // equals the argument. With no match, including a null argument, the selection is left
        // unchanged.
        ArrayAdapter<Patente> adapter = (ArrayAdapter<Patente>) patenteSpinner.getAdapter();
        for(int i=0;i<adapter.getCount();i++){
            Patente p = adapter.getItem(i);
            if(p.getPatente().equals(patente)){
                patenteSpinner.setSelection(i);
                return;
            }
        }
    }

    /**
     * Muestra el layout dependiendo de la variable 'layout'.
     */
    private void showLayout(){
        // All three views are hidden first. A layout value outside the three constants therefore
        // leaves every view hidden.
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

    //GETTERS Y SETTERS

    public Alarma getAlarma() {
        return alarma;
    }

    /**
     * Returns el layout mostrado.
     * @return int
     */
    public int getLayout() {
        return layout;
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public SharedPreference getPreference() {
        return preference;
    }

    /**
     * Returns la respuesta de la última operación realizada.
     * @return ResponseHttp
     */
    public ResponseHttp getResponse() {
        return response;
    }

    /**
     * Returns el usuario logueado.
     * @return Usuario usuario
     */
    public Usuario getUsuario() {
        return usuario;
    }

    /***
     * Muestra el horario Picker para horario de fin.
     * @param view View picker
     */
    public void horaFin(final View view){
        Calendar mcurrentTime = Calendar.getInstance();
        // The picker opens at the stored end time when there is one, otherwise at the current
        // time, and runs in 24-hour mode (the last argument).
        if(getAlarma().getFin() != null && !getAlarma().getFin().isEmpty()){
            mcurrentTime.setTime(SEMUtil.stringToDate(getAlarma().getFin(),"HH:mm"));
        }
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // The chosen time is written both to the view passed in and to the alarm as
                // "HH:mm"; picking 18:30 gives "18:30". No order between start and end is checked
                // in this activity.
                String hora = horaString(selectedHour,selectedMinute);
                ((TextView)view).setText(hora);
                alarma.setFin(hora);
            }
        }, hour, minute, true);
        mTimePicker.show();
    }

    /**
     * Muestra el horario Picker para horario de inicio.
     * @param view Horario picker
     */
    public void horaInicio(final View view){
        Calendar mcurrentTime = Calendar.getInstance();
        // Same as horaFin, but it reads and writes the start time.
        if(getAlarma().getInicio() != null && !getAlarma().getInicio().isEmpty()){
            mcurrentTime.setTime(SEMUtil.stringToDate(getAlarma().getInicio(),"HH:mm"));
        }
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                String hora = horaString(selectedHour,selectedMinute);
                ((TextView)view).setText(hora);
                alarma.setInicio(hora);
            }
        }, hour, minute, true);
        mTimePicker.show();
    }

    @Override
    public void onCancelled() {
        // A cancelled task shows whatever layout is currently set, which is the progress view when
        // the caller set it before starting.
        this.showLayout();
    }

    /**
     * On create method.
     * @param savedInstanceState Saved istance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alarma_config);

        // Obtain the layouts to show/hide during the execution of AsyncTask
        mFormView = findViewById(R.id.form);
        //Progress bar
        mProgressView = findViewById(R.id.progress_bar);
        //Error de conexion
        mErrorConexionView = findViewById(R.id.error_conexion_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        FragmentManager fm = getSupportFragmentManager();
        // A fragment already registered under the tag is reused; only when none exists is a new
        // one created and added.
        mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        // If the Fragment is non-null, then it is currently being retained.
        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(mTaskFragment, TAG_TASK_FRAGMENT);
            // commit runs later, but mTaskFragment is assigned directly, so later calls in this
            // activity use the new instance at once.
            ft.commit();
        }

        horaInicioTextView = (TextView) findViewById(R.id.hiTextView);
        horaFinTextView = (TextView) findViewById(R.id.hfTextView);
        estadoButton = (ToggleButton) findViewById(R.id.estadoButton);
        //Dias de la semana
        domingo = (ToggleButton) findViewById(R.id.diaD);
        lunes = (ToggleButton) findViewById(R.id.diaL);
        martes = (ToggleButton) findViewById(R.id.diaM);
        miercoles = (ToggleButton) findViewById(R.id.diaMi);
        jueves = (ToggleButton) findViewById(R.id.diaJ);
        viernes = (ToggleButton) findViewById(R.id.diaV);
        sabado = (ToggleButton) findViewById(R.id.diaS);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        }
        //Preferencias guardadas en sesion
        preference = new SharedPreference(this);
        // User and municipality come from stored preferences. municipio must be non-null, since
        // save and delete read its urlSem and onCreate reads its operating hours.
        usuario = preference.getUsuario();
        municipio = preference.getMunicipio();
        //Spinner de patente que carga desde las patentes usuario obtenidas
        patenteSpinner = (Spinner) findViewById(R.id.patenteSpinner);
        // Plates and zones come from preferences, and the ArrayAdapter shows each item through its
        // toString.
        ArrayAdapter<Patente> spinnerArrayAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item,preference.getPatentes());
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        patenteSpinner.setAdapter(spinnerArrayAdapter);
        //Cargo la informacion sobre los horarios operables permitidos
        TextView horarioTextView = (TextView) findViewById(R.id.horarioTextView);
        horarioTextView.setText(preference.getMunicipio().getDiasHorariosOperables());
        //Zonas
        zonaSpinner = (Spinner) findViewById(R.id.zonaSpinner);
        ArrayAdapter<Zona> zonaArrayAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item,preference.getZonas());
        zonaArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        zonaSpinner.setAdapter(zonaArrayAdapter);
        //alarma
        String extra = getIntent().getStringExtra("alarma");
        if(extra != null){
            // When editing, the JSON extra replaces the empty Alarma the field started with, and
            // the form is filled from it.
            this.setAlarma(JsonUtils.gson().fromJson(extra,Alarma.class));

            horaInicioTextView.setText(getAlarma().getInicio());
            horaFinTextView.setText(getAlarma().getFin());
            estadoButton.setChecked(this.alarma.getHabilitado());
            selectPatente(getAlarma().getMatricula());
            // The zone too (Zona is equal by id), so saving keeps it instead of the first one.
            Zona zona = new Zona();
            zona.setId(getAlarma().getZona());
            int posicionZona = zonaArrayAdapter.getPosition(zona);
            if (posicionZona >= 0) zonaSpinner.setSelection(posicionZona);
            // Day numbers map Monday=1 to Sunday=7, matching guardarAlarma. Any other value is
            // skipped by continue, so b is never null at setChecked.
            for(int d: getAlarma().getDias()){
                ToggleButton b = null;
                switch (d){
                    case 1: b = lunes; break;
                    case 2: b = martes; break;
                    case 3: b = miercoles; break;
                    case 4: b = jueves; break;
                    case 5: b = viernes; break;
                    case 6: b = sabado; break;
                    case 7: b = domingo; break;
                    default: continue;
                }
                b.setChecked(true);
            }

        }
    }

    /**
     * Create menu.
     * @param menu Action menu.
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.alarma_config, menu);
        return true;
    }

    /**
     * Item elegido por el usuario.
     * @param item Opción elegida.
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Save and delete consume the event; other items go to the superclass.
        if (id == R.id.action_guardar) {
            guardarAlarma();
            return true;
        }

        if (id == R.id.action_borrar) {
            this.deleteDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostExecute(ResponseHttp response) {
        // Every finished task result goes through recibirRespuesta, the same path onResume uses to
        // replay a stored response.
        recibirRespuesta(response);
    }

    @Override
    public void onPreExecute() {
        // Shows the layout the caller set before starting the task, normally the progress view.
        showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) {
        // Do nothing
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores what onSaveInstanceState stored, reading the JSON back as ResponseWS. A missing
        // "layout" key gives 0 from getInt.
        if(savedInstanceState != null){
            String response = savedInstanceState.getString("response");
            if(response != null){
                this.setResponse(JsonUtils.gson().fromJson(response, ResponseWS.class));
            }
            this.setLayout(savedInstanceState.getInt("layout"));
        }
    }

    @Override
    protected void onResume() {
        // onRestoreInstanceState runs before onResume, so a restored response is handled here
        // again. A stored response from this same instance is also handled again on every resume.
        super.onResume();
        //Si se cambio la orientacion y ya habia una respuesta (aunque fuera error)
        if(this.getResponse() != null){
            recibirRespuesta(this.getResponse());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);

        if(this.getResponse() != null){
            // The response is stored as JSON and the layout as an int; onRestoreInstanceState
            // reads both back.
            savedInstanceState.putString("response",JsonUtils.gson().toJson(this.getResponse()));
        }
        savedInstanceState.putInt("layout",layout);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up, shown with a close icon, finishes without saving.
        finish();
        return false;
    }

    @Override
    public void realizarOperacion(Task task) {
        // Only ADD_PROGRAMMING_PARKING is rerun, by calling guardarAlarma, which itself picks add
        // or modify from the group id; any other task does nothing.
        switch (task) {
            case ADD_PROGRAMMING_PARKING:
                this.guardarAlarma();
                break;
            default:
                break;
        }
    }

    public void reintentar(View v){
        // Reruns the last task known to the task fragment, if there is one. guardarAlarma reads
        // the form again rather than reusing the earlier request.
        if(mTaskFragment.getmTask() != null){
            this.realizarOperacion(mTaskFragment.getmTask());
        }
    }

    public void setAlarma(Alarma alarma) {
        this.alarma = alarma;
    }

    /**
     * Sets el layout a mostrar.
     * @param layout int.
     */
    public void setLayout(int layout) {
        // Only stores the value; it takes effect when showLayout runs, directly or through
        // onPreExecute.
        this.layout = layout;
    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    public void setPreference(SharedPreference preference) {
        this.preference = preference;
    }

    /**
     * Sets la respuesta de la opreacion realizada.
     * @param response ResponseHttp respuesta.
     */
    @Override
    public void setResponse(ResponseHttp response) {
        // Overrides a TaskCallbacks method and only stores the value; the views are updated by
        // recibirRespuesta, not here.
        this.response = response;
    }

    /**
     * Sets el usuario logueado.
     * @param usuario Usuario
     */
    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

}
