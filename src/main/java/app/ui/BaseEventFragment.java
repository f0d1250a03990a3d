package app.ui;

import android.os.Bundle;

public abstract class BaseEventFragment extends BaseTrackedFragment {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs after super.onCreate, so the base setup, including presenter creation, is already done.
    setHasOptionsMenu(true);
  }
}
