// Stand-in for selection-dialogs' SelectedItemView (not served by any registry here): a row with a
// hint, the chosen icon and its name (layout selectiondialogs_selected_item_view in stubs/res).
package pl.coreorb.selectiondialogs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.coreorb.selectiondialogs.R;

import pl.coreorb.selectiondialogs.data.SelectableIcon;

public class SelectedItemView extends LinearLayout {

    public SelectedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.selectiondialogs_selected_item_view, this, true);
    }

    public void setSelectedIcon(SelectableIcon icon) {
        ((ImageView) findViewById(R.id.selectiondialogs_icon_iv)).setImageResource(icon.getDrawableResId());
        ((TextView) findViewById(R.id.selectiondialogs_name_tv)).setText(icon.getName());
    }
}
