// Stand-in for selection-dialogs' SelectableIcon (not served by any registry here): an id, a name and an icon.
package pl.coreorb.selectiondialogs.data;

public class SelectableIcon {
    private final String id;
    private final String name;
    private final int drawableResId;

    public SelectableIcon(String id, String name, int drawableResId) {
        this.id = id;
        this.name = name;
        this.drawableResId = drawableResId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDrawableResId() {
        return drawableResId;
    }
}
