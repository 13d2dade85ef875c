/*
 * A list preference that offers every locale the runtime reports, sorted by display name, and
 * stores each entry as a language tag. Tags use BCP 47 form on API 21 and above, and a language or
 * language_COUNTRY form before that. toLanguageTag and forLanguageTag convert in both directions,
 * and setValue uses forLanguageTag to show the chosen locale's display name as the summary.
 */
package com.belretec.activity.settings.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.preference.ListPreference;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;


public class LocalePreference extends ListPreference {
	
	private static final String LOG_TAG = LocalePreference.class.getSimpleName();

	@SuppressLint("NewApi")
	public LocalePreference(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init( context, attrs );
	}

	@SuppressLint("NewApi")
	public LocalePreference(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init( context, attrs );
	}

	public LocalePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init( context, attrs );
	}

	public LocalePreference(Context context) {
		super(context);
		init( context, null );
	}

	private void init( Context context, AttributeSet attrs ) {

		List<Locale> locales = Arrays.asList( Locale.getAvailableLocales() );

		// Arrays.asList is backed by the array, so it can be sorted in place. Names are compared
		// in plain String order, which is case-sensitive.
		Collections.sort( locales, new Comparator<Locale>() {
			@Override
			public int compare(Locale lhs, Locale rhs) {
				return lhs.getDisplayName().compareTo( rhs.getDisplayName() );
			}
		});
		
        CharSequence[] entries = new CharSequence [locales.size()],
                       values  = new CharSequence [locales.size()];

		// Entries and values share indexes, so the display name at i pairs with the tag at i.
		for( int i=0;i<locales.size();++i ) {
			entries[i] = locales.get(i).getDisplayName();
			values[i]  = toLanguageTag( locales.get(i) );
		}
		
		setEntryValues( values );
		setEntries( entries );
	}
	
	
	@Override
	public void setValue( String value ) {
		super.setValue( value );

		// A null value clears the summary.
		if( value == null ) {
			setSummary( "" );
		} else {
			Locale locale = forLanguageTag( value );
			if( locale != null )
				setSummary( locale.getDisplayName() );
		}
	}
	
	public static  CharSequence toLanguageTag( Locale locale ) {
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
			return locale.toLanguageTag();
		} else {
			// pre-21 tags take the form "language_COUNTRY" or just "language"
			String c = locale.getCountry();
			return (c.length() > 0) ? (locale.getLanguage() + "_" + locale.getCountry()) : locale.getLanguage();
		}
	}
	
	public static Locale forLanguageTag( String languageTag ) {
		Locale locale;
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
			locale = Locale.forLanguageTag(languageTag);
		} else {
			if( languageTag.indexOf( '_' ) < 0 ) {
				locale = new Locale(languageTag);
			} else {
				String[] code = languageTag.split("_");
				// Only the first two underscore-separated parts are used, so "en_US" gives
				// language en and country US.
				locale = new Locale(code[0], code[1]);
			}
		}
		return locale;
	}
}
