// Part of the stand-in SEM server: the unpaid fines of a plate (payableFines).
package stub.sem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FinesApi {

    static void register(Map<String, SemServer.Endpoint> m) {
        m.put("payableFines", FinesApi::payableFines);
    }

    /** 62 with extra.payableFines (unpaid fines of `matricula`, possibly empty); 21 bad plate. */
    static Reply payableFines(Req r) {
        Store s = r.store;
        r.user();
        String plate = ParkingApi.normalize(r.param("matricula"));
        if (!ParkingApi.validPlate(plate)) return Reply.of(21, "Patente inválida: usá el formato AAA000 o AA000AA.");
        boolean payable = MunicipioApi.flag(s, "pagoVoluntarioHabilitado");
        List<Object> out = new ArrayList<>();
        for (Store.Fine f : s.multas) {
            if (f.pagada || !f.patente.equalsIgnoreCase(plate)) continue;
            out.add(Reply.obj("fineId", f.fineId, "fineCode", f.fineCode, "fineTypeAcronym", f.tipo, "checkDate", f.fecha,
                    "licensePlateNumber", f.patente, "pagar", payable && !PaymentsApi.finePending(s, f.fineId),
                    "expirations", List.of(Reply.obj("expirationDate", f.vencimiento, "computedValue", String.valueOf(f.monto)))));
        }
        return Reply.of(62, out.isEmpty() ? "La patente " + plate + " no tiene infracciones impagas." : null)
                .extra("payableFines", out);
    }
}
