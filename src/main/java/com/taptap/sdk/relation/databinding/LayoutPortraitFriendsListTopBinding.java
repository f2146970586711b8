// View binding for res/layout/layout_portrait_friends_list_top.xml, written as the generated ones look.
package com.taptap.sdk.relation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.taptap.sdk.relation.R;

public final class LayoutPortraitFriendsListTopBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout portraitFriendsApplyListIcon;

  @NonNull
  public final TextView portraitFriendsItemUnreadCount;

  @NonNull
  public final ImageView portraitFriendsListCloseIcon;

  @NonNull
  public final ImageView portraitFriendsMenuIcon;

  private LayoutPortraitFriendsListTopBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout portraitFriendsApplyListIcon, @NonNull TextView portraitFriendsItemUnreadCount, @NonNull ImageView portraitFriendsListCloseIcon, @NonNull ImageView portraitFriendsMenuIcon) {
    this.rootView = rootView;
    this.portraitFriendsApplyListIcon = portraitFriendsApplyListIcon;
    this.portraitFriendsItemUnreadCount = portraitFriendsItemUnreadCount;
    this.portraitFriendsListCloseIcon = portraitFriendsListCloseIcon;
    this.portraitFriendsMenuIcon = portraitFriendsMenuIcon;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPortraitFriendsListTopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPortraitFriendsListTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_portrait_friends_list_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPortraitFriendsListTopBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.portrait_friends_apply_list_icon;
      FrameLayout portraitFriendsApplyListIcon = rootView.findViewById(id);
      if (portraitFriendsApplyListIcon == null) {
        break missingId;
      }

      id = R.id.portrait_friends_item_unread_count;
      TextView portraitFriendsItemUnreadCount = rootView.findViewById(id);
      if (portraitFriendsItemUnreadCount == null) {
        break missingId;
      }

      id = R.id.portrait_friends_list_close_icon;
      ImageView portraitFriendsListCloseIcon = rootView.findViewById(id);
      if (portraitFriendsListCloseIcon == null) {
        break missingId;
      }

      id = R.id.portrait_friends_menu_icon;
      ImageView portraitFriendsMenuIcon = rootView.findViewById(id);
      if (portraitFriendsMenuIcon == null) {
        break missingId;
      }

      return new LayoutPortraitFriendsListTopBinding((LinearLayout) rootView, portraitFriendsApplyListIcon, portraitFriendsItemUnreadCount, portraitFriendsListCloseIcon, portraitFriendsMenuIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
