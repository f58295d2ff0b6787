/*
 * Runs an Android background-eraser screen. It takes a bitmap from BackgroundLoader, scales it to
 * fit the screen and uses it as a backup base, then redraws that base into a displayed working
 * bitmap. Touch gestures edit the working bitmap with a brush eraser, a brush restore, a lasso
 * crop or a colour-based fill. Each finished edit becomes one entry across parallel history lists
 * (path, cleared pixels, action code, brush width). Undo and redo move entries between these
 * lists, and redrawAll rebuilds the working bitmap by replaying them over the backup; when the
 * history is full, its oldest entry is baked into the backup. On Next, the working bitmap's
 * transparency is applied to the full-size source in the static resultBitmap before
 * BackgroundActivity is started.
 */
package com.selrolin.backgrounderaser.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.material.tabs.TabLayout;
import com.selrolin.auto.background.changer.R;
import com.selrolin.chooser.editor.BackgroundLoader;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

/**
 * All editor state is held in plain fields that the view listeners, posted runnables and the touch
 * listener read and write on the main thread.
 */
public class MainActivity extends Activity {

	/**
	 * When true, loadImage first tries the saved BITMAP_EDITED image as the starting base;
	 * onCreate sets it just before calling loadImage.
	 */
	boolean loadEditedOnStart;
	TouchImageView imageView;
	/**
	 * Picks the blur radius, 10 when set and 1 otherwise, for every stroke drawn or replayed,
	 * including strokes that were first drawn under the other setting.
	 */
	public boolean softEdge = false;
	private ProgressBar progressBar;

	private TextView softEdgeText;
	private CheckBox softEdgeChkBox;

	private InterstitialAd interstitialAd;

	/**
	 * Screen density truncated to an int; its only use is scaling topOffset.
	 */
	int displayDensity;

	/**
	 * Vertical shift, in view pixels, taken off tap positions before fill hit-testing; set to
	 * displayDensity * 66.
	 */
	public float topOffset;

	private ImageView resetButton;
	/**
	 * Points cleared by the fill in progress; saveHistory hands this vector to vectorHistory and
	 * starts a new one, so each fill entry owns its own list.
	 */
	Vector<Point> pixels;
	int savedCount = 0;
	/**
	 * Set once a stroke point lands inside the working bitmap; strokes that never do are not
	 * saved.
	 */
	boolean strokeDrawn;

	/**
	 * Output image read by the next screen; prepareResultBitmap builds it and onDestroy recycles
	 * it.
	 */
	public static Bitmap resultBitmap;
	/**
	 * sourceBitmap is the full-size input, patternBitmap its screen-fitted copy (or the source
	 * itself when already small enough) used to paint restored pixels, backupBitmap the base that
	 * history is replayed onto, and workingBitmap the displayed image that drawCanvas draws into.
	 */
	Bitmap sourceBitmap, backupBitmap, workingBitmap, patternBitmap;
	private Path currentPath;
	/**
	 * Stroke width in bitmap pixels, fixed at stroke start from eraserWidth and the zoom.
	 */
	int brushWidth;
	BrushView brushView;
	Canvas drawCanvas;
	/**
	 * True only when getScaledSource made a smaller copy, which tells prepareResultBitmap to map
	 * the edits back onto the full-size source.
	 */
	boolean hasScaledSource;

	/**
	 * touchReady lets a stroke go on after more fingers land once it has had touchThreshold moves;
	 * fillActive marks that the last tap started a fill the threshold slider may redo.
	 */
	boolean touchReady, fillActive;
	int touchX, touchY, touchCount;
	/**
	 * Set by the threshold slider so that runDelayedFill first drops the previous fill entry
	 * before filling again.
	 */
	boolean pendingFill = false;
	boolean edited = false;

	RelativeLayout imageContainer;
	LinearLayout topBar, bottomBar, thresholdContainer, widthContainer, mainLayout;
	Point screenSize;
	int screenWidth, screenHeight;

	public boolean panMode = false;

	ImageView undoButton, redoButton, backgroundButton;
	TextView nextButton;

	int maxHistory = 10;

	/**
	 * The four undo lists describe one action per index and are always added to and removed from
	 * together; the four redo lists mirror them the same way.
	 */
	private ArrayList<Path> pathHistory = new ArrayList<Path>();
	private ArrayList<Path> redoHistory = new ArrayList<Path>();
	private ArrayList<Vector<Point>> redoVectorHistory = new ArrayList<Vector<Point>>();
	private ArrayList<Vector<Point>> vectorHistory = new ArrayList<Vector<Point>>();
	Vector<Integer> brushWidthHistory = new Vector<Integer>();
	Vector<Integer> actionHistory = new Vector<Integer>();
	Vector<Integer> redoActionHistory = new Vector<Integer>();
	Vector<Integer> redoBrushWidthHistory = new Vector<Integer>();
	int undoBase = 0;
	/**
	 * 0 when idle, 1 during a single-finger gesture, 5 once a multi-finger or pan gesture has
	 * taken over; undo, redo and Next do nothing while it is not 0.
	 */
	int busy = 0;

	final int modeErase = 1;
	final int modeRestore = 2;
	// 1 erase, 2 restore, 3 erase matching colour, 4 flood fill, 7 lasso
	int mode = 1;
	final int modeThird = 1;
	final int modeFourth = 2;

	/**
	 * Largest difference per RGB channel that colorsMatch still treats as the same colour.
	 */
	int threshold = 50;
	/**
	 * Number of move events after which a second finger no longer cancels the stroke.
	 */
	int touchThreshold = 20;
	final float minBrush = 20.0f;
	/**
	 * Brush diameter in screen pixels; the width slider sets it to progress + minBrush, so 20 to
	 * 170.
	 */
	float eraserWidth = 70.0f;

	final int widthMax = 150;
	final int offsetMax = 270;
	final int offsetCenter = 350;
	/**
	 * Distance in view pixels subtracted from the finger's y to get the stroke point, so a
	 * positive value draws above the finger; starts at 350.
	 */
	int offsetY = offsetCenter;

	final int defaultSize = 50;

	float prevX = 0, prevY = 0;
	float touchRawX = 0, touchRawY = 0;

	int moveStartX, moveStartY;

	// view seek bars
	SeekBar offsetSeekBar = null, widthSeekBar = null, thresholdSeekBar = null;
	private TabLayout tabLayout;


	/**
	 * initScreenMetrics has to run before loadImage, because getScaledSource fits the image to
	 * screenWidth and screenHeight; the bitmaps come from BackgroundLoader.backgroundBitmap.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		progressBar = findViewById(R.id.progressBar);
		progressBar.setVisibility(View.INVISIBLE);

		interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
		interstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onAdLoaded(Ad ad) {
				Log.d("Constraints", "Interstitial ad is loaded and ready to be displayed!");
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				Log.e("Constraints", "Interstitial ad failed to load: " + adError.getErrorMessage());
			}

			@Override
			public void onAdClicked(Ad ad) {
				Log.d("Constraints", "Interstitial ad clicked!");
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				Log.d("Constraints", "Interstitial ad impression logged!");
			}

			@Override
			public void onInterstitialDisplayed(Ad ad) {
				Log.e("Constraints", "Interstitial ad displayed.");
			}

			// The ad is shown only from onBackPressed, so closing it completes the back action by
			// releasing the source and finishing.
			@Override
			public void onInterstitialDismissed(Ad ad) {
				Log.e("Constraints", "Interstitial ad dismissed.");
				// Release the source image and finish the activity
				if (sourceBitmap != null) {
					sourceBitmap.recycle();
					sourceBitmap = null;
				}
				finish();
			}
		});
		interstitialAd.loadAd();
		initState();
		mainLayout = findViewById(R.id.mainLayOut);
		widthContainer = findViewById(R.id.widthcontainer);
		thresholdContainer = findViewById(R.id.thresholdcontainer);
		thresholdContainer.setVisibility(View.INVISIBLE);
		imageView = findViewById(R.id.drawingImageView);
		brushView = findViewById(R.id.brushContainingView);
		topBar = findViewById(R.id.topBar);
		bottomBar = findViewById(R.id.bottomBar);
		imageContainer = findViewById(R.id.imageViewContainer);
		nextButton = findViewById(R.id.next);
		undoButton = findViewById(R.id.undoBtn);
		redoButton = findViewById(R.id.redoBtn);
		resetButton = findViewById(R.id.resetBtn);
		offsetSeekBar = findViewById(R.id.offsetSeekBar);
		widthSeekBar = findViewById(R.id.widthSeekBar);
		thresholdSeekBar = findViewById(R.id.thresholdSeekBar);
		backgroundButton = findViewById(R.id.bg_button);
		backgroundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A modal popup anchored above the button offers three container backgrounds; each
				// choice changes only the view behind the image, never the edited bitmaps, and
				// then closes the popup.
				final SimpleTooltip dialog = new SimpleTooltip.Builder(MainActivity.this).anchorView(v).text("").gravity(Gravity.TOP).dismissOnOutsideTouch(true).dismissOnInsideTouch(false).modal(true).contentView(R.layout.background_layout).transparentOverlay(true).backgroundColor(Color.argb(255, 255, 255, 255)).build();
				ImageView white_bg = (ImageView) dialog.findViewById(R.id.white_bg);
				ImageView black_bg = (ImageView) dialog.findViewById(R.id.black_bg);
				ImageView transparent_bg = (ImageView) dialog.findViewById(R.id.transparent_bg);
				white_bg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						imageContainer.setBackgroundResource(R.drawable.white_pattern);
						dialog.dismiss();
					}
				});
				black_bg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						imageContainer.setBackgroundResource(R.drawable.black_pattern);
						dialog.dismiss();
					}
				});
				transparent_bg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						imageContainer.setBackgroundResource(R.drawable.pattern);
						dialog.dismiss();
					}
				});
				dialog.show();

			}
		});
		softEdgeChkBox = findViewById(R.id.softEdgeChkBox);
		softEdgeText = findViewById(R.id.softEdgeText);

		// Tapping the label toggles the checkbox too, keeping softEdge equal to its checked state.
		softEdgeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				softEdgeChkBox.setChecked(!softEdgeChkBox.isChecked());
				softEdge = softEdgeChkBox.isChecked();
			}
		});
		softEdgeChkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				softEdge = softEdgeChkBox.isChecked();
			}
		});
		initScreenMetrics();
		bindButtons();
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		sourceBitmap = BackgroundLoader.backgroundBitmap;
		loadEditedOnStart = true;
		loadImage();
		// The brush cursor starts at the screen centre.
		moveBrushCursor(screenSize.x / 2, screenSize.y / 2);
		imageView.setOnTouchListener(new EditTouchListener());
		widthSeekBar.setMax(widthMax);
		// The listeners are attached after the starting progress is set, so these starting values
		// fire no callbacks; width progress 50 gives the 70 px default.
		widthSeekBar.setProgress((int)(eraserWidth - minBrush));
		widthSeekBar.setOnSeekBarChangeListener(new WidthSeekListener());
		offsetSeekBar.setMax(700);
		offsetSeekBar.setProgress(offsetY + offsetCenter);
		offsetSeekBar.setOnSeekBarChangeListener(new OffsetSeekListener());
		thresholdSeekBar.setMax(50);
		thresholdSeekBar.setProgress(25);
		thresholdSeekBar.setOnSeekBarChangeListener(new ThresholdSeekListener());
		tabLayout = findViewById(R.id.tabLayout);
		tabLayout.addTab(tabLayout.newTab().setText("Eraser"));
		tabLayout.addTab(tabLayout.newTab().setText("Auto"));
		tabLayout.addTab(tabLayout.newTab().setText("Lesso"));
		tabLayout.addTab(tabLayout.newTab().setText("Reset"));
		tabLayout.addTab(tabLayout.newTab().setText("Zoom"));
		// Tab positions map to modes; position 3, labelled Reset, enters restore mode, while the
		// actual reset is behind resetButton.
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				switch (tab.getPosition()) {
					case 0:
						enterBrushMode();
						break;
					case 1:
						enterAutoMode();
						break;
					case 2:
						enterLassoMode();
						break;
					case 3:
						enterRestoreMode();
						break;
					case 4:
						enterPanMode();
						break;
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
	}

	/**
	 * Blocks touches and the threshold slider, then runs the fill 100 ms later on the main thread
	 * so the progress bar can be drawn first; FillFinishRunnable lifts the block another 100 ms
	 * after the fill.
	 */
	private void runDelayedFill() {
		Runnable r = null;
		thresholdContainer.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		thresholdSeekBar.setEnabled(false);
		Handler updateHandler = new Handler();
		r = new Runnable() {
			@Override
			public void run() {
				// When the threshold changes, the previous fill entry is removed and the image
				// replayed, so the new fill starts from the pixels as they were before that fill.
				if (pendingFill) {
					undoLastFill();
				}
				if (touchX >= 0 && touchX < workingBitmap.getWidth() && touchY >= 0 && touchY < workingBitmap.getHeight()) {
					int targetColor = workingBitmap.getPixel(touchX, touchY);
					Point p = new Point(touchX, touchY);
					floodFill(workingBitmap, p, targetColor, 0);
				}
				// fillActive is false here when the tapped pixel was already fully transparent,
				// because floodFill then returns early, so no empty entry is recorded.
				if (fillActive) {
					saveHistory();
					clearRedoHistory();
					undoButton.setEnabled(true);
					redoButton.setEnabled(false);
				}
				new Handler().postDelayed(new FillFinishRunnable(), 100);
			}
		};
		updateHandler.postDelayed(r, 100);
	}

	/**
	 * The threshold bar reappears only if the editor is still in auto-fill mode (4) when the fill
	 * ends.
	 */
	class FillFinishRunnable implements Runnable {
		@Override
		public void run() {
			progressBar.setVisibility(View.INVISIBLE);
			if (mode == 4) {
				thresholdContainer.setVisibility(View.VISIBLE);
			}
			thresholdSeekBar.setEnabled(true);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

	// scanline flood fill; every changed pixel is recorded in pixels
	private void floodFill(Bitmap image, Point node, int targetColor, int replacementColor) {
		// A fully transparent start pixel leaves nothing to fill. colorsMatch never matches 0, and
		// the only caller passes 0 as the replacement, so each cleared pixel stops matching; this
		// is what lets the queue drain.
		if (targetColor == 0) {
			fillActive = false;
			return;
		}
		Queue<Point> queue = new LinkedList<Point>();
		queue.add(node);
		while (queue.size() > 0) {
			Point n = queue.poll();
			if (!colorsMatch(image.getPixel(n.x, n.y), targetColor)) {
				continue;
			}
			// w is the same Point object as n, so the west walk moves n itself; e starts one
			// column to the right, so the start pixel is cleared only by the west loop.
			Point w = n;
			Point e = new Point(n.x + 1, n.y);
			// The west loop runs down to column 0 and the east loop up to width - 1, so a region
			// touching the image's left or right edge is cleared up to the edge.
			while ((w.x >= 0) && colorsMatch(image.getPixel(w.x, w.y), targetColor)) {
				image.setPixel(w.x, w.y, replacementColor);
				pixels.add(new Point(w.x, w.y));
				// Each cleared pixel queues its matching neighbours above and below; a point
				// queued twice is harmless, because once cleared it fails the colour check when
				// polled.
				if ((w.y > 0) && colorsMatch(image.getPixel(w.x, w.y - 1), targetColor))
					queue.add(new Point(w.x, w.y - 1));
				if ((w.y < image.getHeight() - 1) && colorsMatch(image.getPixel(w.x, w.y + 1), targetColor))
					queue.add(new Point(w.x, w.y + 1));
				w.x--;
			}
			while ((e.x < image.getWidth()) && colorsMatch(image.getPixel(e.x, e.y), targetColor)) {
				image.setPixel(e.x, e.y, replacementColor);
				pixels.add(new Point(e.x, e.y));
				if ((e.y > 0) && colorsMatch(image.getPixel(e.x, e.y - 1), targetColor))
					queue.add(new Point(e.x, e.y - 1));
				if ((e.y < image.getHeight() - 1) && colorsMatch(image.getPixel(e.x, e.y + 1), targetColor))
					queue.add(new Point(e.x, e.y + 1));
				e.x++;
			}
		}
	}

	private void beginStroke(TouchImageView im, Bitmap b, float touchRawX, float touchRawY) {
		float zoom = getZoom();
		// Strokes shift y by offsetY, the cursor offset from the slider, while fills use
		// topOffset; both paths convert view coordinates to bitmap pixels as (raw - translation) /
		// zoom.
		touchRawY -= offsetY;
		if (redoHistory.size() > 0) { // clear redo history when drawing begins
			clearRedoHistory();
		}
		int x, y;
		PointF realOffset = getTransform();
		// For example, a touch at x 500 with a translation of 100 at zoom 2 maps to bitmap x 200.
		x = (int) ((touchRawX - realOffset.x) / zoom);
		y = (int) ((touchRawY - realOffset.y) / zoom);
		currentPath.moveTo(x, y);
		if (mode == modeLasso) {
			moveStartX = x;
			moveStartY = y;
		}
		// Dividing by zoom keeps the on-screen width equal to eraserWidth: 70 at zoom 2 gives a
		// 35-pixel stroke in the bitmap.
		brushWidth = (int) (eraserWidth / zoom);
	}

	private void extendStroke(TouchImageView im, Bitmap b, float touchRawX, float touchRawY) {
		// Moves are counted up to touchThreshold; at 20 the stroke becomes touchReady and the
		// listener keeps drawing even with extra fingers down.
		if (touchCount < touchThreshold) {
			touchCount++;
			if (touchCount == touchThreshold) {
				touchReady = true; // long strokes keep drawing when more fingers touch
			}
		}
		float zoom = getZoom();
		touchRawY -= offsetY;
		PointF realOffset = getTransform();
		int x = (int) ((touchRawX - realOffset.x) / zoom);
		int y = (int) ((touchRawY - realOffset.y) / zoom);
		// Points on row 0 or column 0 do not count, since the test is strictly greater than 0.
		if (!strokeDrawn) { // remember whether the stroke reached the image
			if ((x > 0) && (x < b.getWidth()) && (y > 0) && (y < b.getHeight())) {
				strokeDrawn = true;
			}
		}
		currentPath.lineTo(x, y);
	}

	/**
	 * On a hit, stores the bitmap point in touchX and touchY for later threshold reruns and starts
	 * a new fill; pendingFill is cleared so that no earlier entry is removed.
	 */
	private void beginFill(float touchRawX, float touchRawY) {
		fillActive = false;
		float zoom = getZoom();
		touchRawY -= topOffset;
		int x, y;
		PointF realOffset = getTransform();
		x = (int) ((touchRawX - realOffset.x) / zoom);
		y = (int) ((touchRawY - realOffset.y) / zoom);
		// Uses < width and < height, as runDelayedFill does, so a tap past the far edge starts no
		// fill and records no empty history entry.
		if ((x >= 0) && (x < workingBitmap.getWidth()) && (y >= 0) && (y < workingBitmap.getHeight())) {
			fillActive = true;
			touchX = x;
			touchY = y;
			pendingFill = false;
			runDelayedFill();
		}
	}

	/**
	 * Clears every pixel in the whole bitmap that is close to the tapped colour, not only the
	 * connected region, and records one fill entry only when at least one pixel changed.
	 */
	private void fillAtPoint(float rawX, float rawY) {
		fillActive = false;
		float zoom = getZoom();
		rawY -= topOffset;
		PointF realOffset = getTransform();
		int x = (int) ((rawX - realOffset.x) / zoom);
		int y = (int) ((rawY - realOffset.y) / zoom);
		if ((x < 0) || (x > workingBitmap.getWidth()) || ((y < 0) || (y > workingBitmap.getHeight()))) {
			return;
		}
		int replacement = 0;
		int tc = workingBitmap.getPixel(x, y);
		// A fully transparent tap has no colour to match.
		if (tc == replacement) {
			return;
		}
		touchX = x;
		touchY = y;
		floodAllMatching(workingBitmap, tc, replacement);
		if (pixels.size() == 0) {
			return;
		}
		fillActive = true;
		if (redoHistory.size() > 0) { // clear redo history when fill is applied
			clearRedoHistory();
		}
		saveHistory();
	}

	/**
	 * Has to run before any touch, because beginStroke and the fills write into currentPath and
	 * pixels.
	 */
	private void initState() {
		currentPath = new Path();
		pixels = new Vector<Point>();
	}

	private void saveHistory() {
		// remove oldest history if maximum reached
		if (pathHistory.size() >= maxHistory) {
			// The oldest entry is baked into backupBitmap before removal, so it stays in the image
			// but can no longer be undone; applyPendingStrokes reads index 0, so it must run
			// before these removes.
			applyPendingStrokes();
			vectorHistory.remove(0);
			pathHistory.remove(0);
			actionHistory.remove(0);
			brushWidthHistory.remove(0);
		}
		// first entry: enable undo, disable redo
		if (pathHistory.size() == 0) {
			undoButton.setEnabled(true);
			redoButton.setEnabled(false);
		}
		// record the action type of the current mode
		if (mode == modeErase) {
			actionHistory.add(actionDraw);
		} else if (mode == modeRestore) {
			actionHistory.add(actionBackground);
		} else if (mode == 4 || mode == 3) {
			actionHistory.add(actionFill);
		} else if (mode == modeLasso) {
			actionHistory.add(modeLasso);
		}
		// A width is stored for every action, although only the two brush actions use it when
		// replayed.
		brushWidthHistory.add(brushWidth);
		// History takes over the path and the pixel list; fresh ones are created so that later
		// edits leave the stored entry alone.
		pathHistory.add(currentPath); // add stroke
		currentPath = new Path(); // reset path
		vectorHistory.add(pixels);
		pixels = new Vector<Point>();
	}

	/**
	 * Redraws the whole current path on each move, straight into workingBitmap. Erasing writes
	 * transparent pixels with SRC, so they replace rather than blend. Restoring paints through a
	 * repeating shader of patternBitmap; drawn from the bitmap origin, it puts back the scaled
	 * source pixel at the same position.
	 */
	private void drawStrokePreview() {
		Paint drawPaint = new Paint();
		BlurMaskFilter blur;
		if (softEdge) {
			blur = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);
		} else {
			blur = new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL);
		}
		drawPaint.setMaskFilter(blur);
		if (mode == modeErase) {
			drawPaint.setStrokeWidth(brushWidth);
			drawPaint.setColor(Color.TRANSPARENT);
			drawPaint.setStyle(Paint.Style.STROKE);
			drawPaint.setAntiAlias(true);
			drawPaint.setStrokeJoin(Paint.Join.ROUND);
			drawPaint.setStrokeCap(Paint.Cap.ROUND);
			drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		} else if (mode == modeRestore) {
			drawPaint.setStrokeWidth(brushWidth);
			drawPaint.setStyle(Paint.Style.STROKE);
			drawPaint.setAntiAlias(true);
			drawPaint.setStrokeJoin(Paint.Join.ROUND);
			drawPaint.setStrokeCap(Paint.Cap.ROUND);
			BitmapShader shader = new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			drawPaint.setColor(Color.WHITE);
			drawPaint.setShader(shader);
		}
		drawCanvas.drawPath(currentPath, drawPaint);
		imageView.invalidate();
	}

	/**
	 * Applies a lasso: the copy keeps the current image, the working bitmap is cleared, and the
	 * path is filled with the default opaque paint. Drawing the copy with SRC_IN then keeps only
	 * the pixels inside the outline. A FILL paint closes an open path, so the outline need not end
	 * where it began.
	 */
	private void eraseWithStroke() {
		Bitmap currentImg = workingBitmap.copy(workingBitmap.getConfig(), true);
		Canvas copyCanvas = new Canvas(currentImg);
		copyCanvas.drawBitmap(workingBitmap, 0, 0, null);
		drawCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		BlurMaskFilter blur;
		if (softEdge) {
			blur = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);
		} else {
			blur = new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL);
		}
		Paint eraserPaint = new Paint();
		eraserPaint.setMaskFilter(blur);
		eraserPaint.setAntiAlias(true);
		drawCanvas.drawPath(currentPath, eraserPaint);
		eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		drawCanvas.drawBitmap(currentImg, 0, 0, eraserPaint);
		imageView.invalidate();
	}

	/**
	 * With a scaled display copy, builds a full-size mask: an opaque rectangle with the working
	 * bitmap stretched over it in DST_OUT stays opaque only where the edit is transparent. Drawing
	 * that mask over the source in DST_OUT then removes those areas. A 540x960 working bitmap over
	 * a 1080x1920 source clears about a 2x2 block per erased pixel. Without scaling, the working
	 * bitmap is copied as it is.
	 */
	private void prepareResultBitmap() {
		if (hasScaledSource) {
			Bitmap newBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
			Canvas eraserCanvas = new Canvas(newBitmap);
			Paint holePaint = new Paint();
			BlurMaskFilter blur;

			if (softEdge) {
				blur = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);
			} else {
				blur = new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL);
			}

			holePaint.setMaskFilter(blur);

			holePaint.setColor(Color.argb(255, 255, 255, 255));
			Rect displaySrcRect = new Rect(0, 0, workingBitmap.getWidth(), workingBitmap.getHeight());
			Rect displayDestRect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
			eraserCanvas.drawRect(displayDestRect, holePaint);
			holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			eraserCanvas.drawBitmap(workingBitmap, displaySrcRect, displayDestRect, holePaint);
			resultBitmap = null;
			resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
			Canvas bitmapCanvas = new Canvas(resultBitmap);
			bitmapCanvas.drawBitmap(sourceBitmap, 0, 0, null);
			holePaint = new Paint();
			holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			bitmapCanvas.drawBitmap(newBitmap, 0, 0, holePaint);
		} else {
			resultBitmap = null;
			resultBitmap = workingBitmap.copy(workingBitmap.getConfig(), true);
		}
	}

	/**
	 * Wider images are fitted to screenWidth and the rest to screenHeight; a 2000x1000 source on a
	 * 1080-wide screen becomes 1080x540 at scale 0.54. When the fit is larger than the source in
	 * either dimension, the source itself is returned and hasScaledSource stays false.
	 */
	public Bitmap getScaledSource(boolean correctAspect) {
		if (sourceBitmap == null) {
			return null;
		}
		float scaledWidth = sourceBitmap.getWidth();
		float scaledHeight = sourceBitmap.getHeight();
		float fitWidth, fitHeight;
		if (scaledWidth > scaledHeight) {
			fitWidth = screenWidth;
			fitHeight = (fitWidth * scaledHeight) / scaledWidth;
		} else {
			fitHeight = screenHeight;
			fitWidth = (fitHeight * scaledWidth) / scaledHeight;
		}
		if ((fitWidth > scaledWidth) || (fitHeight > scaledHeight)) {
			return sourceBitmap;
		}
		scaledWidth = fitWidth;
		scaledHeight = fitHeight;
		Bitmap backdrop = Bitmap.createBitmap((int) scaledWidth, (int) scaledHeight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(backdrop);
		float scale = scaledWidth / sourceBitmap.getWidth();
		Matrix scaledMatrix = new Matrix();
		// fitHeight was derived with the same ratio as scale, so paddingY differs from 0 only by
		// float rounding.
		float paddingY = scaledHeight - (sourceBitmap.getHeight() * scale);
		scaledMatrix.postTranslate(0, paddingY / 2);
		// preScale puts the scale before the translation, so the padding is applied in output
		// pixels.
		scaledMatrix.preScale(scale, scale);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		c.drawBitmap(sourceBitmap, scaledMatrix, paint);
		hasScaledSource = true;
		return backdrop;
	}

	/**
	 * The density is truncated, so 2.75 gives 2 and a topOffset of 132 rather than 181.5.
	 */
	public void initScreenMetrics() {
		Display display = getWindowManager().getDefaultDisplay();
		screenSize = new Point();
		display.getSize(screenSize);
		float d = getResources().getDisplayMetrics().density;
		displayDensity = (int) d;
		topOffset = displayDensity * 66;
		Rect visibleRect = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
		screenWidth = screenSize.x;
		screenHeight = screenSize.y;
	}

	public void moveBrushCursor(float cx, float cy) {
		brushView.offsetY = offsetY;
		brushView.centerX = cx;
		brushView.centerY = cy;
		brushView.circleRadius = eraserWidth / 2;
		brushView.invalidate();
	}

	/**
	 * The next screen gets the image through the static resultBitmap, not through the intent.
	 */
	public void openNextActivity(Bitmap bitmapToSave, int cameFrom) {
		Intent nextIntent = new Intent(this, BackgroundActivity.class);
		startActivity(nextIntent);
	}

	/**
	 * Scans column by column and clears every matching pixel, adding each to pixels; the cost is
	 * one getPixel per pixel, however many match.
	 */
	public void floodAllMatching(Bitmap image, int targetColor, int replacementColor) {
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				int sc = image.getPixel(x, y);
				if (colorsMatch(sc, targetColor)) {
					image.setPixel(x, y, replacementColor);
					pixels.add(new Point(x, y));
				}
			}
		}
		imageView.invalidate();
	}

	/**
	 * Fully transparent pixels never match anything, which makes them fill boundaries; otherwise
	 * alpha is ignored. With threshold 25, (200,100,50) and (220,90,60) match, as the channel
	 * differences are 20, 10 and 10, while a red of 230 would not.
	 */
	public boolean colorsMatch(int c1, int c2) {
		if ((c1 == 0) || (c2 == 0)) {
			return false;
		}
		if (c1 == c2) {
			return true;
		}
		int redDiff = Math.abs(Color.red(c1) - Color.red(c2));
		int greenDiff = Math.abs(Color.green(c1) - Color.green(c2));
		int blueDiff = Math.abs(Color.blue(c1) - Color.blue(c2));
		if ((redDiff <= threshold) && (greenDiff <= threshold) && (blueDiff <= threshold)) {
			return true;
		}
		return false;
	}

	public void bindButtons() {
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmReset();
			}
		});
		undoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				undo();
			}
		});
		redoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				redo();
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNextClicked();
			}
		});
	}

	/**
	 * Name of the app-private file that loadEditedBitmap opens through openFileInput.
	 */
	private static final String BITMAP_EDITED = "BITMAP_EDITED";

	/**
	 * Rebuilds workingBitmap from backupBitmap and replays every history entry in order. Brush
	 * strokes use their stored width and the current softEdge, fill entries set their recorded
	 * pixels to 0, and lasso entries crop to their path as eraseWithStroke does. With copyForSave
	 * true, the restore tint and the invalidate are skipped, leaving an untinted image for
	 * prepareResultBitmap.
	 */
	public void redrawAll(boolean copyForSave) {
		drawCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		drawCanvas.drawBitmap(backupBitmap, 0, 0, null);
		for (int i = 0; i < pathHistory.size(); i++) {
			int size = brushWidthHistory.get(i);
			// This local mode holds the stored action code and hides the field inside the loop;
			// after the loop, mode means the field again.
			int mode = actionHistory.get(i);
			BlurMaskFilter blur;
			if (softEdge) {
				blur = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);
			} else {
				blur = new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL);
			}
			Paint paint = new Paint();
			paint.setMaskFilter(blur);
			if (mode == actionDraw) {
				paint.setColor(Color.TRANSPARENT);
				paint.setStyle(Paint.Style.STROKE);
				paint.setAntiAlias(true);
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setStrokeCap(Paint.Cap.ROUND);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
				paint.setStrokeWidth(size);
			} else if (mode == actionBackground) {
				paint.setStrokeWidth(size);
				paint.setStyle(Paint.Style.STROKE);
				paint.setAntiAlias(true);
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setStrokeCap(Paint.Cap.ROUND);
				BitmapShader shader = new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				paint.setColor(Color.WHITE);
				paint.setShader(shader);
			} else if (mode == actionFill) {
				Vector<Point> v = vectorHistory.get(i);
				for (int j = 0; j < v.size(); j++) {
					Point p = v.get(j);
					int replacement = 0;
					workingBitmap.setPixel(p.x, p.y, replacement);
				}
				continue;
			} else if (mode == modeLasso) {
				Bitmap currentImg = workingBitmap.copy(workingBitmap.getConfig(), true);
				Canvas copyCanvas = new Canvas(currentImg);
				copyCanvas.drawBitmap(workingBitmap, 0, 0, null);
				Canvas lassoCanvas = new Canvas(workingBitmap);
				lassoCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
				Paint eraserPaint = new Paint();
				lassoCanvas.drawPath(pathHistory.get(i), eraserPaint);
				eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				lassoCanvas.drawBitmap(currentImg, 0, 0, eraserPaint);
				continue;
			}
			drawCanvas.drawPath(pathHistory.get(i), paint);
		}
		// In restore mode the tint is laid back under the rebuilt image, as enterRestoreMode does.
		if (!copyForSave) {
			if (mode == modeRestore) {
				Bitmap currentImg = workingBitmap.copy(workingBitmap.getConfig(), false);
				drawCanvas.drawBitmap(patternBitmap, 0, 0, null);
				drawCanvas.drawColor(Color.argb(150, 0, 255, 20));
				drawCanvas.drawBitmap(currentImg, 0, 0, null);
			}
			imageView.invalidate();
		}
	}

	/**
	 * On Yes, every history list is cleared and backupBitmap becomes a fresh copy of
	 * patternBitmap, so later replays start from the unedited scaled source.
	 */
	public void confirmReset() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Warning!");
		builder.setMessage("Progress will be lost. Are you sure?");
		builder.setNeutralButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.cancel();
			}
		});
		builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				clearAllHistory();
				if (backupBitmap.isRecycled()) {
					return;
				}
				// patternBitmap is drawn over the working bitmap so the restored image shows at
				// once.
				drawCanvas.drawBitmap(patternBitmap, 0, 0, null);
				if (backupBitmap != null) {
					backupBitmap.recycle();
					backupBitmap = null;
				}
				backupBitmap = patternBitmap.copy(patternBitmap.getConfig(), true);
				imageView.invalidate();
				undoButton.setEnabled(false);
				redoButton.setEnabled(false);
				fillActive = false;
			}
		});
		builder.show();
	}

	/**
	 * Empties both the undo and the redo side; the image itself is left as it is.
	 */
	public void clearAllHistory() {
		undoButton.setEnabled(false);
		redoButton.setEnabled(false);
		vectorHistory.clear();
		redoVectorHistory.clear();
		pathHistory.clear();
		brushWidthHistory.clear();
		actionHistory.clear();
		redoHistory.clear();
		redoBrushWidthHistory.clear();
		redoActionHistory.clear();
	}

	public void clearRedoHistory() {
		redoButton.setEnabled(false);
		redoVectorHistory.clear();
		redoHistory.clear();
		redoBrushWidthHistory.clear();
		redoActionHistory.clear();
	}

	/**
	 * In restore mode the working bitmap carries the tint, so it is rebuilt untinted, the result
	 * is taken, and the tint is drawn again so the screen looks unchanged.
	 */
	public void onNextClicked() {
		if (busy != 0) {
			return;
		}
		if ((mode == modeRestore) && (!patternBitmap.isRecycled())) {
			redrawAll(true);
			prepareResultBitmap();
			Bitmap currentImg = workingBitmap.copy(workingBitmap.getConfig(), false);
			try {
				drawCanvas.drawBitmap(patternBitmap, 0, 0, null);
				drawCanvas.drawColor(Color.argb(150, 0, 255, 20));
				drawCanvas.drawBitmap(currentImg, 0, 0, null);
			} catch (Exception e) {
			}
		} else {
			prepareResultBitmap();
		}
		// openNextActivity runs in the task's background step.
		new OpenNextTask().execute();
	}

	/**
	 * Blocks touches while the next screen is launched and lifts the block once the launch step
	 * returns.
	 */
	private class OpenNextTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				openNextActivity(resultBitmap, 1);
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPreExecute() {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// stop loading
			progressBar.setVisibility(View.INVISIBLE);
			savedCount++;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

	/**
	 * Moves the newest entry of each undo list to the end of the matching redo list and rebuilds
	 * the image; the undo button is turned off when this empties the history.
	 */
	public void undo() {
		if (busy != 0) {
			return;
		}
		// Clearing fillActive stops the threshold slider from rerunning a fill that may no longer
		// be the last entry.
		fillActive = false;

		int overallSize = pathHistory.size();
		if (overallSize == 0) {
			return;
		}
		int toUndo = 1;
		if ((overallSize - toUndo) <= 0 ) {
			undoButton.setEnabled(false);
		}
		int ov = overallSize - 1;
		redoVectorHistory.add(vectorHistory.remove(ov));
		redoHistory.add(pathHistory.remove(ov));
		redoActionHistory.add(actionHistory.remove(ov));
		redoBrushWidthHistory.add(brushWidthHistory.remove(ov));
		if(!redoButton.isEnabled()){
			redoButton.setEnabled(true);
		}
		redrawAll(false);
	}

	/**
	 * Reverse of undo: the last redo entry goes back on top of the history and the image is
	 * rebuilt.
	 */
	public void redo() {
		if (busy != 0) {
			return;
		}
		fillActive = false;
		int redoSize = redoHistory.size();
		if (redoSize == 0) {
			return;
		}
		if ((redoSize - 1) <= 0) {
			redoButton.setEnabled(false);
		}
		int ov = redoHistory.size() - 1;
		vectorHistory.add(redoVectorHistory.remove(ov));
		pathHistory.add(redoHistory.remove(ov));
		actionHistory.add(redoActionHistory.remove(ov));
		brushWidthHistory.add(redoBrushWidthHistory.remove(ov));
		// enable undo button if needed
		if(!undoButton.isEnabled()){
			undoButton.setEnabled(true);
		}
		redrawAll(false);
	}

	/**
	 * Action codes stored in actionHistory: fills from modes 3 and 4 share actionFill, and a lasso
	 * stores modeLasso itself as its code.
	 */
	final int actionDraw = 1;
	final int actionBackground = 2;
	final int actionFill = 6;
	final int modeLasso = 7;

	/**
	 * When leaving restore mode, mode is switched before redrawAll so the rebuild leaves out the
	 * restore tint.
	 */
	public void enterLassoMode() {
		widthContainer.setVisibility(View.VISIBLE);
		thresholdContainer.setVisibility(View.INVISIBLE);
		if (mode == modeRestore) {
			mode = modeLasso;
			redrawAll(false);
		}
		imageView.setPan(false);
		panMode = false;
		mode = modeLasso;
		brushView.setMode(3);
		brushView.invalidate();
	}

	public void enterBrushMode() {
		widthContainer.setVisibility(View.VISIBLE);
		thresholdContainer.setVisibility(View.INVISIBLE);
		if (mode == modeRestore) {
			mode = modeErase;
			if (pathHistory.size() > 0) {
				redrawAll(false);
			}
		}
		imageView.setPan(false);
		panMode = false;
		mode = modeErase;
		brushView.setMode(1);
		brushView.invalidate();
	}

	/**
	 * Entering restore mode bakes a preview into workingBitmap: the scaled source, a green wash of
	 * alpha 150, then the current image on top, so erased areas show the original under green
	 * while kept areas look the same. The copy is taken first because the next draws overwrite
	 * workingBitmap.
	 */
	public void enterRestoreMode() {
		if (mode != modeRestore) {
			if (patternBitmap != null) {
				Bitmap currentImg = workingBitmap.copy(workingBitmap.getConfig(), false);
				try {
					drawCanvas.drawBitmap(patternBitmap, 0, 0, null);
					drawCanvas.drawColor(Color.argb(150, 0, 255, 20));
					drawCanvas.drawBitmap(currentImg, 0, 0, null);
				} catch (Exception e) {
				}
			}
		}
		widthContainer.setVisibility(View.VISIBLE);
		thresholdContainer.setVisibility(View.INVISIBLE);
		imageView.setPan(false);
		panMode = false;
		mode = modeRestore;
		brushView.setMode(1);
		brushView.invalidate();
	}

	/**
	 * Coming from another mode, fillActive is cleared so the threshold slider does nothing until a
	 * new fill is tapped.
	 */
	public void enterAutoMode() {
		if (mode != 4) {
			fillActive = false;
		}
		widthContainer.setVisibility(View.INVISIBLE);
		thresholdContainer.setVisibility(View.VISIBLE);
		if (mode == modeRestore) {
			mode = 4;
			redrawAll(false);
		}
		brushView.setMode(2);
		mode = 4;
		imageView.setPan(false);
		panMode = false;
		brushView.invalidate();
	}

	/**
	 * Leaves mode unchanged; panMode alone makes the touch listener pass every event to the image
	 * view.
	 */
	public void enterPanMode() {
		imageView.setPan(true);
		panMode = true;
		brushView.setMode(0);
		brushView.invalidate();
	}

	/**
	 * The saved edited image becomes the base when it exists and loadEditedOnStart is set;
	 * otherwise a copy of patternBitmap does. History is cleared, since its entries were recorded
	 * against the previous bitmaps, and the editor returns to brush mode.
	 */
	public void loadImage() {
		hasScaledSource = false;
		if (patternBitmap != null) {
			patternBitmap.recycle();
			patternBitmap = null;
		}
		if (workingBitmap != null) {
			workingBitmap.recycle();
			workingBitmap = null;
		}
		drawCanvas = null;
		patternBitmap = getScaledSource(true);
		if (patternBitmap != null) {
			if (loadEditedOnStart) {
				Bitmap image = loadEditedBitmap();
				if (image != null) {
					backupBitmap = image.copy(Bitmap.Config.ARGB_8888, true);
					image.recycle();
				} else {
					backupBitmap = patternBitmap.copy(Bitmap.Config.ARGB_8888, true);
				}
			} else {
				backupBitmap = patternBitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
		}
		workingBitmap = Bitmap.createBitmap(backupBitmap.getWidth(), backupBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		drawCanvas = new Canvas(workingBitmap);
		drawCanvas.drawBitmap(backupBitmap, 0, 0, null);
		imageView.setImageBitmap(workingBitmap);
		clearAllHistory();
		enterBrushMode();
	}

	// bakes the oldest history entry into the backup bitmap
	public void applyPendingStrokes() {
		Canvas backupCanvas = new Canvas(backupBitmap);
		// The loop runs once, for index 0; each action is drawn as in redrawAll, but the target is
		// backupBitmap.
		for (int i = 0; i < 1; i++) {
			int size = brushWidthHistory.get(i);
			int mode = actionHistory.get(i);
			BlurMaskFilter blur;
			if (softEdge) {
				blur = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);
			} else {
				blur = new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL);
			}
			Paint paint = new Paint();
			paint.setMaskFilter(blur);
			if (mode == actionDraw) {
				paint.setColor(Color.TRANSPARENT);
				paint.setStyle(Paint.Style.STROKE);
				paint.setAntiAlias(true);
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setStrokeCap(Paint.Cap.ROUND);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
				paint.setStrokeWidth(size);
			} else if (mode == actionBackground) {
				paint.setStrokeWidth(size);
				paint.setStyle(Paint.Style.STROKE);
				paint.setAntiAlias(true);
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setStrokeCap(Paint.Cap.ROUND);
				BitmapShader shader = new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				paint.setColor(Color.WHITE);
				paint.setShader(shader);
			} else if (mode == actionFill) {
				Vector<Point> v = vectorHistory.get(i);
				for (int j = 0; j < v.size(); j++) {
					Point p = v.get(j);
					int replacement = 0;
					backupBitmap.setPixel(p.x, p.y, replacement);
				}
				continue;
			} else if (mode == modeLasso) {
				Bitmap currentImg = backupBitmap.copy(backupBitmap.getConfig(), true);
				Canvas copyCanvas = new Canvas(currentImg);
				copyCanvas.drawBitmap(backupBitmap, 0, 0, null);
				backupCanvas = new Canvas(backupBitmap);
				backupCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
				Paint eraserPaint = new Paint();
				eraserPaint.setAntiAlias(true);
				backupCanvas.drawPath(pathHistory.get(i), eraserPaint);
				eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				backupCanvas.drawBitmap(currentImg, 0, 0, eraserPaint);
				continue;
			}
			backupCanvas.drawPath(pathHistory.get(i), paint);
		}
	}

	/**
	 * With an ad ready, back shows it and the dismiss listener finishes the activity; otherwise
	 * the source is released and the activity finishes at once.
	 */
	@Override
	public void onBackPressed() {
		if (interstitialAd.isAdLoaded()) {
			interstitialAd.show();
		} else {
			if (sourceBitmap != null) {
				sourceBitmap.recycle();
				sourceBitmap = null;
			}
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Releases every bitmap, including the static resultBitmap shared with the next screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (backupBitmap != null) {
			backupBitmap.recycle();
			backupBitmap = null;
		}
		if (sourceBitmap != null) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		if (patternBitmap != null) {
			patternBitmap.recycle();
			patternBitmap = null;
		}
		if (workingBitmap != null) {
			workingBitmap.recycle();
			workingBitmap = null;
		}
		if (resultBitmap != null) {
			resultBitmap.recycle();
			resultBitmap = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// restores the pixels of the last fill so it can be redone with a new threshold
	public void undoLastFill() {
		// Only a fill at the top of the history is dropped; the history must not be empty, as
		// index -1 would throw.
		int ov = pathHistory.size() - 1;
		if (actionHistory.get(ov) == actionFill) {
			vectorHistory.remove(ov);
			pathHistory.remove(ov);
			actionHistory.remove(ov);
			brushWidthHistory.remove(ov);
			// Replaying the remaining history gives back each pixel as it was before the fill,
			// so erasing done earlier at the same points stays. Recycled bitmaps throw when drawn,
			// so nothing is replayed once either bitmap is released.
			if (!workingBitmap.isRecycled() && !patternBitmap.isRecycled()) {
				redrawAll(false);
			}
		}
	}

	public void updateBrushWidth() {
		brushView.circleRadius = eraserWidth / 2;
		brushView.invalidate();
	}

	// moves the cursor by the change in offset
	public void updateOffset() {
		// Moving the slider so that offsetY goes from 350 to 300 gives a diff of -50, which lifts
		// the cursor by 50 px.
		float diff = offsetY - brushView.offsetY;
		brushView.centerY += diff;
		brushView.offsetY = offsetY;
		brushView.invalidate();
	}

	public float getZoom() {
		return imageView.getCurrentZoom();
	}

	public PointF getTransform() {
		return imageView.getTransform();
	}

	/**
	 * Returns null when the file is missing or cannot be read; BitmapFactory also yields null for
	 * data it cannot decode.
	 */
	public Bitmap loadEditedBitmap() {
		try {
			FileInputStream fis = openFileInput(BITMAP_EDITED);
			Bitmap b = BitmapFactory.decodeStream(fis);
			fis.close();
			return b;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends touches either to drawing (one finger, or a stroke already past touchThreshold moves)
	 * or to the image view's own zoom and pan handling.
	 */
	class EditTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent me) {
			int action = me.getAction();
			if (!panMode && ((me.getPointerCount() == 1) || touchReady)) {
				if (action == MotionEvent.ACTION_DOWN) {
					strokeDrawn = false;
					// The down event is also passed to the image view, so it receives the start of
					// a touch that may turn into a zoom.
					imageView.onTouchEvent(me);
					busy = 1;
					touchCount = 0;
					touchReady = false;
					if ((mode == modeErase) || (mode == modeRestore) || (mode == modeLasso)) {
						beginStroke((TouchImageView) v, workingBitmap, me.getX(), me.getY());
					}
					if (mode == modeLasso) {
						brushView.startStroke(me.getX(), me.getY());
					}
					moveBrushCursor(me.getX(), me.getY());
				} else if (action == MotionEvent.ACTION_MOVE) {
					// Moves count only after a down in drawing mode; after a multi-finger cancel,
					// busy is 5 and moves are ignored until the next down.
					if (busy == 1) {
						touchRawX = me.getX();
						touchRawY = me.getY();
						if (mode == modeLasso) {
							brushView.extendStroke(me.getX(), me.getY());
						}
						moveBrushCursor(touchRawX, touchRawY);
						if ((mode == modeErase) || (mode == modeRestore) || (mode == modeLasso)) {
							extendStroke((TouchImageView) v, workingBitmap, touchRawX, touchRawY);
							if (mode != modeLasso) {
								drawStrokePreview();
							}
						}
					}
				} else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_POINTER_UP)) {
					if (busy == 1) {
						// Auto mode resets the tolerance to 25 before each new fill; the slider
						// adjusts it afterwards.
						if (mode == 4) {
							threshold = 25;
							thresholdSeekBar.setProgress(threshold);
							beginFill(me.getX(), me.getY());
						} else if (mode == 3) {
							fillAtPoint(me.getX(), me.getY());
						} else if ((mode == modeErase) || (mode == modeRestore) || (mode == modeLasso)) {
							// A tap with no move records nothing, and a stroke that never reached
							// the image is dropped.
							if (touchCount > 0) {
								if (mode == modeLasso) {
									brushView.strokePath.reset();
									brushView.invalidate();
									if (strokeDrawn) {
										eraseWithStroke();
									}
								}
								if (strokeDrawn) {
									saveHistory();
								}
							}
						}
					}
					touchReady = false;
					touchCount = 0;
					busy = 0;
				}
			} else {
				// A second finger cancels a short stroke in progress: brush strokes are undone by
				// redrawing from history, and lasso clears its outline and its contour.
				if (touchCount > 0) {
					if ((mode == modeErase) || (mode == modeRestore)) {
						redrawAll(false);
						currentPath.reset();
					} else if (mode == modeLasso) {
						brushView.strokePath.reset();
						brushView.invalidate();
						currentPath.reset();
					}
					touchCount = 0;
				}
				imageView.onTouchEvent(me);
				busy = 5;
			}
			// Any up event returns to idle, including on the multi-finger path.
			if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_POINTER_UP)) {
				busy = 0;
			}
			return true;
		}
	}

	class OffsetSeekListener implements OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar s, int progress, boolean p1) {
			// Progress 0..700 maps to offsetY -350..350. The starting progress set in onCreate is
			// offsetY + 350 = 700, so the slider opens at its maximum.
			offsetY = progress - offsetCenter;
			updateOffset();
		}

		@Override
		public void onStartTrackingTouch(SeekBar s) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar s) {
		}
	}

	/**
	 * Acts only when the slider is released, and only in the fill modes after a fill was tapped.
	 * Auto mode redoes the connected fill through runDelayedFill; mode 3 runs the all-matching
	 * erase again from the stored point with the new tolerance.
	 */
	class ThresholdSeekListener implements OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar s, int progress, boolean p1) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar s) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar s) {
			if ((mode == 3) || (mode == 4)) {
				threshold = s.getProgress();
				if (!fillActive) {
					return;
				}
				int tc;
				if (mode == 4) {
					pendingFill = true;
					runDelayedFill();
				} else if (mode == 3) {
					if ((touchX < 0) || (touchX >= workingBitmap.getWidth()) || (touchY < 0) || (touchY >= workingBitmap.getHeight())) {
						return;
					}
					int replacement = 0;
					tc = workingBitmap.getPixel(touchX, touchY);
					floodAllMatching(workingBitmap, tc, replacement);
				}
			}
		}
	}

	/**
	 * A new width applies to the cursor at once and to strokes from their next start.
	 */
	class WidthSeekListener implements OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			eraserWidth = progress + minBrush;
			updateBrushWidth();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
}
