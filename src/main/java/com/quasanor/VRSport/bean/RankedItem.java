/*
 * Named, labelled item that sorts by rank, with score breaking ties, through the raw Comparable
 * interface.
 */
package com.quasanor.VRSport.bean;

public class RankedItem implements Comparable {
    private int rank;
    private String label;
    private boolean enabled;
    private int score;
    private String name;

    // orders by rank first, then by score
    public int compareWith(RankedItem other) {
        final int myRank = this.getRank();
        final int otherRank = other.getRank();
        final int myScore = this.getScore();
        final int otherScore = other.getScore();

        // Both keys ascend: rank 1 comes before rank 2 whatever the scores, and at equal rank
        // score 5 comes before score 10. Name, label and enabled are never consulted, so items
        // that differ only in those compare as 0.
        if (myRank > otherRank) {
            return 1;
        } else if (myRank < otherRank) {
            return -1;
        } else if (myScore > otherScore) {
            return 1;
        } else if (myScore < otherScore) {
            return -1;
        }
        return 0;
    }

    public String getName() {
        return name;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getLabel() {
        return label;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int compareTo(Object o) {
        // The raw Comparable signature forces a cast, so comparing with anything other than a
        // RankedItem throws ClassCastException.
        final RankedItem other = (RankedItem) o;
        return this.compareWith(other);
    }

    public int getRank() {
        return rank;
    }

    public int getScore() {
        return score;
    }
}
