package model;

import java.util.Objects;

/**
 * A pinyin search pattern and how many syllables it joins; candidates with the same pattern are
 * the same.
 */
public class SearchCandidate {
    private final String query;
    private final int count;

    public SearchCandidate(String query, int count) {
        this.query = query;
        this.count = count;
    }

    public String getQuery() {
        return query;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SearchCandidate && Objects.equals(query, ((SearchCandidate) obj).query);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(query);
    }

    @Override
    public String toString() {
        return query + "(" + count + ")";
    }
}
