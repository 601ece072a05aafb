/*
 * Pairs each operation constant with the fully qualified name of the class that carries it out,
 * stored as a plain string and returned by both getClase and toString. The two task classes shown
 * here, getBaldesTask and getPorcentajesBaldeTask, match their constants' strings exactly,
 * including the lowercase first letter. The compiler never checks that a class with any of these
 * names exists, because the names are only strings. Renaming or moving a task class therefore
 * means editing its string here by hand.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.support.annotation.Keep;

@Keep
public enum Task {
	LOGIN ("ar.edu.ixterio.semmobile.tasks.LoginTask"),
    CONFIG_PUSHER ("ar.edu.ixterio.semmobile.tasks.ConfigPusherTask"),
	GET_PARAMETROS ("ar.edu.ixterio.semmobile.tasks.GetParametrosTask"),
    CAMBIAR_CLAVE ("ar.edu.ixterio.semmobile.tasks.CambiarClaveTask"),
    GET_TRANSACCIONES ("ar.edu.ixterio.semmobile.tasks.GetTransaccionesTask"),
    GET_PUNTOS_DE_VENTA ("ar.edu.ixterio.semmobile.tasks.GetPuntosDeVentaTask"),
    GET_ESTADO_ESTACIONAMIENTO ("ar.edu.ixterio.semmobile.tasks.GetEstadoEstacionamientoTask"),
    INICIAR_ESTACIONAMIENTO ("ar.edu.ixterio.semmobile.tasks.IniciaEstacionamientoTask"),
    FIN_ESTACIONAMIENTO ("ar.edu.ixterio.semmobile.tasks.FinEstacionamientoTask"),
    GET_ZONAS ("ar.edu.ixterio.semmobile.tasks.GetZonasTask"),
    GET_NOTIFICACIONES ("ar.edu.ixterio.semmobile.tasks.GetNotificacionesTask"),
    PASAME_SALDO("ar.edu.ixterio.semmobile.tasks.PasameSaldoTask"),
    CANCELAR_TRANSACCION_DECIDIR ("ar.edu.ixterio.semmobile.tasks.CancelarTransaccionDecidirTask"),
    CONSULTAR_ULTIMA_TRANSACCION("ar.edu.ixterio.semmobile.tasks.ConsultarUltimaTransaccionDecidirTask"),
    INICIAR_TRANSACCION_DECIDIR("ar.edu.ixterio.semmobile.tasks.IniciarTransaccionDecidirTask"),
    OBTENER_PARAMETROS_DECIDIR_TASK("ar.edu.ixterio.semmobile.tasks.ObtenerParametrosDecidirTask"),
    PAYABLE_FINES_TASK("ar.edu.ixterio.semmobile.tasks.PayableFinesTask"),
    REGISTRAR_USUARIO_TASK("ar.edu.ixterio.semmobile.tasks.RegistrarUsuarioTask"),
    GET_CARRIERS_TASK("ar.edu.ixterio.semmobile.tasks.GetCarriersTask"),
    INICIAR_CARGA_TRANSACCION_MP("ar.edu.ixterio.semmobile.tasks.IniciarCargaCreditoMercadoPagoTask"),
    COMPLETAR_CARGA_TRANSACCION_MP("ar.edu.ixterio.semmobile.tasks.CompletarCargaCreditoMercadoPagoTask"),
    CANCELAR_CARGA_TRANSACCION_MP("ar.edu.ixterio.semmobile.tasks.CancelarCargaCreditoMercadoPagoTask"),
    CONSULTAR_ULTIMA_CARGA_TRANSACCION_MP("ar.edu.ixterio.semmobile.tasks.ConsultarUltimaCargaCreditoMercadoPagoTask"),
    INICIAR_PAGO_TRANSACCION_MP("ar.edu.ixterio.semmobile.tasks.IniciarPagoVoluntarioMercadoPagoTask"),
    COMPLETAR_PAGO_TRANSACCION_MP("ar.edu.ixterio.semmobile.tasks.CompletarPagoVoluntarioMercadoPagoTask"),
    CANCELAR_PAGO_TRANSACCION_MP("ar.edu.ixterio.semmobile.tasks.CancelarPagoVoluntarioMercadoPagoTask"),
    CONSULTAR_ULTIMO_PAGO_TRANSACCION_MP("ar.edu.ixterio.semmobile.tasks.ConsultarUltimoPagoVoluntarioMercadoPagoTask"),
    /**
     * The lowercase first letter matches the declared class getBaldesTask, and Java class names
     * are case-sensitive, so "GetBaldesTask" would name a different class.
     */
    GET_BALDES ("ar.edu.ixterio.semmobile.tasks.getBaldesTask"),
    GET_PORCENTAJES_BALDE ("ar.edu.ixterio.semmobile.tasks.getPorcentajesBaldeTask"),
    GET_POLIGONOS ("ar.edu.ixterio.semmobile.tasks.GetPoligonosTask"),
    OLVIDE_CLAVE("ar.edu.ixterio.semmobile.tasks.OlvideClaveTask"),
    ADD_PATENTE("ar.edu.ixterio.semmobile.tasks.AddPatenteTask"),
    DELETE_PATENTE("ar.edu.ixterio.semmobile.tasks.DeletePatenteTask"),
    GET_PATENTES("ar.edu.ixterio.semmobile.tasks.GetPatentesTask"),
    CANCELAR_TRANSACCION_ECOPAGO("ar.edu.ixterio.semmobile.tasks.CancelarCargaCreditoEcopagoTask"),
    CONSULTAR_ULTIMA_TRANSACCION_ECOPAGO("ar.edu.ixterio.semmobile.tasks.ConsultarUltimaCargaCreditoEcopagoTask"),
    INICIAR_TRANSACCION_ECOPAGO("ar.edu.ixterio.semmobile.tasks.IniciarCargaCreditoEcopagoTask"),
    CANCELAR_PAGO_VOLUNTARIO_ECOPAGO("ar.edu.ixterio.semmobile.tasks.CancelarPagoVoluntarioEcopagoTask"),
    CONSULTAR_PAGO_VOLUNTARIO_ECOPAGO("ar.edu.ixterio.semmobile.tasks.ConsultarUltimoPagoVoluntarioEcopagoTask"),
    INICIAR_PAGO_VOLUNTARIO_ECOPAGO("ar.edu.ixterio.semmobile.tasks.IniciarPagoVoluntarioEcopagoTask"),
    OBTENER_DATOS_PERSONALES("ar.edu.ixterio.semmobile.tasks.ObtenerDatosPersonalesTask"),
    CONSULTAR_ESTADO_TRANSACCION_TODOPAGO("ar.edu.ixterio.semmobile.tasks.ConsultarEstadoTransaccionTodoPagoTask"),
    CANCELAR_TRANSACCION_TODOPAGO("ar.edu.ixterio.semmobile.tasks.CancelarOperacionPendienteTodoPagoTask"),
    INICIAR_TRANSACCION_TODOPAGO("ar.edu.ixterio.semmobile.tasks.IniciarCargaCreditoTodoPagoTask"),
    PAGO_VOLUNTARIO_TODOPAGO("ar.edu.ixterio.semmobile.tasks.IniciarPagoVoluntarioTodoPagoTask"),
    CONSULTAR_ULTIMA_CARGA("ar.edu.ixterio.semmobile.tasks.ConsultarUltimaCargaTask"),
    CONSULTAR_ULTIMO_PAGO("ar.edu.ixterio.semmobile.tasks.ConsultaUltimoPagoVoluntarioTask"),
    ACTUALIZAR_USUARIO("ar.edu.ixterio.semmobile.tasks.ActualizarUsuarioTask"),
    ACTIVAR_USUARIO("ar.edu.ixterio.semmobile.tasks.ActivarUsuarioPorCodigoTask"),
    CANCELAR_TRANSACCION_PIM("ar.edu.ixterio.semmobile.tasks.CancelarCargaCreditoPIMTask"),
    CONSULTAR_ULTIMA_TRANSACCION_PIM("ar.edu.ixterio.semmobile.tasks.ConsultarUltimaCargaCreditoPIMTask"),
    INICIAR_TRANSACCION_PIM("ar.edu.ixterio.semmobile.tasks.IniciarCargaCreditoPIMTask"),
    COMPLETAR_OPERACION_PIM ("ar.edu.ixterio.semmobile.tasks.CompletarOperacionPendientePIMTask"),
    INICIAR_PAGO_VOLUNTARIO_PIM("ar.edu.ixterio.semmobile.tasks.IniciarPagoVoluntarioPIMTask"),
    CONSULTAR_ULTIMO_PAGO_VOLUNTARIO_PIM("ar.edu.ixterio.semmobile.tasks.ConsultarUltimoPagoVoluntarioPIMTask"),
    NOTIFICACIONES_MOBILE("ar.edu.ixterio.semmobile.tasks.NotificacionesMobileTask"),
    CONSULTAR_ULTIMA_TRANSACCION_EPAGO ("ar.edu.ixterio.semmobile.tasks.ConsultarUltimaCargaCreditoEpagoTask"),
    CANCELAR_TRANSACCION_EPAGO ("ar.edu.ixterio.semmobile.tasks.CancelarCargaCreditoEPagoTask"),
    INICIAR_CARGA_EPAGO ("ar.edu.ixterio.semmobile.tasks.IniciarCargaCreditoEPagosTask"),
    OBTENER_PARAMETROS_EPAGO ("ar.edu.ixterio.semmobile.tasks.ObtenerParametrosEPagosTask"),
    INICIAR_PAGO_VOLUNTARIO_EPAGO ("ar.edu.ixterio.semmobile.tasks.IniciarPagoVoluntarioEPagosTask"),
    CONSULTAR_ULTIMO_PAGO_VOLUNTARIO_EPAGO ("ar.edu.ixterio.semmobile.tasks.ConsultarUltimoPagoVoluntarioEPpagoTask"),
    ADD_PROGRAMMING_PARKING ("ar.edu.ixterio.semmobile.tasks.AddProgrammingParkingTask"),
    /**
     * Unlike their neighbours, these two strings have no Task suffix, so the classes they name
     * must be declared exactly as GetProgrammingParkings and DeleteProgrammingParking.
     */
    GET_PROGRAMMING_PARKING ("ar.edu.ixterio.semmobile.tasks.GetProgrammingParkings"),
    DELETE_PROGRAMMING_PARKING ("ar.edu.ixterio.semmobile.tasks.DeleteProgrammingParking"),
    MODIFY_PROGRAMMING_PARKING ("ar.edu.ixterio.semmobile.tasks.ModifyProgrammingParkingTask");
    /**
     * Assigned only by the constructor and never reassigned inside the enum, so each constant
     * keeps one class name for the life of the program.
     */
    private String clase;

	/**
	 * Runs once per constant when the enum is initialised, and stores the string exactly as given,
	 * with no check.
	 */
	Task(String clase){
		this.clase = clase;
	}
	
	/**
	 * Returns the same string as toString.
	 */
	public String getClase(){
		return clase;
	}
	
	/**
	 * Returns the class name, not the constant name, so concatenating or logging GET_BALDES gives
	 * "ar.edu.ixterio.semmobile.tasks.getBaldesTask". Use name() when "GET_BALDES" itself is needed.
	 */
	public String toString(){
		return clase;
	}
}
