package app.track;

import android.content.res.Resources;
import android.text.TextUtils;

import androidx.media3.ui.R;

import f1.g0_2;
import f1.x_2;

import i1.p0_2;

import java.util.Locale;

public class TrackNameFormatter implements TrackNameProvider {

    private final Resources resources;

    public TrackNameFormatter(Resources resources) {
        this.resources = (Resources) i1.a_2.e(resources);
    }

    private String getChannelCountLabel(x_2 format) {
        int channelCount = format.z;
        // -1 marks an unset count, and any count below 1 also gives no label.
        if (channelCount == -1 || channelCount < 1) {
            return "";
        }
        switch (channelCount) {
            case 1:
                return resources.getString(R.string.exo_track_mono);
            case 2:
                return resources.getString(R.string.exo_track_stereo);
            // Both 6 and 7 channels are labelled 5.1. Counts of 3 to 5, or above 8, get the
            // generic surround label.
            case 6:
            case 7:
                return resources.getString(R.string.exo_track_surround_5_point_1);
            case 8:
                return resources.getString(R.string.exo_track_surround_7_point_1);
            default:
                return resources.getString(R.string.exo_track_surround);
        }
    }

    private String getBitrateLabel(x_2 format) {
        int bitrate = format.i;
        // The bitrate is divided by one million as a float, so 1500000 is passed as 1.5.
        return bitrate == -1 ? ""
                : resources.getString(R.string.exo_track_bitrate, bitrate / 1000000f);
    }

    private String getLabel(x_2 format) {
        return TextUtils.isEmpty(format.b) ? "" : format.b;
    }

    private String buildTrackLabel(x_2 format) {
        String name =
                joinWithSeparator(getLanguageLabel(format), getRoleLabel(format));
        // Language and role labels take priority. format.b is used only when both of them are
        // empty.
        return TextUtils.isEmpty(name) ? getLabel(format) : name;
    }

    /**
     * Returns a label describing the language of the format, or empty string if unknown or not
     * applicable.
     */
    private String getLanguageLabel(x_2 format) {
        String language = format.d;
        // "und" counts as no language, the same as null or empty.
        if (TextUtils.isEmpty(language) || "und".equals(language)) {
            return "";
        }
        Locale languageLocale =
                p0_2.a >= 21 ? Locale.forLanguageTag(language) : new Locale(language);
        Locale displayLocale = p0_2.T();
        String languageName = languageLocale.getDisplayName(displayLocale);
        if (TextUtils.isEmpty(languageName)) {
            return "";
        }
        try {
            // The first code point is upper-cased, not the first char, so a surrogate pair stays
            // whole. The case rules come from the display locale.
            int firstCodePointLen = languageName.offsetByCodePoints(0, 1);
            String initialChar = languageName.substring(0, firstCodePointLen);
            String newInitialChar = initialChar.toUpperCase(displayLocale);
            String remainder = languageName.substring(firstCodePointLen);
            languageName = newInitialChar + remainder;
        } catch (IndexOutOfBoundsException exception) {
            // Just carry on.
        }
        return languageName;
    }

    private String getResolutionLabel(x_2 format) {
        int width = format.r;
        int height = format.s;
        return width == -1 || height == -1 ? ""
                : resources.getString(R.string.exo_track_resolution, width, height);
    }

    /**
     * Returns a label describing the roles of the format, or empty string if unknown or not
     * applicable.
     */
    private String getRoleLabel(x_2 format) {
        String roleLabel = "";
        // Each set flag bit appends its role in a fixed order. 0x440 matches if either of its two
        // bits is set.
        if ((format.f & 2) != 0) {
            roleLabel = resources.getString(R.string.exo_track_role_alternate);
        }
        if ((format.f & 4) != 0) {
            roleLabel = joinWithSeparator(roleLabel,
                    resources.getString(R.string.exo_track_role_supplementary));
        }
        if ((format.f & 8) != 0) {
            roleLabel =
                    joinWithSeparator(roleLabel, resources.getString(R.string.exo_track_role_commentary));
        }
        if ((format.f
                & 0x440) != 0) {
            roleLabel = joinWithSeparator(
                    roleLabel, resources.getString(R.string.exo_track_role_closed_captions));
        }
        return roleLabel;
    }

    // 2 = video, 1 = audio, -1 = unknown
    private static int getTrackType(x_2 format) {
        // Fallback order: format.m, then format.j checked as video and then as audio, then
        // dimensions, then format.z or format.A.
        int trackType = g0_2.i(format.m);
        if (trackType != -1) {
            return trackType;
        }
        if (g0_2.k(format.j) != null) {
            return 2;
        }
        if (g0_2.b(format.j) != null) {
            return 1;
        }
        if (format.r != -1 || format.s != -1) {
            return 2;
        }
        if (format.z != -1 || format.A != -1) {
            return 1;
        }
        return -1;
    }

    private String joinWithSeparator(String... items) {
        String itemList = "";
        for (String item : items) {
            // Empty items are skipped, so separators never double up. A null item would throw on
            // length().
            if (item.length() > 0) {
                if (TextUtils.isEmpty(itemList)) {
                    itemList = item;
                } else {
                    itemList = resources.getString(R.string.exo_item_list, itemList, item);
                }
            }
        }
        return itemList;
    }

    @Override
    public String getName(x_2 format) {
        String trackName;
        int trackType = getTrackType(format);
        // Video names leave out the language, while audio names add the channel count.
        if (trackType == 2) {
            trackName = joinWithSeparator(getRoleLabel(format), getResolutionLabel(format),
                    getBitrateLabel(format));
        } else if (trackType == 1) {
            trackName = joinWithSeparator(buildTrackLabel(format), getChannelCountLabel(format),
                    getBitrateLabel(format));
        } else {
            trackName = buildTrackLabel(format);
        }
        // If every part is empty, the name falls back to "unknown". A non-blank language is
        // included, even "und", which getLanguageLabel ignored.
        if (trackName.length() == 0) {
            String language = format.d;
            trackName = language == null || language.trim().isEmpty()
                    ? resources.getString(R.string.exo_track_unknown)
                    : resources.getString(R.string.exo_track_unknown_name, language);
        }
        return trackName;
    }
}
