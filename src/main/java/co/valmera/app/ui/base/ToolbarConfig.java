package co.valmera.app.ui.base;

/**
 * How a screen's toolbar looks.
 */
public interface ToolbarConfig {
}
