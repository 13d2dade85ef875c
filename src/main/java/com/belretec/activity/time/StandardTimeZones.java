/*
 * Holds a fixed, ordered table of selectable time zones and turns it into display objects. Each
 * row pairs a short city code and city and country string resources with a tz database ID.
 * getTimeZones walks the table in order, resolves each ID through java.util.TimeZone and each
 * string through the supplied Context, so list positions match table positions.
 * getTimeZoneIdFromIndex reads the same table by position, which ties any index to the current
 * order of ZONES.
 */
package com.belretec.activity.time;

import android.content.Context;
import android.support.annotation.StringRes;

import com.belretec.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * There is no mutable state: ZONES is built once at class load and is only read afterwards.
 */
public class StandardTimeZones {
	private static final String LOG_TAG = StandardTimeZones.class.getSimpleName();

	/**
	 * Order matters because both methods work by array position, so inserting, removing or moving
	 * a row shifts the meaning of every later index. tz IDs may repeat, e.g. LAX and SFO both map
	 * to America/Los_Angeles, and MIA and MYC to America/New_York. A country resource of 0, used
	 * only by the UTC row, makes getTimeZones derive the region from the zone instead.
	 */
	private static final TZ[] ZONES = {
			new TZ("PPG", R.string.time_zone_pago_pago, R.string.country_american_samoa, "Pacific/Pago_Pago"),
			new TZ("HNL", R.string.time_zone_honolulu, R.string.country_us, "Pacific/Honolulu"),
			new TZ("ANC", R.string.time_zone_anchorage, R.string.country_us, "America/Anchorage"),
			new TZ("LAX", R.string.time_zone_los_angeles, R.string.country_us, "America/Los_Angeles"),
			new TZ("SFO", R.string.time_zone_san_francisco, R.string.country_us, "America/Los_Angeles"),
			new TZ("YVR", R.string.time_zone_vancouver, R.string.country_canada, "America/Vancouver"),
			new TZ("DEN", R.string.time_zone_denver, R.string.country_us, "America/Denver"),
			new TZ("YEA", R.string.time_zone_edmonton, R.string.country_canada, "America/Edmonton"),
			new TZ("CHI", R.string.time_zone_chicago, R.string.country_us, "America/Chicago"),
			new TZ("IND", R.string.time_zone_indianapolis, R.string.country_us, "America/Indiana/Indianapolis"),
			new TZ("MEX", R.string.time_zone_mexico_city, R.string.country_mexico, "America/Mexico_City"),
			new TZ("MIA", R.string.time_zone_miami, R.string.country_us, "America/New_York"),
			new TZ("MYC", R.string.time_zone_new_york, R.string.country_us, "America/New_York"),
			new TZ("YTO", R.string.time_zone_toronto, R.string.country_canada, "America/Toronto"),
			new TZ("YWG", R.string.time_zone_winnipeg, R.string.country_canada, "America/Winnipeg"),
			new TZ("CCS", R.string.time_zone_caracas, R.string.country_venezuela, "America/Caracas"),
			new TZ("YHZ", R.string.time_zone_halifax, R.string.country_canada, "America/Halifax"),
			new TZ("SCL", R.string.time_zone_santiago, R.string.country_chile, "America/Santiago"),
			new TZ("YYT", R.string.time_zone_st_johns, R.string.country_canada, "America/St_Johns"),
			new TZ("BUE", R.string.time_zone_buenos_aires, R.string.country_argentina, "America/Buenos_Aires"),
			new TZ("RIO", R.string.time_zone_rio_de_janerio, R.string.country_brazil, "Brazil/East"),
			new TZ("FEN", R.string.time_zone_fernando_de_noronha, R.string.country_brazil, "Brazil/DeNoronha"),
			new TZ("RAI", R.string.time_zone_priaia, R.string.country_cape_verde, "Atlantic/Cape_Verde"),
			new TZ("LIS", R.string.time_zone_lisbon, R.string.country_portuga, "Europe/Lisbon"),
			new TZ("LON", R.string.time_zone_london, R.string.country_uk, "Europe/London"),
			new TZ("UTC", R.string.time_zone_utc, 0, "UTC"),
			new TZ("AMS", R.string.time_zone_amsterdam, R.string.country_netherlands, "Europe/Amsterdam"),
			new TZ("BER", R.string.time_zone_berlin, R.string.country_germany, "Europe/Berlin"),
			new TZ("MAD", R.string.time_zone_maddrid, R.string.country_spain, "Europe/Madrid"),
			new TZ("MCM", R.string.time_zone_monte_carlo, R.string.country_monaco, "Europe/Monaco"),
			new TZ("PAR", R.string.time_zone_paris, R.string.country_france, "Europe/Paris"),
			new TZ("PRG", R.string.time_zone_prague, R.string.country_czech_republic, "Europe/Prague"),
			new TZ("ROM", R.string.time_zone_rome, R.string.country_italy, "Europe/Rome"),
			new TZ("STO", R.string.time_zone_stockholm, R.string.country_sweden, "Europe/Stockholm"),
			new TZ("ANK", R.string.time_zone_ankara, R.string.country_turkey, "Turkey"),
			new TZ("ATH", R.string.time_zone_athens, R.string.country_greece, "Europe/Athens"),
			new TZ("CAI", R.string.time_zone_cairo, R.string.country_egypt, "Africa/Cairo"),
			new TZ("HEL", R.string.time_zone_helsinki, R.string.country_finland, "Europe/Helsinki"),
			new TZ("JRS", R.string.time_zone_jerusalem, R.string.country_israel, "Asia/Jerusalem"),
			new TZ("NIC", R.string.time_zone_nicosia, R.string.country_cyprus, "Asia/Nicosia"),
			new TZ("BGW", R.string.time_zone_bagdad, R.string.country_iraq, "Asia/Baghdad"),
			new TZ("DOH", R.string.time_zone_doha, R.string.country_qatar, "Asia/Qatar"),
			new TZ("JED", R.string.time_zone_jeddah, R.string.country_saudi_arabia, "Asia/Riyadh"),
			new TZ("DXB", R.string.time_zone_dubai, R.string.country_united_arab_emirates, "Asia/Dubai"),
			new TZ("MOW", R.string.time_zone_moscow, R.string.country_russia, "Europe/Moscow"),
			new TZ("KBL", R.string.time_zone_kabul, R.string.country_afghanistan, "Asia/Kabul"),
			new TZ("KHI", R.string.time_zone_karachi, R.string.country_pakistan, "Asia/Karachi"),
			new TZ("DEL", R.string.time_zone_delhi, R.string.country_india, "Asia/Calcutta"),
			new TZ("KTM", R.string.time_zone_kathmandu, R.string.country_nepal, "Asia/Kathmandu"),
			new TZ("DAC", R.string.time_zone_dhaka, R.string.country_bangladesh, "Asia/Dhaka"),
			new TZ("RGN", R.string.time_zone_yangon, R.string.country_myanmar, "Asia/Rangoon"),
			new TZ("BKK", R.string.time_zone_bangkok, R.string.country_thailand, "Asia/Bangkok"),
			new TZ("BJS", R.string.time_zone_beijing, R.string.country_china, "Asia/Shanghai"),
			new TZ("HKG", R.string.time_zone_hong_kong, R.string.country_china, "Asia/Hong_Kong"),
			new TZ("KUL", R.string.time_zone_kuala_lumpur, R.string.country_malaysia, "Asia/Kuala_Lumpur"),
			new TZ("PER", R.string.time_zone_perth, R.string.country_australia, "Australia/Perth"),
			new TZ("SIN", R.string.time_zone_singapore, R.string.time_zone_singapore, "Asia/Singapore"),
			new TZ("TPE", R.string.time_zone_taipei, R.string.country_taiwam, "Asia/Taipei"),
			new TZ("SEL", R.string.time_zone_seoul, R.string.country_south_korea, "Asia/Seoul"),
			new TZ("TYO", R.string.time_zone_tokyo, R.string.country_japan, "Asia/Tokyo"),
			new TZ("ADL", R.string.time_zone_adelaide, R.string.country_australia, "Australia/Adelaide"),
			new TZ("GUM", R.string.time_zone_guam, R.string.country_pacific, "Pacific/Guam"),
			new TZ("SYD", R.string.time_zone_sydney, R.string.country_australia, "Australia/Sydney"),
			new TZ("NOU", R.string.time_zone_noumea, R.string.country_new_caledonia, "Pacific/Noumea"),
			new TZ("WLG", R.string.time_zone_wellington, R.string.country_new_zealand, "Pacific/Auckland"),
			new TZ("AWK", R.string.time_zone_wake, R.string.country_oceania, "Pacific/Wake"),
	};

	/**
	 * The tz ID of the entry at index in ZONES, or null when index is out of range.
	 */
	public static String getTimeZoneIdFromIndex(int index) {
		// The bounds check yields null instead of ArrayIndexOutOfBoundsException; e.g. 0 gives
		// Pacific/Pago_Pago, while -1 or ZONES.length gives null. The ID comes back as written in
		// the table, not as TimeZone resolves it.
		return (index >= 0 && index < ZONES.length) ? ZONES[index]._tzID : null;
	}

	/**
	 * Builds a new list on each call with one entry per ZONES row in table order, so its size
	 * equals ZONES.length.
	 */
	static List<DisplayTimeZone> getTimeZones(Context context) {
		List<DisplayTimeZone> zones = new ArrayList<>();
		for (TZ tzDef : ZONES) {
			// TimeZone.getTimeZone does not fail on an unknown ID; it returns the GMT zone, whose
			// ID then differs from the one requested, which the check below detects.
			TimeZone tz = TimeZone.getTimeZone(tzDef._tzID);
			if (!Objects.equals(tz.getID(), tzDef._tzID)) {
				// A mismatch is only logged; the entry is still added, using the zone TimeZone
				// returned.
				Timber.e("Unrecognized time zone id: %s", tzDef._tzID);
			}
			// Passes the resolved zone's ID rather than _tzID, the localized city text, the
			// country text or, when _countryName is 0, DisplayTimeZone.getRegionName of the zone,
			// and the city code.
			zones.add(new DisplayTimeZone(tz.getID(),
			                              context.getText(tzDef._cityName),
			                              (tzDef._countryName != 0) ? context.getText(tzDef._countryName) : DisplayTimeZone
					                              .getRegionName(tz),
			                              tzDef._cityID));
		}
		return zones;
	}

	/**
	 * One table row; the constructor stores its four arguments and nothing writes the fields
	 * afterwards.
	 */
	private static final class TZ {
		/**
		 * Each row's code differs from every other row's, unlike _tzID.
		 */
		public final String _cityID;

		@StringRes
		public final int _cityName;

		/**
		 * Zero means no country resource; getTimeZones checks for it before calling getText.
		 */
		@StringRes
		public final int _countryName;

		public final String _tzID;

		public TZ(String cID, @StringRes int cityName, @StringRes int countryName,
		          String tzID) {
			_cityID = cID;
			_cityName = cityName;
			_countryName = countryName;
			_tzID = tzID;
		}
	}
}
