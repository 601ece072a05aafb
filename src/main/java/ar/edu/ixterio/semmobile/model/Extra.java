/*
 * Holds one flat set of optional values that a caller fills as needed: account and balance data,
 * transfer details, fine identifiers, payment settings, version numbers and many lists. Fields are
 * private and exposed through plain getters and setters, with no checks and no links between
 * related fields. Scalar fields use boxed types, so anything unset reads as null rather than zero
 * or false. The constructor gives most list fields an empty ArrayList, but
 * estacionamientoProgramado, notificationList and provinces start null. Apart from
 * getDiasSeleccionados, which joins dias into one comma-separated string, the accessors only read
 * or write their field.
 */
package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class Extra {

    /**
     * The constructor replaces this list's null default with an empty ArrayList. A later
     * setTransacciones(null) brings the null back, and getTransacciones then returns null.
     */
    private List<Transaccion> transacciones;
    /**
     * A boxed Double stays null until setBalance runs, so unboxing getBalance() into a primitive
     * double on a fresh instance throws NullPointerException.
     */
    private Double balance;

    /**
     * The constructor gives carriers through patentes an empty ArrayList each, so their getters
     * return an empty list, not null, on a new instance.
     */
    private List<Carrier> carriers;
    private List<Comercio> comercios;
    /**
     * Infraccion objects start with pagar set to true, so entries stored here carry that value
     * unless setPagar changes it.
     */
    private List<Infraccion> payableFines;
    private List<Balde> baldes;
    private List<PorcentajeBalde> porcentajesBalde;
    private List<Segmento> segmentos;
    private List<EstacionamientoActivo> estacionamientos;
    private List<Zona> zones;
    private List<Patente> patentes;

    /**
     * timestamp is a plain String, as are fecha, start, end, hora, horaFin and transferDate. This
     * class neither parses nor checks the format of any of them.
     */
    private String timestamp;

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    private String currencySymbol;

    public String getMontoMinimo() {
        return montoMinimo;
    }

    public void setMontoMinimo(String montoMinimo) {
        this.montoMinimo = montoMinimo;
    }

    /**
     * montoMinimo is a String, while saldoMinimo, minimum and maximum are Doubles. Nothing here
     * converts between them or keeps them consistent.
     */
    private String montoMinimo;

    public String getTipoCuenta() {
        return tipoCuenta;
    }

    public void setTipoCuenta(String tipoCuenta) {
        this.tipoCuenta = tipoCuenta;
    }

    private String tipoCuenta;

    //Transferencia
    private String userFrom;
    /**
     * The transfer fields userFrom, transferDate, userTo and amount are independent. Setting
     * amount leaves monto untouched, and setting monto leaves amount untouched.
     */
    private String transferDate;
    private String userTo;
    private Double amount;

    /**
     * minVersion and ultVersion are separate Integers. Both start null, and nothing here checks
     * how they relate or in what order they are set.
     */
    private Integer minVersion;

    private String fecha;
    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    private String estado;
    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public Long getZona() {
        return zona;
    }

    public void setZona(Long zona) {
        this.zona = zona;
    }

    /**
     * zona holds a single Long and has no link to the zones list. Neither field's accessors read
     * or change the other.
     */
    private Long zona;

    private String licensePlate;

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    private String end;

    /**
     * The constructor does not initialize estacionamientoProgramado, so this returns null until
     * setEstacionamientoProgramado runs. A caller that iterates the result must handle null.
     */
    public List<Alarma> getEstacionamientoProgramado() {
        return estacionamientoProgramado;
    }

    public void setEstacionamientoProgramado(List<Alarma> estacionamientoProgramado) {
        this.estacionamientoProgramado = estacionamientoProgramado;
    }

    private List<Alarma> estacionamientoProgramado;

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    private String start;

    /**
     * monto is a Long, while amount and costo are Doubles. A caller filling one of them must box
     * its value to match that field's type.
     */
    private Long monto;

    public Integer getMinNextTransfer() {
        return minNextTransfer;
    }

    public void setMinNextTransfer(Integer minNextTransfer) {
        this.minNextTransfer = minNextTransfer;
    }

    private Integer minNextTransfer;

    public List<Patente> getPatentes() {
        return patentes;
    }

    public void setPatentes(List<Patente> patentes) {
        this.patentes = patentes;
    }

    /**
     * status is a String separate from estado, type and tipo. Each has its own accessors, and
     * setting one leaves the others as they were.
     */
    private String status;
    /**
     * The constructor gives messages an empty list. notificationList holds a different element
     * type, gets no list from the constructor, and starts null.
     */
    private List<Notificacion> messages;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<NotificacionMobile> getNotificationList() {
        return notificationList;
    }

    public void setNotificationList(List<NotificacionMobile> notificationList) {
        this.notificationList = notificationList;
    }

    private List<NotificacionMobile> notificationList;

    /**
     * url is independent of urlDescarga, urlDinamica, postUrl and preferenceUrl. Each one is
     * stored and returned exactly as given.
     */
    private String url;
    private String token;

    public Integer getUltVersion() {
        return ultVersion;
    }

    public void setUltVersion(Integer ultVersion) {
        this.ultVersion = ultVersion;
    }

    private Integer ultVersion;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private String type;

    public Long getProgresoEnSegundos() {
        return progresoEnSegundos;
    }

    public void setProgresoEnSegundos(Long progresoEnSegundos) {
        this.progresoEnSegundos = progresoEnSegundos;
    }

    /**
     * progresoEnSegundos is a Long, while duracion below is a String. Nothing in this class keeps
     * the two in step.
     */
    private Long progresoEnSegundos;

    public String getDuracion() {
        return duracion;
    }

    public void setDuracion(String duracion) {
        this.duracion = duracion;
    }

    private String duracion;

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    private String hora;

    public String getNroCuenta() {
        return nroCuenta;
    }

    public void setNroCuenta(String nroCuenta) {
        this.nroCuenta = nroCuenta;
    }

    private String nroCuenta;

    public List<Carrier> getCarriers() {
        return carriers;
    }

    public void setCarriers(List<Carrier> carriers) {
        this.carriers = carriers;
    }

    public List<Comercio> getComercios() {
        return comercios;
    }

    public void setComercios(List<Comercio> comercios) {
        this.comercios = comercios;
    }

    public Long getMonto() {
        return monto;
    }

    /**
     * The final modifier only stops the parameter from being reassigned inside the setter. It does
     * not change what gets stored.
     */
    public void setMonto(final Long monto) {
        this.monto = monto;
    }

    public String getMetodoPago() {
        return metodoPago;
    }

    public void setMetodoPago(final String metodoPago) {
        this.metodoPago = metodoPago;
    }

    private String metodoPago;

    public String getNroDocumento() {
        return nroDocumento;
    }

    public void setNroDocumento(final String nroDocumento) {
        this.nroDocumento = nroDocumento;
    }

    private String nroDocumento;

    public String getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    private String disclaimer;

    /**
     * This returns the boxed Boolean, which is null until set. Writing if
     * (getCargaCreditoHabilitada()) on a fresh instance therefore throws NullPointerException,
     * whereas Boolean.TRUE.equals(...) treats null as false.
     */
    public Boolean getCargaCreditoHabilitada() {
        return cargaCreditoHabilitada;
    }

    public void setCargaCreditoHabilitada(Boolean cargaCreditoHabilitada) {
        this.cargaCreditoHabilitada = cargaCreditoHabilitada;
    }

    private Boolean cargaCreditoHabilitada;

    /**
     * clavePublica is kept as an opaque String. This class neither parses nor checks it.
     */
    private String clavePublica;

    public String getClavePublica() {
        return clavePublica;
    }

    public void setClavePublica(String clavePublica) {
        this.clavePublica = clavePublica;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTipoMulta() {
        return tipoMulta;
    }

    public void setTipoMulta(String tipoMulta) {
        this.tipoMulta = tipoMulta;
    }

    public String getCodigoMulta() {
        return codigoMulta;
    }

    public void setCodigoMulta(String codigoMulta) {
        this.codigoMulta = codigoMulta;
    }

    public Long getIdMulta() {
        return idMulta;
    }

    public void setIdMulta(Long idMulta) {
        this.idMulta = idMulta;
    }

    public Long getNroCtrl() {
        return nroCtrl;
    }

    public void setNroCtrl(Long nroCtrl) {
        this.nroCtrl = nroCtrl;
    }

    public Long getFineId() {
        return fineId;
    }

	public void setFineId(Long fineId) {
        this.fineId = fineId;
    }

	public String getFineType() {
        return fineType;
    }

	public void setFineType(String fineType) {
        this.fineType = fineType;
    }

	/**
	 * The fine values come in parallel fields: fineId and idMulta, fineType and tipoMulta, plus
	 * codigoMulta, nroCtrl and nroActa. These are separate fields, so a reader must use the same
	 * accessor the writer used.
	 */
	private String transactionId;
    private String tipoMulta;
    private Long fineId;
	private String fineType;
    private String codigoMulta;
    private Long idMulta;
    private Long nroCtrl;
    /**
     * cantidadInfracciones is stored on its own. Nothing here keeps it equal to
     * payableFines.size().
     */
    private Integer cantidadInfracciones;
    /**
     * dias is the input to getDiasSeleccionados. The constructor sets it to an empty list, but
     * setDias(null) would make that method throw.
     */
    private List<String> dias;

    public Integer getCantidadInfracciones() {
        return cantidadInfracciones;
    }

    public void setCantidadInfracciones(Integer cantidadInfracciones) {
        this.cantidadInfracciones = cantidadInfracciones;
    }

    public List<Infraccion> getPayableFines() {
        return payableFines;
    }

    public void setPayableFines(List<Infraccion> payableFines) {
        this.payableFines = payableFines;
    }

    public Long getNroActa() {
        return nroActa;
    }

    public void setNroActa(Long nroActa) {
        this.nroActa = nroActa;
    }

    private Long nroActa;

    /**
     * Joins dias with commas and no spaces, e.g. ["LUN","MAR","MIE"] gives "LUN,MAR,MIE" and a
     * single entry gives just that entry and an empty list gives "". The loop stops one short of
     * the end so that the last element is appended without a trailing comma.
     */
    public String getDiasSeleccionados() {
        String result = "";
        // i is declared before the for so its value is still available after the loop. It ends at
        // size - 1 for a non-empty list and at 0 for an empty one, where the loop body never runs.
        int i;
        for(i = 0; i < getDias().size() - 1; i++){
            // Each element goes through string concatenation, so a null entry appears as the text
            // null. Trace for ["X","Y"]: the loop runs once to build "X," and stops with i at 1.
            result += getDias().get(i) + ",";
        }
        // After the loop i equals size - 1, so this appends the last element, if there is one. A
        // null dias fails earlier at size().
        if (!getDias().isEmpty()) {
            result += getDias().get(i);
        }
        return result;
    }

    public List<String> getDias() {
        return dias;
    }

    public void setDias(List<String> dias) {
        this.dias = dias;
    }

    public List<EstacionamientoActivo> getEstacionamientos() {
        return estacionamientos;
    }

    public void setEstacionamientos(List<EstacionamientoActivo> estacionamientos) {
        this.estacionamientos = estacionamientos;
    }

    /**
     * The fields from urlDescarga through nroComercio get no value in the constructor, so each
     * starts null.
     */
    private String urlDescarga;
    private PersonalData personalData;
    private Boolean habilitado;
    /**
     * jsonValues is typed ParametroEPago and starts null, like the other object fields here.
     */
    private ParametroEPago jsonValues;
    /**
     * htmlPost and postUrl are stored as separate plain strings, and this class never combines
     * them.
     */
    private String htmlPost;
    private String postUrl;
    private String todoPagoStatusCode;
    private String todoPagoStatusMessage;
    private Long todoPagoOperationId;
    private String urlDinamica;
    private String nroComercio;

    public String getPreferenceId() {
        return preferenceId;
    }

    public void setPreferenceId(String preferenceId) {
        this.preferenceId = preferenceId;
    }

    /**
     * preferenceId and preferenceUrl are set independently, and nothing checks that they belong
     * together.
     */
    private String preferenceId;

    public String getPreferenceUrl() {
        return preferenceUrl;
    }

    public void setPreferenceUrl(String preferenceUrl) {
        this.preferenceUrl = preferenceUrl;
    }

    private String preferenceUrl;

    public Boolean getHabilitado() {
        return habilitado;
    }

    public void setHabilitado(Boolean habilitado) {
        this.habilitado = habilitado;
    }

    /**
     * costo is a boxed Double and reads as null until setCosto runs.
     */
    private Double costo;

    public Long getCodigoTransaccion() {
        return codigoTransaccion;
    }

    public void setCodigoTransaccion(Long codigoTransaccion) {
        this.codigoTransaccion = codigoTransaccion;
    }

    public Boolean getPagoVoluntarioHabilitado() {
        return pagoVoluntarioHabilitado;
    }

    public void setPagoVoluntarioHabilitado(Boolean pagoVoluntarioHabilitado) {
        this.pagoVoluntarioHabilitado = pagoVoluntarioHabilitado;
    }

    private String tipo;
    private Long idOperacion;
    private Long codigoTransaccion;
    private Boolean pagoVoluntarioHabilitado;
	/**
	 * metodosDePago starts as an empty list from the constructor. Its items print as their
	 * nameToShow through MetodoPago.toString.
	 */
	private List<MetodoPago> metodosDePago;
    /**
     * code is a Long here, but MetodoPago.code is a String, so comparing the two needs a
     * conversion first.
     */
    private Long code;

    public Long getCode() {
        return code;
    }

    public void setCode(Long code) {
        this.code = code;
    }

	/**
	 * The constructor does not set provinces, so getProvinces returns null on a fresh instance.
	 */
	private List<Province> provinces;
	/**
	 * horaFin is a String separate from end and hora, and nothing here relates them.
	 */
	private String horaFin;

	//Constructor
    public Extra() {
        // Goes through the setters to install thirteen new, unshared empty lists, one per list
        // field except estacionamientoProgramado, notificationList and provinces.
        this.setTransacciones(new ArrayList<Transaccion>());
        this.setComercios(new ArrayList<Comercio>());
        this.setMessages(new ArrayList<Notificacion>());
        this.setMetodosDePago(new ArrayList<MetodoPago>());
        this.setPayableFines(new ArrayList<Infraccion>());
        this.setCarriers(new ArrayList<Carrier>());
        this.setBaldes(new ArrayList<Balde>());
        this.setPorcentajesBalde(new ArrayList<PorcentajeBalde>());
        this.setSegmentos(new ArrayList<Segmento>());
        this.setEstacionamientos(new ArrayList<EstacionamientoActivo>());
        this.setZones(new ArrayList<Zona>());
        this.setPatentes(new ArrayList<Patente>());
        // dias starts empty, so getDiasSeleccionados on a new instance gives "".
        this.setDias(new ArrayList<String>());
    }

    public List<Notificacion> getMessages() {
        return messages;
    }

    public void setMessages(List<Notificacion> messages) {
        this.messages = messages;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * This returns the stored list itself, not a copy, so adding to it changes this object. Every
     * list getter here behaves the same way.
     */
    public List<Transaccion> getTransacciones() {
        return transacciones;
    }

    /**
     * The caller's list reference is stored as is, so the caller and this object share one list
     * from then on.
     */
    public void setTransacciones(List<Transaccion> transacciones) {
        this.transacciones = transacciones;
    }

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public String getUserFrom() {
        return userFrom;
    }

    public void setUserFrom(String userFrom) {
        this.userFrom = userFrom;
    }

    public String getTransferDate() {
        return transferDate;
    }

    public void setTransferDate(String transferDate) {
        this.transferDate = transferDate;
    }

    public String getUserTo() {
        return userTo;
    }

    public void setUserTo(String userTo) {
        this.userTo = userTo;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public List<MetodoPago> getMetodosDePago() {
        return metodosDePago;
    }

    public void setMetodosDePago(List<MetodoPago> metodosDePago) {
        this.metodosDePago = metodosDePago;
    }

    public Integer getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(Integer minVersion) {
        this.minVersion = minVersion;
    }

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

    public List<Balde> getBaldes() {
        return baldes;
    }

    public void setBaldes(List<Balde> baldes) {
        this.baldes = baldes;
    }

    public Double getSaldoMinimo() {
        return saldoMinimo;
    }

    public void setSaldoMinimo(Double saldoMinimo) {
        this.saldoMinimo = saldoMinimo;
    }

    public Double getMaximum() {
        return maximum;
    }

    public void setMaximum(Double maximum) {
        this.maximum = maximum;
    }

    public Double getMinimum() {
        return minimum;
    }

    public void setMinimum(Double minimum) {
        this.minimum = minimum;
    }

    public String getUrlDescarga() {
        return urlDescarga;
    }

    public void setUrlDescarga(String urlDescarga) {
        this.urlDescarga = urlDescarga;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * No check keeps minimum at or below maximum, or saldoMinimo within them. Each setter stores
     * its value independently.
     */
    private Double saldoMinimo;
    private Double maximum;
    private Double minimum;

    public List<PorcentajeBalde> getPorcentajesBalde() {
        return porcentajesBalde;
    }

    public void setPorcentajesBalde(List<PorcentajeBalde> porcentajesBalde) {
        this.porcentajesBalde = porcentajesBalde;
    }

    public List<Segmento> getSegmentos() {
        return segmentos;
    }

    public void setSegmentos(List<Segmento> segmentos) {
        this.segmentos = segmentos;
    }

    public PersonalData getPersonalData() {
        return personalData;
    }

    public void setPersonalData(PersonalData personalData) {
        this.personalData = personalData;
    }

    public ParametroEPago getJsonValues() {
        return jsonValues;
    }

    public void setJsonValues(ParametroEPago jsonValues) {
        this.jsonValues = jsonValues;
    }

    public String getHtmlPost() {
        return htmlPost;
    }

    public void setHtmlPost(String htmlPost) {
        this.htmlPost = htmlPost;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public String getTodoPagoStatusCode() {
        return todoPagoStatusCode;
    }

    public void setTodoPagoStatusCode(String todoPagoStatusCode) {
        this.todoPagoStatusCode = todoPagoStatusCode;
    }

    public String getTodoPagoStatusMessage() {
        return todoPagoStatusMessage;
    }

    public void setTodoPagoStatusMessage(String todoPagoStatusMessage) {
        this.todoPagoStatusMessage = todoPagoStatusMessage;
    }

    public Long getTodoPagoOperationId() {
        return todoPagoOperationId;
    }

    public void setTodoPagoOperationId(Long todoPagoOperationId) {
        this.todoPagoOperationId = todoPagoOperationId;
    }

    public Double getCosto() {
        return costo;
    }

    public void setCosto(Double costo) {
        this.costo = costo;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public void setIdOperacion(Long idOperacion) {
        this.idOperacion = idOperacion;
    }

    public Long getIdOperacion() {
        return idOperacion;
    }

    public String getUrlDinamica() {
        return urlDinamica;
    }

    public void setUrlDinamica(String urlDinamica) {
        this.urlDinamica = urlDinamica;
    }

    public String getNroComercio() {
        return nroComercio;
    }

    public void setNroComercio(String nroComercio) {
        this.nroComercio = nroComercio;
    }

	/**
	 * zones is given an empty list in the constructor and is separate from the single zona value.
	 */
	public List<Zona> getZones() {
		return zones;
	}

	public void setZones(List<Zona> zones) {
		this.zones = zones;
	}

	public String getHoraFin() {
		return horaFin;
	}

	public void setHoraFin(String horaFin) {
		this.horaFin = horaFin;
	}

	public List<Province> getProvinces() {
		return provinces;
	}

	public void setProvinces(List<Province> provinces) {
		this.provinces = provinces;
	}
}
