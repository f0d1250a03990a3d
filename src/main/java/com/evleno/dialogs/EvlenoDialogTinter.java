/*
 * Recolors dialog chrome and button text to the app theme, and holds the CRM field definitions
 * that records look up by entity type. tintDialog colors the buttons and title icon, and on
 * pre-Lollipop devices first calls tintWindow for the title text and dividers. Each platform view
 * is found through findSystemView, which resolves the id by reflection on the internal R$id class.
 * When a view cannot be found it throws NoViewFoundForResourceIdException, which the tint helpers
 * catch and log, so that view is skipped. loadDefinitions fills the three definition fields and
 * getDefinition reads them.
 */
package com.evleno.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evleno.R;
import com.evleno.crm.model.CrmDefinition;

import java.lang.reflect.Field;

import app.ui.DrawableLoader;
import app.ui.ThemeTinter;

public final class EvlenoDialogTinter {
	public  CrmDefinition	crmDefinition,
												crmServiceContactDefinition,
												crmServiceLeadDefinition;

	/**
	 * Cleared by the first loadDefinitions call that receives a JSON object, even if no definition
	 * inside it parses.
	 */
	private boolean 			definitionsPending		= true;
	
	public static final void tintDialog(final Dialog dialog, final int whichDialogButton) {
		
		if (dialog == null || dialog.getWindow() == null) return;

    final int version = Build.VERSION.SDK_INT;

    if (version < Build.VERSION_CODES.LOLLIPOP) {
      tintWindow(dialog.getWindow(), dialog instanceof AlertDialog, null);
    }
		// whichDialogButton picks the scheme: 0 gives the buttons the theme color, and any other
		// value gives them the secondary text color and the named button the error color. For
		// example, BUTTON_POSITIVE leaves negative and neutral secondary and turns positive to the
		// error color.
		final int currentColorBtn = whichDialogButton != 0 ?
        DrawableLoader.getColor(dialog.getContext(), R.color.evleno_text_secondary)
        : ThemeTinter.getCurrentColor();

		// This runs after tintWindow, so on older versions the icon ends up with the button color
		// rather than the theme color.
		tintIcon(dialog.getWindow(), currentColorBtn);
		
		if (dialog instanceof AlertDialog) {
			final TextView negativeButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
			if (negativeButton != null)
				negativeButton.setTextColor(currentColorBtn);
			final TextView neutralButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL);
			if (neutralButton != null)
				neutralButton.setTextColor(currentColorBtn);
			final TextView positiveButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
			if (positiveButton != null)
				positiveButton.setTextColor(currentColorBtn);

      final AlertDialog alertDialog = (AlertDialog) dialog;

      final int errorColor = DrawableLoader.getColor(dialog.getContext(), R.color.evleno_text_error);
      final TextView actionBtn = alertDialog.getButton(whichDialogButton);
      if (actionBtn != null) {
        actionBtn.setTextColor(errorColor);
      }
		}
	}

	public static final void tintWindow(final Window window, final boolean alertStyle, final int[] buttonIds) {
		if (window == null) return;

    tintTitleText(window, alertStyle ? "alertTitle" : "title");
    tintDivider(window, "titleDivider");
    tintDivider(window, "titleDividerTop");
		tintIcon(window, ThemeTinter.getCurrentColor());

		if (buttonIds != null) {
			for (int buttonId : buttonIds) {
				// Ids that are missing or do not resolve to a Button are ignored.
				if (window.getDecorView().findViewById(buttonId) instanceof Button) {
					((Button) window.getDecorView().findViewById(buttonId)).setTextColor(ThemeTinter.getCurrentColor());
				}
			}
		}
	}
	
	private static final void tintIcon(final Window window, final int color) {
		try {
			final View view = findSystemView(window, "icon");
			if (view != null && view instanceof ImageView) {
				ThemeTinter.tintDrawableWithColor(((ImageView) view).getDrawable(), color);
			}
		} catch (NoViewFoundForResourceIdException exp) {
			Log.w(EvlenoDialogTinter.class.getSimpleName(), exp.getMessage());
		}
	}

	private static final void tintTitleText(final Window window, final String name) {
		try {
			final View view = findSystemView(window, name);
			if (view != null && view instanceof TextView) {
				// The title color comes from the sdTitleTextColor attribute of the window's theme,
				// falling back to black, and the TypedArray is recycled after use.
				final TypedArray ta = window.getContext().obtainStyledAttributes(null, R.styleable.EvlenoDialogs, R.attr.sdTitleTextColor, 0);
				final TextView tv = ((TextView) view);
                tv.setTextColor(ta.getColor(0, Color.BLACK));
                ta.recycle();
			}
		} catch (NoViewFoundForResourceIdException exp) {
			Log.w(EvlenoDialogTinter.class.getSimpleName(), exp.getMessage());
		}
	}

  private static final void tintDivider(final Window window, final String name) {
    try {
      final View view = findSystemView(window, name);
      if (view != null) {
        final TypedArray ta = window.getContext().obtainStyledAttributes(null, R.styleable.EvlenoDialogs, R.attr.sdTitleSeparator, 0);
        view.setBackgroundColor(ta.getColor(0, Color.BLACK));
        ta.recycle();
      }
    } catch (NoViewFoundForResourceIdException exp) {
      Log.w(EvlenoDialogTinter.class.getSimpleName(), exp.getMessage());
    }
  }

	public static final View findSystemView(final Window window, final String name) throws NoViewFoundForResourceIdException {
		try {
			Class<?> c = Class.forName("com.android.internal.R$id");
			Field f = c.getField(name);
			int id = ((Integer) f.get(null)).intValue();
			
			// A field holding 0 counts as unresolvable, and every reflection failure is rethrown
			// as the checked exception, so callers need only one catch.
			if (id == 0) throw new NoViewFoundForResourceIdException("Resource could not be decoded: " + name);
			final View view = window.findViewById(id);
			if (view == null) throw new NoViewFoundForResourceIdException("Could not find view for resourceId: " + name);
			
			return view;
		} catch (IllegalAccessException exp) {
			throw new NoViewFoundForResourceIdException(exp);
		} catch (NoSuchFieldException exp) {
			throw new NoViewFoundForResourceIdException(exp);
		} catch (ClassNotFoundException exp) {
			throw new NoViewFoundForResourceIdException(exp);
		}
	}
	
	public static final class NoViewFoundForResourceIdException extends Exception {
		public NoViewFoundForResourceIdException() {
			super();
		}

		public NoViewFoundForResourceIdException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}

		public NoViewFoundForResourceIdException(String detailMessage) {
			super(detailMessage);
		}

		public NoViewFoundForResourceIdException(Throwable throwable) {
			super(throwable);
		}
	}
	
	public final void loadDefinitions(final JsonElement definitionsJson) {
		if (definitionsJson == null || !definitionsJson.isJsonObject()) return;

		// Each definition is parsed in its own try block, so a missing or malformed section leaves
		// only that field unchanged while the others still load. Exceptions are dropped without
		// logging.
		definitionsPending = false;
		final JsonObject definitionsObj = (JsonObject) definitionsJson;
		
		try {
			crmDefinition = new CrmDefinition(definitionsObj.getAsJsonObject("crm"));
		} catch (Exception exp) {
		}
		
		try {
			crmServiceContactDefinition = new CrmDefinition(definitionsObj.getAsJsonObject("crmServiceContact"));
		} catch (Exception exp) {
		}

		try {
			crmServiceLeadDefinition = new CrmDefinition(definitionsObj.getAsJsonObject("crmServiceLead"));
		} catch (Exception exp) {
		}
	}

	/**
	 * 1 is the general CRM definition, 2 the contact and 3 the lead. Any other type, or a
	 * definition not yet loaded, yields null.
	 */
	public final CrmDefinition getDefinition(final int entityType) {
		switch (entityType) {
			case 1:
				return crmDefinition;
			case 2:
				return crmServiceContactDefinition;
			case 3:
				return crmServiceLeadDefinition;
		}

		return null;
	}

}
