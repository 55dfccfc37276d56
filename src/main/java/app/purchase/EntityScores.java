/*
 * Copies a map of entity-type scores and keeps its types in a read-only list sorted by score,
 * highest first.
 */
package app.purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Confidence scores of the entity types found for one text link; the types are listed from the
 * highest score down.
 */
final class EntityScores {
    private final Map<String, Float> scores;
    private final List<String> entityTypes;

    EntityScores(Map<String, Float> scores) {
        this.scores = new HashMap<>(scores);
        List<String> types = new ArrayList<>(scores.keySet());
        // The comparator reads the copied map through getScore, so the copy must be made first.
        // Putting b before a sorts in descending order: {a=0.2, b=0.9} gives [b, a]. Ties keep the
        // order of the key set.
        Collections.sort(types, (a, b) -> Float.compare(getScore(b), getScore(a)));
        this.entityTypes = Collections.unmodifiableList(types);
    }

    List<String> getEntityTypes() {
        return entityTypes;
    }

    /**
     * 0 for a type that has no score.
     */
    float getScore(String entityType) {
        Float score = scores.get(entityType);
        // A key stored with a null score also gives 0.
        return score == null ? 0f : score;
    }

    @Override
    public String toString() {
        return scores.toString();
    }
}
