/*
 * Builds intro slides as plain views, one inflated layout per page. Each slide's image and texts
 * are looked up by name from the slide number and the saved language. The page count is 0 until
 * setPageCount is called, and for slides 1 to N the resource names must follow the pattern built
 * in instantiateItem.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;

import app.util.LocaleHelper;
import app.util2.ResourceUtils;
import app.util2.StringUtils;

public class IntroPagerAdapter extends android.support.v4.view.PagerAdapter {

    String languageCode;
    LayoutInflater inflater;
    Context context;
    int pageCount = 0;

    public IntroPagerAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Read once at construction, so a later language change is not seen by this instance.
        languageCode = LocaleHelper.getSavedLanguage(context);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View layout = inflater.inflate(R.layout.intro_slide, container, false);

        // Resource names are 1-based. Position 0 with language code "en" requests drawable
        // "intro_image_1_en" and strings "intro_1_title" and "intro_1_desc".
        int slide = position + 1;

        try {
            ImageView imageView = layout.findViewById(R.id.intro_image);
            com.bumptech.glide.Glide.with(this.context)
                    .load(ResourceUtils.getDrawableId("intro_image_" + slide + "_" + languageCode))
                    .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.app_logo).error(R.drawable.app_logo))
                    .into(imageView);

            TextView title = layout.findViewById(R.id.intro_title);
            TextView desc = layout.findViewById(R.id.intro_desc);

            title.setText(StringUtils.getStringByName("intro_" + slide + "_title"));
            desc.setText(StringUtils.getStringByName("intro_" + slide + "_desc"));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // The view is added to the container and returned as the page key; isViewFromObject relies
        // on that identity.
        container.addView(layout);
        return layout;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view instance that instantiateItem returned as the page key.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
