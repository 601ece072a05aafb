// Part of the stand-in SEM server: accounts (login, push token, passwords, registration, phone change) and the message list.
package stub.sem;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class AccountApi {

    static final SecureRandom RANDOM = new SecureRandom();

    static void register(Map<String, SemServer.Endpoint> m) {
        m.put("login", AccountApi::login);
        m.put("notificationSuscribe", AccountApi::notificationSuscribe);
        m.put("cambiarClave", AccountApi::cambiarClave);
        m.put("olvideClave", AccountApi::olvideClave);
        m.put("registrarUsuario", AccountApi::registrarUsuario);
        m.put("actualizarUsuario", AccountApi::actualizarUsuario);
        m.put("activarUsuarioPorCodigo", AccountApi::activarUsuarioPorCodigo);
        m.put("notificacionesMobile", AccountApi::notificacionesMobile);
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    static boolean isPhone(String s) { return s != null && s.matches("\\d{10}"); }

    static boolean isEmail(String s) { return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

    /** 15 ok, 16 must change password, 182 must change phone; 17 unknown user, 20 wrong password. A new token each time. */
    static Reply login(Req r) {
        Store.Account a = r.store.account(r.param("usuario"));
        Long idMunicipio = r.num("idMunicipio");
        if (a == null || (idMunicipio != null && idMunicipio != 0 && idMunicipio != r.store.municipioId())) {
            return Reply.of(17, "El usuario ingresado no está registrado.");
        }
        if (!Objects.equals(a.clave, r.param("contrasenia"))) return Reply.of(20, "La contraseña es incorrecta.");
        a.token = Store.newToken();
        Reply rep = a.debeCambiarClave ? Reply.of(16, "Tenés que cambiar tu contraseña.")
                : a.debeCambiarCuenta ? Reply.of(182, "Tenés que actualizar tu número de celular.")
                : Reply.of(15, "Bienvenido/a " + a.usuario);
        return rep.with("token", a.token).with("saldo", a.saldo())
                .extra("nroCuenta", a.nroCuenta).extra("tipoCuenta", a.tipoCuenta);
    }

    /** 199: registers (activa=true) or removes (activa=false) the push token. */
    static Reply notificationSuscribe(Req r) {
        Store.Account a = r.user();
        String regId = r.param("regId");
        if (r.flag("activa", true)) a.pushTokens.add(regId); else a.pushTokens.remove(regId);
        return Reply.of(199, r.flag("activa", true) ? "Notificaciones activadas." : "Notificaciones desactivadas.");
    }

    /** 18 with a new token; 29 wrong current password; 24 too short; 25 same as the current one. */
    static Reply cambiarClave(Req r) {
        Store.Account a = r.user();
        String nueva = r.param("claveNueva");
        if (!Objects.equals(a.clave, r.param("clave"))) return Reply.of(29, "La contraseña actual es incorrecta.");
        if (nueva == null || nueva.length() < 4) return Reply.of(24, "La nueva contraseña debe tener al menos 4 caracteres.");
        if (nueva.equals(a.clave)) return Reply.of(25, "La nueva contraseña debe ser distinta de la actual.");
        a.clave = nueva;
        a.debeCambiarClave = false;
        a.token = Store.newToken();
        return Reply.of(18, "Tu contraseña fue modificada.").with("token", a.token);
    }

    /**
     * Sends a temporary password (the account must change it at next login, code 16): 132 by SMS,
     * 140 by mail; 198 without a valid reCAPTCHA token; 131 unknown user (142 unknown mail).
     */
    static Reply olvideClave(Req r) {
        if (!r.recaptchaOk()) return Reply.of(198, "No pudimos verificar que no seas un robot.");
        String who = r.param("celular");
        if (who == null) return Reply.of(131, "Ingresá tu usuario.");
        Store.Account a = r.store.accountByEmailOrPhone(who);
        boolean byMail = who.contains("@");
        if (a == null) return byMail ? Reply.of(142, "No hay una cuenta con ese correo.") : Reply.of(131, "El usuario no está registrado.");
        a.clave = digits(4);
        a.debeCambiarClave = true;
        a.token = null;
        if (byMail || (!isPhone(a.usuario) && a.email != null)) {
            r.store.send(a.email, "Tu clave temporal de SEM es " + a.clave);
            return Reply.of(140, "Te enviamos una clave temporal a " + a.email);
        }
        r.store.send(a.usuario, "Tu clave temporal de SEM es " + a.clave);
        return Reply.of(132, "Te enviamos una clave temporal por SMS al " + a.usuario);
    }

    /** usaCel=true: phone + carrier, password by SMS (102). usaCel=false: full form (95). 198 without reCAPTCHA. */
    static Reply registrarUsuario(Req r) {
        if (!r.recaptchaOk()) return Reply.of(198, "No pudimos verificar que no seas un robot.");
        Store s = r.store;
        Store.Account a = new Store.Account();
        if (r.flag("usaCel", true)) {
            String cel = r.param("celular");
            if (!isPhone(cel)) return Reply.of(104, "Ingresá el celular con código de área, sin 0 ni 15 (10 dígitos).");
            if (s.account(cel) != null) return Reply.of(101, "El número " + cel + " ya está registrado.");
            Store.Carrier c = s.carrier(r.num("idCarrier") == null ? null : r.num("idCarrier").intValue());
            if (c == null) return Reply.of(103, "Elegí tu compañía de celular.");
            a.usuario = cel; a.idCarrier = c.id; a.clave = digits(4);
            a.datosPersonales.put("cellphoneNumber", cel);
            add(s, a);
            s.send(cel, "Tu clave de SEM es " + a.clave);
            return Reply.of(102, "Te enviamos tu contraseña por SMS al " + cel + ".");
        }
        String user = r.param("celular"), pass = r.param("pass"), email = r.param("email"), dni = r.param("numeroDocumento");
        if (user == null || !user.matches("[A-Za-z0-9._@-]{4,40}")) return Reply.of(100, "El nombre de usuario debe tener al menos 4 letras o números.");
        if (s.account(user) != null) return Reply.of(94, "El usuario " + user + " ya existe.");
        if (pass == null || pass.length() < 4) return Reply.of(96, "La contraseña debe tener al menos 4 caracteres.");
        if (!isEmail(email)) return Reply.of(97, "Ingresá un correo electrónico válido.");
        for (Store.Account o : s.cuentas) if (email.equalsIgnoreCase(o.email)) return Reply.of(98, "El correo ya está en uso.");
        if (MunicipioApi.flag(s, "requiereDocumento") && (dni == null || !dni.matches("\\d{7,8}"))) {
            return Reply.of(106, "Ingresá un número de documento válido.");
        }
        if (dni != null) for (Store.Account o : s.cuentas) if (dni.equals(o.numeroDocumento)) return Reply.of(107, "El documento ya está registrado.");
        a.usuario = user; a.clave = pass; a.email = email; a.numeroDocumento = dni;
        a.nombre = r.param("nombre"); a.apellido = r.param("apellido"); a.tipoDni = r.param("tipoDni"); a.telefono = r.param("telefono");
        a.datosPersonales.put("name", a.nombre); a.datosPersonales.put("surname", a.apellido);
        a.datosPersonales.put("email", email); a.datosPersonales.put("cellphoneNumber", r.param("telefonoCelular"));
        add(s, a);
        return Reply.of(95, "Tu usuario fue creado. Ya podés ingresar.");
    }

    private static void add(Store s, Store.Account a) {
        long max = 100000;
        for (Store.Account o : s.cuentas) {
            try { max = Math.max(max, Long.parseLong(o.nroCuenta)); } catch (NumberFormatException ignored) { }
        }
        a.nroCuenta = String.valueOf(max + 1);
        s.cuentas.add(a);
    }

    /** 177: keeps the new phone and carrier pending and sends a 6-digit activation code to it. */
    static Reply actualizarUsuario(Req r) {
        Store.Account a = r.user();
        String cel = r.param("celular");
        if (!isPhone(cel)) return Reply.of(104, "Ingresá el celular con código de área, sin 0 ni 15 (10 dígitos).");
        Store.Account other = r.store.account(cel);
        if (other != null && other != a) return Reply.of(101, "El número " + cel + " ya está registrado.");
        Store.Carrier c = r.store.carrier(r.num("idCarrier") == null ? null : r.num("idCarrier").intValue());
        if (c == null) return Reply.of(103, "Elegí tu compañía de celular.");
        a.nuevoCelular = cel; a.nuevoCarrier = c.id; a.codigoActivacion = digits(6);
        r.store.send(cel, "Tu código de activación de SEM es " + a.codigoActivacion);
        return Reply.of(177, "Te enviamos un código de activación al " + cel + ".");
    }

    /** 50: the code matches, the account's user name becomes the new phone number; 179 wrong code. */
    static Reply activarUsuarioPorCodigo(Req r) {
        Store.Account a = r.user();
        String cel = r.param("celular");
        if (a.codigoActivacion == null || !a.codigoActivacion.equals(r.param("codigo"))
                || (cel != null && !cel.equals(a.nuevoCelular))) {
            return Reply.of(179, "El código ingresado es incorrecto.");
        }
        a.usuario = a.nuevoCelular;
        a.idCarrier = a.nuevoCarrier;
        a.debeCambiarCuenta = false;
        a.nuevoCelular = null; a.nuevoCarrier = null; a.codigoActivacion = null;
        return Reply.of(50, "Tu cuenta quedó asociada al " + a.usuario + ".");
    }

    /** 197 with extra.notificationList, newest first: messages for everyone plus this account's own. */
    static Reply notificacionesMobile(Req r) {
        Store.Account a = r.user();
        List<Store.Notice> mine = new ArrayList<>();
        for (Store.Notice n : r.store.notificaciones) {
            if (n.nroCuenta == null || n.nroCuenta.equals(a.nroCuenta)) mine.add(n);
        }
        mine.sort(Comparator.comparing((Store.Notice n) -> n.at).reversed());
        List<Object> list = new ArrayList<>();
        for (Store.Notice n : mine) {
            String t = n.at.format(Store.FECHA_HORA);
            list.add(Reply.obj("message", n.mensaje, "timestamp", t, "readableTimestamp", t));
        }
        return Reply.of(197).extra("notificationList", list);
    }
}
