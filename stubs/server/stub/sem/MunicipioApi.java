// Part of the stand-in SEM server: municipio settings (getParametros) and the carrier list (getCarries).
package stub.sem;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MunicipioApi {

    /** Municipio Booleans the app unboxes: always sent, false when the seed leaves them out. */
    static final String[] BOOLEANS = {"pasameSaldo", "mostrarUltimasTransacciones", "mostrarPuntosVenta",
            "cargaCreditoHabilitada", "pagoVoluntarioHabilitado", "pagoVoluntarioConsulta", "mostrarOcupacionCuadras",
            "mostrarZonaEM", "registroUsuarioHabilitado", "requiereDocumento", "requiereCodigoPorCuadra",
            "warningDrivingWhileParkingOn", "cenit"};

    static void register(Map<String, SemServer.Endpoint> m) {
        m.put("getParametros", MunicipioApi::getParametros);
        m.put("getCarries", MunicipioApi::getCarries);
    }

    /** 23 with the municipio; urlSem (and any "${base}" in the seed) points back at this server. */
    static Reply getParametros(Req r) {
        Long id = r.num("id");
        if (id != null && id != r.store.municipioId()) return Reply.of(7, "Municipio inexistente: " + id);
        return Reply.of(23).with("municipio", municipio(r.store, r.base));
    }

    static JsonObject municipio(Store s, String base) {
        JsonObject m = new JsonObject();
        for (Map.Entry<String, JsonElement> e : s.municipio.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonNull()) continue;
            if (v.isJsonObject() || v.isJsonArray()) {
                v = new JsonPrimitive(v.toString().replace("${base}", base));   // JSON-in-a-string fields
            } else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                v = new JsonPrimitive(v.getAsString().replace("${base}", base));
            }
            m.add(e.getKey(), v);
        }
        m.addProperty("urlSem", base + "/sem");
        if (!m.has("urlMunicipio")) m.addProperty("urlMunicipio", base + "/municipio");
        for (String b : BOOLEANS) if (!m.has(b)) m.addProperty(b, false);
        if (!m.has("metodoPago")) m.addProperty("metodoPago", "");
        if (!m.has("jsonSocialNetworks")) m.addProperty("jsonSocialNetworks", "[]");
        if (!m.has("estacionamientoMax")) m.addProperty("estacionamientoMax", 1);
        if (!m.has("diasHorariosOperables")) {   // one "-"-separated entry per zone, from the zones' hours
            List<String> hours = new ArrayList<>();
            for (Store.Zone z : s.zonas) hours.add(z.name + ": " + z.horarios.replace("-", "a"));
            m.addProperty("diasHorariosOperables", String.join(" - ", hours));
        }
        return m;
    }

    static int estacionamientoMax(Store s) {
        return s.municipio.has("estacionamientoMax") ? s.municipio.get("estacionamientoMax").getAsInt() : 1;
    }

    static boolean flag(Store s, String name) {
        return s.municipio.has(name) && s.municipio.get(name).getAsBoolean();
    }

    static String text(Store s, String name) {
        return s.municipio.has(name) && !s.municipio.get(name).isJsonNull() ? s.municipio.get(name).getAsString() : "";
    }

    /** 81 with extra.carriers = [{id, name}]. */
    static Reply getCarries(Req r) {
        List<Object> list = new ArrayList<>();
        for (Store.Carrier c : r.store.carriers) list.add(Reply.obj("id", c.id, "name", c.name));
        return Reply.of(81).extra("carriers", list);
    }
}
