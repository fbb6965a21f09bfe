/*
 * A button whose background GradientDrawable gets one color for both fill and border. The color is
 * set from a styled attribute at inflation and changed later by enable and disable helpers, which
 * also toggle enabled and clickable. The color setters take resource ids and resolve them through
 * the stored context. The shorter constructors chain to the three-argument one, which applies the
 * initial color.
 */
package Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.docalarm.sanganichildrenhospital.R;

public class MyButton extends AppCompatButton {

    Context context;

    public MyButton(Context context) {
        this(context, null);
        this.context = context;
    }

    public MyButton(Context context, AttributeSet attrs){
        this(context, attrs, 0);
        this.context = context;
    }

    public MyButton(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        this.context = context;

        // The first styleable entry sets the color, falling back to colorPrimary; the TypedArray
        // is recycled once the color is read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyButton, defStyleAttr, 0);
        int color = typedArray.getColor(0, getResources().getColor(R.color.colorPrimary));
        typedArray.recycle();
        setColor(color);
    }

    private void applyColors(int bgColor, int borderColor) {
        // The cast requires the layout to give the button a GradientDrawable background; any other
        // drawable throws ClassCastException.
        GradientDrawable drawable = (GradientDrawable) getBackground();
        drawable.setColor(bgColor);
        // The border stroke is 1 pixel wide.
        drawable.setStroke(1, borderColor);
    }

    private void setColor(int color) {
        applyColors(color, color);
    }

    public void setGreyColor() {
        setInactiveColor(R.color.colorLightGrey);
    }

    public void setColorResource(int colorRes) {
        setColorResources(colorRes, colorRes);
    }

    /**
     * Both arguments are color resource ids, not color values.
     */
    public void setColorResources(int bgResource, int borderResource) {
        applyColors(context.getResources().getColor(bgResource),
                context.getResources().getColor(borderResource));
    }

    public void disable() {
        setEnabled(false);
        setClickable(false);
        // An alpha of 125 out of 255 makes the background half transparent to show the disabled
        // state, and enable restores 255. enableWithColor and disableWithColor change only the
        // color and leave the alpha as it was.
        getBackground().setAlpha(125);
    }

    /**
     * setActiveColor and setInactiveColor both take a color resource id and behave identically.
     */
    public void setActiveColor(int color) {
        setColorResource(color);
    }

    public void enable() {
        setEnabled(true);
        setClickable(true);
        getBackground().setAlpha(255);
    }

    public void setInactiveColor(int color) {
        setColorResource(color);
    }

    public void enablePrimary() {
        enableWithColor(R.color.colorPrimary);
    }

    public void enableWithColor(int color) {
        setEnabled(true);
        setClickable(true);
        setActiveColor(color);
    }

    public void disableGrey() {
        disableWithColor(R.color.colorLightGrey);
    }

    public void disableWithColor(int color) {
        setEnabled(false);
        setClickable(false);
        setInactiveColor(color);
    }

}
