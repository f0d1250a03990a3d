/*
 * Pairs a list of theme records with the selected one; the empty constructor starts with an empty
 * list and no selection.
 */
package app.ui;

import java.util.ArrayList;

public final class ThemeSelection
{
	public ArrayList<ThemeRecord> themes = new ArrayList<ThemeRecord>();
	public ThemeRecord selectedTheme;

	public ThemeSelection() {}

	public ThemeSelection(ArrayList<ThemeRecord> themes, ThemeRecord selectedTheme)
	{
		this.themes = themes;
		this.selectedTheme = selectedTheme;
	}
}
