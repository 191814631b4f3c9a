/*
 * A RecyclerView adapter that draws one row per option string and toggles that string in
 * selectedOptionList when the row is tapped. Every tap rebinds all rows, so row colours, radio
 * state and the "Other" text field always follow the selection. Text typed in that field is kept
 * in textInput. Both colour setters must be called before the first bind, because onBindViewHolder
 * indexes the chosen array directly. Subclasses override onOptionClicked to change what a tap
 * does.
 */
package com.ixlatro.androidSDK.viewCrawler.surveyForms;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlatro.androidSDK.R;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The multi-select options: a tap selects or unselects an option. While the option "Other" is
 * selected its row shows a text field.
 */
public class SurveyQuestionsListAdapter extends RecyclerView.Adapter<SurveyQuestionsListAdapter.OptionViewHolder> {

    private static final String OPTION_OTHER = "Other";
    protected final Dialog dialog;
    /**
     * Holds option strings rather than positions, so a selection survives setOptionsList as long
     * as the same strings come back; an option listed twice shows both of its rows as selected.
     */
    protected final ArrayList<String> selectedOptionList = new ArrayList<>();
    private ArrayList<String> optionsList = new ArrayList<>();
    private int[] selectedColors;
    private int[] unSelectedColors;
    /**
     * One field serves every row's text box, so the last text typed wins; unselecting "Other" does
     * not clear it.
     */
    private String textInput = "";
    /**
     * Non-zero while "Other" is selected.
     */
    public int isOtherActive = 0;

    public SurveyQuestionsListAdapter(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Keeps the selection, which the list rules read after submitListSurvey sets the options again.
     */
    public void setOptionsList(ArrayList<String> options) {
        optionsList = options;
        notifyDataSetChanged();
    }

    public void setSelectedColors(int background, int stroke, int text, int radio) {
        // The order is background, stroke, text, radio tint; onBindViewHolder reads these as
        // colors[0] to colors[3].
        selectedColors = new int[]{background, stroke, text, radio};
    }

    public void setUnSelectedColors(int background, int stroke, int text, int radio) {
        unSelectedColors = new int[]{background, stroke, text, radio};
    }

    /**
     * The selected options, in the order they were tapped.
     */
    public ArrayList<String> getSelectedOptionList() {
        return selectedOptionList;
    }

    public JSONArray selectedAnswerArray() {
        // Keeps tap order: tapping A, then B, then A again serialises as ["B"].
        return new JSONArray(selectedOptionList);
    }

    public String getTextInput() {
        return textInput;
    }

    protected void onOptionClicked(String option) {
        // remove returns false when the option was not selected, so a first tap adds the option
        // and a second tap on it removes it.
        if (!selectedOptionList.remove(option)) {
            selectedOptionList.add(option);
        }
        isOtherActive = selectedOptionList.contains(OPTION_OTHER) ? 1 : 0;
        // Any tap hides the dialog's tvError view, so a shown error disappears as soon as the
        // choice changes.
        dialog.findViewById(R.id.tvError).setVisibility(View.GONE);
        // A full refresh is needed because both the tapped row and the "Other" row's text field
        // can change.
        notifyDataSetChanged();
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_survey_option, parent, false));
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        String option = optionsList.get(position);
        boolean selected = selectedOptionList.contains(option);
        int[] colors = selected ? selectedColors : unSelectedColors;
        GradientDrawable background = new GradientDrawable();
        background.setColor(colors[0]);
        background.setStroke((int) dialog.getContext().getResources().getDimension(R.dimen.dimen_1dp), colors[1]);
        holder.itemView.setBackground(background);
        holder.tvOption.setText(option);
        holder.tvOption.setTextColor(colors[2]);
        holder.rbOption.setButtonTintList(ColorStateList.valueOf(colors[3]));
        holder.rbOption.setChecked(selected);
        holder.etOther.setVisibility(selected && OPTION_OTHER.equals(option) ? View.VISIBLE : View.GONE);
        // The lambda captures the option string, not the position, and each rebind replaces it.
        holder.itemView.setOnClickListener(v -> onOptionClicked(option));
    }

    @Override
    public int getItemCount() {
        return optionsList.size();
    }

    class OptionViewHolder extends RecyclerView.ViewHolder {

        final TextView tvOption;
        final RadioButton rbOption;
        final EditText etOther;

        OptionViewHolder(View itemView) {
            super(itemView);
            tvOption = itemView.findViewById(R.id.tvOption);
            rbOption = itemView.findViewById(R.id.rbOption);
            etOther = itemView.findViewById(R.id.etOther);
            etOther.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each holder's watcher writes to the single adapter field, so recycled
                    // holders also report into textInput.
                    textInput = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }
}
