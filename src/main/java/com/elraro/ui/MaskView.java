/*
 * Paints a white layer over the whole view, punches a transparent circular hole through it and
 * draws a light gray ring around the hole. The hole's radius grows with the shorter side of the
 * view: 150 below 550px, 200 from 550 and 250 from 800. Orientation is known only from the last
 * onConfigurationChanged call, stored in newConfig. After a landscape change the circle sits at
 * one third width and half height. Otherwise, including before any change, it sits at half width
 * and one third height.
 */
package com.elraro.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

public class MaskView extends View {
    /**
     * Null until the first configuration change, and in that state onDraw uses the portrait
     * position.
     */
    private Configuration newConfig;

    public MaskView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // For a 720x1280 view the shorter side is 720, so the radius is 200. At 1080 the second
        // check overrides the first and gives 250.
        float radius = 150f;
        int w = getWidth();
        if (w > getHeight()) {
            w = getHeight();
        }
        if (w >= 550) {
            radius = 200f;
        }
        if (w >= 800) {
            radius = 250f;
        }
        System.out.println("min: " + w);
        if (newConfig != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Drawing goes to an off-screen ARGB bitmap so the DST_OUT circle can clear its
                // pixels to full transparency before the layer is copied onto the view's canvas.
                Bitmap tempBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Canvas tempCanvas = new Canvas(tempBitmap);
                tempCanvas.drawBitmap(tempBitmap, 0f, 0f, null);
                tempCanvas.drawColor(Color.WHITE);

                // Integer division happens before the float conversion, so a width of 1280 gives
                // 426, not 426.67.
                float x = getWidth() / 3;
                float y = getHeight() / 2;

                Paint p = new Paint();
                p.setColor(Color.BLACK);
                p.setStyle(Paint.Style.FILL);
                p.setStrokeWidth(2.5f);
                // DST_OUT removes the destination wherever the circle paints, which cuts the hole
                // through the white fill.
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                tempCanvas.drawCircle(x, y, radius, p);

                // This second paint has no transfer mode and draws only the outline, so the ring
                // lands on the edge of the hole.
                Paint pt = new Paint();
                pt.setColor(Color.LTGRAY);
                pt.setStyle(Paint.Style.STROKE);
                pt.setStrokeWidth(2f);
                tempCanvas.drawCircle(x, y, radius, pt);

                canvas.drawBitmap(tempBitmap, 0, 0, null);
                // A new bitmap is made on each draw, so this one is released as soon as it has
                // been copied.
                tempBitmap.recycle();
            } else {
                Bitmap tempBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Canvas tempCanvas = new Canvas(tempBitmap);
                tempCanvas.drawBitmap(tempBitmap, 0f, 0f, null);
                tempCanvas.drawColor(Color.WHITE);

                // A 720x1280 view puts the centre at (360, 426).
                float x = getWidth() / 2;
                float y = getHeight() / 3;

                Paint p = new Paint();
                p.setColor(Color.BLACK);
                p.setStyle(Paint.Style.FILL_AND_STROKE);
                p.setStrokeWidth(2f);
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                tempCanvas.drawCircle(x, y, radius, p);

                Paint pt = new Paint();
                pt.setColor(Color.LTGRAY);
                pt.setStyle(Paint.Style.STROKE);
                pt.setStrokeWidth(2f);
                tempCanvas.drawCircle(x, y, radius, pt);

                canvas.drawBitmap(tempBitmap, 0, 0, null);
                tempBitmap.recycle();
            }
        } else {
            // No configuration change has been seen yet, so the same layout as portrait is used.
            Bitmap tempBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(tempBitmap);
            tempCanvas.drawBitmap(tempBitmap, 0f, 0f, null);
            tempCanvas.drawColor(Color.WHITE);

            float x = getWidth() / 2;
            float y = getHeight() / 3;

            Paint p = new Paint();
            p.setColor(Color.BLACK);
            p.setStyle(Paint.Style.FILL_AND_STROKE);
            p.setStrokeWidth(2f);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            tempCanvas.drawCircle(x, y, radius, p);

            Paint pt = new Paint();
            pt.setColor(Color.LTGRAY);
            pt.setStyle(Paint.Style.STROKE);
            pt.setStrokeWidth(2f);
            tempCanvas.drawCircle(x, y, radius, pt);

            canvas.drawBitmap(tempBitmap, 0, 0, null);
            tempBitmap.recycle();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Stored before the super call, and onDraw reads it on its next pass.
        this.newConfig = newConfig;
        super.onConfigurationChanged(newConfig);
    }
}
