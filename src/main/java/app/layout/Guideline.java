package app.layout;

/**
 * A line to place other widgets against; it has no size of its own and is never measured.
 */
public class Guideline extends Widget {
}
