/*
 * Static wrappers that each forward to one Android graphics, text-shaping, scroll-capture or
 * translation call, filling in fixed extra arguments such as CLAMP tiling, SRC_OVER blending or
 * the "android:text" key. The methods hold no state and can be called in any order.
 */
package app.graphics;

import android.graphics.BlendMode;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.graphics.Shader;
import android.graphics.fonts.Font;
import android.graphics.text.PositionedGlyphs;
import android.graphics.text.TextRunShaper;
import android.view.ScrollCaptureCallback;
import android.view.ScrollCaptureTarget;
import android.view.autofill.AutofillId;
import android.view.textclassifier.TextSelection;
import android.view.translation.TranslationRequestValue;
import android.view.translation.TranslationResponseValue;
import android.view.translation.ViewTranslationRequest;
import android.view.translation.ViewTranslationResponse;

import h2.v_2;

public abstract class GraphicsHelpers
{

    public static void enableTextClassification(TextSelection.Request.Builder rb) {
        rb.setIncludeTextClassification(true);
    }

    /**
     * f is the blur along x and f1 along y; CLAMP repeats the edge pixels outward, so the borders
     * do not fade to transparent.
     */
    public static RenderEffect blurEffect(float f, float f1) {
        return (RenderEffect.createBlurEffect(f, f1, Shader.TileMode.CLAMP));
    }

    /**
     * Offsets of 0 on both axes leave the content where it is.
     */
    public static RenderEffect offsetEffect() {
        return (RenderEffect.createOffsetEffect(0f, 0f));
    }

    public static void noop() {
    }

    /**
     * Precondition: glyphs holds at least one glyph, since index 0 is read.
     */
    public static Font firstFont(PositionedGlyphs glyphs) {
        return (glyphs.getFont(0));
    }

    /**
     * The blur applies to the output of input instead of to the node's own content.
     */
    public static RenderEffect blurEffectWithInput(float strengthX, float strengthY, RenderEffect input) {
        return (RenderEffect.createBlurEffect(strengthX, strengthY, input, Shader.TileMode.CLAMP));
    }

    /**
     * With SRC_OVER, src is drawn over dst, so the opaque pixels of src cover dst.
     */
    public static RenderEffect blendEffect (RenderEffect dst, RenderEffect src) {
        return (RenderEffect.createBlendModeEffect(dst, src, BlendMode.SRC_OVER));
    }

    /**
     * Shapes the one-character string " " over its full range (start 0, count 1, context 0 to 1)
     * at offset 0,0, left to right, with paint's settings.
     */
    public static PositionedGlyphs shapeSpace(Paint paint) {
        return TextRunShaper.shapeTextRun(" ", 0, 1, 0, 1, 0f, 0f, false, paint);
    }

    /**
     * view is passed as the scroll target, rect as its local visible bounds and point as its
     * position in the window.
     */
    public static ScrollCaptureTarget createScrollCaptureTarget(v_2 view, Rect rect, Point point, ScrollCaptureCallback scb) {
        return (new ScrollCaptureTarget(view, rect, point, scb));
    }

    public static void setRenderEffect(RenderNode renderNode, RenderEffect effect) {
        renderNode.setRenderEffect(effect);
    }

    /**
     * Reads the same "android:text" key that setTranslationValue writes, so both places must keep
     * the same key.
     */
    public static TranslationResponseValue getTranslationValue(ViewTranslationResponse resp) {
        return (resp.getValue("android:text"));
    }

    /**
     * virtualChildId picks a virtual child inside the view that id names.
     */
    public static ViewTranslationRequest.Builder createTranslationRequestBuilder(AutofillId id, long virtualChildId) {
        return (new ViewTranslationRequest.Builder(id, virtualChildId));
    }

    public static void setTranslationValue(ViewTranslationRequest.Builder rb, TranslationRequestValue value) {
        rb.setValue("android:text", value);
    }

}
