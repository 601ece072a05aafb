package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

/**
 * The user's personal data that TodoPago needs, used to prefill its form. stateCode is a
 * Province code.
 */
@Keep
public class PersonalData {
	private String surname;
	private String name;
	private String street;
	private String city;
	private String postalCode;
	private String cellphoneNumber;
	private String email;
	private String stateCode;

	public String getCellphoneNumber() {
		return cellphoneNumber;
	}

	public String getCity() {
		return city;
	}

	public String getEmail() {
		return email;
	}

	public String getName() {
		return name;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getStateCode() {
		return stateCode;
	}

	public String getStreet() {
		return street;
	}

	public String getSurname() {
		return surname;
	}
}
