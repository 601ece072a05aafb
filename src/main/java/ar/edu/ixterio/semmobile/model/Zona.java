package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

/**
 * A parking zone, {id, name}. The spinners show the name.
 */
@Keep
public class Zona {
	private Long id;
	private String name;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Equal by id, so a zone read again from preferences still selects its spinner item.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Zona)) {
			return false;
		}
		Long otro = ((Zona) obj).getId();
		return id != null ? id.equals(otro) : otro == null;
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}

	@Override
	public String toString() {
		return getName();
	}
}
