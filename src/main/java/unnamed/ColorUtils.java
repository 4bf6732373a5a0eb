package unnamed;

import android.graphics.Color;

public abstract class ColorUtils {

    /**
     * Result is always opaque, and out-of-gamut channels are clamped. For example, D65 white
     * (95.047, 100, 108.883) gives r ≈ 1.0, i.e. 255.
     */
    public static int xyzToColor(double x, double y, double z) {
        // sRGB D65 xyz to srgb conversion matrix, xyz in the range 0..100
        final double r = ((3.2406 * x) + (-1.5372 * y) + (-0.4986 * z)) / 100;
        final double g = ((-0.9689 * x) + (1.8758 * y) + (0.0415 * z)) / 100;
        final double b = ((0.0557 * x) + (-0.2040 * y) + (1.0570 * z)) / 100;
        final double inv_Gamma = 1.0 / 2.4;
        final double a = 0.055;
        final double factor = 1.055;

        // Inverse sRGB Compandig, inverse gamma curve
        final double red = (r > 0.0031308) ? (factor * Math.pow(r, inv_Gamma) - a) : (12.92 * r);
        final double green = (g > 0.0031308) ? (factor * Math.pow(g, inv_Gamma) - a) : (12.92 * g);
        final double blue = (b > 0.0031308) ? (factor * Math.pow(b, inv_Gamma) - a) : (12.92 * b);

        // Convert back to RGB from 0 to 255, and limit 0-255
        int ir = (int) Math.round((red * 255));
        ir = (ir < 0) ? 0 : Math.min(ir, 255);
        int ig = (int) Math.round((green * 255));
        ig = (ig < 0) ? 0 : Math.min(ig, 255);
        int ib = (int) Math.round((blue * 255));
        ib = (ib < 0) ? 0 : Math.min(ib, 255);

        return Color.rgb(ir,ig,ib);
    }

    /**
     * Manual alpha compositing of two colors.
     */
    public static int blendColors(int backgroundColor, int foregroundColor) {
        final int Ab = Color.alpha(backgroundColor);
        final int Af = Color.alpha(foregroundColor);
        // Integer division truncates. For example, Ab = Af = 128 gives 255 - 127*127/255 = 255 -
        // 63 = 192.
        final int A = 255 - ((255 - Ab) * (255 - Af) / 255);
        final int R = blendChannel(Color.red(backgroundColor), Ab, Color.red(foregroundColor), Af, A);
        final int G = blendChannel(Color.green(backgroundColor), Ab, Color.green(foregroundColor), Af, A);
        final int B = blendChannel(Color.blue(backgroundColor), Ab, Color.blue(foregroundColor), Af, A);
        return Color.argb(A, R, G, B);
    }

    /**
     * The foreground channel is weighted by its full alpha, the background only by the coverage
     * left (255 - foregroundAlpha). With foregroundAlpha 255 the result is channelForeground.
     * Products stay below 2^31 for inputs in 0..255.
     */
    public static int blendChannel(
            int channelBackground,
            int backgroundAlpha,
            int channelForeground,
            int foregroundAlpha,
            int compositeAlpha) {
        // Both inputs are fully transparent; this avoids division by zero.
        if (compositeAlpha == 0) {
            return 0;
        }
        final int channelBackgroundComponent =
                channelBackground * backgroundAlpha * (255 - foregroundAlpha);
        final int channelForegroundComponent = 255 * channelForeground * foregroundAlpha;
        return (channelBackgroundComponent + channelForegroundComponent) / (compositeAlpha * 255);
    }

    /**
     * Replaces only the top byte: withAlpha(0xFF112233, 0x80) is 0x80112233. An out-of-range alpha
     * logs and yields 0.
     */
    public static int withAlpha(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            Logger.logInvalidArgument("alpha must be between 0 and 255.");
            return 0;
        }
        return (color & 0xffffff) | (alpha << 24);
    }
}
