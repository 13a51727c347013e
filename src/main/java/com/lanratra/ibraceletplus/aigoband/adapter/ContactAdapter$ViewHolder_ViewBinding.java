/*
 * ButterKnife binder for ContactAdapter.ViewHolder. The constructor finds the three row views by
 * id in the row view and stores them in the holder. unbind sets them back to null, and a second
 * call to unbind throws.
 */
package com.lanratra.ibraceletplus.aigoband.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

public class ContactAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ContactAdapter.ViewHolder target;

  public ContactAdapter$ViewHolder_ViewBinding(ContactAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, and the
    // named field appears in the error message.
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.ivDelete, "field 'ivDelete'", ImageView.class);
    target.contactName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'contactName'", TextView.class);
    target.contanctPhoneNum = Utils.findRequiredViewAsType(source, R.id.tvPhoneNum, "field 'contanctPhoneNum'", TextView.class);
  }

  @Override
  public void unbind() {
    ContactAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivDelete = null;
    target.contactName = null;
    target.contanctPhoneNum = null;
  }
}
