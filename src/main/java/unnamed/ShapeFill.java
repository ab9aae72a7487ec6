/*
 * Immutable fill description: a name, a color, an opacity and hidden and enabled flags, all set
 * once in the constructor.
 */
package unnamed;

public class ShapeFill implements ContentModel {
  private final String name;
  private final ColorValue color;
  private final FloatValue opacity;
  private final boolean hidden;
  private final boolean enabled;

  public ShapeFill(
      String name, ColorValue color, FloatValue opacity,boolean hidden, boolean enabled) {
    this.name = name;
    this.color = color;
    this.opacity = opacity;
    this.hidden = hidden;
    this.enabled = enabled;
  }

  /**
   * Each call builds a new ShapeFillContent for the given drawable and layer, passing this object
   * in as its model.
   */
  @Override
  public Content toContent(com.airbnb.lottie.n drawable, BaseLayer layer) {
    return new ShapeFillContent(drawable, layer, this);
  }

  public String getName() {
    return name;
  }

  public ColorValue getColor() {
    return color;
  }

  public FloatValue getOpacity() {
    return opacity;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public boolean isHidden() {
    return hidden;
  }
}
