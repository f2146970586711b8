// View binding for res/layout/fragment_input_dialog.xml, written as the generated ones look.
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
import com.taptap.sdk.relation.R;

public final class FragmentInputDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout inputDialogActionContainer;

  @NonNull
  public final ImageView inputDialogAddEmoji;

  @NonNull
  public final ImageView inputDialogAddWidget;

  @NonNull
  public final LinearLayout inputDialogInputContainer;

  @NonNull
  public final TextView inputDialogSendButton;

  @NonNull
  public final EditText inputDialogText;

  private FragmentInputDialogBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout inputDialogActionContainer, @NonNull ImageView inputDialogAddEmoji, @NonNull ImageView inputDialogAddWidget, @NonNull LinearLayout inputDialogInputContainer, @NonNull TextView inputDialogSendButton, @NonNull EditText inputDialogText) {
    this.rootView = rootView;
    this.inputDialogActionContainer = inputDialogActionContainer;
    this.inputDialogAddEmoji = inputDialogAddEmoji;
    this.inputDialogAddWidget = inputDialogAddWidget;
    this.inputDialogInputContainer = inputDialogInputContainer;
    this.inputDialogSendButton = inputDialogSendButton;
    this.inputDialogText = inputDialogText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInputDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInputDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_input_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInputDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.input_dialog_action_container;
      FrameLayout inputDialogActionContainer = rootView.findViewById(id);
      if (inputDialogActionContainer == null) {
        break missingId;
      }

      id = R.id.input_dialog_add_emoji;
      ImageView inputDialogAddEmoji = rootView.findViewById(id);
      if (inputDialogAddEmoji == null) {
        break missingId;
      }

      id = R.id.input_dialog_add_widget;
      ImageView inputDialogAddWidget = rootView.findViewById(id);
      if (inputDialogAddWidget == null) {
        break missingId;
      }

      id = R.id.input_dialog_input_container;
      LinearLayout inputDialogInputContainer = rootView.findViewById(id);
      if (inputDialogInputContainer == null) {
        break missingId;
      }

      id = R.id.input_dialog_send_button;
      TextView inputDialogSendButton = rootView.findViewById(id);
      if (inputDialogSendButton == null) {
        break missingId;
      }

      id = R.id.input_dialog_text;
      EditText inputDialogText = rootView.findViewById(id);
      if (inputDialogText == null) {
        break missingId;
      }

      return new FragmentInputDialogBinding((LinearLayout) rootView, inputDialogActionContainer, inputDialogAddEmoji, inputDialogAddWidget, inputDialogInputContainer, inputDialogSendButton, inputDialogText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
