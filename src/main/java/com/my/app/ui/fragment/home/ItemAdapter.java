/*
 * NewAdapter subclass for the home grid whose only addition is a public cardTypeId; construction
 * and row binding come from NewAdapter.
 */
package com.my.app.ui.fragment.home;

import android.content.Context;

import com.my.app.dto.AppCard;
import com.my.app.ui.activity.search.NewAdapter;

import java.util.List;

/**
 * The home grid's card adapter. Its rows are search/NewAdapter's, whose prize-record dialogs
 * already carry this class's name as page_source.
 */
public class ItemAdapter extends NewAdapter {

    /**
     * Stays 0 until setCardTypeId is called.
     */
    public int cardTypeId;

    public ItemAdapter(Context context, List<AppCard> cards) {
        super(context, cards);
    }

    public void setCardTypeId(int cardTypeId) {
        this.cardTypeId = cardTypeId;
    }
}
