/*
 * Connects the btCancel and btSave buttons of a source view to a FilterFragment. The constructor
 * stores each view and gives it a debouncing listener that calls cancel$app_release or
 * save$app_release. Calling unbind clears the target and both listeners, and it works only once.
 */
package com.priberio.recorder.view.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priberio.recorder.R;

public final class FilterFragment_ViewBinding implements Unbinder {
  private FilterFragment target;

  private View view7f090066;

  private View view7f090067;

  public FilterFragment_ViewBinding(final FilterFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btCancel, "method 'cancel$app_release'");
    view7f090066 = view;
    // The debouncing listener ignores clicks that arrive right after a previous click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.cancel$app_release();
      }
    });
    view = Utils.findRequiredView(source, R.id.btSave, "method 'save$app_release'");
    view7f090067 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.save$app_release();
      }
    });
  }

  @Override
  public void unbind() {
    // The null target is what marks the bindings as cleared, so a repeated unbind throws instead
    // of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Nulling both the listener and the field lets the view and the fragment be collected.
    view7f090066.setOnClickListener(null);
    view7f090066 = null;
    view7f090067.setOnClickListener(null);
    view7f090067 = null;
  }
}
