package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

/**
 * A province, {code, name}. The spinner shows the name.
 */
@Keep
public class Province {
	private String code;
	private String name;

	public Province(String code) {
		this.setCode(code);
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Equal by code, so new Province(stateCode) finds the spinner item.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Province)) {
			return false;
		}
		String otro = ((Province) obj).getCode();
		return code != null ? code.equals(otro) : otro == null;
	}

	@Override
	public int hashCode() {
		return code != null ? code.hashCode() : 0;
	}

	@Override
	public String toString() {
		return getName();
	}
}
