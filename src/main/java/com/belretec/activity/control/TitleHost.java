/*
 * Lets a screen ask its host to set the toolbar colour, the title or the logo, and to show or hide
 * the back affordance.
 */
package com.belretec.activity.control;

public interface TitleHost {
	void setToolbarColor(int toolbarColorResID);
	void setTitle(CharSequence title, int toolbarColorResID);
	void setTitleToLogo();
	void showBackAffordance(boolean show);
}
