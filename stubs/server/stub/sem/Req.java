// Part of the stand-in SEM server: one call's form fields, the caller's base URL and shared parsing/auth helpers.
package stub.sem;

import java.math.BigDecimal;
import java.util.Map;

/** A parsed call: form fields (query string and url-encoded body merged), the store and this server's base URL. */
public class Req {
    final Map<String, String> params;
    final Store store;
    /** e.g. http://127.0.0.1:8480, taken from the Host header. */
    final String base;

    Req(Map<String, String> params, Store store, String base) {
        this.params = params; this.store = store; this.base = base;
    }

    /** A field, trimmed; null when absent or blank. */
    String param(String name) {
        String v = params.get(name);
        if (v == null) return null;
        v = v.trim();
        return v.isEmpty() ? null : v;
    }

    String param(String name, String fallback) { String v = param(name); return v == null ? fallback : v; }

    boolean flag(String name, boolean fallback) {
        String v = param(name);
        return v == null ? fallback : v.equalsIgnoreCase("true") || v.equals("1");
    }

    Long num(String name) {
        String v = param(name);
        if (v == null) return null;
        try { return new BigDecimal(v).longValue(); } catch (NumberFormatException e) { return null; }
    }

    /** An amount sent in cents ("15000", leniently also "15000.0"); null if missing or unreadable. */
    Long cents(String name) { return num(name); }

    /** An amount typed in currency units ("50", "50.5", "50,50", "1.250,50"), returned in cents. */
    Long unitsAsCents(String name) {
        String v = param(name);
        if (v == null) return null;
        v = v.replace(" ", "");
        if (v.contains(",")) v = v.replace(".", "").replace(',', '.');
        try { return new BigDecimal(v).movePointRight(2).setScale(0, java.math.RoundingMode.HALF_UP).longValueExact(); }
        catch (RuntimeException e) { return null; }
    }

    /** The calling account: `usuario` must exist and `token` must be its current session token, else 11. */
    Store.Account user() {
        Store.Account a = store.account(param("usuario"));
        String token = param("token");
        if (a == null || a.token == null || !a.token.equals(token)) {
            throw Reply.of(11, "Tu sesión expiró. Ingresá nuevamente.").fail();
        }
        return a;
    }

    /** reCAPTCHA check: the SafetyNet stand-in hands out tokens starting "stub-recaptcha-". */
    boolean recaptchaOk() {
        String t = param("tokenReCaptcha");
        return t != null && t.startsWith("stub-recaptcha-");
    }
}
