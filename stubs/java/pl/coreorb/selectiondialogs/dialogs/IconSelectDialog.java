// Stand-in for selection-dialogs' IconSelectDialog (not served by any registry here): a titled list
// of icons with their names; tapping one reports it to the listener and closes the dialog.
package pl.coreorb.selectiondialogs.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pl.coreorb.selectiondialogs.data.SelectableIcon;

public class IconSelectDialog extends DialogFragment {

    public interface OnIconSelectedListener {
        void onIconSelected(SelectableIcon selectedItem);
    }

    private ArrayList<SelectableIcon> icons = new ArrayList<>();
    private String title;
    private OnIconSelectedListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayAdapter<SelectableIcon> adapter = new ArrayAdapter<SelectableIcon>(getActivity(),
                android.R.layout.simple_list_item_1, icons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).getName());
                row.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getDrawableResId(), 0, 0, 0);
                row.setCompoundDrawablePadding(24);
                return row;
            }
        };
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onIconSelected(icons.get(which));
                        }
                    }
                })
                .create();
    }

    public static class Builder {
        private final IconSelectDialog dialog = new IconSelectDialog();

        public Builder(Context context) {
        }

        public Builder setIcons(ArrayList<SelectableIcon> icons) {
            dialog.icons = icons;
            return this;
        }

        public Builder setTitle(String title) {
            dialog.title = title;
            return this;
        }

        public Builder setOnIconSelectedListener(OnIconSelectedListener listener) {
            dialog.listener = listener;
            return this;
        }

        public IconSelectDialog build() {
            return dialog;
        }
    }
}
