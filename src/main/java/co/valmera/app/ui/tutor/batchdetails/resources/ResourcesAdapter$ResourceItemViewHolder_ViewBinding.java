/*
 * Connects a resource row's views to the fields of ResourcesAdapter.ResourceItemViewHolder, wires
 * its taps, and later undoes both. The constructor looks up each view by id in the inflated row
 * and stores it on the holder. It also attaches debounced click listeners that call the holder's
 * two handlers. unbind clears those fields and listeners. The constructor must run before any
 * holder field is read, and unbind can succeed only once.
 */
package co.valmera.app.ui.tutor.batchdetails.resources;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.edut.R;

public class ResourcesAdapter$ResourceItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private ResourcesAdapter.ResourceItemViewHolder target;

  /**
   * Kept so unbind can remove the click listener; the same view is also stored on the holder as
   * iv_video_thumbnail.
   */
  private View viewVideoThumbnail;

  private View viewVideoOptions;

  /**
   * The card is bound only for its click and has no holder field, so this is the only reference
   * unbind has to it.
   */
  private View viewCard;

  @UiThread
  public ResourcesAdapter$ResourceItemViewHolder_ViewBinding(final ResourcesAdapter.ResourceItemViewHolder target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws, naming this description, if the row layout has no such id, so a
    // missing view shows up at bind time rather than as a later null.
    view = Utils.findRequiredView(source, R.id.iv_video_thumbnail, "field 'iv_video_thumbnail' and method 'onPlayResourceVideoClicked'");
    target.iv_video_thumbnail = Utils.castView(view, R.id.iv_video_thumbnail, "field 'iv_video_thumbnail'", ImageView.class);
    viewVideoThumbnail = view;
    // The thumbnail and the whole card both start playback through the same handler; the
    // debouncing listener drops quick repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayResourceVideoClicked();
      }
    });
    target.tv_video_duration = Utils.findRequiredViewAsType(source, R.id.tv_video_duration, "field 'tv_video_duration'", TextView.class);
    target.tv_inactive = Utils.findRequiredViewAsType(source, R.id.tv_inactive, "field 'tv_inactive'", TextView.class);
    target.tv_video_live = Utils.findRequiredViewAsType(source, R.id.tv_video_live, "field 'tv_video_live'", TextView.class);
    target.tv_video_title = Utils.findRequiredViewAsType(source, R.id.tv_video_title, "field 'tv_video_title'", TextView.class);
    target.tv_video_by = Utils.findRequiredViewAsType(source, R.id.tv_video_by, "field 'tv_video_by'", TextView.class);
    target.iv_tag = Utils.findRequiredViewAsType(source, R.id.iv_tag, "field 'iv_tag'", ImageView.class);
    target.tv_tags = Utils.findRequiredViewAsType(source, R.id.tv_tags, "field 'tv_tags'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_video_options, "field 'iv_video_options' and method 'onResourceOptionsClicked'");
    target.iv_video_options = Utils.castView(view, R.id.iv_video_options, "field 'iv_video_options'", ImageView.class);
    viewVideoOptions = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResourceOptionsClicked();
      }
    });
    target.ll_video_options = Utils.findRequiredViewAsType(source, R.id.ll_video_options, "field 'll_video_options'", LinearLayout.class);
    // The footer is looked up as a plain View because the adapter only toggles its visibility.
    target.common_layout_footer = Utils.findRequiredView(source, R.id.common_layout_footer, "field 'common_layout_footer'");
    view = Utils.findRequiredView(source, R.id.card_view, "method 'onPlayResourceVideoClicked'");
    viewCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayResourceVideoClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ResourcesAdapter.ResourceItemViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding is released at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_video_thumbnail = null;
    target.tv_video_duration = null;
    target.tv_inactive = null;
    target.tv_video_live = null;
    target.tv_video_title = null;
    target.tv_video_by = null;
    target.iv_tag = null;
    target.tv_tags = null;
    target.iv_video_options = null;
    target.ll_video_options = null;
    target.common_layout_footer = null;

    // The anonymous listeners capture target, so detaching them stops the row views from keeping
    // the holder reachable.
    viewVideoThumbnail.setOnClickListener(null);
    viewVideoThumbnail = null;
    viewVideoOptions.setOnClickListener(null);
    viewVideoOptions = null;
    viewCard.setOnClickListener(null);
    viewCard = null;
  }
}
