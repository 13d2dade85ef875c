/*
 * Describes one selectable list entry: a fixed string value plus a title, description and
 * selected, unselected and action icons, given either as resource ids or as ready objects. Text
 * and drawables are resolved on first request with the caller's Context and then cached, so later
 * calls ignore the Context passed. A missing title or description becomes an empty string, missing
 * selection icons fall back to default radio-button drawables, and a missing action icon stays
 * null. Entries start available, and setAvailable can change that.
 */
package com.belretec.activity.settings.preferences;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Keep;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import com.belretec.activity.R;

/**
 * {@link ListItemDefinition}
 * <p/>
 * Simple String value and Integer id that refer to Android resources.
 */
public class ListItemDefinition {
    
    private final String _value;
    
    /**
     * An id of 0 means no resource; the object-based constructor sets every id to 0.
     */
    @StringRes private final int _titleRes;
    @StringRes private final int _descriptionRes;
    
    @DrawableRes private final int _selectedIconRes;
    @DrawableRes private final int _unselectedIconRes;
    @DrawableRes private final int _actionIconRes;

    /**
     * Cached resolved values, where null means not resolved yet.
     */
    private CharSequence _title;
    private CharSequence _description;
        
    private Drawable _selectedIcon;
    private Drawable _unselectedIcon;
    private Drawable _actionIcon;
    
    private boolean _available;
    
    public ListItemDefinition( String value, @StringRes int titleRes ) {
        // Title-only entry with no description and the default selection icons.
        this( value, titleRes, 0,0,0,0 );
    }

    public ListItemDefinition( String value, @StringRes int titleRes, @StringRes int descriptionRes ) {
        this( value, titleRes, descriptionRes, 0,0,0 );
    }
    
    public ListItemDefinition( String value, 
                               @StringRes int titleRes, 
                               @StringRes int descriptionRes,
                               @DrawableRes int selectedIconRes, 
                               @DrawableRes int unselectedIconRes, 
                               @DrawableRes int actionIconRes ) {
        _value = value;
        _titleRes = titleRes;
        _descriptionRes = descriptionRes;
        _selectedIconRes = selectedIconRes;
        _unselectedIconRes = unselectedIconRes;
        _actionIconRes = actionIconRes;
        _title = null;
        _description = null;
        _selectedIcon = null;
        _unselectedIcon = null;
        _actionIcon = null;
        _available = true;
    }
    
    /**
     * Objects given here are returned directly, and any left null get the same fallbacks as a
     * resource id of 0.
     */
    public ListItemDefinition( String value, 
                               CharSequence title, 
                               CharSequence description,
                               Drawable selectedIcon, 
                               Drawable unselectedIcon, 
                               Drawable actionIcon ) {
        _value = value;
        _title = title;
        _description = description;
        _selectedIcon = selectedIcon;
        _unselectedIcon = unselectedIcon;
        _actionIcon = actionIcon;
        _titleRes = 0;
        _descriptionRes = 0;
        _selectedIconRes = 0;
        _unselectedIconRes = 0;
        _actionIconRes = 0;
        _available = true;
    }

    public String getValue() {
        return _value;
    }
    
    public int getDescriptionRes() {
        return _descriptionRes;
    }

    public int getTitleRes() {
        return _titleRes;
    }

    @Keep public CharSequence getTitle( Context context ) {
        if( _title == null ) {
            // The first result is cached, including the empty string used when the id is 0.
            _title = _titleRes != 0 ? context.getText( _titleRes ) : "";
        }
        return _title;
    }

    @Keep public CharSequence getDescription( Context context ) {
        if( _description == null ) {
            _description = _descriptionRes != 0 ? context.getText( _descriptionRes ) : "";
        }
        return _description;
    }

    @Keep public Drawable getSelectedIcon( Context context ) {
        if( _selectedIcon == null ) {
            // With no icon resource, the default checked radio drawable is loaded and cached
            // instead.
            _selectedIcon = ContextCompat.getDrawable( context, _selectedIconRes != 0
                    ? _selectedIconRes : R.drawable.ic_radio_button_checked_accent_24dp);
        }
        return _selectedIcon;
    }

    @Keep public Drawable getUnselectedIcon( Context context ) {
        if( _unselectedIcon == null ) {
            _unselectedIcon = ContextCompat.getDrawable(context, _unselectedIconRes != 0
                    ? _unselectedIconRes : R.drawable.ic_radio_button_unchecked_black_24dp);
        }
        return _unselectedIcon;
    }

    @Keep public Drawable getSelectionIcon( Context context, Boolean selected ) {
        Drawable icon;
        // Any value other than TRUE, including null, picks the unselected icon, and a null
        // selected drawable also falls back to it.
        if( Boolean.TRUE.equals( selected ) ) {
            icon = getSelectedIcon(context);
            if( icon != null )
                return icon;
        }
        return getUnselectedIcon(context);
    }

    @Keep public Drawable getActionIcon( Context context ) {
        // There is no default here: with id 0 and no object given, this returns null.
        if( _actionIcon == null && _actionIconRes != 0 ) {
            _actionIcon = ContextCompat.getDrawable( context, _actionIconRes );
        }
        return _actionIcon;
    }
    
    @Keep public boolean isAvailable() {
        return _available; 
    }

    public void setAvailable( boolean available ) {
        _available = available;
    }
}
