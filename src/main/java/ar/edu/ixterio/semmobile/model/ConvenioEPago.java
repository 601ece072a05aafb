/*
 * Holds three strings, one each for BILL, CREDIT_CARD and DEBIT_CARD, with plain accessors and no
 * logic. All three are null until set, and @Keep protects the class from code shrinking.
 */
package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

@Keep
public class ConvenioEPago
{
	private String BILL;
	private String CREDIT_CARD;
	private String DEBIT_CARD;

	public String getBILL()
	{
		return BILL;
	}

	public String getCREDIT_CARD()
	{
		return CREDIT_CARD;
	}

	public String getDEBIT_CARD()
	{
		return DEBIT_CARD;
	}

	public void setBILL(String bILL)
	{
		BILL = bILL;
	}

	public void setCREDIT_CARD(String cREDIT_CARD)
	{
		CREDIT_CARD = cREDIT_CARD;
	}

	public void setDEBIT_CARD(String dEBIT_CARD)
	{
		DEBIT_CARD = dEBIT_CARD;
	}
}
