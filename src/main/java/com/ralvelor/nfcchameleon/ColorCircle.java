package com.ralvelor.nfcchameleon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hue ring picker: the angle of a touch on the ring picks a color from m_colors, and the center
 * disc shows it.
 */
class ColorCircle extends View {
    private interface Constants
    {
        /**
         * Shared by onMeasure for the center radius and by onDraw for the center disc.
         */
        float center_radius_scale = .75f;
    }

    private int[] m_colors;
    private Paint m_ringPainter;
    private Paint m_centerCirclePainter;
    private Paint m_fingerCirclePainter;
    private float m_radius_center;
    private float m_strokewidth;
    private OnColorChangedListener m_colorChangeListener;
    private boolean m_trackingCenter;
    private boolean m_highlightCenter;
    private boolean m_paintCenter;
    private float m_colorRadius;
    private float m_fingerRadius;
    private boolean m_effect;
    private boolean m_paintFingerCircle;
    private boolean m_drawLine;
    private float m_colorPosX;
    private float m_colorPosY;
    private float m_effectRadius = 0.1f;

    public ColorCircle(Context context) {
        super(context);
        initPainter();
    }

    public ColorCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPainter();
    }

    public void setRadius(float r)
    {
        m_colorRadius = r;
    }

    public void modusReadDrawLine(boolean v)
    {
        m_drawLine = v;
    }

    void initPainter() {
        // Initialize our circle painter
        m_colors = new int[] {
                0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
                0xFFFFFF00, 0xFFFF0000
        };

        // Centered at 0,0 because onDraw translates the canvas to the view center. Null positions
        // space the stops evenly.
        Shader s = new SweepGradient(0, 0, m_colors, null);
        m_ringPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_ringPainter.setShader(s);
        m_ringPainter.setStyle(Paint.Style.STROKE);

        m_fingerCirclePainter = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_fingerCirclePainter.setStyle(Paint.Style.STROKE);
        m_fingerCirclePainter.setStrokeWidth(7);
        m_fingerCirclePainter.setColor(Color.parseColor("#AAFFFFFF"));
        // atan2(-200, 0) is -PI/2, the top of the ring, since screen y grows downward.
        double a = Math.atan2(-200,0);
        m_colorPosX = (int) (m_colorRadius * Math.cos(a));
        m_colorPosY = (int) (m_colorRadius * Math.sin(a));

        // Initialize our center color painter.
        m_centerCirclePainter = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_centerCirclePainter.setStrokeWidth(5);

        m_effect = false;
    }

    public void setGrey()
    {
        // Same hues at alpha 0x55. The center color is recomputed against these stops, so it fades
        // too.
        m_colors = new int[] {
                0x55FF0000, 0x55FF00FF, 0x550000FF, 0x5500FFFF, 0x5500FF00,
                0x55FFFF00, 0x55FF0000
        };

        Shader s = new SweepGradient(0, 0, m_colors, null);
        m_ringPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_ringPainter.setShader(s);
        m_ringPainter.setStyle(Paint.Style.STROKE);

        invalidate();

        m_centerCirclePainter.setColor(calculateCurrentColor(m_colorPosX,m_colorPosY));

        invalidate();
    }

    /**
     * Restores the opaque stops, which must stay equal to those in initPainter.
     */
    public void fromGreyToColor()
    {
        // Initialize our circle painter
        m_colors = new int[] {
                0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
                0xFFFFFF00, 0xFFFF0000
        };

        Shader s = new SweepGradient(0, 0, m_colors, null);
        m_ringPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_ringPainter.setShader(s);
        m_ringPainter.setStyle(Paint.Style.STROKE);

        invalidate();

        m_centerCirclePainter.setColor(calculateCurrentColor(m_colorPosX, m_colorPosY));

        invalidate();
    }

    /**
     * Set the color displayed in the center of the circle and redraw it.
     * @param color
     * The color to set.
     */
    public void setColor(int color) {
        m_centerCirclePainter.setColor(color);
        invalidate();
    }

    /**
     * Return the currently selected color.
     */
    public int getColor() {
        return m_centerCirclePainter.getColor();
    }

    /**
     * Set a listener to receive a callback when the color changes.
     */
    public void setOnColorChangedListener(OnColorChangedListener r) {
        m_colorChangeListener = r;
    }

    public void setCenterPaint(boolean b)
    {
        m_paintCenter = b;
    }

    public void setFingerCirclePaint(boolean b)
    {
        m_paintFingerCircle = b;
    }

    /**
     * Moves the marker onto the ring at the hue of color; saturation and value are ignored.
     */
    public void setFingerCircle(int color)
    {
        float angle = colorToAngle(color);
        float[] pt = calculateFingerPosition(angle);
        m_colorPosX = pt[0];
        m_colorPosY = pt[1];
        invalidate();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */

    @Override
    protected void onDraw(Canvas canvas)
    {
        float outer_radius = Math.min(getWidth(), getHeight()) / 2;

        // The ring starts outside the center radius plus twice the center stroke of 5, which is 10
        // px more.
        float touch_feedback_ring = m_radius_center + (m_centerCirclePainter.getStrokeWidth()*2);

        // Moves the origin to the view center. The gradient, the marker position and the touch
        // coordinates are all relative to it.
        canvas.translate(getWidth() / 2, getHeight() / 2);

        // Draw the color ring.
        m_strokewidth = outer_radius - touch_feedback_ring;
        // While the grow effect runs, growFingerCircle() owns m_fingerRadius; otherwise it is 60% of
        // the ring stroke.
        if(!m_effect) m_fingerRadius = m_strokewidth * 0.6f;
        m_ringPainter.setStrokeWidth(m_strokewidth);
        // Drawn at m_colorRadius, which only setRadius sets; the stroke is centered on that
        // radius.
        canvas.drawCircle(0, 0, m_colorRadius, m_ringPainter);

        // In read mode, a radial segment through the marker replaces the marker circle.
        if(m_drawLine)canvas.drawLine(linePointA()[0],linePointA()[1],linePointB()[0],linePointB()[1],m_fingerCirclePainter);
        else canvas.drawCircle(m_colorPosX, m_colorPosY, m_fingerRadius, m_fingerCirclePainter);

        if(m_paintCenter) {
            m_centerCirclePainter.setColor(getColor());
            // The center disc radius is 0.75 of the ring radius minus 5.
            canvas.drawCircle(0, 0, (m_colorRadius * Constants.center_radius_scale) - 5, m_centerCirclePainter);
        }

        //DRAW TRACKING CIRCLE
        m_trackingCenter=false;
        if (m_trackingCenter) {
            m_centerCirclePainter.setStyle(Paint.Style.STROKE);
            if (m_highlightCenter) {
                m_centerCirclePainter.setAlpha(0xFF);
            } else {
                m_centerCirclePainter.setAlpha(0x80);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int max_width = MeasureSpec.getSize(widthMeasureSpec);
        int max_height = MeasureSpec.getSize(heightMeasureSpec);
        int size = Math.min(max_width, max_height);
        // The view is a square of the smaller spec size, and the spec mode is ignored. Size 400
        // gives a center radius of 150. onDraw then gets an outer radius of 200, a ring stroke of
        // 200 - 160 = 40 and a marker radius of 24.
        m_radius_center = (size * Constants.center_radius_scale) / 2;
        setMeasuredDimension(size, size);
    }

    /**
     * Return the average of two int values. The unit represents the relative weight of v1 and v2:
     * 0 means 100% of v1, 1 means 0% of v1 and 100% of v2.
     * @param v1
     * The first value.
     * @param v2
     * The second value.
     * @param unit
     * The relative weight of v1 and v2.
     * @return The int value that is the weighted average of v1 and v2.
     */
    private int ave(int v1, int v2, float unit)
    {
        // ave(0, 255, 0.5) is 128, and ave(255, 0, 0.5) is also 128.
        return Math.round((v2-v1) * unit) + v1;
    }

    /**
     * Calculate the angle of the rotation depending on the color that the user wants to set
     * @param color which user wants to set.
     */
    private float colorToAngle(int color)
    {
        float [] colors = new float[3];
        Color.colorToHSV(color,colors);
        // The ring lists hues in falling order (red 0, magenta 300, blue 240, and so on), so the
        // hue is negated to match the angle used by calculateCurrentColor. Blue, hue 240, gives
        // -4.19 rad, the same direction as 2.09 rad (unit 1/3), where blue sits on the ring.
        return (float)-Math.toRadians(colors[0]);
    }

    /**
     * Calculate the position of the circle with the given angle.
     * @param angle which is needed to calculate the position of the circle.
     */
    private float[] calculateFingerPosition(float angle)
    {
        float x = (float) (m_colorRadius * Math.cos(angle));
        float y = (float) (m_colorRadius * Math.sin(angle));

        return new float[]{x,y};
    }

    /**
     * Interpolate the color between all colors of the Array with the given unit.
     * @param unit of the direction to show the corresponding color.
     */
    private int interpColor (int[] colors, float unit)
    {
        if (unit <= 0)
        {
            return colors[0];
        }
        if (unit >= 1)
        {
            return colors[colors.length - 1];
        }

        // Seven stops give six equal segments. Unit 0.25 gives p 1.5, i 1 and fraction 0.5,
        // halfway between magenta and blue: 0xFF8000FF.
        float p = unit * (colors.length - 1);
        int i = (int)p;
        p -= i;

        // now p is just the fractional part [0...1) and i is the index
        int c0 = colors[i];
        // i + 1 stays in range because unit < 1 keeps p below colors.length - 1.
        int c1 = colors[i + 1];

        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);

        return Color.argb(a, r, g, b);
    }

    /**
     * Listen for clicks on the color picker.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - (getWidth() / 2);
        float y = event.getY() - (getHeight() / 2);

        //BOUND EVENT - CHANGE COLOR CAUSE WHEN THE TOUCH EVENT IS BOUND OF THE FINGER CIRCLE
        boolean inside_outer_edge = PointF.length(x, y) <= m_colorRadius + m_fingerRadius + 25;
        boolean outside_inner_edge = PointF.length(x, y) >= m_colorRadius - m_fingerRadius - 25;

        if(inside_outer_edge && outside_inner_edge) {

            Log.e("SUPER ", x + "   " + inside_outer_edge);

            Log.e("SUPER ", x + "   " + inside_outer_edge);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Both band tests passed to get here, so this is always true and the break is
                    // taken.
                    m_trackingCenter = inside_outer_edge;
                    if (m_trackingCenter) {
                        m_highlightCenter = true;
                        invalidate();
                        break;
                    }
                case MotionEvent.ACTION_MOVE:
                    if (m_trackingCenter) {
                        if (m_highlightCenter != inside_outer_edge) {
                            m_highlightCenter = inside_outer_edge;
                            invalidate();
                        }
                    } else {
                        // Take the color at the touched angle
                        int newcolor = calculateCurrentColor(x, y);
                        m_centerCirclePainter.setColor(newcolor);

                        if (m_colorChangeListener != null) {
                            m_colorChangeListener.onColorChanged(this, newcolor);
                        }
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // If this is tracking the center, check to see whether the user lifted their
                    // finger over it,
                    // which we'll interpret as them choosing the color.
                    if (m_trackingCenter) {
                        if (inside_outer_edge) {
                            if (m_colorChangeListener != null) {
                                m_colorChangeListener.onColorPicked(this,
                                        m_centerCirclePainter.getColor());
                            }
                        }

                        m_trackingCenter = false; // so we draw w/o halo
                        invalidate();
                    }
                    break;
            }
        }
        // Always consumes the event, even outside the band, so the view keeps receiving the
        // gesture.
        return true;
    }

    /**
     * Calculate the current color when you touch the touch display and move around the circle without the finger.
     * @param x-position of the finger.
     * @param y-position of the finger.
     */
    private int calculateCurrentColor(float x , float y)
    {
        float angle = (float) Math.atan2(y, x);
        // need to turn angle [-PI ... PI] into unit [0....1]
        float unit = angle / (2 * (float)Math.PI);

        // atan2 returns [-PI, PI], and negative units wrap into [0, 1). A touch straight above the
        // center gives -PI/2, unit -0.25, then 0.75: halfway between green and yellow, 0xFF80FF00.
        if (unit < 0) {
            unit += 1;
        }

        float[] pt = calculateFingerPosition(angle);

        // When enabled, the marker snaps onto the ring at this angle, whatever the distance of the
        // touch. setGrey and fromGreyToColor reach this with the current marker position.
        if(m_paintFingerCircle) {
            m_colorPosX = pt[0];
            m_colorPosY = pt[1];
        }

        return interpColor(m_colors, unit);

    }

    /**
     * Inner end of the marker segment: one marker radius inside the ring, at the marker's angle.
     */
    private float[] linePointA()
    {
        float angle = (float) Math.atan2(m_colorPosY, m_colorPosX);

        float x = (float) ((m_colorRadius - m_fingerRadius) * Math.cos(angle));
        float y = (float) ((m_colorRadius - m_fingerRadius) * Math.sin(angle));

        return new float[]{x,y};
    }

    /**
     * Outer end of the marker segment: one marker radius outside the ring.
     */
    private float[] linePointB()
    {
        float angle = (float) Math.atan2(m_colorPosY, m_colorPosX);

        float x = (float) ((m_colorRadius + m_fingerRadius) * Math.cos(angle));
        float y = (float) ((m_colorRadius + m_fingerRadius) * Math.sin(angle));

        return new float[]{x,y};
    }

    public void fingerCircleEffect()
    {
        growFingerCircle();
    }

    /**
     * Must run on a thread with a Looper, since new Handler() binds to it. The radius restarts at
     * 4 and grows 3 px per step until it reaches 60% of the last drawn ring stroke. For a stroke
     * of 40, the target of 24 is passed at 25 after eight steps.
     */
    public void growFingerCircle() {
        m_effect = true;
        final Handler handler = new Handler();
        m_effectRadius = 1f;
        handler.post(new Runnable() {
            @Override
            public void run() {
                m_effectRadius += 3f;
                m_fingerRadius = m_effectRadius;
                // m_strokewidth is 0 until the first onDraw, so an effect started earlier stops
                // after one step.
                if(m_fingerRadius>=m_strokewidth * 0.6f)
                {
                    m_effect = false;
                    handler.removeCallbacks(this);
                    m_effectRadius=0;
                }
                invalidate();
                // Keep growing the finger circle until the effect has finished
                if (m_effect) handler.postDelayed(this, 1);
            }
        });
    }
}
