/*
 * Draws a floor plan of modules (rectangles or polygons) with overlay lines, rectangles, ovals and
 * text, and supports drag panning, pinch and double-tap zoom, and tap selection. Plan units are
 * multiplied by scale, then the canvas is translated by pan and zoomed about a focus point. A
 * single tap only stores its screen point; the next onDraw maps it back to plan coordinates and
 * hit-tests each module, notifying the listener of the first hit. Drawing needs the four-argument
 * constructor, since the three-argument one leaves the bitmaps and gesture detector null.
 */
package es.rentador.pickpack;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import es.rentador.pickpack.model.ElementoDibujo;
import es.rentador.pickpack.model.Modulo;

import java.util.ArrayList;
import java.util.List;

public class PlanoView extends View {

	/**
	 * Screen coordinates of the latest single tap, -1 before any tap.
	 */
	float tapX = -1;
	float tapY = -1;
	/**
	 * Screen-pixel pivot for the canvas zoom, moved by pinch and double-tap gestures.
	 */
	float focusX = 0f;
	float focusY = 0f;
	/**
	 * Multiplier from plan units to unzoomed canvas pixels; fontScale does the same for overlay
	 * text sizes.
	 */
	private int scale = Config.FACTOR_ESCALA_PLANO;
	private int fontScale = Config.FACTOR_FUENTE_PLANO;
	List<Modulo> modules = new ArrayList<Modulo>();
	List<ElementoDibujo> drawings = new ArrayList<ElementoDibujo>();
	String selectedName = "";
	
	private OnModuloSelectedListener listener;
	 // positions for panning
	private float panX = 0f;
	private float panY = 0f;

	/**
	 * Set in the constructor to the position of the module whose name prefix matches selectedName;
	 * stays 0 if none does.
	 */
	private double originX = 0;
	private double originY = 0;

	/**
	 * Pointer whose position drives panning, reset on up or cancel and handed over when a second
	 * finger lifts.
	 */
	private int activePointerId = MotionEvent.INVALID_POINTER_ID;

	private float zoom = 1.f;                    // current zoom
	private float maxZoom = 8f;
	private float minZoom = 0.2f;
	int blueColor = Color.BLUE;
	int redColor = Color.RED;
	int greenColor = Color.GREEN;
	/**
	 * Each name list is null until assigned, and null skips that marking; red and green lists are
	 * checked against upper-cased names.
	 */
	List<String> greenNames;
	List<String> redNames;
	List<String> favoriteNames;
	List<String> checkedNames;

	private float lastTouchX;
	private float lastTouchY;

    private android.support.v4.view.GestureDetectorCompat gestureDetector;
    private ScaleGestureDetector scaleDetector;
    
    Bitmap favoriteIcon;
    Bitmap checkIcon;
    Bitmap backgroundImage;

    /**
     * True between a single tap and the next onDraw, which does the hit test.
     */
    private boolean tapPending = false;
    /**
     * Id of the module highlighted in blue; 0 means none, so a module with id 0 can never be
     * selected.
     */
    private int selectedId = 0;
    private boolean enabled = true;
    private Context context;

	public PlanoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new PlanoScaleListener());
    }

	public PlanoView(Context context, List<Modulo> modules, List<ElementoDibujo> drawings,
			String selectedName) {
		this(context, null, 0);
		this.context = context;
		this.modules = modules;
		this.selectedName = selectedName;
		this.drawings = drawings;
		// Zoom starts in proportion to screen height, e.g. a 1920 px tall screen gives 1.5.
		zoom = AppUtils.getScreenHeight(context) / 1280.0f;
        Resources resource = getResources();
        favoriteIcon = BitmapFactory.decodeResource(resource, R.drawable.favorito_plano);
        checkIcon = BitmapFactory.decodeResource(resource, R.drawable.check_plano);
        backgroundImage = BitmapFactory.decodeResource(resource, R.drawable.plano_custom);
        
        // The background is rescaled to the configured width with its aspect ratio kept; e.g. a
        // 1000 x 600 decode with a target of 2000 becomes 2000 x 1200.
        if (backgroundImage.getWidth() != Config.ANCHO_IMAGEN_PLANO_DESARROLLO) {
			float multiplier = (float) Config.ANCHO_IMAGEN_PLANO_DESARROLLO
					/ (float) backgroundImage.getWidth();
			backgroundImage = Bitmap.createScaledBitmap(
					backgroundImage,
					(int) (backgroundImage.getWidth() * multiplier),
					(int) (backgroundImage.getHeight() * multiplier), true);
		}
        
        gestureDetector = new android.support.v4.view.GestureDetectorCompat(context, new PlanoGestureListener());

		// Only the part before the first '-' is compared, so "A12-3" matches a selectedName of
		// "A12"; if several match, the last one sets the origin.
		for (Modulo stand : modules) {
			if (stand.Nombre.split("-")[0].equals(
					selectedName.split("-")[0])) {
				originX = stand.posx;
				originY = stand.posy;
			}
		}
	}

	/**
	 * Inverts the canvas transform (zoom about focus, then pan), giving plan units as ((screen -
	 * focus) / zoom + focus - pan) / scale. With zoom 2, focus 100, pan 0 and scale 10, screen 300
	 * gives (100 + 100) / 10 = 20 plan units, and 200 canvas pixels map back to screen 300.
	 */
	float toPlanX(float screenX) {

		float dX = screenX - focusX;
		float scaledDx = dX * (zoom - 1) / zoom;
		float movedFocusScreen = screenX - scaledDx;

		return (movedFocusScreen - panX) / scale;

	}
	
	float toPlanY(float screenY) {

		float dY = screenY - focusY;
		float scaledDy = dY * (zoom - 1) / zoom;
		float movedFocusScreen = screenY - scaledDy;

		return (movedFocusScreen - panY) / scale;

	}

	@Override
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		canvas.save();
		// Scaling before translating means pan is applied in unzoomed units, matching the inverse
		// in toPlanX and toPlanY.
		canvas.scale(zoom, zoom, focusX, focusY);
		canvas.translate(panX, panY);
		Paint paint = new Paint();
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(2f);
		paint.setStyle(Style.FILL);

		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		textPaint.setTextSize(5f);
		textPaint.setColor(Color.WHITE);
		textPaint.setShadowLayer(0, 0, 0, Color.DKGRAY);
		
		if (Config.TIENE_IMAGEN_FONDO_PLANO) {
			// The background is drawn first at the canvas origin so modules paint over it.
			canvas.drawBitmap(backgroundImage, 0, 0, textPaint);
		}

		for (final Modulo modulo : modules) {
			float tl = scale * (float) modulo.posx;
			float tt = scale * (float) modulo.posy;
			float tr = (float) ((modulo.posx + modulo.x) * scale);
			float tb = (float) ((modulo.posy + modulo.y) * scale);

			/* Check to see whether stand was chosen */
			
            float tapXtranslate = toPlanX(tapX)*scale;
            float tapYtranslate = toPlanY(tapY)*scale;

			// The test uses each module's unrotated box with strict bounds, and modules are tested
			// in list order, so the first hit wins. The listener is called from inside onDraw
			// without a null check, so it must be set before any tap is drawn.
			if (tapPending && selectedId == 0) {
				if ((tapXtranslate > tl && tapXtranslate < tr)
						&& (tapYtranslate > tt && tapYtranslate < tb)) {
					selectedId = modulo._id;
					listener.onModuloSelected(modulo);
					tapPending = false;
				}
			}

			// A red oval outline is drawn 5 px outside the module box, before the fill.
			if (redNames != null && redNames.contains(modulo.Nombre.toUpperCase())) {
				paint.setColor(redColor);
				paint.setStyle(Style.STROKE);
				canvas.drawOval(new RectF(tl - 5, tt - 5, tr + 5, tb + 5), paint);
			}

			// The paint is reset to gray fill because the previous module may have left another
			// color or style.
			paint.setStyle(Style.FILL);
			paint.setColor(Color.GRAY);

			// Name-prefix matching gives red priority over green, and the blue check below
			// overrides both because it runs last.
			if (!selectedName.equals("") && modulo.Nombre.split("-")[0].equals(selectedName.split("-")[0])) {
				paint.setColor(redColor);
				paint.setStyle(Style.FILL);
			} else if ( greenNames != null && greenNames.contains(modulo.Nombre.toUpperCase())) {
				paint.setColor(greenColor);
				paint.setStyle(Style.FILL);
			}

			if (selectedId != 0 && modulo._id == selectedId) {
				paint.setColor(blueColor);
				paint.setStyle(Style.FILL);
			}

			paint.setShadowLayer(8, 5, 5, Color.DKGRAY);
			// The view's layer type is set to software so the paint's shadow layer is drawn under
			// shapes.
			setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
			
			// Rotation pivots on the module's top-left corner in canvas pixels; the matching
			// restore is after the label is drawn.
			if (modulo.angulo != 0) {
				canvas.save();
				canvas.rotate((float) modulo.angulo, tl, tt);
			}
			
			/* Fixed rectangle */
			if (modulo.lp == 0) {
				canvas.drawRect(tl, tt, tr, tb, paint);
			} else {
				
				// 1) Create the path for the polygon / line
	            float startX = (float) modulo.posx;
	            float startY = (float) modulo.posy;
	            float rectWidth = (float) modulo.x;
	            float rectHeight = (float) modulo.y;
	            float levelWidth = (float) modulo.lx;
	            float levelHeight = (float) modulo.ly;
	            
	            // Points come back in plan units and are multiplied by scale only when the path is
	            // built; onDraw calls this only when lp is nonzero.
	            List<PointF> pointList = buildShapePoints(modulo.lp, startX, startY, rectWidth, rectHeight, levelWidth, levelHeight);
	            
	            Path polygonPath = new Path();
	            polygonPath.moveTo(pointList.get(0).x*scale, pointList.get(0).y*scale);
	            for (int i = 1; i < pointList.size(); i++) {
	            	polygonPath.lineTo(pointList.get(i).x*scale, pointList.get(i).y*scale);
				}
				  
				  /* Close the path and draw it on the canvas */
				  polygonPath.close();
				  
				  canvas.drawPath(polygonPath, paint);
			}
			
			// After the shape, so the icons show on top of its fill.
			if (favoriteNames != null && favoriteNames.contains(modulo.Nombre)) {
				// Unlike the red and green lists, favorite and checked names are matched with
				// their original case.
				canvas.drawBitmap(favoriteIcon, tl, tt, textPaint);

			}
			
			if (checkedNames != null && checkedNames.contains(modulo.Nombre)) {
				canvas.drawBitmap(checkIcon, tl, tt, textPaint);

			}

			// The label is offset 1 px right and 6 px down from the box corner, and rotates with
			// the module.
			canvas.drawText(modulo.Nombre, tl + 1, tt + 6, textPaint);
			
			if (modulo.angulo != 0) {
				canvas.restore();
			}
		}

		// Cleared after the loop so a tap that hit nothing is not tested again on later redraws.
		tapPending = false;

		// Dibujar capa superior (texto y cualquier otra figura dibujada)
		paint.setColor(Color.BLUE);
		paint.setStyle(Style.STROKE);
		textPaint.setColor(Color.MAGENTA);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setShadowLayer(8, 1, 1, Color.DKGRAY);
		// Overlays are drawn after all modules, so they sit on top, and they are never rotated.
		for (ElementoDibujo drawable : drawings) {
			  float tl, tt, tr, tb;
			  tl = (float) (drawable.x1*scale);
			  tt = (float) (drawable.y1*scale);
			  tr = (float) (drawable.x2*scale);
			  tb = (float) (drawable.y2*scale);
			  
			  // 1: linea
			  if (drawable.Tipo == 1) {
			  canvas.drawLine(tl, tt, tr,tb, paint);
			  }
			  // 3: texto
			  if (drawable.Tipo == 3) {
			      textPaint.setShadowLayer(0, 0, 0, Color.DKGRAY);
			      textPaint.setTextSize((float) (drawable.TamanyoFuente*fontScale));
			  // Text is drawn 7 px below y1, since drawText positions the baseline, at
			  // TamanyoFuente times fontScale.
			  canvas.drawText(drawable.Texto, tl, tt + 7, textPaint);
			  }
			  
			  // 2: rectangulo
			  if (drawable.Tipo == 2) {
					// For rectangles and ovals, x2 and y2 are treated as width and height added to
					// the start point, while lines use them as the end point.
					canvas.drawRect(tl, tt, tl+tr, tt+tb, paint);
			  }
			  
			  // 4: ovalo
			  if (drawable.Tipo == 4) {
					canvas.drawOval(new RectF(tl, tt, tr+tl, tb+tt), paint);
			  }
			  
		}
		
		canvas.restore();

	}

	/**
	 * Returns the outline in plan units, with the closing point added last. Cases 1-4 cut an lx by
	 * ly notch from one corner, giving six points; cases 11-14 cut that corner diagonally, giving
	 * five. For case 1 with start (0,0), pw 10, ph 6, lx 3 and ly 2, the points are (0,2), (3,2),
	 * (3,0), (10,0), (10,6), (0,6). An unknown type returns an empty list.
	 */
	List<PointF> buildShapePoints(int shapeType, float startx, float starty,
			float pw, float ph, float lx, float ly) {

		List<PointF> pointList = new ArrayList<PointF>();
		PointF pointLast = null;

		switch (shapeType) {
		case 0:
			// "Rect0"
			pointList.add(new PointF(startx, starty));
			pointList.add(new PointF(startx + pw, starty));
			pointList.add(new PointF(startx + pw, starty + ph));
			pointLast = new PointF(startx, starty + ph);
			break;
		case 1:
			// "triangle1LU"
			pointList.add(new PointF(startx, starty + ly));
			pointList.add(new PointF(startx + lx, starty + ly));
			pointList.add(new PointF(startx + lx, starty));
			pointList.add(new PointF(startx + pw, starty));
			pointList.add(new PointF(startx + pw, starty + ph));
			pointLast = new PointF(startx, starty + ph);
			break;
		case 2:
			// "triangle2RU"
			pointList.add(new PointF(startx, starty));
			pointList.add(new PointF(startx + pw - lx, starty));
			pointList.add(new PointF(startx + pw - lx, starty + ly));
			pointList.add(new PointF(startx + pw, starty + ly));
			pointList.add(new PointF(startx + pw, starty + ph));
			pointLast = new PointF(startx, starty + ph);
			break;
		case 3:
			// "triangle3RD"
			pointList.add(new PointF(startx, starty));
			pointList.add(new PointF(startx + pw, starty));
			pointList.add(new PointF(startx + pw, starty + ph - ly));
			pointList.add(new PointF(startx + pw - lx, starty + ph - ly));
			pointList.add(new PointF(startx + pw - lx, starty + ph));
			pointLast = new PointF(startx, starty + ph);
			break;
		case 4:
			// "triangle4LD"
			pointList.add(new PointF(startx, starty));
			pointList.add(new PointF(startx + pw, starty));
			pointList.add(new PointF(startx + pw, starty + ph));
			pointList.add(new PointF(startx + lx, starty + ph));
			pointList.add(new PointF(startx + lx, starty + ph - ly));
			pointLast = new PointF(startx, starty + ph - ly);
			break;
		case 11:
			pointList.add(new PointF(startx, starty + ly));
			pointList.add(new PointF(startx + lx, starty));
			pointList.add(new PointF(startx + pw, starty));
			pointList.add(new PointF(startx + pw, starty + ph));
			pointLast = new PointF(startx, starty + ph);
			break;
		case 12:
			pointList.add(new PointF(startx, starty));
			pointList.add(new PointF(startx + pw - lx, starty));
			pointList.add(new PointF(startx + pw, starty + ly));
			pointList.add(new PointF(startx + pw, starty + ph));
			pointLast = new PointF(startx, starty + ph);
			break;
		case 13:
			pointList.add(new PointF(startx, starty));
			pointList.add(new PointF(startx + pw, starty));
			pointList.add(new PointF(startx + pw, starty + ph - ly));
			pointList.add(new PointF(startx + pw - lx, starty + ph));
			pointLast = new PointF(startx, starty + ph);
			break;
		case 14:
			pointList.add(new PointF(startx, starty));
			pointList.add(new PointF(startx + pw, starty));
			pointList.add(new PointF(startx + pw, starty + ph));
			pointList.add(new PointF(startx + lx, starty + ph));
			pointLast = new PointF(startx, starty + ph - ly);
			break;
		default:
			return pointList;
		}

		pointList.add(pointLast);
		return pointList;

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// Both detectors see every event, and returning true keeps the rest of the gesture coming
		// to this view.
		scaleDetector.onTouchEvent(ev);
		
		gestureDetector.onTouchEvent( ev );

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		  case MotionEvent.ACTION_DOWN: {
			    break;
			  }

		  case MotionEvent.ACTION_MOVE: {
			  break;

		  }

		  case MotionEvent.ACTION_UP:
		  case MotionEvent.ACTION_CANCEL: {
			  activePointerId = MotionEvent.INVALID_POINTER_ID;
			  break;
		  }

		  // When the active finger lifts, the other finger (index 1 if 0 lifted, otherwise 0)
		  // becomes active, and lastTouch is rebased so the next scroll does not jump.
		  case MotionEvent.ACTION_POINTER_UP: {
		    final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
		            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		    final int pointerId = ev.getPointerId(pointerIndex);
		    if (pointerId == activePointerId) {
		      // This was our active pointer going up. Choose a new
		      // active pointer and adjust accordingly.
		      final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
		      lastTouchX = ev.getX(newPointerIndex);
		      lastTouchY = ev.getY(newPointerIndex);
		      activePointerId = ev.getPointerId(newPointerIndex);
		    }
		    break;
		  }
		}       

		return true;

	}

	public void setOnStandSeleccionadoListener(
			OnModuloSelectedListener l) {
		listener = l;
	}

	public interface OnModuloSelectedListener {
		public void onModuloSelected(Modulo module);
	}
	
	private class PlanoScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
       
		@Override
        public boolean onScale(ScaleGestureDetector detector) {
			// A pinch centred elsewhere moves the focus; pan takes up that shift so the plan stays put.
			panX += (detector.getFocusX() - focusX) * (zoom - 1) / zoom;
			panY += (detector.getFocusY() - focusY) * (zoom - 1) / zoom;
			// The scale factor is applied before clamping, e.g. 8 times 1.1 gives 8.8, which is
			// clamped back to 8.
			zoom *= detector.getScaleFactor();
			focusX = detector.getFocusX();
			focusY = detector.getFocusY();
            // Don't let the object get too small or too large.
            zoom = Math.max(minZoom, Math.min(zoom, maxZoom));
            invalidate();
            return true;
        }
    }
	
	class PlanoGestureListener extends GestureDetector.SimpleOnGestureListener {
		
		 /**
		  * The tap only records its point; selection happens in the next onDraw. Resetting
		  * selectedId lets a new module match, and a tap on empty space leaves none highlighted.
		  */
		 @Override public boolean onSingleTapUp( MotionEvent e )
		    {
			 	final float currentX = e.getX();
				final float currentY = e.getY();
			 	tapX = currentX;
				tapY = currentY;
				tapPending = true;
				selectedId = 0;
				invalidate();
		        return true;
		    }
		
		 @Override public boolean onScroll( MotionEvent e1, MotionEvent e2, float distX, float distY )
		    {
			 	// The distance arguments are ignored; movement is measured from lastTouch on the
			 	// active pointer.
			 	final int pointerIndex = e2.findPointerIndex(activePointerId);
	            final float currentX = e2.getX(pointerIndex);
	            final float currentY = e2.getY(pointerIndex);

	            // Only move if the ScaleGestureDetector isn't processing a gesture.
	            if (!scaleDetector.isInProgress()) {
	                final float dx = currentX - lastTouchX;
	                final float dy = currentY - lastTouchY;

	                // Dividing by zoom keeps the plan under the finger, e.g. a 40 px drag at zoom
	                // 2 adds 20 to pan, which shows as 40 px on screen.
	                panX += dx/zoom;
	                panY += dy/zoom;

	                invalidate();
	            }

	            // lastTouch is updated even while scaling, so panning resumes without a jump after
	            // a pinch.
	            lastTouchX = currentX;
	            lastTouchY = currentY;
		    	

	            return true;
	        }
		 
		 @Override public boolean onDown( MotionEvent e )
		    {
			  final float x = e.getX();
		      final float y = e.getY();

		      lastTouchX = x;
		      lastTouchY = y;
		      // Seeds the active pointer and last position that onScroll measures from.
		      activePointerId = e.getPointerId(0);
		        return true;
		    }
		
		 @Override public boolean onDoubleTap( MotionEvent e )
		    {

			 // The focus moves toward the tap point while the view keeps its place; at zoom 1 the
			 // factor is 0, so the focus becomes the tap point exactly.
			 focusX = e.getX() + (focusX-e.getX())*(zoom-1)/zoom;
			 focusY = e.getY() + (focusY-e.getY())*(zoom-1)/zoom;
			 // Zoom doubles, clamped to 0.1 below here rather than minZoom, and to maxZoom above.
			 zoom = Math.max(0.1f, Math.min(zoom * 2.f, maxZoom));			   
			   invalidate();
		        return true;
		    }
		
		
	}
}
