// View binding for res/layout/fragment_landscape_apply_list.xml, written as the generated ones look.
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
import com.taptap.sdk.relation.internal.ui.widgets.RefreshLoadRecyclerView;

public final class FragmentLandscapeApplyListBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView landscapeApplyListClose;

  @NonNull
  public final RefreshLoadRecyclerView landscapeApplyListRv;

  @NonNull
  public final TextView landscapeApplyListTipsConfirm;

  @NonNull
  public final LinearLayout landscapeApplyListTipsContainer;

  private FragmentLandscapeApplyListBinding(@NonNull LinearLayout rootView, @NonNull ImageView landscapeApplyListClose, @NonNull RefreshLoadRecyclerView landscapeApplyListRv, @NonNull TextView landscapeApplyListTipsConfirm, @NonNull LinearLayout landscapeApplyListTipsContainer) {
    this.rootView = rootView;
    this.landscapeApplyListClose = landscapeApplyListClose;
    this.landscapeApplyListRv = landscapeApplyListRv;
    this.landscapeApplyListTipsConfirm = landscapeApplyListTipsConfirm;
    this.landscapeApplyListTipsContainer = landscapeApplyListTipsContainer;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLandscapeApplyListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLandscapeApplyListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_landscape_apply_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLandscapeApplyListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.landscape_apply_list_close;
      ImageView landscapeApplyListClose = rootView.findViewById(id);
      if (landscapeApplyListClose == null) {
        break missingId;
      }

      id = R.id.landscape_apply_list_rv;
      RefreshLoadRecyclerView landscapeApplyListRv = rootView.findViewById(id);
      if (landscapeApplyListRv == null) {
        break missingId;
      }

      id = R.id.landscape_apply_list_tips_confirm;
      TextView landscapeApplyListTipsConfirm = rootView.findViewById(id);
      if (landscapeApplyListTipsConfirm == null) {
        break missingId;
      }

      id = R.id.landscape_apply_list_tips_container;
      LinearLayout landscapeApplyListTipsContainer = rootView.findViewById(id);
      if (landscapeApplyListTipsContainer == null) {
        break missingId;
      }

      return new FragmentLandscapeApplyListBinding((LinearLayout) rootView, landscapeApplyListClose, landscapeApplyListRv, landscapeApplyListTipsConfirm, landscapeApplyListTipsContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
