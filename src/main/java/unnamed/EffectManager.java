/*
 * Draws a processed copy of whatever lies behind a view. It renders the area of a scroll parent
 * under the view into a downscaled bitmap, passes it through a pre color filter, an optional
 * RenderScript 3x3 convolution and a Gaussian blur, then draws it back stretched to the view's
 * size through a post color filter, with an optional mask, elevation edges, displacement and
 * overlay texture. Each manager registers itself as pre-draw, focus and scroll listener and with
 * the shared AnimationRegistry. Invalidation writes drawState, which getBlurredBitmap reads to
 * decide whether to capture again or reuse the cached bitmap. The flags bitfield holds the
 * enabled, painting and low-memory states, and the static drawingView lets sibling managers skip
 * drawing while one of them captures. Managers nest: a child registers with the nearest EffectView
 * ancestor and is asked to update whenever that parent invalidates.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.support.v8.renderscript.ScriptIntrinsicConvolve3x3;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.bralatia.diabetescoach.free.R;
import com.bralatia.base.fragments.ViewPagerFragment;
import com.bralatia.base.widgets.effects.EffectView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the view tree listener interfaces and ScrollCallback directly, so one instance is
 * registered and unregistered as the listener everywhere it is needed.
 */
public class EffectManager implements ViewTreeObserver.OnGlobalFocusChangeListener, ViewTreeObserver.OnPreDrawListener,
        ViewTreeObserver.OnScrollChangedListener, ScrollCallback {
    protected static final String TAG = "EffectManager";
    /**
     * Kernel ids read by getConvolutionKernel and getConvolutionName; BLUR is 8 and sorts after
     * SHARPEN and REMOVE_MEAN, and 0 or any unknown id falls through to the identity kernel.
     */
    public static final int CONVOLUTION_EDGE_DETECT = 1;
    public static final int CONVOLUTION_EDGE_DETECT_SOBEL = 2;
    public static final int CONVOLUTION_EDGE_DETECT_SCHARR = 3;
    public static final int CONVOLUTION_EDGE_EMBOSS = 4;
    public static final int CONVOLUTION_EDGE_INSET = 5;
    public static final int CONVOLUTION_BLUR = 8;
    public static final int CONVOLUTION_SHARPEN = 6;
    public static final int CONVOLUTION_REMOVE_MEAN = 7;
    /**
     * Capture geometry modes; resolveOptimization replaces GENERAL in both constructors, choosing
     * a drawer mode for DrawerLayout children and VIEWPAGER for everything else.
     */
    public static final int OPTIMIZATION_GENERAL = 0;
    public static final int OPTIMIZATION_VIEWPAGER = 1;
    public static final int OPTIMIZATION_LEFT_DRAWER = 2;
    public static final int OPTIMIZATION_RIGHT_DRAWER = 3;
    /**
     * Values for blurMethod; 0 means unresolved and resolveBlurMethod turns it into one of these
     * according to platform level.
     */
    public static final int BLUR_GAUSS_RS = 1;
    public static final int BLUR_DOWNSCALE = 2;
    /**
     * Channel levels expected in elevation map pixels; getEdgePixelGrowth2 accepts each within
     * plus or minus ten, so 90..110 counts as filled and 40..60 as traced.
     */
    public static final int EDGE_TRACED = 50;
    public static final int EDGE_FILLED = 100;
    /**
     * Bits of the effects mask; GRAYSCALE, INVERT, SEPIA and BLACK_AND_WHITE act only when
     * EFFECT_COLOR_PRE is also set, in buildColorFilter and in toString.
     */
    public static final int EFFECT_GAUSS_BLUR = 0x0001;
    public static final int EFFECT_CONVOLUTION = 0x0002;
    public static final int EFFECT_ELEVATION_SHADOW = 0x0004;
    public static final int EFFECT_MASK = 0x0008;
    public static final int EFFECT_COLOR_PRE = 0x0010;
    public static final int EFFECT_COLOR_POST = 0x0020;
    public static final int EFFECT_GRAYSCALE = 0x0040;
    public static final int EFFECT_INVERT = 0x0080;
    public static final int EFFECT_SEPIA = 0x0100;
    public static final int EFFECT_BLACK_AND_WHITE = 0x0200;
    /**
     * Bits of the flags field; DISABLED, PAINTING and LOWMEM_OPTIMIZED each make the draw methods
     * return early.
     */
    public static final int FLAG_DISABLED = 0x0001;
    public static final int FLAG_PAINTING = 0x0002;
    public static final int FLAG_REALTIME = 0x0004;
    public static final int FLAG_MASK = 0x0008;
    public static final int FLAG_REALTIME_ALLOWED = 0x0010;
    public static final int FLAG_SCHEDULED = 0x0020;
    public static final int FLAG_LOWMEM_OPTIMIZED = 0x0040;
    public static final int FLAG_SCROLLING = 0x0080;
    public static final int FLAG_IDLE = 0x0100;
    /**
     * Values for drawState; AVAILABLE reuses the cached effect bitmap, UNAVAILABLE and NEED_REDRAW
     * force a new capture, and FORCE_UPDATE forces one only in VIEWPAGER mode.
     */
    public static final int STATE_IMAGE_UNAVAILABLE = 0;
    public static final int STATE_IMAGE_AVAILABLE = 1;
    public static final int STATE_FORCE_UPDATE = 2;
    public static final int STATE_NEED_REDRAW = 3;
    /**
     * Neutral saturation; attribute saturations are stored as value times 100 minus 100, so 1
     * becomes 0 and 1.5 becomes 50.
     */
    public static final int DEFAULT_COLOR_SATURATION = 1;
    protected final View view;
    /**
     * Set by addChild on the nearer EffectView ancestor; a manager with a parent captures from the
     * parent's view and never attaches its own scroll listener.
     */
    protected EffectManager parentManager = null;
    protected List<EffectManager> childManagers = null;
    /**
     * Blur is the only default effect; readAttributes and resolveEffects may add or strip bits.
     */
    protected int effects = EFFECT_GAUSS_BLUR;
    /**
     * Weak caches for lookups; a null scrollContainerRef means the container was never searched,
     * while a reference holding null means it was searched and none was found, so no second search
     * runs until reattach clears it.
     */
    protected WeakReference<ViewGroup> scrollParentRef;
    protected WeakReference<ViewGroup> scrollContainerRef;
    /**
     * Opacity 0..255 used for the effect paint; 0 makes skipEffect report that nothing needs
     * drawing.
     */
    protected int alpha = 255;
    protected int drawState = 0;
    protected int flags = 0;
    /**
     * The container whose touch and scroll listeners this manager registered, kept so detach and
     * attachScrollListener remove them from the same object.
     */
    protected ViewGroup attachedScrollContainer = null;
    /**
     * Applied to backgroundColor to produce the fill color handed to the capture.
     */
    protected ColorMatrix colorMatrix = null;
    protected ShadowBitmapCache maskDrawable = null;
    protected Bitmap overlayTexture = null;
    protected int convolution = CONVOLUTION_EDGE_DETECT;
    protected boolean edgeKeepColors = true;
    /**
     * Right-shift amounts for the captured bitmap; shift 1 halves each side and shift 3 cuts it to
     * an eighth, so a 400 pixel wide view is captured 200 or 50 pixels wide.
     */
    protected int downscaleShift = 1;
    protected int blurDownscaleShift = 3;
    /**
     * Blur radius in view pixels; blurAllocation divides it by two to the power of the shift and
     * caps it at 25.
     */
    protected float blurRadius = 5f;
    protected int blurMethod = 0;
    protected int optimization = OPTIMIZATION_GENERAL;
    protected int backgroundColor = Color.WHITE;
    /**
     * Optional texture combined into the effect with DST_IN and drawn offset by displacementX and
     * displacementY view pixels.
     */
    protected Bitmap displacementMap = null;
    protected int displacementX = 0;
    protected int displacementY = 0;
    /**
     * The first constructor sets anchorView to the view itself; the attribute constructor leaves
     * it null so getAnchorView looks it up by anchorViewId on first use.
     */
    protected View anchorView;
    protected int anchorViewId;
    /**
     * One canvas retargeted with setBitmap for every offscreen drawing, so a caller must finish
     * with it before the next getCanvas call.
     */
    protected Canvas scratchCanvas = null;
    /**
     * blurBitmap holds the raw capture, effectBitmap the filtered and blurred result that is
     * drawn, and maskBitmap the work copy used for displacement.
     */
    protected Bitmap blurBitmap = null;
    protected Bitmap effectBitmap = null;
    protected Bitmap maskBitmap = null;
    protected ShadowLightingFilter preFilter;
    protected ColorAdjustment postFilter;
    protected ShadowMaps elevation;
    protected Paint blurPaint = null;
    protected Paint postPaint = null;
    protected Paint prePaint = null;
    protected Paint displacementPaint = null;
    protected Paint overlayPaint = null;
    /**
     * RenderScript buffers typed to the effect bitmap's size; getBlurredBitmap and onLayoutChanged
     * drop them whenever that size can change.
     */
    protected Allocation inputAllocation;
    protected Allocation tempAllocation;
    protected Allocation outputAllocation;
    /**
     * Reused rectangles to avoid allocation while drawing; drawEffect fills srcRect and dstRect
     * through computeRegions and the draw methods mutate and restore them.
     */
    protected final Rect clipRect = new Rect();
    protected final Rect srcRect = new Rect();
    protected final RectF dstRect = new RectF();
    protected final Rect tmpRect = new Rect();
    private final Matrix tmpMatrix = new Matrix();
    private Matrix shaderMatrix = null;
    /**
     * The single runnable every scheduling method posts, so one removeCallbacks cancels all
     * pending updates of this manager.
     */
    protected final Runnable invalidateRunnable = new ScheduledInvalidateRunnable(this);
    /**
     * Static across all managers: the view whose manager is capturing right now, so managers
     * sharing its parent skip drawing during that capture.
     */
    protected static View drawingView = null;

    /**
     * Stores the manager as a view tag so from can find it for views that are not EffectViews.
     */
    public static void tagView(EffectManager effectManager, View view) {
        view.setTag(ViewIds.tag_attached_effect_view, effectManager);
    }

    /**
     * With effectViewAsSource an EffectView's own manager wins; otherwise only the tag set by
     * tagView is read, and a tag of another type, or a null view, yields null.
     */
    public static EffectManager from(View view, boolean effectViewAsSource) {
        EffectManager effect;
        if (view != null) {
            if (effectViewAsSource && view instanceof EffectView) {
                effect = ((EffectView)view).getEffectManager();
            } else {
                Object astShadowEffect = view.getTag(ViewIds.tag_attached_effect_view);
                effect = astShadowEffect instanceof EffectManager ? (EffectManager)astShadowEffect : null;
            }
        } else {
            effect = null;
        }
        return effect;
    }

    public static void invalidateAll() {
        AnimationRegistry.getInstance().updateAll();
    }

    public static void setGlobalState(int state) {
        AnimationRegistry.getInstance().dispatchUpdate(state);
    }

    public static void scheduleRefresh(long time, View view) {
        AnimationRegistry.getInstance().startGlobalAnimation(time, view);
    }

    /**
     * Returns a 3x3 kernel in row order for ScriptIntrinsicConvolve3x3. The edge kernels sum to 0,
     * so flat areas turn black; invertInset adds 1 to the centre so they sum to 1 and keep the
     * original color with edges added. Example: edge detect has eight neighbours of 1 and a centre
     * of -8, sum 0; with the flag the centre is -7 and the sum 1. Sharpen, mean removal and blur
     * already sum to 1 and ignore the flag.
     */
    public static float[] getConvolutionKernel(int type, boolean invertInset) {
        float coefficients[];
        switch (type) {
        case CONVOLUTION_EDGE_DETECT:
            coefficients = new float[] {
                    1, 1, 1,
                    1, -8 + (invertInset ? +1 : 0), 1,
                    1, 1, 1 };
            break;
        case CONVOLUTION_EDGE_DETECT_SOBEL:
            // Neighbour weights 1+2+1+2+2+1+2+1 equal 12, which the centre of -12 cancels.
            coefficients = new float[] {
                    1, 2, 1,
                    2, -12 + (invertInset ? +1 : 0), 2,
                    1, 2, 1 };
            break;
        case CONVOLUTION_EDGE_DETECT_SCHARR:
            // Neighbour weights 3+10+3+10+10+3+10+3 equal 52, which the centre of -52 cancels.
            coefficients = new float[] {
                    3, 10, 3,
                    10, -52 + (invertInset ? +1 : 0), 10,
                    3, 10, 3 };
            break;
        case CONVOLUTION_EDGE_EMBOSS:
            coefficients = new float[] {
                    -1, -1, 1,
                    -1, 0 + (invertInset ? +1 : 0), 1,
                    -1, 1, 1 };
            break;
        case CONVOLUTION_EDGE_INSET:
            coefficients = new float[] {
                    1, 1, -1,
                    1, 0 + (invertInset ? +1 : 0), -1,
                    1, -1, -1 };
            break;
        case CONVOLUTION_SHARPEN:
            coefficients = new float[] {
                    0, -2, 0,
                    -2, 9, -2,
                    0, -2, 0 };
            break;
        case CONVOLUTION_REMOVE_MEAN:
            coefficients = new float[] {
                    -1, -1, -1,
                    -1, 9, -1,
                    -1, -1, -1 };
            break;
        case CONVOLUTION_BLUR:
            // Corners 1/16, edges 1/8 and centre 1/4 add up to exactly 1, so overall brightness is
            // kept.
            coefficients = new float[] {
                    1 / 16f, 1 / 8f, 1 / 16f,
                    2 / 16f, 1 / 4f, 2 / 16f,
                    1 / 16f, 1 / 8f, 1 / 16f };
            break;
        default:
        // Identity kernel: each output pixel equals its input.
        case 0:
            coefficients = new float[] {
                    0, 0, 0,
                    0, 1, 0,
                    0, 0, 0 };
            break;
        }
        return coefficients;
    }

    /**
     * Builds a manager from defaults without attributes. Optimization must be resolved before
     * initialize3 runs, because that method starts drawers disabled and attaches a scroll listener
     * only in VIEWPAGER mode; resolveEffects may change blurMethod and effects when RenderScript
     * support is missing.
     */
    public EffectManager(View view) {
        this.view = view;
        anchorView = view;
        anchorViewId = 0;
        // The default radius comes from a dimension resource, so it is in device pixels.
        blurRadius = view.getContext().getResources().getDimensionPixelSize(DimenResourceIds.default_blur_radius);
        optimization = resolveOptimization(view, optimization);
        blurMethod = resolveBlurMethod(blurMethod);
        resolveEffects(effects, blurMethod);
        initialize3();
    }

    /**
     * Builds a manager from XML attributes; readAttributes sets every option and leaves anchorView
     * null, so getAnchorView resolves it from anchorViewId later.
     */
    public EffectManager(View view, AttributeSet attrs, int defaultStyle) {
        this.view = view;
        readAttributes(view, attrs, defaultStyle);
        initialize3();
    }

    public EffectManager(View view, AttributeSet attrs) {
        this(view, attrs, 0);
    }

    /**
     * Returns null below Honeycomb, where ValueAnimator does not exist, so callers must check
     * before registering the listener.
     */
    @SuppressLint("NewApi")
    public ValueAnimator.AnimatorUpdateListener createUpdateListener() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return null;
        } else {
            return new AnimationUpdateListener(this);
        }
    }

    /**
     * Releases with the UI_HIDDEN trim level on Ice Cream Sandwich and later; older platforms pass
     * 0, which recycle accepts there because its level checks are bypassed below Ice Cream
     * Sandwich.
     */
    public void recycleDefault() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            recycle(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        } else {
            recycle(0);
        }
    }

    /**
     * Frees bitmaps, buffers and paints for a trim level. Below Ice Cream Sandwich any reason
     * frees them; from then on only UI_HIDDEN, BACKGROUND, MODERATE and COMPLETE do, since
     * RUNNING_CRITICAL passes the first check but not the second.
     */
    public void recycle(int reason) {
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                || (reason == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
                || (reason == ComponentCallbacks2.TRIM_MEMORY_BACKGROUND)
                || (reason == ComponentCallbacks2.TRIM_MEMORY_MODERATE)
                || (reason == ComponentCallbacks2.TRIM_MEMORY_COMPLETE)
                || (reason == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
        ) {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    || (reason == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
                    || (reason == ComponentCallbacks2.TRIM_MEMORY_BACKGROUND)
                    || (reason == ComponentCallbacks2.TRIM_MEMORY_MODERATE)
                    || (reason == ComponentCallbacks2.TRIM_MEMORY_COMPLETE)
            ) {
                if (blurBitmap != null) {
                    blurBitmap.recycle();
                    blurBitmap = null;
                }
                if (effectBitmap != null) {
                    effectBitmap.recycle();
                    effectBitmap = null;
                }
                if(maskBitmap != null) {
                    maskBitmap.recycle();
                    maskBitmap = null;
                }
                if (maskDrawable != null) {
                    maskDrawable.recycle();
                }
                // Allocations are only dropped, not destroyed; new ones are created from the next
                // bitmap.
                inputAllocation = null;
                tempAllocation = null;
                outputAllocation = null;

                scratchCanvas = null;
                blurPaint = null;
                prePaint = null;
                displacementPaint = null;
                postPaint = null;

                // Marks the image missing so the next draw captures again instead of drawing freed
                // bitmaps.
                drawState = STATE_IMAGE_UNAVAILABLE;
                AnimationRegistry.getInstance().removeCleared();

                // When the system reports low memory, the manager stays off until drawEffect or
                // setEnabled finds memory recovered.
                if (isLowMemory()) {
                    flags |= FLAG_LOWMEM_OPTIMIZED;
                }
            }
        }
    }

    public View getView() {
        return view;
    }

    /**
     * Float form of getBlurShift, passed to ShadowMaps to scale elevation lengths.
     */
    protected float getScaleFactor() {
        return (blurMethod == BLUR_DOWNSCALE) && ((effects & EFFECT_GAUSS_BLUR) == EFFECT_GAUSS_BLUR)
                ? blurDownscaleShift : downscaleShift;
    }

    /**
     * Enabled means neither explicitly disabled nor switched off by low memory.
     */
    public boolean isEnabled() {
        return ((flags & FLAG_DISABLED) != FLAG_DISABLED) && !isLowMemoryDisabled();
    }

    public boolean isLowMemoryDisabled() {
        return (flags & FLAG_LOWMEM_OPTIMIZED) == FLAG_LOWMEM_OPTIMIZED;
    }

    /**
     * Changes the enabled state. When the state changes, enabling returns true only if drawing
     * actually resumes: it stays false for a manager with no effect, which is disabled again, and
     * for one still under low memory. Disabling frees memory first and returns false.
     */
    public boolean setEnabled(boolean enable) {
        // an unchanged state reports the requested value
        boolean changed = enable;
        if (isEnabled() != enable) {
            changed = false;
            if (enable) {
                // A manager whose effects amount to nothing cannot be enabled.
                if (isNoOp()) {
                    flags |= FLAG_DISABLED;
                } else {
                    flags &= ~FLAG_DISABLED;
                    if ((flags & FLAG_LOWMEM_OPTIMIZED) == FLAG_LOWMEM_OPTIMIZED) {
                        if (!isLowMemory()) {
                            flags &= ~FLAG_LOWMEM_OPTIMIZED;
                            invalidateEffect();
                            changed = true;
                        }
                    } else {
                        invalidateEffect();
                        changed = true;
                    }
                }
            } else {
                recycleDefault();
                flags |= FLAG_DISABLED;
            }
        }
        return changed;
    }

    /**
     * Mask and realtime modes capture on every draw and keep the invalidate runnable posted.
     */
    public boolean needsRedraw() {
        return (flags & (FLAG_MASK | FLAG_REALTIME)) != 0;
    }

    /**
     * Reschedules only when the bit flips, so repeated calls with the same value post nothing.
     */
    public void setRealtime(boolean realtime) {
        if (((flags & FLAG_REALTIME) == FLAG_REALTIME) != realtime) {
            flags = realtime ? (flags | FLAG_REALTIME) : (flags & ~FLAG_REALTIME);
            scheduleInvalidate();
        }
    }

    /**
     * Removing before posting keeps at most one pending post from this path; when no redraw is
     * needed it only cancels.
     */
    protected void scheduleInvalidate() {
        View view = this.view;
        Runnable runnable = invalidateRunnable;
        if (needsRedraw()) {
            view.removeCallbacks(runnable);
            view.post(runnable);
        } else {
            view.removeCallbacks(runnable);
        }
    }

    /**
     * Returns 0 unless the elevation effect bit is set and shadow maps were read from attributes.
     */
    public int getElevation() {
        int shadowLength = 0;
        ShadowMaps shadows = elevation;
        if ((effects & EFFECT_ELEVATION_SHADOW) == EFFECT_ELEVATION_SHADOW && shadows != null) {
            shadowLength = shadows.elevation;
        }
        return shadowLength;
    }

    /**
     * Returns true only for a new value, and only then forces a full recapture.
     */
    public boolean setAlpha(int newAlpha) {
        boolean changed = false;
        if (newAlpha != alpha) {
            alpha = newAlpha;
            invalidateEffect();
            changed = true;
        }
        return changed;
    }

    public int getAlpha() {
        return alpha;
    }

    /**
     * Adds the neutral saturation to the pre filter's offsetX; with no pre filter it returns 1.
     * readAttributes uses this as the default saturation.
     */
    public float getSaturation() {
        ShadowLightingFilter filter = this.preFilter;
        return filter != null ? filter.offsetX + DEFAULT_COLOR_SATURATION : DEFAULT_COLOR_SATURATION;
    }

    /**
     * Cancels pending updates, then posts one per given delay in milliseconds;
     * attachScrollListener calls it with a single 50 ms delay.
     */
    public void scheduleUpdates(long... delays) {
        Runnable runnable = invalidateRunnable;
        View view = this.view;
        view.removeCallbacks(runnable);
        for (long time : delays) {
            view.postDelayed(invalidateRunnable, time);
        }
    }

    /**
     * Posts updates every 33 ms, roughly one per frame at 30 frames per second, until the given
     * time.
     */
    public void scheduleUpdate(long delay) {
        scheduleUpdatesAt(delay, 33);
    }

    /**
     * Posts at interval, 2 times interval and so on while the delay stays within time; (1000, 33)
     * yields 30 posts from 33 to 990 ms. The do-while posts at least once even when time is
     * shorter than interval, and interval must be positive for the loop to end.
     */
    public void scheduleUpdatesAt(long time, long interval) {
        Runnable runnable = invalidateRunnable;
        View view = this.view;
        view.removeCallbacks(runnable);
        long delay = interval;
        do {
            view.postDelayed(invalidateRunnable, delay);
            delay += interval;
        } while (delay <= time);
    }

    /**
     * In VIEWPAGER mode an available image is demoted to FORCE_UPDATE so the next draw captures
     * again; other modes pass -1, keeping the state, so they redraw the cached bitmap.
     */
    public void requestUpdate() {
        if ((flags & FLAG_DISABLED) != FLAG_DISABLED) {
            invalidateView(optimization == OPTIMIZATION_VIEWPAGER && drawState == STATE_IMAGE_AVAILABLE ? STATE_FORCE_UPDATE : -1);
        }
    }

    /**
     * A forced request makes every mode capture again; otherwise an available image is set to
     * FORCE_UPDATE, which only VIEWPAGER mode acts on.
     */
    public void requestUpdateFor(boolean forced) {
        if ((flags & FLAG_DISABLED) != FLAG_DISABLED) {
            invalidateView(forced ? STATE_IMAGE_UNAVAILABLE
                    : (drawState == STATE_IMAGE_AVAILABLE ? STATE_FORCE_UPDATE : -1));
        }
    }

    /**
     * Paints the shadow gradients at the view's sides. Left shadows go through drawRightElevation
     * and right shadows through drawLeftElevation, each index with its own segment and the side
     * length scaled by the capture shift.
     */
    public void drawElevation(Canvas canvas) {
        int effects = this.effects;
        // Skips while disabled, painting or low on memory, when nothing is to be drawn, and while
        // a sibling under the same parent is capturing.
        if (((this.flags & (FLAG_DISABLED | FLAG_PAINTING | FLAG_LOWMEM_OPTIMIZED)) == 0)
                && !skipEffect(effects)
                && ((drawingView == null) || (drawingView.getParent() != view.getParent()))
        ) {
            ShadowMaps shadows = this.elevation;
            if (((effects & EFFECT_ELEVATION_SHADOW) == EFFECT_ELEVATION_SHADOW) && (shadows != null) && shadows.enabled) {
                if (shadows.hasLeftShadows()) {
                    int count = shadows.getLeftShadowCount();
                    int space = shadows.getScaledLeftLength(getScaleFactor());
                    for (int i = 0; i < count; i++) {
                        drawRightElevation(canvas, shadows.getLeftShadow(i), i, space);
                    }
                }
                if (shadows.hasRightShadows()) {
                    int count = shadows.getRightShadowCount();
                    int space = shadows.getScaledRightLength(getScaleFactor());
                    for (int i = 0; i < count; i++) {
                        drawLeftElevation(canvas, shadows.getRightShadow(i), i, space);
                    }
                }
            }
        }
    }

    @SuppressLint({"NewApi", "DrawAllocation"})
    public void drawEffect(Canvas canvas) {
        int state = this.flags;
        // Only recovery from low memory gets past this block: the flag is cleared when memory is
        // back, and a disabled manager still returns right after.
        if (((state & (FLAG_DISABLED | FLAG_PAINTING | FLAG_LOWMEM_OPTIMIZED)) != 0)
                || ((drawingView != null) && (drawingView.getParent() == view.getParent()))
        ) {
            if (((state & FLAG_LOWMEM_OPTIMIZED) == FLAG_LOWMEM_OPTIMIZED) && !isLowMemory()) {
                flags &= ~FLAG_LOWMEM_OPTIMIZED;
            } else {
                return;
            }
            if ((state & FLAG_DISABLED) == FLAG_DISABLED) {
                return;
            }
        }
        // An opaque view hides what lies behind it, so nothing is drawn for it.
        if (!view.isOpaque()) {
            ViewGroup scrollParent = getScrollParent();
            if (scrollParent != null){
                // every effect except the mask
                boolean simple = skipEffect(effects & 0x3f7);
                if (!simple) {
                    // A view that has not been laid out has no region to capture.
                    if ((view.getWidth() != 0) && (view.getHeight() != 0)) {
                        computeRegions(scrollParent);
                        ShadowBitmapCache masked = maskDrawable;
                        // Without a mask drawable the bitmap is drawn directly; with one it is
                        // composed offscreen first.
                        if (masked == null) {
                            drawBlurred(canvas, getEffectBitmap(), srcRect, dstRect, getPostPaint());
                        } else {
                            drawMasked(canvas, getEffectBitmap(), masked, srcRect, dstRect, getPostPaint());
                        }
                    }
                }
            }
        }
    }

    /**
     * Tiles the overlay texture over the clip area, shifted vertically against the anchor's scroll
     * position.
     */
    public void drawOverlay(Canvas canvas) {
        if ((overlayTexture != null)
            && ((flags & (FLAG_DISABLED | FLAG_PAINTING | FLAG_LOWMEM_OPTIMIZED)) == 0)
            && ((drawingView == null) || (drawingView.getParent() != view.getParent()))
        ) {
            Paint paint = getOverlayPaint();
            if (paint != null) {
                Rect clipRect = canvas.getClipBounds();
                Shader shader = paint.getShader();
                // Horizontal scale 0 cancels the x translation, while -0.5 moves the texture up by
                // half of the anchor's scroll offset plus the view's top.
                Matrix matrix = getOffsetMatrix(0, -0.5f);
                if (shader != null) {
                    shader.setLocalMatrix(matrix);
                }
                canvas.drawRect(0, 0, clipRect.right, clipRect.bottom, paint);
            }
        }
    }

    /**
     * Hooks the manager into its parent manager, the animation registry, the scroll container and
     * the pre-draw pass, then schedules about 30 updates over the first second.
     */
    public void attach() {
        registerWithParent();
        AnimationRegistry.getInstance().addAnimation(this);
        attachScrollListener();
        ViewTreeObserver observer = view.getViewTreeObserver();
        // Removing before adding prevents a second registration when attach runs twice.
        observer.removeOnPreDrawListener(this);
        observer.addOnPreDrawListener(this);
        scheduleUpdate(1000);
    }

    /**
     * Undoes attach; the touch hub is looked up on the attached container when there is one and on
     * the view otherwise, then memory is released.
     */
    public void detach() {
        ViewGroup scrollParent = attachedScrollContainer;
        View target = view;
        TouchListenerHub.getFor(scrollParent != null ? scrollParent : target).removeListener(this);
        if (scrollParent != null) {
            KeyboardUtils.setScrollTracking(scrollParent, false);
            scrollParent.getViewTreeObserver().removeOnScrollChangedListener(this);
        }
        attachedScrollContainer = null;
        AnimationRegistry.getInstance().removeAnimation(this);
        target.getViewTreeObserver().removeOnPreDrawListener(this);
        recycleDefault();
    }

    @Override
    public void onScrollChanged() {
        requestUpdate();
    }

    /**
     * Scroll start sets SCROLLING; stop swaps it for IDLE and the idle callback clears IDLE.
     */
    @Override
    public void onScrollStart(ViewGroup parent) {
        flags |= FLAG_SCROLLING;
    }

    @Override
    public void onScrollStop(ViewGroup parent) {
        flags &= ~FLAG_SCROLLING;
        flags |= FLAG_IDLE;
    }

    @Override
    public void onScrollIdle(ViewGroup parent) {
        flags &= ~FLAG_IDLE;
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        requestUpdate();
    }

    /**
     * In VIEWPAGER mode each frame demotes an available image to FORCE_UPDATE so every draw
     * captures again; returning true lets the draw go on.
     */
    @Override
    public boolean onPreDraw() {
        if (isEnabled()) {
            if (drawState == STATE_IMAGE_AVAILABLE && optimization == OPTIMIZATION_VIEWPAGER) {
                drawState = STATE_FORCE_UPDATE;
            }
        }
        return true;
    }

    /**
     * Drops the bitmaps and buffers without recycling, so the next capture creates ones of the new
     * size; a null effectBitmap alone forces that capture.
     */
    public void onLayoutChanged(int left, int top, int right, int bottom) {
        blurBitmap = null;
        effectBitmap = null;
        inputAllocation = null;
        tempAllocation = null;
        outputAllocation = null;
        requestUpdate();
    }

    /**
     * Returns the capture rectangle in the parent's scrolled coordinates, of which the caller uses
     * left and top. The view origin is mapped into the parent and the parent's scroll is added.
     * Example: a 300x50 view mapped to (30, 200) in a parent scrolled 100 down gives (30, 300,
     * 330, 350). Left drawers start at x 0, right drawers end at the parent's right edge, and
     * GENERAL leaves the previous contents.
     */
    protected Rect getClipRect(ViewGroup parent) {
        int top, baseLeft, newLeft, pTop, width;
        float position[] = getOffset(parent);
        pTop = (int)position[1] + parent.getScrollY();
        Rect clipRect = this.clipRect;
        switch (optimization) {
        case OPTIMIZATION_GENERAL:
            break;
        case OPTIMIZATION_LEFT_DRAWER:
            width = view.getWidth();
            top = pTop + view.getHeight();
            clipRect.set(0, pTop, width, top);
            break;
        case OPTIMIZATION_RIGHT_DRAWER:
            newLeft = parent.getWidth();
            width = view.getWidth();
            top = pTop + view.getHeight();
            clipRect.set(newLeft - width, pTop, newLeft, top);
            break;
        default:
            baseLeft = (int)position[0];
            newLeft = baseLeft + parent.getScrollX();
            width = view.getWidth();
            top = pTop + view.getHeight();
            clipRect.set(newLeft, pTop, newLeft + width, top);
            break;
        }
        return clipRect;
    }

    /**
     * Fills srcRect in downscaled bitmap pixels and dstRect in view pixels, returning false
     * without touching them for a view of zero size. Example in VIEWPAGER mode: 400x200 at shift 3
     * gives src (0, 0, 50, 25) and dst (0, 0, 400, 200).
     */
    protected boolean computeRegions(ViewGroup parent) {
        boolean result = true;
        int fullWidth = view.getWidth();
        int fullHeight = view.getHeight();
        if ((fullWidth != 0) && (fullHeight != 0)) {
            int blurDownscaleShift = getBlurShift();
            int region1W = fullWidth >> blurDownscaleShift;
            // At least one pixel each way, so a tiny view still gets a valid bitmap.
            int width = Math.max(1, region1W);
            int height = Math.max(1, fullHeight >> blurDownscaleShift);
            Rect srcRegion = srcRect;
            RectF dstRegion = dstRect;
            switch (optimization) {
            case OPTIMIZATION_GENERAL:
                break;
            case OPTIMIZATION_LEFT_DRAWER:
                // While the drawer slides in its mapped left is negative; at -100 with shift 3 the
                // source right is -13 plus 50, so 37 columns are stretched over view pixels
                // 100..400.
                int left = (int)getOffset(parent)[0] + parent.getScrollX();
                // this region is scaled
                srcRegion.set(0, 0, (left >> blurDownscaleShift) + width, height);
                // this region is not scaled
                dstRegion.set(-left, 0, fullWidth, fullHeight);
                break;
            case OPTIMIZATION_RIGHT_DRAWER:
                // With a 1080 pixel parent and a 400 pixel drawer, drawerLeft is 680; at left 880
                // the visible width is 200 and the source starts at 200 shifted by 3, column 25.
                int left1 = (int)getOffset(parent)[0] + parent.getScrollX();
                int visibleWidth = parent.getWidth() - left1;
                int drawerLeft = parent.getWidth() - fullWidth;
                // this region is scaled
                srcRegion.set((left1 - drawerLeft) >> blurDownscaleShift, 0, width, height);
                // this region is not scaled
                dstRegion.set(0, 0, visibleWidth, fullHeight);
                break;
            default:
                // this region is scaled
                srcRegion.set(0, 0, width, height);
                // this region is not scaled
                dstRegion.set(0, 0, fullWidth, fullHeight);
                break;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Maps the view's origin through the view-to-parent transform into parent coordinates.
     */
    protected float[] getOffset(ViewGroup parent) {
        Matrix matrix = getTransform(parent);
        float position[] = new float[] { 0, 0 };
        matrix.mapPoints(position);
        return position;
    }

    /**
     * Rebuilds both color filters and returns the pre one. Pre adjustments come first, then
     * grayscale, invert, sepia and black and white, each only together with the pre bit. A filter
     * holder is created when a matrix results without one, for example grayscale with no pre
     * attributes, and removed when nothing results, so hasPreFilter reports exactly whether a pre
     * matrix exists. Existing paints pick up the new filters and the effect is invalidated.
     */
    protected ColorMatrixColorFilter buildColorFilter() {
        ColorMatrixColorFilter result = null;
        ColorMatrixBuilder builder = new ColorMatrixBuilder();
        ShadowLightingFilter preFilter = this.preFilter;
        if (preFilter != null) {
            preFilter.applyTo(builder);
        }
        int effects = this.effects;
        if ((effects & (EFFECT_COLOR_PRE | EFFECT_GRAYSCALE))
                == (EFFECT_COLOR_PRE | EFFECT_GRAYSCALE)
        ) {
            builder.applyGrayscale();
        }
        if ((effects & (EFFECT_COLOR_PRE | EFFECT_INVERT))
                == (EFFECT_COLOR_PRE | EFFECT_INVERT)
        ) {
            builder.applyInvert();
        }
        if ((effects & (EFFECT_COLOR_PRE | EFFECT_SEPIA))
                == (EFFECT_COLOR_PRE | EFFECT_SEPIA)
        ) {
            builder.applySepia();
        }
        if ((effects & (EFFECT_COLOR_PRE | EFFECT_BLACK_AND_WHITE))
                == (EFFECT_COLOR_PRE | EFFECT_BLACK_AND_WHITE)
        ) {
            builder.applyBlackAndWhite();
        }
        ColorMatrix matrix = builder.getColorMatrix();
        if (matrix != null) {
            result = new ColorMatrixColorFilter(matrix);
        }
        if ((preFilter == null) && (result != null)) {
            preFilter = this.preFilter = new ShadowLightingFilter();
        } else if ((preFilter != null) && (result == null)) {
            preFilter = this.preFilter = null;
        }
        if (preFilter != null) {
            preFilter.colorFilter = result;
        }

        // Post filter adjustments are built the same way but without the standalone color effects.
        ColorMatrixBuilder builder2 = new ColorMatrixBuilder();
        ColorAdjustment postFilter = this.postFilter;
        if (postFilter != null) {
            postFilter.applyTo(builder2);
        }
        ColorMatrix matrix2 = builder2.getColorMatrix();
        ColorMatrixColorFilter result2 = null;
        if (matrix2 != null) {
            result2 = new ColorMatrixColorFilter(matrix2);
        }
        if ((postFilter == null) && (result2 != null)) {
            postFilter = this.postFilter = new ColorAdjustment();
        } else if ((postFilter != null) && (result2 == null)) {
            postFilter = this.postFilter = null;
        }
        if (postFilter != null) {
            postFilter.colorFilter = result2;
        }

        applyColorFilters();
        return result;
    }

    protected ColorFilter getPreColorFilter() {
        ShadowLightingFilter filter = this.preFilter;
        return filter == null ? null : filter.getColorFilter();
    }

    protected ColorFilter getPostColorFilter() {
        ColorAdjustment postFilter = this.postFilter;
        return postFilter == null ? null : postFilter.colorFilter;
    }

    protected boolean hasPreFilter() {
        return this.preFilter != null;
    }

    /**
     * Paints created later take the filters in their getters, so only existing ones are updated
     * here.
     */
    protected void applyColorFilters() {
        Paint prePaint = this.prePaint;
        if (prePaint != null) {
            prePaint.setColorFilter(getPreColorFilter());
        }
        Paint postPaint = this.postPaint;
        if (postPaint != null) {
            postPaint.setColorFilter(getPostColorFilter());
        }
        invalidateEffect();
    }

    /**
     * invalidateView calls this, so each invalidation also asks every child manager for an update,
     * and those children pass it on to theirs.
     */
    public void notifyChildren() {
        List<EffectManager> children = childManagers;
        if (children != null) {
            for (EffectManager child : children) {
                child.requestUpdate();
            }
        }
    }

    /**
     * Searches for the scroll container at most once; before the view has a ViewGroup parent the
     * reference stays null and the search is tried again on the next call.
     */
    protected ViewGroup findScrollContainer() {
        ViewGroup scrollContainer = scrollContainerRef == null ? null : scrollContainerRef.get();
        if ((scrollContainer == null) && (view.getParent() instanceof ViewGroup)) {
            final boolean notScanned = scrollContainerRef == null;
            ViewGroup root = (ViewGroup)view.getParent();
            if (notScanned) {
                scrollContainer = resolveScrollContainer(root);
                scrollContainerRef = new WeakReference<>(scrollContainer);
            }
        }
        return scrollContainer;
    }

    /**
     * Looks for the container in order: the fragment in the drawer content slot of a
     * FragmentActivity, the context as a ViewGroupProvider, then views with the content scroll
     * container, android list and nutrient list ids in the root view. A view found by id is cast
     * to ViewGroup, so it must be one.
     */
    protected ViewGroup resolveScrollContainer(ViewGroup root) {
        ViewGroup scrollContainer;
        if (root != null) {
            scrollContainer = null;
            Context context = root.getContext();
            if (context instanceof FragmentActivity) {
                FragmentActivity activity = (FragmentActivity)context;
                FragmentManager manager = activity.getSupportFragmentManager();
                Fragment fragment = manager.findFragmentById(ViewIds.drawer_content);
                // A ViewPagerFragment supplies the container of its current page.
                if (fragment instanceof ViewPagerFragment) {
                    scrollContainer = ((ViewPagerFragment)fragment).getCurrentFragmentContainer();
                } else if (fragment instanceof ViewGroupProvider) {
                    scrollContainer = ((ViewGroupProvider)fragment).getContainer();
                }
                if (scrollContainer != null) {
                    return scrollContainer;
                }
            }
            if (context instanceof ViewGroupProvider) {
                scrollContainer = ((ViewGroupProvider)context).getContainer();
                if (scrollContainer != null) {
                    return scrollContainer;
                }
            }
            scrollContainer = null;
            View container = root.getRootView();
            View result5 = container.findViewById(ViewIds.content_scroll_container);
            if (result5 == null) {
                View result6 = container.findViewById(android.R.id.list);
                if (result6 == null) {
                    View result7 = container.findViewById(ViewIds.nutrient_list);
                    if (result7 != null) {
                        scrollContainer = (ViewGroup)result7;
                    }
                } else {
                    scrollContainer = (ViewGroup)result6;
                }
            } else {
                scrollContainer = (ViewGroup)result5;
            }
        } else {
            scrollContainer = null;
        }
        return scrollContainer;
    }

    /**
     * Picks the ViewGroup that is captured as the background, caching it weakly. It starts with
     * the direct parent; a top-level manager inside the scroll container climbs to the child of
     * the nearest ScrollView, ListView or HorizontalScrollView, a top-level VIEWPAGER manager
     * outside it uses the container, and a nested manager uses its parent manager's view. Example:
     * view, LinearLayout, FrameLayout, ScrollView yields the FrameLayout.
     */
    protected ViewGroup getScrollParent() {
        ViewGroup scrollParent = scrollParentRef == null ? null : scrollParentRef.get();
        if (scrollParent == null) {
            ViewGroup scrollContainer = findScrollContainer();
            scrollParent = (ViewGroup)view.getParent();
            if ((parentManager == null) && (scrollContainer != null)) {
                if (KeyboardUtils.isDescendant(scrollContainer, view)) {
                    ViewParent candidate = scrollParent == null ? null : scrollParent.getParent();
                    while ((candidate instanceof ViewGroup)
                            && !(candidate instanceof ScrollView)
                            && !(candidate instanceof ListView)
                            && !(candidate instanceof HorizontalScrollView)
                        ) {
                        scrollParent = (ViewGroup)candidate;
                        candidate = candidate.getParent();
                    }
                } else if (optimization == OPTIMIZATION_VIEWPAGER) {
                    scrollParent = scrollContainer;
                }
            } else if ((parentManager != null) && (parentManager.view instanceof ViewGroup)) {
                scrollParent = (ViewGroup)parentManager.view;
            }
            // In VIEWPAGER mode a DrawerLayout is swapped for its content view when one is found.
            if ((optimization == OPTIMIZATION_VIEWPAGER) && (scrollParent instanceof DrawerLayout)) {
                ViewGroup view = (ViewGroup)scrollParent.findViewById(ViewIds.drawer_content);
                if (view != null) {
                    scrollParent = view;
                }
            }
            scrollParentRef = new WeakReference<>(scrollParent);
        }
        return scrollParent;
    }

    /**
     * No effect at all, or only the mask, and no pre color filter means there is nothing to draw.
     */
    protected boolean isNoOp() {
        int effects = this.effects;
        if (((effects == 0) || (effects == EFFECT_MASK)) && (getPreColorFilter() == null)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same test as isNoOp for a given bit set, and a fully transparent manager is skipped as well.
     */
    protected boolean skipEffect(int effect) {
        if ((alpha == 0) || (((effect == 0) || (effect == EFFECT_MASK)) && (getPreColorFilter() == null))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Passes the shared tmpMatrix along with the view and parent to KeyboardUtils, so a caller
     * must use the result before the next call.
     */
    protected Matrix getTransform(ViewGroup parent) {
        return KeyboardUtils.getTransform(tmpMatrix, view, parent);
    }

    /**
     * Marks the start of a capture and returns the previously capturing view for endDraw. While
     * PAINTING is set, the draw methods of this manager return early, and managers sharing this
     * view's parent skip drawing. The outermost capture of a drawer clears the DrawerLayout scrim
     * so it stays out of the captured image.
     */
    protected View beginDraw() {
        flags |= FLAG_PAINTING;
        View lastView = drawingView;
        if (lastView == null) {
            Context c = view.getContext();
            switch (optimization) {
            case OPTIMIZATION_LEFT_DRAWER:
            case OPTIMIZATION_RIGHT_DRAWER:
                if (c instanceof DrawerHost) {
                    DrawerLayout drawer = ((DrawerHost)c).getDrawerLayout();
                    if (drawer != null) {
                        drawer.setScrimColor(Color.TRANSPARENT);
                    }
                }
                break;
            }
        }
        drawingView = view;
        return lastView;
    }

    /**
     * Restores the previous capturing view; when the outermost capture ends, drawer modes set the
     * scrim color to the value the host returns from getDrawerGravity. Returns true for the
     * outermost capture. Every beginDraw must be followed by exactly one call.
     */
    protected boolean endDraw(View lastView) {
        flags &= ~FLAG_PAINTING;
        drawingView = lastView;
        if (drawingView == null) {
            Context c = view.getContext();
            switch (optimization) {
            case OPTIMIZATION_LEFT_DRAWER:
                if (c instanceof DrawerHost) {
                    DrawerLayout drawer = ((DrawerHost)c).getDrawerLayout();
                    if (drawer != null) {
                        drawer.setScrimColor(((DrawerHost)c).getDrawerGravity());
                    }
                }
                break;
            case OPTIMIZATION_RIGHT_DRAWER:
                if (c instanceof DrawerHost) {
                    DrawerLayout drawer = ((DrawerHost)c).getDrawerLayout();
                    if (drawer != null) {
                        drawer.setScrimColor(((DrawerHost)c).getDrawerGravity());
                    }
                }
                break;
            }
            return true;
        } else {
            return false;
        }
    }

    protected Bitmap getEffectBitmap() {
        return getBlurredBitmap(0);
    }

    /**
     * Returns the processed bitmap, capturing again when none is cached, when realtime or mask
     * mode needs it, or when drawState asks for it. The capture is downscaled, drawn through the
     * pre filter when needed, blurred and convolved in place, then kept as effectBitmap with
     * drawState AVAILABLE. On failure drawState becomes UNAVAILABLE and null is returned, so the
     * next draw tries again.
     */
    @SuppressLint("NewApi")
    protected Bitmap getBlurredBitmap(int reason) {
        Bitmap bitmap;
        int drawState = this.drawState;
        int optimization = this.optimization;
        bitmap = effectBitmap;
        // A bitmap freed by recycle must not be drawn; treating it as missing forces a new
        // capture.
        if (bitmap != null && bitmap.isRecycled()) {
            bitmap = null;
        }
        if ((bitmap == null) || needsRedraw() || (drawState != STATE_IMAGE_AVAILABLE
                && (optimization == OPTIMIZATION_VIEWPAGER || drawState == STATE_IMAGE_UNAVAILABLE
                || drawState == STATE_NEED_REDRAW))
        ) {
            ViewGroup scrollParent = getScrollParent();
            if (scrollParent != null) {
                Bitmap source;
                int shift = getBlurShift();
                // At shift 3 a 400x200 view is processed at 50x25.
                int processedWidth = Math.max(1, view.getWidth() >> shift);
                int processedHeight = Math.max(1, view.getHeight() >> shift);
                View lastView = beginDraw();
                Rect clipRect = getClipRect(scrollParent);
                EffectResetTask task = new EffectResetTask(this, view, reason);
                // Below Honeycomb the first plain request is deferred once through the posted
                // task; the scheduled flag keeps later requests from deferring again, and the
                // current bitmap, possibly null, is returned meanwhile.
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                        && (reason == 0)
                        && ((flags & FLAG_SCHEDULED) != FLAG_SCHEDULED)
                ) {
                    // the first capture is deferred on old platforms
                    view.postDelayed(task, 50);
                    flags |= FLAG_SCHEDULED;
                    endDraw(lastView);
                } else {
                    // Ratio of processed to real width, for example 50 / 400 = 0.125.
                    float scale = (float) processedWidth / view.getWidth();
                    source = createBlurredBitmap(scrollParent, clipRect.left, clipRect.top, processedWidth,
                            processedHeight, scale, task, reason);
                    if ((source != null) && !source.isRecycled()) {
                        flags &= ~FLAG_SCHEDULED;
                        endDraw(lastView);
                        // A new size makes the capture itself the effect bitmap and invalidates
                        // buffers typed to the old size.
                        if ((bitmap == null) || bitmap.isRecycled()
                                || (processedWidth != bitmap.getWidth())
                                || (processedHeight != bitmap.getHeight())) {
                            inputAllocation = null;
                            tempAllocation = null;
                            outputAllocation = null;
                            bitmap = source;
                        }
                        // Copying is needed when the capture and the effect bitmap differ, or to
                        // apply the pre color filter through the pre paint.
                        if (bitmap != source || hasPreFilter()) {
                            Canvas canvas2 = getCanvas(bitmap);
                            // clipRect is free to reuse here because its capture coordinates were
                            // already consumed.
                            Rect srcRect = this.clipRect;
                            srcRect.set(0, 0, processedWidth, processedHeight);
                            Rect dstRect = this.tmpRect;
                            dstRect.set(0, 0, processedWidth, processedHeight);
                            canvas2.drawBitmap(source, srcRect, dstRect, getPrePaint());
                        }
                        // Blur and convolution work on the bitmap in place.
                        applyBlur(bitmap);
                        effectBitmap = bitmap;
                        this.drawState = STATE_IMAGE_AVAILABLE;
                    } else {
                        this.drawState = STATE_IMAGE_UNAVAILABLE;
                        endDraw(lastView);
                        bitmap = null;
                    }
                }
            } else {
                bitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * Runs the RenderScript stages on the bitmap in place. With convolution, input goes to the
     * temp buffer; with blur as well, that result is blurred into a third buffer, otherwise blur
     * reads input and writes temp. A failing stage is reported to an Application implementing
     * ResultListener2 and rethrown when none does, leaving the bitmap unchanged by that stage.
     * With the downscale method, blurring comes only from stretching the small bitmap.
     */
    protected void applyBlur(Bitmap bitmap) {
        int effects = this.effects;
        boolean useRenderscript = ((effects & EFFECT_GAUSS_BLUR) == EFFECT_GAUSS_BLUR) && (blurMethod == BLUR_GAUSS_RS);
        boolean convolutionEnabled = (effects & EFFECT_CONVOLUTION) == EFFECT_CONVOLUTION;
        if (useRenderscript || convolutionEnabled) {
            RenderScriptCache cache = RenderScriptCache.getInstance();
            Context context = view.getContext();
            RenderScript script = cache.getRenderScript(context);
            if (script != null) {
                Allocation inputAllocation = toAllocation(script, bitmap);
                Allocation tempAllocation = getTempAllocation(script, inputAllocation);
                Allocation outputAllocation;
                Allocation blurInput;
                Allocation blurOutput;
                if (convolutionEnabled && inputAllocation != null && tempAllocation != null) {
                    try {
                        outputAllocation = convolveAllocation(inputAllocation, tempAllocation);
                    } catch (Exception ex) {
                        boolean handled = false;
                        if (context instanceof Activity) {
                            Application app = ((Activity)context).getApplication();
                            if (app instanceof ResultListener2) {
                                ((ResultListener2)app).onError(ex);
                                handled = true;
                            }
                        }
                        if (!handled) {
                            throw ex;
                        }
                        // A reported failure leaves no output, so the convolution result is not
                        // copied back.
                        outputAllocation = null;
                    }

                    if ((outputAllocation != null) && useRenderscript) {
                        // the convolution result becomes the blur input, so the blur needs its own output
                        blurInput = tempAllocation;
                        blurOutput = this.outputAllocation;
                        if (blurOutput == null) {
                            blurOutput = this.outputAllocation = Allocation.createTyped(script, tempAllocation.getType());
                        }
                    } else {
                        blurInput = inputAllocation;
                        blurOutput = tempAllocation;
                    }
                } else {
                    outputAllocation = null;
                    blurInput = inputAllocation;
                    blurOutput = tempAllocation;
                }
                if (useRenderscript && blurInput != null && blurOutput != null) {
                    try {
                        outputAllocation = blurAllocation(blurInput, blurOutput);
                    } catch (Exception ex) {
                        boolean handled = false;
                        if (context instanceof Activity) {
                            Application app = ((Activity)context).getApplication();
                            if (app instanceof ResultListener2) {
                                ((ResultListener2)app).onError(ex);
                                handled = true;
                            }
                        }
                        if (!handled) {
                            throw ex;
                        }
                        outputAllocation = null;
                    }
                }
                // Copies whichever stage ran last back into the bitmap; with no result the bitmap
                // keeps the plain capture.
                if (outputAllocation != null) {
                    outputAllocation.copyTo(bitmap);
                }
            }
        }
    }

    /**
     * Reuses the cached input buffer by copying the bitmap in; this needs matching sizes, which
     * holds because getBlurredBitmap drops the buffers whenever the bitmap size changes.
     */
    protected Allocation toAllocation(RenderScript rs, Bitmap inputBitmap) {
        Allocation inputAllocation;
        inputAllocation = this.inputAllocation;
        if (inputAllocation == null) {
            inputAllocation = this.inputAllocation = Allocation.createFromBitmap(rs, inputBitmap);
        } else {
            inputAllocation.copyFrom(inputBitmap);
        }
        return inputAllocation;
    }

    /**
     * The temp buffer takes the input's type, so the intrinsics can read one and write the other.
     */
    protected Allocation getTempAllocation(RenderScript rs, Allocation inputAllocation) {
        Allocation tempAllocation = this.tempAllocation;
        if (tempAllocation == null) {
            tempAllocation = this.tempAllocation = Allocation.createTyped(rs, inputAllocation.getType());
        }
        return tempAllocation;
    }

    /**
     * With the downscale method and blur on, the larger blurDownscaleShift (default 3, an eighth)
     * is used; otherwise downscaleShift (default 1, a half).
     */
    protected int getBlurShift() {
        return (blurMethod == BLUR_DOWNSCALE) && ((effects & EFFECT_GAUSS_BLUR) == EFFECT_GAUSS_BLUR)
                ? blurDownscaleShift : downscaleShift;
    }

    /**
     * Forces a full recapture on the next draw.
     */
    protected void invalidateEffect() {
        invalidateView(STATE_IMAGE_UNAVAILABLE);
    }

    /**
     * Updates drawState, then invalidates the view, the captured area of the scroll parent and all
     * child managers.
     */
    protected void invalidateView(int state) {
        // -1 keeps the current draw state
        if (state != -1) {
            drawState = state;
        }
        view.invalidate();
        invalidateScroll();
        notifyChildren();
    }

    public boolean isDrawing() {
        return (flags & FLAG_PAINTING) == FLAG_PAINTING;
    }

    protected Canvas getCanvas(Bitmap bitmap) {
        if (scratchCanvas == null) {
            scratchCanvas = new Canvas(bitmap);
        } else {
            scratchCanvas.setBitmap(bitmap);
        }
        return scratchCanvas;
    }

    /**
     * Shared paint for the side gradients; drawEdgeGradient swaps its shader in and restores it
     * afterwards.
     */
    protected Paint getBlurPaint() {
        Paint paint;
        if (blurPaint == null) {
            paint = blurPaint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
        } else {
            paint = blurPaint;
        }
        return paint;
    }

    /**
     * Carries the pre color filter onto the capture as it is copied into the effect bitmap.
     */
    protected Paint getPrePaint() {
        Paint paint;
        if (prePaint == null) {
            paint = prePaint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setColorFilter(getPreColorFilter());
        } else {
            paint = prePaint;
        }
        return paint;
    }

    /**
     * Carries the post color filter and the manager's alpha onto the final draw.
     */
    protected Paint getPostPaint() {
        Paint paint;
        if (postPaint == null) {
            paint = postPaint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setColorFilter(getPostColorFilter());
        } else {
            paint = postPaint;
        }
        return paint;
    }

    /**
     * Returns null without a displacement map. DST_IN keeps the destination only where the
     * mirrored map texture is opaque, scaled by its alpha.
     */
    protected Paint getDisplacementPaint() {
        Bitmap displacementMap = this.displacementMap;
        Paint paint = null;
        if (displacementMap != null) {
            paint = displacementPaint;
            if (paint == null) {
                paint = displacementPaint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                paint.setShader(new BitmapShader(displacementMap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR));
                paint.setStyle(Paint.Style.FILL);
            }
        }
        return paint;
    }

    /**
     * Returns null without an overlay texture; the texture repeats in both directions.
     */
    protected Paint getOverlayPaint() {
        Bitmap overlayTexture = this.overlayTexture;
        Paint paint;
        if (overlayTexture == null) {
            paint = null;
        } else {
            paint = overlayPaint;
            if (paint == null) {
                paint = overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                paint.setShader(new BitmapShader(overlayTexture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                paint.setStyle(Paint.Style.FILL);
            }
        }
        return paint;
    }

    /**
     * Registers scroll and touch listeners on the container, only for a top-level manager in
     * VIEWPAGER mode and only when the container changed, removing the listeners from the previous
     * one first. One update is scheduled 50 ms later so the first image appears once the container
     * settles.
     */
    protected void attachScrollListener() {
        ViewGroup scrollContainer = findScrollContainer();
        if ((scrollContainer != null)
                && (attachedScrollContainer != scrollContainer)
                && (optimization == OPTIMIZATION_VIEWPAGER)
                && (parentManager == null)
        ) {
            TouchListenerHub touchHub = TouchListenerHub.getFor(scrollContainer);
            if (attachedScrollContainer != null) {
                touchHub.removeListener(this);
                ViewTreeObserver observer = attachedScrollContainer.getViewTreeObserver();
                observer.removeOnScrollChangedListener(this);
            }
            // The returned touch listener is stored in the container's hub under this manager,
            // which is how detach and a later container switch remove it.
            View.OnTouchListener horizontalPass = KeyboardUtils.attachScrollListeners(scrollContainer, this, this, false);
            touchHub.addListener(this, horizontalPass);
            attachedScrollContainer = scrollContainer;
            scheduleUpdates(50L);
        }
    }

    /**
     * In VIEWPAGER mode only the view's area, mapped into the scroll parent, is invalidated; the
     * other modes invalidate the whole parent.
     */
    protected void invalidateScroll() {
        ViewGroup scrollParent = getScrollParent();
        if (scrollParent != null) {
            if (optimization == OPTIMIZATION_VIEWPAGER) {
                Matrix matrix = getTransform(scrollParent);
                float[] p = new float[] { 0, 0 };
                matrix.mapPoints(p);
                scrollParent.invalidate((int)p[0], (int)p[1], (int)p[0] + view.getWidth(), (int)p[1] + view.getHeight());
            } else {
                scrollParent.invalidate();
            }
        }
    }

    /**
     * Scales shader offsets into downscaled bitmap space; a 50 pixel source over 400 view pixels
     * gives 0.125.
     */
    protected Matrix getScaleMatrix(Rect srcRect, RectF dstRect) {
        float scale = srcRect.width() / dstRect.width();
        return getOffsetMatrix(scale, scale);
    }

    /**
     * Returns the shared shaderMatrix translated by the anchor's scroll offset plus the view's
     * position, each multiplied by its scale.
     */
    protected Matrix getOffsetMatrix(float scaleX, float scaleY) {
        Matrix matrix = shaderMatrix;
        if (matrix == null) {
            matrix = shaderMatrix = new Matrix();
        } else {
            matrix.reset();
        }
        View anchorView = getAnchorView();
        int offset = KeyboardUtils.getScrollOffsetX(anchorView);
        matrix.preTranslate((offset  + view.getLeft()) * scaleX,
                (KeyboardUtils.getScrollOffsetY(anchorView) + view.getTop()) * scaleY);
        return matrix;
    }

    /**
     * Reads how much a column of an elevation map widens or narrows. Green near 100 adds 1 and
     * near 50 adds 0.5; red near 100 subtracts 0.5 and near 50 subtracts 0.25; other non-zero
     * values are logged and contribute nothing. Example: green 100 and red 0 give 1.0, green 0 and
     * red 48 give -0.25.
     */
    protected float getEdgePixelGrowth2(int red, int green, int x) {
        int fuzziness = 10;
        float growth = 0;
        int diff = green;
        if (diff != 0) {
            if (diff < EDGE_FILLED - fuzziness || diff > EDGE_FILLED + fuzziness) {
                if (diff < EDGE_TRACED - fuzziness || diff > EDGE_TRACED + fuzziness) {
                    Log.e(TAG, "getEdgePixelGrowth() Invalid value " + diff + " in green channel at x=" + x
                            + ", only 0, " + EDGE_FILLED + " and " + EDGE_TRACED
                    + " are allowed, the last two with fuzziness of " + fuzziness);
                } else {
                    growth += 0.5f;
                }
            } else {
                growth += 1;
            }
        }
        diff = red;
        if (diff != 0) {
            if (diff < EDGE_FILLED - fuzziness || diff > EDGE_FILLED + fuzziness) {
                if (diff < EDGE_TRACED - fuzziness || diff > EDGE_TRACED + fuzziness) {
                    Log.e(TAG, "getEdgePixelGrowth() Invalid value " + diff + " in red channel at x=" + x
                            + ", only 0, " + EDGE_FILLED + " and " + EDGE_TRACED
                            + " are allowed, the last two with fuzziness of " + fuzziness);
                } else {
                    growth -= 0.25f;
                }
            } else {
                growth -= 0.5f;
            }
        }
        // Both channels set still add up, for example green 100 and red 100 give 0.5, but a
        // warning is logged.
        if (green != 0 && red != 0) {
            Log.w(TAG, "getEdgePixelGrowth() Non-zero value in green AND red channel at x=" + x
                + ", growing and shrinking the same pixel makes no sense");
        }
        return growth;
    }

    /**
     * Draws the effect bitmap with the manager's alpha, restoring the paint's old alpha
     * afterwards. With elevation maps, the image is lifted and its sides are drawn column by
     * column; with plain elevation it is lifted and the gap below is filled; otherwise it is drawn
     * once. Displacement is drawn last with the same lift.
     */
    protected void drawBlurred(Canvas canvas, Bitmap srcBitmap, Rect srcRect, RectF dstRect, Paint paint) {
        // canvas is not scaled, relative coordinates can be used directly
        float scaleX = srcRect.width() / dstRect.width();
        if ((scaleX != 0) && (srcBitmap != null)) {
            final int oldAlpha = paint.getAlpha();
            paint.setAlpha(alpha);
            int effects = this.effects;
            ShadowMaps shadows = elevation;
            int offsetY;
            if ((shadows != null) && shadows.hasElevationMap()) {
                int srcTop = srcRect.top;
                int srcBottom = srcRect.bottom;
                int srcLeft = srcRect.left;
                int srcRight = srcRect.right;
                float dstTop = dstRect.top;
                float dstBottom = dstRect.bottom;
                float dstLeft = dstRect.left;
                float dstRight = dstRect.right;
                int srcMiddleLeft = srcLeft;
                float dstMiddleLeft = dstLeft;
                if (shadows.hasLeftMap()) {
                    int length = shadows.getLeftLength();
                    // Side lengths are in source columns; 4 columns at scale 0.125 cover 32 view
                    // pixels.
                    int length2 = Math.round(length / scaleX);
                    srcMiddleLeft += length;
                    dstMiddleLeft += length2;
                }
                int srcMiddleRight = srcRight;
                float dstMiddleRight = dstRight;
                if (shadows.hasRightMap()) {
                    int length = shadows.getRightLength();
                    int length2 = Math.round(length / scaleX);
                    srcMiddleRight -= length;
                    dstMiddleRight -= length2;
                }
                offsetY = shadows.elevation;
                // The whole image is drawn lifted by the elevation, then the rect is moved back.
                dstRect.offset(0, -offsetY);
                canvas.drawBitmap(srcBitmap, srcRect, dstRect, paint);
                dstRect.offset(0, offsetY);

                // Fills the band uncovered by the lift by stretching the bottom six source rows,
                // between the two side maps, over the elevation height.
                srcRect.set(srcMiddleLeft, srcBottom - 6, srcMiddleRight, srcBottom);
                dstRect.set(dstMiddleLeft, dstBottom - offsetY, dstMiddleRight, dstBottom);
                canvas.drawBitmap(srcBitmap, srcRect, dstRect, paint);

                // Restores the full rects before the side edges are drawn.
                srcRect.set(srcLeft, srcTop, srcRight, srcBottom);
                dstRect.set(dstLeft, dstTop, dstRight, dstBottom);

                if (shadows.hasLeftMap()) {
                    drawEdgeSide(true, canvas, srcBitmap, srcRect, dstRect, paint);
                }
                if (shadows.hasRightMap()) {
                    drawEdgeSide(false, canvas, srcBitmap, srcRect, dstRect, paint);
                }
                srcRect.set(srcLeft, srcTop, srcRight, srcBottom);
                dstRect.set(dstLeft, dstTop, dstRight, dstBottom);

            } else if (((effects & EFFECT_ELEVATION_SHADOW) == EFFECT_ELEVATION_SHADOW)
                    && (shadows != null) && (shadows.elevation > 0)
                ) {
                offsetY = shadows.elevation;
                dstRect.offset(0, -offsetY);
                canvas.drawBitmap(srcBitmap, srcRect, dstRect, paint);
                dstRect.offset(0, offsetY);

                // With elevation 12, source rows bottom-6..bottom are stretched over view pixels
                // bottom-12..bottom; the min keeps the strip inside small sources.
                srcRect.top = srcRect.bottom - Math.min(offsetY, 6);
                dstRect.top = dstRect.bottom - offsetY;

                canvas.drawBitmap(srcBitmap, srcRect, dstRect, paint);
            } else {
                canvas.drawBitmap(srcBitmap, srcRect, dstRect, paint);
                offsetY = 0;
            }
            // Displacement uses the same lift so it stays aligned with the image.
            drawDisplacement(canvas, srcBitmap, srcRect, dstRect, offsetY, paint);
            paint.setAlpha(oldAlpha);
        }
    }

    /**
     * Draws the effect through a mask drawable. When no masked bitmap is available at the target
     * size it falls back to an unmasked draw. Otherwise the effect is drawn at the origin of an
     * offscreen bitmap, the mask is drawn over it with the mask paint, and the result is drawn at
     * the original position.
     */
    protected void drawMasked(Canvas canvas, Bitmap srcBitmap, ShadowBitmapCache drawable, Rect srcRect, RectF dstRect, Paint paint) {
        if (srcBitmap != null) {
            int width = (int) dstRect.width();
            int height = (int) dstRect.height();
            Bitmap masked = drawable.obtainMaskedBitmap(width, height);
            if (masked == null) {
            drawBlurred(canvas, srcBitmap, srcRect, dstRect, getPostPaint());
            } else {
                Bitmap original = drawable.obtainBitmap(width, height);
                Canvas canvas2 = new Canvas(original);
                float dX = dstRect.left;
                float dY = dstRect.top;
                // The offscreen bitmap starts at 0,0, so the target is moved there and then put
                // back.
                dstRect.offsetTo(0, 0);
                drawBlurred(canvas2, srcBitmap, srcRect, dstRect, getPostPaint());
                dstRect.offsetTo(dX, dY);
                canvas2.drawBitmap(masked, 0, 0, drawable.maskPaint);
                canvas.drawBitmap(original, dX, dY, null);
            }
        }
    }

    /**
     * Draws the effect a second time through the displacement texture at the displacement offset.
     * The first call copies the source into a mutable ARGB_8888 bitmap and keeps it; later calls
     * clear it and draw the source again. The map is then combined in with DST_IN.
     */
    protected void drawDisplacement(Canvas canvas, Bitmap srcBitmap, Rect srcRect, RectF dstRect, int offsetY, Paint paint) {
        if (displacementMap != null) {
            int leftOffset = 0;
            int rightOffset = 0;
            int optimization = this.optimization;
            // Drawer modes sample only the visible columns; a left drawer at view left 100 showing
            // 37 of 300 columns gets a right offset of -12, a right drawer starts at the source's
            // left column.
            switch (optimization) {
            case OPTIMIZATION_LEFT_DRAWER:
                rightOffset = (int)(-dstRect.left * srcRect.width() / dstRect.width());
                leftOffset = 0;
                break;
            case OPTIMIZATION_RIGHT_DRAWER:
                leftOffset = srcRect.left;
                rightOffset = 0;
                break;
            }
            Bitmap maskBitmap = this.maskBitmap;
            boolean useFullBitmap = maskBitmap == null;
            if (useFullBitmap) {
                // A fresh copy already holds the source image, so the clear and redraw below are
                // only needed when reusing it.
                maskBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
                if (maskBitmap == null) {
                    return;
                } else {
                    this.maskBitmap = maskBitmap;
                }
            }
            Paint paint2 = getDisplacementPaint();
            if (paint2 != null) {
                Shader shader = paint2.getShader();
                Matrix matrix = getScaleMatrix(srcRect, dstRect);
                if (shader != null) {
                    shader.setLocalMatrix(matrix);
                }
                Canvas tempCanvas = getCanvas(maskBitmap);
                if (!useFullBitmap) {
                    maskBitmap.eraseColor(Color.TRANSPARENT);
                    tempCanvas.drawBitmap(srcBitmap, 0, 0, null);
                }
                Rect translucentRect = this.tmpRect;
                translucentRect.set(leftOffset, 0, srcBitmap.getWidth() + rightOffset, srcBitmap.getHeight());
                tempCanvas.drawRect(translucentRect, paint2);

                dstRect.offset(displacementX, -offsetY + displacementY);
                // The mask is drawn with the caller's paint, so the same alpha and post filter
                // apply.
                canvas.drawBitmap(maskBitmap, translucentRect, dstRect, paint);
                dstRect.offset(-displacementX, offsetY - displacementY);
            }
        }
    }

    /**
     * Draws the side band of an elevation map column by column. Each map entry describes one
     * source column: blue is the height (0..255), red and green widen or narrow the column.
     * Starting at the inner edge of the band and stepping outward, each column is drawn lifted by
     * its height; a lifted column also redraws a four-pixel strip at the bottom. Drawing stops
     * once a column leaves the band.
     */
    protected void drawEdgeSide(boolean left, Canvas canvas, Bitmap srcBitmap, Rect srcRect, RectF dstRect, Paint paint) {
        ShadowMaps shadows = this.elevation;
        if (shadows != null) {
            int[] map;
            if (left) {
                map = shadows.leftElevationMap;
            } else {
                map = shadows.rightElevationMap;
            }
            if (map != null) {
                float scaleX = srcRect.width() / dstRect.width();
                if (scaleX != 0) {
                    int length = map.length;
                    // Band width in view pixels; 4 map entries at scale 0.125 cover 32 pixels.
                    int scaledLength = (int) (length / scaleX);
                    int srcTop = srcRect.top;
                    int srcBottom = srcRect.bottom;
                    int srcLeft = srcRect.left;
                    int srcRight = srcRect.right;
                    float dstTop = dstRect.top;
                    float dstBottom = dstRect.bottom;
                    // First source column of the middle region, next to the band; the walk moves
                    // away from it.
                    int srcStart = left ? srcLeft + length : srcRight - length;
                    if (left) {
                        srcRect.left += length;
                        dstRect.left += (float) scaledLength;
                    } else {
                        srcRect.right -= length;
                        dstRect.right -= (float) scaledLength;
                    }
                    // View pixels per source column, 8 at scale 0.125.
                    int pixelWidth = Math.round(1.0f / scaleX);
                    // reduce both rects to a single column next to the edge
                    if (left) {
                        srcRect.right = srcRect.left;
                        srcRect.left--;
                        dstRect.right = dstRect.left;
                        dstRect.left -= (float) pixelWidth;
                    } else {
                        srcRect.left = srcRect.right;
                        srcRect.right++;
                        dstRect.left = dstRect.right;
                        dstRect.right += (float) pixelWidth;
                    }
                    float dstStart;
                    if (left) {
                        dstStart = dstRect.right;
                    } else {
                        dstStart = dstRect.left;
                    }
                    int shadowLength = getElevation();
                    float shadowScale = shadows.edgeExtraFactor;
                    int direction;
                    if (left) {
                        direction = -1;
                    } else {
                        direction = 1;
                    }
                    float growth = 0.0f;
                    float growthOffset = 0.0f;
                    for (int i = 0; i < length; i++) {
                        // The sampled map position is shifted by the growth so far and clamped to
                        // the map; a fraction under 0.05 snaps to one entry, otherwise the two
                        // neighbours' heights are blended.
                        float position = Math.min(length - 1, Math.max(0.0f, i + growth));
                        int index = (int) Math.floor(position);
                        float fraction = position - index;
                        float height;
                        if (!(fraction < 0.05f) && index != length - 1) {
                            int pixel = map[index];
                            int nextPixel = map[index + 1];
                            float weighted = Color.blue(pixel) * (1.0f - fraction);
                            height = fraction * Color.blue(nextPixel) + weighted;
                        } else {
                            height = Color.blue(map[index]);
                        }
                        int pixel = map[Math.min(length - 1, i)];
                        // Fraction of the band walked so far, which places the column at that
                        // share of the band width.
                        float progress = (float) i / length;
                        float pixelGrowth = getEdgePixelGrowth2(Color.red(pixel), Color.green(pixel), i);
                        int lift;
                        // Heights above 128 scale by the map's extra factor. Example: elevation 12
                        // and factor 1 give a lift of 24 for height 255, and round(100 * 24 / 255)
                        // = 9 for height 100.
                        if (height > 128.0f) {
                            lift = Math.round(height * (shadowLength * shadowScale * 2.0f) / 255.0f);
                        } else {
                            lift = Math.round(height * (shadowLength * 2.0f) / 255.0f);
                        }
                        srcRect.offsetTo(i * direction + srcStart, srcTop);
                        dstRect.offsetTo(progress * direction * scaledLength + dstStart + growthOffset, dstTop - lift);
                        // Stop once a left column has passed the canvas's left edge, or a right
                        // column has passed the end of its band.
                        if (left && dstRect.right < 0.0f || !left && dstRect.left > scaledLength + dstStart) {
                            return;
                        }
                        // Growth widens or narrows the drawn column: with 8 view pixels per
                        // column, green 100 draws it 16 wide and red 100 draws it 4 wide.
                        float pixelSize = (1.0f + pixelGrowth) * pixelWidth;
                        if (direction > 0) {
                            dstRect.right = dstRect.left + pixelSize;
                        } else {
                            dstRect.left = dstRect.right - pixelSize;
                        }
                        // Growth accumulates, so later columns sample the map further along and
                        // are pushed outward by the extra width already drawn.
                        if (pixelGrowth != 0.0f) {
                            growth += pixelGrowth * direction;
                            growthOffset += direction * (pixelSize - pixelWidth);
                        }
                        canvas.drawBitmap(srcBitmap, srcRect, dstRect, paint);
                        // A lifted column leaves a gap above the bottom edge, so the bottom four
                        // rows are drawn again at the bottom.
                        if (lift != 0) {
                            srcRect.top = srcBottom - 4;
                            srcRect.bottom = srcBottom;
                            dstRect.top = dstBottom - 4.0f;
                            dstRect.bottom = dstBottom;
                            canvas.drawBitmap(srcBitmap, srcRect, dstRect, paint);
                            srcRect.top = srcTop;
                            dstRect.top = dstTop;
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws a gradient with the right-side geometry. A null segment uses the full shadow length
     * for that index, from alpha 0 to 1 with no middle stop.
     */
    protected void drawLeftElevation(Canvas canvas, ShadowEdgeSegment edge, int index, int space) {
        if (edge == null) {
            ShadowMaps shadows = this.elevation;
            drawEdgeGradient(false, canvas, 0, shadows == null ? 0 : shadows.getRightShadowLength(index), 0.0f, -1.0f, 1.0f, space);
        } else {
            drawEdgeGradient(false, canvas, edge.start, edge.end, edge.startIntensity, edge.middleIntensity,
                    edge.endIntensity, space);
        }
    }

    /**
     * Draws a gradient with the left-side geometry. A null segment uses the full shadow length for
     * that index, from alpha 0 to 1 with no middle stop.
     */
    protected void drawRightElevation(Canvas canvas, ShadowEdgeSegment edge, int index, int space) {
        if (edge == null) {
            ShadowMaps shadows = this.elevation;
            drawEdgeGradient(true, canvas, 0, shadows == null ? 0 : shadows.getLeftShadowLength(index), 0.0f, -1.0f, 1.0f, space);
        } else {
            drawEdgeGradient(true, canvas, edge.start, edge.end, edge.startIntensity, edge.middleIntensity,
                    edge.endIntensity, space);
        }
    }

    /**
     * Fills a vertical band with a horizontal gradient. The left variant is white up to alpha 108
     * and spans from space minus outer to space minus inner; the right variant is black up to
     * alpha 50 and spans from width minus space plus inner to width minus space plus outer. The
     * blur paint's previous shader is restored afterwards.
     */
    protected void drawEdgeGradient(boolean left, Canvas canvas, int innerOffset, int outerOffset, float startAlpha,
            float middleAlpha, float endAlpha, int space) {
        View view = this.view;
        int gray;
        float maxAlpha;
        int firstAlpha;
        int lastAlpha;
        int end;
        int start;
        if (left) {
            gray = 255;
            maxAlpha = 108.0f;
            // On the left the end alpha comes first, so with start 0 and end 1 the band is 108 at
            // its outer side and 0 at its inner side.
            firstAlpha = Math.round(endAlpha * 108.0f);
            lastAlpha = Math.round(startAlpha * 108.0f);
            end = space - innerOffset;
            start = space - outerOffset;
        } else {
            int width = view.getWidth();
            gray = 0;
            maxAlpha = 50.0f;
            // On the right the start alpha comes first, giving 0 at the inner side and 50 at the
            // outer side for the defaults.
            firstAlpha = (int) (startAlpha * 50.0f);
            lastAlpha = (int) (endAlpha * 50.0f);
            end = width - space + outerOffset;
            start = width - space + innerOffset;
        }
        int firstColor = Color.argb(firstAlpha, gray, gray, gray);
        int lastColor = Color.argb(lastAlpha, gray, gray, gray);
        // a negative middle alpha means a gradient without a middle stop
        int[] colors = middleAlpha >= 0.0f
                ? new int[] {firstColor, Color.argb((int) (maxAlpha * middleAlpha), gray, gray, gray), lastColor}
                : new int[] {firstColor, lastColor};
        LinearGradient gradient = new LinearGradient(start, 0.0f, end, 0.0f, colors, null, Shader.TileMode.CLAMP);
        Paint paint = getBlurPaint();
        Shader shader = paint.getShader();
        paint.setShader(gradient);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(start, 0.0f, end, view.getHeight(), paint);
        paint.setShader(shader);
    }

    /**
     * Renders the parent region at the given offset into a bitmap of the processed size, using the
     * filtered background color as fill. BitmapCache receives the previous capture and the
     * requested size, and the result becomes blurBitmap; a null bitmap makes the whole capture
     * fail.
     */
    protected Bitmap createBlurredBitmap(ViewGroup parent, int left, int top, int width, int height, float scale,
            Runnable callback, int reason) {
        Bitmap bitmap = BitmapCache.obtain(blurBitmap, width, height, parent.getResources());
        Bitmap result;
        if (bitmap == null) {
            result = null;
        } else {
            result = KeyboardUtils.renderToBitmap(parent, getCanvas(bitmap), bitmap, left, top, width, height, scale,
                    getFilteredBackgroundColor(), callback, reason);
            blurBitmap = result;
        }
        return result;
    }

    /**
     * Blurs with ScriptIntrinsicBlur and returns the output, or null when the method is not
     * RenderScript, below Honeycomb, or without scripts. The radius is divided by two to the power
     * of the shift, since the bitmap is that much smaller, and capped at 25, the intrinsic's
     * maximum: 40 at shift 1 gives 20, and 240 at shift 3 gives 30, capped to 25.
     */
    @SuppressLint("NewApi")
    protected Allocation blurAllocation(Allocation input, Allocation output) {
        if (blurMethod == BLUR_GAUSS_RS) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                output = null;
            } else {
                RenderScriptCache cache = RenderScriptCache.getInstance();
                Context context = view.getContext();
                RenderScript script = cache.getRenderScript(context);
                ScriptIntrinsicBlur blur = cache.getBlurScript(context);
                if (script != null && blur != null) {
                    blur.setRadius(Math.min(25.0f, (float) (blurRadius / Math.pow(2.0, getBlurShift()))));
                    blur.setInput(input);
                    blur.forEach(output);
                } else {
                    output = null;
                }
            }
        } else {
            output = null;
        }
        return output;
    }

    /**
     * Convolves with the kernel for the configured type, adding the centre term when colors are
     * kept; returns null below Honeycomb or without scripts.
     */
    @SuppressLint("NewApi")
    protected Allocation convolveAllocation(Allocation input, Allocation output) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            output = null;
        } else {
            RenderScriptCache cache = RenderScriptCache.getInstance();
            Context context = view.getContext();
            RenderScript script = cache.getRenderScript(context);
            ScriptIntrinsicConvolve3x3 convolve = cache.getConvolveScript(context);
            if (script != null && convolve != null) {
                convolve.setCoefficients(getConvolutionKernel(convolution, edgeKeepColors));
                convolve.setInput(input);
                convolve.forEach(output);
            } else {
                output = null;
            }
        }
        return output;
    }

    /**
     * Mask mode makes needsRedraw true, so every draw captures again; rescheduling happens only
     * when the bit flips.
     */
    void setMasked(boolean masked) {
        if (((flags & FLAG_MASK) == FLAG_MASK) != masked) {
            flags = masked ? (flags | FLAG_MASK) : (flags & ~FLAG_MASK);
            scheduleInvalidate();
        }
    }

    /**
     * Clears both cached lookups so the next getScrollParent and findScrollContainer search again,
     * then reattaches the scroll listener, forces a recapture and posts 90 updates over three
     * seconds (33 ms steps up to 2970 ms).
     */
    void reattach() {
        scrollContainerRef = null;
        scrollParentRef = null;
        attachScrollListener();
        invalidateEffect();
        scheduleUpdate(3000);
    }

    @SuppressLint("InlinedApi")
    private void readAttributes(View view, AttributeSet attrs, int defaultStyle) {
        Context context = view.getContext();
        Resources resources = context.getResources();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EffectView, defaultStyle, 0);
        int effects = array.getInt(R.styleable.EffectView_effects, this.effects);
        // A lone mask value becomes 0, while any other non-zero value gets the mask bit unless
        // effectMaskEnabled is false.
        if (effects == EFFECT_MASK) {
            effects &= ~EFFECT_MASK;
        } else if (effects != 0 && array.getBoolean(R.styleable.EffectView_effectMaskEnabled, true)) {
            effects |= EFFECT_MASK;
        }
        this.effects = effects;
        optimization = resolveOptimization(view, array.getInt(R.styleable.EffectView_optimization, optimization));
        backgroundColor = array.getColor(R.styleable.EffectView_backgroundColor, 0);
        Drawable overlay = array.getDrawable(R.styleable.EffectView_effectOverlayTexture);
        if (overlay instanceof BitmapDrawable) {
            overlayTexture = ((BitmapDrawable) overlay).getBitmap();
        }
        alpha = array.getInt(R.styleable.EffectView_effectAlpha, alpha);
        // Only the permission for realtime is stored here; FLAG_REALTIME itself is set through
        // setRealtime.
        flags = array.getBoolean(R.styleable.EffectView_realtime, true)
                ? flags | FLAG_REALTIME_ALLOWED : flags & ~FLAG_REALTIME_ALLOWED;
        downscaleShift = array.getInt(R.styleable.EffectView_downscaleShift, downscaleShift);
        blurDownscaleShift = array.getInt(R.styleable.EffectView_blurDownscaleShift, blurDownscaleShift);
        if ((effects & EFFECT_GAUSS_BLUR) == EFFECT_GAUSS_BLUR) {
            blurMethod = resolveBlurMethod(array.getInt(R.styleable.EffectView_blurMethod, blurMethod));
            int radius = array.getDimensionPixelSize(R.styleable.EffectView_blurRadius, -1);
            // A missing or non-positive radius attribute falls back to the default dimension.
            blurRadius = radius > 0 ? (float) radius
                    : resources.getDimensionPixelSize(DimenResourceIds.default_blur_radius);
        } else {
            blurMethod = resolveBlurMethod(0);
        }
        // resolveEffects may strip convolution and switch the blur to downscale when RenderScript
        // or an intrinsic is missing; the later checks use that result.
        int resolved = resolveEffects(effects, blurMethod);
        preFilter = (resolved & EFFECT_COLOR_PRE) == EFFECT_COLOR_PRE
                ? new ShadowLightingFilter(array.getColor(R.styleable.EffectView_preColorize, 0),
                array.getFloat(R.styleable.EffectView_preSaturation, getSaturation()) * 100.0f - 100.0f,
                array.getFloat(R.styleable.EffectView_preHueShift, 0.0f),
                array.getFloat(R.styleable.EffectView_preBrightnessShift, 0.0f),
                array.getInt(R.styleable.EffectView_preContrastShift, 0)) : null;
        postFilter = (resolved & EFFECT_COLOR_POST) == EFFECT_COLOR_POST
                ? new ColorAdjustment(array.getFloat(R.styleable.EffectView_postSaturation, getSaturation()) * 100.0f - 100.0f,
                array.getFloat(R.styleable.EffectView_postHueShift, 0.0f),
                array.getFloat(R.styleable.EffectView_postBrightnessShift, 0.0f),
                array.getInt(R.styleable.EffectView_postContrastShift, 0)) : null;
        int displacementId = array.getResourceId(R.styleable.EffectView_displacementMap, 0);
        if (displacementId != 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // inScaled false decodes the map at its pixel size without density scaling, so each
            // texel keeps its place.
            options.inScaled = false;
            displacementMap = BitmapFactory.decodeResource(resources, displacementId, options);
            int defaultDisplacement = resources.getDimensionPixelSize(DimenResourceIds.default_displacement);
            displacementX = array.getDimensionPixelSize(R.styleable.EffectView_displacementX, defaultDisplacement);
            displacementY = array.getDimensionPixelSize(R.styleable.EffectView_displacementY, defaultDisplacement);
        }
        if ((resolved & EFFECT_ELEVATION_SHADOW) == EFFECT_ELEVATION_SHADOW) {
            elevation = ShadowMaps.fromAttributes(context, array, getScaleFactor());
        }
        if ((resolved & EFFECT_CONVOLUTION) == EFFECT_CONVOLUTION) {
            convolution = array.getInt(R.styleable.EffectView_convolution, convolution);
            edgeKeepColors = array.getBoolean(R.styleable.EffectView_edgeDetectionKeepColors, edgeKeepColors);
        }
        if ((resolved & EFFECT_MASK) == EFFECT_MASK) {
            Drawable mask = array.getDrawable(R.styleable.EffectView_effectMask);
            if (mask == null) {
                mask = getMaskDrawable(view);
            }
            if (mask == null) {
                this.effects = resolved & ~EFFECT_MASK;
            } else {
                maskDrawable = new ShadowBitmapCache(mask);
            }
        }
        anchorViewId = array.getResourceId(R.styleable.EffectView_effectTransformingScrollView, 0);
        array.recycle();
    }

    /**
     * Resolves the anchor once, searching the view's own subtree for anchorViewId and falling back
     * to the view itself.
     */
    private View getAnchorView() {
        View anchorView = this.anchorView;
        if (anchorView == null) {
            anchorView = view;
            int anchorViewId = this.anchorViewId;
            if (anchorViewId != 0) {
                View found = anchorView.findViewById(anchorViewId);
                if (found != null) {
                    anchorView = found;
                }
            }
            this.anchorView = anchorView;
        }
        return anchorView;
    }

    /**
     * Uses the background, or an ImageView's drawable when there is none; mutate keeps later
     * changes to it from affecting other users of the same drawable.
     */
    private Drawable getMaskDrawable(View view) {
        Drawable background = view.getBackground();
        if (background == null && view instanceof ImageView) {
            background = ((ImageView) view).getDrawable();
        }
        return background == null ? null : background.mutate();
    }

    /**
     * Resolves GENERAL into a concrete mode. A DrawerLayout child is a right drawer only when its
     * gravity equals END (RIGHT before Ice Cream Sandwich), and a left drawer otherwise, including
     * when it has no drawer layout params. Any other view, including one without a parent yet,
     * becomes VIEWPAGER.
     */
    @SuppressLint("InlinedApi")
    private static int resolveOptimization(View view, int optimization) {
        if (optimization == OPTIMIZATION_GENERAL) {
            if (view.getParent() instanceof DrawerLayout) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                boolean relative = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
                int gravity = layoutParams instanceof DrawerLayout.LayoutParams
                        ? ((DrawerLayout.LayoutParams) layoutParams).gravity
                        : relative ? Gravity.START : Gravity.LEFT;
                optimization = gravity == (relative ? Gravity.END : Gravity.RIGHT)
                        ? OPTIMIZATION_RIGHT_DRAWER : OPTIMIZATION_LEFT_DRAWER;
            } else {
                optimization = OPTIMIZATION_VIEWPAGER;
            }
        }
        return optimization;
    }

    /**
     * Picks RenderScript blur from Honeycomb on and downscale-only blur before it; a non-zero
     * value is kept.
     */
    private static int resolveBlurMethod(int blurMethod) {
        if (blurMethod == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                blurMethod = BLUR_GAUSS_RS;
            } else {
                blurMethod = BLUR_DOWNSCALE;
            }
        }
        return blurMethod;
    }

    /**
     * Drops what RenderScript cannot do here: without RenderScript, or without the blur intrinsic,
     * blurMethod becomes downscale, and without it or the convolve intrinsic the convolution bit
     * is cleared. this.effects is written only when blur or convolution was requested, and the
     * trimmed bits are returned either way.
     */
    private int resolveEffects(int effects, int blurMethod) {
        boolean gaussBlur = (effects & EFFECT_GAUSS_BLUR) == EFFECT_GAUSS_BLUR && blurMethod == BLUR_GAUSS_RS;
        boolean useConvolution = (effects & EFFECT_CONVOLUTION) == EFFECT_CONVOLUTION;
        if (gaussBlur || useConvolution) {
            Context context = view.getContext();
            RenderScriptCache cache = RenderScriptCache.getInstance();
            if (cache.getRenderScript(context) == null) {
                if (gaussBlur) {
                    Log.w(TAG,
                            "initialize() Gaussian blur is not supported, RenderScript not available, using downscale only instead");
                    this.blurMethod = BLUR_DOWNSCALE;
                }
                if (useConvolution) {
                    Log.w(TAG, "initialize() Convolution is not supported, RenderScript not available");
                    effects &= ~EFFECT_CONVOLUTION;
                }
            } else {
                if (gaussBlur && cache.getBlurScript(context) == null) {
                    this.blurMethod = BLUR_DOWNSCALE;
                }
                if (useConvolution && cache.getConvolveScript(context) == null) {
                    effects &= ~EFFECT_CONVOLUTION;
                }
            }
            this.effects = effects;
        }
        return effects;
    }

    /**
     * Finishes construction. Filters are built before the no-op check because that check reads the
     * pre color filter. A manager with no effect starts disabled, drawers always start disabled,
     * and the low-memory flag is set when the system reports low memory.
     */
    private void initialize3() {
        AnimationRegistry.getInstance().addAnimation(this);
        buildColorFilter();
        attachScrollListener();
        if (isNoOp()) {
            flags |= FLAG_DISABLED;
        } else {
            int optimization = this.optimization;
            if (optimization != OPTIMIZATION_LEFT_DRAWER && optimization != OPTIMIZATION_RIGHT_DRAWER) {
                if (isLowMemory()) {
                    flags |= FLAG_LOWMEM_OPTIMIZED;
                }
                flags &= ~FLAG_DISABLED;
            } else {
                // drawers start disabled
                flags |= isLowMemory() ? (FLAG_LOWMEM_OPTIMIZED | FLAG_DISABLED) : FLAG_DISABLED;
            }
        }
    }

    /**
     * The layout editor and views without a context never count as low on memory.
     */
    private boolean isLowMemory() {
        Context context = view.getContext();
        boolean lowMemory;
        if (context != null && !view.isInEditMode()) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(info);
            lowMemory = info.lowMemory;
        } else {
            lowMemory = false;
        }
        return lowMemory;
    }

    private int getFilteredBackgroundColor() {
        return ColorMatrixUtils.apply(colorMatrix, backgroundColor);
    }

    /**
     * Registers with the nearest EffectView ancestor only; the walk stops at the first one.
     */
    private void registerWithParent() {
        for (ViewParent parent = view.getParent(); parent instanceof ViewGroup; parent = parent.getParent()) {
            if (parent instanceof EffectView) {
                ((EffectView) parent).getEffectManager().addChild(this);
                break;
            }
        }
    }

    /**
     * Adds a child manager and makes this its parent. The first child creates the list and
     * installs a scroll listener on this view when it is an AbsListView, or else on its first
     * direct AbsListView child; setOnScrollListener replaces any listener set before.
     */
    private void addChild(EffectManager child) {
        List<EffectManager> children = childManagers;
        if (children == null) {
            children = childManagers = new ArrayList<>(5);
            View view = this.view;
            AbsListView listView = null;
            if (view instanceof AbsListView) {
                listView = (AbsListView) view;
            } else if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                int childCount = group.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childView = group.getChildAt(i);
                    if (childView instanceof AbsListView) {
                        listView = (AbsListView) childView;
                        break;
                    }
                }
            }
            if (listView != null) {
                listView.setOnScrollListener(new ChildScrollListener(this));
            }
        }
        children.add(child);
        child.parentManager = this;
    }

    /**
     * Readable name of a convolution id for toString; 0 and unknown ids give "<unknown>", although
     * 0 maps to the identity kernel.
     */
    public static String getConvolutionName(int convolution) {
        String name;
        switch (convolution) {
        case CONVOLUTION_EDGE_DETECT:
            name = "edgeDetect";
            break;
        case CONVOLUTION_EDGE_DETECT_SOBEL:
            name = "edgeDetectSobel";
            break;
        case CONVOLUTION_EDGE_DETECT_SCHARR:
            name = "edgeDetectScharr";
            break;
        case CONVOLUTION_EDGE_EMBOSS:
            name = "edgeEmboss";
            break;
        case CONVOLUTION_EDGE_INSET:
            name = "edgeInset";
            break;
        case CONVOLUTION_SHARPEN:
            name = "sharpen";
            break;
        case CONVOLUTION_REMOVE_MEAN:
            name = "meanRemoval";
            break;
        case CONVOLUTION_BLUR:
            name = "blur";
            break;
        default:
            name = "<unknown>";
            break;
        }
        return name;
    }

    /**
     * Describes the view by resource entry name when it has an id, falling back to its own
     * toString when the lookup throws, followed by its state, mode and active effects.
     */
    @Override
    public String toString() {
        View view = this.view;
        int id = view.getId();
        StringBuilder builder = new StringBuilder(255);
        builder.append("EffectManager( ");
        if (id == 0) {
            builder.append(view.toString());
        } else {
            try {
                builder.append(view.getResources().getResourceEntryName(id));
            } catch (Exception e) {
                builder.append(view.toString());
            }
        }
        int flags = this.flags;
        if ((flags & FLAG_DISABLED) == FLAG_DISABLED) {
            builder.append(", is disabled");
        }
        if ((flags & FLAG_LOWMEM_OPTIMIZED) == FLAG_LOWMEM_OPTIMIZED) {
            builder.append(", disabled because of low memory");
        }
        int optimization = this.optimization;
        if (optimization == OPTIMIZATION_LEFT_DRAWER) {
            builder.append(", optimize for left drawer");
        } else if (optimization == OPTIMIZATION_RIGHT_DRAWER) {
            builder.append(", optimize for right drawer");
        }
        builder.append(", effects: ");
        int effects = this.effects;
        if (effects == 0) {
            builder.append("none");
        } else {
            String separator = "";
            if ((effects & EFFECT_GAUSS_BLUR) == EFFECT_GAUSS_BLUR) {
                builder.append(separator).append("blur in radius ").append(blurRadius);
                separator = ", ";
            }
            if ((effects & EFFECT_ELEVATION_SHADOW) == EFFECT_ELEVATION_SHADOW) {
                builder.append(separator).append("elevate by ").append(getElevation());
                separator = ", ";
            }
            if ((effects & EFFECT_MASK) == EFFECT_MASK) {
                builder.append(separator).append("mask");
                separator = ", ";
            }
            if ((effects & EFFECT_CONVOLUTION) == EFFECT_CONVOLUTION) {
                builder.append(separator).append("convolution ").append(getConvolutionName(convolution));
                separator = ", ";
            }
            if ((effects & EFFECT_COLOR_PRE) == EFFECT_COLOR_PRE) {
                builder.append(separator).append("pre color filter");
                separator = ", ";
            }
            if ((effects & EFFECT_COLOR_POST) == EFFECT_COLOR_POST) {
                builder.append(separator).append("post color filter");
                separator = ", ";
            }
            // The standalone color effects are listed only together with the pre bit, as
            // buildColorFilter applies them.
            if ((effects & (EFFECT_COLOR_PRE | EFFECT_GRAYSCALE)) == (EFFECT_COLOR_PRE | EFFECT_GRAYSCALE)) {
                builder.append(separator).append("grayscale");
                separator = ", ";
            }
            if ((effects & (EFFECT_COLOR_PRE | EFFECT_INVERT)) == (EFFECT_COLOR_PRE | EFFECT_INVERT)) {
                builder.append(separator).append("invert");
                separator = ", ";
            }
            if ((effects & (EFFECT_COLOR_PRE | EFFECT_SEPIA)) == (EFFECT_COLOR_PRE | EFFECT_SEPIA)) {
                builder.append(separator).append("sepia");
                separator = ", ";
            }
            if ((effects & (EFFECT_COLOR_PRE | EFFECT_BLACK_AND_WHITE)) == (EFFECT_COLOR_PRE | EFFECT_BLACK_AND_WHITE)) {
                builder.append(separator).append("blackAndWhite");
            }
        }
        return builder.append(" )").toString();
    }
}
