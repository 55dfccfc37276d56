/*
 * Static helpers with no instances, converting ClassifiedText values to framework text-classifier
 * types and back.
 */
package app.purchase;

import android.os.LocaleList;
import android.view.textclassifier.TextLinks;

import androidx.core.os.LocaleListCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Conversions between ClassifiedText's types and the framework's text classifier types.
 */
final class Converters {
    private Converters() {
    }

    /**
     * Null stays null, which leaves a framework request on its default locales.
     */
    static LocaleList toLocaleList(LocaleListCompat locales) {
        // unwrap returns an Object, which is cast to the framework's LocaleList.
        return locales == null ? null : (LocaleList) locales.unwrap();
    }

    /**
     * Maps each entity type of the link to its confidence score.
     */
    static Map<String, Float> getEntityScores(TextLinks.TextLink link) {
        Map<String, Float> scores = new HashMap<>();
        for (int i = 0; i < link.getEntityCount(); i++) {
            String entityType = link.getEntity(i);
            // A type listed twice keeps a single key, since the score is looked up by type.
            scores.put(entityType, link.getConfidenceScore(entityType));
        }
        return scores;
    }
}
