/*
 * Forwards an emoji tap to one of five SurveyFormDialog press methods, chosen by the index. The
 * call passes the pressed image, its dialog, the four other emoji images, the question datum and
 * the tapped view. All fields are final and set once here, so each emoji needs its own listener.
 */
package com.ixlatro.androidSDK.viewCrawler.surveyForms;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.ixlatro.androidSDK.networking.models.survey.Datum;

/**
 * An emoji's tap: the pressed emoji, the four others, and its index 0 to 4.
 */
public class EmojiClickListener implements View.OnClickListener {

    private final ImageView emoji;
    private final Dialog dialog;
    private final ImageView other1;
    private final ImageView other2;
    private final ImageView other3;
    private final ImageView other4;
    private final Datum datum;
    private final int index;

    /**
     * The four other images are handed on unchanged, in the order given here.
     */
    public EmojiClickListener(ImageView emoji, Dialog dialog, ImageView other1, ImageView other2, ImageView other3, ImageView other4, Datum datum, int index) {
        this.emoji = emoji;
        this.dialog = dialog;
        this.other1 = other1;
        this.other2 = other2;
        this.other3 = other3;
        this.other4 = other4;
        this.datum = datum;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        // Indexes 0 to 4 pick pressEmoji1 to pressEmoji5, one above the index (index 2 calls
        // pressEmoji3); any other index makes the tap do nothing.
        switch (index) {
            case 0:
                SurveyFormDialog.pressEmoji1(emoji, dialog, other1, other2, other3, other4, datum, view);
                break;
            case 1:
                SurveyFormDialog.pressEmoji2(emoji, dialog, other1, other2, other3, other4, datum, view);
                break;
            case 2:
                SurveyFormDialog.pressEmoji3(emoji, dialog, other1, other2, other3, other4, datum, view);
                break;
            case 3:
                SurveyFormDialog.pressEmoji4(emoji, dialog, other1, other2, other3, other4, datum, view);
                break;
            case 4:
                SurveyFormDialog.pressEmoji5(emoji, dialog, other1, other2, other3, other4, datum, view);
                break;
        }
    }
}
