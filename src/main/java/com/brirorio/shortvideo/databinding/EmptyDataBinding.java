/*
 * Binds a layout whose RelativeLayout root is itself the empty view, holding an image and a text
 * view found by the ids ic_whoops and whoops. Callers pass an already inflated view to bind. A
 * child that cannot be found makes bind throw a NullPointerException naming its id.
 */
package com.brirorio.shortvideo.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brirorio.shortvideo.R;

public final class EmptyDataBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout emptyView;

  @NonNull
  public final ImageView icWhoops;

  @NonNull
  public final TextView whoops;

  private EmptyDataBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout emptyView, @NonNull ImageView icWhoops, @NonNull TextView whoops) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.icWhoops = icWhoops;
    this.whoops = whoops;
  }

  @NonNull
  public static EmptyDataBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Cast before the lookups, so a root of another type fails with a ClassCastException before
      // any id is checked.
      RelativeLayout emptyView = (RelativeLayout) rootView;

      ImageView icWhoops = rootView.findViewById(R.id.ic_whoops);
      if (icWhoops == null) {
        id = R.id.ic_whoops;
        break missingId;
      }

      TextView whoops = rootView.findViewById(R.id.whoops);
      if (whoops == null) {
        id = R.id.whoops;
        break missingId;
      }

      return new EmptyDataBinding((RelativeLayout) rootView, emptyView, icWhoops, whoops);
    }
    // Turns the id of the absent child into its package:id/entry name, so the message reads
    // ic_whoops or whoops.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
