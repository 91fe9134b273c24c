/*
 * Connects a ResourceAdapter.VideoViewHolder to the item_resources row. The constructor finds
 * fourteen views by id under source and stores them in the holder's fields. It casts all but the
 * footer to their widget types. unbind() nulls the same fields. ButterKnife.bind in the holder's
 * constructor creates this binding, so the fields are filled before bindVideo reads them.
 */
package co.valmera.app.ui.tutor.batchdetails.resources;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.edut.R;

public class ResourceAdapter$VideoViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind and is null afterwards, which is how a repeated unbind is
   * detected.
   */
  private ResourceAdapter.VideoViewHolder target;

  public ResourceAdapter$VideoViewHolder_ViewBinding(ResourceAdapter.VideoViewHolder target,
      View source) {
    this.target = target;

    target.iv_video_thumbnail = Utils.findRequiredViewAsType(source, R.id.iv_video_thumbnail, "field 'iv_video_thumbnail'", ImageView.class);
    target.tv_video_duration = Utils.findRequiredViewAsType(source, R.id.tv_video_duration, "field 'tv_video_duration'", TextView.class);
    target.iv_play = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'iv_play'", ImageView.class);
    target.tv_inactive = Utils.findRequiredViewAsType(source, R.id.tv_inactive, "field 'tv_inactive'", TextView.class);
    target.tv_video_live = Utils.findRequiredViewAsType(source, R.id.tv_video_live, "field 'tv_video_live'", TextView.class);
    target.tv_video_title = Utils.findRequiredViewAsType(source, R.id.tv_video_title, "field 'tv_video_title'", TextView.class);
    target.tv_video_by = Utils.findRequiredViewAsType(source, R.id.tv_video_by, "field 'tv_video_by'", TextView.class);
    target.iv_tag = Utils.findRequiredViewAsType(source, R.id.iv_tag, "field 'iv_tag'", ImageView.class);
    target.tv_tags = Utils.findRequiredViewAsType(source, R.id.tv_tags, "field 'tv_tags'", TextView.class);
    target.iv_video_options = Utils.findRequiredViewAsType(source, R.id.iv_video_options, "field 'iv_video_options'", ImageView.class);
    target.ll_video_options = Utils.findRequiredViewAsType(source, R.id.ll_video_options, "field 'll_video_options'", LinearLayout.class);
    // The footer is kept as a plain View, so it is looked up without a type check.
    target.common_layout_footer = Utils.findRequiredView(source, R.id.common_layout_footer, "field 'common_layout_footer'");
    target.card_view = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'card_view'", CardView.class);
    target.ivShare = Utils.findRequiredViewAsType(source, R.id.ivShare, "field 'ivShare'", ImageView.class);
  }

  @Override
  public void unbind() {
    ResourceAdapter.VideoViewHolder target = this.target;
    // Calling unbind twice throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so this binding stops referring to the holder even
    // though the holder itself keeps existing.
    this.target = null;

    target.iv_video_thumbnail = null;
    target.tv_video_duration = null;
    target.iv_play = null;
    target.tv_inactive = null;
    target.tv_video_live = null;
    target.tv_video_title = null;
    target.tv_video_by = null;
    target.iv_tag = null;
    target.tv_tags = null;
    target.iv_video_options = null;
    target.ll_video_options = null;
    target.common_layout_footer = null;
    target.card_view = null;
    target.ivShare = null;
  }
}
