/*
 * Holds a login account: usuario, contrasenia, token, account type and number, a municipio id and
 * a recordar flag. It implements Serializable with a fixed serialVersionUID and can render itself
 * as JSON through JsonUtils.gson().
 */
package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.util.JsonUtils;

import java.io.Serializable;

@Keep
public class Usuario implements Serializable {
	/**
	 * A fixed value keeps serialized forms readable after class changes that Java serialization
	 * treats as compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String usuario;
	private String contrasenia;
	private String token;
	private String tipoCuenta;
	private String nroCuenta;
	private Long idMunicipio;
	private Boolean recordar;

	/**
	 * Defaults recordar to false and idMunicipio to 0, so both read non-null until a setter runs;
	 * the other fields stay null.
	 */
	public Usuario() {
		this.recordar = false;
		this.idMunicipio = Long.valueOf(0);
	}

	public String getContrasenia() {
		return contrasenia;
	}

	public Long getIdMunicipio() {
		return idMunicipio;
	}

	public String getNroCuenta() {
		return nroCuenta;
	}

	public Boolean getRecordar() {
		return recordar;
	}

	public String getTipoCuenta() {
		return tipoCuenta;
	}

	public String getToken() {
		return token;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setContrasenia(String contrasenia) {
		this.contrasenia = contrasenia;
	}

	public void setIdMunicipio(Long idMunicipio) {
		this.idMunicipio = idMunicipio;
	}

	public void setNroCuenta(String nroCuenta) {
		this.nroCuenta = nroCuenta;
	}

	public void setRecordar(Boolean recordar) {
		this.recordar = recordar;
	}

	public void setTipoCuenta(String tipoCuenta) {
		this.tipoCuenta = tipoCuenta;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String toJson() {
		return JsonUtils.gson().toJson(this);
	}

	@Override
	public String toString() {
		return this.getUsuario() + " - " + this.getContrasenia();
	}
}
