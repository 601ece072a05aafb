package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

/**
 * A mobile phone company, {id, name}. The registration spinner shows the name.
 */
@Keep
public class Carrier {
	private Integer id;
	private String name;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return getName();
	}
}
