// View binding for res/layout/layout_portrait_chat_top.xml, written as the generated ones look.
package com.taptap.sdk.relation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.taptap.sdk.relation.R;

public final class LayoutPortraitChatTopBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView portraitChatBack;

  @NonNull
  public final ImageView portraitChatFriendAvatar;

  @NonNull
  public final View portraitChatFriendGamingIcon;

  @NonNull
  public final TextView portraitChatFriendName;

  @NonNull
  public final View portraitChatFriendOnlineIcon;

  @NonNull
  public final LinearLayout portraitChatGameStatusContainer;

  @NonNull
  public final TextView portraitChatGameStatusText;

  @NonNull
  public final ImageView portraitChatMore;

  @NonNull
  public final ImageView portraitChatMute;

  private LayoutPortraitChatTopBinding(@NonNull LinearLayout rootView, @NonNull ImageView portraitChatBack, @NonNull ImageView portraitChatFriendAvatar, @NonNull View portraitChatFriendGamingIcon, @NonNull TextView portraitChatFriendName, @NonNull View portraitChatFriendOnlineIcon, @NonNull LinearLayout portraitChatGameStatusContainer, @NonNull TextView portraitChatGameStatusText, @NonNull ImageView portraitChatMore, @NonNull ImageView portraitChatMute) {
    this.rootView = rootView;
    this.portraitChatBack = portraitChatBack;
    this.portraitChatFriendAvatar = portraitChatFriendAvatar;
    this.portraitChatFriendGamingIcon = portraitChatFriendGamingIcon;
    this.portraitChatFriendName = portraitChatFriendName;
    this.portraitChatFriendOnlineIcon = portraitChatFriendOnlineIcon;
    this.portraitChatGameStatusContainer = portraitChatGameStatusContainer;
    this.portraitChatGameStatusText = portraitChatGameStatusText;
    this.portraitChatMore = portraitChatMore;
    this.portraitChatMute = portraitChatMute;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPortraitChatTopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPortraitChatTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_portrait_chat_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPortraitChatTopBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.portrait_chat_back;
      ImageView portraitChatBack = rootView.findViewById(id);
      if (portraitChatBack == null) {
        break missingId;
      }

      id = R.id.portrait_chat_friend_avatar;
      ImageView portraitChatFriendAvatar = rootView.findViewById(id);
      if (portraitChatFriendAvatar == null) {
        break missingId;
      }

      id = R.id.portrait_chat_friend_gaming_icon;
      View portraitChatFriendGamingIcon = rootView.findViewById(id);
      if (portraitChatFriendGamingIcon == null) {
        break missingId;
      }

      id = R.id.portrait_chat_friend_name;
      TextView portraitChatFriendName = rootView.findViewById(id);
      if (portraitChatFriendName == null) {
        break missingId;
      }

      id = R.id.portrait_chat_friend_online_icon;
      View portraitChatFriendOnlineIcon = rootView.findViewById(id);
      if (portraitChatFriendOnlineIcon == null) {
        break missingId;
      }

      id = R.id.portrait_chat_game_status_container;
      LinearLayout portraitChatGameStatusContainer = rootView.findViewById(id);
      if (portraitChatGameStatusContainer == null) {
        break missingId;
      }

      id = R.id.portrait_chat_game_status_text;
      TextView portraitChatGameStatusText = rootView.findViewById(id);
      if (portraitChatGameStatusText == null) {
        break missingId;
      }

      id = R.id.portrait_chat_more;
      ImageView portraitChatMore = rootView.findViewById(id);
      if (portraitChatMore == null) {
        break missingId;
      }

      id = R.id.portrait_chat_mute;
      ImageView portraitChatMute = rootView.findViewById(id);
      if (portraitChatMute == null) {
        break missingId;
      }

      return new LayoutPortraitChatTopBinding((LinearLayout) rootView, portraitChatBack, portraitChatFriendAvatar, portraitChatFriendGamingIcon, portraitChatFriendName, portraitChatFriendOnlineIcon, portraitChatGameStatusContainer, portraitChatGameStatusText, portraitChatMore, portraitChatMute);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
