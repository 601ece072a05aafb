package ar.edu.ixterio.semmobile.config;

import android.support.annotation.Keep;

/**
 * Build-time settings of this app's municipio.
 */
@Keep
public class MunicipioConfig {
	/**
	 * Code of the municipio: the "codigo" looked up in Firestore and the id sent to
	 * GET_PARAMETROS.
	 */
	public static final Long CODIGO_MUNICIPIO = 2L;
}
