// Part of the stand-in SEM server: the JSON answer envelope (errorCode always present, nulls left out).
package stub.sem;

import java.util.LinkedHashMap;
import java.util.Map;

/** A ResponseWS-shaped answer: top-level fields plus an optional nested "extra" object. */
public class Reply extends LinkedHashMap<String, Object> {

    /** Thrown to end a call early with an answer, e.g. a bad token (11). */
    public static class Fail extends RuntimeException {
        final Reply reply;
        Fail(Reply reply) { super(String.valueOf(reply.get("messageError")), null, false, false); this.reply = reply; }
    }

    public static Reply of(int errorCode) {
        Reply r = new Reply();
        r.put("errorCode", errorCode);
        return r;
    }

    public static Reply of(int errorCode, String message) { return of(errorCode).msg(message); }

    public Reply msg(String message) { return with("messageError", message); }

    /** Sets a top-level field; a null value is simply not sent. */
    public Reply with(String key, Object value) {
        if (value == null) remove(key); else put(key, value);
        return this;
    }

    /** Sets a field of "extra", creating it on first use; a null value is not sent. */
    @SuppressWarnings("unchecked")
    public Reply extra(String key, Object value) {
        Map<String, Object> extra = (Map<String, Object>) computeIfAbsent("extra", k -> new LinkedHashMap<String, Object>());
        if (value != null) extra.put(key, value);
        return this;
    }

    /** Copies every non-null entry of a map into "extra". */
    public Reply extraAll(Map<String, ?> values) {
        values.forEach(this::extra);
        return this;
    }

    public int code() { return (Integer) get("errorCode"); }

    public Fail fail() { return new Fail(this); }

    /** Small ordered map builder for nested JSON objects; null values are dropped. */
    public static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }
}
