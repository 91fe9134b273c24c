/*
 * Connects the resources screen's layout to the fields of ResourcesFragment and routes four taps
 * to its handlers, then undoes both. The constructor resolves each view by id from the fragment's
 * root view and stores typed references on the fragment. It also attaches debounced listeners for
 * search, add, filter and sort. unbind clears every field and listener and can succeed only once,
 * and fragment code must not rely on these fields after it.
 */
package co.valmera.app.ui.tutor.batchdetails.resources;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.edut.R;

public class ResourcesFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is caught.
   */
  private ResourcesFragment target;

  /**
   * The four clickable views are held here so unbind can detach their listeners after it has
   * already cleared the fragment's own fields.
   */
  private View viewLayoutSearch;

  private View viewButtonAddResource;

  private View viewFilter;

  private View viewSortType;

  @UiThread
  public ResourcesFragment_ViewBinding(final ResourcesFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the field in the message, if the layout lacks the id, so
    // the layout and the fragment must stay in step.
    target.recycler_view = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recycler_view'", RecyclerView.class);
    // ll_no_resources, ll_resource_parent, layout_header and layout_section are stored as plain
    // Views, so only View methods such as visibility are available on them without a cast.
    target.ll_no_resources = Utils.findRequiredView(source, R.id.ll_no_resources, "field 'll_no_resources'");
    target.ll_resource_parent = Utils.findRequiredView(source, R.id.ll_resource_parent, "field 'll_resource_parent'");
    target.tv_empty_sub_msg = Utils.findRequiredViewAsType(source, R.id.tv_empty_sub_msg, "field 'tv_empty_sub_msg'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
    // The search row is both a field and a click target; castView checks that it is a LinearLayout
    // before storing it.
    view = Utils.findRequiredView(source, R.id.layout_search, "field 'layout_search' and method 'onSearchClicked'");
    target.layout_search = Utils.castView(view, R.id.layout_search, "field 'layout_search'", LinearLayout.class);
    viewLayoutSearch = view;
    // Debounced so that quick repeat taps on the search row are dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchClicked();
      }
    });
    // The field name differs from its id, ll_common_search_view, and any layout change must keep
    // that id.
    target.common_search_view = Utils.findRequiredViewAsType(source, R.id.ll_common_search_view, "field 'common_search_view'", LinearLayout.class);
    target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", SearchView.class);
    target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", TextView.class);
    target.layout_header = Utils.findRequiredView(source, R.id.layout_header, "field 'layout_header'");
    // The add-resource button's tap goes to onAddFolderClicked, not to a handler named after the
    // button.
    view = Utils.findRequiredView(source, R.id.button_add_resource, "field 'button_add_resource' and method 'onAddFolderClicked'");
    target.button_add_resource = Utils.castView(view, R.id.button_add_resource, "field 'button_add_resource'", Button.class);
    viewButtonAddResource = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddFolderClicked();
      }
    });
    target.tv_header_text = Utils.findRequiredViewAsType(source, R.id.tv_header_text, "field 'tv_header_text'", TextView.class);
    target.iv_filter = Utils.findRequiredViewAsType(source, R.id.iv_filter, "field 'iv_filter'", ImageView.class);
    target.layout_section = Utils.findRequiredView(source, R.id.layout_section, "field 'layout_section'");
    // The filter row takes the tap, while iv_filter and tv_filter inside it are bound only as
    // fields.
    view = Utils.findRequiredView(source, R.id.ll_filter, "field 'll_filter' and method 'onFilterClick'");
    target.ll_filter = Utils.castView(view, R.id.ll_filter, "field 'll_filter'", LinearLayout.class);
    viewFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterClick();
      }
    });
    target.tv_filter = Utils.findRequiredViewAsType(source, R.id.tv_filter, "field 'tv_filter'", TextView.class);
    target.tv_heading = Utils.findRequiredViewAsType(source, R.id.tv_heading, "field 'tv_heading'", TextView.class);
    // Sort works the same way: the row takes the tap, and tv_sort_type is only a field.
    view = Utils.findRequiredView(source, R.id.ll_sort_type, "field 'll_sort_type' and method 'onSortClicked'");
    target.ll_sort_type = Utils.castView(view, R.id.ll_sort_type, "field 'll_sort_type'", LinearLayout.class);
    viewSortType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSortClicked();
      }
    });
    target.tv_sort_type = Utils.findRequiredViewAsType(source, R.id.tv_sort_type, "field 'tv_sort_type'", TextView.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nestedScrollView, "field 'nestedScrollView'", NestedScrollView.class);
    target.ll_help_videos = Utils.findRequiredViewAsType(source, R.id.ll_help_videos, "field 'll_help_videos'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResourcesFragment target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler_view = null;
    target.ll_no_resources = null;
    target.ll_resource_parent = null;
    target.tv_empty_sub_msg = null;
    target.tv_title = null;
    target.swipe_refresh_layout = null;
    target.layout_search = null;
    target.common_search_view = null;
    target.search_view = null;
    target.tv_search = null;
    target.layout_header = null;
    target.button_add_resource = null;
    target.tv_header_text = null;
    target.iv_filter = null;
    target.layout_section = null;
    target.ll_filter = null;
    target.tv_filter = null;
    target.tv_heading = null;
    target.ll_sort_type = null;
    target.tv_sort_type = null;
    target.nestedScrollView = null;
    target.ll_help_videos = null;

    // The listeners capture target, so removing them stops the views from keeping the fragment
    // reachable after unbind.
    viewLayoutSearch.setOnClickListener(null);
    viewLayoutSearch = null;
    viewButtonAddResource.setOnClickListener(null);
    viewButtonAddResource = null;
    viewFilter.setOnClickListener(null);
    viewFilter = null;
    viewSortType.setOnClickListener(null);
    viewSortType = null;
  }
}
