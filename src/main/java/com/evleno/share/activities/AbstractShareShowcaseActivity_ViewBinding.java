/*
 * Assigns the share activity's view fields from a source view and routes clicks on the recipient
 * info icon to onImageViewToInfoClicked. The constructor does all lookups and unbind reverses
 * them. The theme title is looked up as optional and the theme chooser by plain findViewById, so
 * either may be left null when the layout lacks it.
 */
package com.evleno.share.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evleno.R;

import app.ui.ClickListener;
import app.ui.ContactTokenCompleteTextView;
import app.ui.TintedImageView;
import app.ui.ViewFinder;

public class AbstractShareShowcaseActivity_ViewBinding implements Unbinder {
	private AbstractShareShowcaseActivity target;

	/**
	 * Kept so unbind can remove the click listener it set.
	 */
	private View recipientInfoView;

	public AbstractShareShowcaseActivity_ViewBinding(AbstractShareShowcaseActivity target,
		View source) {
		this.target = target;

		View view;
		target.editTextRecipient = ViewFinder.findRequiredViewAsType(source, R.id.edittext_to,
			"field 'editTextRecipient'", ContactTokenCompleteTextView.class);
		view = ViewFinder.findRequiredView(source, R.id.imageview_to_info,
			"field 'imageViewRecipientInfo' and method 'onImageViewToInfoClicked'");
		target.imageViewRecipientInfo = ViewFinder.castView(view, R.id.imageview_to_info,
			"field 'imageViewRecipientInfo'", TintedImageView.class);
		// The same view serves as both the field value and the click source.
		recipientInfoView = view;
		view.setOnClickListener(new ClickListener() {
			@Override
			public void doClick(View p0) {
				target.onImageViewToInfoClicked();
			}
		});
		target.editTextTitle = ViewFinder.findRequiredViewAsType(source, R.id.edittext_title,
			"field 'editTextTitle'", EditText.class);
		target.editTextBody = ViewFinder.findRequiredViewAsType(source, R.id.edittext_body, "field 'editTextBody'",
			EditText.class);
		target.showcaseThemeTitleView = ViewFinder.findOptionalViewAsType(source,
			R.id.textview_share_theme, "field 'showcaseThemeTitleView'", TextView.class);
		target.wrapperShowcaseThemeView = source.findViewById(R.id.showcase_theme_chooser);
	}

	@Override
	public void unbind() {
		AbstractShareShowcaseActivity target = this.target;
		// Only one unbind is allowed; a second call finds target null and throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.editTextRecipient = null;
		target.imageViewRecipientInfo = null;
		target.editTextTitle = null;
		target.editTextBody = null;
		target.showcaseThemeTitleView = null;
		target.wrapperShowcaseThemeView = null;

		// Removing the listener drops the anonymous listener's reference to the activity.
		recipientInfoView.setOnClickListener(null);
		recipientInfoView = null;
	}
}
