/*
 * Holds caption colors, edge settings and a typeface as plain fields, and converts the platform
 * CaptioningManager style into them. fromCaptionStyle picks one of two converters by SDK level.
 * The platform converter fills each attribute that the user style lacks from DEFAULT_STYLE, which
 * the static block creates when the class loads.
 */
package app.track;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.accessibility.CaptioningManager;

import android.os.Build;

public final class CaptionStyleCompat {

  public static final CaptionStyleCompat DEFAULT_STYLE;

  static {
    // Defaults: white text on black, a transparent window, no edge with a white edge color, and a
    // null typeface.
    DEFAULT_STYLE = new CaptionStyleCompat(
        Color.WHITE, Color.BLACK, Color.TRANSPARENT,
        CaptioningManager.CaptionStyle.EDGE_TYPE_NONE,
        Color.WHITE,
        null);
  }

  public final int foregroundColor;
  public final int backgroundColor;
  public final int windowColor;
  public final int edgeType;
  public final int edgeColor;
  /**
   * May be null, as it is in DEFAULT_STYLE.
   */
  public final Typeface typeface;

  public CaptionStyleCompat(int foregroundColor,
                            int backgroundColor,
                            int windowColor,
                            int edgeType,
                            int edgeColor,
                            Typeface typeface) {
    this.foregroundColor = foregroundColor;
    this.backgroundColor = backgroundColor;
    this.windowColor = windowColor;
    this.edgeType = edgeType;
    this.edgeColor = edgeColor;
    this.typeface = typeface;
  }

  public static CaptionStyleCompat fromCaptionStyle(CaptioningManager.CaptionStyle captionStyle) {
    // When SDK_INT is 21 or more, unset attributes fall back to DEFAULT_STYLE. Otherwise every
    // field is copied as it is.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        ? fromPlatformStyle(captionStyle)
        : fromLegacyStyle(captionStyle);
  }

  private static CaptionStyleCompat fromLegacyStyle(CaptioningManager.CaptionStyle captionStyle) {
    // Window color is always transparent here, because only the style's foreground, background,
    // edge and typeface values are read.
    return new CaptionStyleCompat(captionStyle.foregroundColor,
        captionStyle.backgroundColor,
        Color.TRANSPARENT,
        captionStyle.edgeType,
        captionStyle.edgeColor,
        captionStyle.getTypeface());
  }

  private static CaptionStyleCompat fromPlatformStyle(CaptioningManager.CaptionStyle captionStyle) {
    // Example: a style with only a red foreground set gives red text plus the black background,
    // transparent window and no edge from DEFAULT_STYLE. The typeface is copied either way.
    return new CaptionStyleCompat(captionStyle.hasForegroundColor()
        ? captionStyle.foregroundColor : DEFAULT_STYLE.foregroundColor,
        captionStyle.hasBackgroundColor()
            ? captionStyle.backgroundColor : DEFAULT_STYLE.backgroundColor,
        captionStyle.hasWindowColor() ? captionStyle.windowColor : DEFAULT_STYLE.windowColor,
        captionStyle.hasEdgeType() ? captionStyle.edgeType : DEFAULT_STYLE.edgeType,
        captionStyle.hasEdgeColor() ? captionStyle.edgeColor : DEFAULT_STYLE.edgeColor,
        captionStyle.getTypeface());
  }
}
