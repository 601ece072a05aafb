/*
 * Gathers the values for one electronic payment request: token, version, postUrl, amount,
 * operation and item data, organism and operation numbers, a currency id, the ok and error return
 * URLs, a convenio number and object, and a list of MetodoPago entries. Nearly all values are
 * strings, including the amount and the item quantity; id_organismo is the only Long. The class
 * only stores values through getter and setter pairs and does no formatting or validation, so any
 * formatting of amounts or URLs has to happen before the setters are called.
 */
package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class ParametroEPago {
	private String token;
	private String version;
	private String postUrl;
	/**
	 * Amount held as text, not a number; no rounding or decimal handling happens here.
	 */
	private String monto;
	private String operacion;
	private String id_item;
	private String desc_item;
	private String cantidad_item;
	private String detalle_operacion_visible;
	private Long id_organismo;
	private String numeroOperacion;
	private String id_moneda_operacion;
	private String ok_url;
	private String error_url;
	private String nroConvenio;
	/**
	 * Non-null after construction unless setConvenio(null) is called.
	 */
	private ConvenioEPago convenio;
	private List<MetodoPago> metodosDePago;

	/**
	 * Creates an empty ConvenioEPago and an empty ArrayList, so getConvenio and getMetodosDePago
	 * return usable objects before any setter runs and callers can add payment methods to the list
	 * directly.
	 */
	public ParametroEPago() {
		this.setConvenio(new ConvenioEPago());
		this.setMetodosDePago(new ArrayList<>());
	}

	public String getCantidad_item() {
		return cantidad_item;
	}

	public ConvenioEPago getConvenio() {
		return convenio;
	}

	public String getDesc_item() {
		return desc_item;
	}

	public String getDetalle_operacion_visible() {
		return detalle_operacion_visible;
	}

	public String getError_url() {
		return error_url;
	}

	public String getId_item() {
		return id_item;
	}

	public String getId_moneda_operacion() {
		return id_moneda_operacion;
	}

	public Long getId_organismo() {
		return id_organismo;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes to it show up in this object.
	 */
	public List<MetodoPago> getMetodosDePago() {
		return metodosDePago;
	}

	public String getMonto() {
		return monto;
	}

	public String getNroConvenio() {
		return nroConvenio;
	}

	public String getNumeroOperacion() {
		return numeroOperacion;
	}

	public String getOk_url() {
		return ok_url;
	}

	public String getOperacion() {
		return operacion;
	}

	public String getPostUrl() {
		return postUrl;
	}

	public String getToken() {
		return token;
	}

	public String getVersion() {
		return version;
	}

	public void setCantidad_item(String cantidad_item) {
		this.cantidad_item = cantidad_item;
	}

	public void setConvenio(ConvenioEPago convenio) {
		this.convenio = convenio;
	}

	public void setDesc_item(String desc_item) {
		this.desc_item = desc_item;
	}

	public void setDetalle_operacion_visible(String detalle_operacion_visible) {
		this.detalle_operacion_visible = detalle_operacion_visible;
	}

	public void setError_url(String error_url) {
		this.error_url = error_url;
	}

	public void setId_item(String id_item) {
		this.id_item = id_item;
	}

	public void setId_moneda_operacion(String id_moneda_operacion) {
		this.id_moneda_operacion = id_moneda_operacion;
	}

	public void setId_organismo(Long id_organismo) {
		this.id_organismo = id_organismo;
	}

	public void setMetodosDePago(List<MetodoPago> metodosDePago) {
		this.metodosDePago = metodosDePago;
	}

	public void setMonto(String monto) {
		this.monto = monto;
	}

	public void setNroConvenio(String nroConvenio) {
		this.nroConvenio = nroConvenio;
	}

	public void setNumeroOperacion(String numeroOperacion) {
		this.numeroOperacion = numeroOperacion;
	}

	public void setOk_url(String ok_url) {
		this.ok_url = ok_url;
	}

	public void setOperacion(String operacion) {
		this.operacion = operacion;
	}

	public void setPostUrl(String postUrl) {
		this.postUrl = postUrl;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
