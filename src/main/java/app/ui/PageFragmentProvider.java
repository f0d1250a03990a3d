/*
 * Supplies the AssetFragment that ScrubberPresenter checks for PageSetter.
 */
package app.ui;

public interface PageFragmentProvider
{
    AssetFragment getFragment();
}
