/*
 * Holds text helpers that the announcement views share. They normalise whitespace, compare texts
 * after that normalisation and detect domain names. They also build localised age, age-range and
 * hour labels by choosing a one, few or many postfix, or by using plural resources.
 */
package com.quabemex.bbs.view.utils;

import android.content.Context;
import android.util.Patterns;

import com.quabemex.bbs.R;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.UserModel;

import java.util.regex.Matcher;

public class StringsUtil {

    private static final String TAG = StringsUtil.class.getSimpleName();

    private static final StringsUtil sInstance = new StringsUtil();

    /**
     * Ages 11 to 14 end in 1 to 4 but must still take the many postfix, so they are checked before
     * the last-digit rules.
     */
    private static final int[] sManyPostfixAgeValues = {11, 12, 13, 14};

    public static StringsUtil getInstance() {
        return sInstance;
    }

    public String clearLineBreaks(String value) {
        // Collapses every run of whitespace, including line breaks and single spaces, into one
        // space without trimming. For example "a\n\n b" becomes "a b".
        return value.replaceAll("\\s+", " ");
    }

    public String getAgeLabel(Context context, int age) {

        // Worked examples: 12 matches here and gets the many postfix, 21 ends in "1" and gets the
        // one postfix, 23 gets the few postfix, and 25 falls through to the many postfix.
        for (int manyPostfixAge : sManyPostfixAgeValues) {
            if (age == manyPostfixAge) {
                return String.valueOf(age) + " "
                        + context.getResources().getString(R.string.announces_feed_age_many_postfix);
            }
        }

        if (String.valueOf(age).endsWith("1")) {
            return String.valueOf(age) + " "
                    + context.getResources().getString(R.string.announces_feed_age_one_postfix);
        } else if ((String.valueOf(age).endsWith("2") || String.valueOf(age).endsWith("3") || String
                .valueOf(age).endsWith("4"))) {
            return String.valueOf(age) + " "
                    + context.getResources().getString(R.string.announces_feed_age_few_postfix);
        }
        return String.valueOf(age) + " "
                + context.getResources().getString(R.string.announces_feed_age_many_postfix);
    }

    public String getAgeRangeLabel(Context context, int from, int to) {

        String fromLabel = context.getString(R.string.widget_range_selector_from_value_prefix);
        String toLabel = context.getString(R.string.widget_range_selector_to_value_prefix);
        // The plural form follows the upper bound only. For 18 to 25 the text is the from-prefix,
        // 18, the to-prefix, then the ages_genitive quantity string chosen for 25.
        String yearsLabel = context.getResources().getQuantityString(R.plurals.ages_genitive, to, to);
        return String.format("%s %d %s %s", fromLabel, from, toLabel, yearsLabel);
    }

    public String getPeriodLabel(Context context, int timePeriod) {
        if (context == null) {
            // Without a context no resources can be read, so only the number and a trailing space
            // are returned.
            return String.valueOf(timePeriod) + " ";
        }
        return context.getResources().getQuantityString(R.plurals.hours, timePeriod, timePeriod);
    }

    public String getPeriodLabels(Context context, int timePeriod) {
        StringBuilder builder = new StringBuilder(String.valueOf(timePeriod)).append(" ");
        if (context == null) {
            return builder.toString();
        }
        // The language is read from the user model, not from the context's configuration. In
        // English, 1 takes the singular postfix and every other value takes the plural one. In
        // other languages 1 takes the one postfix, 2 to 4 the few one and the rest the many one.
        if (UserModel.getInstance().getLocaleId().equalsIgnoreCase("en")) {
            if (timePeriod == 1) {
                builder.append(context.getString(R.string.announce_hour_one_postfix));
            } else {
                builder.append(context.getString(R.string.announce_hour_few_postfix));
            }
        } else {
            // Zero is tested before the other cases so that it takes the many postfix. The few
            // branch tests only the upper bound, so negative values also land there.
            if (timePeriod == 0) {
                builder.append(context.getString(R.string.announce_hour_many_postfix));
            } else if (timePeriod == 1) {
                builder.append(context.getString(R.string.announce_hour_one_postfix));
            } else if (timePeriod <= 4) {
                builder.append(context.getString(R.string.announce_hour_few_postfix));
            } else {
                builder.append(context.getString(R.string.announce_hour_many_postfix));
            }
        }

        return builder.toString();
    }

    public boolean compareStrings(String str1, String str2) {
        String regexp = "\\s{2,}";
        // Both strings are trimmed, then runs of two or more whitespace characters become one
        // space. "a  b " therefore equals "a b", but "a\tb" does not, because a lone tab is not
        // matched. Either argument being null throws.
        String normalizedStr1 = str1.trim().replaceAll(regexp, " ");
        String normalizedStr2 = str2.trim().replaceAll(regexp, " ");

        boolean result = normalizedStr1.equals(normalizedStr2);
        QuabemexLogger.getInstance().log(TAG, String.format("Compare normalized strings: '%s', '%s', %s",
                normalizedStr1, normalizedStr2, result));
        return result;
    }

    /**
     * This is true when a domain name stands anywhere in the text, also among other words.
     */
    public boolean hasUrls(String text) {
        Matcher matcher = Patterns.DOMAIN_NAME.matcher(text);
        return matcher.find();
    }
}
