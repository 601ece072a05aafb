// Part of the stand-in SEM server: credit loads and fine payments per provider (Decidir, MercadoPago, Ecopago/Ecash, ePagos, PIM, TodoPago).
package stub.sem;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stub.sem.Store.Account;
import stub.sem.Store.Operation;
import stub.sem.Store.Provider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static stub.sem.Store.Provider.*;

/**
 * One "last operation" per user, provider and kind ("credit" / "fine"): start creates it pending
 * (refused while another one is pending or the amount is out of limits), cancel cancels it, the
 * query reports it. Gateways never take the money: an operation becomes paid only through a test's
 * own code; "complete" calls just report what the gateway says.
 */
final class PaymentsApi {

    /** The provider's answer codes for: disabled, already pending, below minimum, above maximum, bad/unknown fine. */
    record Codes(int disabled, int pending, int min, int max, int badFine) { }

    static final Codes DECIDIR_C = new Codes(78, 80, 79, 79, 84), DECIDIR_F = new Codes(83, 80, 79, 79, 84);
    static final Codes MP_C = new Codes(111, 113, 112, 112, 126), MP_F = new Codes(122, 123, 112, 112, 126);
    static final Codes ECO_C = new Codes(1, 166, 180, 180, 1), ECO_F = new Codes(1, 173, 180, 180, 1);
    static final Codes EPAGOS_C = new Codes(1, 917, 919, 920, 1), EPAGOS_F = new Codes(1, 918, 919, 920, 1);
    static final Codes PIM_C = new Codes(1, 187, 188, 188, 1), PIM_F = new Codes(1, 187, 188, 188, 1);
    static final Codes TP_C = new Codes(154, 158, 153, 153, 153), TP_F = new Codes(154, 158, 153, 153, 153);

    static void register(Map<String, SemServer.Endpoint> m) {
        m.put("obtenerParametrosDecidir", PaymentsApi::decidirParams);
        m.put("iniciarTransaccionDecidir", PaymentsApi::decidirStart);
        m.put("consultarUltimaTransaccionDecidir", PaymentsApi::decidirLast);
        m.put("cancelarTransaccionDecidir", PaymentsApi::decidirCancel);

        m.put("iniciarCargaCreditoMercadoPago", r -> mpStart(r, "credit"));
        m.put("iniciarPagoVoluntarioMercadoPago", r -> mpStart(r, "fine"));
        m.put("consultarUltimaCargaCreditoMercadoPago", r -> last(r, MERCADOPAGO, "credit", 121, 120));
        m.put("consultarUltimoPagoVoluntarioMercadoPago", r -> last(r, MERCADOPAGO, "fine", 129, 128));
        m.put("cancelarCargaCreditoMercadoPago", r -> cancel(r, MERCADOPAGO, "preferenceId", 118, 117));
        m.put("cancelarPagoVoluntarioMercadoPago", r -> cancel(r, MERCADOPAGO, "preferenceId", 127, 126));
        m.put("completarCargaCreditoMercadoPago", r -> mpComplete(r, "credit"));
        m.put("completarPagoVoluntarioMercadoPago", r -> mpComplete(r, "fine"));

        m.put("iniciarCargaCreditoEcopago", r -> simpleStart(r, ECOPAGO, "credit", null, ECO_C, 163));
        m.put("iniciarPagoVoluntarioEcopago", r -> simpleStart(r, ECOPAGO, "fine", "idMulta", ECO_F, 169));
        m.put("consultarUltimaCargaCreditoEcopago", r -> last(r, ECOPAGO, "credit", 164, 172));
        m.put("consultarUltimoPagoVoluntarioEcopago", r -> last(r, ECOPAGO, "fine", 170, 174));
        m.put("cancelarCargaCreditoEcopago", r -> cancel(r, ECOPAGO, "preferenceId", 165, 167));
        m.put("cancelarPagoVoluntarioEcopago", r -> cancel(r, ECOPAGO, "preferenceId", 171, 174));

        m.put("obtenerParametrosEPagos", PaymentsApi::epagosParams);
        m.put("iniciarCargaCreditoEPagos", r -> simpleStart(r, EPAGOS, "credit", null, EPAGOS_C, 916));
        m.put("iniciarPagoVoluntarioEPagos", r -> simpleStart(r, EPAGOS, "fine", "idMulta", EPAGOS_F, 916));
        m.put("consultarUltimaCargaCreditoEPagos", r -> last(r, EPAGOS, "credit", 922, 927));
        m.put("consultarUltimoPagoVoluntarioEPagos", r -> last(r, EPAGOS, "fine", 923, 928));
        m.put("cancelarOperacionPendienteEPagos", r -> cancel(r, EPAGOS, "preferenceId", 924, 926));

        m.put("iniciarCargaCreditoPIM", r -> pimStart(r, "credit"));
        m.put("iniciarPagoVoluntarioPIM", r -> pimStart(r, "fine"));
        m.put("consultarUltimaCargaCreditoPim", r -> last(r, PIM, "credit", 192, 194));
        m.put("consultarUltimoPagoVoluntarioPim", r -> last(r, PIM, "fine", 193, 195));
        m.put("completarOperacionPendientePim", PaymentsApi::pimComplete);
        m.put("cancelarOperacionPendientePim", PaymentsApi::pimCancel);

        m.put("obtenerDatosPersonales", PaymentsApi::personalData);
        m.put("iniciarCargaCreditoTodoPago", r -> todoPagoStart(r, "credit"));
        m.put("iniciarPagoVoluntarioTodoPago", r -> todoPagoStart(r, "fine"));
        m.put("consultarEstadoTransaccionTodoPago", PaymentsApi::todoPagoStatus);
        m.put("cancelarOperacionPendienteTodoPago", r -> cancel(r, TODOPAGO, "todoPagoOperationId", 160, 159));
    }

    // ----------------------------------------------------------------- shared rules
    static boolean enabled(Store s, Provider p, String kind) {
        List<String> methods = Arrays.asList(MunicipioApi.text(s, "metodoPago").split(","));
        boolean listed = p == ECOPAGO ? methods.contains("ecopago") || methods.contains("ecash") : methods.contains(p.key);
        return listed && MunicipioApi.flag(s, kind.equals("credit") ? "cargaCreditoHabilitada" : "pagoVoluntarioHabilitado");
    }

    static boolean finePending(Store s, long fineId) {
        for (Operation o : s.operations) {
            if (o.fineId != null && o.fineId == fineId && o.estado.equals(Provider.of(o.provider).pending)) return true;
        }
        return false;
    }

    /** Creates the pending operation, or ends the call with the provider's refusal code. Fines cost what the fine says. */
    static Operation open(Req r, Account a, Provider p, String kind, Long fineId, Codes c) {
        Store s = r.store;
        boolean credit = kind.equals("credit");
        if (!enabled(s, p, kind)) {
            throw Reply.of(c.disabled(), p.title + " no está habilitado para " + (credit ? "cargar crédito." : "pagar infracciones.")).fail();
        }
        Operation last = s.lastOperation(a, p.key, kind, null);
        if (last != null && last.estado.equals(p.pending)) {
            throw Reply.of(c.pending(), "Tenés una operación pendiente con " + p.title + ": completala o cancelala.")
                    .extraAll(state(r, last)).fail();
        }
        long monto;
        Store.Fine f = null;
        if (credit) {
            Long m = r.cents("monto");
            Store.Limits l = s.reglas.pagos.getOrDefault(p.key, new Store.Limits());
            long min = Math.round(l.minimo * 100), max = Math.round(l.maximo * 100);
            if (m == null || m <= 0) throw Reply.of(c.min(), "Ingresá un monto válido.").fail();
            if (m < min) throw Reply.of(c.min(), "El monto mínimo es " + s.money(min) + ".").extra("minimum", l.minimo).fail();
            if (m > max) throw Reply.of(c.max(), "El monto máximo es " + s.money(max) + ".").extra("maximum", l.maximo).fail();
            monto = m;
        } else {
            f = s.fine(fineId);
            if (f == null || f.pagada) throw Reply.of(c.badFine(), "El acta indicada no existe o ya está paga.").fail();
            if (finePending(s, f.fineId)) throw Reply.of(c.pending(), "El acta ya tiene un pago pendiente.").fail();
            monto = f.monto * 100;
        }
        Operation o = new Operation();
        o.id = s.next("operacion"); o.provider = p.key; o.kind = kind; o.estado = p.pending;
        o.nroCuenta = a.nroCuenta; o.monto = monto; o.creado = s.now(); o.fineId = f == null ? null : f.fineId;
        o.token = Store.newToken();
        s.operations.add(o);
        return o;
    }

    static String gatewayUrl(Req r, Operation o) { return r.base + "/gateway/" + o.provider + "/" + o.id; }

    /** The state fields each provider's screens read (estado/status, monto in cents, ids, fine data). */
    static Map<String, Object> state(Req r, Operation o) {
        Store s = r.store;
        Store.Fine f = s.fine(o.fineId);
        boolean fine = o.kind.equals("fine");
        Map<String, Object> m = Reply.obj("estado", o.estado, "monto", o.monto, "fecha", o.creado.format(Store.FECHA_HORA));
        if (f != null) {
            m.putAll(Reply.obj("tipoMulta", f.tipo, "codigoMulta", f.fineCode, "idMulta", f.fineId, "nroActa", f.fineId));
        }
        switch (Provider.of(o.provider)) {
            case DECIDIR -> m.put("codigoTransaccion", o.id);
            case MERCADOPAGO -> m.put("preferenceId", "pref-" + o.id);
            case ECOPAGO -> {
                List<String> methods = Arrays.asList(MunicipioApi.text(s, "metodoPago").split(","));
                String brand = methods.contains("ecopago") ? "Ecopago" : "Ecash";
                m.putAll(Reply.obj("preferenceId", "eco-" + o.id, "preferenceUrl", gatewayUrl(r, o),
                        "tipo", brand + (fine ? "PagoVoluntarioTarjeta" : "CargaCreditoTarjeta")));
            }
            case EPAGOS -> m.putAll(Reply.obj("transactionId", String.valueOf(o.id), "preferenceId", String.valueOf(o.id),
                    "idOperacion", o.id, "token", o.token, "tipo", fine ? "EPAGOS_FINE_VOLUNTARY_PAYMENT" : "EPAGOS_CREDIT_CHARGE"));
            case PIM -> m.putAll(Reply.obj("transactionId", String.valueOf(o.id), "nroDocumento", o.dni));
            case TODOPAGO -> {
                boolean pending = o.estado.equals(TODOPAGO.pending), paid = o.estado.equals(TODOPAGO.paid);
                m.putAll(Reply.obj("status", o.estado, "timestamp", o.creado.format(Store.FECHA_HORA), "todoPagoOperationId", o.id,
                        "url", gatewayUrl(r, o), "type", fine ? "TODOPAGO_FINE_VOLUNTARY_PAYMENT" : "TODOPAGO_CREDIT_CHARGE",
                        "todoPagoStatusCode", pending ? "-1" : paid ? "0" : "99",
                        "todoPagoStatusMessage", pending ? "Pendiente de pago" : paid ? "Aprobada" : "Cancelada",
                        "fineId", o.fineId, "fineType", f == null ? null : f.tipo, "licensePlate", f == null ? null : f.patente));
            }
        }
        return m;
    }

    /** The user's operation named by a reference field ("pref-70001", "70001", ...), or null. */
    static Operation byRef(Req r, Account a, Provider p, String field) {
        String digits = r.param(field, "").replaceAll("\\D", "");
        if (digits.isEmpty() || digits.length() > 18) return null;
        Operation o = r.store.operation(Long.parseLong(digits));
        return o != null && o.nroCuenta.equals(a.nroCuenta) && o.provider.equals(p.key) ? o : null;
    }

    static Reply last(Req r, Provider p, String kind, int found, int none) {
        Account a = r.user();
        Operation o = r.store.lastOperation(a, p.key, kind, null);
        if (o == null) return Reply.of(none, "No registrás operaciones con " + p.title + ".");
        return Reply.of(found).extraAll(state(r, o));
    }

    /** Cancels a pending operation: `ok` code, or `error` when it does not exist or is no longer pending. */
    static Reply cancel(Req r, Provider p, String field, int ok, int error) {
        Account a = r.user();
        Operation o = byRef(r, a, p, field);
        if (o == null || !o.estado.equals(p.pending)) return Reply.of(error, "No hay una operación pendiente para cancelar.");
        o.estado = p.cancelled;
        return Reply.of(ok, "Operación cancelada.").extraAll(state(r, o));
    }

    /** Start for providers that need nothing beyond amount / fine id (Ecopago, ePagos). */
    static Reply simpleStart(Req r, Provider p, String kind, String fineField, Codes c, int ok) {
        Account a = r.user();
        Operation o = open(r, a, p, kind, fineField == null ? null : r.num(fineField), c);
        return Reply.of(ok, "Operación iniciada.").extraAll(state(r, o));
    }

    // ----------------------------------------------------------------- Decidir
    static JsonObject gateway(Store s, String key) {
        JsonObject g = s.pasarelas.get(key);
        return g == null ? new JsonObject() : g;
    }

    static List<Object> metodos(JsonObject g) {
        List<Object> out = new ArrayList<>();
        if (g.has("metodosDePago")) {
            for (JsonElement e : g.getAsJsonArray("metodosDePago")) out.add(SemServer.GSON.fromJson(e, Map.class));
        }
        return out;
    }

    /** 92 with extra.metodosDePago, nroComercio, postUrl (our gateway page), urlDinamica. */
    static Reply decidirParams(Req r) {
        r.user();
        JsonObject g = gateway(r.store, "decidir");
        return Reply.of(92).extra("metodosDePago", metodos(g))
                .extra("nroComercio", g.has("nroComercio") ? g.get("nroComercio").getAsString() : null)
                .extra("postUrl", r.base + "/gateway/decidir").extra("urlDinamica", r.base + "/gateway/decidir/notificacion");
    }

    /** 82 (credit) / 85 (fine) with extra.codigoTransaccion; op = DECIDIR_CREDIT_CHARGE or DECIDIR_FINE_VOLUNTARY_PAYMENT. */
    static Reply decidirStart(Req r) {
        Account a = r.user();
        boolean fine = "DECIDIR_FINE_VOLUNTARY_PAYMENT".equals(r.param("op"));
        String metodo = r.param("metodoDePago");
        boolean known = false;
        for (Object m : metodos(gateway(r.store, "decidir"))) known |= ((Map<?, ?>) m).get("name").equals(metodo);
        if (!known) return Reply.of(81, "Elegí un medio de pago válido.");
        Operation o = open(r, a, DECIDIR, fine ? "fine" : "credit", fine ? r.num("nroActa") : null, fine ? DECIDIR_F : DECIDIR_C);
        o.metodoPago = metodo;
        return Reply.of(fine ? 85 : 82, "Transacción iniciada.").extraAll(state(r, o));
    }

    /** 87 with the state of the last operation of kind `op`; 86 none. */
    static Reply decidirLast(Req r) {
        boolean fine = "DECIDIR_FINE_VOLUNTARY_PAYMENT".equals(r.param("op"));
        return last(r, DECIDIR, fine ? "fine" : "credit", 87, 86);
    }

    /** 90 cancelled; 88 unknown transaction; 89 not pending. */
    static Reply decidirCancel(Req r) {
        Account a = r.user();
        Operation o = byRef(r, a, DECIDIR, "codigo");
        if (o == null) return Reply.of(88, "La transacción no existe.");
        if (!o.estado.equals(DECIDIR.pending)) return Reply.of(89, "La transacción no está pendiente.");
        o.estado = DECIDIR.cancelled;
        return Reply.of(90, "Transacción anulada.").extraAll(state(r, o));
    }

    // ----------------------------------------------------------------- MercadoPago
    /** 114 (credit) / 124 (fine, nroActa) with extra.preferenceId; 1 when an e-mail is needed and missing. */
    static Reply mpStart(Req r, String kind) {
        Account a = r.user();
        String email = r.param("email", a.email);
        String tipo = MunicipioApi.text(r.store, "tipoNombreUsuario");
        if (email == null && (tipo.equals("TEL") || tipo.equals("TELG"))) return Reply.of(1, "Ingresá tu correo electrónico.");
        boolean credit = kind.equals("credit");
        Operation o = open(r, a, MERCADOPAGO, kind, credit ? null : r.num("nroActa"), credit ? MP_C : MP_F);
        o.email = email;
        return Reply.of(credit ? 114 : 124, "Operación iniciada.").extraAll(state(r, o));
    }

    /**
     * After the SDK reports a payment: 116/125 when the operation is paid; 113/123 when MercadoPago
     * has not approved it (the stand-in never approves on its own); 117/126 nothing to complete.
     */
    static Reply mpComplete(Req r, String kind) {
        Account a = r.user();
        boolean credit = kind.equals("credit");
        Operation o = r.store.lastOperation(a, MERCADOPAGO.key, kind, null);
        String idPago = r.param("idPago");
        if (idPago == null) return Reply.of(credit ? 115 : 126, "No se indicó el código de pago.");
        if (o == null || o.estado.equals(MERCADOPAGO.cancelled)) return Reply.of(credit ? 117 : 126, "No hay una operación pendiente.");
        o.idPago = idPago;
        if (o.estado.equals(MERCADOPAGO.paid)) return Reply.of(credit ? 116 : 125, "Pago acreditado.").extraAll(state(r, o));
        return Reply.of(credit ? 113 : 123, "MercadoPago no informa aprobado el pago " + idPago + ": la operación sigue pendiente.")
                .extraAll(state(r, o));
    }

    // ----------------------------------------------------------------- ePagos
    /** 915 with extra.jsonValues (ParametroEPago: gateway form settings and metodosDePago). */
    static Reply epagosParams(Req r) {
        r.user();
        JsonObject v = gateway(r.store, "epagos").deepCopy();
        v.addProperty("postUrl", r.base + "/gateway/epagos");
        v.addProperty("ok_url", r.base + "/gateway/epagos/ok");
        v.addProperty("error_url", r.base + "/gateway/epagos/error");
        return Reply.of(915).extra("jsonValues", v);
    }

    // ----------------------------------------------------------------- PIM
    /** 185 (credit) / 186 (fine, idMulta) with the state; 187 one pending; 1 bad DNI. */
    static Reply pimStart(Req r, String kind) {
        Account a = r.user();
        String dni = r.param("dni");
        if (dni == null || !dni.matches("\\d{7,8}")) return Reply.of(1, "Ingresá un DNI válido.");
        boolean credit = kind.equals("credit");
        Operation o = open(r, a, PIM, kind, credit ? null : r.num("idMulta"), credit ? PIM_C : PIM_F);
        o.dni = dni;
        return Reply.of(credit ? 185 : 186, "Operación iniciada: confirmala para debitar de tu cuenta bancaria.").extraAll(state(r, o));
    }

    /** "Pay": 190/191 when PIM confirmed the debit; otherwise the unchanged pending state (192/193); 189 nothing pending. */
    static Reply pimComplete(Req r) {
        Account a = r.user();
        Operation o = byRef(r, a, PIM, "transactionId");
        if (o == null || o.estado.equals(PIM.cancelled)) return Reply.of(189, "No hay una operación pendiente.");
        boolean credit = o.kind.equals("credit");
        if (o.estado.equals(PIM.paid)) return Reply.of(credit ? 190 : 191, "Operación acreditada.");
        return Reply.of(credit ? 192 : 193, "PIM no confirmó el débito: la operación sigue pendiente.").extraAll(state(r, o));
    }

    /** Cancel: 190 (credit) or 192 with the state (fine); 189 nothing pending. */
    static Reply pimCancel(Req r) {
        Account a = r.user();
        Operation o = byRef(r, a, PIM, "transactionId");
        if (o == null || !o.estado.equals(PIM.pending)) return Reply.of(189, "No hay una operación pendiente.");
        o.estado = PIM.cancelled;
        return Reply.of(o.kind.equals("credit") ? 190 : 192, "Operación cancelada.").extraAll(state(r, o));
    }

    // ----------------------------------------------------------------- TodoPago
    static final String[] PERSONAL = {"surname", "name", "street", "city", "postalCode", "cellphoneNumber", "email", "stateCode"};

    /** 152 with extra.personalData (what the account last used) and extra.provinces. */
    static Reply personalData(Req r) {
        Account a = r.user();
        Map<String, Object> pd = Reply.obj("surname", a.apellido, "name", a.nombre, "email", a.email, "cellphoneNumber", a.usuario);
        a.datosPersonales.forEach((k, v) -> { if (v != null) pd.put(k, v); });
        List<Object> provinces = new ArrayList<>();
        for (Store.Province p : r.store.provincias) provinces.add(Reply.obj("code", p.code, "name", p.name));
        return Reply.of(152).extra("personalData", pd).extra("provinces", provinces);
    }

    /** 156 (credit) / 157 (fine, fineId) with extra.url (our gateway page); 153 missing data; 158 one pending. */
    static Reply todoPagoStart(Req r, String kind) {
        Account a = r.user();
        for (String f : PERSONAL) if (r.param(f) == null) return Reply.of(153, "Completá todos tus datos personales (" + f + ").");
        if (!AccountApi.isEmail(r.param("email"))) return Reply.of(153, "Ingresá un correo electrónico válido.");
        boolean credit = kind.equals("credit");
        Long fineId = credit ? null : r.num("fineId");
        Operation last = r.store.lastOperation(a, TODOPAGO.key, kind, null);
        // 158 must carry the pending TodoPago operation (the app's Pay and Cancel read it), so a fine
        // pending with another provider is refused with 153.
        if (fineId != null && (last == null || !last.estado.equals(TODOPAGO.pending)) && finePending(r.store, fineId)) {
            return Reply.of(153, "El acta ya tiene un pago pendiente con otro medio de pago.");
        }
        Operation o = open(r, a, TODOPAGO, kind, fineId, credit ? TP_C : TP_F);
        for (String f : PERSONAL) a.datosPersonales.put(f, r.param(f));
        return Reply.of(credit ? 156 : 157, "Operación iniciada.").extraAll(state(r, o));
    }

    /** 155 with the last operation of `type` (and `fineId` if given); 155 without extra when there is none. */
    static Reply todoPagoStatus(Req r) {
        Account a = r.user();
        String type = r.param("type", "TODOPAGO_CREDIT_CHARGE");
        String kind = type.contains("FINE") ? "fine" : "credit";
        Operation o = r.store.lastOperation(a, TODOPAGO.key, kind, r.num("fineId"));
        if (o == null) return Reply.of(155, "No registrás operaciones con " + TODOPAGO.title + ".");
        return Reply.of(155).extraAll(state(r, o));
    }
}
