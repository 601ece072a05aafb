// Part of the stand-in SEM server: parking state, start and end, zones and the account's plates.
package stub.sem;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ParkingApi {

    static void register(Map<String, SemServer.Endpoint> m) {
        m.put("consultarEstado", ParkingApi::consultarEstado);
        m.put("iniciarEstacionamiento", ParkingApi::iniciarEstacionamiento);
        m.put("finalizarEstacionamiento", ParkingApi::finalizarEstacionamiento);
        m.put("getZonas", ParkingApi::getZonas);
        m.put("addPatente", ParkingApi::addPatente);
        m.put("deletePatente", ParkingApi::deletePatente);
        m.put("getPatentes", ParkingApi::getPatentes);
    }

    // ----------------------------------------------------------------- JSON pieces
    static Map<String, Object> zona(Store.Zone z) { return Reply.obj("id", z.id, "name", z.name); }

    static List<Object> zones(Store s) {
        List<Object> out = new ArrayList<>();
        for (Store.Zone z : s.zonas) out.add(zona(z));
        return out;
    }

    static List<Object> plates(Store.Account a) {
        List<Object> out = new ArrayList<>();
        for (Store.Plate p : a.patentes) out.add(Reply.obj("id", p.id, "patente", p.patente, "marcaYModelo", p.marcaYModelo));
        return out;
    }

    static Map<String, Object> parking(Store s, Store.Parking p) {
        return Reply.obj("nroCtrl", p.nroCtrl, "hora", p.inicio.format(Store.HORA), "matricula", p.patente,
                "cantidadInfracciones", s.unpaidFines(p.patente), "zona", zona(s.zone(p.zona)),
                "progresoEnSegundos", Math.max(0, Duration.between(p.inicio, s.now()).getSeconds()));
    }

    static List<Object> parkings(Store s, Store.Account a) {
        List<Object> out = new ArrayList<>();
        for (Store.Parking p : s.parkingsOf(a)) out.add(parking(s, p));
        return out;
    }

    /** The single-parking fields the app reads at top level and in extra (codes 2 and 6). */
    static Reply describe(Reply rep, Store s, Store.Parking p) {
        Map<String, Object> j = parking(s, p);
        return rep.with("matricula", p.patente).with("zona", j.get("zona"))
                .extra("hora", j.get("hora")).extra("nroCtrl", p.nroCtrl)
                .extra("cantidadInfracciones", j.get("cantidadInfracciones"))
                .extra("progresoEnSegundos", j.get("progresoEnSegundos"));
    }

    /** Upper case without spaces, dots or hyphens; valid as AAA000 or AA000AA. */
    static String normalize(String plate) {
        return plate == null ? null : plate.toUpperCase().replaceAll("[\\s.\\-]", "");
    }

    static boolean validPlate(String plate) {
        return plate != null && (plate.matches("[A-Z]{3}\\d{3}") || plate.matches("[A-Z]{2}\\d{3}[A-Z]{2}"));
    }

    static Store.Plate plateOf(Store.Account a, String plate) {
        for (Store.Plate p : a.patentes) if (p.patente.equalsIgnoreCase(plate)) return p;
        return null;
    }

    static String duration(Duration d) {
        long m = Math.max(1, (d.getSeconds() + 59) / 60);
        return m < 60 ? m + " min" : String.format("%d h %02d min", m / 60, m % 60);
    }

    // ----------------------------------------------------------------- calls
    /** 8 none / 2 one (its fields) / 77 several; always saldo and extra.patentes, zones, estacionamientos. */
    static Reply consultarEstado(Req r) {
        Store s = r.store;
        Store.Account a = r.user();
        List<Store.Parking> ps = s.parkingsOf(a);
        Reply rep = ps.isEmpty() ? Reply.of(8, "No tenés estacionamientos activos.")
                : ps.size() == 1 ? describe(Reply.of(2, "Estacionamiento activo."), s, ps.get(0))
                : Reply.of(77, "Tenés " + ps.size() + " estacionamientos activos.");
        return rep.with("saldo", a.saldo()).extra("patentes", plates(a)).extra("zones", zones(s))
                .extra("estacionamientos", parkings(s, a)).extra("nroCuenta", a.nroCuenta);
    }

    /**
     * 6 started; 21 plate not on the account; 4 plate already parked; 76 limit reached; 13 zone closed; 5 balance too low.
     * Every answer with an extra carries the running parkings: the app stores extra.estacionamientos whenever extra comes.
     */
    static Reply iniciarEstacionamiento(Req r) {
        Store s = r.store;
        Store.Account a = r.user();
        String plate = normalize(r.param("patente"));
        Store.Zone z = r.num("zona") == null ? null : s.zone(r.num("zona"));
        if (plate == null || plateOf(a, plate) == null) return Reply.of(21, "La patente " + plate + " no está asociada a tu cuenta.").with("saldo", a.saldo());
        if (z == null) return Reply.of(7, "Zona inexistente: " + r.param("zona"));
        LocalDateTime now = s.now();
        Store.Parking running = s.parkingOfPlate(plate);
        if (running != null) {
            return Reply.of(4, "La patente " + plate + " ya tiene un estacionamiento activo.")
                    .with("saldo", a.saldo()).with("matricula", plate).extra("hora", running.inicio.format(Store.HORA))
                    .extra("estacionamientos", parkings(s, a));
        }
        int max = MunicipioApi.estacionamientoMax(s);
        if (s.parkingsOf(a).size() >= max) {
            return Reply.of(76, "Ya tenés " + max + " estacionamientos activos, el máximo permitido.")
                    .with("saldo", a.saldo()).extra("estacionamientos", parkings(s, a));
        }
        if (!s.isOpen(z, now)) return Reply.of(13, "La zona " + z.name + " no opera en este horario (" + z.horarios + ").").with("saldo", a.saldo());
        long min = Store.minimumCharge(z);
        if (a.cents < min) {
            return Reply.of(5, "Saldo insuficiente para estacionar.").with("saldo", a.saldo()).extra("saldoMinimo", Store.units(min))
                    .extra("estacionamientos", parkings(s, a));
        }
        Store.Parking p = s.startParking(a, plate, z.id, now);
        s.notify(a, "Iniciaste el estacionamiento de " + plate + " en " + z.name + " a las " + now.format(Store.HORA) + ".");
        return describe(Reply.of(6, "Estacionamiento iniciado para " + plate + " en " + z.name + "."), s, p)
                .with("saldo", a.saldo()).extra("estacionamientos", parkings(s, a));
    }

    /** 10 ended, the cost (zone tariff x duration) debited; 9 free early cancel (if enabled); 8 no parking for the plate. */
    static Reply finalizarEstacionamiento(Req r) {
        Store s = r.store;
        Store.Account a = r.user();
        String plate = normalize(r.param("matricula"));
        Store.Parking p = null;
        for (Store.Parking q : s.parkingsOf(a)) if (q.patente.equalsIgnoreCase(plate)) p = q;
        if (p == null) {
            return Reply.of(8, "La patente " + plate + " no tiene un estacionamiento activo.").with("saldo", a.saldo())
                    .extra("estacionamientos", parkings(s, a));
        }
        Store.Zone z = s.zone(p.zona);
        LocalDateTime now = s.now();
        Duration d = Duration.between(p.inicio, now);
        s.parkings.remove(p);
        if (s.reglas.minutosCancelacionGratis > 0 && d.toMinutes() < s.reglas.minutosCancelacionGratis) {
            s.notify(a, "Cancelaste sin cargo el estacionamiento de " + plate + ".");
            return Reply.of(9, "Estacionamiento cancelado sin cargo.").with("zona", zona(z)).with("matricula", plate)
                    .with("saldo", a.saldo()).extra("costo", 0.0).extra("estacionamientos", parkings(s, a));
        }
        long cost = Store.cost(z, d);
        String dur = duration(d);
        s.changeBalance(a, -cost, "ESTACIONAMIENTO", "Estacionamiento " + plate + " en " + z.name + " (" + dur + ", control " + p.nroCtrl + ")");
        s.notify(a, "Finalizó el estacionamiento de " + plate + " en " + z.name + ": " + dur + ", " + s.money(cost) + ".");
        return Reply.of(10, "Estacionamiento finalizado.").with("zona", zona(z)).with("matricula", plate).with("saldo", a.saldo())
                .extra("estacionamientos", parkings(s, a)).extra("horaFin", now.format(Store.HORA)).extra("duracion", dur)
                .extra("costo", Store.units(cost)).extra("nroCtrl", p.nroCtrl).extra("cantidadInfracciones", s.unpaidFines(plate));
    }

    /** 40 with extra.zones. */
    static Reply getZonas(Req r) {
        r.user();
        return Reply.of(40).extra("zones", zones(r.store));
    }

    /** 144 with the full list; 21 bad format; 145 already on the account; 150 maximum reached. */
    static Reply addPatente(Req r) {
        Store s = r.store;
        Store.Account a = r.user();
        String plate = normalize(r.param("patente"));
        if (!validPlate(plate)) return Reply.of(21, "Patente inválida: usá el formato AAA000 o AA000AA.");
        if (plateOf(a, plate) != null) return Reply.of(145, "La patente " + plate + " ya está en tu cuenta.");
        if (a.patentes.size() >= s.reglas.maxPatentes) return Reply.of(150, "Alcanzaste el máximo de " + s.reglas.maxPatentes + " patentes.");
        a.patentes.add(new Store.Plate(s.next("patente"), plate, r.param("marcaYModelo")));
        return Reply.of(144, "Patente " + plate + " agregada.").extra("patentes", plates(a));
    }

    /** 146 with the full list; 147 not on the account or parked now. Its scheduled parkings go too. */
    static Reply deletePatente(Req r) {
        Store s = r.store;
        Store.Account a = r.user();
        String plate = normalize(r.param("patente"));
        Store.Plate p = plateOf(a, plate);
        if (p == null) return Reply.of(147, "La patente " + plate + " no está en tu cuenta.");
        for (Store.Parking q : s.parkingsOf(a)) {
            if (q.patente.equalsIgnoreCase(plate)) return Reply.of(147, "No podés borrar una patente con un estacionamiento activo.");
        }
        a.patentes.remove(p);
        s.schedules.removeIf(x -> x.nroCuenta.equals(a.nroCuenta) && x.matricula.equalsIgnoreCase(plate));
        return Reply.of(146, "Patente " + plate + " eliminada.").extra("patentes", plates(a));
    }

    /** 148 with extra.patentes. */
    static Reply getPatentes(Req r) {
        return Reply.of(148).extra("patentes", plates(r.user()));
    }
}
