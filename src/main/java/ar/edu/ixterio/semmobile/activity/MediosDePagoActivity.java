/*
 * Lets the user choose a payment method, either to load credit or to pay an infraction depending
 * on the cargaCredito flag, and then hands off to the activity for that method. Buttons are shown
 * only for the methods in the municipality's comma-separated method string. On resume, when no
 * background task is pending, a municipality with one method skips this screen entirely, while one
 * with several first starts a query on the retained SEMFragmentTask whose reply returns through
 * onPostExecute to recibirRespuesta, which either jumps straight to a method's activity or shows
 * the form. Tapping a method opens a confirmation dialog whose accept button also stores the
 * choice under tipo_pago, which later replies read back.
 */
package ar.edu.ixterio.semmobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.ErrorCode;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.model.Usuario;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@Keep
public class MediosDePagoActivity extends AppCompatActivity implements TaskCallbacks {

	// Tag del fragment que ejecuta las tareas
	private static final String TAG_TASK_FRAGMENT = "pagos_fragment";

	// Atributos
	private Municipio municipio;
	private Usuario usuario;
	private SharedPreference preference;
	/**
	 * Kept so onPause can dismiss the dialog that medioPagoDialog last opened.
	 */
	private Dialog dialog;
	
	/**
	 * Last reply received; onResume replays it, and onSaveInstanceState stores it as JSON so it
	 * survives recreation.
	 */
	private ResponseHttp response;
	/**
	 * cargaCredito true selects the credit-load path, false the infraction path; iniciarPago, on
	 * the infraction path, shows the form at once instead of querying the last payment.
	 */
	private Boolean cargaCredito, iniciarPago;
	private String acta;
	private String monto;
	/**
	 * Holds 0 when the intent has no fineId extra; only iniciarPago forwards it.
	 */
	private Long fineId;
	
	// Layouts
	private View mFormView;
 	private View mProgressView;
 	private View mErrorConexionView;
 	
 	// Layout seleccionado
 	private int layout = SEMUtil.LAYOUT_FORM;

	// Instancia de Retained Fragment.
    private SEMFragmentTask mTaskFragment;

	/**
	 * Shows the progress bar and starts the last-load query with the user and the municipality URL
	 * under the keys "usuario" and "urlSem"; the reply comes back through onPostExecute.
	 */
	private void consultarUltimaCarga() {
		setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);

		HashMap<String, Object> data = new HashMap<>();
		data.put("usuario", this.usuario);
		data.put("urlSem", this.municipio.getUrlSem());
		mTaskFragment.start(Task.CONSULTAR_ULTIMA_CARGA, data);
		Log.d("ULTIMA CARGA", "start -> " + Task.CONSULTAR_ULTIMA_CARGA);
	}

	/**
	 * Same as consultarUltimaCarga but for the last payment; its reply is handled by the 502 and
	 * 503 cases of recibirRespuesta.
	 */
	private void consultarUltimoPago() {
		setLayout(SEMUtil.LAYOUT_PROGRESS_BAR);

		// Cargo información del Usuario
		HashMap<String, Object> data = new HashMap<>();
		data.put("usuario", this.usuario);
		data.put("urlSem", this.municipio.getUrlSem());
		mTaskFragment.start(Task.CONSULTAR_ULTIMO_PAGO, data);
		Log.d("ULTIMO PAGO", "start -> " + Task.CONSULTAR_ULTIMO_PAGO);
	}

	/**
	 * Click handler for a method button; like the other handlers it passes a fixed key that must
	 * match a case label in iniciarCarga, iniciarPago and iniciarPagoEstado.
	 */
	public void decidirSPS(@SuppressWarnings("UnusedParameters") View view) {
		medioPagoDialog("decidir");
	}
	
	public void ecoPago(@SuppressWarnings("UnusedParameters") View view) {
		medioPagoDialog("ecash");
	}

	public void epagos(@SuppressWarnings("UnusedParameters") View view) {
		medioPagoDialog("epagos");
	}

	public String getActa() {
		return acta;
	}

    public Boolean getCargaCredito() {
        return cargaCredito;
    }

	public Long getFineId() {
		return fineId;
	}

	public Boolean getIniciarPago() {
		return iniciarPago;
	}

	public int getLayout() {
		return layout;
	}

	public String getMonto() {
		return monto;
	}

	public Municipio getMunicipio() {
		return municipio;
	}

	public SharedPreference getPreference() {
		return preference;
	}

	public ResponseHttp getResponse() {
		return response;
	}
	
	public void linkPago(@SuppressWarnings("UnusedParameters") View view) {
		medioPagoDialog("linkpago");
	}
	
	/**
	 * Opens the help screen without finishing, so back returns here.
	 */
	public void masInformacion(@SuppressWarnings("UnusedParameters") View view) {
		Intent i = new Intent(this, AyudaActivity.class);
		startActivity(i);
	}
	
	public void mercadoPago(@SuppressWarnings("UnusedParameters") View view) {
		medioPagoDialog("mercadopago");
	}

	/**
	 * Redraws whatever layout is current without changing it.
	 */
	@Override
	public void onCancelled() {
		showLayout();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medios_de_pago);

		// Without extras the screen is in credit-load mode and does not start a payment directly.
		this.cargaCredito = getIntent().getBooleanExtra("cargaCredito", true);
		this.iniciarPago = getIntent().getBooleanExtra("iniciarPago", false);
		this.acta = getIntent().getStringExtra("acta");
		this.monto = getIntent().getStringExtra("monto");
		this.fineId = getIntent().getLongExtra("fineId", 0L);

		Toolbar mToolbar = (Toolbar) findViewById(R.id.appbar);
		setSupportActionBar(mToolbar);

		if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Municipality and user come from stored preferences; onCreate, onResume and both queries
		// dereference municipio, so one must already be stored.
		this.preference = new SharedPreference(this);
		this.municipio = preference.getMunicipio();
		this.usuario = preference.getUsuario();
		
		// Inicialización de los layouts
		this.mFormView = findViewById(R.id.form);
		this.mProgressView = findViewById(R.id.progress_bar);
		this.mErrorConexionView = findViewById(R.id.error_conexion_layout);
		
		if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FragmentManager fm = getSupportFragmentManager();
        mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

		// Mostrar el Layout
		showLayout();
		
		// Medios de pago habilitados por el municipio
		View mercadoPago = findViewById(R.id.mercadopago);
		// Each option stays visible only if its key is among the municipality's methods, otherwise
		// it is removed from the layout with GONE.
		View todoPago = findViewById(R.id.todopago);
		View ecoPago = findViewById(R.id.ecopago);
		View linkPago = findViewById(R.id.linkpago);
		View decidirPago = findViewById(R.id.decidirpago);
		View pim = findViewById(R.id.pim);
		View epagos = findViewById(R.id.epagos);

	    // The split does no trimming, so an entry must match a key exactly; "a,b" yields two
	    // entries while "a, b" yields "a" and " b".
	    List<String> items = Arrays.asList(this.municipio.getMetodoPago().split(","));
	    
	    if (items.contains("mercadopago")) {
	    	mercadoPago.setVisibility(View.VISIBLE); 
	    } else {
	    	mercadoPago.setVisibility(View.GONE);
	    }
	    
	    if (items.contains("todopago")) {
	    	todoPago.setVisibility(View.VISIBLE);
	    } else {
	    	todoPago.setVisibility(View.GONE);
	    }
	    
	    // This one button accepts either of two keys, which iniciarCarga, iniciarPago and
	    // iniciarPagoEstado also route to the same activity.
	    if (items.contains("ecash") || items.contains("ecopago")) {
	    	ecoPago.setVisibility(View.VISIBLE);
	    } else {
	    	ecoPago.setVisibility(View.GONE);
	    }
	    
	    if (items.contains("linkpago")) {
	    	linkPago.setVisibility(View.VISIBLE);
	    } else {
	    	linkPago.setVisibility(View.GONE);
	    }
	    
	    if (items.contains("decidir")) {
	    	decidirPago.setVisibility(View.VISIBLE);
	    } else {
	    	decidirPago.setVisibility(View.GONE);
	    }
	    
	    if (items.contains("pim")) {
	    	pim.setVisibility(View.VISIBLE);
	    } else {
	    	pim.setVisibility(View.GONE);
	    }
	    
	    if (items.contains("epagos")) {
	    	epagos.setVisibility(View.VISIBLE);
	    } else {
	    	epagos.setVisibility(View.GONE);
	    }

	}

	/**
	 * Opens the credit activity for the key with a fade and always finishes this screen; a key
	 * with no case just finishes it.
	 */
	private void iniciarCarga(String metodo_de_pago) {
		Intent i;
		switch (metodo_de_pago) {
	        case "decidir": i = new Intent(this, ComprarCreditoDecidirActivity.class); startActivity(i); overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); break;
	        case "ecash": case "ecopago": i = new Intent(this, ComprarCreditoEcopagoActivity.class); startActivity(i); overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); break;
            case "epagos": i = new Intent(this, ComprarCreditoEpagoActivity.class); startActivity(i); overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); break;
	        case "mercadopago": i = new Intent(this, ComprarCreditoMPActivity.class); startActivity(i); overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); break;
            case "pim": i = new Intent(this, ComprarCreditoPIMActivity.class); startActivity(i); overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); break;
	        case "todopago": i = new Intent(this, ComprarCreditoTodoPagoActivity.class); startActivity(i); overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); break;
        }
		finish();
	}
	
	/**
	 * Builds the payment intent on the application context and forwards acta, monto and fineId,
	 * which come from the launching intent or from restored state.
	 */
	private void iniciarPago(String metodo_de_pago) {
		Intent intencion;
		switch (metodo_de_pago) {
			case "decidir": intencion = new Intent().setClass(getApplicationContext(), PagoInfraccionDecidirActivity.class); break;
			case "ecash": case "ecopago": intencion = new Intent().setClass(getApplicationContext(), PagoInfraccionEcopagoActivity.class); break;
			case "epagos": intencion = new Intent().setClass(getApplicationContext(), PagoInfraccionEpagoActivity.class); break;
			case "mercadopago": intencion = new Intent().setClass(getApplicationContext(), PagoInfraccionMPActivity.class); break;
			case "pim": intencion = new Intent().setClass(getApplicationContext(), PagoInfraccionPIMActivity.class); break;
			case "todopago": intencion = new Intent().setClass(getApplicationContext(), PagoInfraccionTodoPagoActivity.class); break;
			// Only this switch finishes early on an unknown key, because intencion would be unset.
			default: finish(); return;
		}
		intencion.putExtra("acta", acta);
		intencion.putExtra("monto", monto);
		intencion.putExtra("fineId", fineId);
		startActivity(intencion);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}

	/**
	 * Opens the status screen for the method; unlike iniciarPago it forwards no extras, and an
	 * unmatched key just finishes this screen.
	 */
	private void iniciarPagoEstado(String metodo_de_pago) {
		Intent intencion;
		switch (metodo_de_pago) {
			case "decidir": intencion = new Intent().setClass(getApplicationContext(), EstadoInfraccionDecidirActivity.class); startActivity(intencion); overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); break;
			case "ecash": case "ecopago": intencion = new Intent().setClass(getApplicationContext(), EstadoInfraccionEcopagoActivity.class); startActivity(intencion); overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); break;
			case "epagos": intencion = new Intent().setClass(getApplicationContext(), EstadoInfraccionEpagoActivity.class); startActivity(intencion); overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); break;
			case "mercadopago": intencion = new Intent().setClass(getApplicationContext(), EstadoInfraccionMPActivity.class); startActivity(intencion); overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); break;
			case "pim": intencion = new Intent().setClass(getApplicationContext(), EstadoInfraccionPIMActivity.class); startActivity(intencion); overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); break;
			case "todopago": intencion = new Intent().setClass(getApplicationContext(), EstadoInfraccionTodoPagoActivity.class); startActivity(intencion); overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); break;
		}
		finish();
	}
	
	/**
	 * Unboxes cargaCredito to choose between loading credit and paying an infraction; the status
	 * screens are never reached from here.
	 */
	private void iniciarTransaccion(String metodo_de_pago) {
		if (getCargaCredito()) {
			this.iniciarCarga(metodo_de_pago);
		} else {
			this.iniciarPago(metodo_de_pago);
		}
	}

	/**
	 * Builds a confirmation dialog for the tapped method; both buttons go on with the same key,
	 * and only accept remembers it.
	 */
	private void medioPagoDialog(final String tipoPago) {
		Resources rsrc = getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(rsrc.getString(R.string.action_tipo_pago));
		builder.setMessage(rsrc.getString(R.string.dialog_tipo_pago));
		// Set on the builder and again on the dialog, so back cannot close it and one of the two
		// buttons must be pressed.
		builder.setCancelable(false);
		builder.setPositiveButton(rsrc.getString(R.string.dialog_aceptar),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// Guardo el tipo de pago para no mostrar ventana de seleccion
						PreferenceManager.getDefaultSharedPreferences(
								getApplicationContext()).edit().putString("tipo_pago", tipoPago).apply();
						MediosDePagoActivity.this.iniciarTransaccion(tipoPago);
						finish();
					}
				});
		builder.setNegativeButton(rsrc.getString(R.string.dialog_ahora_no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						MediosDePagoActivity.this.iniciarTransaccion(tipoPago);
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		this.dialog = alert;
		alert.show();
	}

	/**
	 * The null check covers a pause before any dialog was ever built.
	 */
	private void ocultarDialogo() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}	
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A dialog open when the screen is paused is gone on return, so the user must tap a method
		// again.
		ocultarDialogo();
	}

	@Override
	public void onPostExecute(ResponseHttp result){
		recibirRespuesta(result);
	}

	@Override
	public void onPreExecute() {
		showLayout();
	}

	@Override
	public void onProgressUpdate(int percent) {
	}
	
	/**
	 * The reply is rebuilt as ResponseWS, so the casts in recibirRespuesta hold for it; this runs
	 * before onResume, which then replays it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			String jsonResponse = savedInstanceState.getString("response");
			if (jsonResponse != null)
				setResponse(JsonUtils.gson().fromJson(jsonResponse, ResponseWS.class));
			setCargaCredito(savedInstanceState.getBoolean("cargaCredito"));
			setIniciarPago(savedInstanceState.getBoolean("iniciarPago"));
			setActa(savedInstanceState.getString("acta"));
			setMonto(savedInstanceState.getString("monto"));
			setFineId(savedInstanceState.getLong("fineId"));

		}

	}

	@Override
	protected void onResume() {
	    super.onResume();
		// A reply kept across recreation is processed again before deciding whether to start a new
		// query.
		if (getResponse() != null) recibirRespuesta(getResponse());
		// Only when the fragment records no task; otherwise that task will call back through
		// onPostExecute.
		if(mTaskFragment.getmTask() == null){
			String[] metodos = getMunicipio().getMetodoPago().split(",");
			if(getCargaCredito()) {
				// With metodoPago "a,b" the length is 2 and the last load is queried; with "a" the
				// length is 1 and the whole string is used as the key.
				if(metodos.length > 1) {
					this.consultarUltimaCarga();
				} else {
					this.iniciarCarga(getMunicipio().getMetodoPago());
				}
			} else {
				if(metodos.length > 1) {
					// On the infraction path with several methods, a direct payment shows the form
					// for choosing, while otherwise the last payment is queried first.
					if(getIniciarPago()) {
						setLayout(SEMUtil.LAYOUT_FORM);
						showLayout();
					} else {
						this.consultarUltimoPago();
					}	
				} else {
					this.iniciarPagoEstado(getMunicipio().getMetodoPago());
				}
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putBoolean and putLong unbox the fields, which onCreate always set from the intent with
		// defaults.
		outState.putBoolean("cargaCredito", this.cargaCredito);
		outState.putBoolean("iniciarPago", this.iniciarPago);
		outState.putString("acta", this.acta);
		outState.putString("monto", this.monto);
		outState.putLong("fineId", this.fineId);
		if (getResponse() != null)
			outState.putString("response", JsonUtils.gson().toJson(getResponse()));

	}

	@Override
	public boolean onSupportNavigateUp() {
		// Closes the screen and returns false.
		finish();
		return false;
	}

	public void pim(@SuppressWarnings("UnusedParameters") View view) {
		medioPagoDialog("pim");
	}

	@Override
	public void realizarOperacion(Task task) {
		switch (task) {
		case CONSULTAR_ULTIMA_CARGA:
			this.consultarUltimaCarga();
			break;
		case CONSULTAR_ULTIMO_PAGO:
			this.consultarUltimoPago();
			break;
		default:
			break;
		}
	}

	private void recibirRespuesta(ResponseHttp http) {
		// Stored first so the reply survives recreation and is replayed by onResume.
		setResponse(http);
		switch (http.getErrorCode()) {
		// Cases that return leave the layout untouched, since they navigate away or do nothing;
		// cases that break end in showLayout.
		case 500:
			String tipo_de_pago;
			// The reply's extra carries a method key; the cast assumes this code arrives only in a
			// ResponseWS.
			tipo_de_pago = ((ResponseWS) http).getExtra().getMetodoPago();
			this.iniciarCarga(tipo_de_pago);
			return;
		case 501:
			tipo_de_pago = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString("tipo_pago", "todos");
			if(tipo_de_pago.equals("todos")) {
				setLayout(SEMUtil.LAYOUT_FORM);
			} else {
					this.iniciarCarga(tipo_de_pago);
					return;
			}
			break;
		case ErrorCode.ERROR_CONEXION:
			// Clearing the reply stops onResume from replaying this error; the two codes below
			// keep theirs, so they are saved and replayed.
			setResponse(null);
			setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
			break;
		case ErrorCode.NO_HAY_INTERNET:
		case ErrorCode.ERROR_SERVIDOR:
			setLayout(SEMUtil.LAYOUT_ERROR_CONEXION);
			break;
		case 502:
			// Like code 500 but opens the status screen for the method named in the reply.
			tipo_de_pago = ((ResponseWS) http).getExtra().getMetodoPago();
			this.iniciarPagoEstado(tipo_de_pago);
			return;
		case 503:
			tipo_de_pago = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString("tipo_pago", "todos");
			if(tipo_de_pago.equals("todos")) {
				// With no remembered choice this code opens the infractions search screen instead
				// of a method's status screen.
				Intent i = new Intent(getApplicationContext(), BuscarInfraccionesActivity.class);
				startActivity(i);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			} else {
				this.iniciarPagoEstado(tipo_de_pago);
			}
			return;
		default:
			// Any other code keeps the current layout, for example the progress bar shown while
			// querying.
			return;
		}
		showLayout();
	}


	/**
	 * Retry button on the connection-error layout; reruns the task the fragment last recorded, and
	 * does nothing if there is none.
	 */
	public void reintentar(@SuppressWarnings("UnusedParameters") View view) {
		if(mTaskFragment.getmTask() != null) {
			realizarOperacion(mTaskFragment.getmTask());			
		}
	}
    public void setActa(String acta) {
        this.acta = acta;
    }
    
    public void setCargaCredito(Boolean cargaCredito) {
        this.cargaCredito = cargaCredito;
    }

	public void setFineId(Long fineId) {
		this.fineId = fineId;
	}

	public void setIniciarPago(Boolean iniciarPago) {
		this.iniciarPago = iniciarPago;
	}
	
	public void setLayout(int layout) {
		this.layout = layout;
	}

	public void setMonto(String monto) {
		this.monto = monto;
	}

	public void setMunicipio(Municipio municipio) {
		this.municipio = municipio;
	}
    
	public void setPreference(SharedPreference preference) {
		this.preference = preference;
	}
	
	@Override
	public void setResponse(ResponseHttp response) {
		this.response = response;
	}

	/**
	 * Hides all three views and then shows the one matching the layout field; an unknown value
	 * leaves all of them hidden.
	 */
	private void showLayout() {
		mProgressView.setVisibility(View.GONE);
		mFormView.setVisibility(View.GONE);
		mErrorConexionView.setVisibility(View.GONE);
		switch (getLayout()) {
		case SEMUtil.LAYOUT_PROGRESS_BAR:
			mProgressView.setVisibility(View.VISIBLE);
			break;
		case SEMUtil.LAYOUT_FORM:
			mFormView.setVisibility(View.VISIBLE);
			break;
		case SEMUtil.LAYOUT_ERROR_CONEXION:
			mErrorConexionView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}


	public void todoPago(@SuppressWarnings("UnusedParameters") View view) {
		medioPagoDialog("todopago");
	}

}
