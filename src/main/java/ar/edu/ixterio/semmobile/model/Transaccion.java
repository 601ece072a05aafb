package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

import java.util.Date;

/**
 * One movement of the account: when ("dd/MM/yyyy HH:mm"), what, and the amount in currency
 * units, negative for debits (a parking) and positive for credits (a load or a transfer in),
 * and the balance left after it.
 */
@Keep
public class Transaccion {
	private Date fecha;
	private String descripcion;
	private Double monto;
	private Double saldo;

	public String getDescripcion() {
		return descripcion;
	}

	public Date getFecha() {
		return fecha;
	}

	public Double getMonto() {
		return monto;
	}

	public Double getSaldo() {
		return saldo;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public void setMonto(Double monto) {
		this.monto = monto;
	}

	public void setSaldo(Double saldo) {
		this.saldo = saldo;
	}
}
