/*
 * Holds seven string values: nroComercio, medioPago, monto, cuota, nroOp, postUrl and urlDinamica.
 * The three-argument constructor fills nroComercio and both URLs, and the remaining values are set
 * through setters. Nothing is validated or formatted here.
 */
package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

@Keep
public class Decidir
{
	private String nroComercio;
	private String medioPago;
	private String monto;
	/**
	 * The field initializer runs for both constructors, so cuota starts as the text "01" unless
	 * setCuota changes it.
	 */
	private String cuota = "01";
	private String nroOp;
	private String postUrl;
	private String urlDinamica;

	public Decidir()
	{
	}

	public Decidir(String nroComercio, String postUrl, String urlDinamica)
	{
		setNroComercio(nroComercio);
		setPostUrl(postUrl);
		setUrlDinamica(urlDinamica);
	}

	public String getCuota()
	{
		return cuota;
	}

	public String getMedioPago()
	{
		return medioPago;
	}

	public String getMonto()
	{
		return monto;
	}

	public String getNroComercio()
	{
		return nroComercio;
	}

	public String getNroOp()
	{
		return nroOp;
	}

	public String getPostUrl()
	{
		return postUrl;
	}

	public String getUrlDinamica()
	{
		return urlDinamica;
	}

	public void setCuota(String cuota)
	{
		this.cuota = cuota;
	}

	public void setMedioPago(String medioPago)
	{
		this.medioPago = medioPago;
	}

	public void setMonto(String monto)
	{
		this.monto = monto;
	}

	public void setNroComercio(String nroComercio)
	{
		this.nroComercio = nroComercio;
	}

	public void setNroOp(String nroOp)
	{
		this.nroOp = nroOp;
	}

	public void setPostUrl(String postUrl)
	{
		this.postUrl = postUrl;
	}

	public void setUrlDinamica(String urlDinamica)
	{
		this.urlDinamica = urlDinamica;
	}
}
