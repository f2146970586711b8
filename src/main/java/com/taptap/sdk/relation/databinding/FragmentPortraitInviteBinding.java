// View binding for res/layout/fragment_portrait_invite.xml, written as the generated ones look.
package com.taptap.sdk.relation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.taptap.sdk.relation.R;
import com.taptap.sdk.relation.internal.ui.widgets.EmptyTipsView;
import com.taptap.sdk.relation.internal.ui.widgets.SearchWidget;

public final class FragmentPortraitInviteBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView portraitFriendsListCloseIcon;

  @NonNull
  public final EmptyTipsView portraitInviteListEmptyContainer;

  @NonNull
  public final RecyclerView portraitInviteListRv;

  @NonNull
  public final SearchWidget portraitInviteSearchWidget;

  @NonNull
  public final TextView portraitInviteSendButton;

  @NonNull
  public final LinearLayout portraitInviteSendContainer;

  @NonNull
  public final EditText portraitInviteSendEdit;

  @NonNull
  public final RecyclerView portraitInviteSendRv;

  private FragmentPortraitInviteBinding(@NonNull LinearLayout rootView, @NonNull ImageView portraitFriendsListCloseIcon, @NonNull EmptyTipsView portraitInviteListEmptyContainer, @NonNull RecyclerView portraitInviteListRv, @NonNull SearchWidget portraitInviteSearchWidget, @NonNull TextView portraitInviteSendButton, @NonNull LinearLayout portraitInviteSendContainer, @NonNull EditText portraitInviteSendEdit, @NonNull RecyclerView portraitInviteSendRv) {
    this.rootView = rootView;
    this.portraitFriendsListCloseIcon = portraitFriendsListCloseIcon;
    this.portraitInviteListEmptyContainer = portraitInviteListEmptyContainer;
    this.portraitInviteListRv = portraitInviteListRv;
    this.portraitInviteSearchWidget = portraitInviteSearchWidget;
    this.portraitInviteSendButton = portraitInviteSendButton;
    this.portraitInviteSendContainer = portraitInviteSendContainer;
    this.portraitInviteSendEdit = portraitInviteSendEdit;
    this.portraitInviteSendRv = portraitInviteSendRv;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPortraitInviteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPortraitInviteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_portrait_invite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPortraitInviteBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.portrait_friends_list_close_icon;
      ImageView portraitFriendsListCloseIcon = rootView.findViewById(id);
      if (portraitFriendsListCloseIcon == null) {
        break missingId;
      }

      id = R.id.portrait_invite_list_empty_container;
      EmptyTipsView portraitInviteListEmptyContainer = rootView.findViewById(id);
      if (portraitInviteListEmptyContainer == null) {
        break missingId;
      }

      id = R.id.portrait_invite_list_rv;
      RecyclerView portraitInviteListRv = rootView.findViewById(id);
      if (portraitInviteListRv == null) {
        break missingId;
      }

      id = R.id.portrait_invite_search_widget;
      SearchWidget portraitInviteSearchWidget = rootView.findViewById(id);
      if (portraitInviteSearchWidget == null) {
        break missingId;
      }

      id = R.id.portrait_invite_send_button;
      TextView portraitInviteSendButton = rootView.findViewById(id);
      if (portraitInviteSendButton == null) {
        break missingId;
      }

      id = R.id.portrait_invite_send_container;
      LinearLayout portraitInviteSendContainer = rootView.findViewById(id);
      if (portraitInviteSendContainer == null) {
        break missingId;
      }

      id = R.id.portrait_invite_send_edit;
      EditText portraitInviteSendEdit = rootView.findViewById(id);
      if (portraitInviteSendEdit == null) {
        break missingId;
      }

      id = R.id.portrait_invite_send_rv;
      RecyclerView portraitInviteSendRv = rootView.findViewById(id);
      if (portraitInviteSendRv == null) {
        break missingId;
      }

      return new FragmentPortraitInviteBinding((LinearLayout) rootView, portraitFriendsListCloseIcon, portraitInviteListEmptyContainer, portraitInviteListRv, portraitInviteSearchWidget, portraitInviteSendButton, portraitInviteSendContainer, portraitInviteSendEdit, portraitInviteSendRv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
