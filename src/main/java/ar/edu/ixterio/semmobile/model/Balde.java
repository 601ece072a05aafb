/*
 * Holds a pair of status objects, an EstadoActualBalde and an EstadoIncialBalde, with plain
 * accessors and no logic. Both are null until set.
 */
package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

@Keep
public class Balde
{
	private EstadoActualBalde currentStatus;
	private EstadoIncialBalde initialStatus;

	public EstadoActualBalde getCurrentStatus()
	{
		return currentStatus;
	}

	public EstadoIncialBalde getInitialStatus()
	{
		return initialStatus;
	}

	public void setCurrentStatus(EstadoActualBalde currentStatus)
	{
		this.currentStatus = currentStatus;
	}

	public void setInitialStatus(EstadoIncialBalde initialStatus)
	{
		this.initialStatus = initialStatus;
	}
}
