// Part of the stand-in SEM server: map data (zone polygons, occupancy bands, blocks with live free places, points of sale).
package stub.sem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class MapsApi {

    static void register(Map<String, SemServer.Endpoint> m) {
        m.put("getPoligonos", MapsApi::getPoligonos);
        m.put("getPorcentajesBalde", MapsApi::getPorcentajesBalde);
        m.put("getBaldes", MapsApi::getBaldes);
        m.put("consultarComercios", MapsApi::consultarComercios);
    }

    /** 130 with extra.segmentos: one per zone; posicion 0 starts each ring of the polygon. */
    static Reply getPoligonos(Req r) {
        r.user();
        List<Object> out = new ArrayList<>();
        for (Store.Zone z : r.store.zonas) {
            List<Object> lineas = new ArrayList<>();
            for (double[][] ring : z.poligono) {
                for (int i = 0; i < ring.length; i++) lineas.add(Reply.obj("lat", ring[i][0], "lng", ring[i][1], "posicion", i));
            }
            out.add(Reply.obj("nombre", z.name, "horarios", z.horarios, "color", z.color, "lineas", lineas));
        }
        return Reply.of(130).extra("segmentos", out);
    }

    /** 133 with extra.porcentajesBalde = [{color, porcentajeInicio, porcentajeFin}]. */
    static Reply getPorcentajesBalde(Req r) {
        r.user();
        List<Object> out = new ArrayList<>();
        for (Store.Band b : r.store.porcentajesBalde) {
            out.add(Reply.obj("color", b.color, "porcentajeInicio", b.desde, "porcentajeFin", b.hasta));
        }
        return Reply.of(133).extra("porcentajesBalde", out);
    }

    /** 93 with extra.baldes: each block's places and its free places right now (seed occupancy plus running parkings). */
    static Reply getBaldes(Req r) {
        r.user();
        Store s = r.store;
        List<Object> out = new ArrayList<>();
        for (Store.Block b : s.cuadras) {
            Store.Zone z = s.zone(b.zona);
            List<String> plates = new ArrayList<>();
            for (Store.Parking p : s.parkedIn(b)) plates.add(p.patente);
            out.add(Reply.obj(
                    "initialStatus", Reply.obj("id", b.id, "street", b.calle, "streetsBetween", b.entreCalles,
                            "startLatitude", b.desde[0], "startLongitude", b.desde[1], "endLatitude", b.hasta[0],
                            "endLongitude", b.hasta[1], "code", b.codigo, "places", b.lugares, "zoneName", z == null ? "" : z.name),
                    "currentStatus", Reply.obj("emptyPlaces", s.emptyPlaces(b), "licensePlates", String.join(",", plates), "code", b.codigo)));
        }
        return Reply.of(93).extra("baldes", out);
    }

    /** 22 with extra.comercios; coordinates as numeric strings, markerColor an image under /core/images/. */
    static Reply consultarComercios(Req r) {
        r.user();
        List<Object> out = new ArrayList<>();
        for (Store.Shop c : r.store.comercios) {
            out.add(Reply.obj("nombre", c.nombre, "direccion", c.direccion, "telefono", c.telefono, "horario", c.horario,
                    "rubro", c.rubro, "latitud", String.format(Locale.ROOT, "%.6f", c.lat),
                    "longitud", String.format(Locale.ROOT, "%.6f", c.lng),
                    "markerColor", "marker_" + c.color.replace("#", "").toLowerCase(Locale.ROOT) + ".png"));
        }
        return Reply.of(22).extra("comercios", out);
    }
}
