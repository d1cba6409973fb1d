/*
 * Builds a display name for a media track from its Format, choosing which labels to combine by the
 * track's inferred type. getName asks getTrackType for video, audio or unknown. It then joins
 * role, resolution and bitrate for video; language-or-label, channels and bitrate for audio; and
 * language-or-label alone otherwise. joinWithSeparator skips empty parts and merges the rest with
 * a localized list pattern, and an empty result falls back to a localized unknown-track string.
 * Each label helper returns an empty string rather than null when its data is missing.
 */
package app.track;

import android.content.res.Resources;
import android.text.TextUtils;

import android.os.Build;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;
import androidx.media3.ui.R;

import java.util.Locale;

public class TrackNameFormatter implements TrackNameProvider {

    private final Resources resources;

    public TrackNameFormatter(Resources resources) {
        // Every label string comes from these resources, so checkNotNull rejects a null at
        // construction.
        this.resources = Assertions.checkNotNull(resources);
    }

    private String getChannelCountLabel(Format format) {
        int channelCount = format.channelCount;
        // NO_VALUE marks an unset count, and any count below 1 also gives no label.
        if (channelCount == Format.NO_VALUE || channelCount < 1) {
            return "";
        }
        // Example: 6 or 7 channels give the 5.1 string, 8 gives 7.1, and 3 to 5 or more than 8
        // give the plain surround string.
        switch (channelCount) {
            case 1:
                return resources.getString(R.string.exo_track_mono);
            case 2:
                return resources.getString(R.string.exo_track_stereo);
            case 6:
            case 7:
                return resources.getString(R.string.exo_track_surround_5_point_1);
            case 8:
                return resources.getString(R.string.exo_track_surround_7_point_1);
            default:
                return resources.getString(R.string.exo_track_surround);
        }
    }

    private String getBitrateLabel(Format format) {
        int bitrate = format.bitrate;
        // The bitrate is divided by 1000000 before formatting, so 1500000 is passed as 1.5f.
        return bitrate == Format.NO_VALUE ? ""
                : resources.getString(R.string.exo_track_bitrate, bitrate / 1000000f);
    }

    private String getLabel(Format format) {
        // Null and empty labels both give an empty string, so joinWithSeparator never receives
        // null from here.
        return TextUtils.isEmpty(format.label) ? "" : format.label;
    }

    private String buildTrackLabel(Format format) {
        String name =
                joinWithSeparator(getLanguageLabel(format), getRoleLabel(format));
        // Language and role labels take priority. format.label is used only when both of them are
        // empty.
        return TextUtils.isEmpty(name) ? getLabel(format) : name;
    }

    /**
     * Returns a label describing the language of the format, or empty string if unknown or not
     * applicable.
     */
    private String getLanguageLabel(Format format) {
        String language = format.language;
        // "und" is treated as having no language, so it gets no label here.
        if (TextUtils.isEmpty(language) || "und".equals(language)) {
            return "";
        }
        // forLanguageTag parses BCP 47 tags such as "pt-BR", while the older Locale constructor
        // takes the whole string as a language.
        Locale languageLocale =
                Util.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Locale.forLanguageTag(language) : new Locale(language);
        Locale displayLocale = Util.getDefaultDisplayLocale();
        String languageName = languageLocale.getDisplayName(displayLocale);
        if (TextUtils.isEmpty(languageName)) {
            return "";
        }
        try {
            // Only the first code point is upper-cased, in the display locale, which keeps a
            // surrogate pair intact: French "français" becomes "Français".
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

    private String getResolutionLabel(Format format) {
        int width = format.width;
        int height = format.height;
        // Both dimensions must be known. For example, 1920 and 1080 are passed to the resolution
        // string as two arguments.
        return width == Format.NO_VALUE || height == Format.NO_VALUE ? ""
                : resources.getString(R.string.exo_track_resolution, width, height);
    }

    /**
     * Returns a label describing the roles of the format, or empty string if unknown or not
     * applicable.
     */
    private String getRoleLabel(Format format) {
        String roleLabel = "";
        // Each set flag bit appends its role in a fixed order. The caption check matches if either
        // of its two bits is set.
        if ((format.roleFlags & C.ROLE_FLAG_ALTERNATE) != 0) {
            // Example: the flags ALTERNATE and COMMENTARY give the alternate string joined with
            // the commentary string, and no flags give an empty string.
            roleLabel = resources.getString(R.string.exo_track_role_alternate);
        }
        if ((format.roleFlags & C.ROLE_FLAG_SUPPLEMENTARY) != 0) {
            roleLabel = joinWithSeparator(roleLabel,
                    resources.getString(R.string.exo_track_role_supplementary));
        }
        if ((format.roleFlags & C.ROLE_FLAG_COMMENTARY) != 0) {
            roleLabel =
                    joinWithSeparator(roleLabel, resources.getString(R.string.exo_track_role_commentary));
        }
        if ((format.roleFlags
                & (C.ROLE_FLAG_CAPTION | C.ROLE_FLAG_DESCRIBES_MUSIC_AND_SOUND)) != 0) {
            roleLabel = joinWithSeparator(
                    roleLabel, resources.getString(R.string.exo_track_role_closed_captions));
        }
        return roleLabel;
    }

    // 2 = video, 1 = audio, -1 = unknown
    private static int getTrackType(Format format) {
        // Fallback order: format.sampleMimeType, then format.codecs checked as video and then as
        // audio, then dimensions, then format.channelCount or format.sampleRate.
        int trackType = MimeTypes.getTrackType(format.sampleMimeType);
        if (trackType != C.TRACK_TYPE_UNKNOWN) {
            return trackType;
        }
        if (MimeTypes.getVideoMediaMimeType(format.codecs) != null) {
            return C.TRACK_TYPE_VIDEO;
        }
        if (MimeTypes.getAudioMediaMimeType(format.codecs) != null) {
            return C.TRACK_TYPE_AUDIO;
        }
        // Either known dimension is enough to treat the track as video.
        if (format.width != Format.NO_VALUE || format.height != Format.NO_VALUE) {
            return C.TRACK_TYPE_VIDEO;
        }
        if (format.channelCount != Format.NO_VALUE || format.sampleRate != Format.NO_VALUE) {
            return C.TRACK_TYPE_AUDIO;
        }
        return C.TRACK_TYPE_UNKNOWN;
    }

    private String joinWithSeparator(String... items) {
        String itemList = "";
        for (String item : items) {
            // Empty items are skipped, so ("", "A", "", "B") yields the list pattern applied to
            // "A" and "B", and input that is all empty yields "".
            if (item.length() > 0) {
                if (TextUtils.isEmpty(itemList)) {
                    itemList = item;
                } else {
                    // Each further item wraps the running result, so three items nest as
                    // pattern(pattern(A, B), C).
                    itemList = resources.getString(R.string.exo_item_list, itemList, item);
                }
            }
        }
        return itemList;
    }

    @Override
    public String getName(Format format) {
        String trackName;
        int trackType = getTrackType(format);
        if (trackType == C.TRACK_TYPE_VIDEO) {
            trackName = joinWithSeparator(getRoleLabel(format), getResolutionLabel(format),
                    getBitrateLabel(format));
        } else if (trackType == C.TRACK_TYPE_AUDIO) {
            trackName = joinWithSeparator(buildTrackLabel(format), getChannelCountLabel(format),
                    getBitrateLabel(format));
        } else {
            // Text and other tracks show only language, role or the format label.
            trackName = buildTrackLabel(format);
        }
        if (trackName.length() == 0) {
            String language = format.language;
            // Example: a video track with no role, size or bitrate but language "en" gets the
            // unknown-name string with "en", and with no language it gets the plain unknown
            // string. Language "und" also reaches this point and is shown as the raw code.
            trackName = language == null || language.trim().isEmpty()
                    ? resources.getString(R.string.exo_track_unknown)
                    : resources.getString(R.string.exo_track_unknown_name, language);
        }
        return trackName;
    }
}
