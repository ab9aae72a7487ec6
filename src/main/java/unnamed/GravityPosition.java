/*
 * Nine gravity positions combining a horizontal and a vertical anchor.
 */
package unnamed;

public enum GravityPosition {
    LEFT_TOP,
    LEFT_CENTER,
    LEFT_BOTTOM,
    CENTER_TOP,
    CENTER,
    CENTER_BOTTOM,
    RIGHT_TOP,
    RIGHT_CENTER,
    RIGHT_BOTTOM;
}
