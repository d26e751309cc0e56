/*
 * Shows suggested date ranges as RecyclerView rows, each with start and end dates and a check icon
 * that reflects the range's selected flag. The adapter itself never changes a range's selected
 * flag. Each ViewHolder forwards checkbox taps and whole-row taps to the OnItemTouchListener given
 * to the constructor, along with the row's layout position at the moment of the tap.
 */
package com.quarivo.asenov.getaway;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class SuggestionDatesAdapter extends RecyclerView.Adapter<SuggestionDatesAdapter.ViewHolder> {
    private List<DateRange> dateSuggestions;
    private Context context;
    private MainActivity.OnItemTouchListener onItemTouchListener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private TextView startDate;
        private TextView endDate;
        private TextView checkBox;

        public ViewHolder(View view) {
            super(view);
            startDate = (TextView)view.findViewById(R.id.startDate);
            endDate = (TextView)view.findViewById(R.id.endDate);
            checkBox = (TextView)view.findViewById(R.id.checkbox);
            cardView = (CardView)view.findViewById(R.id.card_view);

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition is read when the click happens, not when the holder is
                    // created, so it matches the row the holder currently shows.
                    onItemTouchListener.onCheckboxClick(view, getLayoutPosition());
                }
            });


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The whole row view takes card taps, while the checkbox has its own listener
                    // above, so a checkbox tap reports onCheckboxClick.
                    onItemTouchListener.onCardViewTap(view, getLayoutPosition());
                }
            });
        }
    }

    public SuggestionDatesAdapter(Context context, List<DateRange> dateSuggestions, MainActivity.OnItemTouchListener onItemTouchListener) {
        this.context = context;
        this.dateSuggestions = dateSuggestions;
        this.onItemTouchListener = onItemTouchListener;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of failing.
        return dateSuggestions == null ? 0 : dateSuggestions.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DateRange currentDateRange = dateSuggestions.get(position);
        holder.startDate.setText(currentDateRange.getStartDateFormattedStr("dd MMM"));
        holder.endDate.setText(currentDateRange.getEndDateFormattedStr("dd MMM"));

        // The icon comes from one of two string resources and is set on every bind, so a recycled
        // holder never keeps the previous row's check state.
        if (dateSuggestions.get(position).isSelected()) {
            holder.checkBox.setText(context.getString(R.string.material_icon_check_full));
        } else {
            holder.checkBox.setText(context.getString(R.string.material_icon_check_empty));
        }

        // The tag holds the position this checkbox was last bound to.
        holder.checkBox.setTag(position);
    }

    @Override
    public SuggestionDatesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.date_list_row, parent, false);

        return new SuggestionDatesAdapter.ViewHolder(itemView);
    }
}
