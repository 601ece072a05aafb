package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

/**
 * A social network account of the municipio, e.g. {"code":"fb","url":"...","enabled":true}.
 */
@Keep
public class RedSocial {
	private String code;
	private String url;
	private boolean enabled;

	public RedSocial(String code) {
		this.setCode(code);
	}

	public String getCode() {
		return code;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public String getUrl() {
		return url;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Equal by code, so indexOf(new RedSocial("fb")) finds the entry.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof RedSocial)) {
			return false;
		}
		String otro = ((RedSocial) obj).getCode();
		return code != null ? code.equals(otro) : otro == null;
	}

	@Override
	public int hashCode() {
		return code != null ? code.hashCode() : 0;
	}
}
