/*
 * Gives an activity one presenter that it drives through the lifecycle. onCreate builds the
 * presenter with createPresenter and passes it the intent extras through onArguments. onPostCreate
 * calls onViewReady, and non-null activity results go to onIntent. The activity serves as its own
 * ContextHolder. The remaining lifecycle overrides only check that the presenter exists, throwing
 * through Preconditions if it is null.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Use this for Activities that this is basically one View that needs a Presenter.
 *
 * @param <V> The View Interface to expose to the Presenter. This is the only way the Presenter can interact with the world.
 * @param <T> The Presenter.
 */
public abstract class BasePresenterActivity<V extends ContextHolder, T extends PresenterContract<V>> extends PlainActivity implements ContextHolder {

  /**
   * Null until onCreate assigns it.
   */
  public T presenter;

  /**
   * Must return a non-null presenter, or onCreate throws at once.
   */
  public abstract T createPresenter();

  @Override
  public final Context getContext() {
    return this;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    presenter = createPresenter();

    T presenter = this.presenter;
    if (presenter == null) {
      Preconditions.throwUninitializedPropertyAccessException("mPresenter");
    }
    Intent intent = getIntent();
    Preconditions.checkExpressionValueIsNotNull(intent, "intent");
    // getExtras returns null when the intent carries no extras, so the presenter must accept a
    // null bundle.
    presenter.onArguments(intent.getExtras());
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    T presenter = this.presenter;
    if (presenter == null) {
      Preconditions.throwUninitializedPropertyAccessException("mPresenter");
    }
    // onPostCreate runs after onCreate and onStart, so views that a subclass sets up in onCreate
    // exist when onViewReady runs.
    presenter.onViewReady();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Data may be null. A result delivered without an intent reaches super but not the presenter.
    super.onActivityResult(requestCode, resultCode, data);
    if (data == null) {
      return;
    }
    T presenter = this.presenter;
    if (presenter == null) {
      Preconditions.throwUninitializedPropertyAccessException("mPresenter");
    }
    presenter.onIntent(data);
  }

  @Override
  protected void onPause() {
    // Like onResume, onDestroy and the state callbacks below, this only asserts that the presenter
    // was created.
    super.onPause();
    T presenter = this.presenter;
    if (presenter == null) {
      Preconditions.throwUninitializedPropertyAccessException("mPresenter");
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    T presenter = this.presenter;
    if (presenter == null) {
      Preconditions.throwUninitializedPropertyAccessException("mPresenter");
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    T presenter = this.presenter;
    if (presenter == null) {
      Preconditions.throwUninitializedPropertyAccessException("mPresenter");
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    T presenter = this.presenter;
    if (presenter == null) {
      Preconditions.throwUninitializedPropertyAccessException("mPresenter");
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // Rejects a null bundle before super restores view state.
    Preconditions.checkParameterIsNotNull(savedInstanceState, "savedInstanceState");
    super.onRestoreInstanceState(savedInstanceState);
    T presenter = this.presenter;
    if (presenter == null) {
      Preconditions.throwUninitializedPropertyAccessException("mPresenter");
    }
  }
}
