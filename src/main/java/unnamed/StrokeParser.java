/*
 * Reads one stroke object from a Lottie JSON stream into a ShapeStroke. Each key is matched
 * against NAMES, and keys that do not match are skipped. Keys that are missing leave their value
 * null, false or 0, except opacity, which falls back to full. The d array holds dash entries: "o"
 * sets the offset, while "d" and "g" are added to the dash pattern and mark the composition as
 * having dashes.
 */
package unnamed;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class StrokeParser {

  /**
   * selectName returns the position of the matched name, so the order here fixes the case numbers:
   * nm is 0 and d is 8.
   */
  private static final JsonReader.Options NAMES =
      JsonReader.Options.of("nm", "c", "w", "o", "lc", "lj", "ml", "hd", "d");
  private static final JsonReader.Options DASH_PATTERN_NAMES = JsonReader.Options.of("n", "v");

  static ShapeStroke parse(
      JsonReader reader, LottieComposition composition)
      throws EOFException, JsonParseException {
    List<AnimatableFloatValue> lineDashPattern = new ArrayList<>();
    AnimatableIntegerValue opacity = null;
    String name = null;
    AnimatableFloatValue offset = null;
    AnimatableColorValue color = null;
    AnimatableFloatValue width = null;
    ShapeStroke.LineCapType capType = null;
    ShapeStroke.LineJoinType joinType = null;
    float miterLimit = 0f;
    boolean hidden = false;

    while (reader.hasNext()) {
      switch(reader.selectName(NAMES)) {
      case 0:
        name = reader.nextString();
        break;
      case 1:
        color = AnimatableValueParser.parseColor(reader, composition);
        break;
      case 2:
        width = AnimatableValueParser.parseFloat(reader, composition);
        break;
      case 3:
        opacity = AnimatableValueParser.parseInteger(reader, composition);
        break;
      case 4:
        // Cap and join codes are 1-based: 1 picks the first enum constant and 2 the second, so the
        // order of values() matters.
        capType = ShapeStroke.LineCapType.values()[reader.nextInt() - 1];
        break;
      case 5:
        joinType = ShapeStroke.LineJoinType.values()[reader.nextInt() - 1];
        break;
      case 6:
        miterLimit = (float) reader.nextDouble();
        break;
      case 7:
        hidden = reader.nextBoolean();
        break;
      case 8:
        reader.beginArray();
        // Each entry is an object with a name under n and an animated value under v; other keys
        // are skipped.
        while (reader.hasNext()) {
          String n = null;
          AnimatableFloatValue val = null;
          reader.beginObject();
          while (reader.hasNext()) {
            switch (reader.selectName(DASH_PATTERN_NAMES)) {
              case 0:
                n = reader.nextString();
                break;
              case 1:
                val = AnimatableValueParser.parseFloat(reader, composition);
                break;
              default:
                reader.skipName();
                reader.skipValue();
            }
          }
          reader.endObject();
          // Entries with any other name are read and then discarded.
          if (n.equals("o")) {
            offset = val;
          } else if (n.equals("d") || n.equals("g")) {
            composition.setHasDashPattern(true);
            lineDashPattern.add(val);
          }
        }
        reader.endArray();
        if (lineDashPattern.size() == 1) {
          // A single value is used for both the on and the off part.
          lineDashPattern.add(lineDashPattern.get(0));
        }
        break;
      default:
        reader.skipValue();
      }
    }

    if (opacity == null) {
      // Without an opacity element the stroke is fully opaque (100).
      opacity = new AnimatableIntegerValue(Collections.singletonList(
          new Keyframe<>(100)));
    }

    // With no d key the dash pattern is passed on empty, and offset stays null.
    return new ShapeStroke(
        name, offset, lineDashPattern, color, opacity, width, capType, joinType, miterLimit, hidden);
  }
}
