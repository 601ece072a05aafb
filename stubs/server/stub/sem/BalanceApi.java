// Part of the stand-in SEM server: balance transfers between accounts (pasameSaldo) and the movement list.
package stub.sem;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class BalanceApi {

    static void register(Map<String, SemServer.Endpoint> m) {
        m.put("pasameSaldo", BalanceApi::pasameSaldo);
        m.put("consultarTransacciones", BalanceApi::consultarTransacciones);
    }

    /**
     * Moves `monto` (currency units as typed) to `userTo`. 61 ok; 72 a transfer was made too recently;
     * 54/63 bad or own destination; 55 bad amount; 56/57 below min / above max; 58 daily maximum;
     * 59 sender has a running parking; 60 balance too low.
     */
    static Reply pasameSaldo(Req r) {
        Store s = r.store;
        Store.Rules rules = s.reglas;
        Store.Account a = r.user();
        Store.Account to = s.account(r.param("userTo"));
        if (to == null) return Reply.of(54, "El usuario destino no existe.");
        if (to == a) return Reply.of(63, "No podés transferirte saldo a vos mismo.");
        Long m = r.unitsAsCents("monto");
        if (m == null || m <= 0) return Reply.of(55, "Ingresá un monto válido.");
        if (m < Math.round(rules.transferenciaMinima * 100)) {
            return Reply.of(56, "El monto mínimo para transferir es " + s.money(Math.round(rules.transferenciaMinima * 100)) + ".")
                    .extra("minimum", rules.transferenciaMinima);
        }
        if (m > Math.round(rules.transferenciaMaxima * 100)) {
            return Reply.of(57, "El monto máximo para transferir es " + s.money(Math.round(rules.transferenciaMaxima * 100)) + ".")
                    .extra("maximum", rules.transferenciaMaxima);
        }
        LocalDateTime now = s.now();
        Store.Transfer last = null;
        long today = 0;
        for (Store.Transfer t : s.transfers) {
            if (!t.from.equals(a.nroCuenta)) continue;
            last = t;
            if (t.fecha.toLocalDate().equals(now.toLocalDate())) today += t.monto;
        }
        if (last != null && Duration.between(last.fecha, now).toMinutes() < rules.minutosEntreTransferencias) {
            long wait = rules.minutosEntreTransferencias - Duration.between(last.fecha, now).toMinutes();
            return Reply.of(72, "Ya hiciste una transferencia recientemente.")
                    .extra("balance", a.saldo()).extra("transferDate", last.fecha.format(Store.FECHA_HORA))
                    .extra("code", last.code).extra("minNextTransfer", (int) Math.max(1, wait));
        }
        if (today + m > Math.round(rules.transferenciaMaximaDiaria * 100)) {
            return Reply.of(58, "Superaste el máximo diario de transferencias.")
                    .extra("start", now.toLocalDate().atStartOfDay().format(Store.FECHA_HORA))
                    .extra("end", now.toLocalDate().atTime(23, 59).format(Store.FECHA_HORA))
                    .extra("maximum", rules.transferenciaMaximaDiaria);
        }
        if (!s.parkingsOf(a).isEmpty()) return Reply.of(59, "No podés transferir saldo mientras tenés un estacionamiento activo.");
        if (a.cents < m) return Reply.of(60, "No tenés saldo suficiente para transferir " + s.money(m) + ".");

        Store.Transfer t = new Store.Transfer();
        t.code = s.next("transferencia"); t.from = a.nroCuenta; t.to = to.nroCuenta; t.monto = m; t.fecha = now;
        s.transfers.add(t);
        s.changeBalance(a, -m, "TRANSFERENCIA", "Transferencia a " + to.usuario + " (código " + t.code + ")");
        s.changeBalance(to, m, "TRANSFERENCIA", "Transferencia de " + a.usuario + " (código " + t.code + ")");
        s.notify(to, "Recibiste " + s.money(m) + " de " + a.usuario + ".");
        return Reply.of(61, "Transferiste " + s.money(m) + " a " + to.usuario + ".")
                .extra("balance", a.saldo()).extra("code", t.code).extra("transferDate", now.format(Store.FECHA_HORA))
                .extra("userFrom", a.usuario).extra("userTo", to.usuario).extra("amount", Store.units(m));
    }

    /** 14 with extra.transacciones = [{fecha, tipo, descripcion, monto (signed), saldo}], newest first. */
    static Reply consultarTransacciones(Req r) {
        Store.Account a = r.user();
        List<Object> list = new ArrayList<>();
        List<Store.Movement> all = r.store.movements;
        for (int i = all.size() - 1; i >= 0; i--) {
            Store.Movement mv = all.get(i);
            if (!mv.nroCuenta.equals(a.nroCuenta)) continue;
            list.add(Reply.obj("fecha", mv.fecha.format(Store.FECHA_HORA), "tipo", mv.tipo, "descripcion", mv.descripcion,
                    "monto", Store.units(mv.monto), "saldo", Store.units(mv.saldo)));
        }
        return Reply.of(14).with("saldo", a.saldo()).extra("transacciones", list);
    }
}
