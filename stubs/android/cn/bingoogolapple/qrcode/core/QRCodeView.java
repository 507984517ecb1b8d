/*
 * Stand-in for BGAQRCode (cn.bingoogolapple:bga-qrcode-zxing), which the registry does not serve:
 * the scanner view base with the members QRCodeScanActivity calls and its Delegate. A scanner is
 * a camera device that can't be had here, so the view opens no camera and never decodes by
 * itself; it only draws the scan frame while spotting. A result reaches the screen when the
 * delegate's onScanQRCodeSuccess is called directly (as a test does).
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public abstract class QRCodeView extends View {

    public interface Delegate {

        /** A code was decoded; result is its text. */
        void onScanQRCodeSuccess(String result);

        /** The camera image turned dark or bright again. */
        void onCameraAmbientBrightnessChanged(boolean isDark);

        /** The camera could not be opened. */
        void onScanQRCodeOpenCameraError();
    }

    protected Delegate mDelegate;
    private boolean mShowRect;
    /**
     * The frame is a plain white stroke two density units wide. The library's scan box, with its
     * corner marks, moving scan line and layout attributes, is not drawn here.
     */
    private final Paint mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setColor(Color.WHITE);
        mRectPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /** No camera exists behind this view, so there is no preview to open. */
    public void startCamera() {
    }

    /** No camera frames come in, so there is nothing to decode. */
    public void startSpot() {
    }

    /** Starts spotting and shows the scan frame. */
    public void startSpotAndShowRect() {
        startCamera();
        startSpot();
        mShowRect = true;
        invalidate();
    }

    /** Stops spotting and hides the scan frame. */
    public void stopCamera() {
        mShowRect = false;
        invalidate();
    }

    /** Releases the view; the delegate is no longer held. */
    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /** Draws a centred square frame, 3/5 of the shorter side, while spotting. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mShowRect) {
            return;
        }
        float side = Math.min(getWidth(), getHeight()) * 3f / 5f;
        float left = (getWidth() - side) / 2f;
        float top = (getHeight() - side) / 2f;
        canvas.drawRect(left, top, left + side, top + side, mRectPaint);
    }
}
