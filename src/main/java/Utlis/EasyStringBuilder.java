package Utlis;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Builds one line of text piece by piece, some pieces coloured. startBuild clears what was built
 * before, so one builder serves several lines.
 */
public class EasyStringBuilder {

    private Context context;
    private SpannableStringBuilder builder = new SpannableStringBuilder();

    public EasyStringBuilder(Context context) {
        this.context = context;
    }

    public void startBuild() {
        builder = new SpannableStringBuilder();
    }

    /**
     * color is a colour resource id, e.g. R.color.text_black3.
     */
    public void addTextColor(String text, int color) {
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, color)),
                start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void addText(String text) {
        builder.append(text);
    }

    public SpannableString getSpannableString() {
        return new SpannableString(builder);
    }
}
