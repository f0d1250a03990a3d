/*
 * When the class first loads, installs a CardShadowDrawable corner renderer that paints each
 * corner as a round rect, and creates those drawables on request.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public final class RoundRectFactory {
    static {
        // shadowPainter is static, so this renderer affects every CardShadowDrawable once this
        // class has loaded.
        CardShadowDrawable.shadowPainter = new CardShadowDrawable.ShadowCornerRenderer() {
            @Override
            public final void drawCorners(Canvas canvas, RectF rectF, float radius, Paint shadowPaint) {
                canvas.drawRoundRect(rectF, radius, radius, shadowPaint);
            }
        };
    }

    public static final CardShadowDrawable createRoundRect(Context context, float radius,
            float shadow, float content) {
        return new CardShadowDrawable(context, radius, shadow, content);
    }
}
