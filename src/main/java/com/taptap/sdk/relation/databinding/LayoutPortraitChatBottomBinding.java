// View binding for res/layout/layout_portrait_chat_bottom.xml, written as the generated ones look.
package com.taptap.sdk.relation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.taptap.sdk.relation.R;

public final class LayoutPortraitChatBottomBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView portraitChatEmojiIcon;

  @NonNull
  public final FrameLayout portraitChatInputActionContainer;

  @NonNull
  public final EditText portraitChatInputEdit;

  @NonNull
  public final ImageView portraitChatMoreActionIcon;

  @NonNull
  public final RecyclerView portraitChatQuickMessageRv;

  @NonNull
  public final TextView portraitChatSendButton;

  private LayoutPortraitChatBottomBinding(@NonNull LinearLayout rootView, @NonNull ImageView portraitChatEmojiIcon, @NonNull FrameLayout portraitChatInputActionContainer, @NonNull EditText portraitChatInputEdit, @NonNull ImageView portraitChatMoreActionIcon, @NonNull RecyclerView portraitChatQuickMessageRv, @NonNull TextView portraitChatSendButton) {
    this.rootView = rootView;
    this.portraitChatEmojiIcon = portraitChatEmojiIcon;
    this.portraitChatInputActionContainer = portraitChatInputActionContainer;
    this.portraitChatInputEdit = portraitChatInputEdit;
    this.portraitChatMoreActionIcon = portraitChatMoreActionIcon;
    this.portraitChatQuickMessageRv = portraitChatQuickMessageRv;
    this.portraitChatSendButton = portraitChatSendButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPortraitChatBottomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPortraitChatBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_portrait_chat_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPortraitChatBottomBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.portrait_chat_emoji_icon;
      ImageView portraitChatEmojiIcon = rootView.findViewById(id);
      if (portraitChatEmojiIcon == null) {
        break missingId;
      }

      id = R.id.portrait_chat_input_action_container;
      FrameLayout portraitChatInputActionContainer = rootView.findViewById(id);
      if (portraitChatInputActionContainer == null) {
        break missingId;
      }

      id = R.id.portrait_chat_input_edit;
      EditText portraitChatInputEdit = rootView.findViewById(id);
      if (portraitChatInputEdit == null) {
        break missingId;
      }

      id = R.id.portrait_chat_more_action_icon;
      ImageView portraitChatMoreActionIcon = rootView.findViewById(id);
      if (portraitChatMoreActionIcon == null) {
        break missingId;
      }

      id = R.id.portrait_chat_quick_message_rv;
      RecyclerView portraitChatQuickMessageRv = rootView.findViewById(id);
      if (portraitChatQuickMessageRv == null) {
        break missingId;
      }

      id = R.id.portrait_chat_send_button;
      TextView portraitChatSendButton = rootView.findViewById(id);
      if (portraitChatSendButton == null) {
        break missingId;
      }

      return new LayoutPortraitChatBottomBinding((LinearLayout) rootView, portraitChatEmojiIcon, portraitChatInputActionContainer, portraitChatInputEdit, portraitChatMoreActionIcon, portraitChatQuickMessageRv, portraitChatSendButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
