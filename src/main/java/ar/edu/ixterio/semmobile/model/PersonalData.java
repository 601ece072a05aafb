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

	public void setCellphoneNumber(String cellphoneNumber) {
		this.cellphoneNumber = cellphoneNumber;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}
}
