/*
 * Resolves view-binding objects for 23 app layouts, and translates between layout resource ids,
 * tag strings and binding variable names for the data binding runtime. A static SparseIntArray
 * turns each layout's resource id into a local code from 1 to 23. getDataBinder switches on that
 * code, checks the root view's tag against the exact string expected for that layout, and
 * constructs the matching binding class. getLayoutId goes the other way, from such a tag string
 * back to the resource id, through a HashMap in a nested holder class. convertBrIdToString answers
 * from a second holder with one entry, and collectDependencies supplies two further mappers for
 * layouts this table does not list.
 */
package co.valmera.app;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import co.valmera.app.databinding.ActivityLiveSessionBinding;
import co.valmera.app.databinding.ActivityNewOnboardingBinding;
import co.valmera.app.databinding.ActivitySignupV2Binding;
import co.valmera.app.databinding.ChatFragmentBinding;
import co.valmera.app.databinding.DialogTitleDiscButtonBinding;
import co.valmera.app.databinding.FragmentLoginPagerBinding;
import co.valmera.app.databinding.GrowInstituteTooltipLayoutBinding;
import co.valmera.app.databinding.ItemHeaderBundleLayoutBinding;
import co.valmera.app.databinding.ItemMessageReceivedBinding;
import co.valmera.app.databinding.ItemMessageSentBinding;
import co.valmera.app.databinding.ItemRaisedHandBinding;
import co.valmera.app.databinding.ItemRecommendCourseBinding;
import co.valmera.app.databinding.ItemSectionLayoutBinding;
import co.valmera.app.databinding.LayoutBottomsheetAppSharabilityBinding;
import co.valmera.app.databinding.LayoutBottomsheetUploadQuePaperBinding;
import co.valmera.app.databinding.MessagePanelBinding;
import co.valmera.app.databinding.RoomFragmentBinding;
import co.valmera.app.databinding.RvChatLayoutBinding;
import co.valmera.app.databinding.RvRoomLayoutBinding;
import co.valmera.app.databinding.SessionMenuFragmentBinding;
import co.valmera.app.databinding.SettingsFragmentBinding;
import co.valmera.app.databinding.VideoBottomMenuLayoutNewBinding;
import co.valmera.app.databinding.VideoTopMenuLayoutBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Codes start at 1 because SparseIntArray.get returns 0 for an absent key, and getDataBinder
   * reads 0 as "not a layout of this mapper"; a layout given code 0 would never be bound.
   */
  private static final int LAYOUT_ACTIVITYLIVESESSION = 1;

  private static final int LAYOUT_ACTIVITYNEWONBOARDING = 2;

  private static final int LAYOUT_ACTIVITYSIGNUPV2 = 3;

  private static final int LAYOUT_CHATFRAGMENT = 4;

  private static final int LAYOUT_DIALOGTITLEDISCBUTTON = 5;

  private static final int LAYOUT_FRAGMENTLOGINPAGER = 6;

  private static final int LAYOUT_GROWINSTITUTETOOLTIPLAYOUT = 7;

  private static final int LAYOUT_ITEMHEADERBUNDLELAYOUT = 8;

  private static final int LAYOUT_ITEMMESSAGERECEIVED = 9;

  private static final int LAYOUT_ITEMMESSAGESENT = 10;

  private static final int LAYOUT_ITEMRAISEDHAND = 11;

  private static final int LAYOUT_ITEMRECOMMENDCOURSE = 12;

  private static final int LAYOUT_ITEMSECTIONLAYOUT = 13;

  private static final int LAYOUT_LAYOUTBOTTOMSHEETAPPSHARABILITY = 14;

  private static final int LAYOUT_LAYOUTBOTTOMSHEETUPLOADQUEPAPER = 15;

  private static final int LAYOUT_MESSAGEPANEL = 16;

  private static final int LAYOUT_ROOMFRAGMENT = 17;

  private static final int LAYOUT_RVCHATLAYOUT = 18;

  private static final int LAYOUT_RVROOMLAYOUT = 19;

  private static final int LAYOUT_SESSIONMENUFRAGMENT = 20;

  private static final int LAYOUT_SETTINGSFRAGMENT = 21;

  private static final int LAYOUT_VIDEOBOTTOMMENULAYOUTNEW = 22;

  /**
   * 23 is both the highest code and the number of layouts. Adding a layout means a new code, a put
   * in the static block below, a case in getDataBinder and a tag entry in InnerLayoutIdLookup, all
   * four kept in step.
   */
  private static final int LAYOUT_VIDEOTOPMENULAYOUT = 23;

  /**
   * The 23 is only an initial capacity matching the puts below; the array still grows if more keys
   * are put.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(23);

  static {
    // Keys are resource ids from the R class of package co.valmera.edut, not from this class's
    // package. Each value is one of the codes above, and no two keys share a code.
    INTERNAL_LAYOUT_ID_LOOKUP.put(co.valmera.edut.R.layout.activity_live_session, LAYOUT_ACTIVITYLIVESESSION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(co.valmera.edut.R.layout.activity_new_onboarding, LAYOUT_ACTIVITYNEWONBOARDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(co.valmera.edut.R.layout.activity_signup_v2, LAYOUT_ACTIVITYSIGNUPV2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(co.valmera.edut.R.layout.chat_fragment, LAYOUT_CHATFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(co.valmera.edut.R.layout.dialog_title_disc_button, LAYOUT_DIALOGTITLEDISCBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(co.valmera.edut.R.layout.fragment_login_pager, LAYOUT_FRAGMENTLOGINPAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(co.valmera.edut.R.layout.grow_institute_tooltip_layout, LAYOUT_GROWINSTITUTETOOLTIPLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(co.valmera.edut.R.layout.item_header_bundle_layout, LAYOUT_ITEMHEADERBUNDLELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(co.valmera.edut.R.layout.item_message_received, LAYOUT_ITEMMESSAGERECEIVED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(co.valmera.edut.R.layout.item_message_sent, LAYOUT_ITEMMESSAGESENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(co.valmera.edut.R.layout.item_raised_hand, LAYOUT_ITEMRAISEDHAND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(co.valmera.edut.R.layout.item_recommend_course, LAYOUT_ITEMRECOMMENDCOURSE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(co.valmera.edut.R.layout.item_section_layout, LAYOUT_ITEMSECTIONLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(co.valmera.edut.R.layout.layout_bottomsheet_app_sharability, LAYOUT_LAYOUTBOTTOMSHEETAPPSHARABILITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(co.valmera.edut.R.layout.layout_bottomsheet_upload_que_paper, LAYOUT_LAYOUTBOTTOMSHEETUPLOADQUEPAPER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(co.valmera.edut.R.layout.message_panel, LAYOUT_MESSAGEPANEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(co.valmera.edut.R.layout.room_fragment, LAYOUT_ROOMFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(co.valmera.edut.R.layout.rv_chat_layout, LAYOUT_RVCHATLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(co.valmera.edut.R.layout.rv_room_layout, LAYOUT_RVROOMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(co.valmera.edut.R.layout.session_menu_fragment, LAYOUT_SESSIONMENUFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(co.valmera.edut.R.layout.settings_fragment, LAYOUT_SETTINGSFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(co.valmera.edut.R.layout.video_bottom_menu_layout_new, LAYOUT_VIDEOBOTTOMMENULAYOUTNEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(co.valmera.edut.R.layout.video_top_menu_layout, LAYOUT_VIDEOTOPMENULAYOUT);
  }

  /**
   * Returns the binding for one root view, or null when layoutId is not in
   * INTERNAL_LAYOUT_ID_LOOKUP. For a listed layout there are three outcomes: a new binding built
   * from component and view, a RuntimeException when the view has no tag, or an
   * IllegalArgumentException when the tag is not the one that layout expects.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Example: the resource id of chat_fragment reads back as 4, the test passes and the
    // LAYOUT_CHATFRAGMENT case runs. An unlisted id reads back as 0 and goes straight to return
    // null without the tag being read.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A missing tag on a listed layout throws rather than returning null, so a null from this
      // method always means the layout id is unlisted.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case calls equals on the string literal, so a tag of any other type, or a tag from a
      // different layout, fails the match and reaches the throw, whose message names the expected
      // layout and the tag received.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYLIVESESSION: {
          // The tag must name this layout and end in _0. For example, a root tagged
          // "layout/activity_live_session_0" yields an ActivityLiveSessionBinding, while any other
          // tag on that view is rejected.
          if ("layout/activity_live_session_0".equals(tag)) {
            return new ActivityLiveSessionBinding(component, view);
          }
          // The message carries the received tag, which shows when a view inflated from one layout
          // was passed in with another layout's id.
          throw new IllegalArgumentException("The tag for activity_live_session is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYNEWONBOARDING: {
          if ("layout/activity_new_onboarding_0".equals(tag)) {
            return new ActivityNewOnboardingBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_new_onboarding is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSIGNUPV2: {
          if ("layout/activity_signup_v2_0".equals(tag)) {
            return new ActivitySignupV2Binding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_signup_v2 is invalid. Received: " + tag);
        }
        case  LAYOUT_CHATFRAGMENT: {
          if ("layout/chat_fragment_0".equals(tag)) {
            return new ChatFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for chat_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGTITLEDISCBUTTON: {
          if ("layout/dialog_title_disc_button_0".equals(tag)) {
            return new DialogTitleDiscButtonBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_title_disc_button is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLOGINPAGER: {
          if ("layout/fragment_login_pager_0".equals(tag)) {
            return new FragmentLoginPagerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_login_pager is invalid. Received: " + tag);
        }
        case  LAYOUT_GROWINSTITUTETOOLTIPLAYOUT: {
          if ("layout/grow_institute_tooltip_layout_0".equals(tag)) {
            return new GrowInstituteTooltipLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for grow_institute_tooltip_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMHEADERBUNDLELAYOUT: {
          if ("layout/item_header_bundle_layout_0".equals(tag)) {
            return new ItemHeaderBundleLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_header_bundle_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMESSAGERECEIVED: {
          if ("layout/item_message_received_0".equals(tag)) {
            return new ItemMessageReceivedBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_message_received is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMESSAGESENT: {
          if ("layout/item_message_sent_0".equals(tag)) {
            return new ItemMessageSentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_message_sent is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMRAISEDHAND: {
          if ("layout/item_raised_hand_0".equals(tag)) {
            return new ItemRaisedHandBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_raised_hand is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMRECOMMENDCOURSE: {
          if ("layout/item_recommend_course_0".equals(tag)) {
            return new ItemRecommendCourseBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_recommend_course is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSECTIONLAYOUT: {
          if ("layout/item_section_layout_0".equals(tag)) {
            return new ItemSectionLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_section_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTBOTTOMSHEETAPPSHARABILITY: {
          if ("layout/layout_bottomsheet_app_sharability_0".equals(tag)) {
            return new LayoutBottomsheetAppSharabilityBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_bottomsheet_app_sharability is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTBOTTOMSHEETUPLOADQUEPAPER: {
          if ("layout/layout_bottomsheet_upload_que_paper_0".equals(tag)) {
            return new LayoutBottomsheetUploadQuePaperBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_bottomsheet_upload_que_paper is invalid. Received: " + tag);
        }
        case  LAYOUT_MESSAGEPANEL: {
          if ("layout/message_panel_0".equals(tag)) {
            return new MessagePanelBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for message_panel is invalid. Received: " + tag);
        }
        case  LAYOUT_ROOMFRAGMENT: {
          if ("layout/room_fragment_0".equals(tag)) {
            return new RoomFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for room_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_RVCHATLAYOUT: {
          if ("layout/rv_chat_layout_0".equals(tag)) {
            return new RvChatLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for rv_chat_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_RVROOMLAYOUT: {
          if ("layout/rv_room_layout_0".equals(tag)) {
            return new RvRoomLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for rv_room_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_SESSIONMENUFRAGMENT: {
          if ("layout/session_menu_fragment_0".equals(tag)) {
            return new SessionMenuFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for session_menu_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGSFRAGMENT: {
          if ("layout/settings_fragment_0".equals(tag)) {
            return new SettingsFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for settings_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_VIDEOBOTTOMMENULAYOUTNEW: {
          if ("layout/video_bottom_menu_layout_new_0".equals(tag)) {
            return new VideoBottomMenuLayoutNewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for video_bottom_menu_layout_new is invalid. Received: " + tag);
        }
        // Last of 23 cases, one for each code stored in INTERNAL_LAYOUT_ID_LOOKUP, so the switch
        // needs no default branch.
        case  LAYOUT_VIDEOTOPMENULAYOUT: {
          if ("layout/video_top_menu_layout_0".equals(tag)) {
            return new VideoTopMenuLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for video_top_menu_layout is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for unlisted ids, because every case either returns a binding or throws.
    return null;
  }

  /**
   * Array form of getDataBinder: a null or empty array returns null before any lookup. For a
   * listed layout id the first view must still carry a tag, but the switch holds no cases, so each
   * call that passes the tag check returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // Same lookup as the single-view form: an unlisted id reads back as 0 and returns null without
    // any tag being read.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only views[0] is inspected; the other views in the array are never read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Builds a new list on each call holding two mappers, the data binding library's base-adapter
   * mapper and the one in package com.draw.vj; the capacity of 2 matches these two adds.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.draw.vj.DataBinderMapperImpl());
    return result;
  }

  /**
   * Looks the id up in InnerBrLookup, whose only entry maps 0 to "_all", so every other id returns
   * null.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns 0 both for a null tag and for a tag not in the table, so a caller cannot tell those
   * two cases apart. Example: "layout/room_fragment_0" returns R.layout.room_fragment, the id that
   * INTERNAL_LAYOUT_ID_LOOKUP maps to code 17.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Held in a nested class so the table is built on the first convertBrIdToString call rather than
   * when the mapper class loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      // Id 0 is the data binding entry that stands for all variables; no other variable ids are
      // registered here.
      sKeys.put(0, "_all");
    }
  }

  /**
   * Each key is exactly the tag string that the matching getDataBinder case accepts, mapped to
   * that layout's resource id. A layout renamed in one table but not the other would be bound by
   * one method and unknown to the other.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Capacity 23 equals the 23 tags below, the same count as INTERNAL_LAYOUT_ID_LOOKUP.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(23);

    static {
      sKeys.put("layout/activity_live_session_0", co.valmera.edut.R.layout.activity_live_session);
      sKeys.put("layout/activity_new_onboarding_0", co.valmera.edut.R.layout.activity_new_onboarding);
      sKeys.put("layout/activity_signup_v2_0", co.valmera.edut.R.layout.activity_signup_v2);
      sKeys.put("layout/chat_fragment_0", co.valmera.edut.R.layout.chat_fragment);
      sKeys.put("layout/dialog_title_disc_button_0", co.valmera.edut.R.layout.dialog_title_disc_button);
      sKeys.put("layout/fragment_login_pager_0", co.valmera.edut.R.layout.fragment_login_pager);
      sKeys.put("layout/grow_institute_tooltip_layout_0", co.valmera.edut.R.layout.grow_institute_tooltip_layout);
      sKeys.put("layout/item_header_bundle_layout_0", co.valmera.edut.R.layout.item_header_bundle_layout);
      sKeys.put("layout/item_message_received_0", co.valmera.edut.R.layout.item_message_received);
      sKeys.put("layout/item_message_sent_0", co.valmera.edut.R.layout.item_message_sent);
      sKeys.put("layout/item_raised_hand_0", co.valmera.edut.R.layout.item_raised_hand);
      sKeys.put("layout/item_recommend_course_0", co.valmera.edut.R.layout.item_recommend_course);
      sKeys.put("layout/item_section_layout_0", co.valmera.edut.R.layout.item_section_layout);
      sKeys.put("layout/layout_bottomsheet_app_sharability_0", co.valmera.edut.R.layout.layout_bottomsheet_app_sharability);
      sKeys.put("layout/layout_bottomsheet_upload_que_paper_0", co.valmera.edut.R.layout.layout_bottomsheet_upload_que_paper);
      sKeys.put("layout/message_panel_0", co.valmera.edut.R.layout.message_panel);
      sKeys.put("layout/room_fragment_0", co.valmera.edut.R.layout.room_fragment);
      sKeys.put("layout/rv_chat_layout_0", co.valmera.edut.R.layout.rv_chat_layout);
      sKeys.put("layout/rv_room_layout_0", co.valmera.edut.R.layout.rv_room_layout);
      sKeys.put("layout/session_menu_fragment_0", co.valmera.edut.R.layout.session_menu_fragment);
      sKeys.put("layout/settings_fragment_0", co.valmera.edut.R.layout.settings_fragment);
      sKeys.put("layout/video_bottom_menu_layout_new_0", co.valmera.edut.R.layout.video_bottom_menu_layout_new);
      sKeys.put("layout/video_top_menu_layout_0", co.valmera.edut.R.layout.video_top_menu_layout);
    }
  }
}
