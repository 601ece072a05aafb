/*
 * Gathers the numeric result codes the app compares against as named int constants, with no state
 * and no methods. Every member is a public static final int set from a literal, so each is a
 * compile-time constant. Java copies the value into every class that reads it, so a number changed
 * here takes effect only where those classes are recompiled. The values are neither sorted nor
 * contiguous, and a few numbers are shared by two names, so a received number cannot always be
 * mapped back to a single name.
 */
package ar.edu.ixterio.semmobile.model;

import android.support.annotation.Keep;

@Keep
public class ErrorCode {

    /**
     * These are the only negative values in the class, so a check such as code < 0 singles out
     * exactly these two.
     */
    public static final int NO_HAY_INTERNET = -1;
    public static final int ERROR_CONEXION = -2;

    /**
     * Positive codes start here at 1; no constant in the class uses 0.
     */
    public static final int USUARIO_NO_REGISTRADO = 1;

    /**
     * The 2–10 run skips only 7, which is ERROR_SERVIDOR much further down, so check a new value
     * against the whole class, not just its neighbours.
     */
    public static final int ESTACIONAMIENTO_ACTIVO = 2;
    public static final int ESTACIONAMIENTO_ACTIVO_PUNTUAL = 3;
    public static final int MATRICULA_INICIADA_PREVIAMENTE = 4;
    public static final int SALDO_INSUFICIENTE = 5;
    public static final int ESTACIONAMIENTO_INICIADO_CORRECTAMENTE = 6;
    public static final int ESTACIONAMIENTO_INACTIVO = 8;
    public static final int ESTACIONAMIENTO_ANTICIPADO_CANCELADO = 9;
    public static final int ESTACIONAMIENTO_FINALIZADO = 10;

    public static final int TOKEN_INCORRECTO = 11;
    public static final int VERSION_INCOMPATIBLE = 12;
    public static final int FUERA_DE_HORARIO = 13;
    public static final int CONSULTAR_TRANSACCIONES = 14;
    public static final int INICIO_SESION_CORRECTO = 15;
    public static final int CAMBIAR_CLAVE = 16;
    public static final int NUMERO_INCORRECTO = 17;
    /**
     * Declared before CLAVE_MODIFICADA although its value, 19, is higher; declaration order has no
     * effect on any value here.
     */
    public static final int ERROR_CLAVE_MODIFICADA = 19;
    public static final int CLAVE_MODIFICADA = 18;
    public static final int CLAVE_INCORRECTA = 20;
    public static final int MATRICULA_INCORRECTA = 21;
    public static final int COMERCIOS_ADHERIDOS = 22;
    public static final int GET_PARAMETROS = 23;

    /**
     * The three numbered variants take 24–26 and ERROR_CLAVE_ACTUAL_INCORRECTA jumps to 29,
     * leaving 27 and 28 unused in this class.
     */
    public static final int ERROR_CLAVE_MODIFICADA_1 = 24;
    public static final int ERROR_CLAVE_MODIFICADA_2 = 25;
    public static final int ERROR_CLAVE_MODIFICADA_3 = 26;
    public static final int ERROR_CLAVE_ACTUAL_INCORRECTA = 29;
    public static final int GET_MUNICIPIOS = 30;

    /**
     * 39 and 40 follow 30 directly, so 31–38 are unused here.
     */
    public static final int GET_VERSION = 39;
    public static final int GET_ZONA = 40;

    public static final int CODIGO_ACTIVADO = 50;

    /**
     * The TRANSFERIR codes run 54–61 and then 63; 62 belongs to PAYABLE_FINE_OK below and 72 to
     * TRANSFERIR_OK_LIMITE.
     */
    public static final int TRANSFERIR_ERROR_USUARIO = 54;
    public static final int TRANSFERIR_ERROR_MONTO = 55;
    public static final int TRANSFERIR_ERROR_MONTO_MINIMO = 56;
    public static final int TRANSFERIR_ERROR_MONTO_MAXIMO = 57;
    public static final int TRANSFERIR_ERROR_MONTO_MAXIMO_PERIODO = 58;
    public static final int TRANSFERIR_ERROR_ESTACIONAMIENTO = 59;
    public static final int TRANSFERIR_ERROR_SALDO_INSUFICIENTE = 60;
    public static final int TRANSFERIR_OK = 61;
    public static final int TRANSFERIR_ERROR_USUARIO_PROPIO = 63;

    public static final int PAYABLE_FINE_OK = 62;
    public static final int GET_TURNO_NOT_OK = 64;
    public static final int GET_TURNO_OK = 65;
    public static final int GET_TIPOS_PUNTOS_PERMANENTES__OK = 66;
    public static final int GET_TIPOS_PUNTOS_PERMANENTES__NOT_OK = 67;
    public static final int GET_PUNTOS_PERMANENTES__NOT_OK = 68;
    public static final int GET_PUNTOS_PERMANENTES__OK = 69;
    public static final int GET_CLIMA_ACTUAL_OK = 70;
    public static final int GET_CLIMA_EXT_OK = 71;
    public static final int TRANSFERIR_OK_LIMITE = 72;
    /**
     * Listed in reverse numeric order: 77 here, 76 on the next line.
     */
    public static final int ESTACIONAMIENTO_ACTIVO_MULTIPLE = 77;
    public static final int ESTACIONAMIENTO_MULTIPLE_AGOTADO = 76;
    public static final int TRANSACCION_OP_NO_HABILITADA_1 = 78;
    public static final int TRANSACCION_MONTO_MINIMO = 79;
    public static final int TRANSACCION_OP_PENDIENTE = 80;
    public static final int TRANSACCION_ERROR_VALIDACION = 81;
    /**
     * Shares the value 81 with TRANSACCION_ERROR_VALIDACION above, so a received 81 equals both
     * names. A switch can carry only one of them as a case label, because Java rejects duplicate
     * case values.
     */
    public static final int GET_CARRIERS_OK = 81;
    public static final int TRANSACCION_INICIADA_OK = 82;
    public static final int TRANSACCION_OP_NO_HABILITADA_2 = 83;
    public static final int TRANSACCION_MULTA_ERROR = 84;
    public static final int TRANSACCION_VOLUNTARIO_INICIADA_OK = 85;
    public static final int TRANSACCION_NO_EXISTE = 86;
    public static final int TRANSACCION_CONSULTA_OK = 87;
    public static final int TRANSACCION_CANCELAR_ERROR = 88;
    public static final int TRANSACCION_ESTADO_PENDIENTE_ERROR = 89;
    public static final int TRANSACCION_ANULADA_OK = 90;
    public static final int OBTENER_PARAMETROS_DECIDIR = 92;
    public static final int GET_BALDES_OK = 93;
    public static final int USUARIO_INGRESADO_EXISTE = 94;
    public static final int USUARIO_CREADO_OK = 95;
    public static final int ERROR_CONTRASENIA = 96;
    public static final int EMAIL_CUENTA_VALIDA = 97;
    public static final int EMAIL_UTILIZADO = 98;
    public static final int ERROR_CONTRASENIA_1 = 99;
    public static final int USUARIO_INCORRECTO = 100;
    /**
     * Equal to USUARIO_INCORRECTO, both 100, so as with 81 a comparison cannot tell the two apart
     * and only one can appear as a switch case.
     */
    public static final int CONFIGURACION_GCM = 100;
    /**
     * Listed among codes in the 100s although its value is 197; where a constant sits in this file
     * says nothing about its number.
     */
    public static final int NOTIFICACIONES_MOBILE_OK = 197;
    public static final int CELULAR_EXISTENTE = 101;
    public static final int CELULAR_REGISTRADO_OK = 102;
    public static final int CARRIER_ERROR = 103;
    public static final int NUMERO_CEL_INCORRECTO = 104;
    public static final int ERROR_CONTRASENIA_2 = 105;
    public static final int NRO_DOCUMENTO_ERROR = 106;
    public static final int NRO_DOCUMENTO_ERROR_2 = 107;
    /**
     * 179 sits between neighbours 107 and 142; list order does not follow value in this stretch,
     * so search by value before adding a code.
     */
    public static final int ERROR_CODIGO = 179;
    public static final int OLVIDO_CLAVE__MAIL_INEXISTENTE = 142;
    public static final int OLVIDO_CLAVE__MAIL_ERROR = 143;
    public static final int OLVIDO_CLAVE__MAIL_OK = 140;
    public static final int ADD_PATENTES = 144;
    public static final int ADD_PATENTES_ERROR = 145;
    public static final int ADD_PATENTES_ERROR_MAX = 150;
    public static final int DELETE_PATENTES = 146;
    public static final int DELETE_PATENTES_ERROR = 147;
    public static final int GET_PATENTES = 148;
    public static final int GET_PATENTES_ERROR = 149;
    /**
     * With 140, 142 and 143 nearby, this leaves 141 unused; 130–133 are declared further down.
     */
    public static final int AUTENTICACION_INCORRECTA = 139;
    public static final int ERROR_USUARIO_ROL = 178;
    public static final int CAMBIAR_CUENTA_OK = 177;
    /**
     * The value 7 fills the gap left in the 2–10 run near the top.
     */
    public static final int ERROR_SERVIDOR = 7;
    public static final int DATOS_PERSONALES_OK = 152;
    public static final int INICIAR_TRANSACCION_TODOPAGO_ERROR = 153;
    public static final int INICIAR_TRANSACCION_TODOPAGO_INHABILITADO = 154;
    public static final int ESTADO_TRANSACCION_TODOPAGO = 155;
    public static final int CARGA_CREDITO_TODOPAGO_OK = 156;
    public static final int PAGO_VOLUNTARIO_TODOPAGO_OK = 157;
    public static final int INICIAR_TRANSACCION_TODOPAGO_PENDIENTE = 158;
    public static final int CANCELAR_TRANSACCION_TODOPAGO_ERROR = 159;
    public static final int CANCELAR_TRANSACCION_TODOPAGO_OK = 160;
    public static final int ECOPAGO_CARGA_REALIZADA = 163;
    public static final int ECOPAGO_CONSULTA_ULTIMA_CARGA = 164;
    /**
     * 180 sits between 164 and 165 in the list; the other ECOPAGO values run 163–174 without gaps.
     */
    public static final int ECOPAGO_MONTO_MINIMO = 180;
    public static final int ECOPAGO_CARGA_PENDIENTE_ANULADA = 165;
    public static final int ECOPAGO_CARGA_PENDIENTE = 166;
    public static final int ECOPAGO_NO_HAY_CARGA_PENDIENTE = 167;
    public static final int ECOPAGO_PAGO_VOLUNTARIO_ACREDITADA_CON_EXITO = 168;
    public static final int ECOPAGO_PAGO_VOLUNTARIO_INICIADA_CON_EXITO = 169;
    public static final int ECOPAGO_PAGO_VOLUNTARIO_CONSULTADA_CON_EXITO = 170;
    public static final int ECOPAGO_PAGO_VOLUNTARIO_ANULADO_CON_EXITO = 171;
    public static final int ECOPAGO_NO_HAY_CARGA_PENDIENTE_CONSULTA = 172;
    public static final int ECOPAGO_PAGO_VOLUNTARIO_PENDIENTE = 173;
    public static final int ECOPAGO_PAGO_VOLUNTARIO_NO_EXISTE = 174;

    public static final int OLVIDO_CLAVE_ERROR = 131;
    public static final int OLVIDO_CLAVE_OK = 132;
    public static final int GET_POLIGONOS_OK = 130;
    public static final int GET_PORCENTAJES_BALDE_OK = 133;
    public static final int OLVIDO_CLAVE_ERROR_USUARIO = 175;
    public static final int LOGIN_CAMBIAR_CUENTA = 182;
    /**
     * With ERROR_PUSHER (1000), GET_IMAGEN_OK (1002) and GET_IMAGEN_ERROR (1003), this leaves 1001
     * and 1004 unused.
     */
    public static final int ERROR_PUSHER_CONEXION = 1005;

    //programar
    public static final int PROGRAMADO_CREADO_OK = 300;
    /**
     * The block under the programar heading spans 300–312, with 302, 303 and 311 unused.
     */
    public static final int PROGRAMADO_ERROR_HORA = 301;
    public static final int PROGRAMADO_ERROR_EXISTE = 304;
    public static final int PROGRAMADO_ERROR_MINIMO = 305;
    public static final int PROGRAMADO_ERROR_SALDO = 306;
    public static final int PROGRAMADO_BORRADO_ERROR = 307;
    public static final int PROGRAMADO_BORRADO_OK = 308;
    public static final int PROGRAMADO_ERROR_HORARIO_OPERABLE = 309;
    public static final int PROGRAMADO_LISTADO_OK = 310;
    public static final int PROGRAMADO_MODIFICADO_OK = 312;

    //mercado pago
    public static final int MP_CARGA_ACREDITADA = 116;
    /**
     * The mercado pago block uses each number from 111 to 129 once, except 119, and lists them out
     * of order.
     */
    public static final int MP_CARGA_ANULADA_CON_EXITO = 118;
    public static final int MP_CARGA_CREDITO_DESHABILITADA = 111;
    public static final int MP_CARGA_INICIADA = 114;
    public static final int MP_CARGA_PENDIENTE = 113;
    public static final int MP_FORMATO_MONTO_INCORRECTO = 112;
    public static final int MP_NO_EXISTE_CARGA = 120;
    public static final int MP_NO_EXISTE_CARGA_PENDIENTE = 117;
    public static final int MP_NO_SE_INDICO_COD_PAGO = 115;
    public static final int MP_ULTIMA_CARGA_CONSULTADA = 121;
    public static final int MP_PAGO_VOLUNTARIO_ACREDITADO = 125;
    public static final int MP_PAGO_VOLUNTARIO_ANULADO_CON_EXITO = 127;
    public static final int MP_PAGO_VOLUNTARIO_CONSULTADO = 129;
    public static final int MP_PAGO_VOLUNTARIO_DESHABILITADO = 122;
    public static final int MP_PAGO_VOLUNTARIO_INICIADO = 124;
    public static final int MP_PAGO_VOLUNTARIO_NO_INDICADO = 126;
    public static final int MP_PAGO_VOLUNTARIO_NO_EXISTE = 128;
    public static final int MP_PAGO_VOLUNTARIO_PENDIENTE = 123;

    public static final int ERROR_PUSHER = 1000;
    public static final int GET_IMAGEN_OK = 1002;
    public static final int GET_IMAGEN_ERROR = 1003;
    /**
     * Sits among the four-digit codes, but its value is 199.
     */
    public static final int OK_PUSHER = 199;
    /**
     * 2000 is the largest value in the class and the only one in the 2000s.
     */
    public static final int POST_DECIDIR_OK = 2000;

    /**
     * The EPAGO values run 915–928, above every other three-digit code, with 925 unused.
     */
    public static final int EPAGO_CARGA_OK = 916;

    public static final int EPAGO_OBTENER_PARAMETROS = 915;
    public static final int EPAGO_CARGA_CANCELADA_ERROR = 926;
    public static final int EPAGO_CARGA_PENDIENTE = 917;
    public static final int EPAGO_NO_EXISTE_CARGA = 927;
    public static final int EPAGO_NO_EXISTE_PAGO_VOLUNTARIO = 928;
    public static final int EPAGO_MONTO_REQUERIDO = 921;
    public static final int EPAGO_CARGA_CANCELADA = 924;
    public static final int EPAGO_MONTO_MAXIMO = 920;
    public static final int EPAGO_MONTO_MINIMO = 919;
    public static final int EPAGO_ULTIMA_CARGA = 922;
    public static final int EPAGO_PAGO_VOLUNTARIO_PENDIENTE = 918;
    public static final int EPAGO_PAGO_VOLUNTARIO_OK = 923;
    /**
     * The PIM values fill 185–195 exactly once each, in no numeric order.
     */
    public static final int PIM_PAGO_VOLUNTARIO_OK = 186;
    public static final int PIM_CARGA_PENDIENTE = 187;
    public static final int PIM_CARGA_OK = 185;
    public static final int PIM_CARGA_CONSULTA = 192;
    public static final int PIM_PAGO_VOLUNTARIO_CONSULTA = 193;
    public static final int PIM_PAGO_VOLUNTARIO_NO_EXISTE = 195;
    public static final int PIM_PAGO_PENDIENTE_OK = 191;
    public static final int PIM_CARGA_NO_EXISTE = 194;
    public static final int PIM_ERROR_MONTO_MINIMO = 188;
    public static final int PIM_NO_EXISTE_CARGA_PENDIENTE = 189;
    public static final int PIM_CARGA_PENDIENTE_OK = 190;
    /**
     * 198 completes the 197–199 run; NOTIFICACIONES_MOBILE_OK and OK_PUSHER hold the other two and
     * are declared elsewhere in the class.
     */
    public static final int RECAPTCHA_ERROR = 198;
}
