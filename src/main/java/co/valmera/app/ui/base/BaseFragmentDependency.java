package co.valmera.app.ui.base;

/**
 * What a BaseFragment is given by the graph.
 */
public class BaseFragmentDependency {
}
