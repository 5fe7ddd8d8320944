/*
 * Button whose background repeatedly sweeps a shine band from left to right over a flat colour.
 * The animation is built as an AnimationDrawable once the button first gets a width. The colour,
 * shine drawable and band width come from the ShiningButton styled attributes.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free.crosspromote;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatButton;

import torsazo.fastcharging.fastcharge.quickcharge.free.R;

public class ShiningButton extends AppCompatButton {
    // Width of the shine band in pixels.
    private int shineWidth;

    private Drawable shineDrawable, backgroundDrawable;

    public ShiningButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ShiningButton,
                0, 0);
        try {
            // The default colour has zero alpha, so it is transparent.
            int bgColor = styledAttributes.getColor(R.styleable.ShiningButton_shineBackground, 0xFFFFFF);
            shineDrawable = styledAttributes.getDrawable(R.styleable.ShiningButton_shineDrawable);
            // The default of 100 is in pixels, not dp.
            shineWidth = styledAttributes.getDimensionPixelSize(R.styleable.ShiningButton_shineWidth, 100);

            backgroundDrawable = new ColorDrawable(bgColor);


        } catch (Exception e) {
            Log.e("ShiningButton", "Failed to initialize!");
        } finally {
            styledAttributes.recycle();
        }
    }

    /**
     * Each cycle holds the plain background for 1000 ms, then shows 20 frames of 3000/5/20 = 30 ms
     * each, a 600 ms sweep. The cycle repeats because the drawable is not set to one-shot.
     */
    private void startShine() {
        final AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.addFrame(backgroundDrawable, 1000);
        int total_duration = 3000;
        int buttonWidth = this.getWidth();
        for (int i = 0; i < 20; i++) {
            LayerDrawable layer = new LayerDrawable(new Drawable[]{backgroundDrawable, shineDrawable});
            // left runs from -shineWidth at i=0 to buttonWidth at i=19, so the band starts and
            // ends fully outside the button. For a width of 300 and a shine of 100, left goes
            // -100, -78, … up to 300. The right inset keeps the band shineWidth wide.
            int left = (int) (1.0f * i * (buttonWidth + this.shineWidth) / (20 - 1) - this.shineWidth);
            layer.setLayerInset(1, left, 0, buttonWidth - this.shineWidth - left, 0);
            animationDrawable.addFrame(layer, total_duration / 5 / 20);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(animationDrawable);
        }
        animationDrawable.start();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Start the animation when the view width changed from zero
        if (width != 0 && oldWidth == 0) {
            startShine();
        }
    }
}
