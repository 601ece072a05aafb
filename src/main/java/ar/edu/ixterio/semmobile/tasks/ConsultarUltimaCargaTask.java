package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;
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
public class ConsultarUltimaCargaTask implements TaskExecutor {

    /**
     * Created by execute with code 501; consultarCarga replaces the code with 500 and adds an
     * Extra naming the method once a pending top-up is found, and execute returns it.
     */
    private ResponseWS responseWS;
    /**
     * Reset to FALSE at the start of each execute and set to TRUE only by consultarCarga on a
     * pending result.
     */
    private Boolean ok;

    /**
     * Returns the ok field rather than a fresh local, so the result is true only if this call or
     * an earlier one in the same execute found a pending top-up.
     */
    private Boolean consultarCarga(Context context, Usuario usuario, String urlSem,String metodoPago) {

        // Numeric code picked from the method name; the switch on the name is case-sensitive, so
        // "MercadoPago" falls to -1.
        int modoPago;
         /*
    1 -> Mercado Pago
    2 -> Ecopago
    3 -> ecash
    0 -> Decidir
    -1 -> Default
    4 -> TodoPago
     */
        switch (metodoPago) {
            case "ecash":
                modoPago=3;
                break;
            case "ecopago":
                modoPago = 2;
                break;
            case "mercadopago":
                modoPago = 1;
                break;
            case "decidir":
                modoPago = 0;
                break;
            case "todopago":
                modoPago = 4;
                break;
            default:
                modoPago = -1;
        }

        // Code -1 matches no case, so an unknown method makes no request and leaves responseWS and
        // ok untouched.
        switch (modoPago){
            case 0:
                // Queries the last Decidir transaction for the "DECIDIR_CREDIT_CHARGE" operation;
                // it counts only when the query succeeded and the state equals the PENDING name.
                ResponseWS decidirResponse = new WebServiceClient(context).consultarUltimaTransaccionDecidir(usuario,urlSem,"DECIDIR_CREDIT_CHARGE");
                if (decidirResponse.getErrorCode().equals(ErrorCode.TRANSACCION_CONSULTA_OK)&& (decidirResponse.getExtra().getEstado().equals(EstadoDecidir.PENDING.getNombre()))) {
                    // 500 is the code that marks "pending top-up found"; the new Extra drops any
                    // earlier content and records only the method.
                    responseWS.setErrorCode(500);
                    responseWS.setExtra(new Extra());
                    responseWS.getExtra().setMetodoPago(metodoPago);
                    ok = Boolean.TRUE;
                }
                break;
            case 1:
                ResponseWS mpResponse = new WebServiceClient(context).consultarUltimaCargaCreditoMercadoPago(usuario,urlSem);
                if (mpResponse.getErrorCode().equals(ErrorCode.MP_ULTIMA_CARGA_CONSULTADA))
                    if (mpResponse.getExtra().getEstado().equals(EstadoMP.PENDIENTE.getNombre())) {
                        responseWS.setErrorCode(500);
                        responseWS.setExtra(new Extra());
                        // The literal matches metodoPago in this branch, since only "mercadopago"
                        // maps to code 1.
                        responseWS.getExtra().setMetodoPago("mercadopago");
                        ok = Boolean.TRUE;
                    }
                break;
            case 2:
                ResponseWS ecopagoResponse = new WebServiceClient(context).consultarUltimaCargaCreditoEcopago(usuario,urlSem);
                if (ecopagoResponse.getErrorCode().equals(ErrorCode.ECOPAGO_CONSULTA_ULTIMA_CARGA)) {
                    if (ecopagoResponse.getExtra().getEstado().equals(EstadoEcopago.PENDIENTE.getNombre())) {
                        responseWS.setErrorCode(500);
                        responseWS.setExtra(new Extra());
                        responseWS.getExtra().setMetodoPago(metodoPago);
                        ok = Boolean.TRUE;
                    }
                }
                break;
            case 3:
                // ecash uses the same Ecopago last-top-up query and the same Ecopago pending state
                // as case 2.
                ResponseWS ecashResponse = new WebServiceClient(context).consultarUltimaCargaCreditoEcopago(usuario,urlSem);
                if (ecashResponse.getErrorCode().equals(ErrorCode.ECOPAGO_CONSULTA_ULTIMA_CARGA)) {
                    if (ecashResponse.getExtra().getEstado().equals(EstadoEcopago.PENDIENTE.getNombre())) {
                        responseWS.setErrorCode(500);
                        responseWS.setExtra(new Extra());
                        responseWS.getExtra().setMetodoPago(metodoPago);
                        ok = Boolean.TRUE;
                    }
                }
                break;
            case 4:
                ResponseWS todoPagoResponse = new WebServiceClient(context).consultarEstadoTransaccionTodoPago(usuario, urlSem, "TODOPAGO_CREDIT_CHARGE",null);
                if (todoPagoResponse.getErrorCode().equals(ErrorCode.ESTADO_TRANSACCION_TODOPAGO) && todoPagoResponse.getExtra() != null && (todoPagoResponse.getExtra().getStatus().equals(EstadoTodoPago.PENDING.getNombre()))) {
                    responseWS.setErrorCode(500);
                    responseWS.setExtra(new Extra());
                    responseWS.getExtra().setMetodoPago(metodoPago);
                    ok = Boolean.TRUE;
                }
                break;
        }
        return ok;
    }

    @Override
    public ResponseHttp execute(HashMap params, Context context) {
        Usuario usuario = (Usuario)params.get("usuario");
        String urlSem = (String)params.get("urlSem");
        SharedPreference sharedPreference = new SharedPreference(context);
        //Municipio con Medios de Pago Habilitado
        String[] mediosHabilitados = sharedPreference.getMunicipio().getMetodoPago().split(",");
        String medioSeleccionadoUsuario = PreferenceManager.getDefaultSharedPreferences(context).getString("tipo_pago", "todos");
        this.responseWS = new ResponseWS();
        // 501 stays as the result when no method reports a pending top-up.
        this.responseWS.setErrorCode(501);
        ok = Boolean.FALSE;
        if (!medioSeleccionadoUsuario.equals("todos")) {
            this.ok = consultarCarga(context, usuario, urlSem, medioSeleccionadoUsuario);
        }

        if (!ok){
            for (String medioPago : mediosHabilitados) {
                if (!medioPago.equals(medioSeleccionadoUsuario)) {
                    this.ok = consultarCarga(context, usuario, urlSem, medioPago);
                    // Stops at the first pending method, so later ones are never queried and
                    // responseWS names that method.
                    if (ok) break;
                }
            }
        }
        return this.responseWS;
    }
}
