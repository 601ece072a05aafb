/*
 * Stores the app's settings and cached server data in one SecurePreferences store named by
 * COLECTION, which is opened with a value read from a string resource. Lists and objects are
 * turned into JSON with the shared Gson from JsonUtils and saved under fixed keys. Readers parse
 * that JSON back and return an empty list, a new default object, or null for Decidir and EPagos
 * when nothing is stored. URLs, ids, flags and counters are stored directly. Every read parses
 * again, so the objects returned are new, and any change to them must be written back through the
 * matching save method.
 */
package ar.edu.ixterio.semmobile.data;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.Alarma;
import ar.edu.ixterio.semmobile.model.Carrier;
import ar.edu.ixterio.semmobile.model.Decidir;
import ar.edu.ixterio.semmobile.model.EstacionamientoActivo;
import ar.edu.ixterio.semmobile.model.EstadoEstacionamiento;
import ar.edu.ixterio.semmobile.model.MetodoPago;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.NotificacionEstacionamiento;
import ar.edu.ixterio.semmobile.model.ParametroEPago;
import ar.edu.ixterio.semmobile.model.Patente;
import ar.edu.ixterio.semmobile.model.Province;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.model.Zona;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@Keep
public class SharedPreference {
    /**
     * Key for the version code that the constructor and reset write.
     */
    private static final String APP_VERSION = "appVersion";
    private static final String COLECTION = "SEMPreferences";
	private static final String USER = "user";
    private static final String ZONAS = "zonas";
    private static final String PATENTES = "patentes";
    private static final String CARRIER = "carrier";
    private static final String METODO_PAGO = "metodo_pago";
    private static final String ESTACIONAMIENTOS_ACTIVOS = "estacionamientos_activos";
    /**
     * Only the string values are written to storage; renaming a constant is harmless, but changing
     * its string (for example "estacionamiento_activo") leaves the data saved under the old key
     * unreadable.
     */
    private static final String ESTACIOMIENTO_ACTIVO = "estacionamiento_activo";
    private static final String ESTADO_ESTACIOMIENTO = "estado_estacionamiento";
    private static final String NOTIFICACIONES_ESTACIOMIENTO = "notificaciones_estacionamiento";
	private static final String ID_PAGO_MP = "id_pago_mp";
	private static final String ID_PAGO_MP_INFRACCION = "id_pago_mp_infraccion";
	/**
	 * Counter behind nextNotificacionID; removeNotificacion sets it back to 1 once the list is
	 * empty.
	 */
	private static final String NOTIFICACIONES_ID = "notificaciones_id";
	private static final String PARAMETROS_DECIDIR = "parametros_decidir";
	private static final String PARAMETROS_EPAGOS = "parametros_epagos";
	private static final String URL_CORE = "url_core";
	private static final String URL_SEM = "url_sem";
	private static final String URL_MUNICIPIO = "url_municipio";
	/**
	 * The misspelled key "provicias" is the one already used in storage and must stay unchanged to
	 * keep reading saved provinces.
	 */
	private static final String PROVICIAS = "provicias";
	private static final String INFO_MUNICIPIO = "infoMunicipio";
	private static final String ALARMAS = "alarmas";
	private static final String APP_INTRO = "app_intro";
	private static final String REGISTRATION_ID = "registration_id";
	private static final String ULTIMA_SESION = "ultima_sesion";
	private static final String MOVIMIENTO_AUTO = "movimiento_auto";
	private static final String NOTIFICACION_SEM = "notificacion_sem";
	private static final String NOTIFICACION_SEM_SIN_LEER = "notificacion_sem_sin_leer";

    /**
     * Backing store for every getter and setter; it is created once in the constructor.
     */
    private SecurePreferences preferences;
    private Context context;

    
    public SharedPreference(Context context){
        setContext(context);
        // The value passed to SecurePreferences comes from the string resource pref_mode, so the
        // store can only be opened with a Context that can read app resources.
        String claveEncriptado = getContext().getResources().getString(R.string.pref_mode);
        this.preferences = new SecurePreferences(context,COLECTION,claveEncriptado,true);
    	// Integer.MIN_VALUE as the default makes a store with no saved version differ from any
    	// real version code.
    	int version = this.preferences.getInt(APP_VERSION, Integer.MIN_VALUE);
        int ultimaVersion = SEMUtil.getVersionCode(getContext());
    	// A version change only rewrites the saved number; no other key is cleared or migrated
    	// here.
    	if(version != ultimaVersion){
        	this.preferences.putInt(APP_VERSION, ultimaVersion);
        }
	}


    //Alarmas
    public List<Alarma> getAlarmas() {
        // The null default tells "never saved" apart from saved JSON; in that case a new mutable
        // ArrayList is returned, so callers can add to it.
        String result = preferences.getString(ALARMAS, null);
        List<Alarma> retorno;
        if(result!=null){
            // The anonymous TypeToken subclass keeps the generic type List<Alarma>, so Gson builds
            // Alarma elements instead of generic maps.
            Type type = new TypeToken<List<Alarma>>() {}.getType();
            // If a null list was saved, Gson wrote the text "null", and this returns null rather
            // than an empty list.
            retorno = JsonUtils.gson().fromJson(result, type);
        }else{
            retorno = new ArrayList<>();
        }
        return retorno;
    }
    public void guardarAlarmas(List<Alarma> alarmas) {
        // Replaces the whole saved list; there is no merge with earlier contents.
        preferences.putString(ALARMAS, JsonUtils.gson().toJson(alarmas));
    }

    //App Intro
    public String getAppIntro() {
        // Returns an empty string when nothing was saved.
        return preferences.getString(APP_INTRO, "");
    }
    public void setAppIntro(String appIntro) {
        preferences.putString(APP_INTRO, appIntro);
    }

    //Registration ID
    public String getRegistrationId() {
        return preferences.getString(REGISTRATION_ID, "");
    }
    public void setRegistrationId(String token) {
        // A null token is ignored and the earlier saved value is kept.
        if (token!= null)
        	preferences.putString(REGISTRATION_ID, token);
    }

    //Provincias
    public List<Province> getProvicias() {
        String result = preferences.getString(PROVICIAS, null);
        List<Province> retorno;
        if(result!=null){
            Type type = new TypeToken<List<Province>>() {}.getType();
            retorno = JsonUtils.gson().fromJson(result, type);
        }else{
            retorno = new ArrayList<>();
        }
        return retorno;
    }
    public void guardarProvincias(List<Province> provicias) {
        preferences.putString(PROVICIAS, JsonUtils.gson().toJson(provicias));
    }

    //Info Municipio
    public Municipio getMunicipio() {
        String municipioStr = preferences.getString(INFO_MUNICIPIO, null);
        // When nothing is saved, the caller gets a new Municipio built by its no-argument
        // constructor.
        Municipio municipio = new Municipio();
        if(municipioStr!=null){
            municipio = JsonUtils.gson().fromJson(municipioStr, Municipio.class);
        }
        return municipio;
    }
    public void guardarMunicipio(Municipio municipio) {
        preferences.putString(INFO_MUNICIPIO, JsonUtils.gson().toJson(municipio));
    }

    //Decidir
	public Decidir getDecidir() {
        String decidirStr = preferences.getString(PARAMETROS_DECIDIR, null);
		// Unlike most readers here, this one returns null when nothing is saved, so callers must
		// check for null.
		Decidir decidir = null;
		if (decidirStr != null) {
			decidir = JsonUtils.gson().fromJson(decidirStr, Decidir.class);
        }
        return decidir;
    }
    public void guardarDecidir(Decidir decidir) {
        preferences.putString(PARAMETROS_DECIDIR, JsonUtils.gson().toJson(decidir));
    }

    //EPagos
	public ParametroEPago getEPagos() {
        String epagosStr = preferences.getString(PARAMETROS_EPAGOS, null);
		// Also returns null when no parameters are saved.
		ParametroEPago ePagos = null;
		if (epagosStr != null) {
			ePagos = JsonUtils.gson().fromJson(epagosStr, ParametroEPago.class);
        }
        return ePagos;
    }
    public void guardarEPagos(ParametroEPago ePagos) {
        preferences.putString(PARAMETROS_EPAGOS, JsonUtils.gson().toJson(ePagos));
    }

    //Usuario
    public Usuario getUsuario() {
        // When no user is saved, a new Usuario is returned rather than null.
        String userStr = preferences.getString(USER, null);
        Usuario user = new Usuario();
        if(userStr!=null){
            user = JsonUtils.gson().fromJson(userStr, Usuario.class);
        }
        return user;
    }
    public void guardarUsuario(Usuario usuario) {
        // Writes with Usuario.toJson() but getUsuario reads with JsonUtils.gson(), so the two
        // formats must stay compatible; a null usuario throws NullPointerException here.
        preferences.putString(USER, usuario.toJson());
    }

    //URLs
    public String getUrlMunicipio() {
        // Each URL getter returns an empty string until its setter has run.
        return preferences.getString(URL_MUNICIPIO, "");
    }
    public void setUrlMunicipio(String urlMunicipio) {
        preferences.putString(URL_MUNICIPIO, urlMunicipio);
    }
    public String getUrlCore() {
        return preferences.getString(URL_CORE, "");
    }
    public void setUrlCore(String urlCore) {
        preferences.putString(URL_CORE, urlCore);
    }
    public String getUrlSem() {
        return preferences.getString(URL_SEM, "");
    }
    public void setUrlSem(String urlSem) {
        preferences.putString(URL_SEM, urlSem);
    }


    //Zonas
    public List<Zona> getZonas() {
        String result = preferences.getString(ZONAS, null);
        List<Zona> retorno;
        if(result!=null){
            Type type = new TypeToken<List<Zona>>() {}.getType();
            retorno = JsonUtils.gson().fromJson(result, type);
        }else{
            retorno = new ArrayList<>();
        }
        return retorno;
    }
    public void guardarZonas(List<Zona> zonas) {
        preferences.putString(ZONAS, JsonUtils.gson().toJson(zonas));
    }
    public Zona getZona(Long id) {
    	Zona zonaEncontrada = null;
    	// A null id is replaced by 0L, so getZona(null) returns the saved zone with id 0, if there
    	// is one.
    	if (id == null){
    		id = 0L;
		}
        // Linear search over a newly parsed list; the first match wins and null is returned when
        // nothing matches. Every saved zone needs a non-null id, because equals is called on it.
        for (Zona zona : getZonas()) {
            if (zona.getId().equals(id)) {
                zonaEncontrada = zona;
                break;
            }
        }
        return zonaEncontrada;
    }


    //Patentes
    public List<Patente> getPatentes() {
        String patenteStr = preferences.getString(PATENTES, null);
        List<Patente> patentes;
        if(patenteStr!=null){
            Type type = new TypeToken<List<Patente>>() {}.getType();
            patentes = JsonUtils.gson().fromJson(patenteStr, type);
        }else{
            patentes = new ArrayList<>();
        }
        return patentes;
    }
    public void guardarPatentes(List<Patente> patentes) {
        preferences.putString(PATENTES, JsonUtils.gson().toJson(patentes));
    }

    //Carrier
    public List<Carrier> getCarriers() {
        String result = preferences.getString(CARRIER, null);
        List<Carrier> carriers;
        if(result!=null){
            Type type = new TypeToken<List<Carrier>>() {}.getType();
            carriers = JsonUtils.gson().fromJson(result, type);
        }else{
            carriers = new ArrayList<>();
        }
        return carriers;
    }
    /**
     * Saves the whole carrier list under the key "carrier".
     */
    public void guardarCarrier(List<Carrier> carriers) {
        preferences.putString(CARRIER, JsonUtils.gson().toJson(carriers));
    }
    
    //Metodos de Pagos
    public List<MetodoPago> getMetodoPagos() {
        String pagosStr = preferences.getString(METODO_PAGO, null);
        List<MetodoPago> pagos;
        if(pagosStr!=null){
            Type type = new TypeToken<List<MetodoPago>>() {}.getType();
            pagos = JsonUtils.gson().fromJson(pagosStr, type);
        }else{
            pagos = new ArrayList<>();
        }
        return pagos;
    }
    public void guardarMetodoPago(List<MetodoPago> metodoPagos) {
        preferences.putString(METODO_PAGO, JsonUtils.gson().toJson(metodoPagos));
    }

    //Estacionamientos Activos
    public List<EstacionamientoActivo> getEstacionamientos() {
        String estacionamientosStr = preferences.getString(ESTACIONAMIENTOS_ACTIVOS, null);
        List<EstacionamientoActivo> retorno;
        if(estacionamientosStr!=null){
            Type type = new TypeToken<List<EstacionamientoActivo>>() {}.getType();
            retorno = JsonUtils.gson().fromJson(estacionamientosStr, type);
        }else{
            retorno = new ArrayList<>();
        }
        return retorno;
    }
    public void guardarEstacionamientos(List<EstacionamientoActivo> estacionamientos) {
        preferences.putString(ESTACIONAMIENTOS_ACTIVOS, JsonUtils.gson().toJson(estacionamientos));
    }

    //Estacionamiento Activo
    public EstacionamientoActivo getEstacionamientoActivo() {
        String userStr = preferences.getString(ESTACIOMIENTO_ACTIVO, null);
        // A new EstacionamientoActivo is the default when nothing is saved.
        EstacionamientoActivo retorno =  new EstacionamientoActivo();
        if(userStr!=null){
            retorno = JsonUtils.gson().fromJson(userStr, EstacionamientoActivo.class);
        }
        return retorno;
    }
    public void guardarEstacionamientoActivo(EstacionamientoActivo estacionamiento) {
        preferences.putString(ESTACIOMIENTO_ACTIVO, JsonUtils.gson().toJson(estacionamiento));
    }

    //Estado del Estacionamiento
    public EstadoEstacionamiento getEstadoEstacionamiento() {
        String estadoStr = preferences.getString(ESTADO_ESTACIOMIENTO, null);
        // A new EstadoEstacionamiento is returned when nothing is saved.
        EstadoEstacionamiento estadoEstacionamiento = new EstadoEstacionamiento();
        if(estadoStr!=null){
        	estadoEstacionamiento = JsonUtils.gson().fromJson(estadoStr, EstadoEstacionamiento.class);
        }
        return estadoEstacionamiento;
    }
    public void guardarEstadoEstacionamiento(EstadoEstacionamiento estadoEstacionamiento) {
        preferences.putString(ESTADO_ESTACIOMIENTO, JsonUtils.gson().toJson(estadoEstacionamiento));
    }

    //NotificacionEstacionamiento
    public NotificacionEstacionamiento getNotificacionEstacionamiento(String patente, String zona) {
    	NotificacionEstacionamiento notificacionEncontrada = null;
        // Returns the first saved notification whose plate and zone both match, or null. Saved
        // entries need non-null plate and zone, because equals is called on them.
        for (NotificacionEstacionamiento notificacionEstacionamiento : getNotificacionesEstacionamiento()) {
            if (notificacionEstacionamiento.getPatente().equals(patente) && notificacionEstacionamiento.getZona().equals(zona)) {
                notificacionEncontrada = notificacionEstacionamiento;
                break;
            }
        }
        return notificacionEncontrada;
    }
    public List<NotificacionEstacionamiento> getNotificacionesEstacionamiento() {
        String notificacionesStr = preferences.getString(NOTIFICACIONES_ESTACIOMIENTO, null);
        List<NotificacionEstacionamiento> notificaciones;
        if(notificacionesStr!=null){
            Type type = new TypeToken<List<NotificacionEstacionamiento>>() {}.getType();
            notificaciones = JsonUtils.gson().fromJson(notificacionesStr, type);
        }else{
            notificaciones = new ArrayList<>();
        }
        return notificaciones;
    }
    public void guardarNotificacion(NotificacionEstacionamiento notificacionEstacionamiento) {
    	// Read, change, write: the whole list is loaded, the item is appended without any
    	// duplicate check, and the list is saved again.
    	List<NotificacionEstacionamiento> notificacionesEstacionamiento = getNotificacionesEstacionamiento();
    	notificacionesEstacionamiento.add(notificacionEstacionamiento);
        preferences.putString(NOTIFICACIONES_ESTACIOMIENTO, JsonUtils.gson().toJson(notificacionesEstacionamiento));
    }
    public void removeNotificacion(NotificacionEstacionamiento notificacionEstacionamiento) {
    	List<NotificacionEstacionamiento> notificacionesEstacionamiento = getNotificacionesEstacionamiento();
    	// The list holds newly parsed objects, never the caller's instance, so removal depends on
    	// NotificacionEstacionamiento.equals; with no match, the list is saved unchanged.
    	notificacionesEstacionamiento.remove(notificacionEstacionamiento);
        preferences.putString(NOTIFICACIONES_ESTACIOMIENTO, JsonUtils.gson().toJson(notificacionesEstacionamiento));
        // Once the last notification is removed, the id counter goes back to 1, so the next id
        // handed out is 2 again.
        if(notificacionesEstacionamiento.isEmpty()){
        	preferences.putInt(NOTIFICACIONES_ID, 1);
        }
    }

    //Id Pago MP
    public String getIdPagoMp() {
        // Both payment-id getters return an empty string when no id is saved.
        return preferences.getString(ID_PAGO_MP, "");
    }
    public void setIdPagoMp(String id) {
        preferences.putString(ID_PAGO_MP, id);
    }
    public String getIdPagoInfraccionMp() {
        return preferences.getString(ID_PAGO_MP_INFRACCION, "");
    }
    public void setIdPagoInfraccionMp(String id) {
        preferences.putString(ID_PAGO_MP_INFRACCION, id);
    }

    //Notificaciones Id
    public Integer nextNotificacionID() {
    	// Increments, saves, then returns the new value. On an empty store the default 1 becomes
    	// 2, so ids start at 2, and later calls give 3, 4 and so on.
    	Integer idAnterior = preferences.getInt(NOTIFICACIONES_ID, 1);
    	Integer idSiguiente = idAnterior +  1;
        preferences.putInt(NOTIFICACIONES_ID, idSiguiente);
        return idSiguiente;
    }

    //Ultima Sesion
    public long getUltimaSesion() {
        // 0 means no session time has been saved.
        return preferences.getLong(ULTIMA_SESION, 0);
    }
    public void setUltimaSesion() {
        // Saves the current value of SEMUtil.hoyInMillis(); the caller passes no time.
        preferences.putLong(ULTIMA_SESION, SEMUtil.hoyInMillis());
    }

    //Movimiento Auto
    public Boolean getMovimientoAuto() {
        // Returns false until setMovimientoAuto has saved a value.
        return preferences.getBoolean(MOVIMIENTO_AUTO, false);
    }
    public void setMovimientoAuto(Boolean movimientoAuto) {
        // The Boolean is unboxed when passed to putBoolean, so a null argument throws
        // NullPointerException.
        preferences.putBoolean(MOVIMIENTO_AUTO, movimientoAuto);
    }

    //Notificacion SEM
    public Boolean getNotificacionSem() {
        // Returns false until setNotificacionSem has saved a value.
        return preferences.getBoolean(NOTIFICACION_SEM, false);
    }
    public void setNotificacionSem(Boolean notificacion) {
        preferences.putBoolean(NOTIFICACION_SEM, notificacion);
    }

    //Notificacion SEM sin leer
    public Integer getNotificacionSemSinLeer() {
        // The unread count starts at 0 when nothing is saved.
        return preferences.getInt(NOTIFICACION_SEM_SIN_LEER, 0);
    }
    public void setNotificacionSemSinLeer(Integer cantidad) {
        // The Integer is unboxed when passed to putInt, so a null count throws
        // NullPointerException.
        preferences.putInt(NOTIFICACION_SEM_SIN_LEER, cantidad);
    }

    //Getters & Setters
    public Context getContext() {
		return context;
	}
    /**
     * The context is used to read resources in the constructor and to reach the default
     * preferences in reset.
     */
    public void setContext(Context context) {
		this.context = context;
	}

    //Reset
    public void reset(int version) {
    	// Clearing removes APP_VERSION as well, so it is written again at once; the next
    	// constructor call then finds a matching version and writes nothing.
    	preferences.clear();
    	preferences.putInt(APP_VERSION, version);
        // Also clears the app's default SharedPreferences; apply() writes in the background, so
        // the clear may not be on disk yet when this method returns.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().clear().apply();
    }
}
