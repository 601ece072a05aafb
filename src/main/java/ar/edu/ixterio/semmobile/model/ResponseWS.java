/*
 * Extends the error fields of ResponseHttp with the payload values a web service reply can carry:
 * a Municipio, a Zona, a saldo, a token, an Extra and a matricula. Each reads null until it is
 * set.
 */
package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.util.JsonUtils;

@Keep
public class ResponseWS extends ResponseHttp {
	private Municipio municipio;
	private Zona zona;
	private Double saldo;
	private String token;
	private Extra extra;
	private String matricula;

	public Extra getExtra() {
		return extra;
	}

	public String getMatricula() {
		return matricula;
	}

	public Municipio getMunicipio() {
		return municipio;
	}

	public Double getSaldo() {
		return saldo;
	}

	public String getToken() {
		return token;
	}

	public Zona getZona() {
		return zona;
	}

	public void setExtra(Extra extra) {
		this.extra = extra;
	}

	public void setMatricula(String matricula) {
		this.matricula = matricula;
	}

	public void setMunicipio(Municipio municipio) {
		this.municipio = municipio;
	}

	public void setSaldo(Double saldo) {
		this.saldo = saldo;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setZona(Zona zona) {
		this.zona = zona;
	}

	/**
	 * Converts this object to JSON text through the object that JsonUtils.gson() returns; how
	 * nulls and field names appear depends on that object's configuration.
	 */
	public String toJson() {
		return JsonUtils.gson().toJson(this);
	}
}
