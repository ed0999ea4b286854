/*
 * Mutable list entry that pairs an int id and a title with two independent flags, selected and
 * checked.
 */
package app.artwork;

public class SelectableItem {
    private int id;
    private String title;
    private boolean selected;
    private boolean checked;

    /**
     * Both flags start false. The id and title cannot change after construction.
     */
    public SelectableItem(int n, String string) {
        this.id = n;
        this.selected = false;
        this.checked = false;
        this.title = string;
    }

    public String getTitle() {
        return this.title;
    }

    public int getId() {
        return this.id;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setSelected(boolean bl) {
        this.selected = bl;
    }

    public void setChecked(boolean bl) {
        this.checked = bl;
    }
}
