// Part of the stand-in SEM server: the in-memory data (loaded from the seed file) and every change made by calls.
package stub.sem;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * All state of the stand-in. Fields without {@code transient} come from the seed JSON (same names);
 * transient ones are created at run time. Money is kept in cents ({@code long}); the seed writes
 * currency units. Callers hold the store's lock (SemServer synchronizes every call on it).
 */
public class Store {

    // ----------------------------------------------------------------- seed
    /** Wire fields of the Municipio answer; "${base}" inside strings becomes the server's base URL. */
    JsonObject municipio = new JsonObject();
    Rules reglas = new Rules();
    List<Carrier> carriers = new ArrayList<>();
    List<Province> provincias = new ArrayList<>();
    List<Zone> zonas = new ArrayList<>();
    List<Band> porcentajesBalde = new ArrayList<>();
    List<Block> cuadras = new ArrayList<>();
    List<Shop> comercios = new ArrayList<>();
    List<Account> cuentas = new ArrayList<>();
    List<Notice> notificaciones = new ArrayList<>();
    List<Fine> multas = new ArrayList<>();
    Pages paginas = new Pages();
    /** Per-provider gateway settings (decidir: nroComercio, metodosDePago; epagos: ParametroEPago fields). */
    Map<String, JsonObject> pasarelas = new HashMap<>();

    // ----------------------------------------------------------------- run time
    transient Clock clock = Clock.system(zone());
    transient final List<Parking> parkings = new ArrayList<>();
    transient final List<Schedule> schedules = new ArrayList<>();
    transient final List<Operation> operations = new ArrayList<>();
    transient final List<Movement> movements = new ArrayList<>();
    transient final List<Transfer> transfers = new ArrayList<>();
    transient final List<String> outbox = new ArrayList<>();
    transient final Map<String, Long> sequences = new HashMap<>();

    public static final DateTimeFormatter FECHA_HORA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    public static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    public static final DateTimeFormatter HORA = DateTimeFormatter.ofPattern("HH:mm");

    // ----------------------------------------------------------------- model
    public static class Rules {
        int maxPatentes = 5;
        /** Ending a parking within this many minutes is a free cancel (code 9); 0 disables it. */
        int minutosCancelacionGratis = 0;
        double transferenciaMinima = 10, transferenciaMaxima = 1000, transferenciaMaximaDiaria = 3000;
        int minutosEntreTransferencias = 1;
        int minutosProgramadoMinimo = 15;
        /** Per provider (decidir, mercadopago, ecopago, epagos, pim, todopago): minimo/maximo in units. */
        Map<String, Limits> pagos = new HashMap<>();
    }

    public static class Limits { double minimo = 0, maximo = 1_000_000; }

    public static class Carrier { int id; String name; }

    public static class Province { String code; String name; }

    public static class Zone {
        long id; String name; String color; String horarios;
        /** Operating days, 1 = Monday ... 7 = Sunday; desde/hasta "HH:mm" ("24:00" = midnight). */
        List<Integer> dias = new ArrayList<>();
        String desde = "00:00", hasta = "24:00";
        double tarifaHora; int fraccionMinutos = 15;
        /** Rings of [lat, lng] points. */
        double[][][] poligono = new double[0][][];
    }

    public static class Band { String color; int desde, hasta; }

    public static class Block {
        long id; long zona; String calle, entreCalles, codigo;
        double[] desde, hasta; int lugares; int ocupados;
    }

    public static class Shop { String nombre, direccion, telefono, horario, rubro, color; double lat, lng; }

    public static class Plate {
        Long id; String patente; String marcaYModelo;
        Plate() {}
        Plate(long id, String patente, String marcaYModelo) { this.id = id; this.patente = patente; this.marcaYModelo = marcaYModelo; }
    }

    public static class Account {
        String nroCuenta, usuario, clave, tipoCuenta = "PARTICULAR", email, nombre, apellido, tipoDni, numeroDocumento, telefono;
        Integer idCarrier;
        /** Seed balance in currency units; at run time see {@link #cents}. */
        double saldo;
        boolean debeCambiarClave, debeCambiarCuenta;
        List<Plate> patentes = new ArrayList<>();
        /** Seed only: parkings already running at start-up. */
        List<SeedParking> estacionamientos = new ArrayList<>();
        /** TodoPago personal data: surname, name, street, city, postalCode, cellphoneNumber, email, stateCode. */
        Map<String, String> datosPersonales = new LinkedHashMap<>();
        transient long cents;
        transient String token;
        transient Set<String> pushTokens = new TreeSet<>();
        transient String nuevoCelular, codigoActivacion;
        transient Integer nuevoCarrier;

        public String usuario() { return usuario; }
        public String token() { return token; }
        public double saldo() { return cents / 100.0; }
        /** The push tokens registered for this account (a copy). */
        public Set<String> pushTokens() { return new TreeSet<>(pushTokens); }
        /** TEST HOOK ONLY: the next logins answer 182 (must change phone and carrier) until it is activated. */
        public void mustChangeAccount() { debeCambiarCuenta = true; }
    }

    public static class SeedParking { String patente; long zona; int minutosTranscurridos; }

    public static class Notice {
        /** Receiving user name, or null for every account. */
        String usuario; String mensaje; int haceMinutos;
        transient String nroCuenta; transient LocalDateTime at;
    }

    public static class Fine {
        long fineId; String fineCode, tipo, patente, fecha, vencimiento;
        /** Amount in whole currency units (sent as an integer string). */
        long monto;
        boolean pagada;
    }

    public static class Pages { List<Map<String, String>> faq = new ArrayList<>(); String privacidad = ""; }

    public static class Parking { long nroCtrl; String nroCuenta; String patente; long zona; LocalDateTime inicio; Long cuadra; }

    public static class Schedule {
        long grupoId; String nroCuenta, matricula, inicio, fin; long zona; boolean habilitado;
        TreeSet<Integer> dias = new TreeSet<>();
    }

    public static class Operation {
        public long id; public String provider, kind, estado;
        String nroCuenta, metodoPago, dni, email, idPago, token;
        long monto; LocalDateTime creado; Long fineId;
        public long monto() { return monto; }
    }

    public static class Movement { String nroCuenta, tipo, descripcion; LocalDateTime fecha; long monto, saldo; }

    public static class Transfer { long code; String from, to; long monto; LocalDateTime fecha; }

    // ----------------------------------------------------------------- loading
    public static Store load(Path seed) throws IOException {
        try (Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            Store s = new Gson().fromJson(in, Store.class);
            s.init();
            return s;
        }
    }

    private void init() {
        LocalDateTime now = now();
        for (Account a : cuentas) {
            a.cents = Math.round(a.saldo * 100);
            for (Plate p : a.patentes) if (p.id == null) p.id = next("patente");
            for (SeedParking sp : a.estacionamientos) {
                startParking(a, sp.patente, sp.zona, now.minusMinutes(sp.minutosTranscurridos));
            }
        }
        for (Notice n : notificaciones) {
            n.at = now.minusMinutes(n.haceMinutos);
            Account a = n.usuario == null ? null : account(n.usuario);
            n.nroCuenta = a == null ? null : a.nroCuenta;
        }
    }

    static ZoneId zone() {
        try { return ZoneId.of(System.getProperty("sem.tz", "America/Argentina/Buenos_Aires")); }
        catch (RuntimeException e) { return ZoneId.of("-03:00"); }
    }

    // ----------------------------------------------------------------- helpers
    public LocalDateTime now() { return LocalDateTime.now(clock); }

    /** Replaces the clock (tests that need a fixed time); the default is the real clock. */
    public void setClock(Clock clock) { this.clock = clock; }

    long next(String sequence) {
        long start = sequence.equals("nroCtrl") ? 500001 : sequence.equals("operacion") ? 70001 : 1001;
        long v = sequences.getOrDefault(sequence, start);
        sequences.put(sequence, v + 1);
        return v;
    }

    static String newToken() { return UUID.randomUUID().toString().replace("-", ""); }

    static double units(long cents) { return cents / 100.0; }

    public synchronized Account account(String usuario) {
        if (usuario == null) return null;
        for (Account a : cuentas) if (usuario.equalsIgnoreCase(a.usuario)) return a;
        return null;
    }

    Account accountByNro(String nroCuenta) {
        for (Account a : cuentas) if (a.nroCuenta.equals(nroCuenta)) return a;
        return null;
    }

    Account accountByEmailOrPhone(String value) {
        for (Account a : cuentas) {
            if (value.equalsIgnoreCase(a.usuario) || value.equalsIgnoreCase(a.email)) return a;
        }
        return null;
    }

    Zone zone(long id) {
        for (Zone z : zonas) if (z.id == id) return z;
        return null;
    }

    Carrier carrier(Integer id) {
        if (id == null) return null;
        for (Carrier c : carriers) if (c.id == id) return c;
        return null;
    }

    /** Messages the stand-in "sends" by SMS or mail (read by tests; also printed). */
    public synchronized List<String> outbox() { return new ArrayList<>(outbox); }

    void send(String to, String text) {
        String line = "to " + to + ": " + text;
        outbox.add(line);
        System.out.println("[stub-sem] message " + line);
    }

    void notify(Account a, String mensaje) {
        Notice n = new Notice();
        n.nroCuenta = a.nroCuenta; n.usuario = a.usuario; n.mensaje = mensaje; n.at = now();
        notificaciones.add(n);
    }

    /** Every balance change goes through here so it is recorded as a movement. */
    void changeBalance(Account a, long cents, String tipo, String descripcion) {
        a.cents += cents;
        Movement m = new Movement();
        m.nroCuenta = a.nroCuenta; m.tipo = tipo; m.descripcion = descripcion; m.fecha = now();
        m.monto = cents; m.saldo = a.cents;
        movements.add(m);
    }

    // ----------------------------------------------------------------- parking
    boolean isOpen(Zone z, LocalDateTime t) {
        if (!z.dias.contains(t.getDayOfWeek().getValue())) return false;
        int m = t.getHour() * 60 + t.getMinute();
        return m >= minutes(z.desde) && m < minutes(z.hasta);
    }

    static int minutes(String hhmm) {
        String[] p = hhmm.trim().split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    List<Parking> parkingsOf(Account a) {
        List<Parking> out = new ArrayList<>();
        for (Parking p : parkings) if (p.nroCuenta.equals(a.nroCuenta)) out.add(p);
        return out;
    }

    Parking parkingOfPlate(String patente) {
        for (Parking p : parkings) if (p.patente.equalsIgnoreCase(patente)) return p;
        return null;
    }

    Parking startParking(Account a, String patente, long zona, LocalDateTime inicio) {
        Parking p = new Parking();
        p.nroCtrl = next("nroCtrl"); p.nroCuenta = a.nroCuenta; p.patente = patente; p.zona = zona; p.inicio = inicio;
        Block b = freeBlock(zona);
        p.cuadra = b == null ? null : b.id;
        parkings.add(p);
        return p;
    }

    /** Cost of a parking of the given length: whole fractions of the zone's hourly tariff, at least one. */
    static long cost(Zone z, Duration d) {
        long minutes = Math.max(1, (d.getSeconds() + 59) / 60);
        long fractions = Math.max(1, (minutes + z.fraccionMinutos - 1) / z.fraccionMinutos);
        return Math.round(fractions * z.tarifaHora * 100 * z.fraccionMinutos / 60.0);
    }

    static long minimumCharge(Zone z) { return cost(z, Duration.ZERO); }

    // ----------------------------------------------------------------- blocks (live occupancy)
    List<Parking> parkedIn(Block b) {
        List<Parking> out = new ArrayList<>();
        for (Parking p : parkings) if (p.cuadra != null && p.cuadra == b.id) out.add(p);
        return out;
    }

    int emptyPlaces(Block b) { return Math.max(0, b.lugares - b.ocupados - parkedIn(b).size()); }

    private Block freeBlock(long zona) {
        Block best = null;
        for (Block b : cuadras) {
            if (b.zona == zona && emptyPlaces(b) > 0 && (best == null || emptyPlaces(b) > emptyPlaces(best))) best = b;
        }
        return best;
    }

    // ----------------------------------------------------------------- fines
    Fine fine(Long fineId) {
        if (fineId == null) return null;
        for (Fine f : multas) if (f.fineId == fineId) return f;
        return null;
    }

    int unpaidFines(String patente) {
        int n = 0;
        for (Fine f : multas) if (!f.pagada && f.patente.equalsIgnoreCase(patente)) n++;
        return n;
    }

    // ----------------------------------------------------------------- payments
    public synchronized Operation operation(long id) {
        for (Operation o : operations) if (o.id == id) return o;
        return null;
    }

    /** TEST HOOK ONLY: changes one municipio setting (a flag, metodoPago...) as another seed would. */
    public synchronized void setMunicipio(String name, Object value) {
        municipio.add(name, new Gson().toJsonTree(value));
    }

    /** The latest operation of a user for a provider and kind ("credit" or "fine"), or null. */
    public synchronized Operation lastOperation(String usuario, String provider, String kind) {
        Account a = account(usuario);
        return a == null ? null : lastOperation(a, provider, kind, null);
    }

    Operation lastOperation(Account a, String provider, String kind, Long fineId) {
        Operation last = null;
        for (Operation o : operations) {
            if (o.nroCuenta.equals(a.nroCuenta) && o.provider.equals(provider) && o.kind.equals(kind)
                    && (fineId == null || fineId.equals(o.fineId))) last = o;
        }
        return last;
    }

    /** "$ 1.234,50" (Argentine format), for messages. */
    String money(long cents) { return String.format(new java.util.Locale("es", "AR"), "%s %,.2f", currency(), cents / 100.0); }

    String currency() { return municipio.has("simboloMoneda") ? municipio.get("simboloMoneda").getAsString() : "$"; }

    long municipioId() { return municipio.has("id") ? municipio.get("id").getAsLong() : 0; }

    /** Payment providers: how each one names its states. */
    public enum Provider {
        DECIDIR("decidir", "Decidir", "PENDING", "PAYED", "USER_CANCELLED"),
        MERCADOPAGO("mercadopago", "MercadoPago", "PENDIENTE", "PAGA", "CANCELADA"),
        ECOPAGO("ecopago", "Ecopago", "PENDIENTE", "PAGA", "CANCELADA"),
        EPAGOS("epagos", "ePagos", "PENDING", "PAID", "CANCELLED"),
        PIM("pim", "PIM", "PENDIENTE", "PAGA", "CANCELADA"),
        TODOPAGO("todopago", "TodoPago", "PENDING", "PAID", "CANCELLED");

        public final String key, title, pending, paid, cancelled;

        Provider(String key, String title, String pending, String paid, String cancelled) {
            this.key = key; this.title = title; this.pending = pending; this.paid = paid; this.cancelled = cancelled;
        }

        public static Provider of(String key) {
            for (Provider p : values()) if (p.key.equals(key)) return p;
            throw new IllegalArgumentException(key);
        }
    }
}
