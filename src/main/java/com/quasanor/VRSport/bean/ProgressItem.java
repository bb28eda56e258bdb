/*
 * Named, selectable item with a percentage, whose identity is its id alone.
 */
package com.quasanor.VRSport.bean;

public class ProgressItem {
    private String name;
    private String id;
    /**
     * Stays -1 until setProgress is called, so getPercentText returns "-1%" until then.
     */
    private int progress = -1;
    private boolean selected;

    public String getPercentText() {
        // Plain concatenation: 42 becomes "42%", and no clamping to 0–100 happens.
        return "" + progress + "%";
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getProgress() {
        return progress;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        // Only id is compared, so name, progress and selection are ignored. id must be set on the
        // receiver before equals is called; hashCode maps a null id to 0.
        if (!(obj instanceof ProgressItem)) {
            return false;
        }
        return this.id.equals(((ProgressItem)obj).getId());
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
