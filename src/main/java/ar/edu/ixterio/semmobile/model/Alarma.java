/*
 * Holds one alarm: start and end times as text, an enabled flag, the selected weekday numbers,
 * weekday numbers to remove, a group id and a zone. dias() turns the selected days into
 * abbreviated Spanish names for a list item. getDiasSeleccionados and getDiasAQuitar give the same
 * lists as comma-joined numbers. Equality rests on grupoId alone.
 */
package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class Alarma
{
	private String inicio;
	private String fin;
	private Boolean habilitado;
	private String matricula;
	private ArrayList<Integer> dias;
	private ArrayList<Integer> diasQuitar;
	private Long grupoId;
	private Long zona;

	/**
	 * Defaults to 08:00–20:00, enabled, with an empty day list. diasQuitar, grupoId, zona and
	 * matricula stay null.
	 */
	public Alarma()
	{
		setDias(new ArrayList<Integer>());
		setInicio("08:00");
		setFin("20:00");
		setHabilitado(true);
	}

	/**
	 * Neither constructor sets diasQuitar, so setDiasQuitar must be called before getDiasAQuitar.
	 */
	public Alarma(String horaInicio, String horaFin, Boolean habilitado, Long idZona)
	{
		setHabilitado(habilitado);
		setDias(new ArrayList<Integer>());
		setInicio(horaInicio);
		setFin(horaFin);
		setZona(idZona);
	}

	/**
	 * For example, [1,3,7] builds "lun., mié., dom., " and is cut at the last comma to "lun.,
	 * mié., dom.". Numbers outside 1–7 add nothing. If none is in range, lastIndexOf returns -1
	 * and substring throws StringIndexOutOfBoundsException.
	 */
	public String dias()
	{
		StringBuilder sb = new StringBuilder("");
		if (getDias() != null && getDias().size() > 0)
		{
			for (Integer dia : getDias())
			{
				// 1 = lunes ... 7 = domingo
				switch (dia)
				{
					case 1:
						sb.append("lun., ");
						break;
					case 2:
						sb.append("mar., ");
						break;
					case 3:
						sb.append("mié., ");
						break;
					case 4:
						sb.append("jue., ");
						break;
					case 5:
						sb.append("vie., ");
						break;
					case 6:
						sb.append("sab., ");
						break;
					case 7:
						sb.append("dom., ");
						break;
				}
			}
			/**
			 * Para mostrar los dias en el item del listado borro la ultima
			 * coma.
			 */
			return sb.toString().substring(0, sb.toString().lastIndexOf(","));
		}
		return "";
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof Alarma)
		{
			Alarma alarma = (Alarma) o;
			// Two alarms are equal when their grupoId matches, whatever their days, times or zone. One
			// with no grupoId yet is equal only to itself.
			return alarma.getGrupoId() != null ? alarma.getGrupoId().equals(this.getGrupoId()) : super.equals(o);
		}
		else
		{
			return super.equals(o);
		}
	}

	/**
	 * Metodo usado para obtener todos los dias que fueron seleccionados para la
	 * alarma.
	 */
	public ArrayList<Integer> getDias()
	{
		return dias;
	}

	/**
	 * Metodo usado para obtener todos los dias que deben ser quitados en la
	 * alarma.
	 */
	public String getDiasAQuitar()
	{
		// Joins the numbers with commas and no spaces. For example, [2,4] gives "2,4", and an
		// empty list gives "".
		StringBuilder sb = new StringBuilder("");
		if (getDiasQuitar().size() > 0)
		{
			for (int i = 0; i < getDiasQuitar().size() - 1; i++)
			{
				sb.append(getDiasQuitar().get(i)).append(",");
			}
			sb.append(getDiasQuitar().get(getDiasQuitar().size() - 1));
		}
		return sb.toString();
	}

	public ArrayList<Integer> getDiasQuitar()
	{
		return diasQuitar;
	}

	/**
	 * Uses the same joining as getDiasAQuitar, applied to dias. For example, [1,3,5] gives
	 * "1,3,5". Unlike dias(), it does not check for null.
	 */
	public String getDiasSeleccionados()
	{
		StringBuilder sb = new StringBuilder("");
		if (getDias().size() > 0)
		{
			for (int i = 0; i < getDias().size() - 1; i++)
			{
				sb.append(getDias().get(i)).append(",");
			}
			sb.append(getDias().get(getDias().size() - 1));
		}
		return sb.toString();
	}

	public String getFin()
	{
		return fin;
	}

	public Long getGrupoId()
	{
		return grupoId;
	}

	public Boolean getHabilitado()
	{
		return habilitado;
	}

	public String getInicio()
	{
		return inicio;
	}

	public String getMatricula()
	{
		return matricula;
	}

	public Long getZona()
	{
		return zona;
	}

	public void setDias(ArrayList<Integer> dias)
	{
		this.dias = dias;
	}

	public void setDiasQuitar(ArrayList<Integer> diasQuitar)
	{
		this.diasQuitar = diasQuitar;
	}

	public void setFin(String fin)
	{
		this.fin = fin;
	}

	public void setGrupoId(Long grupoId)
	{
		this.grupoId = grupoId;
	}

	public void setHabilitado(Boolean habilitado)
	{
		this.habilitado = habilitado;
	}

	public void setInicio(String inicio)
	{
		this.inicio = inicio;
	}

	public void setMatricula(String matricula)
	{
		this.matricula = matricula;
	}

	public void setZona(Long zona)
	{
		this.zona = zona;
	}

	@Override
	public String toString()
	{
		// For the default constructor this gives "08:00 - 20:00".
		return getInicio() + " - " + getFin();
	}
}
