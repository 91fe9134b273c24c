package co.valmera.app.ui.base;

/**
 * The home screens' activity (tutor and student).
 */
public abstract class BaseHomeActivity extends BaseActivity {
}
