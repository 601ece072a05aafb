/*
 * Builds a contact screen from the Municipio stored in SharedPreference: a phone number, an
 * optional email address, Facebook and Twitter entries taken from a JSON list of social networks,
 * the municipality's website and its opening hours. The clickable entries each get a listener that
 * hands off to another app through an Intent (dialer, mail client or browser). All the work
 * happens once in onCreate, and nothing is kept in fields between calls.
 */
package ar.edu.ixterio.semmobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.RedSocial;
import ar.edu.ixterio.semmobile.util.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

@Keep
public class ContactoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacto);
        Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Obtener el municipio de referencia
        SharedPreference preference = new SharedPreference(this);
        // Every entry below is read from this Municipio and it is used without a null check, so a
        // municipality must already be stored in preferences before this screen opens.
        Municipio municipio = preference.getMunicipio();
        //Obtener la información de las redes sociales
        Type listType = new com.google.gson.reflect.TypeToken<ArrayList<RedSocial>>() {}.getType();
        // The anonymous TypeToken subclass keeps the generic type ArrayList<RedSocial>, which
        // erasure would otherwise lose, so Gson builds RedSocial objects instead of generic maps.
        final ArrayList<RedSocial> socialNetworks = JsonUtils.gson().fromJson(municipio.getJsonSocialNetworks(), listType);

        //Agregar información al layout

        //Información de telefono
        final String telefono = municipio.getTelefonoConsulta();
        TextView tv_telefono = (TextView)findViewById(R.id.telefonoTextView);
        View telefonoView = findViewById(R.id.telefonoView);
        tv_telefono.setText(telefono);
        telefonoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + telefono));
                startActivity(intent);
            }
        });

        //Información de correo electrónico
        final boolean mailEnabled = (municipio.getMailConsulta()!=null && !municipio.getMailConsulta().isEmpty());
        final String mailConsulta = municipio.getMailConsulta();
        TextView tv_email =  (TextView)findViewById(R.id.emailTextView);
        View emailView = findViewById(R.id.emailView);
        if (mailEnabled) {
            tv_email.setText(mailConsulta);
            emailView.setVisibility(View.VISIBLE);
            emailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle
                    // email.
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:"+ mailConsulta));
                    startActivity(emailIntent);
                }
            });
        } else
            emailView.setVisibility(View.GONE);

        //Información sobre la cuenta de facebook
        View facebookView =  findViewById(R.id.facebookView);
        // indexOf compares each list element against a probe RedSocial built from "fb" through
        // RedSocial.equals; a result of -1 means no match and leads to null here.
        int facebookIndex = socialNetworks.indexOf(new RedSocial("fb"));
        RedSocial facebookSocial = facebookIndex >= 0 ? socialNetworks.get(facebookIndex) : null;
        // If the network is absent or disabled, the view stays visible but gets no click listener,
        // so tapping it does nothing.
        if (facebookSocial != null && facebookSocial.getEnabled()) {
            // Copied into a final local so the anonymous listener can capture it.
            final RedSocial facebook = facebookSocial;
            facebookView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebook.getUrl()));
                    startActivity(intent);
                }
            });
        }

        //Información sobre la cuenta de twitter
        View twitterView = findViewById(R.id.twitterView);
        int twitterIndex = socialNetworks.indexOf(new RedSocial("tw"));
        RedSocial twitterSocial = twitterIndex >= 0 ? socialNetworks.get(twitterIndex) : null;
        if (twitterSocial != null && twitterSocial.getEnabled()) {
            final RedSocial twitter = twitterSocial;
            twitterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitter.getUrl()));
                    startActivity(intent);
                }
            });
        }

        //Información sobre el sitio web del municipio
        View webView = findViewById(R.id.webView);
        final String urlMunicipio = municipio.getUrlMunicipio();
        // An empty URL leaves the website view without a listener.
        if (!urlMunicipio.isEmpty())
            webView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlMunicipio));
                    startActivity(intent);
                }
            });

        //Información sobre los horarios
        TextView  tv_horarios =  (TextView)findViewById(R.id.horarioTextView);
        tv_horarios.setText(municipio.getDiasHorariosAtencion());
    }
}
