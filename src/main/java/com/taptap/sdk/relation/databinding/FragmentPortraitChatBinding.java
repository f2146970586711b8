// View binding for res/layout/fragment_portrait_chat.xml, written as the generated ones look.
package com.taptap.sdk.relation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.taptap.sdk.relation.R;
import com.taptap.sdk.relation.internal.ui.widgets.RefreshLoadRecyclerView;

public final class FragmentPortraitChatBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LayoutPortraitChatBottomBinding bottom;

  @NonNull
  public final RefreshLoadRecyclerView portraitChatRv;

  @NonNull
  public final LayoutPortraitChatTopBinding top;

  private FragmentPortraitChatBinding(@NonNull LinearLayout rootView, @NonNull LayoutPortraitChatBottomBinding bottom, @NonNull RefreshLoadRecyclerView portraitChatRv, @NonNull LayoutPortraitChatTopBinding top) {
    this.rootView = rootView;
    this.bottom = bottom;
    this.portraitChatRv = portraitChatRv;
    this.top = top;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPortraitChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPortraitChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_portrait_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPortraitChatBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottom;
      View bottom = rootView.findViewById(id);
      if (bottom == null) {
        break missingId;
      }
      LayoutPortraitChatBottomBinding binding_bottom = LayoutPortraitChatBottomBinding.bind(bottom);

      id = R.id.portrait_chat_rv;
      RefreshLoadRecyclerView portraitChatRv = rootView.findViewById(id);
      if (portraitChatRv == null) {
        break missingId;
      }

      id = R.id.top;
      View top = rootView.findViewById(id);
      if (top == null) {
        break missingId;
      }
      LayoutPortraitChatTopBinding binding_top = LayoutPortraitChatTopBinding.bind(top);

      return new FragmentPortraitChatBinding((LinearLayout) rootView, binding_bottom, portraitChatRv, binding_top);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
