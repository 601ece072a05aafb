/*
 * Shared constants and static helpers for logout, session expiry, money formatting, cents
 * conversion, dates, version lookup and a circle drawable. Amounts move as Long cents or Double
 * units through convertirMonto and montoSinDecimales. No helper keeps state between calls.
 */
package ar.edu.ixterio.semmobile.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.annotation.Keep;
import android.text.Html;
import android.text.Spanned;

import ar.edu.ixterio.semmobile.activity.LoginActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@Keep
public class SEMUtil {
    public static final String GCM_NOTIFICACION_KEY = "gcm";
    public static final String GCM_NOTIFICACION_SEM = "GCM_SEM";
    public static final String GCM_NOTIFICACION_ALARMA_SEM = "Alarma_SEM";

    public static final String ANDROID_PLATFORM = "android";

    public static final int LAYOUT_PROGRESS_BAR = 0;
    //Este layout muestra los formularios de Login y Registro
    public static final int LAYOUT_FORM = 1;
    //Este layout muestra el splash
    public static final int LAYOUT_SPLASH = 2;
    //Este layout muestra un error de conexion
    public static final int LAYOUT_ERROR_CONEXION = 3;
    //Este layout se muestra cuando no hay datos que mostrarle al usuario
    public static final int LAYOUT_DATOS_VACIOS = 4;

    public static final String VERSION_WS = "1.17";
    public static final String AGENTE = "8";
    public static final String TOKEN = "YOUR_TOKEN";
    public static final String TOKEN_SERVICIO = "YOUR_SERVICE_TOKEN";

    public static final String MENSAJE_ERROR = "mensajeError";

    //Tiempo que una sesion esta activa
    private static final Integer HORAS_SESION = 1;

    //Metodos de pago
    public static final String METODO_PAGO_DECIDIR = "decidir";
    public static final String METODO_PAGO_ECASH = "ecash";
    public static final String METODO_PAGO_MP = "mercadopago";
    public static final String METODO_PAGO_PIM = "pim";
    public static final String METODO_PAGO_ECOCPAGO = "ecopago";
    public static final String METODO_PAGO_LINK = "linkpago";
    public static final String METODO_PAGO_TODO_PAGO = "todopago";
    public static final String METODO_PAGO_EPAGOS = "epagos";

    public static final String TIPO_MAIL = "MAIL";
    public static final String TIPO_TEL = "TEL";
    public static final String TIPO_TEL_G = "TELG";
    public static final String TIPO_TEXTO = "TEXTO";


    public static final String OP_CARGA_CREDITO_DECIDIR = "DECIDIR_CREDIT_CHARGE";
    public static final String OP_DECIDIR_FINE_VOLUNTARY_PAYMENT = "DECIDIR_FINE_VOLUNTARY_PAYMENT";

    public static final String OP_TODOPAGO_CARGA_CREDITO = "TODOPAGO_CREDIT_CHARGE";
    public static final String OP_TODOPAGO_PAGO_VOLUNTARIO = "TODOPAGO_FINE_VOLUNTARY_PAYMENT";

    /**
     * Resets preferences with the current version code, then starts LoginActivity, passing
     * mensajeError under MENSAJE_ERROR when it is not null. context must be an Activity: a plain
     * Context still starts the login screen, but the final transition call then throws
     * ClassCastException.
     */
    public static void cerrarSesion(Context context, String mensajeError){
        final SharedPreference sharedPreference = new SharedPreference(context);

        //Seteo el shared preference
        sharedPreference.reset(getVersionCode(context));

        //Cierro la sesion y lo llevo al login
        Intent login = new Intent(context, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the whole task, so Back from the login screen
        // cannot return to screens of the closed session.
        login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

        //En caso de que vengo un error descriptivo lo muestro en el Login
        if(mensajeError != null)
            login.putExtra( MENSAJE_ERROR, mensajeError );

        context.startActivity( login );

        // Animación de cerrado de sesión
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The difference is truncated to whole hours before the comparison with HORAS_SESION (1), so
     * 7,199,999 ms gives 1 hour and false, while 7,200,000 ms gives 2 hours and true. If ms2 is
     * earlier than ms1 the result is false, and a null argument throws NullPointerException.
     */
    public static boolean superoTiempo(Long ms1, Long ms2) {
        int hours = (int) ((ms2 - ms1) / 1000 / 3600);
        return (hours > HORAS_SESION);
    }


    /**
     * Always prints two decimals, rounding half-even, with the default locale's separator: 3.5
     * becomes "3.50" or "3,50".
     */
    public static String doubleToString(Double monto) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(monto);
    }

    /**
     * moneda becomes part of the pattern, so "$" with 12.5 gives "$ 12.50.-", and any pattern
     * symbols inside moneda would change the format. A null amount gives "0.00.-" with no
     * currency.
     */
    public static String doubleToString(Double monto, String moneda) {
        if (monto != null) {
            DecimalFormat decimalFormat = new DecimalFormat(moneda+ " 0.00");
            return decimalFormat.format(monto) + ".-";
        } else {
            return "0.00.-";
        }

    }
    /**
     * A null saldo returns "0.00" with no currency prefix.
     */
    public static String doubleToStringSaldo(Double saldo, String moneda) {
        if (saldo!=null) {
            return moneda + " " + doubleToString(saldo);
        } else {
            return "0.00";
        }
    }

    /**
     * Converts cents to units, so 1250 becomes 12.5. A null monto throws on unboxing.
     */
    public static Double convertirMonto(Long monto){
        return monto / 100.0;
    }

    /**
     * Integer division drops the cents: "1299" gives "12". A non-integer string throws
     * NumberFormatException.
     */
    public static String convertirMontoEpago(String monto){
        return String.valueOf(Long.valueOf(monto) / 100);
    }

    public static String doubleToStringSinDecimales(Double monto){
        DecimalFormat decimalFormat = new DecimalFormat("0");
        return decimalFormat.format(monto);
    }

    /**
     * Rounds to the nearest cent, so 4.35 gives 435 although 4.35 * 100 is a little below it.
     */
    public static Long montoSinDecimales (Double monto){
        return Math.round(monto * 100.0);
    }

    /**
     * Turns "1.234,56" into "1234.56". The dots must be removed before commas become dots, or the
     * new decimal point would be deleted as well.
     */
    public static String stringMonto(String monto){
        return monto.replace(".", "").replace(",", ".");
    }

    public static Spanned fromHtml(String data){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return Html.fromHtml(data, 0);
        }else{
            return Html.fromHtml(data);
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static Date stringToDate(String fecha, String formato){
        SimpleDateFormat formatter = new SimpleDateFormat(formato);
        try {
            return formatter.parse(fecha);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static String dateToString(Date fecha, String formato){
        SimpleDateFormat formatter = new SimpleDateFormat(formato);
        return formatter.format(fecha);
    }

    public static String getAnioActual(){
        return Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
    }

    public static Date hoy(){
        return Calendar.getInstance().getTime();
    }

    public static long hoyInMillis(){
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Gives Integer.MIN_VALUE when the hard-coded package is not found, so the result is never
     * null.
     */
    public static Integer getVersionCode(Context context) {
        Integer versionCode = Integer.MIN_VALUE;
        try {
            versionCode = context.getPackageManager().getPackageInfo("ar.edu.ixterio.semmobile.lamatanza", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo("ar.edu.ixterio.semmobile.lamatanza", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static ShapeDrawable drawCircle (int width, int height, int color) {
        ShapeDrawable circleDrawable = new ShapeDrawable(new OvalShape());
        circleDrawable.setIntrinsicHeight(height);
        circleDrawable.setIntrinsicWidth(width);
        circleDrawable.getPaint().setColor(color);
        return circleDrawable;
    }

    /**
     * Copies day, month, 24-hour HOUR_OF_DAY and minute from dateS onto the current time, so the
     * year and the seconds still come from now. It then adds minutes and tests whether that
     * moment has passed. Example: dateS at 10:00 with 15 minutes gives 10:15, which is true
     * when the clock reads 10:20.
     */
    public static Boolean superoMinutos (Date dateS, Integer minutes) {

        Calendar fecha = Calendar.getInstance();
        fecha.setTime(dateS);

        Calendar limite = Calendar.getInstance();
        limite.set(Calendar.DATE, fecha.get(Calendar.DATE));
        limite.set(Calendar.MONTH, fecha.get(Calendar.MONTH));
        limite.set(Calendar.HOUR_OF_DAY, fecha.get(Calendar.HOUR_OF_DAY));
        limite.set(Calendar.MINUTE, fecha.get(Calendar.MINUTE));
        limite.add(Calendar.MINUTE, minutes);

        Calendar ahora = Calendar.getInstance();

        return (limite.getTimeInMillis() <= ahora.getTimeInMillis());

    }


}
