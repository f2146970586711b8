// View binding for res/layout/fragment_landscape_messenger.xml, written as the generated ones look.
package com.taptap.sdk.relation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.taptap.sdk.relation.R;
import com.taptap.sdk.relation.internal.ui.landscape.chat.LandscapeChatView;
import com.taptap.sdk.relation.internal.ui.landscape.friendslist.LandscapeFriendsListView;
import com.taptap.sdk.relation.internal.ui.widgets.EmptyTipsView;

public final class FragmentLandscapeMessengerBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EmptyTipsView landscapeChatEmptyTipsView;

  @NonNull
  public final LandscapeChatView landscapeChatView;

  @NonNull
  public final LandscapeFriendsListView landscapeFriendsListView;

  private FragmentLandscapeMessengerBinding(@NonNull LinearLayout rootView, @NonNull EmptyTipsView landscapeChatEmptyTipsView, @NonNull LandscapeChatView landscapeChatView, @NonNull LandscapeFriendsListView landscapeFriendsListView) {
    this.rootView = rootView;
    this.landscapeChatEmptyTipsView = landscapeChatEmptyTipsView;
    this.landscapeChatView = landscapeChatView;
    this.landscapeFriendsListView = landscapeFriendsListView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLandscapeMessengerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLandscapeMessengerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_landscape_messenger, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLandscapeMessengerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.landscape_chat_empty_tips_view;
      EmptyTipsView landscapeChatEmptyTipsView = rootView.findViewById(id);
      if (landscapeChatEmptyTipsView == null) {
        break missingId;
      }

      id = R.id.landscape_chat_view;
      LandscapeChatView landscapeChatView = rootView.findViewById(id);
      if (landscapeChatView == null) {
        break missingId;
      }

      id = R.id.landscape_friends_list_view;
      LandscapeFriendsListView landscapeFriendsListView = rootView.findViewById(id);
      if (landscapeFriendsListView == null) {
        break missingId;
      }

      return new FragmentLandscapeMessengerBinding((LinearLayout) rootView, landscapeChatEmptyTipsView, landscapeChatView, landscapeFriendsListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
