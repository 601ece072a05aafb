/*
 * Shows the introductory slides for the current municipality. Its initial-information JSON is read
 * from the stored preferences and parsed into InfoInicial. The Android section of that data feeds
 * a ViewPager, and a dot TabLayout tracks the current page.
 */
package ar.edu.ixterio.semmobile.activity;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.InfoInicial;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.views.InfoViewPagerAdapter;

@Keep
public class AppIntroActivity extends AppCompatActivity {

    public void cerrar(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_intro);

        SharedPreference preference = new SharedPreference(this);
        Municipio municipio = preference.getMunicipio();

        // Assumes a municipality is stored; its JSON text is parsed with the shared Gson instance.
        InfoInicial infoInicial = JsonUtils.gson().fromJson(municipio.getInformacionInicial(), InfoInicial.class);

        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager);
        InfoViewPagerAdapter mCustomPagerAdapter = new InfoViewPagerAdapter(this, infoInicial.getSemAndroid());
        mViewPager.setAdapter(mCustomPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabDots);
        // Passing true makes the dots follow later changes to the pager's adapter.
        tabLayout.setupWithViewPager(mViewPager, true);
    }
}
