package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

/**
 * Starts a TodoPago credit load with the buyer's data; the screen opens extra.url.
 */
@Keep
public class IniciarCargaCreditoTodoPagoTask implements TaskExecutor {

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        Usuario usuario = (Usuario) params.get("usuario");
        String urlSem = (String) params.get("urlSem");
        String monto = (String) params.get("monto");
        String email = (String) params.get("email");
        String city = (String) params.get("city");
        String name = (String) params.get("name");
        String surname = (String) params.get("surname");
        String cellphoneNumber = (String) params.get("cellphoneNumber");
        String postalCode = (String) params.get("postalCode");
        String stateCode = (String) params.get("stateCode");
        String street = (String) params.get("street");

        // Ten of the arguments are Strings, so swapping two compiles without error; the order here
        // must follow the client's parameter list.
        return new WebServiceClient(context).iniciarCargaCreditoTodoPago(usuario, urlSem,
                monto, email, city, name, surname, cellphoneNumber, postalCode, stateCode,
                street);
    }
}
