/*
 * ButterKnife binder for ECardAdapter.ViewHolder. The constructor finds the delete icon and the
 * content text by id in the row view. unbind sets both fields back to null, and a second call to
 * unbind throws.
 */
package com.lanratra.ibraceletplus.aigoband.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

public class ECardAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ECardAdapter.ViewHolder target;

  public ECardAdapter$ViewHolder_ViewBinding(ECardAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws if either id is absent or its view has the wrong type.
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.ivDelete, "field 'ivDelete'", ImageView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'content'", TextView.class);
  }

  @Override
  public void unbind() {
    ECardAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivDelete = null;
    target.content = null;
  }
}
