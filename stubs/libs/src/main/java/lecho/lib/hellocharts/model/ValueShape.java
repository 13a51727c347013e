// Part of the hellocharts replacement (lecho.lib.hellocharts), written for this project: the shape
// of a line's points (this replacement draws circles).
package lecho.lib.hellocharts.model;

public enum ValueShape {
    CIRCLE
}
