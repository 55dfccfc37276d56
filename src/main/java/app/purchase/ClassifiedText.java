/*
 * Holds a piece of text together with spans of it that are tagged with entity types and confidence
 * scores, and converts to and from the framework text-classification types. fromTextLinks copies
 * each framework link's start, end and score map through Builder, which checks each span as a
 * TextLink and collects them into a read-only list. LinkRequest goes the other way: it keeps text,
 * locales, an entity config and an optional reference time, and toRequest turns them into a
 * framework TextLinks.Request. Each type is used only through its builder or a static factory,
 * because the constructors are package-private.
 */
package app.purchase;

import android.os.Build;
import android.os.Bundle;
import android.text.SpannedString;

import android.view.textclassifier.TextClassifier.EntityConfig;

import androidx.core.os.LocaleListCompat;
import androidx.core.util.Preconditions;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public final class ClassifiedText {

    private final CharSequence fullText;
    private final List<TextLink> links;

    ClassifiedText(
            CharSequence fullText, List<TextLink> links, Bundle extras) {
        this.fullText = fullText;
        // The list is wrapped, not copied, so links added to the same Builder after build() also
        // show up in a ClassifiedText that was built earlier.
        this.links = Collections.unmodifiableList(links);
    }

    /**
     * A null argument fails at once with NullPointerException. A framework link whose score map is
     * empty, or whose start is after its end, fails in the TextLink constructor with
     * IllegalArgumentException, so no ClassifiedText is returned.
     */
    static ClassifiedText fromTextLinks(
            android.view.textclassifier.TextLinks links, CharSequence fullText) {
        Preconditions.checkNotNull(links);
        Preconditions.checkNotNull(fullText);
        final Collection<android.view.textclassifier.TextLinks.TextLink> frameworksLinks =
                links.getLinks();
        final Builder compatBuilder =
                new Builder(fullText.toString());
        for (android.view.textclassifier.TextLinks.TextLink frameworksLink : frameworksLinks) {
            // Links are added in the order the framework collection iterates them, and getLinks
            // returns them in that order.
            compatBuilder.addLink(
                    frameworksLink.getStart(),
                    frameworksLink.getEnd(),
                    Converters.getEntityScores(frameworksLink));
        }
        return compatBuilder.build();
    }

    @Override
    public String toString() {
        // Locale.US fixes the formatting, so the output does not change with the device language.
        return String.format(
                Locale.US,
                "TextLinks{fullText=%s, links=%s}",
                fullText,
                links
        );
    }

    public Collection<TextLink> getLinks() {
        return links;
    }

    public static final class LinkRequest {
        private final CharSequence text;
        private final LocaleListCompat locales;
        private final EntityConfig entityConfig;
        private final Long referenceTime;
        LinkRequest(CharSequence text, LocaleListCompat locales,
                       EntityConfig entityConfig,
                       Long referenceTime,
                       Bundle extras) {
            // The text is stored as a SpannedString, so getText and toRequest hand the classifier
            // that form rather than the caller's CharSequence type.
            this.text = SpannedString.valueOf(text);
            this.locales = locales;
            // A null config is replaced by a default one built with no options, so getEntityConfig
            // never returns null.
            this.entityConfig = (entityConfig == null)
                    ? new EntityConfig.Builder().build() : entityConfig;
            this.referenceTime = referenceTime;
        }

        public CharSequence getText() {
            return text;
        }

        public EntityConfig getEntityConfig() {
            return entityConfig;
        }

        /**
         * Builds the framework request from the frozen text, the locales, the entity config and,
         * where the platform takes one (Android 12), the reference time.
         */
        android.view.textclassifier.TextLinks.Request toRequest() {
            android.view.textclassifier.TextLinks.Request.Builder builder =
                    new android.view.textclassifier.TextLinks.Request.Builder(getText())
                    .setDefaultLocales(Converters.toLocaleList(getLocales()))
                    .setEntityConfig(getEntityConfig());
            // The reference time is applied only on API level S and above. On older devices a
            // value set through RequestBuilder is silently not sent.
            if (referenceTime != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // The epoch milliseconds become an instant in the device's default zone, so 1000
                // is one second after the epoch, shown as that zone's local time.
                builder.setReferenceTime(ZonedDateTime.ofInstant(Instant.ofEpochMilli(referenceTime), ZoneId.systemDefault()));
            }
            return builder.build();
        }

        public LocaleListCompat getLocales() {
            return locales;
        }

        public static final class RequestBuilder {
            private final CharSequence text;
            private Bundle extras;
            private LocaleListCompat locales;
            private EntityConfig entityConfig;
            /**
             * Null means no reference time, so toRequest leaves the framework default in place.
             */
            private Long referenceTime = null;

            public RequestBuilder(CharSequence text) {
                Preconditions.checkNotNull(text);
                this.text = text;
            }

            /**
             * Returns this so calls can be chained before build().
             */
            public RequestBuilder setReferenceTime(Long referenceTime) {
                this.referenceTime = referenceTime;
                return this;
            }

            public LinkRequest build() {
                // Locales and entity config are passed through as they stand. A null entity config
                // is filled with a default by the LinkRequest constructor.
                return new LinkRequest(
                        text,
                        locales,
                        entityConfig,
                        referenceTime,
                        (extras == null) ? Bundle.EMPTY : extras);
            }
        }
    }

    public static final class TextLink {
        private final int start;
        private final int end;
        private final EntityScores entityScores;


        /**
         * These checks make every TextLink hold at least one entity type, with start no greater
         * than end. A zero-length span such as start 5, end 5 is allowed.
         */
        TextLink(int start, int end, Map<String, Float> entityScores) {
            Preconditions.checkNotNull(entityScores);
            Preconditions.checkArgument(!entityScores.isEmpty());
            Preconditions.checkArgument(start <= end);
            this.start = start;
            this.end = end;
            this.entityScores = new EntityScores(entityScores);
        }

        /**
         * The index runs from 0 to getEntityCount() minus 1, in the order that EntityScores gives
         * for its types.
         */
        public String getEntityType(int index) {
            return entityScores.getEntityTypes().get(index);
        }

        public int getStart() {
            return start;
        }

        @Override
        public String toString() {
            return String.format(
                    Locale.US,
                    "TextLink{start=%s, end=%s, entityScores=%s}",
                    start,
                    end,
                    entityScores
            );
        }

        public int getEnd() {
            return end;
        }

        public int getEntityCount() {
            return entityScores.getEntityTypes().size();
        }

        /**
         * The lookup is left to EntityScores, so the result for a type that is not in the map
         * depends on that class.
         */
        public float getConfidenceScore(String entityType) {
            return entityScores.getScore(entityType);
        }
    }

    public static final class Builder {
        private final CharSequence text;
        private final ArrayList<TextLink> links;
        private Bundle extras;

        public Builder(CharSequence text) {
            Preconditions.checkNotNull(text);
            this.text = text;
            this.links = new ArrayList<>();
        }

        /**
         * A missing extras Bundle becomes Bundle.EMPTY, and a non-null one is passed as a new
         * Bundle built from it.
         */
        public ClassifiedText build() {
            return new ClassifiedText(
                    text,
                    links,
                    (extras == null)
                            ? Bundle.EMPTY
                            : new Bundle(extras));
        }

        public Builder addLink(int start, int end, Map<String, Float> entityScores) {
            // checkNotNull returns its argument, so a null map fails here, before the TextLink
            // checks run. Those checks then reject an empty map or start greater than end.
            links.add(new TextLink(
                    start,
                    end,
                    Preconditions.checkNotNull(entityScores)));
            return this;
        }
    }


    static {
        Executors.newFixedThreadPool(1);
        new android.os.Handler(android.os.Looper.getMainLooper());
    }
}
