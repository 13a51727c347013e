/*
 * Connects a SmsRspAdapter.ViewHolder to its row view by looking up the delete icon and the
 * content text and storing them in the holder's fields. unbind clears those fields so the holder
 * no longer references the views.
 */
package com.lanratra.ibraceletplus.aigoband.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

public class SmsRspAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SmsRspAdapter.ViewHolder target;

  public SmsRspAdapter$ViewHolder_ViewBinding(SmsRspAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.ivDelete, "field 'ivDelete'", ImageView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'content'", TextView.class);
  }

  @Override
  public void unbind() {
    SmsRspAdapter.ViewHolder target = this.target;
    // A second unbind on the same binding throws, since target is nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivDelete = null;
    target.content = null;
  }
}
