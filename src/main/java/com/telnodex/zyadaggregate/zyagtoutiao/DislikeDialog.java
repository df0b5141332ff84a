/*
 * Builds its rows from the filter word list when the dialog is created and reports the chosen word
 * through an optional click callback.
 */
package com.telnodex.zyadaggregate.zyagtoutiao;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;

import java.util.List;

// 自定义的"不喜欢"弹窗：列出原因，点选后回调并关闭
public class DislikeDialog extends TTDislikeDialogAbstract {

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }

    private final List<FilterWord> mWords;
    private OnDislikeItemClick mOnDislikeItemClick;

    /**
     * The list is kept as passed and must be non-null when the dialog is created, since onCreate
     * iterates over it.
     */
    public DislikeDialog(Context context, List<FilterWord> words) {
        super(context);
        mWords = words;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // Rows follow the list order, and each listener captures its own word, so a tap reports
        // that row's word.
        for (final FilterWord word : mWords) {
            TextView item = new TextView(getContext());
            item.setText(word.getName());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback is read at tap time, so it can be set before or after the
                    // dialog is shown; the dialog closes even when no callback is set.
                    if (mOnDislikeItemClick != null) {
                        mOnDislikeItemClick.onItemClick(word);
                    }
                    dismiss();
                }
            });
            list.addView(item);
        }
        setContentView(list);
    }

    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        mOnDislikeItemClick = onDislikeItemClick;
    }
}
