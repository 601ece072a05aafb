/*
 * Turns each remote operation into one call to the private call method, which builds the URL from
 * urlSem and the remote method name, adds the fixed version, agente and plataforma fields, then
 * the session fields of a Usuario when one is given, then the method's own name/value pairs in the
 * order listed. The public methods only choose those names and values; login adds the password on
 * top of the session fields, and the scheduled-parking add and modify go through callAlarma. A new
 * WebServiceHttpURL is built for every call, and the only state kept is the Context passed to it.
 */
package ar.edu.ixterio.semmobile.http;

import android.content.Context;
import android.support.annotation.Keep;

import ar.edu.ixterio.semmobile.model.Alarma;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

/**
 * Client of the SEM web service. Every call is a form POST to {@code <urlSem>/<method name>}:
 * a Usuario travels as the fields usuario, token and idMunicipio, every other value under the
 * parameter-map key the task read it from. Null values are not sent. The answer is always a
 * ResponseWS; transport or parse failures give errorCode -2.
 */
@Keep
public class WebServiceClient {

    private final Context context;

    public WebServiceClient(Context context) {
        this.context = context;
    }

    /**
     * Builds and sends one request. campos holds name/value pairs; values are sent with toString.
     */
    private ResponseWS call(String metodo, String urlSem, Usuario usuario, Object... campos) {
        // A slash is added only when missing: "a/b" and "a/b/" both lead to "a/b/login" for the
        // login method.
        String base = urlSem != null && urlSem.endsWith("/") ? urlSem : urlSem + "/";
        WebServiceHttpURL ws = new WebServiceHttpURL(base + metodo, context);
        // These three fields go on every request, ahead of the session and method fields.
        ws.addParam("version", SEMUtil.VERSION_WS);
        ws.addParam("agente", SEMUtil.AGENTE);
        ws.addParam("plataforma", SEMUtil.ANDROID_PLATFORM);
        // Calls made with a null Usuario, such as getParametros, olvideClave, registrarUsuario and
        // getCarriers, send no session fields at all.
        if (usuario != null) {
            add(ws, "usuario", usuario.getUsuario());
            add(ws, "token", usuario.getToken());
            add(ws, "idMunicipio", usuario.getIdMunicipio());
        }
        // Reads campos as name, value pairs and requires each name to be a String, or the cast
        // throws. With an odd count the last name has no value and is skipped. For example
        // ("patente", "ABC123", "zona", 5L) sends patente=ABC123 and zona=5.
        for (int i = 0; i + 1 < campos.length; i += 2) {
            add(ws, (String) campos[i], campos[i + 1]);
        }

        ResponseWS response = null;
        try {
            // Any RuntimeException from the request or from Gson, such as a body that is not JSON,
            // is printed and leaves response null, which sends it to the fallback below.
            response = JsonUtils.gson().fromJson(ws.execute(), ResponseWS.class);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Callers switch on errorCode, so a body without one counts as a connection error.
        if (response == null || response.getErrorCode() == null) {
            return ws.getRespuesta();
        }
        return response;
    }

    private static void add(WebServiceHttpURL ws, String nombre, Object valor) {
        // Null is the only value dropped; an empty string is still sent as an empty field.
        if (valor != null) {
            ws.addParam(nombre, valor.toString());
        }
    }

    /** The Alarma goes flattened, one field per member; the days as comma-separated lists. */
    private ResponseWS callAlarma(String metodo, Usuario usuario, String urlSem, Alarma alarma) {
        // dias and diasQuitar are each sent only when the Alarma's own list is non-null, using the
        // formatted text from the matching getter.
        String diasQuitar = alarma.getDiasQuitar() != null ? alarma.getDiasAQuitar() : null;
        // callAlarma takes usuario before urlSem while call takes urlSem before usuario, so the
        // arguments are swapped on this line.
        return call(metodo, urlSem, usuario,
                "grupoId", alarma.getGrupoId(),
                "matricula", alarma.getMatricula(),
                "zona", alarma.getZona(),
                "inicio", alarma.getInicio(),
                "fin", alarma.getFin(),
                "habilitado", alarma.getHabilitado(),
                "dias", alarma.getDias() != null ? alarma.getDiasSeleccionados() : null,
                "diasQuitar", diasQuitar);
    }

    // Bootstrap / account

    public ResponseWS getParametros(String id, String urlSem) {
        // No session is sent; the id, passed as text, is the only method field.
        return call("getParametros", urlSem, null, "id", id);
    }

    public ResponseWS login(Usuario usuario, String urlSem) {
        // The password is not among the session fields that call adds, so it is passed here as
        // contrasenia; a null usuario sends neither session fields nor password.
        return call("login", urlSem, usuario, "contrasenia", usuario != null ? usuario.getContrasenia() : null);
    }

    public ResponseWS notificationSuscribe(Usuario usuario, String urlSem, String regId, Boolean activa) {
        // activa is sent as "true" or "false", and both activa and regId are left out when null.
        return call("notificationSuscribe", urlSem, usuario, "regId", regId, "activa", activa);
    }

    public ResponseWS cambiarClave(String claveNueva, String clave, Usuario usuario, String urlSem) {
        // The fields go out as clave, then claveNueva, the reverse of the parameter order.
        return call("cambiarClave", urlSem, usuario, "clave", clave, "claveNueva", claveNueva);
    }

    public ResponseWS olvideClave(String urlSem, String celular, String tokenReCaptcha) {
        // No session is sent; only the phone number and the reCAPTCHA token go with the fixed
        // fields.
        return call("olvideClave", urlSem, null, "celular", celular, "tokenReCaptcha", tokenReCaptcha);
    }

    /**
     * Phone mode sends celular, idCarrier, usaCel and tokenReCaptcha; mail mode leaves idCarrier
     * null and fills the personal fields.
     */
    public ResponseWS registrarUsuario(String urlSem, String celular, Integer idCarrier, Boolean usaCel,
                                       String tokenReCaptcha, String apellido, String nombre,
                                       String tipoDni, String numeroDocumento, String telefono,
                                       String telefonoCelular, String email, String pass) {
        // Because nulls are dropped, the server receives only the fields of the mode the caller
        // filled in.
        return call("registrarUsuario", urlSem, null,
                "celular", celular, "idCarrier", idCarrier, "usaCel", usaCel,
                "tokenReCaptcha", tokenReCaptcha, "apellido", apellido, "nombre", nombre,
                "tipoDni", tipoDni, "numeroDocumento", numeroDocumento, "telefono", telefono,
                "telefonoCelular", telefonoCelular, "email", email, "pass", pass);
    }

    public ResponseWS getCarriers(String urlSem) {
        // The remote method name sent is "getCarries", which differs from the Java method's name;
        // no session is sent.
        return call("getCarries", urlSem, null);
    }

    public ResponseWS actualizarUsuario(Usuario usuario, String celular, Integer idCarrier, String urlSem) {
        // idCarrier travels as its decimal text, for example 3 becomes "3".
        return call("actualizarUsuario", urlSem, usuario, "celular", celular, "idCarrier", idCarrier);
    }

    public ResponseWS activarUsuarioPorCodigo(Usuario usuario, String celular, Integer idCarrier,
                                              String codigo, String urlSem) {
        // Sends the same fields as actualizarUsuario, followed by codigo.
        return call("activarUsuarioPorCodigo", urlSem, usuario,
                "celular", celular, "idCarrier", idCarrier, "codigo", codigo);
    }

    public ResponseWS consultarTransacciones(Usuario usuario, String urlSem) {
        // Sends only the fixed and session fields; the movements come back in the answer's extra.
        return call("consultarTransacciones", urlSem, usuario);
    }

    public ResponseWS notificacionesMobile(Usuario usuario, String urlSem) {
        return call("notificacionesMobile", urlSem, usuario);
    }

    public ResponseWS pasameSaldo(Usuario usuario, String urlSem, String userTo, String monto) {
        // monto is sent exactly as the caller formatted it; this class does no number formatting.
        return call("pasameSaldo", urlSem, usuario, "userTo", userTo, "monto", monto);
    }

    // Parking

    public ResponseWS consultarEstado(Usuario usuario, String urlSem) {
        return call("consultarEstado", urlSem, usuario);
    }

    public ResponseWS iniciarEstacionamiento(String patente, Long zonaId, Usuario usuario, String urlSem) {
        // The zone id goes out under the field name "zona" and the plate under "patente"; these
        // field names, not the Java parameter names, are what the server receives.
        return call("iniciarEstacionamiento", urlSem, usuario, "patente", patente, "zona", zonaId);
    }

    public ResponseWS finalizarEstacionamiento(Usuario usuario, String urlSem, String matricula) {
        // The plate field is named matricula here but patente in iniciarEstacionamiento,
        // addPatente and deletePatente.
        return call("finalizarEstacionamiento", urlSem, usuario, "matricula", matricula);
    }

    public ResponseWS getZonas(Usuario usuario, String urlSem) {
        return call("getZonas", urlSem, usuario);
    }

    public ResponseWS addPatente(Usuario usuario, String patente, String urlSem) {
        return call("addPatente", urlSem, usuario, "patente", patente);
    }

    public ResponseWS deletePatente(Usuario usuario, String patente, String urlSem) {
        return call("deletePatente", urlSem, usuario, "patente", patente);
    }

    public ResponseWS getPatentes(Usuario usuario, String urlSem) {
        return call("getPatentes", urlSem, usuario);
    }

    public ResponseWS payableFines(Usuario usuario, String urlSem, String matricula) {
        return call("payableFines", urlSem, usuario, "matricula", matricula);
    }

    // Scheduled parkings

    public ResponseWS getProgrammingParkings(Usuario usuario, String urlSem) {
        return call("getProgrammingParkings", urlSem, usuario);
    }

    public ResponseWS addProgrammingParking(Usuario usuario, String urlSem, Alarma alarma) {
        // Add and modify send the same flattened form and differ only in the remote method name.
        return callAlarma("addProgrammingParking", usuario, urlSem, alarma);
    }

    public ResponseWS modifyProgrammingParking(Usuario usuario, String urlSem, Alarma alarma) {
        return callAlarma("modifyProgrammingParking", usuario, urlSem, alarma);
    }

    public ResponseWS deleteProgrammingParking(Usuario usuario, String urlSem, Long id) {
        // A null id is left out, so the request then carries only the fixed and session fields.
        return call("deleteProgrammingParking", urlSem, usuario, "id", id);
    }

    // Maps

    public ResponseWS getPoligonos(Usuario usuario, String urlSem) {
        return call("getPoligonos", urlSem, usuario);
    }

    public ResponseWS getPorcentajesBalde(Usuario usuario, String urlSem) {
        return call("getPorcentajesBalde", urlSem, usuario);
    }

    public ResponseWS getBaldes(Usuario usuario, String urlSem) {
        return call("getBaldes", urlSem, usuario);
    }

    public ResponseWS consultarComercios(Usuario usuario, String urlSem) {
        return call("consultarComercios", urlSem, usuario);
    }

    // Decidir

    public ResponseWS obtenerParametrosDecidir(Usuario usuario, String urlSem) {
        return call("obtenerParametrosDecidir", urlSem, usuario);
    }

    public ResponseWS iniciarTransaccionDecidir(Usuario usuario, String urlSem, String metodoDePago,
                                                String monto, String nroActa, String op) {
        // Each of the four method fields is left out when null; op is also the only method field
        // of consultarUltimaTransaccionDecidir.
        return call("iniciarTransaccionDecidir", urlSem, usuario, "metodoDePago", metodoDePago,
                "monto", monto, "nroActa", nroActa, "op", op);
    }

    public ResponseWS consultarUltimaTransaccionDecidir(Usuario usuario, String urlSem, String op) {
        return call("consultarUltimaTransaccionDecidir", urlSem, usuario, "op", op);
    }

    public ResponseWS cancelarTransaccionDecidir(Usuario usuario, String urlSem, String codigo) {
        return call("cancelarTransaccionDecidir", urlSem, usuario, "codigo", codigo);
    }

    // MercadoPago

    public ResponseWS iniciarCargaCreditoMercadoPago(Usuario usuario, String urlSem, String monto, String email) {
        // The MercadoPago credit methods send monto and email to start, nothing beyond the session
        // to query, preferenceId to cancel and idPago to complete; the voluntary-payment methods
        // below follow the same pattern and add nroActa when starting.
        return call("iniciarCargaCreditoMercadoPago", urlSem, usuario, "monto", monto, "email", email);
    }

    public ResponseWS consultarUltimaCargaCreditoMercadoPago(Usuario usuario, String urlSem) {
        return call("consultarUltimaCargaCreditoMercadoPago", urlSem, usuario);
    }

    public ResponseWS cancelarCargaCreditoMercadoPago(Usuario usuario, String urlSem, String preferenceId) {
        return call("cancelarCargaCreditoMercadoPago", urlSem, usuario, "preferenceId", preferenceId);
    }

    public ResponseWS completarCargaCreditoMercadoPago(Usuario usuario, String urlSem, String idPago) {
        return call("completarCargaCreditoMercadoPago", urlSem, usuario, "idPago", idPago);
    }

    public ResponseWS iniciarPagoVoluntarioMercadoPago(Usuario usuario, String urlSem, String monto,
                                                       String nroActa, String email) {
        return call("iniciarPagoVoluntarioMercadoPago", urlSem, usuario, "monto", monto,
                "nroActa", nroActa, "email", email);
    }

    public ResponseWS consultarUltimoPagoVoluntarioMercadoPago(Usuario usuario, String urlSem) {
        return call("consultarUltimoPagoVoluntarioMercadoPago", urlSem, usuario);
    }

    public ResponseWS cancelarPagoVoluntarioMercadoPago(Usuario usuario, String urlSem, String preferenceId) {
        return call("cancelarPagoVoluntarioMercadoPago", urlSem, usuario, "preferenceId", preferenceId);
    }

    public ResponseWS completarPagoVoluntarioMercadoPago(Usuario usuario, String urlSem, String idPago) {
        return call("completarPagoVoluntarioMercadoPago", urlSem, usuario, "idPago", idPago);
    }

    // Ecopago / Ecash

    public ResponseWS iniciarCargaCreditoEcopago(Usuario usuario, String urlSem, String monto) {
        // The Ecopago methods follow the MercadoPago pattern, but start a credit load with monto
        // alone and a voluntary payment with monto and idMulta instead of nroActa and email.
        return call("iniciarCargaCreditoEcopago", urlSem, usuario, "monto", monto);
    }

    public ResponseWS consultarUltimaCargaCreditoEcopago(Usuario usuario, String urlSem) {
        return call("consultarUltimaCargaCreditoEcopago", urlSem, usuario);
    }

    public ResponseWS cancelarCargaCreditoEcopago(Usuario usuario, String urlSem, String preferenceId) {
        return call("cancelarCargaCreditoEcopago", urlSem, usuario, "preferenceId", preferenceId);
    }

    public ResponseWS iniciarPagoVoluntarioEcopago(Usuario usuario, String urlSem, String monto, String idMulta) {
        return call("iniciarPagoVoluntarioEcopago", urlSem, usuario, "monto", monto, "idMulta", idMulta);
    }

    public ResponseWS consultarUltimoPagoVoluntarioEcopago(Usuario usuario, String urlSem) {
        return call("consultarUltimoPagoVoluntarioEcopago", urlSem, usuario);
    }

    public ResponseWS cancelarPagoVoluntarioEcopago(Usuario usuario, String urlSem, String preferenceId) {
        return call("cancelarPagoVoluntarioEcopago", urlSem, usuario, "preferenceId", preferenceId);
    }

    // ePagos

    public ResponseWS obtenerParametrosEPagos(Usuario usuario, String urlSem) {
        return call("obtenerParametrosEPagos", urlSem, usuario);
    }

    public ResponseWS iniciarCargaCreditoEPagos(Usuario usuario, String urlSem, String monto) {
        // Starting an ePagos credit load sends only monto; cancelling a pending operation uses
        // preferenceId, like the other providers.
        return call("iniciarCargaCreditoEPagos", urlSem, usuario, "monto", monto);
    }

    public ResponseWS consultarUltimaCargaCreditoEPagos(Usuario usuario, String urlSem) {
        return call("consultarUltimaCargaCreditoEPagos", urlSem, usuario);
    }

    public ResponseWS cancelarOperacionPendienteEPagos(Usuario usuario, String urlSem, String preferenceId) {
        return call("cancelarOperacionPendienteEPagos", urlSem, usuario, "preferenceId", preferenceId);
    }

    public ResponseWS iniciarPagoVoluntarioEPagos(Usuario usuario, String urlSem, String monto, String idMulta) {
        return call("iniciarPagoVoluntarioEPagos", urlSem, usuario, "monto", monto, "idMulta", idMulta);
    }

    public ResponseWS consultarUltimoPagoVoluntarioEPagos(Usuario usuario, String urlSem) {
        return call("consultarUltimoPagoVoluntarioEPagos", urlSem, usuario);
    }

    // PIM

    public ResponseWS iniciarCargaCreditoPIM(Usuario usuario, String urlSem, String dni, String monto) {
        // PIM sends dni when starting a credit load or a voluntary payment, and completes or
        // cancels a pending operation by transactionId.
        return call("iniciarCargaCreditoPIM", urlSem, usuario, "dni", dni, "monto", monto);
    }

    public ResponseWS consultarUltimaCargaCreditoPim(Usuario usuario, String urlSem) {
        // Some remote names here end in "Pim" and others in "PIM"; each string is sent as written
        // and must match the server's method name exactly.
        return call("consultarUltimaCargaCreditoPim", urlSem, usuario);
    }

    public ResponseWS completarOperacionPendientePim(Usuario usuario, String urlSem, String transactionId) {
        return call("completarOperacionPendientePim", urlSem, usuario, "transactionId", transactionId);
    }

    public ResponseWS cancelarOperacionPendientePim(Usuario usuario, String urlSem, String transactionId) {
        return call("cancelarOperacionPendientePim", urlSem, usuario, "transactionId", transactionId);
    }

    public ResponseWS iniciarPagoVoluntarioPIM(Usuario usuario, String urlSem, String idMulta, String dni) {
        return call("iniciarPagoVoluntarioPIM", urlSem, usuario, "idMulta", idMulta, "dni", dni);
    }

    public ResponseWS consultarUltimoPagoVoluntarioPim(Usuario usuario, String urlSem) {
        return call("consultarUltimoPagoVoluntarioPim", urlSem, usuario);
    }

    // TodoPago

    public ResponseWS obtenerDatosPersonales(Usuario usuario, String urlSem) {
        return call("obtenerDatosPersonales", urlSem, usuario);
    }

    public ResponseWS iniciarCargaCreditoTodoPago(Usuario usuario, String urlSem, String monto, String email,
                                                  String city, String name, String surname,
                                                  String cellphoneNumber, String postalCode,
                                                  String stateCode, String street) {
        // All buyer fields are passed through as given, after monto and email; any left null is
        // simply not sent.
        return call("iniciarCargaCreditoTodoPago", urlSem, usuario, "monto", monto, "email", email,
                "city", city, "name", name, "surname", surname, "cellphoneNumber", cellphoneNumber,
                "postalCode", postalCode, "stateCode", stateCode, "street", street);
    }

    public ResponseWS iniciarPagoVoluntarioTodoPago(Usuario usuario, String urlSem, Long fineId, String monto,
                                                    String email, String city, String name, String surname,
                                                    String cellphoneNumber, String postalCode,
                                                    String stateCode, String street) {
        // fineId is a Long sent as its decimal text and placed before monto in the form.
        return call("iniciarPagoVoluntarioTodoPago", urlSem, usuario, "fineId", fineId, "monto", monto,
                "email", email, "city", city, "name", name, "surname", surname,
                "cellphoneNumber", cellphoneNumber, "postalCode", postalCode,
                "stateCode", stateCode, "street", street);
    }

    public ResponseWS consultarEstadoTransaccionTodoPago(Usuario usuario, String urlSem, String type, Long fineId) {
        // A null fineId is left out, making type the only method field.
        return call("consultarEstadoTransaccionTodoPago", urlSem, usuario, "type", type, "fineId", fineId);
    }

    public ResponseWS cancelarOperacionPendienteTodoPago(Usuario usuario, String urlSem, Long todoPagoOperationId) {
        return call("cancelarOperacionPendienteTodoPago", urlSem, usuario,
                "todoPagoOperationId", todoPagoOperationId);
    }
}
