/*
 * Looks for a payment left pending among the payment methods listed for the stored Municipio,
 * stopping at the first method whose last transaction reports a pending state. execute builds a
 * reply with code 503, queries first the method saved in default preferences under tipo_pago, and
 * then each remaining method in the municipality list. consultarPago runs the query for one method
 * name and, on a pending result, rewrites the shared responseWS to code 502 with an Extra naming
 * the method. The ok and responseWS fields carry state between the two methods, so one instance
 * must not run two execute calls at once.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.http.WebServiceClient;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.EstadoDecidir;
import ar.edu.ixterio.semmobile.model.EstadoEcopago;
import ar.edu.ixterio.semmobile.model.EstadoMP;
import ar.edu.ixterio.semmobile.model.EstadoTodoPago;
import ar.edu.ixterio.semmobile.model.Extra;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.util.HashMap;

@Keep
public class ConsultaUltimoPagoVoluntarioTask implements TaskExecutor {

    /**
     * This flag is reset to false at the start of each execute and set true only by a branch that
     * finds a pending payment. consultarPago returns it as is.
     */
    private Boolean ok;
    /**
     * The reply is created fresh in execute and filled in by consultarPago. It keeps code 503
     * until some method reports a pending payment.
     */
    private ResponseWS responseWS;

    /**
     * Maps the method name to a branch number, then runs that branch's query. It returns the
     * shared ok flag, which is false on entry because execute resets it and stops calling once it
     * is true.
     */
    private Boolean consultarPago(Context context, Usuario usuario, String urlSem,
                                  String medioPago) {
        // A name that matches no case leaves pos at -1, so the second switch sends no request. An
        // example is " ecopago" with a leading space after splitting.
        int pos = -1;
        switch (medioPago) {
            case "decidir":
                pos = 0;
                break;
            case "mercadopago":
                pos = 1;
                break;
            case "ecopago":
                pos = 2;
                break;
            case "ecash":
                pos = 3;
                break;
            case "todopago":
                pos = 4;
                break;
        }
        switch (pos) {
            case 0:
                WebServiceClient wsClientPago = new WebServiceClient(context);
                // The fixed type string tells consultarUltimaTransaccionDecidir which kind of
                // transaction to look up.
                ResponseWS respuesta = wsClientPago.consultarUltimaTransaccionDecidir(usuario, urlSem, "DECIDIR_FINE_VOLUNTARY_PAYMENT");
                // The success code and the pending state must both hold. The estado is compared
                // with the nombre of the matching Estado enum constant.
                if (respuesta.getErrorCode().equals(ErrorCode.TRANSACCION_CONSULTA_OK) && respuesta.getExtra().getEstado().equals(EstadoDecidir.PENDING.getNombre())) {
                    // Code 502 replaces the 503 default. A new Extra is created so that only
                    // metodoPago is set on the returned reply.
                    responseWS.setErrorCode(502);
                    responseWS.setExtra(new Extra());
                    responseWS.getExtra().setMetodoPago("decidir");
                    ok = true;
                }
                break;
            case 1:
                wsClientPago = new WebServiceClient(context);
                respuesta = wsClientPago.consultarUltimoPagoVoluntarioMercadoPago(usuario, urlSem);
                if (respuesta.getErrorCode().equals(ErrorCode.MP_PAGO_VOLUNTARIO_CONSULTADO) && respuesta.getExtra().getEstado().equals(EstadoMP.PENDIENTE.getNombre())) {
                    responseWS.setErrorCode(502);
                    responseWS.setExtra(new Extra());
                    responseWS.getExtra().setMetodoPago("mercadopago");
                    ok = true;
                }
                break;
            case 2:
            // The ecopago and ecash names share one query. The name passed in is copied into the
            // Extra, so the result shows which of the two matched.
            case 3:
                wsClientPago = new WebServiceClient(context);
                respuesta = wsClientPago.consultarUltimoPagoVoluntarioEcopago(usuario, urlSem);
                if (respuesta.getErrorCode().equals(ErrorCode.ECOPAGO_PAGO_VOLUNTARIO_CONSULTADA_CON_EXITO) && respuesta.getExtra().getEstado().equals(EstadoEcopago.PENDIENTE.getNombre())) {
                    responseWS.setErrorCode(502);
                    responseWS.setExtra(new Extra());
                    responseWS.getExtra().setMetodoPago(medioPago);
                    ok = true;
                }
                break;
            case 4:
                wsClientPago = new WebServiceClient(context);
                // This branch passes null as the fineId argument, while
                // ConsultarEstadoTransaccionTodoPagoTask passes the one from its map.
                respuesta = wsClientPago.consultarEstadoTransaccionTodoPago(usuario, urlSem, "TODOPAGO_FINE_VOLUNTARY_PAYMENT", null);
                // This branch also requires a non-null extra, and it compares getStatus instead of
                // getEstado.
                if (respuesta.getErrorCode().equals(ErrorCode.ESTADO_TRANSACCION_TODOPAGO) && respuesta.getExtra() != null && respuesta.getExtra().getStatus().equals(EstadoTodoPago.PENDING.getNombre())) {
                    responseWS.setErrorCode(502);
                    responseWS.setExtra(new Extra());
                    responseWS.getExtra().setMetodoPago("todopago");
                    ok = true;
                }
                break;
        }
        return ok;
    }

    @Override
    public ResponseHttp execute(HashMap parametros, Context context) {
        Usuario usuario = (Usuario) parametros.get("usuario");
        String urlSem = (String)  parametros.get("urlSem");
        SharedPreference sharedPreference = new SharedPreference(context);
        // The list is split on commas without trimming. "decidir,ecopago" gives two usable names,
        // but "decidir, ecopago" gives " ecopago", which matches no case.
        String[] metodosPagoMunicipio = sharedPreference.getMunicipio().getMetodoPago().split(",");
        SharedPreferences mySharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String metodoPagoSeleccionado = mySharedPref.getString("tipo_pago", "todos");
        // A fresh reply with code 503 means no method reported a pending payment. It is what the
        // caller gets if every query comes back otherwise.
        responseWS = new ResponseWS();
        responseWS.setErrorCode(503);
        ok = false;
        // Trying the saved method first sets the order. With tipo_pago "ecopago" and the list
        // "decidir,ecopago", ecopago is queried, then decidir, and ecopago is skipped in the loop.
        if (!metodoPagoSeleccionado.equals("todos")) {
            ok = consultarPago(context, usuario, urlSem, metodoPagoSeleccionado);
        }
        if (!ok) {
            // The loop stops at the first method that reports pending, so later methods are not
            // queried.
            for (String metodoPago : metodosPagoMunicipio) {
                if (!metodoPago.equals(metodoPagoSeleccionado)) {
                    ok = consultarPago(context, usuario, urlSem, metodoPago);
                    if (ok) {
                        break;
                    }
                }
            }
        }
        // The reply has code 503 and no extra if nothing is pending. Otherwise it has code 502 and
        // extra.metodoPago set to the method that matched.
        return responseWS;
    }
}
