// Part of the stand-in SEM server: weekly scheduled parkings (get / add / modify / delete).
package stub.sem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ScheduleApi {

    static void register(Map<String, SemServer.Endpoint> m) {
        m.put("getProgrammingParkings", ScheduleApi::get);
        m.put("addProgrammingParking", ScheduleApi::add);
        m.put("modifyProgrammingParking", ScheduleApi::modify);
        m.put("deleteProgrammingParking", ScheduleApi::delete);
    }

    /** Days 1..7 from "1,3,5" (also "[1, 3, 5]"). */
    static TreeSet<Integer> days(String s) {
        TreeSet<Integer> out = new TreeSet<>();
        if (s == null) return out;
        Matcher m = Pattern.compile("\\d+").matcher(s);
        while (m.find()) {
            int d = Integer.parseInt(m.group());
            if (d >= 1 && d <= 7) out.add(d);
        }
        return out;
    }

    static Map<String, Object> json(Store.Schedule x) {
        return Reply.obj("grupoId", x.grupoId, "matricula", x.matricula, "zona", x.zona, "inicio", x.inicio, "fin", x.fin,
                "habilitado", x.habilitado, "dias", new ArrayList<>(x.dias), "diasQuitar", new ArrayList<Integer>());
    }

    static Store.Schedule find(Store s, Store.Account a, Long id) {
        for (Store.Schedule x : s.schedules) if (id != null && x.grupoId == id && x.nroCuenta.equals(a.nroCuenta)) return x;
        return null;
    }

    /** 310 with extra.estacionamientoProgramado. */
    static Reply get(Req r) {
        Store.Account a = r.user();
        List<Object> list = new ArrayList<>();
        for (Store.Schedule x : r.store.schedules) if (x.nroCuenta.equals(a.nroCuenta)) list.add(json(x));
        return Reply.of(310).extra("estacionamientoProgramado", list);
    }

    /** 300; fields matricula, zona, inicio, fin ("HH:mm"), habilitado, dias ("1,3,5"). */
    static Reply add(Req r) {
        Store s = r.store;
        Store.Account a = r.user();
        Store.Schedule x = new Store.Schedule();
        x.nroCuenta = a.nroCuenta;
        x.matricula = ParkingApi.normalize(r.param("matricula"));
        x.zona = r.num("zona") == null ? -1 : r.num("zona");
        x.inicio = r.param("inicio"); x.fin = r.param("fin");
        x.habilitado = r.flag("habilitado", true);
        x.dias = days(r.param("dias"));
        Reply bad = check(s, a, x);
        if (bad != null) return bad;
        x.grupoId = s.next("programado");
        s.schedules.add(x);
        return Reply.of(300, "Estacionamiento programado.").extra("estacionamientoProgramado", List.of(json(x)));
    }

    /** 312; grupoId picks the schedule, `dias` are days added, `diasQuitar` days removed; other fields replace. */
    static Reply modify(Req r) {
        Store s = r.store;
        Store.Account a = r.user();
        Store.Schedule old = find(s, a, r.num("grupoId") != null ? r.num("grupoId") : r.num("id"));
        if (old == null) return Reply.of(307, "La programación no existe.");
        Store.Schedule x = new Store.Schedule();
        x.grupoId = old.grupoId; x.nroCuenta = a.nroCuenta;
        x.matricula = r.param("matricula") == null ? old.matricula : ParkingApi.normalize(r.param("matricula"));
        x.zona = r.num("zona") == null ? old.zona : r.num("zona");
        x.inicio = r.param("inicio", old.inicio); x.fin = r.param("fin", old.fin);
        x.habilitado = r.flag("habilitado", old.habilitado);
        x.dias = new TreeSet<>(old.dias);
        x.dias.addAll(days(r.param("dias")));
        x.dias.removeAll(days(r.param("diasQuitar")));
        Reply bad = check(s, a, x);
        if (bad != null) return bad;
        s.schedules.set(s.schedules.indexOf(old), x);
        return Reply.of(312, "Programación modificada.").extra("estacionamientoProgramado", List.of(json(x)));
    }

    /** 308; 307 unknown id. */
    static Reply delete(Req r) {
        Store.Account a = r.user();
        Store.Schedule x = find(r.store, a, r.num("id") != null ? r.num("id") : r.num("grupoId"));
        if (x == null) return Reply.of(307, "La programación no existe.");
        r.store.schedules.remove(x);
        return Reply.of(308, "Programación eliminada.");
    }

    /** 21 plate not on the account; 305 no day or too short; 301 bad times; 309 outside the zone's hours; 304 overlap; 306 balance. */
    static Reply check(Store s, Store.Account a, Store.Schedule x) {
        if (x.matricula == null || ParkingApi.plateOf(a, x.matricula) == null) {
            return Reply.of(21, "La patente " + x.matricula + " no está asociada a tu cuenta.");
        }
        if (x.dias.isEmpty()) return Reply.of(305, "Seleccioná al menos un día de la semana.");
        int from, to;
        try { from = Store.minutes(x.inicio); to = Store.minutes(x.fin); }
        catch (RuntimeException e) { return Reply.of(301, "Indicá la hora de inicio y de fin (HH:mm)."); }
        if (from >= to) return Reply.of(301, "La hora de fin debe ser posterior a la de inicio.");
        if (to - from < s.reglas.minutosProgramadoMinimo) {
            return Reply.of(305, "La programación debe durar al menos " + s.reglas.minutosProgramadoMinimo + " minutos.");
        }
        Store.Zone z = s.zone(x.zona);
        if (z == null || !z.dias.containsAll(x.dias) || from < Store.minutes(z.desde) || to > Store.minutes(z.hasta)) {
            return Reply.of(309, "Fuera del horario operable" + (z == null ? "." : " de " + z.name + ": " + z.horarios + "."));
        }
        for (Store.Schedule o : s.schedules) {
            if (o.grupoId == x.grupoId || !o.nroCuenta.equals(a.nroCuenta) || !o.matricula.equalsIgnoreCase(x.matricula)) continue;
            TreeSet<Integer> common = new TreeSet<>(o.dias);
            common.retainAll(x.dias);
            if (!common.isEmpty() && from < Store.minutes(o.fin) && Store.minutes(o.inicio) < to) {
                return Reply.of(304, "Ya hay una programación de " + x.matricula + " que se superpone (" + o.inicio + "-" + o.fin + ").");
            }
        }
        if (a.cents < Store.minimumCharge(z)) return Reply.of(306, "Saldo insuficiente para programar estacionamientos.");
        return null;
    }
}
