/*
 * Builds themed drawables, color state lists and bitmaps from the colors a ConfigurationManager
 * supplies, as static factories that keep no state between calls. Most methods pick a base color
 * by a pressed flag, row parity or bubble type. They derive the gradient ends with getHsvChange,
 * which shifts the HSV value while keeping alpha, and return a new GradientDrawable or a
 * PathShape-backed ShapeDrawable. The state-list builders call those factories once per state and
 * add the results in order, with a catch-all entry last as the fallback. The media-player methods
 * take their color from the launcher data's footer_rgba value, and makeBitmap1 supplies a tiled
 * texture for one of them.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.Display;
import android.view.WindowManager;

import com.zalralor.models.DataRow;

public class ThemeManager {
	public static final String TAG = ThemeManager.class.getName();
	
	/**
	 * Sentinel for the which argument of getMainTabBackground: it selects the active tab color
	 * with a flat fill. In Java -1 % 2 is -1, so the parity test alone would send it to the
	 * inactive color, and it has to be checked first.
	 */
	public static final int NO_GRADIEN = -1;
	/**
	 * Parity values for which. getListBackgroundColor treats only LIST_EVEN (0) as even, so any
	 * other value, 2 included, gets the odd color there.
	 */
	public static final int LIST_ODD = 1;
	public static final int LIST_EVEN = 0;
	public static final int BUBBLE_TYPE_ADD_COMMENT = 0;
	public static final int BUBBLE_TYPE_NUMBER_OF_COMMENTS = 1;
	public static final int LIST_DIVIDER_DARK = 1;
	public static final int LIST_DIVIDER_LIGHT = 0;
	/**
	 * Boolean aliases that let call sites read as words; getNavigationColorStates, for one, passes
	 * STATE_PRESSED and STATE_NORMAL as isPressed.
	 */
	public static final boolean LIST_WITH_STROKE = true;
	public static final boolean LIST_NO_STROKE = false;
	public static final boolean STATE_PRESSED = true;
	public static final boolean STATE_NORMAL = false;
	public static final boolean STATE_ENABLED = true;
	public static final boolean STATE_DISABLED = false;
	
	/**
	 * Vertical button fill from the configured button color. Normal runs from the base to a value
	 * raised by 0.1. Pressed runs from +0.2 to +0.3, so a pressed button is lighter throughout.
	 * The corner radius of 5 and the 1-px dark border are fixed.
	 */
	public static GradientDrawable getButtonBackground(ConfigurationManager confMan, boolean isPressed) {
		
		int startColor;
		int endColor;
		if (!isPressed) {
			startColor = confMan.getButtonColor();
			// E.g. a button color with V 0.5 gives ends of 0.5 and 0.6 when normal, and 0.7 and
			// 0.8 when pressed.
			endColor = getHsvChange(confMan.getButtonColor(),0.1f);
		} else {
			startColor = getHsvChange(confMan.getButtonColor(), 0.2f);
			endColor = getHsvChange(confMan.getButtonColor(), 0.3f);
		}
		GradientDrawable mDrawable = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, new int[] {startColor, endColor});
        mDrawable.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        mDrawable.setGradientRadius((float) (Math.sqrt(2) * 60));
		mDrawable.setCornerRadius(5);
		mDrawable.setStroke(1, 0xFF222222);
		return mDrawable;
	}
	
	/**
	 * Fills with fillColor, or with a gradient toward GraphicsHelper.changeLightness(fillColor,
	 * gradientHsvChange) when that argument is given. A 1-px stroke is added only for a non-null
	 * borderColor. cornerRadius is unboxed by setCornerRadius, so unlike the other two wrappers it
	 * must not be null.
	 */
	public static GradientDrawable getRoundedBackgroundWithColorAndBorder(ConfigurationManager confMan, int fillColor, Integer borderColor, Float cornerRadius, Float gradientHsvChange) {
		int endColor;
		if (gradientHsvChange != null ) {
			endColor = GraphicsHelper.changeLightness(fillColor, gradientHsvChange);
		} else {
			endColor = fillColor;
		}
		GradientDrawable mDrawable = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, new int[] {fillColor, endColor});
        mDrawable.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
		mDrawable.setCornerRadius(cornerRadius);
		if (borderColor != null) {
			mDrawable.setStroke(1, borderColor);
		}
		return mDrawable;
	}
	
	/**
	 * Generic two-stop vertical gradient with a caller-chosen corner radius and stroke; nothing
	 * here comes from the configuration.
	 */
	public static GradientDrawable getBackgroundColorDrawableWithRoundCorners(int start, int end, float radius, int strokeColor, int strokeSize) {
		GradientDrawable mDrawable = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, new int[] {start, end});
        mDrawable.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        mDrawable.setGradientRadius((float) (Math.sqrt(2) * 60));
		mDrawable.setCornerRadius(radius);
		mDrawable.setStroke(strokeSize, strokeColor);
		
        
		return mDrawable;
	}
	
	/**
	 * The alpha is applied before the HSV shift, and getHsvChange keeps the alpha it is given, so
	 * both gradient ends share the requested transparency. gradId is the change to V for the end
	 * color, e.g. 0.2 for a lighter end or -0.2 for a darker one.
	 */
	public static GradientDrawable getGradientDrawable(int colorStart, float gradId, int transparency, float cornersRadius, int strokeColor, int strokeSize, GradientDrawable.Orientation orientation) {
		int startColor = GraphicsHelper.changeAlpha(colorStart, transparency);
		int endColor = getHsvChange(startColor,gradId);
		GradientDrawable mDrawable = new GradientDrawable( orientation, new int[] {startColor, endColor});
        mDrawable.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        mDrawable.setGradientRadius((float) (Math.sqrt(2) * 60));
		mDrawable.setCornerRadius(cornersRadius);
		mDrawable.setStroke(strokeSize, strokeColor);
		return mDrawable;
	}
	
	/**
	 * Uses negative shifts: V-0.2 at the top and V-0.1 at the bottom, so the disabled fill is
	 * darker than the enabled base at every point.
	 */
	public static GradientDrawable getDisabledButtonBackground(ConfigurationManager confMan) {
		int startColor = getHsvChange(confMan.getButtonColor(),-0.2f);
		int endColor = getHsvChange(confMan.getButtonColor(),-0.1f);
		GradientDrawable mDrawable = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, new int[] {startColor, endColor});
        mDrawable.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        mDrawable.setGradientRadius((float) (Math.sqrt(2) * 60));
		mDrawable.setCornerRadius(5);
		mDrawable.setStroke(1, 0xFF222222);
		return mDrawable;
	}
	
	/**
	 * Both state sets are empty and so match every state. The first one always wins, so the list
	 * gives the button text color whatever the view state.
	 */
	public static ColorStateList getButtonTextColor(ConfigurationManager confMan) {
		int[][] states = new int[][] {
                new int[] {}, 
                new int[] { }  
        };
		int[] colors = new int[]{confMan.getButtonTextColor(), confMan.getButtonTextColor()};
		return new ColorStateList(states, colors);
	}
	
	/**
	 * The color here is a fixed literal, not read from the configuration. Enabled: a gradient from
	 * the opaque literal to a value 0.1 higher. Disabled: the same RGB with a partial alpha byte,
	 * drawn flat because both ends are equal.
	 */
	public static GradientDrawable getLikeButton(boolean isDisabled) {
        int startColor;
        int endColor;
        if (!isDisabled) {
            startColor = Color.parseColor("#FFcf0101");
            endColor = getHsvChange(startColor, 0.1f);
        } else {
            startColor = Color.parseColor("#55cf0101");
            endColor = startColor;
        }
        GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                        startColor, endColor
                });
        mDrawable.setShape(GradientDrawable.RECTANGLE);
        mDrawable.setGradientRadius((float) (Math.sqrt(2) * 60));
        mDrawable.setCornerRadius(5);
        mDrawable.setStroke(1, 0xFF222222);
        return mDrawable;
    }
	
	/**
	 * Row fill chosen by parity: an even which (0 included) takes getListColorOdd, and an odd
	 * which takes getListColorEven. Java's % keeps the sign, so -3 % 2 is -1 and a negative odd
	 * which also takes the even color. getListBackgroundColor instead maps LIST_EVEN to the even
	 * color.
	 */
	public static GradientDrawable getListBackground(int which, ConfigurationManager confMan, boolean withStroke) {
		
		int listColor =  confMan.getListColorEven();
		if (which % 2 == 0) {
			listColor = confMan.getListColorOdd();
		}

		GradientDrawable mDrawable = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, new int[] {listColor, listColor});
		
        mDrawable.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        
        if (withStroke) {
        	// For every row the stroke comes from the odd list color, with V raised by 3.
        	mDrawable.setStroke(1, getHsvChange(confMan.getListColorOdd(), 3f));
        }
        
        return mDrawable;
	}
	
	/**
	 * Same parity mapping as getListBackground, returned as a plain ColorDrawable with no stroke.
	 */
	public static ColorDrawable getListBackgroundColorDrawable(int which, ConfigurationManager confMan) {
		
		int listColor =  confMan.getListColorEven();
		if (which % 2 == 0) {
			listColor = confMan.getListColorOdd();
		}
		return new ColorDrawable(listColor);
	}
	
	/**
	 * Tests which for equality with LIST_EVEN, not for parity: 0 gives the even color, and every
	 * other value, e.g. 1, 2 or -1, gives the odd color.
	 */
	public static int getListBackgroundColor(int which, ConfigurationManager confMan) {
		
		int color;
		if (which == LIST_EVEN) {
			color =  confMan.getListColorEven();
		} else {
			color = confMan.getListColorOdd();
		}
        return color;
	}
	
	/**
	 * Draws a 100-by-1 rectangle in a 100-by-1 PathShape space. PathShape scales that space to the
	 * drawable's bounds, so the bar fills whatever size the divider gets. setColor unboxes color,
	 * so it must not be null.
	 */
	public static ShapeDrawable getListDivider(Integer color) {
		
		Path path = new Path();
        
        RectF rect = new RectF(0, 0, 100, 1);
        path.addRect(rect, Path.Direction.CW);
        
        ShapeDrawable shape = new ShapeDrawable(new PathShape(path, 100, 1));
        shape.getPaint().setColor(color);
		return shape;
	}
	
	/**
	 * Both empty state sets match everything, so only the first color counts in any state.
	 */
	public static ColorStateList getListTextColorTitle(ConfigurationManager confMan) {
		int[][] states = new int[][] {
                new int[] {}, 
                new int[] { }  
        };
		int[] colors = new int[]{confMan.getListColorTextTitle(), confMan.getListColorTextTitle()};
		return new ColorStateList(states, colors);
	}
	
	/**
	 * Focused, selected and pressed rows show a lightness-adjusted copy of the body color; every
	 * other state gets the configured body color.
	 */
	public static ColorStateList getListTextColorBody(ConfigurationManager confMan) {
		
		int normal = confMan.getListColorTextBody();
		int elevated = GraphicsHelper.changeLightness(normal, 0.5f);
		
		// The empty set matches everything, and the first match wins, so it comes last.
		return new ColorStateList(
				new int[][] {
						new int[] { android.R.attr.state_focused },
						new int[] { android.R.attr.state_selected },
						new int[] { android.R.attr.state_pressed },
						new int[] { }
				}, 
				new int[] { elevated, elevated, elevated, normal }
		);
	}
	
	/**
	 * The roles are swapped compared with getListTextColorBody. The configured body color is the
	 * highlighted shade, and the resting shade is derived from it with changeLightness at 0.3.
	 * Dimmed text therefore shows the full body color when focused, selected or pressed.
	 */
	public static ColorStateList getListTextColorDimmed(ConfigurationManager confMan) {
		
		int elevated = confMan.getListColorTextBody();
		int normal = GraphicsHelper.changeLightness(elevated, 0.3f);
		
		return new ColorStateList(
				new int[][] {
						new int[] { android.R.attr.state_focused },
						new int[] { android.R.attr.state_selected },
						new int[] { android.R.attr.state_pressed },
						new int[] { }
				}, 
				new int[] { elevated, elevated, elevated, normal }
		);
	}
	
	public static ColorStateList getListTextColorInfo(ConfigurationManager confMan) {
		
		int[][] states = new int[][] {
                new int[] {}, 
                new int[] { }  
        };
		int[] colors = new int[]{confMan.getListColorTextInfo(), confMan.getListColorTextInfo()};
		return new ColorStateList(states, colors);
	}
	
	/**
	 * Flat fill in the group color. The optional stroke is the same color with V raised by 3.
	 */
	public static GradientDrawable getListGroupBackground(ConfigurationManager confMan, boolean withStroke) {
		
		int listColor =  confMan.getListGroupColor();
		GradientDrawable mDrawable = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, new int[] {listColor, listColor});
		
        mDrawable.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        
        if (withStroke) {
        	mDrawable.setStroke(1, getHsvChange(listColor, 3f));
        }
        
        return mDrawable;
	}
	
	
	/**
	 * The first empty state set matches every state, so this list resolves to
	 * getListGroupTextColor in any view state.
	 */
	public static ColorStateList getListGroupTextColor(ConfigurationManager confMan) {
		
		int[][] states = new int[][] {
                new int[] {}, 
                new int[] { }  
        };
		int[] colors = new int[]{confMan.getListGroupTextColor(), confMan.getListGroupColor()};
		return new ColorStateList(states, colors);
	}
	
	/**
	 * Speech-bubble shape in a 150-by-150 path space: a 125-by-105 rectangle with 12-unit corners
	 * and a tail below it. PathShape scales the whole space to the drawable's bounds, so the
	 * bubble and its tail keep these proportions at any size.
	 */
	public static ShapeDrawable getBubble(int type, ConfigurationManager confMan, boolean state){
		Path path = new Path();
        
        RectF rect = new RectF(0, 0, 125, 105);
        float[] outerR = new float[] {12, 12, 12, 12, 12, 12, 12, 12};
        path.moveTo(0, 0);
        path.addRoundRect(rect, outerR, Path.Direction.CW);
        
        // addTriangle
        path.moveTo(105, 105);
        // Only the triangle (105,105), (50,150), (70,105) encloses area. The leg to (0,105) and
        // the closing edge run back and forth along the bubble's bottom edge, so the tail joins
        // the body with no gap.
        path.lineTo(50, 150);
        path.lineTo(70, 105);
        path.lineTo(0, 105);
        path.close();
        
        
        ShapeDrawable shape = new ShapeDrawable(new PathShape(path, 150, 150));
        
        int bubbleColor;
        // A type other than the two constants falls back to the add-comment color.
        switch(type) {
        case BUBBLE_TYPE_ADD_COMMENT:
        	bubbleColor = confMan.getBubbleAddCommentColor();
        	break;
        case BUBBLE_TYPE_NUMBER_OF_COMMENTS: 
        	bubbleColor = confMan.getBubbleNumberOfCommentsColor();
        	break;
        default:
        	bubbleColor = confMan.getBubbleAddCommentColor();
        	break;
        }
        
        // Once the shader below is set, the fill takes its colors from the gradient, and the paint
        // color adds only its alpha.
        shape.getPaint().setColor(bubbleColor);
        
        LinearGradient gradient;
        // The gradient runs vertically over the full 150-unit height at x=75. With state false it
        // fades from V+0.15 at the top to the base at the bottom. With state true it runs from the
        // base to V+2 at the bottom.
        if (!state) {
        	gradient = new LinearGradient(75, 0, 75, 150,
	                new int[] {getHsvChange(bubbleColor, 0.15f), bubbleColor}, null, Shader.TileMode.MIRROR);
        } else {
        	gradient = new LinearGradient(75, 0, 75, 150,
	                new int[] {bubbleColor, getHsvChange(bubbleColor, 2f)}, null, Shader.TileMode.MIRROR);
        }
        shape.getPaint().setShader(gradient);
        return shape;
	}
	
	public static ColorDrawable getWindowBackground(ConfigurationManager confMan) {
		int color = confMan.getWindowBackground();
		return new ColorDrawable(color);
	}
	
	/**
	 * Renders a new 100-by-100 ARGB bitmap on each call. It paints three layers in order, each
	 * covering the one before: an outer circle of radius 50, an inner circle of radius 40, then
	 * the play triangle. state swaps the inner-circle and triangle colors, so with state true the
	 * disc takes the center color and the triangle takes the inner color.
	 */
	public static Bitmap getPlayButtonBitmap(ConfigurationManager confMan, boolean state){
		
		int mainColor = confMan.getPlayButtonOuterColor();
		int innerColor = confMan.getPlayButtonInnerColor();
		int triangleColor = confMan.getPlayButtonCenterColor();
        
		Bitmap bm = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        
        Path mainCirclePath = new Path();
		mainCirclePath.addCircle(50, 50, 50, Path.Direction.CCW);
		paint.setColor(mainColor);
		mainCirclePath.setFillType(Path.FillType.WINDING);
		canvas.drawPath(mainCirclePath, paint);
		
		Path secondCirclePath = new Path();
		secondCirclePath.addCircle(50, 50, 40, Path.Direction.CCW);
		if (!state) {
			paint.setColor(innerColor);
		} else {
			paint.setColor(triangleColor);
		}
		secondCirclePath.setFillType(Path.FillType.WINDING);
		canvas.drawPath(secondCirclePath, paint);
        
		Path play = new Path();
		// All three vertices of the right-pointing triangle lie 25 units from the center (50,50),
		// well inside the 40-radius disc.
		play.moveTo(35, 30);
		play.lineTo(75, 50);
		play.lineTo(35, 70);
		play.close();
		
		play.setFillType(Path.FillType.WINDING);
		if (!state) {
			paint.setColor(triangleColor);
		} else {
			paint.setColor(innerColor);
		}
		canvas.drawPath(play, paint);


		return bm;
	}
	
	/**
	 * Flat tile in the navigation color darkened by 0.3 V, with a near-black 1-px border.
	 */
	public static GradientDrawable getNavigationBarTilePlain(ConfigurationManager confMan) {
		int color = getHsvChange(confMan.getNavigationTabColor(),-0.3f);
		GradientDrawable mDrawable = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, new int[] {color, color});
        mDrawable.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        mDrawable.setStroke(1, 0xFF111111);
        return mDrawable;
	}
	
	/**
	 * Both states start from darkColor, the base at V-0.2. lightColor equals darkColorGrad (both
	 * are darkColor+0.1), so the pressed gradient starts where the normal one ends. E.g. for a
	 * base of V 0.6, normal runs from 0.4 at the bottom to 0.5 at the top, since BOTTOM_TOP puts
	 * the first color at the bottom; pressed runs from 0.5 to 0.7. Each step converts back to an
	 * int color, so chained shifts round to 8-bit channels.
	 */
	public static GradientDrawable getNavigationBackground(ConfigurationManager confMan, boolean isPressed) {
		int darkColor = getHsvChange(confMan.getNavigationTabColor(), -0.2f);
		int darkColorGrad = getHsvChange(darkColor, 0.1f);
		int lightColor = getHsvChange(darkColor, 0.1f);
		int lightColorGrad = getHsvChange(lightColor, 0.2f);
		GradientDrawable mDrawable;
		if (!isPressed) {
			mDrawable = new GradientDrawable( GradientDrawable.Orientation.BOTTOM_TOP, new int[] {darkColor, darkColorGrad});
		} else {
			mDrawable = new GradientDrawable( GradientDrawable.Orientation.BOTTOM_TOP, new int[] {lightColor, lightColorGrad});
		}
        mDrawable.setGradientRadius(0.8f);
        // There is no setShape call here; a GradientDrawable's default shape is a rectangle, so
        // the 2-px corner radius still applies.
        mDrawable.setCornerRadius(2);
        mDrawable.setStroke(1, 0xFF222222);
        return mDrawable;
	}
	
	/**
	 * Same color chain as the two-argument overload. First, though, the navigation color gets the
	 * given alpha when transparency is below 255. getHsvChange keeps that alpha through every
	 * shift, so all four colors share it. With 255 or more the configured alpha stays as it is.
	 */
	public static GradientDrawable getNavigationBackground(ConfigurationManager confMan, boolean isPressed, int transparency) {
		int navigationColor = confMan.getNavigationTabColor();
		if (transparency < 255) {
			navigationColor = GraphicsHelper.changeAlpha(navigationColor, transparency);
		}
		int darkColor = getHsvChange(navigationColor, -0.2f);
		int darkColorGrad = getHsvChange(darkColor, 0.1f);
		int lightColor = getHsvChange(darkColor, 0.1f);
		int lightColorGrad = getHsvChange(lightColor, 0.2f);
		
		GradientDrawable mDrawable;
		if (!isPressed) {
			mDrawable = new GradientDrawable( GradientDrawable.Orientation.BOTTOM_TOP, new int[] {darkColor, darkColorGrad});
		} else {
			mDrawable = new GradientDrawable( GradientDrawable.Orientation.BOTTOM_TOP, new int[] {lightColor, lightColorGrad});
		}
        mDrawable.setGradientRadius(0.8f);
        mDrawable.setCornerRadius(2);
        mDrawable.setStroke(1, 0xFF222222);
        return mDrawable;
	}
	
	/**
	 * Builds only the pressed-state colors of getNavigationBackground: V-0.2 then +0.1, and a
	 * second end 0.2 higher. Unlike the overload, the alpha is set after the HSV shifts and
	 * without the below-255 check. The stroke is also partly transparent.
	 */
	public static GradientDrawable getNavigationBackgroundTransparent(Context context, ConfigurationManager confMan, int transparency) {
		int navigationColor1 = getHsvChange(confMan.getNavigationTabColor(), -0.2f);
		navigationColor1 = getHsvChange(navigationColor1, 0.1f);
		int navigationColor2 = getHsvChange(navigationColor1, 0.2f);
		
		
		navigationColor1 = GraphicsHelper.changeAlpha(navigationColor1, transparency);
		navigationColor2 = GraphicsHelper.changeAlpha(navigationColor2, transparency);
		
		GradientDrawable mDrawable = new GradientDrawable( GradientDrawable.Orientation.BOTTOM_TOP, new int[] {navigationColor1, navigationColor2});
        mDrawable.setGradientRadius(0.8f);
        mDrawable.setCornerRadius(2);
        mDrawable.setStroke(1, 0x55222222);
        return mDrawable;
	}
	
	/**
	 * Works like getNavigationBackground but with a wider pressed range: light is dark+0.2, and
	 * its end is 0.3 higher again. E.g. for a base of V 0.6, normal runs from 0.4 to 0.5 and
	 * pressed from 0.6 to 0.9, bottom to top.
	 */
	public static GradientDrawable getIndicatorBackground(ConfigurationManager confMan, boolean isPressed) {
		int darkColor = getHsvChange(confMan.getNavigationTabColor(), -0.2f);
		int darkColorGrad = getHsvChange(darkColor, 0.1f);
		int lightColor = getHsvChange(darkColor, 0.2f);
		int lightColorGrad = getHsvChange(lightColor, 0.3f);
		GradientDrawable mDrawable;
		if (!isPressed) {
			mDrawable = new GradientDrawable( GradientDrawable.Orientation.BOTTOM_TOP, new int[] {darkColor, darkColorGrad});
		} else {
			mDrawable = new GradientDrawable( GradientDrawable.Orientation.BOTTOM_TOP, new int[] {lightColor, lightColorGrad});
		}
        mDrawable.setGradientRadius(0.8f);
        mDrawable.setCornerRadius(2);
        mDrawable.setStroke(1, 0xFF222222);
        return mDrawable;
	}
	
	
	/**
	 * Both empty state sets match everything, so the navigation text color applies in every state.
	 */
	public static ColorStateList getNavigationTextColor(ConfigurationManager confMan) {
		
		int[][] states = new int[][] {
                new int[] {}, 
                new int[] { }  
        };
		int[] colors = new int[]{confMan.getNavigationTabTextColor(), confMan.getNavigationTabTextColor()};
		return new ColorStateList(states, colors);
	}
	
	/**
	 * Pressed takes the active tab color, otherwise the inactive one; a flat fill with all corners
	 * rounded by 6.
	 */
	public static GradientDrawable getRoundedTabBackground(ConfigurationManager confMan, boolean isPressed) {
		int tabColor = confMan.getTabBackgroundIntactive();
		
		if (isPressed) {
			tabColor = confMan.getTabBackground();
		}

		GradientDrawable mDrawable = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, new int[] {tabColor, tabColor});
		
        mDrawable.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        mDrawable.setCornerRadius(6);
        return mDrawable;
	}
	
	/**
	 * Same color choice as getRoundedTabBackground. setCornerRadii takes x/y pairs for top-left,
	 * top-right, bottom-right and bottom-left, so {5,5,5,5,0,0,0,0} rounds only the top two
	 * corners. Without isRoundedCorners all corners stay square.
	 */
	public static GradientDrawable getTabBackground(ConfigurationManager confMan, boolean isPressed, boolean isRoundedCorners) {

		int color;
		GradientDrawable mDrawable;
		if (isPressed) {
			color = confMan.getTabBackground();
			mDrawable = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, new int[] {color, color});
		} else {
			color = confMan.getTabBackgroundIntactive();
			mDrawable = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, new int[] {color, color});
		}

        mDrawable.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        if (isRoundedCorners) {
        	mDrawable.setCornerRadii(new float[]{5,5,5,5,0,0,0,0});
        }
        return mDrawable;
	}
	
	/**
	 * which picks the color and whether there is a gradient at all; isPressed only sets how far
	 * the second color is raised.
	 */
	public static GradientDrawable getMainTabBackground(int which, ConfigurationManager confMan, boolean isPressed, boolean withStroke) {
		
		int colorActive = confMan.getTabBackground();
		int colorInactive = confMan.getTabBackgroundIntactive();
		
		int tabColor;
		// NO_GRADIEN gives the active color at both ends, so isPressed has no effect for it.
		if (which == NO_GRADIEN) {
			tabColor =  colorActive;
		} else if (which % 2 == 0) {
			tabColor =  colorActive;
		} else {
			tabColor =  colorInactive;
		}
		int tabColor2;
		// Otherwise tabColor sits at the bottom (BOTTOM_TOP), and the top is raised by 0.2 when
		// pressed or by 0.1 when not. E.g. V 0.5 becomes 0.7 or 0.6 at the top.
		if (which == NO_GRADIEN) {
			tabColor2 = tabColor;
		} else if (isPressed) {
			tabColor2 = getHsvChange(tabColor, 0.2f); 
		} else {
			tabColor2 = getHsvChange(tabColor, 0.1f);
		}
		GradientDrawable mDrawable = new GradientDrawable( GradientDrawable.Orientation.BOTTOM_TOP, new int[] {tabColor, tabColor2});
		mDrawable.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        
        if (withStroke) {
        	// The stroke uses the list separator color, not a shade of the tab color.
        	mDrawable.setStroke(1, confMan.getListSeparatorColor());
        }
        
        return mDrawable;
	}
	
	
	/**
	 * Flat row color: an odd which gives getListColorEven, and an even which (0 included) gives
	 * getListColorOdd. getListColorStates passes which+1 for its highlighted states to flip to the
	 * other row color.
	 */
	public static GradientDrawable getListBackgroundSelected(int which, ConfigurationManager confMan) {
		int colorActive = confMan.getListColorOdd();
		int colorInactive = confMan.getListColorEven();
		
		int tabColor;
		
		if (which % 2 != 0) {
			tabColor =  colorInactive;
		} else {
			tabColor =  colorActive;
		}
		GradientDrawable mDrawable = new GradientDrawable( GradientDrawable.Orientation.BOTTOM_TOP, new int[] {tabColor, tabColor});
		mDrawable.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        return mDrawable;
	}
	
	/**
	 * Same parity logic, but it chooses between the tab colors: an even which takes the active tab
	 * background and an odd one the inactive. Alpha is applied to both only when transparency is
	 * below 255.
	 */
	public static GradientDrawable getListBackgroundSelected(int which, ConfigurationManager confMan, int transparency) {
		int colorActive = confMan.getTabBackground();
		int colorInactive = confMan.getTabBackgroundIntactive();
		
		if (transparency < 255) {
			colorActive = GraphicsHelper.changeAlpha(colorActive, transparency);
			colorInactive = GraphicsHelper.changeAlpha(colorInactive, transparency);
		}
		
		int tabColor;
		if (which % 2 != 0) {
			tabColor =  colorInactive;
		} else {
			tabColor =  colorActive;
		}
		GradientDrawable mDrawable = new GradientDrawable( GradientDrawable.Orientation.BOTTOM_TOP, new int[] {tabColor, tabColor});
		mDrawable.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        return mDrawable;
	}
	
	/**
	 * The bubble body is a width-by-height rectangle whose four corners are all elliptical, 3 wide
	 * and 6 tall. PathShape uses width and height as its standard size, so after scaling the body
	 * fills the bounds exactly.
	 */
	public static ShapeDrawable getListItemBubble(ConfigurationManager confMan, int width, int height) {

		Path path = new Path();
		
		float RX = 3;
		float RY = 6;
		RectF rect = new RectF(0, 0, width, height);
		float[] outerR = new float[] {RX, RY, RX, RY, RX, RY, RX, RY};
		
        path.moveTo(0, 0);
        path.addRoundRect(rect, outerR, Path.Direction.CW);
        
        // addTriangle
        float leftWidth = 15;
        // Tail: a right triangle from (5,height) to (20,height) and down to (20,height+20). It
        // lies below the standard height, so after scaling it sits outside the drawable's bounds,
        // under the bottom edge.
        float leftHeight = 20;
        float leftStart = 5;
        path.moveTo(leftStart, height);
        path.lineTo(leftStart + leftWidth, height);
        path.lineTo(leftStart + leftWidth, height + leftHeight);
        path.close();
        
        ShapeDrawable shape = new ShapeDrawable(new PathShape(path, width, height));
        
        
        // The color comes from the even list color. It is first passed through changeAlpha with
        // 255 whenever GraphicsHelper.getAlpha reports less than 255.
        int bubbleColor = confMan.getListColorEven();
        
        if (GraphicsHelper.getAlpha(bubbleColor) < 255) {
        	bubbleColor = GraphicsHelper.changeAlpha(bubbleColor, 255);
        }
        
        // The mask keeps the RGB bits and ANDs the alpha byte with 0xEE, so an alpha of 0xFF
        // becomes 0xEE.
        bubbleColor = bubbleColor & 0xEEFFFFFF;
        shape.getPaint().setColor(bubbleColor);
        
        return shape;
	}
	
	
	/**
	 * Triangle (10,0), (18,0), (10,20) in a 125-by-30 space, so it takes up a narrow area near the
	 * left of whatever bounds it gets. Its color goes through the same alpha steps as
	 * getListItemBubble, so it matches the bubble body.
	 */
	public static ShapeDrawable getListItemBubbleTail(ConfigurationManager confMan) {

		Path path = new Path();

        // addTriangle
        float height = 30;
        float width = 125;
        path.moveTo(10, 0);
        path.lineTo(18, 0);
        path.lineTo(10, 20);
        path.close();
        
        ShapeDrawable shape = new ShapeDrawable(new PathShape(path, width, height));
        
        
	        int bubbleColor = confMan.getListColorEven();
	        
	        if (GraphicsHelper.getAlpha(bubbleColor) < 255) {
	        	bubbleColor = GraphicsHelper.changeAlpha(bubbleColor, 255);
	        }
	        
	        bubbleColor = bubbleColor & 0xEEFFFFFF;
	        shape.getPaint().setColor(bubbleColor);
	        
        return shape;
	}
	
	/**
	 * The second moveTo replaces the first as the start point. That gives the outline (35,0),
	 * (52,21), (35,42), (0,42), (0,0), back to (35,0): a right-pointing arrow in a 52-by-42 space.
	 */
	public static ShapeDrawable getMediaPlayerButtonBackground(ConfigurationManager confMan) {
		Path path = new Path();

        path.moveTo(0, 0);
        path.moveTo(35, 0);
        path.lineTo(52, 21);
        path.lineTo(35, 42);
        path.lineTo(0, 42);
        path.lineTo(0, 0);
        path.close();
        
        ShapeDrawable shape = new ShapeDrawable(new PathShape(path, 52, 42));
       
        int color = confMan.getTabBackground();
        shape.getPaint().setColor(color);
        // The gradient runs from y=0 to y=50, past the 42-unit height. The bottom edge therefore
        // reaches 42/50 = 84% of the way to the end color, which is the tab color darkened by 0.4
        // V.
        LinearGradient gradient = new LinearGradient(25, 0, 25, 50,
	                new int[] { color, getHsvChange(color, -0.4f)}, null, Shader.TileMode.MIRROR);
        shape.getPaint().setShader(gradient);
         
        return shape;
	}
	
	/**
	 * Same kind of arrow and gradient as getMediaPlayerButtonBackground, in a 31-by-41 space: the
	 * straight part ends at x=10 and the point sits at (31,21).
	 */
	public static ShapeDrawable getMediaPlayerHandleBackground(ConfigurationManager confMan) {

		int color = confMan.getTabBackground();
		
		Path path = new Path();
        
        path.moveTo(0, 0);
        path.moveTo(10, 0);
        path.lineTo(31, 21);
        path.lineTo(10, 41);
        path.lineTo(0, 41);
        path.lineTo(0, 0);
        path.close();
        ShapeDrawable shape = new ShapeDrawable(new PathShape(path, 31, 41));

        
        
       
        shape.getPaint().setColor(color);
        LinearGradient gradient = new LinearGradient(25, 0, 25, 50,
	                new int[] { color, getHsvChange(color, -0.4f)}, null, Shader.TileMode.MIRROR);
        shape.getPaint().setShader(gradient);
        return shape;
	}
	
	/**
	 * Same arrow outline as getMediaPlayerButtonBackground, but its tip is at x=48 inside a
	 * 50-wide space, which leaves a two-unit strip on the right unfilled.
	 */
	public static ShapeDrawable getProMediaPlayerButtonBackground(ConfigurationManager confMan) {

		DataRow data = confMan.getLauncherData();
        
        Path path = new Path();
        
        path.moveTo(0, 0);
        path.moveTo(35, 0);
        path.lineTo(48, 21);
        path.lineTo(35, 42);
        path.lineTo(0, 42);
        path.lineTo(0, 0);
        path.close();
        
        ShapeDrawable shape = new ShapeDrawable(new PathShape(path, 50, 42));
        
        // Integer.parseInt reads footer_rgba, so the value must be the signed decimal form of the
        // ARGB int. For example, opaque black 0xFF000000 is stored as -16777216, and a non-numeric
        // value throws NumberFormatException. The color is raised by 0.3 V, then the gradient
        // falls back by 0.3.
        int color = getHsvChange(Integer.parseInt(data.getValue("footer_rgba")), 0.3f);
        
        
        LinearGradient gradient = new LinearGradient(25, 0, 25, 50,
	                new int[] { color, getHsvChange(color, -0.3f)}, null, Shader.TileMode.MIRROR);
       
        shape.getPaint().setColor(color);
        shape.getPaint().setShader(gradient);
        
        return shape;
	}
	
	/**
	 * Paints a bar as wide as the display in pixels and 35 units high, filled by repeating a
	 * 4-by-4 texture made from the footer color darkened by 0.1 V. Each call fetches the
	 * configuration through ConfigurationManager.getConfig.
	 */
	public static ShapeDrawable getProMediaPlayerTexturedBackground(Context context) {

        
    	WindowManager winMan = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    	Display display = winMan.getDefaultDisplay();
    	int width = display.getWidth();
    	
    	ConfigurationManager confMan = ConfigurationManager.getConfig(context);
    	DataRow data = confMan.getLauncherData();
    	int color = getHsvChange(Integer.parseInt(data.getValue("footer_rgba")), -0.1f);
    	
		
    	Bitmap bm = makeBitmap1(color);
		// REPEAT on both axes tiles the texture, so every 4-by-4 pixel cell carries lighter pixels
		// at its (0,0) and (2,2).
		Shader mShader1 = new BitmapShader(bm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        
        Path path = new Path();
        path.moveTo(0, 0);
        path.moveTo(width, 0);
        path.lineTo(width, 35);
        path.lineTo(0, 35);
        path.lineTo(0, 0);
        path.close();
        
        ShapeDrawable shape = new ShapeDrawable(new PathShape(path, width, 35));
        shape.getPaint().setColor(color);
        shape.getPaint().setShader(mShader1);
        return shape;
	}
	
	/**
	 * A 70-by-35 rectangle with the footer color at the top fading 0.3 V darker. Unlike the button
	 * methods it uses footer_rgba without first raising it by 0.3.
	 */
	public static ShapeDrawable getProMediaPlayerControlsBackground(Context context) {

		ConfigurationManager confMan = ConfigurationManager.getConfig(context);
		
		DataRow data = confMan.getLauncherData();
        
        Path path = new Path();
        
        path.moveTo(0, 0);
        path.moveTo(70, 0);
        path.lineTo(70, 35);
        path.lineTo(0, 35);
        path.lineTo(0, 0);
        path.close();
        
        ShapeDrawable shape = new ShapeDrawable(new PathShape(path, 70, 35));
        
        int color = Integer.parseInt(data.getValue("footer_rgba"));
        
        LinearGradient gradient = new LinearGradient(25, 0, 25, 50,
	                new int[] { color, getHsvChange(color, -0.3f)}, null, Shader.TileMode.MIRROR);
       
        shape.getPaint().setColor(color);
        shape.getPaint().setShader(gradient);
        
        return shape;
	}
	
	/**
	 * A plain 45-by-35 rectangle with the same color steps as getProMediaPlayerButtonBackground:
	 * the footer color raised by 0.3, then fading back by 0.3.
	 */
	public static ShapeDrawable getProMediaPlayerButtonBackgroundPlain(ConfigurationManager confMan) {

		
		DataRow data = confMan.getLauncherData();
        
        Path path = new Path();
        
        path.moveTo(0, 0);
        path.lineTo(45, 0);
        path.lineTo(45, 35);
        path.lineTo(0, 35);
        path.lineTo(0, 0);
        path.close();
        
        ShapeDrawable shape = new ShapeDrawable(new PathShape(path, 45, 35));
        
        int color = getHsvChange(Integer.parseInt(data.getValue("footer_rgba")), 0.3f);
        
        LinearGradient gradient = new LinearGradient(25, 0, 25, 50,
	                new int[] { color, getHsvChange(color, -0.3f)}, null, Shader.TileMode.MIRROR);
       
        shape.getPaint().setColor(color);
        shape.getPaint().setShader(gradient);
        
        return shape;
	}
	
	/**
	 * A StateListDrawable checks its entries in the order they were added and uses the first whose
	 * spec the view's state satisfies. pressed, active and selected get the row color for which+1,
	 * the other parity. E.g. which 0 rests on getListColorOdd and highlights with
	 * getListColorEven.
	 */
	public static StateListDrawable getListColorStates(int which, Context context) {
	
		ConfigurationManager confMan = ConfigurationManager.getConfig(context);
		
		StateListDrawable drawable = new StateListDrawable();

		int pressed = android.R.attr.state_pressed;
		int active = android.R.attr.state_active;
		int selected = android.R.attr.state_selected;
		// focused holds 0, and StateSet stops matching at a 0 entry, so {0} matches any state.
		// Because it is added last, it acts as the fallback.
		int focused = 0;
		

		drawable.addState(new int[] {pressed}, getListBackgroundSelected(which + 1, confMan));
		drawable.addState(new int[] {active}, getListBackgroundSelected(which + 1, confMan));
		drawable.addState(new int[] {selected}, getListBackgroundSelected(which + 1, confMan));
		drawable.addState(new int[] {focused}, getListBackgroundSelected(which, confMan));
		return drawable;
	}
	
	/**
	 * All four entries are separate 200-by-300 bubbles in the same color, so the bubble looks the
	 * same in every state.
	 */
	public static StateListDrawable getListBubbleColorStates(Context context) {
	
		ConfigurationManager confMan = ConfigurationManager.getConfig(context);
		
		StateListDrawable drawable = new StateListDrawable();
		
		int pressed = android.R.attr.state_pressed;
		int active = android.R.attr.state_active;
		int selected = android.R.attr.state_selected;
		int focused = 0;
		
		int bubbleWidth = 200;
		int bubbleHeight = 300;
		
		drawable.addState(new int[] {pressed}, getListItemBubble(confMan, bubbleWidth, bubbleHeight));
		drawable.addState(new int[] {active}, getListItemBubble(confMan, bubbleWidth, bubbleHeight));
		drawable.addState(new int[] {selected}, getListItemBubble(confMan, bubbleWidth, bubbleHeight));
		drawable.addState(new int[] {focused}, getListItemBubble(confMan, bubbleWidth, bubbleHeight));
		return drawable;
	}
	
	/**
	 * Works like getListColorStates but uses the tab-color overload of getListBackgroundSelected,
	 * with the given transparency for every entry.
	 */
	public static StateListDrawable getListColorStates(int which, Context context, int transparency) {
		
		ConfigurationManager confMan = ConfigurationManager.getConfig(context);
		
		StateListDrawable drawable = new StateListDrawable();
		
		int pressed = android.R.attr.state_pressed;
		int active = android.R.attr.state_active;
		int selected = android.R.attr.state_selected;
		int focused = 0;
		
		drawable.addState(new int[] {pressed}, getListBackgroundSelected(which + 1, confMan, transparency));
		drawable.addState(new int[] {active}, getListBackgroundSelected(which + 1, confMan, transparency));
		drawable.addState(new int[] {selected}, getListBackgroundSelected(which + 1, confMan, transparency));
		drawable.addState(new int[] {focused}, getListBackgroundSelected(which, confMan, transparency));
		return drawable;
	}
	
	/**
	 * Pressed, active and selected show the pressed navigation gradient; the {0} fallback shows
	 * the normal one.
	 */
	public static StateListDrawable getNavigationColorStates(Context context, int transparency) {
		
		ConfigurationManager confMan = ConfigurationManager.getConfig(context);
		
		StateListDrawable drawable = new StateListDrawable();
		
		int pressed = android.R.attr.state_pressed;
		int active = android.R.attr.state_active;
		int selected = android.R.attr.state_selected;
		int focused = 0;
		
		drawable.addState(new int[] {pressed}, getNavigationBackground(confMan, STATE_PRESSED, transparency));
		drawable.addState(new int[] {active}, getNavigationBackground(confMan, STATE_PRESSED, transparency));
		drawable.addState(new int[] {selected}, getNavigationBackground(confMan, STATE_PRESSED, transparency));
		drawable.addState(new int[] {focused}, getNavigationBackground(confMan, STATE_NORMAL, transparency));
		return drawable;
	}
	
	/**
	 * Every state maps to a transparent fill, so a view using it draws neither a background nor a
	 * highlight.
	 */
	public static StateListDrawable getTransparentColorStates(){
		
		StateListDrawable drawable = new StateListDrawable();
		
		int pressed = android.R.attr.state_pressed;
		int active = android.R.attr.state_active;
		int selected = android.R.attr.state_selected;
		int focused = 0;
		
		drawable.addState(new int[] {pressed}, getTransparentDrawable());
		drawable.addState(new int[] {active}, getTransparentDrawable());
		drawable.addState(new int[] {selected}, getTransparentDrawable());
		drawable.addState(new int[] {focused}, getTransparentDrawable());
		return drawable;
	}
	
	public static GradientDrawable getTransparentDrawable(){
		int color = Color.TRANSPARENT;
		GradientDrawable mDrawable = new GradientDrawable( GradientDrawable.Orientation.BOTTOM_TOP, new int[] {color, color});
		mDrawable.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        return mDrawable;
	}
	
	
	/**
	 * Moves only V (brightness) of HSV by difference and keeps hue and saturation; the sum is
	 * passed on here without clamping. E.g. RGB (128,64,0) has V 128/255 ≈ 0.50, so a difference
	 * of 0.1 gives about 0.60, a color near (153,77,0).
	 */
	public static int getHsvChange(int colorStart, float difference) {
		int R = Color.red(colorStart);
		int G = Color.green(colorStart);
		int B = Color.blue(colorStart);
		
		int A = Color.alpha(colorStart);
		
		float [] hsv=new float[3];
		Color.RGBToHSV(R, G, B, hsv);
		hsv[2] = hsv[2] + difference;
		
		// HSVToColor yields an opaque color, so the original alpha is put back
		int preAlpha = Color.HSVToColor(hsv);
		
		return GraphicsHelper.changeAlpha(preAlpha, A);
	}
	
	/**
	 * Replaces hue and saturation with the given whole numbers, so any saturation other than 0
	 * or 1 is out of the 0..1 range.
	 */
	private static int getColor(int colorStart, int hue, int saturation) {

		int R = Color.red(colorStart);
		int G = Color.green(colorStart);
		int B = Color.blue(colorStart);

		float [] hsv=new float[3];
		Color.RGBToHSV(R, G, B, hsv);
		hsv[0] = hue;
		hsv[1]= saturation;

		// The alpha of colorStart is not carried over, so the result is opaque.
		return Color.HSVToColor(hsv);
	}
	
	/**
	 * Builds the tile for getProMediaPlayerTexturedBackground: the whole 4-by-4 bitmap in color,
	 * plus two pixels at (0,0) and (2,2) that are 0.05 V lighter. RGB_565 stores no alpha, so any
	 * transparency in color is dropped.
	 */
	private static Bitmap makeBitmap1(int color) {
		
		int color2 = getHsvChange(color, 0.05f);
		
		Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bm);
		
		c.drawColor(color);
		
		Paint p = new Paint();
		p.setColor(color2);
		c.drawPoint(0, 0, p);
		c.drawPoint(2, 2, p);
		return bm;
	}
}
