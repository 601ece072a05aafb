/*
 * Builds the intro carousel pages from a list of InfoSlide. Each page is a view inflated from
 * info_slide and filled with the slide's title, description and optional image. The view itself
 * serves as the page key, so isViewFromObject and destroyItem work on the same object that
 * instantiateItem returns. The list is held by reference, so getCount follows its current size.
 */
package ar.edu.ixterio.semmobile.views;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ar.edu.ixterio.semmobile.lamatanza.R;
import ar.edu.ixterio.semmobile.model.InfoSlide;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Pages of the intro carousel, one info_slide view per slide.
 */
@Keep
public class InfoViewPagerAdapter extends PagerAdapter {
	private final Context context;
	private final List<InfoSlide> slides;

	public InfoViewPagerAdapter(Context context, List<InfoSlide> slides) {
		this.context = context;
		this.slides = slides;
	}

	@Override
	public int getCount() {
		return slides.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the inflated view as the
		// page's key object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		InfoSlide slide = slides.get(position);
		// It inflates with attachToRoot false and adds the view to the container below. Attaching
		// during inflate would return the container instead of the page view.
		View view = LayoutInflater.from(context).inflate(R.layout.info_slide, container, false);
		TextView titulo = (TextView) view.findViewById(R.id.slide_titulo);
		TextView descripcion = (TextView) view.findViewById(R.id.slide_descripcion);
		titulo.setText(slide.getTitulo());
		descripcion.setText(slide.getDescripcion());
		ImageView imagen = (ImageView) view.findViewById(R.id.slide_imagen);
		// A null or empty image URL hides the ImageView, so the page is not left with a blank
		// image area. Any other value is loaded asynchronously by Picasso.
		if (slide.getImagen() == null || slide.getImagen().isEmpty()) {
			imagen.setVisibility(View.GONE);
		} else {
			Picasso.with(context).load(slide.getImagen()).into(imagen);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes exactly the view that instantiateItem added for this page.
		container.removeView((View) object);
	}
}
