/*
 * Stand-in for BGAQRCode (cn.bingoogolapple:bga-qrcode-zxing), which the registry does not serve:
 * the ZXing-backed scanner view used as a custom view in activity_qrcode_scan. With no camera
 * there are no frames for ZXing to decode, so it adds nothing to QRCodeView.
 */
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZXingView extends QRCodeView {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
