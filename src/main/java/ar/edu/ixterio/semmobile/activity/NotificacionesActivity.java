/*
 * Shows the stored user's notifications for the stored municipality. onCreate reads the
 * municipality and user from SharedPreference and attaches a task fragment plus a list fragment in
 * the content frame. onResume starts the NOTIFICACIONES_MOBILE task through the task fragment,
 * which calls back into onPreExecute and onPostExecute. recibirRespuesta turns the response's
 * error code into one of four layouts kept in the layout field, and showLayout makes only that
 * view visible. The last response and layout are saved as JSON and an int across recreation and
 * replayed on resume, which the adapter tolerates by adding rows only while it is empty.
 */
package ar.edu.ixterio.semmobile.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.NotificacionMobile;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Keep
public class NotificacionesActivity extends AppCompatActivity implements TaskCallbacks {
    /**
     * Tag the task fragment is registered under, so a recreated activity finds and reuses the
     * existing one instead of adding a second.
     */
    private static final String TAG_TASK_FRAGMENT = "task_fragment";
    private Municipio municipio;
    private Usuario usuario;
    private SEMFragmentTask mTaskFragment;
    /**
     * Last handled response, kept so onSaveInstanceState can serialize it and onResume can replay
     * it; cleared on connection errors.
     */
    private ResponseHttp response;
    // 0: progress, 1: content, 3: connection error, 4: empty
    private int layout = SEMUtil.LAYOUT_FORM;
    private View mFormView;
    private View mProgressView;
    private View mErrorConexionView;
    private View mDatosVaciosView;

    /**
     * List fragment placed in content_frame; mFormView is that same frame, so showing the form
     * layout shows the list.
     */
    private Fragment notificacionFragment;

    /**
     * Only sets the progress layout here; the views change when showLayout runs, for example from
     * onPreExecute.
     */
    private void getNotificaciones() {
        setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);
        HashMap<String, Object> map = new HashMap<>();
        map.put("usuario", usuario);
        map.put("urlSem", municipio.getUrlSem());
        mTaskFragment.start(Task.NOTIFICACIONES_MOBILE, map);
        Log.d(NotificacionesActivity.class.getCanonicalName(), "start -> " + Task.NOTIFICACIONES_MOBILE);
    }

    /**
     * Stores the response before branching so it is saved even when a branch returns early. An
     * unhandled error code returns without changing the layout or the views.
     */
    private void recibirRespuesta(ResponseHttp response) {
        setResponse(response);
        switch (response.getErrorCode()) {
            // successful notifications response
            case ErrorCode.NOTIFICACIONES_MOBILE_OK:
                // The cast relies on an OK code arriving on a ResponseWS, which is also the type
                // restored from the saved bundle.
                List<NotificacionMobile> eventos = ((ResponseWS)response).getExtra().getNotificationList();
                if (!eventos.isEmpty()) {
                    // The form is made visible before the rows are added, and the return skips the
                    // trailing showLayout.
                    setLayout(SEMUtil.LAYOUT_FORM);
                    showLayout();
                    ((NotificationsFragment)notificacionFragment).addAllLast(eventos);
                    return;
                }else
                    setLayout(SEMUtil.LAYOUT_DATOS_VACIOS);
                break;
            // session no longer valid
            case ErrorCode.TOKEN_INCORRECTO:
                // Session handling is left to SEMUtil with the server's message; the method
                // returns without touching the layout.
                SEMUtil.cerrarSesion(this, response.getMessageError());
                return;
            // connection errors
            case ErrorCode.ERROR_CONEXION:
            case ErrorCode.NO_HAY_INTERNET:
            case ErrorCode.ERROR_SERVIDOR:
                // Dropping the response means recreation does not replay the error; the saved
                // layout value alone brings the error view back.
                setResponse(null);
                this.setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
                break;
            default:
                return;
        }
        showLayout();
    }

    /**
     * Hides all four views, then shows the one matching layout; an unknown value leaves all four
     * hidden. Example: LAYOUT_DATOS_VACIOS hides progress, form and error and shows empty_layout.
     */
    private void showLayout() {
        mProgressView.setVisibility(View.GONE);
        mFormView.setVisibility(View.GONE);
        mErrorConexionView.setVisibility(View.GONE);
        mDatosVaciosView.setVisibility(View.GONE);
        View vista = null;
        switch (getLayout()) {
            case SEMUtil.LAYOUT_PROGRESS_BAR:
                vista = mProgressView;
                break;
            case SEMUtil.LAYOUT_FORM:
                vista = mFormView;
                break;
            case SEMUtil.LAYOUT_ERROR_CONEXION:
                vista = mErrorConexionView;
                break;
            case SEMUtil.LAYOUT_DATOS_VACIOS:
                vista = mDatosVaciosView;
                break;
            default:
                return;
        }
        vista.setVisibility(View.VISIBLE);
    }

    public int getLayout() {
        return layout;
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public ResponseHttp getResponse() {
        return response;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    /**
     * Redraws whatever layout was last set without changing the layout field.
     */
    @Override
    public void onCancelled() {
        showLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificaciones);
        Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mFormView = findViewById(R.id.content_frame);
        mProgressView = findViewById(R.id.progress_bar);
        mErrorConexionView = findViewById(R.id.error_conexion_layout);
        mDatosVaciosView = findViewById(R.id.empty_layout);
        
        SharedPreference sharedPreference = new SharedPreference(this);
        municipio = sharedPreference.getMunicipio();
        usuario = sharedPreference.getUsuario();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Both fragments are looked up first so instances restored by the framework are reused;
        // new ones are added in a single transaction.
        mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            ft.add(mTaskFragment, TAG_TASK_FRAGMENT);
        }

        notificacionFragment = fm.findFragmentById(R.id.content_frame);
        if (notificacionFragment == null) {
            notificacionFragment = new NotificationsFragment();
            ft.add(R.id.content_frame, notificacionFragment);
            ft.commit();
        }
    }

    @Override
    public void onPostExecute(ResponseHttp response) {
        recibirRespuesta(response);
    }

    @Override
    public void onPreExecute() {
        // When reached after getNotificaciones the layout is already the progress value, so this
        // displays the progress bar.
        showLayout();
    }

    @Override
    public void onProgressUpdate(int percent) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            String response = savedInstanceState.getString("response");
            if (response != null)
                setResponse(JsonUtils.gson().fromJson(response, ResponseWS.class));
            setLayout(savedInstanceState.getInt("layout"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showLayout();
        if (getResponse() != null) {
            recibirRespuesta(getResponse());
        }
        // If the reused task fragment already holds a task, no new request is made here.
        if (mTaskFragment.getmTask() == null) {
            getNotificaciones();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getResponse() != null) {
            outState.putString("response", JsonUtils.gson().toJson(getResponse()));
        }
        outState.putInt("layout", layout);
    }

    @Override
    public void realizarOperacion(Task operacion) {
        getNotificaciones();
    }

    /**
     * Takes a View so it can be bound as a click handler; retries only when the task fragment has
     * recorded a task, otherwise does nothing.
     */
    public void reintentar(View view) {
        Task operacion = mTaskFragment.getmTask();
        if (operacion != null) {
            realizarOperacion(operacion);
        }
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    @Override
    public void setResponse(ResponseHttp response) {
        this.response = response;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    /**
     * Static nested so the framework can recreate it without an activity instance; each onCreate
     * builds a new empty adapter.
     */
    public static class NotificationsFragment extends ListFragment {
        /**
         * Rows are appended only while the list is empty, so replaying the same response on resume
         * does not duplicate them.
         */
        public void addAllLast(List<NotificacionMobile> eventos) {
            ((NotificationsAdapter) getListAdapter()).addAllIfEmpty(eventos);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setListAdapter(new NotificationsAdapter(getActivity(), new ArrayList<NotificacionMobile>()));
        }

        private class NotificationsAdapter extends ArrayAdapter<NotificacionMobile> {
            private Context context;
            private List<NotificacionMobile> notifications;

            /**
             * The same list object goes to ArrayAdapter and into notifications, so adding to it
             * and calling notifyDataSetChanged updates what the list shows.
             */
            private NotificationsAdapter(Context context, List<NotificacionMobile> values) {
                super(context, R.layout.msj_notificacion_row, values);
                setContext(context);
                setNotifications(values);
            }

            private void addAllIfEmpty(List<NotificacionMobile> eventos) {
                if (notifications.isEmpty()) {
                    notifications.addAll(eventos);
                    notifyDataSetChanged();
                }
            }

            public void setContext(Context context) {
                this.context = context;
            }

            public void setNotifications(List<NotificacionMobile> notifications) {
                this.notifications = notifications;
            }

            /**
             * Returns the context stored by the constructor, which getView uses to reach the
             * inflater service.
             */
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                NotificacionMobile noti = getItem(position);
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.msj_notificacion_row, null);
                    convertView.setTag(new ViewHolder(convertView));
                }
                ViewHolder viewHolder = (ViewHolder) convertView.getTag();
                TextView detail = viewHolder.getDetailView();
                TextView date = viewHolder.getDateView();
                detail.setText(noti.getMessage());
                // Timestamp rendered as day/month/four-digit year with 24-hour hours and minutes.
                date.setText(SEMUtil.dateToString(noti.getTimestamp(), "dd/MM/yyyy HH:mm"));
                LinearLayout eventLayout = viewHolder.getEventLayout();
                // Alternating background: positions 0 and 2 give white, 1 and 3 give
                // colorButtonOption, since position % 2 != 1 holds for even positions.
                int bgColor = (position % 2 != 1)?R.color.white:R.color.colorButtonOption;
                eventLayout.setBackgroundColor(ContextCompat.getColor(this.context, bgColor));
                return convertView;
            }

            /**
             * Text views are found on first use and cached; the event layout is looked up on every
             * call.
             */
            private class ViewHolder {
                private View rowView;
                private TextView detailView = null;
                private TextView dateView = null;

                private ViewHolder(View rowView){
                    this.rowView = rowView;
                }

                private LinearLayout getEventLayout() {
                    return (LinearLayout) rowView.findViewById(R.id.evento);
                }

                private TextView getDetailView() {
                    if (detailView == null)
                        detailView = (TextView) rowView.findViewById(R.id.detalle_value);
                    return detailView;
                }

                public TextView getDateView() {
                    if (dateView == null)
                        dateView = (TextView) rowView.findViewById(R.id.fecha);
                    return dateView;
                }
            }
        }
    }
}
