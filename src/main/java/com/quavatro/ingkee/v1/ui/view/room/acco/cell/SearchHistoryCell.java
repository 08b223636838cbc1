/*
 * Shows one past search word in the single text view of search_history_cell.
 */
package com.quavatro.ingkee.v1.ui.view.room.acco.cell;

import android.content.Context;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.v1.ui.cell.CellCallback;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;

public class SearchHistoryCell extends CustomBaseViewRelative implements CellCallback<String> {
    private TextView wordText;

    public SearchHistoryCell(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        wordText = ((TextView) findViewById(R.id.txt_word));
    }

    @Override
    public void bindItem(String hotWord, int position) {
        // String.valueOf turns a null word into the text null instead of throwing.
        wordText.setText(String.valueOf(hotWord));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_history_cell;
    }
}
