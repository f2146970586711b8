// View binding for res/layout/fragment_portrait_friends_list.xml, written as the generated ones look.
package com.taptap.sdk.relation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.taptap.sdk.relation.R;
import com.taptap.sdk.relation.internal.ui.widgets.EmptyTipsView;
import com.taptap.sdk.relation.internal.ui.widgets.SearchWidget;

public final class FragmentPortraitFriendsListBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EmptyTipsView portraitFriendsListEmptyContainer;

  @NonNull
  public final RecyclerView portraitFriendsListRv;

  @NonNull
  public final SearchWidget portraitFriendsListSearchWidget;

  @NonNull
  public final LayoutPortraitFriendsListTopBinding top;

  private FragmentPortraitFriendsListBinding(@NonNull LinearLayout rootView, @NonNull EmptyTipsView portraitFriendsListEmptyContainer, @NonNull RecyclerView portraitFriendsListRv, @NonNull SearchWidget portraitFriendsListSearchWidget, @NonNull LayoutPortraitFriendsListTopBinding top) {
    this.rootView = rootView;
    this.portraitFriendsListEmptyContainer = portraitFriendsListEmptyContainer;
    this.portraitFriendsListRv = portraitFriendsListRv;
    this.portraitFriendsListSearchWidget = portraitFriendsListSearchWidget;
    this.top = top;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPortraitFriendsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPortraitFriendsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_portrait_friends_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPortraitFriendsListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.portrait_friends_list_empty_container;
      EmptyTipsView portraitFriendsListEmptyContainer = rootView.findViewById(id);
      if (portraitFriendsListEmptyContainer == null) {
        break missingId;
      }

      id = R.id.portrait_friends_list_rv;
      RecyclerView portraitFriendsListRv = rootView.findViewById(id);
      if (portraitFriendsListRv == null) {
        break missingId;
      }

      id = R.id.portrait_friends_list_search_widget;
      SearchWidget portraitFriendsListSearchWidget = rootView.findViewById(id);
      if (portraitFriendsListSearchWidget == null) {
        break missingId;
      }

      id = R.id.top;
      View top = rootView.findViewById(id);
      if (top == null) {
        break missingId;
      }
      LayoutPortraitFriendsListTopBinding binding_top = LayoutPortraitFriendsListTopBinding.bind(top);

      return new FragmentPortraitFriendsListBinding((LinearLayout) rootView, portraitFriendsListEmptyContainer, portraitFriendsListRv, portraitFriendsListSearchWidget, binding_top);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
