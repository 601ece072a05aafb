/*
 * Holds one municipality's configuration as a mutable bean: text settings such as names, URLs,
 * contact data and codes, a set of Boolean feature flags, and a maximum parking count. The only
 * logic is getHorariosOperablesFormat, which turns the hyphen-separated diasHorariosOperables text
 * into a multi-line bulleted string. Every other member is a plain getter or setter, so the
 * defaults come from the field initializers and the no-argument constructor and last until a
 * setter runs. @Keep keeps the class and its members from being removed or renamed by code
 * shrinking, which matters because the object is nested in ResponseWS and serialized to JSON by
 * field.
 */
package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

@Keep
public class Municipio {
	/**
	 * Starts at 0 rather than null, so getId can be unboxed or compared before any id is set.
	 */
	private Long id = new Long(0);
	/**
	 * nombre, recargaMinima and numeroCorto start as empty strings, while the fields without an
	 * initializer, such as urlMunicipio or simboloMoneda, read null until their setters run.
	 */
	private String nombre = "";
	private String recargaMinima = "";
	private String numeroCorto = "";
	private String urlMunicipio;
	private String urlCenit;
	private String simboloMoneda;
	private String informacionInicial;
	private String ayudaUsuario;
	/**
	 * keyword and both diasHorarios fields also default to empty strings rather than null.
	 */
	private String keyword = "";
	/**
	 * Hyphen-separated list of operating days and hours; getHorariosOperablesFormat splits on
	 * every '-', so a hyphen inside a single entry also starts a new line.
	 */
	private String diasHorariosOperables = "";
	/**
	 * Defaults to "TEL" until setTipoNombreUsuario stores another value.
	 */
	private String tipoNombreUsuario = "TEL";
	private String diasHorariosAtencion = "";
	private String codigoServicio;
	private String ejemploUsuario;
	private String ejemploPatente;
	private String keywordUsuario;
	private String telefonoConsulta;
	private String mailConsulta;
	/**
	 * Starts at 0 rather than null.
	 */
	private Integer estacionamientoMax = 0;
	/**
	 * Kept as raw JSON text; nothing in this class parses it.
	 */
	private String jsonSocialNetworks;
	private String clavePublica;
	private String urlSem;
	private String semCode;
	private String pusherCode;
	/**
	 * This flag and the Boolean fields after it are assigned false in the constructor, so each
	 * reads false until a setter stores another value, null included.
	 */
	private Boolean pasameSaldo;
	private Boolean warningDrivingWhileParkingOn;
	private Boolean mostrarUltimasTransacciones;
	private Boolean mostrarPuntosVenta;
	private Boolean cargaCreditoHabilitada;
	private Boolean pagoVoluntarioHabilitado;
	private Boolean cenit = false;
	private Boolean mostrarOcupacionCuadras;
	private Boolean mostrarZonaEM;
	private Boolean registroUsuarioHabilitado;
	private Boolean requiereCodigoPorCuadra;
	private Boolean requiereDocumento;
	private Boolean pagoVoluntarioConsulta;

	/**
	 * Has no default and reads null until setMetodoPago runs.
	 */
	private String metodoPago;

	/**
	 * Giving every flag a false default lets callers use getters such as getPasameSaldo directly
	 * in conditions; unboxing would throw only if a setter later stores null.
	 */
	public Municipio() {
		this.pasameSaldo = false;
		this.mostrarUltimasTransacciones = false;
		this.mostrarPuntosVenta = false;
		this.cargaCreditoHabilitada = false;
		this.pagoVoluntarioHabilitado = false;
		this.cenit = false;
		this.mostrarOcupacionCuadras = false;
		this.warningDrivingWhileParkingOn = false;
		this.mostrarZonaEM = false;
		this.registroUsuarioHabilitado = false;
		this.requiereCodigoPorCuadra = false;
		this.requiereDocumento = false;
		this.pagoVoluntarioConsulta = false;
	}

	public String getAyudaUsuario() {
		return ayudaUsuario;
	}

	public Boolean getCargaCreditoHabilitada() {
		return cargaCreditoHabilitada;
	}

	public Boolean getCenit() {
		return cenit;
	}

	public String getClavePublica() {
		return clavePublica;
	}

	public String getCodigoServicio() {
		return codigoServicio;
	}

	public String getDiasHorariosAtencion() {
		return diasHorariosAtencion;
	}

	public String getDiasHorariosOperables() {
		return diasHorariosOperables;
	}

	public String getEjemploPatente() {
		return ejemploPatente;
	}

	public String getEjemploUsuario() {
		return ejemploUsuario;
	}

	public Integer getEstacionamientoMax() {
		return estacionamientoMax;
	}

	/**
	 * Builds one '- ' prefixed line per hyphen-separated segment of diasHorariosOperables, each
	 * trimmed. Example: "Lun a Vie 8 a 20 - Sab 8 a 13" splits into "Lun a Vie 8 a 20 " and " Sab
	 * 8 a 13", giving "- Lun a Vie 8 a 20\n- Sab 8 a 13".
	 */
	public String getHorariosOperablesFormat() {
		String formatHorariosOperables = "";
		// split treats this as a regular expression; a lone '-' has no special meaning there, so
		// it matches literal hyphens.
		String regex = "-";
		// split is called directly, so diasHorariosOperables must not be null. On the default
		// empty string split returns one empty element and the result is "- "; trailing empty
		// segments, as in "A-B-", are dropped, while a leading hyphen produces an empty first
		// line.
		String[] substring = getDiasHorariosOperables().split(regex);

		for (int i = 0; i < substring.length; i++) {
			// Trimming removes the spaces around each hyphen, so "A - B" and "A-B" format the same
			// way.
			formatHorariosOperables += ("- " + substring[i].trim());
			// A newline goes only between entries, so the result has no trailing line break.
			if (i != (substring.length - 1)) {
				formatHorariosOperables += ("\n");
			}
		}

		return formatHorariosOperables;
	}

	public Long getId() {
		return id;
	}

	public String getInformacionInicial() {
		return informacionInicial;
	}

	public String getJsonSocialNetworks() {
		return jsonSocialNetworks;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getKeywordUsuario() {
		return keywordUsuario;
	}

	public String getMailConsulta() {
		return mailConsulta;
	}

	public String getMetodoPago() {
		return metodoPago;
	}

	public Boolean getMostrarOcupacionCuadras() {
		return mostrarOcupacionCuadras;
	}

	public Boolean getMostrarPuntosVenta() {
		return mostrarPuntosVenta;
	}

	public Boolean getMostrarUltimasTransacciones() {
		return mostrarUltimasTransacciones;
	}

	public Boolean getMostrarZonaEM() {
		return mostrarZonaEM;
	}

	public String getNombre() {
		return nombre;
	}

	public String getNumeroCorto() {
		return numeroCorto;
	}

	public Boolean getPagoVoluntarioConsulta() {
		return pagoVoluntarioConsulta;
	}

	public Boolean getPagoVoluntarioHabilitado() {
		return pagoVoluntarioHabilitado;
	}

	public Boolean getPasameSaldo() {
		return pasameSaldo;
	}

	public String getPusherCode() {
		return pusherCode;
	}

	public String getRecargaMinima() {
		return recargaMinima;
	}

	public Boolean getRegistroUsuarioHabilitado() {
		return registroUsuarioHabilitado;
	}

	public Boolean getRequiereCodigoPorCuadra() {
		return requiereCodigoPorCuadra;
	}

	public Boolean getRequiereDocumento() {
		return requiereDocumento;
	}

	public String getSemCode() {
		return semCode;
	}

	public String getSimboloMoneda() {
		return simboloMoneda;
	}

	public String getTelefonoConsulta() {
		return telefonoConsulta;
	}

	public String getTipoNombreUsuario() {
		return tipoNombreUsuario;
	}

	public String getUrlCenit() {
		return urlCenit;
	}

	public String getUrlMunicipio() {
		return urlMunicipio;
	}

	public String getUrlSem() {
		return urlSem;
	}

	public Boolean getWarningDrivingWhileParkingOn() {
		return warningDrivingWhileParkingOn;
	}

	public void setAyudaUsuario(String ayudaUsuario) {
		this.ayudaUsuario = ayudaUsuario;
	}

	public void setCargaCreditoHabilitada(Boolean cargaCreditoHabilitada) {
		this.cargaCreditoHabilitada = cargaCreditoHabilitada;
	}

	public void setCenit(Boolean cenit) {
		this.cenit = cenit;
	}

	public void setClavePublica(String clavePublica) {
		this.clavePublica = clavePublica;
	}

	public void setCodigoServicio(String codigoServicio) {
		this.codigoServicio = codigoServicio;
	}

	public void setDiasHorariosAtencion(String diasHorariosAtencion) {
		this.diasHorariosAtencion = diasHorariosAtencion;
	}

	public void setDiasHorariosOperables(String diasHorariosOperables) {
		this.diasHorariosOperables = diasHorariosOperables;
	}

	public void setEjemploPatente(String ejemploPatente) {
		this.ejemploPatente = ejemploPatente;
	}

	public void setEjemploUsuario(String ejemploUsuario) {
		this.ejemploUsuario = ejemploUsuario;
	}

	public void setEstacionamientoMax(Integer estacionamientoMax) {
		this.estacionamientoMax = estacionamientoMax;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setInformacionInicial(String informacionInicial) {
		this.informacionInicial = informacionInicial;
	}

	public void setJsonSocialNetworks(String jsonSocialNetworks) {
		this.jsonSocialNetworks = jsonSocialNetworks;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setKeywordUsuario(String keywordUsuario) {
		this.keywordUsuario = keywordUsuario;
	}

	public void setMailConsulta(String mailConsulta) {
		this.mailConsulta = mailConsulta;
	}

	public void setMetodoPago(String metodoPago) {
		this.metodoPago = metodoPago;
	}

	public void setMostrarOcupacionCuadras(Boolean mostrarOcupacionCuadras) {
		this.mostrarOcupacionCuadras = mostrarOcupacionCuadras;
	}

	public void setMostrarPuntosVenta(Boolean mostrarPuntosVenta) {
		this.mostrarPuntosVenta = mostrarPuntosVenta;
	}

	public void setMostrarUltimasTransacciones(Boolean mostrarUltimasTransacciones) {
		this.mostrarUltimasTransacciones = mostrarUltimasTransacciones;
	}

	public void setMostrarZonaEM(Boolean mostrarZonaEM) {
		this.mostrarZonaEM = mostrarZonaEM;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setNumeroCorto(String numeroCorto) {
		this.numeroCorto = numeroCorto;
	}

	public void setPagoVoluntarioConsulta(Boolean pagoVoluntarioConsulta) {
		this.pagoVoluntarioConsulta = pagoVoluntarioConsulta;
	}

	public void setPagoVoluntarioHabilitado(Boolean pagoVoluntarioHabilitado) {
		this.pagoVoluntarioHabilitado = pagoVoluntarioHabilitado;
	}

	public void setPasameSaldo(Boolean pasameSaldo) {
		this.pasameSaldo = pasameSaldo;
	}

	public void setPusherCode(String pusherCode) {
		this.pusherCode = pusherCode;
	}

	public void setRecargaMinima(String recargaMinima) {
		this.recargaMinima = recargaMinima;
	}

	public void setRegistroUsuarioHabilitado(Boolean registroUsuarioHabilitado) {
		this.registroUsuarioHabilitado = registroUsuarioHabilitado;
	}

	public void setRequiereCodigoPorCuadra(Boolean requiereCodigoPorCuadra) {
		this.requiereCodigoPorCuadra = requiereCodigoPorCuadra;
	}

	public void setRequiereDocumento(Boolean requiereDocumento) {
		this.requiereDocumento = requiereDocumento;
	}

	public void setSemCode(String semCode) {
		this.semCode = semCode;
	}

	public void setSimboloMoneda(String simboloMoneda) {
		this.simboloMoneda = simboloMoneda;
	}

	public void setTelefonoConsulta(String telefonoConsulta) {
		this.telefonoConsulta = telefonoConsulta;
	}

	public void setTipoNombreUsuario(String tipoNombreUsuario) {
		this.tipoNombreUsuario = tipoNombreUsuario;
	}

	public void setUrlCenit(String urlCenit) {
		this.urlCenit = urlCenit;
	}

	public void setUrlMunicipio(String urlMunicipio) {
		this.urlMunicipio = urlMunicipio;
	}

	public void setUrlSem(String urlSem) {
		this.urlSem = urlSem;
	}

	public void setWarningDrivingWhileParkingOn(Boolean warningDrivingWhileParkingOn) {
		this.warningDrivingWhileParkingOn = warningDrivingWhileParkingOn;
	}

}
