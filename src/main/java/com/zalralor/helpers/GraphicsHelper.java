/*
 * Static helpers convert and adjust packed ARGB colors. Instance methods build new bitmaps from a
 * source bitmap and never recycle it; the Context is used only by getScaledBitmap to read the
 * screen size.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.DisplayMetrics;

/**
 * Color conversions and bitmap transformations (scaling, rotation, rounded corners, reflection).
 */
public class GraphicsHelper {
	public static final String TAG = GraphicsHelper.class.getName();

	private static final float DEFAULT_CORNER_RADIUS = 5.0f;

	private Context context;

	public GraphicsHelper(Context context) {
		this.context = context;
	}

	public static int getAlpha(int color) {
		return Color.alpha(color);
	}

	public static int changeAlpha(int color, int alpha) {
		// Keeps the RGB bits and puts alpha in the top byte; color 0xFF336699 with alpha 0x80
		// gives 0x80336699. Alpha must be 0 to 255, or its extra bits are shifted out.
		return (color & 0x00FFFFFF) | (alpha << 24);
	}

	public static String RgbToHex(int a, int r, int g, int b) {
		// Each part must be 0 to 255 to give two digits; (255, 0, 128, 255) gives "#FF0080FF".
		return String.format("#%02X%02X%02X%02X", a, r, g, b);
	}

	public static int RgbToInt(int a, int r, int g, int b) {
		return Color.argb(a, r, g, b);
	}

	public static int changeLightness(int color, float amount) {
		return ThemeManager.getHsvChange(color, amount);
	}

	public static int getScaledSizeBasedOnDensity(int dp, Context context) {
		// 50 dp on a screen of density 1.5 gives 75 px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap src) {
		return getRoundedCornerBitmap(src, DEFAULT_CORNER_RADIUS);
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap src, float radius) {
		Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Opaque black draws the rounded mask; with SRC_IN the source is then kept only where the
		// mask is, so the corners stay transparent.
		paint.setColor(0xFF000000);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, rect, rect, paint);
		return output;
	}

	public Bitmap getScaledBitmap(Bitmap src, int orientationDegrees) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int maxWidth = metrics.widthPixels;
		int maxHeight = metrics.heightPixels;
		// For quarter turns the bounds swap, since the image is meant to be shown turned.
		if (orientationDegrees == ConfigurationManager.IMAGE_ORIENTATION_90 || orientationDegrees == ConfigurationManager.IMAGE_ORIENTATION_270) {
			maxWidth = metrics.heightPixels;
			maxHeight = metrics.widthPixels;
		}
		// Scale never exceeds 1, so small images are not enlarged; 2000x1000 on an 800x1280 screen
		// gives min(0.4, 1.28) = 0.4, that is 800x400.
		float scale = Math.min(1f, Math.min((float) maxWidth / src.getWidth(), (float) maxHeight / src.getHeight()));
		// Each side stays at least one pixel.
		int width = Math.max(1, Math.round(src.getWidth() * scale));
		int height = Math.max(1, Math.round(src.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(src, width, height, true);
		// createScaledBitmap can return the source itself when the size is unchanged; the copy
		// makes the caller always get a separate bitmap.
		if (scaled == src) {
			scaled = src.copy(src.getConfig(), false);
		}
		return scaled;
	}

	public Bitmap rotateBitmap(Bitmap src, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	public Bitmap makeRefelctedImageView(Bitmap src, int gap, int length, int startColor, int endColor) {
		int width = src.getWidth();
		int height = src.getHeight();
		// Length divides the height; height 300 with length 3 gives a 100 px reflection. Length
		// must be from 1 to the height, or the division or createBitmap throws.
		int reflectionHeight = height / length;

		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		// Takes the bottom strip of the source, flipped upside down by the matrix.
		Bitmap reflection = Bitmap.createBitmap(src, 0, height - reflectionHeight, width, reflectionHeight, matrix, false);

		Bitmap output = Bitmap.createBitmap(width, height + gap + reflectionHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(src, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height + gap, null);
		// The reflection's pixels are already on the canvas, so its memory is freed here.
		reflection.recycle();

		Paint paint = new Paint();
		// With DST_IN only the gradient's alpha counts: it scales the reflection's alpha from
		// startColor's alpha at the top to endColor's at the bottom. The gap stays transparent.
		paint.setShader(new LinearGradient(0, height + gap, 0, output.getHeight(), startColor, endColor, Shader.TileMode.CLAMP));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height + gap, width, output.getHeight(), paint);
		return output;
	}
}
