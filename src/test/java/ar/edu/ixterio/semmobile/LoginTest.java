package ar.edu.ixterio.semmobile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

import ar.edu.ixterio.semmobile.activity.MainActivity;

public class LoginTest extends AppDriver {

	@Test
	public void aSeededAccountSignsInToTheMainScreen() {
		Activity main = logIn("1155550001", "1234");

		assertEquals(MainActivity.class, main.getClass());
	}
}
