package app.ui;

import android.os.Bundle;

public abstract class BaseEventFragment extends BaseTrackedFragment {

  @Override
  public void ˊ(Bundle savedInstanceState) {
    super.ˊ(savedInstanceState);
    // Runs after super.ˊ, so the base setup, including presenter creation, is already done.
    ˎ(true);
  }
}
