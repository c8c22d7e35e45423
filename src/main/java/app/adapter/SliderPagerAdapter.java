/*
 * Pages banner slides in a ViewPager. instantiateItem inflates one of two layouts depending on
 * origin, loads the slide image with Glide, adds the page to the pager and attaches a click
 * handler; destroyItem removes the page again. A click on a "home" slide either opens aksiLinkWeb
 * or broadcasts the slide's menu locally. A click on a "data" slide opens aksiLinkWeb only for
 * link slides.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds;
import app.resources2.ResourceIds;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalravo.produk_norlaTec.data.SliderProduk;
import com.jalravo.slider.aksiLinkWeb;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.ShareHelper;

import java.util.ArrayList;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SliderPagerAdapter
        extends PagerAdapter {

    private Activity activity;
    private LayoutInflater inflater;


    ArrayList<SliderProduk> slides = new ArrayList<>();
    /**
     * Selects both the page layout and the click behaviour, compared without regard to case. A
     * null origin throws in instantiateItem.
     */
    String origin;


    public SliderPagerAdapter(Activity activity, ArrayList<SliderProduk> slides, int position, String origin) {
        this.activity = activity;
        this.slides = slides;
        this.origin = origin;
    }


    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // The page object returned by instantiateItem is the view itself, so an identity
        // comparison is enough.
        return v == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;

        // Any origin other than "home", including "data", uses the data layout.
        if (origin.equalsIgnoreCase("home")){
            view = inflater.inflate(LayoutIds.sliderItemHome, null);

        }else {
            view = inflater.inflate(LayoutIds.sliderItemData, null);

        }

        ImageView imgSlider = view.findViewById(ResourceIds.sliderImage);


        // The placeholder shows until Glide finishes loading, and centerCrop fills the image view.
        Glide.with(activity)
                .load(slides.get(position).getGambar())
                .apply(new RequestOptions().placeholder(DrawableRes.bannerDefault).centerCrop())
                .into(imgSlider);

        ((ViewPager) container).addView(view, 0);


        // Returning false leaves the touch unconsumed, so the click listener below still fires.
        imgSlider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        imgSlider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new StringBuilder().append(origin).append("*");

                // Exceptions from either handler are swallowed, so a failing slide does nothing on
                // click. Origins other than "home" and "data" ignore clicks entirely.
                try {
                    if (origin.equalsIgnoreCase("home")) {
                        handleSliderProductClick(position);
                    } else {
                        if (origin.equalsIgnoreCase("data")) {
                            handleSliderLinkClick(position);
                        }
                    }
                } catch (Exception err) {

                }
            }
        });
        return view;
    }

    private void handleSliderProductClick(int position) {

        // Each handler passes the slide through ShareHelper.shareTextWithContext before acting;
        // this one uses the image name, the link handler uses the title.
        ShareHelper.shareTextWithContext("Klik Slider", "slider " + slides.get(position).getNamaImage(), "Klik Banner", activity);
        // The category "LinkWeb" opens the web screen with the slide's link, image name, category
        // and title as extras.
        if (slides.get(position).getKategori().equalsIgnoreCase("LinkWeb")) {
            Intent openWeb = new Intent(activity, aksiLinkWeb.class);
            openWeb.putExtra("url", slides.get(position).getLinkWeb());
            openWeb.putExtra("namaImage", slides.get(position).getNamaImage());
            openWeb.putExtra("operator", slides.get(position).getKategori());
            openWeb.putExtra("judul", slides.get(position).getJudul());

            activity.startActivity(openWeb);
        } else {

            if (slides.get(position).getKategori() != null) {

                // The receiver of AppConstants.OPEN_PRODUK gets this menu under "pesan".
                // LocalBroadcastManager delivers it only within this app's process.
                String menu = slides.get(position).getMenu();

                new StringBuilder().append(menu).append("*");

                // ask the product screen to open the menu of this slide
                Intent intent = new Intent(AppConstants.OPEN_PRODUK);
                intent.putExtra("pesan", menu);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);



            }

        }
    }

    /**
     * Unlike the home handler, a slide that is not "LinkWeb" does nothing here.
     */
    private void handleSliderLinkClick(int position) {

        ShareHelper.shareTextWithContext("Klik Slider", "slider " + slides.get(position).getJudul(), "Klik Banner", activity);
        if (slides.get(position).getKategori().equalsIgnoreCase("LinkWeb")) {
            Intent openWeb = new Intent(activity, aksiLinkWeb.class);
            openWeb.putExtra("url", slides.get(position).getLinkWeb());
            openWeb.putExtra("namaImage", slides.get(position).getNamaImage());
            openWeb.putExtra("operator", slides.get(position).getKategori());
            openWeb.putExtra("judul", slides.get(position).getJudul());

            activity.startActivity(openWeb);
        }
    }


    /**
     * object is the view that instantiateItem added and returned, so removing it undoes that page.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
