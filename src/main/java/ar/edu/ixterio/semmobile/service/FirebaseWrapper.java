package ar.edu.ixterio.semmobile.service;

import android.content.Context;
import android.support.annotation.Keep;

import com.google.firebase.firestore.FirebaseFirestore;

/**
 * Single point through which the screens reach Firestore, where the municipio's server URLs
 * are kept.
 */
@Keep
public class FirebaseWrapper {

	public FirebaseFirestore getInstance(Context context) {
		return FirebaseFirestore.getInstance();
	}
}
