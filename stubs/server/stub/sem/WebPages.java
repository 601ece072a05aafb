// Part of the stand-in SEM server: plain web pages (municipio FAQ/privacy, payment gateway pages) and generated marker PNGs.
package stub.sem;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class WebPages {

    static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void html(HttpExchange ex, int status, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html lang=\"es\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:1em;max-width:40em}h1{font-size:1.3em}</style></head><body>"
                + body + "</body></html>";
        SemServer.send(ex, status, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static void index(HttpExchange ex, Store s) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/")) { html(ex, 404, "No encontrado", "<h1>No encontrado</h1>"); return; }
        String base = SemServer.base(ex);
        html(ex, 200, "SEM (servidor de prueba)", "<h1>SEM – servidor de prueba</h1><ul>"
                + "<li>Web service: POST " + esc(base) + "/sem/&lt;método&gt;</li>"
                + "<li><a href=\"/municipio/\">Municipio</a></li></ul>");
    }

    /** One page for the whole municipio site; "#/faq" and "#/policy/privacy" pick the section shown. */
    static void municipio(HttpExchange ex, Store s) throws IOException {
        StringBuilder b = new StringBuilder();
        String nombre;
        synchronized (s) {
            nombre = MunicipioApi.text(s, "nombre");
            b.append("<h1>SEM – Municipio de ").append(esc(nombre)).append("</h1>");
            b.append("<section id=\"faq\"><h2>Preguntas frecuentes</h2>");
            for (Map<String, String> q : s.paginas.faq) {
                b.append("<h3>").append(esc(q.get("pregunta"))).append("</h3><p>").append(esc(q.get("respuesta"))).append("</p>");
            }
            b.append("<h3>¿Cuánto cuesta estacionar?</h3><ul>");
            for (Store.Zone z : s.zonas) {
                b.append("<li>").append(esc(z.name)).append(": ").append(esc(s.money(Math.round(z.tarifaHora * 100))))
                        .append(" por hora, en fracciones de ").append(z.fraccionMinutos).append(" minutos (")
                        .append(esc(z.horarios)).append(")</li>");
            }
            b.append("</ul></section>");
            b.append("<section id=\"privacy\"><h2>Política de privacidad</h2><p>").append(esc(s.paginas.privacidad)).append("</p></section>");
            b.append("<section id=\"contacto\"><h2>Contacto</h2><p>Teléfono: ").append(esc(MunicipioApi.text(s, "telefonoConsulta")))
                    .append("<br>Correo: ").append(esc(MunicipioApi.text(s, "mailConsulta")))
                    .append("<br>Atención: ").append(esc(MunicipioApi.text(s, "diasHorariosAtencion"))).append("</p></section>");
        }
        b.append("<script>function show(){var h=location.hash,ids=['faq','privacy','contacto'],k=h.indexOf('privacy')>=0?'privacy':"
                + "h.indexOf('faq')>=0?'faq':null;ids.forEach(function(i){document.getElementById(i).style.display=(!k||k===i)?'':'none';});}"
                + "window.onhashchange=show;show();</script>");
        html(ex, 200, "SEM " + nombre, b.toString());
    }

    /**
     * Payment gateway pages (/gateway/&lt;provider&gt;[/&lt;operation&gt;]). They show the operation and
     * never take a payment: the operation stays unpaid. (No element has id="myForm": the app
     * auto-submits that form after every load.)
     */
    static void gateway(HttpExchange ex, Store s) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        String provider = parts.length > 2 ? parts[2] : "";
        Map<String, String> form = SemServer.form(ex);
        String ref = parts.length > 3 ? parts[3] : null;
        for (String k : new String[]{"NROOPERACION", "numeroOperacion", "numero_operacion", "nroOperacion", "id_operacion", "id"}) {
            if (ref == null && form.get(k) != null) ref = form.get(k);
        }
        StringBuilder b = new StringBuilder("<h1>Pasarela de pago de prueba (" + esc(provider) + ")</h1>");
        synchronized (s) {
            Store.Operation o = null;
            String digits = ref == null ? "" : ref.replaceAll("\\D", "");
            if (!digits.isEmpty() && digits.length() < 18) o = s.operation(Long.parseLong(digits));
            if (o == null) {
                b.append("<p>No se encontró la operación").append(ref == null ? "" : " " + esc(ref)).append(".</p>");
            } else {
                b.append("<p>Operación ").append(o.id).append(" – ").append(o.kind.equals("credit") ? "carga de crédito" : "pago de infracción")
                        .append("<br>Monto: ").append(esc(s.money(o.monto))).append("<br>Estado: <b id=\"estado\">").append(esc(o.estado)).append("</b></p>");
            }
        }
        b.append("<p>Este servidor de prueba no procesa pagos: la operación no queda paga. Volvé a la aplicación.</p>");
        html(ex, 200, "Pasarela de pago", b.toString());
    }

    // ----------------------------------------------------------------- marker images
    static final Map<String, Integer> NAMED = Map.of("red", 0xE53935, "green", 0x43A047, "blue", 0x1E88E5, "yellow", 0xFDD835,
            "orange", 0xFB8C00, "violet", 0x8E24AA, "black", 0x212121, "grey", 0x9E9E9E, "white", 0xFFFFFF);

    /** /core/images/&lt;name&gt;: a 32x32 round marker in the colour named by a hex "rrggbb" or a colour word in the name. */
    static void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/core/images/".length()).toLowerCase(Locale.ROOT);
        int rgb = 0x9E9E9E;
        Matcher m = Pattern.compile("(?<![0-9a-f])([0-9a-f]{6})(?![0-9a-f])").matcher(name);
        if (m.find()) rgb = Integer.parseInt(m.group(1), 16);
        else for (Map.Entry<String, Integer> e : NAMED.entrySet()) if (name.contains(e.getKey())) rgb = e.getValue();
        SemServer.send(ex, 200, "image/png", marker(rgb, 32));
    }

    /** A PNG (RGBA) of a filled circle with a dark outline, written by hand to avoid AWT. */
    static byte[] marker(int rgb, int size) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        double c = (size - 1) / 2.0, r = size / 2.0 - 1;
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                double d = Math.hypot(x - c, y - c);
                int color = d > r - 2 ? 0x333333 : rgb;
                raw.write(color >> 16 & 255); raw.write(color >> 8 & 255); raw.write(color & 255);
                raw.write(d <= r ? 255 : 0);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) { raw.writeTo(z); }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(size); h.writeInt(size); h.write(new byte[]{8, 6, 0, 0, 0});
        chunk(png, "IHDR", ihdr.toByteArray());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t); crc.update(data);
        d.writeInt(data.length); d.write(t); d.write(data); d.writeInt((int) crc.getValue());
    }
}
