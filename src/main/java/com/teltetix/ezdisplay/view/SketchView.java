/*
 * Lets the user draw freehand on a transparent view: touch events build Path objects, and onDraw
 * paints all of them in red. A down event starts a new path and appends it to strokes. Moves
 * extend it with straight segments, and up adds a last segment and ends the stroke. Strokes build
 * up for the view's lifetime, since no method clears the list.
 */
package com.teltetix.ezdisplay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A transparent layer that draws the finger's strokes, one Path per stroke. */
public class SketchView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Path> strokes = new ArrayList<Path>();
    private Path currentStroke;

    public SketchView(Context context) {
        super(context);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The width scales with screen density: on a density 3.0 screen the stroke is 6*3 = 18
        // pixels.
        paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentStroke = new Path();
                currentStroke.moveTo(x, y);
                // The path is added at down so it is drawn while it is still being traced.
                strokes.add(currentStroke);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no open stroke, such as one after an up, is ignored.
                if (currentStroke != null) {
                    currentStroke.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentStroke != null) {
                    currentStroke.lineTo(x, y);
                }
                currentStroke = null;
                break;
            default:
                // Other actions, such as a cancel or a second finger, return false without
                // redrawing and leave currentStroke open, so later moves keep extending it.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Path stroke : strokes) {
            canvas.drawPath(stroke, paint);
        }
    }
}
