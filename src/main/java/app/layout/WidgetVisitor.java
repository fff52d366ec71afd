package app.layout;

/**
 * A widget that holds others and applies itself to the system they are laid out in.
 */
public interface WidgetVisitor {
    void applySystem(WidgetSystem system);

    void addChild(Widget widget);

    void clear();
}
