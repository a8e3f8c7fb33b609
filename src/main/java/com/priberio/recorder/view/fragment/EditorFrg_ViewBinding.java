/*
 * Connects two buttons in a source view to click handlers on an EditorFrg. The constructor finds
 * btn_edit and btn_toGIF, keeps each view in a field, and gives each a debouncing listener that
 * calls Edit$app_release or toGif$app_release. Calling unbind detaches both listeners.
 */
package com.priberio.recorder.view.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priberio.recorder.R;

public final class EditorFrg_ViewBinding implements Unbinder {
  private EditorFrg target;

  private View view7f09006c;

  private View view7f09006d;

  public EditorFrg_ViewBinding(final EditorFrg target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the message names the method being bound.
    view = Utils.findRequiredView(source, R.id.btn_edit, "method 'Edit$app_release'");
    view7f09006c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.Edit$app_release();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_toGIF, "method 'toGif$app_release'");
    view7f09006d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.toGif$app_release();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind call fails here, because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners drops the anonymous classes that still hold the target.
    view7f09006c.setOnClickListener(null);
    view7f09006c = null;
    view7f09006d.setOnClickListener(null);
    view7f09006d = null;
  }
}
